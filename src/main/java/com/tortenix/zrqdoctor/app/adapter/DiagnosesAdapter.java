package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.zrqdoctor.R;

import java.util.List;

/**
 * Diagnosis history where a year header appears only when the year changes from the row above.
 */
public class DiagnosesAdapter extends ArrayAdapter<DiagnosesBean> {

	private Context ctx;

	public DiagnosesAdapter(Context context, int resource, List<DiagnosesBean> objects) {
		super(context, resource, objects);

		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_diagnoses, null);
			holder.ll_year = (RelativeLayout) convertView.findViewById(R.id.ll_year);
			holder.tv_main_suit = (TextView) convertView.findViewById(R.id.tv_main_suit);
			holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DiagnosesBean bean = getItem(position);

		holder.tv_main_suit.setText(bean.getRemark() == null ? "" : bean.getRemark());

		if (!StringUtils.isEmpty(bean.getInsert_date())) {

			// Splitting on "T" and then "-" turns "yyyy-MM-dd..." into [yyyy, MM, dd]. At least
			// three parts are required.
			String[] dates = bean.getInsert_date().split("T")[0].split("-");

			// The first row, and a row below one without a date, always shows the year. Later rows
			// show it only if it differs from the previous row, so rows of the same year must be
			// adjacent.
			if (position != 0 && !StringUtils.isEmpty(getItem(position - 1).getInsert_date())) {
				DiagnosesBean last = getItem(position - 1);
				String[] lastdates = last.getInsert_date().split("T")[0].split("-");
				if (dates[0].equalsIgnoreCase(lastdates[0])) {
					holder.ll_year.setVisibility(View.GONE);
				} else {
					holder.ll_year.setVisibility(View.VISIBLE);
					holder.tv_year.setText(dates[0]);
				}
			} else {
				holder.ll_year.setVisibility(View.VISIBLE);
				holder.tv_year.setText(dates[0]);
			}

			// Month and day keep any leading zeros, e.g. "03" and "07" give "03月07日".
			holder.tv_date.setText(dates[1] + "月" + dates[2] + "日");

		} else {
			// A recycled row keeps no year or date of the item it showed before.
			holder.ll_year.setVisibility(View.GONE);
			holder.tv_date.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		TextView		tv_date;
		TextView		tv_main_suit;
		TextView		tv_year;
		RelativeLayout	ll_year;
	}
}
