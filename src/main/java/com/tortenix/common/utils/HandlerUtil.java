/*
 * Posts an empty message carrying only the what code to a Handler.
 */
package com.tortenix.common.utils;

import android.os.Handler;

public class HandlerUtil {

    public static void sendMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }
}
