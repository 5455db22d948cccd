/*
 * Fetches one day's TV schedule for a channel from three web listing sources, parses it into lists
 * of ProgrameTimeModel, caches those lists per channel and date, and supplies date formatting and
 * arithmetic helpers. GetProgrameModelList is the entry point. It checks Global.tvProgramMap under
 * a "name-yyyy-MM-dd" key, then tries each source in turn until one yields a non-empty list, and
 * stores that list under Global.objlock. Each parser turns a row's "hh:mm" text into hour, minute
 * and a playDate on the requested day via SetDateTime. GetOnShowingPrograme and
 * GetOnShowingProgrameIndex then scan such a list, expected in ascending start order, for the
 * entry airing now.
 */
package com.garvinix.fishertv.helper;

import com.garvinix.fishertv.model.ProgrameTimeModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class HtmlHelper {

	public static String vediotypeStr="全部,电视剧,电影,综艺,动漫,娱乐,教育,搞笑,旅游,时尚,母婴,资讯,游戏,女性,音乐,体育";
	public static String programtypeStr="全部,电视剧,电影,综艺,动漫,教育,体育";
	public static String[]  vediotypes=null;
	public static String[]  programtypes=null;
	
	
	
	/**
	 * Returns the last entry whose start is at or before the current hour and minute, stopping at
	 * the first later start, so the list must be in ascending time order. Example: at 20:15 with
	 * starts 19:00, 20:00 and 20:30 it returns the 20:00 entry. Before the first start, or on an
	 * empty list, it returns null. Only hour and minute are compared; the date inside playDate is
	 * ignored.
	 */
	public static ProgrameTimeModel GetOnShowingPrograme(List<ProgrameTimeModel> modellist)
	{
		Date curtime = HtmlHelper.GetCurrentDate();
		int hour = curtime.getHours();
		int minute = curtime.getMinutes();
		ProgrameTimeModel onshowingModel =null;
		for (ProgrameTimeModel model : modellist) {
			if (hour < model.hour)
			{
				break;
			}
			else if (hour == model.hour)
			{
				if (minute < model.minute)
					break;
			    else
			    	onshowingModel=model;
				
			}
			else
			{
				onshowingModel=model;
			}
		}
		
		return onshowingModel;
	}
	
	/**
	 * Runs the same scan as GetOnShowingPrograme but yields the position instead. It returns -1
	 * when no entry has started yet or the list is empty; at 20:15 with starts 19:00, 20:00 and
	 * 20:30 it returns 1.
	 */
	public static int GetOnShowingProgrameIndex(List<ProgrameTimeModel> modellist)
	{
		Date curtime = HtmlHelper.GetCurrentDate();
		int hour = curtime.getHours();
		int minute = curtime.getMinutes();
		int index=-1;
		for(int i=0;i<modellist.size();i++)
		{
			ProgrameTimeModel model=modellist.get(i);
			if (hour < model.hour)
			{
				break;
			}
			else if (hour == model.hour)
			{
				if (minute < model.minute)
					break;
			    else
			       index=i;
				
			}
			else
			{
				index=i;
			}
		}
		
		return index;
	}
	
	
    /**
     * Loads one day's schedule from the first listing site, whose page path uses the date twice,
     * as "yyyyMM/dd" and "yyyy-MM-dd", around the channel key. Any exception makes the method
     * return null rather than a partial list. That includes a page with no timetable element or a
     * time cell that does not split into two numbers.
     */
    public static List<ProgrameTimeModel> GetSoushiProgrameModelList(String key, Date playdate)
    {
        List<ProgrameTimeModel> programeModelList = new ArrayList<ProgrameTimeModel>();

        try
        {
            String formatStr = "http://www.tvsou.com/epgloghtm/%s/%s_%s.htm";
            Document doc = Jsoup.connect( String.format(formatStr,HtmlHelper.DateToYYYYMM_DD(playdate),key, HtmlHelper.DateToYYYY_MM_DD(playdate))).get();
            System.out.println("tvsou:"+String.format(formatStr,HtmlHelper.DateToYYYYMM_DD(playdate),key, HtmlHelper.DateToYYYY_MM_DD(playdate)));
            Elements trlist = doc.getElementsByClass("timetable").first().getElementsByTag("tr");
            // Starts at 1 to skip the header row. Only rows with exactly two cells, time and
            // title, become entries.
            for (int i = 1; i < trlist.size(); i++)
            {
                   
                    Elements tds=trlist.get(i).getElementsByTag("td");
                    if (tds.size() == 2)
                    {
                        // Full-width colons are converted to ASCII before splitting, so "19：30"
                        // and "19:30" both give hour 19 and minute 30. A seconds part, if present,
                        // is dropped.
                        String[] hhmmss = tds.get(0).text().trim().replace("：", ":").split(":");
                        ProgrameTimeModel model = new ProgrameTimeModel();
                        model.hour=Integer.parseInt(hhmmss[0].trim());
                        model.minute=Integer.parseInt(hhmmss[1].trim());
                        model.program=tds.get(1).text().trim();
                        model.time=hhmmss[0].trim()+":"+hhmmss[1].trim();
                        model.playDate = SetDateTime(playdate, model.hour, model.minute);
                        programeModelList.add(model);
                    }
                    
                }
            

        }
        catch (Exception e)
        {
            System.out.println("aaasssdddfff：" + e.toString());
            return null;
        }
        return programeModelList;
    }
	
	
	
	/**
	 * Parses the second site's mobile page for the given key and tag, sending a browser user agent
	 * with the request. Only table rows that carry a class attribute are treated as program rows.
	 * Any parse or network failure returns null.
	 */
	public static List<ProgrameTimeModel> GetTVMaoProgrameModelList(String key, Date playdate,String tag)
    {
        List<ProgrameTimeModel> programeModelList = new ArrayList<ProgrameTimeModel>();
        try
        {
            String formatStr="http://m.tvmao.com/program/%s-%s.html";
            System.out.println("url1:"+String.format(formatStr, key, tag));
            Document doc = Jsoup.connect(String.format(formatStr, key, tag))
            		  .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31").get();
            
            Elements times = doc.getElementsByClass("timetable").first().select("tr");
            for (Element tr_element : times)
            {
                ProgrameTimeModel model = new ProgrameTimeModel();
                if (tr_element.hasAttr("class"))
                {
                    String time = tr_element.getElementsByTag("td").first().text();
                    
                    Elements a = tr_element.getElementsByTag("td").last().getElementsByTag("a");
                    // The title combines the link text in the last cell with the bare text nodes
                    // around it. With two text nodes the result is "first link second", and with
                    // one it is "first link". Without a link the text nodes are used alone, and
                    // the name stays empty if there are none.
                    List<TextNode> textnode = tr_element.getElementsByTag("td").last().textNodes();
                    String tvprogramename = "";
                    if (a.size() > 0)
                    {
                         tvprogramename = a.first().text();
                        if (textnode.size() >= 2)
                        {
                            tvprogramename = textnode.get(0).text().trim() + " " + tvprogramename + " " + textnode.get(1).text().trim();
                        }
                        else if (textnode.size() == 1)
                        {
                            tvprogramename = textnode.get(0).text().trim() + " " + tvprogramename;
                        }
                    }
                    else
                    {
                        if (textnode.size() >= 2)
                        {
                            tvprogramename = textnode.get(0).text().trim() + " " +  " " + textnode.get(1).text().trim();
                        }
                        else if (textnode.size() == 1)
                        {
                             tvprogramename = textnode.get(0).text().trim();
                        }
                    }

                      
                    // The first cell must read "hh:mm"; anything else throws, and the whole method
                    // returns null.
                    String[] timearray=time.split(":");
                    model.hour=Integer.parseInt( timearray[0].trim());
                    model.minute=Integer.parseInt( timearray[1].trim());
                    model.program=tvprogramename.trim();
                    model.time=time;
                    model.playDate = SetDateTime(playdate, model.hour, model.minute);
                    System.out.println("时间："+DateToYYYYMMDDHHMMStr(model.playDate));
                    programeModelList.add(model);
                }
            }

        }
        catch (Exception e)
        {
            System.out.println("aaasssdddfff：" + e.toString());
            return null;
        }
        return programeModelList;
    }
	
	
	/**
	 * Returns the cached schedule for a channel name and day, or builds one. For example, name "X"
	 * on 2014-05-01 gives the key "X-2014-05-01". Sources are tried in a fixed order, each only
	 * when the one before gave null or an empty list and a mapping exists for the name; the third
	 * also needs a non-empty tvmaoKey. Null or empty results are never cached, so a later call
	 * retries all sources.
	 */
	public static List<ProgrameTimeModel> GetProgrameModelList(String tvname,String tvmaoKey,Date playdate,String tag) {
		List<ProgrameTimeModel> programList=null;
		String YuGaoKey=tvname+"-"+HtmlHelper.DateToYYYY_MM_DD(playdate);
		if(Global.tvProgramMap.containsKey(YuGaoKey))
		{
			programList=Global.tvProgramMap.get(YuGaoKey);
		}
		else
		{
				if(Global.cntvyugaoMap.containsKey(tvname))
				{
			     	programList=GetCNTVProgrameModelList(Global.cntvyugaoMap.get(tvname),playdate);
				}
		 
				if(programList==null||programList.size()==0)
				{
					if(Global.tvsouyugaoMap.containsKey(tvname))
					{
						programList=GetSoushiProgrameModelList(Global.tvsouyugaoMap.get(tvname),playdate);
					}
				}
				
				if(programList==null||programList.size()==0)
				{
					if(tvmaoKey!=null&&!tvmaoKey.equals(""))
					{
						programList=GetTVMaoProgrameModelList(tvmaoKey, playdate, tag);
					}
					else
					{
						programList=null;
					}
				}
				
				// The containsKey check is repeated inside the lock, so when two threads fetch the
				// same key the first stored list is kept. The thread that loses still returns its
				// own freshly fetched list.
				if(programList!=null&&programList.size()>0)
				{
					synchronized (Global.objlock) {
						if(!Global.tvProgramMap.containsKey(YuGaoKey))
						{
							Global.tvProgramMap.put(YuGaoKey, programList);
						}
					}
					
				}
				
			}
		
		return programList;
	}
	
	
	
	/**
	 * Requests the third source's listing for a date and channel with browser-like headers, then
	 * reads the body through a gzip stream into a buffer and decodes it as UTF-8. It returns the
	 * list, possibly empty, only on HTTP 200. Any other status, or any exception, returns null.
	 */
	public static List<ProgrameTimeModel> GetCNTVProgrameModelList(String key, Date playdate)
    {
        List<ProgrameTimeModel> programeModelList = new ArrayList<ProgrameTimeModel>();
         String url = String.format("http://tv.cntv.cn/index.php?action=epg-list&date=%s&channel=%s", HtmlHelper.DateToYYYY_MM_DD(playdate), key);
         try {
			URL url2=new URL(url);
			HttpURLConnection con = (HttpURLConnection) url2.openConnection();   
			con.setRequestProperty("Host", "tv.cntv.cn");
			con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.5 Safari/537.36");
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Accept-Language", "zzh-CN,zh;q=0.8");
			con.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
			con.setRequestProperty("X-Requested-With", "XMLHttpRequest");
			con.setRequestProperty("Referer", "http://tv.cntv.cn/epg?channel=cctv3");
			con.setRequestProperty("Cookie", "PHPSESSID=YOUR_PHPSESSID; vjuids=-f92e2dea.1459d8fb268.0.efa2e773; vjlast=1398507811.1398507811.30");
			con.setRequestProperty("Connection","keep-alive");
			con.setRequestMethod("GET");
			if(con.getResponseCode()==200)
			{
				ByteArrayBuffer bt=new ByteArrayBuffer(1024*4);
				InputStream inputStream =con.getInputStream();	
				// The body is always unwrapped as gzip, so a response that is not gzip-compressed
				// throws and ends in null.
				GZIPInputStream gis=new GZIPInputStream(inputStream);
				byte[] tmp=new byte[1024*4];
				int l=0;
				while((l=gis.read(tmp))!=-1)
				{
					bt.append(tmp, 0, l);
				}
				String resultString=new String(bt.toByteArray(),"utf-8");
				System.out.println("预告内容:"+resultString);
	             Document doc = Jsoup.parse(resultString);
	        	 // If the page has no epg_list element, the loop below throws and the method
	        	 // returns null.
	        	 Element div=doc.getElementById("epg_list");
	        	 for(Element e:div.select("dd"))
	        	 {
	        		Elements aa= e.select("a");
	        		if(aa!=null&&aa.size()>0)
	        		{
	        			String acontent=aa.first().text();
	        			// Each link text must be exactly "hh:mm title" when split on single
	        			// spaces. A title that contains a space gives more than two parts, and
	        			// that entry is skipped.
	        			String[] contentarray=acontent.split(" ");
	        			if(contentarray.length==2)
	        			{
	        				ProgrameTimeModel model = new ProgrameTimeModel();
		        			String[] hhmmarray=contentarray[0].trim().replace(":", ":").split(":");
		        			model.hour=Integer.parseInt(hhmmarray[0].trim());
		        			model.minute=Integer.parseInt(hhmmarray[1].trim());
		        			model.program=contentarray[1].trim();
		        			model.time=contentarray[0].trim();
		        			model.playDate = SetDateTime(playdate, model.hour, model.minute);
		        			System.out.println("时间："+DateToYYYYMMDDHHMMStr(model.playDate));
		        			programeModelList.add(model);
	        			}
	        			
	        		}
	        		
	        	 }
				return programeModelList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
         return null;
    }
	
	


	public static String DateToStr(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(date);
	}

	public static String DateToHHmmss(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(date);
	}

	public static String DateToYYYY_MM_DD(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * Produces the path form, for example 1 May 2014 becomes "201405/01", as used by
	 * GetSoushiProgrameModelList.
	 */
	public static String DateToYYYYMM_DD(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM/dd");
		return format.format(date);
	}
	
	
	public static String DateToYYYYMMDDHHMMStr(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}
	
	/**
	 * The Boolean argument only selects this overload and is never read. The output is
	 * unpunctuated, for example "201405011930".
	 */
	public static String DateToYYYYMMDDHHMMStr(Date date,Boolean nouse) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		return format.format(date);
	}

	public static String DateToYYYYMMDDHH(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH");
		return format.format(date);
	}

	public static Date GetCurrentDate() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * Adds whole days to the current moment, keeping the clock time; MonthAdd(-1) is yesterday at
	 * the same time.
	 */
	public static Date MonthAdd(int day) {
		Calendar calendar = Calendar.getInstance();
		Date curDate = new Date(System.currentTimeMillis());
		calendar.setTime(curDate);
		calendar.add(Calendar.DAY_OF_YEAR, day);
		return calendar.getTime();
	}

	public static Date MonthAdd(Date curDate, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		calendar.add(Calendar.DAY_OF_YEAR, day);
		return calendar.getTime();
	}

	/**
	 * Because getCurrentWeek numbers Monday as 0 and Sunday as 6, adding 7 minus that index lands
	 * on next Monday. On Wednesday (2) it adds 5 days, and the time of day is kept.
	 */
	public static Date GetNextWeek_1() {
		int dayofweek = getCurrentWeek();
		return MonthAdd(7 - dayofweek);
	}

	/**
	 * Subtracting the weekday index goes back to this week's Monday at the current time. On Monday
	 * the index is 0, so it returns now.
	 */
	public static Date GetCurrentWeek_1() {
		int dayofweek = getCurrentWeek();
		return MonthAdd(dayofweek * -1);
	}

	/**
	 * Goes one week further back than GetCurrentWeek_1; on Wednesday it subtracts 9 days.
	 */
	public static Date GetLastWeek_1() {
		int dayofweek = getCurrentWeek();
		return MonthAdd((dayofweek + 7) * -1);
	}

	/**
	 * 功能描述：获取当前日期是星期几 返回：星期一为0，星期日为6
	 */
	public static int getCurrentWeek() {
		return getCurrentWeek(HtmlHelper.GetCurrentDate());

	}

	/**
	 * 功能描述：获取指定日期是星期几 返回：星期一为0，星期日为6
	 */
	public static int getCurrentWeek(Date playdate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(playdate);
		// 获取周几
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so w starts at Sunday 0 and
		// Saturday 6. Sunday is moved to 6 and every other day shifts down by one, which gives
		// Monday 0 and Saturday 5.
		if (w <= 0) {
			w = 6;
		} else {
			w--;
		}
		return w;
	}

	/**
	 * 功能描述：获取两个日期之间相隔的天数
	 * */
	public static int getGapCount(Date startDate, Date endDate) {
		// Both dates are truncated to midnight in the default time zone before subtracting. So
		// 23:00 on one day to 01:00 the next counts as 1 day. The result is negative when endDate
		// is earlier than startDate.
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * Builds a zero-padded "yyyy-MM-dd-HH-mm" string and parses it; for example, (2014, 5, 1, 9,
	 * 30) gives "2014-05-01-09-30". The month here is 1-based, unlike Calendar.MONTH. The method
	 * returns null if parsing fails.
	 */
	public static Date StringTODate(int year,int month,int day,int hour,int miniute)
    {
		String str="";
		str+=year+"-";
		 if (month < 10)
         {
			 str+="0";
          } 
		 str+=month+"-";
		 if (day < 10)
         {
			 str+="0";
          } 
		 str+=day+"-";
		 
		 if (hour < 10)
         {
			 str+="0";
          } 
		 str+=hour+"-";
		 
		 if (miniute < 10)
         {
			 str+="0";
          } 
		 str+=miniute;
		 
    	   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
    	   Date d1 = null;
    	   try {
    	    d1 = format.parse(str);
    	   } catch (ParseException e) {
    		   System.out.println("eeeeee：");
    	
    	   }
    	   return d1;
    }
	
	 public static Date MiniuteAdd(Date curDate, int miniute)
     {
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(curDate);
		 calendar.add(Calendar.MINUTE, miniute);
		 return calendar.getTime();
      }
	
	 public static Date SecondsAdd(Date curDate, int seconds)
     {
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(curDate);
		 calendar.add(Calendar.SECOND, seconds);
		 return calendar.getTime();
      }
	
	 public static Date HourAdd(Date curDate, int hour)
     {
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(curDate);
		 calendar.add(Calendar.HOUR,hour);
		 return calendar.getTime();
     }
	 
	 
	 /**
	  * Keeps the year, month and day of curDate and replaces the time with hour:minute:00.
	  * Milliseconds are carried over unchanged from curDate.
	  */
	 public static Date SetDateTime(Date curDate, int hour,int miniute)
     {
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(curDate);
		 calendar.set(Calendar.HOUR_OF_DAY,hour);
		 calendar.set(Calendar.MINUTE,miniute);
		 calendar.set(Calendar.SECOND,0);
		 return calendar.getTime();
     }
	
	 
	 
	/**
	 * Parses "yyyyMMdd", the same form DateToStr produces, and returns null when the text does not
	 * parse.
	 */
	public static Date StringTODate(String str) {

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date d1 = null;
		try {
			d1 = format.parse(str);
		} catch (ParseException e) {
			System.out.println("eeeeee：");

		}
		return d1;
	}

}
