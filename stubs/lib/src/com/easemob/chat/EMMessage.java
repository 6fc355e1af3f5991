// Stand-in for the chat SDK's EMMessage (com.easemob).
package com.easemob.chat;

public class EMMessage {
    public enum Type {TXT}

    public enum Direct {SEND, RECEIVE}

    public Direct direct;
    private MessageBody body;
    private String from, to;
    private long msgTime;

    /**
     * Ignores type here, while the SDK's message records it as its type.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage();
        m.direct = Direct.SEND;
        m.from = EMChatManager.getInstance().getCurrentUser();
        m.msgTime = System.currentTimeMillis();
        return m;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
