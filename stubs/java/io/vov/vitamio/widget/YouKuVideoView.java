/*
 * Stand-in for the video view of the custom Vitamio build used by the Youku and replay players,
 * which cannot be had here: it behaves as VideoView.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class YouKuVideoView extends VideoView {

	public YouKuVideoView(Context context) {
		super(context);
	}

	public YouKuVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
