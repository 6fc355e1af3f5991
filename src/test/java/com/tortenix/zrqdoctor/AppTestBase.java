package com.tortenix.zrqdoctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tortenix.zrqdoctor.app.activity.LoginActivity;
import com.tortenix.zrqdoctor.app.activity.MainActivity;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh API stand-in (stubs/server) on the port of R.string.server_url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DOCTOR = "doctor01", PASSWORD = "123456";
    private static Process server;

    @Before
    public void startServer() throws Exception {
        stopServer();
        server = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port())).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.contains("listening"));
        for (Class<?> c : new Class<?>[]{PatientDBHelper.class, GroupDBHelper.class}) {
            for (String name : new String[]{"instance", "mContext"}) {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        EMChatManager.getInstance().logout(null);
        EMChatManager.getInstance().getAllConversations().clear();
        EMChatManager.getInstance().setChatOptions(new EMChatOptions());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    private static int port() {
        return Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.server_url).replaceAll(".*:(\\d+)/.*", "$1"));
    }

    /** Calls the stand-in directly, as the app does; answers its JSON. */
    protected static JsonObject api(String method, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive from worker threads). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Intent started) throws ClassNotFoundException {
        @SuppressWarnings("unchecked") Class<T> screen = (Class<T>) Class.forName(started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, started);
        return controller.setup().get();
    }

    /** Waits for the next screen the app starts and answers its intent. */
    protected static Intent nextScreen() throws InterruptedException {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
    }

    /** Logs in through LoginActivity as the app does (J2), up to the main screen's intent. */
    protected static void signIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.username, DOCTOR);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.btn_login);
        Intent main = nextScreen();
        assertTrue(main.getComponent().getClassName().equals(MainActivity.class.getName()));
        await(() -> PatientDBHelper.getInstance(login).findAll().size() > 0 && GroupDBHelper.getInstance(login).findAll().size() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}
