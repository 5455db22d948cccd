/*
 * Process-wide static state shared between screens. It holds the current channel selection, caches
 * of channel sources and programme schedules keyed by channel name, favourite id lists and
 * configuration strings. GetTVAdress fills tvModelMap lazily from DBServices. InitInformation
 * polls Umeng online config into Information. GetRawLines reads a raw resource as text lines, and
 * GetTVCountMap collects channel counts for the category positions. The collections are plain
 * HashMap and ArrayList instances, and none of these methods synchronize on them.
 */
package com.garvinix.fishertv.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.umeng.analytics.MobclickAgent;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.service.DBServices;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局变量
 */

public class Global {
    public static String tv_name;
    public static int index;
    public static Date playdate;
    /**
     * Maps a channel name to its source URL list. GetTVAdress never refreshes an entry once it is
     * stored, so later database changes are not seen through this cache.
     */
    public static Map<String, List<String>> tvModelMap = new HashMap<String, List<String>>();
    public static String addressName = "专线";
    /**
     * Holds the string "false" until InitInformation stores a non-empty config value.
     */
    public static String Information = "false";
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static String dir = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/" + "sjdszbdate";
    public static Map<String, List<ProgrameTimeModel>> tvProgramMap = new HashMap<String, List<ProgrameTimeModel>>();
    public static final Object objlock = new Object();
    public static String icon_url = "http://203.0.113.10/yxdata/tvdata/icon/";
    public static List<String> collectionTVNames = new ArrayList<String>();
    public static String addr_version = "";
    public static Map<String, String> huikanMap = new HashMap<String, String>();
    public static Map<String, String> cntvyugaoMap = new HashMap<String, String>();
    public static Map<String, String> tvsouyugaoMap = new HashMap<String, String>();
    public static String[] ykidArray = new String[]{"XMzQzOTY2NzEy", "XNTk3MDM4Njc2", "XNjI0ODgxMTky", "XMTU5MDM0NTQw",
            "XNjI4NjEzMTI0", "XMTAyMDIyNzY4", "XNjI1MzUwNjc2", "XNjI1MzY4MzQ4", "XMTAyMDIyNzY4", "XNjI1MzUwNjc2"};

    public static List<String> anzhishualiang = new ArrayList<String>();

    public static List<String> collectionYouKuVideoidlist = new ArrayList<String>();
    public static List<String> collectionYouKuProgramidlist = new ArrayList<String>();

    public static String tv_key = "";

    // 友盟初始化事件
    public static void InitInformation(Activity context) {
        // This local shadows the static field, which is why the update below names
        // Global.Information explicitly.
        String Information = "";
        // 重新读取网络参数；
        int i = 0;
        // i reaches 11 on the eleventh pass and breaks, so there are at most 10 fetch rounds. The
        // rounds run back to back on the calling thread and stop early on the first non-empty
        // value.
        do {
            i++;
            // 每次读取10次，收不到，退出；
            if (i > 10)
                break;
            MobclickAgent.updateOnlineConfig(context);
            // 获取配置参数
            Information = MobclickAgent.getConfigParams(context, "Information");
        } while (Information.equals(""));

        // If all 10 rounds returned empty, the previous value of Global.Information is kept.
        if (!Information.equals("")) {
            Global.Information = Information;
        }
    }

    /**
     * 先从缓存获取电台地址,若无,则从数据库读取并缓存
     */
    public static List<String> GetTVAdress(String tv_name, DBServices service) {
        List<String> tvsourceList;
        // containsKey is tested instead of a null get, so a cached empty or null list is returned
        // as is and never re-queried.
        if (tvModelMap.containsKey(tv_name)) {
            tvsourceList = tvModelMap.get(tv_name);
        } else {
            tvsourceList = service.GetTVSources(0, tv_name);
            tvModelMap.put(tv_name, tvsourceList);
        }
        return tvsourceList;
    }

    /**
     * 读取raw资源文件中的数据并加到集合里面。
     */
    public static List<String> GetRawLines(Context context, int id) {
        // Text is decoded as UTF-8, and each element is one line without its terminator. On error
        // the lines read so far are returned. Closing the BufferedReader in finally also closes
        // the wrapped resource stream.
        List<String> lines = new ArrayList<String>();
        BufferedReader br = null;
        try {
            InputStream is = context.getResources().openRawResource(id);
            InputStreamReader ir = new InputStreamReader(is, "utf-8");
            br = new BufferedReader(ir);
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (Exception e) {
            }
        }
        return lines;
    }

    /**
     * The result always has length 10. Positions 0 to 8 count channels matching
     * KeyManager.GetTVKeyList(position); for example, position 3 stores GetTVNamesCount(0, keys of
     * 3, ""). Position 9 stores the number of favourite channels.
     */
    public static int[] GetTVCountMap(DBServices service) {
        int[] retArray = new int[10];
        for (int position = 0; position <= 9; position++) {
            if (position == 9) {
                retArray[position] = service.GetCollectTVModels().size();
            } else {
                retArray[position] = service.GetTVNamesCount(0, KeyManager.GetTVKeyList(position), "");
            }

        }

        return retArray;
    }

}
