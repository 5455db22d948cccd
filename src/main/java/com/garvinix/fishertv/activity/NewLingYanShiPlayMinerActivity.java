package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController_video;
import io.vov.vitamio.widget.YouKuVideoView;

/**
 * Zero-delay live player. The live playlist of the "tv_name" extra in the "hdtype" quality ("hls"
 * or "hds") comes from the youku lib on a worker thread and is played full screen; with no
 * playlist the user gets a toast and the screen closes.
 */
public class NewLingYanShiPlayMinerActivity extends Activity implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener{
	private String path = "";
	private String tv_name;
	private String hdtype;
	private Context context;
	private YouKuVideoView mVideoView;
	
	ProgressBar pb;

	TextView downloadRateView, loadRateView;//下载速度、缓冲百分比
	private boolean isStart;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		
		setContentView(R.layout.youkuvideobuffer);
		AddBaiduAd();
		context = this;
		
		mVideoView = (YouKuVideoView) findViewById(R.id.buffer);
		pb = (ProgressBar) findViewById(R.id.probar);
		mVideoView.setVideoLayout(2, 0);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		
		tv_name = getIntent().getExtras().getString("tv_name");
		hdtype = getIntent().getExtras().getString("hdtype");
		
		// The playlist is fetched off the UI thread and handed to the view back on it.
		new Thread(new Runnable() {
			public void run() {
				path = YouKuJarUtil.getInstance(context).GetCNTVLiveM3u8(tv_name, hdtype);
				runOnUiThread(new Runnable() {
					public void run() {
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
		
		mVideoView.setMediaController(new MediaController_video(this));
		mVideoView.requestFocus();
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	      @Override
	      public void onPrepared(MediaPlayer mediaPlayer) {
	        mediaPlayer.setPlaybackSpeed(1.0f);
	      }
	    });
	}

	/**
	 * Buffering start pauses only a playing video and sets isStart; buffering end resumes only
	 * when isStart is set.
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				isStart = true;
				pb.setVisibility(View.VISIBLE);
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if(isStart){
				mVideoView.start();
				pb.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			downloadRateView.setText(extra + "kb/s" + "  ");
			break;
		}
		return true;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent + "%");
	}
	
	protected void onPause() {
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
				istrue =super.onKeyDown(keyCode, event);
			}
		}
		else{
			istrue =super.onKeyDown(keyCode, event);
		}
		return istrue;
	}
	
	protected void onDestroy(){	
		try{
			System.out.println("退出播放:");
			mVideoView.stopPlayback();
		}
		catch(Exception ex){}
		
		super.onDestroy();
	}
	//加百度广告
	private void AddBaiduAd(){
		LinearLayout baiduad= (LinearLayout)findViewById(R.id.baiduad);		
		ADControl.AddAd(baiduad,this);
	}	
}
