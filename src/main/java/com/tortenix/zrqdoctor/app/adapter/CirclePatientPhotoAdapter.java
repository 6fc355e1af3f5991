/*
 * Supplies rows for a list of strings, each row inflated from item_circle_patient_photo with its
 * RoundImageView cached in a holder. The constructor always uses that layout, whatever resource id
 * is passed in.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.wutl.common.widget.RoundImageView;
import com.tortenix.zrqdoctor.R;

import java.util.List;

public class CirclePatientPhotoAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;

	public CirclePatientPhotoAdapter(Context context, int resource, List<String> objects) {
		super(context, R.layout.item_circle_patient_photo, objects);
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused as is and only its holder is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_circle_patient_photo, null);
			holder = new ViewHolder();
			holder.civ_patient_photo = (RoundImageView) convertView.findViewById(R.id.civ_patient_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	class ViewHolder {
		RoundImageView civ_patient_photo;

	}
}
