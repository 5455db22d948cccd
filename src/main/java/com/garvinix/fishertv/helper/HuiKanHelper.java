/*
 * Builds playback addresses for recorded channel segments. One GetUrl overload appends start and
 * end times as query parameters to a base name, and the other derives a five-minute segment file
 * path from a date. GetJumpAddr resolves redirects on an address. The two public string arrays
 * hold comma-separated display-name and code pairs, and none of the methods here read them.
 */
package com.garvinix.fishertv.helper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class HuiKanHelper {
    // Reads the current time fields but does not check them; every time is accepted.
    public static boolean ISValid(int year,int month,int day,int hour,int minute)
    {
        Calendar c = Calendar.getInstance();
        c.get(Calendar.HOUR);
        c.get(Calendar.MINUTE);
        c.get(Calendar.YEAR);
        c.get(Calendar.MONTH);
        c.get(Calendar.DAY_OF_MONTH);


        return true;
    }
    /**
     * Fills "%s?start=%s&end=%s" with each epoch time cut to its first ten digits; a 13-digit
     * millisecond value such as 1500000000123 becomes the seconds 1500000000. name is inserted as
     * given, with no encoding.
     */
    public static String GetUrl(String name,Date start,Date end){
        String format="%s?start=%s&end=%s";
        return String.format(format, name, String.valueOf(start.getTime()).substring(0,10), String.valueOf(end.getTime()).substring(0,10));

    }

    // Resolves the address the connection ends up at after redirects; falls back to the source address on error.
    public static String GetJumpAddr(String sourceUrl){
        String jumpedUrl=sourceUrl;
        try {
            URL uri=new URL(sourceUrl);
            // If the URL's connection is not HTTP, this cast throws, and the catch returns
            // sourceUrl unchanged.
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            // getResponseCode sends the request, and HttpURLConnection follows same-protocol
            // redirects by default, so getURL afterwards reports the address that finally
            // answered.
            conn.getResponseCode();
            jumpedUrl=conn.getURL().toString();
            conn.disconnect();
        }catch(Exception ex){
            System.out.println("发生了异常:"+ex.toString());

        }
        return jumpedUrl;

    }
    public static String GetUrl(String name,Date start){
        // name fills both the directory and the file prefix, followed by the date string and a
        // three-digit segment number.
        String format="http://121.14.54.175/v.cctv.com/flash/live_back/nettv_%s/%s-%s-%s.mp4";
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        c.get(Calendar.HOUR);
        int m = c.get(Calendar.MINUTE);
        // The date part of the file name is whatever HtmlHelper.DateToYYYYMMDDHH returns for
        // start.
        String date=HtmlHelper.DateToYYYYMMDDHH(start);
        // index of the five-minute segment within the hour, starting at 1
        int shiFenIndex=m/5+1;

        String tail="";
        // shiFenIndex runs from 1 to 12, so the tail is always three digits: minute 47 gives
        // 47/5+1=10 and "010", and minute 3 gives 1 and "001".
        if(shiFenIndex>=10){
            tail="0"+String.valueOf(shiFenIndex);
        }else{
            tail="00"+String.valueOf(shiFenIndex);
        }

        return String.format(format, name, name, date, tail);

    }
    /**
     * Each entry pairs a display name with a code, separated by a single comma.
     */
    public  static  String[] huifangArray=new String[]{
            "CCTV-1 综合,cctv1","CCTV-2 财经,cctv2","CCTV-3 综艺,cctv3","CCTV-4 亚洲,cctv4",
            "CCTV-4 欧洲,cctveurope","CCTV-4 美洲,cctvamerica","CCTV-5 体育,cctv5","CCTV-5+,cctv5plus",
            "CCTV-7 军事农业,cctv7","CCTV-8 电视剧,cctv8","CCTV-9 纪录,cctvjilu","CCTV-9 纪录(英),cctvdoc",
            "CCTV-10 科教,cctv10","CCTV-11 戏曲,cctv11","CCTV-12 社会与法,cctv12","CCTV-13 新闻,cctv13",
            "CCTV-14 少儿,cctvchild","CCTV-15 音乐,cctv15","CCTV-News,cctv9","CCTV-法语,cctvfrench",
            "CCTV-西语,cctvfrench","CCTV-阿拉伯语,cctvarabic","CCTV-俄语,cctvrussian","北京卫视,btv1",
            "内蒙古卫视,neimenggu","东方卫视,dongfang","东南卫视,dongnan","河南卫视,henan",
            "广西卫视,guangxi","广东卫视,guangdong","贵州卫视,guizhou","甘肃卫视,gansu","天津卫视,tianjin",
            "辽宁卫视,liaoning","江苏卫视,jiangsu","江西卫视,jiangxi","深圳卫视,shenzhen","湖南卫视,hunan",
            "湖北卫视,hubei","旅游卫视,travel","云南卫视,yunnan","青海卫视,qinghai","厦门卫视,xiamen",
            "河北卫视,hebei","吉林卫视,jilin","浙江卫视,zhejiang","山东卫视,shandong","安徽卫视,anhui",
            "重庆卫视,chongqing","西藏卫视,xizang"};
    /**
     * Uses the same "name,code" format as huifangArray but in a different order and with extra
     * alias names, so several entries share one code, such as cctv4 or cctveurope.
     */
    public  static  String[] huikanArray=new String[]{"CCTV-1 综合,cctv1","CCTV-2 财经,cctv2","CCTV-3 综艺,cctv3","CCTV-4 亚洲,cctv4",
            "CCTV-4 国际,cctv4","CCTV-4亚,cctv4",
            "CCTV-4 欧洲,cctveurope","CCTV-4欧,cctveurope","CCTV-4 美洲,cctvamerica",
            "CCTV-5+,cctv5plus","CCTV-5 体育,cctv5",
            "CCTV-7 军事农业,cctv7","CCTV-8 电视剧,cctv8","CCTV-9 纪录,cctvjilu","CCTV-9 纪录(英),cctvdoc",
            "CCTV-10 科教,cctv10","CCTV-11 戏曲,cctv11","CCTV-12 社会与法,cctv12","CCTV-13 新闻,cctv13",
            "CCTV-14 少儿,cctvchild","CCTV-15 音乐,cctv15","CCTV-News,cctv9","CCTV-法语,cctvfrench",
            "CCTV-阿拉伯语,cctvarabic","CCTV-俄语,cctvrussian","北京卫视,btv1",
            "内蒙古卫视,neimenggu","东方卫视,dongfang","东南卫视,dongnan","河南卫视,henan",
            "广西卫视,guangxi","贵州卫视,guizhou","甘肃卫视,gansu","天津卫视,tianjin",
            "辽宁卫视,liaoning","江苏卫视,jiangsu","江西卫视,jiangxi","湖南卫视,hunan",
            "湖北卫视,hubei","深圳卫视,shenzhen","旅游卫视,travel","云南卫视,yunnan","青海卫视,qinghai","厦门卫视,xiamen",
            "河北卫视,hebei","吉林卫视,jilin","浙江卫视,zhejiang","山东卫视,shandong","安徽卫视,anhui",
            "重庆卫视,chongqing","西藏卫视,xizang"};

}
