// Stand-in for the wutl common library's SystemTool: version info from the PackageManager, APK install intent.
package com.wutl.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class SystemTool {

    public static String getAppVersionName(Context c) {
        PackageInfo p = info(c);
        return p == null ? "" : p.versionName;
    }

    public static int getAppVersionCode(Context c) {
        PackageInfo p = info(c);
        return p == null ? 0 : p.versionCode;
    }

    public static void installApk(Context c, File apk) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    private static PackageInfo info(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
