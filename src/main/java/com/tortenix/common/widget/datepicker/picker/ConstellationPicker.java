/*
 * An option picker preset with the twelve zodiac sign names, beginning with 水瓶, and the label 座
 * shown with each option.
 */
package com.tortenix.common.widget.datepicker.picker;

import android.app.Activity;

public class ConstellationPicker extends OptionPicker {

    public ConstellationPicker(Activity activity) {
        super(activity, new String[]{
                "水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹",
                "狮子", "处女", "天秤", "天蝎", "射手", "摩羯"
        });
        setLabel("座");
    }
}
