package panel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the panel server that the app talks to, which this machine cannot reach. It serves
 * the catalogue JSON it is given (a sample ships beside it as catalogue.json; "{base}" in it
 * becomes this server's base URL) on 127.0.0.1:
 * POST / is the panel API (credentials, login, the catalogue's lists filtered by id),
 * GET /player_api.php the short EPG, GET /messages the panel messages with acknowledgement and
 * GET /media/tone.wav half a minute of PCM audio that it makes at start, with Range support; the
 * live and timeshift stream URLs that the app builds for an account play that tone too, or, where
 * they end in .m3u8, an HLS media playlist of MPEG audio segments that it also makes at start.
 */
public final class PanelServer {
    /** Request keys that filter a list, and the item field each one compares. */
    private static final Map<String, String> FILTERS = Map.of(
            "catid", "category_id", "series_id", "series_id", "movie_id", "stream_id");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject catalogue;
    private final byte[] tone = wav(30, 8000);
    private final byte[] segment = silentMp3(10);
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> acknowledged = new ConcurrentHashMap<>();

    private PanelServer(InputStream catalogueJson) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String text = new String(catalogueJson.readAllBytes(), StandardCharsets.UTF_8);
        catalogue = JsonParser.parseString(text.replace("{base}", baseUrl())).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 that serves this catalogue. */
    public static PanelServer start(InputStream catalogueJson) throws IOException {
        return new PanelServer(catalogueJson);
    }

    /** Starts a server with the sample catalogue. */
    public static PanelServer startSample() throws IOException {
        return start(PanelServer.class.getResourceAsStream("/panel/catalogue.json"));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/") && exchange.getRequestMethod().equals("POST"))
                api(exchange, JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject());
            else if (path.equals("/player_api.php")) shortEpg(exchange, query);
            else if (path.equals("/messages")) messages(exchange, query);
            else if (path.equals("/media/tone.wav")) media(exchange, tone);
            else if (path.matches("/(live|timeshift)/.*")) stream(exchange, path.split("/"));
            else send(exchange, 404, error("Not found"));
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    /** The account of a code, or of user and pass when the code is "00000000"; else null. */
    private JsonObject account(String code, String user, String pass) {
        for (JsonElement element : catalogue.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if ("00000000".equals(code) ? text(account, "username").equals(user) && text(account, "password").equals(pass)
                    : !code.isEmpty() && text(account, "code").equals(code)) return account;
        }
        return null;
    }

    private void api(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject account = account(text(body, "code"), text(body, "user"), text(body, "pass"));
        String mode = text(body, "mode");
        if (mode.equals("login")) {
            send(exchange, 200, account == null ? login(null) : login(account));
            return;
        }
        if (account == null) {
            send(exchange, 401, error("Wrong code, user name or password"));
            return;
        }
        JsonElement value = catalogue.get(mode);
        if (value == null || mode.equals("accounts") || mode.equals("messages")) {
            send(exchange, 404, error("Unknown mode " + mode));
        } else if (value.isJsonArray()) {
            JsonArray found = new JsonArray();
            for (JsonElement item : value.getAsJsonArray()) if (matches(item.getAsJsonObject(), body)) found.add(item);
            send(exchange, 200, found);
        } else {
            for (String key : FILTERS.keySet()) {
                JsonElement item = body.has(key) ? value.getAsJsonObject().get(text(body, key)) : null;
                if (item != null) {
                    send(exchange, 200, item);
                    return;
                }
            }
            send(exchange, 404, error("Not found"));
        }
    }

    /** Whether the item has the value of each filter key that the body carries ("-1" = any). */
    private static boolean matches(JsonObject item, JsonObject body) {
        for (Map.Entry<String, String> filter : FILTERS.entrySet()) {
            String wanted = text(body, filter.getKey());
            if (body.has(filter.getKey()) && !wanted.equals("-1") && !wanted.equals(text(item, filter.getValue())))
                return false;
        }
        return true;
    }

    private JsonObject login(JsonObject account) {
        JsonObject answer = new JsonObject();
        if (account == null) {
            answer.addProperty("status", 0);
            answer.addProperty("message", "Wrong code, user name or password");
            return answer;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar expire = Calendar.getInstance();
        expire.add(Calendar.DAY_OF_YEAR, account.get("expire_in_days").getAsInt());
        answer.addProperty("status", 1);
        answer.addProperty("token", token);
        answer.addProperty("host", baseUrl());
        answer.addProperty("player_api", baseUrl() + "/player_api.php");
        answer.addProperty("epg_api", baseUrl() + "/player_api.php");
        answer.addProperty("expire", day.format(expire.getTime()));
        for (String key : new String[] {"username", "password", "user_agent", "timezone", "update_url", "apk_ver_code"})
            answer.add(key, account.get(key));
        return answer;
    }

    /**
     * The short EPG of a stream: the catalogue's daily schedule (times of day in UTC) laid on
     * yesterday, today and tomorrow, from the programme on air now on, titles in Base64.
     */
    private void shortEpg(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (account("00000000", query.get("username"), query.get("password")) == null) {
            send(exchange, 401, error("Wrong user name or password"));
            return;
        }
        if (!"get_short_epg".equals(query.get("action"))) {
            send(exchange, 400, error("Unknown action"));
            return;
        }
        long now = System.currentTimeMillis() / 1000, today = now / 86400 * 86400;
        Map<Long, JsonObject> listings = new TreeMap<>();
        for (JsonElement element : catalogue.getAsJsonArray("epg")) {
            JsonObject entry = element.getAsJsonObject();
            if (!text(entry, "stream_id").equals(query.get("stream_id"))) continue;
            long start = minutes(text(entry, "start")) * 60, stop = minutes(text(entry, "end")) * 60;
            if (stop <= start) stop += 86400;
            for (long day = today - 86400; day <= today + 86400; day += 86400) {
                if (day + stop <= now) continue;
                JsonObject listing = new JsonObject();
                listing.addProperty("stream_id", text(entry, "stream_id"));
                listing.addProperty("title", Base64.getEncoder().encodeToString(
                        text(entry, "title").getBytes(StandardCharsets.UTF_8)));
                listing.addProperty("start_timestamp", String.valueOf(day + start));
                listing.addProperty("stop_timestamp", String.valueOf(day + stop));
                listings.put(day + start, listing);
            }
        }
        JsonArray list = new JsonArray();
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 4;
        for (JsonObject listing : listings.values()) if (list.size() < limit) list.add(listing);
        JsonObject answer = new JsonObject();
        answer.add("epg_listings", list);
        send(exchange, 200, answer);
    }

    private static long minutes(String time) {
        String[] parts = time.split(":");
        return Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1]);
    }

    /** Marks the ack as read for the token and answers its next unread message, or {}. */
    private void messages(HttpExchange exchange, Map<String, String> query) throws IOException {
        String token = query.getOrDefault("token", "");
        if (!sessions.containsKey(token)) {
            send(exchange, 401, error("Unknown token"));
            return;
        }
        Set<String> read = acknowledged.computeIfAbsent(token, key -> ConcurrentHashMap.newKeySet());
        String ack = query.getOrDefault("ack", "");
        if (!ack.isEmpty()) read.add(ack);
        JsonObject answer = new JsonObject();
        for (JsonElement element : catalogue.getAsJsonArray("messages")) {
            if (read.contains(text(element.getAsJsonObject(), "id"))) continue;
            answer = element.getAsJsonObject().deepCopy();
            break;
        }
        if (!ack.isEmpty()) answer.addProperty("ack", ack);
        send(exchange, 200, answer);
    }

    /**
     * The stream and archive URLs that the app builds, /live/user/pass/id.ext and
     * /timeshift/user/pass/start/duration/id.ext, for the account's credentials: an .m3u8 is a
     * playlist of three 10 s segments beside it (n.mp3), which answer the MPEG audio segment; any
     * other extension is the tone.
     */
    private void stream(HttpExchange exchange, String[] parts) throws IOException {
        String name = parts[parts.length - 1];
        if (parts.length <= 3 || account("00000000", parts[2], parts[3]) == null)
            send(exchange, 401, error("Wrong user name or password"));
        else if (name.endsWith(".m3u8")) playlist(exchange, 3, 10);
        else if (name.endsWith(".mp3")) media(exchange, segment, "audio/mpeg");
        else media(exchange, tone);
    }

    /** An HLS media playlist of that many segments of that many seconds, 0.mp3 on, that ends. */
    private static void playlist(HttpExchange exchange, int segments, int seconds) throws IOException {
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < segments; i++)
            text.append("#EXTINF:").append(seconds).append(".0,\n").append(i).append(".mp3\n");
        media(exchange, text.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8),
                "application/vnd.apple.mpegurl");
    }

    private static void media(HttpExchange exchange, byte[] bytes) throws IOException {
        media(exchange, bytes, "audio/wav");
    }

    /** Sends the bytes, or the one range "bytes=a-b", "bytes=a-" or "bytes=-n" asked for. */
    private static void media(HttpExchange exchange, byte[] bytes, String type) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = bytes.length - 1, status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            if (bounds[0].isEmpty()) from = Math.max(0, bytes.length - Integer.parseInt(bounds[1]));
            else from = Integer.parseInt(bounds[0]);
            if (!bounds[0].isEmpty() && !bounds[1].isEmpty()) to = Math.min(to, Integer.parseInt(bounds[1]));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, to - from + 1);
        }
    }

    /** A 440 Hz tone as 16-bit mono PCM WAV. */
    private static byte[] wav(int seconds, int rate) {
        int samples = seconds * rate;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        wav.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        wav.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return wav.array();
    }

    /**
     * Silent MPEG-1 Layer III at 128 kbit/s, 44.1 kHz, stereo: frames of 417 bytes (1152 samples
     * each) whose header FF FB 90 00 is followed by zeros, as many as fill the seconds.
     */
    private static byte[] silentMp3(int seconds) {
        int frames = (int) Math.ceil(seconds * 44100 / 1152.0);
        ByteBuffer mp3 = ByteBuffer.allocate(frames * 417);
        for (int i = 0; i < frames; i++) mp3.put(i * 417, new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0});
        return mp3.array();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
