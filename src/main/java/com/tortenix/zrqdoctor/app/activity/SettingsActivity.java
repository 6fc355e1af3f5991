/*
 * Settings screen with three entries: change password, new-message notification settings and exit.
 * The first two open their own activities through IntentUtil. Exit calls the app-wide logout with
 * an EMCallBack. On success every activity in WActivityStack is finished and LoginActivity is
 * started; on error a toast shows the returned message. Both handlers post their UI work through
 * runOnUiThread.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.wutl.common.ui.WActivityStack;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

public class SettingsActivity extends BaseActivity {

    private RelativeLayout layout_modify_pwd;
    private RelativeLayout layout_new_msg_notify;
    private Button btn_exit;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_settings;
    }

    @Override
    public void initView() {
        setActionBarTitle("设置");

        layout_modify_pwd = (RelativeLayout) findViewById(R.id.layout_modify_pwd);
        layout_new_msg_notify = (RelativeLayout) findViewById(R.id.layout_new_msg_notify);
        btn_exit = (Button) findViewById(R.id.btn_exit);

        // All three views share this activity as their listener, and onClick tells them apart by
        // view ID.
        layout_modify_pwd.setOnClickListener(this);
        layout_new_msg_notify.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_modify_pwd:
                IntentUtil.gotoActivity(this, ModifyPwdActivity.class);
                break;
            case R.id.layout_new_msg_notify:
                IntentUtil.gotoActivity(this, NewMsgNotifySettingsActivity.class);
                break;
            case R.id.btn_exit:
                logout();
                break;
        }
    }

    /**
     * 登出
     */
    private void logout() {
        // The outcome arrives only through the callback, and the screen stays as it is until one
        // of its handlers runs.
        AppContext.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Every tracked activity is finished first, and the login screen is
                        // started afterwards, so the new login screen is the only one left on top.
                        WActivityStack.create().finishAllActivity();
                        startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // On error the user stays on this screen and sees the message passed to the
                // callback, shown on the main thread like onSuccess's work.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
