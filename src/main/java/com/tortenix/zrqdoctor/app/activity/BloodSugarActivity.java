/*
 * Shows one day of a patient's blood sugar readings on eight tabs, one per period of the day.
 * initView takes the date (today when absent) and the patient id from the intent, builds or
 * recovers the eight fragments, wires the pager and tab strip, then requests that day's list.
 * executeList sorts the readings into the sb slots by period and passes slot i to fragment i,
 * whose tab title is TITLES[i]. The toolbar's menu item opens DateChoseActivity for the same
 * patient and closes this screen.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BloodSugarBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.PagerSlidingTabStrip;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.fragment.BloodSugarFragment;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarActivity extends BaseActivity {

    private PagerSlidingTabStrip pager_tabstrip;
    private ViewPager pager;
    private BpPagerAdapter mAdapter;
    /**
     * Eight slots, indexed by period (0..7). The count must match the eight TITLES and the eight
     * fragments built in initView.
     */
    private BloodSugarBean[] sb = new BloodSugarBean[8];
    /**
     * Fragments in tab order; filled in initView before the adapter is set, since getItem reads
     * from this list.
     */
    private List<BloodSugarFragment> list_frg = new ArrayList<>();
    /**
     * Day shown; used as both start and end of the request range and passed to each fragment.
     */
    private String date;
    /**
     * Stays null when the intent carries no extras.
     */
    private String patientId;
    @Override
    protected int getLayoutId() {
        return R.layout.aty_blood_sugar;
    }

    @Override
    public void initView() {
        if (getIntent().getExtras() != null){
            date = getIntent().getExtras().getString("date");
            // An intent with extras but no "date" also falls back to today.
            if (date == null){
               date = DateUtil.getDateJustDate();
            }
            patientId = getIntent().getExtras().getString("id");
        }else{
            date = DateUtil.getDateJustDate();
        }
        setActionBarTitle(""+date);

        // Fragments are built once, each with its tab index, so getItem always returns the same
        // instance for a position. After a recreate the pager shows the pages the fragment manager
        // restored, so those are taken instead.
        for (int i = 0 ; i < 8; i++) {
            // The tag follows FragmentPagerAdapter's own naming for the page at position i in
            // R.id.pager, so it only finds pages that such an adapter created before.
            BloodSugarFragment frg = (BloodSugarFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            if (frg == null){
                frg = BloodSugarFragment.newInstance(i, date, patientId);
            }
            list_frg.add(frg);
        }
        pager_tabstrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        pager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new BpPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        pager_tabstrip.setViewPager(pager);
        // Requested after list_frg is filled, because executeList writes into those fragments.
        getBloodSugarList(date);
        toolbar.inflateMenu(R.menu.addtion);
        // Reuses the first menu item and sets its title to "补录".
        toolbar.getMenu().getItem(0).setTitle("补录");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.item_addtion){
                        Bundle bd = new Bundle();
                        bd.putString("patientId", patientId);
                        // Sends the patient id on to DateChoseActivity and finishes this screen
                        // instead of keeping it underneath.
                        IntentUtil.gotoActivityAndFinish(BloodSugarActivity.this, DateChoseActivity.class, bd);
                    }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    private void getBloodSugarList(String date) {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetBloodSugarList");
        request.put("PatientID", patientId);
        request.put("abnormal", "-1");
        // Start and end are the same date, so the server is asked for that single day.
        request.put("startTime", date);
        request.put("endTime", date);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A failed request only closes the dialog; the fragments keep whatever they
                // showed.
                hideWaitDialog();
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                hideWaitDialog();
                WLog.log("api", "getBloodSugarList:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                // A result code other than 1, or a null list, leaves the fragments unchanged.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    List<BloodSugarBean> blist = gson.fromJson((String)result.getData().get("List"), new TypeToken<List<BloodSugarBean>>(){}.getType());
                    if (blist != null){
                        executeList(blist);
                    }
                }
            }
        });
    }
    // places each reading into the slot of its period (0-based) and hands the slots to the fragments
    private void executeList(List<BloodSugarBean> blist){
        // Clears all slots first, so a period missing from this response gives its fragment null
        // instead of an earlier reading.
        for(int i = 0 ; i < sb.length; i++){
            sb[i] = null;
        }
        for (BloodSugarBean bsb : blist){
            int period = StringUtils.toInt(bsb.getPeriod());
            // Periods outside 0..7 are dropped. For example, period 2 goes to sb[2], the "早餐后"
            // tab. When two readings share a period, the later one in the list wins.
            if(period >= 0 && period < sb.length){
                sb[period] = bsb;
            }
        }
        // Relies on list_frg and sb both having eight entries in the same order.
        for (int i = 0 ; i < list_frg.size(); i++){
            list_frg.get(i).setBeanDate(sb[i], date);
        }
    }

    @Override
    public void initData() {

    }

    public class BpPagerAdapter extends FragmentPagerAdapter{
        /**
         * The order defines the period index: TITLES[i] labels the page that receives sb[i].
         */
        private final String[] TITLES = { "凌晨", "空腹", "早餐后", "午餐前", "午餐后","晚餐前","晚餐后", "睡前" };
        public BpPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
        @Override
        public int getCount() {
            return TITLES.length;
        }
        @Override
        public Fragment getItem(int position) {
            // Returns the instance prepared in initView, so the pager and executeList work with
            // the same fragment for a position.
            return list_frg.get(position);
        }
    }
}
