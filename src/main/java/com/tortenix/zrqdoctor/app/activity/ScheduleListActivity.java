/*
 * Lists the reminders for the stored doctor id within the current week and refetches them from the
 * server each time the screen resumes. Tapping a row opens ScheduleActivity with that row's
 * ScheduleBean. The toolbar add item opens ScheduleEditActivity in new-schedule mode. The list
 * field backs both the adapter and the row clicks, so getRemind replaces them together.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.tortenix.zrqdoctor.app.adapter.ScheduleAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程列表界面
 *
 */
public class ScheduleListActivity extends BaseActivity {

    private ListView lv_schedule;
    private ScheduleAdapter mAdapter;
    /**
     * Shares positions with the adapter's rows and is reassigned whenever newly parsed rows
     * arrive.
     */
    private List<ScheduleBean> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_schedule_list;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.schedule;
    }

    @Override
    public void initView() {
        lv_schedule = (ListView) findViewById(R.id.lv_schedule);
        // This list (null when not passed) only backs item clicks until getRemind replaces
        // it.
        list = (List<ScheduleBean>) getIntent().getSerializableExtra("list");
        lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bd = new Bundle();
                // position indexes list, which matches the rows because the adapter is built on
                // this same list.
                bd.putSerializable("key_schedule", list.get(position));
                IntentUtil.gotoActivity(ScheduleListActivity.this, ScheduleActivity.class, bd);
            }
        });

        toolbar.inflateMenu(R.menu.addtion);
        toolbar.getMenu().getItem(0).setIcon(R.mipmap.icon_pro_add);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean flag = false;
                if (item.getItemId() == R.id.item_addtion) {
                    Bundle bd = new Bundle();
                    // KEY_NEW set to true makes ScheduleEditActivity start empty with its delete
                    // button hidden.
                    bd.putBoolean(ScheduleEditActivity.KEY_NEW, true);
                    IntentUtil.gotoActivity(ScheduleListActivity.this, ScheduleEditActivity.class, bd);
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        // Refetching on every resume means changes made in screens opened from here show up on
        // return.
        super.onResume();
        getRemind();
    }

    private void getRemind() {
        // The wait dialog is hidden on both the failure and the success path.
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetRemind");
        // Filters: doDP and doStatus are "0", and the range runs from DateUtil's first to last day
        // of this week.
        request.put("doDP", "0");
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
        request.put("doStatus", "0");
        request.put("startTime", DateUtil.getWeekFirstDay());
        request.put("endTime", DateUtil.getWeekLastDay());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "success:" + t);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(t);
                // Any result code other than 1 leaves the current rows as they are.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    // The "List" entry is cast to a JSON string and parsed by Gson into
                    // ScheduleBean objects.
                    List<ScheduleBean> parsed = gson.fromJson((String) result.getData().get("List"), new TypeToken<List<ScheduleBean>>() {
                    }.getType());
                    // If nothing was parsed, the previous list, adapter and rows stay as they were.
                    if (parsed != null) {
                        list = parsed;
                        // Each refresh builds a fresh adapter with dates shown instead of updating
                        // the old one.
                        mAdapter = new ScheduleAdapter(ScheduleListActivity.this, R.layout.row_schedule, list);
                        mAdapter.setShowDate(true);
                        lv_schedule.setAdapter(mAdapter);
                    }
                }
            }
        });
    }
}
