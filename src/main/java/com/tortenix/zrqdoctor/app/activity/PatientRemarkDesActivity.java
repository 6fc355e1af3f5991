/*
 * Lets the doctor set a remark name and a description for one locally stored patient and save them
 * with the "UpdatePatientfordoc" request. initView looks the patient up by the "patientId" extra,
 * prefills both fields and retitles a toolbar item as "保存". Tapping that item checks that both
 * fields are filled and then calls updatePatientforDoc. On result code 1 the record is written
 * back to the local database and an "action_patient_list_update" broadcast is sent, so
 * PendingBeManagePatientActivity reloads its list.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

/**
 * 备注名及描述
 */
public class PatientRemarkDesActivity extends BaseActivity {

    /**
     * This local database row is changed in memory before the request is sent, and written back
     * only after the server accepts it.
     */
    private Patient pfb;
    private EditText et_patient_remark_name;
    private EditText et_patient_des;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_patient_remark_des;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        // The extras must contain "patientId". pfb is a blank patient when the local DB has no such
        // patient.
        String patientId = getIntent().getExtras().getString("patientId");
        pfb = PatientDBHelper.getInstance(this).findByPatientId(patientId);
        setActionBarTitle("备注名及描述");
        et_patient_remark_name = (EditText) findViewById(R.id.et_patient_remark_name);
        et_patient_des = (EditText) findViewById(R.id.et_patient_des);
        if (pfb != null) {
            // The literal string "null" counts as empty, so a stored "null" leaves the field
            // blank.
            if (!StringUtils.isEmpty(pfb.getNickname())&& !pfb.getNickname().equals("null")) {
                et_patient_remark_name.setText("" + pfb.getNickname());
            }
            if (!StringUtils.isEmpty(pfb.getRemark())&&!pfb.getRemark().equals("null")) {
                et_patient_des.setText("" + pfb.getRemark());
            }
        }
        toolbar.inflateMenu(R.menu.addtion);
        // The first item of R.menu.addtion is shown as "保存"; its id, item_addtion, is checked
        // below.
        toolbar.getMenu().getItem(0).setTitle("保存");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean b = false;
                if (item.getItemId() == R.id.item_addtion) {
                    // Both fields are required. If either one is empty, a toast is shown and no
                    // request is sent.
                    if (StringUtils.isEmpty(et_patient_remark_name.getText().toString()) || StringUtils.isEmpty(et_patient_des.getText().toString())) {
                        Toast.makeText(PatientRemarkDesActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
                        // The listener returns true only when the check fails. After a save is
                        // started it returns false.
                        b = true;
                    } else {
                        // These in-memory values stay set even if the request then fails, but the
                        // database is only written on success.
                        pfb.setNickname(et_patient_remark_name.getText().toString());
                        pfb.setRemark(et_patient_des.getText().toString());
                        updatePatientforDoc();
                    }
                }
                return b;
            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * 更新患者备注名/描述
     */
    private void updatePatientforDoc() {
        ZrqRequest request = new ZrqRequest("UpdatePatientfordoc");
        // groupID, id and status come from the stored record; only remark and nickname come from
        // the inputs.
        request.put("groupID", pfb.getGroupId());
        request.put("id", pfb.getPid());
        request.put("status", pfb.getStatus());
        request.put("remark", et_patient_des.getText().toString());
        request.put("nickname", et_patient_remark_name.getText().toString());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(PatientRemarkDesActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                if (result.getResultCode() == 1) {
                    pfb.setRemark(et_patient_des.getText().toString());
                    pfb.setNickname(et_patient_remark_name.getText().toString());
                    // Saving locally lets lists that load through findAll show the new nickname
                    // without going to the server again.
                    PatientDBHelper.getInstance(PatientRemarkDesActivity.this).update(pfb);
                    Toast.makeText(PatientRemarkDesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // This action string must match the filter that PendingBeManagePatientActivity
                    // registers.
                    intent.setAction("action_patient_list_update");
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(PatientRemarkDesActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
