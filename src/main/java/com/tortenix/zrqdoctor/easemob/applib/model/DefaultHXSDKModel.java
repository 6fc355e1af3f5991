/*
 * Stores the chat settings and chat credentials in the app's default SharedPreferences. Each
 * getter reads a fixed key, and each setter writes that key with apply(), so later reads in the
 * process see the new value at once while the disk write finishes later.
 */
package com.tortenix.zrqdoctor.easemob.applib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the chat settings in the app's default SharedPreferences.
 */
public abstract class DefaultHXSDKModel extends HXSDKModel {
    protected Context context;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
    }

    /**
     * Looked up on each call rather than cached.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void setSettingMsgNotification(boolean enable) {
        prefs().edit().putBoolean("shared_key_setting_notification", enable).apply();
    }

    @Override
    public boolean getSettingMsgNotification() {
        // Defaults to true when the key has never been written; the sound and vibrate settings do
        // the same.
        return prefs().getBoolean("shared_key_setting_notification", true);
    }

    @Override
    public void setSettingMsgSound(boolean enable) {
        prefs().edit().putBoolean("shared_key_setting_sound", enable).apply();
    }

    @Override
    public boolean getSettingMsgSound() {
        return prefs().getBoolean("shared_key_setting_sound", true);
    }

    @Override
    public void setSettingMsgVibrate(boolean enable) {
        prefs().edit().putBoolean("shared_key_setting_vibrate", enable).apply();
    }

    @Override
    public boolean getSettingMsgVibrate() {
        return prefs().getBoolean("shared_key_setting_vibrate", true);
    }

    @Override
    public void setHXId(String hxId) {
        // Stored under "username"; a null or missing value makes getHXId return null.
        prefs().edit().putString("username", hxId).apply();
    }

    @Override
    public String getHXId() {
        return prefs().getString("username", null);
    }

    @Override
    public void savePassword(String pwd) {
        // Passing null removes the key, so getPwd then returns null and HXSDKHelper.isLogined
        // reports false.
        prefs().edit().putString("pwd", pwd).apply();
    }

    @Override
    public String getPwd() {
        return prefs().getString("pwd", null);
    }
}
