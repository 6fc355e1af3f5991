/*
 * Tests a patient's monitoring features reached from the action popup of the pending patients
 * list: the four data tabs, trend charts, blood pressure entry with its range colouring and
 * verdict wording, blood sugar pages by period and by calendar day, the blood sugar rule, and the
 * hand-off to an external ECG app and back. sheet signs in and opens the popup for a patient id;
 * item clicks one entry and answers the screen it starts. Private helpers fill the app's date,
 * time and number-wheel popups, and find views by predicate; expected dates are built relative to
 * today with day.
 */
package com.tortenix.zrqdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortenix.common.activity.ShowBigImage;
import com.tortenix.common.bean.Day;
import com.tortenix.common.widget.ExtendedCalendarView;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.BloodSugarActivity;
import com.tortenix.zrqdoctor.app.activity.BpActivity;
import com.tortenix.zrqdoctor.app.activity.DateChoseActivity;
import com.tortenix.zrqdoctor.app.activity.ECGActivity;
import com.tortenix.zrqdoctor.app.activity.ExceptionChartActivity;
import com.tortenix.zrqdoctor.app.activity.PendingBeManagePatientActivity;
import com.tortenix.zrqdoctor.biz.BloodSugarBiz;
import com.wutl.common.utils.FileUtils;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class MonitoringTest extends AppTestBase {
    /**
     * Blood sugar columns in display order, from before dawn to before sleep; the blood sugar
     * screens' page indexes follow the same order, so page 5 is before dinner.
     */
    private static final int[] SLOTS = {R.id.tv_before_dawn, R.id.tv_before_breakfast, R.id.tv_after_breakfast, R.id.tv_before_lunch,
            R.id.tv_after_lunch, R.id.tv_before_dinner, R.id.tv_after_dinner, R.id.tv_before_sleep};

    /**
     * Depth-first, parent before children, answering the first view the predicate accepts or null;
     * the cast is unchecked, so a wrong T fails only where the result is used.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Predicate<View> p) {
        if (p.test(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return (T) f;
            }
        return null;
    }

    /** Signs in, opens the patient list and the patient's action menu (MoreWindow). */
    private static View sheet(String pid) throws Exception {
        signIn();
        Activity a = open(PendingBeManagePatientActivity.class, null);
        ListView lv = a.findViewById(R.id.lv_patient_pending_be_manage);
        // Clicks each row whose patient id matches; if none matches, popup() answers whatever
        // popup was shown last, or throws if there was none.
        for (int i = 0; i < lv.getCount(); i++)
            if (((Patient) lv.getItemAtPosition(i)).getPatientId().equals(pid)) lv.performItemClick(null, i, i);
        return popup();
    }

    private static Intent item(View sheet, int id) throws Exception {
        // Asserts the entry has a click listener, then answers the screen it started.
        assertTrue(sheet.findViewById(id).performClick());
        return nextScreen();
    }

    private static View page(Activity a, int pos) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds a page only once the pager has created it, and throws NullPointerException
        // otherwise.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos).getView();
    }

    private static void tab(Activity a, String title) throws Exception {
        // Finds the tab by its visible text anywhere in the window; the height check fails if
        // padding leaves less than one line, which would clip the title.
        TextView t = find(a.getWindow().getDecorView(), v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()));
        assertTrue("no room for the title", t.getHeight() - t.getPaddingTop() - t.getPaddingBottom() >= t.getLineHeight());
        assertTrue(t.performClick());
        idle();
    }

    private static String day(int plus, String pattern) {
        // For example day(-1, "yyyy-MM-dd") is yesterday's date.
        return LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern(pattern));
    }

    private static String points(XYSeries s) {
        // Formats a series as its title followed by x:y pairs with x cut to an int, for example
        // 收缩压 0:132.0.
        StringBuilder b = new StringBuilder(s.getTitle());
        for (int i = 0; i < s.getItemCount(); i++) b.append(' ').append((int) s.getX(i)).append(':').append(s.getY(i));
        return b.toString();
    }

    private static XYMultipleSeriesDataset chart(View page) {
        // Takes the first chart view on the page; a page without one throws NullPointerException.
        GraphicalView g = find(page, v -> v instanceof GraphicalView);
        return g.getDataset();
    }

    private static void pickTime(Activity a, Calendar c) {
        click(a, R.id.rl_record_time);
        View p = popup();
        ((DatePicker) p.findViewById(R.id.popup_date_picker_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = p.findViewById(R.id.popup_date_picker_time);
        t.setHour(c.get(Calendar.HOUR_OF_DAY));
        t.setMinute(c.get(Calendar.MINUTE));
        // The OK button applies date and time together; a future time is refused there, as
        // recordBp shows.
        p.findViewById(R.id.popup_date_picker_ok).performClick();
    }

    // the wheel popup: title, row of pickers, save button
    private static void wheel(Activity a, int id, int... values) {
        click(a, id);
        ViewGroup p = (ViewGroup) popup();
        // Values fill the pickers left to right: wheel(a, R.id.rl_record_bp, 120, 80) sets
        // systolic 120 and diastolic 80.
        for (int i = 0; i < values.length; i++) ((NumberPicker) ((ViewGroup) p.getChildAt(1)).getChildAt(i)).setValue(values[i]);
        // The popup's third child is its save button.
        p.getChildAt(2).performClick();
    }

    private static String saveBp(String pid, int sys, int dia) throws Exception {
        Activity a = open(BpActivity.class, extras("id", pid));
        Calendar c = Calendar.getInstance();
        // One hour back, so the time is never refused as being in the future.
        c.add(Calendar.HOUR_OF_DAY, -1);
        pickTime(a, c);
        wheel(a, R.id.rl_record_bp, sys, dia);
        wheel(a, R.id.rl_record_bpm, 70);
        // The toast shown before saving is kept, and the wait ends when a different one replaces
        // it, so the answer is the verdict for this save.
        String before = toast();
        click(a, R.id.btn_save);
        await(() -> toast() != before);
        return toast();
    }

    @Test // the four tabs of a patient's monitoring data
    public void monitoringTabs() throws Exception {
        File ecg = FileUtils.getSaveFolder("ecg");
        // Two one-byte files whose names start with the patient id 2003, so the ECG tab lists
        // them.
        for (String n : new String[]{"2003_a.png", "2003_b.jpg"}) Files.write(new File(ecg, n).toPath(), new byte[]{1});
        Intent in = item(sheet("2003"), R.id.more_window_check);
        assertEquals("2003", in.getStringExtra("id"));
        Activity a = open(in);
        ListView bp = page(a, 0).findViewById(R.id.lv_bp_data);
        await(() -> bp.getAdapter() != null);
        // Patient 2003 has one blood pressure reading, from yesterday.
        assertEquals(1, bp.getCount());
        assertEquals("132/84 " + day(-1, "yyyy-MM-dd"), text(row(bp, 0), R.id.tv_sys) + "/" + text(row(bp, 0), R.id.tv_dia) + " " + text(row(bp, 0), R.id.tv_date));
        // blood sugar: header counts, then a row per day with eight periods
        ListView bs = page(a, 1).findViewById(R.id.lv_blood_sugar_data);
        // One header row plus one row for each of the three days.
        await(() -> bs.getCount() == 4);
        View h = row(bs, 0);
        // Counts over the 13 readings below: 11.8 and 7.6 are high, 4.1 is low, the other ten
        // normal.
        assertEquals("2/10/1", text(h, R.id.tv_bp_high) + "/" + text(h, R.id.tv_bp_normal) + "/" + text(h, R.id.tv_bp_low));
        // Rows run oldest first, from two days ago to today; an empty slot is a period without a
        // reading.
        String[] want = {"|6.1|11.8|||6.5||", "5.2|7.6|9.1|5.8|8.7|4.1|9.6|6.2", "|6.4|8.9|||||"};
        for (int d = 0; d < 3; d++) {
            View r = row(bs, d + 1);
            List<String> got = new ArrayList<>();
            for (int id : SLOTS) got.add(text(r, id));
            assertEquals(day(d - 2, "MM-dd") + " " + want[d], text(r, R.id.tv_date) + " " + String.join("|", got));
            if (d == 1) {
                // On the middle day, 7.6 before breakfast is drawn in the high colour and 4.1
                // before dinner in the low colour.
                assertEquals(Color.parseColor("#fb484e"), ((TextView) r.findViewById(R.id.tv_before_breakfast)).getCurrentTextColor());
                assertEquals(Color.parseColor("#6eae0c"), ((TextView) r.findViewById(R.id.tv_before_dinner)).getCurrentTextColor());
            }
        }
        // ECG files kept on the device; one opens full size
        tab(a, "心电");
        ListView el = page(a, 2).findViewById(R.id.lv_ecg_data);
        // Three entries, with the two files at positions 1 and 2.
        await(() -> el.getCount() == 3);
        // The files' order is not fixed, so they are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("2003_a.png", "2003_b.jpg")), new HashSet<>(Arrays.asList(el.getItemAtPosition(1), el.getItemAtPosition(2))));
        el.performItemClick(null, 2, 2);
        Intent big = opened(ShowBigImage.class);
        assertEquals(new File(ecg, (String) el.getItemAtPosition(2)).getAbsolutePath(), big.getStringExtra("localPath"));
        // more records: GetHealthInfoEBH; a sign never measured stays empty
        tab(a, "更多");
        View m = page(a, 3);
        await(() -> text(m, R.id.tv_height).length() > 0);
        // Height carries its own measurement time, sixty days back at 09:00.
        assertEquals("168 " + day(-60, "yyyy-MM-dd") + " 09:00:00", text(m, R.id.tv_height) + " " + text(m, R.id.tv_height_time));
        assertEquals("70 36.5 75", text(m, R.id.tv_weight) + " " + text(m, R.id.tv_temp) + " " + text(m, R.id.tv_bpm));
        // No systolic value was ever recorded for this patient, so the field stays empty.
        assertEquals("", text(m, R.id.tv_sys));
    }

    @Test // trend charts from the monitoring screen's menu
    public void trendCharts() throws Exception {
        // sheet signs in first; the menu item on the monitoring screen opens the chart screen.
        Activity a = open(item(sheet("2003"), R.id.more_window_check));
        menu(a);
        Intent in = opened(ExceptionChartActivity.class);
        Activity c = open(in);
        await(() -> chart(page(c, 0)).getSeriesAt(0).getItemCount() > 0);
        XYMultipleSeriesDataset bp = chart(page(c, 0));
        // The single reading gives one point at x 0 in each of the systolic and diastolic series.
        assertEquals("收缩压 0:132.0|舒张压 0:84.0", points(bp.getSeriesAt(0)) + "|" + points(bp.getSeriesAt(1)));
        tab(c, "血糖");
        await(() -> chart(page(c, 1)).getSeriesAt(1).getItemCount() > 0);
        XYMultipleSeriesDataset bs = chart(page(c, 1));
        // x is a reading's index over all 13 readings in time order. Only the before-breakfast
        // readings (x 0, 4, 11) land in the fasting series; every other period, even before lunch
        // or dinner, is drawn in the after-meal series at index 0.
        assertEquals("空腹 0:6.1 4:7.6 11:6.4", points(bs.getSeriesAt(1)));
        assertEquals("饭后 1:11.8 2:6.5 3:5.2 5:9.1 6:5.8 7:8.7 8:4.1 9:9.6 10:6.2 12:8.9", points(bs.getSeriesAt(0)));
        GraphicalView g = find(page(c, 1), v -> v instanceof GraphicalView);
        // The x labels at 0 and 12 are the first and last reading's days, two days ago and today.
        assertEquals(day(-2, "MM-dd") + " " + day(0, "MM-dd"), g.getRenderer().getXTextLabels().get(0.0) + " " + g.getRenderer().getXTextLabels().get(12.0));
    }

    @Test // record a blood pressure; missing fields and a future time are refused
    public void recordBp() throws Exception {
        Intent in = item(sheet("2001"), R.id.more_window_bp);
        assertEquals(BpActivity.class.getName(), in.getComponent().getClassName());
        Activity a = open(in);
        click(a, R.id.btn_save);
        // Saving with nothing filled in gets the "please complete the information" toast.
        assertEquals("请将信息补充完整", toast());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        pickTime(a, c);
        // A time tomorrow is refused with the "enter a correct time" toast and leaves the time
        // field empty.
        assertEquals("请输入正确时间", toast());
        assertEquals("", text(a, R.id.tv_record_time));
        // Back to today, then one hour earlier, giving a valid past time.
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.add(Calendar.HOUR_OF_DAY, -1);
        pickTime(a, c);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
        assertEquals(time, text(a, R.id.tv_record_time));
        wheel(a, R.id.rl_record_bp, 120, 80);
        wheel(a, R.id.rl_record_bpm, 72);
        assertEquals("120/80 72", text(a, R.id.tv_bp) + " " + text(a, R.id.tv_bpm));
        click(a, R.id.btn_save);
        // The verdict toast starts with "这次" ("this time"); it arrives after the server answers.
        await(() -> toast().startsWith("这次"));
        // 120/80 is normal, and compared with the previous reading it is reported as improved.
        assertEquals("这次测量结果正常,与上次相比，您的身体指标有改善，请继续保持", toast());
        // The blood pressure records come back from GetECGList: three earlier ones plus the new
        // one, the new one last.
        JsonArray bp = list("GetECGList", "PatientID", "2001");
        assertEquals(4, bp.size());
        JsonObject r = bp.get(3).getAsJsonObject();
        // CreateDate is stored ISO style, with T between date and time and seconds set to 00.
        assertEquals("120 80 72 " + time.replace(' ', 'T') + ":00", r.get("InPressure").getAsString() + " " + r.get("OutPressure").getAsString()
                + " " + r.get("Rate").getAsString() + " " + r.get("CreateDate").getAsString());
    }

    @Test // rules: BpActivity's normal range (90-139 / 60-89) and its wording of the server's verdict
    public void bpRules() throws Exception {
        Activity a = open(BpActivity.class, extras("id", "2002"));
        int plain = ((TextView) a.findViewById(R.id.tv_bp)).getCurrentTextColor();
        // Each case is systolic, diastolic, and 1 if the text must turn red: limits 90 and 139, 60
        // and 89 are inclusive, so 139/89 is plain while 140/89 and 139/90 are red.
        int[][] cases = {{89, 60, 1}, {90, 60, 0}, {140, 89, 1}, {139, 89, 0}, {139, 90, 1}, {90, 59, 1}};
        for (int[] k : cases) {
            wheel(a, R.id.rl_record_bp, k[0], k[1]);
            // The case's values are the assertion message, so a failure names the case.
            assertEquals(k[0] + "/" + k[1], k[2] == 1 ? Color.RED : plain, ((TextView) a.findViewById(R.id.tv_bp)).getCurrentTextColor());
        }
        assertEquals("这次测量结果偏低,", saveBp("2002", 86, 55)); // low after low: no trend
        // A high reading after a better one gets the "worse, mind your lifestyle or contact the
        // doctor" wording.
        assertEquals("这次测量结果偏高,与上次相比，您的身体指标较差，请注意您的生活方式或联系医生", saveBp("2003", 150, 95));
        assertEquals("这次测量结果正常,", saveBp("2004", 120, 80)); // no earlier reading
        // An unknown patient id makes the save fail with "submit failed".
        assertEquals("提交失败", saveBp("9999", 120, 80));
    }

    @Test // rule: BloodSugarBiz (called by nothing in the build): high over 10 (periods 0,2,4,6) or 7, low under 4.4
    public void bloodSugarBiz() {
        for (int p = 0; p < 8; p++) {
            // Even periods use 10 as the high limit, odd ones 7; the limit itself counts as
            // normal, and 0.1 above it is high.
            double high = p % 2 == 0 ? 10 : 7;
            assertEquals(BloodSugarBiz.VALUE_NORMAL, BloodSugarBiz.bizValue(p, high));
            assertEquals(BloodSugarBiz.VALUE_HIGHT, BloodSugarBiz.bizValue(p, high + 0.1));
        }
        for (int p = 0; p < 2; p++) { // the low bound, in both branches
            assertEquals(BloodSugarBiz.VALUE_NORMAL, BloodSugarBiz.bizValue(p, 4.4));
            assertEquals(BloodSugarBiz.VALUE_LOW, BloodSugarBiz.bizValue(p, 4.3));
        }
    }

    @Test // a day's readings per period; the calendar marks days with readings and opens one
    public void bloodSugarByDay() throws Exception {
        Intent in = item(sheet("2003"), R.id.more_window_bloodsugar);
        Activity a = open(in);
        // Page 1, before breakfast, shows today's 6.4 with its time 07:00.
        await(() -> text(page(a, 1), R.id.tv_value).contains("mmol"));
        assertEquals("6.4 mmol/L  正常 " + day(0, "yyyy-MM-dd") + " 07:00:00", text(page(a, 1), R.id.tv_value) + " " + text(page(a, 1), R.id.tv_date));
        // Page 0, before dawn, has no reading today and shows "no record" with today's date.
        assertEquals("暂无记录 " + day(0, "yyyy-MM-dd"), text(page(a, 0), R.id.tv_value) + " " + text(page(a, 0), R.id.tv_date));
        tab(a, "早餐后");
        assertEquals("8.9 mmol/L  正常", text(page(a, 2), R.id.tv_value));
        // The menu opens the date chooser and finishes the current screen.
        menu(a);
        Intent dc = opened(DateChoseActivity.class);
        assertTrue(a.isFinishing());
        Activity d = open(dc);
        LocalDate y = LocalDate.now().minusDays(1);
        // If yesterday lies in the previous month, the calendar is stepped back one month first.
        if (y.getMonthValue() != LocalDate.now().getMonthValue()) click(d, R.id.ibtn_pre);
        ExtendedCalendarView cal = find(d.getWindow().getDecorView(), v -> v instanceof ExtendedCalendarView);
        Set<String> want = new HashSet<>();
        // The wanted marks are the days among the last three that fall in yesterday's month.
        for (int i = -2; i <= 0; i++) if (LocalDate.now().plusDays(i).getMonthValue() == y.getMonthValue()) want.add(day(i, "d"));
        await(() -> marked(cal).equals(want));
        cal.performItemClick(null, 0, 0); // the week row opens nothing
        assertNull(shadowOf(d).getNextStartedActivity());
        // Positions 0 to 6 are the week header, and padding cells answer null; this clicks
        // yesterday's cell.
        for (int i = 7; i < cal.getCount(); i++)
            if (cal.getItemAtPosition(i) != null && ((Day) cal.getItemAtPosition(i)).getDay() == y.getDayOfMonth()) cal.performItemClick(null, i, i);
        Intent b = opened(BloodSugarActivity.class);
        assertEquals("2003 " + day(-1, "yyyy-MM-dd"), b.getStringExtra("id") + " " + b.getStringExtra("date"));
        // The controller is kept so the screen can be recreated below.
        ActivityController<Activity> sc = start(b);
        Activity s = sc.get();
        await(() -> text(page(s, 0), R.id.tv_value).contains("mmol"));
        assertEquals("5.2 mmol/L  正常", text(page(s, 0), R.id.tv_value));
        // 7.6 before breakfast is high and 4.1 before dinner is low, matching the colours in
        // monitoringTabs.
        assertEquals("7.6 mmol/L  偏高", text(page(s, 1), R.id.tv_value));
        tab(s, "晚餐前");
        assertEquals("4.1 mmol/L  偏低", text(page(s, 5), R.id.tv_value));
        Activity r = sc.recreate().get(); // rotated: the restored pages show the readings
        await(() -> text(page(r, 5), R.id.tv_value).contains("mmol"));
        assertEquals("4.1 mmol/L  偏低", text(page(r, 5), R.id.tv_value));
    }

    private static Set<String> marked(AbsListView cal) {
        // A day counts as marked when its cell text is white; cells from position 7 on are days,
        // compared by their day-of-month text.
        Set<String> s = new HashSet<>();
        for (int i = 7; i < cal.getCount(); i++) {
            TextView t = (TextView) row(cal, i);
            if (t.getCurrentTextColor() == Color.WHITE) s.add(t.getText().toString());
        }
        return s;
    }

    @Test // the ECG app is installed, started for the patient, and its result is shown and uploaded
    public void ecg() throws Exception {
        // startApp stores key_common_file and key_server_ip, which the install intent and the
        // upload check read.
        startApp();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Without Bluetooth LE the entry refuses, with a toast saying the device's Bluetooth is
        // too old for ECG checks.
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        View s = sheet("2001");
        s.findViewById(R.id.more_window_ecg).performClick();
        await(() -> "当前设备蓝牙版本过低，不支持心电图检查".equals(toast()));
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With Bluetooth LE but no ECG app installed, the entry opens a VIEW intent on the
        // download address stored under key_common_file.
        Intent install = item(s, R.id.more_window_ecg);
        assertEquals(Intent.ACTION_VIEW + " " + AppContext.get("key_common_file", ""), install.getAction() + " " + install.getDataString());
        // Registering a launcher activity for the ECG app's package is what makes it count as
        // installed.
        ComponentName app = new ComponentName("com.tortenix.ecgmonitor", "com.tortenix.ecgmonitor.Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(app, f);
        Intent go = item(s, R.id.more_window_ecg);
        assertEquals(app, go.getComponent());
        // The ECG app receives the patient id, user id and name of patient 2001, plus a callback
        // URI.
        assertEquals("2001 6001 张伟", go.getStringExtra("patientId") + " " + go.getStringExtra("userId") + " " + go.getStringExtra("patientName"));
        // the ECG app saves its trace in the app's ecg folder and opens the callback URI
        File img = new File(FileUtils.getSaveFolder("ecg"), "trace.png");
        Files.write(img.toPath(), PNG);
        // Builds the callback as the ECG app would: the callback URI with the trace path and a
        // two-line result appended as query parameters.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(go.getStringExtra("callbackUri") + "ECGImage=" + Uri.encode(img.getAbsolutePath()) + "&result=" + Uri.encode("窦性心律\n正常心电图")));
        // The manifest must route that callback to ECGActivity.
        assertEquals(ECGActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0).activityInfo.name);
        back.setClass(RuntimeEnvironment.getApplication(), ECGActivity.class);
        // Rounded down to the second, since the uploaded file's name holds the time only to the
        // second.
        long t0 = System.currentTimeMillis() / 1000 * 1000;
        ShadowLog.clear();
        Activity e = open(back);
        // The result's line break is shown as a space.
        assertEquals("窦性心律 正常心电图", text(e, R.id.tv_info));
        assertNotNull(((ImageView) e.findViewById(R.id.image)).getDrawable());
        // Waits for the app's log of a successful save with resultCode 1.
        await(() -> ShadowLog.getLogsForTag("api").stream().anyMatch(l -> l.msg.matches("(?s)saveElectocardiogram success :.*\"resultCode\": ?1,.*")));
        boolean stored = false;
        // Tries each second from t0 to now, since the stored name is 2001_ followed by the upload
        // time as yyyyMMddHHmmss and the exact second is unknown.
        for (long t = t0; t <= System.currentTimeMillis() && !stored; t += 1000) {
            String name = "2001_" + new SimpleDateFormat("yyyyMMddHHmmss").format(t) + ".jpg";
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppContext.get("key_server_ip", "") + "/ftproot/Electrocardiogram/" + name).openConnection();
            stored = c.getResponseCode() == 200 && Arrays.equals(PNG, c.getInputStream().readAllBytes());
        }
        assertTrue(stored);
        // the upload fails: no record is saved naming a picture the server lacks
        AppContext.set("key_server_ip", "127.0.0.1:1");
        ShadowLog.clear();
        open(back);
        // No event marks the failure, so the looper runs 100 times, 20 ms apart, about two
        // seconds, before checking the log.
        for (int i = 0; i < 100; i++, Thread.sleep(20)) idle();
        // No saveElectocardiogram log entry may appear, so no record was saved.
        assertTrue(ShadowLog.getLogsForTag("api").stream().noneMatch(l -> l.msg.startsWith("saveElectocardiogram")));
    }
}
