/*
 * Plays a download one segment at a time. files comes from DBServices for the id and playflag
 * extras, and index points at the current segment. The completion listener advances index and
 * calls setvideo until the last segment has played. onPause saves the position within the current
 * segment and onRestart seeks back to it.
 */
package com.garvinix.fishertv.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadFileModel;
import com.garvinix.fishertv.service.DBServices;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.util.List;

/**
 * Full-screen landscape player of a finished download ("id", "playflag"): its segment files in
 * order, the next one when one ends.
 */
public class NewLocalVideoMinerActivity extends BufferPlayMinerActivity{
	private long currentposition;

	private List<YouKuVideoDownloadFileModel> files;
	private int index = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (!LibsChecker.checkVitamioLibs(this))
			return;

		initVideoView(R.layout.youkuvideobuffer);
		AddBaiduAd();

		// The segment files in index order.
		files = new DBServices(this).GetKuVideoDownloadFileList(
				getIntent().getExtras().getString("id"),
				getIntent().getExtras().getInt("playflag"));

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With 3 segments, index goes 0, 1, 2; when segment 2 ends, 2 + 1 is not below 3,
				// so playback stops there.
				if (index + 1 < files.size()) {
					index++;
					setvideo();
				}
			}
		});
		setvideo();
	}

	private void setvideo() {
		// files must be non-empty; with no segment rows, get(0) throws.
		mVideoView.setVideoURI(Uri.parse(files.get(index).GetFilePath()));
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

	//加百度广告
	private void AddBaiduAd(){
		LinearLayout baiduad= (LinearLayout)findViewById(R.id.baiduad);
		ADControl.AddBaiduBannerAd(baiduad,this);
	}
}
