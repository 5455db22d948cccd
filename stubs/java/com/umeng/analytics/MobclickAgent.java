/*
 * Stand-in for the Umeng analytics SDK, which cannot be had here. Only the online parameters
 * are kept: they are read from the properties file (UTF-8) named by the system property
 * "umeng.online.config"; without one, or for a missing key, every parameter is "".
 */
package com.umeng.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class MobclickAgent {
	private static Properties params = new Properties();
	private static String loadedFrom = "";

	/**
	 * Fetches nothing here, whereas Umeng's agent downloads the online parameters.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * Records nothing here, where Umeng's agent counts the activity's session.
	 */
	public static void onResume(Context context) {
	}

	/** Never null; reads the local file again only when the property or the file has changed. */
	public static synchronized String getConfigParams(Context context, String key) {
		String path = System.getProperty("umeng.online.config");
		File file = path == null ? null : new File(path);
		String current = file == null ? "" : path + "|" + file.lastModified() + "|" + file.length();
		if (!current.equals(loadedFrom)) {
			loadedFrom = current;
			params = new Properties();
			if (file != null && file.isFile()) {
				try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
					params.load(reader);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return params.getProperty(key, "");
	}
}
