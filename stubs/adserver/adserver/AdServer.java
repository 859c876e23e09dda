// Stand-in for the SDK's ad server (test sources): a JDK HttpServer on 127.0.0.1 that answers the
// config request, the event-log upload and the ad request (from ads.json, by ad unit and format),
// serves generated placeholder creatives and the tracker URLs it hands out, decrypts and encrypts
// bodies with the SDK's own AesUtil and key literal, and records what it received (path and
// decrypted body, or the query of a GET) so that tests and the example can read it.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.yd.saas.hm.adx.util.AesUtil;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

public final class AdServer {

    /** The key literal the SDK encrypts with (AdxHttpUtils, LMHttpUtil). */
    public static final String KEY = "YOUR_AES_KEY";
    static final String DIR = "stubs/adserver/adserver/";
    /** The host that ads.json uses for the server's own URLs; answers carry url() instead. */
    static final String PLACEHOLDER = "http://adserver.placeholder/";
    /** A 1x1 grey PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==";
    /** The start of an MP4 (an ftyp box and an empty mdat box): a placeholder video file. */
    private static final String MP4 = "AAAAGGZ0eXBpc29tAAACAGlzb21tcDQxAAAACG1kYXQ=";

    private static AdServer instance;

    private final HttpServer server;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final Map<String, int[]> faults = new ConcurrentHashMap<>();
    private volatile String config;

    /** The one server of this process (class loader), started on first use. */
    public static synchronized AdServer get() {
        if (instance == null) {
            instance = new AdServer();
        }
        return instance;
    }

    private AdServer() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "adserver");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Decrypted bodies received on a path such as "api/adx/reportLog", oldest first. */
    public List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** Forgets what was received, the faults and a swapped config. */
    public void clear() {
        received.clear();
        faults.clear();
        config = null;
    }

    /** Answers the config request with this data object (JSON) instead of config.json's. */
    public void setConfig(String dataJson) {
        config = dataJson;
    }

    /** Requests on the path wait delayMs, then get this HTTP status (200: the normal answer). */
    public void setFault(String path, int status, long delayMs) {
        faults.put(path, new int[]{status, (int) delayMs});
    }

    /** True once some body received on the path contains the text; waits up to timeoutMs. */
    public boolean await(String path, String text, long timeoutMs) {
        return waitFor(() -> received(path).stream().anyMatch(b -> b.contains(text)), timeoutMs);
    }

    /** Polls the condition, running the main looper's due tasks in between (Robolectric). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("POST".equals(ex.getRequestMethod())) {
            body = AesUtil.decrypt(body, KEY);
        } else if (ex.getRequestURI().getQuery() != null) {
            body = ex.getRequestURI().getQuery();
        }
        received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(body);
        int[] fault = faults.get(path);
        if (fault != null) {
            sleep(fault[1]);
            if (fault[0] != 200) {
                reply(ex, fault[0], new byte[0]);
                return;
            }
        }
        switch (path) {
            case "api/adx/config":
                String data = config != null ? config : read("config.json");
                reply(ex, 200, encrypt("{\"code\":200,\"data\":" + data + "}"));
                break;
            case "api/adx/reportLog":
                reply(ex, 200, encrypt("{\"code\":200,\"data\":\"ok\"}"));
                break;
            case "api/adx/server":
                reply(ex, 200, encrypt(answerAd(JsonParser.parseString(body).getAsJsonObject())));
                break;
            case "creative/image.png":
            case "creative/icon.png":
                reply(ex, 200, Base64.getDecoder().decode(PNG));
                break;
            case "creative/video.mp4":
                reply(ex, 200, Base64.getDecoder().decode(MP4));
                break;
            case "creative/app.apk":
                // The build's own resource package (a zip with a binary manifest) passes the SDK's APK check.
                reply(ex, 200, Files.readAllBytes(Paths.get("target/res/resources.ap_")));
                break;
            case "landing":
                reply(ex, 200, "<html><body>Stand-in landing page</body></html>".getBytes(StandardCharsets.UTF_8));
                break;
            default:
                reply(ex, path.startsWith("track/") ? 200 : 404, new byte[0]);
        }
    }

    /** {"rid": ..., "ad": {...}} for the first ad of the unit (and format, unless the ad's is 0); no "ad" when none. */
    private String answerAd(JsonObject request) throws IOException {
        JsonObject zone = request.getAsJsonObject("zone");
        JsonObject reply = new JsonObject();
        reply.addProperty("rid", UUID.randomUUID().toString());
        JsonArray ads = JsonParser.parseString(read("ads.json").replace(PLACEHOLDER, url())).getAsJsonArray();
        for (JsonElement e : ads) {
            JsonObject ad = e.getAsJsonObject();
            int format = ad.get("format").getAsInt();
            if (ad.get("unit").getAsString().equals(zone.get("id").getAsString())
                    && (format == 0 || format == zone.get("ad_format").getAsInt())) {
                reply.add("ad", ad.get("ad"));
                break;
            }
        }
        return reply.toString();
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DIR + name)), StandardCharsets.UTF_8);
    }

    private static byte[] encrypt(String json) {
        return AesUtil.encrypt(json, KEY).getBytes(StandardCharsets.UTF_8);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
