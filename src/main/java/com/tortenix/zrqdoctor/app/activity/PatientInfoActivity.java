/*
 * Shows and edits the profile of one patient, whose id arrives in the "id" extra. initView reads
 * the local Patient record to show its group, wires the rows and the toolbar save item, and then
 * fetches the profile with GetPatientInfo. The reply replaces patientInfo and fills the fields.
 * The gender and birthday pickers write into patientInfo, while name, job, id card and phone are
 * read from the text fields when the profile is saved with UpdatePatientInfo. onResume fetches the
 * nickname with GetPatientfordoc each time the screen comes back to the front. The group row opens
 * PatientGroupActivity, whose result updates the group label.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientForDocBean;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.dao.doctor.Group;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import java.util.List;

/**
 * 患者信息界面 
 */
public class PatientInfoActivity extends BaseActivity {

	/**
	 * Starts as an empty bean so the pickers can write into it before the profile loads.
	 * getPatientInfo replaces it whole, which drops any gender or birthday picked before the reply
	 * arrived.
	 */
	private PatientInfoBean patientInfo = new PatientInfoBean();

	private TextView tv_basic_gender, tv_basic_birthday, tv_patient_remark_des,tv_patient_group;

	private EditText et_name, et_carrer, et_id_card, et_phone_num;

	private WPopupWindow pop;

	private String patientId;

	/**
	 * The local database record for this patient. It gives the group label and the patient id
	 * passed to the group screen, and it must exist because initView calls getGroupId on it
	 * directly.
	 */
	private Patient pfdbean;
	
	/**
	 * Matched in onActivityResult to recognise the group screen's result.
	 */
	private final static int REQUEST_MODIFY_GROUP =1;


	@Override
	protected int getLayoutId() {
		return R.layout.aty_patient_info;
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.patient;
	}

	@Override
	public void initView() {
		patientId = getIntent().getExtras().getString("id");
		pfdbean = PatientDBHelper.getInstance(this).findByPatientId(patientId);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_basic_gender = (TextView) findViewById(R.id.tv_basic_gender);
		tv_basic_birthday = (TextView) findViewById(R.id.tv_basic_birthday);
		et_carrer = (EditText) findViewById(R.id.et_carrer);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		tv_patient_remark_des = (TextView) findViewById(R.id.tv_patient_remark_des);
		tv_patient_group = (TextView) findViewById(R.id.tv_patient_group);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		findViewById(R.id.rl_basic_info_gender).setOnClickListener(this);
		findViewById(R.id.rl_basic_info_birthday).setOnClickListener(this);
		findViewById(R.id.rl_patient_remark_des).setOnClickListener(this);
		findViewById(R.id.rl_patient_group).setOnClickListener(this);
		// The group label is shown at once from local data. getGroupName gives "未分组" when no
		// stored group has this id.
		tv_patient_group.setText(getGroupName(pfdbean.getGroupId()));
		pop = new WPopupWindow(this);
		toolbar.inflateMenu(R.menu.addtion);
		toolbar.getMenu().getItem(0).setTitle("保存");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean b = false;
				if (item.getItemId() == R.id.item_addtion) {
					updatePatientInfo();
					b = true;
				}
				return b;
			}
		});
		// The profile is fetched once, here, while the nickname fetch in onResume runs on every
		// return to the screen.
		getPatientInfo();
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		getPatientForDoc(patientId);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_basic_info_gender:
			pop.showListItemChoicePopupWindow(getWindow().getDecorView(), R.array.arr_gender, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tv_basic_gender.setText(getResources().getStringArray(R.array.arr_gender)[position]);
					// Stores a one-based code: position 0 becomes "1" and position 1 becomes "2",
					// the two codes getPatientInfo maps back to gender labels.
					patientInfo.setPatientSex((position + 1) + "");
					pop.dismiss();
				}
			});
			break;

		case R.id.rl_basic_info_birthday:
			// The dialog always opens at 1970-01-01, whatever birthday is stored.
			DialogUtil.showDatePickDialog(PatientInfoActivity.this, "1970-01-01", new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1. The parts are not zero-padded, so
					// monthOfYear 2 with dayOfMonth 5 gives "<year>-3-5".
					tv_basic_birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					patientInfo.setBirthday(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			});
			break;
		case R.id.rl_patient_remark_des:
			Bundle desBundle=new Bundle();
			desBundle.putString("patientId", patientId);
			IntentUtil.gotoActivity(this,PatientRemarkDesActivity.class,desBundle);
			break;
		case R.id.rl_patient_group:
			Bundle gbd=new Bundle();
			// Passes the local record's patient id, which PatientGroupActivity uses in update mode
			// to load and change that same record.
			gbd.putString("patientId", pfdbean.getPatientId());
			gbd.putBoolean("update", true);
			IntentUtil.gotoActivityForResult(this, PatientGroupActivity.class, gbd, REQUEST_MODIFY_GROUP);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 分组界面回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only RESULT_OK from the group request changes the label; leaving the group screen any
		 // other way keeps the old name.
		 if(requestCode==REQUEST_MODIFY_GROUP&&resultCode==RESULT_OK){
			 if(data!=null&&data.getExtras()!=null){
				 tv_patient_group.setText(data.getExtras().getString("groupName")); 
			 }
		 }
	}

	/**
	 * 修改患者信息
	 */
	private void updatePatientInfo() {
		// Until a profile has loaded there is no patient id, nor the fields that are sent back.
		if (StringUtils.isEmpty(patientInfo.getPatientID())) {
			Toast.makeText(PatientInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ZrqRequest request = new ZrqRequest("UpdatePatientInfo");
		// Name, phone, job and id card come from the text fields. Sex, birthday, picture path and
		// birthplace come from patientInfo, so values the user did not change go back as the
		// server sent them.
		request.put("PatientID", patientInfo.getPatientID());
		request.put("PatientName", et_name.getText().toString());
		request.put("PatientSex", patientInfo.getPatientSex());
		request.put("Birthday", patientInfo.getBirthday());
		request.put("PicturePath", patientInfo.getPicturePath());
		request.put("Mobile", et_phone_num.getText().toString());
		request.put("BornPlace", patientInfo.getBornPlace());
		request.put("Job", et_carrer.getText().toString());
		request.put("CredNO", et_id_card.getText().toString());
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Toast.makeText(PatientInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "updatePatientInfo:" + t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				// Any other code shows the failure toast. A network failure shows a separate
				// network-error toast through onFailure.
				if (result.getResultCode() == 1) {
					Toast.makeText(PatientInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(PatientInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 获取患者信息
	 */
	private void getPatientInfo() {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("GetPatientInfo");
		request.put("PatientID", patientId);
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// A failure only closes the wait dialog, leaving patientInfo empty, and saving is
				// then refused by the check in updatePatientInfo.
				hideWaitDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "success:" + t);
				hideWaitDialog();
				ResultBean bean = JsonUtil.parseJsonObject(t);
				if (bean.getResultCode() == 1) {
					Gson gson = new Gson();
					// The PatientInfo entry of the data map is itself a JSON string and is parsed
					// a second time into the bean. A null entry makes Gson return null, which the
					// check below handles.
					PatientInfoBean info = gson.fromJson((String) bean.getData().get("PatientInfo"), PatientInfoBean.class);
					if (info != null) {
						patientInfo = info;
						if (!StringUtils.isEmpty(patientInfo.getPatientName())) {
							et_name.setText(patientInfo.getPatientName());
						}
						if (!StringUtils.isEmpty(patientInfo.getCredNO())) {
							et_id_card.setText("" + patientInfo.getCredNO());
						}
						if (!StringUtils.isEmpty(patientInfo.getJob())) {
							et_carrer.setText("" + patientInfo.getJob());
						}
						// The sex code is read as a number; values other than 1 and 2 leave the
						// gender label unchanged.
						if (StringUtils.toInt(patientInfo.getPatientSex()) == 1) {
							tv_basic_gender.setText("男");
						} else if (StringUtils.toInt(patientInfo.getPatientSex()) == 2) {
							tv_basic_gender.setText("女");
						}
						if (!StringUtils.isEmpty(patientInfo.getMobile())) {
							et_phone_num.setText("" + patientInfo.getMobile());
						}
						if (!StringUtils.isEmpty(patientInfo.getBirthday())) {
							// Only a birthday containing "T" is shown, cut to the part before it:
							// a value of the form yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd. A
							// birthday without "T" is not displayed.
							if (patientInfo.getBirthday().contains("T")) {
								tv_basic_birthday.setText(patientInfo.getBirthday().split("T")[0]);
							}
						}
					}
				}
			}
		});
	}
	/**
	 * 获取患者备注信息
	 */
	private void getPatientForDoc(final String patientId) {
		ZrqRequest request = new ZrqRequest("GetPatientfordoc");
		request.put("PatientID", patientId);
		// The doctor id comes from app-wide storage and falls back to "0" when none is stored.
		request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				// A failed nickname fetch does nothing, so the label keeps its current text.
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				if (result.getResultCode() == 1) {
					Gson gson = new Gson();
					// The List entry is a JSON array string; only its first element is used.
					List<PatientForDocBean> list_pb =
							gson.fromJson(
									(String) result.getData().get("List"),new TypeToken<List<PatientForDocBean>>() {}.getType());
					if (list_pb != null&&list_pb.size()!=0) {
						PatientForDocBean pb = list_pb.get(0);
						// An empty nickname leaves the previous label text in place.
						if (!StringUtils.isEmpty(pb.getNickname())) {
							tv_patient_remark_des.setText(""+pb.getNickname());
						}
					}
				}
			}
		});
	}
	
    /**
     * Looks the group up only in the local database, with no server call; an unknown id yields the
     * fallback label.
     */
    private String getGroupName(String groupId) {
		Group group=GroupDBHelper.getInstance(this).findByGroupId(groupId);
		return group==null?"未分组":group.getGroupName();
	}
}
