package com.yd.saas.hm.adx.core.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.file.FileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * APK 缓存检查
 */
public class DownloadCache {

    private static final String TAG = "DownloadCache";

    /**
     * 检查缓存 APK 是否存在且有效
     * <p>
     * 文件存在且 PackageManager 能解析 → 有效；无效缓存会被删除。
     *
     * @return 有效缓存返回 filePath，无效返回 null
     */
    public static String getCachedApk(Context context, String url) {
        // Uses the same URL-to-path mapping as the download target, so a finished download becomes
        // the next call's cache hit.
        String filePath = getTargetPath(context, url);
        if (filePath == null) {
            return null;
        }

        // 检查文件是否存在 + 校验 APK 完整性
        File file = new File(filePath);
        // A missing file is a plain miss and is not logged.
        if (!file.exists()) {
            return null;
        }

        if (!validateApk(context, filePath)) {
            // An unparsable file, such as a truncated download, is deleted so the next download
            // writes a fresh one, and the delete result is not checked.
            file.delete();
            LogUtils.w(TAG, "getCachedApk: invalid cache deleted | path=" + filePath);
            return null;
        }

        LogUtils.d(TAG, "getCachedApk: cache hit | path=" + filePath);
        return filePath;
    }

    /**
     * 校验 APK 文件完整性
     * <p>
     * 调用方：getCachedApk() 内部、AdDownloadManager 下载完成回调
     * <p>
     * <b>content:// URI</b>：不做文件校验，直接视为有效。
     * <p>
     * <b>非 .apk 文件名或不存在的文件</b>：直接返回 false。
     *
     * @param filePath  File 路径或 content:// URI
     * @return true 表示 APK 有效
     */
    public static boolean validateApk(Context context, String filePath) {
        // Null means no path, which counts as invalid.
        if (filePath == null) return false;

        // content:// URI：跳过文件校验
        if (filePath.startsWith("content://")) {
            LogUtils.d(TAG, "validateApk: content:// URI, skip file validation | uri=" + filePath);
            return true;
        }

        // A path that does not exist or does not end in .apk returns false on the next line
        // without deleting anything.
        File file = new File(filePath);
        // filePath 未指向可校验的 APK（文件不存在或后缀非 .apk）：返回 false
        // 由调用方决定是否即刻删除
        if (!file.exists() || !filePath.endsWith(".apk")) return false;

        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 ask only for basic package info, and a null result means the archive could
            // not be parsed.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
            if (packageInfo != null) {
                LogUtils.d(TAG, "validateApk: valid | pkg=" + packageInfo.packageName + " | version=" + packageInfo.versionName + " | size=" + file.length());
                return true;
            }
            LogUtils.e(TAG, "validateApk: packageInfo is null | path=" + filePath + " | size=" + file.length());
            return false;
        } catch (Exception e) {
            // Parse exceptions are logged and treated the same as an unparsable file.
            LogUtils.e(TAG, "validateApk: exception | " + e.getMessage());
            return false;
        }
    }

    /**
     * 从 APK 文件路径提取包名
     *
     * @param context 上下文
     * @param filePath  APK 文件路径或 content:// URI
     * @return 包名，提取失败返回 null
     */
    public static String extractPackageName(Context context, String filePath) {
        // Null returns null, which callers treat as nothing extracted.
        if (filePath == null) return null;

        // content:// URI：使用 ContentResolver 读取文件流，解析包名
        if (filePath.startsWith("content://")) {
            return extractPackageNameFromContentUri(context, filePath);
        }

        // File 路径：直接使用 PackageManager 解析
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
            // A parsed archive with a null or empty package name is treated the same as a parse
            // failure.
            if (info != null && info.packageName != null && !info.packageName.isEmpty()) {
                LogUtils.d(TAG, "extractPackageName: " + info.packageName + " from " + filePath);
                return info.packageName;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "extractPackageName failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * 从 content:// URI 提取包名
     * <p>
     * 通过 ContentResolver.openInputStream() 读取文件，写入 App 缓存目录临时文件，
     * 使用 PackageManager.getPackageArchiveInfo() 解析包名，完成后删除临时文件。
     *
     * @param context   上下文
     * @param contentUri  content:// URI 字符串
     * @return 包名，提取失败返回 null
     */
    private static String extractPackageNameFromContentUri(Context context, String contentUri) {
        InputStream is = null;
        FileOutputStream fos = null;
        File tempFile = null;
        // The temp file is created only after openInputStream succeeds, so an unreadable URI never
        // touches the cache directory.
        try {
            Uri uri = Uri.parse(contentUri);
            is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                LogUtils.e(TAG, "extractPackageNameFromContentUri: openInputStream returned null");
                return null;
            }

            // 写入 App 缓存目录临时文件
            tempFile = new File(context.getCacheDir(), "tmp_apk_parse.apk");
            fos = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int len;
            long totalRead = 0;
            // Copies in 8192-byte chunks, and totalRead is used only for the log line.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                totalRead += len;
            }
            fos.flush();
            // The output is closed before parsing so all bytes are on disk, and the fields are
            // nulled so the finally block does not close them again.
            fos.close();
            fos = null;
            is.close();
            is = null;

            // 使用 PackageManager 解析包名
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(tempFile.getAbsolutePath(), 0);
            if (info != null && info.packageName != null && !info.packageName.isEmpty()) {
                LogUtils.d(TAG, "extractPackageNameFromContentUri: " + info.packageName
                        + " | size=" + totalRead + " | uri=" + contentUri);
                return info.packageName;
            }
            LogUtils.e(TAG, "extractPackageNameFromContentUri: parse failed | uri=" + contentUri);
        } catch (Exception e) {
            LogUtils.e(TAG, "extractPackageNameFromContentUri error: " + e.getMessage());
        } finally {
            // 确保流关闭、临时文件删除
            if (is != null) try { is.close(); } catch (Exception ignored) {}
            if (fos != null) try { fos.close(); } catch (Exception ignored) {}
            // The finally block runs on success, failure and exception alike, so the temp copy is
            // deleted on every path.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
        return null;
    }

    /**
     * 获取 targetPath
     */
    public static String getTargetPath(Context context, String url) {
        // Delegates to FileSystem, and a null result makes getCachedApk report no cache.
        return FileSystem.getApkFilePathByUrl(context, url);
    }
}
