package com.tortenix.zrqdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.AppStartActivity;
import com.tortenix.zrqdoctor.app.activity.LoginActivity;
import com.tortenix.zrqdoctor.app.activity.MainActivity;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import org.junit.Test;

public class StartAndAccountTest extends AppTestBase {

    @Test // J1: server settings stored, then the login screen when nobody is logged in
    public void startStoresServerSettingsThenOpensLogin() throws Exception {
        open(AppStartActivity.class, null);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(AppContext.get("key_server_ip", "").startsWith("127.0.0.1:"));
        assertEquals(31, AppContext.get("key_apk_version", 0));
        assertTrue(AppContext.get("key_apk_path", "").endsWith(".apk"));
    }

    @Test // J1: with a stored doctor and a chat login, patients and groups reload before the main screen
    public void startWithStoredLoginReloadsPatientsAndOpensMain() throws Exception {
        signIn();
        PatientDBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).removeAll();
        open(AppStartActivity.class, null);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(4, PatientDBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).findAll().size());
        assertEquals(3, GroupDBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).findAll().size());
    }

    @Test // J2
    public void loginStoresDoctorAndFillsDatabase() throws Exception {
        signIn();
        assertEquals("1001", AppContext.get("key_doctor_id", ""));
        assertEquals("5001", AppContext.get("key_userid", ""));
        assertTrue(AppContext.get("KEY_HAS_LOGIN", false));
        assertEquals(DOCTOR, AppContext.getInstance().getUserName());
    }

    @Test // J2: empty fields and a wrong password are refused with their messages
    public void loginRefusals() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.User_name_cannot_be_empty), toast());
        type(login, R.id.username, DOCTOR);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.Password_cannot_be_empty), toast());
        type(login, R.id.password, "wrong");
        click(login, R.id.btn_login);
        String empty = toast();
        await(() -> !empty.equals(toast()));
        assertEquals(api("Login", "loginName", DOCTOR, "password", "wrong").get("msg").getAsString(), toast());
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }
}
