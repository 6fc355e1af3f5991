/*
 * Lists a patient's reminders, fetched with "GetRemind" for the patient id in the "id" extra and
 * sorted by ScheduleBean.comparator. When the "needback" extra is true, tapping a reminder
 * finishes the screen with RESULT_OK and the chosen ScheduleBean under "schedule"; otherwise taps
 * do nothing. getRemind replaces the list field with the response, and the click handler reads
 * that field by position.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.ScheduleAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 患者日程列表
 *
 */
public class PatientScheduleActivity extends BaseActivity {

    private ListView lv_schedule;
    private ScheduleAdapter mAdapter;
    /**
     * Empty until the response arrives, then replaced as a whole by the decoded list.
     */
    private List<ScheduleBean> list=new ArrayList<>();
    private String patientId;
    private boolean needback=false;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_patient_schedule;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getActionBarTitle() {
        return R.string.schedule;
    }

    @Override
    public void initView() {
        patientId=getIntent().getExtras().getString("id");
        // getBoolean gives false when the key is absent, so by default the screen only displays
        // reminders.
        needback=getIntent().getExtras().getBoolean("needback");
        lv_schedule=(ListView) findViewById(R.id.lv_schedule);
        getRemind();
        lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(needback){
                    // Reuses the launching intent as the result, so its original extras, such as
                    // "id" and "needback", go back along with "schedule".
                    Intent intent = getIntent();
                    Bundle bd = new Bundle();
                    bd.putSerializable("schedule",list.get(position));
                    intent.putExtras(bd);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    /**
     * 获取患者的提醒列表
     */
    private void getRemind() {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetRemind");
        request.put("doDP", "1");
        request.put("PatientID", patientId);
        request.put("doStatus", "0");
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "success:" + response);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(response);
                if (result.getResultCode() == 1)
                {
                    Gson gson = new Gson();
                    // The "List" entry is itself a JSON string inside the result data, and Gson
                    // decodes it a second time into ScheduleBean objects.
                    list =gson.fromJson((String) result.getData().get("List"), new TypeToken<List<ScheduleBean>>() {
                    }.getType());
                    // Gson returns null for null input. In that case no adapter is set and the
                    // list stays empty.
                    if(list!=null){
                        // Sorting happens before the adapter is built, so tap positions match the
                        // sorted order.
                        Collections.sort(list,ScheduleBean.comparator);
                        mAdapter=new ScheduleAdapter(PatientScheduleActivity.this,R.layout.row_schedule,list);
                        mAdapter.setShowDate(true);
                        lv_schedule.setAdapter(mAdapter);
                    }
                }
            }
        });
    }
    @Override
    public void initData() {

    }

}
