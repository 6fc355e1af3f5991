/*
 * Lists a patient's past illnesses and fetches them from the server each time the screen resumes.
 * initView reads the patient id from the "patientId" extra, the key FirstDiagnoseActivity sends.
 * onResume posts a GetIllhistory request with that id. A reply with result code 1 carries the
 * records as a JSON string under "List", which Gson turns into IllBean objects shown through a new
 * IllnessHistoryAdapter.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.IllBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.IllnessHistoryAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IllnessHistoryActivity extends
                                   BaseActivity {
    private String patientId;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_illness_history;
    }

    @Override
    public void initData() {
    }

    private ListView lv_illness;
    private List<IllBean> list = new ArrayList<IllBean>();
    private IllnessHistoryAdapter mAdapter;

    @Override
    public void initView() {
        setActionBarTitle("既往史");
        patientId = getIntent().getExtras().getString("patientId");
        lv_illness = (ListView) findViewById(R.id.lv_illness);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on first start after initView and again on every return, so the history is
        // requested anew each time.
        getIllhistory();

    }

    private void getIllhistory() {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetIllhistory");
        request.put("PatientID", patientId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A failed request only closes the dialog and leaves the current rows in place
                // (none on the first load).
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "getIllhistory:" + response);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(response);
                // Any result code other than 1 leaves the list untouched.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    list = gson.fromJson((String) result.getData().get("List"),
                            new TypeToken<List<IllBean>>() {
                            }.getType());
                    // Gson gives null for a null or empty "List" value. The previous adapter then
                    // stays attached.
                    if (list != null) {
                        mAdapter = new IllnessHistoryAdapter(IllnessHistoryActivity.this,
                                R.layout.row_illness_history, list);
                        lv_illness.setAdapter(mAdapter);
                    }
                }
            }
        });
    }
}
