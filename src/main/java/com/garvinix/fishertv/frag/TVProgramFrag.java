/*
 * Shows one category of TV channels as a scrolling list with a search box, and fills in each row's
 * "now showing / up next" line for the rows in view. The category comes from the index into
 * KeyManager.tv_types given by the constructor, and it picks the data source: saved favourites,
 * the playback list, or channels from DBServices. When scrolling stops, onScroll's saved visible
 * range drives a background loop that fetches today's schedule for those rows and then refreshes
 * the adapter. The adapter reads schedules from Global.tvProgramMap, and each row's collect button
 * writes to the favourites.
 */
package com.garvinix.fishertv.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.garvinix.fishertv.adapter.TV_HuiFangAdapter;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.KeyManager;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.service.DBServices;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TVProgramFrag extends Fragment implements View.OnClickListener
{
	/**
	 * Index into KeyManager.tv_types. It selects the title, search hint and data branch, and
	 * defaults to 0 when the no-arg constructor is used without a saved state.
	 */
	int type = 0;
	/**
	 * First and last visible list positions, written by onScroll on the UI thread and read by the
	 * loop in loadyugao.
	 */
	int beginIndex = 0;
	int endIndex = 0;

	public static int flag_ad = 1;
	private View title;

	private TextView tv_top_title;
	private View btn_title_left;
	private View lyt_search;
	private Button btn_search;
	private ListView listView;
	private EditText etSearch;
	private ImageView ivSearch;

	private DBServices service;
	private List<TVModel> tvmodellist = new ArrayList<TVModel>();

	TV_VedioImageAdapter videoAdapter = null;
	/**
	 * A handler created with no looper argument binds to the creating thread. Message 1 runs a
	 * preview load as if scrolling had just stopped.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			case 1:
				loadyugao(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				break;
			}
		}
	};

	private String shengfen;
	private boolean ishide;

	public TVProgramFrag()
	{
	}

	/**
	 * On recreation the system uses the no-arg constructor, so these values come back only through
	 * the bundle that onSaveInstanceState writes and onCreate reads.
	 */
	public TVProgramFrag(int position, String shengfen, Boolean ishide)
	{
		this.type = position;
		this.shengfen = shengfen;
		this.ishide = ishide;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.tv_program_list, container, false);
		lyt_search = v.findViewById(R.id.lyt_search);
		btn_title_left = v.findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(this);
		tv_top_title = (TextView) v.findViewById(R.id.tv_top_title);
		tv_top_title.setText(KeyManager.tv_types[type]);
		listView = (ListView) v.findViewById(R.id.gridview);
		etSearch = (EditText) v.findViewById(R.id.etSearch);
		ivSearch = (ImageView) v.findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);
		// The playback category gets a different search hint because its adapter only does
		// plain-text search.
		if (KeyManager.tv_types[type].equals("回放频道"))
			etSearch.setHint("精彩回放不支持拼音，拼音缩写搜索");
		else
			etSearch.setHint("支持中文,拼音，拼音缩写，英文搜索");
		title = v.findViewById(R.id.title);
		{
			// Hides both the title bar and the search row, so a hidden fragment cannot search or
			// go back from here.
			if (ishide)
			{
				title.setVisibility(View.GONE);
				lyt_search.setVisibility(View.GONE);
			}
		}
		setAdapter();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		service = new DBServices(getActivity());
		if (savedInstanceState != null)
		{
			// Values are restored only when both keys are present; otherwise the fields keep what
			// the constructor set.
			if (savedInstanceState.containsKey("shengfen") && savedInstanceState.containsKey("position"))
			{
				shengfen = savedInstanceState.getString("shengfen");
				type = savedInstanceState.getInt("position");
				ishide = savedInstanceState.getBoolean("ishide", false);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("shengfen", shengfen);
		outState.putInt("position", type);
		outState.putBoolean("ishide", ishide);
	}

	/**
	 * Builds the preview text. If no programme is on now (-1) but the list has entries, entry 0 is
	 * shown as upcoming. For a 4-entry list with index 1, it shows entry 1 as now and entry 2 as
	 * next. With index 3, the last entry, it shows only "now". A one-entry list always gives the
	 * no-preview text.
	 */
	private String GetMsg(List<ProgrameTimeModel> programList)
	{
		String msg = "";
		int onshowingIndex = HtmlHelper.GetOnShowingProgrameIndex(programList);
		if (onshowingIndex == -1)
		{
			msg = "暂时无节目预告";
			if (programList.size() > 0)
				msg = String.format("即将播出(%s):%s", programList.get(onshowingIndex + 1).time, programList.get(onshowingIndex + 1).program);
		}
		else
		{
			if (programList.size() == 1)
				msg = "暂时无节目预告";
			else
			{
				if (programList.size() == onshowingIndex + 1)
				{
					msg = String.format("正在播出(%s):%s", programList.get(onshowingIndex).time, programList.get(onshowingIndex).program);
				}
				else
					msg = String.format("正在播出(%s):%s      即将播出(%s):%s", programList.get(onshowingIndex).time, programList.get(onshowingIndex).program,
							programList.get(onshowingIndex + 1).time, programList.get(onshowingIndex + 1).program);

			}

		}
		return msg;
	}

	/**
	 * Rebuilds the list from the current search text. It runs on first view creation and on every
	 * search click.
	 */
	private void setAdapter()
	{
		if (KeyManager.tv_types[type].equals("我的收藏"))
		{
			// Favourites branch: tvmodellist and videoAdapter are replaced, and no preview load is
			// scheduled here; a later idle scroll still loads previews.
			tvmodellist = service.GetCollectTVNames(etSearch.getText().toString().trim());
			videoAdapter = new TV_VedioImageAdapter(tvmodellist, type, getActivity());
			listView.setAdapter(videoAdapter);
		}
		else if (KeyManager.tv_types[type].equals("回放频道"))
		{
			// The playback branch leaves tvmodellist and videoAdapter as they were, and loadyugao
			// skips this category.
			listView.setAdapter(new TV_HuiFangAdapter(getActivity(), etSearch.getText().toString().trim()));
		}
		else
		{
			tvmodellist = service.GetTVNames(0, KeyManager.GetTVKeyList(type), etSearch.getText().toString().trim(), shengfen);
			videoAdapter = new TV_VedioImageAdapter(tvmodellist, type, getActivity());
			listView.setAdapter(videoAdapter);
			// Drops any pending load before queuing a new one, so repeated searches queue only
			// one. The 200 ms delay gives the new list time to report its visible range through
			// onScroll.
			mHandler.removeMessages(1);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 200);
		}
		// A new listener is installed on each rebuild and replaces the previous one.
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				loadyugao(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				System.out.println("滚动调用" + beginIndex + ":" + endIndex);
				beginIndex = firstVisibleItem;
				// Example: first item 3 with 5 visible gives 3..7. With 0 visible, endIndex ends
				// one below beginIndex and the loop in loadyugao runs no times.
				endIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	/**
	 * Only an idle scroll state in a non-playback category starts work. Each call starts its own
	 * thread, and the loop bounds are read from the fields while it runs.
	 */
	void loadyugao(int scrollState)
	{
		try
		{
			// 滚动停止时，为可见项加载节目预告
			if (!KeyManager.tv_types[type].equals("回放频道") && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						for (int i = beginIndex; i <= endIndex; i++)
						{
							// 加载当天节目单. A search may have shortened the list meanwhile, so an
							// index past its end only skips that row.
							try
							{
								TVModel model = tvmodellist.get(i);

								// The week tag is the helper's week value plus one; for example, a
								// value of 2 gives the tag "w3".
								int currentweek = HtmlHelper.getCurrentWeek(HtmlHelper.GetCurrentDate()) + 1;
								String tag = "w" + currentweek;
								HtmlHelper.GetProgrameModelList(model.name, model.chanelKey, HtmlHelper.GetCurrentDate(), tag);
							} catch (Exception e)
							{
							}
						}
						// 刷新列表
						try
						{
							// Once the fetches end, the adapter refresh runs on the UI thread so
							// getView can read the newly cached schedules. If the fragment is
							// detached, getActivity() fails here and the refresh is skipped.
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									videoAdapter.notifyDataSetChanged();
								}
							});

						} catch (Exception e)
						{
						}
					}
				}).start();
			}

		} catch (Exception e)
		{
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The search icon rebuilds the adapter with the current text; the left title button closes
		// the whole host activity.
		case R.id.ivSearch:
			setAdapter();
			break;
		case R.id.btn_title_left:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Row adapter for channel lists. Each row shows a logo, the channel name, a preview line and a
	 * collect/uncollect button.
	 */
	public class TV_VedioImageAdapter extends BaseAdapter
	{

		public class ViewHolder
		{
			public TextView txt_yugao;
			public ImageView img_ico;
			public ImageView img_taibiao;
			public TextView txt_tvname;
			public TextView tvcollect;
			public int id;
		}

		private int type;

		/**
		 * One preview string per channel, seeded with "..." in the constructor so that
		 * set(position) in getView is always in range.
		 */
		private List<String> yugaoList = new ArrayList<String>();
		private Context mContext;
		private DBServices service;
		private List<TVModel> tvmodels;

		public TV_VedioImageAdapter(List<TVModel> tvmodels, int type, Context c)
		{
			this.mContext = c;
			this.tvmodels = tvmodels;
			this.type = type;
			service = new DBServices(mContext);
			for (int i = 0; i < tvmodels.size(); i++)
			{
				yugaoList.add("...");
			}
		}

		@Override
		public int getCount()
		{
			return tvmodels.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		private String GetMsg(List<ProgrameTimeModel> programList)
		{
			String msg = "";
			int onshowingIndex = HtmlHelper.GetOnShowingProgrameIndex(programList);
			if (onshowingIndex == -1)
			{
				msg = "暂时无节目预告";
				if (programList.size() > 0)
					msg = String.format("即将播出(%s):%s", programList.get(onshowingIndex + 1).time, programList.get(onshowingIndex + 1).program);
			}
			else
			{
				if (programList.size() == 1)
					msg = "暂时无节目预告";
				else
				{
					if (programList.size() == onshowingIndex + 1)
					{
						msg = String.format("正在播出(%s):%s", programList.get(onshowingIndex).time, programList.get(onshowingIndex).program);
					}
					else
						msg = String.format("正在播出(%s):%s      即将播出(%s):%s", programList.get(onshowingIndex).time, programList.get(onshowingIndex).program,
								programList.get(onshowingIndex + 1).time, programList.get(onshowingIndex + 1).program);

				}

			}
			return msg;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled through the ViewHolder tag. The listeners below are attached again
			// on every call, so they refer to this position's model and not to the one the view
			// last showed.
			final TVModel model = tvmodels.get(position);
			final ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.tv_program_item, null);
				holder.txt_tvname = (TextView) convertView.findViewById(R.id.txt_tvname);
				holder.txt_yugao = (TextView) convertView.findViewById(R.id.txt_yugao);
				holder.img_taibiao = (ImageView) convertView.findViewById(R.id.img_taibiao);
				holder.tvcollect = (TextView) convertView.findViewById(R.id.tvcollect);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			// A null or empty icon name shows the bundled default; otherwise the logo URL is
			// Global.icon_url + icon + ".png".
			if (model.icon != null && !model.icon.equals(""))
			{

				imageLoader.displayImage(Global.icon_url + model.icon + ".png", holder.img_taibiao, options, animateFirstListener);

			}
			else
			{
				holder.img_taibiao.setImageResource(R.drawable.ic_default);
			}

			// Selecting the text view lets a marquee-style preview scroll.
			holder.txt_yugao.setSelected(true);
			String YuGaoKey = model.name + "-" + HtmlHelper.DateToYYYY_MM_DD(HtmlHelper.GetCurrentDate());
			// Cache key is channel name plus today's date, as cached by the fetch in loadyugao.
			if (Global.tvProgramMap.containsKey(YuGaoKey))
			{
				List<ProgrameTimeModel> programList = Global.tvProgramMap.get(YuGaoKey);
				String msg = GetMsg(programList);
				// The computed text is stored per position, so a row keeps its last preview even
				// when a later view finds no cache entry.
				yugaoList.set(position, msg);

			}
			holder.txt_yugao.setText(yugaoList.get(position));

			holder.txt_tvname.setText(model.name);
			// The button label comes from Global.collectionTVNames each time the row is bound. The
			// click handler checks the same set to decide whether to delete or add through
			// DBServices.
			if (Global.collectionTVNames.contains(model.name))
			{
				holder.tvcollect.setText("取消");
			}
			else
			{
				holder.tvcollect.setText("收藏");
			}
			holder.tvcollect.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (Global.collectionTVNames.contains(model.name))
					{

						service.DeleteCollectTV(model.name);
						holder.tvcollect.setText("收藏");
						Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						service.AddCollectTV(model.name);
						holder.tvcollect.setText("取消");
						Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
					}

				}
			});
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Opens line selection for the tapped channel, passing its name and channel
					// key as extras.
					Intent intent = new Intent(mContext, RoutLineSelectMinerAcctivity.class); // 显示线路选择
					intent.putExtra("name", tvmodels.get(position).name);
					intent.putExtra("tv_key", tvmodels.get(position).chanelKey);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		DisplayImageOptions options;

		{
			// Image options shared by every row: stub, empty and error placeholders, memory and
			// disk caching, EXIF-aware decoding, and corners rounded to 20.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub) // resource
					.showImageForEmptyUri(R.drawable.ic_empty) // resource
					.showImageOnFail(R.drawable.ic_error) // resource
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(20)) // rounded corners
					.build();
		}

		private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

		private ImageLoader imageLoader = ImageLoader.getInstance();

	}
}
