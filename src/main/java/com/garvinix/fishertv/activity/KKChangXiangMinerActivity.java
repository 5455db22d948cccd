/*
 * Fetches a room list on a background thread and shows it in a grid. Tapping a room opens a
 * chat-room activity of another installed package, passing the room's id. If that package is
 * absent, the screen offers to download its APK into a cache folder on external storage and then
 * launches the system installer. Two handlers bring results back to the UI thread: myHandler gets
 * the list outcome in arg1 (0 success, 1 failure), and handler gets download codes in what (0
 * start, 1 progress, 2 done, -1 error). The download thread and handler share fileSize and
 * downLoadFileSize, and mpDialog must exist before downloadapk starts because every handler branch
 * uses it.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.umeng.analytics.MobclickAgent;
import com.garvinix.fishertv.adapter.KKActivityAdapter;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.DialogFactory;
import com.garvinix.fishertv.helper.JsonParse;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.kkchangxiang.helper.kkjsonModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//KK唱响
public class KKChangXiangMinerActivity extends Activity implements View.OnClickListener {
	private long exitTime = 0;
	private GridView gridviewtv;
	private long time = System.currentTimeMillis();
	/**
	 * Starts empty and is replaced by the worker thread in uploadThreadMethod; the item click
	 * listener reads roomList from whichever instance is current when the tap happens.
	 */
	private kkjsonModel kkmodellist = new kkjsonModel();
	private String TEST_FILE_NAME;
	String fileEx, fileNa, filename;
	/**
	 * Written on the download thread from the response's Content-Length and read on the UI thread
	 * to compute a percentage.
	 */
	int fileSize;
	int downLoadFileSize;
	private Dialog mDialog;
	private View btn_title_left, la_search;
	private TextView tv_top_title;

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity (the
	 * UI thread) and runs the grid setup there even though the message comes from the worker
	 * thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The loading dialog opened by showRequestDialog is closed on both outcomes before the
			// result is handled.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			switch (msg.arg1) {

			case 0:
				KKActivityAdapter adapter = new KKActivityAdapter(
						kkmodellist.roomList,KKChangXiangMinerActivity.this);

				gridviewtv.setAdapter(adapter);
				gridviewtv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int i,
							long l) {
						// The check runs on every tap, so a package installed while this screen is
						// open is picked up on the next tap.
						boolean install = isAppInstalled("com.melot.meshow");
						if (install) {
							Intent myIntent = new Intent(
									Intent.ACTION_VIEW, null);
							myIntent.setClassName("com.melot.meshow",
									"com.melot.meshow.room.ChatRoom");
							myIntent.putExtra(
									"roomId",
									kkmodellist.roomList.get(i).roomId);
							try {
								startActivity(myIntent);
							} catch (Exception e) {
								e.printStackTrace();	
							}
						} else {

							new AlertDialog.Builder(
									KKChangXiangMinerActivity.this)
									.setTitle("美女插件安装提示")
									.setMessage("首次使用需要下载美女直播环境")
.setPositiveButton("现在下载",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0,
														int arg1) {
												
													// The dialog is created before downloadapk runs
													// because the download handler calls it for every
													// message; it cannot be cancelled, so it closes only
													// on completion or error.
													mpDialog = new ProgressDialog(
															KKChangXiangMinerActivity.this);

													mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
													mpDialog.setTitle("提示");
													mpDialog.setMessage("正在下载中，请稍后");
													mpDialog.setIndeterminate(false);
													mpDialog.setCancelable(false);
													// 设置setCancelable(false);表示设置进度条不能被取消
													mpDialog.setProgress(0);
													mpDialog.incrementProgressBy(1);
													mpDialog.show();

													downloadapk();
												}
											})
									.setNegativeButton(
"老子不看了",
											new DialogInterface.OnClickListener() {
				@Override
												public void onClick(DialogInterface dialog,
														int which) {
			}
							  })
									.setCancelable(false).show();

						}

					}

				});

				break;
			case 1:
				ShowMessage("获取美人数据失败!");
				break;
			}

		}
	};

	/**
	 * Dismisses any earlier loading dialog first, so repeated calls never leave a stale one on
	 * screen.
	 */
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, "正在加载美人数据，请不要关闭...");
		mDialog.show();

	}

	private void ShowMessage(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Runs the network fetch and parse off the UI thread; a null result and any thrown exception
	 * both become arg1 = 1, so the handler shows the failure toast in either case.
	 */
	private void uploadThreadMethod() {
		showRequestDialog();
		Thread uploadthread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					kkmodellist = JsonParse
							.ParseKKChangXiangModel("http://www.kktv1.com/CDN/output/M/3/I/10002002/P/start-0_offset-200_platform-2/json.js");
					Message msg = new Message();
					msg.arg1 = kkmodellist == null ? 1 : 0;
					myHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 1;
					myHandler.sendMessage(msg);
				}

			}
		});
		uploadthread.start();
	}

	/**
	 * 检查程序中是否获取指定的包
	 * 
	 * @param uri
	 *            包路径
	 * @return true or false
	 */
	private boolean isAppInstalled(String uri) {
		// Relies on getPackageInfo throwing NameNotFoundException for an absent package; any
		// successful lookup counts as installed.
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Creates only the last directory level, and only when external storage is mounted; if the
	 * folder is still missing, opening the output file throws and the download reports through the
	 * -1 branch.
	 */
	void markDir(String dir) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File dirfile = new File(dir);
			System.out.println("存储路径：" + dir);
			if (!dirfile.exists()) {
				dirfile.mkdir();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.kkchangxiangactivity);
		gridviewtv = (GridView) findViewById(R.id.gridviewtv);
		uploadThreadMethod();
		// downloadPath is an instance field initialised during construction, so it already holds
		// its value here.
		markDir(downloadPath);
		TextView txtRemote;
		txtRemote = (TextView) findViewById(R.id.txtRemote);
		txtRemote.requestFocus();
		MyApplication.getInstance().addActivity(this);
		MobclickAgent.onResume(this);
		la_search = findViewById(R.id.la_search);
		la_search.setVisibility(View.GONE);
		btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("主播排行榜");
	}

	private void searchFilm() {
		Intent intent = new Intent();
		intent.setClass(KKChangXiangMinerActivity.this,
				SearchProgramByTagMinerAcctivity.class);
		startActivity(intent);

	}

	private void searchVideo() {
		Intent intent = new Intent();
		intent.setClass(KKChangXiangMinerActivity.this,
				SearchVideoByTagMinerActivity.class);
		startActivity(intent);
	}

	protected void onDestroy() {
		super.onDestroy();		
	}

	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, this);
	}

	protected void onResume() {
		super.onResume();
		ADControl.NO_AD(this);
		AddBaiduAd();
	}

	 /**
	  * The APK is always written to kkchangxiang.apk inside this folder, and the same path is
	  * given to the installer, so the two must stay in step.
	  */
	 String downloadPath =
	 Environment.getExternalStorageDirectory().getPath()
	 + "/download_cache";

	/**
	 * Bound explicitly to the main looper, so messages from the download thread update mpDialog on
	 * the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					mpDialog.setMax(100);
					break;
				case 1:
					// 无法获取文件大小时不更新进度
					if (fileSize > 0) {
						// Multiplying by 100L before dividing keeps the value in long range and
						// avoids truncating to zero: 512000 of 1024000 bytes gives 51200000 /
						// 1024000 = 50.
						int result = (int) (downLoadFileSize * 100L / fileSize);
						mpDialog.setProgress(result);
					}
					break;

				case 2:
					mpDialog.setMessage("文件下载完成");
					mpDialog.cancel();
					installApk(downloadPath + "/kkchangxiang.apk");
					break;
				case -1:
					String error = msg.getData().getString("error");
					mpDialog.setMessage(error);
					mpDialog.cancel();
					break;
				default:
					mpDialog.cancel();
				}
			}
			super.handleMessage(msg);
		}
	};
	private ProgressDialog mpDialog = null;

	/**
	 * Carries only a code in what; the byte count is read from the shared fields when the message
	 * is handled, so a late message shows the latest total.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void installApk(String filename) {
		File file = new File(filename);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);

	}

	// 下载apk
	void downloadapk() {
		new Thread() {
			public void run() {
				String apkUrl =
"http://www.kktv1.com/Share/download/70150/kktv.apk";

				HttpURLConnection con = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					URL url = new URL(apkUrl);
					con = (HttpURLConnection) url
							.openConnection();
					in = con.getInputStream();
					// getContentLength returns -1 when the length is unknown, which leaves the bar
					// at its starting value.
					fileSize = con.getContentLength();
					File fileOut = new File(downloadPath
							+ "/kkchangxiang.apk");
					out = new FileOutputStream(fileOut);
					byte[] bytes = new byte[1024];
					downLoadFileSize = 0;
					// Sent once the size is known, so setMax(100) comes before any progress
					// message; the bar counts percent, not bytes.
					sendMsg(0);
					int c;
					while ((c = in.read(bytes)) != -1) {
						out.write(bytes, 0, c);
						downLoadFileSize += c;
						// One progress message is sent per buffer read, each read being at most
						// 1024 bytes.
						sendMsg(1);
					}
					in.close();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(-1);
					// Returning from the catch still runs finally but skips the completion
					// message, so the installer starts only after the read loop has finished.
					return;
				} finally {
					try {
						if (in != null) in.close();
						if (out != null) out.close();
					} catch (Exception e) {
					}
					if (con != null) con.disconnect();
				}
				sendMsg(2);

			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_title_left:
			finish();
			break;

		default:
			break;
		}
	}
}
