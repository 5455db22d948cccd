/*
 * Stand-in for com.duoduo.youku.lib.CNTVHelper of the downloaded "youku lib" jar (cacheDir/duoduoyoukulib.jar, loaded by
 * YouKuJarUtil), which cannot be had here. It asks the CNTV live site for its channels and their live streams.
 */
package com.duoduo.youku.lib;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class CNTVHelper {

	public CNTVHelper() {
	}

	/** The live stream of channel tvname, type "hls" or "hds"; "" when the live site has no such channel. */
	public String GetCNTVLiveM3u8(String tvname, String type) throws IOException {
		String key = GetChannelKeyHash().get(tvname);
		if (key == null)
			return "";
		String json = YouKuHelper.read(open("http://vdn.live.cntv.cn/api2/live.do?channel=" + URLEncoder.encode(key, "UTF-8")));
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject(type + "_url").get(type + "1").getAsString();
	}

	/** The live site's channels: channel name to its key. */
	public HashMap<String, String> GetChannelKeyHash() throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String line : YouKuHelper.read(open("http://vdn.live.cntv.cn/api2/channels.do")).split("\n")) {
			int colon = line.lastIndexOf(':');
			if (colon > 0)
				map.put(line.substring(0, colon), line.substring(colon + 1).trim());
		}
		return map;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		return conn;
	}
}
