package com.yd.saas.hm.adx.util.sketch;

import android.content.Context;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.MD5Utils;

import java.io.File;

/**
 * 图片加载配置：磁盘缓存目录和调试日志
 */
public class SketchManager {
    private static final String TAG = "Sketch";

    // 未初始化时不使用磁盘缓存
    private static volatile File sDiskCacheDir;
    private static volatile boolean sDebug;

    /**
     * Debug is set before the directory is chosen so the log below sees it. If the directory
     * cannot be used, any earlier one is kept; on first call it stays null.
     */
    public static void initConfig(Context context, boolean isDebug) {
        sDebug = isDebug;
        File dir = new File(context.getApplicationContext().getCacheDir(), "sketch");
        if (dir.isDirectory() || dir.mkdirs()) {
            sDiskCacheDir = dir;
        }
        if (isDebug) {
            LogUtils.d(TAG, "initConfig, disk cache: " + sDiskCacheDir);
        }
    }

    /**
     * 图片的磁盘缓存文件，以地址的 MD5 为文件名；未初始化时返回 null
     */
    static File getDiskCacheFile(String uri) {
        // Reads the volatile field once so the check and the use see the same value.
        File dir = sDiskCacheDir;
        return dir == null ? null : new File(dir, MD5Utils.getMD5str(uri));
    }

    static boolean isDebug() {
        return sDebug;
    }
}
