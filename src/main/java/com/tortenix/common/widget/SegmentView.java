/*
 * A two-segment switch shown side by side. It starts with fixed labels, which setSegmentText can
 * replace at index 0 or 1. Selecting a segment, by a tap or by setSelectedAtIndex, paints it white
 * with teal text and paints the other one transparent with white text. A tap also reports the
 * index to the listener. The first segment starts selected.
 */
package com.tortenix.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 两段切换按钮
 */
public class SegmentView extends LinearLayout {

    private final TextView[] segments = new TextView[2];
    private onSegmentViewClickListener listener;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] texts = {"消息", "患者"};
        for (int i = 0; i < 2; i++) {
            final int position = i;
            segments[i] = new TextView(context);
            segments[i].setText(texts[i]);
            segments[i].setGravity(Gravity.CENTER);
            segments[i].setPadding(30, 12, 30, 12);
            segments[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedAtIndex(position);
                    // The listener is called without a null check, so it has to be set before the
                    // first tap.
                    listener.onSegmentViewClick(v, position);
                }
            });
            addView(segments[i]);
        }
        setSelectedAtIndex(0);
    }

    public void setSegmentText(String text, int index) {
        segments[index].setText(text);
    }

    public void setSelectedAtIndex(int index) {
        // An index other than 0 or 1 matches neither segment and leaves both unselected.
        for (int i = 0; i < 2; i++) {
            segments[i].setBackgroundColor(i == index ? Color.WHITE : Color.TRANSPARENT);
            segments[i].setTextColor(i == index ? Color.parseColor("#2bb9b4") : Color.WHITE);
        }
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        this.listener = listener;
    }

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View v, int position);
    }
}
