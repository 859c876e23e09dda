package com.yd.saas.hm.adx.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yd.saas.hm.adx.util.http.rest.Request;
import com.yd.saas.hm.adx.util.http.rest.Response;
import com.yd.saas.hm.adx.util.http.rest.StringRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NoHttpTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /set answers a redirect to /echo that sets a cookie; /echo answers the Cookie header it got
        server.createContext("/set", ex -> {
            // Path=/ makes the cookie apply to /echo, the redirect target.
            ex.getResponseHeaders().add("Set-Cookie", "sid=1; Path=/");
            ex.getResponseHeaders().add("Location", "/echo");
            reply(ex, 302, "");
        });
        server.createContext("/echo", ex -> {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            // An empty body means no cookie was sent, which the tests compare against "".
            reply(ex, 200, cookie == null ? "" : cookie);
        });
        server.createContext("/fail", ex -> reply(ex, 500, "err"));
        server.createContext("/slow", ex -> {
            try {
                // 1500 ms is well over the 300 ms read timeout set in the timeout test.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, "late");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // For HttpServer, -1 means no body, while 0 would switch to chunked encoding.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Queues the request and runs the main looper until its result arrives; true when onSuccess. */
    static boolean run(Request<String> request, AtomicReference<Response<String>> result) throws InterruptedException {
        // Stays null until either callback fires. The polling loop ends on the first non-null
        // value.
        AtomicReference<Boolean> success = new AtomicReference<>();
        NoHttp.getRequestQueueInstance().add(0, request, new HttpListener<String>() {
            @Override
            public void onSuccess(int what, Response<String> response) {
                result.set(response);
                success.set(true);
            }

            @Override
            public void onFailure(int what, Response<String> response) {
                result.set(response);
                success.set(false);
            }
        });
        // Results are delivered through the main looper, so it is idled between sleeps, for about
        // 5 s at most (500 × 10 ms). If nothing arrives, unboxing the null fails the test.
        for (int i = 0; i < 500 && success.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return success.get();
    }

    private String cookieSentAfterRedirect(boolean noCookie, boolean clearParentCookie) throws InterruptedException {
        StringRequest request = NoHttp.createStringRequest(base + "/set");
        if (noCookie) {
            request.setNoCookie(true);
            request.setClearParentCookie(clearParentCookie);
        }
        AtomicReference<Response<String>> result = new AtomicReference<>();
        assertTrue(run(request, result));
        return result.get().get();
    }

    @Test
    public void cookiesFollowTheStoreOrOnlyTheRedirectChain() throws InterruptedException {
        // All three calls share one cookie store, so their order matters: the first fills the
        // store that the second must ignore.
        NoHttp.initialize(RuntimeEnvironment.getApplication());
        // the shared store keeps the cookie set by the redirect and sends it to the next hop
        assertEquals("sid=1", cookieSentAfterRedirect(false, false));
        // a cookie-less request neither reads the store nor gets the parent's cookie when told to clear it
        assertEquals("", cookieSentAfterRedirect(true, true));
        // without clearing, the parent's cookie goes on along that request's own redirect chain
        assertEquals("sid=1", cookieSentAfterRedirect(true, false));
    }

    @Test
    public void errorCodeAndTimeoutGoToOnFailure() throws InterruptedException {
        AtomicReference<Response<String>> result = new AtomicReference<>();
        // An HTTP 500 goes to onFailure, but the response code and body are still available.
        assertEquals(false, run(NoHttp.createStringRequest(base + "/fail"), result));
        assertEquals(500, result.get().responseCode());
        assertEquals("err", result.get().get());

        Request<String> slow = NoHttp.createAdServerRequest(base + "/slow");
        slow.setReadTimeout(300);
        // The timeout surfaces as onFailure carrying the SocketTimeoutException.
        assertEquals(false, run(slow, result));
        assertTrue(result.get().getException() instanceof SocketTimeoutException);
    }
}
