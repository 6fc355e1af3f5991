/*
 * Downloads an APK from a URL given in the start intent and reports progress in a single
 * notification. On success, it moves the file into place and starts installation only when the
 * package name and signatures match the running app. A request goes from startActionDownloadApk
 * through onHandleIntent to handleActionUpdateApk, which shows the notification, removes leftover
 * doctor.temp and doctor.apk files and starts a WHttp download into the temp file. The download
 * callbacks update the progress, then finish or loadError swap the progress bar for a message,
 * make the notification dismissible and call stopSelf. notificationManager, notification,
 * tempApkPath and apkLocal are set before the download starts and are read by those callbacks.
 */
package com.tortenix.zrqdoctor.app.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.widget.RemoteViews;

import com.wutl.common.WHttp;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.FileUtils;
import com.wutl.common.utils.SystemTool;
import com.tortenix.zrqdoctor.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * An {@link IntentService} subclass that downloads the app's APK, shows the
 * progress in a notification and starts installing it when done.
 */
public class DownloadApkService extends IntentService {
    private static final String ACTION_DOWNLOAD_APK =
            "com.tortenix.zrqdoctor.app.service.action.UPDATE_APK_SERVICE";

    private static final String EXTRA_APK_PATH =
            "com.tortenix.zrqdoctor.app.service.extra.APK_PATH";

    /**
     * Every notify call uses this id, so each update replaces the same notification instead of
     * adding a new one.
     */
    private static final int NOTIFYCATION_DOWNLOAD_ID = 1990052302;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Read only when the first notification text is built; progress updates pass their own int
     * percent.
     */
    private double currentPercent = 0;
    private String apkPath;
    private String tempApkPath;
    private String apkLocal;


    public DownloadApkService() {
        super("DownloadApkService");
    }

    /**
     * Starts this service to download the APK at the given path. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionDownloadApk(Context context, String apkPath) {
        Intent intent = new Intent(context, DownloadApkService.class);
        intent.setAction(ACTION_DOWNLOAD_APK);
        intent.putExtra(EXTRA_APK_PATH, apkPath);
        // IntentService queues repeated starts and handles them one at a time.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_APK.equals(action)) {
                final String apkPath = intent.getStringExtra(EXTRA_APK_PATH);
                handleActionUpdateApk(apkPath);
            }
        }
    }

    /**
     * Prepares the local files and starts downloading the APK.
     */
    private void handleActionUpdateApk(String apkPath) {
        this.apkPath = apkPath;
        showNotification();
        // A leftover temp file is deleted and the handle re-obtained, so the download writes into
        // a fresh file.
        File tempFile = FileUtils.getSaveFile("com.tortenix/download/apk","doctor.temp");
        if (tempFile.exists()) {
            tempFile.delete();
            tempFile = FileUtils.getSaveFile("com.tortenix/download/apk", "doctor.temp");
        }
        tempApkPath = tempFile.getAbsolutePath();
        File apkFile = FileUtils.getSaveFile("com.tortenix/download/apk","doctor.apk");
        // An existing apk is deleted only when it is non-empty; a zero-length one is left in place
        // as the rename target.
        if (apkFile.exists() && apkFile.length() > 0) {
            apkFile.delete();
            apkFile = FileUtils.getSaveFile("com.tortenix/download/apk", "doctor.apk");
        }
        apkLocal = apkFile.getAbsolutePath();
        // The callbacks use tempApkPath and apkLocal, so both must be assigned before this call.
        downloadFile(apkPath,tempApkPath);
    }

    /**
     * 更新通知栏
     *
     * @param currentPercent
     */
    private void updateNotification(int currentPercent) {
        notification.contentView.setTextViewText(R.id.view_download_txt_title, getString(R.string.process_download_wait) + currentPercent + "%");
        // Switches the bar to determinate mode with max 100, replacing the indeterminate bar set
        // in showNotification.
        notification.contentView.setProgressBar(R.id.view_download_progress, 100, currentPercent, false);
        notificationManager.notify(NOTIFYCATION_DOWNLOAD_ID, notification);
    }

    private void showNotification() {
        // Wraps an empty Intent, giving the notification a content intent with no target
        // component.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        /*获取系统NotificationManager服务*/
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = getString(R.string.process_download_wait);
        notification.when = System.currentTimeMillis();
        /*设置notification的views*/
        notification.contentView = new RemoteViews(getPackageName(), R.layout.view_download_notify);
        notification.contentView.setTextViewText(R.id.view_download_txt_title, getString(R.string.process_download_wait) + currentPercent + "%");
        // Starts in indeterminate mode until the first onLoading callback reports sizes.
        notification.contentView.setProgressBar(R.id.view_download_progress, 100, (int) currentPercent, true);
        notification.contentIntent = pIntent;
        // FLAG_NO_CLEAR keeps the notification from being swiped away until finish or loadError
        // switch it to FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_NO_CLEAR;
        /*显示notification*/
        notificationManager.notify(NOTIFYCATION_DOWNLOAD_ID, notification);
    }
    public void downloadFile(String url, String saveFile) {
        WHttp http = new WHttp();
        http.download(saveFile, url, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                finish();
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // The multiplication happens in long before dividing. For example, 500,000 of
                // 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25 percent, where dividing first
                // would give 0.
                updateNotification((int) (current * 100 / count));
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                loadError();
            }
        });
    }

    /**
     * 下载完成处理
     */
    private void finish() {
        currentPercent = 100;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView.setViewVisibility(R.id.view_download_txt_msg, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.view_download_progress, View.GONE);
        File tempFile = new File(tempApkPath);
        File apkFile = new File(apkLocal);
        // Installation runs only if the temp file exists. setInstallApk then checks that apkLocal
        // exists after the rename.
        if (tempFile.exists()) {
            tempFile.renameTo(apkFile);
            setInstallApk(apkLocal);
        }
        notification.contentView.setTextViewText(R.id.view_download_txt_title, getString(R.string.hint_download_finish));
        notification.contentView.setTextViewText(R.id.view_download_txt_msg, getString(R.string.hint_download_finish_install));
        notificationManager.notify(NOTIFYCATION_DOWNLOAD_ID, notification);
        // Ends the service once the result is shown; the notification itself stays until the user
        // taps or clears it.
        stopSelf();
    }

    /**
     * 下载失败提示
     */
    private void loadError() {
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView.setViewVisibility(R.id.view_download_txt_msg, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.view_download_progress, View.GONE);
        notification.contentView.setTextViewText(R.id.view_download_txt_title, getString(R.string.hint_download_error));
        notification.contentView.setTextViewText(R.id.view_download_txt_msg, getString(R.string.hint_download_error_check));
        notificationManager.notify(NOTIFYCATION_DOWNLOAD_ID, notification);
        stopSelf();
    }

    //安装下载程序
    private void setInstallApk(String apkPath) {
        File file = new File(apkPath);
        // The installer is launched only when the file exists and passes the package and signature
        // check.
        if (file.exists() && isSignedAsThisApp(apkPath)) {
            SystemTool.installApk(this, file);
        }
    }

    //校验安装包与当前应用包名及签名一致
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the package name and signatures from the downloaded archive without installing
            // it; the result is null if the archive cannot be parsed.
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // The check fails when the archive gives no info or no signatures, when the installed
            // app has none, or when the package names differ.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Comparing as sets ignores order and duplicates. An archive signed by A alone matches
            // an app signed by A, but A plus B does not match A alone.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws this if the running package cannot be found, which counts as a
            // failed check.
            return false;
        }
    }
}
