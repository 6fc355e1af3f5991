/*
 * Renders each past illness as one text row: the illness name followed by its diagnosis date.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortenix.common.bean.IllBean;

import java.util.List;

/**
 * 既往史: 疾病和确诊日期, 行布局是一个 TextView
 */
public class IllnessHistoryAdapter extends ArrayAdapter<IllBean> {

    public IllnessHistoryAdapter(Context context, int resource, List<IllBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row resource must have a TextView as its root, because ArrayAdapter binds text into
        // it; the default text is overwritten.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        IllBean bean = getItem(position);
        // Example: name "asthma" with date D shows as "asthma  D". A null field prints "null".
        tv.setText(bean.getIllName() + "  " + bean.getDiagnoseDate());
        return tv;
    }
}
