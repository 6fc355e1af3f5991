/*
 * Renders each family-history entry as one text row, built from the relative and the illness.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortenix.common.bean.FamilyIllBean;

import java.util.List;

/**
 * 家族病史: 亲属和疾病, 行布局是一个 TextView
 */
public class FamilyIllAdapter extends ArrayAdapter<FamilyIllBean> {

    public FamilyIllAdapter(Context context, int resource, List<FamilyIllBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and requires the resource's root to be a
        // TextView; its default toString text is replaced here.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        FamilyIllBean bean = getItem(position);
        // Two spaces separate the fields; for example, relation "father" and illness "asthma" give
        // "father  asthma". A null field shows as "null".
        tv.setText(bean.getRelation() + "  " + bean.getIllName());
        return tv;
    }
}
