// Stand-in for the SDK's ad server (test sources): a JDK HttpServer on 127.0.0.1 that answers the
// config request and the event-log upload, decrypting and encrypting bodies with the SDK's own
// AesUtil and key literal, and records what it received so that tests and the example can read it.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yd.saas.hm.adx.util.AesUtil;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

public final class AdServer {

    /** The key literal the SDK encrypts with (AdxHttpUtils, LMHttpUtil). */
    public static final String KEY = "YOUR_AES_KEY";
    static final String DIR = "stubs/adserver/adserver/";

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
            default:
                reply(ex, 404, new byte[0]);
        }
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
