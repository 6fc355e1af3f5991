/*
 * Shows one patient's chat as a plain list of message texts and sends new text messages to that
 * patient. initView reads the chat account from the extras, builds the adapter over list and calls
 * refresh, which rebuilds list from the SDK's stored conversation. A send hands the typed text to
 * the SDK, and its success callback calls refresh again so the new message appears.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一位患者的聊天: 文字消息列表和发送框
 */
public class PatientActivity extends BaseActivity {

    private EditText et_msg;
    /**
     * Chat account of the patient: the conversation id read by refresh and the receiver set by
     * onClick.
     */
    private String user;
    private List<String> list = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_patient;
    }

    @Override
    public void initView() {
        // The extras must hold "user"; "nickname" and "preMsg" are optional.
        Bundle bd = getIntent().getExtras();
        user = bd.getString("user");
        String nickname = bd.getString("nickname");
        // Without a nickname extra, the title is the nickname of the stored patient found by chat
        // account.
        setActionBarTitle(nickname != null ? nickname : PatientDBHelper.getInstance(this).findByPatientAccout(user).getNickname());
        et_msg = (EditText) findViewById(R.id.et_msg);
        et_msg.setText(bd.getString("preMsg"));
        findViewById(R.id.btn_send).setOnClickListener(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
        ((ListView) findViewById(R.id.lv_msg)).setAdapter(mAdapter);
        refresh();
    }

    @Override
    public void initData() {

    }

    private void refresh() {
        // Rebuilt from scratch on each call, so the list mirrors the conversation in the SDK's
        // order. Every body is cast to TextMessageBody, so the conversation is expected to hold
        // text messages only.
        list.clear();
        for (EMMessage msg : EMChatManager.getInstance().getConversation(user).getAllMessages()) {
            list.add(((TextMessageBody) msg.getBody()).getMessage());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only btn_send registers this listener, so every click is a send; empty input sends
        // nothing.
        String content = et_msg.getText().toString();
        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.addBody(new TextMessageBody(content));
            message.setReceipt(user);
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // refresh changes the adapter's data, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }

                @Override
                public void onError(int code, String error) {
                    WLog.log("send text error :" + error);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
            // The input is cleared as soon as the message is handed to the SDK, before its result
            // is known.
            et_msg.setText("");
        }
    }
}
