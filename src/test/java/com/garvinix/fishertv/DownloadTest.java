/*
 * Drives the download feature through its screens against ReplacementServer: queueing from the
 * video tab, the manager list, DownloadService runs, pause and resume, delete, the local player,
 * and the refusal cases. queue returns the service intent the manager sends, and run delivers it
 * to a freshly built DownloadService, so each test controls when a download starts. ThreadManage's
 * static maps carry over between tests, so setUp empties them and tearDown waits for leftover
 * threads. Gate holds a segment response part-way so that a pause lands mid-segment.
 */
package com.garvinix.fishertv;

import static com.garvinix.fishertv.YoukuTest.loaded;
import static com.garvinix.fishertv.YoukuTest.next;
import static com.garvinix.fishertv.YoukuTest.row;
import static com.garvinix.fishertv.YoukuTest.tab;
import static com.garvinix.fishertv.YoukuTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.DownLoadManageMinerActivity;
import com.garvinix.fishertv.activity.NewLocalVideoMinerActivity;
import com.garvinix.fishertv.activity.SearchVideoByTagMinerActivity;
import com.garvinix.fishertv.activity.WanNengADMainMinerActivity;
import com.garvinix.fishertv.activity.YouKuJarUtil;
import com.garvinix.fishertv.helper.DownloadHelper;
import com.garvinix.fishertv.model.YouKuVideoModel;
import com.garvinix.fishertv.model.download.TempYouKuVideoDownloadModel;
import com.garvinix.fishertv.model.download.ThreadManage;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadFileModel;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadModel;
import com.garvinix.fishertv.service.DBServices;
import com.garvinix.fishertv.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.vov.vitamio.MediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.ReplacementServer;

/** Downloads: queue, list, pause, resume, delete, play (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private ReplacementServer server;
	private Application app;
	private DBServices db;
	private YouKuVideoModel video;
	private DownLoadManageMinerActivity manager;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		YoukuTest.prepare();
		app = RuntimeEnvironment.getApplication();
		db = new DBServices(app);
		// The maps are static and outlive each test. Without clearing, an earlier test's downloads
		// would appear in the manager or block StartDownload for the same key.
		ThreadManage.downloadMap.clear();
		ThreadManage.threadMap.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Waits up to 10 s per worker, so no download thread writes files or rows after its test
		// has ended.
		for (Thread t : ThreadManage.threadMap.values())
			t.join(10000);
		server.stop();
	}

	/** The first video of the video tab, and the tab's screen. */
	private SearchVideoByTagMinerActivity videoTab() throws Exception {
		SearchVideoByTagMinerActivity videos = tab("ONE", SearchVideoByTagMinerActivity.class);
		// video is set here, and the helpers below use it to build the map keys id_type.
		video = (YouKuVideoModel) loaded(videos, R.id.lv_yugao).getAdapter().getItem(0);
		return videos;
	}

	private void download(SearchVideoByTagMinerActivity videos, int type) {
		ListView list = (ListView) videos.findViewById(R.id.lv_yugao);
		row(list, 0).findViewById(R.id.tvBtnDownload).performClick();
		// Dialog items are zero-based, so quality type 1 is the first item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type - 1);
	}

	/** Queues the first video at quality type from its row; the service start the manager then sends. */
	private Intent queue(int type) throws Exception {
		SearchVideoByTagMinerActivity videos = videoTab();
		download(videos, type);
		manager = next(videos, DownLoadManageMinerActivity.class);
		// Robolectric records started services without running them. The action 1 intent is
		// returned unsent, so the caller decides whether and when to run it.
		return service(1);
	}

	/** The next service start with this action (others skipped). */
	private Intent service(int action) throws Exception {
		Intent[] found = new Intent[1];
		// Drains the recorded service starts and drops those with another action. found is an
		// array so the lambda can store into it, and the assignment inside the return always
		// yields true.
		waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
				if (i.getIntExtra("action", 0) == action)
					return (found[0] = i) != null;
			return false;
		});
		return found[0];
	}

	private static void run(Intent intent) {
		// Each call creates a new service instance, so ThreadManage's static maps are the only
		// link between runs. startCommand calls onStartCommand on the main thread.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	private YouKuVideoDownloadModel finished(int type) throws Exception {
		YouKuVideoDownloadModel model = ThreadManage.downloadMap.get(video.id + "_" + type);
		// Polls until the worker finishes every segment. model is the same object the service
		// thread updates.
		waitFor(() -> model.statue == 4);
		return model;
	}

	/** A row of the manager's list after its refresh. */
	private View managerRow() {
		// Idles one second of looper time so the manager's pending refresh redraws its rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return row((ListView) manager.findViewById(R.id.lvDownload), 0);
	}

	/** The bytes the server serves at url. */
	private byte[] served(String url) throws IOException {
		// Asks ReplacementServer directly, using it as an HTTP proxy, so the bytes are the same
		// ones the app was served.
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
		try (InputStream in = new URL(url).openConnection(proxy).getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Every segment file of the download holds what the server serves, and every row says 4. */
	private void assertServed(String id, int type) throws Exception {
		// Re-reads the segment list the way the app does, so f.index picks the same URL the worker
		// used.
		TempYouKuVideoDownloadModel site = DownloadHelper.ParseYouKuVideoDownloadModelByJson(
				YouKuJarUtil.getInstance(app).GetDownLoadAddr(String.valueOf(type), id));
		List<YouKuVideoDownloadFileModel> files = db.GetKuVideoDownloadFileList(id, type);
		// More than one segment is required, so the per-index URL mapping is actually exercised.
		assertTrue(files.size() > 1);
		for (YouKuVideoDownloadFileModel f : files) {
			assertEquals(4, f.statue);
			assertArrayEquals(served(site.segs.get(f.index).url), Files.readAllBytes(new File(f.GetFilePath()).toPath()));
		}
		assertEquals(4, db.GetKuVideoDownloadList(id, type).get(0).statue);
	}

	@Test
	public void aQueuedVideoIsStoredAndDownloadsToState4() throws Exception {
		Intent start = queue(1);
		assertTrue(db.ISVideoExist(video.id, 1));
		run(start);
		YouKuVideoDownloadModel model = finished(1);
		// After a full run, downloadlength, built up buffer by buffer, equals TotalSize.
		assertEquals(model.TotalSize, model.downloadlength);
		// imageurl must point at a thumbnail file that was saved locally.
		assertTrue(new File(model.imageurl).isFile());
		assertServed(video.id, 1);
	}

	@Test
	public void pauseStoresState2AndResumeFinishesWithRange() throws Exception {
		Intent start = queue(1);
		YouKuVideoDownloadModel model = ThreadManage.downloadMap.get(video.id + "_1");
		Gate gate = new Gate();
		try {
			run(start);
			// Gate's first 100 bytes have been written, so the pause will leave a partial file.
			waitFor(() -> model.downloadlength > 0);
			View pause = managerRow().findViewById(R.id.tvPause);
			// Releases one more byte after 300 ms. performClick blocks the main thread until the
			// worker stops, so the release has to come from another thread. After that byte the
			// worker sees statue is not 1 and returns.
			new Thread(() -> {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				gate.go.countDown();
			}).start();
			pause.performClick(); // waits for the download thread to stop
		} finally {
			// Restores the proxy selector and closes the gate socket, so the resume reaches
			// ReplacementServer.
			gate.close();
		}
		assertEquals(2, db.GetKuVideoDownloadList(video.id, 1).get(0).statue);
		YouKuVideoDownloadFileModel first = db.GetKuVideoDownloadFileList(video.id, 1).get(0);
		long part = new File(first.GetFilePath()).length();
		// The file must be partial, above 0 and below the segment size, which is the state a Range
		// request resumes from.
		assertTrue(part > 0 && part < first.size);

		// The same button now restarts the download, and the manager sends another action 1.
		managerRow().findViewById(R.id.tvPause).performClick(); // 开始
		run(service(1));
		finished(1);
		assertServed(video.id, 1);
	}

	@Test
	public void deleteRemovesTheRowsAndTheFolder() throws Exception {
		run(queue(1));
		File dir = new File(finished(1).GetDirPath());
		assertTrue(dir.isDirectory());
		managerRow().findViewById(R.id.tvBtnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(db.ISVideoExist(video.id, 1));
		assertTrue(db.GetKuVideoDownloadFileList(video.id, 1).isEmpty());
		assertFalse(dir.exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, ((ListView) manager.findViewById(R.id.lvDownload)).getAdapter().getCount());
	}

	@Test
	public void theServiceTakesUpStoredDownloadsAtStart() throws Exception {
		// The returned action 1 intent is never run, so only the action 100 restart can download
		// this video.
		queue(2);
		// The app ended while downloading: the row says 1, the new process has an empty map.
		db.SetYouKuVideoDownloadModelStatue(video.id, 2, 1);
		ThreadManage.downloadMap.clear();
		// Opening the main screen sends action 100. That reloads the row from the database and,
		// seeing state 1, starts the download.
		Robolectric.buildActivity(WanNengADMainMinerActivity.class).setup();
		run(service(100));
		finished(2);
		assertServed(video.id, 2);
	}

	@Test
	public void theSameVideoQueuedTwiceIsRefused() throws Exception {
		queue(1);
		SearchVideoByTagMinerActivity videos = videoTab();
		// A second attempt for the same video and quality gives a toast, and no manager is opened.
		download(videos, 1);
		assertEquals("该视频已经在您的缓冲队列中", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(videos).getNextStartedActivity());
	}

	@Test
	public void theLocalPlayerPlaysTheFilesInOrder() throws Exception {
		run(queue(1));
		finished(1);
		managerRow().findViewById(R.id.tvBtnPlay).performClick();
		View player = next(manager, NewLocalVideoMinerActivity.class).findViewById(R.id.buffer);
		List<YouKuVideoDownloadFileModel> files = db.GetKuVideoDownloadFileList(video.id, 1);
		// source is a private field of the player view, read by reflection. It first holds segment
		// 0's path.
		assertEquals(files.get(0).GetFilePath(), ReflectionHelpers.getField(player, "source"));
		MediaPlayer.OnCompletionListener ended = ReflectionHelpers.getField(player, "onCompletionListener");
		// Calling the completion listener by hand moves the player on to the next segment.
		ended.onCompletion(new MediaPlayer());
		assertEquals(files.get(1).GetFilePath(), ReflectionHelpers.getField(player, "source"));
	}

	@Test
	public void aVideoWithoutSegmentsGivesTheToast() throws Exception {
		// An id for which no segments are served, with the same extras a queue request carries.
		Intent intent = new Intent(app, DownLoadManageMinerActivity.class).putExtra("type", 1)
				.putExtra("id", "XNoSuchVideo").putExtra("title", "无").putExtra("thumbnail", "")
				.putExtra("duration", 60f).putExtra("published", "2020-01-01");
		Robolectric.buildActivity(DownLoadManageMinerActivity.class, intent).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取下载地址失败,该视频暂时无法下载", ShadowToast.getTextOfLatestToast());
		// No row is stored when the segment list cannot be obtained.
		assertFalse(db.ISVideoExist("XNoSuchVideo", 1));
	}

	@Test
	public void aFinishedRowReusedForAPausedOneShowsItsControls() throws Exception {
		// statue takes the values 4 then 2, giving one finished and one paused model. Both go
		// straight into the map without the database.
		for (int statue = 4; statue >= 2; statue -= 2) {
			YouKuVideoDownloadModel m = new YouKuVideoDownloadModel();
			m.id = "X" + statue;
			m.type = 1;
			m.statue = statue;
			m.name = m.PublishDate = m.imageurl = "";
			ThreadManage.downloadMap.put(m.id + "_1", m);
		}
		manager = Robolectric.buildActivity(DownLoadManageMinerActivity.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.lvDownload);
		// The map gives no order, so done is the position of the finished row.
		int done = ((YouKuVideoDownloadModel) list.getAdapter().getItem(0)).statue == 4 ? 0 : 1;
		// The finished row's view is passed as convertView for the paused row. Controls hidden for
		// state 4 must therefore be shown again when the view is reused.
		View row = list.getAdapter().getView(1 - done, list.getAdapter().getView(done, null, list), list);
		for (int id : new int[] { R.id.tvStatue, R.id.tvPause, R.id.txtJindu, R.id.loadProgressBar })
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
	}

	/**
	 * Takes the segment requests off the server while it is set: each is answered with the served
	 * length and its first 100 bytes, one byte more once go is counted down, then nothing.
	 */
	private class Gate extends ProxySelector implements Runnable {
		/**
		 * Port 0 picks a free port, and binding to loopback keeps the socket local.
		 */
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final CountDownLatch go = new CountDownLatch(1);
		final ProxySelector old = ProxySelector.getDefault();

		Gate() throws IOException {
			ProxySelector.setDefault(this);
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
		}

		@Override
		public List<Proxy> select(URI uri) {
			// Only segment requests, whose path contains getFlvPath, go through the gate; every
			// other URI keeps the previous selector.
			return uri.getPath().contains("getFlvPath")
					? List.of(new Proxy(Proxy.Type.HTTP, socket.getLocalSocketAddress())) : old.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		}

		@Override
		public void run() {
			// Accepts a single connection, which will be the first segment request.
			try (Socket c = socket.accept()) {
				String url = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine().split(" ")[1];
				byte[] body = served(url);
				OutputStream out = c.getOutputStream();
				// Content-Length promises the whole body but only 100 bytes follow, so the app's
				// read blocks after them.
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
				out.write(body, 0, 100);
				out.flush();
				go.await();
				out.write(body, 100, 1);
				out.flush();
				// Holds the socket open until the app disconnects. Any exception, such as accept
				// failing after close, simply ends the thread.
				c.getInputStream().read(); // until the app closes it
			} catch (Exception e) {
			}
		}

		void close() throws IOException {
			// Closing the socket also ends a run that is still waiting in accept.
			ProxySelector.setDefault(old);
			socket.close();
		}
	}
}
