/*
 * Lists one patient's plans in two groups, current and history, and opens a plan or the plan
 * settings from that list. initView reads the patient id and wires the list and toolbar, then
 * onResume calls getPro each time the screen comes to the front. getPro posts a "GetPro" request,
 * and on success it parses and sorts the returned plans into cur_list_pro. initList then refills
 * seList, the list shared with PlanAdapter, with a header, the current plans, a second header and
 * the history plans.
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
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ProBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.SectionProBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.PlanAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 方案记录
 */
public class PlanHistoryActivity extends BaseActivity {

    private ListView lv_scheme;
    private PlanAdapter mAdapter;
    /**
     * Handed to PlanAdapter once in initView, so initList refills this same list with clear and
     * add instead of assigning a new one.
     */
    private List<SectionProBean> seList = new ArrayList<>();
    /**
     * Keeps the last parsed server list, so a failed request rebuilds the view from the previous
     * data, or from an empty list before the first success.
     */
    private List<ProBean> cur_list_pro = new ArrayList<>();
    /**
     * Stays "0" only when the intent has no extras; if extras exist without "id", Bundle.getString
     * gives null.
     */
    private String patientId = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.aty_plan_history;
    }

    @Override
    public void initView() {
        setActionBarTitle("方案记录");
        if(getIntent().getExtras()!=null)
            patientId = getIntent().getExtras().getString("id");
        lv_scheme = (ListView) findViewById(R.id.lv_plan);
        mAdapter = new PlanAdapter(this,R.layout.row_plan,seList);
        lv_scheme.setAdapter(mAdapter);
        lv_scheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows carry no plan and are ignored, and position indexes seList directly
                // because no list headers are added.
                if(!seList.get(position).isSection()){
                    SectionProBean sbp = seList.get(position);
                    Bundle bd = new Bundle();
                    bd.putSerializable("pro",seList.get(position).getProBean());
                    bd.putString("patientId",patientId);
                    // Only plans whose history value is 0 are opened as editable.
                    if(sbp.isCurrent())
                        bd.putBoolean("canEdit",true);
                    else
                        bd.putBoolean("canEdit",false);
                    bd.putBoolean("fromHistory",true);
                    IntentUtil.gotoActivity(PlanHistoryActivity.this,ProgramInfoActivity.class,bd);
                }
            }
        });
        // The inflated menu's first item is retitled, and clicks are matched against item_addtion.
        toolbar.inflateMenu(R.menu.addtion);
        toolbar.getMenu().getItem(0).setTitle("设置");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.item_addtion){
                    Bundle bd = new Bundle();
                    bd.putString("patientId",patientId);
                    IntentUtil.gotoActivity(PlanHistoryActivity.this,VisitPlanActivity.class,bd);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here means the list is reloaded after returning from ProgramInfoActivity or
        // VisitPlanActivity.
        getPro();
    }

    private void getPro(){
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetPro");
        request.put("PatientID",patientId);
        request.put("history","-1");
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
                // A first failure shows just the two empty section headers, because cur_list_pro
                // is still empty.
                initList();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api","getPro:"+t);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(t);
                // Only result code 1 is parsed, and any other code falls through to rebuild from
                // the previous list.
                if(result.getResultCode()==1){
                    Gson gson = new Gson();
                    // The "List" entry must be a string holding a JSON array, since it is cast to
                    // String and parsed a second time.
                    cur_list_pro = gson.fromJson((String) result.getData().get("List"),new TypeToken<List<ProBean>>(){}.getType());
                    if(cur_list_pro==null)
                        return;
                    Collections.sort(cur_list_pro, ProBean.comparator);
                }
                initList();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Splits cur_list_pro by its history value and keeps the sorted order within each group. For
     * example, plans with history "0", "1", "0" give [当前方案, plan 1, plan 3, 历史方案, plan 2].
     */
    private void initList(){
        seList.clear();
        List<SectionProBean> current = new ArrayList<>();
        List<SectionProBean> history = new ArrayList<>();
        for(int i=0;i<cur_list_pro.size();i++){
            SectionProBean sb = new SectionProBean();
            sb.setSection(false);
            sb.setProBean(cur_list_pro.get(i));
            // Any value other than 0 places the plan under history.
            int historyValue = StringUtils.toInt(cur_list_pro.get(i).getHistory());
            if(historyValue==0) {
                sb.setCurrent(true);
                current.add(sb);
            }else{
                sb.setCurrent(false);
                history.add(sb);
            }
        }
        // Both headers are added even when their group is empty.
        SectionProBean currentSection = new SectionProBean();
        currentSection.setSection(true);
        currentSection.setText("当前方案");
        seList.add(currentSection);
        seList.addAll(current);
        SectionProBean historySection = new SectionProBean();
        historySection.setSection(true);
        historySection.setText("历史方案");
        seList.add(historySection);
        seList.addAll(history);
    }
}
