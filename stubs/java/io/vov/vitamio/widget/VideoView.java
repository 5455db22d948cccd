/*
 * Stand-in for the Vitamio player SDK's video view, which cannot be had here (native codecs and a
 * renderer). It keeps the source and the listeners it is given, checks off the main thread
 * whether the source can be read (an existing local file, or an http(s) URL answering 2xx to a
 * GET) and then tells the listeners on the main thread: onPrepared, else onError. It decodes and
 * draws nothing; a playback ends (onCompletion) only through the listener it keeps.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import io.vov.vitamio.MediaPlayer;

/**
 * A plain View in this stub, whereas Vitamio's VideoView is a SurfaceView that decodes and renders
 * the stream.
 */
public class VideoView extends View {
	private static final int MEDIA_ERROR_UNKNOWN = 1;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private MediaController mediaController;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private int videoLayout;
	private float aspectRatio;

	private String source;
	/** Counts the sources given; a check whose source has since been replaced reports nothing. */
	private int generation;
	private boolean prepared;
	private boolean targetPlaying;
	private long position;
	private long playingSince;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		open(path);
	}

	public void setVideoURI(Uri uri) {
		open(uri == null ? null : uri.toString());
	}

	private void open(final String path) {
		final int current;
		synchronized (this) {
			source = path;
			current = ++generation;
			prepared = false;
			targetPlaying = true;
			position = 0;
		}
		Thread checker = new Thread(new Runnable() {
			public void run() {
				final boolean readable = canRead(path);
				mainHandler.post(new Runnable() {
					public void run() {
						synchronized (VideoView.this) {
							if (current != generation) {
								return;
							}
							prepared = readable;
							playingSince = SystemClock.elapsedRealtime();
						}
						if (readable) {
							if (onPreparedListener != null) {
								onPreparedListener.onPrepared(mediaPlayer);
							}
						} else if (onErrorListener != null) {
							onErrorListener.onError(mediaPlayer, MEDIA_ERROR_UNKNOWN, 0);
						}
					}
				});
			}
		});
		checker.setDaemon(true);
		checker.start();
	}

	private static boolean canRead(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		String lower = path.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(path).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				int code = conn.getResponseCode();
				return code >= 200 && code < 300;
			} catch (Exception e) {
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		if (lower.startsWith("file://")) {
			path = Uri.parse(path).getPath();
		} else if (Uri.parse(path).getScheme() != null) {
			return false;
		}
		return path != null && new File(path).isFile();
	}

	public void setMediaController(MediaController controller) {
		mediaController = controller;
	}

	/** layout: 0 origin, 1 scale, 2 stretch, 3 zoom. Nothing is drawn, so it is only kept. */
	public void setVideoLayout(int layout, float aspectRatio) {
		this.videoLayout = layout;
		this.aspectRatio = aspectRatio;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	/**
	 * The info and buffering listeners are kept but never called in this stub, while Vitamio's
	 * view passes its player's buffering reports on to them.
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public synchronized boolean isPlaying() {
		return prepared && targetPlaying;
	}

	public synchronized void start() {
		if (!isPlaying()) {
			playingSince = SystemClock.elapsedRealtime();
		}
		targetPlaying = true;
	}

	public synchronized void pause() {
		position = getCurrentPosition();
		targetPlaying = false;
	}

	/** Milliseconds played: the clock runs while prepared and not paused. */
	public synchronized long getCurrentPosition() {
		if (!isPlaying()) {
			return position;
		}
		return position + SystemClock.elapsedRealtime() - playingSince;
	}

	public synchronized void seekTo(long msec) {
		position = msec;
		playingSince = SystemClock.elapsedRealtime();
	}

	public synchronized void stopPlayback() {
		source = null;
		generation++;
		prepared = false;
		targetPlaying = false;
		position = 0;
	}
}
