/*
 * Binds blood-pressure records to rows showing a date and two pressure values. Both values share
 * one colour, chosen by the record's abnormal code.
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
import com.tortenix.common.bean.BpBean;
import com.tortenix.zrqdoctor.R;

import java.util.List;

public class BpAdapter extends ArrayAdapter<BpBean> {

	private Context ctx;

	public BpAdapter(Context context, int resource, List<BpBean> objects) {
		super(context, resource, objects);

		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_bp, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_sys = (TextView) convertView.findViewById(R.id.tv_sys);
			holder.tv_dia = (TextView) convertView.findViewById(R.id.tv_dia);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BpBean bp = getItem(position);
		// Keeps only the text before the first "T" of the stored timestamp.
		if (bp.getCreateDate() != null && !StringUtils.isEmpty(bp.getCreateDate())) {
			holder.tv_date.setText("" + bp.getCreateDate().split("T")[0]);
		}
		
		// Codes 1 and 2 each pick their own fixed colour; any other parsed value gets the third
		// colour on both fields.
		int state = StringUtils.toInt(bp.getAbnormal());
		if (state == 1) {
			holder.tv_sys.setTextColor(Color.parseColor("#6eae0c"));
			holder.tv_dia.setTextColor(Color.parseColor("#6eae0c"));
		} else if (state == 2) {
			holder.tv_sys.setTextColor(Color.parseColor("#fb484e"));
			holder.tv_dia.setTextColor(Color.parseColor("#fb484e"));
		} else {
			holder.tv_sys.setTextColor(Color.parseColor("#666666"));
			holder.tv_dia.setTextColor(Color.parseColor("#666666"));
		}
		
		// The "" prefix makes the argument a String, so setText always receives text.
		holder.tv_sys.setText(""+bp.getInPressure());
		holder.tv_dia.setText(""+bp.getOutPressure());

		return convertView;
	}

	class ViewHolder {
		TextView	tv_date;
		TextView	tv_sys;
		TextView	tv_dia;
	}
}
