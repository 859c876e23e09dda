package com.yd.saas.hm.adx.sdk.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 线程池与主线程调度
 */
public class ThreadBridge {

    /**
     * Config requests and tracker pings.
     */
    private static final ExecutorService HTTP_POOL = Executors.newFixedThreadPool(4, factory("adx-http"));
    /**
     * Log uploads, one at a time.
     */
    private static final ExecutorService HTTP_REPORT_POOL = Executors.newSingleThreadExecutor(factory("adx-report"));
    /**
     * A single thread, so parse tasks run one at a time in submit order.
     */
    private static final ExecutorService JSON_PARSE_POOL = Executors.newSingleThreadExecutor(factory("adx-json"));

    /**
     * The one main-thread handler: runOnUiThread and runOnUiThreadDelayed post here, so
     * removeCallbacks on it cancels what they posted.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static ExecutorService getHttpPool() {
        return HTTP_POOL;
    }

    public static ExecutorService getHttpReportPool() {
        return HTTP_REPORT_POOL;
    }

    public static ExecutorService getJsonParsePool() {
        return JSON_PARSE_POOL;
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to the main handler. The tag is
     * the message token.
     */
    public static void runOnUiThread(String tag, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // postAtTime at the current uptime runs as soon as a plain post would, but it carries
            // the tag as a token. Work run inline above cannot be cancelled this way.
            MAIN_HANDLER.postAtTime(runnable, tag, SystemClock.uptimeMillis());
        }
    }

    public static void runOnUiThreadDelayed(String tag, Runnable runnable, long delayMillis) {
        // Always posts, even on the main thread. Uptime does not count deep sleep, so a 500 ms
        // delay can run later by wall clock.
        MAIN_HANDLER.postAtTime(runnable, tag, SystemClock.uptimeMillis() + delayMillis);
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are numbered per pool, e.g. adx-http-1 to adx-http-4.
                Thread thread = new Thread(r, name + "-" + count.getAndIncrement());
                // Daemon threads, so idle pool threads do not keep the process's VM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
