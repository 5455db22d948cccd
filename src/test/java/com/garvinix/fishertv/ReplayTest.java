/*
 * Covers the replay side: the replay category and its search, the time picker that sends a chosen
 * past moment to one of two players, a day's schedule, the guide-source fallbacks in HtmlHelper,
 * and the segment and time-shift players. Screens are reached with LiveTvTest's setup and
 * navigation helpers, through the Intents the app itself starts. The time-shift tests write a
 * properties file that names CCTV-1 综合 with TIME_SHIFT and point a system property at it. tearDown
 * clears that property and the time-shift map, so the next test is back to the segment player.
 */
package com.garvinix.fishertv;

import static com.garvinix.fishertv.LiveTvTest.category;
import static com.garvinix.fishertv.LiveTvTest.idle;
import static com.garvinix.fishertv.LiveTvTest.kept;
import static com.garvinix.fishertv.LiveTvTest.list;
import static com.garvinix.fishertv.LiveTvTest.names;
import static com.garvinix.fishertv.LiveTvTest.next;
import static com.garvinix.fishertv.LiveTvTest.row;
import static com.garvinix.fishertv.LiveTvTest.text;
import static com.garvinix.fishertv.LiveTvTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.HuiFangMinerAcctivity;
import com.garvinix.fishertv.activity.HuiFangVideoBuffer;
import com.garvinix.fishertv.activity.ShowHuiKanYuGaoMinerAcctivity;
import com.garvinix.fishertv.activity.YunTuHuiKanBuffer;
import com.garvinix.fishertv.adapter.YuGaoListAdapter;
import com.garvinix.fishertv.fragactivity.TVProgramFragActivity;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.HuiKanHelper;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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

/** Issue 9: the replay list, the replay time picker, a day's schedule, the guide sources and the replay players. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
    /**
     * Written into the properties file; the time-shift player's source must start with it.
     */
    private static final String TIME_SHIFT = "http://live.example.com/timeshift/cctv1.m3u8";
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        // No channel list is loaded: the replay category is built from HuiKanHelper.huifangArray.
        LiveTvTest.initApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws InterruptedException {
        // Cleared together with the map below, so a channel picked up from one test's properties
        // file is not seen by the next test.
        System.clearProperty("umeng.online.config");
        ADControl.YunTuHuikanMap.clear();
        ImageLoader.getInstance().destroy();
        // Waits for worker threads before the server stops.
        LiveTvTest.settle();
        server.stop();
    }

    @Test
    public void replayCategoryListsTheReplayChannelsAndFiltersThem() {
        TVProgramFragActivity replay = category("回放频道");
        EditText search = (EditText) replay.findViewById(R.id.etSearch);
        // The hint says pinyin search is not supported here, so the query below is literal text.
        assertEquals("精彩回放不支持拼音，拼音缩写搜索", search.getHint().toString());
        assertEquals(HuiKanHelper.huifangArray.length, list(replay).getAdapter().getCount());
        // A case-insensitive substring match: cctv-1 keeps CCTV-1 and every CCTV-1x channel.
        search.setText("cctv-1");
        replay.findViewById(R.id.ivSearch).performClick();
        idle();
        assertEquals(Arrays.asList("CCTV-1 综合", "CCTV-10 科教", "CCTV-11 戏曲", "CCTV-12 社会与法", "CCTV-13 新闻",
                "CCTV-14 少儿", "CCTV-15 音乐"), names(list(replay)));
    }

    @Test
    public void timePickerRefusesTheLastTenMinutesAndOpensTheSegmentPlayer() {
        HuiFangMinerAcctivity picker = picker();
        // Five minutes ago falls inside the refused last ten minutes, so the picker shows a toast
        // and starts nothing.
        pick(picker, 5);
        assertEquals("最晚回看10分钟以前的节目，请调整好时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
        // Thirty minutes ago is accepted. The Intent carries the replay key and the exact Date
        // picked, with its seconds and milliseconds zeroed by pick.
        Date at = pick(picker, 30);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(HuiFangVideoBuffer.class.getName(), intent.getComponent().getClassName());
        assertEquals("cctv1", intent.getStringExtra("key"));
        assertEquals(at, intent.getSerializableExtra("playdate"));
    }

    @Test
    public void timePickerOpensTheTimeShiftPlayerWhenTheOnlineParameterNamesTheChannel() throws Exception {
        File config = File.createTempFile("umeng", ".properties");
        // A YuntuHuiKan line naming CCTV-1 综合 and TIME_SHIFT. With it in place, the picker starts
        // YunTuHuiKanBuffer instead of HuiFangVideoBuffer.
        Files.write(config.toPath(), ("YuntuHuiKan=CCTV-1 综合=" + TIME_SHIFT + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("umeng.online.config", config.getPath());
        HuiFangMinerAcctivity picker = picker();
        Date at = pick(picker, 30);
        YunTuHuiKanBuffer player = next(picker, YunTuHuiKanBuffer.class);
        VideoView video = (VideoView) player.findViewById(R.id.buffer);
        waitFor("the time-shift stream to play", video::isPlaying);
        // start is the picked time in epoch seconds: a Date of 1,700,000,000,000 ms gives
        // start=1700000000. An end parameter follows.
        assertTrue(kept(video, String.class).startsWith(TIME_SHIFT + "?start=" + at.getTime() / 1000 + "&end="));
    }

    @Test
    public void closedTimeShiftPlayerStopsItsClock() throws Exception {
        File config = File.createTempFile("umeng", ".properties");
        Files.write(config.toPath(), ("YuntuHuiKan=CCTV-1 综合=" + TIME_SHIFT + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("umeng.online.config", config.getPath());
        HuiFangMinerAcctivity picker = picker();
        pick(picker, 30);
        ActivityController<YunTuHuiKanBuffer> player = Robolectric.buildActivity(YunTuHuiKanBuffer.class,
                shadowOf(picker).getNextStartedActivity()).setup();
        VideoView video = (VideoView) player.get().findViewById(R.id.buffer);
        waitFor("the time-shift stream to play", video::isPlaying);
        // Sleeping past a tick, idling, then sleeping again means the looper stays idle only if
        // nothing was posted after destroy. A clock still ticking every second would have queued
        // work.
        player.pause().stop().destroy();
        Thread.sleep(1500);
        idle();
        Thread.sleep(1500); // the clock ticked every second while the player was open
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void scheduleRowShowsItsPlotLines() {
        // One programme with one plot line; a null parent is enough for the adapter's getView
        // here.
        ProgrameTimeModel p = new ProgrameTimeModel();
        p.time = "20:00";
        p.program = "新闻联播";
        p.playDate = new Date();
        p.juqinList.add("今日要闻");
        View row = new YuGaoListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(p), 0, "CCTV-1 综合", true)
                .getView(0, null, null);
        // A programme with a plot line must show the plot view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvJuQing).getVisibility());
    }

    @Test
    public void daysScheduleListsProgrammesAndMovesToTheNextDay() throws Exception {
        HuiFangMinerAcctivity picker = picker();
        picker.findViewById(R.id.btn_huikan).performClick();
        ShowHuiKanYuGaoMinerAcctivity day = next(picker, ShowHuiKanYuGaoMinerAcctivity.class);
        ListView lv = (ListView) day.findViewById(R.id.lv_yugao);
        // The list stays hidden until the day's programmes arrive, so its visibility marks the end
        // of the load.
        waitFor("the day's programmes", () -> lv.getVisibility() == View.VISIBLE);
        assertEquals("朝闻天下", ((ProgrameTimeModel) lv.getAdapter().getItem(0)).program);
        // txtDate holds an ISO yyyy-MM-dd date. LocalDate handles month and year rollover when
        // computing the next day.
        String nextDay = LocalDate.parse(text(day.findViewById(R.id.txtDate))).plusDays(1).toString();
        day.findViewById(R.id.btn_right).performClick();
        // The date label changes at once, on the click itself; the list reloads after that.
        assertEquals(nextDay, text(day.findViewById(R.id.txtDate)));
        waitFor("the next day's programmes", () -> lv.getVisibility() == View.VISIBLE);
        // The first programme of the reloaded list must carry the next day's date.
        assertEquals(nextDay, HtmlHelper.DateToYYYY_MM_DD(((ProgrameTimeModel) lv.getAdapter().getItem(0)).playDate));
    }

    @Test
    public void guideFallsBackToTvsouAndThenTvmaoWhenCntvGivesNothing() {
        Date far = HtmlHelper.MonthAdd(8); // tv.cntv.cn lists only a week either side of today
        // The week tag is "w" followed by getCurrentWeek(far) + 1.
        String tag = "w" + (HtmlHelper.getCurrentWeek(far) + 1);
        // An empty key is enough for a channel the second source lists.
        List<ProgrameTimeModel> tvsou = HtmlHelper.GetProgrameModelList("湖南卫视", "", far, tag);
        assertEquals("湖南新闻联播", tvsou.get(0).program);
        // Null when neither source has the channel and no key is given.
        assertNull(HtmlHelper.GetProgrameModelList("浙江卫视", "", far, tag)); // not on tvsou, no tvmao key
        // Passing the key ZJTV-ZJTV1 reaches the third source, whose programmes carry the
        // requested date.
        List<ProgrameTimeModel> tvmao = HtmlHelper.GetProgrameModelList("浙江卫视", "ZJTV-ZJTV1", far, tag);
        assertEquals("早安新闻", tvmao.get(0).program);
        assertEquals(HtmlHelper.DateToYYYY_MM_DD(far), HtmlHelper.DateToYYYY_MM_DD(tvmao.get(0).playDate));
    }

    @Test
    public void segmentPlayerAsksForTheNextSegmentWhenOneEnds() throws Exception {
        HuiFangMinerAcctivity picker = picker();
        Date at = pick(picker, 30);
        VideoView video = (VideoView) next(picker, HuiFangVideoBuffer.class).findViewById(R.id.buffer);
        // The source is set before playback: the segment that holds the picked minute.
        assertEquals(segment("cctv1", at), kept(video, String.class));
        waitFor("the segment to play", video::isPlaying);
        // Calling the kept completion listener by hand acts as the end of the segment.
        kept(video, MediaPlayer.OnCompletionListener.class).onCompletion(null);
        // The source then moves on by five minutes, to the next segment.
        assertEquals(segment("cctv1", new Date(at.getTime() + 5 * 60 * 1000)), kept(video, String.class));
        waitFor("the next segment to play", video::isPlaying);
    }

    /** The replay time picker of the first replay channel, CCTV-1 综合, opened from the replay list. */
    private static HuiFangMinerAcctivity picker() {
        TVProgramFragActivity replay = category("回放频道");
        row(list(replay), "CCTV-1 综合").performClick();
        return next(replay, HuiFangMinerAcctivity.class);
    }

    /** Sets the pickers to that many minutes ago and taps 播放; answers the time picked. */
    private static Date pick(HuiFangMinerAcctivity picker, int minutesAgo) {
        // Seconds and milliseconds are zeroed because the pickers hold only whole minutes, so the
        // returned Date matches what the app builds from them.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -minutesAgo);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        ((DatePicker) picker.findViewById(R.id.datehuifang)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) picker.findViewById(R.id.timehuifang);
        time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(c.get(Calendar.MINUTE));
        picker.findViewById(R.id.la_search).performClick();
        return c.getTime();
    }

    /** The 5-minute CCTV replay segment that holds a time. */
    private static String segment(String key, Date at) {
        // The segment number is minute / 5 + 1, padded to three digits: 14:37 gives 37 / 5 + 1 =
        // 8, so the name ends in 14-008.mp4. Both the hour text and the minute use the default
        // time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(at);
        return String.format("http://121.14.54.175/v.cctv.com/flash/live_back/nettv_%s/%s-%s-%03d.mp4", key, key,
                new SimpleDateFormat("yyyy-MM-dd-HH").format(at), c.get(Calendar.MINUTE) / 5 + 1);
    }
}
