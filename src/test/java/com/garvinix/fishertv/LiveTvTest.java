/*
 * Drives the live-TV screens under Robolectric against a server started fresh for each test. A
 * test first loads the served channel zip into the database. It then opens a category, channel
 * page or player through the Intent the previous screen started, and idles the main looper until
 * results posted by worker threads show up. The static helpers below reset the shared Global and
 * ADControl maps and the image loader, step from one activity to the next, read rows straight from
 * list adapters, and wait with a time limit; ReplayTest reuses them. tearDown waits for app
 * threads before stopping the server.
 */
package com.garvinix.fishertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.NewLingYanShiPlayMinerActivity;
import com.garvinix.fishertv.activity.RoutLineSelectMinerAcctivity;
import com.garvinix.fishertv.activity.TV_MainMinerActivity;
import com.garvinix.fishertv.activity.VideoBufferMinerActivity;
import com.garvinix.fishertv.fragactivity.CollectFragActivity;
import com.garvinix.fishertv.fragactivity.TVProgramFragActivity;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.AndroidTool;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HuiKanHelper;
import com.garvinix.fishertv.helper.KeyManager;
import com.garvinix.fishertv.helper.XZip;
import com.garvinix.fishertv.model.DOMPersonService;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.service.DBServices;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Issue 7: the live channel lists, collecting, local channels, the channel page and the live players. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    private ReplacementServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // A new server for every test; tearDown stops it only after settle, so requests from
        // threads still running still get an answer.
        server = ReplacementServer.start();
        ctx = RuntimeEnvironment.getApplication();
        initApp(ctx);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Destroying the loader first stops new image loads. settle then waits for the threads
        // already running, and only after that are the handler reset and the server stopped.
        ImageLoader.getInstance().destroy();
        settle();
        // Undoes threadDeaths, whose handler is process-wide and would otherwise keep collecting
        // crashes during later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop();
    }

    @Test
    public void categoryListsItsChannelsWithTheirProgrammeLine() throws Exception {
        TV_MainMinerActivity live = Robolectric.buildActivity(TV_MainMinerActivity.class).setup().get();
        // The main screen refreshes the channel list on a worker thread and reports the outcome
        // with a toast. Any toast ends the wait, and the next line checks that it is the success
        // message.
        waitFor("the channel list update", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取最新节目成功", ShadowToast.getTextOfLatestToast());
        ((GridView) live.findViewById(R.id.gridviewtv)).performItemClick(null, type("央视频道"), 0);
        // The grid click starts TVProgramFragActivity for the tapped category; next builds that
        // activity from the recorded Intent.
        ListView lv = list(next(live, TVProgramFragActivity.class));
        assertEquals(Arrays.asList("CCTV-1 综合", "CCTV-13 新闻", "CCTV-14 少儿", "CCTV-5 体育", "CCTV-6 电影"), names(lv));
        // The programme line under a row is filled in later by a guide fetch, so it is polled
        // rather than read at once.
        waitFor("the programme line", () -> text(row(lv, "CCTV-1 综合").findViewById(R.id.txt_yugao)).contains("播出("));
    }

    @Test
    public void searchNarrowsTheCategory() throws Exception {
        loadChannels(ctx);
        TVProgramFragActivity cctv = category("央视频道");
        ((EditText) cctv.findViewById(R.id.etSearch)).setText("xw"); // pinyin initials of 新闻
        cctv.findViewById(R.id.ivSearch).performClick();
        // Lets the filtered adapter's change reach the list before names reads its rows.
        idle();
        assertEquals(Arrays.asList("CCTV-13 新闻"), names(list(cctv)));
    }

    @Test
    public void failedChannelUpdateKeepsTheOldChannels() throws Exception {
        loadChannels(ctx);
        DBServices service = new DBServices(ctx);
        List<String> before = service.GetTVNames(0);
        List<TVModel> channels = servedChannels(ctx);
        channels.add(1, channels.get(0)); // the first channel listed twice
        // Listing a channel twice makes UpdatePrograme return false. The names read before the
        // call must then come back unchanged.
        assertFalse(service.UpdatePrograme(channels));
        assertEquals(before, service.GetTVNames(0));
    }

    @Test
    public void leavingFavouritesWhileTheGuideLoadsKeepsTheAppRunning() throws Exception {
        loadChannels(ctx);
        new DBServices(ctx).AddCollectTV("CCTV-1 综合");
        // Installed before the activity starts, so a thread death at any point in the rest of the
        // test is recorded.
        List<Throwable> died = threadDeaths();
        try (ServerSocket silent = new ServerSocket(0)) { // a network that takes the requests but does not answer yet
            // Routing HTTP through a socket that accepts but never replies keeps the guide request
            // hanging. The socket closes only after the activity is destroyed, so the request
            // fails after the screen is gone.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Robolectric.buildActivity(CollectFragActivity.class).setup().destroy(); // the row's guide is being fetched
        } // then the connection drops, after the user left
        // Gives the request thread time to see the dropped connection and run its error path
        // before died is checked.
        settle();
        assertEquals(Collections.emptyList(), died);
    }

    @Test
    public void collectedChannelIsListedUnderMyCollection() throws Exception {
        loadChannels(ctx);
        TextView collect = (TextView) row(list(category("央视频道")), "CCTV-5 体育").findViewById(R.id.tvcollect);
        assertEquals("收藏", text(collect));
        // Tapping the label stores the collection and flips the label from 收藏 to 取消. The 我的收藏
        // category then lists what was stored.
        collect.performClick();
        assertEquals("取消", text(collect));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("CCTV-5 体育"), names(list(category("我的收藏"))));
    }

    @Test
    public void provinceShowsItsChannels() throws Exception {
        loadChannels(ctx);
        TVProgramFragActivity local = category("地方频道");
        ListView provinces = (ListView) local.findViewById(R.id.lv_shengfen);
        ListView channels = list(local);
        assertEquals(0, channels.getAdapter().getCount()); // 安徽, selected first, has no channel on the server
        // Scans the province adapter for the position of 北京.
        int beijing = 0;
        while (!"北京".equals(provinces.getAdapter().getItem(beijing)))
            beijing++;
        // The click handler is on the row's lytshenfen layout, so a freshly built row view is
        // clicked rather than the list item.
        provinces.getAdapter().getView(beijing, null, provinces).findViewById(R.id.lytshenfen).performClick();
        idle();
        assertEquals(Arrays.asList("北京新闻", "卡酷少儿"), names(channels));
    }

    @Test
    public void channelPageShowsOneButtonPerRouteAndTheDaysGuide() throws Exception {
        loadChannels(ctx);
        RoutLineSelectMinerAcctivity page = page("卫视频道", "浙江卫视");
        LinearLayout routes = (LinearLayout) page.findViewById(R.id.lyt_routline);
        // Two buttons, because the served address of 浙江卫视 holds two comma-separated routes;
        // playerTellsTheUserWhenNoRouteCanBeRead cuts it down to the first.
        assertEquals(2, routes.getChildCount());
        assertEquals("专线2", text(routes.getChildAt(1)));
        ListView guide = (ListView) page.findViewById(R.id.lv_yugao);
        // The guide arrives from a worker thread, and the adapter can still be null until then,
        // hence both checks.
        waitFor("today's guide", () -> guide.getAdapter() != null && guide.getAdapter().getCount() > 0);
        assertEquals("早安新闻", ((ProgrameTimeModel) guide.getAdapter().getItem(0)).program);
    }

    @Test
    public void playerMovesToTheNextRouteWhenOneCannotBeRead() throws Exception {
        loadChannels(ctx);
        VideoBufferMinerActivity player = play(page("卫视频道", "浙江卫视")); // its route 1 is down on the server
        VideoView video = (VideoView) player.findViewById(R.id.buffer);
        // isPlaying turns true only after the player has given up on route 1 and started route 2.
        waitFor("route 2 to play", video::isPlaying);
        TextView state = (TextView) player.findViewById(R.id.txt_currentconnect_rout);
        assertEquals("正在连接专线2", text(state));
        // The status text still names route 2 but is hidden once playback runs.
        assertEquals(View.GONE, state.getVisibility());
        LinearLayout routes = (LinearLayout) player.findViewById(R.id.rlroutList);
        // The button of the route in play is coloured red.
        assertEquals(Color.RED, ((Button) routes.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void playerTellsTheUserWhenNoRouteCanBeRead() throws Exception {
        List<TVModel> channels = servedChannels(ctx);
        for (TVModel m : channels)
            if (m.name.equals("浙江卫视"))
                m.addr = m.addr.split(",")[0]; // keep only its route that is down
        // Stores the shortened list instead of calling loadChannels, so this channel keeps a
        // single route.
        new DBServices(ctx).UpdatePrograme(channels);
        VideoBufferMinerActivity player = play(page("卫视频道", "浙江卫视"));
        TextView state = (TextView) player.findViewById(R.id.txt_currentconnect_rout);
        // With its only route failing, the status text turns to the apology and the video never
        // starts.
        waitFor("every route to fail", () -> text(state).startsWith("抱歉，该节目无法播放"));
        assertFalse(((VideoView) player.findViewById(R.id.buffer)).isPlaying());
    }

    @Test
    public void zeroDelayPlayerGetsTheLivePlaylist() throws Exception {
        loadChannels(ctx);
        RoutLineSelectMinerAcctivity page = page("央视频道", "CCTV-1 综合");
        View fast = page.findViewById(R.id.btn_0yanshi_jisu);
        // CCTV-1 must offer the zero-delay button on its page.
        assertEquals(View.VISIBLE, fast.getVisibility());
        fast.performClick();
        VideoView video = (VideoView) next(page, NewLingYanShiPlayMinerActivity.class).findViewById(R.id.buffer);
        waitFor("the live playlist to play", video::isPlaying);
        // kept returns the first String instance field of the video view, which here is the URL
        // handed to the player.
        assertEquals("http://live.example.com/cntv/cctv1/hls.m3u8", kept(video, String.class));
    }

    @Test
    public void closedPlayerTriesNoOtherRoute() throws Exception {
        loadChannels(ctx);
        RoutLineSelectMinerAcctivity page = page("卫视频道", "浙江卫视");
        ((LinearLayout) page.findViewById(R.id.lyt_routline)).getChildAt(0).performClick();
        // Moved through create, start and resume step by step rather than setup, so the activity
        // can be torn down while the first route is still being tried.
        ActivityController<VideoBufferMinerActivity> player = Robolectric.buildActivity(VideoBufferMinerActivity.class,
                shadowOf(page).getNextStartedActivity()).create().start().resume();
        VideoView video = (VideoView) player.get().findViewById(R.id.buffer);
        player.pause().stop().destroy(); // while route 1 is still being tried
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // past the 20 s wait for a route
        // Still null means no route URL was handed to the video view after the player was
        // destroyed.
        assertNull(kept(video, String.class));
    }

    /**
     * Category list, then a click on the channel's row, then the RoutLineSelectMinerAcctivity that
     * click started.
     */
    private static RoutLineSelectMinerAcctivity page(String type, String name) {
        TVProgramFragActivity list = category(type);
        row(list(list), name).performClick();
        return next(list, RoutLineSelectMinerAcctivity.class);
    }

    /**
     * Taps the first route button and builds the player activity it starts.
     */
    private static VideoBufferMinerActivity play(RoutLineSelectMinerAcctivity page) {
        ((LinearLayout) page.findViewById(R.id.lyt_routline)).getChildAt(0).performClick();
        return next(page, VideoBufferMinerActivity.class);
    }

    // ---- shared with ReplayTest

    /** What the splash and the main tabs set up before the lists: cleared caches, the guide and replay keys, the image loader. */
    static void initApp(Context ctx) {
        // These maps are static, so without clearing them each test would see channels and
        // collections left over from the test before.
        Global.tvProgramMap.clear();
        Global.tvModelMap.clear();
        Global.collectionTVNames.clear();
        ADControl.YunTuHuikanMap.clear();
        // Points the library jar path at this run's cache directory.
        ADControl.youkulibPath = ctx.getCacheDir() + File.separator + "duoduoyoukulib.jar";
        // Guide keys come from raw resources as name:key lines; replay keys come from
        // HuiKanHelper.huikanArray as name,key entries.
        putKeys(Global.cntvyugaoMap, Global.GetRawLines(ctx, R.raw.cntv), ":");
        putKeys(Global.huikanMap, Arrays.asList(HuiKanHelper.huikanArray), ",");
        putKeys(Global.tvsouyugaoMap, Global.GetRawLines(ctx, R.raw.tvsou), ":");
        // The loader is a singleton; tearDown destroys it, so initApp can initialise it again for
        // the next test.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(ctx).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build());
    }

    /** As TV_EntryMinerActivity.jump: "name<sep>key" under the name and under its text before the first space. */
    private static void putKeys(Map<String, String> map, List<String> lines, String sep) {
        // A line such as "CCTV-1 综合,cctv1" stores cctv1 under both "CCTV-1 综合" and "CCTV-1". The
        // line must contain the separator, or kv[1] throws.
        for (String line : lines) {
            String[] kv = line.split(sep);
            // The name's text before its first space, trimmed.
            String sub = kv[0].split(" ")[0].trim();
            // The first value seen for a key wins. A later line with the same full or short name
            // never overwrites it.
            if (!map.containsKey(kv[0]))
                map.put(kv[0], kv[1]);
            if (!map.containsKey(sub))
                map.put(sub, kv[1]);
        }
    }

    /** The channel list zip as TV_MainMinerActivity downloads and reads it. */
    static List<TVModel> servedChannels(Context ctx) throws Exception {
        // Downloaded into the cache directory on every call and then unpacked, so each caller gets
        // its own fresh parse.
        String zip = ctx.getCacheDir() + File.separator + "addr.zip";
        AndroidTool.downloadFile("http://203.0.113.10/yxdata/tvdata/tvaddr.zip", zip);
        // The unpacked stream is parsed into TVModel objects and is closed in finally even when
        // parsing throws.
        InputStream is = XZip.UpZip(zip);
        try {
            return DOMPersonService.getPersons(is);
        } finally {
            is.close();
        }
    }

    static void loadChannels(Context ctx) throws Exception {
        // Fails at once if the served list cannot be stored, so every test that calls this starts
        // from a full channel table.
        assertTrue(new DBServices(ctx).UpdatePrograme(servedChannels(ctx)));
    }

    /** What kills a thread from now on; tearDown puts back the default report. */
    static List<Throwable> threadDeaths() {
        // Copy-on-write, because the handler adds from the dying thread while the test thread
        // reads the list.
        List<Throwable> died = new CopyOnWriteArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
        return died;
    }

    static int type(String name) {
        // The category's position in KeyManager.tv_types, or -1 when the name is not in it.
        return Arrays.asList(KeyManager.tv_types).indexOf(name);
    }

    /** The category screen as the live grid starts it. */
    static TVProgramFragActivity category(String name) {
        // Builds the same Intent the main grid sends, with the category position in the index
        // extra.
        return open(new Intent(RuntimeEnvironment.getApplication(), TVProgramFragActivity.class).putExtra("index", type(name)),
                TVProgramFragActivity.class);
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        // A missing or wrong Intent fails here with a clear message instead of inside
        // buildActivity.
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what onCreate and onResume posted to the main looper.
        idle();
        return activity;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent it returns, so each started activity can be
        // followed only once.
        return open(shadowOf(from).getNextStartedActivity(), type);
    }

    static void idle() {
        // Advances the paused main looper by 100 ms of looper time, running posted work and
        // delayed messages that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper while worker threads run, until done holds (20 s at most). */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Bounded by wall-clock time, because the results come from real worker threads. Each pass
        // idles the looper, checks the condition, then sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean())
                return;
            // On timeout the failure message names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Lets the app's worker threads (guide loads, image loads, player checks) end before the server goes (10 s at most). */
    static void settle() throws InterruptedException {
        // Every 50 ms scans the stacks of all live threads. The app counts as busy while any
        // thread other than this one has a frame in the app's packages or in Vitamio, Universal
        // Image Loader or the com.duoduo package.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
                for (StackTraceElement e : t.getValue())
                    busy |= t.getKey() != Thread.currentThread() && e.getClassName().matches(
                            "(com\\.garvinix|com\\.duoduo|io\\.vov|com\\.nostra13)\\..*");
            // Returns as soon as no such frame remains. After 10 s it returns anyway, without
            // failing.
            if (!busy)
                return;
        }
    }

    static ListView list(Activity a) {
        // The channel lists are ListViews even though their id is gridview.
        return (ListView) a.findViewById(R.id.gridview);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The channel names of all rows of a list. */
    static List<String> names(ListView lv) {
        // Each row view is built from the adapter, so rows off screen are included and the order
        // is the adapter's.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(text(lv.getAdapter().getView(i, null, lv).findViewById(R.id.txt_tvname)));
        return names;
    }

    /** The row of a channel, as shown when it is on screen. */
    static View row(ListView lv, String name) {
        // Prefers the row actually attached to the list, since clicks and later updates such as
        // the programme line or the collect label act on that view. A row off screen falls back to
        // a new, detached view.
        int i = names(lv).indexOf(name);
        assertTrue("no row " + name, i >= 0);
        // Child index is the position minus the first visible position; an index outside the
        // attached rows gives null.
        View shown = lv.getChildAt(i - lv.getFirstVisiblePosition());
        return shown != null ? shown : lv.getAdapter().getView(i, null, lv);
    }

    /** What the player view was given (its source, its listeners), found by type in the Vitamio stand-in. */
    static <T> T kept(View video, Class<T> type) throws IllegalAccessException {
        // Walks the class chain from the view's own class up to, but not including, View. It
        // returns the first instance field whose declared type is exactly type, or null when none
        // exists or the field is unset.
        for (Class<?> c = video.getClass(); c != View.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getType() == type && !Modifier.isStatic(f.getModifiers())) {
                    // Needed to read private fields.
                    f.setAccessible(true);
                    return type.cast(f.get(video));
                }
        return null;
    }
}
