/*
 * Sends the ad-exchange HTTP calls through HttpBridge. reportAdx posts log batches on the report
 * pool with a short timeout, and configAdx fetches configuration on the general pool with a longer
 * one. Both use one shared interceptor, which AES-encrypts the request body, decrypts the
 * response, and builds the request headers anew for each call from the SDK init config, device
 * identifiers and build information.
 */
package com.yd.saas.hm.adx.core.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yd.saas.hm.adx.BuildConfig;
import com.yd.saas.hm.adx.model.config.LIMOConfigResponseModel;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.sdk.AxInitConfig;
import com.yd.saas.hm.adx.sdk.ContextHolder;
import com.yd.saas.hm.adx.sdk.bridge.BridgeHttpCallback;
import com.yd.saas.hm.adx.sdk.bridge.BridgeHttpInterceptor;
import com.yd.saas.hm.adx.sdk.bridge.HttpBridge;
import com.yd.saas.hm.adx.sdk.bridge.ThreadBridge;
import com.yd.saas.hm.adx.util.AesUtil;
import com.yd.saas.hm.adx.util.AppUtils;
import com.yd.saas.hm.common.device.oaid.sm.oaid.DeviceIdentifier;
import com.yd.saas.hm.media.AdLog;
import com.yd.saas.hm.media.model.BaseBean;
import com.yd.saas.hm.sdk.VelmeraSdkConfiguration;
import com.yd.saas.hm.utils.DeviceUtils;
import com.yd.saas.hm.utils.NetworkUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdxHttpUtils {

    /**
     * Milliseconds, passed for both timeout arguments of the report request.
     */
    private static int reportTimeout = 1000;
    /**
     * Milliseconds, passed for both timeout arguments of the config request.
     */
    private static int httpTimeout = 10000;

    private static final BridgeHttpInterceptor adxInterceptor = new BridgeHttpInterceptor() {
        @Override
        public byte[] onEncryption(String input) {
            // The encrypted text is returned as UTF-8 bytes and sent as the body.
            return AesUtil.encrypt(input,"YOUR_AES_KEY").getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public String onDecryption(String input) {
            return AesUtil.decrypt(input,"YOUR_AES_KEY");
        }

        @Override
        public Map<String, String> getHeader() {
            // Headers are rebuilt for each request, so a later SDK initialisation shows up in the
            // next call.
            return AdxHttpUtils.getAdxHeaders();
        }
    };

    /**
     * The log list is the request body, and the response data is parsed as a plain String.
     */
    public static void reportAdx(String url, List<AdLog> log, BridgeHttpCallback<BaseBean<String>> callback) {
        HttpBridge.request(ThreadBridge.getHttpReportPool(),
                url,
                log,
                String.class,
                callback,
                reportTimeout,
                reportTimeout,
                adxInterceptor);
    }

    /**
     * The response data is parsed into LIMOConfigResponseModel, and the call runs on the general
     * HTTP pool rather than the report pool.
     */
    public static void configAdx(String url, Map<String, Object> params, BridgeHttpCallback<BaseBean<LIMOConfigResponseModel>> callback) {
        HttpBridge.request(ThreadBridge.getHttpPool(),
                url,
                params,
                LIMOConfigResponseModel.class,
                callback,
                httpTimeout,
                httpTimeout,
                adxInterceptor);
    }


    private static Map<String, String> getAdxHeaders() {
        AxInitConfig axInit = AxAdSdk.getInstance().getAxInitConfig();
        String appId;
        // Before SDK initialisation appId is "-1", and app_version and app_channel are not set
        // from the config.
        if (axInit == null) {
            appId = "-1";
        } else {
            appId = axInit.getAppId();
        }
        Map<String, String> header = new HashMap<>();
        Context context = VelmeraSdkConfiguration.getApplication();
        header.put("oa_id", DeviceIdentifier.getOAID(context));
        header.put("android_id", DeviceIdentifier.getAndroidID(context));
        header.put("device_language", DeviceUtils.getDeviceLanguage());
        header.put("appId", appId);
        header.put("os_type", "1");
        header.put("os_sdk_version", String.valueOf(Build.VERSION.SDK_INT));
        header.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        header.put("brand", Build.BRAND);
        header.put("model", Build.MODEL);
        header.put("sdk_version", BuildConfig.ADX_VERSION_NAME);
        header.put("sdk_version_code", String.valueOf(BuildConfig.ADX_VERSION_CODE));
        header.put("sw", DeviceUtils.sw());
        header.put("sh", DeviceUtils.sh());
        header.put("appName", DeviceUtils.getAppName());
        header.put("appPackageName", DeviceUtils.getPackageName());
        header.put("net_work", NetworkUtils.getNetworkType().name());
        header.put("Content-Type", "application/json; charset=UTF-8");

        if (axInit != null) {
            header.put("app_version", AppUtils.getVersionName(ContextHolder.getGlobalAppContext()));
            header.put("app_channel", axInit.getAppChannel());
        }
        // TextUtils.isEmpty covers null and empty alike, so a missing config or an empty version
        // name both fall back to DeviceUtils.
        if (TextUtils.isEmpty(header.get("app_version"))) {
            header.put("app_version", DeviceUtils.getAppVersion());
        }

        return header;
    }
}
