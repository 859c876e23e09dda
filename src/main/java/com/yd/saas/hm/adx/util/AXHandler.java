/*
 * Posts Runnables either to the main looper or to a single background HandlerThread created on
 * first use. Tasks on that thread therefore run one at a time in the order they were posted.
 * postMain and postWork wrap each task so that an exception is logged instead of escaping;
 * postRunnable and postDelayed post it unwrapped. Null runnables are ignored.
 */
package com.yd.saas.hm.adx.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * 主线程与工作线程 Handler
 */
public class AXHandler {



    /**
     * Bound to the main looper when the class loads, so any thread can post to it.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private AXHandler() {
        // Throwing here also blocks instantiation through reflection; the class is used only
        // statically.
        throw new RuntimeException("AXHandler constructor is private.");
    }

    /**
     * 主线程执行 runnable
     * @param runnable runnable
     */
    public static void postRunnable(Runnable runnable) {
        if (runnable == null) return;
        sMainHandler.post(runnable);
    }

    /**
     * 主线程延迟执行 runnable
     * @param runnable runnable
     * @param delayMillis 毫秒
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null) return;
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 获取主线程 Handler
     */
    public static Handler getHandler() {
        return sMainHandler;
    }


    // 主线程执行，捕获 runnable 中的异常。
    public static void postMain(final Runnable r) {
        if (r == null) return;
        try {
            sMainHandler.post(safe(r));
        } catch (Throwable t) {
            LogUtils.e(t);
        }
    }

    /**
     * 在后台工作线程中串行执行。
     */
    private static volatile Handler sWorkHandler;

    public static void postWork(final Runnable r) {
        if (r == null) return;
        try {
            workHandler().post(safe(r));
        } catch (Throwable t) {
            LogUtils.e(t);
        }
    }

    /**
     * Double-checked locking: the volatile field makes sure other threads see a fully built
     * Handler. The worker thread is started once and never quit.
     */
    private static Handler workHandler() {
        if (sWorkHandler == null) {
            synchronized (AXHandler.class) {
                if (sWorkHandler == null) {
                    HandlerThread work = new HandlerThread("adx-worker", Process.THREAD_PRIORITY_BACKGROUND);
                    work.start();
                    sWorkHandler = new Handler(work.getLooper());
                }
            }
        }
        return sWorkHandler;
    }

    /**
     * Catching Throwable around each task keeps one failing task from taking down the thread it
     * runs on; the error is only logged.
     */
    private static Runnable safe(final Runnable r) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
        };
    }
}
