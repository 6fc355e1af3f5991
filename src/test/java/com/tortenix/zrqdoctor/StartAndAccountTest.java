/*
 * Robolectric tests that drive the app's start, login, password, logout, notification-settings and
 * main-screen tab flows through real activities. Each test checks stored preferences read with
 * AppContext.get, the state of the EMChatManager singleton and the row counts of the patient and
 * group databases. The helpers rows, checks and shown reduce that state to a string or list, so
 * one assertEquals can compare several values at once. The tests rely on signIn leaving four
 * patient rows and three group rows, which is why "4 3" recurs.
 */
package com.tortenix.zrqdoctor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.AppStartActivity;
import com.tortenix.zrqdoctor.app.activity.ForgetPwdActivity;
import com.tortenix.zrqdoctor.app.activity.GuideActivity;
import com.tortenix.zrqdoctor.app.activity.LoginActivity;
import com.tortenix.zrqdoctor.app.activity.MainActivity;
import com.tortenix.zrqdoctor.app.activity.ModifyPwdActivity;
import com.tortenix.zrqdoctor.app.activity.NewMsgNotifySettingsActivity;
import com.tortenix.zrqdoctor.app.activity.SettingsActivity;
import com.tortenix.zrqdoctor.app.fragment.ChatAllHistoryFragment;
import com.tortenix.zrqdoctor.app.fragment.ContactlistFragment;
import com.tortenix.zrqdoctor.app.fragment.MineFragment;
import com.tortenix.zrqdoctor.app.fragment.PatientFragment;
import com.tortenix.zrqdoctor.app.fragment.ScheduleFragment;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;
import com.tortenix.zrqdoctor.easemob.applib.controller.HXSDKHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StartAndAccountTest extends AppTestBase {

    @Test // server settings stored, the login screen; with a stored login, patients and groups reload, the main screen
    public void start() throws Exception {
        // With no stored login, the start screen routes to the login screen after it has stored
        // the server settings checked next.
        open(AppStartActivity.class, null);
        opened(LoginActivity.class);
        assertTrue(AppContext.get("key_server_ip", "").startsWith("127.0.0.1:"));
        assertEquals(31, AppContext.get("key_apk_version", 0));
        assertTrue(AppContext.get("key_apk_path", "").endsWith(".apk"));
        signIn();
        // Turning the sound switch off, logging chat out and replacing the chat options clear
        // every trace of the first login. The following onCreate must then restore the user and
        // the sound setting from storage, or the next assertion fails.
        HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
        EMChatManager.getInstance().logout(null);
        EMChatManager.getInstance().setChatOptions(new EMChatOptions());
        ((AppContext) RuntimeEnvironment.getApplication()).onCreate(); // the next start: stored login and settings applied
        // Expects the stored doctor to be logged into chat again and the sound switch, turned off
        // above, to be applied to the fresh options.
        assertEquals(DOCTOR + " false", EMChatManager.getInstance().getCurrentUser() + " " + EMChatManager.getInstance().getChatOptions().getNoticedBySound());
        // Emptying both tables first means the awaited "4 3" can only come from the start screen
        // downloading patients and groups again.
        PatientDBHelper.getInstance(RuntimeEnvironment.getApplication()).removeAll();
        GroupDBHelper.getInstance(RuntimeEnvironment.getApplication()).removeAll();
        open(AppStartActivity.class, null);
        opened(MainActivity.class);
        // The reload finishes after the main screen opens, so the counts are polled rather than
        // read once.
        await(() -> rows().equals("4 3"));
    }

    @Test // empty name and password refused; the doctor is stored and doctor.db filled
    public void login() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // With both fields empty, the name check comes first, so only the name message shows.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.User_name_cannot_be_empty), toast());
        type(login, R.id.username, DOCTOR);
        click(login, R.id.btn_login);
        // These refusals are read at once, with no server answer to wait for.
        assertEquals(login.getString(R.string.Password_cannot_be_empty), toast());
        signIn();
        assertEquals("4 3", rows());
        // Doctor id, user id and the login flag are joined into one string so a single comparison
        // covers all three.
        assertEquals("1001 5001 true", AppContext.get("key_doctor_id", "") + " " + AppContext.get("key_userid", "") + " " + AppContext.get("KEY_HAS_LOGIN", false));
        assertEquals(DOCTOR, AppContext.getInstance().getUserName());
    }

    @Test // empty and unknown numbers refused; a known one gets a new password
    public void forgottenPassword() throws Exception {
        click(open(LoginActivity.class, null), R.id.btn_forget_pwd);
        ForgetPwdActivity f = open(nextScreen());
        // The empty number is refused locally, so the toast is read at once. The next two answers
        // come from the server and are awaited.
        click(f, R.id.btn_send);
        assertEquals("请输入手机号码", toast());
        type(f, R.id.et_mobile, "13900000000");
        click(f, R.id.btn_send);
        awaitToast("该手机号对应的账号不存在");
        type(f, R.id.et_mobile, "13800000001");
        click(f, R.id.btn_send);
        awaitToast("新密码已发送至您的手机，请注意查收");
        // The server now rejects the old password ("wrong user name or password"), which shows
        // that the reset really changed it.
        assertEquals("用户名或密码错误", api("Login", "loginName", DOCTOR, "password", PASSWORD).get("msg").getAsString());
    }

    @Test // mismatch and wrong old password refused; success logs out to the login screen
    public void changePassword() throws Exception {
        signIn();
        SettingsActivity s = open(SettingsActivity.class, null);
        click(s, R.id.layout_modify_pwd);
        ModifyPwdActivity m = open(nextScreen());
        type(m, R.id.et_old_pwd, PASSWORD);
        type(m, R.id.et_new_pwd, "654321");
        // The confirmation differs from the new password only by swapped digits, so the mismatch
        // check, not the server, refuses it.
        type(m, R.id.et_affirm_pwd, "654312");
        click(m, R.id.btn_submit);
        assertEquals("两次输入的密码不一致", toast());
        type(m, R.id.et_affirm_pwd, "654321");
        // With a matching confirmation but a wrong old password, the refusal comes from the server
        // and is awaited.
        type(m, R.id.et_old_pwd, "111111");
        click(m, R.id.btn_submit);
        awaitToast("原密码错误");
        type(m, R.id.et_old_pwd, PASSWORD);
        click(m, R.id.btn_submit);
        opened(LoginActivity.class);
        assertEquals("修改成功", toast());
        // Both the settings screen and the change screen close on success, not only the one that
        // submitted.
        assertTrue(s.isFinishing() && m.isFinishing());
        assertFalse(EMChatManager.getInstance().isLoggedIn());
        // The server now accepts the new password.
        assertEquals(1, api("Login", "loginName", DOCTOR, "password", "654321").get("resultCode").getAsInt());
    }

    @Test // Mine > settings > exit
    public void logOut() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.rb_mine).performClick();
        // The Mine tab's views exist only after the tab switch has run, so the settings row is
        // awaited before it is clicked.
        await(() -> main.findViewById(R.id.layout_settings) != null);
        click(main, R.id.layout_settings);
        SettingsActivity s = open(nextScreen());
        click(s, R.id.btn_exit);
        opened(LoginActivity.class);
        assertTrue(main.isFinishing() && s.isFinishing());
        assertFalse(EMChatManager.getInstance().isLoggedIn());
        // Logging out clears the stored password but keeps the user name.
        assertNull(AppContext.getInstance().getPassword());
        assertEquals(DOCTOR, AppContext.getInstance().getUserName());
    }

    @Test // switches go to the chat options and are read back on reopening
    public void newMessageSettings() throws Exception {
        click(open(SettingsActivity.class, null), R.id.layout_new_msg_notify);
        // The intent is kept so the same screen can be opened a second time to read the stored
        // switches back.
        Intent screen = nextScreen();
        NewMsgNotifySettingsActivity n = open(screen);
        assertEquals("[true, true, true, true]", checks(n));
        // Sound is left untouched, so only the vibrate and sound values can show whether each
        // switch maps to its own option.
        for (int id : new int[]{R.id.cb_accept_new_msg, R.id.cb_vibrate, R.id.cb_show_msg_inf}) n.findViewById(id).performClick();
        EMChatOptions o = EMChatManager.getInstance().getChatOptions();
        assertEquals("false true false", o.getNotificationEnable() + " " + o.getNoticedBySound() + " " + o.getNoticedByVibrate());
        n.finish();
        // The order follows checks: accept, sound, vibrate, show info. Reading all four back shows
        // the switches were stored and not only held by the first screen.
        assertEquals("[false, true, false, false]", checks(open(screen)));
    }

    @Test
    public void guideRoutesByLoginFlag() throws Exception {
        // Before any login, the guide routes to the login screen and clears the first-start flag.
        open(GuideActivity.class, null);
        opened(LoginActivity.class);
        assertFalse(AppContext.get("KEY_FRIST_START", true));
        signIn();
        open(GuideActivity.class, null);
        opened(MainActivity.class);
    }

    @Test // the three tabs, each shown alone and kept
    public void mainSwitchesTabs() throws Exception {
        signIn();
        MainActivity m = open(MainActivity.class, null);
        // The patients fragment is kept so the later identity check proves the tab is shown again,
        // not rebuilt.
        Fragment patients = shown(m).get(0);
        assertTrue(patients instanceof PatientFragment && m.findViewById(R.id.seg_patient).isShown());
        m.findViewById(R.id.rb_schedule).performClick();
        await(() -> shown(m).get(0) instanceof ScheduleFragment);
        assertTrue(m.findViewById(R.id.lv_schedule).isShown() && !m.findViewById(R.id.seg_patient).isShown());
        m.findViewById(R.id.rb_mine).performClick();
        await(() -> shown(m).get(0) instanceof MineFragment);
        assertTrue(m.findViewById(R.id.layout_settings).isShown() && !m.findViewById(R.id.lv_schedule).isShown());
        m.findViewById(R.id.rb_patient).performClick();
        // Compares by reference: switching back must reuse the same fragment instance.
        await(() -> shown(m).get(0) == patients);
        // Only one of the three tabs may be unhidden at a time.
        assertEquals(1, shown(m).size());
        assertTrue(m.findViewById(R.id.seg_patient).isShown() && !m.findViewById(R.id.layout_settings).isShown());
    }

    @Test // segments; the busy switch (cancel, then confirm both ways)
    public void patientsTab() throws Exception {
        signIn();
        MainActivity m = open(MainActivity.class, null);
        ViewGroup seg = m.findViewById(R.id.seg_patient);
        assertEquals(Color.parseColor("#2bb9b4"), ((ColorDrawable) ((View) seg.getParent()).getBackground()).getColor());
        seg.getChildAt(1).performClick();
        await(() -> fragment(m, ContactlistFragment.class) != null && fragment(m, ContactlistFragment.class).isVisible());
        // Four contacts match the four patient rows left by signIn.
        assertEquals(4, fragment(m, ContactlistFragment.class).getListAdapter().getCount());
        assertTrue(fragment(m, ChatAllHistoryFragment.class).isHidden());
        seg.getChildAt(0).performClick();
        await(() -> fragment(m, ChatAllHistoryFragment.class).isVisible() && fragment(m, ContactlistFragment.class).isHidden());
        click(m, R.id.layout_avoid_disturb);
        // Cancelling the dialog must leave notifications on.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
        // The first confirmed click switches to busy and the second back to idle. The dialog title
        // names the state being switched to. Each confirmation must update the chat options, the
        // stored model setting and the clock icon together.
        for (boolean busy : new boolean[]{true, false}) {
            click(m, R.id.layout_avoid_disturb);
            assertEquals("切换状态:" + (busy ? "忙碌" : "空闲"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(!busy, EMChatManager.getInstance().getChatOptions().getNotificationEnable());
            assertEquals(!busy, HXSDKHelper.getInstance().getModel().getSettingMsgNotification());
            assertEquals(busy ? R.mipmap.icon_clock_close : R.mipmap.icon_clock,
                    shadowOf(((ImageView) m.findViewById(R.id.img_clock)).getDrawable()).getCreatedFromResId());
        }
        // A fresh activity is built with a controller so it can be recreated as a rotation would.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.recreate(); // a rotation: the patients tab shows one chat history, not one more per start
        // Runs the work queued by the recreation before the children are counted.
        idle();
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.realcontent)).getChildCount());
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fl_content)).getChildCount()); // one patients tab
    }

    @Test // login: a rejected or unreachable login shows why and keeps the screen and doctor.db
    public void failedLoginKeepsDatabase() throws Exception {
        signIn();
        // Logs out so that the login screen is used again while the database still holds the rows
        // from signIn.
        AppContext.getInstance().logout(null);
        LoginActivity l = open(LoginActivity.class, null);
        // Only the password is typed, relying on the user name kept after logout.
        type(l, R.id.password, "wrong");
        click(l, R.id.btn_login);
        // The expected message is fetched from the server for the same wrong credentials, so the
        // test does not depend on its wording.
        awaitToast(api("Login", "loginName", DOCTOR, "password", "wrong").get("msg").getAsString());
        // With the server stopped, the next login fails in transport and shows the network-error
        // toast instead of a server message.
        stopServer();
        type(l, R.id.password, PASSWORD);
        click(l, R.id.btn_login);
        awaitToast("网络异常");
        // No screen was started, so the login screen stays.
        assertNull(shadowOf(l).getNextStartedActivity());
        assertEquals("4 3", rows());
    }

    @Test // sync: empty lists keep doctor.db at start; a login still clears the old rows
    public void emptyListsKeepLocalRows() throws Exception {
        signIn();
        // Copies the server's data with empty relations and groups into a temporary file that the
        // server then serves.
        JsonObject data = new Gson().fromJson(Files.readString(Paths.get("stubs/server/data.json")), JsonObject.class);
        data.add("relations", new JsonArray());
        data.add("groups", new JsonArray());
        Path file = Files.createTempFile("zrq-empty", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString(), UTF_8);
        serve(file.toString());
        // A start with the stored login syncs against the empty lists and must keep the four
        // patients and three groups.
        open(AppStartActivity.class, null);
        opened(MainActivity.class);
        assertEquals("4 3", rows());
        // A fresh login against the same empty data must clear the old rows, unlike the start.
        AppContext.getInstance().logout(null);
        LoginActivity l = open(LoginActivity.class, null);
        type(l, R.id.password, PASSWORD);
        click(l, R.id.btn_login);
        opened(MainActivity.class);
        assertEquals("0 0", rows());
    }

    /**
     * Patient and group row counts joined by a space, for example "4 3" after signIn.
     */
    private static String rows() {
        return PatientDBHelper.getInstance(RuntimeEnvironment.getApplication()).findAll().size() + " "
                + GroupDBHelper.getInstance(RuntimeEnvironment.getApplication()).findAll().size();
    }

    /**
     * The switch states in the order accept, sound, vibrate, show info. List.toString turns them
     * into text such as "[true, true, true, true]".
     */
    private static String checks(NewMsgNotifySettingsActivity a) {
        List<Boolean> on = new ArrayList<>();
        for (int id : new int[]{R.id.cb_accept_new_msg, R.id.cb_notify_sound, R.id.cb_vibrate, R.id.cb_show_msg_inf})
            on.add(((CheckBox) a.findViewById(id)).isChecked());
        return on.toString();
    }

    /** The main screen's tabs that are added and not hidden. */
    private static List<Fragment> shown(FragmentActivity a) {
        List<Fragment> out = new ArrayList<>();
        // Only the three tab classes are kept, so the chat-history and contact fragments inside
        // the patients tab are not counted.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if ((f instanceof PatientFragment || f instanceof ScheduleFragment || f instanceof MineFragment) && !f.isHidden())
                out.add(f);
        return out;
    }
}
