/*
 * Shared constants for the ad SDK: intervals and time windows, version strings, encoded endpoint
 * and cipher strings, cache key names, deeplink timing and a Handler bound to the main looper.
 * Units differ from field to field. ACTION_FREQUENCY, ACTION_TIME and DeepConstants use
 * milliseconds, while DEFAULT_AD_KEEP_LIVE_TIME_SECOND and DEFAULT_AUTO_JUMP_MIN_INTERVAL_SEC use
 * seconds. Several fields are static but not final, so other code can change them at runtime.
 */
package com.yd.saas.hm.adx.contract;

import android.os.Handler;
import android.os.Looper;

/**
 * 常量定义
 */
public class CommonConstants {
    /**
     * 动作频次，间隔 5 秒
     */
    public static int ACTION_FREQUENCY = 5000;

    /**
     * 动作的时间范围，5分钟
     */
    public static int ACTION_TIME = 5 * 60 * 1000;

    public static final String VERSION = "1.0.2";
    public static final String TEMP_VERSION = "1.0.0";

    /**
     * Held in encoded form, not as plain text, and not final, so it can be replaced at runtime.
     */
    public static String baseUrl = "aHR0cHM6Ly9hZHMtYmlkLmxlYWRtb2FkLmNvbS8=";
    public static String aesCipher = "QUVTL0VDQi9QS0NTNVBhZGRpbmc=";

    /**
     * APP数据保留时间，过期则更新。单位秒
     */
    public static int DEFAULT_AD_KEEP_LIVE_TIME_SECOND = 2 * 60 * 60;

    /**
     * The constant names differ from their stored strings: PREVIOUS is previous_cache and HISTORY
     * is process_cache, so trace stored data by value.
     */
    public static final String APPINFO = "adInfo";
    public static final String PREVIOUS = "previous_cache";
    public static final String HISTORY = "process_cache";
    public static final String DESTROY_TIME = "destroyTime";

    /**
     * 主线程 Handler
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());


    public static final String ENCRYPT_DEFAULT_KEY = "o7ytNSPsYmfWrZF/E98Edg==";

    /**
     * Held encoded like baseUrl, and likewise reassignable.
     */
    public static String defaultWebUrl = "aHR0cHM6Ly93d3cuYmFpZHUuY29t";

    /**
     * HH is a 24-hour clock; MM is the month and mm the minutes.
     */
    public static final String DATE_FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";

    /**
     * Begins with '&', so it extends a URL that already carries a query string.
     */
    public static final String REWARD_SUCCESS_URL_PLACEHOLDER = "&extrainfo=";

    /**
     * 默认激励用户成功时间 5 秒，激励大类
     */
    public static final int DEFAULT_REWARD_N = 5;
    /**
     * 默认激励用户间隔，激励间隔，被激励了之后再次被激励的间隔
     */
    public static final int DEFAULT_REWARD_GAP = 3;

    /**
     * 默认一小时
     */
    public static final int DEFAULT_AUTO_JUMP_MIN_INTERVAL_SEC = 60 * 60;

    public interface AdCacheSPKEY {
        /**
         * The only int in this interface: a schema number, not a key name.
         */
        int DEV_CACHE_SCHEMA_VERSION = 1;
        String LAST_INSTALL_SCAN_TIME = "spLastInstallScanTime";
        String LAST_AUTO_JUMP_SHOW_TIME = "spLastAutoJumpShowTime";
        /**
         * 缓存设备信息标志
         */
        String DEV_CACHE_SCHEMA = "spDevCacheSchema";
        String DEV_OAID = "spDevOaid";
        String DEV_IMEI = "spDevImei";
        String DEV_ANDROID_ID = "spDevAndroidId";
        String DEV_UPDATE_MARK = "spDevUpdateMark";
        String DEV_MAC = "spDevMac";
        String DEV_UA = "spDevUa";
        String DEV_INIT_TIME = "spDevInitTime";
        String DEV_SYS_FILE_TIME = "spDevSysFileTime";
        String DEV_APP_STORE_VER = "spDevAppStoreVer";
        String DEV_HMS_CORE_VER = "spDevHmsCoreVer";
        String DEV_HUAWEI_AG_VER = "spDevHuaweiAgVer";
        String DEV_ROM_VER = "spDevRomVer";
        /**
         * 缓存sdk版本号、app版本号
         */
        String DEV_CACHE_SDK_VER = "spDevCacheSdkVer";
        String DEV_CACHE_APP_VER = "spDevCacheAppVer";
        String DEV_CACHE_FP = "spDevCacheFp";

        /**
         * 风险应用
         */
        String APP_RISK_KEY = "spAppRisk";
        /**
         * 应用列表
         */
        String APP_LIST_KEY = "spAppListKey";
        /**
         * 缓存对应应用的 sha1
         */
        String CACHE_APP_SHA1_KEY = "spCacheAppSha1";
        /**
         * 缓存的配置文件
         */
        String CACHE_CONFIGURE_FILE_KEY = "spCacheConfigureFileKey";
    }

    /**
     * Only MAX_KEEP_TIME is a long; 60 * 1000 is 60000 ms, one minute.
     */
    public interface DeepConstants {

        /*最大保持时间 单位ms*/
        long MAX_KEEP_TIME = 60 * 1000;
        /*询问弹窗的检测时间 单位ms*/
        int DP_CHECK_ASK_DIALOG_TIME = 2 * 1000;
        /*取消的时间 单位ms*/
        int DP_CHECK_CANCEL_TIME = 500;

    }

}
