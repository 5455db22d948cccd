/*
 * Shows a full-screen page of programme categories as tabs, plus a keyword box that opens
 * VideoDetailMinerActivity. The tab labels come from HtmlHelper.programtypeStr, which is split
 * once into the shared static programtypes array. Choosing a tab stores its position in index and
 * swaps a SelectYouKuProgramByTagFrag for that position into frag_container. onResume adds the ad
 * view again each time the page comes back.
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
import com.garvinix.fishertv.frag.SelectYouKuProgramByTagFrag;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.service.DBServices;
import com.garvinix.fishertv.view.TabInfo;
import com.garvinix.fishertv.view.TabViewListener;
import com.garvinix.fishertv.view.TabViews;

public class SearchProgramByTagMinerAcctivity extends SherlockFragmentActivity
		implements TabViewListener, OnClickListener {

	private EditText etSearch;
	private ImageView ivSearch;
	public static final String SEARCH_KEYWORD = "search_keyword";
	private TabViews tabViews;
	String tv_name = null;
	DBServices service = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// Make to Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.selectprogrambytagctivity);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);
		// The split runs lazily and its result is kept in a static array, so later screens reuse
		// it; for example "a,b,c" gives three tabs.
		if (HtmlHelper.programtypes == null) {
			HtmlHelper.programtypes = HtmlHelper.programtypeStr.split(",");
		}
		TabInfo tabInfos[] = new TabInfo[HtmlHelper.programtypes.length];
		for (int i = 0; i < HtmlHelper.programtypes.length; i++) {
			tabInfos[i] = new TabInfo(HtmlHelper.programtypes[i]);
		}
		tabViews = new TabViews(this, tabInfos, this, false,
				R.drawable.weekbgselected);
		// index is still 0 here because field initializers run before onCreate, so the first tab
		// starts selected.
		tabViews.select(index);

		MyApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_top_title)).setText("热门节目推荐");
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
			// trim() never returns null, so only empty or all-whitespace input reaches the toast.
			String keyword = etSearch.getText().toString().trim();
			if (null != keyword && keyword.length() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, VideoDetailMinerActivity.class);
				// The keyword is passed to the next screen under the SEARCH_KEYWORD extra.
				intent.putExtra(SEARCH_KEYWORD, keyword);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请输入关键字进行搜索", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_title_left:
			finish();
			break;
		}
	}

	/**
	 * Puts the category position into the fragment's arguments under "type", which Android keeps
	 * if the fragment is re-created.
	 */
	SelectYouKuProgramByTagFrag GetSearchFrag(int type) {
		SelectYouKuProgramByTagFrag frag = new SelectYouKuProgramByTagFrag();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		frag.setArguments(bundle);

		return frag;
	}

	@Override
	public void onSelected(View v, int index, TabInfo tabInfo) {
		// Selecting a tab records its position and shows that category's fragment.
		this.index = index;
		changeFrag(new SelectYouKuProgramByTagFrag(index));
	}

	/**
	 * Holds the position of the last tab selected; onSelected updates it.
	 */
	private int index = 0;

	/**
	 * replace() removes whatever fragment is in frag_container, so only one category is shown at a
	 * time.
	 */
	private void changeFrag(Fragment frag) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frag_container, frag).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only once in onCreate, so the ad container is refilled
		// each time the page becomes visible.
		ADControl.NO_AD(this);
		AddBaiduAd();

	}
}
