// Stand-in for the chat SDK's EMChatOptions (com.easemob): notification switches.
package com.easemob.chat;

public class EMChatOptions {
    private boolean notification = true, sound = true, vibrate = true;

    public void setNotificationEnable(boolean on) {
        notification = on;
    }

    public boolean getNotificationEnable() {
        return notification;
    }

    public void setNoticeBySound(boolean on) {
        sound = on;
    }

    public boolean getNoticedBySound() {
        return sound;
    }

    public void setNoticedByVibrate(boolean on) {
        vibrate = on;
    }

    public boolean getNoticedByVibrate() {
        return vibrate;
    }
}
