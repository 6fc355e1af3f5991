/*
 * Makes the app's chat helper a lazily created singleton, built once under the class lock, and has
 * the base helper build its settings model as a ZrqHXSDKModel over appContext.
 */
package com.tortenix.zrqdoctor.easemob.chat;

import com.tortenix.zrqdoctor.easemob.applib.controller.HXSDKHelper;
import com.tortenix.zrqdoctor.easemob.applib.model.HXSDKModel;

public class ZrqHXSDKHelper extends HXSDKHelper {

    public static synchronized ZrqHXSDKHelper getInstance() {
        if (me == null) {
            me = new ZrqHXSDKHelper();
        }
        return (ZrqHXSDKHelper) me;
    }

    @Override
    protected HXSDKModel createModel() {
        return new ZrqHXSDKModel(appContext);
    }
}
