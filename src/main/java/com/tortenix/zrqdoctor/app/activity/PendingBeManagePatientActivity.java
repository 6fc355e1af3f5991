/*
 * Shows every locally stored patient and opens a MoreWindow for the one tapped. The list reloads
 * from PatientDBHelper in onResume and whenever an "action_patient_list_update" or
 * "action_group_list_update" broadcast arrives, such as the one PatientRemarkDesActivity sends
 * after a save. The receiver is registered in initView and unregistered in onDestroy. Each reload
 * replaces the list field and builds a new adapter, so click positions index the list on screen.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.PatientBeManageAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;
import com.tortenix.zrqdoctor.app.widget.MoreWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者列表
 */
public class PendingBeManagePatientActivity extends BaseActivity {

    private ListView lv_patient_pending_be_manage;
    private PatientBeManageAdapter mAdapter;
    private List<Patient> list=new ArrayList<Patient>();
    private MoreWindow mMoreWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_pending_be_manage_patient;
    }

    @Override
    public void initView() {
        // 标题
        setActionBarTitle("患者");

        lv_patient_pending_be_manage=(ListView) findViewById(R.id.lv_patient_pending_be_manage);
        // onResume runs after this and loads the list again, so this first load is soon replaced.
        list=PatientDBHelper.getInstance(this).findAll();
        mAdapter=new PatientBeManageAdapter(this,R.layout.row_patient_be_manage,list);
        lv_patient_pending_be_manage.setAdapter(mAdapter);
        lv_patient_pending_be_manage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the patient id is handed to the window; MoreWindow receives nothing else
                // about the patient.
                showMoreWindow(getWindow().getDecorView(),list.get(position).getPatientId());
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_patient_list_update");
        intentFilter.addAction("action_group_list_update");
        registerReceiver(patientReceiver,intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        list=PatientDBHelper.getInstance(this).findAll();
        mAdapter=new PatientBeManageAdapter(this,R.layout.row_patient_be_manage,list);
        lv_patient_pending_be_manage.setAdapter(mAdapter);
    }

    @Override
    public void initData() {

    }

    private BroadcastReceiver patientReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions trigger the same full reload from the database.
            if(intent.getAction().equalsIgnoreCase("action_patient_list_update")){
                refresh();
            }else if(intent.getAction().equalsIgnoreCase("action_group_list_update")){
                refresh();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView. Without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(patientReceiver);
    }

    private void showMoreWindow(View view,String patientId){
        // Created and initialised once on the first tap, then reused; later taps only change its
        // patient id.
        if(mMoreWindow==null){
            mMoreWindow=new MoreWindow(this);
            mMoreWindow.init();
        }
        mMoreWindow.setPatientId(patientId);
        mMoreWindow.showMoreWindow(view,100);
    }
}
