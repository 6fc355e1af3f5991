package com.tortenix.zrqdoctor.app.widget;

import android.animation.TypeEvaluator;

/**
 * Back-out easing (Penner's easeOutBack): passes the end value a little, then settles on it.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
    private static final float S = 1.70158f;

    // The curve is the same for any duration.
    public void setDuration(float duration) {
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = fraction - 1;
        return (endValue - startValue) * (t * t * ((S + 1) * t + S) + 1) + startValue;
    }
}
