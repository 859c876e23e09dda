package com.yd.saas.hm.adx.util.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LimoVideoCacheTest {

    private final List<String> events = new ArrayList<>();
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void preLoadCachesVideoForThePlayerAndReportsMissingOne() throws Exception {
        // Eight bytes that only need to survive the download unchanged. They are compared byte for
        // byte.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /ad.mp4 exists. Every other path gets a 404 with no body.
            boolean found = exchange.getRequestURI().getPath().equals("/ad.mp4");
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? video.length : -1);
            if (found) exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.mp4";
        String missing = url.replace("ad.mp4", "gone.mp4");

        Context context = RuntimeEnvironment.getApplication();
        LimoVideoCache cache = LimoVideoCache.getInstance(context);
        cache.preLoad(url, "ad.mp4", (isSuccess, e) -> events.add("cached " + isSuccess + " " + e));
        // The preload callback arrives through the main looper, so waiting must idle it.
        awaitEvents(1);
        assertEquals(List.of("cached true null"), events);
        // The cache URL is a file URI whose path holds exactly the downloaded bytes.
        String cacheUrl = cache.getCacheUrl(url);
        assertArrayEquals(video, Files.readAllBytes(new File(Uri.parse(cacheUrl).getPath()).toPath()));

        // The player is given the remote URL and plays the cached file: only the file is known
        // to the shadow player, so preparing the remote URL would fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(cacheUrl)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        LimoVideoPlayerView player = new LimoVideoPlayerView(context, null);
        player.setVideoCache(cache);
        player.setDataSource(Uri.parse(url), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // 3000 ms comes from the media info registered for the cached file, which shows the player
        // used that file.
        assertEquals(3000, player.getDuration());

        events.clear();
        cache.preLoad(missing, "gone.mp4", (isSuccess, e) -> events.add("cached " + isSuccess + " " + (e != null)));
        awaitEvents(1);
        assertEquals(List.of("cached false true"), events);
        // After a failed preload, getCacheUrl returns the remote URL unchanged.
        assertEquals(missing, cache.getCacheUrl(missing));
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Gives up quietly after about 5 s (500 × 10 ms). The caller's assertion then reports the
        // missing events.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
