/*
 * Changes the logged-in doctor's password and then forces a fresh sign-in. The submit button
 * requires all three fields to be filled and the new password to equal the confirmation. Only then
 * does it post an UpdatePwd request with the doctor and user IDs that the login screen stored in
 * AppContext. If the server returns code 1, the chat session is logged out, every activity is
 * closed and the login screen is opened. Network failures and rejections only show a toast.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.ui.WActivityStack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

public class ModifyPwdActivity extends BaseActivity {
	
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_affirm_pwd;
	private Button btn_submit;
	
	@Override
	protected int getLayoutId() {
		return R.layout.aty_modify_pwd;
	}

	@Override
	public void initView() {
		setActionBarTitle("修改密码");
		et_old_pwd = (EditText)findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
		et_affirm_pwd = (EditText)findViewById(R.id.et_affirm_pwd);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:
			modifyPwd();
			break;
		}
	}
	
	private void modifyPwd(){
		// Checks use the raw text without trimming, so a field holding only spaces counts as
		// filled.
		if(StringUtils.isEmpty(et_old_pwd.getText().toString()) ||
			StringUtils.isEmpty(et_new_pwd.getText().toString()) ||
			StringUtils.isEmpty(et_affirm_pwd.getText().toString())){
			Toast.makeText(ModifyPwdActivity.this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
			return;
		}
		// The comparison is exact and case-sensitive; for example, "abc" and "abc " are treated as
		// different.
		if(!et_new_pwd.getText().toString().equals(et_affirm_pwd.getText().toString())){
			Toast.makeText(ModifyPwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		updatePwd();
	}
	
	private void updatePwd(){
		 ZrqRequest request = new ZrqRequest("UpdatePwd");
		 // Both IDs come from the values LoginActivity saved; if either is missing, "0" is sent.
		 request.put("id", AppContext.get("key_doctor_id", "0"));
		 request.put("userID", AppContext.get("key_userid", "0"));
		 request.put("oldpwd", et_old_pwd.getText().toString());
		 request.put("password", et_new_pwd.getText().toString());
		 request.put("loginType", "2");
		 httpUtil.post(request, new HttpCallBack(){
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				WLog.log("api","updatePwd failure:"+strMsg);
				Toast.makeText(ModifyPwdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				WLog.log("api","updatePwd success:"+response);
				ResultBean result = JsonUtil.parseJsonObject(response);
				if(result.getResultCode()==1){
					// After the server accepts the new password, the session is closed so the user
					// must log in again.
					Toast.makeText(ModifyPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					logout();
				}else{
					String msg = result.getMsg();
					Toast.makeText(ModifyPwdActivity.this, StringUtils.isEmpty(msg)?"修改密码失败":msg, Toast.LENGTH_SHORT).show();
				}
			}
			 
		 });
	}
	/**
	 * Logs out through AppContext and moves both callback results onto the UI thread before
	 * touching views or activities.
	 */
	private void logout(){
		AppContext.getInstance().logout(new EMCallBack(){

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// All tracked activities are finished before LoginActivity is started, so
						// the new login screen is not one of those closed.
						WActivityStack.create().finishAllActivity();
						startActivity(new Intent(ModifyPwdActivity.this, LoginActivity.class));
					}
					
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onError(int code, final String message) {
				// If logout fails, the SDK message is shown and the user stays on this screen,
				// with the password already changed on the server.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(ModifyPwdActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
				});
			}
			
		});
	}
}
