/*
 * Splash screen that resets the shared lookup maps and settings held in `Global` and `ADControl`,
 * then hands off to `WanNengADMainMinerActivity`. `onCreate` first checks the Vitamio libraries,
 * then fills `ADControl` statics from the manifest and from saved preferences before calling
 * `jump`. `jump` reads online config and starts a worker thread. The thread loads favourites from
 * `DBServices` and builds the channel lookup maps from raw resources and
 * `HuiKanHelper.huikanArray`. It also refreshes the cached jar when its recorded time is older,
 * and only then messages `splashHandler`, which runs on the UI thread to open the next screen.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.umeng.analytics.MobclickAgent;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.AndroidTool;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.HuiKanHelper;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.model.YouKuProgramModel;
import com.garvinix.fishertv.model.YouKuVideoModel;
import com.garvinix.fishertv.service.DBServices;

import io.vov.vitamio.LibsChecker;

import java.io.File;
import java.util.Date;
import java.util.List;

public class TV_EntryMinerActivity extends Activity {
	private SharedPreferences mSettings;
	Long t1;
	private long exitTime = 0;
	DBServices service = null;
	private TextView txtversiton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// When the library check returns false, the rest of `onCreate` is skipped: no layout, no
		// reset of shared state and no `jump`.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.welcome);
		// These maps are static and shared, so they are emptied before the loader thread refills
		// them; a relaunch in the same process would otherwise keep old entries.
		Global.tvProgramMap.clear();
		Global.tvModelMap.clear();
		Global.tvsouyugaoMap.clear();
		ADControl.lastshowadTime = 0;
		ADControl.YunTuHuikanMap.clear();
		// The jar lives in the app cache dir; the worker thread checks and downloads it at this
		// exact path.
		ADControl.youkulibPath = getCacheDir() + File.separator
				+ "duoduoyoukulib.jar";
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the channel from the manifest meta-data; if the package lookup fails, the
			// exception is only logged and `Channel` keeps its earlier value.
			String msg = appInfo.metaData.getString("UMENG_CHANNEL");
			ADControl.Channel = msg;

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		txtversiton = (TextView) findViewById(R.id.txtversiton);
		try {
			// If the version name can't be read, the error is logged and the label keeps its
			// layout text.
			txtversiton.setText("版本:"
					+ AndroidTool.getVersionName(this, getPackageName()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		service = new DBServices(this);
		mSettings = this.getSharedPreferences("userinfo", 0);
		ADControl.ISGiveHaoping = mSettings.getBoolean("ISGiveHaoping", false);
		// The external file is checked only while the stored flag is false. Finding the file sets
		// the flag and persists it, so later launches skip the check.
		if(!ADControl.ISGiveHaoping)
		{
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "sjdszbconfig.txt");
			if (file.exists()) {
				ADControl.ISGiveHaoping=true;
				ADControl.setISGiveHaoping(this, ADControl.ISGiveHaoping);
			}
		}
		
		ADControl.oldADVersition = mSettings.getString("addrversion", "");
		// A default of -1 means no time is recorded yet, so the later test `-1 < youkulibtime`
		// forces a download whenever `youkulibtime` is 0 or more.
		ADControl.oldyoukulibtime = mSettings.getLong("oldyoukulibtime", -1);
		ADControl.getScore(this);
		MyApplication.getInstance().addActivity(this);
		jump();
	}

	void jump() {
		// 初始化ShiPin类型
		HtmlHelper.vediotypes = HtmlHelper.vediotypeStr.split(",");
		// 初始化节目类型
		HtmlHelper.programtypes = HtmlHelper.programtypeStr.split(",");
		String anzhishualiang = "";
		// Fetches online config up to 10 times and stops at the first non-empty value. If all 10
		// attempts stay empty, nothing is added to `Global.anzhishualiang`.
		for (int i = 0; i < 10; i++) {
			MobclickAgent.updateOnlineConfig(this);
			anzhishualiang = MobclickAgent.getConfigParams(this,
					"anzhishualiang");
			if (!anzhishualiang.equals(""))
				break;
		}

		if (!anzhishualiang.equals("")) {
			// A comma-separated value such as "a,b" adds "a" and then "b".
			String[] anzhishualianglist = anzhishualiang.split(",");
			for (String str : anzhishualianglist)
				Global.anzhishualiang.add(str);
		}

		Thread uploadthread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Database reads run here, off the UI thread. They fill the `Global` favourite
				// name and id lists that other screens read.
				List<TVModel> collectedTVs = service.GetCollectTVModels();
				for (TVModel tvmodel : collectedTVs) {
					Global.collectionTVNames.add(tvmodel.name);
				}
				List<YouKuProgramModel> collectedPrograms = service
						.GetCollectYouKuProgramModelList();
				for (YouKuProgramModel program : collectedPrograms) {
					Global.collectionYouKuProgramidlist.add(program.id);
				}
				List<YouKuVideoModel> collectedVideos = service
						.GetCollectYouKuVideoModelList();
				for (YouKuVideoModel video : collectedVideos) {
					Global.collectionYouKuVideoidlist.add(video.id);
				}

				List<String> cntvstrs = Global.GetRawLines(
						TV_EntryMinerActivity.this, R.raw.cntv);
				for (int i = 0; i < cntvstrs.size(); i++) {

					// Each line is split on ':'. The full key and the part before its first space
					// both map to the second field. For example, "CCTV-1 HD:x" stores "CCTV-1
					// HD"→"x" and "CCTV-1"→"x". The first line that claims a key wins; later
					// duplicates are ignored.
					String[] huikankey = cntvstrs.get(i).split(":");
					String huikansubkey = huikankey[0].split(" ")[0].trim();
					if (!Global.cntvyugaoMap.containsKey(huikankey[0]))
						Global.cntvyugaoMap.put(huikankey[0], huikankey[1]);
					// 放入空格之前的key
					if (!Global.cntvyugaoMap.containsKey(huikansubkey))
						Global.cntvyugaoMap.put(huikansubkey, huikankey[1]);
				}

				// Same double-key scheme as the raw file above, but entries come from a static
				// array split on ','.
				for (int i = 0; i < HuiKanHelper.huikanArray.length; i++) {
					String[] huikankey = HuiKanHelper.huikanArray[i]
							.split(",");
					String huikansubkey = huikankey[0].split(" ")[0].trim();

					// 原本key
					if (!Global.huikanMap.containsKey(huikankey[0]))
						Global.huikanMap.put(huikankey[0], huikankey[1]);
					// 放入空格之前的key
					if (!Global.huikanMap.containsKey(huikansubkey))
						Global.huikanMap.put(huikansubkey, huikankey[1]);

				}
				List<String> tvsouStrs = Global.GetRawLines(
						TV_EntryMinerActivity.this, R.raw.tvsou);
				for (int i = 0; i < tvsouStrs.size(); i++) {

					String[] huikankey = tvsouStrs.get(i).split(":");
					String huikansubkey = huikankey[0].split(" ")[0].trim();
					if (!Global.tvsouyugaoMap.containsKey(huikankey[0]))
						Global.tvsouyugaoMap.put(huikankey[0], huikankey[1]);
					// 放入空格之前的key
					if (!Global.tvsouyugaoMap.containsKey(huikansubkey))
						Global.tvsouyugaoMap.put(huikansubkey, huikankey[1]);
				}

				ADControl.InitAllUMConfig(TV_EntryMinerActivity.this);
				try {
					// The config is initialised again after this 3 s pause, so the jar check below
					// uses values from the second call. The splash therefore lasts at least 3 s.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				ADControl.InitAllUMConfig(TV_EntryMinerActivity.this);

				if (ADControl.oldyoukulibtime < ADControl.youkulibtime) {
					try {
						AndroidTool.downloadFile(ADControl.youkujarUrl,
								ADControl.youkulibPath);
						// When no remote time was provided (0), the current time, turned into a
						// number, is stored instead, so the next launch does not download again.
						if(ADControl.youkulibtime==0)
						{
							ADControl.youkulibtime=Long.parseLong(HtmlHelper.DateToYYYYMMDDHHMMStr(new Date(), true));
						}
						
						ADControl.setOldyoukulibtime(
								TV_EntryMinerActivity.this,
								ADControl.youkulibtime);
					} catch (Exception e) {
						// On failure the stored time is not updated, so the download is tried
						// again on the next launch.
						e.printStackTrace();
					}
				}
				// Ensures the jar exists even when the times say it is current. A failure here is
				// ignored and navigation still happens.
				File file = new File(ADControl.youkulibPath);
				if (!file.exists()) {
					try {
						AndroidTool.downloadFile(ADControl.youkujarUrl,
								ADControl.youkulibPath);
					} catch (Exception e) {
					}
				}

				// The message is empty; `splashHandler` acts only on its arrival.
				Message msg = new Message();
				splashHandler.sendMessage(msg);
			}
		});
		uploadthread.start();
	}

	/**
	 * Created as a field during construction on the main thread, so `handleMessage` runs on the UI
	 * thread. It starts the main screen and finishes the splash so Back does not return here.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			ADControl.InitAllUMConfig(TV_EntryMinerActivity.this);
			Intent intent = new Intent(TV_EntryMinerActivity.this,
					WanNengADMainMinerActivity.class);
			TV_EntryMinerActivity.this.startActivity(intent);
			TV_EntryMinerActivity.this.finish();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
