/*
 * Adapter over a caller-owned list of TVModel. It keeps the reference it was given, so changes to
 * that list appear after notifyDataSetChanged. Rows use the platform's simple_list_item_1 layout
 * and only set its text1 to the channel name.
 */
package com.garvinix.fishertv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvinix.fishertv.model.TVModel;

import java.util.List;

/**
 * Channel list of the player's side panel: one row per channel showing its name. Row i is
 * tvmodels.get(i), which the player's item click reads back.
 */
public class ProgramListAdapter extends BaseAdapter {
	private Context mContext;
	private List<TVModel> tvmodels;

	public ProgramListAdapter(Context c, List<TVModel> tvmodels) {
		mContext = c;
		this.tvmodels = tvmodels;
	}

	@Override
	public int getCount() {
		return tvmodels.size();
	}

	@Override
	public Object getItem(int position) {
		return tvmodels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText(tvmodels.get(position).name);
		return convertView;
	}
}
