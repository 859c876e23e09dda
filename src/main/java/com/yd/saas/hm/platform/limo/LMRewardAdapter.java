/*
 * Loads and shows a rewarded video through AXRewardVideoAdManager and forwards its events to a
 * VelmeraRewardedAdapterListener. loadRewardedAd builds an AdSlot from the platform params, stores
 * a new manager in mAXRewardVideoAd, and reports success only once the video is cached, passing
 * price and material in a Bundle. showRewardedAd, isReady, onBidingCallback and destroy all read
 * that same field, so they need a prior load and act on whichever manager it last held.
 */
package com.yd.saas.hm.platform.limo;

import android.app.Activity;
import android.os.Bundle;

import com.yd.saas.hm.adx.ad.manger.AXRewardVideoAdManager;
import com.yd.saas.hm.adx.ad.rewardvideo.interfaces.AXRewardVideoAdLoadCallback;
import com.yd.saas.hm.adx.ad.rewardvideo.interfaces.RewardedVideoAdListener;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.VelmeraConfig;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.adapter.VelmeraRewardedAdapter;
import com.yd.saas.hm.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;
import com.yd.saas.hm.utils.ActivityUtils;
import com.yd.saas.hm.utils.GsonUtils;

import java.util.Map;

/**
 * Bridges the AX reward-video manager to the Velmera rewarded-adapter contract. Each load replaces
 * the stored manager, so show, isReady and the bid notices always act on the most recent load.
 */
public class LMRewardAdapter extends LMBaseAdapter implements VelmeraRewardedAdapter {

    /**
     * Null until the first loadRewardedAd call, and replaced by each later one; every other method
     * checks it for null before use.
     */
    private AXRewardVideoAdManager mAXRewardVideoAd;

    public LMRewardAdapter(Logger logger) {
        super(logger);
    }

    public void loadRewardedAd(VelmeraPlatformParams velmeraPlatformParams, Activity activity, VelmeraRewardedAdapterListener velmeraRewardedAdapterListener) {
        // Local extras go onto the slot unchanged, while the token, mute flag and request URL are
        // read from the custom extras bundle.
        Map<String, Object> localExtra = velmeraPlatformParams.getLocalExtraParameters();
        AdSlot mAdSlot = new AdSlot();
        mAdSlot.setAdId(velmeraPlatformParams.adUnitId());
        mAdSlot.setLocalExtraInfo(localExtra);
        mAdSlot.setToken(velmeraPlatformParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        mAdSlot.setVelmeRaRequestId(velmeraPlatformParams.getAdInfo().getRequestId());
        // Mute is set on the slot only when a value comes back; on null the slot keeps whatever
        // default it has.
        Boolean muted = getMutedOrNull(velmeraPlatformParams.getCustomExtraParameters());
        if (muted != null) {
            mAdSlot.setMute(muted);
        }
        mAdSlot.setRequestUrl(getRequestUrl(velmeraPlatformParams.getCustomExtraParameters()));
        // The manager is replaced before the activity check, so even a load that fails at once
        // drops the reference to the previous manager and isReady then asks the new one.
        mAXRewardVideoAd = new AXRewardVideoAdManager();
        if (ActivityUtils.isActivityAlive(activity)) {
            mAXRewardVideoAd.loadAd(activity, mAdSlot, new AXRewardVideoAdLoadCallback() {
                @Override
                public void onError(int code, String message) {
                    log("loadError: " + message);
                    velmeraRewardedAdapterListener.onRewardedAdLoadFailed(null,
                            new VelmeraAdapterError(code, message));
                }

                @Override
                public void onRewardVideoAdLoad() {
                    log("onRewardVideoAdLoad");
                }

                @Override
                public void onRewardVideoCached() {
                    log("onRewardVideoCached");
                    try {
                        // This reads the field, not a captured local, so if another load replaced
                        // the manager in the meantime, price and material come from the newer one.
                        if (mAXRewardVideoAd != null) {
                            Bundle bundle = new Bundle();
                            double ecpm = mAXRewardVideoAd.getCpm();
                            // Revenue is the manager's CPM and the currency is always CNY, so a
                            // CPM of 12.5 yields revenue 12.5 with currency CNY. Material is the
                            // reward material info serialized to JSON.
                            bundle.putDouble("revenue", ecpm);
                            bundle.putString("currency", "CNY");
                            bundle.putString("material", GsonUtils.toJson(mAXRewardVideoAd.getRewardMaterialInfo()));
                            velmeraRewardedAdapterListener.onRewardedAdLoaded(bundle, null);
                        }
                    } catch (Exception e) {
                        // An exception here is logged only when it carries a message, and it is
                        // not passed on to the listener.
                        if (e.getMessage() != null) {
                            log(e.getMessage());
                        }
                    }
                }
            });
        } else {
            // With an activity that is no longer alive, no request is sent and the load fails at
            // once with code 1000.
            velmeraRewardedAdapterListener.onRewardedAdLoadFailed(null, new VelmeraAdapterError(1000, "activity is destroy"));
        }
    }

    public void showRewardedAd(VelmeraPlatformParams velmeraPlatformParams, Activity activity, VelmeraRewardedAdapterListener velmeraRewardedAdapterListener) {
        // Showing needs a manager that exists and reports ready; otherwise display fails with code
        // 1000 and showAd is never called.
        if (mAXRewardVideoAd != null && mAXRewardVideoAd.isReady()) {
            mAXRewardVideoAd.showAd(new RewardedVideoAdListener() {
                @Override
                public void onVideoError(int code, String message) {
                    log("onVideoError");
                    velmeraRewardedAdapterListener.onRewardedAdDisplayFailed(null,
                            new VelmeraAdapterError(code, message));
                }

                @Override
                public void onRewardArrived(boolean isRewardValid) {
                    log("onRewardArrived");
                    // Only a valid reward reaches onUserRewarded; an invalid one is logged and
                    // dropped.
                    if (isRewardValid) {
                        velmeraRewardedAdapterListener.onUserRewarded(null);
                    }
                }

                // Completion is ignored because the reward is delivered through onRewardArrived.
                @Override
                public void onVideoCompleted() {
                }

                @Override
                public void onAdShow() {
                    log("onAdShow");
                    velmeraRewardedAdapterListener.onRewardedAdDisplayed(null);
                }

                @Override
                public void onAdClose() {
                    log("onAdClose");
                    velmeraRewardedAdapterListener.onRewardedAdHidden(null);
                }

                @Override
                public void onAdClicked() {
                    log("onAdClicked");
                    velmeraRewardedAdapterListener.onRewardedAdClicked(null);
                }
            });
        } else {
            velmeraRewardedAdapterListener.onRewardedAdDisplayFailed(null, new VelmeraAdapterError(1000, "ad is not ready"));
        }
    }

    @Override
    public void onBidingCallback(boolean isWin, VelmeRaLossInfo lossInfo) {
        super.onBidingCallback(isWin, lossInfo);
        // Notices go out only when loss info is present and a manager exists, and both the win and
        // loss paths pass the same winPrice field.
        if (lossInfo != null && mAXRewardVideoAd != null) {
            if (isWin) {
                mAXRewardVideoAd.winNotice(lossInfo.winPrice);
            } else {
                mAXRewardVideoAd.lossNotice(lossInfo.winPrice);
            }
        }
    }

    public boolean isReady() {
        return mAXRewardVideoAd != null && mAXRewardVideoAd.isReady();
    }

    public void destroy() {
        // Destroys the current manager but keeps the reference, so later isReady calls ask the
        // destroyed manager.
        if (mAXRewardVideoAd != null) {
            mAXRewardVideoAd.destroy();
        }
    }
}
