package com.tortenix.zrqdoctor.easemob.applib.controller;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.easemob.applib.model.HXSDKModel;

/**
 * Holds the chat model. The single instance is the app's subclass (ZrqHXSDKHelper).
 */
public abstract class HXSDKHelper {
    protected static HXSDKHelper me;
    protected Context appContext;
    protected HXSDKModel hxModel;

    public static HXSDKHelper getInstance() {
        return me;
    }

    public synchronized void onInit(Context context) {
        appContext = context;
        hxModel = createModel();
        // A new process starts with the chat SDK's defaults: apply the stored settings, and log
        // the stored chat account in again (the SDK's auto login).
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setNotificationEnable(hxModel.getSettingMsgNotification());
        options.setNoticeBySound(hxModel.getSettingMsgSound());
        options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
        EMChatManager.getInstance().setChatOptions(options);
        if (isLogined()) {
            EMChatManager.getInstance().login(hxModel.getHXId(), hxModel.getPwd(), new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String message) {
                    WLog.log("chat auto login failed: " + message);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
    }

    protected abstract HXSDKModel createModel();

    public HXSDKModel getModel() {
        return hxModel;
    }

    /** True when a chat user name and password are stored. */
    public boolean isLogined() {
        return !TextUtils.isEmpty(hxModel.getHXId()) && !TextUtils.isEmpty(hxModel.getPwd());
    }

    /** Forgets the password (the user name stays for the login screen) and logs out of chat. */
    public void logout(EMCallBack callback) {
        hxModel.savePassword(null);
        EMChatManager.getInstance().logout(callback);
    }
}
