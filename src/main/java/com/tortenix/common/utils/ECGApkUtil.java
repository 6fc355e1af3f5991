/*
 * Manages an external ECG app found by its package name. It checks whether the app is present,
 * opens its installer link, asks the system to remove it, and launches it with patient data and a
 * return URI.
 */
package com.tortenix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.zrqdoctor.app.AppContext;

/**
 * 外部心电检测App：安装、卸载和启动。检测完成后它打开 callbackUri + "ECGImage=图片路径&result=结论"
 */
public class ECGApkUtil {

    public static final String ECG_PACKAGE = "com.tortenix.ecgmonitor";

    public static boolean hasIntalledECGApk(Context ctx) {
        // A launch intent exists only when the package is installed and has a launcher activity.
        return ctx.getPackageManager().getLaunchIntentForPackage(ECG_PACKAGE) != null;
    }

    //安装包地址为GetVersionInfo返回的commonFile
    public static void installECGApk(Activity aty) {
        // The link comes from AppContext under key_common_file, and ACTION_VIEW hands it to
        // whichever app handles that URI.
        aty.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppContext.get("key_common_file", ""))));
    }

    public static void uninstallECGApk(Activity aty) {
        aty.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + ECG_PACKAGE)));
    }

    public static void showECG(Activity aty, PatientInfoBean bean, String callbackUri) {
        // Call only after hasIntalledECGApk returns true, since the launch intent is null when the
        // package is absent.
        Intent intent = aty.getPackageManager().getLaunchIntentForPackage(ECG_PACKAGE);
        intent.putExtra("patientId", bean.getPatientID());
        intent.putExtra("userId", bean.getUserID());
        intent.putExtra("patientName", bean.getPatientName());
        intent.putExtra("callbackUri", callbackUri);
        aty.startActivity(intent);
    }
}
