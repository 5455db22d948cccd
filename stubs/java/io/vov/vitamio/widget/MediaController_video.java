/*
 * Stand-in for the playback controls of the custom Vitamio build used with YouKuVideoView, which
 * cannot be had here: an empty FrameLayout, like MediaController.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController_video extends MediaController {

	public MediaController_video(Context context) {
		super(context);
	}
}
