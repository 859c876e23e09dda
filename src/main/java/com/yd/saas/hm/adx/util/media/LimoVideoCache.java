package com.yd.saas.hm.adx.util.media;

import android.content.Context;
import android.net.Uri;

import com.yd.saas.hm.adx.util.AXHandler;
import com.yd.saas.hm.adx.util.media.cache.preload.PreloadTaskRunnable;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频缓存：预加载把视频下载到应用缓存目录，播放时有完整的本地文件就播本地文件
 */
public class LimoVideoCache {
    /**
     * Volatile so the double-checked lock below never hands out a partly built instance.
     */
    private static volatile LimoVideoCache sInstance;

    private final File cacheDir;
    // 预加载逐个执行，同一地址不会同时下载
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // 地址 -> 已下载完成的缓存文件
    private final Map<String, File> cachedFiles = new ConcurrentHashMap<>();

    private LimoVideoCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "limo_video");
    }

    public static LimoVideoCache getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LimoVideoCache.class) {
                if (sInstance == null) {
                    // Keeps the application context, so no Activity is held by the singleton.
                    sInstance = new LimoVideoCache(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 下载视频到缓存目录下的 fileName；已缓存时直接成功。结果在主线程回调。
     */
    public void preLoad(final String url, String fileName, final PreloadTaskRunnable.PreloadTaskCallback callback) {
        // Checked on the caller's thread. Two calls for the same url before the first finishes
        // both download, one after the other, into the same file.
        if (getCachedFile(url) != null) {
            // Posted rather than called inline, so the callback always arrives later on the main
            // thread.
            AXHandler.postMain(() -> callback.onFinish(true, null));
            return;
        }
        final File file = new File(cacheDir, fileName);
        // This callback runs on the executor thread. cachedFiles is a concurrent map for that
        // reason.
        executor.execute(new PreloadTaskRunnable(url, file, (isSuccess, e) -> {
            if (isSuccess) {
                // 同名文件已换成这个地址的内容
                cachedFiles.values().removeIf(file::equals);
                cachedFiles.put(url, file);
            }
            AXHandler.postMain(() -> callback.onFinish(isSuccess, e));
        }));
    }

    /**
     * 已缓存时返回本地文件的 file:// 地址，否则返回原地址
     */
    public String getCacheUrl(String url) {
        File file = getCachedFile(url);
        return file != null ? Uri.fromFile(file).toString() : url;
    }

    private File getCachedFile(String url) {
        File file = cachedFiles.get(url);
        // 缓存目录可能被系统清理
        return file != null && file.isFile() ? file : null;
    }
}
