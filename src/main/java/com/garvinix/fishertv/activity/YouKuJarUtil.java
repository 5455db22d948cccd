/*
 * Loads classes from the file at ADControl.youkulibPath through a DexClassLoader and calls their
 * methods by reflection to get video addresses, live stream playlists and a channel key map. One
 * instance is kept per process and is built on the first getInstance call. Each method loads a
 * helper class by name, creates it with its no-argument constructor and invokes the named method
 * with String arguments.
 */
package com.garvinix.fishertv.activity;

import android.annotation.SuppressLint;
import android.content.Context;

import com.garvinix.fishertv.helper.ADControl;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

@SuppressLint("NewApi")
public class YouKuJarUtil {
	/**
	 * Stays null if the constructor's try block fails; then GetDownLoadAddr and GetM3u8 throw a
	 * NullPointerException, and the other two methods catch it.
	 */
	private DexClassLoader loader;
	private static YouKuJarUtil util;

	@SuppressLint("NewApi")
	private YouKuJarUtil(Context context) {
		String libDir;
		try {
			// The cache directory is both the optimized-dex output directory and the native
			// library path. The app's own class loader is the parent, so the loaded classes can
			// see the app's classes.
			libDir = context.getCacheDir() + File.separator;

			final ClassLoader parent = context.getClassLoader();
			loader = new DexClassLoader(ADControl.youkulibPath, libDir,
					libDir, parent);
			System.out.println("errinit:" + ADControl.youkulibPath);
		} catch (Exception e) {
			System.out.println("errinit:" + e.toString());
			e.printStackTrace();
		}

	}

	public static YouKuJarUtil getInstance(Context context) {
		// The first Context passed is the one kept, and youkulibPath is read only once here, so
		// later changes to that path are not picked up.
		if (util == null) {
			util = new YouKuJarUtil(context);
		}
		return util;
	}

	/**
	 * Any failure while loading, creating or invoking the helper is thrown to the caller.
	 */
	public String GetDownLoadAddr(String type, String vid) throws Exception {
		String addr = "";

		Class helperClass = loader.loadClass("com.duoduo.youku.lib.YouKuHelper");

		Object obj = helperClass.newInstance();
		Method method = helperClass.getMethod("GetDownLoadAddr", String.class, String.class);
		addr = (String) method.invoke(obj, type, vid);

		return addr;
	}

	public String GetM3u8(String type, String vid) throws Exception {
		String addr = "";

		Class helperClass = loader.loadClass("com.duoduo.youku.lib.YouKuHelper");

		Object obj = helperClass.newInstance();
		Method method = helperClass.getMethod("GetM3u8", String.class, String.class);
		addr = (String) method.invoke(obj, type, vid);

		return addr;
	}

	/**
	 * Any failure is swallowed, and the method then returns an empty string.
	 */
	public String GetCNTVLiveM3u8(String tvname,String type) {
		String addr = "";
		try {
			Class helperClass = loader.loadClass("com.duoduo.youku.lib.CNTVHelper");

			Object obj = helperClass.newInstance();
			Method method = helperClass.getMethod("GetCNTVLiveM3u8", String.class,String.class);
			addr = (String) method.invoke(obj, tvname,type);
		} catch (Exception e1) {
		}

		return addr;
	}
	
	/**
	 * The reflected result is cast without a check; on any failure an empty map is returned
	 * instead.
	 */
	public HashMap<String, String> GetChannelKeyHash() {
		HashMap<String, String> channelKeys = new HashMap<String, String>();
		try {
			Class helperClass = loader.loadClass("com.duoduo.youku.lib.CNTVHelper");

			Object obj = helperClass.newInstance();
			Method method = helperClass.getMethod("GetChannelKeyHash");
			channelKeys = (HashMap<String, String>) method.invoke(obj);

		} catch (Exception e1) {
			channelKeys = new HashMap<String, String>();
		}

		return channelKeys;
	}
}
