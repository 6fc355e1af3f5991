/*
 * Binds each Patient in the list to a row showing its avatar, nickname, group name and a manage
 * control. Inflated rows are reused through a ViewHolder stored as the view's tag. Each bind looks
 * up the group name through GroupDBHelper using the patient's group id. A status of "1" shows the
 * tv_manage text and hides the button. Any other status shows the button, whose click opens
 * VisitPlanActivity with the patient id passed in a Bundle under "patientId".
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wutl.common.utils.StringUtils;
import com.wutl.common.widget.RoundImageView;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.dao.doctor.Group;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.VisitPlanActivity;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;

import java.util.List;

/*************************************************************:
 * 被管理 患者列表适配器
 *************************************************************/
public class PatientBeManageAdapter extends ArrayAdapter<Patient> {
    /**
     * Used to inflate rows, to reach GroupDBHelper and to start VisitPlanActivity.
     */
    private Context context;

    /**
     * Caches the row's child views so that a recycled convertView skips the findViewById lookups.
     */
    class ViewHolder {
        RoundImageView civ_patient_avator;
        TextView tv_name;
        TextView tv_group_value;
        Button btn_manage;
        TextView tv_manage;
    }

    public PatientBeManageAdapter(Context context, int textViewResourceId,
                                  List<Patient> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        new Gson();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row can be recycled, so a new layout is inflated and its
        // holder is attached as the tag. Otherwise the holder attached earlier is read back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.row_patient_be_manage, null);
            holder.civ_patient_avator = (RoundImageView) convertView.findViewById(R.id.civ_patient_avator);

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_group_value = (TextView) convertView.findViewById(R.id.tv_group_value);
            holder.btn_manage = (Button) convertView.findViewById(R.id.btn_manage);
            holder.tv_manage = (TextView) convertView.findViewById(R.id.tv_manage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty picture path falls back to the bundled default avatar. Setting that image
        // explicitly also replaces any portrait left over from a recycled row.
        if (!StringUtils.isEmpty(getItem(position).getPicturePath())) {
            AppContext.displayPortrait(holder.civ_patient_avator,getItem(position).getPicturePath());
        } else {
            holder.civ_patient_avator.setImageResource(R.mipmap.default_avatar);
        }
        // Concatenating with "" turns a null nickname into the text "null".
        holder.tv_name.setText("" + getItem(position).getNickname());
        holder.tv_group_value.setText(getGroupNameById(getItem(position).getGroupId()));

        // equals is called on getStatus(), so the status must not be null. Both visibilities are
        // set on every bind, so a recycled row never keeps the other state.
        if (getItem(position).getStatus().equals("1")) {
            holder.tv_manage.setVisibility(View.VISIBLE);
            holder.btn_manage.setVisibility(View.GONE);
        } else {
            holder.tv_manage.setVisibility(View.GONE);
            holder.btn_manage.setVisibility(View.VISIBLE);
        }


        // The listener is replaced on every bind so that it captures this row's position. At click
        // time the status is checked again against the item currently at that position.
        holder.btn_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getItem(position).getStatus().equals("1")) {
                    Bundle bd = new Bundle();
                    bd.putString("patientId", getItem(position).getPatientId());
                    IntentUtil.gotoActivity(context, VisitPlanActivity.class, bd);

                }

            }
        });

        return convertView;
    }

    /*************************************************************:
     *  getGroupNameById  根据groupId 获取 groupName
     *************************************************************/
    private String getGroupNameById(String id) {
        // Runs a database lookup on every bind. When no group matches the id, the fixed label
        // "未分组" is returned instead of a name.
        Group group = GroupDBHelper.getInstance(context).findByGroupId(id);
        return (group == null ? "未分组" : group.getGroupName());
    }
}
