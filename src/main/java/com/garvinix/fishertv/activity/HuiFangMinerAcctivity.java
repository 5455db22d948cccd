/*
 * Screen where the user picks a past date and time for one channel before starting replay. The
 * channel's name and key come from the launching intent. The time and date pickers write into the
 * shared year, month, day, hour and minute fields. The replay button stores that moment in
 * Global.playdate and opens ShowHuiKanYuGaoMinerAcctivity. The search view accepts only moments
 * more than ten minutes in the past, then starts either YunTuHuiKanBuffer or HuiFangVideoBuffer.
 */
package com.garvinix.fishertv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.service.DBServices;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint({ "NewApi", "HandlerLeak" })
public class HuiFangMinerAcctivity extends Activity implements OnClickListener  {
	private ImageView btn_Collect;
	private View btn_title_left;
	private TextView tv_top_title;
	private ImageView img_Right;
	private TextView txt_right;
	private RadioButton rbDay1;
	private RadioButton rbDay2;
	private RadioButton rbDay3;
	private RadioButton rbDay4;
	private RadioButton rbDay5;
	private RadioButton rbDay6;
	private RadioButton rbDay7;
	// Channel name, read from the "name" extra; it is used for the title and to choose which
	// player starts.
	String tv_name = null;
	DBServices service=null;
	private String tv_key;
	private List<String> urlList = new ArrayList();
	// Picker state. The month is one-based once onCreate ends, because it is incremented after the
	// date picker has been set up with the zero-based value.
	private int day ;
	private int month;
	private int year;
	private int minute;
	private int hour;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huifangactivity);
		// When the Vitamio libraries are not ready, onCreate stops here, before the extras are
		// read or any listeners are attached.
		if (!LibsChecker.checkVitamioLibs(this))
            return;
		// The launching intent must carry extras; without them getExtras() returns null and this
		// line throws.
		tv_name = this.getIntent().getExtras().getString("name");
		tv_key = this.getIntent().getExtras().getString("key");
		service = new DBServices(this);
		tv_top_title = ((TextView) findViewById(R.id.tv_top_title));
		tv_top_title.setText(tv_name + "（回看）");

		View la_search = findViewById(R.id.la_search);
		la_search.setOnClickListener(this);

		View btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(this);

		img_Right = ((ImageView) findViewById(R.id.img_Right));
		img_Right.setImageResource(R.drawable.collect_btn_selector);

		txt_right = ((TextView) findViewById(R.id.txt_right));
		txt_right.setText("播放");
		
		Calendar c = Calendar.getInstance();
		// The default moment is fifty minutes before now, so it already passes the ten-minute
		// check below; at 14:30 the pickers start at 13:40.
		c.add(Calendar.MINUTE, -50);
		hour  = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		year = c.get(Calendar.YEAR); //获取年月日时分
		month =c.get(Calendar.MONTH);   //获取到的月份是从0开始计数
		day = c.get(Calendar.DAY_OF_MONTH);
		timehuifang = (TimePicker) findViewById(R.id.timehuifang);
		timehuifang.setIs24HourView(true);
		timehuifang.setCurrentHour(hour);
		timehuifang.setCurrentMinute(minute);
		timehuifang.setOnTimeChangedListener(new OnTimeChangedListener() {			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int _minute) {
				//更改选择的时间
				hour = hourOfDay;
				minute = _minute;
			}
		});
		datehuifang= (DatePicker) findViewById(R.id.datehuifang);
		
		// init receives the zero-based Calendar month; the listener stores monthOfYear+1, which
		// matches the later increment in onCreate.
		datehuifang.init(year, month, day, new OnDateChangedListener() {			
			@Override
			public void onDateChanged(DatePicker view, int _year, int monthOfYear, int dayOfMonth) {
				 year = _year;
				 month = monthOfYear+1;
				 day = dayOfMonth;
			}
		});
		View btnHuiKan = (View) this.findViewById(R.id.btn_huikan);
		btnHuiKan.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuiFangMinerAcctivity.this, ShowHuiKanYuGaoMinerAcctivity.class);
				intent.putExtra("name", tv_name);
				intent.putExtra("key", tv_key);
				// The chosen moment goes through the static Global.playdate, not the intent, so
				// ShowHuiKanYuGaoMinerAcctivity must read it from there.
				Global.playdate = HtmlHelper.StringTODate(year, month, day, hour, minute);
				startActivity(intent);
			}
		});

		// Registers this screen in the application's activity list.
		MyApplication.getInstance().addActivity(this);
		// 月份改为从1开始计数
		month = month + 1;
	}
	TimePicker timehuifang;
	DatePicker datehuifang;
	
	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) this.findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, this);
	}

	
	// Adds day to beginDate through HtmlHelper.MonthAdd and formats the result with
	// HtmlHelper.DateToStr.
	private String GetAddDayStr(Date beginDate,int day)
	{
		return HtmlHelper.DateToStr(HtmlHelper.MonthAdd(beginDate, day));
	}
	
	public void onClick(View paramView) {
		Intent mIntent = null;
		switch (paramView.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.la_search:
			mIntent = new Intent(this, YunTuHuiKanBuffer.class);
			Date playdate = HtmlHelper.StringTODate(year, month, day, hour, minute);
			long currentm = System.currentTimeMillis();
			long d =currentm - playdate.getTime();
			// 600000 ms is ten minutes. If now is 14:30 and 14:25 is picked, the difference is
			// 300000, so the toast shows and nothing starts. A future moment gives a negative
			// difference and is rejected the same way.
			if(d<=600000)
			{
				Toast.makeText(this, "最晚回看10分钟以前的节目，请调整好时间", Toast.LENGTH_SHORT).show();
				return;
			}
			// Channel names found in this map are sent to YunTuHuiKanBuffer with the mapped key.
			// All others go to HuiFangVideoBuffer with the original key.
			if(ADControl.GetYuntuHuiKanDic(this).containsKey(tv_name))
			{
				mIntent = new Intent(this, YunTuHuiKanBuffer.class);
				mIntent.putExtra("playdate", playdate);
				mIntent.putExtra("key", ADControl.GetYuntuHuiKanDic(this).get(tv_name));
			}
			else
			{
				mIntent = new Intent(this, HuiFangVideoBuffer.class);
				mIntent.putExtra("playdate", playdate);
				mIntent.putExtra("key", tv_key);
				mIntent.putExtra("tv_name", tv_name);
			}
			
			startActivity(mIntent);
			break;
		}
	}

	@Override
	protected void onResume() {	
		super.onResume();		
		// Runs on every resume, so the ad container is filled again each time the screen returns.
		ADControl.NO_AD(this);
		AddBaiduAd();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
