/*
 * Shows a patient's blood sugar readings as a list whose header counts high, normal and low
 * readings and whose rows hold one calendar day each. initView installs the header and an adapter
 * over the still-empty list, then requests every reading. A successful reply recounts the totals
 * and replaces the adapter with one built by toDays. toDays merges the readings of the same day
 * into one BloodSugarStaBean, placing each reading in a slot chosen by its period.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BloodSugarBean;
import com.tortenix.common.bean.BloodSugarStaBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.BloodSugarAdapter;
import com.tortenix.zrqdoctor.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BloodSugarValueFragment extends BaseFragment {

    private ListView lv_blood_sugar_data;
    private BloodSugarAdapter mAdapter;
    private TextView tv_bp_high, tv_bp_normal, tv_bp_low;
    private String patientId;
    private List<BloodSugarBean> list = new ArrayList<>();
    /**
     * These counters are reset before each count, so reloading does not add to the old totals.
     */
    private int high = 0, normal = 0, low = 0;
    public static BloodSugarValueFragment getInstance(Bundle bd) {
        BloodSugarValueFragment frg = new BloodSugarValueFragment();
        frg.setArguments(bd);
        return frg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_blood_sugar_value;
    }

    @Override
    public void initView(View view) {
        patientId = getArguments().getString("patient");
        lv_blood_sugar_data = (ListView) view.findViewById(R.id.lv_blood_sugar_data);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_blood_sugar_value, null);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        lv_blood_sugar_data.addHeaderView(header);
        tv_bp_high = (TextView) header.findViewById(R.id.tv_bp_high);
        tv_bp_normal = (TextView) header.findViewById(R.id.tv_bp_normal);
        tv_bp_low = (TextView) header.findViewById(R.id.tv_bp_low);
        // The list is still empty here, so the list shows only the header until the request
        // succeeds.
        mAdapter = new BloodSugarAdapter(getActivity(), R.layout.row_blood_sugar, toDays(list));
        lv_blood_sugar_data.setAdapter(mAdapter);
        getBloodSugarList("1970-01-01", "2050-01-01");
    }

    @Override
    public void initData() {

    }

    private void getBloodSugarList(String startTime, String endTime) {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetBloodSugarList");
        request.put("PatientID", patientId);
        request.put("abnormal", "-1");
        request.put("startTime", startTime);
        request.put("endTime", endTime);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                WLog.log("api", "success:" + json);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(json);
                if(result.getResultCode() == 1){
                    Gson gson = new Gson();
                    // The "List" entry is a JSON string that is parsed a second time into beans.
                    list = gson.fromJson((String) result.getData().get("List"), new TypeToken<List<BloodSugarBean>>(){}.getType());
                    if(list != null){
                        high = 0;
                        normal = 0;
                        low = 0;
                        // For abnormal values [2, 0, 1, 3] this gives high 1, low 1 and normal 2,
                        // since every value other than 2 or 1 counts as normal.
                        for (int i = 0; i < list.size(); i++) {
                            int status = StringUtils.toInt(list.get(i).getAbnormal());
                            if(status == 2){
                                high++;
                            }else if(status == 1){
                                low++;
                            }else{
                                normal++;
                            }
                        }
                        tv_bp_low.setText(low + "");
                        tv_bp_normal.setText(normal +"");
                        tv_bp_high.setText(high +"");
                        // A new adapter is built from the fresh list instead of updating the old
                        // one.
                        mAdapter = new BloodSugarAdapter(getActivity(), R.layout.row_blood_sugar, toDays(list));
                        lv_blood_sugar_data.setAdapter(mAdapter);
                    }
                }else{
                    int resultCode = result.getResultCode();
                }
            }
        });
    }

    // one row per day; period 0..7 (凌晨..睡前) goes to slot 1..8
    private List<BloodSugarStaBean> toDays(List<BloodSugarBean> list) {
        // LinkedHashMap keeps days in first-seen order, so rows follow the order of the server's
        // list.
        Map<String, BloodSugarStaBean> days = new LinkedHashMap<>();
        for (BloodSugarBean bean : list) {
            // The day key is the text before the first 'T' of createDate; text without a 'T' is
            // used whole as the key.
            String day = bean.getCreateDate().split("T")[0];
            if (!days.containsKey(day)) {
                // The row is created from the full createDate of that day's first reading.
                days.put(day, new BloodSugarStaBean(bean.getCreateDate()));
            }
            // Each later reading of the same day goes into the same row object, in the slot given
            // by its period plus one.
            days.get(day).set(StringUtils.toInt(bean.getPeriod()) + 1, bean.getVal(), bean.getAbnormal());
        }
        return new ArrayList<>(days.values());
    }
}
