/*
 * Runs downloads in the background, one thread per video, with ThreadManage as the shared
 * registry. The worker fetches fresh segment URLs, then downloads each unfinished segment in list
 * order. It resumes from the bytes already on disk and writes each segment's state and the video's
 * state to the database as it goes. To pause, another thread sets model.statue to anything but 1;
 * the worker checks it between segments and after every buffer.
 */
package com.garvinix.fishertv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garvinix.fishertv.helper.DownloadHelper;
import com.garvinix.fishertv.model.download.TempYouKuVideoDownloadModel;
import com.garvinix.fishertv.model.download.ThreadManage;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadFileModel;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务. action 100: the stored downloads into ThreadManage.downloadMap (once each; one left
 * downloading carries on). action 1 with "id" and "type": that download on a thread of its own.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// An intent with no action, or with any other value, does nothing.
			int action = intent.getIntExtra("action", -1);
			if (action == 100) {
				LoadDownloads();
			} else if (action == 1) {
				StartDownload(intent.getStringExtra("id"), intent.getIntExtra("type", 1));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void LoadDownloads() {
		for (YouKuVideoDownloadModel model : new DBServices(this).GetKuVideoDownloadList()) {
			String key = model.id + "_" + model.type;
			// A key already in the map is skipped. A repeated action 100 therefore never replaces
			// a model that the list or a running thread holds.
			if (ThreadManage.downloadMap.containsKey(key))
				continue;
			for (YouKuVideoDownloadFileModel file : model.videoFileList) {
				// downloadlength is rebuilt from the lengths of the segment files on disk; a
				// missing file counts as 0.
				model.downloadlength += new File(file.GetFilePath()).length();
			}
			ThreadManage.downloadMap.put(key, model);
			if (model.statue == 1)
				StartDownload(model.id, model.type);
		}
	}

	private void StartDownload(String id, int type) {
		String key = id + "_" + type;
		YouKuVideoDownloadModel model = ThreadManage.downloadMap.get(key);
		Thread thread = ThreadManage.threadMap.get(key);
		// An unknown key or a live thread makes the call a no-op, so one video never gets two
		// threads.
		if (model == null || (thread != null && thread.isAlive()))
			return;
		// Setting 1 must happen before the thread starts, because the worker stops at once when
		// statue is not 1.
		model.statue = 1;
		new DBServices(this).SetYouKuVideoDownloadModelStatue(id, type, 1);
		thread = new Thread(new DownloadRunnable(model));
		ThreadManage.threadMap.put(key, thread);
		thread.start();
	}

	private class DownloadRunnable implements Runnable {
		private YouKuVideoDownloadModel model;

		DownloadRunnable(YouKuVideoDownloadModel model) {
			this.model = model;
		}

		@Override
		public void run() {
			// DBServices closes the database after each call, so each thread has its own.
			DBServices service = new DBServices(DownloadService.this);
			model.isrun = true;
			// index holds the segment in progress, and -1 between segments, so only an interrupted
			// segment's row receives the final state. statue stays 4 when every segment completes
			// or was already done.
			int index = -1;
			int statue = 4;
			try {
				// The database keeps no segment URL: fresh ones at every start.
				TempYouKuVideoDownloadModel temp = DownloadHelper
						.ParseTempYouKuVideoDownloadModel(model.id, model.type, DownloadService.this);
				new File(model.GetDirPath()).mkdirs();
				for (YouKuVideoDownloadFileModel file : model.videoFileList) {
					if (file.statue == 4)
						continue;
					if (model.statue != 1) {
						statue = 2;
						break;
					}
					index = file.index;
					service.SetYouKuVideoDownloadFileModelStatue(model.id, model.type, index, 1);
					if (!DownloadFile(temp.segs.get(index).url, file)) {
						statue = 2;
						break;
					}
					file.statue = 4;
					service.SetYouKuVideoDownloadFileModelStatue(model.id, model.type, index, 4);
					index = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure ends the video as 3. This includes a timeout, an HTTP error from
				// getInputStream, or a size mismatch from DownloadFile.
				statue = 3;
			}
			try {
				if (index >= 0)
					service.SetYouKuVideoDownloadFileModelStatue(model.id, model.type, index, statue);
				service.SetYouKuVideoDownloadModelStatue(model.id, model.type, statue);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// These lines run even if the database writes fail. Removing the thread entry lets
				// StartDownload start this video again later.
				model.statue = statue;
				model.isrun = false;
				ThreadManage.threadMap.remove(model.id + "_" + model.type);
			}
		}

		/**
		 * Appends the rest of the segment to its file (Range from the bytes already there).
		 * Returns false when the list has asked to stop (statue no longer 1).
		 */
		private boolean DownloadFile(String url, YouKuVideoDownloadFileModel file) throws IOException {
			File f = new File(file.GetFilePath());
			long done = f.length();
			// A segment already at full size returns true without making a request.
			if (done >= file.size)
				return true;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (done > 0)
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			try {
				InputStream in = conn.getInputStream();
				// Without 206 the server sends the whole segment again.
				boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				if (!append)
					model.downloadlength -= done;
				FileOutputStream out = new FileOutputStream(f, append);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						model.downloadlength += len;
						// Checked after every buffer of up to 8192 bytes, so a pause takes effect
						// within one read. The finally blocks still close the streams and the
						// connection.
						if (model.statue != 1)
							return false;
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			// A body that ended early shows up here as an error rather than as a finished segment.
			if (f.length() != file.size)
				throw new IOException("segment " + file.index + ": " + f.length() + " of " + file.size);
			return true;
		}
	}
}
