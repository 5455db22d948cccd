/*
 * Full-screen landscape player that plays a channel's recording as consecutive five-minute pieces.
 * The starting key and moment come from intent extras, and HuiKanHelper.GetUrl turns them into a
 * stream URL. When a piece completes or fails, playdate moves forward five minutes and the next
 * URL is loaded, so playback walks forward through time. Buffering events pause playback and show
 * progress views until buffering ends. The position saved in onPause is restored in onRestart.
 */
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.HuiKanHelper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.widget.MediaController_video;
import io.vov.vitamio.widget.YouKuVideoView;

import java.util.Date;

public class HuiFangVideoBuffer extends Activity implements OnInfoListener,
		OnBufferingUpdateListener {
	private YouKuVideoView mVideoView;
	TextView downloadRateView, loadRateView;
	ProgressBar pb;	 
	 
	private MediaController_video controller;
	/**
	 * Playback position in ms, written in onPause and read back in onRestart.
	 */
	long currentposition;
	private String path = ""; 
	private Uri uri;
	private String tv_key;
	/**
	 * Moment being played; the completion and error handlers advance it, so it always points at
	 * the current piece.
	 */
	private Date playdate;

	/**
	 * True only while playback is paused by a buffering start, so buffering end resumes only a
	 * pause made here.
	 */
	private boolean isStart;

	 
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Without the Vitamio libraries, onCreate returns before mVideoView exists; the later
		// lifecycle methods then run against null views.
		if (!LibsChecker.checkVitamioLibs(this))
            return;
		 // Window features must be requested before setContentView, which is why this comes first.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 	
		  setContentView(R.layout.youkuvideobuffer);
		  AddBaiduAd();
		mVideoView = (YouKuVideoView) findViewById(R.id.buffer);
		pb = (ProgressBar) findViewById(R.id.probar);

		mVideoView.setVideoLayout(2, 0f);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //设置屏幕横屏显示       
		}
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		tv_key = getIntent().getExtras().getString("key");
		// The moment arrives as a serialized Date extra, so the sender must put a Date under
		// "playdate".
		playdate =  (Date) getIntent().getExtras().get("playdate");
		
		int minute = playdate.getMinutes();
		path = HuiKanHelper.GetUrl(tv_key, playdate); 
		uri = Uri.parse(path);
		mVideoView.setVideoURI(uri);
		// 片段按5分钟切分，跳到片段内的起始位置
		if((minute % 5) >0)
		{
			// For a start at 13:42, minute % 5 is 2, so playback seeks to 120000 ms. At 13:40 no
			// seek happens.
			mVideoView.seekTo(minute % 5*60*1000);
		}
		
 
		controller = new MediaController_video(this);
		mVideoView.setMediaController(controller);
		mVideoView.requestFocus();

		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);	
		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Only the time moves forward, by five minutes, and the URL is rebuilt from it;
				// the key stays the same. 13:42 becomes 13:47.
				playdate = HtmlHelper.MiniuteAdd(playdate, 5);
				path = HuiKanHelper.GetUrl(tv_key, playdate);
				uri = Uri.parse(path);
				mVideoView.setVideoURI(uri);
			}
		});
		mVideoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// A failed piece is skipped the same way as a finished one. Returning true marks
				// the error as handled.
				playdate = HtmlHelper.MiniuteAdd(playdate, 5);
				path = HuiKanHelper.GetUrl(tv_key, playdate);
				uri = Uri.parse(path);
				mVideoView.setVideoURI(uri);
				
				return true;
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);	 
			}
		});
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				// Only a playing video is paused, so a buffering start that arrives while already
				// paused leaves isStart false.
				mVideoView.pause();
				isStart = true;
				pb.setVisibility(View.VISIBLE);
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (isStart) {
				isStart = false;
				mVideoView.start();
				pb.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// For this event, extra carries the download rate, shown in kb/s.
			downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent is the buffering progress reported by the player, shown as a percentage.
		loadRateView.setText(percent + "%");
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes from the position saved in onPause, then restarts playback.
		mVideoView.seekTo(currentposition);
		mVideoView.start();
	}

	protected void onStop() {
		 
		super.onStop();
	};
	
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back must be pressed twice within 2000 ms to leave. The first press only shows the
			// toast.
			if (System.currentTimeMillis() - this.exitTime > 2000L) {
				Toast.makeText(getApplicationContext(), "再按一次退出播放", Toast.LENGTH_SHORT)
						.show();
				this.exitTime = System.currentTimeMillis();
				bool = true;
			} else {
				bool = super.onKeyDown(keyCode, event);
			}
		}

		else {
			// Any key other than a Back press falls through to the default handling.
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
	 
	
	@Override
	  protected void onDestroy() {
		// Any exception from stopPlayback is swallowed, so super.onDestroy still runs.
		try{
			System.out.println("退出播放:");
				mVideoView.stopPlayback();
		}
		catch(Exception ce)
		{
			
		}
	    super.onDestroy();
	  }

	@Override
	protected void onPause() {
		
		// The position must be read before pause so onRestart can seek back to the same point.
		currentposition=mVideoView.getCurrentPosition();
		mVideoView.pause();		
		super.onPause();
	}
	
	/**
	 * Called once from onCreate, unlike the picker screen, which refills its ad container on every
	 * resume.
	 */
	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) this.findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, this);
	}
}
