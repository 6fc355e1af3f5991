/*
 * Lists unfinished tasks, either passed in under the "list" extra or fetched with the "NoDoTask"
 * request for the current doctor. initView uses the passed list when there is one and otherwise
 * falls back to getNoDoTask. Both paths end by binding a PatientUndoAdapter to the list field.
 * PatientListActivity opens this screen with only an "id" extra, so that route fetches from the
 * server.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.NoDoTaskBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.adapter.PatientUndoAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者未完成
 *
 */
public class PatientUndoActivity extends BaseActivity {

    private ListView lv_patient_undo;
    private PatientUndoAdapter mAdapter;
    private List<NoDoTaskBean> list=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_patient_undo;
    }

    @Override
    public void initView() {
        setActionBarTitle("患者未完成任务");
        lv_patient_undo=(ListView) findViewById(R.id.lv_patient_undo);
        // The intent must carry extras, because getExtras() is dereferenced here.
        if(getIntent().getExtras().getSerializable("list")!=null){
            // Unchecked cast: the extra must be a serializable List of NoDoTaskBean.
            list= (List<NoDoTaskBean>) getIntent().getExtras().getSerializable("list");
            if(list==null){
                getNoDoTask();
            }else{
                mAdapter=new PatientUndoAdapter(this,R.layout.row_patient_undo,list);
                lv_patient_undo.setAdapter(mAdapter);
            }
        }else{
            getNoDoTask();
        }

    }

    /**
     * 获取患者未完成任务
     */
    private void getNoDoTask() {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("NoDoTask");
        // The request carries only the doctor id stored in AppContext under "key_doctor_id", and
        // "0" when none is stored.
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "getNoDoTask:" + response);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(response);
                if (result.getResultCode() == 1)
                {
                    Gson gson = new Gson();
                    // As with the reminder list, "List" is a JSON string inside the data and is
                    // decoded again with Gson. A null decode leaves the list unbound.
                    list=gson.fromJson((String) result.getData().get("List"), new TypeToken<List<NoDoTaskBean>>() {
                    }.getType());
                    if(list!=null){
                        mAdapter=new PatientUndoAdapter(PatientUndoActivity.this,R.layout.row_patient_undo,list);
                        lv_patient_undo.setAdapter(mAdapter);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {

    }

}
