/*
 * Stand-in for the Vitamio player SDK's log helper, which cannot be had here: formats the message
 * with its arguments and writes it to the Android log.
 */
package io.vov.vitamio.utils;

public class Log {
	private static final String TAG = "Vitamio";

	public static void e(String msg, Object... args) {
		android.util.Log.e(TAG, String.format(msg, args));
	}
}
