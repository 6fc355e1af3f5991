/*
 * Lists a patient's family illness history and fetches it from the server again each time the
 * screen resumes. initView reads the patient id from the "patientId" extra, which is the key
 * FirstDiagnoseActivity sends. onResume then posts a GetFamilyhistory request with that id. A
 * successful reply carries the records as a JSON string under "List", which is parsed into
 * FamilyIllBean objects and shown through a new FamilyIllAdapter.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.FamilyIllBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.FamilyIllAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FamilyIllHistoryActivity extends
                                     BaseActivity {
    private String patientId;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_family_ill_history;
    }

    private ListView lv_family_illness;
    private FamilyIllAdapter mAdapter;
    private List<FamilyIllBean> list = new ArrayList<FamilyIllBean>();

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setActionBarTitle("家族病史");
        patientId = getIntent().getExtras().getString("patientId");
        lv_family_illness = (ListView) findViewById(R.id.lv_family_illness);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after initView on first start and again on every return to this screen, so the list
        // is requested from the server each time.
        getFamilyHistory();
    }

    private void getFamilyHistory() {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetFamilyhistory");
        request.put("PatientID", patientId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // On failure only the wait dialog is closed, and the list keeps whatever it showed
                // before (nothing on the first load).
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "success:" + response);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(response);
                // A result code other than 1 leaves the list as it was.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    list = gson.fromJson((String) result.getData().get("List"),
                            new TypeToken<List<FamilyIllBean>>() {
                            }.getType());
                    // Gson returns null when the "List" value is null or empty. In that case the
                    // previous adapter stays in place.
                    if (list != null) {
                        mAdapter = new FamilyIllAdapter(FamilyIllHistoryActivity.this,
                                R.layout.row_family_illness, list);
                        lv_family_illness.setAdapter(mAdapter);
                    }
                }
            }
        });
    }
}
