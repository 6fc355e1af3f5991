/*
 * Lists the patient groups stored in the local database. When the screen is opened with update set
 * to true, a tap moves one patient into the tapped group. onResume reloads the groups and rebuilds
 * the adapter each time, so a group created in AddNewGroupActivity shows on return. The toolbar
 * item switches the adapter between normal and delete mode, and a delete removes the group from
 * the database and from the list. A group change is posted as UpdatePatientfordoc. On success the
 * local patient row is updated and the group name is returned to the caller with RESULT_OK.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.doctor.Group;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.GroupAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *患者分组界面
 */
public class PatientGroupActivity extends BaseActivity{
   
	/**
	 * Replaced by a fresh list from the database on every onResume. The item click and delete
	 * callbacks both use whichever list is current.
	 */
	private List<Group> list_g = new ArrayList<>();
	
	private ListView lv_groups;
	
	private GroupAdapter mAdapter;
	
	/**
	 * Read from the launching intent's extras, so the intent must carry extras. When false, taps
	 * on groups do nothing.
	 */
	private boolean update;
	
	/**
	 * Loaded only in update mode, from the patientId extra; otherwise it stays null.
	 */
	private Patient pbean;
	
	@Override
	protected int getLayoutId() {
		return R.layout.aty_patient_group;
	}
	
	@Override
	public void initView() {
		this.setActionBarTitle("分组");
		update = this.getIntent().getExtras().getBoolean("update");
		if(update){
			String patientId = this.getIntent().getExtras().getString("patientId");
			pbean=PatientDBHelper.getInstance(this).findByPatientId(patientId);
		}
		lv_groups = (ListView) this.findViewById(R.id.lv_groups);
		lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(update){
					// The new group id is written into pbean first because updatePatientfordoc
					// reads the group id from the patient object.
					pbean.setGroupId(list_g.get(position).getGroupId());
					updatePatientfordoc(pbean, list_g.get(position).getGroupName());
				}
			}
		});
		this.findViewById(R.id.ll_add_group).setOnClickListener(this);
		toolbar.inflateMenu(R.menu.addtion);
		toolbar.getMenu().getItem(0).setTitle("编辑");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean b = false;
				if (item.getItemId() == R.id.item_addtion) {
					// The menu title itself is the mode flag. A title equal to R.string.edit
					// (ignoring case) means normal mode, so the tap switches to cancel and turns
					// on delete state. The first tap works only if the literal title set above
					// matches that string.
					if (toolbar.getMenu().getItem(0).getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.edit))) {
						toolbar.getMenu().getItem(0).setTitle(R.string.cancel);
						mAdapter.setDeteteState(true);
					} else {
						toolbar.getMenu().getItem(0).setTitle(R.string.edit);
						mAdapter.setDeteteState(false);
					}
					b = true;
				}
				// True only for the addition item, which marks the click as handled.
				return b;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is rebuilt here rather than in initView so that groups added on another
		// screen appear.
		list_g = GroupDBHelper.getInstance(this).findAll();
		mAdapter = new GroupAdapter(this, list_g);
		mAdapter.setOnGroupDeleteListener(new GroupAdapter.OnGroupDeleteListener() {
			@Override
			public void onGroupDeleteListener(Group group) {
				// The group is removed from the database first, then from the shown list, and the
				// list is then redrawn.
				GroupDBHelper.getInstance(PatientGroupActivity.this).remove(group);
				list_g.remove(group);
				mAdapter.notifyDataSetChanged();
			}
		});
		lv_groups.setAdapter(mAdapter);
	}	
	
	@Override
	public void initData() {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_group:
			// No result is awaited; the new group shows up through the reload in onResume.
			IntentUtil.gotoActivity(this, AddNewGroupActivity.class);
			break;

		default:
			break;
		}
		
	}
	/**
	 * 修改患者信息
	 * @param patientInfo
	 */
	private void updatePatientfordoc(final Patient patientInfo,final String groupName){
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("UpdatePatientfordoc");
		// The group id and pid are sent as they are. A null remark, status or nickname is sent as
		// an empty string.
		request.put("groupID",patientInfo.getGroupId());
		request.put("remark", (patientInfo.getRemark()==null)?"":patientInfo.getRemark());
		request.put("status", (patientInfo.getStatus()==null)?"":patientInfo.getStatus());
		request.put("nickname", (patientInfo.getNickname()==null)?"":patientInfo.getNickname());
		request.put("id",patientInfo.getPid());
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// A failure only closes the wait dialog; the screen stays open and no message is
				// shown.
				hideWaitDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "updatePatientInfo:" + t);
				hideWaitDialog();
				ResultBean result = JsonUtil.parseJsonObject(t);
				if (result.getResultCode() == 1) {
					Toast.makeText(PatientGroupActivity.this, "修改分组成功", Toast.LENGTH_SHORT).show();
					// The local patient row is updated only after the server accepts the change.
					PatientDBHelper.getInstance(PatientGroupActivity.this).update(patientInfo);
					// The launching intent is reused as the result, so the caller's
					// onActivityResult (as in PatientInfoActivity) reads groupName from it.
					Intent intent=getIntent();
					intent.putExtra("groupName", groupName);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
