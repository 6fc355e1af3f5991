/*
 * An option picker with three gender choices. onlyMaleAndFemale removes the last option, 保密,
 * leaving only 男 and 女.
 */
package com.tortenix.common.widget.datepicker.picker;

import android.app.Activity;

/**
 性别选择器
 */
public class SexPicker extends OptionPicker {

    public SexPicker(Activity activity) {
        super(activity, new String[]{
                "男", "女", "保密"
        });
    }

    public void onlyMaleAndFemale() {
        options.remove(options.size() - 1);
    }

}
