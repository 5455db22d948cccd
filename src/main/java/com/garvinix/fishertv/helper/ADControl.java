/*
 * A static hub for ads, the rating prompt and online parameters. MobclickAgent values are read
 * when needed: numbers fall back to 0, and flags are true only for the exact text "true". Choices
 * that must survive a restart are written to preferences and mirrored in static fields.
 * scoreDialog and adDialog allow only one prompt or interstitial at a time, and their dismiss
 * listeners clear them.
 */
package com.garvinix.fishertv.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.a.b.ABUtil;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Window;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告、好评与在线参数。在线参数都经 MobclickAgent.getConfigParams 读取（缺少时为 ""）；
 * 本地状态保存在 SharedPreferences "userinfo"。
 */
public class ADControl {
	/**
	 * Millis of the last interstitial; 0 lets the first NO_AD call pass the interval check.
	 */
	public static long lastshowadTime = 0;
	/**
	 * Filled once by GetYuntuHuiKanDic and then reused, even if the parameter changes later.
	 */
	public static Map<String, String> YunTuHuikanMap = new HashMap<String, String>();
	public static String youkulibPath = "";
	public static String Channel = "";
	public static boolean ISGiveHaoping = false;
	public static String oldADVersition = "";
	public static long oldyoukulibtime = -1;
	public static long youkulibtime = 0;
	public static String youkujarUrl = "";
	public static String updateProgramurl = "";
	public static String updateProgramversion = "";
	public static String vg_id = "";

	private static Dialog scoreDialog;
	private static Dialog adDialog;

	private static String GetParam(Context ctx, String key) {
		return MobclickAgent.getConfigParams(ctx, key);
	}

	private static SharedPreferences GetSettings(Context ctx) {
		return ctx.getSharedPreferences("userinfo", 0);
	}

	public static void setISGiveHaoping(Context ctx, boolean isGive) {
		ISGiveHaoping = isGive;
		GetSettings(ctx).edit().putBoolean("ISGiveHaoping", isGive).commit();
	}

	// 读取保存的好评状态
	public static void getScore(Activity act) {
		// The current field value is the default, so with nothing saved the flag stays as it is.
		ISGiveHaoping = GetSettings(act).getBoolean("ISGiveHaoping", ISGiveHaoping);
	}

	public static void setOldyoukulibtime(Context ctx, long time) {
		oldyoukulibtime = time;
		GetSettings(ctx).edit().putLong("oldyoukulibtime", time).commit();
	}

	public static void ChangeTVAddrVersion(Context ctx, String version) {
		oldADVersition = version;
		GetSettings(ctx).edit().putString("addrversion", version).commit();
	}

	// 读取全部在线参数（也在启动页的线程中运行，不碰界面）
	public static void InitAllUMConfig(Context ctx) {
		youkujarUrl = GetParam(ctx, "youkujarUrl");
		try {
			// A missing or non-numeric value throws NumberFormatException and leaves 0.
			youkulibtime = Long.parseLong(GetParam(ctx, "youkulibtime"));
		} catch (NumberFormatException e) {
			youkulibtime = 0;
		}
		InitUpdateProgramConfig(ctx);
		InitADConfig(ctx);
		InitCXADConfig(ctx);
		InitAMADConfig(ctx);
	}

	public static void InitUpdateProgramConfig(Context ctx) {
		updateProgramurl = GetParam(ctx, "updateProgramurl");
		updateProgramversion = GetParam(ctx, "updateProgramversion");
	}

	// 条幅广告：开关由 IsShowAD 在使用时读取，无需准备
	public static void InitADConfig(Context ctx) {
	}

	// 插屏广告：间隔由 GetShowADDuration 在使用时读取，无需准备
	public static void InitCXADConfig(Context ctx) {
	}

	// 其它广告平台：没有接入，无需准备
	public static void InitAMADConfig(Context ctx) {
	}

	// 插屏广告的间隔（秒）
	public static long GetShowADDuration(Context ctx) {
		try {
			// A value of "30" gives 30 seconds; a missing or bad value gives 0, which NO_AD treats
			// as no minimum gap.
			return Long.parseLong(GetParam(ctx, "ShowADDuration"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean IsNeedUpdate(Context ctx) {
		// Calling equals on the literal cannot throw on null, and it treats "TRUE" or " true" as
		// false.
		return "true".equals(GetParam(ctx, "IsNeedUpdate"));
	}

	public static boolean IsShowAD(Context ctx) {
		return "true".equals(GetParam(ctx, "IsShowAD"));
	}

	public static boolean IsGetHaoping(Context ctx) {
		return "true".equals(GetParam(ctx, "IsGetHaoping"));
	}

	public static String GetChannel(Context ctx) {
		// The manifest meta-data is read only while Channel is empty, so a value once found is
		// cached for the process.
		if (Channel == null || Channel.equals("")) {
			try {
				String msg = ctx.getPackageManager()
						.getApplicationInfo(ctx.getPackageName(),
								PackageManager.GET_META_DATA).metaData
						.getString("UMENG_CHANNEL");
				if (msg != null)
					Channel = msg;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Channel == null ? "" : Channel;
	}

	// 请求五星好评，同一时间只弹一个对话框
	public static void Get5Score(final Activity act) {
		// Nothing shows when the parameter is off or the user already chose to rate; getScore must
		// have run earlier for a saved choice to count after a restart.
		if (!IsGetHaoping(act) || ISGiveHaoping)
			return;
		if (scoreDialog != null && scoreDialog.isShowing())
			return;
		scoreDialog = new AlertDialog.Builder(act)
				.setTitle("给五星好评")
				.setMessage("喜欢本软件吗？给个五星好评吧！")
				.setPositiveButton("去好评", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ act.getPackageName()));
							act.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The flag is set even if opening the store failed, so the prompt does not
						// come back.
						setISGiveHaoping(act, true);
					}
				}).setNegativeButton("以后再说", null).create();
		scoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				scoreDialog = null;
			}
		});
		scoreDialog.show();
	}

	// 条幅广告：每个容器只加一个
	public static void AddAd(LinearLayout layout, Activity act) {
		// A null container, a container that already has a child, or ads switched off all return
		// at once, so repeated calls from onResume add at most one ad.
		if (layout == null || layout.getChildCount() > 0 || !IsShowAD(act))
			return;
		try {
			ABUtil.getInstance(act, vg_id).addBarBn(act, layout, GetChannel(act));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void AddBaiduBannerAd(LinearLayout layout, Activity act) {
		AddAd(layout, act);
	}

	// 插屏广告：距上次显示超过 ShowADDuration 秒时显示方形条幅
	public static void NO_AD(Activity act) {
		if (!IsShowAD(act))
			return;
		if (adDialog != null && adDialog.isShowing())
			return;
		long now = System.currentTimeMillis();
		// With ShowADDuration 30 and the last ad at time t, a call before t + 30000 ms returns
		// here.
		if (now - lastshowadTime < GetShowADDuration(act) * 1000)
			return;
		try {
			LinearLayout layout = new LinearLayout(act);
			ABUtil.getInstance(act, vg_id).addSquareBanner(act, layout, GetChannel(act));
			Dialog dialog = new Dialog(act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					adDialog = null;
				}
			});
			adDialog = dialog;
			// The time is recorded before show, so even a dialog closed at once counts toward the
			// interval.
			lastshowadTime = now;
			dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 云图回看：频道名 -> 回看地址，参数 YuntuHuiKan 的格式为 "频道名=地址|频道名=地址"
	public static Map<String, String> GetYuntuHuiKanDic(Context ctx) {
		if (YunTuHuikanMap.isEmpty()) {
			// "A=u1|B=u2" maps A to u1 and B to u2; an item with no '=' or starting with '=' is
			// skipped, and a repeated name keeps its last address.
			for (String item : GetParam(ctx, "YuntuHuiKan").split("\\|")) {
				int i = item.indexOf('=');
				if (i > 0)
					YunTuHuikanMap.put(item.substring(0, i).trim(),
							item.substring(i + 1).trim());
			}
		}
		return YunTuHuikanMap;
	}
}
