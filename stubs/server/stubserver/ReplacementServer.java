/*
 * Loads pipe-separated rows once from classpath resources: youku.txt splits into shows and videos
 * by its first field, apps.txt becomes a host-and-path map, and each "@" line of schedule.txt
 * names the guide keys for the rows after it. start() must run before the app makes requests, so
 * that the proxy properties and JsonParse's rewritten URL fields are in place; stop() shuts the
 * server and clears those properties. Each request's host and path go through route's checks in
 * order, the first that answers wins, and a null answer or any exception becomes a 404.
 */
package stubserver;

import com.garvinix.fishertv.helper.JsonParse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

/**
 * Replacement for every site the app calls (channel list, guides, replay, Youku, flvcd, KK, apk files). It is an HTTP proxy
 * target: runs set http.proxyHost/http.proxyPort to it, and it answers each absolute-form request by host and path, computed
 * from the data files beside it (channels.txt, schedule.txt, youku.txt, rooms.txt, apps.txt). Anything else gets 404.
 */
public class ReplacementServer {
    private static final int CNTV_DAYS = 7;        // tv.cntv.cn lists a week either side of today; other dates give an empty list
    private static final int SEG_SECONDS = 300;    // length of a video segment
    private static final int BYTES_PER_SECOND = 16; // per quality level (type 1..3) of a video segment
    private static final String LIVE = "http://live.example.com";

    private final HttpServer server;
    private final List<String[]> channels = read("channels.txt");
    private final List<String[]> shows = new ArrayList<>(), videos = new ArrayList<>();
    private final List<String[]> rooms = read("rooms.txt");
    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, List<String[]>> guides = new HashMap<>();
    private final Set<String> onlineUrls = new LinkedHashSet<>();

    private static class Reply {
        int code = 200;
        String type = "text/html; charset=utf-8", encoding, range;
        byte[] body;
    }

    private ReplacementServer() throws IOException {
        for (String[] r : read("youku.txt"))
            (r[0].equals("S") ? shows : videos).add(r);
        for (String[] a : read("apps.txt"))
            apps.put(a[0], a[1]);
        for (String[] c : channels)
            for (String url : c[7].split(","))
                if (!url.startsWith("-"))
                    onlineUrls.add(url);
        List<String[]> cur = null;
        for (String[] line : read("schedule.txt")) {
            String[] p = line[0].split(" ", 3);
            if (p[0].startsWith("@")) {
                if (cur == null || !cur.isEmpty())
                    cur = new ArrayList<>();
                for (String key : line[0].substring(1).split(" "))
                    guides.put(key, cur);
            } else {
                cur.add(p);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /** Starts on a free loopback port, points Java's HTTP proxy settings at it and switches JsonParse's https formats to http. */
    public static ReplacementServer start() throws IOException {
        ReplacementServer s = new ReplacementServer();
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        try {
            for (Field f : JsonParse.class.getFields())
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class
                        && f.get(null) != null && ((String) f.get(null)).startsWith("https:"))
                    f.set(null, "http:" + ((String) f.get(null)).substring(6));
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    private static List<String[]> read(String name) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ReplacementServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; )
                if (!line.trim().isEmpty() && !line.startsWith("#"))
                    rows.add(line.split("\\|", -1));
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
        return rows;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            URI u = ex.getRequestURI();
            String host = u.getHost() != null ? u.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
            Map<String, String> q = new HashMap<>();
            if (u.getRawQuery() != null)
                for (String kv : u.getRawQuery().split("&"))
                    q.put(URLDecoder.decode(kv.replaceFirst("=.*", ""), "UTF-8"), URLDecoder.decode(kv.replaceFirst("^[^=]*=?", ""), "UTF-8"));
            r = route(host + u.getPath(), q, ex.getRequestHeaders().getFirst("Range"));
        } catch (Exception e) {
            e.printStackTrace();
            r = null;
        }
        if (r == null) {
            r = new Reply();
            r.code = 404;
            r.body = "Not Found".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.encoding != null)
            ex.getResponseHeaders().set("Content-Encoding", r.encoding);
        if (r.range != null)
            ex.getResponseHeaders().set("Content-Range", r.range);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head)
                out.write(r.body);
        }
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private Reply route(String hp, Map<String, String> q, String range) throws Exception {
        Matcher m;
        if (hp.equals("203.0.113.10/yxdata/tvdata/tvaddr.zip"))
            return reply("application/zip", zip("tvaddr.xml", channelXml()));
        if ((m = match("203\\.0\\.113\\.10/yxdata/tvdata/icon/(.+)\\.png", hp)) != null)
            return channel(0, m.group(1)) == null ? null : reply("image/png", png(m.group(1)));
        if (onlineUrls.contains("http://" + hp))
            return reply("application/vnd.apple.mpegurl", livePlaylist());
        if ((m = match("live\\.example\\.com/timeshift/(\\w+)\\.m3u8", hp)) != null)
            return timeShift(m.group(1), q);
        if ((m = match("live\\.example\\.com/cntv/(\\w+)/(hls\\.m3u8|hds\\.f4m)", hp)) != null && channel(3, m.group(1)) != null)
            return m.group(2).startsWith("hls") ? reply("application/vnd.apple.mpegurl", livePlaylist())
                    : reply("application/f4m+xml", ("<manifest xmlns=\"http://ns.adobe.com/f4m/1.0\"><id>" + m.group(1)
                    + "</id><streamType>live</streamType><media url=\"" + m.group(1) + "/\" bitrate=\"800\"/></manifest>").getBytes(StandardCharsets.UTF_8));
        if ((m = match("live\\.example\\.com/(?:timeshift/|cntv/)?(\\w+)/(\\d+)\\.ts", hp)) != null)
            return channel(0, m.group(1)) == null && channel(3, m.group(1)) == null ? null : reply("video/mp2t", tsBytes(hp));
        if (hp.equals("tv.cntv.cn/index.php") && "epg-list".equals(q.get("action")))
            return cntvGuide(q.get("channel"), LocalDate.parse(q.get("date")));
        if ((m = match("www\\.tvsou\\.com/epgloghtm/(\\d{6})/(\\d\\d)/(.+)_((\\d{4})-(\\d\\d)-(\\d\\d))\\.htm", hp)) != null
                && m.group(1).equals(m.group(5) + m.group(6)) && m.group(2).equals(m.group(7)))
            return guidePage("tvsou:" + m.group(3), LocalDate.parse(m.group(4)), "<tr><th>时间</th><th>节目</th></tr>", "<tr><td>%s</td><td>%s</td></tr>");
        if ((m = match("m\\.tvmao\\.com/program/(.+)-w(\\d+)\\.html", hp)) != null && m.group(2).matches("[1-9]|1[0-3]"))
            return guidePage("tvmao:" + m.group(1), LocalDate.now().with(DayOfWeek.MONDAY).plusDays(Integer.parseInt(m.group(2)) - 1),
                    "<tr><td>时间</td><td>节目</td></tr>", "<tr class=\"r\"><td>%s</td><td><a href=\"/program/detail\">%s</a></td></tr>");
        if ((m = match("121\\.14\\.54\\.175/v\\.cctv\\.com/flash/live_back/nettv_(\\w+)/(\\w+)-(\\d{4}-\\d\\d-\\d\\d-\\d\\d)-(\\d{3})\\.mp4", hp)) != null)
            return replay(m.group(1), m.group(2), m.group(3), Integer.parseInt(m.group(4)));
        if ((m = match("openapi\\.youku\\.com/v2/([a-z_/]+)\\.json", hp)) != null)
            return youku(m.group(1), q);
        if ((m = match("v\\.youku\\.com/player/getPlayList/VideoIDS/(\\w+)/type/([123])", hp)) != null)
            return playList(m.group(1), Integer.parseInt(m.group(2)));
        if ((m = match("v\\.youku\\.com/player/getM3U8/vid/(\\w+)/type/([123])/video\\.m3u8", hp)) != null)
            return videoPlaylist(m.group(1), Integer.parseInt(m.group(2)));
        if ((m = match("k\\.youku\\.com/player/getFlvPath/sid/(\\w+)_([123])/st/flv/fileid/(\\d+)\\.flv", hp)) != null)
            return segment(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), range);
        if (hp.equals("www.flvcd.com/parse.php") && q.containsKey("kw"))
            return flvcd(q.get("kw"), q.getOrDefault("format", ""));
        if ((m = match("r1\\.ykimg\\.com/(\\w+)\\.png", hp)) != null)
            return find(shows, 1, m.group(1)) == null && find(videos, 1, m.group(1)) == null ? null : reply("image/png", png(m.group(1)));
        if (hp.equals("vdn.live.cntv.cn/api2/channels.do"))
            return reply("text/plain; charset=utf-8", channels.stream().filter(c -> !c[3].isEmpty())
                    .map(c -> c[1] + ":" + c[3] + "\n").collect(Collectors.joining()).getBytes(StandardCharsets.UTF_8));
        if (hp.equals("vdn.live.cntv.cn/api2/live.do") && channel(3, q.getOrDefault("channel", "")) != null)
            return json(String.format("{\"hls_url\":{\"hls1\":\"%2$s/cntv/%1$s/hls.m3u8\"},\"hds_url\":{\"hds1\":\"%2$s/cntv/%1$s/hds.f4m\"}}", q.get("channel"), LIVE));
        if ((m = match("www\\.kktv1\\.com/CDN/output/M/3/I/10002002/P/start-(\\d+)_offset-(\\d+)_platform-2/json\\.js", hp)) != null)
            return kkRooms(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        if ((m = match("img\\.kktv1\\.com/poster/(\\d+)_\\d+\\.png", hp)) != null)
            return find(rooms, 0, m.group(1)) == null ? null : reply("image/png", png(m.group(1)));
        if (apps.containsKey(hp))
            return reply("application/vnd.android.package-archive", zip("assets/app.txt", apps.get(hp) + "\n" + hp + "\n"));
        return null;
    }

    private static Reply reply(String type, byte[] body) {
        Reply r = new Reply();
        r.type = type;
        r.body = body;
        return r;
    }

    private static Reply json(String s) {
        return reply("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static String js(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private String[] channel(int column, String value) {
        return find(channels, column, value);
    }

    private static String[] find(List<String[]> rows, int column, String value) {
        return rows.stream().filter(r -> !value.isEmpty() && r[column].equals(value)).findFirst().orElse(null);
    }

    // ---- channel list, icons, live streams

    private String channelXml() throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tvs>");
        for (String[] c : channels) {
            List<String> addr = new ArrayList<>();
            for (String url : c[7].split(","))
                addr.add(encrypt(url.replaceFirst("^-", "")));
            sb.append("<tv><name>").append(xml(c[1])).append("</name><addr>").append(String.join(",", addr))
                    .append("</addr><key>").append(encrypt(c[2])).append("</key><pinyin>").append(c[4])
                    .append("</pinyin><pinyinfirst>").append(c[5]).append("</pinyinfirst><shengfen>").append(xml(c[6]))
                    .append("</shengfen><icon>").append(c[0]).append("</icon></tv>");
        }
        return sb.append("</tvs>").toString();
    }

    /** The app's DesEncrypt: DES/ECB/PKCS5Padding, key "jjyyatv8", UTF-8, upper-case hex. */
    private static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("jjyyatv8".getBytes("UTF-8"))));
        StringBuilder sb = new StringBuilder();
        for (byte b : cipher.doFinal(plain.getBytes("UTF-8")))
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry(entry));
            zos.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** A live window of three 10-second segments that moves on with the clock. */
    private static byte[] livePlaylist() {
        long seq = System.currentTimeMillis() / 10000;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
        for (long i = seq; i < seq + 3; i++)
            sb.append("#EXTINF:10,\n").append(i).append(".ts\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The time-shift stream of a channel from start to end (epoch seconds; capped at now), 10-second segments. */
    private Reply timeShift(String id, Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000, start = Long.parseLong(q.getOrDefault("start", "0")),
                end = Math.min(now, Long.parseLong(q.getOrDefault("end", String.valueOf(now))));
        if (channel(0, id) == null || start <= 0 || start >= end)
            return null;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long t = start; t < end; t += 10)
            sb.append("#EXTINF:").append(Math.min(10, end - t)).append(",\n").append(id).append('/').append(t).append(".ts\n");
        return reply("application/vnd.apple.mpegurl", sb.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Four MPEG-TS packets whose payload follows from the path. */
    private static byte[] tsBytes(String seed) {
        byte[] b = pattern(seed.hashCode(), 0, 188 * 4);
        for (int i = 0; i < b.length; i += 188)
            b[i] = 0x47;
        return b;
    }

    private static byte[] pattern(int seed, long from, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++)
            b[i] = (byte) (seed + (from + i) * 31);
        return b;
    }

    // ---- programme guides and replay

    /** The programmes of a guide key on a date: weekday rows of that date, "#" replaced by the episode. */
    private List<String[]> day(String key, LocalDate date) {
        String weekday = String.valueOf(date.getDayOfWeek().getValue()), episode = String.valueOf(date.toEpochDay() % 40 + 1);
        return guides.get(key).stream().filter(p -> p[0].equals("*") || p[0].contains(weekday))
                .sorted(Comparator.comparing((String[] p) -> p[1]))
                .map(p -> new String[]{p[1], p[2].replace("#", episode)}).collect(Collectors.toList());
    }

    private Reply cntvGuide(String key, LocalDate date) throws IOException {
        if (!guides.containsKey("cntv:" + key))
            return null;
        StringBuilder sb = new StringBuilder("<html><body><div id=\"epg_list\"><dl><dt>" + date + "</dt>");
        if (Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), date)) <= CNTV_DAYS)
            for (String[] p : day("cntv:" + key, date))
                sb.append("<dd><a href=\"#\">").append(p[0]).append(' ').append(p[1]).append("</a></dd>");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(sb.append("</dl></div></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }
        Reply r = reply("text/html; charset=utf-8", bos.toByteArray());
        r.encoding = "gzip";
        return r;
    }

    private Reply guidePage(String key, LocalDate date, String header, String row) {
        if (!guides.containsKey(key))
            return null;
        StringBuilder sb = new StringBuilder("<html><head><title>" + date + "</title></head><body><table class=\"timetable\">" + header);
        for (String[] p : day(key, date))
            sb.append(String.format(row, p[0], p[1]));
        return reply("text/html; charset=utf-8", sb.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A 5-minute CCTV replay segment: an mp4 header box and the segment's name, once the segment is over. */
    private Reply replay(String dir, String key, String hour, int index) throws IOException {
        LocalDateTime start = LocalDateTime.parse(hour, DateTimeFormatter.ofPattern("yyyy-MM-dd-HH")).plusMinutes(5L * (index - 1));
        if (!dir.equals(key) || !guides.containsKey("cntv:" + key) || index < 1 || index > 12
                || start.plusMinutes(5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() > System.currentTimeMillis())
            return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        byte[] text = (key + " " + start).getBytes(StandardCharsets.UTF_8);
        bos.write(new byte[]{0, 0, 0, (byte) (text.length + 8), 'f', 'r', 'e', 'e'});
        bos.write(text);
        return reply("video/mp4", bos.toByteArray());
    }

    // ---- Youku

    private Reply youku(String api, Map<String, String> q) {
        String kw = q.getOrDefault("keyword", "").toLowerCase(), cat = q.getOrDefault("category", "");
        Predicate<String[]> inCategory = r -> cat.equals("全部") || r[3].equals(cat);
        switch (api) {
            case "shows/by_category":
                return page(shows, inCategory, q, this::showJson, "shows");
            case "videos/by_category":
                return page(videos, inCategory, q, this::videoJson, "videos");
            case "searches/show/by_keyword":
                return page(shows, r -> !kw.isEmpty() && r[2].toLowerCase().contains(kw), q, this::showJson, "shows");
            case "searches/video/by_keyword":
                return page(videos, r -> !kw.isEmpty() && r[2].toLowerCase().contains(kw), q, this::videoJson, "videos");
            case "shows/videos":
                return page(videos, r -> r[4].equals(q.get("show_id")), q, this::videoJson, "videos");
            case "searches/keyword/complete":
                List<String[]> all = new ArrayList<>(shows);
                all.addAll(videos);
                return json("{\"r\":[" + all.stream().map(r -> r[2]).filter(n -> !kw.isEmpty() && n.toLowerCase().contains(kw))
                        .distinct().limit(10).map(n -> "{\"c\":" + js(n) + "}").collect(Collectors.joining(",")) + "]}");
            default:
                return null;
        }
    }

    private Reply page(List<String[]> rows, Predicate<String[]> filter, Map<String, String> q,
                       Function<String[], String> toJson, String listName) {
        List<String[]> hits = rows.stream().filter(filter).collect(Collectors.toList());
        int count = Integer.parseInt(q.getOrDefault("count", "20")), page = Integer.parseInt(q.getOrDefault("page", "1"));
        String list = hits.stream().skip((long) Math.max(0, page - 1) * count).limit(count).map(toJson).collect(Collectors.joining(","));
        return json("{\"total\":" + hits.size() + ",\"" + listName + "\":[" + list + "]}");
    }

    private String showJson(String[] s) {
        long episodes = videos.stream().filter(v -> v[4].equals(s[1])).count();
        return "{\"id\":" + js(s[1]) + ",\"name\":" + js(s[2]) + ",\"poster\":\"http://r1.ykimg.com/" + s[1] + ".png\",\"showcategory\":"
                + js(s[3]) + ",\"area\":" + js(s[4]) + ",\"published\":" + js(s[5]) + ",\"score\":" + s[6] + ",\"completed\":" + s[7]
                + ",\"episode_count\":" + episodes + ",\"episode_updated\":" + episodes + "}";
    }

    private String videoJson(String[] v) {
        return "{\"id\":" + js(v[1]) + ",\"title\":" + js(v[2]) + ",\"thumbnail\":\"http://r1.ykimg.com/" + v[1] + ".png\",\"published\":"
                + js(v[5]) + ",\"duration\":" + v[6] + "}";
    }

    /** Seconds of each segment of a video. */
    private List<Integer> segments(String[] v) {
        List<Integer> segs = new ArrayList<>();
        for (double left = Double.parseDouble(v[6]); left > 0; left -= SEG_SECONDS)
            segs.add((int) Math.ceil(Math.min(SEG_SECONDS, left)));
        return segs;
    }

    private static String segmentUrl(String vid, int type, int no) {
        return "http://k.youku.com/player/getFlvPath/sid/" + vid + "_" + type + "/st/flv/fileid/" + no + ".flv";
    }

    /** The video site's play list: the video's segments at one quality (url, size in bytes, seconds) and its m3u8. */
    private Reply playList(String vid, int type) {
        String[] v = find(videos, 1, vid);
        if (v == null)
            return null;
        List<Integer> segs = segments(v);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < segs.size(); i++)
            list.add("{\"no\":" + i + ",\"size\":" + (long) segs.get(i) * BYTES_PER_SECOND * type + ",\"seconds\":" + segs.get(i)
                    + ",\"url\":" + js(segmentUrl(vid, type, i)) + "}");
        return json("{\"videoid\":" + js(vid) + ",\"title\":" + js(v[2]) + ",\"seconds\":" + v[6] + ",\"m3u8\":"
                + js("http://v.youku.com/player/getM3U8/vid/" + vid + "/type/" + type + "/video.m3u8") + ",\"segs\":[" + String.join(",", list) + "]}");
    }

    private Reply videoPlaylist(String vid, int type) {
        String[] v = find(videos, 1, vid);
        if (v == null)
            return null;
        List<Integer> segs = segments(v);
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEG_SECONDS + "\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < segs.size(); i++)
            sb.append("#EXTINF:").append(segs.get(i)).append(",\n").append(segmentUrl(vid, type, i)).append('\n');
        return reply("application/vnd.apple.mpegurl", sb.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A video segment's bytes, or the part that a "bytes=a-" / "bytes=a-b" Range asks for (206). */
    private Reply segment(String vid, int type, int no, String range) {
        String[] v = find(videos, 1, vid);
        List<Integer> segs = v == null ? null : segments(v);
        if (segs == null || no >= segs.size())
            return null;
        long total = (long) segs.get(no) * BYTES_PER_SECOND * type, from = 0, to = total - 1;
        Matcher m = range == null ? null : match("bytes=(\\d+)-(\\d*)", range.trim());
        if (m != null) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty())
                to = Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                Reply r = reply("video/x-flv", new byte[0]);
                r.code = 416;
                r.range = "bytes */" + total;
                return r;
            }
        }
        Reply r = reply("video/x-flv", pattern((vid + "_" + type + "_" + no).hashCode(), from, (int) (to - from + 1)));
        if (m != null) {
            r.code = 206;
            r.range = "bytes " + from + "-" + to + "/" + total;
        }
        return r;
    }

    /** The flvcd parse page: one getFlvPath link per segment of the video named in kw, at quality format (1-3 or normal/high/super). */
    private Reply flvcd(String kw, String format) {
        Matcher m = Pattern.compile("id_(\\w+)\\.html").matcher(kw);
        String[] v = m.find() ? find(videos, 1, m.group(1)) : null;
        int type = Math.max(1, List.of("normal", "high", "super").indexOf(format) + 1);
        if (format.matches("[123]"))
            type = Integer.parseInt(format);
        StringBuilder sb = new StringBuilder("<html><head><title>硕鼠FLVCD</title></head><body>");
        if (v == null)
            sb.append("<div class=\"err\">解析失败</div>");
        else
            for (int i = 0; i < segments(v).size(); i++)
                sb.append("<a href=\"").append(segmentUrl(v[1], type, i)).append("\" target=\"_blank\">").append(xml(v[2]))
                        .append(" 第").append(i + 1).append("段</a><br>");
        return reply("text/html; charset=utf-8", sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- KK

    private Reply kkRooms(int start, int offset) {
        List<String> list = rooms.stream().sorted(Comparator.comparing((String[] r) -> -Integer.parseInt(r[3]))).skip(start).limit(offset)
                .map(r -> String.format("{\"roomId\":%s,\"userId\":%s,\"nickname\":%s,\"onlineCount\":%s,\"actorLevel\":%s,\"richLevel\":%s,"
                                + "\"liveType\":%s,\"isRookie\":%s,\"livestarttime\":%d,\"max\":%s,\"poster_path_128\":\"%11$s_128.png\","
                                + "\"poster_path_272\":\"%11$s_272.png\",\"poster_path_1280\":\"%11$s_1280.png\"}",
                        r[0], r[1], js(r[2]), r[3], r[4], r[5], r[6], r[7], LocalDateTime.parse(r[8], DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), r[9], "http://img.kktv1.com/poster/" + r[0]))
                .collect(Collectors.toList());
        return json("{\"roomTotal\":" + rooms.size() + ",\"roomList\":[" + String.join(",", list) + "]}");
    }
}
