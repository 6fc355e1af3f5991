/*
 * Exercises the doctor's own screens: the Mine tab's rows and version check with the APK download
 * service, profile editing with photo picking and upload, invites with the phone number check and
 * a contacts picker, the about, billing and layout-only screens, and the full-size image viewer
 * reached from clinic records, diagnosis history and ECG lists. Each test drives screens through
 * the AppTestBase helpers, then reads the server's data back with list or fetches uploaded files
 * to confirm what the app sent. Two ContentProvider subclasses supply fixed contact and gallery
 * rows for the pickers.
 */
package com.tortenix.zrqdoctor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.*;
import com.tortenix.zrqdoctor.app.fragment.ECGValueFragment;
import com.tortenix.zrqdoctor.app.fragment.MineFragment;
import com.tortenix.zrqdoctor.app.service.DownloadApkService;
import com.wutl.common.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

public class MineTest extends AppTestBase {
    /**
     * Prefixing "" turns a null title into the text "null" instead of throwing.
     */
    private static String title(Activity a) {
        return "" + bar(a).getTitle();
    }

    /**
     * Reads the TextView that follows the toolbar in its parent; the layout-only screens put their
     * one message there.
     */
    private static String body(Activity a) {
        return ((TextView) ((ViewGroup) bar(a).getParent()).getChildAt(1)).getText().toString();
    }

    /**
     * Writes the 1x1 PNG into the file and answers it, so a call can be nested where a File is
     * wanted.
     */
    private static File png(File f) throws Exception {
        Files.write(f.toPath(), PNG);
        return f;
    }

    /**
     * Answers null on any failure, so callers can poll with await until the server serves the
     * file.
     */
    private static byte[] get(String url) {
        try {
            return new URL(url).openStream().readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Clicks a photo row, picks item 1 of the popup (the gallery choice; item 0 is the camera) and
     * answers the chooser's intent with the file's URI as if the user had chosen that picture.
     */
    private static void gallery(Activity a, int row, File f) throws Exception {
        click(a, row);
        pick(1);
        shadowOf(a).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void mineRowsAndUpdate() throws Exception {
        signIn();
        View f = tab(R.id.rb_mine, MineFragment.class);
        // rows and screens are parallel arrays: row i must open screens[i].
        int[] rows = {R.id.layout_userinfo, R.id.layout_settings, R.id.layout_group, R.id.layout_followup_visit_plan, R.id.layout_invite, R.id.layout_about};
        Class<?>[] screens = {UserInfoActivity.class, SettingsActivity.class, PatientGroupActivity.class, VisitPlanActivity.class, SendInviteActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            f.findViewById(rows[i]).performClick();
            // getBooleanExtra defaults to true, so rows other than the group's pass when update is
            // true or absent, while the group row (index 2) must carry update=false.
            assertEquals(i != 2, opened(screens[i]).getBooleanExtra("update", true));
        }
        f.findViewById(R.id.layout_check_version).performClick();
        // Without the version data the launcher stores, the check reports the installed version as
        // the latest.
        assertEquals("当前版本是最新版本", toast());
        startApp(); // GetVersionInfo: version 31, installed 30
        f.findViewById(R.id.layout_check_version).performClick();
        // The positive button of the update dialog queues DownloadApkService, which Robolectric
        // only records.
        press(AlertDialog.BUTTON_POSITIVE);
        Application app = RuntimeEnvironment.getApplication();
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), svc.getComponent().getClassName());
        // Runs the recorded service by hand, with start id 1.
        Robolectric.buildIntentService(DownloadApkService.class, svc).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> {
            Notification n = shadowOf(nm).getNotification(1990052302);
            // Inflates the notification's RemoteViews to read its title and message; the wait ends
            // on the text meaning "download complete, new version downloaded, please install".
            View v = n == null ? null : n.contentView.apply(app, null);
            return v != null && (text(v, R.id.view_download_txt_title) + text(v, R.id.view_download_txt_msg)).equals("下载完成新版本已下载，请安装");
        });
        // The saved APK must match, byte for byte, what the URL stored under key_apk_path serves.
        assertArrayEquals(get(AppContext.get("key_apk_path", "")), Files.readAllBytes(FileUtils.getSaveFile("com.tortenix/download/apk", "doctor.apk").toPath()));
        // the stand-in's package is not signed as this app: no installer
        assertNull(shadowOf(app).getNextStartedActivity());
        stopServer(); // a failed download keeps its error message
        // Start id 2 marks the second run; with the server stopped the download cannot succeed.
        Robolectric.buildIntentService(DownloadApkService.class, svc).create().startCommand(0, 2);
        await(() -> {
            // The notification exists since the first run, so no null check is needed; the wanted
            // text means "download failed, check the network and retry".
            View v = shadowOf(nm).getNotification(1990052302).contentView.apply(app, null);
            return (text(v, R.id.view_download_txt_title) + text(v, R.id.view_download_txt_msg)).equals("下载失败请检查网络后重试");
        });
    }

    @Test
    public void profileEditedSavedAndShown() throws Exception {
        // startApp stores the server settings, among them key_server_domain, which the upload
        // check below reads.
        startApp();
        signIn();
        UserInfoActivity u = open(UserInfoActivity.class, null);
        // The profile loads from the server asynchronously, so the name is awaited before other
        // fields are read.
        await(() -> text(u, R.id.et_user_name).equals("李明"));
        assertEquals("男1978-06-15", text(u, R.id.tv_gender) + text(u, R.id.tv_birthday));
        click(u, R.id.rl_user_good_at);
        // The "good at" row opens InputActivity prefilled with the current value; saving there
        // finishes it and back hands the new text to the profile.
        Intent in = opened(InputActivity.class);
        assertEquals("高血压、冠心病的诊治", in.getStringExtra("input_value"));
        Activity input = open(in);
        type(input, R.id.et_input, "心律失常");
        click(input, R.id.btn_save);
        back(u, in, input);
        assertEquals("心律失常", text(u, R.id.tv_good_at));
        click(u, R.id.rl_user_gender);
        // Item 1 of the gender popup is the female choice, which is saved as 2 in DrSex below.
        pick(1);
        assertEquals("女", text(u, R.id.tv_gender));
        // Registers Gallery under the media authority, so the content URI below resolves to an
        // empty cursor and the app must report the picture as missing.
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(u, R.id.rl_user_photo);
        pick(1);
        shadowOf(u).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(u.getString(R.string.cant_find_pictures), toast());
        // Resetting lets the next assertion see only toasts shown after it.
        ShadowToast.reset();
        // A file URI that does not exist gets the same toast as the empty gallery row.
        gallery(u, R.id.rl_user_photo, new File("/no/such.png"));
        assertEquals(u.getString(R.string.cant_find_pictures), toast());
        // A real picture is chosen; it must be the one saved, since the cancelled camera below
        // changes nothing.
        gallery(u, R.id.rl_user_photo, png(new File(u.getCacheDir(), "me.png")));
        click(u, R.id.rl_user_photo);
        pick(0);
        shadowOf(u).receiveResult(nextScreen(), Activity.RESULT_CANCELED, null); // no photo taken: the gallery's stays
        type(u, R.id.et_user_name, "李明明");
        menu(u);
        // The menu item saves the profile; the edited name, gender, speciality and photo must all
        // reach the server.
        awaitToast("保存成功");
        JsonObject d = list("GetDoctorInfo", "DoctorID", "1001").get(0).getAsJsonObject();
        // DrName, DrSex and ExpertGoodAt concatenated: "李明明", 2 for the female pick, and the new
        // speciality.
        assertEquals("李明明2心律失常", d.get("DrName").getAsString() + d.get("DrSex").getAsString() + d.get("ExpertGoodAt").getAsString());
        String pic = d.get("ExpertPicture").getAsString();
        // The picture name must end with the doctor id, as in avatar_d_<digits>_1001.jpg.
        assertTrue(pic.matches("avatar_d_\\d+_1001\\.jpg"));
        // The upload is asynchronous, so the test polls until the server's UploadHeadPortrait
        // folder serves the file.
        await(() -> get(AppContext.get("key_server_domain", "") + "/ftproot/UploadHeadPortrait/" + pic) != null);
        View f = tab(R.id.rb_mine, MineFragment.class);
        // The Mine tab shows the new name, with the doctor's title in the tv_doctor_id view.
        assertEquals("李明明主任医师", text(f, R.id.tv_doctor_name) + text(f, R.id.tv_doctor_id));
        await(() -> width(f.findViewById(R.id.civ_doctor)) == 1); // the picture, not the 48x48 placeholder
    }

    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Answers the contacts list for the /contacts path and phone numbers for any other path,
         * chosen by the selection's trailing id: contact 1 has one number, contact 2 has two,
         * contact 3 none; a selection matching neither gets an empty cursor.
         */
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            boolean all = uri.getPath().equals("/contacts");
            MatrixCursor c = new MatrixCursor(all ? new String[]{"_id", "display_name"} : new String[]{"data1"});
            if (all) for (Object[] row : new Object[][]{{1, "赵六"}, {2, "孙七"}, {3, "周八"}}) c.addRow(row);
            else if (sel.endsWith("=1")) c.addRow(new Object[]{"13911112222"});
            else if (sel.endsWith("=2")) for (String m : new String[]{"13933334444", "13955556666"}) c.addRow(new Object[]{m});
            return c;
        }
        /**
         * The write and type methods answer nothing; only query matters to the picker.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The gallery's answer for a picture whose file is gone: no row. */
    public static class Gallery extends Contacts {
        /**
         * Ignores every argument and answers a cursor with a _data column and no rows.
         */
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            return new MatrixCursor(new String[]{"_data"});
        }
    }

    @Test
    public void inviteAndPickFromContacts() throws Exception {
        signIn();
        SendInviteActivity a = open(SendInviteActivity.class, null);
        // A new number gets the success toast; an existing patient's number below gets the
        // "already your patient" toast.
        type(a, R.id.et_mobile, "13912345678");
        click(a, R.id.btn_send);
        awaitToast("发送邀请码成功");
        type(a, R.id.et_mobile, "13900000001");
        click(a, R.id.btn_send);
        awaitToast("该用户已是您的患者");
        // The provider blocks its query on this latch until the test counts down; registering
        // under com.android.contacts makes the app's contacts queries reach it.
        java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch(1);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts() {
            public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
                try { shown.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
                return super.query(uri, p, sel, args, order); // read once the screen is up
            }
        });
        ContractActivity c = open(ContractActivity.class, null);
        ListView lv = c.findViewById(R.id.lv_contract);
        shown.countDown();
        // Waits, up to 20 seconds and without running anything, until work is queued on the main
        // looper, that is, until the loaded contacts have been posted.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(android.os.Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) Thread.sleep(5);
        // While that work is still queued, the ListView's cached count must match the adapter, so
        // the data has not been swapped beneath the list.
        assertEquals(lv.getCount(), lv.getAdapter().getCount()); // the rows change only with the list's notice
        await(() -> lv.getAdapter().getCount() == 3);
        assertEquals("赵六\n13911112222", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
        lv.performItemClick(null, 2, 2); // no number
        assertFalse(c.isFinishing());
        // Contact 2 has two numbers, so a popup asks which to use; item 1 is the second, returned
        // under key_mobile with RESULT_OK.
        lv.performItemClick(null, 1, 1);
        pick(1);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals("13955556666", shadowOf(c).getResultIntent().getStringExtra("key_mobile"));
    }

    @Test // SendInviteActivity: the phone number check
    public void phoneCheck() throws Exception {
        // No sign-in is needed: the number check runs before any request.
        SendInviteActivity a = open(SendInviteActivity.class, null);
        click(a, R.id.btn_send);
        assertEquals("电话号码不能为空", toast());
        // Bad cases: ten digits, twelve digits, an eleven-digit number not starting with 1, and
        // one with a letter; each gets the "number entered wrongly" toast.
        for (String bad : new String[]{"1381234567", "138123456789", "23812345678", "1381234567a"}) {
            type(a, R.id.et_mobile, bad);
            click(a, R.id.btn_send);
            // The bad number is the assertion message, so a failure names the case.
            assertEquals(bad, "电话号码输入错误", toast());
            ShadowToast.reset();
        }
        // Eleven digits starting with 1 pass the local check, so no toast is shown before the
        // request is sent.
        type(a, R.id.et_mobile, "10012345678");
        click(a, R.id.btn_send);
        assertNull(toast());
        awaitToast("医生不存在"); // passed on; no doctor is stored
    }

    @Test
    public void aboutVersionDisclaimerSite() throws Exception {
        AboutActivity a = open(AboutActivity.class, null);
        assertEquals("关于", title(a));
        // The shown version name must be V1.30, matching the installed version 30 that the update
        // check compares with.
        assertEquals("V1.30", text(a, R.id.tv_app_version));
        click(a, R.id.rl_disclaimer);
        Intent i = nextScreen();
        String url = "file:///android_asset/auth_doctor.html";
        assertEquals(url, i.getStringExtra("key_url"));
        // The web screen's first content child is the WebView; it must have loaded exactly the
        // asset URL passed in key_url.
        assertEquals(url, shadowOf((WebView) ((ViewGroup) open(i).findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        // Checks that the asset exists and is the disclaimer page, by its title.
        assertTrue(new String(a.getAssets().open("auth_doctor.html").readAllBytes(), "UTF-8").contains("<title>免责声明</title>"));
        click(a, R.id.rl_offical_website);
        // The official site opens through an implicit VIEW intent with an http URL, not a screen
        // of the app.
        Intent site = nextScreen();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http", site.getData().getScheme());
    }

    @Test
    public void billingScreensShowUnpaid() throws Exception {
        PayModelActivity p = open(PayModelActivity.class, null);
        click(p, R.id.rl_settlement_modes);
        // open(opened(...)) both checks which screen was started and opens it.
        Activity bank = open(opened(BankCardActivity.class));
        assertEquals("结算方式", title(bank));
        assertEquals("未绑定银行卡", body(bank));
        click(p, R.id.rl_pay_model);
        Activity d = open(opened(PayModelDetailActivity.class));
        int[] rows = {R.id.rl_telphone_consult, R.id.rl_per_count, R.id.rl_cost_month};
        String[] titles = {"电话图文咨询", "按次计费", "包月无限制计费"};
        for (int i = 0; i < 3; i++) {
            click(d, rows[i]);
            Intent v = nextScreen();
            // Rows pass added_value_type 1, 2 and 3 in array order; each screen's title is the
            // row's name and its body says "not activated".
            assertEquals(i + 1, v.getIntExtra("added_value_type", 0));
            Activity added = open(v);
            assertEquals(titles[i], title(added));
            assertEquals("未开通", body(added));
        }
        click(d, R.id.rl_newpatient_freeday);
        // The free-days row starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void layoutOnlyScreensOpen() throws Exception {
        Activity a = open(PrivateSettingActivity.class, null);
        assertEquals("隐私", title(a));
        // A screen not finishing after setup means onCreate did not close it.
        for (Activity b : new Activity[]{a, open(AllergicHistoryActivity.class, null), open(RegisterActivity.class, null)})
            assertFalse(b.isFinishing());
    }

    @Test
    public void bigImageFromTileRecordAndEcg() throws Exception {
        startApp();
        // Patient 2001 is one whose diagnosis history has picture files on the server.
        AddClinicActivity c = open(AddClinicActivity.class, extras("patientId", "2001"));
        File tile = png(new File(c.getCacheDir(), "tile.png"));
        // Adds the tile picture through the gallery path; its thumbnail becomes the first child of
        // ll_picture_1.
        gallery(c, R.id.rl_upload_pic, tile);
        ((ViewGroup) c.findViewById(R.id.ll_picture_1)).getChildAt(0).findViewById(R.id.imgeview_photo).performClick();
        Intent big = nextScreen();
        // A local picture reaches the viewer as a URI extra.
        assertEquals(Uri.fromFile(tile), big.getParcelableExtra("uri"));
        shown(big);
        // Reads the patient's records straight from the server and converts them to DiagnosesBean,
        // as the app would receive them.
        List<DiagnosesBean> records = new Gson().fromJson(list("GetDiagnosehistory", "PatientID", "2001"), new TypeToken<List<DiagnosesBean>>() {}.getType());
        Bundle r = new Bundle();
        // Picks the first record with a non-empty file path, so the info screen has images to
        // show.
        r.putSerializable("diagnose", records.stream().filter(x -> !x.getFilePath().isEmpty()).findFirst().get());
        DiagnosesInfoActivity info = open(DiagnosesInfoActivity.class, r);
        ((ViewGroup) info.findViewById(R.id.ll_images_1)).getChildAt(1).performClick();
        big = nextScreen();
        // A remote picture reaches the viewer as a full URL under the server domain's
        // Diagnosehistory folder.
        assertEquals(AppContext.get("key_server_domain", "") + "/ftproot/Diagnosehistory/diag_6401_1.png", big.getStringExtra("urlpath"));
        shown(big);
        // The ECG picture is named with the patient id 2001 as prefix, inside the app's ecg
        // folder.
        File ecg = png(FileUtils.getSaveFile("ecg", "2001_ecg_1.png"));
        ExceptionIndexActivity e = open(ExceptionIndexActivity.class, extras("id", "2001"));
        ((ViewPager) e.findViewById(R.id.pager)).setCurrentItem(2);
        // Switching to page 2 needs the looper to run before the ECG fragment exists.
        idle();
        ListView lv = fragment(e, ECGValueFragment.class).getView().findViewById(R.id.lv_ecg_data);
        // The list holds two entries; entry 1 is the file written above.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        lv.performItemClick(null, 1, 1);
        big = nextScreen();
        // An ECG picture reaches the viewer as an absolute local path.
        assertEquals(ecg.getAbsolutePath(), big.getStringExtra("localPath"));
        shown(big);
    }

    private static void shown(Intent i) throws Exception {
        // Opens the viewer and waits until its first content child, an ImageView, shows a bitmap
        // of width 1, the decoded 1x1 PNG.
        ImageView v = (ImageView) ((ViewGroup) open(i).findViewById(android.R.id.content)).getChildAt(0);
        await(() -> width(v) == 1);
    }
}
