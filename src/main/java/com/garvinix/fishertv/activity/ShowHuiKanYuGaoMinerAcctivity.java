/*
 * Shows one channel's program schedule for the date held in Global.playdate, with buttons that
 * step that date backward or forward and reload. BindYuGao shows a loading text and fetches the
 * list through HtmlHelper on a background thread. SetListAdapter then puts either the rows or a
 * no-schedule message on the UI thread. Global.playdate is static shared state, so a date change
 * made here is seen by any other code that reads it. The channel name and key come from the
 * intent's extras and are used for every fetch.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.YuGaoListAdapter;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.service.DBServices;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowHuiKanYuGaoMinerAcctivity extends Activity implements
		View.OnClickListener {

	String tv_name = null;
	DBServices service = null;
	private TextView tv_tishi;
	private ListView listview;
	private RadioButton rbDay1, rbDay2, rbDay3, rbDay4, rbDay5, rbDay6, rbDay7;
	private List<String> urlList = new ArrayList<String>();
	private Button btn_left;
	private Button btn_right;
	private TextView txtDate;
	private String tv_key;
	private ImageView btn_Collect;
	private View btn_title_left;
	private TextView tv_top_title, txt_right;
	private ImageView img_Right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.selectdate_huikanactivity);
		// When the library check returns false, onCreate stops before reading extras or wiring any
		// view.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		// getExtras() must not be null, because both name and key are read from it without a
		// check.
		this.tv_name = this.getIntent().getExtras().getString("name");
		tv_key = getIntent().getExtras().getString("key");

		service = new DBServices(this);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(tv_name + "（回看）");
		View la_search = findViewById(R.id.la_search);
		la_search.setVisibility(View.GONE);
		la_search.setOnClickListener(this);
		btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(this);

		img_Right = (ImageView) findViewById(R.id.img_Right);
		img_Right.setImageResource(R.drawable.collect_btn_selector);
		txt_right = (TextView) findViewById(R.id.txt_right);
		listview = (ListView) findViewById(R.id.lv_yugao);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);

		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		txtDate = (TextView) findViewById(R.id.txtDate);

		// Loads the schedule for the stored date right away, using the tag w1 that every call here
		// passes.
		BindYuGao("w1", Global.playdate);
		MyApplication.getInstance().addActivity(this);
	}

	void BindYuGao(final String tag, final Date playdate) {

		// Hides the old list and shows the loading text before the thread starts, so stale rows
		// are not seen while the fetch runs.
		txtDate.setText(HtmlHelper.DateToYYYY_MM_DD(playdate));
		tv_tishi.setVisibility(View.VISIBLE);
		tv_tishi.setText("正在努力获取节目预告...");
		listview.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<ProgrameTimeModel> programList = HtmlHelper
							.GetProgrameModelList(tv_name, tv_key, playdate,
									tag);
					// The on-air index stays -1 unless the tag equals "w" + (getCurrentWeek() +
					// 1); for example, a current week of 0 matches the w1 tag used here.
					int onshowingIndex = -1;
					if (tag.equals("w" + (HtmlHelper.getCurrentWeek() + 1))) {
						onshowingIndex = HtmlHelper
								.GetOnShowingProgrameIndex(programList);
					}

					if (onshowingIndex == -1) {
						if (programList.size() > 0)
							String.format("正在播出:未知节目      即将播出:%s",
									programList.get(onshowingIndex + 1).program);
					} else {
						if (programList.size() != 1) {
							if (programList.size() == (onshowingIndex + 1)) {
								String.format("正在播出:%s",
										programList.get(onshowingIndex).program);
							} else {
								String.format(
										"正在播出:%s      即将播出:%s",
										programList.get(onshowingIndex).program,
										programList.get(onshowingIndex + 1).program);
							}
						}
					}
					// The adapter receives the index so it can mark the on-air row; -1 marks none.
					SetListAdapter(programList, onshowingIndex);
				} catch (Exception e) {
					// Any exception in fetching or indexing ends here, and passing a null list
					// shows the no-schedule message.
					SetListAdapter(null, -1);
				}
			}
		}).start();

	}

	void SetListAdapter(final List<ProgrameTimeModel> programList,
			final int onshowIndex) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null or empty list keeps the list hidden and replaces the loading text with
				// the no-schedule message.
				if (programList != null && programList.size() != 0) {
					listview.setAdapter(new YuGaoListAdapter(
							ShowHuiKanYuGaoMinerAcctivity.this, programList,
							onshowIndex, tv_name, true));
					listview.setVisibility(View.VISIBLE);
					tv_tishi.setVisibility(View.GONE);
				} else {
					tv_tishi.setVisibility(View.VISIBLE);
					tv_tishi.setText("暂时无法获取该频道节目预告");
				}

			}
		});
	}

	private void AddBaiduAd() {

		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);

		ADControl.AddAd(baiduad, this);
	}

	private String GetAddDayStr(Date beginDate, int day) {
		return HtmlHelper.DateToStr(HtmlHelper.MonthAdd(beginDate, day));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_title_left:
			this.finish();
			break;
		case R.id.btn_left:

			// Steps the shared date back one unit through MonthAdd and reloads it; btn_right does
			// the same with +1.
			Global.playdate = HtmlHelper.MonthAdd(Global.playdate, -1);

			BindYuGao("w1", Global.playdate);
			break;
		case R.id.btn_right:

			Global.playdate = HtmlHelper.MonthAdd(Global.playdate, +1);

			BindYuGao("w1", Global.playdate);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the ad layout is filled again each time the activity returns to
		// the front.
		ADControl.NO_AD(this);
		AddBaiduAd();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
