/*
 * Builds cache and download folder paths under the external storage root or the app's own folders,
 * creating each folder on first request, and reads and writes cached ad data there. Each cached
 * entry is named by the MD5 of a URL or key, so a writer and its reader must hash exactly the same
 * string; some methods first run URLs containing "/space" through AXAdUtil.dealUrl and others do
 * not. Bitmaps go to the images folder as PNG, text goes to the des folder, and APK paths go to a
 * download folder chosen by Android version.
 */
package com.yd.saas.hm.adx.util.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.yd.saas.hm.adx.util.AXAdUtil;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.MD5Utils;
import com.yd.saas.hm.adx.util.http.tools.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件系统的存储
 */
public class FileSystem {
    private static final String TAG = "FileSystem";

    //基本文件夹路径
    public static String BASE_URL = "/.SysYQL/";
    //图片文件夹
    public static final String IMAGE_URL = BASE_URL + "images/";
    //文件夹
    public static final String DES_URL = BASE_URL + "des/";
    //APK文件夹
    public static final String DOWNLOAD = "/Download/";
    //时间配置
    public static final String TIME_URL = BASE_URL + "times/";

    /**
     * 获取SD卡路径
     *
     * @return sd卡路径
     */
    public static String getSDPath() {
        String path = "";
        // Only the MEDIA_MOUNTED state counts; read-only, removed or unmounted storage yields "".
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            path = sdDir.getAbsolutePath();
        }
        return path;
    }

    /**
     * 获取广告时间路径
     */
    public static String getTimeDirPath() {

        // Without this check the result would be "/.SysYQL/times/", a folder at the filesystem
        // root, so an empty string is returned instead.
        if (AXAdUtil.isEmpty(getSDPath())) {
            return "";
        }
        String path = getSDPath() + TIME_URL;
        File dir = new File(path);
        // The mkdirs result is not checked, so the path is returned even when the folder could not
        // be created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 获取广告图片文件夹路径
     *
     * @return 图片文件夹路径
     */
    public static String getImgDirPath() {
        if (AXAdUtil.isEmpty(getSDPath())) {
            return "";
        }
        String path = getSDPath() + IMAGE_URL;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 获取APK文件地址
     *
     * @return APK文件路径，url为空时返回null
     */
    public static String getApkFilePathByUrl(Context context, String url) {
        if (url == null || url.isEmpty()) return null;
        // Example: an APK URL becomes <download folder>/<md5 of URL>.apk, which relies on
        // getDownloadPath(Context) always ending in "/".
        return getDownloadPath(context) + MD5Utils.getMD5str(url) + ".apk";
    }

    /**
     * Unlike the Context overload, this one has no internal-storage fallback and returns "" when
     * storage is not mounted.
     */
    public static String getDownloadPath() {
        if (AXAdUtil.isEmpty(getSDPath())) {
            return "";
        }
        String path = getSDPath() + DOWNLOAD;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }


    /**
     * 兼容 AndroidQ 获取APK下载路径
     */
    public static String getDownloadPath(Context context) {
        String downloadPath;
        // Android 10 and later use the app-specific external folder; earlier versions use the
        // shared storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android 10 使用 context.getExternalFilesDir 来获取
            File downloadFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (downloadFile != null) {
                downloadPath = downloadFile.getAbsolutePath();
            } else {
                // getExternalFilesDir returns null when shared storage is unavailable, so the
                // app's internal files folder is used.
                downloadPath = context.getFilesDir().getAbsolutePath()+"/Download";
            }

        } else {
            if (AXAdUtil.isEmpty(getSDPath())) {
                downloadPath = context.getFilesDir().getAbsolutePath()+"/Download";
            } else {
                downloadPath = getSDPath() + DOWNLOAD;
            }
        }
        // Neither getAbsolutePath branch ends in a slash, e.g. ".../files/Download" becomes
        // ".../files/Download/", so callers can append a file name directly.
        if (!downloadPath.endsWith("/")) {
            downloadPath += "/";
        }
        File dir = new File(downloadPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return downloadPath;
    }

    /**
     * 获取文件夹路径
     *
     * @return 文件夹路径
     */
    public static String getFileDirPath() {
        if (AXAdUtil.isEmpty(getSDPath())) {
            return "";
        }
        String path = getSDPath() + DES_URL;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getBaseUrlPath() {
        if (AXAdUtil.isEmpty(getSDPath())) {
            return "";
        }
        String path = getSDPath() + BASE_URL;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 判断文件是否存在
     *
     * @param url 文件路径
     * @return 存在返回true
     */
    public static boolean exists(String url) {
        File file = new File(url);
        return file.exists();
    }


    /**
     * 保存网络数据
     *
     * @param data 写入的数据
     * @param url  网络数据标志位
     */
    public static void saveData(Object data, String url) {
        // Null data is ignored, and non-Bitmap data is stored only for URLs containing "/space";
        // anything else is dropped without notice.
        if (data == null) return;
        if (data instanceof Bitmap) {
            // Bitmaps are keyed by the MD5 of the raw URL, the same key getInputStream reads back.
            String des_url = FileSystem.getImgDirPath() + MD5Utils.getMD5str(url);
            writeBitmap((Bitmap) data, des_url);
        } else if (url.contains("/space")) {
            // Normalizing before hashing matches readSDFile, which applies dealUrl to the same
            // URLs before looking up the file.
            String new_url = AXAdUtil.dealUrl(url);
            String des_url = FileSystem.getFileDirPath() + MD5Utils.getMD5str(new_url);
            writeFile(data, des_url);
        }
    }

    /**
     * 将数据写道文件夹里面
     *
     * @param content 写入的内容
     * @param des     写入的地址
     */
    public static void writeData(String content, String des) {
        // des is a key, not a path; readSDFile finds this entry when given the same key and the
        // key has no "/space".
        String new_url = FileSystem.getFileDirPath() + MD5Utils.getMD5str(des);
        writeFile(content, new_url);
    }

    /***
     * 打开文件并追加内容
     */
    public static void appendFile(String content, String des) {
        String new_url = FileSystem.getFileDirPath() + MD5Utils.getMD5str(des);
        FileWriter fw = null;
        try {
            // The true flag opens in append mode, creating the file if it is missing.
            fw = new FileWriter(new_url, true);
            fw.write(content);
            fw.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Also closes the writer when write throws before the explicit close.
            IOUtils.closeQuietly(fw);
        }

    }

    /**
     * 将bitmap写入文件夹
     *
     * @param content bitmap 文件
     * @param path    路径
     */
    public static void writeBitmap(Bitmap content, String path) {
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect; the stream is not in append
            // mode, so any earlier file is replaced.
            content.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // Failures are only logged; callers get no signal that nothing was written.
            LogUtils.e(TAG, "" + e);
        } catch (IOException e) {
            LogUtils.e(TAG, "" + e);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * 将文件写入文件夹
     *
     * @param code 写入的数据
     * @param path 写入的文件夹路径
     */
    public static void writeFile(Object code, String path) {
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // Explicit UTF-8 so readSDFile, which decodes as UTF-8, gets back the same characters.
            outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            // Any object is stored as its toString; saveData guards against null before calling
            // here.
            outputStreamWriter.write(code.toString());
            fos.flush();
            outputStreamWriter.flush();
            fos.close();
            outputStreamWriter.close();
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "" + e);
        } catch (IOException e) {
            LogUtils.e(TAG, "" + e);
        } finally {
            IOUtils.closeQuietly(outputStreamWriter);
            IOUtils.closeQuietly(fos);
        }

    }

    /**
     * 图片文件读取
     *
     * @return inputstream
     */
    public static InputStream getInputStream(String bit_url) {
        // Hashes the raw URL without dealUrl, matching the Bitmap branch of saveData; returns null
        // when the file is missing, and the caller must close the stream.
        String path = FileSystem.getImgDirPath() + MD5Utils.getMD5str(bit_url);
        InputStream is = null;
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "" + e);
        }
        return is;
    }

    /**
     * 读取文件夹读取bitmap文件
     *
     * @return bitmap
     */
    public static Bitmap readSDBitmap(String url) {
        String new_url = url;
        // For "/space" URLs the hash is of dealUrl's result, so the image must have been stored
        // under that same normalized key.
        if (url.contains("/space")) {
            new_url = AXAdUtil.dealUrl(url);
        }
        String md5_url = MD5Utils.getMD5str(new_url);
        String path = FileSystem.getImgDirPath() + md5_url;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, e.g. a 1000x500 image
            // takes about 1 MB instead of 2 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            is = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            // Any failure, including a missing file, leaves bitmap null.
            LogUtils.e("BitmapFactory", "Unable to decode stream: " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * 读取样式文件
     *
     * @param url 读取out的
     * @return 文件信息
     */
    public static String readSDFile(String url) {
        String new_url = url;
        if (url.contains("/space")) {
            new_url = AXAdUtil.dealUrl(url);
        }
        String md5_url = MD5Utils.getMD5str(new_url);
        String path = FileSystem.getFileDirPath() + md5_url;
        File file = new File(path);
        StringBuilder stringBuilder = new StringBuilder();
        // A missing file returns "" before any stream is opened.
        if (!file.exists()) return "";
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            int len = -1;
            // Reads one decoded char at a time; if an IOException occurs partway, the characters
            // read so far are still returned.
            while ((len = inputStreamReader.read()) != -1) {
                stringBuilder.append((char) len);
            }
            fileInputStream.close();
            inputStreamReader.close();

        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "" + e);
        } catch (IOException e) {
            LogUtils.e(TAG, "" + e);
        } finally {
            IOUtils.closeQuietly(inputStreamReader);
            IOUtils.closeQuietly(fileInputStream);
        }
        return stringBuilder.toString();
    }

    /**
     * Hashes jsUrl without dealUrl and replaces the file's content, writing with FileWriter's
     * default charset rather than the explicit UTF-8 that writeFile uses.
     */
    public static void reWriteFile(String data, String jsUrl) {
        String path = getFileDirPath() + MD5Utils.getMD5str(jsUrl);
        FileWriter writer = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new FileWriter(file);
            writer.write(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }
}
