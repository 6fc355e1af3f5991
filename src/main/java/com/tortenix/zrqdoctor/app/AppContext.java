/*
 * The app's static access point. onCreate stores the single instance and starts the chat helper,
 * and every static method then works through that instance, so none of them can run before the
 * Application is created. Settings are typed get and set pairs over one private preferences file.
 * The chat user name and password are kept on the chat helper's model rather than here. Each
 * getDaoSession call opens doctor.db through a new helper and returns a new session. Server image
 * URLs join a stored domain setting, a folder and a file name.
 */
package com.tortenix.zrqdoctor.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;

import com.easemob.EMCallBack;
import com.tortenix.dao.doctor.DaoMaster;
import com.tortenix.dao.doctor.DaoSession;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.easemob.applib.model.HXSDKModel;
import com.tortenix.zrqdoctor.easemob.chat.ZrqHXSDKHelper;
import com.wutl.common.WBitmap;

/**
 * The Application: settings in SharedPreferences, the local database, image display and the chat
 * login kept by the chat helper's model.
 */
public class AppContext extends Application {
    private static AppContext instance;
    public static String currentUserNick = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the chat helper starts, so the static accessors already work
        // while it starts up.
        instance = this;
        ZrqHXSDKHelper.getInstance().onInit(this);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context context() {
        return instance;
    }

    public static Resources resources() {
        return instance.getResources();
    }

    private static SharedPreferences prefs() {
        // Every call fetches the same named file, so all the getters and setters share one store.
        return instance.getSharedPreferences("zrqdoctor", MODE_PRIVATE);
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int get(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    /** A null value removes the key. */
    public static void set(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void set(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private HXSDKModel model() {
        // The chat login fields live on this model, so the getters and setters below only pass
        // values through.
        return ZrqHXSDKHelper.getInstance().getModel();
    }

    public String getUserName() {
        return model().getHXId();
    }

    public void setUserName(String username) {
        model().setHXId(username);
    }

    public String getPassword() {
        return model().getPwd();
    }

    public void setPassword(String pwd) {
        model().savePassword(pwd);
    }

    public void logout(EMCallBack callback) {
        ZrqHXSDKHelper.getInstance().logout(callback);
    }

    public static DaoSession getDaoSession(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "doctor.db", null);
        // Builds a new open helper and master on each call; the first open of doctor.db creates
        // both tables.
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    /** Shows a server file of the given folder under key_server_domain, or defRes for no name. */
    private static void display(ImageView view, String folder, String name, int defRes) {
        // A null name and an empty name both show the default image without a request.
        if (TextUtils.isEmpty(name)) {
            view.setImageResource(defRes);
        } else {
            // With key_server_domain set to D and the name a.jpg, the portrait URL is
            // D/ftproot/UploadHeadPortrait/a.jpg; defRes is shown both while loading and on error.
            new WBitmap().displayLoadAndErrorBitmap(view,
                    get("key_server_domain", "") + "/ftproot/" + folder + "/" + name, defRes, defRes);
        }
    }

    public static void displayPortrait(ImageView view, String name) {
        display(view, "UploadHeadPortrait", name, R.mipmap.default_avatar);
    }

    public static void displayDiagnose(ImageView view, String name) {
        display(view, "Diagnosehistory", name, R.mipmap.default_image);
    }

    public static void displayLocal(ImageView view, String path) {
        // The path is used as given, without the server domain, and falls back to the avatar
        // image.
        new WBitmap().displayLoadAndErrorBitmap(view, path, R.mipmap.default_avatar, R.mipmap.default_avatar);
    }
}
