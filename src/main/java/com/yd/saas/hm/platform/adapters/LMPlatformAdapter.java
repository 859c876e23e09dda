/*
 * Plugs the exchange SDK into the Velmera mediation layer. Initialization builds an AxInitConfig
 * from the mediation parameters and forwards the SDK's asynchronous result to the completion
 * listener. For each ad format requested, it hands out a new format-specific adapter from the limo
 * package that shares this adapter's logger. Server-to-server bidding returns the SDK's own info
 * as the bid token, while client-side signal collection does nothing.
 */
package com.yd.saas.hm.platform.adapters;

import android.app.Activity;
import android.content.Context;

import com.yd.saas.hm.adx.core.AdxSdkInfoImpl;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.sdk.AxInitConfig;
import com.yd.saas.hm.impl.params.VelmeraSignalCollectParamsImpl;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.adapter.VelmeraAdapter;
import com.yd.saas.hm.media.adapter.VelmeraAppOpenAdapter;
import com.yd.saas.hm.media.adapter.VelmeraBannerAdAdapter;
import com.yd.saas.hm.media.adapter.VelmeraInterstitialAdapter;
import com.yd.saas.hm.media.adapter.VelmeraNativeAdAdapter;
import com.yd.saas.hm.media.adapter.VelmeraRewardedAdapter;
import com.yd.saas.hm.media.adapter.VelmeraS2STokenCallback;
import com.yd.saas.hm.media.adapter.listener.VelmeraSignalCollectListener;
import com.yd.saas.hm.media.adapter.params.VelmeraInitAdapterParams;
import com.yd.saas.hm.platform.limo.LMBannerAdapter;
import com.yd.saas.hm.platform.limo.LMInterstitialAdapter;
import com.yd.saas.hm.platform.limo.LMRewardAdapter;
import com.yd.saas.hm.platform.limo.LMSplashAdapter;
import com.yd.saas.hm.platform.limo.LMUnifiedNativeAdapter;
import com.yd.saas.hm.utils.VelmeraUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMPlatformAdapter extends VelmeraAdapter {

    public LMPlatformAdapter(Logger logger) {
        super(logger);
    }

    /**
     * Both version getters report an empty string.
     */
    @Override
    public String getSdkVersion() {
        return "";
    }

    @Override
    public String getAdapterVersion() {
        return "";
    }

    /**
     * Resolves an application context and delegates everything to initAxSdk. The listener fires
     * later from the SDK callback, or at once if building the config throws.
     */
    @Override
    public void initialize(VelmeraInitAdapterParams velmeraInitAdapterParams, Activity activity, OnCompletionListener onCompletionListener) {
        log("initialize");
        initAxSdk(getContext(activity), velmeraInitAdapterParams, onCompletionListener);

    }



    @Override
    public void collectSignal(VelmeraSignalCollectParamsImpl velmeraSignalCollectParams, Activity activity, VelmeraSignalCollectListener velmeraSignalCollectListener) {
        // Signal collection is not supported
    }

    /**
     * Bundle.getString returns null when app_id is absent, so the config is then built with a null
     * app id.
     */
    private String getAppId(VelmeraInitAdapterParams velmeraInitAdapterParams) {
        return velmeraInitAdapterParams.getCustomExtraParameters().getString("app_id");
    }

    /**
     * Passes an application-scoped context on instead of the Activity. With no activity, it falls
     * back to the base adapter's application context.
     */
    private Context getContext(Activity activity) {
        return activity != null ? activity.getApplicationContext() : getApplicationContext();
    }

    public void initAxSdk(Context mContext, VelmeraInitAdapterParams velmeraInitAdapterParams, OnCompletionListener listener) {
        // The SDK's own result is handed on: INITIALIZED_FAILURE with its message when it refuses
        // (no appId). Any exception while building the config or initializing, including a null
        // parameter bundle, is also reported as INITIALIZED_FAILURE with its message.
        try {
            AxAdSdk.getInstance().initialize(mContext, new AxInitConfig.Builder()
                    .setAppId(getAppId(velmeraInitAdapterParams))
                    .openDebug(velmeraInitAdapterParams.debugMode())
                    .setCommonCustomController(VelmeraUtils.getCommonController(velmeraInitAdapterParams.getCustomController()))
                    .build(), (success, errorMsg) -> {
                // Success reports INITIALIZED_SUCCESS with a null message, and the log line
                // follows the listener call.
                if (success) {
                    listener.onCompletion(VelmeraAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
                    log("initialize success");
                } else {
                    log("initialize fail: " + errorMsg);
                    listener.onCompletion(VelmeraAdapter.InitializationStatus.INITIALIZED_FAILURE, errorMsg);
                }
            });
        } catch (Exception e) {
            log("initialize fail: " + e.getMessage());
            listener.onCompletion(VelmeraAdapter.InitializationStatus.INITIALIZED_FAILURE, e.getMessage());
        }
    }



    /**
     * Encodes the shake-ad flag as a one-element array of name/value pairs. For true it yields
     * [{"name":"is_shake_ads","value":"1"}], and false gives value "0". A JSON error yields an
     * empty string.
     */
    private static String getData(boolean isCanUseShakeAd) {
        try {
            JSONArray data = new JSONArray();
            JSONObject shake = new JSONObject();
            shake.put("name", "is_shake_ads");
            if(isCanUseShakeAd){
                shake.put("value", "1");
            }else{
                shake.put("value", "0");
            }
            data.put(shake);
            return data.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Each factory call builds a fresh adapter with this adapter's logger, so every ad load keeps
     * its own manager and base fields.
     */
    @Override
    public   VelmeraAppOpenAdapter createAppOpenAdapter() {
        return new LMSplashAdapter(mLogger);
    }

    @Override
    public  VelmeraBannerAdAdapter createBannerAdapter() {
        return new LMBannerAdapter(mLogger);
    }

    @Override
    public VelmeraNativeAdAdapter createNativeAdapter() {
        return new LMUnifiedNativeAdapter(mLogger);
    }

    @Override
    public VelmeraRewardedAdapter createRewardedAdapter() {
        return new LMRewardAdapter(mLogger);
    }

    @Override
    public   VelmeraInterstitialAdapter createVelmeraInterstitialAdapter() {
        return new LMInterstitialAdapter(mLogger);
    }

    /**
     * Runs the base implementation first. Then, if a callback was given, it returns the
     * AdxSdkInfoImpl info string as the token; a null callback is simply skipped.
     */
    @Override
    public void getS2SBidToken(String unitId, VelmeraS2STokenCallback serverBidCallback) {
        super.getS2SBidToken(unitId, serverBidCallback);
        if (serverBidCallback != null) {
            serverBidCallback.onBidToken(new AdxSdkInfoImpl().getSdkInfo());
        }
    }
}
