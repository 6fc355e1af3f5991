/*
 * Shows ready-made dialogs: a CustomDialog message box, plus date and time pickers that report the
 * choice through the caller's listener.
 */
package com.tortenix.common.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;

public class DialogUtil {

    public static void showMessageDg(Context ctx, String title, String message, CustomDialog.OnClickListener listener) {
        new CustomDialog(ctx, title, message, listener).show();
    }

    /**
     * @param date 初始日期，如 "2015-3-5"
     */
    public static void showDatePickDialog(Context ctx, String date, DatePickerDialog.OnDateSetListener listener) {
        // The string must hold three dash-separated integers. "2015-3-5" gives year 2015, month 3
        // - 1 = 2 because DatePickerDialog counts months from 0, and day 5.
        String[] d = date.split("-");
        new DatePickerDialog(ctx, listener, Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2])).show();
    }

    public static void showTimePickDialog(Context ctx, int hour, int minute, TimePickerDialog.OnTimeSetListener listener) {
        // true selects 24-hour display.
        new TimePickerDialog(ctx, listener, hour, minute, true).show();
    }

    public static void showTimePickDialog(Context ctx, TimePickerDialog.OnTimeSetListener listener) {
        // Preselects the current hour and minute.
        Calendar cal = Calendar.getInstance();
        showTimePickDialog(ctx, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), listener);
    }
}
