/*
 * Lists patient groups and switches every row between a normal mode (arrow shown) and a delete
 * mode (delete button shown). A delete tap sends a DeletePatientgroup request with the group's id.
 * When the server answers with code 1, the registered listener receives the group. The adapter
 * never removes the group from its own list, so updating the list and refreshing is left to the
 * listener.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.HttpUtil;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.dao.doctor.Group;
import com.tortenix.zrqdoctor.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private Context				ctx;
	private boolean			state_delete	= false;
	/**
	 * The constructor stores the caller's list object itself, so the caller's changes show after
	 * notifyDataSetChanged.
	 */
	public List<Group>	list = new ArrayList<Group>();
	private OnGroupDeleteListener listener;

	public GroupAdapter(Context context, List<Group> objects) {
		 ctx = context;
		 this.list = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_group_list, null);
			holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_group_name.setText(""+list.get(position).getGroupName());
		// Visibility is set on every bind so recycled rows follow the current mode.
		if (state_delete) {
			holder.img_arrow.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.VISIBLE);
		} else {
			holder.img_arrow.setVisibility(View.VISIBLE);
			holder.btn_delete.setVisibility(View.GONE);
		}
		
		// The click handler is replaced on each bind, so a recycled row deletes the group at its
		// current position.
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletePatientgroup(list.get(position));
			}
		});

		return convertView;
	}
	
	
	/**
	 * Changes the mode and redraws every visible row at once.
	 */
	public void setDeteteState(boolean delete) {
		this.state_delete = delete;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it changes when items move.
		return position;
	}

	class ViewHolder {
		TextView	tv_group_name;
		ImageView img_arrow;
		Button btn_delete;
	}
	
	/**
	 * 删除分组
	 * @param group
	 */
	private void deletePatientgroup(final Group group) {
		ZrqRequest request = new ZrqRequest("DeletePatientgroup");
		request.put("ID", group.getGroupId());

		// Each delete creates its own HttpUtil; no failure callback is overridden, so failed
		// requests have no visible effect.
		HttpUtil httpUtil = new HttpUtil();
		httpUtil.post(request, new HttpCallBack() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				ResultBean bean = JsonUtil.parseJsonObject(response);
				// Only result code 1 reaches the listener, and it is called without a null check,
				// so it must be set before any delete can succeed.
				if (bean.getResultCode() == 1) {
					listener.onGroupDeleteListener(group);
				}
			}
		});
	}
	
	
	public void setOnGroupDeleteListener(OnGroupDeleteListener listener) {
		this.listener = listener;
	}
	
	public interface OnGroupDeleteListener {
		public void onGroupDeleteListener(Group group);
	}
}
