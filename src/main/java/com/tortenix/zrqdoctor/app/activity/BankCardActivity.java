/*
 * A settlement screen that only inflates its layout and sets its title; it loads no data.
 */
package com.tortenix.zrqdoctor.app.activity;

import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

/**
 * 结算方式: 未绑定银行卡
 */
public class BankCardActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.aty_bank_card;
    }

    @Override
    public void initView() {
        setActionBarTitle("结算方式");
    }

    @Override
    public void initData() {

    }
}
