/*
 * Fetches the doctor's plans from the server, splits them into template and custom groups, and
 * shows them as one sectioned list. The fetch runs on every resume, so the list also refreshes
 * when the user returns from NewProActivity or from a plan screen. getPro fills template_list and
 * user_list, then updateListData flattens them into list for the adapter. Tapping a plan row opens
 * ProgramInfoActivity; whether this screen stays open depends on whether a patientId came in with
 * the intent.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ProBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.adapter.ProgramListAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.bean.ProgramListBean;

import java.util.ArrayList;
import java.util.List;

public class VisitPlanActivity extends BaseActivity {

	private ListView						lv_program;
	/**
	 * Null or empty means browse mode; any other value means the user is picking a plan for that
	 * patient.
	 */
	private String							patientId;
	private List<ProBean>					template_list	= new ArrayList<ProBean>();	// 模板方案
	private List<ProBean>					user_list		= new ArrayList<ProBean>();	// 自定义方案
	/**
	 * Flat rows the ListView shows, with indexes equal to list positions: a header, the template
	 * plans, a second header, then the custom plans.
	 */
	private List<ProgramListBean>			list			= new ArrayList<ProgramListBean>();
	private ProgramListAdapter				mAdapter;
	private String	proName;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_visit_plan;
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.visitplan_plan;
	}

	@Override
	public void initView() {
		 // Without extras, patientId stays null and the screen works in browse mode.
		 Bundle bd = getIntent().getExtras();
		 if (bd != null) {
		     patientId = bd.getString("patientId");
		 }
		/* 随访方案方案列表 */
		lv_program = (ListView) findViewById(R.id.lv_program);
		lv_program.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows carry no plan object, so taps on them do nothing.
				if (list.get(position).isSection()) {

				} else {
					ProBean pro = (ProBean) list.get(position).getObj();

					Bundle bd = new Bundle();
					bd.putSerializable("pro", pro);
					bd.putString("patientId", patientId);

					// Editability depends only on drid, e.g. "0" gives canEdit false and "15"
					// gives true. The section split in getPro also checks PatientID, so a
					// custom-section plan with drid "0" still opens read-only.
					if (StringUtils.toInt(pro.getDrid()) == 0) {
					    bd.putBoolean("canEdit", false); // 模板方案不能修改
					} else {
						bd.putBoolean("canEdit", true);
					}
					bd.putBoolean("fromHistory", false);

					// In browse mode this screen stays on the back stack; when choosing for a
					// patient it finishes once the plan is handed over.
					if (StringUtils.isEmpty(patientId)) {			       
                        // 查看方案
				        IntentUtil.gotoActivity(VisitPlanActivity.this, ProgramInfoActivity.class, bd);
					} else {				
						// 选择方案
					    IntentUtil.gotoActivityAndFinish(VisitPlanActivity.this, ProgramInfoActivity.class, bd);
					}
				}
			}
		});

		// The menu's first item is retitled, and only the item_addtion id opens NewProActivity.
		toolbar.inflateMenu(R.menu.addtion);
		toolbar.getMenu().getItem(0).setTitle("新增");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean consume = false;
				if (item.getItemId() == R.id.item_addtion) {
					IntentUtil.gotoActivity(VisitPlanActivity.this, NewProActivity.class);
					consume = true;
				}
				// Returns false for any other item, so it is left to the default handling.
				return consume;
			}
		});
	}

	@Override
	public void initData() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// initData is empty, so this is also where the first load happens.
		getPro();
	}
	
	
	
	/**
	 * 获取方案列表
	 *
	 */
	private void getPro() {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("GetPro");
		// The doctor id comes from AppContext and defaults to "0" when none is stored.
		request.put("PatientID", "0");
		request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
		request.put("history", "-1");
		httpUtil.post(request, new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// The wait dialog is closed on both the failure and the success path.
				hideWaitDialog();
				Toast.makeText(VisitPlanActivity.this, "获取随访方案失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				WLog.log("api", "getPro:" + response);
				hideWaitDialog();

				ResultBean result = JsonUtil.parseJsonObject(response);
				// Any result code other than 1 leaves the previous list on screen and shows no
				// message.
				if (result.getResultCode() == 1) {
					Gson gson = new Gson();
					// The "List" entry is itself a JSON string, so Gson parses it a second time
					// into ProBean objects.
					List<ProBean> dlist = gson.fromJson((String) result.getData().get("List"), new TypeToken<List<ProBean>>() {
					}.getType());

					// Both lists are cleared only after a non-null parse, so a failed parse keeps
					// the old rows.
					if (dlist != null) {
						template_list.clear();
						user_list.clear();
						for (int i = 0; i < dlist.size(); i++) {
							ProBean pro = dlist.get(i);
							// Only an exact "0" in both fields marks a template; for example
							// PatientID "0" with Drid "12" goes to the custom list.
							if (pro.getPatientID().equals("0") && pro.getDrid().equals("0")) {
								template_list.add(dlist.get(i));
							} else {
								user_list.add(dlist.get(i));
							}
						}
						updateListData();
					}
				}
			}
		});
	}
	
	/**
	 * Both headers are always added, even for an empty group. With two templates and one custom
	 * plan, positions are 0 header, 1–2 templates, 3 header, 4 custom.
	 */
	private void updateListData() {

		list.clear();
		ProgramListBean templateSection = new ProgramListBean();
		templateSection.setSection(true);
		templateSection.setName("方案");
		list.add(templateSection);
		for (int i = 0; i < template_list.size(); i++) {
			ProgramListBean row = new ProgramListBean();
			row.setSection(false);
			row.setName(template_list.get(i).getProName());
			row.setObj(template_list.get(i));
			list.add(row);
		}

		ProgramListBean userSection = new ProgramListBean();
		userSection.setSection(true);
		userSection.setName("自定义方案");
		list.add(userSection);
		for (int i = 0; i < user_list.size(); i++) {
			ProgramListBean row = new ProgramListBean();
			row.setSection(false);
			row.setName(user_list.get(i).getProName());
			row.setObj(user_list.get(i));
			list.add(row);
		}

		// A new adapter is created and set on each call instead of the old one being notified.
		mAdapter = new ProgramListAdapter(this, R.layout.row_program_list, list);
		lv_program.setAdapter(mAdapter);
	}
	
	

}
