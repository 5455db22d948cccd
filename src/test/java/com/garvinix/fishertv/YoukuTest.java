/*
 * Covers the video-site screens reached from the main screen's tabs: show and video lists by
 * category, paging on scroll, keyword search with suggestions, a show's episode list, collecting,
 * and playback. Each test builds WanNengADMainMinerActivity, takes the Intent behind one of its
 * tabs and builds that screen on its own. It then idles the main looper until rows from the server
 * arrive. Failure paths call KKTest.deadProxy and wait for the 更新失败! toast. prepare resets static
 * state the app keeps between screens: the type arrays, the library path, the collected id lists
 * and the image loader.
 */
package com.garvinix.fishertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.ProgramVideoListMinerActivity;
import com.garvinix.fishertv.activity.SearchProgramByTagMinerAcctivity;
import com.garvinix.fishertv.activity.SearchVideoByTagMinerActivity;
import com.garvinix.fishertv.activity.SearchYouKuVideoMinerActivity;
import com.garvinix.fishertv.activity.VideoDetailMinerActivity;
import com.garvinix.fishertv.activity.WanNengADMainMinerActivity;
import com.garvinix.fishertv.activity.YouKuJarUtil;
import com.garvinix.fishertv.activity.YouKuVideoBufferMinerActivity;
import com.garvinix.fishertv.fragactivity.CollectFragActivity;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.model.YouKuProgramModel;
import com.garvinix.fishertv.model.YouKuVideoModel;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** Youku: shows and videos by category, search, a show's episodes, collecting, playing (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class YoukuTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		prepare();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** What the splash and the main screen set up before any Youku screen opens. */
	static void prepare() {
		Application app = RuntimeEnvironment.getApplication();
		// Reports external storage as mounted for the screens under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both type arrays come from comma-separated strings; eachShowTabListsItsOwnCategory
		// indexes programtypes by tab position.
		HtmlHelper.vediotypes = HtmlHelper.vediotypeStr.split(",");
		HtmlHelper.programtypes = HtmlHelper.programtypeStr.split(",");
		ADControl.youkulibPath = app.getCacheDir() + File.separator + "duoduoyoukulib.jar";
		Global.collectionYouKuProgramidlist.clear();
		Global.collectionYouKuVideoidlist.clear();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// A loader left initialised by an earlier test is destroyed first, so this configuration
		// is the one in use.
		if (imageLoader.isInited())
			imageLoader.destroy();
		imageLoader.init(new ImageLoaderConfiguration.Builder(app).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build());
	}

	/** Idles the main looper until done holds (worker threads post their results there). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle runs only work that is due now and does not advance looper time, so messages
			// posted with a delay stay queued. The wait is bounded at 20 s of real time and polls
			// every 20 ms.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The screen of the main screen's tab `tag`, started from the tab's own Intent. */
	static <T extends Activity> T tab(String tag, Class<T> cls) {
		// Setting up the main screen creates its TabHost.
		WanNengADMainMinerActivity main = Robolectric.buildActivity(WanNengADMainMinerActivity.class).setup().get();
		// The tab spec's content Intent is what the tab would start.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built as a stand-alone activity from that Intent rather than as a child of the tab host.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// If nothing was started, intent is null and the next line throws a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The list `id` of a screen, once it shows rows. */
	static ListView loaded(Activity act, int id) throws InterruptedException {
		ListView list = (ListView) act.findViewById(id);
		// Loaded means an adapter with at least one row; a list that stays empty makes this wait
		// time out.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The list of the tab `index` of a screen with a tab strip, once it shows rows. */
	static ListView tabList(Activity act, int index) throws InterruptedException {
		((ViewGroup) act.findViewById(R.id.tabView_container)).getChildAt(index).performClick();
		// Lets the tab switch run before loaded looks for rows; every tab's list has the lv_yugao
		// id.
		shadowOf(Looper.getMainLooper()).idle();
		return loaded(act, R.id.lv_yugao);
	}

	static View row(ListView list, int position) {
		// A new, detached row view. Clicks on it run the adapter's handlers without touching the
		// rows on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reports the last row as visible (first 0, visible count equal to the total) and then
		// scrolling as stopped. The list asks for its next page on that pair.
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void eachShowTabListsItsOwnCategory() throws Exception {
		SearchProgramByTagMinerAcctivity act = tab("TWO2", SearchProgramByTagMinerAcctivity.class);
		for (int index : new int[] {1, 2}) {
			ListAdapter shows = tabList(act, index).getAdapter();
			for (int i = 0; i < shows.getCount(); i++)
				assertEquals(HtmlHelper.programtypes[index], ((YouKuProgramModel) shows.getItem(i)).showcategory);
		}
	}

	@Test
	public void scrollingToTheEndLoadsPageTwo() throws Exception {
		ListView list = loaded(tab("ONE", SearchVideoByTagMinerActivity.class), R.id.lv_yugao);
		// The first page holds 20 rows.
		assertEquals(20, list.getAdapter().getCount());
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// First visible 12 plus 8 visible reaches row 20 of 20, the end of the list.
		scroll.onScroll(list, 12, 8, 20);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() > 20);
	}

	private SearchYouKuVideoMinerActivity videoSearch() throws Exception {
		SearchVideoByTagMinerActivity byTag = tab("ONE", SearchVideoByTagMinerActivity.class);
		// Searching with the first two characters of the first video's title ensures the search
		// has at least one hit.
		String title = ((YouKuVideoModel) loaded(byTag, R.id.lv_yugao).getAdapter().getItem(0)).title;
		((EditText) byTag.findViewById(R.id.etSearch)).setText(title.substring(0, 2));
		byTag.findViewById(R.id.ivSearch).performClick();
		return next(byTag, SearchYouKuVideoMinerActivity.class);
	}

	@Test
	public void aVideoSearchWithASuggestionPicked() throws Exception {
		SearchYouKuVideoMinerActivity act = videoSearch();
		ListView result = loaded(act, R.id.lvResult);
		// Tapping the search box opens the suggestion popup, which fills from the server.
		act.findViewById(R.id.etSearch).performClick();
		ListView popup = (ListView) act.findViewById(R.id.lvResult_popup);
		waitFor(() -> popup.getVisibility() == View.VISIBLE && popup.getCount() > 0);
		// Kept to tell the new result adapter from the old one.
		ListAdapter before = result.getAdapter();
		int last = popup.getCount() - 1;
		String pick = (String) popup.getAdapter().getItem(last);
		popup.performItemClick(row(popup, last), last, last);
		waitFor(() -> result.getAdapter() != before && result.getCount() > 0);
		assertEquals(pick, ((EditText) act.findViewById(R.id.etSearch)).getText().toString());
		// Every result title must contain the picked suggestion.
		for (int i = 0; i < result.getCount(); i++)
			assertTrue(((YouKuVideoModel) result.getAdapter().getItem(i)).title.contains(pick));
	}

	@Test
	public void aFailedResultPageAddsNoRows() throws Exception {
		ListView result = loaded(videoSearch(), R.id.lvResult);
		// The count before the page request fails.
		int count = result.getCount();
		// Called after the first page has loaded, so only the next page request is affected.
		KKTest.deadProxy();
		scrollToEnd(result);
		waitFor(() -> "更新失败!".equals(ShadowToast.getTextOfLatestToast()));
		// The failed page must leave the row count unchanged.
		assertEquals(count, result.getCount());
	}

	@Test
	public void anEmptyKeywordIsRefused() throws Exception {
		SearchYouKuVideoMinerActivity act = videoSearch();
		((EditText) act.findViewById(R.id.etSearch)).setText(" ");
		act.findViewById(R.id.ivSearch).performClick();
		// A keyword of only a space is refused with a toast.
		assertEquals("请输入关键字进行搜索", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShowSearchFromTheByTagBox() throws Exception {
		SearchProgramByTagMinerAcctivity byTag = tab("TWO2", SearchProgramByTagMinerAcctivity.class);
		String name = ((YouKuProgramModel) loaded(byTag, R.id.lv_yugao).getAdapter().getItem(0)).name;
		// Searches with the first two characters of the first show's name; every result shown must
		// contain them.
		String keyword = name.substring(0, 2);
		((EditText) byTag.findViewById(R.id.etSearch)).setText(keyword);
		byTag.findViewById(R.id.ivSearch).performClick();
		ListAdapter shows = loaded(next(byTag, VideoDetailMinerActivity.class), R.id.lvResult).getAdapter();
		for (int i = 0; i < shows.getCount(); i++)
			assertTrue(((YouKuProgramModel) shows.getItem(i)).name.contains(keyword));
	}

	@Test
	public void aShowRowListsItsEpisodes() throws Exception {
		SearchProgramByTagMinerAcctivity byTag = tab("TWO2", SearchProgramByTagMinerAcctivity.class);
		ListView shows = loaded(byTag, R.id.lv_yugao);
		YouKuProgramModel show = (YouKuProgramModel) shows.getAdapter().getItem(0);
		row(shows, 0).performClick();
		ListView episodes = loaded(next(byTag, ProgramVideoListMinerActivity.class), R.id.lvResult);
		// The episode list holds exactly episode_count rows for the show tapped.
		assertEquals(show.episode_count, episodes.getCount());
	}

	@Test
	public void aFailedEpisodeLoadIsAskedForAgain() throws Exception {
		SearchProgramByTagMinerAcctivity byTag = tab("TWO2", SearchProgramByTagMinerAcctivity.class);
		ListView shows = loaded(byTag, R.id.lv_yugao);
		YouKuProgramModel show = (YouKuProgramModel) shows.getAdapter().getItem(0);
		// Called before the tap, so the first episode load fails.
		KKTest.deadProxy();
		row(shows, 0).performClick();
		ProgramVideoListMinerActivity act = next(byTag, ProgramVideoListMinerActivity.class);
		waitFor(() -> "更新失败!".equals(ShadowToast.getTextOfLatestToast()));
		// Points the proxy back at the server. Scrolling to the end then asks again, and the full
		// episode count arrives.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		scrollToEnd((ListView) act.findViewById(R.id.lvResult));
		assertEquals(show.episode_count, loaded(act, R.id.lvResult).getCount());
	}

	@Test
	public void aCollectedShowAndVideoAreInTheFavourites() throws Exception {
		ListView shows = loaded(tab("TWO2", SearchProgramByTagMinerAcctivity.class), R.id.lv_yugao);
		// Collecting from a row stores its id. The favourites screen shows collected shows on tab
		// index 2 and collected videos on tab index 3.
		row(shows, 0).findViewById(R.id.tvBtnCollect).performClick();
		ListView videos = loaded(tab("ONE", SearchVideoByTagMinerActivity.class), R.id.lv_yugao);
		row(videos, 0).findViewById(R.id.tvBtnCollect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		CollectFragActivity favourites = tab("TWO", CollectFragActivity.class);
		ListAdapter collectedShows = tabList(favourites, 2).getAdapter();
		// Exactly one each, because prepare cleared the collected id lists.
		assertEquals(1, collectedShows.getCount());
		assertEquals(((YouKuProgramModel) shows.getAdapter().getItem(0)).id, ((YouKuProgramModel) collectedShows.getItem(0)).id);
		ListAdapter collectedVideos = tabList(favourites, 3).getAdapter();
		assertEquals(1, collectedVideos.getCount());
		assertEquals(((YouKuVideoModel) videos.getAdapter().getItem(0)).id, ((YouKuVideoModel) collectedVideos.getItem(0)).id);
	}

	@Test
	public void aVideoRowPlaysTheStreamOfItsIdAndQuality() throws Exception {
		SearchVideoByTagMinerActivity byTag = tab("ONE", SearchVideoByTagMinerActivity.class);
		ListView videos = loaded(byTag, R.id.lv_yugao);
		row(videos, 0).findViewById(R.id.tvBtnPlay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 高清
		View player = next(byTag, YouKuVideoBufferMinerActivity.class).findViewById(R.id.buffer);
		// Asks the same utility for the stream of the first video's id with the quality argument
		// "2". The player's source field must end up equal to that stream.
		String stream = YouKuJarUtil.getInstance(RuntimeEnvironment.getApplication())
				.GetM3u8("2", ((YouKuVideoModel) videos.getAdapter().getItem(0)).id);
		assertFalse(stream.isEmpty());
		// The source is set from a worker thread, so it is polled.
		waitFor(() -> stream.equals(ReflectionHelpers.getField(player, "source")));
	}
}
