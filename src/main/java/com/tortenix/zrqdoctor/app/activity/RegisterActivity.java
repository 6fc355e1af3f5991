/*
 * Activity whose initView and initData hooks are both empty, so it sets nothing up.
 */
package com.tortenix.zrqdoctor.app.activity;

import com.tortenix.zrqdoctor.app.base.BaseActivity;

/***
 * 注册页
 *
 */
public class RegisterActivity extends BaseActivity {

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}
}
