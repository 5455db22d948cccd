/*
 * Main live-TV screen: a grid of channel categories, a search entry, a scrolling notice and the
 * back-key exit dialog. `onCreate` starts `DownloadService` with action 100 and keeps its intent
 * so `finish` can stop it. It also decides through `ISAddressNeedUpdate` whether the channel
 * address data must be refreshed. A refresh shows a blocking dialog, then a worker thread runs
 * `downFile`: download zip, unzip, parse `TVModel`s, write to the database and record the version.
 * The worker reports through `myHandler` by `arg1`, and the handler dismisses the dialog and shows
 * a toast. `onResume` reloads ads each time and refreshes the score at most once per 15 s.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.garvinix.fishertv.adapter.TV_MainImageAdapter;
import com.garvinix.fishertv.fragactivity.TVProgramFragActivity;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.AndroidTool;
import com.garvinix.fishertv.helper.DialogFactory;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.KeyManager;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.helper.XZip;
import com.garvinix.fishertv.model.DOMPersonService;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.service.DBServices;
import com.garvinix.fishertv.service.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TV_MainMinerActivity extends Activity implements
		View.OnClickListener {
	private long exitTime = 0;
	/**
	 * Timestamp used by `onResume` to limit `ADControl.Get5Score` to one call per 15 s.
	 */
	private long time = System.currentTimeMillis();
	private Dialog mDialog;
	private String TEST_FILE_NAME;
	private TextView tv_top_title;
	private DBServices service;
	private Intent intent = null;

	private void ShowMessage(String msg) {
		if (this != null) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tv_type_main);
		service = new DBServices(this);
		// Kept as a field so `finish` stops the same service it started here.
		intent = new Intent(this, DownloadService.class);
		intent.putExtra("action", 100);
		this.startService(intent);
		
		
		ADControl.InitAllUMConfig(this);

		GridView gridviewtv = (GridView) findViewById(R.id.gridviewtv);

		// The grid is built from two parallel `KeyManager` arrays. A tap passes the grid position
		// as "index" to `TVProgramFragActivity`.
		gridviewtv.setAdapter(new TV_MainImageAdapter(this, KeyManager.tv_img,
				KeyManager.tv_types));

		gridviewtv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TV_MainMinerActivity.this,
						TVProgramFragActivity.class);
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});

		// `ISAddressNeedUpdate` may first replace `ADControl.updateProgramurl` and
		// `updateProgramversion` with its fallbacks, which `UpdatePrograme` then reads, so this
		// call order matters.
		if (ISAddressNeedUpdate()) {
			UpdatePrograme();
		}

		View searchlytView = findViewById(R.id.la_search);
		searchlytView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								TV_MainMinerActivity.this,
								SearchTVProgramMinerActivity.class);
						intent.putExtra("position", 11);
						intent.putExtra("shengfen", "");
						startActivity(intent);
						// 节目搜索
					}
				});

		View la_search = findViewById(R.id.la_search);
		// This replaces the anonymous listener set on the same view just above, so taps on the
		// search bar go through `onClick(View)`; both start search with the same extras.
		la_search.setOnClickListener(this);

		// 设置左侧的按钮
		View btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(this);
		// 设置title内容
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("直播");

		MyApplication.getInstance().addActivity(this);

		// ======================================友盟日志分析============================
		MobclickAgent.onResume(this);

		ADControl.Get5Score(this);
		Global.InitInformation(this);

		TextView txtContent = (TextView) findViewById(R.id.txtContent);
		txtContent.setSelected(true);
		// A notice of "false" or empty hides the scrolling text; any other value is shown.
		if (Global.Information.equals("false")
				|| Global.Information.equals("")) {
			txtContent.setVisibility(View.GONE);
		} else {
			txtContent.setVisibility(View.VISIBLE);
			txtContent.setText(Global.Information);
		}

		// 友盟升级
		if (ADControl.IsNeedUpdate(this)) {
			UmengUpdateAgent.update(this);
		}
	}

	private void UpdatePrograme() {
		uploadThreadMethod(ADControl.updateProgramversion,
				ADControl.updateProgramurl);
	}

	private void uploadThreadMethod(final String addr_version,
			final String url) {
		// The dialog is shown on the UI thread before the worker starts, and `myHandler` dismisses
		// it when the result arrives.
		showRequestDialog();
		Thread uploadthread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					downFile(addr_version, url);

				} catch (IOException e) {
					e.printStackTrace();
					// This path is reached only when `downFile` throws past its inner catch, for
					// example a malformed URL or a failure while closing the stream. Failures
					// inside the download already post their own message.
					Message msg = new Message();
					msg.arg1 = 1;
					myHandler.sendMessage(msg);

				}
			}
		});
		uploadthread.start();
	}

	/**
	 * Runs on the main thread. In this class only code 0 (success) and code 1 (failure) are sent.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			switch (msg.arg1) {
			case 0:
				ShowMessage("获取最新节目成功");
				break;
			case 1:
				ShowMessage("更新失败!");
				break;
			case 3:
				ShowMessage("亲！您的用户名或密码错误哦!");
				break;
			case 4:
				ShowMessage("操作出现异常");
				break;
			case 5:
				ShowMessage("同步失败，请重新同步");
				break;
			}
		}
	};

	/**
	 * 下载Zip并解压
	 * 
	 * @param url
	 *            下载Zip的完整地址
	 * @throws IOException
	 */
	private void downFile(String addr_version, String url) throws IOException {

		// A malformed URL throws here as an `IOException` and is reported by `uploadThreadMethod`.
		URL myurl = new URL(url);

		InputStream is = null;
		Message msg = new Message();
		// This single cache path is deleted before the download and again in `finally`, so a stale
		// zip is never parsed.
		String addrzippath = getCacheDir() + File.separator + "addr.zip";
		try {
			File file = new File(addrzippath);
			file.delete();
		} catch (Exception e) {
		}
		try

		{
			try {

				AndroidTool.downloadFile(url, addrzippath);
				is = XZip.UpZip(addrzippath);

				List<TVModel> tvModels = DOMPersonService.getPersons(is);

				// The version is saved only when the database update returns true. Code 0 is
				// posted either way, so a false result shows success but leaves the old version,
				// and the next launch will try again.
				if (service.UpdatePrograme(tvModels)) {
					ADControl.ChangeTVAddrVersion(this, addr_version);
				}
				msg.arg1 = 0;
				this.myHandler.sendMessage(msg);

			} catch (Throwable e) {
				msg.arg1 = 1;
				this.myHandler.sendMessage(msg);
				e.printStackTrace();
			}
		} finally

		{
			if (is != null) {
				is.close();
			}
			try {
				File file = new File(addrzippath);
				file.delete();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Any earlier dialog is dismissed first, so only one request dialog exists at a time.
	 */
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (this != null) {
			mDialog = DialogFactory
					.creatRequestDialog(this, "正在更新链接，请不要关闭...");
			mDialog.show();
		}
	}

	/**
	 * With no remote URL or version, an update happens only if the database has no TV names, using
	 * the built-in fallback address. Otherwise the stored version is compared with the remote one.
	 * For example, stored "A" against remote "B" returns true with the remote address. When the
	 * versions match, an empty database still triggers the fallback.
	 */
	private Boolean ISAddressNeedUpdate() {
		Boolean b = false;
		String version = "20140615";
		String url = "http://203.0.113.10/yxdata/tvdata/tvaddr.zip";
		if (ADControl.updateProgramurl.equals("")
				|| ADControl.updateProgramversion.equals("")) {
			if (service.GetTVNamesCount(0, new ArrayList<>(), "") == 0) {
				ADControl.updateProgramurl = url;
				ADControl.updateProgramversion = version;
				b = true;
			}
		} else {

			String oldversion = ADControl.oldADVersition;
			if (oldversion == null || oldversion.equals("")) {
				SharedPreferences mSettings = this.getSharedPreferences(
						"userinfo", Context.MODE_PRIVATE);
				oldversion = mSettings.getString("addrversion", "");
			}

			if (!oldversion.equals(ADControl.updateProgramversion)) {
				b = true;
			} else if (service.GetTVNamesCount(0, new ArrayList<>(), "") == 0) {
				ADControl.updateProgramurl = url;
				ADControl.updateProgramversion = version;
				b = true;
			}
		}

		return b;
	}

	private String readFile() {
		Resources res = getResources();
		String s = "";
		try {
			InputStream in = res.openRawResource(R.raw.tvsou);
			s = new String(readStream(in), "utf-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Reads in 1 KB chunks until `read` returns -1 and closes the input stream itself before
	 * returning the bytes.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		inputStream.close();
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}

	private void copyTestImageToSdCard(final File testImageOnSdCard) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = getAssets().open(TEST_FILE_NAME);
					FileOutputStream fos = new FileOutputStream(testImageOnSdCard);
					byte[] buffer = new byte[8192];
					try {
						int read;
						while ((read = is.read(buffer)) != -1)
							fos.write(buffer, 0, read);
					} finally {
						fos.flush();
						fos.close();
						is.close();
					}
				} catch (IOException e) {
					L.w("Can't copy test image onto SD card");
				}
			}
		}).start();
	}

	private void searchFilm() {
		Intent intent = new Intent();
		intent.setClass(this, SearchProgramByTagMinerAcctivity.class);
		this.startActivity(intent);
	}

	private void searchVideo() {
		Intent intent = new Intent();
		intent.setClass(this, SearchVideoByTagMinerActivity.class);
		this.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes Back (returns true) and shows a confirmation; only the "退出" button finishes the
		// activity. The ad timer is reset and `NO_AD` is called before the dialog shows.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			ADControl.lastshowadTime = 0;
			ADControl.NO_AD(this);
			new AlertDialog.Builder(this)
					.setTitle("确定退出本软件")
					.setMessage("是否一定要退出本软件")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									TV_MainMinerActivity.this.finish();
								}
							}).setNegativeButton("点错了", null).show();

			return true; // 已处理

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Stopping the service here covers every way this class finishes: the title button and the
		// exit dialog. Any exception from `stopService` is ignored.
		if (intent != null) {
			try {
				this.stopService(intent);
			} catch (Exception e) {
			}
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With the activity created at 0 s, a resume at 10 s skips the refresh, and a resume at 20
		// s refreshes and resets `time`.
		if (System.currentTimeMillis() - time >= (1000 * 15)) {
			time = System.currentTimeMillis();
			ADControl.Get5Score(this);
		}

		ADControl.NO_AD(this);

		// Runs on every resume, so `ADControl.AddAd` is called again each time the screen returns.
		AddBaiduAd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_title_left:
			finish();
			break;
		// Opens the search screen with position 11 and an empty province filter.
		case R.id.la_search:
			Intent intent = new Intent(this, SearchTVProgramMinerActivity.class);
			intent.putExtra("position", 11);
			intent.putExtra("shengfen", "");
			this.startActivity(intent);
			break;
		}
	}

}
