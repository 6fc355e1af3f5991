/*
 * The About screen shows the app version, opens a bundled disclaimer page, or sends the official
 * website to an external viewer. The overrides give BaseActivity its layout and title. initView
 * looks up the views and registers this activity as the click handler for both rows.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wutl.common.utils.SystemTool;
import com.tortenix.common.activity.ShowWebView;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {
    private TextView tv_app_version;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_about;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.mine_about;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);

        tv_app_version.setText(SystemTool.getAppVersionName(this));
        // Both rows share onClick, which chooses what to do by view id.
        findViewById(R.id.rl_disclaimer).setOnClickListener(this);
        findViewById(R.id.rl_offical_website).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_disclaimer:
                Bundle bd = new Bundle();
                // A local asset page is passed under the "key_url" extra for ShowWebView to load.
                bd.putString("key_url", "file:///android_asset/auth_doctor.html");
                IntentUtil.gotoActivity(this, ShowWebView.class, bd);
                break;
            case R.id.rl_offical_website:
                Uri uri = Uri.parse("http://www.companysite.example");
                // ACTION_VIEW lets the system choose an app for the address. If no app can handle
                // it, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }
}
