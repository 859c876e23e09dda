package com.yd.saas.hm.adx.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 宿主应用自身的版本信息
 */
public class AppUtils {

    /**
     * 失败时返回 ""
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without a versionName gives "" rather than null.
            return info.versionName != null ? info.versionName : "";
        } catch (Throwable e) {
            LogUtils.w("getVersionName failed: " + e);
            return "";
        }
    }

    /**
     * 失败时返回 0
     */
    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android 9 the long code includes versionCodeMajor in its upper 32 bits.
                // Earlier releases only have the int versionCode.
                return info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (Throwable e) {
            LogUtils.w("getVersionCode failed: " + e);
            return 0;
        }
    }
}
