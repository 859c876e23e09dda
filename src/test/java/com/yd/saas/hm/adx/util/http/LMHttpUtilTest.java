package com.yd.saas.hm.adx.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yd.saas.hm.adx.util.AesUtil;
import com.yd.saas.hm.adx.util.http.download.DownloadListener;
import com.yd.saas.hm.adx.util.http.rest.Response;
import com.yd.saas.hm.adx.util.http.tools.IOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class LMHttpUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Handlers run on server threads, not the test thread, hence a concurrent map.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private final CountDownLatch tracked = new CountDownLatch(1);
    private final byte[] apk = new byte[100_000];
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Bytes follow i mod 256, so a dropped or reordered chunk fails the array compare.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        // Port 0 binds any free port. base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/adx/server", ex -> {
            received.put("method", ex.getRequestMethod());
            received.put("body", new String(IOUtils.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8));
            NoHttpTest.reply(ex, 200, "ad-reply");
        });
        server.createContext("/track", ex -> {
            received.put("ua", ex.getRequestHeaders().getFirst("User-Agent"));
            received.put("query", ex.getRequestURI().getQuery());
            NoHttpTest.reply(ex, 200, "");
            // The latch is released only after the header and query are stored, so await() sees
            // both.
            tracked.countDown();
        });
        server.createContext("/file.apk", ex -> {
            // A fixed length sends Content-Length, which the downloader reports as allCount.
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void adRequestPostsTheEncryptedBodyAndAnswersOnTheMainThread() throws InterruptedException {
        List<String> replies = new ArrayList<>();
        LMHttpUtil.requestAdServer(base + "/api/adx/server", "{\"id\":\"r1\"}", new HttpListener<String>() {
            @Override
            public void onSuccess(int what, Response<String> response) {
                // Records whether the callback ran on the main looper, together with the body.
                replies.add((Looper.myLooper() == Looper.getMainLooper()) + " " + response.get());
            }

            @Override
            public void onFailure(int what, Response<String> response) {
                replies.add("failure " + response.getException());
            }
        });
        assertTrue(AdServer.waitFor(() -> !replies.isEmpty(), 5000));
        assertEquals("true ad-reply", replies.get(0));
        assertEquals("POST", received.get("method"));
        // The server receives the body AES-encrypted with this key. Decrypting it must restore the
        // original JSON.
        assertEquals("{\"id\":\"r1\"}", AesUtil.decrypt(received.get("body"), "YOUR_AES_KEY"));
    }

    @Test
    public void trackerIsFetchedWithTheUserAgent() throws InterruptedException {
        LMHttpUtil.adMonitoring(base + "/track?e=imp", "TestUA/1.0");
        assertTrue(tracked.await(5, TimeUnit.SECONDS));
        assertEquals("TestUA/1.0", received.get("ua"));
        assertEquals("e=imp", received.get("query"));
    }

    @Test
    public void downloadReportsProgressWithTheTotalAndSavesTheFile() throws Exception {
        // The folder ends in "/". The saved path must equal folder plus file name.
        String folder = tmp.getRoot().getAbsolutePath() + "/apk/";
        List<long[]> progress = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        LMHttpUtil.downloadFile(base + "/file.apk", folder, "a.apk", true, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int percent, long fileCount, long allCount) {
                progress.add(new long[]{percent, fileCount, allCount});
            }

            @Override
            public void onFinish(int what, String filePath) {
                finished.add(filePath);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                finished.add("error " + exception);
            }

            @Override
            public void onCancel(int what) {
            }
        });
        assertTrue(AdServer.waitFor(() -> !finished.isEmpty(), 5000));
        assertEquals(new File(folder, "a.apk").getAbsolutePath(), finished.get(0));
        assertArrayEquals(apk, Files.readAllBytes(new File(finished.get(0)).toPath()));
        // The final report is complete, with both counts equal to the size: {100, 100000, 100000}.
        assertArrayEquals(new long[]{100, apk.length, apk.length}, progress.get(progress.size() - 1));
        // The first report comes before completion, so progress is delivered in steps, not only at
        // the end.
        assertTrue(progress.get(0)[0] < 100);
    }
}
