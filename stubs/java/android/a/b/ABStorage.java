/*
 * Stand-in for the ad SDK that ABUtil loads from raw/sdk, which cannot be had here (no ad service
 * is rebuilt): each banner is a plain text view reading "AD".
 */
package android.a.b;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ABStorage {

	public static View getBarBanner(Context ctx, String appsec, String appid, String channel) {
		return banner(ctx);
	}

	public static View getSquareBanner(Context ctx, String appsec, String appid, String channel) {
		return banner(ctx);
	}

	private static View banner(Context ctx) {
		TextView view = new TextView(ctx);
		view.setText("AD");
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
