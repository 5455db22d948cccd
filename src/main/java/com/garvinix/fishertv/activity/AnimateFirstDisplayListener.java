/*
 * An image loader listener that decides, per URI, whether a freshly loaded bitmap gets a fade-in;
 * the synchronized list records which URIs have already been shown.
 */
package com.garvinix.fishertv.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared by all rows. It fades an image in over 500 ms only the first time its URI loads. The
 * list of seen URIs only grows.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// A failed load leaves the URI unrecorded, so its next successful load still fades in.
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
