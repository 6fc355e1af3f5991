/*
 * Binds blood-sugar records to rows that show a date and eight reading columns. The view holder
 * keeps the eight TextViews in a fixed order, so view index i shows the bean's value getV(i + 1),
 * coloured by its abnormal code getAbnormal(i + 1).
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.BloodSugarStaBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.zrqdoctor.R;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarAdapter extends ArrayAdapter<BloodSugarStaBean> {

	/**
	 * Used only to get the LayoutInflater for new rows.
	 */
	private Context ctx;

	public BloodSugarAdapter(Context context, int resource, List<BloodSugarStaBean> objects) {
		super(context, resource, objects);

		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_blood_sugar, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.listTV = new ArrayList<TextView>();
			TextView tv_before_dawn = (TextView) convertView.findViewById(R.id.tv_before_dawn);
			TextView tv_before_breakfast = (TextView) convertView.findViewById(R.id.tv_before_breakfast);
			TextView tv_after_breakfast = (TextView) convertView.findViewById(R.id.tv_after_breakfast);
			TextView tv_before_lunch = (TextView) convertView.findViewById(R.id.tv_before_lunch);
			TextView tv_after_lunch = (TextView) convertView.findViewById(R.id.tv_after_lunch);
			TextView tv_before_dinner = (TextView) convertView.findViewById(R.id.tv_before_dinner);
			TextView tv_after_dinner = (TextView) convertView.findViewById(R.id.tv_after_dinner);
			TextView tv_before_sleep = (TextView) convertView.findViewById(R.id.tv_before_sleep);
			// The add order defines the column mapping: index 0 shows getV(1) and index 7 shows
			// getV(8), so adding or reordering a column means changing both this list and the loop
			// bound.
			holder.listTV.add(tv_before_dawn);
			holder.listTV.add(tv_before_breakfast);
			holder.listTV.add(tv_after_breakfast);
			holder.listTV.add(tv_before_lunch);
			holder.listTV.add(tv_after_lunch);
			holder.listTV.add(tv_before_dinner);
			holder.listTV.add(tv_after_dinner);
			holder.listTV.add(tv_before_sleep);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BloodSugarStaBean bean = getItem(position);

		// The date is cleared when missing so a recycled row does not keep the previous item's
		// date.
		if (!StringUtils.isEmpty(bean.getCreateDate())) {
			holder.tv_date.setText(DateUtil.convertMonthDay(bean.getCreateDate()));
		} else {
			holder.tv_date.setText("");
		}

		// The bean numbers its readings 1 to 8, while the holder list is numbered 0 to 7, hence
		// the offset.
		for (int i = 0; i < 8; i++) {
			String val = bean.getV(i + 1);
			int abnormal = StringUtils.toInt(bean.getAbnormal(i + 1));

			// An empty value or one that parses to zero shows a blank cell; for example "0.0" is
			// blank and "6.2" is shown.
			if (StringUtils.isEmpty(val) || StringUtils.toDouble(val) == 0) {
				holder.listTV.get(i).setText("");
			} else {
				holder.listTV.get(i).setText(val);

				// Codes 1 and 2 each pick their own fixed colour and any other code picks a third.
				// The colour is set only when a value is shown.
				if (abnormal == 1) {
					holder.listTV.get(i).setTextColor(Color.parseColor("#6eae0c"));
				} else if (abnormal == 2) {
					holder.listTV.get(i).setTextColor(Color.parseColor("#fb484e"));
				} else {
					holder.listTV.get(i).setTextColor(Color.parseColor("#666666"));
				}
			}

		}

		return convertView;
	}

	class ViewHolder {
		TextView		tv_date;

		List<TextView>	listTV;
	}
}
