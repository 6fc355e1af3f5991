/*
 * Lists a patient's treatment records fetched from the server and leads to adding or viewing them.
 * The patient id arrives as the "id" extra. getDiagnoseHistory runs from onResume, so the list is
 * fetched again each time the screen comes back, including after AddClinicActivity. A successful
 * response replaces the list field, sorts it and attaches a new adapter, and item taps pass the
 * matching record to DiagnosesInfoActivity.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.adapter.DiagnosesAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 诊疗记录
 */
public class DiagnosesListActivity extends BaseActivity {

    private ListView lv_record_history;
    private DiagnosesAdapter mAdapter;

    private String patientId;
    /**
     * Replaced wholesale on each successful fetch; item clicks read from it, so it must be the
     * same list the current adapter shows.
     */
    private List<DiagnosesBean> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_diagnoses_list;
    }

    @Override
    public void initView() {

        setActionBarTitle("诊疗记录");
        patientId = getIntent().getExtras().getString("id");

        lv_record_history = (ListView) findViewById(R.id.lv_record_history);
        findViewById(R.id.btn_add_clinic_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bd = new Bundle();
                // The add screen receives the patient id under "patientId", not under "id".
                bd.putString("patientId",patientId);
                IntentUtil.gotoActivity(DiagnosesListActivity.this,AddClinicActivity.class,bd);
            }
        });

        lv_record_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bd = new Bundle();
                bd.putString("id", patientId);
                // Position i matches this list because the adapter is built on the same sorted
                // list.
                bd.putSerializable("diagnose", list.get(i));

                IntentUtil.gotoActivity(DiagnosesListActivity.this, DiagnosesInfoActivity.class, bd);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in initView keeps the list current after returning from the
        // add or detail screens.
        getDiagnoseHistory();
    }

    private void getDiagnoseHistory() {
        showWaitDialog();

        ZrqRequest request = new ZrqRequest("GetDiagnosehistory");
        // The doctor id comes from stored app settings, with "0" when none is stored.
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
        request.put("PatientID", patientId);

        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The wait dialog is closed on failure too, and whatever list was shown before
                // stays on screen.
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "success:" + response);
                hideWaitDialog();

                ResultBean result = JsonUtil.parseJsonObject(response);

                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();

                    list = gson.fromJson(
                            (String) result.getData().get("List"),
                            new TypeToken<List<DiagnosesBean>>() {
                            }.getType()
                    );

                    if (list != null) {
                        // Sorted with the bean's own comparator before display, so the shown order
                        // does not depend on the order the server sends.
                        Collections.sort(list, DiagnosesBean.comparator);
                        // A new adapter is set on each fetch instead of notifying the old one,
                        // because list now refers to a new object.
                        mAdapter = new DiagnosesAdapter(DiagnosesListActivity.this, R.layout.row_diagnoses, list);
                        lv_record_history.setAdapter(mAdapter);

                    }

                }
            }
        });
    }

    @Override
    public void initData() {

    }
}
