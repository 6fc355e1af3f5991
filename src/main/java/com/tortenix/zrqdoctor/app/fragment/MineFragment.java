/*
 * Shows the signed-in doctor's profile and turns taps on its rows into navigation to other
 * screens. The base class's initView hook finds the views and registers this fragment as the click
 * listener for every row. onResume re-reads the doctor info stored as JSON under "key_doctor_info"
 * on each resume, so a changed stored value shows on return. onClick dispatches by view id; the
 * version-check row compares a stored version code with the installed one and either offers a
 * download or shows a toast.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wutl.common.utils.SystemTool;
import com.wutl.common.widget.RoundImageView;
import com.tortenix.common.bean.DoctorInfoBean;
import com.tortenix.common.dialog.CustomDialog;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.AboutActivity;
import com.tortenix.zrqdoctor.app.activity.PatientGroupActivity;
import com.tortenix.zrqdoctor.app.activity.SendInviteActivity;
import com.tortenix.zrqdoctor.app.activity.SettingsActivity;
import com.tortenix.zrqdoctor.app.activity.UserInfoActivity;
import com.tortenix.zrqdoctor.app.activity.VisitPlanActivity;
import com.tortenix.zrqdoctor.app.base.BaseFragment;
import com.tortenix.zrqdoctor.app.service.DownloadApkService;

public class MineFragment extends BaseFragment {
	
	public static MineFragment fragment;
	private RoundImageView civ_doctor;
	private TextView tv_doctor_name, tv_doctor_id;
	private DoctorInfoBean docInfo;
	private View lineSendInvite;
	private RelativeLayout rlSendInvite;
	private int serviceVersionCode = 0;

	@Override
	public void onBeforeInflaterView() { }

	@Override
	public int getLayoutId() {
		return R.layout.frg_main_mine;
	}

	@Override
	public void initView(View view_root) {
		// Delegates to the private no-argument overload, which looks views up through view_parent
		// from BaseFragment rather than the view_root passed in.
		initView();
	}

	@Override
	public void initData() {
		
	}
	
	private void initView() {
		civ_doctor = (RoundImageView) view_parent.findViewById(R.id.civ_doctor);
		tv_doctor_name = (TextView) view_parent.findViewById(R.id.tv_doctor_name);
		tv_doctor_id = (TextView) view_parent.findViewById(R.id.tv_doctor_id);
		lineSendInvite = view_parent.findViewById(R.id.line_send_invite);
		rlSendInvite = (RelativeLayout) view_parent.findViewById(R.id.layout_invite);
		// Every row uses this fragment as its listener, and onClick tells them apart by view id,
		// so a new row needs both a registration here and a case there.
		view_parent.findViewById(R.id.layout_userinfo).setOnClickListener(this);
		view_parent.findViewById(R.id.layout_about).setOnClickListener(this);
		view_parent.findViewById(R.id.layout_check_version).setOnClickListener(this);
		view_parent.findViewById(R.id.layout_followup_visit_plan).setOnClickListener(this);
		view_parent.findViewById(R.id.layout_group).setOnClickListener(this);
		view_parent.findViewById(R.id.layout_settings).setOnClickListener(this);
		rlSendInvite.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Gson gson = new Gson();
		// With nothing stored the default is an empty string, for which Gson returns null, so the
		// null check below leaves the header views unchanged.
		docInfo = gson.fromJson(AppContext.get("key_doctor_info", ""), DoctorInfoBean.class);
		if (docInfo != null) {
			tv_doctor_name.setText(docInfo.getDrName());
			// The title replaces tv_doctor_id's text only when it is non-empty; otherwise the text
			// already in that view stays.
			if (!StringUtils.isEmpty(docInfo.getExpertTitle())) {
				tv_doctor_id.setText(docInfo.getExpertTitle());
			}
			//显示医生头像
			AppContext.displayPortrait(civ_doctor, docInfo.getExpertPicture());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_userinfo://医生信息
			IntentUtil.gotoActivity(getActivity(), UserInfoActivity.class);
			break;
		case R.id.layout_settings://设置
			IntentUtil.gotoActivity(getActivity(), SettingsActivity.class);
			break;
		case R.id.layout_group://群组
			Bundle bd = new Bundle();
			// The group screen is opened with the extra "update" set to false.
			bd.putBoolean("update", false);
			IntentUtil.gotoActivity(getActivity(), PatientGroupActivity.class, bd);
			break;
		case R.id.layout_followup_visit_plan:
			IntentUtil.gotoActivity(getActivity(), VisitPlanActivity.class);
			break;
		case R.id.layout_invite://邀请用户
			IntentUtil.gotoActivity(getActivity(), SendInviteActivity.class);
			break;
		case R.id.layout_check_version://检查版本更新
			// The latest version code is read from stored settings with a default of 0. For
			// example, stored 12 against installed 10 opens the upgrade dialog, while stored 10
			// against installed 10 shows the "already latest" toast, as does having no stored
			// value.
			int versionCode = AppContext.get("key_apk_version", 0);
			if (versionCode > SystemTool.getAppVersionCode(getActivity())) {
				DialogUtil.showMessageDg(getActivity(), "版本更新", "App有新版本，是否升级？", new CustomDialog.OnClickListener() {
					
					@Override
					public void onClick(CustomDialog dialog, int id, Object object) {
						dialog.dismiss();
						// The download path is read only after the user confirms, and defaults to
						// an empty string if none was stored.
						String appPath = AppContext.get("key_apk_path", "");
						DownloadApkService.startActionDownloadApk(getActivity(), appPath); // 启动服务
					}
				});
			}else{
				Toast.makeText(getActivity(), "当前版本是最新版本", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_about:
			IntentUtil.gotoActivity(getActivity(), AboutActivity.class);
			break;
		}
	}
	
}
