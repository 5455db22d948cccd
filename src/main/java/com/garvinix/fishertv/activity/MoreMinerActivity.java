/*
 * More tab: a plain text list in which row i opens screens[i]. names and screens are parallel
 * arrays, so a new entry needs both, at the same index, or a click opens the wrong screen or
 * throws ArrayIndexOutOfBoundsException.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.MyApplication;
import com.renvoria.yuxu.lib.RenvoRiaActivity;

/**
 * 更多（tab "FOUR"）：打开其它地方不启动的页面
 */
public class MoreMinerActivity extends Activity {
	private static final String[] names = { "地方台", "下载管理", "美女直播现场",
			"联盟应用" };
	/**
	 * Row 2 opens YouXiuMinerActivity and row 3 opens RenvoRiaActivity from an outside library.
	 */
	private static final Class<?>[] screens = {
			LocalProgramSelectMinerAcctivity.class,
			DownLoadManageMinerActivity.class, YouXiuMinerActivity.class,
			RenvoRiaActivity.class };
	private TextView tv_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_main);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("更多");

		ListView lvMore = (ListView) findViewById(R.id.lvMore);
		lvMore.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		lvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(MoreMinerActivity.this,
						screens[position]));
			}
		});

		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * This runs on every resume; ADControl.AddAd skips a container that already holds an ad, and
	 * it does nothing unless the IsShowAD parameter is exactly "true".
	 */
	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AddBaiduAd();
	}
}
