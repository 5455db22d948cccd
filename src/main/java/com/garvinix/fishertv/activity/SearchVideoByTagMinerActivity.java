/*
 * Shows video categories as tabs over a fragment container, plus a keyword box that opens
 * SearchYouKuVideoMinerActivity. The tab labels come from HtmlHelper.vediotypeStr, which is split
 * once into the shared static vediotypes array. Each tab selection replaces the fragment in
 * frag_container with a SelectYouKuVideoByTagFrag for that position. The ad view is added again on
 * every resume.
 */
package com.garvinix.fishertv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.frag.SelectYouKuVideoByTagFrag;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.service.DBServices;
import com.garvinix.fishertv.view.TabInfo;
import com.garvinix.fishertv.view.TabViewListener;
import com.garvinix.fishertv.view.TabViews;

public class SearchVideoByTagMinerActivity extends SherlockFragmentActivity
		implements TabViewListener, OnClickListener {

	private EditText etSearch;
	private ImageView ivSearch;
	public static final String SEARCH_KEYWORD = "search_keyword";
	String tv_name = null;
	DBServices service = null;
	private ImageView btn_Collect;
	private TabViews tabViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// Make to Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.selectvideobytagctivity);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);
		// The split runs once and its result is reused from the static field; String.split drops
		// trailing empty entries, so "a,b," gives two tabs.
		if (HtmlHelper.vediotypes == null) {
			HtmlHelper.vediotypes = HtmlHelper.vediotypeStr.split(",");
		}
		TabInfo tabInfos[] = new TabInfo[HtmlHelper.vediotypes.length];
		for (int i = 0; i < HtmlHelper.vediotypes.length; i++) {
			tabInfos[i] = new TabInfo(HtmlHelper.vediotypes[i]);
		}
		tabViews = new TabViews(this, tabInfos, this, false,
				R.drawable.weekbgselected);

		// The first tab starts selected. onSelected shows the chosen category's fragment in
		// frag_container.
		tabViews.select(0);
		MyApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_top_title)).setText("热门视频推荐");
		View btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(this);
	}

	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSearch:
			// trim() never returns null, so an empty or all-whitespace entry shows the toast
			// instead of starting a search.
			String keyword = etSearch.getText().toString().trim();
			if (null != keyword && keyword.length() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, SearchYouKuVideoMinerActivity.class);
				// The keyword reaches the search screen under the SEARCH_KEYWORD extra.
				intent.putExtra(SEARCH_KEYWORD, keyword);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请输入关键字进行搜索", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:

			// Toggles tv_name in the collection through service and sets the star drawable to
			// match: green once added, gray once removed.
			if (Global.collectionTVNames.contains(tv_name)) {
				service.DeleteCollectTV(tv_name);
				btn_Collect.setBackgroundResource(R.drawable.star_gray);
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
			} else {
				service.AddCollectTV(tv_name);
				btn_Collect.setBackgroundResource(R.drawable.star_green);
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	@Override
	public void onSelected(View v, int index, TabInfo tabInfo) {
		// The chosen position is not stored here; it is passed straight to the new fragment.
		changeFrag(new SelectYouKuVideoByTagFrag(index));
	}

	private void changeFrag(Fragment frag) {
		// commit() schedules the swap instead of running it at once, and replace removes the
		// previous category fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frag_container, frag).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ADControl.NO_AD runs before AddBaiduAd on each resume.
		ADControl.NO_AD(this);
		AddBaiduAd();

	}
}
