/*
 * Shows schedule entries in three buckets (today, tomorrow and the current week), each fetched
 * with a "GetRemind" request every time the fragment resumes. Each response stores its list in
 * list1, list2 or list3 by its index and writes the count into the matching counter TextView. The
 * field list points at whichever bucket curIndex selects. The three header clicks change curIndex
 * and list, and upUI rebuilds the adapter from list and recolors the counters. The three requests
 * finish independently, so upUI can run up to three times per resume, each time re-picking list
 * from curIndex.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.ScheduleActivity;
import com.tortenix.zrqdoctor.app.activity.ScheduleEditActivity;
import com.tortenix.zrqdoctor.app.adapter.ScheduleAdapter;
import com.tortenix.zrqdoctor.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间安排
 */
public class ScheduleFragment extends BaseFragment {

    public static  ScheduleFragment fragment;
    private TextView tv_today_schedule_num;
    private TextView tv_today_tomorrow_num;
    private TextView tv_today_week_num;
    private ListView lv_schedule;
    private FrameLayout fl_list_container;
    private RelativeLayout rl_empty;

    private ScheduleAdapter mAdapter;
    /**
     * The bucket currently bound to the ListView. It is assigned by reference to list1, list2 or
     * list3 rather than copied, so clearing that bucket also empties list.
     */
    private List<ScheduleBean> list = new ArrayList<>();
    private List<ScheduleBean> list1 = new ArrayList<>();
    private List<ScheduleBean> list2 = new ArrayList<>();
    private List<ScheduleBean> list3 = new ArrayList<>();
    /**
     * 0 selects today, 1 tomorrow and 2 the week; it decides both which bucket list follows and
     * which counter upUI highlights.
     */
    private int curIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.frg_main_schedule;
    }

    @Override
    public void initView(View view) {
        init();

    }

    @Override
    public void initData() {

    }

    private void init(){
        tv_today_schedule_num = (TextView) view_parent.findViewById(R.id.tv_today_schedule_num);
        tv_today_tomorrow_num = (TextView) view_parent.findViewById(R.id.tv_today_tomorrow_num);
        tv_today_week_num = (TextView) view_parent.findViewById(R.id.tv_today_week_num);
        lv_schedule = (ListView) view_parent.findViewById(R.id.lv_schedule);
        view_parent.findViewById(R.id.rl_today_schedule).setOnClickListener(this);
        view_parent.findViewById(R.id.rl_tomorrow_schedule).setOnClickListener(this);
        view_parent.findViewById(R.id.rl_week_schedule).setOnClickListener(this);
        view_parent.findViewById(R.id.ibtn_add_schedule).setOnClickListener(this);
        fl_list_container = (FrameLayout) view_parent.findViewById(R.id.fl_list_container);
        rl_empty = (RelativeLayout) view_parent.findViewById(R.id.rl_empty);
        lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bd = new Bundle();
                // position indexes list, which is the same list upUI handed to the current
                // adapter, so the clicked row and the entry sent as "key_schedule" match.
                bd.putSerializable("key_schedule", list.get(position));
                IntentUtil.gotoActivity(getActivity(), ScheduleActivity.class, bd);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The index argument routes each response to its bucket. Today and tomorrow pass the same
        // date as start and end, while the week passes DateUtil's first and last day.
        getRemind(DateUtil.getDateJustDate(), DateUtil.getDateJustDate(), 0);
        getRemind(DateUtil.getDateTommorrow(), DateUtil.getDateTommorrow(), 1);
        getRemind(DateUtil.getWeekFirstDay(), DateUtil.getWeekLastDay(), 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_today_schedule:
                // Switching buckets does not refetch; it only re-points list at data cached by the
                // last responses.
                curIndex = 0;
                list = list1;
                upUI();
                break;
            case R.id.rl_tomorrow_schedule:
                curIndex = 1;
                list = list2;
                upUI();
                break;
            case R.id.rl_week_schedule:
                curIndex = 2;
                list = list3;
                upUI();
                break;
            case R.id.ibtn_add_schedule:
                //添加日程
                Bundle bd = new Bundle();
                // Unlike the item click, only the key_new flag is passed and no "key_schedule"
                // entry.
                bd.putBoolean("key_new",true);
                IntentUtil.gotoActivity(getActivity(),ScheduleEditActivity.class,bd);
                break;
        }
    }

    /**
     * Fetches entries between startTime and endTime with fixed doDP and doStatus values and the
     * stored doctor id, which defaults to "0". index must be 0, 1 or 2; any other value updates no
     * bucket or counter.
     */
    private void getRemind(String startTime, String endTime, final int index) {
        ZrqRequest request = new ZrqRequest("GetRemind");
        request.put("doDP", "0");
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
        request.put("doStatus", "-1");
        request.put("startTime", startTime);
        request.put("endTime", endTime);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed request only calls super, so the counter and bucket keep their previous
                // values.
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "success:" + response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                // Only result code 1 is parsed. The data's "List" entry is cast to String and read
                // by Gson as a JSON array of ScheduleBean.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    List<ScheduleBean> blist = gson.fromJson((String) result.getData().get("List"), new TypeToken<List<ScheduleBean>>() {
                    }.getType());
                    // Gson returns null for null input, in which case nothing is updated, not even
                    // the counter.
                    if (blist != null) {
                        if (index == 0) {
                            tv_today_schedule_num.setText("" + blist.size());
                            // The bucket reference is replaced by the new list instead of being
                            // filled in place.
                            list1 = blist;
                        } else if (index == 1) {
                            tv_today_tomorrow_num.setText("" + blist.size());
                            list2 = blist;
                        } else if (index == 2) {
                            tv_today_week_num.setText("" + blist.size());
                            list3 = blist;
                        }
                        // list must be re-pointed because the bucket just replaced may be the
                        // selected one. For example, with curIndex 2 and a week response arriving,
                        // list would otherwise still reference the old list3.
                        if (curIndex == 0) {
                            list = list1;
                        }else if(curIndex == 1){
                            list = list2;
                        }else if (curIndex == 2){
                            list = list3;
                        }
                        upUI();
                    }
                } else {
                    // Any other result code zeroes the counter and clears the bucket in place.
                    if (index == 0) {
                        tv_today_schedule_num.setText("0");
                        list1.clear();
                    } else if (index == 1) {
                        tv_today_tomorrow_num.setText("0");
                        list2.clear();
                    } else if (index == 2) {
                        tv_today_week_num.setText("0");
                        list3.clear();
                    }
                    if (curIndex == 0) {
                        list = list1;
                    }else if(curIndex == 1){
                        list = list2;
                    }else if (curIndex == 2){
                        list = list3;
                    }
                    upUI();
                }
            }
        });
    }

    private void upUI() {
        // The empty view appears only when all three buckets are empty. If today is empty but the
        // week has entries, the today tab shows the list container with an empty adapter.
        if (list1.size() > 0 || list2.size() > 0 || list3.size() > 0) {
            fl_list_container.setVisibility(View.VISIBLE);
            rl_empty.setVisibility(View.GONE);
            // A new adapter is built on every call, so changes to list are picked up without
            // notifying the old one.
            mAdapter = new ScheduleAdapter(getActivity(), R.layout.row_schedule, list);
            lv_schedule.setAdapter(mAdapter);
        } else {
            fl_list_container.setVisibility(View.GONE);
            rl_empty.setVisibility(View.VISIBLE);
        }
        // The selected bucket's counter gets "#a4a4a4" and the other two get "#d0eff0". Only the
        // week bucket, whose range spans several days, turns dates on in the adapter.
        if (curIndex == 1) {
            tv_today_tomorrow_num.setTextColor(Color.parseColor("#a4a4a4"));
            tv_today_schedule_num.setTextColor(Color.parseColor("#d0eff0"));
            tv_today_week_num.setTextColor(Color.parseColor("#d0eff0"));
            // mAdapter stays null until upUI has reached the non-empty branch at least once.
            if(mAdapter !=null){
                mAdapter.setShowDate(false);
            }

        } else if (curIndex == 2) {
            tv_today_tomorrow_num.setTextColor(Color.parseColor("#d0eff0"));
            tv_today_schedule_num.setTextColor(Color.parseColor("#d0eff0"));
            tv_today_week_num.setTextColor(Color.parseColor("#a4a4a4"));
            if(mAdapter !=null){
                mAdapter.setShowDate(true);
            }
        } else {
            tv_today_tomorrow_num.setTextColor(Color.parseColor("#d0eff0"));
            tv_today_schedule_num.setTextColor(Color.parseColor("#a4a4a4"));
            tv_today_week_num.setTextColor(Color.parseColor("#d0eff0"));
            if(mAdapter !=null){
                mAdapter.setShowDate(false);
            }
        }
    }
}
