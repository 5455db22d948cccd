/*
 * Live-host tab: a list from MeinvAdapter in which every row opens the same
 * KKChangXiangMinerActivity, whatever its position. The activity registers itself with
 * MyApplication and tries to add a banner ad on each resume.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.MeinvAdapter;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.MyApplication;

/**
 * 美女（tab "MEINV"）：四个推荐，点击进入主播排行榜
 */
public class MeinvMinerAcctivity extends Activity {
	private TextView tv_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meinv_main);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("美女直播");

		ListView lvMeinv = (ListView) findViewById(R.id.lvMeinv);
		lvMeinv.setAdapter(new MeinvAdapter(this));
		lvMeinv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is not passed on.
				startActivity(new Intent(MeinvMinerAcctivity.this,
						KKChangXiangMinerActivity.class));
			}
		});

		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * ADControl.AddAd returns at once when the container already has a child, so calling this on
	 * every resume adds at most one ad.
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
