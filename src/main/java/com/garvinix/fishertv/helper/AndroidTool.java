/*
 * Reads an installed package's version name and saves a URL's body to a file. downloadFile checks
 * the HTTP status before it creates any folder or file, so a failed request leaves nothing behind.
 * It always disconnects at the end.
 */
package com.garvinix.fishertv.helper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidTool {

	public static String getVersionName(Context context, String packageName)
			throws Exception {
		// Flags 0 asks for no extra package data. A package that is not installed makes
		// getPackageInfo throw, and the exception reaches the caller.
		return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
	}

	/**
	 * 下载文件到 path（覆盖），应答不是 2xx 时抛出异常
	 */
	public static void downloadFile(String url, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			// getResponseCode sends the request. A 404 therefore throws before the file exists.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + ": " + url);
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			InputStream is = conn.getInputStream();
			// FileOutputStream truncates an existing file, so a new download replaces the old
			// content.
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1)
					os.write(buffer, 0, len);
			} finally {
				os.close();
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
