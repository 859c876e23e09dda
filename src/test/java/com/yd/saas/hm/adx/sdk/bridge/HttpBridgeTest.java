package com.yd.saas.hm.adx.sdk.bridge;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yd.saas.hm.adx.model.config.LIMOConfigResponseModel;
import com.yd.saas.hm.adx.util.http.tools.IOUtils;
import com.yd.saas.hm.media.model.BaseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpBridgeTest {

    /** Encodes by reversing the text, so the test sees that both directions go through it. */
    private static final BridgeHttpInterceptor REVERSE = new BridgeHttpInterceptor() {
        @Override
        public byte[] onEncryption(String input) {
            return reverse(input).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public String onDecryption(String input) {
            return reverse(input);
        }

        @Override
        public Map<String, String> getHeader() {
            return Collections.singletonMap("appId", "a1");
        }
    };

    /**
     * Handlers run on the server's threads, so the results need a concurrent map.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    private HttpServer server;
    private String base;

    private static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", ex -> {
            // Reversing the body again recovers what the client had in plain text before encoding.
            received.put("body", reverse(new String(IOUtils.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8)));
            received.put("appId", ex.getRequestHeaders().getFirst("appId"));
            // The reply is reversed so the interceptor's onDecryption turns it back into JSON.
            reply(ex, 200, reverse("{\"code\":200,\"data\":{\"configURL\":\"http://c/\",\"threadSize\":4}}"));
        });
        // A non-JSON 503 body: the failure must carry the HTTP code without parsing the body.
        server.createContext("/down", ex -> reply(ex, 503, "busy"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The bridge runs its requests on this pool.
        pool.shutdownNow();
    }

    private String request(String path) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        // The params map is sent as the JSON body, while the interceptor supplies the appId
        // header.
        HttpBridge.request(pool, base + path, Collections.singletonMap("appId", "a1"), LIMOConfigResponseModel.class,
                new BridgeHttpCallback<BaseBean<LIMOConfigResponseModel>>() {
                    @Override
                    public void onSuccess(BaseBean<LIMOConfigResponseModel> response) {
                        result.complete(response.getCode() + " " + response.getData().getConfigURL()
                                + " " + response.getData().getThreadSize());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        result.complete("failure " + code);
                    }
                }, 2000, 2000, REVERSE);
        // This waits at most 5 s, longer than the 2000 ms values passed.
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void bodyAndReplyGoThroughTheInterceptorAndParseIntoTheDataClass() throws Exception {
        assertEquals("200 http://c/ 4", request("/config"));
        // The single params entry arrives as a JSON object once decoded.
        assertEquals("{\"appId\":\"a1\"}", received.get("body"));
        assertEquals("a1", received.get("appId"));
    }

    @Test
    public void nonOkReplyIsAFailureWithItsCode() throws Exception {
        assertEquals("failure 503", request("/down"));
    }
}
