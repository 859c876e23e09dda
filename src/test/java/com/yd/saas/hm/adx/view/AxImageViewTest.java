package com.yd.saas.hm.adx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yd.saas.hm.adx.util.sketch.SketchManager;
import com.yd.saas.hm.adx.util.sketch.request.CancelCause;
import com.yd.saas.hm.adx.util.sketch.request.DisplayListener;
import com.yd.saas.hm.adx.util.sketch.request.FailedCause;
import com.yd.saas.hm.adx.util.sketch.request.ImageFrom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AxImageViewTest {

    private final List<String> events = new ArrayList<>();
    private Bitmap delivered;
    private HttpServer server;

    @After
    public void stopServer() {
        // Zero delay: the server stops at once, leaving the port free for the next test.
        server.stop(0);
    }

    @Test
    public void showsCreativeFromServerAndReportsMissingOne() throws Exception {
        // 6×4 red image; pixel (5, 3) read below is its bottom-right corner.
        Bitmap creative = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        creative.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        creative.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/creative.png");
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // For the 404 a length of -1 means no body is sent. The PNG content type is set either
            // way.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        Context context = RuntimeEnvironment.getApplication();
        // Sketch is configured before any AxImageView displays an image.
        SketchManager.initConfig(context, true);
        AxImageView view = new AxImageView(context, null);
        view.setDisplayListener(new DisplayListener() {
            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onCompleted(Bitmap bitmap, ImageFrom imageFrom, String mimeType) {
                delivered = bitmap;
                events.add("completed " + imageFrom);
            }

            @Override
            public void onFailed(FailedCause failedCause) {
                events.add("failed " + failedCause);
            }

            @Override
            public void onCanceled(CancelCause cancelCause) {
                events.add("canceled " + cancelCause);
            }
        });

        view.displayImage(base + "/creative.png");
        // The download runs off the main looper, so the listener's events are polled for.
        awaitEvents(2);
        assertEquals(List.of("started", "completed NETWORK"), events);
        // The view shows the very bitmap handed to onCompleted, not a copy.
        assertSame(delivered, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals(Color.RED, delivered.getPixel(5, 3));

        // 404: the listener is told the load failed.
        events.clear();
        view.displayImage(base + "/missing.png");
        awaitEvents(2);
        assertEquals(List.of("started", "failed DOWNLOAD_FAIL"), events);
    }

    private void awaitEvents(int count) throws InterruptedException {
        // At most 500 passes of 10 ms, about 5 s. Each pass runs callbacks posted to the main
        // looper.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
