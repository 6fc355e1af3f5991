/*
 * Lets a doctor create a new schedule reminder, or edit, save and delete an existing one,
 * depending on the boolean KEY_NEW extra. When editing, initView fills the form and the request
 * fields from the ScheduleBean extra. The click handlers then update the visible labels together
 * with the shared timebean, the before minute count and patientId. On the toolbar save item,
 * preSave copies the form into the request fields, and then saveSchedule or modifySchedule posts a
 * SaveRemind request; the delete button posts DeleteRemind. Server results only show toasts,
 * except a successful delete, which also finishes the screen.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.bean.TimeBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

/**
 * 编辑日程
 *
 */
public class ScheduleEditActivity extends BaseActivity {

    private EditText et_theme;
    private TextView tv_date;
    private TextView tv_time;
    private TextView tv_patient_name;
    private CheckBox cb_remind_me;
    private CheckBox cb_remind_patient;
    private TextView tv_remind_advance;
    private EditText et_remark;
    private Button btn_delete_schedule;
    /**
     * True when the launching intent asks for a new schedule. It hides the delete button and makes
     * the save item call saveSchedule instead of modifySchedule.
     */
    private boolean isNew = false;
    private WPopupWindow popupWindow;
    /**
     * The six-slot array is replaced in initView by the arr_title_choice resource. The theme popup
     * indexes it by the tapped position.
     */
    private String[] arr_title = new String[6];
    /**
     * In edit mode this is the schedule read from the KEY_BEAN extra. For a new schedule it is an
     * empty ScheduleBean that the rest of the class does not read.
     */
    private ScheduleBean bean;
    /**
     * These five values go into the SaveRemind request. Edit mode seeds them from the bean, but
     * preSave overwrites every one of them from the form before either save method runs.
     */
    private String remindTime;
    private String shouldDoTime;
    private String title;
    private String remark = " ";
    /**
     * Encodes who gets reminded: "0" both, "1" patient only, "2" doctor only, "-1" nobody.
     * saveSchedule refuses to send "-1".
     */
    private String checkType = "-1";
    /**
     * Set from the patient extra in edit mode or from the patient list result. While it is null,
     * the PatientID parameter is left out of the request.
     */
    private String patientId;
    /**
     * Filled only in edit mode. modifySchedule sends id, sourceId and oldCheckType, and
     * deleteSchedule sends id. oldCheckType keeps the check type loaded at start even after
     * preSave changes checkType.
     */
    private String id;
    private String sourceId;
    private String oldCheckType;
    /**
     * Reminder lead in minutes. The popup sets 0, 30, 60, 120, 1440 or 2880; in edit mode it
     * starts as the measured gap between remind and due time. preSave passes it to
     * DateUtil.appendMim.
     */
    private long before = 0;
    /**
     * Accumulates the chosen date and time. The date and time handlers write to it separately, and
     * preSave turns it into shouldDoTime and remindTime.
     */
    private TimeBean timebean = new TimeBean();
    public static final String KEY_NEW = "key_new";
    public static final String KEY_BEAN = "key_bean";
    /**
     * Request code for the patient list screen; onActivityResult accepts a result only with this
     * code.
     */
    public static final int REQUEST_GET_PATIENT = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_schedule_edit;
    }

    @Override
    public void initView() {
        // The flag is read through getExtras(), so the launching intent must carry extras. A
        // missing KEY_NEW reads as false, which means edit mode.
        isNew = getIntent().getExtras().getBoolean(KEY_NEW);
        if (isNew) {
            setActionBarTitle("新增日程");
        } else {
            setActionBarTitle("修改日程");
        }
        et_theme = (EditText) findViewById(R.id.et_theme);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
        cb_remind_me = (CheckBox) findViewById(R.id.cb_remind_me);
        cb_remind_patient = (CheckBox) findViewById(R.id.cb_remind_patient);
        tv_remind_advance = (TextView) findViewById(R.id.tv_remind_advance);
        et_remark = (EditText) findViewById(R.id.et_remark);
        btn_delete_schedule = (Button) findViewById(R.id.btn_delete_schedule);
        findViewById(R.id.ibtn_show_theme).setOnClickListener(this);
        findViewById(R.id.ibtn_show_date).setOnClickListener(this);
        findViewById(R.id.ibtn_show_time).setOnClickListener(this);
        findViewById(R.id.rl_patient_name).setOnClickListener(this);
        findViewById(R.id.rl_remind_before).setOnClickListener(this);
        btn_delete_schedule.setOnClickListener(this);
        popupWindow = new WPopupWindow(this);
        // Replaces the placeholder array with the title choices the theme popup shows.
        arr_title = AppContext.resources().getStringArray(R.array.arr_title_choice);
        if (isNew) {
            // Delete is hidden because a new schedule has no id to send to DeleteRemind.
            btn_delete_schedule.setVisibility(View.GONE);
            bean = new ScheduleBean();
        } else {
            // Edit mode needs a ScheduleBean under KEY_BEAN. Its values are copied into the fields
            // so that saving without changes resends them.
            bean = (ScheduleBean) getIntent().getExtras().getSerializable(KEY_BEAN);
            remindTime = bean.getRemindTime();
            shouldDoTime = bean.getShouldDoTime();
            title = bean.getTitle();
            remark = bean.getRemark();
            checkType = bean.getCheckType();
            id = bean.getId();
            sourceId = bean.getSourceID();
            oldCheckType = bean.getCheckType();
            et_theme.setText("" + bean.getTitle());
            et_remark.setText(bean.getRemark());
            // These two strings feed both the labels and, further down, the seeding of timebean.
            String date = DateUtil.getSimpleDateComcat(bean.getShouldDoTime());
            String time = DateUtil.getSimpleTime(bean.getShouldDoTime());
            tv_date.setText("" + date);
            tv_time.setText("" + time);
            // Dividing by 60 * 1000 turns a millisecond gap into minutes, e.g. 3,600,000 becomes
            // 60 and selects the 1-hour label. A gap not in the list shows the no-lead label but
            // keeps its own value in before.
            before = DateUtil.getLongBetween(bean.getRemindTime(), bean.getShouldDoTime()) / (60 * 1000);
            if (before == 30) {
                tv_remind_advance.setText("提前30分钟");
            } else if (before == 60) {
                tv_remind_advance.setText("提前1小时");
            } else if (before == 60 * 2) {
                tv_remind_advance.setText("提前2小时");
            } else if (before == 60 * 24) {
                tv_remind_advance.setText("提前1天");
            } else if (before == 60 * 24 * 2) {
                tv_remind_advance.setText("提前2天");
            } else {
                tv_remind_advance.setText("不提前");
            }

            // Reverses the preSave mapping. "-1" or any other value leaves both boxes unchecked;
            // the check type must not be null here.
            if (bean.getCheckType().equals("0")) {
                cb_remind_me.setChecked(true);
                cb_remind_patient.setChecked(true);
            } else if (bean.getCheckType().equals("1")) {
                cb_remind_patient.setChecked(true);
            } else if (bean.getCheckType().equals("2")) {
                cb_remind_me.setChecked(true);
            }
            //---------patient-----------
            String patientAccount = getIntent().getExtras().getString("patient");
            // The patient extra holds an account, which is looked up in the local patient database
            // to get the id and nickname.
            if (patientAccount != null) {
                Patient pb = PatientDBHelper.getInstance(this).findByPatientAccout(patientAccount);
                patientId = pb.getPatientId();
                tv_patient_name.setText(pb.getNickname());
            }
            // The date label is split on "-" into year, month and day, and the time on ":" into
            // hour and minute, with seconds set to 0. This way, saving without picking again keeps
            // the stored date and time. The date string must therefore have three parts.
            String[] dates = date.split("-");
            timebean.setDate(StringUtils.toInt(dates[0]), StringUtils.toInt(dates[1]), StringUtils.toInt(dates[2]));
            String[] times = time.split(":");
            timebean.setTime(StringUtils.toInt(times[0]), StringUtils.toInt(times[1]), 0);

        }

        toolbar.inflateMenu(R.menu.addtion);
        toolbar.getMenu().getItem(0).setTitle("保存");
        // The handler returns true for the save item even when fields are missing, so the click
        // counts as handled either way.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean flag = false;
                if (item.getItemId() == R.id.item_addtion) {
                    // Only checks that the theme, date and time labels are not empty. The date
                    // label may hold relative text such as a weeks-later choice, because saving
                    // reads timebean, not the label.
                    if (StringUtils.isEmpty(et_theme.getText().toString())
                            || StringUtils.isEmpty(tv_date.getText().toString())
                            || StringUtils.isEmpty(tv_time.getText().toString())) {
                        Toast.makeText(ScheduleEditActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
                    } else {
                        // preSave must run first because both save methods send the fields it
                        // fills.
                        preSave();
                        if (isNew) {
                            saveSchedule();
                        } else {
                            modifySchedule();
                        }
                    }

                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Each chooser branch writes both a label and the matching state field (timebean, before,
        // patientId or the theme text).
        switch (v.getId()) {
            case R.id.ibtn_show_theme:
                // Picking a title copies arr_title[position] into the theme box, where the user
                // can still edit it.
                popupWindow.showTileChoicePopupWindow(getWindow().getDecorView(), new WPopupWindow.OnTitleItemSelectedListener() {
                    @Override
                    public void onTitleItemSelectedListener(int position) {
                        et_theme.setText(arr_title[position]);
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.ibtn_show_date:
                // The date popup offers three routes: an exact date from a picker, a fixed offset
                // from today, or the last chosen date kept in AppContext.
                popupWindow.showDateChoicePopupWindow(getWindow().getDecorView(), new WPopupWindow.OnDateItemSelectedListener() {
                    @Override
                    public void onDateSetClickListener() {
                        popupWindow.dismiss();
                        // The picker always opens on 1970-1-1, whatever date is already chosen.
                        DialogUtil.showDatePickDialog(ScheduleEditActivity.this, "1970-1-1", new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // the picker's month is 0-based, the time bean's is 1-based
                                timebean.setDate(year, monthOfYear + 1, dayOfMonth);
                                tv_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        });

                    }

                    @Override
                    public void onDateItemSeletedListener(int positioin) {
                        popupWindow.dismiss();
                        // tmp starts as three zeros, so a position outside 0 to 5 hands zeros to
                        // setDate.
                        int[] tmp = new int[3];
                        switch (positioin) {
                            case 0:
                                tv_date.setText("1星期后");
                                // Week choices add 7, 14 or 42 days, while month choices use
                                // currentAppendMonths. Both results are read as year, month, day.
                                tmp = DateUtil.currentAppendDays(7);
                                break;
                            case 1:
                                tv_date.setText("2星期后");
                                tmp = DateUtil.currentAppendDays(7 * 2);
                                break;
                            case 2:
                                tv_date.setText("6星期后");
                                tmp = DateUtil.currentAppendDays(7 * 6);
                                break;
                            case 3:
                                tv_date.setText("1个月后");
                                tmp = DateUtil.currentAppendMonths(1);
                                break;
                            case 4:
                                tv_date.setText("3个月后");
                                tmp = DateUtil.currentAppendMonths(3);
                                break;
                            case 5:
                                tv_date.setText("6个月后");
                                tmp = DateUtil.currentAppendMonths(6);
                                break;
                        }
                        timebean.setDate(tmp[0], tmp[1], tmp[2]);
                    }

                    @Override
                    public void onDateLatestDateChoseListener() {
                        // The stored string is read twice, once for the label and once for
                        // splitting. The fallbacks 1970, 1 and 1 apply to any part that does not
                        // parse as a number.
                        tv_date.setText(AppContext.get("key_schedule_chose_lastest", "1970-01-01"));
                        String[] latest = AppContext.get("key_schedule_chose_lastest", "1970-01-01").split("-");
                        timebean.setDate(StringUtils.toInt(latest[0], 1970), StringUtils.toInt(latest[1], 1), StringUtils.toInt(latest[2], 1));
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.ibtn_show_time:
                // The dialog always opens at 9:30, whatever time is already chosen.
                DialogUtil.showTimePickDialog(this, 9, 30, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        timebean.setTime(hourOfDay, minute, 0);
                        // The label joins the raw numbers, so 9:05 shows as "9:5", while timebean
                        // gets the hour and minute with seconds 0.
                        tv_time.setText(hourOfDay + ":" + minute);

                    }
                });
                break;
            case R.id.rl_patient_name:
                // Opens the patient list in schedule mode; the chosen patient comes back through
                // onActivityResult.
                Bundle bd = new Bundle();
                bd.putInt("key_type", PatientListActivity.TYPE_SCHEDULE);
                IntentUtil.gotoActivityForResult(this, PatientListActivity.class, bd, REQUEST_GET_PATIENT);
                break;
            case R.id.rl_remind_before:
                popupWindow.showListItemChoicePopupWindow(getWindow().getDecorView(), R.array.arr_remind_before, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The label comes from the same array the popup lists, so the positions in
                        // the switch below follow that array's order.
                        tv_remind_advance.setText(getResources().getStringArray(R.array.arr_remind_before)[position]);
                        // Position to minutes: 0 none, 1 is 30, 2 is 60, 3 is 120, 4 is one day
                        // (1440), 5 is two days (2880).
                        switch (position) {
                            case 0:
                                before = 0;
                                break;
                            case 1:
                                before = 30;
                                break;
                            case 2:
                                before = 60;
                                break;
                            case 3:
                                before = 60 * 2;
                                break;
                            case 4:
                                before = 60 * 24;
                                break;
                            case 5:
                                before = 2 * 60 * 24;
                                break;
                        }
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.btn_delete_schedule:
                // Reachable only in edit mode, because the button is hidden for new schedules.
                deleteSchedule();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or other result leaves patientId and the label unchanged.
        if (requestCode == REQUEST_GET_PATIENT && resultCode == RESULT_OK) {
            // The patient list is expected to return both nickname and patientId extras.
            String nickname = data.getExtras().getString("nickname");
            patientId = data.getExtras().getString("patientId");
            tv_patient_name.setText(nickname);
        }
    }

    //保存前，先获取各个数据
    private void preSave() {
        // The date and time labels are not read here. shouldDoTime and remindTime come from
        // timebean and before, so any part never chosen goes to DateUtil as timebean holds it.
        title = et_theme.getText().toString();
        shouldDoTime = DateUtil.comcatTime(timebean);
        // The minute lead is cast to int and passed to appendMim, e.g. 60 for the 1-hour choice.
        remindTime = DateUtil.appendMim(timebean, (int) before);
        remark = et_remark.getText().toString();
        // Two checkboxes give four codes: both checked "0", doctor only "2", patient only "1",
        // neither "-1".
        if (cb_remind_me.isChecked()) {
            if (cb_remind_patient.isChecked()) {
                checkType = "0";
            } else {
                checkType = "2";
            }
        } else {
            if (cb_remind_patient.isChecked()) {
                checkType = "1";
            } else {
                checkType = "-1";
            }
        }

    }

    private void saveSchedule() {
        // Checks run in the order title, remind time, recipient. The first failure shows its toast
        // and nothing is sent.
        if (StringUtils.isEmpty(title)) {
            Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(remindTime)) {
            Toast.makeText(this, "请选择提醒日期和时间", Toast.LENGTH_SHORT).show();
        } else if (checkType.equalsIgnoreCase("-1")) {
            Toast.makeText(this, "请选择提醒对象", Toast.LENGTH_SHORT).show();
        } else {
            ZrqRequest request = new ZrqRequest("SaveRemind");
            // The doctor id comes from AppContext, with "0" as the fallback.
            request.put("drid", AppContext.get("key_doctor_id", "0"));
            if (patientId != null) {
                request.put("PatientID", patientId);
            }
            request.put("remindTime", remindTime);
            request.put("shouldDoTime", shouldDoTime);
            request.put("title", title);
            request.put("remark", remark);
            request.put("checkType", checkType);
            // Success and failure only show toasts; the screen stays open after a save.
            httpUtil.post(request, new HttpCallBack() {
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    Toast.makeText(ScheduleEditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    WLog.log("api", "saveSchedule:" + t);
                    ResultBean result = JsonUtil.parseJsonObject(t);
                    // A result code of 1 means success; any other code shows the failure toast.
                    if (result.getResultCode() == 1) {
                        Toast.makeText(ScheduleEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ScheduleEditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    private void modifySchedule() {
        // Uses the same SaveRemind action as saveSchedule, with the record ID, sourceID and
        // original check type added. It runs none of saveSchedule's field checks, so a checkType
        // of "-1" is sent as is.
        ZrqRequest request = new ZrqRequest("SaveRemind");
        request.put("drid", AppContext.get("key_doctor_id", "0"));
        if (patientId != null) {
            request.put("PatientID", patientId);
        }
        request.put("remindTime", remindTime);
        request.put("shouldDoTime", shouldDoTime);
        request.put("title", title);
        request.put("remark", remark);
        request.put("checkType", checkType);
        request.put("ID", id);
        request.put("sourceID", sourceId);
        request.put("oldCheckType", oldCheckType);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(ScheduleEditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "success:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode() == 1) {
                    Toast.makeText(ScheduleEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ScheduleEditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void deleteSchedule() {
        // Sends only the id that was loaded from the bean.
        ZrqRequest request = new ZrqRequest("DeleteRemind");
        request.put("ID", id);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(ScheduleEditActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "success:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                // Only a result code of 1 closes the screen; on any other result the form stays
                // open.
                if (result.getResultCode() == 1) {
                    Toast.makeText(ScheduleEditActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ScheduleEditActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
