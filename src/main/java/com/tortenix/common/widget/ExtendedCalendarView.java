/*
 * Month grid built in code with seven columns: a row of weekday names, blank cells before the 1st,
 * then one Day per date. One Calendar tracks the shown month, and each navigation call or new date
 * list rebuilds the cell list and adapter. Dates found in the data list get a filled background,
 * and taps on real dates go to the listener.
 */
package com.tortenix.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tortenix.common.bean.Day;
import com.tortenix.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历：首行为星期，有数据的日期（yyyy-MM-dd）高亮，点击日期回调
 */
public class ExtendedCalendarView extends GridView {

    private static final String WEEK = "日一二三四五六";
    private final Calendar cal = Calendar.getInstance();
    /**
     * One entry per grid cell; header and leading blank cells hold null.
     */
    private final List<Day> days = new ArrayList<>();
    private List<String> dataDates = new ArrayList<>();
    private OnDayClickListener listener;

    public ExtendedCalendarView(Context context) {
        super(context);
        setNumColumns(7);
        // Pinning to the 1st makes DAY_OF_WEEK give the month's first weekday. It also stops month
        // steps from clamping, as a 31st would when moved into February.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and blank cells are null, so taps on them are ignored.
                if (days.get(position) != null) {
                    listener.onDayClicked(parent, view, position, id, days.get(position));
                }
            }
        });
        refresh();
    }

    /**
     * Returns the live Calendar; changing it directly does not redraw until nextMonth,
     * previousMonth or setListHasDataDate runs.
     */
    public Calendar getCal() {
        return cal;
    }

    public void nextMonth() {
        cal.add(Calendar.MONTH, 1);
        refresh();
    }

    public void previousMonth() {
        cal.add(Calendar.MONTH, -1);
        refresh();
    }

    public void setListHasDataDate(List<String> dates) {
        dataDates = dates;
        refresh();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    //前7格是星期，再空出1号之前的格子
    private void refresh() {
        days.clear();
        // Adds 6 + DAY_OF_WEEK nulls. March 2016 begins on a Tuesday (3), giving 9 cells: 7
        // headers plus 2 blanks, which puts the 1st in the Tuesday column.
        for (int i = 1; i < 7 + cal.get(Calendar.DAY_OF_WEEK); i++) {
            days.add(null);
        }
        for (int i = 1; i <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            days.add(new Day(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, i));
        }
        setAdapter(new ArrayAdapter<Day>(getContext(), 0, days) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 20, 0, 20);
                Day day = getItem(position);
                if (position < 7) {
                    tv.setText(WEEK.substring(position, position + 1));
                } else if (day != null) {
                    tv.setText("" + day.getDay());
                    // Matches only zero-padded strings like "2016-03-05", the form
                    // DateUtil.getDate builds.
                    if (dataDates.contains(DateUtil.getDate(day.getYear(), day.getMonth(), day.getDay()))) {
                        tv.setBackgroundColor(Color.parseColor("#2bb9b4"));
                        tv.setTextColor(Color.WHITE);
                    }
                }
                return tv;
            }
        });
    }

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapterView, View view, int position, long id, Day day);
    }
}
