/*
 * Converts dp to pixels, and reads the default display's metrics into a new DisplayMetrics.
 */
package com.garvinix.fishertv.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class MyTools {

	// dp 转像素
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative results to the nearest pixel. For
		// example, 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	// 屏幕尺寸
	public static DisplayMetrics getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
