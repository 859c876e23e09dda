package com.yd.saas.hm.adx.core.download;

import android.content.Context;

/**
 * 下载策略接口（仅 internal/system）
 * <p>
 * 降级逻辑由 AdDownloadManager.handleDownloadFailure() 统一处理，策略实现无需感知降级。
 * <p>
 * AdDownloadManager 负责 dispatchOnMain 切主线程。
 */
interface DownloadStrategy {

    /**
     * 启动下载
     */
    void start(Context applicationContext, DownloadTask task, String targetPath, InternalCallback callback);

    /**
     * 取消下载
     */
    void cancel(DownloadTask task);

    /**
     * 策略内部回调（AdDownloadManager 内部监听）
     */
    interface InternalCallback {
        /**
         * These may be called on any thread. The manager checks task.cancelled in each one and
         * moves listener calls to the main thread.
         */
        void onStart(DownloadTask task);
        void onProgress(DownloadTask task, int progress, long downloaded, long total);
        void onComplete(DownloadTask task, String filePath);
        void onError(DownloadTask task, Exception e);
    }
}
