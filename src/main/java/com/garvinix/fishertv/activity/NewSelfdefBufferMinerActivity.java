package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController_video;
import io.vov.vitamio.widget.YouKuVideoView;

/**
 * Full-screen landscape player for a custom stream: plays the "tv_url" extra as given (not
 * decrypted) and shows the "name" extra. The spinner stays until the source is ready and comes
 * back while the player buffers; a source that cannot be played gives a toast.
 */
public class NewSelfdefBufferMinerActivity extends Activity implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener{
	private YouKuVideoView mVideoView;
	
	ProgressBar pb;

	TextView downloadRateView, loadRateView;//下载速度、缓冲百分比
	private boolean isStart;
	
	private long currentposition;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		
		setContentView(R.layout.selfdefbuffer);
		
		mVideoView = (YouKuVideoView) findViewById(R.id.buffer);
		pb = (ProgressBar) findViewById(R.id.probar);
		mVideoView.setVideoLayout(2, 0);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		((TextView) findViewById(R.id.txt_mediatv_name)).setText(getIntent().getExtras().getString("name"));
		
		mVideoView.setMediaController(new MediaController_video(this));
		mVideoView.requestFocus();
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);
				pb.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(NewSelfdefBufferMinerActivity.this, "抱歉，该节目无法播放，请检查链接",
						Toast.LENGTH_LONG).show();
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("tv_url")));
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
		currentposition=mVideoView.getCurrentPosition();
		mVideoView.pause();
		super.onPause();
	}
	protected void onRestart() {
		super.onRestart();
		mVideoView.seekTo(currentposition);
		mVideoView.start();
	}
	
	//捕捉back按键返回键
	private long exitTime = 0;	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean istrue = true;		
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A second back press within 2000 ms exits.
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
			mVideoView.stopPlayback();
		}
		catch(Exception ex){}
		
		super.onDestroy();
	}
}
