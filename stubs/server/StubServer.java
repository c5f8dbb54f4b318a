// Stand-in for the network the app reaches by fixed host names: the YouTube Data API v3, the video-list data
// server, thumbnails, search suggestions, watch pages and their streams, and Twitter's sign-in and posting
// (a plain sign-in stand-in). One server on 127.0.0.1:80 (HTTP) and :443 (HTTPS), answering by Host and path
// from stubs/data.txt; API keys are the ones in src/main/assets/config.xml. Run from the repo root by stubs/run.sh.
import com.sun.net.httpserver.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    record Channel(String id, String title, long subscribers, String joined) {}
    record Video(String id, String channel, String title, int seconds, long views, int likes, int dislikes,
                 String published, String flags) {}
    record Playlist(String id, String channel, String title, List<String> videos) {}
    record Comment(String id, String video, String author, String published, String text) {}
    record Reply(int code, String type, byte[] body, Map<String, String> headers) {}

    static final String JSON = "application/json; charset=UTF-8";
    static final Map<String, Channel> channels = new LinkedHashMap<>();
    static final Map<String, Video> videos = new LinkedHashMap<>();
    static final Map<String, Playlist> playlists = new LinkedHashMap<>();
    static final List<Comment> comments = new ArrayList<>();
    static final Map<String, String> config = new HashMap<>();
    // Twitter request token -> {callback, verifier}; signed-in user ids
    static final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
    static final Set<Long> users = ConcurrentHashMap.newKeySet();
    static final AtomicLong serial = new AtomicLong(1000);

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of("stubs/data.txt"))) {
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "C" -> channels.put(f[1], new Channel(f[1], f[2], Long.parseLong(f[3]), f[4]));
                case "V" -> videos.put(f[1], new Video(f[1], f[2], f[3], Integer.parseInt(f[4]), Long.parseLong(f[5]),
                        Integer.parseInt(f[6]), Integer.parseInt(f[7]), f[8], f[9]));
                case "P" -> playlists.put(f[1], new Playlist(f[1], f[2], f[3], List.of(f[4].split(","))));
                case "M" -> comments.add(new Comment("Ugx" + Integer.toHexString((f[1] + comments.size()).hashCode()),
                        f[1], f[2], f[3], f[4]));
                default -> { }
            }
        }
        // each channel's uploads playlist, newest first, as the API names it
        for (Channel c : channels.values()) {
            List<String> uploads = videos.values().stream().filter(v -> v.channel.equals(c.id))
                    .sorted(Comparator.comparing(Video::published).reversed()).map(Video::id).toList();
            playlists.put(uploads(c), new Playlist(uploads(c), c.id, "Uploads from " + c.title, uploads));
        }
        Matcher m = Pattern.compile("<(\\w+) value=\"([^\"]*)\"")
                .matcher(Files.readString(Path.of("src/main/assets/config.xml")));
        while (m.find()) {
            config.put(m.group(1), m.group(2).replace("&amp;", "&"));
        }

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs/generated/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stand-in up: " + videos.size() + " videos, " + channels.size() + " channels");
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        Reply r;
        try {
            if (ex.getRequestMethod().equals("POST")) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            }
            r = route(host, path, q, ex);
        } catch (RuntimeException | IOException e) {
            r = text(500, "text/plain", e.toString());
        }
        System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + r.code);
        ex.getResponseHeaders().set("Server", "stubs-stand-in");
        if (r.type != null) {
            ex.getResponseHeaders().set("Content-Type", r.type);
        }
        r.headers.forEach(ex.getResponseHeaders()::set);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
        if (!head) {
            ex.getResponseBody().write(r.body);
        }
        ex.close();
    }

    static Reply route(String host, String path, Map<String, String> q, HttpExchange ex) throws IOException {
        return switch (host) {
            case "www.googleapis.com" -> youtubeApi(path, q);
            case "data.example" -> dataServer(path);
            case "i.ytimg.com", "yt3.ggpht.com" -> thumbnail(path);
            case "suggestqueries.google.com" -> path.equals("/complete/search") ? suggest(q.getOrDefault("q", "")) : notFound();
            case "www.youtube.com" -> youtube(path, q, String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            case "accounts.google.com" -> page(200, "Sign in", "<p>Signed in.</p>");
            case "redirector.googlevideo.com" -> stream(path, q);
            case "api.twitter.com" -> twitter(path, q, ex.getRequestHeaders().getFirst("Authorization"));
            default -> text(404, "text/plain", "Unknown host " + host);
        };
    }

    // ---- YouTube Data API v3 ----

    static Reply youtubeApi(String path, Map<String, String> q) {
        String key = q.get("key");
        if (key == null) {
            return apiError(403, "forbidden", "global", "The request is missing a valid API key.");
        }
        if (!key.equals(config.get("youtubeDeveloperKeySearch")) && !key.equals(config.get("youtubeDeveloperKeyVideo"))) {
            return apiError(400, "keyInvalid", "usageLimits", "API key not valid. Please pass a valid API key.");
        }
        if (!q.containsKey("part")) {
            return apiError(400, "required", "global", "Required parameter: part");
        }
        Set<String> parts = Set.of(q.get("part").split(","));
        switch (path) {
            case "/youtube/v3/search":
                return search(q);
            case "/youtube/v3/videos":
                return byIds(q, videos, "youtube#videoListResponse", v -> video(v, parts));
            case "/youtube/v3/channels":
                return byIds(q, channels, "youtube#channelListResponse", c -> channel(c, parts));
            case "/youtube/v3/playlists":
                return byIds(q, playlists, "youtube#playlistListResponse", p -> playlist(p, parts));
            case "/youtube/v3/playlistItems": {
                Playlist p = playlists.get(q.get("playlistId"));
                if (p == null) {
                    return apiError(404, "playlistNotFound", "youtube.playlistItem", "The playlist cannot be found.");
                }
                return page("youtube#playlistItemListResponse", IntStream.range(0, p.videos.size()).boxed().toList(), q,
                        i -> playlistItem(p, i));
            }
            case "/youtube/v3/commentThreads": {
                Video v = videos.get(q.get("videoId"));
                if (v == null) {
                    return apiError(404, "videoNotFound", "youtube.commentThread", "The video could not be found.");
                }
                return page("youtube#commentThreadListResponse", comments.stream().filter(c -> c.video.equals(v.id))
                        .sorted(Comparator.comparing(Comment::published).reversed()).toList(), q, StubServer::commentThread);
            }
            default:
                return apiError(404, "notFound", "global", "Not Found");
        }
    }

    static Reply search(Map<String, String> q) {
        String[] words = q.getOrDefault("q", "").toLowerCase().trim().split("\\s+");
        // Every word of the query must occur somewhere in the title, and only titles are searched;
        // the public API matches on more than titles.
        Predicate<String> matches = title -> Arrays.stream(words).allMatch(title.toLowerCase()::contains);
        Set<String> types = Set.of(q.getOrDefault("type", "video,channel,playlist").split(","));
        List<Object> found = new ArrayList<>();
        // Results are ordered by view count with no relevance ranking, unlike the YouTube Data
        // API, whose search ranks by relevance unless an order parameter asks otherwise.
        List<Video> candidates = videos.values().stream().sorted(Comparator.comparing(Video::views).reversed()).toList();
        String related = q.get("relatedToVideoId");
        if (related != null) {
            Video r = videos.get(related);
            if (r == null) {
                return apiError(404, "videoNotFound", "youtube.search", "The video could not be found.");
            }
            // the same channel's videos first, then the rest, most viewed first
            candidates = candidates.stream().filter(v -> v != r)
                    .sorted(Comparator.comparing((Video v) -> !v.channel.equals(r.channel))).toList();
            types = Set.of("video");
        }
        if (types.contains("video")) {
            candidates.stream().filter(v -> matches.test(v.title)).forEach(found::add);
        }
        if (types.contains("channel")) {
            channels.values().stream().filter(c -> matches.test(c.title))
                    .sorted(Comparator.comparing(Channel::subscribers).reversed()).forEach(found::add);
        }
        if (types.contains("playlist")) {
            playlists.values().stream().filter(p -> p.id.startsWith("PL") && matches.test(p.title)).forEach(found::add);
        }
        return page("youtube#searchListResponse", found, q, o -> {
            String kind = o instanceof Video ? "video" : o instanceof Channel ? "channel" : "playlist";
            String id = o instanceof Video v ? v.id : o instanceof Channel c ? c.id : ((Playlist) o).id;
            return obj("kind", "youtube#searchResult", "id", obj("kind", "youtube#" + kind, kind + "Id", id));
        });
    }

    static <T> Reply byIds(Map<String, String> q, Map<String, T> all, String kind, Function<T, Object> item) {
        if (!q.containsKey("id")) {
            return apiError(400, "missingRequiredParameter", "youtube.parameter", "No filter selected. Expected one of: id");
        }
        List<Object> items = Arrays.stream(q.get("id").split(",")).map(all::get).filter(Objects::nonNull).map(item).toList();
        return ok(obj("kind", kind, "pageInfo", obj("totalResults", items.size(), "resultsPerPage", items.size()), "items", items));
    }

    static <T> Reply page(String kind, List<T> all, Map<String, String> q, Function<T, Object> item) {
        int max = Math.max(0, Math.min(50, Integer.parseInt(q.getOrDefault("maxResults", "5"))));
        String token = q.getOrDefault("pageToken", "");
        // Page tokens here are P plus the offset of the next item, e.g. P3 after a first page of
        // three, whereas the public API issues opaque tokens.
        if (!token.matches("(P\\d+)?")) {
            return apiError(400, "invalidPageToken", "youtube.parameter", "The request specifies an invalid page token.");
        }
        int from = Math.min(all.size(), token.isEmpty() ? 0 : Integer.parseInt(token.substring(1)));
        int to = Math.min(all.size(), from + max);
        return ok(obj("kind", kind, "nextPageToken", to < all.size() ? "P" + to : null,
                "pageInfo", obj("totalResults", all.size(), "resultsPerPage", max),
                "items", all.subList(from, to).stream().map(item).toList()));
    }

    static Map<String, Object> video(Video v, Set<String> parts) {
        Channel c = channels.get(v.channel);
        return obj("kind", "youtube#video", "id", v.id,
                "snippet", parts.contains("snippet") ? obj("publishedAt", v.published + "T16:00:00Z", "channelId", c.id,
                        "title", v.title, "thumbnails", thumbnails("http://i.ytimg.com/vi/" + v.id), "channelTitle", c.title) : null,
                "contentDetails", parts.contains("contentDetails") ? obj("duration", duration(v.seconds),
                        "definition", v.flags.contains("s") ? "sd" : "hd",
                        "contentRating", v.flags.contains("a") ? obj("ytRating", "ytAgeRestricted") : obj()) : null,
                "statistics", parts.contains("statistics") ? obj("viewCount", "" + v.views, "likeCount", "" + v.likes,
                        "dislikeCount", "" + v.dislikes) : null);
    }

    static Map<String, Object> channel(Channel c, Set<String> parts) {
        return obj("kind", "youtube#channel", "id", c.id,
                "snippet", parts.contains("snippet") ? obj("title", c.title, "publishedAt", c.joined + "T12:00:00Z",
                        "thumbnails", thumbnails("https://yt3.ggpht.com/" + c.id)) : null,
                "contentDetails", parts.contains("contentDetails") ? obj("relatedPlaylists", obj("uploads", uploads(c))) : null,
                "statistics", parts.contains("statistics") ? obj("subscriberCount", "" + c.subscribers,
                        "videoCount", "" + videos.values().stream().filter(v -> v.channel.equals(c.id)).count()) : null);
    }

    static Map<String, Object> playlist(Playlist p, Set<String> parts) {
        Channel c = channels.get(p.channel);
        return obj("kind", "youtube#playlist", "id", p.id,
                "snippet", parts.contains("snippet") ? obj("publishedAt", c.joined + "T12:00:00Z", "channelId", c.id,
                        "title", p.title, "channelTitle", c.title,
                        "thumbnails", thumbnails("http://i.ytimg.com/vi/" + p.videos.get(0))) : null,
                "contentDetails", parts.contains("contentDetails") ? obj("itemCount", p.videos.size()) : null);
    }

    static Object playlistItem(Playlist p, int index) {
        Video v = videos.get(p.videos.get(index));
        return obj("kind", "youtube#playlistItem", "id", p.id + "." + index,
                "contentDetails", obj("videoId", v.id, "videoPublishedAt", v.published + "T16:00:00Z"));
    }

    static Object commentThread(Comment c) {
        return obj("kind", "youtube#commentThread", "id", c.id, "snippet", obj("videoId", c.video,
                "topLevelComment", obj("kind", "youtube#comment", "id", c.id, "snippet", obj("authorDisplayName", c.author,
                        "textDisplay", c.text, "publishedAt", c.published + "T09:30:00Z")), "totalReplyCount", 0));
    }

    static Map<String, Object> thumbnails(String base) {
        return obj("default", obj("url", base + "/default.jpg", "width", 120, "height", 90));
    }

    static String duration(int s) {
        return "PT" + (s >= 3600 ? s / 3600 + "H" : "") + (s % 3600 >= 60 ? s % 3600 / 60 + "M" : "")
                + (s % 60 > 0 || s == 0 ? s % 60 + "S" : "");
    }

    static String uploads(Channel c) {
        return "UU" + c.id.substring(2);
    }

    static Reply apiError(int code, String reason, String domain, String message) {
        return text(code, JSON, json(obj("error", obj("code", code, "message", message,
                "errors", List.of(obj("message", message, "domain", domain, "reason", reason))))));
    }

    // ---- data server, thumbnails, suggestions, watch page and streams ----

    // /xml/playlist/Popular_<version>/popular.json (most viewed) and /xml/playlist/GenreData_<version>/<channel>.json
    static Reply dataServer(String path) {
        Matcher m = Pattern.compile("/xml/playlist/(?:Popular_([^/]+)/popular|GenreData_([^/]+)/([^/]+))\\.json").matcher(path);
        if (!m.matches() || m.group(3) != null && !channels.containsKey(m.group(3))) {
            return notFound();
        }
        List<Object> data = videos.values().stream().filter(v -> m.group(3) == null || v.channel.equals(m.group(3)))
                .sorted(Comparator.comparing(Video::views).reversed()).limit(10)
                .map(v -> (Object) obj("Id", Base64.getEncoder().encodeToString(v.id.getBytes(UTF_8)),
                        "Title", v.title, "AuthorId", v.channel, "AuthorName", channels.get(v.channel).title,
                        "Duration", "" + v.seconds, "TotalView", "" + v.views)).toList();
        return ok(obj("Version", m.group(1) != null ? m.group(1) : m.group(2), "Data", data));
    }

    // /vi/<video id>/default.jpg and /<channel id>/default.jpg: a plain 120x90 PNG in a colour computed from the id
    static Reply thumbnail(String path) throws IOException {
        Matcher m = Pattern.compile("(/vi)?/([\\w-]+)/default\\.jpg").matcher(path);
        String id = m.matches() ? m.group(2) : "";
        if (!videos.containsKey(id) && !channels.containsKey(id)) {
            return notFound();
        }
        // The reply is a PNG image even though the path ends in .jpg; the public thumbnail host
        // serves JPEG images at these paths.
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f));
        g.fillRect(0, 0, 120, 90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray(), Map.of());
    }

    // f([query, [[title], ...]]) from the video titles that start with the query, most viewed first
    static Reply suggest(String query) {
        String start = query.toLowerCase();
        List<Object> found = videos.values().stream().sorted(Comparator.comparing(Video::views).reversed())
                .map(v -> v.title.toLowerCase()).filter(t -> !start.isEmpty() && t.startsWith(start)).distinct().limit(10)
                .map(t -> (Object) List.of(t)).toList();
        return text(200, "text/javascript; charset=UTF-8", "f(" + json(List.of(query, found)) + ")");
    }

    static Reply youtube(String path, Map<String, String> q, String cookie) {
        if (path.equals("/verify_age")) {
            if (q.containsKey("confirm")) {
                return new Reply(302, null, new byte[0], Map.of("Set-Cookie", "age_verified=1; Path=/",
                        "Location", config.get("youtubeLinkLogInUrl")));
            }
            return page(200, "Confirm your age", "<p>This video may be inappropriate for some users.</p>"
                    + "<a href=\"/verify_age?confirm=1\">I understand and wish to proceed</a>");
        }
        if (!path.equals("/watch")) {
            return page(404, "404 Not Found", "<p>This page isn't available.</p>");
        }
        Video v = videos.get(q.getOrDefault("v", ""));
        String playability = v == null ? "ERROR" : v.flags.contains("a") && !cookie.contains("age_verified=1")
                ? "AGE_RESTRICTED" : "OK";
        List<Object> streams = new ArrayList<>();
        if (playability.equals("OK")) {
            streams.add(obj("quality", "360", "url", streamUrl(v, 18)));
            if (!v.flags.contains("s")) {
                streams.add(obj("quality", "720", "url", streamUrl(v, 22)));
            }
        }
        String player = json(obj("videoId", q.get("v"), "playability", playability, "streams", streams)).replace("</", "<\\/");
        return page(200, v == null ? "YouTube" : escape(v.title) + " - YouTube",
                "<h1>" + (v == null ? "Video unavailable" : escape(v.title)) + "</h1>"
                        + "<script type=\"application/json\" id=\"player-response\">" + player + "</script>");
    }

    static String streamUrl(Video v, int itag) {
        return "https://redirector.googlevideo.com/videoplayback?id=" + v.id + "&itag=" + itag;
    }

    // a few bytes per stream: itag 18 is the 360 stream, itag 22 the 720 one of the videos that have it
    static Reply stream(String path, Map<String, String> q) {
        Video v = videos.get(q.getOrDefault("id", ""));
        String itag = q.getOrDefault("itag", "");
        if (!path.equals("/videoplayback") || v == null || !itag.equals("18") && !(itag.equals("22") && !v.flags.contains("s"))) {
            return notFound();
        }
        return text(200, "video/mp4", "stand-in " + (itag.equals("18") ? "360" : "720") + "p stream of " + v.id + "\n");
    }

    // ---- Twitter: a plain sign-in stand-in (twitter4j's default endpoints) ----

    static Reply twitter(String path, Map<String, String> q, String authorization) {
        Map<String, String> oauth = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(authorization));
        while (m.find()) {
            oauth.put(m.group(1), URLDecoder.decode(m.group(2), UTF_8));
        }
        q.forEach(oauth::putIfAbsent); // OAuth parameters may also come in the query or the form body
        switch (path) {
            case "/oauth/request_token": {
                // Only the presence of a consumer key and a callback is checked; Twitter also
                // verifies the key and the request's OAuth signature, and it rejects unknown keys.
                if (!oauth.containsKey("oauth_consumer_key") || !oauth.containsKey("oauth_callback")) {
                    return twitterError(401, 32, "Could not authenticate you.");
                }
                String token = hex();
                requestTokens.put(token, new String[] {oauth.get("oauth_callback"), hex()});
                return text(200, "text/html; charset=utf-8",
                        "oauth_token=" + token + "&oauth_token_secret=" + hex() + "&oauth_callback_confirmed=true");
            }
            case "/oauth/authenticate": {
                String[] request = requestTokens.get(q.getOrDefault("oauth_token", ""));
                if (request == null) {
                    return page(403, "Twitter", "<p>This page is no longer valid.</p>");
                }
                return new Reply(302, null, new byte[0], Map.of("Location", request[0] + (request[0].contains("?") ? "&" : "?")
                        + "oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + request[1]));
            }
            case "/oauth/access_token": {
                String token = oauth.getOrDefault("oauth_token", "");
                String[] request = requestTokens.get(token);
                if (request == null || !request[1].equals(oauth.get("oauth_verifier"))) {
                    return text(401, "text/plain", "Invalid request token.");
                }
                requestTokens.remove(token);
                long id = serial.incrementAndGet();
                users.add(id);
                return text(200, "text/plain", "oauth_token=" + id + "-" + hex() + "&oauth_token_secret=" + hex()
                        + "&user_id=" + id + "&screen_name=player" + id);
            }
            case "/1.1/users/show.json": {
                long id = Long.parseLong(q.getOrDefault("user_id", "0"));
                return users.contains(id) ? ok(user(id)) : twitterError(404, 50, "User not found.");
            }
            case "/1.1/statuses/update.json": {
                // access tokens are "<user id>-<random>", as Twitter's are
                Matcher token = Pattern.compile("(\\d+)-\\w+").matcher(oauth.getOrDefault("oauth_token", ""));
                if (!token.matches()) {
                    return twitterError(401, 89, "Invalid or expired token.");
                }
                String status = q.getOrDefault("status", "");
                if (status.isBlank()) {
                    return twitterError(403, 170, "Missing required parameter: status.");
                }
                long id = serial.incrementAndGet();
                return ok(obj("created_at", twitterDate(), "id", id, "id_str", "" + id, "text", status,
                        "user", user(Long.parseLong(token.group(1)))));
            }
            default:
                return twitterError(404, 34, "Sorry, that page does not exist.");
        }
    }

    static Map<String, Object> user(long id) {
        return obj("id", id, "id_str", "" + id, "name", "Player " + id, "screen_name", "player" + id);
    }

    static String twitterDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static Reply twitterError(int code, int error, String message) {
        return text(code, JSON, json(obj("errors", List.of(obj("code", error, "message", message)))));
    }

    static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- helpers ----

    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.putIfAbsent(URLDecoder.decode(kv[0], UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }

    // an object without its null members
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    static String json(Object o) {
        if (o instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        if (o instanceof Map<?, ?> map) {
            return map.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (o instanceof Collection<?> list) {
            return list.stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
        }
        return String.valueOf(o);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Reply page(int code, String title, String body) {
        return text(code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>");
    }

    static Reply notFound() {
        return text(404, "text/plain", "Not found");
    }

    static Reply ok(Object json) {
        return text(200, JSON, json(json));
    }

    static Reply text(int code, String type, String body) {
        return new Reply(code, type, body.getBytes(UTF_8), Map.of());
    }
}
