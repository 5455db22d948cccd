/*
 * Copies a stream into a file of the given name in the app's cache directory, overwriting it, then
 * closes the output and the input in a finally block even when copying fails.
 */
package android.app.a.b;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把流复制到缓存目录
 */
public class FUtil {

	public static void copyF2Cache(InputStream in, String fileName, Context ctx)
			throws IOException {
		FileOutputStream out = new FileOutputStream(new File(ctx.getCacheDir(),
				fileName));
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
		} finally {
			out.close();
			in.close();
		}
	}
}
