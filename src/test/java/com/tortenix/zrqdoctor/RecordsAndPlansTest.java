/*
 * Robolectric tests drive the doctor app's patient record and plan screens, then check the result
 * both on screen and through the test server's API. The helpers at the top build screen intents,
 * read list sizes and JSON fields, fake a camera round trip that writes PIC into the file the
 * intent names, and confirm that every uploaded file name downloads back as PIC's bytes. Some
 * tests sign in first; others open a screen directly. Reloads are checked by pausing and resuming
 * an ActivityController, which makes a screen fetch its data again.
 */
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
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.zrqdoctor.app.activity.*;
import com.tortenix.zrqdoctor.app.adapter.DiagnosesAdapter;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

public class RecordsAndPlansTest extends AppTestBase {
    // 3x2, unlike the stand-in's own pictures
    private static final byte[] PIC = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==", 0);

    /**
     * Starts the app and then signs in, in that order, for screens whose API calls need the
     * signed-in doctor; firstDiagnosis and patientSchedule open their screens without it.
     */
    private static void startAndSignIn() throws Exception {
        startApp();
        signIn();
    }

    /**
     * Builds an explicit intent carrying the patient id under "id", for use with start() so a test
     * keeps the controller and can later pause and resume the screen.
     */
    private static Intent screen(Class<?> c, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtras(extras("id", id));
    }

    /**
     * Returns -1 while no adapter is set, so an await on an exact count keeps waiting through
     * loading instead of matching an empty list.
     */
    private static int count(ListView l) {
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    private static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reads field k of the i-th object as a string; if the key is absent, Gson's get returns null
     * and the call throws, which fails the test.
     */
    private static String str(JsonArray a, int i, String k) {
        return a.get(i).getAsJsonObject().get(k).getAsString();
    }

    // the camera writes the photo where the intent says, then answers OK
    private static File photo(Activity add) throws Exception {
        tick(); // the photo's name is taken from the clock
        click(add, R.id.rl_upload_pic);
        // Choice 0 of the picture source list leads to the camera intent; the other tests use
        // choice 1 for the gallery.
        pick(0);
        Intent cam = nextScreen();
        // The camera intent's EXTRA_OUTPUT is a file Uri, so its path is where the activity will
        // later read the photo.
        File f = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(f.toPath(), PIC);
        // The result carries no data Intent, so the activity must find the photo through the
        // output Uri it chose itself.
        shadowOf(add).receiveResult(cam, Activity.RESULT_OK, null);
        return f;
    }

    /**
     * filePath joins the uploaded names with ';', so "a.png;b.png" splits into 2 names, and each
     * must download from /ftproot/Diagnosehistory/ byte for byte equal to PIC.
     */
    private static void uploaded(String filePath, int n) throws Exception {
        String[] names = filePath.split(";");
        assertEquals(n, names.length);
        for (String name : names)
            try (InputStream in = new URL(AppContext.get("key_server_domain", "") + "/ftproot/Diagnosehistory/" + name).openStream()) {
                assertArrayEquals(PIC, in.readAllBytes());
            }
    }

    @Test
    public void firstDiagnosis() throws Exception {
        FirstDiagnoseActivity a = open(FirstDiagnoseActivity.class, extras("id", "2001"));
        // The record loads asynchronously, so the test waits for the diagnosis field to fill
        // before reading any field.
        await(() -> text(a, R.id.et_patient_diagnose).length() > 0);
        assertEquals("原发性高血压2级", text(a, R.id.et_patient_diagnose));
        assertEquals("ZY20230088", text(a, R.id.et_inhospital_num));
        type(a, R.id.et_allergic, "青霉素、头孢过敏");
        click(a, R.id.btn_save);
        awaitToast("保存成功");
        // The API puts FirstDiagnose inside data as a JSON string, so it is parsed a second time
        // to reach id, irritability and diagnoseNo.
        JsonObject fd = JsonParser.parseString(api("GetFirstDiagnose", "PatientID", "2001").getAsJsonObject("data").get("FirstDiagnose").getAsString()).getAsJsonObject();
        assertEquals("6101", fd.get("id").getAsString());
        assertEquals("青霉素、头孢过敏", fd.get("irritability").getAsString());
        assertEquals("MZ20230001", fd.get("diagnoseNo").getAsString());
        click(a, R.id.rl_illness_history);
        ListView ill = open(nextScreen()).findViewById(R.id.lv_illness);
        await(() -> count(ill) == 2);
        assertEquals("胆囊炎  2015-09-01T00:00:00", text(row(ill, 1), 0));
        click(a, R.id.rl_family_ill_history);
        ListView fam = open(nextScreen()).findViewById(R.id.lv_family_illness);
        await(() -> count(fam) == 1);
        assertEquals("父亲  高血压", text(row(fam, 0), 0));
        // a patient without a record: blank fields, the save creates one
        FirstDiagnoseActivity b = open(FirstDiagnoseActivity.class, extras("id", "2002"));
        // Patient 2002 has no record, so the test cannot wait for text to appear; it waits for the
        // loading dialog to close instead.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(b, R.id.et_patient_diagnose));
        type(b, R.id.et_patient_diagnose, "2型糖尿病");
        // Clears the earlier "保存成功" toast from patient 2001, so that awaitToast waits for this
        // save's own toast.
        ShadowToast.reset();
        click(b, R.id.btn_save);
        awaitToast("保存成功");
        assertTrue(api("GetFirstDiagnose", "PatientID", "2002").getAsJsonObject("data").get("FirstDiagnose").getAsString().contains("2型糖尿病"));
    }

    @Test
    public void treatmentRecords() throws Exception {
        startAndSignIn();
        // Kept as a controller so that pause().resume() below can force the list to reload after
        // the new record is saved.
        ActivityController<DiagnosesListActivity> lc = start(screen(DiagnosesListActivity.class, "2001"));
        ListView l = lc.get().findViewById(R.id.lv_record_history);
        await(() -> count(l) == 2);
        assertEquals("复查，血压较前好转", text(row(l, 0), R.id.tv_main_suit));
        click(lc.get(), R.id.btn_add_clinic_record);
        AddClinicActivity add = open(nextScreen());
        // Saving with every field still empty is refused with the incomplete-information toast,
        // and the screen stays open.
        menu(add);
        assertEquals("请将信息填写完整", toast());
        click(add, R.id.rl_time);
        ok();
        // The date dialog is confirmed unchanged; the screen shows it unpadded as 2015-3-5, while
        // the server later stores 2015-03-05T00:00:00.
        assertEquals("2015-3-5", text(add, R.id.tv_check_time));
        type(add, R.id.et_info, "心电图ST段压低");
        photo(add);
        Uri doc = Uri.parse("content://docs/ecg.png"); // a picture whose provider has no data column
        // The cursor reports -1 for every column, so the activity finds no file path for this
        // picture, shows "找不到图片" and adds nothing.
        shadowOf(add.getContentResolver()).setCursor(doc, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return -1; }
            @Override public void close() { }
        });
        click(add, R.id.rl_upload_pic);
        pick(1);
        shadowOf(add).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals("找不到图片", toast());
        click(add, R.id.rl_upload_pic);
        pick(1);
        Intent gal = nextScreen();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ecg.png");
        Files.write(f.toPath(), PIC);
        shadowOf(add).receiveResult(gal, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Only the camera photo and the second gallery pick take a slot, so the first picture row
        // holds 2 children.
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.ll_picture_1)).getChildCount());
        menu(add);
        await(add::isFinishing);
        assertEquals("保存成功", toast());
        JsonArray d = list("GetDiagnosehistory", "PatientID", "2001", "DoctorID", "1001");
        // The patient had 2 records before, so the new one is the third and is read at index 2.
        assertEquals(3, d.size());
        assertEquals("2015-03-05T00:00:00", str(d, 2, "insert_date"));
        uploaded(str(d, 2, "filePath"), 2);
        lc.pause().resume();
        await(() -> count(l) == 3);
        // The list splits the date into a year view and a "MM月dd日" view, so 2015-03-05 shows as
        // "2015" and "03月05日".
        assertEquals("2015 03月05日", text(row(l, 2), R.id.tv_year) + " " + text(row(l, 2), R.id.tv_date));
        tap(l, 2);
        Activity info = open(nextScreen());
        assertEquals("心电图ST段压低", text(info, R.id.tv_main_suit));
        assertEquals("2015-03-05", text(info, R.id.tv_check_time));
        ViewGroup imgs = info.findViewById(R.id.ll_images_1);
        assertEquals(2, imgs.getChildCount());
        // A width of 3 matches PIC, which shows that both images were decoded from the downloaded
        // files.
        await(() -> width((ImageView) imgs.getChildAt(0)) == 3 && width((ImageView) imgs.getChildAt(1)) == 3);
        // a record without a date above a dated one
        DiagnosesBean dated = new DiagnosesBean();
        dated.setInsert_date("2015-03-05T00:00:00");
        // Row 0 has no insert_date at all, yet row 1 must still get its year from its own date.
        DiagnosesAdapter da = new DiagnosesAdapter(info, R.layout.row_diagnoses, Arrays.asList(new DiagnosesBean(), dated));
        assertEquals("2015", text(da.getView(1, null, l), R.id.tv_year));
    }

    @Test // AddClinic: six photos at most; a deleted photo is not sent; a failed save can be sent again
    public void clinicPhotoRules() throws Exception {
        startAndSignIn();
        // AddClinicActivity takes the patient under "patientId", not under the "id" key used by
        // the other screens.
        AddClinicActivity add = open(AddClinicActivity.class, extras("patientId", "2001"));
        click(add, R.id.rl_time);
        ok();
        type(add, R.id.et_info, "复诊");
        click(add, R.id.rl_upload_pic);
        pick(0);
        shadowOf(add).receiveResult(nextScreen(), Activity.RESULT_CANCELED, null); // a photo not taken takes no place
        // Six photos reach the limit; the canceled camera attempt above took no slot.
        for (int i = 0; i < 6; i++) photo(add);
        click(add, R.id.rl_upload_pic);
        pick(0);
        assertEquals("一次最多上传六张图片，请删除部分图片再添加", toast());
        // After the limit toast, no camera or gallery screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ViewGroup r1 = add.findViewById(R.id.ll_picture_1), r2 = add.findViewById(R.id.ll_picture_2);
        // Pictures fill rows of three, so six photos leave 3 in the second row.
        assertEquals(3, r2.getChildCount());
        // Deleting the first photo of row 1 leaves 5 photos, and only those 5 must be uploaded.
        r1.getChildAt(0).findViewById(com.tortenix.common.R.id.imgbtn_del_photo).performClick();
        assertEquals(2, r1.getChildCount());
        stopServer();
        menu(add);
        // With the server down the save fails and the screen stays open with its photos, so the
        // same menu press can send them again once serve() restarts it.
        awaitToast("网络异常，保存失败");
        serve();
        menu(add);
        await(add::isFinishing);
        JsonArray d = list("GetDiagnosehistory", "PatientID", "2001");
        assertEquals(3, d.size());
        uploaded(str(d, 2, "filePath"), 5);
        // a photo gone before its upload: the save is not told as done
        AddClinicActivity b = open(AddClinicActivity.class, extras("patientId", "2001"));
        click(b, R.id.rl_time);
        ok();
        type(b, R.id.et_info, "复诊");
        // The photo file is deleted before saving, so its upload cannot succeed; the screen still
        // finishes, but it shows "图片上传失败" rather than a success toast.
        assertTrue(photo(b).delete());
        menu(b);
        await(b::isFinishing);
        assertEquals("图片上传失败", toast());
    }

    @Test
    public void patientPlans() throws Exception {
        startAndSignIn();
        Activity h = open(PlanHistoryActivity.class, extras("id", "2001"));
        ListView l = h.findViewById(R.id.lv_plan);
        // Four rows: the "当前方案" header, the current plan, the "历史方案" header and one past plan.
        await(() -> count(l) == 4);
        assertEquals("当前方案", text(row(l, 0), R.id.tv_section));
        assertEquals("张伟的方案", text(row(l, 1), R.id.tv_scheme_name));
        assertEquals("历史方案", text(row(l, 2), R.id.tv_section));
        assertEquals("张伟的方案(原)", text(row(l, 3), R.id.tv_scheme_name));
        tap(l, 0);
        // Tapping a section header starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(l, 3);
        // A past plan opens with an empty action bar menu, so it cannot be edited.
        assertEquals(0, bar(open(nextScreen())).getMenu().size());
        tap(l, 1);
        ListView pl = open(nextScreen()).findViewById(R.id.lv_program);
        // The current plan shows 9 rows; the test reads rows 2, 4, 6 and 8 as its drug, examine,
        // revisit and other items.
        await(() -> count(pl) == 9);
        assertEquals("阿司匹林", text(row(pl, 2), R.id.tv_item_name));
        assertEquals("血压", text(row(pl, 4), R.id.tv_item_name));
        tap(pl, 2);
        Activity drug = open(nextScreen());
        assertEquals("阿司匹林 1次 睡前", text(drug, R.id.tv_drug_name) + " " + text(drug, R.id.tv_times) + " " + text(drug, R.id.tv_period));
        tap(pl, 4);
        assertEquals("1天", text(open(nextScreen()), R.id.tv_frequency));
        tap(pl, 6);
        Activity re = open(nextScreen());
        String vt = str(list("GetProRevisit", "proID", "7003"), 0, "visitTime");
        // The expected text comes from the API value: a visitTime of the form yyyy-MM-ddTHH:mm:ss
        // becomes "yyyy-MM-dd HH:mm" once T is replaced and the seconds are cut.
        assertEquals(vt.replace('T', ' ').substring(0, 16), text(re, R.id.tv_revisit_time));
        assertEquals("门诊复查血压", text(re, R.id.tv_revisit_remark));
        tap(pl, 8);
        Activity other = open(nextScreen());
        assertEquals("每天步行30分钟", text(other, R.id.tv_other_remark));
        assertEquals(View.VISIBLE, other.findViewById(R.id.ll_other_pro).getVisibility());
    }

    @Test // a template created and given items; a template applied to a patient; a patient's plan edited, the old one kept
    public void planTemplates() throws Exception {
        startAndSignIn();
        // Opened without a patient id, VisitPlanActivity lists the doctor's templates; rows 1 and
        // 3 hold their names.
        ActivityController<VisitPlanActivity> vc = start(new Intent(RuntimeEnvironment.getApplication(), VisitPlanActivity.class));
        ListView l = vc.get().findViewById(R.id.lv_program);
        await(() -> count(l) == 4);
        assertEquals("高血压随访方案 糖尿病随访方案", text(row(l, 1), 0) + " " + text(row(l, 3), 0));
        tap(l, 1);
        // Tapping a template row opens it read-only, with no menu items.
        assertEquals(0, bar(open(nextScreen())).getMenu().size());
        menu(vc.get());
        Activity np = open(nextScreen());
        click(np, R.id.btn_save);
        // Saving without a name and a type is refused, and the new-plan screen stays open.
        assertEquals("请将信息补充完整", toast());
        type(np, R.id.et_pro_name, "冠心病随访方案");
        click(np, R.id.rl_type);
        // Type choice 2 is stored as proType "3" below.
        pick(2);
        click(np, R.id.btn_save);
        await(np::isFinishing);
        assertEquals("新增方案成功", toast());
        vc.pause().resume();
        await(() -> count(l) == 5);
        assertEquals("冠心病随访方案", text(row(l, 4), 0));
        // Templates are fetched with PatientID "0"; the new template is the third entry, and its
        // id pid is used for every later check.
        JsonArray pros = list("GetPro", "PatientID", "0", "DoctorID", "1001");
        String pid = str(pros, 2, "id");
        assertEquals("3 1001", str(pros, 2, "proType") + " " + str(pros, 2, "drid"));
        // a drug and a revisit added to the new template
        tap(l, 4);
        Activity p = open(nextScreen());
        ListView pl = p.findViewById(R.id.lv_program);
        // The plan screen's menu is pressed before its row add and delete buttons are used; a
        // later press saves the plan and finishes the screen.
        menu(p);
        row(pl, 0).findViewById(R.id.ibtn_add_item).performClick();
        Intent di = nextScreen();
        Activity d = open(di);
        click(d, R.id.btn_save);
        assertEquals("请将信息填写完整", toast());
        type(d, R.id.et_drug_name, "单硝酸异山梨酯");
        click(d, R.id.rl_drug_times);
        // Each choice is stored one above its index: times 1, dose 0 and period 1 come back as
        // "2", "1" and "2".
        pick(1);
        click(d, R.id.rl_drug_dose);
        pick(0);
        click(d, R.id.rl_drug_period);
        pick(1);
        click(d, R.id.btn_save);
        // back() hands the item screen's result to the plan screen p, which adds the drug as row
        // 1.
        back(p, di, d);
        assertEquals("单硝酸异山梨酯", text(row(pl, 1), R.id.tv_item_name));
        tap(pl, 1); // the new drug opened and saved again: still one row and one save
        Intent ai = nextScreen();
        Activity ad = open(ai);
        click(ad, R.id.btn_save);
        back(p, ai, ad);
        // Reopening and saving the drug replaced its row instead of adding one, so the count stays
        // at 5.
        assertEquals(5, count(pl));
        row(pl, 2).findViewById(R.id.ibtn_add_item).performClick(); // an examine added, then deleted: never sent
        Intent xi = nextScreen();
        Activity x = open(xi);
        click(x, R.id.rl_ex_type);
        pick(0);
        click(x, R.id.rl_ex_frequency);
        pick(0);
        click(x, R.id.btn_save);
        back(p, xi, x);
        // The examine row added at index 3 is deleted before the plan is saved, so GetProExamine
        // later returns nothing for pid.
        row(pl, 3).findViewById(R.id.ibtn_delete).performClick();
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
        assertEquals("1 2 1 2", drugs.size() + " " + str(drugs, 0, "times") + " " + str(drugs, 0, "dose") + " " + str(drugs, 0, "period"));
        assertEquals(y + "-06-01T09:05:00", str(list("GetProRevisit", "proID", pid), 0, "visitTime"));
        assertEquals(0, list("GetProExamine", "proID", pid).size());
        // the new template applied to 陈静 from her plans' menu
        ActivityController<PlanHistoryActivity> hc = start(screen(PlanHistoryActivity.class, "2004"));
        await(() -> count(hc.get().findViewById(R.id.lv_plan)) == 2);
        // The plan history menu opens the template chooser for patient 2004.
        menu(hc.get());
        Activity v = open(nextScreen());
        await(() -> count(v.findViewById(R.id.lv_program)) == 5);
        tap(v.findViewById(R.id.lv_program), 4);
        Activity a = open(nextScreen());
        // Picking the template at row 4 closes the chooser as soon as the apply screen opens.
        assertTrue(v.isFinishing());
        await(() -> count(a.findViewById(R.id.lv_program)) == 6);
        menu(a);
        await(a::isFinishing);
        JsonArray hers = list("GetPro", "PatientID", "2004");
        assertEquals(1, hers.size());
        // The copied plan is named by its date and the patient's name, in the form
        // yyyy-MM-dd-陈静的方案.
        assertTrue(str(hers, 0, "proName").matches("\\d{4}-\\d\\d-\\d\\d-陈静的方案"));
        assertEquals("单硝酸异山梨酯", str(list("GetProDrug", "proID", str(hers, 0, "id")), 0, "drugName"));
        // Applying a plan sets the patient's status to "1" on the server and then in the local
        // PatientDBHelper copy.
        await(() -> "1".equals(str(list("GetPatientfordoc", "DoctorID", "1001", "PatientID", "2004"), 0, "status")));
        assertEquals("1", PatientDBHelper.getInstance(a).findByPatientId("2004").getStatus());
        hc.pause().resume();
        await(() -> count(hc.get().findViewById(R.id.lv_plan)) == 3);
        // 张伟's current plan: one drug's dose edited, another drug deleted; the old plan is kept as history
        ActivityController<PlanHistoryActivity> zc = start(screen(PlanHistoryActivity.class, "2001"));
        ListView h = zc.get().findViewById(R.id.lv_plan);
        await(() -> count(h) == 4);
        tap(h, 1);
        Activity c = open(nextScreen());
        ListView cl = c.findViewById(R.id.lv_program);
        await(() -> count(cl) == 9);
        menu(c);
        tap(cl, 1);
        Intent ei = nextScreen();
        Activity e = open(ei);
        assertEquals("氨氯地平", text(e, R.id.et_drug_name));
        click(e, R.id.rl_drug_dose);
        // Dose choice 2 is stored as "3", following the same index-plus-one rule.
        pick(2);
        click(e, R.id.btn_save);
        back(c, ei, e);
        // Deleting the drug at row 2 drops the list from 9 to 8 rows.
        row(cl, 2).findViewById(R.id.ibtn_delete).performClick();
        assertEquals(8, count(cl));
        menu(c);
        await(c::isFinishing);
        drugs = list("GetProDrug", "proID", "7003");
        // Plan 7003 keeps its id and now holds only the edited drug.
        assertEquals("1 氨氯地平 3", drugs.size() + " " + str(drugs, 0, "drugName") + " " + str(drugs, 0, "dose"));
        JsonArray hist = list("GetPro", "PatientID", "2001", "history", "1");
        assertEquals(2, hist.size());
        assertEquals("张伟的方案(原)", str(hist, 1, "proName"));
        drugs = list("GetProDrug", "proID", str(hist, 1, "id"));
        // The copy kept as history, "张伟的方案(原)", still has both drugs with the old dose "1".
        assertEquals("2 1", drugs.size() + " " + str(drugs, 0, "dose"));
        zc.pause().resume();
        await(() -> count(h) == 5);
        // The screen lists history plans in the reverse of the API order: API entry 1 is row 3 and
        // entry 0 is row 4, each with its insertDate's T replaced by a space.
        assertEquals(str(hist, 1, "insertDate").replace('T', ' '), text(row(h, 3), R.id.tv_date));
        assertEquals(str(hist, 0, "insertDate").replace('T', ' '), text(row(h, 4), R.id.tv_date));
        // the new template's drug deleted with the stand-in down: told as not saved
        tap(l, 4);
        Activity f = open(nextScreen());
        ListView fl = f.findViewById(R.id.lv_program);
        await(() -> count(fl) == 6);
        menu(f);
        row(fl, 1).findViewById(R.id.ibtn_delete).performClick();
        stopServer();
        menu(f);
        await(f::isFinishing);
        // The save fails with the server down, yet the screen still finishes and shows the network
        // failure toast.
        assertEquals("网络异常，保存失败", toast());
    }

    @Test
    public void patientSchedule() throws Exception {
        ListView l = open(PatientScheduleActivity.class, extras("id", "2001")).findViewById(R.id.lv_schedule);
        await(() -> count(l) == 2);
        assertEquals("复查心电图 其他", text(row(l, 0), R.id.tv_remark) + " " + text(row(l, 0), R.id.tv_theme));
        assertEquals("测血压-早晚各一次 09:30", text(row(l, 1), R.id.tv_remark) + " " + text(row(l, 1), R.id.tv_time));
        // Only row 1 shows its weekday view; this test checks row 0 for remark and theme only.
        assertEquals(View.VISIBLE, row(l, 1).findViewById(R.id.tv_weekday).getVisibility());
    }
}
