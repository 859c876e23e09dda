/*
 * Downloads the bean's url with LMHttpUtil into the directory and file name taken from targetPath,
 * and forwards start, progress, finish and error events to the InternalCallback. Each forwarded
 * event first checks task.cancelled, so once cancel sets it the callback hears nothing more. The
 * path passed to onComplete is the one the library reports, not targetPath.
 */
package com.yd.saas.hm.adx.core.download;

import android.content.Context;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.http.Headers;
import com.yd.saas.hm.adx.util.http.LMHttpUtil;
import com.yd.saas.hm.adx.util.http.download.DownloadListener;

import java.io.File;

/**
 * 内部下载实现。
 *
 * - 依赖：LMHttpUtil.downloadFile
 * - 输出：targetPath 指向的本地文件
 */
class InternalDownloadStrategy implements DownloadStrategy {

    private static final String TAG = "AdDownload";

    @Override
    public void start(Context context, DownloadTask task, String targetPath, InternalCallback callback) {
        File targetFile = new File(targetPath);
        String parent = targetFile.getParent();
        String fileName = targetFile.getName();
        // A bare name such as "app.apk" has no parent directory, so the download fails before any
        // request is made.
        if (parent == null) {
            // targetPath 异常（不含父目录），直接失败
            callback.onError(task, new IllegalStateException("Invalid target path: " + targetPath));
            return;
        }
        // 目录以 "/" 结尾，保证拼接 fileName 时路径正确
        if (!parent.endsWith("/")) {
            parent = parent + "/";
        }

        // Example: "/data/dl/app.apk" reaches this call as the directory "/data/dl/" and the file
        // name "app.apk".
        LMHttpUtil.downloadFile(task.bean.url, parent, fileName, true, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                if (task.cancelled) return;
                callback.onStart(task);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long allCount) {
                if (task.cancelled) return;
                callback.onProgress(task, progress, fileCount, allCount);
            }

            @Override
            public void onFinish(int what, String filePath) {
                if (task.cancelled) return;
                // This filePath is the path the library reports.
                callback.onComplete(task, filePath);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                if (task.cancelled) return;
                // 内部 HTTP 下载失败时主动记一条错误日志，便于排查
                LogUtils.e(TAG, "download error: " + (exception == null ? "unknown" : exception.getMessage()));
                callback.onError(task, exception);
            }

            @Override
            public void onCancel(int what) {
                // 不处理
            }
        });
    }

    /**
     * cancelled is volatile, so this write is visible to the listener callbacks on whichever
     * thread the library runs them.
     */
    @Override
    public void cancel(DownloadTask task) {
        // 仅标记 cancelled，之后的回调会被丢弃
        task.cancelled = true;
    }
}
