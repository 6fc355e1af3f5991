/*
 * Lists the chat conversations that hold messages, newest first, each showing the patient's name
 * and last message text. onResume rebuilds the list on every return to the screen, so new messages
 * show after leaving PatientActivity. Tapping a row opens PatientActivity for that chat account.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.app.activity.PatientActivity;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表: 最新的在前, 每行是患者名和最后一条消息
 */
public class ChatAllHistoryFragment extends ListFragment {

    /**
     * The same list backs the adapter, so a clicked position indexes it directly.
     */
    private List<EMConversation> list = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        list.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Empty conversations are skipped, because the comparator and each row read
            // getLastMessage.
            if (conversation.getMsgCount() > 0) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation c1, EMConversation c2) {
                // Arguments are swapped to sort descending; for example, last-message times 200
                // and 100 put the 200 conversation first.
                return Long.compare(c2.getLastMessage().getMsgTime(), c1.getLastMessage().getMsgTime());
            }
        });
        setListAdapter(new ArrayAdapter<EMConversation>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 with toString; both lines are overwritten below.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getName(getItem(position).getUserName()));
                ((TextView) view.findViewById(android.R.id.text2)).setText(((TextMessageBody) getItem(position).getLastMessage().getBody()).getMessage());
                return view;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String user = list.get(position).getUserName();
        Bundle bd = new Bundle();
        // PatientActivity reads "user" and "nickname"; passing the nickname saves it a second
        // lookup.
        bd.putString("patientId", PatientDBHelper.getInstance(getActivity()).findByPatientAccout(user).getPatientId());
        bd.putString("nickname", getName(user));
        bd.putString("user", user);
        IntentUtil.gotoActivity(getActivity(), PatientActivity.class, bd);
    }

    // the patient's name in doctor.db, else the chat account
    private String getName(String user) {
        // A nickname that is null falls back to the chat account.
        Patient patient = PatientDBHelper.getInstance(getActivity()).findByPatientAccout(user);
        return patient.getNickname() != null ? patient.getNickname() : user;
    }
}
