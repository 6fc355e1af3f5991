/*
 * Shows a month calendar for one patient, marks the days that have blood-sugar readings, and opens
 * the readings for a tapped day. initView builds the calendar, wires the optional toolbar's back
 * and month buttons, and calls getBloodSugarList. The response from that call is reduced by
 * executeList to distinct day strings, which are handed to the calendar. Tapping a day passes that
 * date and the patient id to BloodSugarActivity and finishes this screen.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BloodSugarBean;
import com.tortenix.common.bean.Day;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.ExtendedCalendarView;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DateChoseActivity extends BaseActivity {

    private Toolbar customeToolbar;

    private TextView tv_title;
    private ExtendedCalendarView calendarView;
    private LinearLayout rl_main;
    // 病人id
    private String patientId;

    /**
     * Distinct day strings (date part only) of the readings; this is the list the calendar uses to
     * mark days.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_date_chose;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void initView() {

        // The caller must supply this extra; it is sent with the reading request and passed on
        // when a day is picked.
        patientId = getIntent().getExtras().getString("patientId");

        rl_main = (LinearLayout) findViewById(R.id.rl_main);
        // The calendar is created in code and appended to rl_main rather than inflated from the
        // layout.
        calendarView = new ExtendedCalendarView(this);
        rl_main.addView(calendarView);

        customeToolbar = (Toolbar) findViewById(R.id.ctoolbar);

        if (customeToolbar != null) {
            customeToolbar.setTitle("");
            customeToolbar.setNavigationIcon(R.mipmap.actionbar_back_icon_normal);
            customeToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            tv_title = (TextView) customeToolbar.findViewById(R.id.tv_actionbar_title);
            // Shows the calendar's current year and month; onClick refreshes it after every month
            // change.
            tv_title.setText(DateUtil.getYearMonthStr(calendarView.getCal()));

            // The month buttons get listeners only when the toolbar exists, so onClick handles
            // them only after tv_title has been set.
            findViewById(R.id.ibtn_pre).setOnClickListener(this);
            findViewById(R.id.ibtn_next).setOnClickListener(this);
        }

        getBloodSugarList();
        calendarView.setOnDayClickListener(new ExtendedCalendarView.OnDayClickListener() {
            @Override
            public void onDayClicked(AdapterView<?> adapterView, View view, int i, long l, Day day) {
                Bundle bd = new Bundle();
                // The date is formatted from the tapped day's year, month and day, and sent as
                // "date" with the patient id as "id".
                bd.putString("date",DateUtil.getDate(day.getYear(),day.getMonth(),day.getDay()));
                bd.putString("id",patientId);

                IntentUtil.gotoActivityAndFinish(DateChoseActivity.this,BloodSugarActivity.class,bd);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_pre:
                calendarView.previousMonth();
                tv_title.setText(DateUtil.getYearMonthStr(calendarView.getCal()));
                break;

            case R.id.ibtn_next:
                calendarView.nextMonth();
                tv_title.setText(DateUtil.getYearMonthStr(calendarView.getCal()));
                break;
        }
    }

    private void getBloodSugarList() {
        ZrqRequest request = new ZrqRequest("GetBloodSugarList");
        request.put("PatientID", patientId);
        // Fixed filter values: a constant for abnormal and a very wide time span, so one request
        // asks for the patient's readings across that whole span.
        request.put("abnormal", "-1");
        request.put("startTime", "1970-01-01");
        request.put("endTime", "2050-01-01");

        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed request only runs the base callback, leaving the calendar with no
                // marked days.
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "getBloodSugarList:" + response);

                ResultBean result = JsonUtil.parseJsonObject(response);
                // Result code 1 is the only case handled; the "List" entry holds the readings as a
                // JSON string that Gson turns into beans.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    List<BloodSugarBean> blist = gson.fromJson(
                            (String) result.getData().get("List"),
                            new TypeToken<List<BloodSugarBean>>() {
                            }.getType()
                    );

                    if (blist != null) {
                        executeList(blist);
                    }
                }
            }
        });
    }

    private void executeList(List<BloodSugarBean> blist) {
        for (BloodSugarBean b : blist) {
            // Keeps the part before "T", so a timestamp like "YYYY-MM-DDThh:mm:ss" becomes
            // "YYYY-MM-DD"; several readings on one day add that day only once.
            String simD = b.getCreateDate().split("T")[0];
            if (!list.contains(simD)) {
                list.add(simD);
            }
        }

        calendarView.setListHasDataDate(list);
    }

    @Override
    public void initData() {

    }
}
