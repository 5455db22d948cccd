/*
 * Tests the KK live-room grid and the sister-app downloads against ReplacementServer, which is
 * started before each test and stopped after it. Failures are simulated with deadProxy, which
 * points the HTTP proxy port at a closed port. A successful download must end in an ACTION_VIEW
 * intent with the APK MIME type, and its file must exist and be non-empty at the expected
 * external-storage path. rooms is package-visible because EntryTest reuses it.
 */
package com.garvinix.fishertv;

import static com.garvinix.fishertv.LiveTvTest.text;
import static com.garvinix.fishertv.LiveTvTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.KKChangXiangMinerActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renvoria.yuxu.lib.RenvoRiaActivity;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Issue 12: the KK live rooms and the sister apps, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class KKTest {
    /**
     * The MIME type that every install intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(ctx).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build());
        // Downloads are written to external storage, which must be reported as mounted for them to
        // proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
        server.stop();
    }

    @Test
    public void gridListsTheServedRooms() throws Exception {
        GridView grid = rooms(Robolectric.buildActivity(KKChangXiangMinerActivity.class).setup().get());
        assertEquals(8, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid); // the rooms come most watched first
        assertEquals("唱歌的小鹿", text(first.findViewById(R.id.tvNickname)));
        // The online label reads "在线:" followed by the count.
        assertEquals("在线:15321", text(first.findViewById(R.id.tvOnline)));
    }

    @Test
    public void failedFetchGivesTheFailureMessage() throws Exception {
        // The proxy is broken before the activity is built, so its first room fetch already fails.
        deadProxy();
        KKChangXiangMinerActivity kk = Robolectric.buildActivity(KKChangXiangMinerActivity.class).setup().get();
        waitFor("the failure message", () -> "获取美人数据失败!".equals(ShadowToast.getTextOfLatestToast()));
        // On failure no adapter is ever set on the grid.
        assertNull(((GridView) kk.findViewById(R.id.gridviewtv)).getAdapter());
    }

    @Test
    public void roomTappedWithoutTheKKAppDownloadsAndInstallsIt() throws Exception {
        KKChangXiangMinerActivity kk = Robolectric.buildActivity(KKChangXiangMinerActivity.class).setup().get();
        // Tapping a room when the KK app is absent raises a confirmation dialog, and its positive
        // button starts the download.
        rooms(kk).performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = installOf(kk);
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "download_cache/kkchangxiang.apk"), apk);
        assertTrue(apk.length() > 0);
    }

    @Test
    public void failedKKAppDownloadInstallsNothing() throws Exception {
        KKChangXiangMinerActivity kk = Robolectric.buildActivity(KKChangXiangMinerActivity.class).setup().get();
        rooms(kk).performItemClick(null, 0, 0);
        // The proxy is broken after rooms() has loaded the grid but before confirming, so only the
        // app download fails.
        deadProxy();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog after confirming is the download progress dialog; its dismissal marks
        // the end of the attempt.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the download to end", () -> !progress.isShowing());
        assertNull(shadowOf(kk).getNextStartedActivity());
    }

    @Test
    public void sisterAppDownloadWritesItsApk() throws Exception {
        RenvoRiaActivity union = Robolectric.buildActivity(RenvoRiaActivity.class).setup().get();
        Button download = download(union, 0);
        download.performClick();
        // The label changes to "下载中" at the click, before any data arrives.
        assertEquals("下载中", text(download));
        waitFor("the download", () -> "下载完成".equals(text(download)));
        File apk = new File(installOf(union).getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ourtv_union/sjdszb.apk"), apk);
        assertTrue(apk.length() > 0);
    }

    @Test
    public void sisterAppDownloadFailureReadsAsSuch() throws Exception {
        deadProxy();
        RenvoRiaActivity union = Robolectric.buildActivity(RenvoRiaActivity.class).setup().get();
        Button download = download(union, 1);
        download.performClick();
        waitFor("the failure", () -> "下载异常".equals(text(download)));
        assertNull(shadowOf(union).getNextStartedActivity());
    }

    static GridView rooms(Activity kk) throws InterruptedException {
        GridView grid = (GridView) kk.findViewById(R.id.gridviewtv);
        // The adapter is set only once the rooms have arrived, so a non-null adapter marks the end
        // of loading.
        waitFor("the rooms", () -> grid.getAdapter() != null);
        return grid;
    }

    /** The install intent the screen starts, once its download is done. */
    private static Intent installOf(Activity a) throws InterruptedException {
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes the intent it returns and a second call would give null.
        Intent[] next = new Intent[1];
        waitFor("the install intent", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals(APK, next[0].getType());
        return next[0];
    }

    /** The 下载 button of a sister app's row, as shown when it is on screen. */
    private static Button download(RenvoRiaActivity union, int position) {
        ListView list = (ListView) union.findViewById(R.id.brotherlist);
        // ListView children are indexed from the first visible row, so the position is offset by
        // it. A row that is off screen returns null and is built fresh through the adapter
        // instead.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null)
            row = list.getAdapter().getView(position, null, list);
        return (Button) row.findViewById(R.id.btndownload);
    }

    /** Points the HTTP proxy at a closed port, so every fetch fails. */
    static void deadProxy() throws Exception {
        // Port 0 asks for any free port; the socket is closed when the try block ends, so nothing
        // listens on that port when the app fetches.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }
}
