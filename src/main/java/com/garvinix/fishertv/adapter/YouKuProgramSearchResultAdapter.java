/*
 * Binds YouKuProgramModel search results to rows that show the poster, name, release date, area,
 * score, category, episode count and a collect toggle. Posters load through the shared ImageLoader
 * with rounded corners and memory and disk caching. Tapping a row opens
 * ProgramVideoListMinerActivity with the model and its id. The collect button chooses its label
 * from Global.collectionYouKuProgramidlist and calls DBServices to add or delete the program.
 * updateData swaps the list and addData appends to it, and both trigger a redraw.
 */
package com.garvinix.fishertv.adapter;

import com.garvinix.fishertv.activity.AnimateFirstDisplayListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garvinix.fishertv.activity.ProgramVideoListMinerActivity;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.model.YouKuProgramModel;
import com.garvinix.fishertv.service.DBServices;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class YouKuProgramSearchResultAdapter extends BaseAdapter {
	private Context context;
	private List<YouKuProgramModel> youKuProgramModels;
	private DBServices service;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener;
	/**
	 * Used as the category label for any model whose showcategory is null. It is written into the
	 * model itself during getView.
	 */
	private String category;

	public YouKuProgramSearchResultAdapter(Context context,
			List<YouKuProgramModel> youKuProgramModels, String category) {
		super();
		this.context = context;
		this.youKuProgramModels = youKuProgramModels;
		this.service = new DBServices(context);
		this.category = category;

		// -----------imageloader start
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		animateFirstListener = new AnimateFirstDisplayListener();

		// -------------imageloader end
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked to read from it.
		return youKuProgramModels == null ? 0 : youKuProgramModels.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, an empty model is returned instead of null.
		return youKuProgramModels == null ? new YouKuProgramModel()
				: youKuProgramModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			// 找到布局
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lv_uk, null);
			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			viewHolder.tvArea = (TextView) convertView
					.findViewById(R.id.tvArea);
			viewHolder.tvPublished = (TextView) convertView
					.findViewById(R.id.tvPublished);
			viewHolder.tvScore = (TextView) convertView
					.findViewById(R.id.tvScore);
			viewHolder.tvShowcategory = (TextView) convertView
					.findViewById(R.id.tvShowcategory);
			viewHolder.tvEpisode_count = (TextView) convertView
					.findViewById(R.id.tvEpisode_count);
			viewHolder.tvBtnCollect = (TextView) convertView
					.findViewById(R.id.tvBtnCollect);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener captures the final position, so it is set again on each bind to match the
		// row's current item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception from the lookup or from starting the activity is printed, and the
				// tap does nothing.
				try {
					YouKuProgramModel model = youKuProgramModels
							.get(position);
					Intent intent = new Intent(context,
							ProgramVideoListMinerActivity.class);
					System.out.println("0312...."
							+ "id:" + position + ":" + model.id);
					intent.putExtra("YouKuProgramModel", model);
					intent.putExtra("id", model.id);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// ----------设置数据开始------------

		final YouKuProgramModel youKuProgramModel = youKuProgramModels
				.get(position);

		imageLoader.displayImage(youKuProgramModel.poster, viewHolder.ivIcon,
				options, animateFirstListener);
		viewHolder.tvName.setText(youKuProgramModel.name);
		// A date with an unknown month and day, such as "2014-00-00", is shortened to its first
		// four characters, "2014". The published value must be non-null, and in that form it must
		// have at least four characters.
		if (youKuProgramModel.published.endsWith("-00-00")) {
			viewHolder.tvPublished.setText("时间:"
					+ youKuProgramModel.published.substring(0, 4));
		} else {
			viewHolder.tvPublished.setText("时间:" + youKuProgramModel.published);
		}
		// A null area only hides the view; its text is still set on the next line.
		if (youKuProgramModel.area == null) {
			viewHolder.tvArea.setVisibility(View.GONE);
		} else {
			viewHolder.tvArea.setVisibility(View.VISIBLE);
		}
		viewHolder.tvArea.setText("地区:" + youKuProgramModel.area);
		viewHolder.tvScore.setText(String.valueOf(youKuProgramModel.score));
		// The model is changed here, so later binds and the intent started on tap carry the
		// fallback category.
		if (youKuProgramModel.showcategory == null) {
			youKuProgramModel.showcategory = category;
		}
		viewHolder.tvShowcategory.setText("类型:"
				+ youKuProgramModel.showcategory);
		// Example: 40 episodes with 12 updated gives "共40集/更新至第12集". For the "综艺" category the
		// unit becomes "期". A single episode or none clears the text.
		if (youKuProgramModel.episode_count > 1) {
			String typeString = "集";
			if (youKuProgramModel.showcategory.trim().equals("综艺")) {
				typeString = "期";
			}
			String tempString = "共"+youKuProgramModel.episode_count + typeString;
			if(youKuProgramModel.episode_updated>0){
				tempString+="/更新至第"+youKuProgramModel.episode_updated + typeString;
			}
			viewHolder.tvEpisode_count.setText(tempString);
		} else {
			viewHolder.tvEpisode_count.setText("");
		}

		// The label is chosen again on every bind from the global id list, so a recycled row shows
		// the state of its current program.
		if (Global.collectionYouKuProgramidlist
				.contains(youKuProgramModel.id)) {
			viewHolder.tvBtnCollect.setText("取消");
		} else {
			viewHolder.tvBtnCollect.setText("收藏");
		}

		// ----------设置数据结束------------

		final ViewHolder holder = viewHolder;

		viewHolder.tvBtnCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The same global list is checked at click time. This handler changes only the
				// button label and shows a toast; it never edits the list itself.
				if (Global.collectionYouKuProgramidlist
						.contains(youKuProgramModel.id)) {
					service.DeleteCollectYouKuProgram(youKuProgramModel.id);
					holder.tvBtnCollect.setText("收藏");
					Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
				} else {
					service.AddCollectYouKuProgram(youKuProgramModel);
					holder.tvBtnCollect.setText("取消");
					Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				}

			}
		});

		return convertView;
	}

	public void updateData(List<YouKuProgramModel> youKuProgramModels) {
		// The caller's list reference is kept as is, so addData later appends to that same list
		// object.
		this.youKuProgramModels = youKuProgramModels;
		this.notifyDataSetChanged();
	}

	public void addData(List<YouKuProgramModel> youKuProgramModels) {
		// The current list must be non-null and must support addAll, otherwise the append fails
		// before the redraw.
		this.youKuProgramModels.addAll(youKuProgramModels);
		this.notifyDataSetChanged();
	}

	/**
	 * Stored as the row view's tag, so recycled rows skip the eight findViewById calls.
	 */
	private static class ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvArea;
		public TextView tvPublished;
		public TextView tvScore;
		public TextView tvShowcategory;
		public TextView tvEpisode_count;
		public TextView tvBtnCollect;
	}

}
