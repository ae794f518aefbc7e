// Stand-in replacement for the weather server, used by the app's tests and by the launcher.
// It answers every command of the app's wire format from a data folder (cities.json, texts.json,
// media.json, files/). Answers are computed from the request: the city by geonameid or nearest
// to lat/lon, texts by language, dates relative to today in the city's time zone.
// Path /files/<name> serves dataDir/files/<name>; every other path answers the JSON envelope.
package meteostub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class MeteoServer {
    private static final DateTimeFormatter INSTANT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.US);
    private static final List<String> LANGS = List.of("de", "fr", "it");
    private static final double[] RAIN_SHARE = {0.08, 0.08, 0.10, 0.12, 0.16, 0.20, 0.14, 0.12};
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final File filesDir;
    private final JsonArray cities;
    private final JsonObject texts, media;

    /** An answer with success false; the message goes into "error". */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    private MeteoServer(File dataDir, int port) throws IOException {
        cities = read(dataDir, "cities.json").getAsJsonArray("cities");
        texts = read(dataDir, "texts.json");
        media = read(dataDir, "media.json");
        filesDir = new File(dataDir, "files");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "meteostub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static MeteoServer start(File dataDir, int port) throws IOException {
        MeteoServer server = new MeteoServer(dataDir, port);
        server.http.start();
        return server;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 1) throw new IllegalArgumentException("usage: MeteoServer <dataDir> [port]");
        MeteoServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Meteo stand-in server on http://127.0.0.1:" + server.getPort() + "/meteo");
        new CountDownLatch(1).await();
    }

    private static JsonObject read(File dir, String name) throws IOException {
        try (Reader r = Files.newBufferedReader(new File(dir, name).toPath(), UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path != null && path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            Map<String, Object> envelope;
            try {
                envelope = map("success", true, "error", null, "content", answer(query(ex.getRequestURI().getRawQuery()), host(ex)));
            } catch (RuntimeException e) {
                envelope = map("success", false, "error", e instanceof Fail ? e.getMessage() : "bad request: " + e, "content", map());
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(envelope).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, name);
        if (!f.isFile()) {
            send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + name).getBytes(UTF_8));
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream",
                Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isEmpty() ? "127.0.0.1:" + getPort() : h;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : part.substring(eq + 1), UTF_8));
        }
        return q;
    }

    private Object answer(Map<String, String> q, String host) {
        String cmd = need(q, "cmd");
        String lang = LANGS.contains(q.getOrDefault("lang", "")) ? q.get("lang") : "de";
        return switch (cmd) {
            case "forecast" -> map("forecast", forecast(cityFor(q), lang));
            case "search" -> map("addresses", search(need(q, "text"), q.getOrDefault("country", "")));
            case "astronomy" -> map("astronomies", astronomy(city(q)));
            case "bulletin" -> map("bulletin", bulletin(city(q), lang));
            case "animations", "videos" -> map("videos", videos(cmd, need(q, "country"), lang, host));
            case "webcams" -> map("webcams", webcams(city(q), lang, host));
            case "maps" -> map("maps", maps(city(q), lang, host));
            case "map" -> map("map", mapFrames(need(q, "id"), lang, host));
            case "waters" -> map("waters", waters(city(q), lang));
            case "slopes" -> map("slopes", slopes(city(q)));
            case "pollens" -> map("scales", scales(city(q), "pollens", lang, 3));
            case "pollutants" -> map("scales", scales(city(q), "pollutants", lang, 6));
            default -> throw new Fail("unknown cmd: " + cmd);
        };
    }

    private Map<String, Object> forecast(JsonObject c, String lang) {
        LocalDateTime now = LocalDateTime.now(zone(c));
        LocalDate today = now.toLocalDate();
        JsonArray symbols = symbols(lang), base = c.getAsJsonArray("days");
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < base.size(); i++) {
            JsonArray d = base.get(i).getAsJsonArray();
            int symbol = iAt(d, 0), tmin = iAt(d, 1), tmax = iAt(d, 2);
            double rain = dAt(d, 3);
            int rainProb = iAt(d, 4), wind = iAt(d, 5);
            String dir = sAt(d, 6);
            List<Object> periods = new ArrayList<>();
            for (int h = 0; h < 24; h += 3) {
                double pRain = round1(rain * RAIN_SHARE[h / 3]);
                int s = symbol >= 4 && symbol <= 6 ? (pRain >= 0.1 ? symbol : 3)
                        : symbol == 7 ? (h <= 9 ? 7 : 2)
                        : symbol == 2 ? (h >= 9 && h <= 15 ? 2 : 1) : symbol;
                int temp = temp(tmin, tmax, h);
                int mid = temp(tmin, tmax, h + 1.5), end = temp(tmin, tmax, h + 3);
                int lo = Math.min(temp, Math.min(mid, end)), hi = Math.max(temp, Math.max(mid, end));
                int pWind = round(wind * (0.7 + 0.6 * curve(h)));
                int humidity = clamp(round(95 - 35 * curve(h) + (pRain > 0 ? 5 : 0)), 30, 100);
                int felt = round(temp - (temp < 10 ? pWind * 0.15 : 0) + (temp > 26 ? (humidity - 40) * 0.1 : 0));
                int freezing = Math.max(0, round((500 + temp * 150) / 100.0) * 100);
                periods.add(map("hour", h, "symbol", s, "temp", temp, "felt", felt, "tmin", lo, "tmax", hi,
                        "windDir", dir, "wind", pWind, "gusts", round(pWind * 1.5 + (s == 6 ? 20 : 0)),
                        "freezing", freezing, "snow", Math.max(0, freezing - 300), "fog", s == 7 ? 600 : 0,
                        "rainProb", pRain > 0 ? rainProb : rainProb / 3, "rain", pRain, "humidity", humidity,
                        "reliability", Math.max(40, 95 - 5 * i - (symbol >= 4 ? 5 : 0)),
                        "pressure", round(1022 - rain * 1.5 - (symbol == 6 ? 6 : 0) + (h % 12 < 6 ? 1 : -1)),
                        "text", symbols.get(s - 1).getAsString()));
            }
            days.add(map("date", today.plusDays(i).format(DAY), "symbol", symbol, "tmin", tmin, "tmax", tmax,
                    "rain", round1(rain), "rainProb", rainProb, "wind", wind, "windDir", dir,
                    "text", symbols.get(symbol - 1).getAsString(), "periods", periods));
        }
        return map("address", address(c), "date", now.format(INSTANT), "start", today.format(DAY),
                "cumulation", 3, "winter", winter(today), "days", days);
    }

    /** 0 at 05:00 (coolest), 1 at 15:00 (warmest), cosine in between. */
    private static double curve(double h) {
        h = ((h % 24) + 24) % 24;
        if (h >= 5 && h <= 15) return (1 - Math.cos(Math.PI * (h - 5) / 10)) / 2;
        return (1 + Math.cos(Math.PI * (h > 15 ? h - 15 : h + 9) / 14)) / 2;
    }

    private static boolean winter(LocalDate d) { return d.getMonthValue() >= 11 || d.getMonthValue() <= 3; }

    private JsonArray symbols(String lang) { return texts.getAsJsonObject("symbols").getAsJsonArray(lang); }

    private static int temp(int tmin, int tmax, double h) {
        return round(tmin + (tmax - tmin) * curve(h));
    }

    private List<Object> search(String text, String country) {
        String needle = norm(text);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : cities) if (norm(str(e, "city")).contains(needle)) found.add(e.getAsJsonObject());
        found.sort(Comparator.<JsonObject>comparingInt(c -> str(c, "country").equalsIgnoreCase(country) ? 0 : 1)
                .thenComparing(c -> norm(str(c, "city"))));
        List<Object> out = new ArrayList<>();
        for (JsonObject c : found) out.add(address(c));
        return out;
    }

    private static List<Object> astronomy(JsonObject c) {
        LocalDate today = LocalDate.now(zone(c));
        double lat = Math.toRadians(c.get("lat").getAsDouble()), lon = c.get("lon").getAsDouble();
        int offset = c.get("utcOffset").getAsInt();
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            LocalDate d = today.plusDays(i);
            int n = d.getDayOfYear();
            double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (n + 10) / 365.0));
            double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
            double halfDay = 4 * Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosW))));
            double b = 2 * Math.PI * (n - 81) / 364.0;
            double eot = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
            double noon = 720 - 4 * lon - eot + offset;
            // the moon rises with the sun at new moon and ~50 minutes later each day after
            double age = ((d.toEpochDay() - LocalDate.of(2000, 1, 6).toEpochDay()) % 29.53 + 29.53) % 29.53;
            double moonrise = noon - halfDay + age * 50.5;
            out.add(map("date", d.format(DAY), "sunrise", hhmm(noon - halfDay), "sunset", hhmm(noon + halfDay),
                    "moonrise", hhmm(moonrise), "moonset", hhmm(moonrise + 745)));
        }
        return out;
    }

    private Map<String, Object> bulletin(JsonObject c, String lang) {
        String country = str(c, "country");
        JsonObject all = texts.getAsJsonObject("bulletins");
        if (!all.has(country)) throw new Fail("no bulletin for country " + country);
        JsonArray b = all.getAsJsonObject(country).getAsJsonArray(lang);
        LocalDateTime now = LocalDateTime.now(zone(c));
        int h = now.getHour();
        LocalDateTime issued = h < 6 ? now.toLocalDate().minusDays(1).atTime(18, 0)
                : now.toLocalDate().atTime(h >= 18 ? 18 : h >= 12 ? 12 : 6, 0);
        StringBuilder text = new StringBuilder(sAt(b, 1));
        for (JsonElement e : cities) {
            if (!str(e, "country").equals(country)) continue;
            JsonArray d = e.getAsJsonObject().getAsJsonArray("days").get(0).getAsJsonArray();
            text.append('\n').append(str(e, "city")).append(": ")
                    .append(symbols(lang).get(iAt(d, 0) - 1).getAsString())
                    .append(", ").append(iAt(d, 1)).append("/").append(iAt(d, 2)).append(" °C");
        }
        return map("title", sAt(b, 0), "text", text.toString(), "date", issued.format(INSTANT));
    }

    private List<Object> videos(String kind, String country, String lang, String host) {
        List<Object> out = new ArrayList<>();
        JsonObject byCountry = media.getAsJsonObject(kind);
        String key = country.toUpperCase(Locale.ROOT);
        if (!byCountry.has(key)) return out;
        for (JsonElement e : byCountry.getAsJsonArray(key)) {
            JsonArray v = e.getAsJsonArray();
            out.add(map("id", sAt(v, 0), "title", tx(v.get(1), lang), "thumbnail", url(host, sAt(v, 2)),
                    "url", url(host, sAt(v, 3)), "type", sAt(v, 4)));
        }
        return out;
    }

    private static List<Object> webcams(JsonObject c, String lang, String host) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : list(c, "webcams")) {
            JsonArray w = e.getAsJsonArray();
            String image = url(host, sAt(w, 2));
            out.add(map("id", sAt(w, 0), "title", tx(w.get(1), lang), "thumbnail", image, "url", image, "type", "image"));
        }
        return out;
    }

    private List<Object> maps(JsonObject c, String lang, String host) {
        List<Object> out = new ArrayList<>();
        for (JsonElement id : list(c, "maps")) {
            JsonObject m = media.getAsJsonObject("maps").getAsJsonObject(id.getAsString());
            out.add(map("mapid", id.getAsString(), "title", tx(m.get("title"), lang), "thumbnail", url(host, str(m, "thumb"))));
        }
        return out;
    }

    private Map<String, Object> mapFrames(String id, String lang, String host) {
        JsonObject maps = media.getAsJsonObject("maps");
        if (!maps.has(id)) throw new Fail("unknown map: " + id);
        JsonObject m = maps.getAsJsonObject(id);
        LocalDateTime now = LocalDateTime.now(ZoneOffset.ofTotalSeconds(m.get("utcOffset").getAsInt() * 60));
        LocalDateTime last = now.withSecond(0).withNano(0).withMinute(now.getMinute() / 10 * 10);
        JsonArray files = media.getAsJsonArray("frames");
        List<Object> frames = new ArrayList<>();
        for (int k = 0; k < files.size(); k++) frames.add(map("time", last.minusMinutes(10L * (files.size() - 1 - k)).format(INSTANT),
                "url", url(host, sAt(files, k))));
        return map("mapid", id, "title", tx(m.get("title"), lang), "thumbnail", url(host, str(m, "thumb")), "frames", frames);
    }

    private static List<Object> waters(JsonObject c, String lang) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : list(c, "waters")) {
            JsonArray w = e.getAsJsonArray();
            out.add(map("type", sAt(w, 0), "name", tx(w.get(1), lang), "temperature", dAt(w, 2)));
        }
        return out;
    }

    /** Slopes are open in winter only (month Nov..Mar in the city). */
    private static List<Object> slopes(JsonObject c) {
        boolean winter = winter(LocalDate.now(zone(c)));
        List<Object> out = new ArrayList<>();
        for (JsonElement e : list(c, "slopes")) {
            JsonArray sl = e.getAsJsonArray();
            out.add(map("type", sAt(sl, 0), "name", sAt(sl, 1), "open", winter ? iAt(sl, 2) : 0, "total", iAt(sl, 3)));
        }
        return out;
    }

    private List<Object> scales(JsonObject c, String kind, String lang, int max) {
        List<Object> out = new ArrayList<>();
        JsonArray names = texts.getAsJsonObject(kind).getAsJsonArray(lang);
        JsonArray levels = list(c, kind);
        for (int k = 0; k < levels.size(); k++)
            out.add(map("name", sAt(names, k), "level", clamp(iAt(levels, k), 0, max), "max", max));
        return out;
    }

    private JsonObject city(Map<String, String> q) {
        String id = need(q, "geonameid");
        for (JsonElement e : cities) if (str(e, "geonameid").equals(id)) return e.getAsJsonObject();
        throw new Fail("unknown city: " + id);
    }

    private JsonObject cityFor(Map<String, String> q) {
        if (q.containsKey("geonameid")) return city(q);
        if (!q.containsKey("lat") || !q.containsKey("lon")) throw new Fail("missing parameter: geonameid or lat/lon");
        double lat = number(q.get("lat")), lon = number(q.get("lon"));
        JsonObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (JsonElement e : cities) {
            JsonObject c = e.getAsJsonObject();
            double cLat = c.get("lat").getAsDouble();
            double dx = (c.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians((cLat + lat) / 2));
            double dist = dx * dx + (cLat - lat) * (cLat - lat);
            if (dist < bestDist) { bestDist = dist; best = c; }
        }
        return best;
    }

    private static Map<String, Object> address(JsonObject c) {
        return map("geonameid", str(c, "geonameid"), "city", str(c, "city"), "country", str(c, "country"),
                "lat", c.get("lat").getAsDouble(), "lon", c.get("lon").getAsDouble(), "utcOffset", c.get("utcOffset").getAsInt());
    }

    private static ZoneOffset zone(JsonObject c) { return ZoneOffset.ofTotalSeconds(c.get("utcOffset").getAsInt() * 60); }

    private static double number(String v) {
        try { return Double.parseDouble(v); } catch (NumberFormatException e) { throw new Fail("bad parameter: " + v); }
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) throw new Fail("missing parameter: " + key);
        return v;
    }

    private static JsonArray list(JsonObject c, String key) { return c.has(key) ? c.getAsJsonArray(key) : new JsonArray(); }

    private static String sAt(JsonArray a, int k) { return a.get(k).getAsString(); }

    private static int iAt(JsonArray a, int k) { return a.get(k).getAsInt(); }

    private static double dAt(JsonArray a, int k) { return a.get(k).getAsDouble(); }

    private static String str(JsonElement e, String key) { return e.getAsJsonObject().get(key).getAsString(); }

    /** A text that is either a plain string or an object by language. */
    private static String tx(JsonElement e, String lang) {
        if (!e.isJsonObject()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        return (o.has(lang) ? o.get(lang) : o.get("de")).getAsString();
    }

    private static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static String url(String host, String file) { return "http://" + host + "/files/" + file; }

    private static String hhmm(double minutes) {
        long m = ((Math.round(minutes) % 1440) + 1440) % 1440;
        return LocalTime.ofSecondOfDay(m * 60).format(TIME);
    }

    private static int round(double v) { return (int) Math.round(v); }

    private static double round1(double v) { return Math.round(v * 10) / 10.0; }

    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
