/*
 * Download manager screen. Its list mirrors the shared ThreadManage.downloadMap: refresh copies
 * the map's values into the adapter and reposts itself every 1000 ms. onResume starts that loop
 * and onPause removes it, so it runs only while the screen is visible. When the screen is launched
 * with an "id" extra, AddDownload builds a YouKuVideoDownloadModel on a worker thread, saves it
 * through DBServices, puts it in the map under "id_type" and asks DownloadService to start it. The
 * next refresh tick then shows the new entry.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.DownloadManageAdapter;
import com.garvinix.fishertv.helper.AndroidTool;
import com.garvinix.fishertv.helper.DownloadHelper;
import com.garvinix.fishertv.model.download.TempYouKuVideoDownloadModel;
import com.garvinix.fishertv.model.download.ThreadManage;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadFileModel;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadModel;
import com.garvinix.fishertv.service.DBServices;
import com.garvinix.fishertv.service.DownloadService;

import java.util.ArrayList;

/**
 * 下载管理: the downloads of ThreadManage.downloadMap, refreshed every second while shown. Started
 * with a video ("type", "id", "title", "thumbnail", "duration", "published") it first queues it.
 */
public class DownLoadManageMinerActivity extends Activity implements
		View.OnClickListener {
	private ListView lvDownload;
	private DownloadManageAdapter downloadManageAdapter;
	private Handler handler = new Handler();
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// Each tick takes a fresh ArrayList, so the adapter never holds the live map values
			// while the AddDownload worker puts into the map.
			downloadManageAdapter.updateData(new ArrayList<YouKuVideoDownloadModel>(
					ThreadManage.downloadMap.values()));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.downloadmanageactivity);
		((TextView) findViewById(R.id.tv_top_title)).setText("下载管理");
		findViewById(R.id.btn_title_left).setOnClickListener(this);
		lvDownload = (ListView) findViewById(R.id.lvDownload);
		downloadManageAdapter = new DownloadManageAdapter(this,
				new ArrayList<YouKuVideoDownloadModel>(ThreadManage.downloadMap.values()));
		lvDownload.setAdapter(downloadManageAdapter);

		Intent intent = getIntent();
		// Only the id extra decides whether to queue a download; a missing type defaults to 1 and
		// a missing duration to 0.
		if (intent.getStringExtra("id") != null) {
			AddDownload(intent.getStringExtra("id"), intent.getIntExtra("type", 1),
					intent.getStringExtra("title"), intent.getStringExtra("thumbnail"),
					intent.getFloatExtra("duration", 0), intent.getStringExtra("published"));
		}
	}

	/**
	 * On a worker thread: the segments, the thumbnail saved into the video's folder, the rows, the
	 * map entry, then the service with action 1.
	 */
	private void AddDownload(final String id, final int type, final String title,
			final String thumbnail, final float duration, final String published) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TempYouKuVideoDownloadModel temp = DownloadHelper
						.ParseTempYouKuVideoDownloadModel(id, type, DownLoadManageMinerActivity.this);
				// A null model, a null segment list or zero segments all stop here and store
				// nothing. The toast is posted to the UI thread because this worker thread has no
				// looper to show it.
				if (temp == null || temp.segs == null || temp.segs.size() == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DownLoadManageMinerActivity.this,
									"获取下载地址失败,该视频暂时无法下载", Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				YouKuVideoDownloadModel model = new YouKuVideoDownloadModel();
				model.id = id;
				model.type = type;
				model.name = title;
				model.PublishDate = published == null ? "" : published;
				// The cast truncates the float seconds, so 125.9 becomes 125.
				model.totalseconds = (int) duration;
				model.savepath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/fishertv/download";
				model.videoFileList = new ArrayList<YouKuVideoDownloadFileModel>();
				for (int i = 0; i < temp.segs.size(); i++) {
					YouKuVideoDownloadFileModel file = new YouKuVideoDownloadFileModel();
					file.youkuid = id;
					file.type = type;
					file.index = i;
					file.size = temp.segs.get(i).size;
					file.seconds = temp.segs.get(i).seconds;
					file.savepath = model.savepath;
					model.videoFileList.add(file);
					// TotalSize accumulates the segment sizes, so segments of 10 and 15 add 25.
					model.TotalSize += file.size;
				}
				model.imageurl = model.GetDirPath() + "/thumb.jpg";
				try {
					// A failed thumbnail download is only logged; the model is still saved and
					// queued, with imageurl pointing at the expected file.
					AndroidTool.downloadFile(thumbnail, model.imageurl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new DBServices(DownLoadManageMinerActivity.this).AddYouKuVideoDownloadModel(model);
				// The key joins id and type, so "abc" with type 1 becomes "abc_1" and the same id
				// can be queued separately per type; a repeat put replaces the earlier entry.
				ThreadManage.downloadMap.put(id + "_" + type, model);
				Intent it = new Intent(DownLoadManageMinerActivity.this, DownloadService.class);
				it.putExtra("id", id);
				it.putExtra("type", type);
				it.putExtra("action", 1);
				startService(it);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		// Removing the callback before super.onPause ends the 1000 ms loop; otherwise it would
		// keep reposting while the screen is hidden.
		handler.removeCallbacks(refresh);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		}
	}
}
