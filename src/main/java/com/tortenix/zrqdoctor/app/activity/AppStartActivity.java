/*
 * Runs the launch screen: it shows a branded image and the app version, fades the layout in, and
 * on each onStart asks the server for version settings through getUpdate. Whether that call
 * succeeds or fails, fetchBaseData runs next on the UI thread. With no stored doctor id, enterIn
 * waits on a background thread and then opens the main or login screen. With an id, the patient
 * and group requests run in parallel, each refreshing its local table, and each completion adds
 * one to the shared status counter; enterInAfterInit navigates once that counter reaches 2.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.wutl.common.utils.SystemTool;
import com.tortenix.common.api.HttpUtil;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientForDocBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.doctor.Group;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.BuildConfig;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.bean.GroupBean;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;
import com.tortenix.zrqdoctor.easemob.chat.ZrqHXSDKHelper;

import java.util.ArrayList;
import java.util.List;

public class AppStartActivity extends Activity {
    private LinearLayout rootLayout;
    private TextView versionText;
    /**
     * One HttpUtil serves every request made here; its API version and app key are set in onCreate
     * before getUpdate posts from onStart.
     */
    private HttpUtil httpUtil = new HttpUtil();
    private ImageView iv_launch_text;
    /**
     * Number of finished base-data requests (patients, groups). Each of the two callbacks adds one
     * on every outcome, so 2 means both are done.
     */
    private int status = 0;
    /**
     * Minimum time in milliseconds the splash stays up on the enterIn path.
     */
    private static final int sleepTime = 2000;
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.aty_app_start, null);
        setContentView(view);
        // Uses the API version stored by an earlier getUpdate run, or "1.0" when none has been
        // stored yet.
        httpUtil.setApiVersion(AppContext.get("key_api_version", "1.0"));
        httpUtil.setAppKey(BuildConfig.APP_KEY);
        rootLayout = (LinearLayout) findViewById(R.id.splash_root);
        versionText = (TextView) findViewById(R.id.tv_version);
        iv_launch_text = (ImageView) findViewById(R.id.iv_launch_text);
        // A build whose APP_KEY equals "30001" (case ignored) gets a different launch image;
        // getUpdate uses the same test to pick which server fields it reads.
        boolean isAnxin = BuildConfig.APP_KEY.equalsIgnoreCase("30001");
        if(isAnxin){
            iv_launch_text.setImageResource(R.mipmap.lanuch_doc_text);
        }else{
            iv_launch_text.setImageResource(R.mipmap.image_yunkang_doctor);
        }
        versionText.setText(SystemTool.getAppVersionName(this));
        // Fades the whole layout from 30% to full opacity over 1.5 seconds; this is only visual
        // and does not hold back navigation.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);
        rootLayout.startAnimation(animation);
        ZrqRequest request = new ZrqRequest("GetVersionInfo");
        request.put("", "");
        httpUtil.post(request, new HttpCallBack() {});
        try {
            // Reads the JPUSH_APPKEY meta-data entry of this package only to log it; nothing else
            // here uses the value.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String jpush_appkey = appInfo.metaData.getString("JPUSH_APPKEY");
            WLog.log(" app key : "+jpush_appkey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again whenever the activity is started anew, and each
        // run starts the version request.
        getUpdate();
    }

    private void getUpdate(){
        ZrqRequest request = new ZrqRequest("GetVersionInfo");
        request.put("", "");
        // Neither outcome stops startup: failure only logs, success stores settings when the
        // result code is 1, and both then continue with fetchBaseData.
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WLog.log("api", "getUpdate failure:" + strMsg);
                // The callback thread is not assumed to be the UI thread, so the next step is
                // posted to the UI thread.
                AppStartActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchBaseData();
                    }
                });
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "getUpdate:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                // Any result code other than 1 leaves the stored settings as they were; the flow
                // still continues below.
                if (result.getResultCode() == 1) {
                    String apkPath = "";
                    int version = 0;
                    // Picks the field pair for this build: APP_KEY "30001" reads ApkPathAndroidD
                    // and VersionAndroidD, any other key reads the ApkPathAndroidDGroup and
                    // VersionAndroidDGroup pair.
                    boolean isAnxin = BuildConfig.APP_KEY.equalsIgnoreCase("30001");
                    if(isAnxin){
                        apkPath = (String) result.getData().get("ApkPathAndroidD");
                        version = StringUtils.toInt(result.getData().get("VersionAndroidD"));
                    }else{
                        apkPath = (String) result.getData().get("ApkPathAndroidDGroup");
                        version = StringUtils.toInt(result.getData().get("VersionAndroidDGroup"));
                    }
                    // These values are kept in AppContext for other screens; key_api_version is
                    // what onCreate gives to HttpUtil on the next launch.
                    AppContext.set("key_server_domain", (String)result.getData().get("domain"));
                    AppContext.set("key_server_ip", (String)result.getData().get("ip"));
                    AppContext.set("key_common_file", (String)result.getData().get("commonFile"));
                    AppContext.set("key_apk_version", version);
                    AppContext.set("key_apk_path", apkPath);
                    AppContext.set("key_api_version", (String)result.getData().get("ApiVersion"));
                }
                AppStartActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchBaseData();
                    }
                });
            }
        });
    }
    private void fetchBaseData(){
        // An empty stored doctor id means there is no doctor data to fetch, so only the timed
        // enterIn path runs; otherwise both requests start at once and their callbacks meet in
        // enterInAfterInit.
        if (StringUtils.isEmpty(AppContext.get("key_doctor_id", ""))){
            enterIn();
        }else{
            getPatientForDoc();
            getGroup();
        }
    }
    /**
     * 获取用户列表
     */
    private void getPatientForDoc() {
        ZrqRequest request = new ZrqRequest("GetPatientfordoc");
        // The "0" default is only a fallback; fetchBaseData calls this only when a doctor id is
        // stored.
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                status++;
                enterInAfterInit();
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "getPatientForDoc:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    // The "List" entry holds a JSON string, which Gson parses a second time into
                    // the bean list.
                    List<PatientForDocBean> list_pb = gson.fromJson((String)result.getData().get("List"), new TypeToken<List<PatientForDocBean>>(){}.getType());
                    // An empty or missing list counts as finished but keeps the patient table as
                    // it was, since removeAll runs only after this check.
                    if (list_pb == null || list_pb.size() == 0 ){
                        status++;
                        enterInAfterInit();
                        return;
                    }
                    // Clears the table before inserting, so the stored patients come from this
                    // response rather than a merge with older rows.
                    PatientDBHelper.getInstance(AppStartActivity.this).removeAll();
                    List<Patient> patientList = new ArrayList<>();
                    // Copies each server bean field by field into the Patient entity that
                    // PatientDBHelper stores.
                    for (int i = 0; i < list_pb.size(); i++){
                        PatientForDocBean pfdb = list_pb.get(i);
                        Patient patient = new Patient();
                        patient.setPid(pfdb.getId());
                        patient.setDrid(pfdb.getDrid());
                        patient.setGroupId(pfdb.getGroupID());
                        patient.setGroupName(pfdb.getGroupName());
                        patient.setNickname(pfdb.getNickname());
                        patient.setPatientAccount(pfdb.getPatientAccount());
                        patient.setPatientId(pfdb.getPatientID());
                        patient.setPicturePath(pfdb.getPicturePath());
                        patient.setRemark(pfdb.getRemark());
                        patient.setStatus(pfdb.getStatus());
                        patientList.add(patient);
                    }
                    PatientDBHelper.getInstance(AppStartActivity.this).insertAll(patientList);
                }
                // Reached for result code 1 with rows and for any other code; on every path this
                // request is counted once.
                status++;
                enterInAfterInit();
            }
        });
    }
    /**
     * 获取用户分组
     */
    private void getGroup() {
        ZrqRequest request = new ZrqRequest("GetPatientGroup");
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
        // Same counting rule as getPatientForDoc: failure, empty list and every result code each
        // add exactly one to status.
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                status++;
                enterInAfterInit();
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "getPatientGroup:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    List<GroupBean> list_pb = gson.fromJson((String)result.getData().get("List"), new TypeToken<List<GroupBean>>(){}.getType());
                    if (list_pb == null || list_pb.size() == 0 ){
                        status++;
                        enterInAfterInit();
                        return;
                    }
                    // Removes the stored groups before inserting the new ones, so the table
                    // reflects this response rather than a merge.
                    GroupDBHelper.getInstance(AppStartActivity.this).removeAll();
                    List<Group> groupList = new ArrayList<>();
                    for (int i = 0; i < list_pb.size(); i++){
                        GroupBean groupBean = list_pb.get(i);
                        Group group = new Group();
                        // Only the id and name of each group are kept.
                        group.setGroupId(groupBean.getId());
                        group.setGroupName(groupBean.getGroupName());
                        groupList.add(group);
                    }
                    GroupDBHelper.getInstance(AppStartActivity.this).insertAllGroup(groupList);
                }
                status++;
                enterInAfterInit();
            }
        });
    }
    // proceeds once both the patient and the group requests have finished
    private void enterInAfterInit() {
        // Checked after each callback: the first one to finish sees 1 and does nothing, the second
        // sees 2 and navigates. For example, patients failing and groups succeeding still reach 2.
        if (status == 2){
            // The target depends only on ZrqHXSDKHelper's login state; both branches finish this
            // activity.
            if (ZrqHXSDKHelper.getInstance().isLogined()) {
                IntentUtil.gotoActivityAndFinish(this, MainActivity.class);
            } else {
                IntentUtil.gotoActivityAndFinish(this, LoginActivity.class);
            }
        }
    }
    private void enterIn(){
        // The waits run on a new thread so the UI thread stays free while the splash is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ZrqHXSDKHelper.getInstance().isLogined()) {
                    // auto login mode, make sure all conversations are loaded before entering the main screen
                    long start = System.currentTimeMillis();
                    EMChatManager.getInstance().loadAllConversations();
                    // Load time counts toward the splash time: if loading took 500 ms, the thread
                    // sleeps the remaining 1500 ms; at 2000 ms or more it does not sleep at all.
                    long costTime = System.currentTimeMillis() - start;
                    //wait
                    if (sleepTime - costTime > 0) {
                        try {
                            Thread.sleep(sleepTime - costTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    IntentUtil.gotoActivityAndFinish(AppStartActivity.this, MainActivity.class);
                }else {
                    try {
                        // Without a login the splash holds for the full 2000 ms before opening the
                        // login screen.
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {}
                    IntentUtil.gotoActivityAndFinish(AppStartActivity.this, LoginActivity.class);
                }
            }
        }).start();
    }
}
