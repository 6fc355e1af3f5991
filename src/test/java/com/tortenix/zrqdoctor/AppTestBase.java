/*
 * Gives each Robolectric test a freshly started Python server (stubs/server/server.py), cleared
 * database-helper and chat singletons, and mounted external storage, then supplies helpers that
 * drive screens as a user would. Tests open activities, type and click, then wait with await or
 * nextScreen, which run the main looper in a polling loop because the app's answers come back from
 * worker threads. api and list let a test query the server directly to check what the app stored.
 * startApp and signIn chain these helpers into the app's own launch and login flows.
 */
package com.tortenix.zrqdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortenix.zrqdoctor.app.activity.AppStartActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh API stand-in (stubs/server) on the port of R.string.server_url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The account signIn types into the login form; the server's data must accept it, or signIn
     * fails waiting for the main screen.
     */
    protected static final String DOCTOR = "doctor01", PASSWORD = "123456";
    /** A 1x1 picture. */
    protected static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * The one server process, static so the static serve and stopServer can replace it; null while
     * none runs.
     */
    private static Process server;

    @Before
    public void setUp() throws Exception {
        // Starts the server on its own data before anything else, so the app's first requests in
        // the test find it listening.
        serve();
        // Nulls the static fields instance and mContext of both database helpers by reflection, so
        // state set in an earlier test does not carry over; getDeclaredField throws if either
        // field is renamed.
        for (Class<?> c : new Class<?>[]{PatientDBHelper.class, GroupDBHelper.class}) {
            for (String name : new String[]{"instance", "mContext"}) {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        // Logs out of the chat SDK, clears the conversations collection it hands out and installs
        // default options, undoing what an earlier test's sign-in or settings left in that
        // singleton.
        EMChatManager.getInstance().logout(null);
        EMChatManager.getInstance().getAllConversations().clear();
        EMChatManager.getInstance().setChatOptions(new EMChatOptions());
        // Reports external storage as mounted to the app under test, since by default it may not
        // be.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        // Kills the server after each test, so the next setUp starts a new one on fresh data.
        stopServer();
    }

    /** (Re)starts the stand-in, on its own data or on the data file given. */
    protected static void serve(String... data) throws Exception {
        // Stops any running server first, so a test can call serve again with another data file
        // and only one process holds the port.
        stopServer();
        // The port comes from R.string.server_url: the greedy regex keeps the digits after the
        // last colon followed by digits and a slash, so a URL ending in :8080/api/ gives 8080;
        // without such a part the whole URL is passed unchanged.
        List<String> cmd = new ArrayList<>(Arrays.asList("python3", "stubs/server/server.py",
                RuntimeEnvironment.getApplication().getString(R.string.server_url).replaceAll(".*:(\\d+)/.*", "$1")));
        // Any data file named by the caller follows the port as a further argument.
        cmd.addAll(Arrays.asList(data));
        server = new ProcessBuilder(cmd).start();
        // Blocks until the server prints its first line on stdout; readLine answers null if the
        // process exits first, and the assertion then reports the failed start.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.contains("listening"));
    }

    protected static void stopServer() throws Exception {
        // destroy is followed by waitFor, so the process has exited before a new one starts;
        // nulling server makes a second call do nothing.
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Calls the stand-in directly, as the app does; answers its JSON. */
    protected static JsonObject api(String method, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Arguments alternate key, value; values are URL-encoded as UTF-8 but keys are not,
            // and an odd count throws on the last key. For example api("GetDoctorInfo",
            // "DoctorID", "1001") posts DoctorID=1001.
            for (int i = 0; i < keyValues.length; i += 2)
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            // The method name is appended to server_url, so that URL must end with the path prefix
            // the server's methods hang under.
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + method).openConnection();
            // With output enabled HttpURLConnection sends the request as a POST carrying the form
            // body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on an HTTP error status; it is rethrown unchecked
            // so callers need no throws clause.
            return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The list (data.List) of a stand-in answer. */
    protected static JsonArray list(String method, String... keyValues) {
        // The server nests the list as a JSON string inside data.List, so it is parsed a second
        // time; a missing data or List member throws NullPointerException.
        return JsonParser.parseString(api(method, keyValues).getAsJsonObject("data").get("List").getAsString()).getAsJsonArray();
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive from worker threads). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds; the condition is checked right after each idle, so one
        // already true returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // The timeout surfaces as an AssertionError, which awaitToast catches.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets worker threads post their results before the next idle.
            Thread.sleep(20);
        }
    }

    protected static void awaitToast(String text) throws InterruptedException {
        // If the wanted toast never appears, the timeout is swallowed and assertEquals fails
        // instead, so the report shows the expected and the actual toast text rather than just
        // "timed out".
        try {
            await(() -> text.equals(toast()));
        } catch (AssertionError e) {
            assertEquals(text, toast());
        }
    }

    /**
     * Runs the tasks already queued on the main looper, including those posted by worker threads.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the clock to move on, so that names and times the app takes from it differ. */
    protected static void tick() {
        // Busy-waits with onSpinWait until the millisecond value changes, so times taken before
        // and after the call differ by at least 1 ms.
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() == t) Thread.onSpinWait();
    }

    /**
     * Like api, takes alternating keys and values; every value is stored as a string.
     */
    protected static Bundle extras(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    /**
     * Builds an explicit intent for the screen and runs it through setup (create, start, resume,
     * visible), so the returned activity has its views in place; extras may be null.
     */
    protected static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts the activity an intent names, for intents the app itself fired; an intent without a
     * component throws NullPointerException. Answers the controller, so a test can recreate the
     * activity later.
     */
    protected static <T extends Activity> ActivityController<T> start(Intent started) throws ClassNotFoundException {
        @SuppressWarnings("unchecked") Class<T> screen = (Class<T>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    /**
     * The type parameter is only checked by the cast where the caller uses the result.
     */
    protected static <T extends Activity> T open(Intent started) throws ClassNotFoundException {
        return AppTestBase.<T>start(started).get();
    }

    /** Waits for the next screen the app starts and answers its intent. */
    protected static Intent nextScreen() throws InterruptedException {
        // A one-element array carries the intent out of the lambda; getNextStartedActivity removes
        // the intent it answers, so each call sees the next one in order.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Compares class names, so the test fails if the app opened another screen first; the intent
     * is consumed either way.
     */
    protected static Intent opened(Class<?> screen) throws Exception {
        Intent i = nextScreen();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Null until a toast has been shown since the last ShadowToast reset.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets the text directly, without key events; a view that is not a TextView throws
     * ClassCastException.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * An id of 0 means v itself is the TextView, as for list rows that are a single text view.
     */
    protected static String text(View v, int id) {
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    /**
     * performClick answers false when the view has no click listener, so the assertion fails for a
     * view that ignores clicks.
     */
    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /**
     * Asks the adapter for a new row view (no convertView), so the row reflects the adapter's
     * current data even if the list was never laid out.
     */
    protected static View row(AbsListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    /**
     * Passes the position as both position and id, so listeners that read the id get the position
     * too.
     */
    protected static void tap(AbsListView l, int i) {
        l.performItemClick(row(l, i), i, i);
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        // Throws NullPointerException if no popup window has been shown yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks item i of the list popup shown last. */
    protected static void pick(int i) {
        // The last popup's content view must be a ListView, or the cast throws ClassCastException.
        tap((ListView) popup(), i);
    }

    /** Hands the result of a screen that finished to the screen that started it. */
    protected static void back(Activity parent, Intent started, Activity child) {
        // The child must have called finish; its result code and data reach the parent's
        // onActivityResult through the intent the parent started it with, which is how Robolectric
        // finds the request code.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The width of the picture an image view shows (-1: none). */
    protected static int width(ImageView v) {
        // A value of 1 here means the 1x1 PNG was decoded and shown; a non-bitmap drawable, or
        // none, answers -1.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** Presses a button of the dialog shown last. */
    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the looper so the work the button posts is done before the test continues.
        idle();
    }

    /** The toolbar BaseActivity puts above each screen's content. */
    protected static Toolbar bar(Activity a) {
        // Relies on the layout: the content frame's first child holds the toolbar as its own first
        // child; any other arrangement throws ClassCastException or NullPointerException.
        return (Toolbar) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    protected static void menu(Activity a) {
        // Fires the toolbar item item_addtion as if tapped; MineTest uses it to save a profile,
        // MonitoringTest to open charts and the date chooser.
        bar(a).getMenu().performIdentifierAction(R.id.item_addtion, 0);
    }

    protected static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Searches the activity's fragments and then one level of each one's child fragments,
        // answering the first instance of the type; deeper nesting is not searched, and no match
        // answers null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return type.cast(c); // the patients tab's lists
        }
        return null;
    }

    /** Opens the main screen on the tab of the given button; answers the tab's view. */
    protected static View tab(int button, Class<? extends Fragment> type) {
        // Opens a new MainActivity on each call; idle lets the tab switch's fragment transaction
        // run before the fragment is looked up, and a missing fragment throws
        // NullPointerException.
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(button).performClick();
        idle();
        return fragment(main, type).getView();
    }

    /** Opens the launcher screen up to its next screen: GetVersionInfo's server settings are stored. */
    protected static void startApp() throws Exception {
        // Consumes the launcher's next intent, so a test calling startApp starts with no pending
        // screen of its own.
        open(AppStartActivity.class, null);
        nextScreen();
    }

    /** Logs in through LoginActivity as the app does, up to the main screen's intent. */
    protected static void signIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.username, DOCTOR);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.btn_login);
        // Fails if login opens another screen before the main one.
        opened(MainActivity.class);
        // Waits until both local tables hold at least one row, that is, until the patients and
        // groups fetched after login have been stored.
        await(() -> PatientDBHelper.getInstance(login).findAll().size() > 0 && GroupDBHelper.getInstance(login).findAll().size() > 0);
        // Drops any intents still queued after the main screen's, so the caller's next nextScreen
        // sees only screens it triggers itself.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}
