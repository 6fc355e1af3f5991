/*
 * Shows a patient's dynamic health data as four swipeable tabs (blood pressure, blood sugar, ECG,
 * more), with a toolbar item that opens a trend chart. initView reads the patient id from the
 * launching intent's "id" extra and then builds the pager adapter. The adapter hands that id to
 * each page fragment under the key "patient", and the chart activity receives it under the same
 * key. The tab strip is bound to the pager, so its titles come from getPageTitle. Tab reselects
 * are forwarded to the current page's fragment when that fragment implements
 * OnTabReselectListener.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tortenix.common.interf.OnTabReselectListener;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.widget.PagerSlidingTabStrip;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.fragment.BPValueFragment;
import com.tortenix.zrqdoctor.app.fragment.BloodSugarValueFragment;
import com.tortenix.zrqdoctor.app.fragment.ECGValueFragment;
import com.tortenix.zrqdoctor.app.fragment.MoreRecordFragment;

/**
 * 异常指标
 */
public class ExceptionIndexActivity extends
                                   BaseActivity implements OnTabReselectListener {

    /**
     * Set in initView before the adapter is attached, so both getItem and the menu handler read an
     * assigned value.
     */
    private String patientId;
    private ViewPager pager;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_exception_index;
    }

    private PagerSlidingTabStrip pager_tabstrip;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        setActionBarTitle("动态健康数据");
        // The starting intent must carry extras with a string under "id". Without any extras,
        // getExtras() returns null and initView throws here.
        patientId = getIntent().getExtras().getString("id");
        pager_tabstrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        pager = (ViewPager) findViewById(R.id.pager);

        mAdapter = new ExceptionIndexPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        // The strip takes its tabs from the pager's adapter, which is why the adapter is set on
        // the pager first.
        pager_tabstrip.setViewPager(pager);

        toolbar.inflateMenu(R.menu.addtion);
        // Retitles the first item of the inflated menu to "趋势图" (trend chart).
        toolbar.getMenu().getItem(0).setTitle("趋势图");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Any other menu id returns false, so that click is not consumed here.
                if (id == R.id.item_addtion) {
                    Bundle bd = new Bundle();
                    bd.putString("patient", patientId);
                    IntentUtil.gotoActivity(ExceptionIndexActivity.this, ExceptionChartActivity.class, bd);
                    return true;
                }
                return false;
            }
        });
    }

    private ExceptionIndexPagerAdapter mAdapter;

    public class ExceptionIndexPagerAdapter extends
                                           FragmentPagerAdapter {
        /**
         * The order of these titles fixes the tab order and must match the case numbers in
         * getItem. getCount is the array's length, so positions run 0 to 3.
         */
        private final String[] TITLES = { "血压", "血糖", "心电", "更多" };

        public ExceptionIndexPagerAdapter(
                                          FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(
                                         int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(
                                int position) {
            // FragmentPagerAdapter calls getItem only when no fragment with this position's tag
            // exists yet, so each page gets its bundle once and keeps it after that. The first
            // blood-pressure instance is returned for any position the switch does not list. With
            // a count of 4, each position 0 to 3 has its own case.
            Bundle bd = new Bundle();
            bd.putString("patient", patientId);
            Fragment frg = BPValueFragment.getInstance(bd);
            switch (position) {
                case 0:
                    frg = BPValueFragment.getInstance(bd);
                    break;
                case 1:
                    frg = BloodSugarValueFragment.getInstance(bd);
                    break;
                case 2:
                    frg = ECGValueFragment.getInstance(bd);
                    break;
                case 3:
                    frg = MoreRecordFragment.getInstance(bd);
                    break;
            }
            return frg;
        }
    }

    /**
     * Forwards a tab reselect to the visible page's fragment if it implements the listener. The
     * fragment is found by the tag the pager adapter gives it for the position. A NullPointerException
     * anywhere in the lookup is ignored, and the reselect then does nothing.
     */
    @Override
    public void onTabReselect() {
        try {
            int currentIndex = pager.getCurrentItem();
            Fragment currentFragment = getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + currentIndex);
            if (currentFragment != null
                    && (currentFragment instanceof OnTabReselectListener)) {
                OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
                listener.onTabReselect();
            }
        } catch (NullPointerException e) {
        }
    }
}
