/*
 * Fills each row of one list from a mixed list of items: patient chat conversations, abnormal
 * readings from patients and schedule entries, all shown in one shared row layout. getView
 * inflates a row or reuses a recycled one, then switches on the item's type code to one of three
 * fill methods. Each fill method sets the same holder views, including their visibility, because a
 * recycled row still carries whatever the last item left in it. For chat rows, getMessageDigest
 * turns the last message into the preview text.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.wutl.common.utils.StringUtils;
import com.wutl.common.widget.RoundImageView;
import com.tortenix.common.bean.BloodSugarBean;
import com.tortenix.common.bean.BpBean;
import com.tortenix.common.bean.ECGBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.easemob.util.DateUtils;
import com.tortenix.easemob.util.SmileUtils;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.bean.ExceptionBean;
import com.tortenix.zrqdoctor.app.bean.MatterBean;
import com.tortenix.zrqdoctor.app.util.PatientUtils;
import com.tortenix.zrqdoctor.easemob.applib.controller.HXSDKHelper;
import com.tortenix.zrqdoctor.easemob.chat.ZrqHXSDKHelper;

import java.util.Date;
import java.util.List;

// 事务为日程，病人聊天，病人异常数据
public class MatterAdapter extends ArrayAdapter<MatterBean> {
	/**
	 * Kept from the constructor for inflating rows and formatting times, alongside the adapter's
	 * own getContext().
	 */
	private Context ctx;

	public MatterAdapter(Context context, int resource, List<MatterBean> objects) {
		super(context, resource, objects);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Only runs when there is no recycled view. The holder is attached as a tag so the
			// reuse branch can skip the findViewById lookups.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_matter, null);
			holder = new ViewHolder();
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
			holder.unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.msg_state = (ImageView) convertView.findViewById(R.id.msg_state);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MatterBean mb = getItem(position);
		// The type code decides which class getObj() is cast to, so an item whose object does not
		// match its code fails with a ClassCastException here.
		switch (mb.getType()) {
		case 1:// 病人聊天
			initChat(holder,(EMConversation)mb.getObj());
			break;
		case 2:// 异常数据
			initException(holder,(ExceptionBean)mb.getObj());
			break;
		case 5:// 日程
			initSchedule(holder,(ScheduleBean)mb.getObj());
			break;
		default:
			break;
		}
		return convertView;
	}

	private void initChat(ViewHolder holder,EMConversation conversation) {
		String username = conversation.getUserName();
		// The patient is looked up by the conversation's account name, once for the portrait and
		// again for the nickname.
		AppContext.displayPortrait(holder.avatar, PatientUtils.getPatientForDocByAccount(username).getPicturePath());
		holder.name.setText(PatientUtils.getPatientForDocByAccount(username).getNickname());
		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.unread_msg_number.setText(String.valueOf(conversation.getUnreadMsgCount()));
			holder.unread_msg_number.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the badge but keeps its space, so row layouts stay aligned whether
			// or not a count is shown.
			holder.unread_msg_number.setVisibility(View.INVISIBLE);
		}

		// The message text, time and failure icon come from the last message, and are cleared when
		// the conversation has none, so a recycled row shows nothing of its previous one.
		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			// The digest passes through SmileUtils, and the text is set as SPANNABLE so the spans
			// it returns are kept.
			holder.message.setText(SmileUtils.getSmiledText(getContext(), getMessageDigest(lastMessage, (this.getContext()))),
					TextView.BufferType.SPANNABLE);

			holder.time.setText(DateUtils.getTimestampString(ctx, new Date(lastMessage.getMsgTime())));
			// The failure icon is shown only for messages this side sent whose status is FAIL.
			// Received messages never show it.
			if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
				holder.msg_state.setVisibility(View.VISIBLE);
			} else {
				holder.msg_state.setVisibility(View.GONE);
			}
		} else {
			holder.message.setText("");
			holder.time.setText("");
			holder.msg_state.setVisibility(View.GONE);
		}
	}

	private void initException(ViewHolder holder, ExceptionBean ex) {
		holder.name.setText(ex.getPatientName()+ "的异常信息");
		AppContext.displayPortrait(holder.avatar, "");
		if (ex.getUnreadNum() > 0) {
			// 显示与此用户的消息未读数
			holder.unread_msg_number.setText(String.valueOf(ex.getUnreadNum()));
			holder.unread_msg_number.setVisibility(View.VISIBLE);
		} else {
			holder.unread_msg_number.setVisibility(View.INVISIBLE);
		}
		
		// Exception rows never show the failure icon, but it is hidden explicitly because a
		// recycled chat row may have left it visible.
		holder.msg_state.setVisibility(View.GONE);
		holder.time.setText(DateUtils.getTimestampString(ctx, new Date(ex.getTimestamp())));
		StringBuilder builder = new StringBuilder();
		// Reading types are 1 for blood pressure, 2 for blood sugar and 3 for ECG; any other type
		// leaves the message empty. For example, a type 1 reading with values 140 and 90 and null
		// remarks gives "高压:140 低压:90 备注：".
		switch (ex.getType()) {
		case 1:
			BpBean bp = (BpBean)ex.getBean();
			builder.append("高压:");
			builder.append(bp.getInPressure()+" ");
			builder.append("低压:");
			builder.append(bp.getOutPressure()+" ");
			builder.append("备注：");
			builder.append(bp.getRemarks()==null?"":bp.getRemarks());
			break;
		case 2:
			// The period field must parse to an index from 0 to 7 in this array; for example,
			// period "2" shows "早餐后".
			String [] periods = { "凌晨", "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前" };
			BloodSugarBean bsb = (BloodSugarBean)ex.getBean();
			builder.append("血糖浓度:");
			builder.append(bsb.getVal()+" ");
			builder.append("测量时间:");
			builder.append(periods[StringUtils.toInt(bsb.getPeriod())]+" ");
			builder.append("备注:");
			builder.append(bsb.getRemarks()==null?"":bsb.getRemarks());
			break;
		case 3:
			ECGBean ecg = (ECGBean)ex.getBean();
			builder.append("心电测量结果:");
			builder.append(ecg.getResult());
			break;
		default:
			break;
		}
		holder.message.setText( builder.toString());
	}

	private void initSchedule(ViewHolder holder, ScheduleBean sb) {
		holder.name.setText("日程");
		if (sb.getUnread() > 0) {
			// 显示与此用户的消息未读数
			holder.unread_msg_number.setText(String.valueOf(sb.getUnread()));
			holder.unread_msg_number.setVisibility(View.VISIBLE);
		} else {
			holder.unread_msg_number.setVisibility(View.INVISIBLE);
		}
		// Schedule rows use a fixed drawable as the avatar instead of a patient portrait.
		holder.avatar.setImageResource(R.drawable.icon_schedule);
		holder.msg_state.setVisibility(View.GONE);
		holder.time.setText(DateUtils.getTimestampString(ctx, new Date(sb.getTimestamp())));
		StringBuilder builder = new StringBuilder();
		// Each present part is appended with a trailing "-", except the nickname. Title "A", a
		// null remark and nickname "B" give "A-B". Title "A" alone gives "A-".
		builder.append(sb.getTitle() == null ? "" :  sb.getTitle()+"-");
		builder.append(sb.getRemark() == null ? "" : sb.getRemark()+"-");
		builder.append(sb.getNickname() == null ? "" :sb.getNickname());
		holder.message.setText( builder.toString());
	}

	/**
	 * Caches the row's child views so that reused rows avoid repeated lookups.
	 */
	class ViewHolder {
		RoundImageView avatar;
		TextView unread_msg_number;
		TextView name;
		TextView time;
		ImageView msg_state;
		TextView message;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		// Image messages give the picture label plus the file name, and voice messages give the
		// voice label only. Text messages are handled in the three branches below.
		switch (message.getType()) {
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = getStrng(context, R.string.picture) + imageBody.getFileName();
			break;
		case VOICE:// 语音消息
			digest = getStrng(context, R.string.voice);
			break;
		case TXT: // 文本消息
			// The robot menu check comes first, so menu messages show their digest and not their
			// raw body text.
			if (((ZrqHXSDKHelper) HXSDKHelper.getInstance()).isRobotMenuMessage(message)) {
				digest = ((ZrqHXSDKHelper) HXSDKHelper.getInstance()).getRobotMenuMessageDigest(message);
			} else if (message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			}
			break;
		default:
			// Unhandled message types are logged and give an empty preview.
			EMLog.e("wutl", "unknow type");
			return "";
		}

		return digest;
	}
	
	/**
	 * Looks up a string resource through the given context's resources.
	 */
	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
