/*
 * Creates a patient group from the typed name, sent to the server with the doctor id and an id of
 * "0", and clears the field as soon as the request is sent. When the save returns result code 1,
 * it fetches the doctor's full group list. If that list is non-empty, it replaces every row in the
 * local group table with it. The screen stays open after saving so more groups can be added.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.doctor.Group;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.bean.GroupBean;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增分组
 *
 */
public class AddNewGroupActivity extends BaseActivity {
	
	private EditText et_new_group;
	

	@Override
	protected int getLayoutId() {
		return R.layout.aty_add_new_group;
	}

	@Override
	public void initView() {
		setActionBarTitle("新增分组");
		
		et_new_group = (EditText) findViewById(R.id.et_new_group);
		
		toolbar.inflateMenu(R.menu.addtion);
		
		//动态设置文字
		MenuItem item = toolbar.getMenu().getItem(0);// 0~n
		item.setTitle("保存");
		//设置点击事件
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getItemId()==R.id.item_addtion){
					// Only an empty field is rejected. Text made of spaces is sent.
					if(et_new_group.getText().length()==0){
						Toast.makeText(AddNewGroupActivity.this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
					}else{
						//http
						GroupBean bean = new GroupBean();
						bean.setGroupName(et_new_group.getText().toString());
						bean.setDrid(AppContext.get("key_doctor_id", ""));
						bean.setId("0");
						saveGroup(bean);
						et_new_group.setText("");
					}
				}
				// Returns false even for the save item it has just handled.
				return false;
			}
		});
	}
	

	@Override
	public void initData() {
		
	}
	
	private void saveGroup(GroupBean bean){
		
		showWaitDialog();
		
		ZrqRequest request = new ZrqRequest("SavePatientgroup");
		request.put(bean);
		
		httpUtil.post(request, new HttpCallBack(){
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// A network failure only closes the dialog and shows no message.
				hideWaitDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				WLog.log("api", "saveGroup:"+t);
				
				hideWaitDialog();
				
				ResultBean result = JsonUtil.parseJsonObject(t);
				// Any result code other than 1 closes the dialog without a message.
				if(result.getResultCode()==1){
					//更新数据库
					getGroup();
					
					Toast.makeText(AddNewGroupActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void getGroup() {
		
		ZrqRequest request = new ZrqRequest("GetPatientGroup");
		// The doctor id falls back to "0" when it is not stored.
		request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
		
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				WLog.log("api", "getPatientGroup:"+t);
				
				ResultBean result = JsonUtil.parseJsonObject(t);
				if(result.getResultCode()==1){
					Gson gson = new Gson();
					// The "List" entry of the data map is cast to String and parsed as a JSON
					// array of GroupBean.
					List<GroupBean> list_pb = gson.fromJson((String) result.getData().get("List"),
							new TypeToken<List<GroupBean>>(){}.getType());
					// An empty or missing list leaves the local table as it is, so the table is
					// cleared only when replacement rows are ready.
					if(list_pb!=null&&list_pb.size()!=0){
						//清空數據庫
						GroupDBHelper.getInstance(AddNewGroupActivity.this).removeAll();
						
						List<Group> groupList = new ArrayList<Group>();
						
						for(int i=0;i<list_pb.size();i++){
							GroupBean groupBean = list_pb.get(i);
							Group group = new Group();
							// Only the id and name of each group are copied into the local record.
							group.setGroupId(groupBean.getId());
							group.setGroupName(groupBean.getGroupName());
							groupList.add(group);
						}
						//存入 数据库
						GroupDBHelper.getInstance(AddNewGroupActivity.this).insertAllGroup(groupList);
					}
				}
			}
		});
	}

}
