package com.tortenix.zrqdoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.*;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

public class RecordsAndPlansTest extends AppTestBase {
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==", 0);

    private static void start() throws Exception {
        open(AppStartActivity.class, null);
        nextScreen();
        signIn();
    }

    private static Bundle id(String key, String v) {
        Bundle b = new Bundle();
        b.putString(key, v);
        return b;
    }

    private static <T extends Activity> ActivityController<T> ctl(Intent i) throws Exception {
        @SuppressWarnings("unchecked") Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup();
    }

    private static String screen(Intent i) {
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static ListView lv(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static int count(ListView l) {
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    private static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    private static String row(ListView l, int i, int id) {
        View v = row(l, i);
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    private static void tap(ListView l, int i) {
        l.performItemClick(row(l, i), i, i);
    }

    private static void pick(int i) {
        ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(l, i);
    }

    private static Toolbar bar(Activity a) {
        return (Toolbar) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static void menu(Activity a) {
        assertTrue(bar(a).getMenu().performIdentifierAction(R.id.item_addtion, 0));
    }

    private static void ok() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static JsonArray list(String method, String... kv) {
        try {
            return JsonParser.parseString(api(method, kv).getAsJsonObject("data").get("List").getAsString()).getAsJsonArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String str(JsonArray a, int i, String k) {
        return a.get(i).getAsJsonObject().get(k).getAsString();
    }

    // the camera writes the photo where the intent says, then answers OK
    private static void photo(Activity add) throws Exception {
        Thread.sleep(5);
        click(add, R.id.rl_upload_pic);
        pick(0);
        Intent cam = nextScreen();
        Files.write(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PNG);
        shadowOf(add).receiveResult(cam, Activity.RESULT_OK, null);
    }

    private static void uploaded(String filePath, int n) throws Exception {
        String[] names = filePath.split(";");
        assertEquals(n, names.length);
        for (String name : names)
            try (InputStream in = new URL(AppContext.get("key_server_domain", "") + "/ftproot/Diagnosehistory/" + name).openStream()) {
                assertArrayEquals(PNG, in.readAllBytes());
            }
    }

    private static boolean shown(ImageView v, int w) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == w;
    }

    @Test // J17
    public void firstDiagnosis() throws Exception {
        FirstDiagnoseActivity a = open(FirstDiagnoseActivity.class, id("id", "2001"));
        await(() -> text(a, R.id.et_patient_diagnose).length() > 0);
        assertEquals("原发性高血压2级", text(a, R.id.et_patient_diagnose));
        assertEquals("ZY20230088", text(a, R.id.et_inhospital_num));
        type(a, R.id.et_allergic, "青霉素、头孢过敏");
        click(a, R.id.btn_save);
        await(() -> "保存成功".equals(toast()));
        JsonObject fd = JsonParser.parseString(api("GetFirstDiagnose", "PatientID", "2001").getAsJsonObject("data").get("FirstDiagnose").getAsString()).getAsJsonObject();
        assertEquals("6101", fd.get("id").getAsString());
        assertEquals("青霉素、头孢过敏", fd.get("irritability").getAsString());
        assertEquals("MZ20230001", fd.get("diagnoseNo").getAsString());
        click(a, R.id.rl_illness_history);
        Activity ill = open(nextScreen());
        await(() -> count(lv(ill, R.id.lv_illness)) == 2);
        assertEquals("胆囊炎  2015-09-01T00:00:00", row(lv(ill, R.id.lv_illness), 1, 0));
        click(a, R.id.rl_family_ill_history);
        Activity fam = open(nextScreen());
        await(() -> count(lv(fam, R.id.lv_family_illness)) == 1);
        assertEquals("父亲  高血压", row(lv(fam, R.id.lv_family_illness), 0, 0));
        // a patient without a record: blank fields, the save creates one
        FirstDiagnoseActivity b = open(FirstDiagnoseActivity.class, id("id", "2002"));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(b, R.id.et_patient_diagnose));
        type(b, R.id.et_patient_diagnose, "2型糖尿病");
        ShadowToast.reset();
        click(b, R.id.btn_save);
        await(() -> "保存成功".equals(toast()));
        assertTrue(api("GetFirstDiagnose", "PatientID", "2002").getAsJsonObject("data").get("FirstDiagnose").getAsString().contains("2型糖尿病"));
    }

    @Test // J18
    public void treatmentRecords() throws Exception {
        start();
        Intent li = new Intent(RuntimeEnvironment.getApplication(), DiagnosesListActivity.class).putExtras(id("id", "2001"));
        ActivityController<DiagnosesListActivity> lc = ctl(li);
        ListView l = lv(lc.get(), R.id.lv_record_history);
        await(() -> count(l) == 2);
        assertEquals("复查，血压较前好转", row(l, 0, R.id.tv_main_suit));
        click(lc.get(), R.id.btn_add_clinic_record);
        AddClinicActivity add = open(nextScreen());
        menu(add);
        assertEquals("请将信息填写完整", toast());
        click(add, R.id.rl_time);
        ok();
        assertEquals("2015-3-5", text(add, R.id.tv_check_time));
        type(add, R.id.et_info, "心电图ST段压低");
        photo(add);
        click(add, R.id.rl_upload_pic);
        pick(1);
        Intent gal = nextScreen();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ecg.png");
        Files.write(f.toPath(), PNG);
        shadowOf(add).receiveResult(gal, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ViewGroup pics = (ViewGroup) add.findViewById(R.id.ll_picture_1);
        assertEquals(2, pics.getChildCount());
        menu(add);
        await(add::isFinishing);
        assertEquals("保存成功", toast());
        JsonArray d = list("GetDiagnosehistory", "PatientID", "2001", "DoctorID", "1001");
        assertEquals(3, d.size());
        assertEquals("2015-03-05T00:00:00", str(d, 2, "insert_date"));
        uploaded(str(d, 2, "filePath"), 2);
        lc.pause().resume();
        await(() -> count(l) == 3);
        assertEquals("2015", row(l, 2, R.id.tv_year));
        assertEquals("03月05日", row(l, 2, R.id.tv_date));
        tap(l, 2);
        Activity info = open(nextScreen());
        assertEquals("心电图ST段压低", text(info, R.id.tv_main_suit));
        assertEquals("2015-03-05", text(info, R.id.tv_check_time));
        ViewGroup imgs = (ViewGroup) info.findViewById(R.id.ll_images_1);
        assertEquals(2, imgs.getChildCount());
        await(() -> shown((ImageView) imgs.getChildAt(0), 3) && shown((ImageView) imgs.getChildAt(1), 3));
    }

    @Test // J19
    public void patientPlans() throws Exception {
        start();
        Activity h = open(PlanHistoryActivity.class, id("id", "2001"));
        ListView l = lv(h, R.id.lv_plan);
        await(() -> count(l) == 4);
        assertEquals("当前方案", row(l, 0, R.id.tv_section));
        assertEquals("张伟的方案", row(l, 1, R.id.tv_scheme_name));
        assertEquals("历史方案", row(l, 2, R.id.tv_section));
        assertEquals("张伟的方案(原)", row(l, 3, R.id.tv_scheme_name));
        tap(l, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(l, 3);
        Activity old = open(nextScreen());
        assertEquals(0, bar(old).getMenu().size());
        tap(l, 1);
        Activity p = open(nextScreen());
        ListView pl = lv(p, R.id.lv_program);
        await(() -> count(pl) == 9);
        assertEquals("阿司匹林", row(pl, 2, R.id.tv_item_name));
        assertEquals("血压", row(pl, 4, R.id.tv_item_name));
        tap(pl, 2);
        Activity drug = open(nextScreen());
        assertEquals("阿司匹林", text(drug, R.id.tv_drug_name));
        assertEquals("1次", text(drug, R.id.tv_times));
        assertEquals("睡前", text(drug, R.id.tv_period));
        tap(pl, 4);
        assertEquals("1天", text(open(nextScreen()), R.id.tv_frequency));
        tap(pl, 6);
        Activity re = open(nextScreen());
        String vt = str(list("GetProRevisit", "proID", "7003"), 0, "visitTime");
        assertEquals(vt.replace('T', ' ').substring(0, 16), text(re, R.id.tv_revisit_time));
        assertEquals("门诊复查血压", text(re, R.id.tv_revisit_remark));
        tap(pl, 8);
        Activity other = open(nextScreen());
        assertEquals("每天步行30分钟", text(other, R.id.tv_other_remark));
        assertEquals(View.VISIBLE, other.findViewById(R.id.ll_other_pro).getVisibility());
    }

    @Test // J20: templates: list, create, add / edit / delete items
    public void planTemplates() throws Exception {
        start();
        ActivityController<VisitPlanActivity> vc = ctl(new Intent(RuntimeEnvironment.getApplication(), VisitPlanActivity.class));
        ListView l = lv(vc.get(), R.id.lv_program);
        await(() -> count(l) == 4);
        assertEquals("高血压随访方案", row(l, 1, 0));
        assertEquals("糖尿病随访方案", row(l, 3, 0));
        tap(l, 1);
        assertEquals(0, bar(open(nextScreen())).getMenu().size());
        assertTrue(!vc.get().isFinishing());
        menu(vc.get());
        Activity np = open(nextScreen());
        click(np, R.id.btn_save);
        assertEquals("请将信息补充完整", toast());
        type(np, R.id.et_pro_name, "冠心病随访方案");
        click(np, R.id.rl_type);
        pick(2);
        click(np, R.id.btn_save);
        await(np::isFinishing);
        assertEquals("新增方案成功", toast());
        vc.pause().resume();
        await(() -> count(l) == 5);
        assertEquals("冠心病随访方案", row(l, 4, 0));
        JsonArray pros = list("GetPro", "PatientID", "0", "DoctorID", "1001");
        String pid = str(pros, 2, "id");
        assertEquals("3", str(pros, 2, "proType"));
        assertEquals("1001", str(pros, 2, "drid"));
        // add a drug and a revisit
        tap(l, 4);
        Activity p = open(nextScreen());
        ListView pl = lv(p, R.id.lv_program);
        menu(p);
        row(pl, 0).findViewById(R.id.ibtn_add_item).performClick();
        Intent di = nextScreen();
        Activity d = open(di);
        click(d, R.id.btn_save);
        assertEquals("请将信息填写完整", toast());
        type(d, R.id.et_drug_name, "单硝酸异山梨酯");
        click(d, R.id.rl_drug_times);
        pick(1);
        click(d, R.id.rl_drug_dose);
        pick(0);
        click(d, R.id.rl_drug_period);
        pick(1);
        click(d, R.id.btn_save);
        back(p, di, d);
        assertEquals("单硝酸异山梨酯", row(pl, 1, R.id.tv_item_name));
        row(pl, 3).findViewById(R.id.ibtn_add_item).performClick();
        Intent ri = nextScreen();
        Activity r = open(ri);
        click(r, R.id.rl_revisit_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2015, 0, 1);
        ok();
        assertEquals("所选日期不能早于当前日期", toast());
        int y = Calendar.getInstance().get(Calendar.YEAR) + 1;
        click(r, R.id.rl_revisit_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(y, 5, 1);
        ok();
        click(r, R.id.rl_revisit_time);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
        ok();
        type(r, R.id.et_revisit_remark, "复查心电图");
        click(r, R.id.btn_save);
        back(p, ri, r);
        menu(p);
        await(p::isFinishing);
        JsonArray drugs = list("GetProDrug", "proID", pid);
        assertEquals(1, drugs.size());
        assertEquals("2", str(drugs, 0, "times"));
        assertEquals("2", str(drugs, 0, "period"));
        assertEquals(y + "-06-01T09:05:00", str(list("GetProRevisit", "proID", pid), 0, "visitTime"));
        // edit the drug's dose, delete the revisit
        tap(l, 4);
        Activity p2 = open(nextScreen());
        ListView pl2 = lv(p2, R.id.lv_program);
        await(() -> count(pl2) == 6);
        menu(p2);
        tap(pl2, 1);
        Intent ei = nextScreen();
        Activity e = open(ei);
        assertEquals("单硝酸异山梨酯", text(e, R.id.et_drug_name));
        click(e, R.id.rl_drug_dose);
        pick(2);
        click(e, R.id.btn_save);
        back(p2, ei, e);
        row(pl2, 4).findViewById(R.id.ibtn_delete).performClick();
        assertEquals(5, count(pl2));
        menu(p2);
        await(p2::isFinishing);
        drugs = list("GetProDrug", "proID", pid);
        assertEquals(1, drugs.size());
        assertEquals("3", str(drugs, 0, "dose"));
        assertEquals(0, list("GetProRevisit", "proID", pid).size());
    }

    @Test // J20: apply a template to a patient; edit a current plan keeping the old one as history
    public void applyPlanAndKeepHistory() throws Exception {
        start();
        ActivityController<PlanHistoryActivity> hc = ctl(new Intent(RuntimeEnvironment.getApplication(), PlanHistoryActivity.class).putExtras(id("id", "2004")));
        ListView l = lv(hc.get(), R.id.lv_plan);
        await(() -> count(l) == 2);
        menu(hc.get());
        Activity v = open(nextScreen());
        await(() -> count(lv(v, R.id.lv_program)) == 4);
        tap(lv(v, R.id.lv_program), 1);
        Activity p = open(nextScreen());
        assertTrue(v.isFinishing());
        await(() -> count(lv(p, R.id.lv_program)) == 8);
        menu(p);
        await(p::isFinishing);
        JsonArray pros = list("GetPro", "PatientID", "2004");
        assertEquals(1, pros.size());
        assertEquals(DateUtil.getDateJustDate() + "-陈静的方案", str(pros, 0, "proName"));
        assertEquals("硝苯地平缓释片", str(list("GetProDrug", "proID", str(pros, 0, "id")), 0, "drugName"));
        await(() -> "1".equals(str(list("GetPatientfordoc", "DoctorID", "1001", "PatientID", "2004"), 0, "status")));
        assertEquals("1", PatientDBHelper.getInstance(p).findByPatientId("2004").getStatus());
        hc.pause().resume();
        await(() -> count(l) == 3);
        assertTrue(row(l, 1, R.id.tv_scheme_name).endsWith("-陈静的方案"));
        // 2001's current plan: delete a drug, the old plan is kept as history
        hc = ctl(new Intent(RuntimeEnvironment.getApplication(), PlanHistoryActivity.class).putExtras(id("id", "2001")));
        ListView h = lv(hc.get(), R.id.lv_plan);
        await(() -> count(h) == 4);
        tap(h, 1);
        Activity c = open(nextScreen());
        ListView cl = lv(c, R.id.lv_program);
        await(() -> count(cl) == 9);
        menu(c);
        row(cl, 2).findViewById(R.id.ibtn_delete).performClick();
        menu(c);
        await(c::isFinishing);
        assertEquals(1, list("GetProDrug", "proID", "7003").size());
        JsonArray hist = list("GetPro", "PatientID", "2001", "history", "1");
        assertEquals(2, hist.size());
        String copy = str(hist, 1, "id");
        assertEquals("张伟的方案(原)", str(hist, 1, "proName"));
        assertEquals(2, list("GetProDrug", "proID", copy).size());
        hc.pause().resume();
        await(() -> count(h) == 5);
        assertEquals(str(hist, 1, "insertDate").replace('T', ' '), row(h, 3, R.id.tv_date));
        assertEquals(str(hist, 0, "insertDate").replace('T', ' '), row(h, 4, R.id.tv_date));
    }

    @Test // AddClinic: six photos at most; a deleted photo is not sent; a failed save can be sent again
    public void clinicPhotoRules() throws Exception {
        start();
        AddClinicActivity add = open(AddClinicActivity.class, id("patientId", "2001"));
        click(add, R.id.rl_time);
        ok();
        type(add, R.id.et_info, "复诊");
        for (int i = 0; i < 6; i++) photo(add);
        click(add, R.id.rl_upload_pic);
        pick(0);
        assertEquals("一次最多上传六张图片，请删除部分图片再添加", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ViewGroup r1 = (ViewGroup) add.findViewById(R.id.ll_picture_1), r2 = (ViewGroup) add.findViewById(R.id.ll_picture_2);
        assertEquals(3, r2.getChildCount());
        r1.getChildAt(0).findViewById(com.tortenix.common.R.id.imgbtn_del_photo).performClick();
        assertEquals(2, r1.getChildCount());
        stopServer();
        menu(add);
        await(() -> "网络异常，保存失败".equals(toast()));
        startServer();
        menu(add);
        await(add::isFinishing);
        JsonArray d = list("GetDiagnosehistory", "PatientID", "2001");
        assertEquals(3, d.size());
        uploaded(str(d, 2, "filePath"), 5);
    }

    @Test // J21
    public void patientSchedule() throws Exception {
        Activity a = open(PatientScheduleActivity.class, id("id", "2001"));
        ListView l = lv(a, R.id.lv_schedule);
        await(() -> count(l) == 2);
        assertEquals("复查心电图", row(l, 0, R.id.tv_remark));
        assertEquals("其他", row(l, 0, R.id.tv_theme));
        assertEquals("测血压-早晚各一次", row(l, 1, R.id.tv_remark));
        assertEquals("09:30", row(l, 1, R.id.tv_time));
        assertEquals(View.VISIBLE, row(l, 1).findViewById(R.id.tv_weekday).getVisibility());
    }
}
