/*
 * Lists the billing options and opens AddedValueActivity for three of them. It tells that screen
 * which option was chosen through an int extra stored under ADDED_VALUE_TYPE: 1 for phone and text
 * consultation, 2 for per-use billing, and 3 for monthly unlimited billing. initView sets this
 * activity as the click listener for six views, but onClick starts a screen for only those three
 * ids.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenix.common.utils.IntentUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

/**
 * 计费模式详情
 */
public class PayModelDetailActivity extends BaseActivity {
    /**
     * Bundle key under which onClick stores the chosen billing mode number, from 1 to 3, for
     * AddedValueActivity.
     */
    public static final String ADDED_VALUE_TYPE = "added_value_type";
    
    private RelativeLayout rl_newpatient_freeday;   //新患者免费服务
    private RelativeLayout rl_telphone_consult;     //电话图文咨询
    private RelativeLayout rl_per_count;    //按次计费
    private RelativeLayout rl_cost_month;   //包月无限制计费
    private TextView tv_attestation_now;    //立即认证
    private RelativeLayout rl_pay_function_introduce;   //计费功能介绍
    @Override
    protected int getLayoutId() {
        return R.layout.aty_pay_model_detail;
    }

    @Override
    public void initView() {
        rl_newpatient_freeday = (RelativeLayout) findViewById(R.id.rl_newpatient_freeday);
        rl_telphone_consult = (RelativeLayout) findViewById(R.id.rl_telphone_consult);
        rl_per_count = (RelativeLayout) findViewById(R.id.rl_per_count);
        rl_cost_month = (RelativeLayout) findViewById(R.id.rl_cost_month);
        rl_pay_function_introduce = (RelativeLayout) findViewById(R.id.rl_pay_function_introduce);
        tv_attestation_now = (TextView) findViewById(R.id.tv_attestation_now);
        
        rl_newpatient_freeday.setOnClickListener(this);
        rl_telphone_consult.setOnClickListener(this);
        rl_per_count.setOnClickListener(this);
        rl_cost_month.setOnClickListener(this);
        rl_pay_function_introduce.setOnClickListener(this);
        tv_attestation_now.setOnClickListener(this);
    }

    @Override
    public void initData() {
        
    }

    @Override
    public void onClick(View v) {
        // Taps on the free-service row, the feature-introduction row and the verify-now text have
        // no case here, so they reach the default branch.
        switch (v.getId()) {
        case R.id.rl_telphone_consult: //电话图文咨询
            // Each case builds its own Bundle, so only that row's mode number is passed. For
            // example, tapping the per-use row puts 2 under ADDED_VALUE_TYPE before
            // AddedValueActivity starts.
            Bundle bd1 = new Bundle();
            bd1.putInt(ADDED_VALUE_TYPE, 1);
            IntentUtil.gotoActivity(this, AddedValueActivity.class, bd1);
            break;
        case R.id.rl_per_count: //按次计费
            Bundle bd2 = new Bundle();
            bd2.putInt(ADDED_VALUE_TYPE, 2);
            IntentUtil.gotoActivity(this, AddedValueActivity.class, bd2);
            break;
        case R.id.rl_cost_month: //包月无限制计费
            Bundle bd3 = new Bundle();
            bd3.putInt(ADDED_VALUE_TYPE, 3);
            IntentUtil.gotoActivity(this, AddedValueActivity.class, bd3);
            break;
        default:
            break;
        }
    }



}
