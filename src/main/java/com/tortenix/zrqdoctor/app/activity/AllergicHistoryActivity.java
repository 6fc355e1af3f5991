/*
 * Only inflates its layout. Its view setup and data loading are empty.
 */
package com.tortenix.zrqdoctor.app.activity;

import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

/**
 * 过敏史
 */
public class AllergicHistoryActivity extends BaseActivity{

	@Override
	protected int getLayoutId() {
		return R.layout.aty_allergic_history;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
	}

}
