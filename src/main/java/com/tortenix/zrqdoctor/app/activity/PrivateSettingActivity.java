/*
 * Shows the privacy screen from aty_private_setting titled "隐私". Its click and data hooks are
 * empty here.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.view.View;

import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

/**
 * 隐私设置
 */
public class PrivateSettingActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.aty_private_setting;
    }

    @Override
    public void initView() {
        setActionBarTitle("隐私");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {

    }
}
