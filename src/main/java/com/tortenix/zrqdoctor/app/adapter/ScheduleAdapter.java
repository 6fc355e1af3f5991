/*
 * Binds ScheduleBean entries to rows showing a time, an am/pm marker, a weekday or date label, a
 * theme chosen from the entry's proType, and a line combining title and remark. All three time
 * labels are formatted by DateUtil from the shouldDoTime string. A showDate flag, set through
 * setShowDate, controls whether the weekday label is visible and makes visible rows rebind.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.zrqdoctor.R;

import java.util.List;

 /*************************************************************:
 * 干预计划 的适配器
 *************************************************************/
public class ScheduleAdapter extends ArrayAdapter<ScheduleBean> {
    /**
     * Used only to inflate new rows.
     */
    private Context context;
    /**
     * Starts false, which hides the weekday label until setShowDate(true) is called.
     */
    private boolean showDate;
    class ViewHolder {
        TextView tv_time;
        TextView tv_am_pm;
        TextView tv_weekday;
        TextView tv_theme;
        TextView tv_remark;
    }

    public ScheduleAdapter(Context context, int resource,
                           List<ScheduleBean> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // When no row can be recycled, a new one is inflated and its holder is stored as the tag.
        // Otherwise the stored holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.row_schedule,
                    null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_am_pm = (TextView) convertView.findViewById(R.id.tv_am_pm);
            holder.tv_weekday = (TextView) convertView.findViewById(R.id.tv_weekday);
            holder.tv_theme = (TextView) convertView.findViewById(R.id.tv_theme);
            holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScheduleBean bean = getItem(position);
        // Time, am/pm and weekday are cleared when shouldDoTime is empty.
        if(!StringUtils.isEmpty(bean.getShouldDoTime())){
            // All three labels are formatted from the same shouldDoTime string, each by a
            // different DateUtil helper.
            holder.tv_time.setText(DateUtil.getSimpleTime(bean.getShouldDoTime()));
            holder.tv_am_pm.setText(DateUtil.getAmPm(bean.getShouldDoTime()));
            holder.tv_weekday.setText(DateUtil.getSimpleDateComcat(bean.getShouldDoTime()));

            // The weekday label's visibility changes only in this branch. When shouldDoTime is
            // empty, the label keeps the visibility of the recycled row, but its text is empty.
            if(showDate){
                holder.tv_weekday.setVisibility(View.VISIBLE);
            }else{
                holder.tv_weekday.setVisibility(View.GONE);
            }
        }else{
            holder.tv_time.setText("");
            holder.tv_am_pm.setText("");
            holder.tv_weekday.setText("");
        }

        // Only proType values 4 to 8 set a theme text. Any other value clears tv_theme.
        int proType = StringUtils.toInt(bean.getProType());
        // The proType string is first converted by StringUtils.toInt. For example, "6" gives 6 and
        // selects the revisit label "复诊", while 4, 5, 7 and 8 select the drug, check, other and
        // custom labels.
        switch (proType){
            case 4:
                holder.tv_theme.setText("药物");
                break;
            case 5:
                holder.tv_theme.setText("检查");
                break;
            case 6:
                holder.tv_theme.setText("复诊");
                break;
            case 7:
                holder.tv_theme.setText("其他");
                break;
            case 8:
                holder.tv_theme.setText("自定义");
                break;
            default:
                holder.tv_theme.setText("");
                break;
        }

        // Title and remark are joined with "-". For example, title "A" with remark "B" gives
        // "A-B", remark "B" alone gives "-B", and neither gives empty text.
        StringBuilder builder = new StringBuilder();
        if(!StringUtils.isEmpty(bean.getTitle())){
            builder.append(bean.getTitle());
        }
        if(!StringUtils.isEmpty(bean.getRemark())){
            builder.append("-").append(bean.getRemark());
        }
        // The builder never returns null, so the "" prefix does not change the text.
        holder.tv_remark.setText(""+builder.toString());

        return convertView;
    }

     /*************************************************************:
      *  setShowDate  是否显示日期
      *************************************************************/
     public  void setShowDate(boolean showDate){
        // notifyDataSetChanged makes every visible row rebind with the new flag.
        this.showDate = showDate;
        notifyDataSetChanged();
    }

}
