/*
 * Provides a settings screen with four switches for new-message notifications. Three of them
 * mirror chat SDK options. On each change those three update a shared EMChatOptions, push it back
 * to EMChatManager, and save the value through the HX SDK model. The model also supplies their
 * starting states. The fourth switch only stores the app flag key_show_msg_info in AppContext,
 * which defaults to true.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.easemob.applib.controller.HXSDKHelper;
import com.tortenix.zrqdoctor.easemob.chat.ZrqHXSDKModel;

public class NewMsgNotifySettingsActivity extends BaseActivity {
	
	private CheckBox cb_accept_new_msg; 
	private CheckBox cb_notify_sound;
	private CheckBox cb_vibrate;
	private CheckBox cb_show_msg_inf;
	/**
	 * Fetched once and changed in place by all three listeners, so each toggle sends the full
	 * current set of options.
	 */
	private EMChatOptions chatOptions;
	ZrqHXSDKModel model;
	@Override
	protected int getLayoutId() {
		return R.layout.aty_new_msg_notify_setting;
	}

	@Override
	public void initView() {
		setActionBarTitle("新消息通知");
		chatOptions = EMChatManager.getInstance().getChatOptions();
		// Cast to ZrqHXSDKModel only to read the three starting values; the listeners write
		// through the base model.
		model = (ZrqHXSDKModel) HXSDKHelper.getInstance().getModel();
		cb_accept_new_msg = (CheckBox)findViewById(R.id.cb_accept_new_msg);
		cb_notify_sound = (CheckBox)findViewById(R.id.cb_notify_sound);
		cb_vibrate = (CheckBox)findViewById(R.id.cb_vibrate);
		cb_show_msg_inf = (CheckBox)findViewById(R.id.cb_show_msg_inf);
		// Starting states are set before any listener is attached, so filling them in does not
		// write anything back.
		cb_accept_new_msg.setChecked(model.getSettingMsgNotification());
		cb_notify_sound.setChecked(model.getSettingMsgSound());
		cb_vibrate.setChecked(model.getSettingMsgVibrate());
		cb_show_msg_inf.setChecked(AppContext.get("key_show_msg_info", true));
		cb_accept_new_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle first updates the chat options, then saves the same value in the
				// model.
				chatOptions.setNotificationEnable(isChecked);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgNotification(isChecked);
				
			}
		});
		
		cb_notify_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chatOptions.setNoticeBySound(isChecked);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(isChecked);
			}
		});
		
		cb_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chatOptions.setNoticedByVibrate(isChecked);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isChecked);
			}
		});
		
		cb_show_msg_inf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// This flag lives only in AppContext and does not touch the chat options.
				AppContext.set("key_show_msg_info", isChecked);
			}
			
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

	}

}
