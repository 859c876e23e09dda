/*
 * Collects device, system and app-store properties in a single shared instance, keeping each value
 * in a field after its first non-empty read. Most getters follow one pattern: while the field is
 * empty (or 0 for numbers) they ask DeviceUtils or another helper and keep the answer. preload
 * runs on a worker thread. It first restores values from shared preferences when the stored stamps
 * still match this OS build, SDK version and app version, then refreshes the values and writes
 * them back with fresh stamps. Identifiers gated by the CommonCustomController are read, kept or
 * cleared only as its isCanUse checks allow.
 */
package com.yd.saas.hm.adx.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yd.saas.hm.adx.BuildConfig;
import com.yd.saas.hm.adx.contract.CommonConstants.AdCacheSPKEY;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.sdk.ContextHolder;
import com.yd.saas.hm.adx.util.AXHandler;
import com.yd.saas.hm.adx.util.AppUtils;
import com.yd.saas.hm.adx.util.DeviceUtils;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.MD5Utils;
import com.yd.saas.hm.adx.util.ManufacturerAppStoreInfo;
import com.yd.saas.hm.adx.util.PreferencesUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.common.device.CommonCustomController;
import com.yd.saas.hm.common.device.oaid.sm.oaid.DeviceIdentifier;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

    /**
     * Volatile because refreshAsync sets it from a main-thread task while other threads read it.
     */
    private volatile String userAgent;

    /**
     * Volatile so a thread that sees it non-null also sees a fully constructed instance, which the
     * double-checked locking in getInstance relies on.
     */
    private volatile static DeviceInfo deviceInfo;
    private String oaid;
    private String androidId;
    private String imei;
    private String mac;
    private String imeiMd5;
    private String androidIdMd5;
    private String manufacturer;
    private String deviceBrand;
    private String systemModel;
    /**
     * Screen sizes use 0 as not yet read, so a helper result of 0 is asked for again on the next
     * call.
     */
    private int screenWidthPx;
    private int screenHeightPx;
    private String osVersion;
    private double screenDensity;
    private String orientation;
    private String imsi;
    private String hmsCoreVersion;
    private String agVersionCode;
    private String appStoreVersion;
    private String appStoreVersionCode;
    private String clientTime;
    private String romVersion;
    private String updateMark;
    private String bootMark;


    private String systemLanguage;
    // Data directory modification time (seconds)
    private String initTime;
    // system-file time (seconds)
    private String sysFileTime;

    // md5 of init time - system file time - boot time
    private String mediaPaid;
    // System boot timestamp (seconds)
    private String bootTime;

    private DeviceInfo() {
    }

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two racing threads from each creating an instance.
     */
    public static DeviceInfo getInstance() {
        if (deviceInfo == null) {
            synchronized (DeviceInfo.class) {
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo();
                }
            }
        }

        return deviceInfo;
    }

    public String getImei(Context context) {
        // An empty result is not cached, so each call retries until the helper returns a value;
        // loadFromSp and refreshSensitive may also set or clear this field.
        if (StringUtils.isEmpty(imei)) {
            this.imei = DeviceUtils.getIMEI(context);
        }
        return imei;
    }

    public String getImeiMd5(Context context) {
        if (StringUtils.isEmpty(imeiMd5)) {
            // Goes through getImei, so the first call also fills the IMEI field.
            imeiMd5 = MD5Utils.getMD5str(getImei(context));
        }
        return imeiMd5;
    }

    public String getMac(Context context) {
        if (StringUtils.isEmpty(mac)) {
            mac = DeviceUtils.getMac(context);
        }
        return mac;
    }

    public String getUpdateMark() {
        if (StringUtils.isEmpty(updateMark)) {
            updateMark = DeviceUtils.getUpdateMark();
        }
        return updateMark;
    }

    public String getBootMark() {
        // bootMark is never read from or written to preferences, so each process computes it
        // afresh.
        if (StringUtils.isEmpty(bootMark)) {
            bootMark = DeviceUtils.getBootMark();
        }
        return bootMark;
    }

    public String getSystemLanguage() {
        if (StringUtils.isEmpty(systemLanguage)) {
            systemLanguage = DeviceUtils.getSystemLanguage();
        }
        return systemLanguage;
    }

    public String getManufacturer() {
        if (StringUtils.isEmpty(manufacturer)) {
            manufacturer = DeviceUtils.getManufacturer();
        }
        return manufacturer;
    }

    public String getDeviceBrand() {
        if (StringUtils.isEmpty(deviceBrand)) {
            deviceBrand = DeviceUtils.getDeviceBrand();
        }
        return deviceBrand;
    }

    public String getSystemModel() {
        if (StringUtils.isEmpty(systemModel)) {
            systemModel = DeviceUtils.getSystemModel();
        }
        return systemModel;
    }

    public int getScreenWidthPx(Context context) {
        if (this.screenWidthPx == 0) {
            this.screenWidthPx = DeviceUtils.getScreenWidthPx(context);
        }
        return screenWidthPx;
    }

    public int getScreenHeightPx(Context context) {
        if (this.screenHeightPx == 0) {
            this.screenHeightPx = DeviceUtils.getScreenHeightPx(context);
        }
        return screenHeightPx;
    }

    /**
     * A fixed value, not read from the device; getDeviceType likewise always returns 1.
     */
    public String getOsType() {
        return "1";
    }

    public String getOsVersion() {
        if (StringUtils.isEmpty(osVersion)) {
            this.osVersion = DeviceUtils.getSystemVersion();
        }
        return osVersion;
    }


    public String getUserAgent(Context context) {
        if (StringUtils.isEmpty(userAgent)) {
            userAgent = DeviceUtils.getUserAgent(context);
        }
        return userAgent;
    }

    public double getScreenDensity(Context context) {
        if (screenDensity == 0) {
            // The helper returns the resolution as text, which is parsed to a double; a parsed
            // value of 0 leaves the field at 0, so the next call parses again.
            this.screenDensity = StringUtils.str2double(DeviceUtils.getResolution(context));
        }
        return screenDensity;
    }

    public String getOrientation(Context context) {
        if (StringUtils.isEmpty(orientation)) {
            // Stored as text via String.valueOf, so the same empty check as for the string fields
            // decides whether to ask again.
            this.orientation = String.valueOf(DeviceUtils.getOrientation(context));
        }
        return orientation;
    }

    public String getImsi(Context context) {
        if (StringUtils.isEmpty(imsi)) {
            imsi = DeviceUtils.getIMSI(context);
        }
        return imsi;
    }

    public String getAgVersionCode(Context context) {
        if (StringUtils.isEmpty(agVersionCode)) {
            agVersionCode = DeviceUtils.getAgVersionCode(context);
        }
        return agVersionCode;
    }

    public String getHmsCoreVersion(Context context) {
        if (StringUtils.isEmpty(hmsCoreVersion)) {
            hmsCoreVersion = DeviceUtils.getHmsCoreVersion(context);
        }
        return hmsCoreVersion;
    }

    public String getClientTime() {
        if (StringUtils.isEmpty(clientTime)) {
            clientTime = DeviceUtils.getClientTime();
        }
        return clientTime;
    }

    public String getRomVersion() {
        if (StringUtils.isEmpty(romVersion)) {
            romVersion = DeviceUtils.getRomVersion();
        }
        return romVersion;
    }

    public String getAppStoreVersion(Context context) {
        if (StringUtils.isEmpty(appStoreVersion)) {
            appStoreVersion = ManufacturerAppStoreInfo.getStoreVersionName(context);
        }
        return appStoreVersion;
    }

    public String getAppStoreVersionCode(Context context) {
        if (StringUtils.isEmpty(appStoreVersionCode)) {
            this.appStoreVersionCode = ManufacturerAppStoreInfo.getStoreVersionCode(context);
        }
        return appStoreVersionCode;
    }

    public int getDeviceType() {
        return 1;
    }

    public String getInitTime() {
        if (StringUtils.isEmpty(initTime)) {
            try {
                // File.lastModified gives 0 when the time cannot be read, which formats to
                // "0.000000" and is cached like any other value; only an exception falls back to
                // the current time.
                File dataDir = Environment.getDataDirectory();
                long createTime = dataDir.lastModified();
                initTime = formatTime(createTime);
            } catch (Exception e) {
                initTime = formatTime(System.currentTimeMillis());
            }
        }
        return initTime;
    }

    public String getSysFileTime() {
        if (StringUtils.isEmpty(sysFileTime)) {
            try {
                // Build.TIME is the build time in milliseconds, formatted to seconds like
                // initTime; on an exception the field stays empty, so the next call tries again.
                sysFileTime = formatTime(Build.TIME);
            } catch (Exception e) {
                sysFileTime = "";
            }
        }
        return sysFileTime;
    }

    public String getBootTime() {
        if (StringUtils.isEmpty(bootTime)) {
            // Wall-clock time minus the milliseconds since boot gives the boot moment, and integer
            // division makes it whole seconds. For example, 5,000,000 ms now and 2,000,000 ms
            // since boot give "3000". It carries no fraction and is never persisted, so it is
            // fixed once per process.
            bootTime = String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000);
        }
        return bootTime;
    }

    public String getMediaPaid() {
        if (StringUtils.isEmpty(mediaPaid)) {
            String initTimeStr = getInitTime();
            String sysFileTimeStr = getSysFileTime();
            String bootTimeStr = getBootTime();
            // Each part is a 32-character lowercase hex MD5 from md5(), so the result is 98
            // characters with two hyphens. The inputs come through their getters, so this also
            // fills those fields, and a part whose hash fails is empty.
            mediaPaid = md5(initTimeStr) + "-" + md5(sysFileTimeStr) + "-" + md5(bootTimeStr);
        }
        return mediaPaid;
    }

    public String getCountryCode() {
        // Read from the default locale on every call, unlike the cached getSystemLanguage.
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceNameMd5(Context context) {
        try {
            String deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            // Falls back to Build.MODEL when the device-name setting is null or empty, and also
            // when reading it throws, so a hash is produced even without the setting.
            if (deviceName == null || deviceName.isEmpty()) {
                deviceName = Build.MODEL;
            }
            return md5(deviceName);
        } catch (Exception e) {
            return md5(Build.MODEL);
        }
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getMachine() {
        return Build.DEVICE;
    }

    public String getCarrier(Context context) {
        try {
            // Returns the network operator name, or an empty string when there is no telephony
            // service, the name is null or any call throws.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operator = tm.getNetworkOperatorName();
                return operator != null ? operator : "";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public long getTotalMemory(Context context) {
        try {
            // Total RAM in bytes; 0 when the service is missing or the call throws.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(mi);
                return mi.totalMem;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public long getTotalStorage() {
        try {
            // Total size in bytes of the partition holding the data directory; 0 on any exception.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public String getTimeZone() {
        try {
            TimeZone tz = TimeZone.getDefault();
            // The offset at the current instant, so daylight saving is included. For example,
            // UTC+8 gives 28,800,000 ms and "28800".
            int offsetMs = tz.getOffset(System.currentTimeMillis());
            int offsetSec = offsetMs / 1000;
            return String.valueOf(offsetSec);
        } catch (Exception e) {
            return "";
        }

    }

    private static String formatTime(long millis) {
        // Converts milliseconds to seconds with six decimals, and Locale.US keeps the decimal
        // point a dot in every locale. For example, 1234567 ms becomes "1234.567000".
        return String.format(Locale.US, "%.6f", millis / 1000.0);
    }

    private static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Uses the platform default charset; a null input throws inside the try and yields an
            // empty string.
            byte[] digest = md.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints its unsigned value as two lowercase hex digits, so -1
                // becomes "ff" and the whole digest becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Loads cached device info, then refreshes it in the background.
     *
     * @param appCtx application context
     */
    public void preload(final Context appCtx) {
        // A null context does nothing; otherwise the whole restore and refresh runs on the worker
        // handler, not on the caller's thread.
        if (appCtx == null) {
            return;
        }
        AXHandler.postWork(new Runnable() {
            @Override
            public void run() {
                // Must run before refreshAsync. The getters compute only empty fields, so values
                // restored here are kept rather than recomputed by the refresh.
                loadFromSp(appCtx);
                refreshAsync(appCtx);
            }
        });
    }

    private void loadFromSp(Context ctx) {
        try {
            // Missing or stale stamps skip the whole restore, leaving every field for refreshAsync
            // to compute.
            if (!isCacheValid()) return;

            // Each field is filled only while still empty, so a value already computed in this
            // process wins over the stored copy, and an empty stored value changes nothing.
            if (StringUtils.isEmpty(userAgent)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_UA, "");
                if (!StringUtils.isEmpty(v)) userAgent = v;
            }
            if (StringUtils.isEmpty(hmsCoreVersion)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_HMS_CORE_VER, "");
                if (!StringUtils.isEmpty(v)) hmsCoreVersion = v;
            }
            if (StringUtils.isEmpty(agVersionCode)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_HUAWEI_AG_VER, "");
                if (!StringUtils.isEmpty(v)) agVersionCode = v;
            }
            if (StringUtils.isEmpty(appStoreVersion)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_APP_STORE_VER, "");
                if (!StringUtils.isEmpty(v)) appStoreVersion = v;
            }
            if (StringUtils.isEmpty(romVersion)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_ROM_VER, "");
                if (!StringUtils.isEmpty(v)) romVersion = v;
            }
            if (StringUtils.isEmpty(updateMark)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_UPDATE_MARK, "");
                if (!StringUtils.isEmpty(v)) updateMark = v;
            }
            if (StringUtils.isEmpty(initTime)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_INIT_TIME, "");
                if (!StringUtils.isEmpty(v)) initTime = v;
            }
            if (StringUtils.isEmpty(sysFileTime)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_SYS_FILE_TIME, "");
                if (!StringUtils.isEmpty(v)) sysFileTime = v;
            }

            // Gated identifiers are restored only when a controller exists and allows them; with
            // no controller none of them is loaded.
            CommonCustomController c = getController();
            if (c != null && c.isCanUseOaid() && StringUtils.isEmpty(oaid)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_OAID, "");
                if (!StringUtils.isEmpty(v)) oaid = v;
            }
            if (c != null && c.isCanUseAndroidId() && StringUtils.isEmpty(androidId)) {
                String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_ANDROID_ID, "");
                if (!StringUtils.isEmpty(v)) androidId = v;
            }
            if (c != null && c.isCanUsePhoneState()) {
                if (StringUtils.isEmpty(imei)) {
                    String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_IMEI, "");
                    if (!StringUtils.isEmpty(v)) imei = v;
                }
            }
            if (c != null && c.isCanUseMacAddress()) {
                if (StringUtils.isEmpty(mac)) {
                    String v = PreferencesUtils.getString(AdCacheSPKEY.DEV_MAC, "");
                    if (!StringUtils.isEmpty(v)) mac = v;
                }
            }
        } catch (Throwable t) {
            // Any failure is logged, and the fields not yet reached keep their values.
            LogUtils.e(t);
        }
    }

    private void refreshAsync(final Context ctx) {
        // The user agent is read in a main-thread task and stored back on the worker. Any fresh
        // non-empty read replaces the field, unlike the fields refreshed below.
        AXHandler.postMain(new Runnable() {
            @Override
            public void run() {
                try {
                    final String ua = DeviceUtils.getUserAgent(ctx);
                    if (!StringUtils.isEmpty(ua)) {
                        userAgent = ua;
                        AXHandler.postWork(new Runnable() {
                            @Override
                            public void run() {
                                PreferencesUtils.putString(AdCacheSPKEY.DEV_UA, ua);
                            }
                        });
                    }
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
        });
        AXHandler.postWork(new Runnable() {
            @Override
            public void run() {
                try {
                    // These getters compute only fields that are still empty, so values restored
                    // by loadFromSp stay as they are; bootMark is computed here but not persisted.
                    getHmsCoreVersion(ctx);
                    getAgVersionCode(ctx);
                    getAppStoreVersion(ctx);
                    getRomVersion();
                    getInitTime();
                    getSysFileTime();
                    getUpdateMark();
                    getBootMark();
                    // refreshSensitive stores or removes its own keys before writeSp stamps the
                    // cache.
                    refreshSensitive(ctx);
                    writeSp(ctx);
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
        });
    }

    private void refreshSensitive(Context ctx) {
        CommonCustomController c = getController();
        // With no controller, nothing is read, cleared or removed, so gated fields keep whatever
        // they hold.
        if (c == null) return;
        try {
            // When allowed, the identifier is read fresh each time and replaces the field only if
            // non-empty. When not allowed, the field is emptied and its stored copy removed, so
            // loadFromSp cannot bring it back.
            if (c.isCanUseOaid()) {
                String v = DeviceIdentifier.getOAID(ctx);
                if (!StringUtils.isEmpty(v)) {
                    oaid = v;
                    PreferencesUtils.putString(AdCacheSPKEY.DEV_OAID, v);
                }
            } else {
                oaid = "";
                PreferencesUtils.remove(AdCacheSPKEY.DEV_OAID);
            }
        } catch (Throwable t) {
            LogUtils.e(t);
        }
        try {
            if (c.isCanUseAndroidId()) {
                String v = DeviceIdentifier.getAndroidID(ctx);
                if (!StringUtils.isEmpty(v)) {
                    androidId = v;
                    PreferencesUtils.putString(AdCacheSPKEY.DEV_ANDROID_ID, v);
                }
            } else {
                androidId = "";
                PreferencesUtils.remove(AdCacheSPKEY.DEV_ANDROID_ID);
            }
        } catch (Throwable t) {
            LogUtils.e(t);
        }
        try {
            // IMEI and MAC share one try, so an exception in the IMEI step also skips the MAC
            // step.
            if (c.isCanUsePhoneState()) {
                String v = DeviceUtils.getIMEI(ctx);
                if (!StringUtils.isEmpty(v)) {
                    imei = v;
                    PreferencesUtils.putString(AdCacheSPKEY.DEV_IMEI, v);
                }
            } else {
                imei = "";
                PreferencesUtils.remove(AdCacheSPKEY.DEV_IMEI);
            }
            if (c.isCanUseMacAddress()) {
                String m = DeviceUtils.getMac(ctx);
                if (!StringUtils.isEmpty(m)) {
                    mac = m;
                    PreferencesUtils.putString(AdCacheSPKEY.DEV_MAC, m);
                }
            } else {
                mac = "";
                PreferencesUtils.remove(AdCacheSPKEY.DEV_MAC);
            }
        } catch (Throwable t) {
            LogUtils.e(t);
        }
    }

    private void writeSp(Context ctx) {
        try {
            // Only non-empty values are stored, so a failed read never overwrites a stored value
            // with an empty one.
            if (!StringUtils.isEmpty(hmsCoreVersion)) {
                PreferencesUtils.putString(AdCacheSPKEY.DEV_HMS_CORE_VER, hmsCoreVersion);
            }
            if (!StringUtils.isEmpty(agVersionCode)) {
                PreferencesUtils.putString(AdCacheSPKEY.DEV_HUAWEI_AG_VER, agVersionCode);
            }
            if (!StringUtils.isEmpty(appStoreVersion)) {
                PreferencesUtils.putString(AdCacheSPKEY.DEV_APP_STORE_VER, appStoreVersion);
            }
            if (!StringUtils.isEmpty(romVersion)) {
                PreferencesUtils.putString(AdCacheSPKEY.DEV_ROM_VER, romVersion);
            }
            if (!StringUtils.isEmpty(updateMark)) {
                PreferencesUtils.putString(AdCacheSPKEY.DEV_UPDATE_MARK, updateMark);
            }
            if (!StringUtils.isEmpty(initTime)) {
                PreferencesUtils.putString(AdCacheSPKEY.DEV_INIT_TIME, initTime);
            }
            if (!StringUtils.isEmpty(sysFileTime)) {
                PreferencesUtils.putString(AdCacheSPKEY.DEV_SYS_FILE_TIME, sysFileTime);
            }
            // Write Version Identification
            PreferencesUtils.putString(AdCacheSPKEY.DEV_CACHE_SCHEMA, String.valueOf(AdCacheSPKEY.DEV_CACHE_SCHEMA_VERSION));
            // isCacheValid compares these stamps on the next preload; an exception in any earlier
            // put skips them, leaving the previous stamps in place.
            PreferencesUtils.putString(AdCacheSPKEY.DEV_CACHE_FP, currentFingerprint());
            PreferencesUtils.putString(AdCacheSPKEY.DEV_CACHE_APP_VER, currentAppVersion(ctx));
            PreferencesUtils.putString(AdCacheSPKEY.DEV_CACHE_SDK_VER, String.valueOf(BuildConfig.ADX_VERSION_CODE));
        } catch (Throwable t) {
            LogUtils.e(t);
        }
    }

    /**
     * The cache is valid only if the schema version, Build.FINGERPRINT, the SDK version code and
     * the app version code all match. On a first run the schema key reads as empty and fails at
     * once. The app check is skipped when the current version cannot be read, and any exception
     * counts as invalid.
     */
    private boolean isCacheValid() {
        try {
            String schema = PreferencesUtils.getString(AdCacheSPKEY.DEV_CACHE_SCHEMA, "");
            if (!String.valueOf(AdCacheSPKEY.DEV_CACHE_SCHEMA_VERSION).equals(schema)) return false;
            String fp = PreferencesUtils.getString(AdCacheSPKEY.DEV_CACHE_FP, "");
            if (!currentFingerprint().equals(fp)) return false;
            String sdk = PreferencesUtils.getString(AdCacheSPKEY.DEV_CACHE_SDK_VER, "");
            if (!String.valueOf(BuildConfig.ADX_VERSION_CODE).equals(sdk)) return false;
            String app = PreferencesUtils.getString(AdCacheSPKEY.DEV_CACHE_APP_VER, "");
            // Uses the global app context because this method takes no context of its own.
            String curApp = currentAppVersion(ContextHolder.getGlobalAppContext());
            if (!StringUtils.isEmpty(curApp) && !curApp.equals(app)) return false;
            return true;
        } catch (Throwable t) {
            LogUtils.e(t);
            return false;
        }
    }

    private String currentFingerprint() {
        try {
            String f = Build.FINGERPRINT;
            // A null fingerprint becomes empty, so neither the stamp nor the comparison in
            // isCacheValid deals with null.
            return f != null ? f : "";
        } catch (Throwable e) {
            return "";
        }
    }

    private String currentAppVersion(Context ctx) {
        // Empty for a null context or a failing lookup; isCacheValid treats empty as unknown and
        // skips the app check.
        if (ctx == null) return "";
        try {
            return String.valueOf(AppUtils.getVersionCode(ctx));
        } catch (Throwable e) {
            return "";
        }
    }

    private CommonCustomController getController() {
        try {
            // Any failure in the chain returns null. loadFromSp and refreshSensitive take null as
            // a reason to skip every gated identifier.
            return AxAdSdk.getInstance().getAxInitConfig().getCommonCustomController();
        } catch (Throwable t) {
            return null;
        }
    }
}
