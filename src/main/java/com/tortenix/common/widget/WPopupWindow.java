/*
 * A bottom-anchored list popup. Each overload turns its items, given as a string-array resource,
 * an array or a list, into a ListView of plain text rows. The list is shown full width at the
 * bottom of the parent's window. The click listener is attached as given, so the popup stays open
 * after a choice until the caller dismisses it. Two preset menus wrap this list: a title menu
 * taken from a resource array that reports the position, and a date menu that splits its eight
 * rows over three listener callbacks. setUp is shared with ValuePopupWindow.
 */
package com.tortenix.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tortenix.common.R;

import java.util.Arrays;
import java.util.List;

/**
 * 底部弹出的选择列表，选中后由调用者dismiss
 */
public class WPopupWindow extends PopupWindow {

    private final Activity aty;

    public WPopupWindow(Activity aty) {
        super(aty);
        this.aty = aty;
        setUp(this);
    }

    //底部弹出，点外面或返回键关闭
    static void setUp(PopupWindow pop) {
        // Full width and content height make the window a strip across the bottom of the screen.
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus together with a background drawable lets a touch outside the window or the back
        // key dismiss it.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void showListItemChoicePopupWindow(View parent, int arrayRes, AdapterView.OnItemClickListener listener) {
        showListItemChoicePopupWindow(parent, aty.getResources().getStringArray(arrayRes), listener);
    }

    public void showListItemChoicePopupWindow(View parent, String[] items, AdapterView.OnItemClickListener listener) {
        showListItemChoicePopupWindow(parent, Arrays.asList(items), listener);
    }

    public void showListItemChoicePopupWindow(View parent, List<String> items, AdapterView.OnItemClickListener listener) {
        // Closes any list already showing before its content is replaced and shown again.
        dismiss();
        ListView lv = new ListView(aty);
        // simple_list_item_1 shows each string as one text row; the click position is the index
        // into items.
        lv.setAdapter(new ArrayAdapter<>(aty, android.R.layout.simple_list_item_1, items));
        lv.setOnItemClickListener(listener);
        setContentView(lv);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    //日程主题，选项来自R.array.arr_title_choice
    public void showTileChoicePopupWindow(View parent, final OnTitleItemSelectedListener listener) {
        showListItemChoicePopupWindow(parent, R.array.arr_title_choice, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                // The position is passed on as it is, so it indexes R.array.arr_title_choice.
                listener.onTitleItemSelectedListener(position);
            }
        });
    }

    //日程日期：0-5为1/2/6星期后、1/3/6个月后，然后是最近选择的日期和自选日期
    public void showDateChoicePopupWindow(View parent, final OnDateItemSelectedListener listener) {
        String[] items = {"1星期后", "2星期后", "6星期后", "1个月后", "3个月后", "6个月后", "最近选择的日期", "选择日期"};
        showListItemChoicePopupWindow(parent, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                // Positions 0 to 5 are the fixed intervals and are passed on unchanged, e.g. 4
                // means three months. Position 6 is the latest chosen date and 7 is the free
                // choice.
                if (position < 6) {
                    listener.onDateItemSeletedListener(position);
                } else if (position == 6) {
                    listener.onDateLatestDateChoseListener();
                } else {
                    listener.onDateSetClickListener();
                }
            }
        });
    }

    public interface OnTitleItemSelectedListener {
        void onTitleItemSelectedListener(int position);
    }

    public interface OnDateItemSelectedListener {
        void onDateItemSeletedListener(int position);

        void onDateSetClickListener();

        void onDateLatestDateChoseListener();
    }
}
