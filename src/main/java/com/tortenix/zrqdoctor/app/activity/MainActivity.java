/*
 * The main screen: a radio-group tab bar swaps three fragments in one container. Each tab's
 * fragment is added once under a tag from tab0 to tab2 and is afterwards only hidden or shown.
 * initView reclaims, by those tags, any fragments the manager kept across a recreation, and then
 * shows the patient tab.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.fragment.MineFragment;
import com.tortenix.zrqdoctor.app.fragment.PatientFragment;
import com.tortenix.zrqdoctor.app.fragment.ScheduleFragment;

/**
 * 主界面: 患者, 日程, 我的 三个标签
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * The order of this array is the tab order, and it must match the order of the radio buttons
     * in the group.
     */
    private Fragment[] fragments = {new PatientFragment(), new ScheduleFragment(), new MineFragment()};

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_main;
    }

    @Override
    public void initView() {
        RadioGroup rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        rg_tab.setOnCheckedChangeListener(this);
        // After a recreation the tabs the manager restored are taken again, not added a second time.
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (f != null) fragments[i] = f;
        }
        // Called directly to show the first tab, because no check change has happened yet.
        onCheckedChanged(rg_tab, R.id.rb_patient);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tabs are hidden, not removed, so each keeps its state.
        int index = group.indexOfChild(group.findViewById(checkedId));
        Fragment frg = fragments[index];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) {
            if (f.isAdded()) {
                transaction.hide(f);
            }
        }
        if (frg.isAdded()) {
            transaction.show(frg);
        } else {
            // The tag matches the lookup in initView, e.g. the schedule tab is stored as tab1.
            transaction.add(R.id.fl_content, frg, "tab" + index);
        }
        transaction.commit();
    }
}
