/*
 * Shows one schedule entry passed as a ScheduleBean under KEY_SCHEDULE: its patient, theme, due
 * time, reminder target and how far ahead the reminder fires. When the entry has a patient
 * account, the name and portrait come from the local patient store, tapping the patient row opens
 * PatientActivity, and the push button sends the patient a chat text built by comcatContent
 * through the Easemob chat SDK. The toolbar menu item hands the same bean and account to
 * ScheduleEditActivity. patientAccout is set once in initView and read by every later action.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.wutl.common.widget.RoundImageView;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

/**
 * 日程详情
 */
public class ScheduleActivity extends BaseActivity {

	/**
	 * 传递日程对象
	 */
	public static final String KEY_SCHEDULE = "key_schedule";

	private RelativeLayout rl_patient_info;
	private RoundImageView iv_patient_photo;
	private TextView tv_patient_name;
	private TextView tv_theme;
	private TextView tv_date;
	private TextView tv_alert_target;
	private TextView tv_alert_advance;
	private Button btn_push_alert_patient;

	private ScheduleBean bean;

	/**
	 * Null when the schedule has no patient, in which case the patient row and push button are
	 * hidden.
	 */
	private String patientAccout;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_schedule;
	}

	@Override
	public void initView() {
		setActionBarTitle("日程详情");

		rl_patient_info = (RelativeLayout) findViewById(R.id.rl_patient_info);
		iv_patient_photo = (RoundImageView) findViewById(R.id.iv_patient_photo);
		tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_alert_target = (TextView) findViewById(R.id.tv_alert_target);
		tv_alert_advance = (TextView) findViewById(R.id.tv_alert_advance);
		btn_push_alert_patient = (Button) findViewById(R.id.btn_push_alert_patient);

		rl_patient_info.setOnClickListener(this);
		btn_push_alert_patient.setOnClickListener(this);

		// The intent must carry the bean under KEY_SCHEDULE; every later read, including the edit
		// hand-off, uses this same object.
		bean = (ScheduleBean) getIntent().getExtras().getSerializable(KEY_SCHEDULE);
		patientAccout = bean.getPatientAccount();

		if (patientAccout != null) {
			Patient patient = PatientDBHelper.getInstance(this).findByPatientAccout(patientAccout);
			tv_patient_name.setText("" + patient.getNickname());
			AppContext.displayPortrait(iv_patient_photo, patient.getPicturePath());
		} else {
			rl_patient_info.setVisibility(View.GONE);
			btn_push_alert_patient.setVisibility(View.GONE);
		}

		tv_theme.setText(bean.getTitle() + "-" + bean.getRemark());
		// A null due time shows as empty; otherwise the T between date and time becomes a space.
		tv_date.setText("" + (bean.getShouldDoTime() == null ? "" : bean.getShouldDoTime().replace("T", " ")));

		// Advance text is set only when both times exist; otherwise the layout default remains.
		if (bean.getShouldDoTime() != null && bean.getRemindTime() != null) {
			long advance = DateUtil.getLongBetween(bean.getShouldDoTime(), bean.getRemindTime());
			WLog.log("advance:" + advance);
			// The gap is matched against exact millisecond counts, e.g. 1000*60*30 = 1,800,000 for
			// 30 minutes and 1000*60*60*48 = 172,800,000 for two days, all within int range; any
			// other gap, even a minute off, shows 不提前.
			if (advance == 1000 * 60 * 30) {
				tv_alert_advance.setText("提前30分钟");
			} else if (advance == 1000 * 60 * 60) {
				tv_alert_advance.setText("提前1小时");
			} else if (advance == 1000 * 60 * 60 * 2) {
				tv_alert_advance.setText("提前2小时");
			} else if (advance == 1000 * 60 * 60 * 24) {
				tv_alert_advance.setText("提前1天");
			} else if (advance == 1000 * 60 * 60 * 48) {
				tv_alert_advance.setText("提前2天");
			} else {
				tv_alert_advance.setText("不提前");
			}
		}

		// 0 reminds both sides, 1 the patient, 2 only the doctor, and anything else nobody; only
		// code 2 hides the patient row and push button, on top of the hiding done for a missing
		// patient account.
		int checkType = StringUtils.toInt(bean.getCheckType());
		if (checkType == 0) {
			tv_alert_target.setText("提醒我和患者");
		} else if (checkType == 2) {
			tv_alert_target.setText("提醒我");
			findViewById(R.id.rl_patient_info).setVisibility(View.GONE);
			btn_push_alert_patient.setVisibility(View.GONE);
		} else if (checkType == 1) {
			tv_alert_target.setText("提醒患者");
		} else {
			tv_alert_target.setText("不提醒");
		}

		// Reuses the addtion menu and retitles its first item, so the action label comes from here
		// rather than from the menu resource.
		toolbar.inflateMenu(R.menu.addtion);
		toolbar.getMenu().getItem(0).setTitle("设置");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getItemId() == R.id.item_addtion) {
					Bundle bd = new Bundle();
					bd.putBoolean("key_new", false);
					bd.putSerializable("key_bean", bean);
					bd.putString("patient", patientAccout);
					IntentUtil.gotoActivity(ScheduleActivity.this, ScheduleEditActivity.class, bd);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_patient_info:
			Bundle bd = new Bundle();
			bd.putString("user", patientAccout);
			IntentUtil.gotoActivity(this, PatientActivity.class, bd);
			break;
		case R.id.btn_push_alert_patient:
			sendText(comcatContent());
			break;
		}
	}

	/**
	 * Builds the reminder by plain concatenation with no separators: nickname plus 您好, then the
	 * due time formatted as on screen, then title-remark, e.g. nickname "A", due "X" and theme
	 * "T-R" give "A您好XT-R".
	 */
	private String comcatContent() {

		Patient pbean = PatientDBHelper.getInstance(this).findByPatientAccout(patientAccout);
		String greeting = pbean.getNickname() + "您好";
		String dueTime = "" + (bean.getShouldDoTime() == null ? "" : bean.getShouldDoTime().replace("T", " "));
		String theme = bean.getTitle() + "-" + bean.getRemark();

		return greeting + dueTime + theme;
	}

	private void sendText(String content) {
		// Empty text sends nothing.
		if (content.length() > 0) {
			// The conversation is keyed by the patient account, the same id set as receipt below,
			// and the message is added to it before the send result is known.
			EMConversation conversation = EMChatManager.getInstance().getConversation(patientAccout);
			final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content);
			// 设置消息body
			message.addBody(txtBody);
			// 设置要发给谁,用户username或者群聊groupid
			message.setReceipt(patientAccout);
			// 把message加到conversation中
			conversation.addMessage(message);
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					// Toasts are posted with runOnUiThread so they run on the UI thread whichever
					// thread the SDK calls back on.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ScheduleActivity.this, "提醒已发送", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onError(int code, String error) {
					// A failed send is logged and the user is told the reminder was not sent.
					WLog.log("send text error :" + error);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ScheduleActivity.this, "提醒发送失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
					// Progress is only logged and changes nothing on screen.
					WLog.log("send text onProgress:" + status);
				}
			});
		}
	}

	/**
	 * All setup happens in initView from the intent bean.
	 */
	@Override
	public void initData() {

	}

}
