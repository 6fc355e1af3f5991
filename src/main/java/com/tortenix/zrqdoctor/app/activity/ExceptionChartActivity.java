/*
 * Hosts two chart tabs for one patient, blood pressure and blood sugar, in a pager tied to a tab
 * strip. The adapter copies the patient id from the "patient" extra into each fragment's
 * arguments. When a tab is reselected, the event is forwarded to the page currently shown.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tortenix.common.interf.OnTabReselectListener;
import com.tortenix.common.widget.PagerSlidingTabStrip;
import com.tortenix.common.widget.UnScrollableViewPager;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.fragment.BPChartFragment;
import com.tortenix.zrqdoctor.app.fragment.BloodSugarChartFragment;

/**
 * 动态监测数据图表页
 * 包含{@link com.tortenix.zrqdoctor.app.fragment.BPChartFragment BPChartFragment}、{@link com.tortenix.zrqdoctor.app.fragment.BloodSugarChartFragment BloodSugarChartFragment}
 */
public class ExceptionChartActivity extends BaseActivity implements OnTabReselectListener{

    private ExceptionChartPagerAdapter mAdapter;
    private UnScrollableViewPager pager;
    private PagerSlidingTabStrip pager_tabstrip;

    // 病人id
    private String patientId;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_exception_chart;
    }

    @Override
    public void initView() {

        setActionBarTitle("动态健康数据趋势图");

        // Read before the adapter is created, because getItem passes it to every fragment.
        patientId = getIntent().getExtras().getString("patient");

        pager_tabstrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        pager = (UnScrollableViewPager) findViewById(R.id.pager);
        mAdapter = new ExceptionChartPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        // The tab strip takes its titles and count from the adapter already set on the pager, so
        // the adapter must be set first.
        pager_tabstrip.setViewPager(pager);
    }

    @Override
    public void onTabReselect() {
        try {
            int currentIndex = pager.getCurrentItem();
            // Relies on the fragment manager's list holding the pages in pager order; when
            // getFragments returns null, the exception is caught below and the reselect is
            // ignored.
            Fragment currentFragment = getSupportFragmentManager().getFragments().get(currentIndex);
            if(currentFragment!=null && currentFragment instanceof OnTabReselectListener){
                OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
                listener.onTabReselect();
            }
        }catch (NullPointerException e){}
    }

    public class ExceptionChartPagerAdapter extends FragmentPagerAdapter {

        /**
         * These titles fix both the tab labels and the page count at two.
         */
        private final String[] TITLES = { "血压", "血糖" };

        public ExceptionChartPagerAdapter(FragmentManager fm) {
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
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position, so each page gets its arguments once.
            Bundle bd = new Bundle();
            bd.putString("patient",patientId);
            // Default page; the switch replaces it for positions 0 and 1, the only positions
            // getCount allows.
            Fragment frg = BPChartFragment.getInstance(bd);

            switch (position) {
                case 0:
                    frg = BPChartFragment.getInstance(bd);
                    break;
                case 1:
                    frg = BloodSugarChartFragment.getInstance(bd);
                    break;
            }

            return frg;
        }
    }

    @Override
    public void initData() {

    }
}
