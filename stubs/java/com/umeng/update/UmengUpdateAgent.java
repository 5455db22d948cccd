/*
 * Stand-in for the Umeng update SDK, which cannot be had here: it checks for no update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/**
	 * Ignored here; Umeng's agent then checks for updates only on Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
