/*
 * Loads and shows interstitial ads from the exchange SDK for the mediation layer through an
 * AXInterAdManager. A load records context, unit id and bidding flag in the base fields, builds
 * the slot and starts the manager. Its callbacks become mediation load events with the CPM as
 * revenue in CNY. Showing must follow a load because it uses that load's manager; readiness, bid
 * notices and destroy act on the same manager.
 */
package com.yd.saas.hm.platform.limo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.yd.saas.hm.adx.ad.inter.interfaces.AXInterAdLoadCallback;
import com.yd.saas.hm.adx.ad.inter.interfaces.AdInteractionListener;
import com.yd.saas.hm.adx.ad.manger.AXInterAdManager;
import com.yd.saas.hm.adx.enums.ADType;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.VelmeraConfig;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.adapter.VelmeraInterstitialAdapter;
import com.yd.saas.hm.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;

public class LMInterstitialAdapter extends LMBaseAdapter implements VelmeraInterstitialAdapter {
    /**
     * Created anew by each load and null until the first one. Show, isReady, destroy and bid
     * notices all use it.
     */
    private AXInterAdManager axInterAdManager;

    public LMInterstitialAdapter(Logger logger) {
        super(logger);
    }

    @Override
    public void loadInterstitialAd(VelmeraPlatformParams velmeraPlatformParams, Activity activity, VelmeraInterstitialAdapterListener velmeraInterstitialAdapterListener) {
        mContext = getContext(activity);
        mSpaceId = velmeraPlatformParams.adUnitId();
        isBidding = velmeraPlatformParams.isBiddingAd();
        AdSlot mAdSlot =
                new AdSlot();
        mAdSlot.setToken(velmeraPlatformParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        mAdSlot.setAdId(velmeraPlatformParams.adUnitId());
        // setMute is called only when the bundle carries the mute key; an absent key leaves it
        // uncalled.
        Boolean isMuted = getMutedOrNull(velmeraPlatformParams.getCustomExtraParameters());
        if(isMuted!=null){
            mAdSlot.setMute(isMuted);
        }
        mAdSlot.setVelmeRaRequestId(velmeraPlatformParams.getAdInfo().getRequestId());
        mAdSlot.setRequestUrl(getRequestUrl(velmeraPlatformParams.getCustomExtraParameters()));
        axInterAdManager = new AXInterAdManager();
        axInterAdManager.loadAd(mContext,mAdSlot, new AXInterAdLoadCallback() {
            @Override
            public void onError(int code, String message) {
                log("onError: " + message);
                velmeraInterstitialAdapterListener.onInterstitialAdLoadFailed(null,new VelmeraAdapterError(code, message));
            }

            @Override
            public void onInterAdLoad() {
                log("onAdLoad success");
                try {
                    // Skips reporting when the field is null. An exception from getCpm or from the
                    // listener is only logged, leaving this load unreported.
                    if (axInterAdManager == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putDouble("revenue", axInterAdManager.getCpm());
                    bundle.putString("currency", "CNY");
                    // Revenue travels in the first argument, and the second argument is null.
                    velmeraInterstitialAdapterListener.onInterstitialAdLoaded(bundle,null);
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        log(e.getMessage());
                    }
                }
            }
        });
    }
    @Override
    public void showInterstitialAd(VelmeraPlatformParams velmeraPlatformParams, Activity activity, VelmeraInterstitialAdapterListener velmeraInterstitialAdapterListener) {
        // Requires loadInterstitialAd to have run first, since it calls showAd on the manager that
        // load stored. Show events go to the listener passed here, not the one given at load.
        axInterAdManager.showAd(activity, new AdInteractionListener() {
            @Override
            public void onAdClicked(View view, ADType adType) {
                velmeraInterstitialAdapterListener.onInterstitialAdClicked(null);
            }

            @Override
            public void onAdShow(View view, ADType adType) {
                velmeraInterstitialAdapterListener.onInterstitialAdDisplayed(null);
            }

            @Override
            public void onLoadError(String error) {
                // Display failures are reported with error code 0 and the SDK's error string as
                // the message.
                velmeraInterstitialAdapterListener.onInterstitialAdDisplayFailed(null,new VelmeraAdapterError(0, error));
            }

            @Override
            public void onAdClose() {
                velmeraInterstitialAdapterListener.onInterstitialAdHidden(null);
            }
        });
    }

    @Override
    public void destroy() {
        if (axInterAdManager!=null){
            axInterAdManager.destroy();
        }
    }

    @Override
    public boolean isReady() {
        return axInterAdManager !=null&& axInterAdManager.isReady();
    }

    @Override
    public void onBidingCallback(boolean isWin, VelmeRaLossInfo velmeRaLossInfo) {
        // Notices are sent only when both loss info and a manager exist. Win and loss both pass
        // velmeRaLossInfo.winPrice.
        if (velmeRaLossInfo!=null&& axInterAdManager !=null){
            if (isWin){
                axInterAdManager.winNotice(velmeRaLossInfo.winPrice);
            }else{
                axInterAdManager.lossNotice(velmeRaLossInfo.winPrice);
            }

        }
    }
}
