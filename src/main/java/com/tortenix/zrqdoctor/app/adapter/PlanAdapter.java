/*
 * Shows a flat list of SectionProBean entries, each of which is either a section header or a plan
 * item. One row layout serves both kinds, and each bind toggles which half is visible. Headers
 * show their text, while items show the plan name and insert date of the wrapped program bean.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenix.common.bean.SectionProBean;
import com.tortenix.zrqdoctor.R;

import java.util.List;

/*************************************************************:
 * 干预规划 适配器
 *************************************************************/
public class PlanAdapter extends ArrayAdapter<SectionProBean> {
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context ctx;

    class ViewHolder {
        TextView tv_section;
        RelativeLayout rl_item;
        TextView tv_scheme_name;
        TextView tv_date;
    }

    public PlanAdapter(Context context, int resource,
                       List<SectionProBean> objects) {
        super(context, resource, objects);
        this.ctx = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // When no row can be recycled, a new one is inflated and its holder is stored as the tag.
        // Otherwise the stored holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.row_plan, null);
            holder.tv_section = (TextView) convertView.findViewById(R.id.tv_section);
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.tv_scheme_name = (TextView) convertView.findViewById(R.id.tv_scheme_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SectionProBean spb = getItem(position);
        // Both halves are always present in the layout. Each branch therefore sets both
        // visibilities, so a recycled row cannot show a header and an item together.
        if (spb.isSection()) {
            holder.tv_section.setVisibility(View.VISIBLE);
            holder.rl_item.setVisibility(View.GONE);
            holder.tv_section.setText(spb.getText());
        } else {
            holder.tv_section.setVisibility(View.GONE);
            holder.rl_item.setVisibility(View.VISIBLE);
            // The "" prefix prints a null plan name as "null".
            holder.tv_scheme_name.setText(""+spb.getProBean().getProName());
            // The "T" separator is replaced by a space, so a value shaped like yyyy-MM-ddTHH:mm is
            // shown as yyyy-MM-dd HH:mm. getInsertDate() must not be null.
            holder.tv_date.setText(spb.getProBean().getInsertDate().replace("T"," "));
        }

        return convertView;
    }
}
