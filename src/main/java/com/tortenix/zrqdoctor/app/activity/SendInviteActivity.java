/*
 * Lets the user type a mobile number and asks the server to send an invitation code to it. The
 * send button goes to sendInvite, which validates the text and only then calls sendInvitationCode.
 * That method posts a SendInvitationCode request carrying the number and the stored doctor ID, and
 * the callback toasts success, the server's message or a default failure text. A number returned
 * by another screen under REQUEST_GET_MOBILE is also written into the input field.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.regex.Pattern;

public class SendInviteActivity extends BaseActivity {

    /**
     * Matched in onActivityResult; a successful result must carry the number as the "key_mobile"
     * extra.
     */
    private static final int REQUEST_GET_MOBILE = 21;
    private EditText et_mobile;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_send_invite;
    }

    @Override
    public void initView() {
        setActionBarTitle("发送邀请码");

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        // The activity is the listener itself, so onClick dispatches on the view ID.
        findViewById(R.id.btn_send).setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendInvite();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GET_MOBILE) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the returned Intent and its extras are read without a null check.
                String mobile = data.getExtras().getString("key_mobile");
                et_mobile.setText(mobile);
            }
        }
    }

    /**
     * 发送邀请
     */
    private void sendInvite() {
        String mobile = et_mobile.getText().toString();
        // The empty check runs first so the empty case gets its own toast; isPhone also rejects
        // empty input.
        if (StringUtils.isEmpty(mobile)) {
            Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!isPhone(mobile)) {
            Toast.makeText(this, "电话号码输入错误", Toast.LENGTH_SHORT).show();
        } else {
            sendInvitationCode(mobile);
        }
    }

    /**
     * 发送邀请码
     */
    private void sendInvitationCode(final String mobile) {
        ZrqRequest request = new ZrqRequest("SendInvitationCode");
        request.put("Mobile", mobile);
        // The doctor ID comes from the app's stored values and falls back to "0" when none is
        // stored.
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));

        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(SendInviteActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                // A result code of 1 means success; any other code shows the server's message, or
                // a default text when that message is empty.
                if (result.getResultCode() == 1) {
                    Toast.makeText(SendInviteActivity.this, "发送邀请码成功", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = result.getMsg();
                    if (StringUtils.isEmpty(msg)) {
                        msg = "发送邀请码失败，请重新发送";
                    }
                    Toast.makeText(SendInviteActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 判断是否是手机号
     */
    private boolean isPhone(CharSequence phoneNum) {
        // Matches exactly 11 digits starting with 1: "13812345678" passes, "23812345678" and the
        // 10-digit "1381234567" fail. Surrounding spaces are not trimmed, so they make the match
        // fail.
        Pattern phone = Pattern.compile("^(1[0-9][0-9])\\d{8}$");
        if (StringUtils.isEmpty(phoneNum)) return false;
        return phone.matcher(phoneNum).matches();
    }
}
