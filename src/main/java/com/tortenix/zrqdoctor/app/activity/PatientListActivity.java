/*
 * Shows the patients stored in the local database as a list and decides what a tap does from an
 * int extra under KEY_TYPE. initView reads that type, loads the patients through PatientDBHelper
 * and binds one of two adapters, each with its own click handler. Both handlers read the shared
 * list field by position. With TYPE_SCHEDULE the screen works as a picker and returns the tapped
 * patient to the caller; with TYPE_EXCEPTIOIN or TYPE_MISSIOIN it opens ExceptionIndexActivity or
 * PatientUndoActivity for that patient.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortenix.common.utils.IntentUtil;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.PatientBeManageAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看患者列表
 *
 */
public class PatientListActivity extends BaseActivity {

    /**
     * Extra key that callers set to one of the TYPE_ constants; initView reads it once.
     */
    public static final String KEY_TYPE = "key_type";
    private ListView lv_patient;
    private PatientBeManageAdapter mAdapter;
    private PatientBeManageAdapter cAdapter;
    private List<Patient> list=new ArrayList<>();
    public static final int TYPE_SCHEDULE=1;
    public static final int TYPE_EXCEPTIOIN=2;
    public static final int TYPE_MISSIOIN=3;
    /**
     * Stays 0 when the intent has no extras, and Bundle.getInt also gives 0 for a missing key. 0
     * matches none of the TYPE_ constants, so the list still shows but taps start nothing.
     */
    private int schedule_type=0;
    private TextView tv_top_text;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_patient_list;
    }

    @Override
    public void initView() {
        // 标题
        setActionBarTitle("患者列表");
        if(getIntent().getExtras()!=null) {
            schedule_type = getIntent().getExtras().getInt(KEY_TYPE);
        }
        tv_top_text=(TextView) findViewById(R.id.tv_top_text);
        lv_patient = (ListView) findViewById(R.id.lv_patient);
        list= PatientDBHelper.getInstance(this).findAll();
        // Every value other than TYPE_SCHEDULE takes this branch, 0 included, and the top text is
        // hidden.
        if(schedule_type!=TYPE_SCHEDULE){
            tv_top_text.setVisibility(View.GONE);
            cAdapter=new PatientBeManageAdapter(this,R.layout.row_patient_be_manage,list);
            lv_patient.setAdapter(cAdapter);
            lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bd = new Bundle();
                    // The position indexes list directly, which works because the adapter was
                    // built from this same list.
                    bd.putString("id",list.get(position).getPatientId());
                    if(schedule_type==TYPE_EXCEPTIOIN){
                        IntentUtil.gotoActivity(PatientListActivity.this , ExceptionIndexActivity.class , bd);
                    }else if(schedule_type==TYPE_MISSIOIN){
                        IntentUtil.gotoActivity(PatientListActivity.this , PatientUndoActivity.class , bd);
                    }
                }
            });
        }else {
            // Picker mode: a tap ends the screen instead of opening another one.
            mAdapter=new PatientBeManageAdapter(this,R.layout.row_patient_be_manage,list);
            lv_patient.setAdapter(mAdapter);
            lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    Bundle bd = new Bundle();
                    bd.putString("nickname",list.get(position).getNickname());
                    bd.putString("patientId",list.get(position).getPatientId());
                    intent.putExtras(bd);
                    // The caller receives RESULT_OK with "nickname" and "patientId" in the extras,
                    // then this activity closes.
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void initData() {

    }

}
