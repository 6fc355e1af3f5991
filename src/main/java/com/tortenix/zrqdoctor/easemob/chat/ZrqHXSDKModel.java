/*
 * Adapts the default chat SDK model for this app: the SDK roster is turned off, debug mode is
 * always on, and contacts come from patient records keyed by string.
 */
package com.tortenix.zrqdoctor.easemob.chat;

import android.content.Context;

import com.tortenix.common.bean.PatientForDocBean;
import com.tortenix.zrqdoctor.app.util.PatientUtils;
import com.tortenix.zrqdoctor.easemob.applib.model.DefaultHXSDKModel;

import java.util.Map;

/**
 * HuanXin SDK Model
 *
 */
public class ZrqHXSDKModel extends DefaultHXSDKModel {

    public ZrqHXSDKModel(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean getUseHXRoster() {
        return false;
    }

    @Override
    public boolean isDebugMode() {
        return true;
    }

    public Map<String, PatientForDocBean> getContactList() {
        return PatientUtils.getContactList();
    }

    @Override
    public String getAppProcessName() {
        // On Android the default process name equals the package name unless the manifest assigns
        // another.
        return context.getPackageName();
    }

}
