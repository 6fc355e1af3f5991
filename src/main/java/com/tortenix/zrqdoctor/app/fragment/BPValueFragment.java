/*
 * Lists the patient's blood-pressure records. initView shows the wait dialog and posts the request
 * built by request(). On success, it binds the parsed records to a BpAdapter. request() is
 * package-visible so BPChartFragment can send the identical query.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BpBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.BpAdapter;
import com.tortenix.zrqdoctor.app.base.BaseFragment;

import java.util.List;

/**
 * 患者的血压记录列表
 */
public class BPValueFragment extends BaseFragment {

    /**
     * The arguments must contain "patient", which request reads.
     */
    public static BPValueFragment getInstance(Bundle bd) {
        BPValueFragment frg = new BPValueFragment();
        frg.setArguments(bd);
        return frg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_bp_value;
    }

    @Override
    public void initView(View view) {
        // Final so that the callback can set its adapter.
        final ListView lv_bp_data = (ListView) view.findViewById(R.id.lv_bp_data);
        showWaitDialog();
        httpUtil.post(request(getArguments()), new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String json) {
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(json);
                // Only result code 1 counts as success. The records arrive as a JSON string under
                // "List" and are parsed again with Gson.
                if (result.getResultCode() == 1) {
                    List<BpBean> list = new Gson().fromJson((String) result.getData().get("List"), new TypeToken<List<BpBean>>(){}.getType());
                    // On failure, a non-1 code or a null parse, the list keeps no adapter and
                    // stays empty.
                    if (list != null) {
                        lv_bp_data.setAdapter(new BpAdapter(getActivity(), R.layout.row_bp, list));
                    }
                }
            }
        });
    }

    // All the patient's readings, which BpActivity stores with SaveECG.
    static ZrqRequest request(Bundle bd) {
        // The date range and "abnormal" are fixed, so the query does not narrow by date; only the
        // patient id varies.
        ZrqRequest request = new ZrqRequest("GetECGList");
        request.put("PatientID", bd.getString("patient"));
        request.put("abnormal", "-1");
        request.put("startTime", "1970-01-01");
        request.put("endTime", "2050-01-01");
        return request;
    }

    @Override
    public void initData() {

    }
}
