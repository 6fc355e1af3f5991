/*
 * Fetches one patient's latest vital-sign readings and fills a fixed set of TextViews with them.
 * getInstance attaches the argument bundle, and initView reads the "patient" id from it and
 * immediately posts a GetHealthInfoEBH request. The success callback unwraps three levels of JSON:
 * the outer result, the HealthInfoEBH string, and that string's "data" object. It then writes each
 * reading and its time into a pair of views. On failure, or when any check fails, the views keep
 * their layout text.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseFragment;

import java.util.HashMap;

/**
 * 更多 生命体征指标记录详情
 */
public class MoreRecordFragment extends BaseFragment{
	
	/**
	 * The initial "0" is replaced in initView by the bundle's "patient" string, which becomes null
	 * if that key is absent.
	 */
	private String patientId = "0";
	
	/**
	 * Callers must put the patient id under the key "patient" as a String, because initView reads
	 * it back with getString.
	 */
	public static MoreRecordFragment getInstance(Bundle bd) {
		MoreRecordFragment frg = new MoreRecordFragment();
		frg.setArguments(bd);
		return frg;
	}

	@Override
	public int getLayoutId() {
		return R.layout.frg_more_record;
	}

	@Override
	public void initView(View view_root) {
		// getArguments() is only non-null when arguments were set, as getInstance does, so create
		// this fragment through that factory.
		patientId = getArguments().getString("patient");
		// The request starts as soon as the views exist, and its result fills them asynchronously
		// in onSuccess.
		getHealthInfoEBH();
	}

	@Override
	public void initData() {
		
	}

	private void getHealthInfoEBH() {
		ZrqRequest request = new ZrqRequest("GetHealthInfoEBH");
		request.put("PatientID", patientId);
		httpUtil.post(request, new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				
				// Failure is passed only to the base callback, so nothing on screen changes.
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				
				super.onSuccess(t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				// Only result code 1 is treated as success; any other code leaves the views
				// untouched.
				if(result.getResultCode() == 1){
					// HealthInfoEBH arrives as a JSON string of its own and is parsed again below.
					String healthInfoEBH = (String) result.getData().get("HealthInfoEBH");
					if (!StringUtils.isEmpty(healthInfoEBH)) {
						HashMap<String, String> vmap = JsonUtil.parseJsonObjectNotArrayObject(healthInfoEBH);
						// The inner envelope must report isError "false" and status "200". Both
						// are compared as strings because the parser yields a String-to-String
						// map.
						if(vmap.get("isError").equals("false") && vmap.get("status").equals("200")){
							// "data" is a further JSON string holding the readings, where each
							// reading key has a matching key with a "Time" suffix.
							HashMap<String, String> map = JsonUtil.parseJsonObjectNotArrayObject(vmap.get("data"));
							//身高
							((TextView)view_parent.findViewById(R.id.tv_height)).setText(map.get("height"));
							((TextView)view_parent.findViewById(R.id.tv_height_time)).setText(map.get("heightTime"));
							//体重
							((TextView)view_parent.findViewById(R.id.tv_weight)).setText(map.get("weight"));
							((TextView)view_parent.findViewById(R.id.tv_weight_time)).setText(map.get("weightTime"));
							//收缩压
							((TextView)view_parent.findViewById(R.id.tv_sys)).setText(map.get("systolicPressure"));
							((TextView)view_parent.findViewById(R.id.tv_sys_time)).setText(map.get("systolicPressureTime"));
							//舒张压
							((TextView)view_parent.findViewById(R.id.tv_dia)).setText(map.get("diastolicPressure"));
							((TextView)view_parent.findViewById(R.id.tv_dia_time)).setText(map.get("diastolicPressureTime"));
							//平均动脉压
							((TextView)view_parent.findViewById(R.id.tv_avgbp)).setText(map.get("avgBloodPressure"));
							((TextView)view_parent.findViewById(R.id.tv_avgbp_time)).setText(map.get("avgBloodPressureTime"));
							//血氧
							((TextView)view_parent.findViewById(R.id.tv_boxgen)).setText(map.get("bloodOxygen"));
							((TextView)view_parent.findViewById(R.id.tv_boxgen_time)).setText(map.get("bloodOxygenTime"));
							//体温
							((TextView)view_parent.findViewById(R.id.tv_temp)).setText(map.get("temp"));
							((TextView)view_parent.findViewById(R.id.tv_temp_time)).setText(map.get("tempTime"));
							//心率
							((TextView)view_parent.findViewById(R.id.tv_bpm)).setText(map.get("heartRate"));
							((TextView)view_parent.findViewById(R.id.tv_bpm_time)).setText(map.get("heartRateTime"));
							//脉率
							((TextView)view_parent.findViewById(R.id.tv_pul)).setText(map.get("pulseRate"));
							((TextView)view_parent.findViewById(R.id.tv_pul_time)).setText(map.get("pulseRateTime"));
						}
					}
				}
			}
		});
	}

}
