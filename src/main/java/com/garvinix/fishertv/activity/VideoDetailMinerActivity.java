/*
 * Searches a remote program catalogue by keyword and shows the results in a list, with a list of
 * suggestions under the input box. Typing in or tapping the box starts a background fetch of
 * suggestions that fills lvResult_popup. Picking a suggestion, tapping the search icon or arriving
 * with a "search_keyword" extra runs dosearch. dosearch shows a loading dialog, fetches and parses
 * the JSON on a worker thread, and hands the new list to the adapter on the UI thread. Two flags
 * shared by the listeners stop the suggestion list from reopening while a search runs.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.YouKuProgramSearchResultAdapter;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.DialogFactory;
import com.garvinix.fishertv.helper.JsonParse;
import com.garvinix.fishertv.model.YouKuKeyWordsListCompleteModel;
import com.garvinix.fishertv.model.YouKuProgramListModel;
import com.garvinix.fishertv.model.YouKuProgramModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailMinerActivity extends Activity {

	/* Input keyword EditText */
	private EditText etSearch;
	/* Search Icon ImageView */
	private ImageView ivSearch;
	/* Result ListView */
	private ListView lvResult;
	/* keyword */
	private String keyword;
	/* youku programlist */
	private List<YouKuProgramModel> youKuProgramModels;
	/* youku program searchresult adapter */
	private YouKuProgramSearchResultAdapter ukSearchResultAdapter;
	/**
	 * The loading dialog; showRequestDialog replaces it, and either the search thread or myHandler
	 * dismisses it.
	 */
	private Dialog mDialog;

	ListView lvResult_popup;
	private PopupWindow popupWindow;
	/**
	 * Cleared when a suggestion is picked so that the setText call that follows does not fetch
	 * suggestions for the chosen word; the next text change sets it back to true.
	 */
	Boolean showlvResult_popup = true;
	/**
	 * dosearch sets this false, so suggestions that arrive after a search starts are bound but
	 * stay hidden; tapping the input box sets it true again.
	 */
	Boolean isneedshowpop = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videodetailactivity);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		lvResult = (ListView) findViewById(R.id.lvResult);

		// keyword suggestion list
		lvResult_popup = (ListView) findViewById(R.id.lvResult_popup);
		lvResult_popup
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The row view can be cast to TextView because the suggestion adapter uses
						// android.R.layout.simple_list_item_1, whose row is a single TextView.
						keyword = ((TextView) arg1).getText().toString();
						// This must be set before setText, which calls onTextChanged at once; that
						// listener sees false, skips the suggestion fetch and resets the flag.
						showlvResult_popup = false;
						etSearch.setText(keyword);
						dosearch();
					}
				});

		// listview
		youKuProgramModels = new ArrayList<YouKuProgramModel>();
		// The adapter starts with the empty youKuProgramModels list, and later searches pass their
		// new list to it through updateData.
		ukSearchResultAdapter = new YouKuProgramSearchResultAdapter(this,
				youKuProgramModels, "");
		lvResult.setAdapter(ukSearchResultAdapter);
		etSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isneedshowpop = true;
				BindKeywordComplete();
			}
		});

		// EditText listener
		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (showlvResult_popup) {
					BindKeywordComplete();
				} else {
					showlvResult_popup = true;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// search click listener
		ivSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dosearch();
			}
		});
		// When started with a "search_keyword" extra, the search runs at once. The setText call
		// also starts a suggestion fetch, but dosearch clears isneedshowpop first, so that list
		// stays hidden.
		keyword = getIntent().getStringExtra("search_keyword");
		if (keyword != null && keyword.length() > 0) {
			etSearch.setText(keyword);
			dosearch();
		}
	}

	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, this);
	}

	private void dosearch() {

		isneedshowpop = false;
		lvResult_popup.setVisibility(View.GONE);
		// get keyword from etSearch
		keyword = etSearch.getText().toString().trim();
		// if keyword is empty, shows toast. if not ,request data
		if (keyword.equals("")) {
			Toast.makeText(VideoDetailMinerActivity.this, "请输入关键字进行搜索",
					Toast.LENGTH_SHORT).show();
		} else {
			showRequestDialog();
			new Thread(new Runnable() {
				public void run() {
					try {
						// The result reaches the UI only through the youKuProgramModels field,
						// which getUKListByKeyword assigns; its return value is not used here.
						getUKListByKeyword(keyword);
					} catch (Exception e) {
						System.out.println("...1128...onclick..."
								+ e.toString());
						// A failed search shows no earlier results and says so.
						youKuProgramModels = new ArrayList<YouKuProgramModel>();
						// obtainMessage(0, 1, 0) sets what to 0 and arg1 to 1; myHandler switches
						// on arg1, so case 1 shows the failure toast.
						myHandler.sendMessage(myHandler.obtainMessage(0, 1, 0));
					}
					// This runs after both success and failure, so the list is always refreshed
					// and the dialog dismissed once the request ends.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// listview update data
							if (ukSearchResultAdapter == null) {
								ukSearchResultAdapter = new YouKuProgramSearchResultAdapter(
										VideoDetailMinerActivity.this,
										youKuProgramModels, "");
								lvResult.setAdapter(ukSearchResultAdapter);
							} else {
								ukSearchResultAdapter
										.updateData(youKuProgramModels);
							}
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					});
				}
			}).start();
		}
	}

	private void BindKeywordComplete() {
		// get keyword from etSearch
		new Thread(new Runnable() {
			public void run() {
				try {
					// The text is read on the worker thread; a blank box fetches nothing and
					// leaves the earlier suggestions in place.
					final String key = etSearch.getText().toString().trim();
					if (!key.equals("")) {
						YouKuKeyWordsListCompleteModel yModel = JsonParse
								.ParseYouKuKeyWordsListModel(key);
						// The array is sized to yModel.r and filled with the c value of each
						// element, in the same order.
						final String[] tipStrings = new String[yModel.r.length];
						for (int i = 0; i < yModel.r.length; i++) {
							tipStrings[i] = yModel.r[i].c;
							System.out.println("1201....." + tipStrings[i]);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										VideoDetailMinerActivity.this,
										android.R.layout.simple_list_item_1,
										tipStrings);
								lvResult_popup.setAdapter(adapter);
								// The new adapter is set even while the list is hidden, so the
								// popup shows the latest suggestions the next time it is made
								// visible.
								if (isneedshowpop)
									lvResult_popup.setVisibility(View.VISIBLE);
							}
						});
					}
				} catch (Exception e) {
					// A failed suggestion fetch is only logged, and the popup keeps its previous
					// content.
					System.out.println("1201...." + "e..." + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	public List<YouKuProgramModel> getUKListByKeyword(String keyword)
			throws Exception {
		// request path
		String path = JsonParse.GetYouKuProgramModelUrl(
				URLEncoder.encode(keyword, "utf-8"), 1);
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			// Reads time out after 5000 ms; no connect timeout is set here.
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			// Only an HTTP 200 response is parsed. Any other status leaves youKuProgramModels
			// unchanged, so the previous search's list is returned and shown again.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				try (InputStream instream = conn.getInputStream()) {
					// parse youku program list json
					youKuProgramModels = parseJSON(instream);
				}
			}
		} finally {
			// The finally block disconnects on success, on a non-200 status and on an exception.
			conn.disconnect();
		}
		return youKuProgramModels;
	}

	private void showRequestDialog() {
		// loading dialog to wait for loading
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		mDialog = DialogFactory.creatRequestDialog(this, "正在努力搜索节目...");
		mDialog.show();
	}

	private void ShowMessage(String msg) {

		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	// handle message
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// The switch reads arg1, not what; values with no case, such as 2, only dismiss the
			// dialog.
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
			default:
				break;
			}
		}
	};
	/**
	 * Reads the whole stream, decodes it with the platform default charset, and maps it with Gson
	 * onto YouKuProgramListModel. Its shows list replaces youKuProgramModels and is returned.
	 */
	private List<YouKuProgramModel> parseJSON(InputStream instream)
			throws Exception {
		youKuProgramModels = new ArrayList<YouKuProgramModel>();
		byte[] data = readInputStream(instream);
		// get string from data
		String json = new String(data);
		System.out.println("....1128...json..." + json);
		// gson object
		Gson gson = new Gson();
		// put json to gson returns youKuProgramListModel object
		YouKuProgramListModel youKuProgramListModel = gson.fromJson(json,
				YouKuProgramListModel.class);
		// getshows
		youKuProgramModels = youKuProgramListModel.shows;
		return youKuProgramModels;
	}

	/**
	 * read data from inputstream
	 * 
	 * @param instream
	 * @return data in byte[]
	 * @throws IOException
	 */
	public static byte[] readInputStream(InputStream instream)
			throws IOException {
		// to put the data from instream
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 at end of stream. Only the len bytes read are copied, so a last partial
		// chunk of, for example, 300 of 1024 bytes adds no leftover bytes.
		while ((len = instream.read(buffer)) != -1) { // if instream has data
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is added again on every resume, not just on the first one.
		AddBaiduAd();
	}
}
