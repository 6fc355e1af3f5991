// Stand-in for the chat SDK's EMConversation (com.easemob): the in-memory messages exchanged with one user.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String username;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }

    public int getMsgCount() {
        return messages.size();
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    // A message already added (e.g. before sendMessage) is kept once.
    public void addMessage(EMMessage msg) {
        if (!messages.contains(msg)) messages.add(msg);
    }
}
