/*
 * Loads banner ads from the exchange SDK for the mediation layer. It sizes the slot, starts a load
 * through an AxBannerAdManager and translates the manager's callbacks into the mediation banner
 * listener. The manager from the latest load is kept and later used for readiness, bid notices and
 * destroy. A successful load returns the manager's view plus the manager as banner material, with
 * the CPM as revenue in CNY.
 */
package com.yd.saas.hm.platform.limo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.yd.saas.hm.adx.ad.banner.interfaces.AdBannerListener;
import com.yd.saas.hm.adx.ad.manger.AxBannerAdManager;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.VelmeraConfig;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.adapter.VelmeraBannerAdAdapter;
import com.yd.saas.hm.media.adapter.listener.VelmeraBannerListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;
import com.yd.saas.hm.media.bannerAd.VelmeraBannerMaterial;

public class LMBannerAdapter extends LMBaseAdapter implements VelmeraBannerAdAdapter {
    /**
     * Replaced on every loadBannerAd call and null before the first one. isReady, destroy and
     * onBidingCallback act on the latest manager.
     */
    private AxBannerAdManager bannerManager;

    public LMBannerAdapter(Logger logger) {
        super(logger);
    }


    @Override
    public void loadBannerAd(VelmeraPlatformParams velmeraPlatformParams, Activity activity,  VelmeraBannerListener listener) {
        Context context = getContext(activity);
        final String unitId = velmeraPlatformParams.adUnitId();
        bannerManager = new AxBannerAdManager();

        // Requested size in pixels from the extra bundle, or 0 when a key is absent.
        int width = velmeraPlatformParams.getCustomExtraParameters().getInt(VelmeraConfig.KEY.AD_WIDTH, 0);
        int height = velmeraPlatformParams.getCustomExtraParameters().getInt(VelmeraConfig.KEY.AD_HEIGHT, 0);

        // If either dimension is missing or zero, the banner spans the screen width at a 6.4:1
        // ratio. On a 1080 px wide screen that gives 1080 x 168, since 1080 / 6.4 = 168.75 is
        // truncated.
        if (width == 0 || height == 0) {
            width = context
                    .getResources()
                    .getDisplayMetrics()
                    .widthPixels;
            height = (int) (width / 6.4f);
        }
        float density = context
                .getResources()
                .getDisplayMetrics().density;
        AdSlot slot = new AdSlot();
        slot.setAdId(unitId);
        slot.setToken(velmeraPlatformParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        slot.setVelmeRaRequestId(velmeraPlatformParams.getAdInfo().getRequestId());
        slot.setRequestUrl(getRequestUrl(velmeraPlatformParams.getCustomExtraParameters()));
        // The slot is given pixel sizes divided by density and truncated: 1080 x 168 px at density
        // 3.0 becomes 360 x 56.
        slot.setWidth((int) (width / density));
        slot.setHeight((int) (height / density));
        bannerManager.loadAd(context, slot, new AdBannerListener() {
            @Override
            public void onError(int code, String message) {
                log("onAdLoadFailed errorCode=" + code + ",ErrorMessage=" + message);
                // Forwards the SDK code and message unchanged, with no view attached.
                listener.onAdViewLoadFailed(null,new VelmeraAdapterError(code, message));
            }

            @Override
            public void onBannerAdLoad() {
                try {
                    // Reports nothing if the field is null. An exception while building the
                    // material is only logged, so the listener then hears nothing for this load.
                    if (bannerManager == null) {
                        return;
                    }
                    log("onAdLoadSucceed");
                    Bundle bundle = new Bundle();
                    bundle.putDouble("revenue", bannerManager.getCpm());
                    bundle.putString("currency", "CNY");
                    listener.onAdViewLoaded(new VelmeraBannerMaterial.Builder(bannerManager.getBannerView(),bannerManager).build(),bundle);
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        log(e.getMessage());
                    }
                }

            }

            @Override
            public void onAdClicked() {
                log("onAdClicked");
                listener.onAdViewClicked(null);
            }

            @Override
            public void onAdShow() {
                log("onAdExposed");
                listener.onAdViewShow(null);
            }

            // This error path is reported as a collapse, not a load failure, and the error text is
            // not passed on.
            @Override
            public void onLoadError(String error) {
                listener.onAdViewCollapsed(null);
            }

            @Override
            public void onAdClose() {
                log("onAdClosed");
                listener.onAdViewCollapsed(null);
            }
        });
    }


    /**
     * True only after a load has created a manager and that manager reports ready.
     */
    @Override
    public boolean isReady() {
        return bannerManager != null && bannerManager.isReady();
    }

    @Override
    public void destroy() {
        // Does nothing before any load has created a manager. The field stays set after destroy.
        if (bannerManager!=null){
            bannerManager.destroy();
        }
    }

    @Override
    public void onBidingCallback(boolean isWin, VelmeRaLossInfo velmeRaLossInfo) {
        // Bid results are sent only when both loss info and a manager exist. Win and loss notices
        // both pass velmeRaLossInfo.winPrice.
        if (velmeRaLossInfo!=null&&bannerManager!=null){
            if (isWin){
                bannerManager.winNotice(velmeRaLossInfo.winPrice);
            }else{
                bannerManager.lossNotice(velmeRaLossInfo.winPrice);
            }

        }
    }
}
