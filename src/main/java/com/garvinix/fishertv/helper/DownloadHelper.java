/*
 * Static helpers for the video download path, with no shared state between them. A video id and
 * type become a download model when YouKuJarUtil returns JSON and Gson decodes it. A web parse
 * page is scraped for segment links, streams are drained into byte arrays, and download folders
 * are cleared. Failures are caught inside the methods and show up as null, an empty list or a
 * silent no-op.
 */
package com.garvinix.fishertv.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinix.fishertv.activity.YouKuJarUtil;
import com.garvinix.fishertv.model.download.TempYouKuVideoDownloadModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DownloadHelper {

    /**
     * The stream is read in 1024-byte chunks until read returns -1, and the whole content is held
     * in memory. The method does not close instream; the caller must close it.
     */
    public static byte[] readInputStream(InputStream instream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = instream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    public static TempYouKuVideoDownloadModel ParseYouKuVideoDownloadModelByJson(String jonstr) {

        Gson gson = new Gson();
        return gson.fromJson(
                jonstr,
                new TypeToken<TempYouKuVideoDownloadModel>() {
                }.getType());
    }

    /**
     * The type is passed as its decimal string. Any exception, including a JSON decoding failure,
     * is printed and turns into a null return, so callers must check for null.
     */
    public static TempYouKuVideoDownloadModel ParseTempYouKuVideoDownloadModel(final String vid, final int type, Context context) {
        try {
            String jsonstr = YouKuJarUtil.getInstance(context).GetDownLoadAddr(String.valueOf(type), vid);
            return ParseYouKuVideoDownloadModelByJson(jsonstr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The id is placed into the video page URL, which is URL-encoded and sent with flag as the
     * format parameter. Only anchors whose href contains the segment-path prefix are kept, in
     * document order. On any error the list gathered so far is returned, usually empty, but never
     * null.
     */
    public static List<String> GetShushuUrlList(String id, String flag) {
        List<String> retList = new ArrayList<>();
        try {
            String youkuplayUrl = URLEncoder.encode(String.format("http://v.youku.com/v_show/id_%s.html", id), "utf-8");
            String formatStr = "http://www.flvcd.com/parse.php?format=%s&kw=%s";
            Document doc = Jsoup.connect(String.format(formatStr, flag, youkuplayUrl)).get();
            Elements anchors = doc.getElementsByTag("a");
            for (Element element : anchors) {
                String href = element.attr("href").trim();
                if (href.contains("http://k.youku.com/player/getFlvPath/sid")) {
                    retList.add(href);
                }
            }
        } catch (Exception e) {
            System.out.println("aaasssdddfff：" + e.toString());
        }
        return retList;
    }

    /**
     * Only direct children are deleted. File.delete fails and returns false for a non-empty
     * subdirectory, and that result is ignored. If filePath is not a directory, listFiles returns
     * null; the resulting exception is caught and nothing is deleted. The folder itself is removed
     * only when deleteThisPath is true and every child was deleted.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        try {
            File file = new File(filePath);
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
            if (deleteThisPath) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }
}
