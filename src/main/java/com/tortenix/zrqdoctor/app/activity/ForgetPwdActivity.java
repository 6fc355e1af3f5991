/*
 * Requests a new password for a mobile number by posting the entered number as a ForgetPwd
 * request. A toast reports each outcome. On success it says the new password was sent to the
 * phone. On a rejected request it shows the server's "Msg", or a generic retry message when that
 * is empty. On a network failure it shows "网络异常".
 */
package com.tortenix.zrqdoctor.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

public class ForgetPwdActivity extends
                              BaseActivity {
    private EditText etMobiel;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_forget_pwd;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setActionBarTitle("忘记密码");
        etMobiel = (EditText) findViewById(R.id.et_mobile);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            sendMobile();
        }
    }

    private void sendMobile() {
        // Only emptiness is checked, and the number's format is not validated here.
        if (StringUtils.isEmpty(etMobiel.getText().toString())) {
            Toast.makeText(ForgetPwdActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        ZrqRequest request = new ZrqRequest("ForgetPwd");
        request.put("Mobile", etMobiel.getText().toString());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                // Result code 1 is the only success. Any other code takes the failure branch.
                if (result.getResultCode() == 1) {
                    Toast.makeText(ForgetPwdActivity.this, "新密码已发送至您的手机，请注意查收",
                            Toast.LENGTH_SHORT).show();

                } else {
                    // The server's own message under "Msg" is preferred, and an empty one falls
                    // back to the generic retry text.
                    String msg = (String) result.getData().get("Msg");
                    if (StringUtils.isEmpty(msg))
                        Toast.makeText(ForgetPwdActivity.this, "发送新密码失败，请重试", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // No wait dialog is used for this request, so this toast is the only sign of the
                // failure.
                Toast.makeText(ForgetPwdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
