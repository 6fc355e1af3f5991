/*
 * An ImageView that zooms the whole view through its own scale properties, not through an image
 * matrix. Every touch goes to a pinch detector and to a double-tap detector. A pinch scales around
 * the fingers' focus, clamped to the range 1 to 4. A double tap zooms around the tap point to 2,
 * or back to 1.
 */
package com.tortenix.easemob.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的ImageView：双指缩放（1-4倍），双击在1倍和2倍间切换
 */
public class PhotoView extends ImageView {

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                // Scaling builds on the current scale: at 1.5 a factor of 1.2 gives 1.8, and a
                // pinch that would reach 5 stops at 4.
                zoom(Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor())));
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setPivotX(e.getX());
                setPivotY(e.getY());
                // Any zoom above 1, from a pinch or a tap, resets to 1; only at exactly 1 does a
                // double tap go to 2.
                zoom(getScaleX() > 1f ? 1f : 2f);
                return true;
            }
        });
    }

    private void zoom(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so both detectors also receive the later move
        // and up events.
        return true;
    }
}
