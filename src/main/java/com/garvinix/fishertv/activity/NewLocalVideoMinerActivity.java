package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadFileModel;
import com.garvinix.fishertv.service.DBServices;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController_video;
import io.vov.vitamio.widget.YouKuVideoView;

import java.util.List;

/**
 * Full-screen landscape player of a finished download ("id", "playflag"): its segment files in
 * order, the next one when one ends.
 */
public class NewLocalVideoMinerActivity extends Activity implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener{
	private YouKuVideoView mVideoView;
	private List<YouKuVideoDownloadFileModel> files;
	private int index = 0;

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

		setContentView(R.layout.youkuvideobuffer);
		AddBaiduAd();

		mVideoView = (YouKuVideoView) findViewById(R.id.buffer);
		pb = (ProgressBar) findViewById(R.id.probar);
		mVideoView.setVideoLayout(2, 0);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);

		// The segment files in index order.
		files = new DBServices(this).GetKuVideoDownloadFileList(
				getIntent().getExtras().getString("id"),
				getIntent().getExtras().getInt("playflag"));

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
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (index + 1 < files.size()) {
					index++;
					setvideo();
				}
			}
		});
		setvideo();
	}

	private void setvideo() {
		mVideoView.setVideoURI(Uri.parse(files.get(index).GetFilePath()));
	}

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

	protected void onDestroy(){
		try{
			mVideoView.stopPlayback();
		}
		catch(Exception ex){}
		super.onDestroy();
	}

	//加百度广告
	private void AddBaiduAd(){
		LinearLayout baiduad= (LinearLayout)findViewById(R.id.baiduad);
		ADControl.AddBaiduBannerAd(baiduad,this);
	}
}
