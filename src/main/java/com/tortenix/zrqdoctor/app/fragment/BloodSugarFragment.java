/*
 * Shows one blood-sugar reading, or a no-record notice with the date. The reading can come through
 * setBeanDate before or after the view exists. showBean writes the stored bean and date into the
 * two text views, and it runs from initView and from setBeanDate once view_parent is set.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.view.View;
import android.widget.TextView;

import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.BloodSugarBean;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseFragment;

/**
 * 某天一个时段的血糖记录
 */
public class BloodSugarFragment extends BaseFragment {

    private BloodSugarBean bean;
    private String date;

    /**
     * Only date is stored here; the bean arrives later through setBeanDate.
     */
    public static BloodSugarFragment newInstance(int index, String date, String patientId) {
        BloodSugarFragment frg = new BloodSugarFragment();
        frg.date = date;
        return frg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_blood_sugar;
    }

    @Override
    public void initView(View view) {
        showBean();
    }

    @Override
    public void initData() {

    }

    /**
     * Called when the day's readings arrive, which may be before this page has a view.
     */
    public void setBeanDate(BloodSugarBean bean, String date) {
        this.bean = bean;
        this.date = date;
        // Before onCreateView the values are only stored; initView will show them.
        if (view_parent != null) {
            showBean();
        }
    }

    private void showBean() {
        // Requires view_parent, so callers check it or run after inflation.
        TextView tv_value = (TextView) view_parent.findViewById(R.id.tv_value);
        TextView tv_date = (TextView) view_parent.findViewById(R.id.tv_date);
        // Without a bean, the date passed in is shown instead of a reading's time.
        if (bean == null) {
            tv_value.setText("暂无记录");
            tv_date.setText(date);
        } else {
            // The abnormal code maps 2 to 偏高, 1 to 偏低 and any other value to 正常. For example, val
            // 6.1 with code 2 shows "6.1 mmol/L  偏高".
            int abnormal = StringUtils.toInt(bean.getAbnormal());
            tv_value.setText(bean.getVal() + " mmol/L  " + (abnormal == 2 ? "偏高" : abnormal == 1 ? "偏低" : "正常"));
            // The "T" between date and time becomes a space, so "dateTtime" shows as "date time".
            tv_date.setText(bean.getCreateDate().replace("T", " "));
        }
    }
}
