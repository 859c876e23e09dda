package com.yd.saas.hm.adx.util;

import android.net.Uri;

/**
 * 视频缓存文件名
 */
public class VideoUtils {

    /**
     * The last path segment of the url when it looks like a file name (has an extension), such as
     * "a.mp4" for "https://x/v/a.mp4?t=1"; otherwise the MD5 of the whole url.
     */
    public static String getVideoNameOrMd5(String url) {
        try {
            String name = Uri.parse(url).getLastPathSegment();
            // The dot must be neither first nor last, so ".mp4" and "a." fall back to the MD5.
            if (name != null && name.lastIndexOf('.') > 0 && name.lastIndexOf('.') < name.length() - 1) {
                return name;
            }
        } catch (Exception e) {
            LogUtils.w("getVideoNameOrMd5 failed: " + e);
        }
        // Two different urls with the same file name map to the same cache name.
        return MD5Utils.getMD5str(url);
    }
}
