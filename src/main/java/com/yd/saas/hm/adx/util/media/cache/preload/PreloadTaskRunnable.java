package com.yd.saas.hm.adx.util.media.cache.preload;

import com.yd.saas.hm.adx.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频预加载任务：把视频完整下载到缓存文件，结束后回调结果（在执行任务的线程上）
 */
public class PreloadTaskRunnable implements Runnable {
    /**
     * Timeouts are in milliseconds: 10 s to connect, 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private final String url;
    private final File cacheFile;
    private final PreloadTaskCallback callback;

    public PreloadTaskRunnable(String url, File cacheFile, PreloadTaskCallback callback) {
        this.url = url;
        this.cacheFile = cacheFile;
        this.callback = callback;
    }

    @Override
    public void run() {
        Exception error = null;
        // 先下载到临时文件，完成后改名，缓存文件存在即是完整的
        File tmp = new File(cacheFile.getPath() + ".download");
        HttpURLConnection connection = null;
        try {
            // mkdirs failure is not checked here. It surfaces when the temp file is opened.
            cacheFile.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int code = connection.getResponseCode();
            // Only 200 counts as success. Any other code, 206 included, fails the preload.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ": " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // The cache file appears only after a complete copy. A failed rename leaves it absent.
            if (!tmp.renameTo(cacheFile)) {
                throw new IOException("rename failed: " + cacheFile);
            }
            LogUtils.d("视频预加载完成: " + url);
        } catch (Exception e) {
            LogUtils.w("视频预加载失败: " + url, e);
            // Removes a partial temp file, so the next attempt starts from empty.
            tmp.delete();
            error = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Called exactly once, after disconnect, on the thread that ran the task.
        callback.onFinish(error == null, error);
    }

    public interface PreloadTaskCallback {
        void onFinish(boolean isSuccess, Exception e);
    }
}
