/*
 * Tests the favourites screen, CollectFragActivity, mostly its custom-stream tab: tab switching,
 * saving and validation, playback, delete and clear, and import from a text file. setUp
 * initialises the shared ImageLoader, builds the activity and selects tab 1, keeping that fragment
 * in selfDef. Every view lookup goes through selfDef's view. Results are checked both in the
 * visible list and directly in the database through DBServices. The helpers imported from
 * LiveTvTest handle waiting, row lookup and reading started activities.
 */
package com.garvinix.fishertv;

import static com.garvinix.fishertv.LiveTvTest.idle;
import static com.garvinix.fishertv.LiveTvTest.kept;
import static com.garvinix.fishertv.LiveTvTest.names;
import static com.garvinix.fishertv.LiveTvTest.next;
import static com.garvinix.fishertv.LiveTvTest.row;
import static com.garvinix.fishertv.LiveTvTest.text;
import static com.garvinix.fishertv.LiveTvTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.NewSelfdefBufferMinerActivity;
import com.garvinix.fishertv.frag.CollectSelfDefTVProgramFrag;
import com.garvinix.fishertv.frag.CollectTVProgramFrag;
import com.garvinix.fishertv.frag.CollectYouKuProgramFrag;
import com.garvinix.fishertv.frag.CollectYouKuVideoFrag;
import com.garvinix.fishertv.fragactivity.CollectFragActivity;
import com.garvinix.fishertv.model.SelfDefModel;
import com.garvinix.fishertv.service.DBServices;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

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

/** Issue 8: the favourites tab and its custom streams. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private CollectFragActivity favourites;
    /**
     * The fragment selected in setUp. A later call to tab() leaves this reference pointing at the
     * custom-stream fragment.
     */
    private Fragment selfDef;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // ImageLoader is a process-wide singleton that must be initialised before screens that
        // load images. tearDown destroys it so this init takes effect again in the next test.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(ctx).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build());
        favourites = Robolectric.buildActivity(CollectFragActivity.class).setup().get();
        // Lets pending main-looper work, such as fragment commits, run before a tab is clicked.
        idle();
        selfDef = tab(1); // 自定义
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void eachTabShowsItsFragment() {
        // selfDef is checked first, while it is still the fragment on screen; each following tab()
        // call replaces the shown fragment before checking it.
        shows(CollectSelfDefTVProgramFrag.class, selfDef);
        shows(CollectYouKuProgramFrag.class, tab(2));
        shows(CollectYouKuVideoFrag.class, tab(3));
        shows(CollectTVProgramFrag.class, tab(0));
    }

    @Test
    public void savingTwoStreamsListsAndStoresBoth() throws Exception {
        save("甲台", "http://a.example.com/1.m3u8");
        save("乙台", "http://b.example.com/2.m3u8");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The list shows the streams in save order.
        assertEquals(Arrays.asList("甲台", "乙台"), names(list()));
        assertEquals(2, stored().size());
        // Index 1 is the second saved stream, so its URL must be the one stored with it.
        assertEquals("http://b.example.com/2.m3u8", stored().get(1).tv_url);
    }

    @Test
    public void emptyNameIsRefused() {
        // A name of a single space must be refused like an empty one, so the name is evidently
        // checked after trimming.
        fill(" ", "http://a.example.com/1.m3u8");
        view(R.id.btSave).performClick();
        assertEquals("名称与链接都必须填写哦", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getAdapter().getCount());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void rowPlaysItsUrl() throws Exception {
        String url = "file://" + File.createTempFile("live", ".m3u8").getPath();
        save("本地台", url);
        row(list(), "本地台").performClick();
        NewSelfdefBufferMinerActivity player = next(favourites, NewSelfdefBufferMinerActivity.class);
        assertEquals("本地台", text(player.findViewById(R.id.txt_mediatv_name)));
        VideoView video = (VideoView) player.findViewById(R.id.buffer);
        // The video view must hold exactly the URL of the tapped row.
        assertEquals(url, kept(video, String.class));
        waitFor("the stream to play", video::isPlaying);
        // The progress bar is hidden once playback has started.
        assertEquals(View.GONE, player.findViewById(R.id.probar).getVisibility());
    }

    @Test
    public void playerToastsWhenTheStreamCannotBeRead() throws Exception {
        // btPlay plays the typed URL without saving it. The path does not exist, so the player is
        // expected to report the failure.
        fill("坏台", "file:///no/such/stream.m3u8");
        view(R.id.btPlay).performClick();
        next(favourites, NewSelfdefBufferMinerActivity.class);
        // The failure is reported after an attempt to open the stream, so the toast is awaited
        // rather than read at once.
        waitFor("the failure toast", () -> "抱歉，该节目无法播放，请检查链接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteAndClearEmptyTheListAndTable() throws Exception {
        save("甲台", "http://a.example.com/1.m3u8");
        save("乙台", "http://b.example.com/2.m3u8");
        // The tvcollect view inside a row deletes that row alone; the remaining row and table
        // entry must be 乙台.
        row(list(), "甲台").findViewById(R.id.tvcollect).performClick();
        assertEquals(Arrays.asList("乙台"), names(list()));
        assertEquals(1, stored().size());
        assertEquals("乙台", stored().get(0).tv_name);
        view(R.id.btClear).performClick();
        // Clearing asks for confirmation first, and only the positive button empties the list and
        // the table.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list().getAdapter().getCount());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void importedFileOfTwoLinesAddsTwoRows() throws Exception {
        // Mounted storage is needed before the picker lists the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "streams");
        dir.mkdirs();
        Files.write(new File(dir, "list.txt").toPath(),
                "甲台,http://a.example.com/1.m3u8\n\n乙台 , http://b.example.com/2.m3u8\n".getBytes("UTF-8"));
        view(R.id.btImport).performClick();
        idle();
        // The picker's ListView is found by searching the latest dialog's view tree, since the
        // test holds no direct reference to it.
        ListView files = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Directories are listed with a trailing slash. Picking one reloads the same ListView, so
        // the file is then chosen from that list.
        choose(files, "streams/");
        choose(files, "list.txt");
        idle();
        assertEquals(Arrays.asList("甲台", "乙台"), names(list()));
        assertEquals(2, stored().size());
        assertEquals("http://b.example.com/2.m3u8", stored().get(1).tv_url);
    }

    /**
     * Clicks the tab button at index, idles so the fragment swap is committed, and returns
     * whatever fragment then sits in frag_container.
     */
    private Fragment tab(int index) {
        ((ViewGroup) favourites.findViewById(R.id.tabView_container)).getChildAt(index).performClick();
        idle();
        return favourites.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    private void shows(Class<?> type, Fragment frag) {
        // The failure message is the actual class name, which shows which fragment appeared
        // instead.
        assertTrue(frag.getClass().getName(), type.isInstance(frag));
        // The fragment's root view must be attached directly to the container, not nested deeper.
        assertSame(favourites.findViewById(R.id.frag_container), frag.getView().getParent());
    }

    private View view(int id) {
        return selfDef.getView().findViewById(id);
    }

    private ListView list() {
        return (ListView) view(R.id.gridview);
    }

    private void fill(String name, String url) {
        ((EditText) view(R.id.etTVName)).setText(name);
        ((EditText) view(R.id.etUrl)).setText(url);
    }

    private void save(String name, String url) throws InterruptedException {
        Thread.sleep(2); // a stream's uuid is the time of its save in ms
        fill(name, url);
        view(R.id.btSave).performClick();
        idle();
    }

    private static List<SelfDefModel> stored() {
        // Reads straight from the database, so it checks storage independently of what the list
        // shows.
        return new DBServices(RuntimeEnvironment.getApplication()).GetSelfDefModelList();
    }

    /**
     * Depth-first search that returns the first ListView found, with v itself tested first; for a
     * leaf view that is not a ViewGroup the loop never runs and null is returned.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Matches adapter items against name by equals, clicks the first match with a null view, and
     * fails the test if no entry matches.
     */
    private static void choose(ListView files, String name) {
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            if (name.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
                return;
            }
        fail("no entry " + name);
    }
}
