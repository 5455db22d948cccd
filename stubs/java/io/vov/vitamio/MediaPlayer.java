/*
 * Stand-in for the Vitamio player SDK, which cannot be had here (native codecs and a renderer):
 * the info constants, the listener interfaces and the playback speed. It decodes nothing; the
 * video views hand it to their listeners.
 */
package io.vov.vitamio;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private float speed = 1.0f;

	/**
	 * Only stored in this stub; Vitamio's player changes the actual playback rate.
	 */
	public void setPlaybackSpeed(float speed) {
		this.speed = speed;
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}
