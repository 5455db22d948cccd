/*
 * Plays a single user-entered stream address. It replaces the base prepared listener so that the
 * spinner and rate texts hide once the source is ready; after that, the base onInfo shows and
 * hides them around buffering. The error listener returns true, which tells the player the error
 * is handled, and the screen stays open. Back needs two presses within 2000 ms.
 */
package com.garvinix.fishertv.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

/**
 * Full-screen landscape player for a custom stream: plays the "tv_url" extra as given (not
 * decrypted) and shows the "name" extra. The spinner stays until the source is ready and comes
 * back while the player buffers; a source that cannot be played gives a toast.
 */
public class NewSelfdefBufferMinerActivity extends BufferPlayMinerActivity{
	private long currentposition;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
		initVideoView(R.layout.selfdefbuffer);
		((TextView) findViewById(R.id.txt_mediatv_name)).setText(getIntent().getExtras().getString("name"));
		
		// Set after initVideoView, this replaces the base listener, so the 1.0 playback speed has
		// to be set again here.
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
		// The URI is set last, after both listeners, so neither a quick prepare nor an early error
		// is missed.
		mVideoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("tv_url")));
	}

	protected void onPause() {
		currentposition=mVideoView.getCurrentPosition();
		mVideoView.pause();
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
		// seekTo uses the position taken in onPause, so returning to the screen resumes where the
		// user left.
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
	
}
