/*
 * Collects a name and a type for a new plan and posts them to the server as a SavePro request. The
 * type row opens a three-entry popup list: a pick shows its label in tv_type and keeps a one-based
 * code in type. The save button checks that the name is filled in, copies it to proName and calls
 * savePro. The screen closes only when the server reply carries result code 1.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

/**
 * 新增方案界面
 */
public class NewProActivity extends BaseActivity {

	private TextView tv_type;

	private EditText et_pro_name;

	private WPopupWindow pop;

	private String proName;

	/**
	 * Defaults to "1", the first list entry's code, so a save without opening the type list still
	 * sends type "1".
	 */
	private String type = "1";

	@Override
	protected int getLayoutId() {
		return R.layout.aty_new_pro;
	}

	@Override
	public void initView() {
		this.setActionBarTitle("新增方案");
		tv_type = (TextView) this.findViewById(R.id.tv_type);
		et_pro_name = (EditText) this.findViewById(R.id.et_pro_name);
		findViewById(R.id.rl_type).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		pop = new WPopupWindow(this);

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// proName is only set once this check passes, so savePro never runs with an empty
			// name.
			if (StringUtils.isEmpty(et_pro_name.getText())) {
				Toast.makeText(this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
				break;
			}
			proName = et_pro_name.getText().toString();
			savePro();
			break;
		case R.id.rl_type:
			final String[] arr = new String[] { "血压", "血糖", "心电" };
			pop.showListItemChoicePopupWindow(getWindow().getDecorView(), arr, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tv_type.setText(arr[position]);
					// Turns the list position into a one-based code: the third entry (position 2)
					// is stored as "3".
					type = (position + 1) + "";
					pop.dismiss();
				}
			});

			break;

		default:
			break;
		}
	}
	
	
	private void savePro(){
		ZrqRequest request = new ZrqRequest("SavePro");
		// Fields this screen does not collect are all sent as "0".
		request.put("id", "0");
		request.put("proType", type);
		request.put("proName", proName);
		// The doctor id comes from app-wide storage and falls back to "0" when none is stored.
		request.put("drid", AppContext.get("key_doctor_id", "0"));
		request.put("PatientID", "0");
		request.put("life", "0");
		request.put("lifeDesc", "0");
		request.put("history", "0");
		// insertDate carries only the current date, as formatted by DateUtil.
		request.put("insertDate", DateUtil.getDateJustDate());
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "savePro:" + t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				// Only result code 1 shows the success toast and closes the screen. Other codes,
				// and network failures (there is no onFailure override), leave it open without a
				// message.
				if(result.getResultCode() ==1){
					Toast.makeText(NewProActivity.this, "新增方案成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

}
