/*
 * A bottom popup with a title, one or two NumberPicker wheels and a save button. The button
 * reports the wheel values to a listener and then closes the popup. Both public methods pack each
 * wheel as a triple of min, max and offset into one varargs array, and show reads it three values
 * at a time. The starting value is min plus the offset, e.g. min 30 and def 5 start at 35. Width,
 * focus and background come from WPopupWindow.setUp.
 */
package com.tortenix.common.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 一个或两个数值滚轮加保存按钮；初始值为 最小值+def
 */
public class ValuePopupWindow extends PopupWindow {

    private final Activity aty;

    public ValuePopupWindow(Activity aty) {
        super(aty);
        this.aty = aty;
        WPopupWindow.setUp(this);
    }

    public void showSingle(Context ctx, View parent, String title, int min, int max, int def, OnValuePopupWindowListener listener) {
        show(parent, title, listener, min, max, def);
    }

    public void showTwoWheel(Context ctx, View parent, String title, int min1, int max1, int def1,
                             int min2, int max2, int def2, OnValuePopupWindowListener listener) {
        show(parent, title, listener, min1, max1, def1, min2, max2, def2);
    }

    //wheels: 每个滚轮依次为 最小值,最大值,def
    private void show(View parent, String title, final OnValuePopupWindowListener listener, int... wheels) {
        LinearLayout root = new LinearLayout(aty);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tv = new TextView(aty);
        tv.setText(title);
        root.addView(tv);
        LinearLayout row = new LinearLayout(aty);
        root.addView(row);
        final NumberPicker[] pickers = new NumberPicker[2];
        // wheels.length / 3 is the wheel count: 1 from showSingle and 2 from showTwoWheel, which
        // matches the two slots of pickers.
        for (int i = 0; i < wheels.length / 3; i++) {
            pickers[i] = new NumberPicker(aty);
            pickers[i].setMinValue(wheels[i * 3]);
            pickers[i].setMaxValue(wheels[i * 3 + 1]);
            // The offset is added to the minimum, so def 0 starts the wheel on its lowest value.
            pickers[i].setValue(wheels[i * 3] + wheels[i * 3 + 2]);
            row.addView(pickers[i]);
        }
        Button btn = new Button(aty);
        btn.setText("保存");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single wheel the second slot stays null and value2 is reported as 0.
                listener.onValuePopupSave(pickers[0].getValue(), pickers[1] == null ? 0 : pickers[1].getValue());
                dismiss();
            }
        });
        root.addView(btn);
        // The content is rebuilt on every show, so one instance can be shown again with other
        // wheels.
        setContentView(root);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public interface OnValuePopupWindowListener {
        void onValuePopupSave(int value1, int value2);
    }
}
