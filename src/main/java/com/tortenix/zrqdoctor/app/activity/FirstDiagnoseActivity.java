/*
 * Shows and edits a patient's first-visit record: clinic number, inpatient number, diagnosis,
 * illness and allergies. initView reads the patient id from the "id" extra, wires the two history
 * rows and the save button, and then fetches the stored record with GetFirstDiagnose to fill the
 * fields. Saving posts all five field values plus the record id with SaveFirstDiagnose. The two
 * history rows open IllnessHistoryActivity and FamilyIllHistoryActivity, passing the patient id
 * under "patientId".
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.FirstDiagnoseBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

public class FirstDiagnoseActivity extends
                                  BaseActivity {

    private String patientId;
    private EditText et_clinic_num;
    private EditText et_inhospital_num;
    private EditText et_patient_diagnose;
    private EditText et_patient_illness;
    private EditText et_allergic;
    /**
     * Record id sent with each save. It stays "0" unless the fetch returns a record, in which case
     * that record's id replaces it.
     */
    private String id = "0";
    private FirstDiagnoseBean fbean = new FirstDiagnoseBean();
    /**
     * Gates the save button: it stays false until the first fetch returns, whether that fetch
     * succeeds or fails, so a tap while loading does nothing.
     */
    private boolean needSave = false;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_first_diagnose;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        patientId = getIntent().getExtras().getString("id");
        setActionBarTitle("首诊记录");
        et_clinic_num = (EditText) findViewById(R.id.et_clinic_num);
        et_inhospital_num = (EditText) findViewById(R.id.et_inhospital_num);
        et_patient_diagnose = (EditText) findViewById(R.id.et_patient_diagnose);
        et_patient_illness = (EditText) findViewById(R.id.et_patient_illness);
        et_allergic = (EditText) findViewById(R.id.et_allergic);

        findViewById(R.id.rl_illness_history).setOnClickListener(this);
        findViewById(R.id.rl_family_ill_history).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        getFristDiagnose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // While needSave is false the tap is ignored and no message is shown.
                if (needSave)
                    saveFirstDiagnose();
                break;
            case R.id.rl_illness_history:
                Bundle illbd = new Bundle();
                illbd.putString("patientId", patientId);
                IntentUtil.gotoActivity(this, IllnessHistoryActivity.class, illbd);
                break;
            case R.id.rl_family_ill_history:
                Bundle fbd = new Bundle();
                fbd.putString("patientId", patientId);
                IntentUtil.gotoActivity(this, FamilyIllHistoryActivity.class, fbd);
                break;
        }
    }

    private void getFristDiagnose() {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetFirstDiagnose");
        request.put("PatientID", patientId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
                // Saving is enabled even when loading fails, and id then stays "0".
                needSave = true;
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "success:" + response);
                hideWaitDialog();
                // Set before the reply is parsed, so saving becomes allowed whatever result code
                // arrives.
                needSave = true;
                ResultBean result = JsonUtil.parseJsonObject(response);
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    // The record arrives as a JSON string under "FirstDiagnose". Gson gives null
                    // for a null or empty value, which leaves every field blank and id unchanged.
                    fbean = gson.fromJson((String) result.getData().get("FirstDiagnose"), FirstDiagnoseBean.class);
                    if (fbean != null) {
                        id = fbean.getId();
                        et_patient_diagnose.setText((fbean.getDiagnose() == null ? "" : fbean.getDiagnose()));
                        et_patient_illness.setText((fbean.getIll() == null ? "" : fbean.getIll()));
                        et_clinic_num.setText((fbean.getDiagnoseNo() == null ? "" : fbean.getDiagnoseNo()));
                        et_inhospital_num.setText((fbean.getInHospitalNo() == null ? "" : fbean.getInHospitalNo()));
                        et_allergic.setText((fbean.getIrritability() == null ? "" : fbean.getIrritability()));
                    }
                }
            }
        });
    }

    private void saveFirstDiagnose() {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("SaveFirstDiagnose");
        request.put("PatientID", patientId);
        // Values are sent exactly as typed, empty strings included, with no checks before posting.
        request.put("diagnose", et_patient_diagnose.getText().toString());
        request.put("ill", et_patient_illness.getText().toString());
        request.put("irritability", et_allergic.getText().toString());
        request.put("diagnoseNo", et_clinic_num.getText().toString());
        request.put("inHospitalNo", et_inhospital_num.getText().toString());
        request.put("id", id);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // On a result code other than 1 no message is shown. The dialog closes in either
                // case.
                ResultBean result = JsonUtil.parseJsonObject(response);
                if (result.getResultCode() == 1) {
                    Toast.makeText(FirstDiagnoseActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                }
                hideWaitDialog();
            }
        });
    }
}
