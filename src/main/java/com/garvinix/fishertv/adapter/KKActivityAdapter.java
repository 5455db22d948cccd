/*
 * A grid adapter for KK rooms that uses the view-holder pattern. A recycled cell keeps its
 * ViewHolder in its tag, so only new cells are inflated and looked up, while every call rebinds
 * the poster, nickname and online count for its position. Images load through the shared
 * ImageLoader with one options object built in the constructor.
 */
package com.garvinix.fishertv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.kkchangxiang.helper.kkroommodel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One cell per KK room, in list order (the grid's click reads roomList by the same position):
 * the poster, the host's nickname and the online count.
 */
public class KKActivityAdapter extends BaseAdapter {
	private List<kkroommodel> roomList;
	private Context mContext;
	private DisplayImageOptions options;

	public KKActivityAdapter(List<kkroommodel> roomList, Context c) {
		this.roomList = roomList;
		mContext = c;
		// Shows ic_stub while loading, ic_empty for a null or empty URI and ic_error on failure;
		// images are cached in memory and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	public int getCount() {
		return roomList.size();
	}

	public Object getItem(int position) {
		return roomList.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids change when roomList changes order.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_kkroom, parent, false);
			viewHolder.ivPoster = (ImageView) convertView
					.findViewById(R.id.ivPoster);
			viewHolder.tvNickname = (TextView) convertView
					.findViewById(R.id.tvNickname);
			viewHolder.tvOnline = (TextView) convertView
					.findViewById(R.id.tvOnline);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		kkroommodel room = roomList.get(position);
		ImageLoader.getInstance().displayImage(room.poster_path_272,
				viewHolder.ivPoster, options);
		viewHolder.tvNickname.setText(room.nickname);
		// An onlineCount of 42 shows as "在线:42".
		viewHolder.tvOnline.setText("在线:" + room.onlineCount);
		return convertView;
	}

	public class ViewHolder {
		public ImageView ivPoster;
		public TextView tvNickname;
		public TextView tvOnline;
	}
}
