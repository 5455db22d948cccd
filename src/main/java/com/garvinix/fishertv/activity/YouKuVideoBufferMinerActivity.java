/*
 * Plays a video whose stream address is resolved from the "id" and "playflag" intent extras, in a
 * fullscreen Vitamio video view that switches to landscape when started in portrait. onCreate
 * builds the views and starts a background thread that fetches the address and hands it to the
 * view on the UI thread. It then attaches the controller and listeners. Buffering info events
 * pause and resume playback and show or hide the progress bar and the rate labels. onPause saves
 * the position that onRestart seeks back to.
 */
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

public class YouKuVideoBufferMinerActivity extends Activity implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener{
	private String path = "";
	private String id;
	private int playflag;
	private Uri uri;
	private Context context;
	private YouKuVideoView mVideoView;
	
	ProgressBar pb;

	TextView downloadRateView, loadRateView;//下载速度、缓冲百分比
	private boolean isStart;
	
	private long currentposition;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// When the Vitamio libraries are not ready the check fails and onCreate returns before any
		// view is set up, so all view fields stay null.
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
		
		// Both extras are read without checks, so the launching intent must carry a Bundle holding
		// "id" and "playflag".
		id=getIntent().getExtras().getString("id");
		playflag=getIntent().getExtras().getInt("playflag");
		
		// The address lookup runs off the main thread; path is written here and read inside the
		// runOnUiThread runnable, which is the only place the view receives the URI.
		new Thread(new Runnable() {
			public void run() {
				try {
					
					path = YouKuJarUtil.getInstance(context).GetM3u8(String.valueOf(playflag), id);
				  
					runOnUiThread(new Runnable() {  
				            public void run() {     
				            	uri = Uri.parse(path);
						        mVideoView.setVideoURI(uri);
						        System.out.println("newpath：" + path);
				            }
				     });
					

				} catch (Exception e) {
					// If GetM3u8 throws, path is never assigned, so the view gets whatever path
					// held before the call (the empty initial value on a first launch).
					runOnUiThread(new Runnable() {
						public void run() {
							uri = Uri.parse(path);
							mVideoView.setVideoURI(uri);
							System.out.println("newpath：" + path);
						}
					});

					System.out.println("newpath：" + e.toString());
					e.printStackTrace();
				}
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
	 * when isStart is set, and clears it. Every info event is reported as handled.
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
				isStart = false;
				mVideoView.start();
				pb.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
			}
			
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra carries the rate value; 350 is shown as "350kb/s" followed by two spaces.
			downloadRateView.setText(extra + "kb/s" + "  ");
			break;
		}
		return true;
	}

	
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent + "%");

	}
	
	protected void onPause() {
		currentposition=mVideoView.getCurrentPosition();
		mVideoView.pause();
		super.onPause();
	}
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when the activity returns after being stopped, so playback resumes
		// at the position saved by the preceding onPause.
		mVideoView.seekTo(currentposition);
		mVideoView.start();
	}
	
	//捕捉back按键返回键
	private long exitTime = 0;	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean istrue = true;		
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a first press at 10000 ms with exitTime 0 leaves a gap above 2000, so only
			// the toast shows and exitTime becomes 10000; a second press at 11500 has a 1500 ms
			// gap and gets the default back handling.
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
		// The empty catch absorbs failures such as mVideoView still being null when onCreate
		// returned early after the library check.
		try{
			System.out.println("退出播放:");
			mVideoView.stopPlayback();
			
			
		}
		catch(Exception ex){}
		
		super.onDestroy();
	}
	//加百度广告
	private void AddBaiduAd(){
		// The banner goes into the baiduad container of the inflated layout, so this must run
		// after setContentView.
		LinearLayout baiduad= (LinearLayout)findViewById(R.id.baiduad);		
		ADControl.AddBaiduBannerAd(baiduad,this);
		
	}	
}
