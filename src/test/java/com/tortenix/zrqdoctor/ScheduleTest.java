/*
 * Robolectric tests cover the schedule reminder screens: counts on the schedule tab, the detail
 * screen and its chat push to the patient, creating and deleting a schedule, the week list,
 * DateUtil's date rules, and how the remind-before choice and the reminded parties are saved.
 * reminds() and remind() read the signed-in doctor's reminders straight from the GetRemind API, so
 * every check compares a screen with the server's data. show() opens either the detail or the edit
 * screen with the bundle keys that screen reads.
 */
package com.tortenix.zrqdoctor;

import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.bean.TimeBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.app.activity.*;
import com.tortenix.zrqdoctor.app.adapter.ScheduleAdapter;
import com.tortenix.zrqdoctor.app.fragment.ScheduleFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ScheduleTest extends AppTestBase {
    /**
     * GetRemind returns its list as a JSON string under data.List, so Gson parses it a second time
     * into ScheduleBean objects; status "-1" fetches reminders of every status, and status "0" is
     * used for the week list.
     */
    private static List<ScheduleBean> reminds(String from, String to, String status) throws Exception {
        return new Gson().fromJson(api("GetRemind", "doDP", "0", "DoctorID", "1001", "doStatus", status, "startTime", from, "endTime", to)
                .getAsJsonObject("data").get("List").getAsString(), new TypeToken<List<ScheduleBean>>() {}.getType());
    }

    private static ScheduleBean remind(String id) throws Exception {
        // The span from 2000 to 2100 with status -1 covers every reminder, so a null result shows
        // that the reminder was deleted.
        return reminds("2000-01-01", "2100-01-01", "-1").stream().filter(s -> s.getId().equals(id)).findFirst().orElse(null);
    }

    private static <T extends Activity> T show(Class<T> screen, ScheduleBean s) {
        Bundle b = new Bundle();
        // The detail screen reads the bean from "key_schedule"; the edit screen reads "key_new"
        // when creating, or else "key_bean" together with the patient account under "patient".
        if (screen == ScheduleActivity.class) b.putSerializable("key_schedule", s);
        else if (s == null) b.putBoolean("key_new", true);
        else {
            b.putSerializable("key_bean", s);
            b.putString("patient", s.getPatientAccount());
        }
        return open(screen, b);
    }

    private static CheckBox box(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String id(Intent i, String key) {
        // Throws when the extra is missing, so a wrong key fails the test at this point.
        return ((ScheduleBean) i.getSerializableExtra(key)).getId();
    }

    @Test
    public void scheduleTabCountsAndOpens() throws Exception {
        signIn();
        View f = tab(R.id.rb_schedule, ScheduleFragment.class);
        int week = reminds(DateUtil.getWeekFirstDay(), DateUtil.getWeekLastDay(), "-1").size();
        // All three counts load asynchronously; the week count is taken from the API over
        // DateUtil's Monday-to-Sunday range, so it matches on any day the test runs.
        await(() -> text(f, R.id.tv_today_week_num).equals("" + week) && text(f, R.id.tv_today_schedule_num).equals("2") && text(f, R.id.tv_today_tomorrow_num).equals("1"));
        ListView lv = f.findViewById(R.id.lv_schedule);
        assertEquals(2, lv.getAdapter().getCount());
        View row = row(lv, 1);
        assertEquals("门诊复诊", text(row, R.id.tv_remark));
        assertEquals("15:00下午", text(row, R.id.tv_time) + text(row, R.id.tv_am_pm));
        f.findViewById(R.id.rl_week_schedule).performClick();
        // The week filter shows every reminder of the week.
        assertEquals(week, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_weekday).getVisibility());
        f.findViewById(R.id.rl_tomorrow_schedule).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("服药提醒-二甲双胍", text(row(lv, 0), R.id.tv_remark));
        tap(lv, 0);
        assertEquals("8003", id(opened(ScheduleActivity.class), "key_schedule"));
        f.findViewById(R.id.ibtn_add_schedule).performClick();
        assertTrue(opened(ScheduleEditActivity.class).getBooleanExtra("key_new", false));
    }

    @Test
    public void scheduleDetailRemindsPatient() throws Exception {
        signIn();
        ScheduleBean s = remind("8001");
        String when = s.getShouldDoTime().replace('T', ' ');
        ScheduleActivity a = show(ScheduleActivity.class, s);
        assertEquals("张伟", text(a, R.id.tv_patient_name));
        assertEquals("测血压-早晚各一次", text(a, R.id.tv_theme));
        assertEquals(when, text(a, R.id.tv_date));
        assertEquals("提醒我和患者提前30分钟", text(a, R.id.tv_alert_target) + text(a, R.id.tv_alert_advance));
        click(a, R.id.btn_push_alert_patient);
        awaitToast("提醒已发送");
        // The push text is "<name>您好" followed by the due time with T replaced by a space, then
        // "title-remark".
        assertEquals("张伟您好" + when + "测血压-早晚各一次", ((TextMessageBody) EMChatManager.getInstance()
                .getConversation("p_zhangwei").getLastMessage().getBody()).getMessage());
        click(a, R.id.rl_patient_info);
        assertEquals("p_zhangwei", nextScreen().getStringExtra("user"));
        menu(a);
        Intent edit = opened(ScheduleEditActivity.class);
        assertEquals("8001", id(edit, "key_bean"));
        assertFalse(edit.getBooleanExtra("key_new", true));
        assertEquals("p_zhangwei", edit.getStringExtra("patient"));
        // for the doctor only: no patient row, no push
        ScheduleActivity b = show(ScheduleActivity.class, remind("8002"));
        assertEquals("提醒我提前2小时", text(b, R.id.tv_alert_target) + text(b, R.id.tv_alert_advance));
        // Reminder 8002 reminds only the doctor, so neither the patient row nor the push button is
        // shown.
        assertFalse(b.findViewById(R.id.rl_patient_info).isShown() || b.findViewById(R.id.btn_push_alert_patient).isShown());
        // no due time: opens with an empty date and still reminds
        ScheduleActivity c = show(ScheduleActivity.class, new Gson().fromJson("{'patientAccount':'p_zhangwei','title':'测血压','remark':'早晚各一次','checkType':'0'}", ScheduleBean.class));
        assertEquals("", text(c, R.id.tv_date));
        click(c, R.id.btn_push_alert_patient);
        assertEquals("张伟您好测血压-早晚各一次", ((TextMessageBody) EMChatManager.getInstance()
                .getConversation("p_zhangwei").getLastMessage().getBody()).getMessage());
    }

    @Test
    public void newScheduleSavedThenDeleted() throws Exception {
        signIn();
        ScheduleEditActivity e = show(ScheduleEditActivity.class, null);
        menu(e);
        assertEquals("请将信息填写完整", toast());
        click(e, R.id.ibtn_show_theme);
        // Theme choice 0 is saved as the title "复诊", which the lookup below filters on.
        pick(0);
        click(e, R.id.ibtn_show_date);
        // Date choice 7 opens a date dialog, which is set to today so the saved reminder falls on
        // the day being queried.
        pick(7);
        Calendar c = Calendar.getInstance();
        String day = String.format("%tF", c);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        press(DatePickerDialog.BUTTON_POSITIVE);
        click(e, R.id.ibtn_show_time);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(16, 5);
        press(TimePickerDialog.BUTTON_POSITIVE);
        menu(e);
        assertEquals("请选择提醒对象", toast());
        click(e, R.id.rl_patient_name);
        Intent pickPatient = nextScreen();
        Activity list = open(pickPatient);
        ListView lv = list.findViewById(R.id.lv_patient);
        // Taps the row whose patient id is 2002; the saved account p_wangfang and the name 王芳
        // shown below come from that choice.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if ("2002".equals(((Patient) lv.getAdapter().getItem(i)).getPatientId())) tap(lv, i);
        back(e, pickPatient, list);
        box(e, R.id.cb_remind_patient).setChecked(true);
        click(e, R.id.rl_remind_before);
        // Choice 2 is 60 minutes, so a 16:05 due time gives a 15:05 remind time, and reminding the
        // patient alone is saved as checkType "1".
        pick(2);
        type(e, R.id.et_remark, "带化验单");
        menu(e);
        awaitToast("保存成功");
        ScheduleBean s = reminds(day, day, "-1").stream().filter(x -> "复诊".equals(x.getTitle())).findFirst().get();
        assertEquals(day + "T16:05:00/" + day + "T15:05:00/1/p_wangfang/带化验单",
                String.join("/", s.getShouldDoTime(), s.getRemindTime(), s.getCheckType(), s.getPatientAccount(), s.getRemark()));
        ScheduleEditActivity del = show(ScheduleEditActivity.class, s);
        assertEquals("王芳 带化验单", text(del, R.id.tv_patient_name) + " " + text(del, R.id.et_remark));
        click(del, R.id.btn_delete_schedule);
        awaitToast("删除成功");
        assertTrue(del.isFinishing());
        assertNull(remind(s.getId()));
    }

    @Test
    public void scheduleListShowsThisWeek() throws Exception {
        signIn();
        List<ScheduleBean> week = reminds(DateUtil.getWeekFirstDay(), DateUtil.getWeekLastDay(), "0");
        ScheduleListActivity a = open(ScheduleListActivity.class, null);
        ListView lv = a.findViewById(R.id.lv_schedule);
        await(() -> lv.getAdapter() != null);
        assertEquals(week.size(), lv.getAdapter().getCount());
        View row = row(lv, 0);
        // The weekday view shows the first 10 characters of shouldDoTime, which is the yyyy-MM-dd
        // date.
        assertEquals(week.get(0).getShouldDoTime().substring(0, 10), text(row, R.id.tv_weekday));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_weekday).getVisibility());
        // a recycled row bound to a schedule with no time keeps none of the earlier one's
        ScheduleAdapter ad = new ScheduleAdapter(a, R.layout.row_schedule, java.util.Arrays.asList(week.get(0), new ScheduleBean()));
        // Row 0's view is passed back in as the recycled view for a bean with no time, and its
        // time, am/pm and weekday views must all come back empty.
        View again = ad.getView(1, ad.getView(0, null, lv), lv);
        assertEquals("", text(again, R.id.tv_time) + text(again, R.id.tv_am_pm) + text(again, R.id.tv_weekday));
        tap(lv, 1);
        assertEquals(week.get(1).getId(), id(opened(ScheduleActivity.class), "key_schedule"));
        menu(a);
        assertTrue(opened(ScheduleEditActivity.class).getBooleanExtra("key_new", false));
    }

    @Test // DateUtil as the schedule screens use it
    public void dateRules() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar first = Calendar.getInstance(), last = Calendar.getInstance();
        first.setTime(f.parse(DateUtil.getWeekFirstDay()));
        last.setTime(f.parse(DateUtil.getWeekLastDay()));
        // The week runs from Monday to Sunday: adding 6 days to the first day must give exactly
        // the last day.
        assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
        first.add(Calendar.DATE, 6);
        assertEquals(first, last);
        String today = DateUtil.getDateJustDate();
        assertTrue(DateUtil.getWeekFirstDay().compareTo(today) <= 0 && today.compareTo(DateUtil.getWeekLastDay()) <= 0);
        // The boundary is noon: 11:59 is 上午 and 12:00 is 下午.
        assertEquals("上午", DateUtil.getAmPm("2016-03-05T11:59:00"));
        assertEquals("下午", DateUtil.getAmPm("2016-03-05T12:00:00"));
        TimeBean t = new TimeBean();
        // TimeBean months are one-based here: month 3 gives "2016-03".
        t.setDate(2016, 3, 1);
        t.setTime(0, 10, 0);
        assertEquals("2016-03-01 00:10:00", DateUtil.comcatTime(t));
        // Going back 30 minutes from 00:10 crosses midnight into February 29, since 2016 is a leap
        // year.
        assertEquals("2016-02-29 23:40:00", DateUtil.appendMim(t, 30));
        // The two times differ by 30 minutes, which is 1,800,000 ms; the "T" and the space
        // separators are both accepted.
        assertEquals(30 * 60000L, DateUtil.getLongBetween("2016-03-05 09:00:00", "2016-03-05T09:30:00"));
    }

    @Test // ScheduleEditActivity: remind-before choice to minutes and back; who is reminded
    public void adviceAndCheckType() throws Exception {
        signIn();
        String[] labels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.arr_remind_before);
        int[] minutes = {0, 30, 60, 120, 1440, 2880};
        // checkType "0" reminds both the doctor and the patient, "1" the patient only, "2" the
        // doctor only and "-1" neither, as the boxes set in the loop show.
        String[] types = {"0", "1", "2", "-1", "0", "1"};
        ScheduleEditActivity e = show(ScheduleEditActivity.class, remind("8003"));
        assertEquals("提前30分钟", text(e, R.id.tv_remind_advance));
        assertTrue(box(e, R.id.cb_remind_patient).isChecked() && !box(e, R.id.cb_remind_me).isChecked());
        for (int i = 0; i < 6; i++) {
            click(e, R.id.rl_remind_before);
            pick(i);
            boolean me = types[i].matches("0|2"), patient = types[i].matches("0|1");
            box(e, R.id.cb_remind_me).setChecked(me);
            box(e, R.id.cb_remind_patient).setChecked(patient);
            // Each save must produce its own "修改成功" toast, so the one left over from the previous
            // pass is cleared first.
            ShadowToast.reset();
            menu(e);
            awaitToast("修改成功");
            ScheduleBean s = remind("8003");
            // The stored gap between the due time and the remind time must equal the chosen
            // minutes; for choice 3 that is 120 minutes, which is 7,200,000 ms.
            assertEquals(minutes[i] * 60000L, DateUtil.getLongBetween(s.getShouldDoTime(), s.getRemindTime()));
            assertEquals(types[i], s.getCheckType());
            // The edit and detail screens are reopened from the saved bean, so the label and both
            // boxes are checked after a full round trip through the server.
            e = show(ScheduleEditActivity.class, s);
            assertEquals(labels[i], text(e, R.id.tv_remind_advance));
            assertEquals(me, box(e, R.id.cb_remind_me).isChecked());
            assertEquals(patient, box(e, R.id.cb_remind_patient).isChecked());
            assertEquals(labels[i], text(show(ScheduleActivity.class, s), R.id.tv_alert_advance));
        }
    }
}
