// Stand-in for the wutl common library's DensityUtils.
package com.wutl.common.utils;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context c, float dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenW(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }
}
