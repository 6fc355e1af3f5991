/*
 * Hosts two child lists, chat history and the patient list, switched by a two-segment control,
 * along with a do-not-disturb toggle. switchView hides every added child and then shows or lazily
 * adds the chosen one in one transaction, so at most one child is visible. A receiver registered
 * in initView and unregistered in onDestroy jumps back to the chat list on an "action_latest_chat"
 * broadcast. busy_state holds the inverse of the stored message-notification setting. onResume
 * reloads it, and confirming the dialog flips it and writes it to the chat options and the stored
 * model.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.tortenix.common.dialog.CommonDialog;
import com.tortenix.common.widget.SegmentView;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseFragment;
import com.tortenix.zrqdoctor.easemob.applib.controller.HXSDKHelper;

public class PatientFragment extends BaseFragment {
	
	public static PatientFragment fragment;
	private SegmentView seg_patient;
	private FragmentManager fragmentManager;
	private ContactlistFragment contactlistFragment;
	private ChatAllHistoryFragment chatAllHistoryFragment;
	private ImageView img_clock;
	/**
	 * A value of true means message notifications are off; it is always the negation of the stored
	 * notification setting.
	 */
	private boolean busy_state;
	private EMChatOptions chatOptions;

	@Override
	public int getLayoutId() {
		return R.layout.frg_main_patient;
	}

	@Override
	public void initView(View view_root) {
		// Children are added through this fragment's own manager, so they live in its realcontent
		// and go with it; those it restores after a recreation are found again by their tags.
		fragmentManager = getChildFragmentManager();
		// These lookups are null on first creation, and switchView then creates and adds the
		// children under the same tags.
		chatAllHistoryFragment = (ChatAllHistoryFragment) fragmentManager.findFragmentByTag("chat");
		contactlistFragment = (ContactlistFragment) fragmentManager.findFragmentByTag("contact");
		img_clock = (ImageView) view_parent.findViewById(R.id.img_clock);
		seg_patient = (SegmentView) view_parent.findViewById(R.id.seg_patient);
		view_parent.findViewById(R.id.layout_avoid_disturb).setOnClickListener(this);
		// Index 1 is the second segment, which matches case 1 in switchView.
		seg_patient.setSegmentText("患者列表", 1);//设置第二个分段的标题
		seg_patient.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
			
			@Override
			public void onSegmentViewClick(View v, int position) {
				switchView(position);
			}
		});
		// The chat history is shown first; if it was restored by tag it is shown again rather than
		// added a second time.
		switchView(0);
		//注册广播接收器,接收新消息广播
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("action_latest_chat");
	    // This registration is paired with the unregistration in onDestroy, which must use the
	    // same receiver instance.
	    getActivity().registerReceiver(latestChatReceiver, intentFilter);
	    //获取聊天选项,用于切换消息提醒
	    chatOptions = EMChatManager.getInstance().getChatOptions();
	}

	@Override
	public void initData() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// For example, a stored notification setting of true gives busy_state false and the
		// open-clock icon.
		busy_state = !HXSDKHelper.getInstance().getModel().getSettingMsgNotification();
		img_clock.setImageResource(busy_state ? R.mipmap.icon_clock_close : R.mipmap.icon_clock);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_avoid_disturb://修改消息提示类型
			CommonDialog dlg = new CommonDialog(getActivity());
			// The title names the state the user would switch to: when busy it offers idle, and
			// otherwise it offers busy.
			dlg.setTitle("切换状态:" + (busy_state ? "空闲" : "忙碌"));
			dlg.setMessage(busy_state ? "新消息将正常提示" : "新消息将静音,同时提醒患者您当前忙碌");
			dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The flag is flipped first, and all three stores then receive its negation.
					// For example, going from false to true disables notifications, stores false,
					// and shows the closed-clock icon.
					busy_state = !busy_state;
					chatOptions.setNotificationEnable(!busy_state);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgNotification(!busy_state);
					img_clock.setImageResource(busy_state ? R.mipmap.icon_clock_close : R.mipmap.icon_clock);
					dialog.dismiss();
				}
			});
			dlg.show();
			break;
		default:
			break;
		}
	}
	

	/**
	 * 这里进行按键选择地处理
	 * @param index
	 */
	private void switchView(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding both children before showing one keeps only one visible; an index other than 0 or
		// 1 leaves both hidden.
		hideFragment(transaction);
		switch (index) {
		case 0:
			if (chatAllHistoryFragment == null) {
				chatAllHistoryFragment = new ChatAllHistoryFragment();
				// The tag "chat" must match the findFragmentByTag lookup in initView so that a
				// restored instance is reused.
				transaction.add(R.id.realcontent, chatAllHistoryFragment, "chat");
			} else {
				transaction.show(chatAllHistoryFragment);
			}
			break;
		case 1:
			if (contactlistFragment == null) {
				contactlistFragment = new ContactlistFragment();
				transaction.add(R.id.realcontent, contactlistFragment, "contact");
			} else {
				transaction.show(contactlistFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}
	
	/**
	 * 隐藏已添加的子视图
	 * @param transaction
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (chatAllHistoryFragment != null) {
			transaction.hide(chatAllHistoryFragment);
		}
		if (contactlistFragment != null) {
			transaction.hide(contactlistFragment);
		}

	}
	
	/**
	 * 处理收到新消息Intent
	 */
	private BroadcastReceiver latestChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("action_latest_chat")) {
				// switchView does not touch the segment control, so the selection is set here to
				// keep the control in step with the list shown.
				seg_patient.setSelectedAtIndex(0);
				switchView(0);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(latestChatReceiver);
	}
	
}
