/*
 * Robolectric tests drive the doctor app's patient screens end to end: chat history and sending,
 * the patient list and its popup, profile and remark editing, group management, the
 * unfinished-task view and the patient picker. Each test signs in first, then opens activities
 * with extras, clicks views or taps rows, and checks three things: the intent of the next started
 * screen, what the lists show, and what the server (read through api and list) and the local
 * doctor.db DAO hold afterwards. Small helpers cover repeated lookups: the latest popup, the
 * doctor-patient relation, a local patient row by id, and opening the picker in a given mode.
 */
package com.tortenix.zrqdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.dao.doctor.PatientDao;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.*;
import com.tortenix.zrqdoctor.app.fragment.ChatAllHistoryFragment;
import com.tortenix.zrqdoctor.app.fragment.ContactlistFragment;
import com.tortenix.zrqdoctor.app.fragment.MineFragment;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;
import com.tortenix.zrqdoctor.app.widget.MoreWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

public class PatientsTest extends AppTestBase {

    /**
     * Returns the most recent PopupWindow the shadow application recorded, so patientList can
     * check the popup's type and whether it is still showing.
     */
    private static PopupWindow window() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Asks GetPatientfordoc for doctor 1001 and the given patient and takes the first list
     * element; remark and moveGroup read nickname, remark and groupID from it to confirm the
     * server stored the change.
     */
    private static JsonObject relation(String patientId) throws Exception {
        return list("GetPatientfordoc", "DoctorID", "1001", "PatientID", patientId).get(0).getAsJsonObject();
    }

    /**
     * Seeds an incoming text: the message is built with createSendMessage but its direction is
     * switched to RECEIVE, so it is added to the user's conversation as if the patient had sent
     * it.
     */
    private static void say(String user, String text) {
        tick(); // conversations are ordered by their last message's time
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
        m.addBody(new TextMessageBody(text));
        m.direct = EMMessage.Direct.RECEIVE;
        EMChatManager.getInstance().getConversation(user).addMessage(m);
    }

    @Test // newest conversation first, named from doctor.db (else the account); a row opens the chat
    public void chatHistory() throws Exception {
        signIn();
        say("p_wangfang", "医生好");
        say("stranger", "你好");
        say("p_zhangwei", "血压又高了");
        // Only fetching p_liuyang's conversation creates it without any message; the count of 3
        // below expects such empty conversations to be left out.
        EMChatManager.getInstance().getConversation("p_liuyang");
        MainActivity main = open(MainActivity.class, null);
        ListView lv = fragment(main, ChatAllHistoryFragment.class).getListView();
        // Rows follow the reverse order of the say calls: p_zhangwei spoke last and is row 0,
        // stranger is row 1, p_wangfang is row 2; stranger has no doctor.db patient, so its
        // account name is the title.
        assertEquals(3, lv.getCount());
        assertEquals("张伟", text(row(lv, 0), android.R.id.text1));
        assertEquals("血压又高了", text(row(lv, 0), android.R.id.text2));
        assertEquals("stranger", text(row(lv, 1), android.R.id.text1));
        assertEquals("王芳", text(row(lv, 2), android.R.id.text1));
        tap(lv, 0);
        Intent chat = opened(PatientActivity.class);
        assertEquals("p_zhangwei", chat.getStringExtra("user"));
        // The patient id and nickname come from the doctor.db row that matches the p_zhangwei
        // account.
        assertEquals("2001", chat.getStringExtra("patientId"));
        assertEquals("张伟", chat.getStringExtra("nickname"));
    }

    @Test // from a schedule, the conversation is shown and a typed text is sent; an empty box sends nothing
    public void chatSends() throws Exception {
        signIn();
        say("p_zhangwei", "血压又高了");
        // GetRemind returns its list as a JSON string inside data.List, so it is parsed a second
        // time into ScheduleBean objects; only schedule 8001 goes into the bundle.
        String reminds = api("GetRemind", "DoctorID", "1001").getAsJsonObject("data").get("List").getAsString();
        Bundle bd = new Bundle();
        for (ScheduleBean b : new Gson().fromJson(reminds, ScheduleBean[].class))
            if ("8001".equals(b.getId())) bd.putSerializable(ScheduleActivity.KEY_SCHEDULE, b);
        // Clicking the schedule's patient row starts the chat, whose intent nextScreen hands to
        // open.
        click(open(ScheduleActivity.class, bd), R.id.rl_patient_info);
        Activity chat = open(nextScreen());
        assertEquals("张伟", bar(chat).getTitle());
        ListView lv = chat.findViewById(R.id.lv_msg);
        // The single row is the message seeded by say above.
        assertEquals(1, lv.getCount());
        // Sending with an empty box must add nothing; the later wait for exactly two rows depends
        // on it.
        click(chat, R.id.btn_send);
        type(chat, R.id.et_msg, "请按时服药");
        click(chat, R.id.btn_send);
        // The sent text reaches the list asynchronously, so the test waits for the second row
        // before checking it.
        await(() -> lv.getCount() == 2);
        assertEquals("请按时服药", lv.getItemAtPosition(1));
        assertEquals("", text(chat, R.id.et_msg));
        List<EMMessage> msgs = EMChatManager.getInstance().getConversation("p_zhangwei").getAllMessages();
        // The conversation now holds the incoming message and the sent one, which goes to the
        // patient account from the signed-in DOCTOR.
        assertEquals(2, msgs.size());
        assertEquals("p_zhangwei", msgs.get(1).getTo());
        assertEquals(DOCTOR, msgs.get(1).getFrom());
    }

    @Test // doctor.db patients with their groups; a patient opens MoreWindow, whose items open his screens
    public void patientList() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.seg_patient)).getChildAt(1).performClick();
        idle();
        ListView lv = fragment(main, ContactlistFragment.class).getListView();
        // Four doctor.db patients; the last one has no group and shows 未分组.
        assertEquals(4, lv.getCount());
        assertEquals("张伟", text(row(lv, 0), R.id.tv_name));
        assertEquals("高血压", text(row(lv, 0), R.id.tv_group_value));
        assertEquals("未分组", text(row(lv, 3), R.id.tv_group_value));
        tap(lv, 0);
        PopupWindow more = window();
        assertTrue(more instanceof MoreWindow && more.isShowing());
        more.getContentView().findViewById(R.id.more_window_basic_info).performClick();
        Intent info = opened(PatientInfoActivity.class);
        assertEquals("2001", info.getStringExtra("id"));
        // Choosing an item in MoreWindow dismisses it.
        assertTrue(!more.isShowing());
        tap(lv, 3);
        // The popup for patient 2004 is read through popup(), and its schedule item opens that
        // patient's schedule screen.
        popup().findViewById(R.id.more_window_schedule).performClick();
        Intent sched = opened(PatientScheduleActivity.class);
        assertEquals("2004", sched.getStringExtra("id"));
    }

    @Test // the profile loads, is edited (texts, gender, birthday) and saved; remark name and group shown
    public void profile() throws Exception {
        signIn();
        Activity a = open(PatientInfoActivity.class, extras("id", "2001"));
        // The profile loads asynchronously; the wait lasts until the name is filled and the remark
        // row shows the nickname.
        await(() -> text(a, R.id.et_name).length() > 0 && text(a, R.id.tv_patient_remark_des).equals("张伟"));
        assertEquals("男", text(a, R.id.tv_basic_gender));
        assertEquals("1960-03-12", text(a, R.id.tv_basic_birthday));
        assertEquals("教师", text(a, R.id.et_carrer));
        assertEquals("13900000001", text(a, R.id.et_phone_num));
        assertEquals("高血压", text(a, R.id.tv_patient_group));
        click(a, R.id.rl_basic_info_gender);
        // The second gender option shows 女 and is saved to the server as PatientSex 2.
        pick(1);
        click(a, R.id.rl_basic_info_birthday);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1961, 4, 6);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("女", text(a, R.id.tv_basic_gender));
        assertEquals("1961-5-6", text(a, R.id.tv_basic_birthday));
        type(a, R.id.et_name, "张大伟");
        type(a, R.id.et_carrer, "校长");
        type(a, R.id.et_id_card, "110101196105060011");
        type(a, R.id.et_phone_num, "13911112222");
        // The options menu triggers the save.
        menu(a);
        awaitToast("保存成功");
        // PatientInfo is a JSON string inside data, so it is parsed again into a JsonObject.
        JsonObject p = new Gson().fromJson(api("GetPatientInfo", "PatientID", "2001").getAsJsonObject("data").get("PatientInfo").getAsString(), JsonObject.class);
        assertEquals("张大伟", p.get("PatientName").getAsString());
        assertEquals("2", p.get("PatientSex").getAsString());
        assertEquals("1961-05-06T00:00:00", p.get("Birthday").getAsString());
        assertEquals("校长", p.get("Job").getAsString());
        assertEquals("110101196105060011", p.get("CredNO").getAsString());
        assertEquals("13911112222", p.get("Mobile").getAsString());
    }

    /**
     * Opens the profile for the given id without waiting for its fields; callers that read them
     * await first.
     */
    private static Activity profileOf(String id) {
        return open(PatientInfoActivity.class, extras("id", id));
    }

    @Test // remark name and description from the profile; both are required; saved on the stand-in and in doctor.db
    public void remark() throws Exception {
        signIn();
        // The remark row starts the remark screen with the patient id as an extra.
        click(profileOf("2001"), R.id.rl_patient_remark_des);
        Intent i = nextScreen();
        assertEquals("2001", i.getStringExtra("patientId"));
        Activity a = open(i);
        assertEquals("张伟", text(a, R.id.et_patient_remark_name));
        assertEquals("高血压三年", text(a, R.id.et_patient_des));
        // An empty description makes the save stop with a prompt toast, and nothing is sent.
        type(a, R.id.et_patient_des, "");
        menu(a);
        assertEquals("请将信息填写完整", toast());
        type(a, R.id.et_patient_remark_name, "老张");
        type(a, R.id.et_patient_des, "血压控制中");
        menu(a);
        awaitToast("保存成功");
        JsonObject r = relation("2001");
        assertEquals("老张", r.get("nickname").getAsString());
        assertEquals("血压控制中", r.get("remark").getAsString());
        // A successful save updates the local doctor.db row as well as the server relation.
        Patient p = dbPatient("2001");
        assertEquals("老张", p.getNickname());
        assertEquals("血压控制中", p.getRemark());
    }

    /**
     * Looks up the single doctor.db patient with the given id through the app's greenDAO session.
     */
    private static Patient dbPatient(String id) {
        return AppContext.getDaoSession(RuntimeEnvironment.getApplication()).getPatientDao().queryBuilder()
                .where(PatientDao.Properties.PatientId.eq(id)).unique();
    }

    @Test // the profile's group row picks a group; stand-in and doctor.db move the patient, the profile shows it
    public void moveGroup() throws Exception {
        signIn();
        Activity info = profileOf("2001");
        click(info, R.id.rl_patient_group);
        Intent i = nextScreen();
        // The group row starts the group screen with update set to true; in that mode a tap saves
        // the group and closes the screen.
        assertTrue(i.getBooleanExtra("update", false));
        Activity g = open(i);
        // Row 1 is the 糖尿病 group, id 102.
        tap(g.findViewById(R.id.lv_groups), 1);
        await(g::isFinishing);
        assertEquals("修改分组成功", toast());
        assertEquals("102", relation("2001").get("groupID").getAsString());
        assertEquals("102", dbPatient("2001").getGroupId());
        // Coming back from the group screen must refresh the profile's group label.
        back(info, i, g);
        assertEquals("糖尿病", text(info, R.id.tv_patient_group));
    }

    @Test // Mine > groups lists doctor.db; a group is added (empty name refused) and deleted; GroupManageActivity lists them
    public void groups() throws Exception {
        signIn();
        // performClick returns true only when the Mine tab's group row has a click listener.
        assertTrue(tab(R.id.rb_mine, MineFragment.class).findViewById(R.id.layout_group).performClick());
        // A controller is kept so the screen can be paused and resumed later to reload its list.
        ActivityController<PatientGroupActivity> c = start(opened(PatientGroupActivity.class));
        PatientGroupActivity g = c.get();
        ListView lv = g.findViewById(R.id.lv_groups);
        assertEquals(3, lv.getCount());
        tap(lv, 0);
        // In this screen a tapped group starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(g, R.id.ll_add_group);
        Activity add = open(nextScreen());
        // Saving with an empty name is refused with a prompt.
        menu(add);
        assertEquals("请将信息补充完整", toast());
        type(add, R.id.et_new_group, "高血脂");
        menu(add);
        // Waits until the new group is stored locally as the fourth one.
        await(() -> GroupDBHelper.getInstance(add).findAll().size() == 4);
        assertEquals("保存成功", toast());
        assertTrue(api("GetPatientGroup", "DoctorID", "1001").toString().contains("高血脂"));
        // Pausing and resuming reloads the list, which puts 高血脂 at row 3.
        c.pause().resume();
        ListView lv2 = g.findViewById(R.id.lv_groups);
        assertEquals("高血脂", text(row(lv2, 3), R.id.tv_group_name));
        // The menu switches the list to edit mode, where delete buttons are visible.
        menu(g);
        View r0 = row(lv2, 0);
        assertEquals(View.VISIBLE, r0.findViewById(R.id.btn_delete).getVisibility());
        // Deleting row 0 (高血压) removes it from the server and from the local table, so three
        // groups remain.
        r0.findViewById(R.id.btn_delete).performClick();
        await(() -> lv2.getCount() == 3);
        assertTrue(!api("GetPatientGroup", "DoctorID", "1001").toString().contains("高血压"));
        assertEquals(3, GroupDBHelper.getInstance(g).findAll().size());
        ListView m = open(GroupManageActivity.class, null).findViewById(R.id.lv_group);
        assertEquals(3, m.getCount());
        assertEquals("糖尿病", text(row(m, 0), R.id.tv_group_name));
    }

    /**
     * Opens the patient picker in the given mode, taps row i, and returns the intent that started
     * the expected screen.
     */
    private static Intent pickIn(int type, int i, Class<?> screen) throws Exception {
        Bundle bd = new Bundle();
        bd.putInt(PatientListActivity.KEY_TYPE, type);
        tap(open(PatientListActivity.class, bd).findViewById(R.id.lv_patient), i);
        return opened(screen);
    }

    @Test // the picker's task mode opens the unfinished tasks; contact and remind open the chat (remind prefilled)
    public void undoTasks() throws Exception {
        signIn();
        // Adds a reminder three days in the past for patient 2001, so 张伟 has two unfinished tasks;
        // LocalDate prints as yyyy-MM-dd before the time.
        api("SaveRemind", "drid", "1001", "PatientID", "2001", "title", "测体重", "shouldDoTime", LocalDate.now().minusDays(3) + " 08:00");
        ListView lv = open(pickIn(PatientListActivity.TYPE_MISSIOIN, 0, PatientUndoActivity.class)).findViewById(R.id.lv_patient_undo);
        // The adapter is set only after the tasks load.
        await(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getCount());
        // Row order is not fixed, so the test finds which row belongs to 张伟.
        int zhang = text(row(lv, 0), R.id.tv_name).equals("张伟") ? 0 : 1;
        String[] tasks = text(row(lv, zhang), R.id.tv_info).split("\n");
        assertEquals(2, tasks.length);
        assertTrue(tasks[0].startsWith("测体重(") && tasks[1].startsWith("复查心电图("));
        row(lv, zhang).findViewById(R.id.tv_remind).performClick();
        Intent chat = nextScreen();
        assertEquals("p_zhangwei", chat.getStringExtra("user"));
        Activity a = open(chat);
        // The remind button prefills the greeting and both tasks, joined by a full-width
        // semicolon.
        assertEquals("张伟您好，你有如下任务未完成，" + tasks[0] + "；" + tasks[1], text(a, R.id.et_msg));
        row(lv, 1 - zhang).findViewById(R.id.tv_contract).performClick();
        Intent c2 = opened(PatientActivity.class);
        assertEquals("p_liuyang", c2.getStringExtra("user"));
        // Contacting a patient opens the chat with no prefilled message.
        assertNull(c2.getStringExtra("preMsg"));
    }

    @Test // doctor.db patients, reloaded on both broadcasts; a patient opens MoreWindow
    public void pendingPatients() throws Exception {
        signIn();
        Activity a = open(PendingBeManagePatientActivity.class, null);
        ListView lv = a.findViewById(R.id.lv_patient_pending_be_manage);
        assertEquals(4, lv.getCount());
        tap(lv, 2);
        popup().findViewById(R.id.more_window_check).performClick();
        Intent x = opened(ExceptionIndexActivity.class);
        assertEquals("2003", x.getStringExtra("id"));
        Patient p = new Patient();
        p.setPatientId("2005");
        p.setNickname("新患者");
        p.setStatus("0");
        p.setGroupId("0");
        // A direct insert does not refresh the list, so it stays at four rows until a broadcast
        // arrives.
        PatientDBHelper.getInstance(a).insertPatient(p);
        assertEquals(4, lv.getCount());
        Activity r = open(PatientRemarkDesActivity.class, extras("patientId", "2002"));
        type(r, R.id.et_patient_des, "低血压");
        // Saving a remark leads to a reload, which picks up the inserted patient 2005 as the fifth
        // row.
        menu(r);
        await(() -> lv.getCount() == 5);
        assertEquals("新患者", text(row(lv, 4), R.id.tv_name));
        PatientDBHelper.getInstance(a).removeAll();
        // After the table is cleared, the group update broadcast reloads the list to empty.
        a.sendBroadcast(new Intent("action_group_list_update"));
        await(() -> lv.getCount() == 0);
    }

    @Test // the schedule editor's picker returns nickname and patientId; exception mode opens the readings
    public void picker() throws Exception {
        signIn();
        Bundle bd = new Bundle();
        bd.putBoolean(ScheduleEditActivity.KEY_NEW, true);
        Activity edit = open(ScheduleEditActivity.class, bd);
        click(edit, R.id.rl_patient_name);
        Intent i = nextScreen();
        Activity pl = open(i);
        // Opened from the schedule editor, the picker shows its top text.
        assertEquals(View.VISIBLE, pl.findViewById(R.id.tv_top_text).getVisibility());
        tap(pl.findViewById(R.id.lv_patient), 2);
        // Tapping row 2 sets a result carrying that patient's id and nickname instead of starting
        // a screen.
        Intent res = shadowOf(pl).getResultIntent();
        assertEquals("2003 刘洋", res.getStringExtra("patientId") + " " + res.getStringExtra("nickname"));
        // Returning to the editor delivers the result, which fills the patient name.
        back(edit, i, pl);
        assertEquals("刘洋", text(edit, R.id.tv_patient_name));
        // In exception mode, row 1 opens patient 2002's readings.
        assertEquals("2002", pickIn(PatientListActivity.TYPE_EXCEPTIOIN, 1, ExceptionIndexActivity.class).getStringExtra("id"));
    }

    @Test // refused and failed saves: a duplicate group is not stored; with the stand-in down, profile and remark say so
    public void refusedSaves() throws Exception {
        signIn();
        Activity add = open(AddNewGroupActivity.class, null);
        type(add, R.id.et_new_group, "糖尿病");
        menu(add);
        // A duplicate group name closes the progress dialog without a toast, and the local count
        // stays at three.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(toast());
        assertEquals(3, GroupDBHelper.getInstance(add).findAll().size());
        Activity info = profileOf("2002");
        // The profile must finish loading before the server stops, so its later save fails on the
        // network and not on the load.
        await(() -> text(info, R.id.et_name).length() > 0);
        Activity r = open(PatientRemarkDesActivity.class, extras("patientId", "2002"));
        type(r, R.id.et_patient_des, "低血压");
        stopServer();
        menu(r);
        awaitToast("网络异常");
        // The failed remark save leaves the local remark empty.
        assertEquals("", dbPatient("2002").getRemark());
        // Clearing shown toasts keeps the second wait from matching the first 网络异常.
        ShadowToast.reset();
        menu(info);
        awaitToast("网络异常");
    }
}
