/*
 * Builds request URLs for a remote open video API, downloads each response through a URL stream
 * and maps the JSON onto model classes with Gson. A fetch method UTF-8 encodes its text argument
 * (ParseYouKuVideoModel does not encode its show_id) and formats it into one of the static URL
 * templates. It then reads the whole body through readInputStream, turns the bytes into a string
 * with the platform default charset and passes it to the matching ByJson parser. Failures inside
 * the try become a null return, and the stream is closed in finally with close errors ignored. The
 * templates are public static fields, so changing one affects every caller.
 */
package com.garvinix.fishertv.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinix.fishertv.model.YouKuKeyWordsCompleteModel;
import com.garvinix.fishertv.model.YouKuKeyWordsListCompleteModel;
import com.garvinix.fishertv.model.YouKuProgramListModel;
import com.garvinix.fishertv.model.YouKuVideoListModel;
import com.garvinix.kkchangxiang.helper.kkjsonModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class JsonParse {
    /**
     * This method logs the size of shows, so a body without a shows list throws a
     * NullPointerException here; each fetch caller catches it and returns null.
     */
    public static YouKuProgramListModel ParseYouKuProgramModelByJson(String jonstr) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass passes the full target type to Gson; for these
        // non-generic models it works the same as passing the class.
        YouKuProgramListModel ps = gson.fromJson(jonstr, new TypeToken<YouKuProgramListModel>() {
        }.getType());
        System.out.println("programssize:" + ps.shows.size());


        return ps;

    }

    public static YouKuKeyWordsListCompleteModel ParseYouKuKeywordsCompleteModelByJson(String jonstr) {
        Gson gson = new Gson();
        return gson.fromJson(jonstr, new TypeToken<YouKuKeyWordsListCompleteModel>() {
        }.getType());

    }
    public static YouKuVideoListModel ParseYouKuVideoModelByJson(String jonstr) {
        Gson gson = new Gson();
        return gson.fromJson(jonstr, new TypeToken<YouKuVideoListModel>() {
        }.getType());

    }
    /**
     * Templates are filled positionally by String.format: page and count are ints rendered in
     * decimal, and callers encode keyword text before formatting.
     */
    public static String programformat = "https://openapi.youku.com/v2/searches/show/by_keyword.json?client_id=YOUR_YOUKU_CLIENT_ID&keyword=%s&page=%s";
    public static String vedioformat = "https://openapi.youku.com/v2/shows/videos.json?client_id=YOUR_YOUKU_CLIENT_ID&show_id=%s&page=%s&count=%s";
    public static String keywordsformat = "https://openapi.youku.com/v2/searches/keyword/complete.json?client_id=YOUR_YOUKU_CLIENT_ID&keyword=%s";


    public static String searchvideoByKeyFormat = "https://openapi.youku.com/v2/searches/video/by_keyword.json?client_id=YOUR_YOUKU_CLIENT_ID&keyword=%s&page=%s&count=%s";
    /**
     * Both category templates fix count at 20, so only category and page are filled in.
     */
    public static String searchvideoByCatagoryFormat = "https://openapi.youku.com/v2/videos/by_category.json?client_id=YOUR_YOUKU_CLIENT_ID&category=%s&count=20&page=%s";
    public static String searchprogramByCatagoryFormat = "https://openapi.youku.com/v2/shows/by_category.json?client_id=YOUR_YOUKU_CLIENT_ID&category=%s&count=20&page=%s";


    public static String GetYouKuProgramByCategoryUrl(String category, int page) {
        return String.format(searchprogramByCatagoryFormat, category, page);
    }

    public static String GetYouKuVideoByCategoryUrl(String category, int page) {
        return String.format(searchvideoByCatagoryFormat, category, page);
    }

    public static String GetYouKuVideoModelUrl(String keyword, int page, int count) {
        return String.format(searchvideoByKeyFormat, keyword, page, count);
    }

    public static String GetYouKuProgramModelUrl(String keyword, int page) {
        return String.format(programformat, keyword, page);
    }

    /**
     * show_id is inserted exactly as passed; ParseYouKuVideoModel hands it over without URL
     * encoding.
     */
    public static String GetYouKuVedioModelUrl(String show_id, int page, int count) {
        return String.format(vedioformat, show_id, page, count);
    }

    public static String GetYouKukeywordsCompleteModelUrl(String keyword) {
        return String.format(keywordsformat, keyword);
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, so an empty stream
     * yields a zero-length array. It does not close the stream; each caller closes it in its
     * finally block.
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

    public static YouKuProgramListModel ParseYouKuProgramByTagModel(String Category, int pageNum) throws Exception {
        // Encoding runs before the try, so an exception from it, such as a null Category, reaches
        // the caller instead of becoming null.
        String newcate= URLEncoder.encode(Category,"utf-8");
        InputStream inStream = null;
        YouKuProgramListModel rs = null;
        try {
            URL url = new URL(GetYouKuProgramByCategoryUrl(newcate, pageNum));

            System.out.println("showPogramurl:"+url.toString());
            URLConnection conn = url.openConnection();
            // Only this fetch sets timeouts, 500*10 = 5000 ms to connect and 5000 ms to read; the
            // other fetches open the stream with the URLConnection defaults.
            conn.setConnectTimeout(500 * 10);
            conn.setReadTimeout(5000);
            inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            // new String(byte[]) decodes with the platform default charset.
            String jsonstr = new String(data);
            rs = ParseYouKuProgramModelByJson(jsonstr);
        } catch (Exception ex) {

            ex.printStackTrace();
            // Returning from the catch still runs finally, so the stream is closed on both the
            // success and failure paths.
            return null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();

            } catch (Exception ccx) {

            }
        }
        return rs;

    }
    public static YouKuVideoListModel ParseYouKuVideoByCategoryModel(String Category, int pageNum) throws Exception {
        String newcate= URLEncoder.encode(Category,"utf-8");
        InputStream inStream = null;
        YouKuVideoListModel rs = null;
        try {
            URL url = new URL(GetYouKuVideoByCategoryUrl(newcate, pageNum));
            inStream = url.openStream();
            byte[] data = readInputStream(inStream);
            String jsonstr = new String(data);
            rs = ParseYouKuVideoModelByJson(jsonstr);
        } catch (Exception ex) {

            // Unlike the tag-based variant, this catch returns null without logging anything.
            return null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();

            } catch (Exception ccx) {

            }
        }
        return rs;

    }

    public static YouKuProgramListModel ParseYouKuProgramModel(String keyword, int pageNum) throws Exception {
        String newKey=URLEncoder.encode(keyword,"utf-8");
        InputStream inStream = null;
        YouKuProgramListModel rs = null;
        try {
            URL url = new URL(GetYouKuProgramModelUrl(newKey, pageNum));
            inStream = url.openStream();
            byte[] data = readInputStream(inStream);
            String jsonstr = new String(data);
            rs = ParseYouKuProgramModelByJson(jsonstr);
        } catch (Exception ex) {
            System.out.println("...1128..." + ex.toString());
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();

            } catch (Exception ccx) {

            }
        }
        return rs;

    }

    public static YouKuVideoListModel ParseYouKuVideoModel(String show_id, int page, int count) throws Exception {
        InputStream inStream = null;
        YouKuVideoListModel rs = null;
        try {
            URL url = new URL(GetYouKuVedioModelUrl(show_id, page, count));

            inStream = url.openStream();
            byte[] data = readInputStream(inStream);
            String jsonstr = new String(data);
            rs = ParseYouKuVideoModelByJson(jsonstr);
        } catch (Exception ex) {

            return null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();

            } catch (Exception ccx) {

            }
        }
        return rs;

    }

    public static YouKuVideoListModel ParseYouKuVideoModelByKeyWord(String keyword, int page, int count) throws Exception {

        // The keyword is encoded before formatting so that spaces and non-ASCII characters survive
        // in the query string.
        String newkey= URLEncoder.encode(keyword,"utf-8");
        InputStream inStream = null;
        YouKuVideoListModel rs = null;
        try {
            URL url = new URL(GetYouKuVideoModelUrl(newkey, page, count));
            System.out.println("1205...url..."+url.toString());

            inStream = url.openStream();
            byte[] data = readInputStream(inStream);
            String jsonstr = new String(data);
            rs = ParseYouKuVideoModelByJson(jsonstr);
        } catch (Exception ex) {
            System.out.println("1205...exception...."+ex.toString());

            return null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();

            } catch (Exception ccx) {

            }
        }
        return rs;

    }

    public static YouKuKeyWordsListCompleteModel ParseYouKuKeyWordsListModel(String key) throws Exception {
        String newKey=URLEncoder.encode(key,"utf-8");
        InputStream inStream = null;
        YouKuKeyWordsListCompleteModel rs = null;
        try {
            URL url = new URL(GetYouKukeywordsCompleteModelUrl(newKey));
            inStream = url.openStream();
            byte[] data = readInputStream(inStream);
            String jsonstr = new String(data);
            rs = ParseYouKuKeywordsCompleteModelByJson(jsonstr);
            String msg = "";
            // Joins the c field of each entry in r into a comma-terminated string used only for
            // logging; entries "a" and "b" give "a,b,". A null result or a null r throws inside
            // the try and leads to a null return.
            for (YouKuKeyWordsCompleteModel models : rs.r) {
                msg += models.c + ",";

            }
            System.out.println("联想大小:" + msg);
        } catch (Exception ex) {
            System.out.println("...1129..." + ex.toString());
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();

            } catch (Exception ccx) {

            }
        }
        return rs;

    }

    /**
     * kkurl is opened as a complete address, with no template or encoding applied.
     */
    public static kkjsonModel ParseKKChangXiangModel(String kkurl) throws Exception {

        InputStream inStream = null;
        kkjsonModel rs = null;
        try {
            URL url = new URL(kkurl);
            inStream = url.openStream();
            byte[] data = readInputStream(inStream);
            String jsonstr = new String(data);
            rs = ParseKKChangXiangModelByJson(jsonstr);
        } catch (Exception ex) {
            System.out.println("...1128..." + ex.toString());
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();

            } catch (Exception ccx) {

            }
        }
        return rs;
    }

    /**
     * Private parser used only by ParseKKChangXiangModel; it turns the downloaded text into a
     * kkjsonModel with the same TypeToken pattern.
     */
    private static kkjsonModel ParseKKChangXiangModelByJson(String jonstr) {
        Gson gson = new Gson();
        return gson.fromJson(jonstr, new TypeToken<kkjsonModel>() {
        }.getType());

    }
}
