/*
 * Checks the channel-data path end to end: download through AndroidTool, unzip through XZip,
 * parsing through DOMPersonService, then storage and lookup through DBServices. It also checks
 * parsing of a hand-written document and the failure of a 404 download. Each test starts a fresh
 * ReplacementServer and stops it afterwards, so that server answers the requests to the test host.
 */
package com.garvinix.fishertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.garvinix.fishertv.helper.AndroidTool;
import com.garvinix.fishertv.helper.XZip;
import com.garvinix.fishertv.model.DOMPersonService;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.service.DBServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelDataTest {
    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void encryptedChannelRowsReadBackPlain() throws Exception {
        String zip = context.getCacheDir() + "/addr.zip";
        // The zip lands in the app's cache directory, and XZip then hands its first entry to the
        // parser.
        AndroidTool.downloadFile("http://203.0.113.10/yxdata/tvdata/tvaddr.zip", zip);
        InputStream is = XZip.UpZip(zip);
        List<TVModel> models = DOMPersonService.getPersons(is);
        is.close();
        DBServices service = new DBServices(context);
        service.UpdatePrograme(models);

        // Plain addresses and a plain key are expected back. UpdatePrograme and the getters
        // together must therefore return the channel as readable text.
        assertEquals(Arrays.asList("http://live.example.com/cctv1/1.m3u8", "http://live.example.com/cctv1/2.m3u8"),
                service.GetTVSources(0, "CCTV-1 综合"));
        List<TVModel> found = service.GetTVNames(0, new ArrayList<String>(), "cctv1zh", "");
        assertEquals(1, found.size());
        assertEquals("CCTV-1 综合", found.get(0).name);
        assertEquals("CCTV-CCTV1", found.get(0).chanelKey);
    }

    @Test
    public void twoChannelDocumentGivesTwoModels() throws Exception {
        // Two channels. The first has an addr containing a comma, and the second has an empty
        // shengfen, so the unsplit-value and empty-text cases are both covered.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tvs>"
                + "<tv><name>北京新闻</name><addr>A1,A2</addr><key>K1</key><pinyin>beijingxinwen</pinyin>"
                + "<pinyinfirst>bjxw</pinyinfirst><shengfen>北京</shengfen><icon>btvnews</icon></tv>"
                + "<tv><name>湖南卫视</name><addr>B1</addr><key>K2</key><pinyin>hunanweishi</pinyin>"
                + "<pinyinfirst>hnws</pinyinfirst><shengfen></shengfen><icon>hunan</icon></tv></tvs>";
        List<TVModel> models = DOMPersonService.getPersons(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(2, models.size());
        TVModel first = models.get(0);
        assertEquals(Arrays.asList("北京新闻", "A1,A2", "K1", "beijingxinwen", "bjxw", "北京", "btvnews"),
                Arrays.asList(first.name, first.addr, first.chanelKey, first.pinyin, first.pinyinFirst, first.shengfen, first.icon));
        assertEquals("湖南卫视", models.get(1).name);
        // An empty element gives the empty string, not null.
        assertEquals("", models.get(1).shengfen);
    }

    @Test
    public void downloadOfMissingFileThrows() {
        File target = new File(context.getCacheDir(), "missing.zip");
        try {
            AndroidTool.downloadFile("http://203.0.113.10/yxdata/tvdata/missing.zip", target.getPath());
            fail("a 404 must throw");
        } catch (Exception expected) {
            // downloadFile throws on the status before it creates the file, so nothing is left at
            // target.
            assertFalse(target.exists());
        }
    }
}
