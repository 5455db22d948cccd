/*
 * Base class for the full-screen players: subclasses call initVideoView from onCreate, and from
 * then on this class receives the player's info and buffering events. It pauses during buffering,
 * shows the spinner with the download rate and buffer percent, and resumes afterwards. isStart
 * links the two buffering events so that only a pause made here is undone. onDestroy stops
 * playback and swallows any error, which covers a subclass that returned before initVideoView and
 * left mVideoView null.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvivan.jjyya.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController_video;
import io.vov.vitamio.widget.YouKuVideoView;

/**
 * What the full-screen players of custom streams, zero-delay live and finished downloads share, in
 * the manner of YouKuVideoBufferMinerActivity: the video view with its buffering spinner and rates,
 * landscape, and the playback stopped when the screen goes.
 */
public abstract class BufferPlayMinerActivity extends Activity implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener{
	protected YouKuVideoView mVideoView;

	ProgressBar pb;

	TextView downloadRateView, loadRateView;//下载速度、缓冲百分比
	private boolean isStart;

	/**
	 * Full screen with the given layout, which holds buffer, probar, download_rate and load_rate.
	 */
	protected void initVideoView(int layoutResID) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏

		setContentView(layoutResID);

		mVideoView = (YouKuVideoView) findViewById(R.id.buffer);
		pb = (ProgressBar) findViewById(R.id.probar);
		mVideoView.setVideoLayout(2, 0);
		// Landscape is forced only when the current orientation is portrait; the change can
		// recreate the activity and run onCreate again.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);

		mVideoView.setMediaController(new MediaController_video(this));
		mVideoView.requestFocus();
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		// Subclasses may replace this listener; NewSelfdefBufferMinerActivity does so and also
		// hides the spinner.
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
				// isStart is never reset here, so once it is set, every later buffering end calls
				// start.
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
			// For this event extra carries the rate, shown with a suffix: 128 becomes "128kb/s  ".
			downloadRateView.setText(extra + "kb/s" + "  ");
			break;
		}
		// Returning true marks every info event as handled, including those not matched above.
		return true;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent + "%");
	}

	protected void onDestroy(){
		try{
			mVideoView.stopPlayback();
		}
		catch(Exception ex){}
		super.onDestroy();
	}
}
