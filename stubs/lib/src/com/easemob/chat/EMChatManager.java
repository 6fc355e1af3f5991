// Stand-in for the chat SDK's EMChatManager (com.easemob): in-memory, no server; callbacks run on the calling thread.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Hashtable<String, EMConversation> conversations = new Hashtable<>();
    private EMChatOptions options = new EMChatOptions();
    private String user;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String user, String pwd, EMCallBack cb) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            cb.onError(-1, "user name or password is empty");
            return;
        }
        this.user = user;
        cb.onSuccess();
    }

    // Conversations stay in memory.
    public void logout(EMCallBack cb) {
        user = null;
        if (cb != null) cb.onSuccess();
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public String getCurrentUser() {
        return user;
    }

    // Nicks are not kept; the update succeeds while someone is logged in.
    public boolean updateCurrentUserNick(String nick) {
        return user != null;
    }

    // Conversations live in memory only, so there is nothing to load.
    public void loadAllConversations() {
    }

    public EMConversation getConversation(String username) {
        EMConversation c = conversations.get(username);
        if (c == null) conversations.put(username, c = new EMConversation(username));
        return c;
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    // Stores the message in the receipt's conversation; nothing is delivered anywhere.
    public void sendMessage(EMMessage msg, EMCallBack cb) {
        getConversation(msg.getTo()).addMessage(msg);
        cb.onSuccess();
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void setChatOptions(EMChatOptions options) {
        this.options = options;
    }
}
