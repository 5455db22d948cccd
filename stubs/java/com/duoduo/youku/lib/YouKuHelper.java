/*
 * Stand-in for com.duoduo.youku.lib.YouKuHelper of the downloaded "youku lib" jar (cacheDir/duoduoyoukulib.jar, loaded by
 * YouKuJarUtil), which cannot be had here. It asks the video site's play list of a video at a quality and answers from it.
 */
package com.duoduo.youku.lib;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class YouKuHelper {

	public YouKuHelper() {
	}

	/** The playlist URL of video vid at quality type ("1".."3"), or "" when the site does not know the video. */
	public String GetM3u8(String type, String vid) throws IOException {
		JsonObject list = playList(type, vid);
		return list == null ? "" : list.get("m3u8").getAsString();
	}

	/**
	 * The segments of video vid at quality type, as JSON:
	 * {"id","type","totalsize","totalseconds","segs":[{"no","size","seconds","url"}]} (size in bytes; segs empty when the site
	 * does not know the video).
	 */
	public String GetDownLoadAddr(String type, String vid) throws IOException {
		JsonObject list = playList(type, vid);
		JsonArray segs = new JsonArray();
		long totalsize = 0;
		int totalseconds = 0;
		if (list != null) {
			for (JsonElement e : list.getAsJsonArray("segs")) {
				JsonObject s = e.getAsJsonObject(), seg = new JsonObject();
				seg.addProperty("no", s.get("no").getAsInt());
				seg.addProperty("size", s.get("size").getAsLong());
				seg.addProperty("seconds", s.get("seconds").getAsInt());
				seg.addProperty("url", s.get("url").getAsString());
				segs.add(seg);
				totalsize += s.get("size").getAsLong();
				totalseconds += s.get("seconds").getAsInt();
			}
		}
		JsonObject ret = new JsonObject();
		ret.addProperty("id", vid);
		ret.addProperty("type", Integer.parseInt(type));
		ret.addProperty("totalsize", totalsize);
		ret.addProperty("totalseconds", totalseconds);
		ret.add("segs", segs);
		return ret.toString();
	}

	private JsonObject playList(String type, String vid) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://v.youku.com/player/getPlayList/VideoIDS/" + vid + "/type/" + type)
				.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		return JsonParser.parseString(read(conn)).getAsJsonObject();
	}

	static String read(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1; )
				bos.write(buffer, 0, len);
		}
		return bos.toString("UTF-8");
	}
}
