/*
 * Lists the TV channels that match a search; each row shows the station logo, the channel name, a
 * now/next programme line and a favourite toggle. onCreate reads the category position and
 * province from the intent. setAdapter then asks DBServices for matching channels and builds a new
 * TV_VedioImageAdapter, and the search icon repeats that with the current text. A row's schedule
 * text comes from the shared Global.tvProgramMap for today, or else from a background thread that
 * fetches it, stores the text in yugaoList and refreshes the list on the UI thread. Tapping a row
 * opens RoutLineSelectMinerAcctivity with the channel name and key.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.KeyManager;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.service.DBServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchTVProgramMinerActivity extends Activity implements
		OnClickListener {

	private ListView listView;
	private DBServices service;
	int type = 0;
	private EditText etSearch;
	private ImageView ivSearch;
	private Button btn_search;
	private View la_search;
	private View btn_title_left;
	private TextView tv_top_title;
	private String shengfen;
	public static int flag_ad = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// Make to Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tv_program_list);
		la_search = findViewById(R.id.la_search);
		la_search.setVisibility(View.GONE);
		btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		// The caller must supply both the "position" and "shengfen" extras; getExtras() returns
		// null for an intent with no extras, and this chained call would then throw.
		type = getIntent().getExtras().getInt("position");
		tv_top_title.setText("搜索");
		shengfen = getIntent().getExtras().getString("shengfen");
		listView = (ListView) findViewById(R.id.gridview);
		service = new DBServices(this);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);
		etSearch.setHint("支持中文,拼音，拼音缩写，英文搜索");
		setAdapter();
		MyApplication.getInstance().addActivity(this);

	}

	/**
	 * Replaces the adapter outright instead of updating the old one, so each search also resets
	 * every placeholder text. On the first call the box is empty, so the query is an empty string.
	 */
	private void setAdapter() {
		listView.setAdapter(new TV_VedioImageAdapter(service.GetTVNames(0,
				KeyManager.GetTVKeyList(type), etSearch.getText().toString()
						.trim(), shengfen), type, this));
	}

	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSearch:
			setAdapter();
			break;
		case R.id.btn_title_left:
			finish();
			break;
		}
	}

	public class TV_VedioImageAdapter extends BaseAdapter {

		private Context mContext;
		private List<TVModel> tvmodels;
		private int type;
		private DBServices service;

		private ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;

		/**
		 * tvmodels must be non-null; the loop sizes yugaoList to match it, with one "..."
		 * placeholder per channel.
		 */
		public TV_VedioImageAdapter(List<TVModel> tvmodels, int type, Context c) {
			mContext = c;
			this.tvmodels = tvmodels;
			this.type = type;
			service = new DBServices(mContext);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();
			for (int i = 0; i < tvmodels.size(); i++) {
				// yugaoList already exists at this point because field initializers run before the
				// constructor body, even though the field is declared further down.
				yugaoList.add("...");
			}
			animateFirstListener = new AnimateFirstDisplayListener();

		}

		@Override
		public int getCount() {
			return tvmodels.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Builds the row text from the index of the programme now on air. Example with three
		 * entries: index -1 gives "coming up" with entry 0; index 1 gives "now" with entry 1 and
		 * "next" with entry 2; index 2, the last entry, gives only "now showing". An empty list
		 * with index -1 keeps the no-schedule text.
		 */
		private String GetMsg(List<ProgrameTimeModel> programList) {
			int onshowingIndex = HtmlHelper
					.GetOnShowingProgrameIndex(programList);
			String msg = "";
			if (onshowingIndex == -1) {
				msg = "暂时无节目预告";
				if (programList.size() > 0)
					msg = String
							.format("即将播出(%s):%s",
									programList.get(onshowingIndex + 1).time,
									programList.get(onshowingIndex + 1).program);
			} else {
				// A one-entry list that has a programme on air still gets the no-schedule text.
				if (programList.size() == 1) {
					msg = "暂时无节目预告";
				} else if (programList.size() == onshowingIndex + 1) {
					msg = String.format("正在播出(%s):%s",
							programList.get(onshowingIndex).time,
							programList.get(onshowingIndex).program);
				} else {
					msg = String.format("正在播出(%s):%s      即将播出(%s):%s",
							programList.get(onshowingIndex).time,
							programList.get(onshowingIndex).program,
							programList.get(onshowingIndex + 1).time,
							programList.get(onshowingIndex + 1).program);
				}

			}
			return msg;
		}

		/**
		 * Holds the displayed schedule text for each position, parallel to tvmodels; "..." marks a
		 * row whose text is still being fetched.
		 */
		private List<String> yugaoList = new ArrayList<String>();

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final TVModel model = tvmodels.get(position);
			ViewHolder viewHolder;
			// Holder pattern: a row view is inflated once, and its child lookups are cached in its
			// tag so recycled views can reuse them.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.tv_program_item, null);

				viewHolder.txt_tvname = (TextView) convertView
						.findViewById(R.id.txt_tvname);
				viewHolder.txt_yugao = (TextView) convertView
						.findViewById(R.id.txt_yugao);
				viewHolder.img_taibiao = (ImageView) convertView
						.findViewById(R.id.img_taibiao);
				viewHolder.tvcollect = (TextView) convertView
						.findViewById(R.id.tvcollect);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A null or empty icon name falls back to ic_default. Otherwise the URL is
			// Global.icon_url, then the name, then ".png", so an icon named "abc" loads
			// Global.icon_url + "abc.png".
			if (null != model.icon && !model.icon.equals("")) {

				imageLoader.displayImage(Global.icon_url + model.icon + ".png",
						viewHolder.img_taibiao, options, animateFirstListener);

			} else {
				viewHolder.img_taibiao.setImageResource(R.drawable.ic_default);
			}
			// Selecting a TextView lets it scroll when it uses marquee ellipsizing.
			viewHolder.txt_yugao.setSelected(true);

			// The cache key is the channel name, a hyphen and today's date from DateToYYYY_MM_DD,
			// so schedules are looked up per channel per day.
			final String YuGaoKey = model.name
					+ "-"
					+ HtmlHelper.DateToYYYY_MM_DD(HtmlHelper.GetCurrentDate());
			if (Global.tvProgramMap.containsKey(YuGaoKey)) {
				List<ProgrameTimeModel> programList = Global.tvProgramMap
						.get(YuGaoKey);
				String msg = GetMsg(programList);
				yugaoList.set(position, msg);
			} else {

				// Load today's schedule in the background and refresh the list once it arrives
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The week tag is "w" followed by getCurrentWeek plus one; a week
							// value of 0 gives "w1".
							String tag = "w"
									+ (HtmlHelper
											.getCurrentWeek(HtmlHelper
													.GetCurrentDate()) + 1);
							List<ProgrameTimeModel> programList = HtmlHelper
									.GetProgrameModelList(model.name,
											model.chanelKey,
											HtmlHelper.GetCurrentDate(), tag);
							String msg = GetMsg(programList);
							// Only a row still showing "..." is written, so a late thread does not
							// overwrite text that is already set.
							if (yugaoList.get(position).equals("...")) {
								yugaoList.set(position, msg);

								// notifyDataSetChanged must run on the UI thread, and it makes
								// getView run again so the new text appears.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										notifyDataSetChanged();
									}
								});
							}

						} catch (Exception e) {
							// Any exception during the fetch or the formatting leaves "无预告" in
							// place of the placeholder.
							if (yugaoList.get(position).equals("...")) {
								yugaoList.set(position, "无预告");
								runOnUiThread(new Runnable() {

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
			viewHolder.txt_yugao.setText(yugaoList.get(position));
			viewHolder.txt_tvname.setText(model.name);
			if (Global.collectionTVNames.contains(model.name)) {
				viewHolder.tvcollect.setText("取消");
			} else {
				viewHolder.tvcollect.setText("收藏");
			}
			// The listener is attached again on every bind, so a recycled view always toggles the
			// channel it currently shows.
			viewHolder.tvcollect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap reads Global.collectionTVNames afresh, and the button label is
					// changed directly here instead of rebinding the row.
					if (Global.collectionTVNames.contains(model.name)) {
						service.DeleteCollectTV(model.name);
						viewHolder.tvcollect.setText("收藏");
						Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						service.AddCollectTV(model.name);
						viewHolder.tvcollect.setText("取消");
						Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			// The channel is read from tvmodels by position when the tap happens, not when the row
			// is bound.
			convertView.setOnClickListener(new OnClickListener() {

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

		private class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {

			/**
			 * Records the URIs already faded in, so each image animates only the first time it is
			 * displayed; the synchronized wrapper serializes access from the loader callbacks.
			 */
			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}

		private AnimateFirstDisplayListener animateFirstListener;

		public class ViewHolder {
			public TextView tvcollect;
			public TextView txt_tvname;
			public TextView txt_yugao;
			public ImageView img_taibiao;
			public ImageView img_ico;

			public int id;
		}
	}

	/**
	 * Looks up a list child tagged with the channel name and sets its text on the UI thread. When
	 * no such view is attached, it only logs.
	 */
	void SetYuGao(final String name, final String yugaoContent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView txt_yugao = (TextView) listView.findViewWithTag(name);
				if (txt_yugao != null) {
					txt_yugao.setText(yugaoContent);
					txt_yugao.setSelected(true);
				} else {
					System.out.println("找不到了");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AddBaiduAd();
	}

}
