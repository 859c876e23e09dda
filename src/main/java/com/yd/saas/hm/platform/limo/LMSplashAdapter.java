/*
 * Loads a splash ad through AXSplashAdManager and forwards its events to a
 * VelmeraAppOpenAdapterListener. loadAppOpenAd writes the context, space id and bidding flag into
 * inherited fields. It then builds an AdSlot that includes the params' timeout and stores a new
 * manager in axSplashAdManager, reporting success with the CPM in a Bundle. showAppOpenAd renders
 * into the view group taken from the params, and isReady, onBidingCallback and destroy act on the
 * manager the last load stored.
 */
package com.yd.saas.hm.platform.limo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.yd.saas.hm.adx.ad.manger.AXSplashAdManager;
import com.yd.saas.hm.adx.ad.splash.interfaces.AXSplashAdLoadCallback;
import com.yd.saas.hm.adx.ad.splash.interfaces.AxSplashAdListener;
import com.yd.saas.hm.adx.enums.ADType;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.VelmeraConfig;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.adapter.VelmeraAppOpenAdapter;
import com.yd.saas.hm.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraAppOpenPlatformParams;

/**
 * Bridges the AX splash manager to the Velmera app-open contract. Each load replaces the stored
 * manager.
 */
public class LMSplashAdapter extends LMBaseAdapter implements VelmeraAppOpenAdapter {

    /**
     * Null before the first load and replaced by each load; show, isReady, the bid notices and
     * destroy all check it for null.
     */
    private AXSplashAdManager axSplashAdManager;

    public LMSplashAdapter(Logger logger) {
        super(logger);
    }

    public void loadAppOpenAd(VelmeraAppOpenPlatformParams velmeraAppOpenPlatformParams, Activity activity, VelmeraAppOpenAdapterListener velmeraAppOpenAdapterListener) {
        // These inherited fields are written first, so they reflect this call even when no request
        // follows.
        mContext = getContext(activity);
        mSpaceId = velmeraAppOpenPlatformParams.adUnitId();
        isBidding = velmeraAppOpenPlatformParams.isBiddingAd();

        //创建广告加载实体
        AdSlot mAdSlot = new AdSlot();
        mAdSlot.setAdId(mSpaceId);
        mAdSlot.setToken(velmeraAppOpenPlatformParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        mAdSlot.setVelmeRaRequestId(velmeraAppOpenPlatformParams.getAdInfo().getRequestId());
        mAdSlot.setRequestUrl(getRequestUrl(velmeraAppOpenPlatformParams.getCustomExtraParameters()));
        // The params' timeout is passed to the slot as its timing number.
        mAdSlot.setTimingNum(velmeraAppOpenPlatformParams.getTimeOut());
        Boolean muted = getMutedOrNull(velmeraAppOpenPlatformParams.getCustomExtraParameters());
        if (muted != null) {
            mAdSlot.setMute(muted);
        }
        axSplashAdManager = new AXSplashAdManager();
        // The request uses mContext derived from the activity. With a null activity the manager is
        // still created, but no load starts and no callback is made.
        if (activity != null) {
            axSplashAdManager.loadAd(mContext, mAdSlot, new AXSplashAdLoadCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    log("onError: " + message);
                    velmeraAppOpenAdapterListener.onAppOpenAdLoadFailed(null, new VelmeraAdapterError(errorCode, message));
                }

                @Override
                public void onAdLoad() {
                    log("onAdLoad success");
                    try {
                        // Success is reported as soon as the ad loads, with no separate cache
                        // step, and the bundle carries revenue and the fixed CNY currency but no
                        // material.
                        if (axSplashAdManager != null) {
                            Bundle bundle = new Bundle();
                            double ecpm = axSplashAdManager.getCpm();
                            bundle.putDouble("revenue", ecpm);
                            bundle.putString("currency", "CNY");
                            velmeraAppOpenAdapterListener.onAppOpenAdLoaded(bundle, null);
                        }
                    } catch (Exception e) {
                        // The exception goes to standard error rather than the adapter log, and
                        // the listener is not told.
                        System.err.println(e.getMessage());
                    }
                }
            });
        }
    }

    public void showAppOpenAd(VelmeraAppOpenPlatformParams velmeraAppOpenPlatformParams, Activity activity, VelmeraAppOpenAdapterListener velmeraAppOpenAdapterListener) {
        // Only a missing manager is checked before showAd, and that case fails with code 1003001.
        // Readiness is not tested here as it is in the rewarded adapter.
        if (axSplashAdManager == null) {
            velmeraAppOpenAdapterListener.onAppOpenAdDisplayFailed(null, new VelmeraAdapterError(1003001, "channel ad or container is null"));
            return;
        }
        axSplashAdManager.showAd(velmeraAppOpenPlatformParams.getAppOpenViewGroup(), new AxSplashAdListener() {
            @Override
            public void onAdClicked(View view, int type) {
                log("onAdClicked");
                velmeraAppOpenAdapterListener.onAppOpenAdClicked(null);
            }

            @Override
            public void onAdShow(View view, ADType splashLoadType) {
                log("onAdShow");
                velmeraAppOpenAdapterListener.onAppOpenAdDisplayed(null);
            }

            @Override
            public void onAdShowError(String error) {
                log("onAdShowError: " + error);
                // Show errors carry only a message, so they are reported with the fixed code 1000.
                velmeraAppOpenAdapterListener.onAppOpenAdDisplayFailed(null, new VelmeraAdapterError(1000, error));
            }

            @Override
            public void onAdDismiss() {
                log("onAdDismiss");
                velmeraAppOpenAdapterListener.onAppOpenAdHidden(null);
            }

            @Override
            public void onAdSkip() {
                // A skip is reported to the listener as hidden, the same as a dismiss.
                log("onAdSkip");
                velmeraAppOpenAdapterListener.onAppOpenAdHidden(null);
            }
        });
    }

    public void destroy() {
        // Destroys the manager but keeps the reference, so isReady afterwards depends on what the
        // destroyed manager reports.
        if (axSplashAdManager != null) {
            axSplashAdManager.destroy();
        }
    }

    public boolean isReady() {
        return axSplashAdManager != null && axSplashAdManager.isReady();
    }

    @Override
    public void onBidingCallback(boolean isWin, VelmeRaLossInfo lossInfo) {
        super.onBidingCallback(isWin, lossInfo);
        // Bid handling matches the rewarded adapter: it needs both loss info and a manager, and
        // winPrice is sent whether the bid won or lost.
        if (lossInfo != null && axSplashAdManager != null) {
            if (isWin) {
                axSplashAdManager.winNotice(lossInfo.winPrice);
            } else {
                axSplashAdManager.lossNotice(lossInfo.winPrice);
            }
        }
    }
}
