/*
 * Robolectric tests that drive the app from the splash screen into the tabbed main screen. They
 * also cover the live-TV grid, the channel-list download into the database, the More screen's
 * banner and rows, and the beauty list. Online parameters reach the app through a properties file
 * whose path goes in the JVM-wide property umeng.online.config. tearDown clears that property and
 * stops any server a test started, so no test inherits another's settings. Work that finishes off
 * the main thread is awaited with waitFor, which also drains the main looper.
 */
package com.garvinix.fishertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.DownLoadManageMinerActivity;
import com.garvinix.fishertv.activity.KKChangXiangMinerActivity;
import com.garvinix.fishertv.activity.LocalProgramSelectMinerAcctivity;
import com.garvinix.fishertv.activity.MeinvMinerAcctivity;
import com.garvinix.fishertv.activity.MoreMinerActivity;
import com.garvinix.fishertv.activity.TV_EntryMinerActivity;
import com.garvinix.fishertv.activity.TV_MainMinerActivity;
import com.garvinix.fishertv.activity.WanNengADMainMinerActivity;
import com.garvinix.fishertv.activity.YouXiuMinerActivity;
import com.garvinix.fishertv.fragactivity.TVProgramFragActivity;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.service.DBServices;
import com.renvoria.yuxu.lib.RenvoRiaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	/**
	 * Stays null unless a test calls ReplacementServer.start(), which is why tearDown checks it
	 * before stopping.
	 */
	private ReplacementServer server;

	// online parameters for the MobclickAgent stand-in
	private static void config(String... keyValues) throws Exception {
		// Arguments are read as alternating key, value pairs, so config("a", "1", "b", "2") sets
		// a=1 and b=2; an odd count throws ArrayIndexOutOfBoundsException on the last key.
		Properties p = new Properties();
		for (int i = 0; i < keyValues.length; i += 2)
			p.setProperty(keyValues[i], keyValues[i + 1]);
		// deleteOnExit keeps the file until the JVM ends, so it is still there for any read the
		// app makes after the test has set it up.
		File f = File.createTempFile("umeng", ".properties");
		f.deleteOnExit();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		// The property is set only after the try block has closed the stream, so a reader never
		// finds a half-written file.
		System.setProperty("umeng.online.config", f.getPath());
	}

	/**
	 * Polls every 50 ms for up to 20 s and fails with "timed out" after that. A condition that is
	 * already true returns at once without idling the looper.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			// Runs the callbacks posted to the main looper in the meantime, since a result that
			// background work posts back to the UI thread would otherwise never arrive.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private TV_MainMinerActivity startLiveTab() throws Exception {
		TV_MainMinerActivity main = Robolectric.buildActivity(TV_MainMinerActivity.class).setup().get();
		// A toast marks the end of the live tab's channel-list check; the download tests then read
		// its text.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return main;
	}

	@After
	public void tearDown() {
		// System properties are shared by every test in the JVM, so a leftover path would feed
		// these parameters into later tests.
		System.clearProperty("umeng.online.config");
		if (server != null)
			server.stop();
	}

	@Test
	public void splashOpensMainScreenWithMapsFilled() throws Exception {
		TV_EntryMinerActivity entry = Robolectric.buildActivity(TV_EntryMinerActivity.class).setup().get();
		// The version label must start with "版本:", whatever version follows.
		assertTrue(((TextView) entry.findViewById(R.id.txtversiton)).getText().toString().startsWith("版本:"));
		// The splash finishes itself once its loading is done, so isFinishing serves as the
		// completion signal.
		waitFor(entry::isFinishing);
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(WanNengADMainMinerActivity.class.getName(), next.getComponent().getClassName());
		// Both maps are static state that the splash must fill before it moves on.
		assertFalse(Global.cntvyugaoMap.isEmpty());
		assertFalse(Global.tvsouyugaoMap.isEmpty());
		// The activity is built from the exact intent the splash sent, so any extras it carries
		// reach the main screen.
		WanNengADMainMinerActivity main = Robolectric.buildActivity(WanNengADMainMinerActivity.class, next).setup().get();
		assertEquals("ONE1", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void tabButtonSwitchesTab() {
		WanNengADMainMinerActivity main = Robolectric.buildActivity(WanNengADMainMinerActivity.class).setup().get();
		main.findViewById(R.id.radio_two).performClick();
		assertEquals("TWO2", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void gridCellOpensCategory() throws Exception {
		server = ReplacementServer.start();
		TV_MainMinerActivity main = startLiveTab();
		GridView grid = (GridView) main.findViewById(R.id.gridviewtv);
		// Clicks the cell at position 3 with id 3. The started intent must then carry 3 under
		// "index", and the -1 default tells a missing extra apart from position 0.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TVProgramFragActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("index", -1));
	}

	@Test
	public void channelListDownloadsIntoDatabase() throws Exception {
		server = ReplacementServer.start();
		config("updateProgramurl", "http://203.0.113.10/yxdata/tvdata/tvaddr.zip", "updateProgramversion", "t1");
		TV_MainMinerActivity main = startLiveTab();
		assertEquals("获取最新节目成功", ShadowToast.getTextOfLatestToast());
		// A positive count with no filters shows that the downloaded channels were written into
		// the database.
		assertTrue(new DBServices(main).GetTVNamesCount(0, new ArrayList<String>(), "") > 0);
		// The configured version "t1" is stored under addrversion in the "userinfo" preferences
		// once the download succeeds.
		assertEquals("t1", main.getSharedPreferences("userinfo", 0).getString("addrversion", ""));
	}

	@Test
	public void failedChannelListDownloadSaysSo() throws Exception {
		server = ReplacementServer.start();
		config("updateProgramurl", "http://203.0.113.10/yxdata/tvdata/missing.zip", "updateProgramversion", "t2");
		TV_MainMinerActivity main = startLiveTab();
		assertEquals("更新失败!", ShadowToast.getTextOfLatestToast());
		// After a failed download, "t2" must not be recorded as the current channel-list version.
		assertNotEquals("t2", main.getSharedPreferences("userinfo", 0).getString("addrversion", ""));
	}

	@Test
	public void bannerAddedOnceOverTwoResumes() throws Exception {
		config("IsShowAD", "true");
		ActivityController<MoreMinerActivity> c = Robolectric.buildActivity(MoreMinerActivity.class).setup();
		// Pausing and resuming runs onResume a second time; a child count of 1 shows the banner
		// view is not added again.
		c.pause().resume();
		assertEquals(1, ((LinearLayout) c.get().findViewById(R.id.baiduad)).getChildCount());
	}

	@Test
	public void moreRowsOpenTheirScreens() {
		MoreMinerActivity more = Robolectric.buildActivity(MoreMinerActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.lvMore);
		// Listed in row order, so screens[i] is the screen that row i must open.
		Class<?>[] screens = { LocalProgramSelectMinerAcctivity.class, DownLoadManageMinerActivity.class,
				YouXiuMinerActivity.class, RenvoRiaActivity.class };
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity started by its own click.
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void youXiuRowShowsTheLiveRooms() throws Exception {
		server = ReplacementServer.start();
		Robolectric.buildActivity(WanNengADMainMinerActivity.class).setup(); // starts the image loader, as the app does
		MoreMinerActivity more = Robolectric.buildActivity(MoreMinerActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.lvMore);
		// Row 2 of the More list opens the YouXiu screen.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		YouXiuMinerActivity youxiu = Robolectric
				.buildActivity(YouXiuMinerActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		assertEquals("美女直播现场", ((TextView) youxiu.findViewById(R.id.tv_top_title)).getText().toString());
		// YouXiu hosts the KK screen as an embedded activity, whose decor view must be the first
		// child of lytYouXiu.
		Activity kk = youxiu.getLocalActivityManager().getCurrentActivity();
		assertTrue(kk instanceof KKChangXiangMinerActivity);
		assertSame(kk.getWindow().getDecorView(), ((ViewGroup) youxiu.findViewById(R.id.lytYouXiu)).getChildAt(0));
		// KKTest.rooms waits for the grid's adapter, so the count is read only after the rooms
		// have loaded.
		assertEquals(8, KKTest.rooms(kk).getAdapter().getCount());
	}

	@Test
	public void beautyRowOpensLiveRooms() {
		MeinvMinerAcctivity meinv = Robolectric.buildActivity(MeinvMinerAcctivity.class).setup().get();
		ListView list = (ListView) meinv.findViewById(R.id.lvMeinv);
		// The beauty list has exactly four rows, and row 2 must start the KK live-room screen.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(KKChangXiangMinerActivity.class.getName(),
				shadowOf(meinv).getNextStartedActivity().getComponent().getClassName());
	}
}
