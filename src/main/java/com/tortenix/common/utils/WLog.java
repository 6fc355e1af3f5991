/*
 * Writes debug-level log lines, under the tag WLog unless one is given.
 */
package com.tortenix.common.utils;

import android.util.Log;

public class WLog {

    public static void log(String msg) {
        log("WLog", msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
