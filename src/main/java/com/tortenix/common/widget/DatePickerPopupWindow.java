/*
 * Popup holding a date picker and a 24-hour time picker. Its OK button hands the chosen moment to
 * the listener as a Calendar and closes the popup.
 */
package com.tortenix.common.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.tortenix.common.R;

import java.util.Calendar;

/**
 * 选择日期和时间，确定后回调所选时间
 */
public class DatePickerPopupWindow extends PopupWindow {

    private final Activity aty;
    private final OnDatePickerPopupWindowListener listener;

    public DatePickerPopupWindow(Activity aty, OnDatePickerPopupWindowListener listener) {
        super(aty);
        this.aty = aty;
        this.listener = listener;
        WPopupWindow.setUp(this);
    }

    public void show(Context ctx, View parent) {
        // The layout is inflated anew on each show, so the pickers start from their layout
        // defaults rather than the last choice.
        View v = LayoutInflater.from(aty).inflate(R.layout.popup_date_picker, null);
        final DatePicker dp = (DatePicker) v.findViewById(R.id.popup_date_picker_date);
        final TimePicker tp = (TimePicker) v.findViewById(R.id.popup_date_picker_time);
        tp.setIs24HourView(true);
        v.findViewById(R.id.popup_date_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so they pass straight through;
                // seconds are set to zero.
                cal.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getHour(), tp.getMinute(), 0);
                listener.onDateChose(cal);
                dismiss();
            }
        });
        setContentView(v);
        // Shown at the bottom of the window that parent belongs to.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public interface OnDatePickerPopupWindowListener {
        void onDateChose(Calendar cal);
    }
}
