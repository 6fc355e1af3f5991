/*
 * Renders the plan list, in which section header rows and plan rows share one TextView layout and
 * differ only by background.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortenix.zrqdoctor.app.bean.ProgramListBean;

import java.util.List;

/**
 * 随访方案列表: 分组标题和方案名, 行布局是一个 TextView
 */
public class ProgramListAdapter extends ArrayAdapter<ProgramListBean> {

    public ProgramListAdapter(Context context, int resource, List<ProgramListBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        ProgramListBean bean = getItem(position);
        // Headers and plans alike show only their name; a plan's obj is not read here.
        tv.setText(bean.getName());
        // Both branches set the colour, because a recycled row keeps the background of the row it
        // last showed.
        tv.setBackgroundColor(bean.isSection() ? Color.parseColor("#eeeeee") : Color.WHITE);
        return tv;
    }
}
