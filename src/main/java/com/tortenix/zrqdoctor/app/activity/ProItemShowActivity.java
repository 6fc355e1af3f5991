/*
 * Shows one read-only treatment-plan item chosen by the integer extra "type": 1 drug, 2
 * examination, 3 revisit, and anything else is treated as other. initView reads that extra and an
 * optional serializable "bean", fills only the matching panel's text views, shows that panel,
 * hides the other three and sets the action bar title. Stored codes for times, dose, period and
 * examination type become labels by indexing the fixed string arrays, while examination frequency
 * goes through checkMap. initData does nothing, so all work happens once in initView.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenix.common.bean.ProDrugBean;
import com.tortenix.common.bean.ProExamineBean;
import com.tortenix.common.bean.ProOtherBean;
import com.tortenix.common.bean.ProRevisitBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 诊疗方案详情
 */
public class ProItemShowActivity extends BaseActivity {

	private LinearLayout ll_drug_pro;
	private LinearLayout ll_examine_pro;
	private LinearLayout ll_revisit_pro;
	private LinearLayout ll_other_pro;

	private ProDrugBean drugBean;
	private ProExamineBean exBean;
	private ProRevisitBean reBean;
	private ProOtherBean otherBean;

	private TextView tv_drug_name;
	private TextView tv_times;
	private TextView tv_dose;
	private TextView tv_period;

	private TextView tv_type;
	private TextView tv_frequency;

	private TextView tv_revisit_time;
	private TextView tv_revisit_remark;

	private TextView tv_other_time;
	private TextView tv_other_remark;

	private WPopupWindow pop;

	private int type = 0;

	/**
	 * Label tables indexed by code minus one, so code 1 maps to element 0; nums covers codes 1–10
	 * and periods covers 1–3.
	 */
	private String[] nums = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
	private String[] periods = { "饭前", "饭后", "睡前" };

	/**
	 * Examination type labels, read as types[code - 1] for codes 1 to 3.
	 */
	private String[] types = { "血压", "血糖", "心电" };

	/**
	 * Parallel arrays: the day count at checkId[i] pairs with the label at checkValue[i], so both
	 * must keep the same length and order, e.g. "91" pairs with "3个月".
	 */
	private String[] checkId = { "1", "3", "7", "15", "30", "91", "183", "365" };
	private String[] checkValue = { "1天", "3天", "7天", "15天", "1个月", "3个月", "半年", "1年" };

	/**
	 * Filled only in the type 2 branch from the two arrays above and stays empty in every other
	 * case.
	 */
	private Map<String, String> checkMap = new HashMap<String, String>();

	@Override
	protected int getLayoutId() {
		return R.layout.aty_pro_item_show;
	}

	@Override
	public void initView() {
		// The intent must carry extras; type 0 or any value other than 1–3 falls through to the
		// other-plan branch.
		type = getIntent().getExtras().getInt("type");

		ll_drug_pro = (LinearLayout) findViewById(R.id.ll_drug_pro);
		ll_examine_pro = (LinearLayout) findViewById(R.id.ll_examine_pro);
		ll_revisit_pro = (LinearLayout) findViewById(R.id.ll_revisit_pro);
		ll_other_pro = (LinearLayout) findViewById(R.id.ll_other_pro);

		tv_drug_name = (TextView) findViewById(R.id.tv_drug_name);
		tv_times = (TextView) findViewById(R.id.tv_times);
		tv_dose = (TextView) findViewById(R.id.tv_dose);
		tv_period = (TextView) findViewById(R.id.tv_period);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_frequency = (TextView) findViewById(R.id.tv_frequency);
		tv_revisit_time = (TextView) findViewById(R.id.tv_revisit_time);
		tv_revisit_remark = (TextView) findViewById(R.id.tv_revisit_remark);

		tv_other_time = (TextView) findViewById(R.id.tv_other_time);
		tv_other_remark = (TextView) findViewById(R.id.tv_other_remark);

		if (type == 1) {
			setActionBarTitle("药品方案");

			// Without a bean an empty one is created and the text views keep whatever the layout
			// gives them.
			if (getIntent().getExtras().getSerializable("bean") == null) {
				drugBean = new ProDrugBean();
			} else {
				drugBean = (ProDrugBean) getIntent().getExtras().getSerializable("bean");

				tv_drug_name.setText(drugBean.getDrugName());
				// Only codes 1–10 are shown, e.g. times "3" gives nums[2] plus "次", i.e. "3次";
				// codes outside the range leave tv_times untouched.
				if (StringUtils.toInt(drugBean.getTimes()) > 0 && StringUtils.toInt(drugBean.getTimes()) <= 10) {
					tv_times.setText(nums[StringUtils.toInt(drugBean.getTimes()) - 1] + "次");
				}
				if (StringUtils.toInt(drugBean.getDose()) > 0 && StringUtils.toInt(drugBean.getDose()) <= 10) {
					tv_dose.setText(nums[StringUtils.toInt(drugBean.getDose()) - 1] + "/单位");
				}
				// Period code 1–3 picks 饭前, 饭后 or 睡前; other codes leave the view unchanged.
				if (StringUtils.toInt(drugBean.getPeriod()) > 0 && StringUtils.toInt(drugBean.getPeriod()) <= 3) {
					tv_period.setText(periods[StringUtils.toInt(drugBean.getPeriod()) - 1]);
				}
			}
			ll_drug_pro.setVisibility(View.VISIBLE);
			ll_examine_pro.setVisibility(View.GONE);
			ll_revisit_pro.setVisibility(View.GONE);
			ll_other_pro.setVisibility(View.GONE);

		} else if (type == 2) {
			setActionBarTitle("检查方案");
			// Rebuilt each time this branch runs; putting an existing key just overwrites it, so a
			// repeat is harmless.
			for (int i = 0; i < checkId.length; i++) {
				checkMap.put(checkId[i], checkValue[i]);
			}
			if (getIntent().getExtras().getSerializable("bean") == null) {
				exBean = new ProExamineBean();
			} else {
				exBean = (ProExamineBean) getIntent().getExtras().getSerializable("bean");

				if (StringUtils.toInt(exBean.getExamineType()) > 0 && StringUtils.toInt(exBean.getExamineType()) <= 3) {
					tv_type.setText(types[StringUtils.toInt(exBean.getExamineType()) - 1]);
				}
				if (!StringUtils.isEmpty(exBean.getTimes())) {
					// A day count such as "30" shows "1个月"; a value with no entry, e.g. "2", is
					// shown as stored.
					String frequency = checkMap.get(exBean.getTimes());
					if (frequency == null) {
						tv_frequency.setText(exBean.getTimes());
					} else {
						tv_frequency.setText(frequency);
					}
				}
			}

			ll_drug_pro.setVisibility(View.GONE);
			ll_examine_pro.setVisibility(View.VISIBLE);
			ll_revisit_pro.setVisibility(View.GONE);
			ll_other_pro.setVisibility(View.GONE);
		} else if (type == 3) {
			setActionBarTitle("复诊方案");
			if (getIntent().getExtras().getSerializable("bean") == null) {
				reBean = new ProRevisitBean();
			} else {
				reBean = (ProRevisitBean) getIntent().getExtras().getSerializable("bean");
				// The time pattern with a literal T is reformatted to date plus hours and minutes,
				// dropping the seconds.
				tv_revisit_time.setText("" + DateUtil.parseDate(reBean.getVisitTime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"));
				tv_revisit_remark.setText("" + reBean.getRemark());
			}

			ll_drug_pro.setVisibility(View.GONE);
			ll_examine_pro.setVisibility(View.GONE);
			ll_revisit_pro.setVisibility(View.VISIBLE);
			ll_other_pro.setVisibility(View.GONE);
		} else {
			setActionBarTitle("其他方案");
			if (getIntent().getExtras().getSerializable("bean") == null) {
				otherBean = new ProOtherBean();
			} else {
				otherBean = (ProOtherBean) getIntent().getExtras().getSerializable("bean");
				// Same conversion as the revisit time, applied to the other-plan time.
				tv_other_time.setText("" + DateUtil.parseDate(otherBean.getDtime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"));
				tv_other_remark.setText("" + otherBean.getRemark());
			}

			ll_drug_pro.setVisibility(View.GONE);
			ll_examine_pro.setVisibility(View.GONE);
			ll_revisit_pro.setVisibility(View.GONE);
			ll_other_pro.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Nothing to load here, because every view is filled from the intent in initView.
	 */
	@Override
	public void initData() {
	}

}
