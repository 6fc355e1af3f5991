package com.tortenix.zrqdoctor.app.widget;

import android.animation.TypeEvaluator;

/**
 * Back-out easing (Penner's easeOutBack over duration d): passes the end value a little, then
 * settles on it.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
    private static final float S = 1.70158f;
    private float duration;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float d = duration, t = fraction * d, c = endValue - startValue;
        t = t / d - 1;
        return c * (t * t * ((S + 1) * t + S) + 1) + startValue;
    }
}
