/*
 * Shows the video list of one program, fetched one page at a time on a worker thread and added to
 * a ListView as the user scrolls to the bottom. onCreate reads the program id and model from the
 * Intent, builds the adapter and loads the first page. SetListAdapter fetches a page through
 * getUKListByShowId off the UI thread, then appends the rows and advances currentPage on the UI
 * thread. On failure, myHandler closes the progress dialog and shows a toast. The title-bar button
 * adds the program to the collection or removes it, through DBServices.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.JsonParse;
import com.garvinix.fishertv.model.YouKuProgramModel;
import com.garvinix.fishertv.model.YouKuVideoListModel;
import com.garvinix.fishertv.model.YouKuVideoModel;
import com.garvinix.fishertv.service.DBServices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProgramVideoListMinerActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Holds only the most recently fetched page: getUKListByShowId replaces it with each page's
	 * videos, and the UI step appends that page to the adapter.
	 */
	private List<YouKuVideoModel> youKuVideoModels;
	private DBServices service;

	private YouKuVideoSearchResultAdapter ukSearchResultAdapter;

	// 下标
	int currentPage = 1;
	/**
	 * Starts at 1, so the first scroll check passes before any total is known. It is recomputed
	 * after every successful fetch.
	 */
	int totalPage = 1;
	/**
	 * Rows asked for per request, and the divisor for the page count. It is static, so every
	 * instance shares it.
	 */
	public static int count_flag = 40;

	// 加载更多
	int lastItem = 0;
	/**
	 * lastItem and listViewSize are refreshed by every onScroll call and compared when scrolling
	 * stops.
	 */
	int listViewSize = 0;
	/**
	 * Holds one flag per row and is shared with the adapter. Each load appends false for every new
	 * row, so its size keeps matching the row count.
	 */
	private List<Boolean> selectors = new ArrayList<Boolean>();

	private ListView lvResult;
	private Dialog mDialog;
	private YouKuVideoSearchResultAdapter youKuVideoAdapter;
	private String show_id;
	private TextView tv_top_title;
	private EditText etSearch;
	private ImageView ivSearch;
	private YouKuProgramModel currentYKmodel;
	private ImageView img_Right;
	private TextView txt_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.youku_videolistactivity);
		lvResult = (ListView) findViewById(R.id.lvResult);

		show_id = getIntent().getStringExtra("id");
		youKuVideoModels = new ArrayList<YouKuVideoModel>();
		// Kept only so it can be stored when the user adds the program to the collection.
		currentYKmodel = (YouKuProgramModel) getIntent().getExtras().get(
				"YouKuProgramModel");
		showRequestDialog();
		youKuVideoAdapter = new YouKuVideoSearchResultAdapter(this,
				youKuVideoModels, selectors);
		lvResult.setAdapter(youKuVideoAdapter);
		lvResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem == listViewSize
						&& youKuVideoAdapter != null
						&& youKuVideoModels != null
						&& currentPage <= totalPage) {
					// Loads the next page only when the last visible row is the list's last row.
					// For example, with 40 rows, first visible row 35 and 5 visible rows, lastItem
					// is 40 and equals totalItemCount.
					SetListAdapter(lastItem);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 计算最后可见条目的索引
				lastItem = firstVisibleItem + visibleItemCount;
				listViewSize = totalItemCount;
				if (currentPage > totalPage) {
				}
			}
		});
		service = new DBServices(this);
		// Loads page 1. With 0 as the position, the list stays at the top.
		SetListAdapter(0);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("节目视频列表");
		View la_search = findViewById(R.id.la_search);
		la_search.setOnClickListener(this);
		View btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(this);

		img_Right = (ImageView) findViewById(R.id.img_Right);
		img_Right.setImageResource(R.drawable.collect_btn_selector);
		txt_right = (TextView) findViewById(R.id.txt_right);
		// The label starts as the opposite of the current state: the cancel text if show_id is
		// already in the global collection list, otherwise the collect text.
		if (Global.collectionYouKuProgramidlist.contains(show_id)) {
			txt_right.setText("取消");
		} else {
			txt_right.setText("收藏");
		}
	}

	/**
	 * 用节目id和当前页码来查询
	 */
	public List<YouKuVideoModel> getUKListByShowId() throws Exception {

		// Runs on the worker thread. Any exception from the fetch goes to the catch block in
		// SetListAdapter.
		YouKuVideoListModel youKuVideoListModel = JsonParse
				.ParseYouKuVideoModel(show_id, currentPage, count_flag);
		youKuVideoModels = youKuVideoListModel.videos;
		// Rounds up to whole pages, e.g. total 95 with 40 per page gives 3, and total 80 gives 2.
		totalPage = (youKuVideoListModel.total + count_flag - 1) / count_flag;

		return youKuVideoModels;
	}

	private void SetListAdapter(final int lastItem) {
		showRequestDialog();
		// 异步加载
        new Thread(new Runnable() {
    	public void run() {
    		try {
    			getUKListByShowId();
    		} catch (Exception e) {
    			System.out.println("...1128...onclick..." + e.toString());
    			// A failed page adds no rows, is asked for again on the next load, and says so.
    			youKuVideoModels = new ArrayList<YouKuVideoModel>();
    			currentPage--;
    			// obtainMessage(0, 1, 0) sets arg1 to 1, the code myHandler maps to the failure
    			// toast. The handler switches on arg1, not on what.
    			myHandler.sendMessage(myHandler.obtainMessage(0, 1, 0));
    		}
    		// Runs after both success and failure. After a failure the list is empty, so no rows
    		// are added, but the dialog still closes and the page counter gets back to its earlier
    		// value.
    		runOnUiThread(new Runnable() {
    			public void run() {
    				if (youKuVideoAdapter != null) {
    					for (int i = 0; i < youKuVideoModels.size(); i++) {
    						selectors.add(false);
    					}
    					youKuVideoAdapter.addData(youKuVideoModels);
    				} else {
    					youKuVideoAdapter = new YouKuVideoSearchResultAdapter(
    							ProgramVideoListMinerActivity.this,
    							youKuVideoModels, selectors);
    					lvResult.setAdapter(youKuVideoAdapter);
    				}
    				if (mDialog != null && mDialog.isShowing()) {
    					mDialog.dismiss();
    				}
    				// Puts the view back at the row the user had reached, so appended rows don't
    				// move it.
    				lvResult.setSelection(lastItem);
    				// The page counter advances only here, after the rows are appended, so the
    				// next scroll asks for the following page (a failed load stepped it back first).
    				currentPage++;
    			}
    		});
    	}
        }).start();
	}

	/***************************************************************
	 * 添加百度广告
	 ***************************************************************/
	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, ProgramVideoListMinerActivity.this);
	}

	private void showRequestDialog() {
		// 先关闭前面的dialog，重新从0开始显示
		if (mDialog != null) {
			// Keeps at most one dialog open. onCreate shows one, and the SetListAdapter(0) call
			// replaces it straight away.
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(
				ProgramVideoListMinerActivity.this, "正在努力搜索节目...");
		mDialog.show();
	}

	/**
	 * Created on the UI thread, so messages sent from the worker thread are handled on the main
	 * thread. arg1 codes other than 0, 1, 3, 4 and 5 only close the dialog.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// 如果dialog还在显示
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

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
		}
	};

	private void ShowMessage(String s) {
		Toast.makeText(ProgramVideoListMinerActivity.this, s,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, so an empty stream gives an
	 * empty array. The stream is not closed here, so the caller still owns it.
	 */
	public static byte[] readInputStream(InputStream instream)
			throws IOException {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = instream.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		return outstream.toByteArray();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the banner is set up again each time the screen comes back.
		ADControl.NO_AD(ProgramVideoListMinerActivity.this);
		AddBaiduAd();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.la_search:
			// Decides from the global id list. The label and toast flip here, and the next tap
			// depends on DBServices updating that list.
			if (Global.collectionYouKuProgramidlist.contains(show_id)) {
				service.DeleteCollectYouKuProgram(show_id);
				txt_right.setText("收藏");
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
			} else {
				service.AddCollectYouKuProgram(currentYKmodel);
				txt_right.setText("取消");
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
