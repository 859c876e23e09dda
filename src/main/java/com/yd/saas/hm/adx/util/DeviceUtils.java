package com.yd.saas.hm.adx.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.system.Os;
import android.system.StructStat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * 设备信息工具。获取失败时返回 "" 或 0，由调用方稍后重试
 */
public class DeviceUtils {

    /**
     * Package names looked up by getAgVersionCode and getHmsCoreVersion.
     */
    private static final String PKG_HUAWEI_AG = "com.huawei.appmarket";
    private static final String PKG_HMS_CORE = "com.huawei.hwid";
    /**
     * The placeholder value that stands for no MAC and is treated as none.
     */
    private static final String INVALID_MAC = "02:00:00:00:00:00";

    /**
     * Needs READ_PHONE_STATE; Android 10 and later refuse it to ordinary apps, which gives "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // Checked first, so a missing grant returns "" instead of reaching the
            // SecurityException path.
            if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getImei exists from Android 8. Older releases only offer getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (Throwable e) {
            LogUtils.w("getIMEI failed: " + e);
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // Null when no value is available, which is mapped to "".
            String imsi = tm.getSubscriberId();
            return imsi != null ? imsi : "";
        } catch (Throwable e) {
            LogUtils.w("getIMSI failed: " + e);
            return "";
        }
    }

    /**
     * WifiInfo gives the fixed 02:00:00:00:00:00 from Android 6, so wlan0's hardware address is
     * read instead.
     */
    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                String mac = info != null ? info.getMacAddress() : null;
                // Null, empty and placeholder values fall through to the interface lookup below.
                if (mac != null && !mac.isEmpty() && !INVALID_MAC.equals(mac)) {
                    // Upper-cased to match the colon-hex form built below.
                    return mac.toUpperCase(Locale.US);
                }
            }
        } catch (Throwable e) {
            LogUtils.w("getMac failed: " + e);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] addr = ni.getHardwareAddress();
                // A wlan0 without an address ends the search with "". No other interface is tried.
                if (addr == null || addr.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : addr) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Two upper-case hex digits per byte, so six bytes give 17 characters.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            LogUtils.w("getMac failed: " + e);
        }
        // Also returned when no interface is named wlan0.
        return "";
    }

    /**
     * 系统更新标记：/data/data 的修改时间，"秒.纳秒"
     */
    public static String getUpdateMark() {
        try {
            StructStat st = Os.stat("/data/data");
            // A zero time means it could not be read.
            if (st.st_mtime <= 0) {
                return "";
            }
            // st_mtim with nanoseconds is read only from Android 8.1. Older releases give whole
            // seconds only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // %09d pads the nanoseconds, so 12345 s and 5000 ns give "12345.000005000" and the
                // fraction reads as a decimal.
                return st.st_mtim.tv_sec + "." + String.format(Locale.US, "%09d", st.st_mtim.tv_nsec);
            }
            return String.valueOf(st.st_mtime);
        } catch (Throwable e) {
            LogUtils.w("getUpdateMark failed: " + e);
            return "";
        }
    }

    /**
     * 系统启动标记：本次开机的 boot_id
     */
    public static String getBootMark() {
        // try-with-resources closes the reader on every path. Only the first line is used.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"))) {
            String line = reader.readLine();
            return line != null ? line.trim() : "";
        } catch (Throwable e) {
            LogUtils.w("getBootMark failed: " + e);
            return "";
        }
    }

    public static String getSystemLanguage() {
        // The language code only, without region, so zh_CN gives "zh".
        return Locale.getDefault().getLanguage();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenWidthPx(Context context) {
        // Real metrics include the system bars. The fallback metrics may not, so the size can come
        // out smaller.
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * WebView 默认 UA，失败时用系统 http.agent
     */
    public static String getUserAgent(Context context) {
        String ua = null;
        try {
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            LogUtils.w("getUserAgent failed: " + e);
        }
        // An empty WebView UA falls back as well.
        if (ua == null || ua.isEmpty()) {
            ua = System.getProperty("http.agent");
        }
        // http.agent can be unset, which gives "".
        return ua != null ? ua : "";
    }

    /**
     * 屏幕密度，如 "3.0"
     */
    public static String getResolution(Context context) {
        // A scale factor, not a pixel size: 2.75 gives "2.75".
        return String.valueOf(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public static int getOrientation(Context context) {
        // Can also be ORIENTATION_UNDEFINED (0).
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 华为应用市场 versionCode，未安装返回 ""
     */
    public static String getAgVersionCode(Context context) {
        String version = getVersionCode(context, PKG_HUAWEI_AG);
        return version != null ? version : "";
    }

    /**
     * HMS Core versionCode，未安装返回 ""
     */
    public static String getHmsCoreVersion(Context context) {
        String version = getVersionCode(context, PKG_HMS_CORE);
        return version != null ? version : "";
    }

    /**
     * 客户端当前时间，毫秒
     */
    public static String getClientTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 厂商 ROM 版本，没有厂商属性时用 Build.DISPLAY
     */
    public static String getRomVersion() {
        // Checked in this order, and the first non-empty value wins. A device that sets several
        // keys reports the earliest.
        String[] keys = {
                "ro.build.version.emui",
                "ro.build.version.magic",
                "ro.miui.ui.version.name",
                "ro.build.version.opporom",
                "ro.vivo.os.build.display.id",
                "ro.build.version.oneui",
                "ro.rom.version"
        };
        for (String key : keys) {
            String value = getSystemProperty(key);
            if (!StringUtils.isEmpty(value)) {
                return value;
            }
        }
        return Build.DISPLAY != null ? Build.DISPLAY : "";
    }

    /**
     * 指定包名的 versionCode，未安装或失败返回 null
     */
    public static String getVersionCode(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        if (info == null) {
            return null;
        }
        // From Android 9 the long code is used, which can exceed int range when versionCodeMajor
        // is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return String.valueOf(info.getLongVersionCode());
        }
        return String.valueOf(info.versionCode);
    }

    /**
     * 指定包名的 versionName，未安装或失败返回 null
     */
    public static String getVersionNameByPkg(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        // An installed package without a versionName also gives null.
        return info != null ? info.versionName : null;
    }

    private static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Throwable e) {
            LogUtils.w("getPackageInfo failed: " + e);
            return null;
        }
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // Fills dm in place. The object is returned only on this path.
                wm.getDefaultDisplay().getRealMetrics(dm);
                return dm;
            }
        } catch (Throwable e) {
            LogUtils.w("getRealMetrics failed: " + e);
        }
        // Reached when the window service is missing or the real-metrics call throws.
        return context.getResources().getDisplayMetrics();
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * SystemProperties is not public API, so it is reached by reflection. An unset key or any
     * failure gives "".
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return "";
        }
    }
}
