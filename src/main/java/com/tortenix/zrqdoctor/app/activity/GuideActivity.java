/*
 * Runs no screen of its own: initData clears the first-start flag and then opens the login screen,
 * or the main screen when a login is recorded, using IntentUtil.gotoActivityAndFinish.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.view.View;

import com.tortenix.common.utils.IntentUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

public class GuideActivity extends
                          BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.aty_guide;
    }

    @Override
    public void onClick(
                        View v) {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        AppContext.set("KEY_FRIST_START", false);
        // Defaults to false, so without a stored login flag the login screen opens.
        boolean isLogined = AppContext.get("KEY_HAS_LOGIN", false);
        if (!isLogined) {
            IntentUtil.gotoActivityAndFinish(this, LoginActivity.class);
        } else {
            IntentUtil.gotoActivityAndFinish(this, MainActivity.class);

        }
    }

}
