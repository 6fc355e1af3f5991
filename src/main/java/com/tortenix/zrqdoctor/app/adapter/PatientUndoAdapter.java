/*
 * Binds each NoDoTaskBean, which holds a patient's pending tasks, to a row with an avatar,
 * nickname, task text and two action links. For every row, the full Patient record is loaded
 * through PatientDBHelper by the bean's patient id. That record supplies the avatar path and the
 * id, nickname and account passed on to the next screen. Both links open PatientActivity with the
 * same three Bundle entries. The remind link also adds a "preMsg" greeting that embeds the raw
 * task string.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wutl.common.widget.RoundImageView;
import com.tortenix.common.bean.NoDoTaskBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.PatientActivity;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import java.util.List;

/*************************************************************:
 * 待处理列表 适配器
 *************************************************************/
public class PatientUndoAdapter extends ArrayAdapter<NoDoTaskBean> {
    /**
     * Used to inflate rows, to reach PatientDBHelper and to start PatientActivity.
     */
    private Context ctx;

    class ViewHolder {
        RoundImageView civ_avatar;// 头像
        TextView tv_name;// 昵称
        TextView tv_contract;// 联系
        TextView tv_remind;// 提醒
        TextView tv_info;// 信息
    }

    public PatientUndoAdapter(Context context, int resource,
                              List<NoDoTaskBean> objects) {
        super(context, resource, objects);
        this.ctx = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // When no row can be recycled, a new row is inflated and its holder is stored as the tag.
        // Otherwise the stored holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.row_patient_undo, null);
            holder.civ_avatar = (RoundImageView) convertView.findViewById(R.id.civ_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_contract = (TextView) convertView.findViewById(R.id.tv_contract);
            holder.tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
            holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every bind and used below without a null check, so each task's patient id
        // needs a matching local Patient record. It is final so that both click listeners can
        // capture it.
        final Patient pb = PatientDBHelper.getInstance(ctx).findByPatientId(getItem(position).getPatientID());

        AppContext.displayPortrait(holder.civ_avatar,pb.getPicturePath());
        holder.tv_name.setText("" + getItem(position).getNickname());
        // The task string is stored as one value separated by the full-width semicolon "；", and
        // each task is shown on its own line. For example, "A；B" is displayed as "A" on one line
        // and "B" on the next.
        holder.tv_info.setText("" + getItem(position).getNoDoTasks().replace("；","\n"));

        // The contact link opens PatientActivity with only the patient id, nickname and account.
        holder.tv_contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bd = new Bundle();
                bd.putString("patientId", pb.getPatientId());
                bd.putString("nickname", pb.getNickname());
                bd.putString("user", pb.getPatientAccount());
                IntentUtil
                        .gotoActivity(ctx, PatientActivity.class, bd);

            }
        });

        // Sends the same three extras plus "preMsg", built from the nickname, a fixed greeting and
        // the unsplit task string. The semicolons therefore stay in the message text.
        holder.tv_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bd = new Bundle();
                bd.putString("patientId", pb.getPatientId());
                bd.putString("nickname", pb.getNickname());
                bd.putString("user", pb.getPatientAccount());
                bd.putString("preMsg", pb.getNickname() + "您好，你有如下任务未完成，" + getItem(position).getNoDoTasks());
                IntentUtil.gotoActivity(ctx, PatientActivity.class, bd);

            }
        });


        return convertView;
    }
}
