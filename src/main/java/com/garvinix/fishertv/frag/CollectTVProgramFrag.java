/*
 * Lists the user's collected channels from DBServices.GetCollectTVNames, with the search bar and
 * title hidden. Each row shows the channel icon through the shared ImageLoader and a now/next
 * program line. It also has a toggle that adds the channel to the collection or removes it.
 * Tapping a row opens RoutLineSelectMinerAcctivity with the channel name and key. Program lines
 * come from Global.tvProgramMap when it holds today's entry. Otherwise a background thread fetches
 * them through HtmlHelper and stores them in the adapter's yugaoList, which getView reads on the
 * next redraw.
 */
package com.garvinix.fishertv.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinix.fishertv.activity.AnimateFirstDisplayListener;
import com.garvinix.fishertv.activity.RoutLineSelectMinerAcctivity;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.service.DBServices;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CollectTVProgramFrag extends Fragment implements View.OnClickListener {
	private View lyt_search;
	private boolean ishide;
	private ListView listView;
	private View title;
	private DBServices service;

	public CollectTVProgramFrag() {
	};

	/**
	 * Row type handed to the adapter. It comes from the "position" key in onCreate when the saved
	 * state also has "shengfen", and is otherwise 0.
	 */
	int type = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tv_program_list, container, false);
		lyt_search = v.findViewById(R.id.lyt_search);
		listView = (ListView) v.findViewById(R.id.gridview);
		title = v.findViewById(R.id.title);

		lyt_search.setVisibility(View.GONE);
		title.setVisibility(View.GONE);

		setAdapter();

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new DBServices(getActivity());
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("shengfen")
					&& savedInstanceState.containsKey("position")) {
				type = savedInstanceState.getInt("position");
				ishide = savedInstanceState.getBoolean("ishide", false);
			}
		}

	}

	/**
	 * Builds a fresh adapter on each call, so the collection is re-queried and every program line
	 * goes back to the placeholder.
	 */
	private void setAdapter() {
		TV_VedioImageAdapter tv_VedioImageAdapter = new TV_VedioImageAdapter(
				service.GetCollectTVNames(""), type, getActivity());
		listView.setAdapter(tv_VedioImageAdapter);
	}

	public static int flag_ad = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rebuilds the list, re-reading the collection from DBServices.
		case R.id.ivSearch:
			setAdapter();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Posts through runOnUiThread so that a background thread can call it. It looks up the
	 * TextView tagged with the channel name and prints to standard output when no such view is
	 * currently in the list.
	 */
	void SetYuGao(final String name, final String yugaoContent) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView txt_yugao = (TextView) listView.findViewWithTag(name);
				if (txt_yugao != null) {
					txt_yugao.setText(yugaoContent);
					txt_yugao.setSelected(true);
				} else
					System.out.println("找不到了");
			}
		});
	}

	public class TV_VedioImageAdapter extends BaseAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance(); // Get
																		// singleton
																		// instance
		private List<TVModel> tvmodels;
		/**
		 * One program line per row, indexed like tvmodels. The constructor fills it with the "..."
		 * placeholder, and each slot is overwritten once its line is known. It is sized only once,
		 * so tvmodels must keep its length while this adapter is in use.
		 */
		private List<String> yugaoList = new ArrayList<String>();

		private Context mContext;
		private int type;
		private DBServices service;

		public TV_VedioImageAdapter(List<TVModel> tvmodels, int type, Context c) {
			mContext = c;
			// Keeps the caller's list itself, not a copy.
			this.tvmodels = tvmodels;
			this.type = type;
			service = new DBServices(mContext);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();

			for (int i = 0; i < tvmodels.size(); i++)
				yugaoList.add("...");

			animateFirstListener = new AnimateFirstDisplayListener();
		}

		// 获取条目的个数
		@Override
		public int getCount() {
			return tvmodels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		DisplayImageOptions options;
		private AnimateFirstDisplayListener animateFirstListener;

		/**
		 * Turns one day's schedule into the line shown under the channel name, based on the index
		 * HtmlHelper reports as now showing. With 4 entries and index 1 it shows entry 1 as now
		 * and entry 2 as next. With index 3 it shows only entry 3 as now. With -1 and a non-empty
		 * list it shows entry 0 as next.
		 */
		private String GetMsg(final List<ProgrameTimeModel> programList) {
			int onshowingIndex = HtmlHelper
					.GetOnShowingProgrameIndex(programList);
			String msg = "";
			if (onshowingIndex == -1) {
				msg = "暂时无节目预告";
				if (programList.size() > 0)
					msg = String.format("即将播出(%s):%s",
							programList.get(onshowingIndex + 1).time,
							programList.get(onshowingIndex + 1).program);
			} else if (programList.size() == 1) {
				// This is checked before the last-entry case, so a one-entry list at index 0 gets
				// the no-schedule text rather than that entry.
				msg = "暂时无节目预告";
			} else if (programList.size() == onshowingIndex + 1) {
				msg = String.format("正在播出(%s):%s",
						programList.get(onshowingIndex).time,
						programList.get(onshowingIndex).program);
			} else {
				msg = String.format(
						"正在播出(%s):%s      即将播出(%s):%s",
						programList.get(onshowingIndex).time,
						programList.get(onshowingIndex).program,
						programList.get(onshowingIndex + 1).time,
						programList.get(onshowingIndex + 1).program);
			}
			return msg;
		}

		// 每个item的视图
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final TVModel model = tvmodels.get(position);
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.tv_program_item, null);

				holder.txt_tvname = (TextView) convertView
						.findViewById(R.id.txt_tvname);
				holder.txt_yugao = (TextView) convertView
						.findViewById(R.id.txt_yugao);
				holder.img_taibiao = (ImageView) convertView
						.findViewById(R.id.img_taibiao);
				holder.tvcollect = (TextView) convertView
						.findViewById(R.id.tvcollect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Remote icons are fetched from Global.icon_url + icon + ".png". A null or empty icon
			// sets the default drawable, which also replaces a recycled row's old image.
			if (model.icon != null && !model.icon.equals(""))
				imageLoader.displayImage(
						Global.icon_url + model.icon + ".png",
						holder.img_taibiao, options, animateFirstListener);
			else
				holder.img_taibiao.setImageResource(R.drawable.ic_default);

			holder.txt_yugao.setSelected(true);

			// The cache key is the channel name, a dash and today's date as formatted by
			// HtmlHelper, so each new day needs a fresh map entry.
			String YuGaoKey = model.name+"-"+HtmlHelper.DateToYYYY_MM_DD(HtmlHelper.GetCurrentDate());
			if (Global.tvProgramMap.containsKey(YuGaoKey)) {
				List<ProgrameTimeModel> programList = Global.tvProgramMap
						.get(YuGaoKey);
				String msg = GetMsg(programList);
				// On a cache hit the line is computed on this thread and stored before the setText
				// below reads it.
				yugaoList.set(position, msg);
			} else {
				// On a cache miss each bind of the row starts its own thread. Meanwhile the
				// setText below shows whatever yugaoList holds, which stays the placeholder until
				// some thread stores a line.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							int w = HtmlHelper.getCurrentWeek(HtmlHelper.GetCurrentDate());
							// HtmlHelper's week number plus one forms the tag, so a week value of
							// 2 gives "w3".
							String tag = "w" + (w + 1);
							List<ProgrameTimeModel> programList = HtmlHelper
									.GetProgrameModelList(model.name,
											model.chanelKey,
											HtmlHelper.GetCurrentDate(), tag);
							String msg = GetMsg(programList);
							// Only the first result to arrive for a row is kept. A thread that
							// finds the slot already filled returns without requesting another
							// redraw.
							if (yugaoList.get(position).equals("..."))
								yugaoList.set(position, msg);
							else
								return;

							// notifyDataSetChanged must run on the UI thread. The redraw then
							// reads the new yugaoList entry. The list posts it, because
							// getActivity() is null once the user has left the screen.
							listView.post(new Runnable() {
								@Override
								public void run() {
									notifyDataSetChanged();
								}
							});
						} catch (Exception e) {
							// On any failure the fallback text is stored only if no line has been
							// stored yet, and the list is then redrawn the same way as on success.
							if (yugaoList.get(position).equals("...")) {
								yugaoList.set(position, "无预告");

								listView.post(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								});
							}
						}
					}
				}).start();
			}

			holder.txt_yugao.setText(yugaoList.get(position));
			holder.txt_tvname.setText(model.name);

			// The label reflects Global.collectionTVNames at bind time, and the click handler
			// checks that set again instead of trusting the label.
			if (Global.collectionTVNames.contains(model.name))
				holder.tvcollect.setText("取消");
			else
				holder.tvcollect.setText("收藏");
			holder.tvcollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Global.collectionTVNames.contains(model.name)) {
						// Only the database and the label change here. The row itself stays in
						// tvmodels until the adapter is rebuilt.
						service.DeleteCollectTV(model.name);
						holder.tvcollect.setText("收藏");
						Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
					} else {
						service.AddCollectTV(model.name);
						holder.tvcollect.setText("取消");
						Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Reads the tapped row's name and chanelKey at click time and passes them as the
			// "name" and "tv_key" extras.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							RoutLineSelectMinerAcctivity.class);
					intent.putExtra("name", tvmodels.get(position).name);
					intent.putExtra("tv_key", tvmodels.get(position).chanelKey);
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public int id;
			public TextView txt_tvname;
			public TextView txt_yugao;
			public ImageView img_taibiao;
			public TextView tvcollect;
			public ImageView img_ico;
		}
	}

}
