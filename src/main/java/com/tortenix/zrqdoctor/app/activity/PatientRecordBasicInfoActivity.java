/*
 * Edits a patient's name, sex and birthday and sends them with the "UpdatePatientInfo" request.
 * initView takes a PatientInfoBean from the "bean" extra, or creates an empty one, and fills the
 * views from it. The gender popup and the date dialog write each choice straight into that bean.
 * updatePatientInfo then sends the bean's fields, but takes the name from the text field at the
 * moment of saving.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

/**
 * 编辑患者基本信息
 */

public class PatientRecordBasicInfoActivity extends BaseActivity {

    private EditText et_name;
    private TextView tv_basic_gender;
    private TextView tv_basic_birthday;
    /**
     * Holds the pending edits: sex and birthday are kept here as strings, while the name is read
     * from et_name only at save time.
     */
    private PatientInfoBean patientInfo;
    private WPopupWindow pop;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_patient_record_basic_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                updatePatientInfo();
                break;
            case R.id.rl_basic_info_gender:
                pop.showListItemChoicePopupWindow(getWindow().getDecorView(), R.array.arr_gender,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Sex is stored as the 1-based position in R.array.arr_gender, so
                                // position 0 is stored as "1" and position 1 as "2". initView
                                // shows "男" only when the stored value parses to 1.
                                patientInfo.setPatientSex(String.valueOf(position + 1));
                                tv_basic_gender.setText(getResources().getStringArray(R.array.arr_gender)[position]);
                                pop.dismiss();
                            }
                        });
                break;
            case R.id.rl_basic_info_birthday:
                DialogUtil.showDatePickDialog(this, "1970-1-1", new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear from DatePickerDialog starts at zero, hence the +1. Picking
                        // 5 March 1980 stores "1980-3-5", with no zero padding.
                        patientInfo.setBirthday(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        tv_basic_birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                });
                break;
        }
    }

    @Override
    public void initView() {
        // The intent must carry extras, because getExtras() is dereferenced right away.
        patientInfo = (PatientInfoBean) getIntent().getExtras().getSerializable("bean");
        et_name = (EditText) findViewById(R.id.et_name);
        tv_basic_gender = (TextView) findViewById(R.id.tv_basic_gender);
        tv_basic_birthday = (TextView) findViewById(R.id.tv_basic_birthday);
        findViewById(R.id.rl_basic_info_gender).setOnClickListener(this);
        findViewById(R.id.rl_basic_info_birthday).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        pop = new WPopupWindow(this);
        if (patientInfo != null) {
            et_name.setText(patientInfo.getPatientName());
            tv_basic_gender.setText(StringUtils.toInt(patientInfo.getPatientSex()) == 1 ? "男" : "女");
            // Keeps only the text before "T", so "1980-03-05T00:00:00" shows as "1980-03-05". A
            // bean passed in must have a non-null birthday.
            tv_basic_birthday.setText(patientInfo.getBirthday().split("T")[0]);
        } else {
            // A new bean has fields only once the popup or the dialog sets them.
            patientInfo = new PatientInfoBean();
        }
    }

    /**
     * 更新患者信息
     */
    private void updatePatientInfo() {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("UpdatePatientInfo");
        request.put("PatientID", patientInfo.getPatientID());
        // The same field text is sent as both PatientName and Nickname.
        request.put("PatientName", et_name.getText().toString());
        request.put("PatientSex", patientInfo.getPatientSex());
        request.put("Birthday", patientInfo.getBirthday());
        request.put("PicturePath", patientInfo.getPicturePath());
        request.put("Mobile", patientInfo.getMobile());
        request.put("BornPlace", patientInfo.getBornPlace());
        request.put("Nickname", et_name.getText().toString());
        // Both callbacks close the wait dialog. onSuccess only logs the response; the screen stays
        // open afterwards.
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "updatePatientInfo:" + response);
                hideWaitDialog();
            }
        });
    }


    @Override
    public void initData() {

    }
}
