/*
 * Stand-in for the Vitamio player SDK's playback controls, which cannot be had here: an empty
 * FrameLayout that a video view keeps.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Vitamio's controller shows play, pause and seek controls; this one shows none.
 */
public class MediaController extends FrameLayout {

	public MediaController(Context context) {
		super(context);
	}
}
