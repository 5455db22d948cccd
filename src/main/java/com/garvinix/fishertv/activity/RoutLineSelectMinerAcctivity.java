/*
 * Shows one TV channel: a button for each of its stream sources, optional replay and zero-delay
 * play buttons, and a row of day tabs that each open that day's schedule fragment. The source list
 * comes from a process-wide cache in Global, or from DBServices on first use. Source buttons hand
 * the channel name, source index and key to the player through Global fields. The zero-delay
 * buttons pass them as Intent extras. Selecting a tab builds a ProgramYuGaoFrag with the tab's
 * date and swaps it into the container.
 */
package com.garvinix.fishertv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.frag.ProgramYuGaoFrag;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.service.DBServices;
import com.garvinix.fishertv.view.TabInfo;
import com.garvinix.fishertv.view.TabViewListener;
import com.garvinix.fishertv.view.TabViews;

import java.util.ArrayList;
import java.util.List;

public class RoutLineSelectMinerAcctivity extends SherlockFragmentActivity
		implements TabViewListener, View.OnClickListener {
	String tv_name = null;
	DBServices service = null;
	/**
	 * One entry per stream source of the channel, each kept as a button tag. It can be the same
	 * list object that is cached in Global.tvModelMap.
	 */
	private List<String> tvsourceList = new ArrayList<String>();
	private List<String> urlList = new ArrayList<String>();
	private boolean IsonProgrameGeting;
	private TextView txtprogram;
	private TextView tv_top_title;
	private String tv_key;
	private View btn_title_left;
	private ImageView img_Right;
	private TextView txt_right;
	private TabViews tabViews;
	/**
	 * Set only when the channel is a key of Global.huikanMap. Otherwise it stays false, which
	 * hides the replay button, and it is passed to every schedule fragment.
	 */
	private boolean isHuiKan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.roup_selectactivity);

		tv_name = getIntent().getExtras().getString("name");
		tv_key = getIntent().getExtras().getString("tv_key");

		if (Global.huikanMap.containsKey(tv_name)) {
			isHuiKan = true;
		}
		service = new DBServices(this);
		// First visit reads GetTVSources(0, tv_name) and caches it. Later visits reuse the cached
		// list, so the database is not read again for this channel.
		if (Global.tvModelMap.containsKey(tv_name)) {
			tvsourceList = Global.tvModelMap.get(tv_name);
		} else {
			tvsourceList = service.GetTVSources(0, tv_name);
			Global.tvModelMap.put(tv_name, tvsourceList);
		}
		LinearLayout lyt = (LinearLayout) findViewById(R.id.lyt_routline);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(tv_name);
		View la_search = findViewById(R.id.la_search);
		la_search.setOnClickListener(this);
		View btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(this);

		img_Right = (ImageView) findViewById(R.id.img_Right);
		img_Right.setImageResource(R.drawable.collect_btn_selector);
		txt_right = (TextView) findViewById(R.id.txt_right);
		if (Global.collectionTVNames.contains(tv_name)) {
			txt_right.setText("取消");
		} else {
			txt_right.setText("收藏");
		}

		// One LayoutParams object is shared by all buttons. Its weight of 1 makes the buttons
		// split the row width, and the margins set inside the loop are the same each time.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		for (int i = 0; i < tvsourceList.size(); i++) {
			final int index = i;
			final String url = tvsourceList.get(i);
			Button txtroutline = new Button(this);
			txtroutline.setTextSize(16);
			txtroutline.setBackgroundResource(R.drawable.yugaoroutline_selector);
			txtroutline.setTag(url);
			// Labels count from 1 while index counts from 0, so the button labelled 1 sets
			// Global.index to 0.
			txtroutline.setText(Global.addressName + (i + 1));
			txtroutline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							RoutLineSelectMinerAcctivity.this,
							VideoBufferMinerActivity.class);
					// These Global fields must be set before startActivity, because the choice
					// goes to the next screen through them and not through extras.
					Global.tv_name = tv_name;
					Global.index = index;
					Global.tv_key = tv_key;
					startActivity(intent);
				}
			});
			lp.setMargins(5, 5, 5, 5);
			txtroutline.setLayoutParams(lp);
			lyt.addView(txtroutline);
		}
		View btnHuiKan = findViewById(R.id.btn_huikan);
		if (!isHuiKan) {
			btnHuiKan.setVisibility(View.GONE);
		} else {
			btnHuiKan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							RoutLineSelectMinerAcctivity.this,
							HuiFangMinerAcctivity.class);
					intent.putExtra("name", tv_name);
					// Comes from Global.cntvyugaoMap and is null when the channel has no entry
					// there.
					intent.putExtra("key", Global.cntvyugaoMap.get(tv_name));
					startActivity(intent);
				}
			});
		}

		View btn_0yanshi_jisu = findViewById(R.id.btn_0yanshi_jisu);
		View btn_0yanshi_gaoqing = findViewById(R.id.btn_0yanshi_gaoqing);
		// Both zero-delay buttons appear only when the channel name is a key of the hash returned
		// by YouKuJarUtil.
		if (!YouKuJarUtil.getInstance(this).GetChannelKeyHash()
				.containsKey(tv_name)) {
			btn_0yanshi_jisu.setVisibility(View.GONE);
			btn_0yanshi_gaoqing.setVisibility(View.GONE);
		} else {
			btn_0yanshi_jisu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While IsGetHaoping is true and ISGiveHaoping is false, a tap calls Get5Score
					// and does not open the player. The two buttons differ only in hdtype, hls
					// here and hds below.
					if (ADControl.IsGetHaoping(RoutLineSelectMinerAcctivity.this)
							&& !ADControl.ISGiveHaoping) {
						ADControl
								.Get5Score(RoutLineSelectMinerAcctivity.this);
					} else {
						Intent intent = new Intent(
								RoutLineSelectMinerAcctivity.this,
								NewLingYanShiPlayMinerActivity.class);
						intent.putExtra("tv_name", tv_name);
						intent.putExtra("tv_key", tv_key);
						intent.putExtra("hdtype", "hls");
						startActivity(intent);
					}
				}
			});
			btn_0yanshi_gaoqing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ADControl.IsGetHaoping(RoutLineSelectMinerAcctivity.this)
							&& !ADControl.ISGiveHaoping) {
						ADControl
								.Get5Score(RoutLineSelectMinerAcctivity.this);
					} else {
						Intent intent = new Intent(
								RoutLineSelectMinerAcctivity.this,
								NewLingYanShiPlayMinerActivity.class);
						intent.putExtra("tv_name", tv_name);
						intent.putExtra("tv_key", tv_key);
						intent.putExtra("hdtype", "hds");
						startActivity(intent);
					}
				}
			});
		}

		// The code treats currentweek as today's zero-based position in weekNames. There are seven
		// tabs for this week plus one extra tab for each day before today. For example, with
		// currentweek 2 there are nine tabs: the labels yesterday, today and tomorrow sit at 1, 2
		// and 3, and next Monday and Tuesday are at 7 and 8.
		int currentweek = HtmlHelper.getCurrentWeek();
		TabInfo[] tabInfos = new TabInfo[7 + currentweek];
		String weekNames[] = new String[7];
		weekNames[0] = "一";
		weekNames[1] = "二";
		weekNames[2] = "三";
		weekNames[3] = "四";
		weekNames[4] = "五";
		weekNames[5] = "六";
		weekNames[6] = "日";

		for (int i = 0; i < 7; i++) {
			if (i == currentweek - 1) {
				tabInfos[i] = new TabInfo("昨天");
			} else if (i == currentweek) {
				tabInfos[i] = new TabInfo("今天");
			} else if (i == currentweek + 1) {
				tabInfos[i] = new TabInfo("明天");
			} else {
				tabInfos[i] = new TabInfo("周" + weekNames[i]);
			}
		}
		for (int i = 0; i < currentweek; i++) {
			// When currentweek is 6, no tab in the first loop is i + 1, so tab 7 takes the
			// tomorrow label. The result is 13 tabs, with tab 7 as tomorrow.
			if (currentweek == 6 && i == 0) { //周日的明天
				tabInfos[i + 7] = new TabInfo("明天");
			} else {
				tabInfos[i + 7] = new TabInfo("下周" + weekNames[i]);
			}
		}
		tabViews = new TabViews(this, tabInfos, this, true,
				R.drawable.weekbgselected);
		// Opens on today's tab, whose index equals currentweek.
		tabViews.select(HtmlHelper.getCurrentWeek());
		MyApplication.getInstance().addActivity(this);
	}

	/***************************************************************
	 * 添加百度广告
	 ***************************************************************/
	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, RoutLineSelectMinerAcctivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.la_search:
			if (Global.collectionTVNames.contains(tv_name)) {
				service.DeleteCollectTV(tv_name);
				txt_right.setText("收藏");
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
			} else {
				service.AddCollectTV(tv_name);
				txt_right.setText("取消");
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onSelected(View v, int index, TabInfo tabInfo) {
		int currentweek = HtmlHelper.getCurrentWeek();
		ProgramYuGaoFrag programYuGaoFrag = new ProgramYuGaoFrag();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putString("tv_name", tv_name);
		bundle.putString("tv_key", tv_key);
		bundle.putString("yugaodate",
				HtmlHelper.DateToStr(HtmlHelper.MonthAdd(index - currentweek)));
		bundle.putBoolean("isHuiKan", isHuiKan);
		programYuGaoFrag.setArguments(bundle);
		changeFrag(programYuGaoFrag);
	}

	private void changeFrag(SherlockFragment frag) {
		// Uses replace, so the container holds one schedule fragment at a time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frag_container, frag).commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ADControl.NO_AD(RoutLineSelectMinerAcctivity.this);
		AddBaiduAd();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
