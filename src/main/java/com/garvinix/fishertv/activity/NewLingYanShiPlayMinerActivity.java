/*
 * Adds a one-shot playlist lookup to the base player. onCreate fetches the address on a new thread
 * and hands it to mVideoView on the UI thread, and an empty result closes the screen. The pause
 * and restart handlers only pause and resume without saving a position, and back must be pressed
 * twice within 2000 ms to leave.
 */
package com.garvinix.fishertv.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;

import io.vov.vitamio.LibsChecker;

/**
 * Zero-delay live player. The live playlist of the "tv_name" extra in the "hdtype" quality ("hls"
 * or "hds") comes from the youku lib on a worker thread and is played full screen; with no
 * playlist the user gets a toast and the screen closes.
 */
public class NewLingYanShiPlayMinerActivity extends BufferPlayMinerActivity{
	private String path = "";
	private String tv_name;
	private String hdtype;
	private Context context;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// When the player libraries are not ready, onCreate stops here, before any view or
		// playlist work.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
		initVideoView(R.layout.youkuvideobuffer);
		AddBaiduAd();
		context = this;
		
		// getExtras() must not be null, so the screen has to be started with the tv_name and
		// hdtype extras.
		tv_name = getIntent().getExtras().getString("tv_name");
		hdtype = getIntent().getExtras().getString("hdtype");
		
		// The playlist is fetched off the UI thread and handed to the view back on it.
		new Thread(new Runnable() {
			public void run() {
				path = YouKuJarUtil.getInstance(context).GetCNTVLiveM3u8(tv_name, hdtype);
				runOnUiThread(new Runnable() {
					public void run() {
						// path.equals needs a non-null result, and the empty string is the only
						// failure case checked here.
						if (path.equals("")) {
							Toast.makeText(context, "抱歉，该节目暂时无法零延时播放", Toast.LENGTH_LONG).show();
							finish();
						} else {
							mVideoView.setVideoURI(Uri.parse(path));
							System.out.println("newpath：" + path);
						}
					}
				});
			}
		}).start();
	}

	protected void onPause() {
		// This only pauses; no position is saved, and onRestart just calls start.
		mVideoView.pause();
		super.onPause();
	}
	protected void onRestart() {
		super.onRestart();
		mVideoView.start();
	}
	
	//捕捉back按键返回键
	private long exitTime = 0;	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean istrue = true;		
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first back press only warns; a second one within 2000 ms exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出播放",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {	
				// Within 2000 ms the default back handling runs, which finishes the activity.
				istrue =super.onKeyDown(keyCode, event);
			}
		}
		else{
			istrue =super.onKeyDown(keyCode, event);
		}
		return istrue;
	}
	
	//加百度广告
	private void AddBaiduAd(){
		LinearLayout baiduad= (LinearLayout)findViewById(R.id.baiduad);		
		ADControl.AddAd(baiduad,this);
	}	
}
