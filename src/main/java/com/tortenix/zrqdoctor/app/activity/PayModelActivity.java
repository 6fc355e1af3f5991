/*
 * Shows the payment module menu and opens the matching sub-screen for each row tapped. The
 * billing-mode row opens PayModelDetailActivity, and the settlement row opens BankCardActivity.
 * initView looks up both rows and sets this activity as their click listener, so onClick gets
 * their taps and switches on the tapped view's id.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.tortenix.common.utils.IntentUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

/**
 * 支付模块
 */
public class PayModelActivity extends BaseActivity {

    private RelativeLayout rl_pay_model;
    private RelativeLayout rl_settlement_modes;
    @Override
    protected int getLayoutId() {
        return R.layout.aty_pay_model;
    }

    @Override
    public void initView() {
        // findViewById finds these rows only once the aty_pay_model layout is set, so the cast and
        // the listener call rely on that layout containing both ids.
        rl_pay_model = (RelativeLayout) findViewById(R.id.rl_pay_model);
        rl_settlement_modes = (RelativeLayout) findViewById(R.id.rl_settlement_modes);
        rl_pay_model.setOnClickListener(this);
        rl_settlement_modes.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_pay_model: //计费模式
            IntentUtil.gotoActivity(this, PayModelDetailActivity.class);
            break;
        case R.id.rl_settlement_modes: //结算方式
            IntentUtil.gotoActivity(this, BankCardActivity.class);
            break;
        // Taps on any other view fall through here and start no screen.
        default:
            break;
        }
    }



}
