/*
 * Turns a load call for one of five ad formats into a single ad server request. Each public method
 * forwards to loadAd with its format. loadAd picks a request id and host, reports the load
 * request, builds the body, and hands an AdRequestListener holding the listener and metrics to the
 * HTTP layer. Anything thrown before the request is handed off goes to the listener's onError with
 * the same metrics.
 */
package com.yd.saas.hm.adx.core;

import android.app.Activity;
import android.content.Context;

import com.yd.saas.hm.adx.enums.AdFormatEnum;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.sdk.bridge.AdInfoBridge;
import com.yd.saas.hm.adx.util.AdxReportUtils;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.http.HttpRequestBody;
import com.yd.saas.hm.adx.util.http.LMHttpUtil;
import com.yd.saas.hm.media.VelmeraAdFormat;

import java.util.UUID;

public class AxLoader {

    /**
     * Load a native ad.
     */
    public void loadNativeAd(Context mContext, AdSlot mAdSlot, NativeAdListener listener) {
        loadAd(mContext, mAdSlot, AdFormatEnum.NATIVE, listener);
    }

    public void loadBannerAd(Context mContext, AdSlot mAdSlot, NativeAdListener listener) {
        loadAd(mContext, mAdSlot, AdFormatEnum.BANNER, listener);
    }

    public void loadRewardAd(Activity mContext, AdSlot mAdSlot, NativeAdListener listener) {
        loadAd(mContext, mAdSlot, AdFormatEnum.REWARD, listener);
    }

    public void loadInteractionAd(Context mContext, AdSlot mAdSlot, NativeAdListener listener) {
        loadAd(mContext, mAdSlot, AdFormatEnum.INTER, listener);
    }

    public void loadSplashAd(Context mContext, AdSlot mAdSlot, NativeAdListener listener) {
        loadAd(mContext, mAdSlot, AdFormatEnum.SPLASH, listener);
    }

    private void loadAd(Context mContext, AdSlot mAdSlot, final AdFormatEnum adTypeEnum,
                        final NativeAdListener listener) {
        // The slot's id is reused when set, else a random UUID with dashes removed (32 hex
        // characters). Request, report and metrics then all share one id.
        String requestId = !StringUtils.isEmpty(mAdSlot.getVelmeRaRequestId()) ?
                mAdSlot.getVelmeRaRequestId() : UUID.randomUUID().toString().replaceAll("-", "");
        // Build the metrics object before anything else so the error path can use it too.
        AdLoadMetrics metrics = new AdLoadMetrics(requestId);
        try {
            LogUtils.d("loadAd adId : " + mAdSlot.getAdId() + ", adTypeEnum : " + adTypeEnum.getType());
            String requestUrl;
            // A per-slot URL overrides the config's ad host; the config may be the empty default
            // if none has loaded.
            if (!StringUtils.isEmpty(mAdSlot.getRequestUrl())) {
                requestUrl = mAdSlot.getRequestUrl();
            } else {
                requestUrl = AxConfigManager.getInstance().getConfigureFile().getAdRqHost();
            }
            // The load is reported before the body is built, so a failure while building still
            // leaves a reported request.
            reportAdLoadRequest(adTypeEnum, mAdSlot.getAdId(), requestId);
            String requestBody = HttpRequestBody.buildAndroidRequestBody(mContext, requestId, mAdSlot.getAdId(), adTypeEnum, mAdSlot.getToken());
            AdRequestListener mRequestListener = new AdRequestListener(requestId, mAdSlot, adTypeEnum, mAdSlot.getToken(), listener, metrics);
            // Mark the request start right before the network request.
            metrics.markRequestStart();
            LMHttpUtil.requestAdServer(requestUrl, requestBody, mRequestListener);
        } catch (Throwable mE) {
            LogUtils.e(mE);
            // If the failure came before the start mark, metrics hold only the request id;
            // getMessage may also be null.
            listener.onError(mE.getMessage(), metrics);
        }
    }

    private void reportAdLoadRequest(AdFormatEnum adTypeEnum, String adId, String velmeRaRequestId) {
        // Price and the other numeric fields are zero and the strings empty because no ad exists
        // yet; the timestamp is the call time.
        AdxReportUtils.adLoadRequest(AdInfoBridge.create(convertAdFormat(adTypeEnum), adId, velmeRaRequestId, 0, 0, "", "",  "", System.currentTimeMillis()), null);
    }

    /**
     * Maps the internal format to the public one; a null or unlisted value gives null.
     */
    public static VelmeraAdFormat convertAdFormat(AdFormatEnum adTypeEnum) {
        if (adTypeEnum == null) return null;
        switch (adTypeEnum) {
            case SPLASH:
                return VelmeraAdFormat.APPOPEN;
            case INTER:
                return VelmeraAdFormat.INTERSTITIAL;
            case REWARD:
                return VelmeraAdFormat.REWARDED;
            case BANNER:
                return VelmeraAdFormat.BANNER;
            case NATIVE:
                return VelmeraAdFormat.NATIVE;
            default:
                return null;
        }
    }

    /**
     * Ad load listener
     */
    public interface NativeAdListener extends AxAdBasicListener {
        /**
         * onError, used by loadAd on failure, comes from AxAdBasicListener.
         */
        void onNativeAdLoad(String requestId, AdLoadMetrics metrics, AxNativeModel data);
    }
}
