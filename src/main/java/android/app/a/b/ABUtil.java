package android.app.a.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.dalvivan.jjyya.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 从raw资源中释放sdk.jar到缓存目录，并通过反射调用其中的广告方法
 */
@SuppressLint("NewApi")
public class ABUtil {
	private static String fileName = "sdk.jar";
	private static String ID = "YOUR_APP_ID";
	private static String APPSEC = ID;
	private static String APPID = ID;
	private DexClassLoader loader;
	private static ABUtil util;

	public static ABUtil getInstance(Context c, String id){
		if(util==null)util = new ABUtil(c);
		APPSEC = id;
		APPID = id;
		return util;
	}
	
	private ABUtil(Context ctx) {
		try {
			FUtil.copyF2Cache(ctx.getResources().openRawResource(R.raw.sdk), fileName, ctx);
		
			String cachePath = ctx.getCacheDir() + File.separator;

			ClassLoader parent = ctx.getClassLoader();
			loader = new DexClassLoader(cachePath + fileName, cachePath, cachePath, parent);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于添加条幅bander
	 * @param ctx
	 * @param parent
	 * @param channel
	 * @throws Exception 
	 */
	public void addBarBn(Context ctx,ViewGroup parent,String channel) throws Exception {
		Class<?> clazz = this.loader.loadClass("android.a.b.ABStorage");
		Method method = clazz.getMethod("getBarBanner", Context.class,String.class,String.class,String.class);
		View view = (View) method.invoke(null, ctx,APPSEC,APPID,channel);
		parent.addView(view);
		return ;
	}
	
	/**
	 * 用于添加正方形bander
	 * @param ctx
	 * @param parent
	 * @param channel
	 * @throws Exception 
	 */
	public void addSquareBanner(Context ctx,ViewGroup parent,String channel) throws Exception {
		Class<?> clazz = this.loader.loadClass("android.a.b.ABStorage");
		Method method = clazz.getMethod("getSquareBanner", Context.class,String.class,String.class,String.class);
		View view = (View) method.invoke(null, ctx,APPSEC,APPID,channel);
		parent.addView(view);
		return ;
	}
	
}
