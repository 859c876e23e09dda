package com.yd.saas.hm.adx.util.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yd.saas.hm.adx.BuildConfig;
import com.yd.saas.hm.adx.contract.CommonConstants.AdCacheSPKEY;
import com.yd.saas.hm.adx.contract.RequestConstants;
import com.yd.saas.hm.adx.core.cache.LMAdCacheUtils;
import com.yd.saas.hm.adx.enums.AdFormatEnum;
import com.yd.saas.hm.adx.model.CacheAdModel;
import com.yd.saas.hm.adx.model.DeviceInfo;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.util.AppUtils;
import com.yd.saas.hm.adx.util.MD5Utils;
import com.yd.saas.hm.adx.util.PreferencesUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.common.device.oaid.sm.oaid.DeviceIdentifier;
import com.yd.saas.hm.utils.DeviceUtils;
import com.yd.saas.hm.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求体构建
 */
public class HttpRequestBody {

    /**
     * 应用列表：过滤列表中已安装的应用，没有则为null
     */
    public static Object buildJsonAppList(Context context, List<String> filterPckNames) {
        // Only the given packages are looked up, not every installed app. filterPckNames must not
        // be null.
        PackageManager pm = context.getPackageManager();
        List<Map<String, Object>> apps = new ArrayList<>();
        for (String pkg : filterPckNames) {
            try {
                PackageInfo info = pm.getPackageInfo(pkg, 0);
                Map<String, Object> app = new HashMap<>();
                app.put(RequestConstants.Device.KEY_APP_LIST_NAME, String.valueOf(info.applicationInfo.loadLabel(pm)));
                app.put(RequestConstants.Device.KEY_APP_LIST_BUNDLE, pkg);
                app.put(RequestConstants.Device.KEY_APP_LIST_VERSION_NAME, info.versionName);
                // getLongVersionCode needs API 28 or newer.
                app.put(RequestConstants.Device.KEY_APP_LIST_VERSION_CODE, info.getLongVersionCode());
                // Install and update times are milliseconds since the epoch.
                app.put(RequestConstants.Device.KEY_APP_LIST_FIRST_INSTALL_TIME, info.firstInstallTime);
                // The installer package name may be null.
                app.put(RequestConstants.Device.KEY_APP_LIST_INSTALL_TYPE, pm.getInstallerPackageName(pkg));
                app.put(RequestConstants.Device.KEY_APP_LIST_UPDATE_INSTALL_TIME, info.lastUpdateTime);
                apps.add(app);
            } catch (PackageManager.NameNotFoundException ignored) {
                // 未安装
            }
        }
        // Null rather than an empty list when none of the packages are installed.
        return apps.isEmpty() ? null : apps;
    }

    /**
     * 广告请求体
     */
    public static String buildAndroidRequestBody(Context context, String requestId, String adId, AdFormatEnum adFormat,
                                                 String token) throws JSONException {
        JSONArray localCache = new JSONArray();
        // Every ad cached for this adId is reported with its server time, price, rid and keep
        // time. With nothing cached, an empty array is still sent.
        List<CacheAdModel> cached = LMAdCacheUtils.instance.getLocalCache(adId);
        if (cached != null) {
            for (CacheAdModel ad : cached) {
                localCache.put(new JSONObject()
                        .put(RequestConstants.LOCAL_CACHE.KEY_LOCAL_CACHE_SERVER_TIME, ad.getCurrentAdTime())
                        .put(RequestConstants.LOCAL_CACHE.KEY_LOCAL_CACHE_PRICE, ad.getPrice())
                        .put(RequestConstants.LOCAL_CACHE.KEY_LOCAL_CACHE_RID, ad.getRid())
                        .put(RequestConstants.LOCAL_CACHE.KEY_LOCAL_CACHE_KEEP_TIME, ad.getKeepLiveTime()));
            }
        }
        JSONObject ext = new JSONObject().put(RequestConstants.EXT.KEY_LOCAL_CACHE, localCache);
        // The app list is stored as a JSON array string, and an empty value omits the key. A
        // stored value that is not a JSON array makes new JSONArray throw, and that JSONException
        // propagates to the caller.
        String apps = PreferencesUtils.getString(AdCacheSPKEY.APP_LIST_KEY, "");
        if (!StringUtils.isEmpty(apps)) {
            ext.put(RequestConstants.EXT.KEY_INSTALL_APP, new JSONArray(apps));
        }
        // The ad request adds id, timestamp, zone, ext and token to the shared SDK info. Each
        // request asks for exactly one ad (num 1), and the timestamp is in milliseconds.
        return buildSdkInfo(context)
                .put(RequestConstants.KEY_ID, requestId)
                .put(RequestConstants.KEY_TIMESTAMP, System.currentTimeMillis())
                .put(RequestConstants.KEY_ZONE, new JSONObject()
                        .put(RequestConstants.Zone.KEY_ID, adId)
                        .put(RequestConstants.Zone.KEY_AD_FORMAT, adFormat.getType())
                        .put(RequestConstants.Zone.KEY_NUM, 1))
                .put(RequestConstants.KEY_EXT, ext)
                .put(RequestConstants.KEY_SDK_TOKEN, token)
                .toString();
    }

    /**
     * SDK、应用与设备信息：广告请求体的公共部分，也是竞价token的内容
     */
    public static JSONObject buildSdkInfo(Context context) throws JSONException {
        // This object is also the bidding token content, so any field change affects both.
        // Android's JSONObject.put with a null value removes the key, so getters returning null
        // leave their field out.
        DeviceInfo info = DeviceInfo.getInstance();
        JSONObject app = new JSONObject()
                .put(RequestConstants.App.KEY_APP_ID, AxAdSdk.getInstance().getAxInitConfig().getAppId())
                .put(RequestConstants.App.KEY_APP_NAME, DeviceUtils.getAppName())
                .put(RequestConstants.App.KEY_BUNDLE, context.getPackageName())
                .put(RequestConstants.App.KEY_VERSION, AppUtils.getVersionName(context));
        // Read once so that the plain and MD5 fields come from the same value.
        String androidId = DeviceIdentifier.getAndroidID(context);
        JSONObject device = new JSONObject()
                .put(RequestConstants.Device.KEY_DEVICE_TYPE, info.getDeviceType())
                .put(RequestConstants.Device.KEY_WIDTH, info.getScreenWidthPx(context))
                .put(RequestConstants.Device.KEY_HEIGHT, info.getScreenHeightPx(context))
                .put(RequestConstants.Device.KEY_SCREEN_DENSITY, info.getScreenDensity(context))
                .put(RequestConstants.Device.KEY_ORIENTATION, info.getOrientation(context))
                .put(RequestConstants.Device.KEY_BRAND, info.getDeviceBrand())
                .put(RequestConstants.Device.KEY_MODEL, info.getSystemModel())
                .put(RequestConstants.Device.KEY_MANU, info.getManufacturer())
                .put(RequestConstants.Device.KEY_OS_VERSION, info.getOsVersion())
                .put(RequestConstants.Device.KEY_OS_TYPE, info.getOsType())
                .put(RequestConstants.Device.KEY_ROM_VERSION, info.getRomVersion())
                .put(RequestConstants.Device.KEY_APP_STORE_VERSION, info.getAppStoreVersion(context))
                .put(RequestConstants.Device.KEY_STORE_VERSIONCODE, info.getAppStoreVersionCode(context))
                .put(RequestConstants.Device.KEY_NET_WORK, new JSONObject()
                        .put(RequestConstants.NetWork.KEY_NETWORK_TYPE, NetworkUtils.getNetworkType().name())
                        .put(RequestConstants.NetWork.KEY_ISP_TYPE, info.getCarrier(context)))
                .put(RequestConstants.Device.KEY_LANGUAGE, info.getSystemLanguage())
                .put(RequestConstants.Device.KEY_BOOT_TIME, info.getBootTime())
                .put(RequestConstants.Device.KEY_BOOTMARK, info.getBootMark())
                .put(RequestConstants.Device.KEY_ANDROID_ID, androidId)
                .put(RequestConstants.Device.KEY_ANDROID_ID_MD5, MD5Utils.getMD5str(androidId))
                .put(RequestConstants.Device.KEY_OAID, DeviceIdentifier.getOAID(context))
                .put(RequestConstants.Device.KEY_UPDATEMARK, info.getUpdateMark())
                .put(RequestConstants.Device.KEY_IMEI, info.getImei(context))
                .put(RequestConstants.Device.KEY_IMEI_MD5, info.getImeiMd5(context))
                .put(RequestConstants.Device.KEY_IMSI, info.getImsi(context))
                .put(RequestConstants.Device.KEY_MAC, info.getMac(context))
                .put(RequestConstants.Device.KEY_USER_AGENT, info.getUserAgent(context))
                .put(RequestConstants.Device.CLIENT_TIME, info.getClientTime())
                .put(RequestConstants.Device.HMS_CORE_VERSION, info.getHmsCoreVersion(context))
                .put(RequestConstants.Device.HUAWEI_AG_VERSION, info.getAgVersionCode(context));
        // The boot time and carrier are sent both here and in the device object.
        JSONObject caid = new JSONObject()
                .put(RequestConstants.CaidPro.KEY_MACHINE, info.getMachine())
                .put(RequestConstants.CaidPro.KEY_MODEL, info.getModel())
                .put(RequestConstants.CaidPro.KEY_SYSTEM_VERSION, info.getSystemVersion())
                .put(RequestConstants.CaidPro.KEY_LANGUAGE, info.getLanguage())
                .put(RequestConstants.CaidPro.KEY_BOOT_TIME_INSEC, info.getBootTime())
                .put(RequestConstants.CaidPro.KEY_DISK, info.getTotalStorage())
                .put(RequestConstants.CaidPro.KEY_MEMORY, info.getTotalMemory(context))
                .put(RequestConstants.CaidPro.KEY_CARRIERINFO, info.getCarrier(context))
                .put(RequestConstants.CaidPro.KEY_INITTIME, info.getInitTime())
                .put(RequestConstants.CaidPro.KEY_SYSFILETIME, info.getSysFileTime())
                .put(RequestConstants.CaidPro.KEY_TIMEZONE, info.getTimeZone())
                .put(RequestConstants.CaidPro.KEY_COUNTRY_CODE, info.getCountryCode())
                .put(RequestConstants.CaidPro.KEY_MEDIA_PAID, info.getMediaPaid())
                .put(RequestConstants.CaidPro.KEY_DEVICE_NAME, info.getDeviceNameMd5(context));
        // The version code is fixed in BuildConfig at build time.
        return new JSONObject()
                .put(RequestConstants.KEY_APP, app)
                .put(RequestConstants.KEY_DEVICE, device)
                .put(RequestConstants.KEY_CAID_PRO, caid)
                .put(RequestConstants.KEY_SDK_VERSION, AxAdSdk.getInstance().getSdkVersion())
                .put(RequestConstants.KEY_SDK_VERSION_CODE, BuildConfig.ADX_VERSION_CODE);
    }
}
