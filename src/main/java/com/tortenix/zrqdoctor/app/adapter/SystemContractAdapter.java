/*
 * Renders phone contacts, each as a two-line text row: the name on the first line and every number
 * on the second.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortenix.zrqdoctor.app.bean.ContractBean;

import java.util.List;

/**
 * 通讯录: 姓名和号码, 行布局是一个 TextView
 */
public class SystemContractAdapter extends ArrayAdapter<ContractBean> {

    public SystemContractAdapter(Context context, int resource, List<ContractBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        ContractBean bean = getItem(position);
        // For example, name "Li" with numbers ["111", "222"] gives "Li\n111  222". getMobiles must
        // not be null, because TextUtils.join reads it.
        tv.setText(bean.getName() + "\n" + TextUtils.join("  ", bean.getMobiles()));
        return tv;
    }
}
