/*
 * Signs a doctor in, first to the backend and then to the chat server, before opening the main
 * screen. If the chat helper already reports a logged-in session before the layout is set, the
 * main screen is started at once. Otherwise the login button checks the network and both fields,
 * then posts a Login request. On a result code of 1 it stores the doctor and user IDs in
 * AppContext, empties the local patient and group tables, and starts two requests to refill them.
 * It then logs in to chat with the password the server returned. Chat success saves the
 * credentials, sets the push alias, opens MainActivity and closes this screen.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientForDocBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.doctor.DaoMaster;
import com.tortenix.dao.doctor.DaoSession;
import com.tortenix.dao.doctor.Group;
import com.tortenix.dao.doctor.GroupDao;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.dao.doctor.PatientDao;
import com.tortenix.easemob.util.CommonUtils;
import com.tortenix.zrqdoctor.BuildConfig;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.bean.GroupBean;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;
import com.tortenix.zrqdoctor.easemob.chat.ZrqHXSDKHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LoginActivity extends BaseActivity {

	private EditText et_account;
	private EditText et_password;
	private TextView tv_name;
	/**
	 * Set only when the chat helper reports an existing session before the layout is built.
	 */
	private boolean autoLogin = false;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private GroupDao groupDao;
	private PatientDao patientDao;
	/**
	 * Writable handle to "doctor.db"; the session and both DAOs below are built from it in
	 * initView.
	 */
	private SQLiteDatabase db; 
	@Override
	protected void onBeforeSetContentLayout() {
		super.onBeforeSetContentLayout();
		if (ZrqHXSDKHelper.getInstance().isLogined()) {
			autoLogin = true;
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_login;
	}

	@Override
	public void initView() {
		// The database must be open before login runs, because a successful login wipes both
		// tables through these DAOs.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"doctor.db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		patientDao = daoSession.getPatientDao();
		groupDao = daoSession.getGroupDao();
		et_account = (EditText) findViewById(R.id.username);
		et_password = (EditText) findViewById(R.id.password);
		tv_name = (TextView) findViewById(R.id.tv_name);
		// The build's APP_KEY picks which of two fixed titles is shown; the comparison ignores
		// case.
		if(BuildConfig.APP_KEY.equalsIgnoreCase("30001")){
			tv_name.setText("医生端平台");
		}else{
			tv_name.setText("示例医疗医生版");
		}
		et_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change to the account text empties the password, so a typed password is
				// never sent with a different account; the prefill below also triggers this while
				// the field is still empty.
				et_password.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Prefills the account with the name saved after the last successful chat login.
		if(!StringUtils.isEmpty(AppContext.getInstance().getUserName())){
			et_account.setText(AppContext.getInstance().getUserName());
		}
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_forget_pwd).setOnClickListener(this);
		
	}

	@Override
	public void initData() {

	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_forget_pwd:
			IntentUtil.gotoActivity(this, ForgetPwdActivity.class);
			break;
		}
	}
	
	/**
	 * Kept as fields because the nested asynchronous callbacks read them after login() has
	 * returned.
	 */
	private String currentUsername;
	private String currentPassword;
	
	/**
	 * Each failed check shows a toast and returns before the wait dialog appears, so no dialog is
	 * left open on those paths.
	 */
	public void login(){
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		// 获取用户名和密码
		currentUsername = et_account.getText().toString().trim();
		currentPassword = et_password.getText().toString().trim();
		
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		showWaitDialog();
		
		// The same loginType value "2" is sent by the password-change request.
		ZrqRequest request = new ZrqRequest("Login");
		request.put("loginName",currentUsername);
		request.put("password", currentPassword);
		request.put("loginType", "2");
		httpUtil.post(request, new HttpCallBack(){
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				WLog.log("api","login failed:"+strMsg);
				hideWaitDialog();
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// 响应中含有聊天密码，不写入日志
				WLog.log("api","login success");
				ResultBean bean = JsonUtil.parseJsonObject(response);
				// A code of 1 means success; its data map carries the chat password under
				// "password", the doctor ID under "ID" and "UserID".
				if(bean.getResultCode()==1){
					final String hxPwd = (String)bean.getData().get("password");
					String id = (String)bean.getData().get("ID");
					
					// The doctor ID must be stored before initializeContacts, because both contact
					// requests read key_doctor_id from AppContext.
					AppContext.set("key_doctor_id", id);
					AppContext.set("key_doctor_info", null);
					// The tables are cleared before the refill requests go out. Those requests are
					// not awaited, so chat login below runs while they are still pending.
					patientDao.deleteAll();
					groupDao.deleteAll();
					AppContext.set("key_userid", (String)bean.getData().get("UserID"));
					initializeContacts();
					// 调用sdk登陆方法登陆聊天服务器
					EMChatManager.getInstance().login(currentUsername, hxPwd, new EMCallBack() {

						@Override
						public void onSuccess() {

							AppContext.getInstance().setUserName(currentUsername);
							AppContext.getInstance().setPassword(hxPwd);
							// 加载所有本地会话
							try {
								EMChatManager.getInstance().loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										hideWaitDialog();
										AppContext.getInstance().logout(null);
										Toast.makeText(getApplicationContext(), R.string.login_failure_failed,
												Toast.LENGTH_LONG).show();
									}
								});
								return;
							}
							// 更新当前用户的nickname
							boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
									AppContext.currentUserNick.trim());
							if (!updatenick) {
								Log.e("LoginActivity", "update current user nick fail");
							}
							// The dialog is hidden only if the activity is not already finishing.
							if (!isFinishing())
								hideWaitDialog();
							
							AppContext.set("KEY_HAS_LOGIN", true);
							// The alias is "d" plus the stored doctor ID; for example, ID "15"
							// gives "d15", and a missing ID gives "d0". The result is only logged.
							JPushInterface.setAlias(getApplicationContext(),"d"+AppContext.get("key_doctor_id", "0"),new TagAliasCallback(){

								@Override
								public void gotResult(int resultCode, String resson,
										Set<String> set) {
									Log.e("dev_user","ResultCode :"+resultCode+",resson :"+resson);
									
								}
								
							});
							// 进入主页面
							Intent intent = new Intent(LoginActivity.this,MainActivity.class);
							startActivity(intent);
							// Finishing this activity keeps the login screen out of the back stack
							// behind MainActivity.
							LoginActivity.this.finish();
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, final String message) {
							// Chat login errors are moved to the UI thread, and the SDK message is
							// appended to the Login_failed text.
							runOnUiThread(new Runnable() {
								public void run() {
									hideWaitDialog();
									Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					
				}else{
					hideWaitDialog();
					// When the server rejects the login, its message is shown, or "登录失败" if the
					// message is empty.
					String msg = bean.getMsg();
					Toast.makeText(LoginActivity.this.getApplicationContext(), StringUtils.isEmpty(msg)?"登录失败":msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Starts two independent requests with no fixed order of completion. Both use the doctor ID
	 * already stored by login().
	 */
	private void initializeContacts(){
		getPatientForDoc();
		getGroup();
	}
	
	/**
	 * Refills the local patient table from the server. On failure it does nothing, which leaves
	 * the table empty after the wipe in login().
	 */
	private void getPatientForDoc(){
		ZrqRequest request = new ZrqRequest("GetPatientfordoc");
		request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
		httpUtil.post(request, new HttpCallBack(){
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				WLog.log("api","getPatientForDoc:"+response);
				ResultBean result = JsonUtil.parseJsonObject(response);
				if(result.getResultCode()==1){
					Gson gson = new Gson();
					// The "List" entry is itself a JSON string, so Gson parses it a second time
					// into beans.
					List<PatientForDocBean> list_pb = gson.fromJson((String)result.getData().get("List"), new TypeToken<List<PatientForDocBean>>() {
                    }.getType());
					// A null or empty list returns early, so the patient table stays as login()
					// left it, empty.
					if(list_pb == null || list_pb.size() == 0)
						return;
					PatientDBHelper.getInstance(LoginActivity.this).removeAll();
					List<Patient> patientList = new ArrayList<Patient>();
					// Copies each bean field by field into a Patient entity, then inserts the
					// whole list in one call.
					for(int i=0;i<list_pb.size();i++){
						PatientForDocBean pfdb = list_pb.get(i);
						Patient patient = new Patient();
						patient.setPid(pfdb.getId());
						patient.setDrid(pfdb.getDrid());
						patient.setGroupId(pfdb.getGroupID());
						patient.setGroupName(pfdb.getGroupName());
						patient.setNickname(pfdb.getNickname());
						patient.setPatientAccount(pfdb.getPatientAccount());
						patient.setPatientId(pfdb.getPatientID());
						patient.setPicturePath(pfdb.getPicturePath());
						patient.setRemark(pfdb.getRemark());
						patient.setStatus(pfdb.getStatus());
						patientList.add(patient);
					}
					PatientDBHelper.getInstance(LoginActivity.this).insertAll(patientList);
				}
			}
			
		});
	}
	
	/**
	 * Refills the local group table the same way patients are refilled, copying only each group's
	 * id and name.
	 */
	private void getGroup(){
		ZrqRequest request = new ZrqRequest("GetPatientGroup");
		request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
		httpUtil.post(request, new HttpCallBack(){
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				WLog.log("api","getPatientGroup:"+response);
				ResultBean result = JsonUtil.parseJsonObject(response);
				if(result.getResultCode()==1){
					Gson gson = new Gson();
					List<GroupBean> list_gb = gson.fromJson((String)result.getData().get("List"), new TypeToken<List<GroupBean>>() {
                    }.getType());
					// An empty or missing list leaves the group table empty after the earlier
					// wipe.
					if(list_gb == null || list_gb.size() == 0){
						return;
					}
					GroupDBHelper.getInstance(LoginActivity.this).removeAll();
					List<Group> groupList = new ArrayList<Group>();
					for(int i=0;i<list_gb.size();i++){
						GroupBean groupBean = list_gb.get(i);
						Group group = new Group();
						group.setGroupId(groupBean.getId());
						group.setGroupName(groupBean.getGroupName());
						groupList.add(group);
					}
					GroupDBHelper.getInstance(LoginActivity.this).insertAllGroup(groupList);
				}
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (autoLogin) {
		}
	}
}
