/*
 * Lets the user search online videos by keyword, showing a suggestion list while typing and a
 * paged result list that grows as the user scrolls to the bottom. BindKeywordComplete fetches
 * suggestions and SetListAdapter fetches results, each on a background thread that hands its
 * result to the UI thread through runOnUiThread. A new search must null youKuVideoAdapter and call
 * resetPaging before dosearch, so that SetListAdapter builds a fresh adapter for page 1; later
 * loads reuse the adapter and append to it. keyword, currentPage, totalPage and youKuVideoModels
 * are read and written by both the worker threads and the UI thread.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.YouKuVideoSearchResultAdapter;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.DialogFactory;
import com.garvinix.fishertv.helper.JsonParse;
import com.garvinix.fishertv.model.YouKuKeyWordsListCompleteModel;
import com.garvinix.fishertv.model.YouKuVideoListModel;
import com.garvinix.fishertv.model.YouKuVideoModel;

import java.util.ArrayList;
import java.util.List;

public class SearchYouKuVideoMinerActivity extends Activity implements
		View.OnClickListener {
	private EditText etSearch;
	private ImageView ivSearch;
	private ListView lvResult;
	private String keyword;
	private YouKuVideoSearchResultAdapter youKuVideoAdapter;
	private List<YouKuVideoModel> youKuVideoModels;
	private Dialog mDialog;
	private TextView tv_top_title;
	ListView lvResult_popup;
	/**
	 * A suggestion click clears this so that the text change caused by its setText does not fetch
	 * suggestions again; onTextChanged then sets it back to true.
	 */
	Boolean showlvResult_popup = true;
	/**
	 * Controls whether a suggestion result may make the popup visible; dosearch clears it so late
	 * suggestions stay hidden, and a click on the search box sets it again.
	 */
	Boolean isneedshowpop = true;
	private Boolean isHuiKan = false;
	/**
	 * Page number of the next page to fetch, starting at 1; totalPage is recomputed from each
	 * response's total.
	 */
	int currentPage = 1;
	int totalPage = 1;
	/**
	 * Filled by onScroll: lastItem is one past the last visible row and listViewSize is the row
	 * count, so they are equal only when the final row is on screen.
	 */
	int lastItem = 0;
	int listViewSize = 0;
	/**
	 * Page size sent with every result request, and the divisor for totalPage.
	 */
	public static int count_flag = 40;
	/**
	 * One false entry is appended for each loaded row and handed to the result adapter along with
	 * the rows.
	 */
	private List<Boolean> selectors = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_search);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		lvResult = (ListView) findViewById(R.id.lvResult);
		lvResult_popup = (ListView) findViewById(R.id.lvResult_popup);

		lvResult_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Suggestion rows use android.R.layout.simple_list_item_1, whose view is a
				// TextView, so the cast yields the chosen text.
				keyword = ((TextView) arg1).getText().toString();
				showlvResult_popup = false;
				etSearch.setText(keyword);
				etSearch.setSelection(keyword.length());
				youKuVideoAdapter = null;
				resetPaging();
				dosearch();
			}
		});
		// Gives the list an empty adapter before the first search; a search replaces it, because
		// every search path nulls youKuVideoAdapter first.
		youKuVideoModels = new ArrayList<YouKuVideoModel>();
		youKuVideoAdapter = new YouKuVideoSearchResultAdapter(this,
				youKuVideoModels, selectors);
		lvResult.setAdapter(youKuVideoAdapter);

		lvResult.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only once scrolling stops with the last row visible; for
				// example, 10 rows visible from row 30 of 40 gives lastItem 40, equal to
				// listViewSize 40.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem == listViewSize
						&& youKuVideoAdapter != null && youKuVideoModels != null) {

					SetListAdapter(lastItem);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				listViewSize = totalItemCount;
				if (currentPage > totalPage) {
				}
			}
		});

		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isneedshowpop = true;
				BindKeywordComplete();
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (showlvResult_popup) {

					BindKeywordComplete();
				} else {
					showlvResult_popup = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 根据intent参数屏蔽search框
		boolean ishidesearch = getIntent().getBooleanExtra("ishidesearch",
				false);
		if (ishidesearch) {

			findViewById(R.id.lyt_search).setVisibility(View.GONE);
		}

		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null adapter makes SetListAdapter build a new adapter instead of appending,
				// and resetPaging() restarts paging at page 1.
				youKuVideoAdapter = null;
				resetPaging();
				dosearch();
			}
		});
		// A keyword passed in the intent fills the box and searches at once; dosearch then reads
		// it back from the box, trimmed.
		keyword = getIntent().getStringExtra("search_keyword");

		if (keyword != null && keyword.length() > 0) {
			etSearch.setText(keyword);
			etSearch.setSelection(keyword.length());
			dosearch();
		}

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("网络视频搜索");
		View la_search = findViewById(R.id.la_search);
		la_search.setVisibility(View.GONE);
		la_search.setOnClickListener(this);
		View btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(this);
	}

	private void AddBaiduAd() {

		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);

		ADControl.AddAd(baiduad, this);
	}

	private void SetListAdapter(final int lastItem) {
		// The dialog is created before the thread starts, so the failure handler can always
		// dismiss it.
		showRequestDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Runs the request off the UI thread; on success youKuVideoModels holds only
					// the new page.
					getUKListByKeyword(keyword);
				} catch (Exception e) {
					System.out.println("...1128...onclick..." + e.toString());
					// A failed page adds no rows, is asked for again on the next load, and says so.
					youKuVideoModels = new ArrayList<YouKuVideoModel>();
					currentPage--;
					// obtainMessage(0, 1, 0) sets arg1 to 1, which the handler turns into the
					// failure toast.
					myHandler.sendMessage(myHandler.obtainMessage(0, 1, 0));
				}

				SearchYouKuVideoMinerActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// A null adapter means a new search, so this page becomes the adapter's
						// whole list; otherwise the page is appended to the rows already shown.
						if (youKuVideoAdapter == null) {

							for (int i = 0; i < youKuVideoModels.size(); i++) {
								selectors.add(false);
							}

							youKuVideoAdapter = new YouKuVideoSearchResultAdapter(
									SearchYouKuVideoMinerActivity.this,
									youKuVideoModels, selectors);
							lvResult.setAdapter(youKuVideoAdapter);
						} else {

							for (int i = 0; i < youKuVideoModels.size(); i++) {
								selectors.add(false);
							}

							youKuVideoAdapter.addData(youKuVideoModels); // 追加新数据
						}
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}

						// Keeps the row the user had scrolled to in view; a new search passes 0
						// and so goes to the top.
						lvResult.setSelection(lastItem);
						// Advanced after every load, so the next request fetches the following
						// page (a failed load stepped it back first).
						currentPage++;
					}
				});
			}
		}).start();
	}

	private void dosearch() {

		// Hides the suggestion popup and keeps suggestion results that arrive later from showing
		// it again.
		isneedshowpop = false;
		lvResult_popup.setVisibility(View.GONE);
		keyword = etSearch.getText().toString().trim();
		// A blank or whitespace-only entry only shows a toast and sends no request.
		if (keyword.equals("")) {
			Toast.makeText(this, "请输入关键字进行搜索", Toast.LENGTH_SHORT).show();
		} else {
			SetListAdapter(0);
		}
	}

	/**
	 * Used together with nulling youKuVideoAdapter before dosearch, so the next load asks for page
	 * 1.
	 */
	void resetPaging() {

		currentPage = 1;
		totalPage = 1;
		lastItem = 0;
		listViewSize = 0;
	}

	private void BindKeywordComplete() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String key = etSearch.getText().toString().trim();
					// An empty box fetches nothing and leaves the current suggestions in place.
					if (!key.equals("")) {

						YouKuKeyWordsListCompleteModel yModel = JsonParse
								.ParseYouKuKeyWordsListModel(key);

						// Each suggestion entry's c field becomes one row text, in response order.
						final String[] tipStrings = new String[yModel.r.length];

						for (int i = 0; i < yModel.r.length; i++) {
							tipStrings[i] = yModel.r[i].c;
							System.out.println("1201....." + tipStrings[i]);
						}

						SearchYouKuVideoMinerActivity.this
								.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												SearchYouKuVideoMinerActivity.this,
												android.R.layout.simple_list_item_1,
												tipStrings);

										lvResult_popup.setAdapter(adapter);
										// The new rows are always bound, but the popup is shown
										// only if no search has started since the box was last
										// clicked.
										if (isneedshowpop) {
											lvResult_popup
													.setVisibility(View.VISIBLE);
										}
									}
								});
					}
				} catch (Exception e) {
					System.out.println("1201....e..." + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Replaces youKuVideoModels with this page only. totalPage rounds total / count_flag up, so a
	 * total of 95 with 40 per page gives 3, and a total of 80 gives 2.
	 */
	public List<YouKuVideoModel> getUKListByKeyword(String keyword)
			throws Exception {

		// Asks for page currentPage with count_flag rows for the keyword.
		YouKuVideoListModel youKuVideoListModel = JsonParse
				.ParseYouKuVideoModelByKeyWord(keyword, currentPage, count_flag);
		youKuVideoModels = youKuVideoListModel.videos;
		totalPage = (youKuVideoListModel.total + count_flag - 1) / count_flag;
		return youKuVideoModels;
	}

	private void showRequestDialog() {
		// Dismisses any dialog still showing, so only one request dialog is on screen.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(
				SearchYouKuVideoMinerActivity.this, "正在努力搜索节目...");
		mDialog.show();
	}

	private void ShowMessage(String msg) {

		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the ad layout is filled again each time the activity comes back
		// to the front.
		ADControl.NO_AD(this);
		AddBaiduAd();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// showRequestDialog sets mDialog before any request thread starts, so it is non-null
			// here.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Chooses the toast by arg1; any value without a case shows nothing.
			switch (msg.arg1) {

			case 0:
				ShowMessage("获取最新节目成功");
				break;
			case 1:
				ShowMessage("更新失败!");
				break;
			case 3:
				ShowMessage("亲！您的用户名或密码错误哦!");
				break;
			case 4:
				ShowMessage("操作出现异常");
				break;
			case 5:
				ShowMessage("同步失败，请重新同步");
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {

		// Only the title's back button is acted on, finishing the activity; la_search is hidden
		// but still routed here and falls to default.
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.finish();
			break;
		default:
			break;
		}
	}

}
