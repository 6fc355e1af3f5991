/*
 * Binds ECG records to rows showing the record date and a conclusion text. When a record has no
 * result and is flagged as not analysed, a fixed label replaces the conclusion.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wutl.common.WBitmap;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.ECGBean;
import com.tortenix.zrqdoctor.R;

import java.util.List;

public class ECGAdapter extends ArrayAdapter<ECGBean> {

    private Context ctx;
    private WBitmap bitmp;

    public ECGAdapter(Context context, int resource, List<ECGBean> objects) {
        super(context, resource, objects);
        ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(ctx).inflate(R.layout.row_ecg, null);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_conclusion = (TextView) convertView.findViewById(R.id.tv_conclusion);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ECGBean bean = getItem(position);
        if (!StringUtils.isEmpty(bean.getInsertDate())) {
            // Shows only the text before the first "T" of the insert timestamp; a missing date
            // clears the field, so recycled rows show no stale value.
            holder.tv_date.setText(bean.getInsertDate().split("T")[0]);
        } else {
            holder.tv_date.setText("");
        }
        // The label appears only when the result is empty and isAnalyze is exactly "0". For
        // example, an empty result with isAnalyze "1" shows the result text instead.
        if (StringUtils.isEmpty(bean.getResult()) && bean.getIsAnalyze().equals("0")) {
            holder.tv_conclusion.setText("未分析");
        } else {
            holder.tv_conclusion.setText("" + bean.getResult());
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_date;
        TextView tv_conclusion;
    }

}
