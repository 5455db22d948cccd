/*
 * Main screen: a tabbed container whose bottom radio buttons switch between six tab activities.
 * onCreate first sets portrait, no-title and fullscreen window options, then checks the Vitamio
 * libraries and stops there if the check fails. Otherwise it starts DownloadService, loads ad,
 * analytics and update settings through ADControl and the Umeng agents, builds the tabs and
 * initializes the shared ImageLoader. The back key asks before quitting, and finish stops the
 * service that onCreate started.
 */
package com.garvinix.fishertv.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dalvivan.jjyya.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.garvinix.fishertv.fragactivity.CollectFragActivity;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.service.DownloadService;

import io.vov.vitamio.LibsChecker;

public class WanNengADMainMinerActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup = null;
	private RadioButton radio_favorites = null;
	private RadioButton radio_home = null;
	private RadioButton radio_about = null;
	private RadioButton radio_one;
	private RadioButton radio_two;
	private RadioButton radio_four;
	private RadioButton radio_meinv;
	private TabHost mTabHost;
	Intent moreTabIntent = new Intent();
	private Intent intent = null;
	private long exitTime = 0;
	private long time = 0;
	private LinearLayout lyt360;
	private WanNengADMainMinerActivity ctx;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features are requested before any content is set, because requestWindowFeature
		// fails once content exists.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// When checkVitamioLibs returns false, the method returns early. No layout, tabs, service
		// or ImageLoader are set up, and intent stays null.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_wannengadmain);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		intent = new Intent(this, DownloadService.class);
		// The service gets the value 100 under "action" in its start intent; finish later stops it
		// with this same intent.
		intent.putExtra("action", 100);
		ADControl.InitAllUMConfig(this);
		ADControl.InitUpdateProgramConfig(this);
		ADControl.InitADConfig(this);
		ADControl.InitCXADConfig(this);
		ADControl.InitAMADConfig(this);
		ADControl.GetShowADDuration(this);
		startService(intent);

		ctx = this;

		// ADControl.vg_id is overwritten only when the config returns a non-empty value; otherwise
		// it keeps its current value.
		String vg_id = MobclickAgent.getConfigParams(this, "vg_id");
		if (vg_id.equals(""))
			vg_id = MobclickAgent.getConfigParams(this, "vg_id");
		if (!vg_id.equals(""))
			ADControl.vg_id = vg_id;
		ADControl.NO_AD(this);

		MobclickAgent.onResume(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		if (ADControl.IsNeedUpdate(this))
			UmengUpdateAgent.update(this);
		initView();
		// Thread priority works out to 3 (NORM_PRIORITY 5 minus 2). LIFO order loads the most
		// recently requested images first, and disk cache files are named by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		ADControl.Get5Score(this);
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.radio_group1);
		radio_one = (RadioButton) findViewById(R.id.radio_one);
		radio_two = (RadioButton) findViewById(R.id.radio_two);
		radio_home = (RadioButton) findViewById(R.id.radio_home);
		radio_about = (RadioButton) findViewById(R.id.radio_about);
		radio_four = (RadioButton) findViewById(R.id.radio_four);
		radio_meinv = (RadioButton) findViewById(R.id.radio_meinv);

		// The MEINV button stays visible only when ads are shown, the channel is not empty and not
		// "anzhi", and IsGetHaoping is true. Otherwise only the button is hidden; the MEINV tab is
		// still added below.
		if (ADControl.IsShowAD(this)
				&& !"anzhi".equals(ADControl.GetChannel(this)) && !"".equals(ADControl.GetChannel(this)) &&
		ADControl.IsGetHaoping(this)){
			// the tab stays visible
		} else
			radio_meinv.setVisibility(View.GONE);

		radio_favorites = (RadioButton) findViewById(R.id.radio_favorites);
		radioGroup.setOnCheckedChangeListener(this);
		mTabHost = getTabHost();
		moreTabIntent.setClass(this, MoreMinerActivity.class);

		// The order of addTab calls sets the tab indexes, so setCurrentTab(0) selects "ONE1". The
		// tags here must match the ones onCheckedChanged switches to.
		mTabHost.addTab(mTabHost.newTabSpec("ONE1").setIndicator("ONE1")
				.setContent(new Intent(this, TV_MainMinerActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TWO2").setIndicator("TWO2")
				.setContent(new Intent(this, SearchProgramByTagMinerAcctivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("ONE").setIndicator("ONE")
				.setContent(new Intent(this, SearchVideoByTagMinerActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TWO").setIndicator("TWO")
				.setContent(new Intent(this, CollectFragActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("MEINV").setIndicator("MEINV")
				.setContent(new Intent(this, MeinvMinerAcctivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("FOUR").setIndicator("FOUR")
				.setContent(moreTabIntent));
		mTabHost.setCurrentTab(0); // 初始化设置选择首页
		// Checking radio_one keeps the button bar in step with the first tab; it also fires
		// onCheckedChanged, which selects "ONE1" again.
		radio_one.setChecked(true);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio button id maps to one tab tag, and the button is checked again so the bar
		// matches the shown tab.
		switch (checkedId) {
		case R.id.radio_one:
			mTabHost.setCurrentTabByTag("ONE1");
			radio_one.setChecked(true);
			break;
		case R.id.radio_two:
			mTabHost.setCurrentTabByTag("TWO2");
			radio_two.setChecked(true);
			break;
		case R.id.radio_home:
			mTabHost.setCurrentTabByTag("ONE");
			radio_home.setChecked(true);
			break;
		case R.id.radio_favorites:
			mTabHost.setCurrentTabByTag("TWO");
			radio_favorites.setChecked(true);
			break;
		case R.id.radio_meinv:
			mTabHost.setCurrentTabByTag("MEINV");
			radio_meinv.setChecked(true);
			break;
		case R.id.radio_four:
			mTabHost.setCurrentTabByTag("FOUR");
			radio_four.setChecked(true);
			break;
		case R.id.radio_about:
			mTabHost.setCurrentTabByTag("THREE");
			radio_about.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		// On back, ADControl.lastshowadTime is reset to 0 and NO_AD is called before the exit
		// dialog appears.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ADControl.lastshowadTime = 0;
			ADControl.NO_AD(this);
			new AlertDialog.Builder(this)
					.setTitle("确定退出本软件").setMessage("是否一定要退出本软件")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("点错了", null).show();
			// Returning true consumes the back press, so the activity closes only through the
			// dialog's positive button; the negative button just dismisses the dialog.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	// 重写 finish方法
	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		// intent is null when onCreate returned after a failed Vitamio check. Any exception from
		// stopService is swallowed, so super.finish always runs.
		if (intent != null) {
			try {
				stopService(intent);
			} catch (Exception e) {
			}
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this != null) {
			// time starts at 0, so the first resume always calls Get5Score, right after onCreate's
			// own call. After that it runs at most once every 180000 ms: a resume 100 s later is
			// skipped, one at 200 s runs.
			if (System.currentTimeMillis() - time >= 180000) {
				time = System.currentTimeMillis();
				ADControl.Get5Score(this);
			}
			ADControl.NO_AD(this);lyt360 = (LinearLayout) findViewById(R.id.lyt360);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
