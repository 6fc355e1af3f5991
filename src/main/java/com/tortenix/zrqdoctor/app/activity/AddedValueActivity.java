/*
 * Shows the added-value screen titled by the billing type passed as a 1-based int extra, so 2
 * selects index 1; a value outside 1 to 3 throws.
 */
package com.tortenix.zrqdoctor.app.activity;

import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

/**
 * 增值服务: 显示所选计费类型 (1 电话图文咨询, 2 按次计费, 3 包月无限制计费), 未开通
 */
public class AddedValueActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.aty_added_value;
    }

    @Override
    public void initView() {
        String[] types = {"电话图文咨询", "按次计费", "包月无限制计费"};
        setActionBarTitle(types[getIntent().getExtras().getInt(PayModelDetailActivity.ADDED_VALUE_TYPE) - 1]);
    }

    @Override
    public void initData() {

    }
}
