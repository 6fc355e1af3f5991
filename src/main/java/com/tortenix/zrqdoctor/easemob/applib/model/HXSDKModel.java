/*
 * Declares, without implementing them, the getters and setters a concrete settings model must
 * supply: the message notification, sound and vibrate switches, the chat id and password, and
 * read-only flags for roster use, debug mode and the app process name.
 */
package com.tortenix.zrqdoctor.easemob.applib.model;

/**
 * Settings the chat helper keeps: notification options and the chat login.
 */
public abstract class HXSDKModel {

    /**
     * Each switch is a setter paired with a getter, and the chat id and password are paired the
     * same way; how values are kept is left to the subclass.
     */
    public abstract void setSettingMsgNotification(boolean enable);

    public abstract boolean getSettingMsgNotification();

    public abstract void setSettingMsgSound(boolean enable);

    public abstract boolean getSettingMsgSound();

    public abstract void setSettingMsgVibrate(boolean enable);

    public abstract boolean getSettingMsgVibrate();

    public abstract void setHXId(String hxId);

    public abstract String getHXId();

    public abstract void savePassword(String pwd);

    public abstract String getPwd();

    public abstract boolean getUseHXRoster();

    public abstract boolean isDebugMode();

    public abstract String getAppProcessName();
}
