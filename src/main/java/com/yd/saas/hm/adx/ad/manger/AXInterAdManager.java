/*
 * Loads one interstitial ad through the loader and later shows it in an interstitial view,
 * reporting each stage through the base manager's report methods. loadAd validates the slot. When
 * a model arrives, it builds the view through the factory, marks the manager ready and tells the
 * caller; loader errors and timeouts become error codes on the same callback. showAd must follow a
 * successful load, because it uses the view built there. It wraps the caller's listener so that
 * clicks, shows, load errors and closes are reported before they are forwarded.
 */
package com.yd.saas.hm.adx.ad.manger;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.yd.saas.hm.adx.ad.inter.BaseInterstitialView;
import com.yd.saas.hm.adx.ad.inter.InterstitialViewFactory;
import com.yd.saas.hm.adx.ad.inter.interfaces.AXInterAdLoadCallback;
import com.yd.saas.hm.adx.ad.inter.interfaces.AdInteractionListener;
import com.yd.saas.hm.adx.contract.AdErrorCodeConstants;
import com.yd.saas.hm.adx.core.AxLoader;
import com.yd.saas.hm.adx.enums.ADType;
import com.yd.saas.hm.adx.enums.AdFormatEnum;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdapterError;

public class AXInterAdManager extends BaseAdManager {
    private AXInterAdLoadCallback axInterAdLoadCallback;
    /**
     * Assigned only when a load succeeds, from the factory; showAd draws into it.
     */
    private BaseInterstitialView interstitialView;

    @Override
    protected VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.INTERSTITIAL;
    }

    public void loadAd(Context context, AdSlot mAdSlot, AXInterAdLoadCallback axInterAdLoadCallback) {
        // When validation fails, the lambda passes its code and message to the caller's callback,
        // if there is one, and no request is sent.
        if (!validateAndPrepare(mAdSlot, (code, msg) -> {
            if (axInterAdLoadCallback != null) {
                axInterAdLoadCallback.onError(code, msg);
            }
        })) {
            return;
        }

        new AxLoader().loadInteractionAd(context, mAdSlot, new AxLoader.NativeAdListener() {
            @Override
            public void onNativeAdLoad(String requestId, AdLoadMetrics adLoadMetrics, AxNativeModel adModel) {
                try {
                    setRequestId(requestId);
                    // The view is built before markReady and the load report, so an exception from
                    // the factory skips both and ends up in the catch as INTER_LOAD_ERROR.
                    interstitialView = InterstitialViewFactory.getInterstitialView(context, mAdSlot, adModel);
                    markReady(adModel);
                    adReportLoad(adLoadMetrics);
                    if (axInterAdLoadCallback != null) {
                        axInterAdLoadCallback.onInterAdLoad();
                    }
                    // Stored only after the load succeeds and after onInterAdLoad returns.
                    // showAd's catch reads this field, so while no load has succeeded, show
                    // failures reach no callback.
                    AXInterAdManager.this.axInterAdLoadCallback = axInterAdLoadCallback;
                } catch (Exception e) {
                    adReportLoadError(e.getMessage(), adLoadMetrics);
                    if (axInterAdLoadCallback != null) {
                        axInterAdLoadCallback.onError(AdErrorCodeConstants.INTER_LOAD_ERROR, "onAdLoad Exception " + e);
                    }
                }
            }

            @Override
            public void onError(String reason, AdLoadMetrics adLoadMetrics) {
                adReportLoadError(reason, adLoadMetrics);
                if (axInterAdLoadCallback != null) {
                    axInterAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_ERROR, reason);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onTimeOut(AdLoadMetrics adLoadMetrics) {
                // A timeout gets its own code, AD_RESPONSE_TIME_OUT_ERROR, separate from the
                // AD_RESPONSE_ERROR used for loader errors.
                adReportLoadError("广告超时", adLoadMetrics);
                if (axInterAdLoadCallback != null) {
                    axInterAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_TIME_OUT_ERROR, "广告超时");
                }
            }
        });
    }

    public void showAd(Activity activity, AdInteractionListener adInteractionListener) {
        try {
            // beforeShow runs first. If it or showView throws, including when no view was ever
            // built, the catch reports a show error and sends code 3008 to the load callback.
            beforeShow(AdFormatEnum.INTER);
            interstitialView.showView(activity, new AdInteractionListener() {
                @Override
                public void onAdClicked(View view, ADType adType) {
                    // A null model counts as ready. A click that is not ready is still reported,
                    // with adapter error 1000, but is not forwarded to the caller's listener.
                    boolean isClickReady = null == mAxNativeModel || mAxNativeModel.isClickReady();
                    adReportClick(isClickReady ? null : new VelmeraAdapterError(1000, "click is no ready"));
                    if (isClickReady && adInteractionListener != null) {
                        adInteractionListener.onAdClicked(view, adType);
                    }
                }

                @Override
                public void onAdShow(View view, ADType adType) {
                    adReportShow();
                    if (adInteractionListener != null) {
                        adInteractionListener.onAdShow(view, adType);
                    }
                }

                @Override
                public void onLoadError(String message) {
                    // Load errors raised by the view while it shows are reported without load
                    // metrics, then forwarded.
                    adReportLoadError(message);
                    if (adInteractionListener != null) {
                        adInteractionListener.onLoadError(message);
                    }
                }

                @Override
                public void onAdClose() {
                    adReportHidden();
                    if (adInteractionListener != null) {
                        adInteractionListener.onAdClose();
                    }
                }
            });
        } catch (Throwable e) {
            adReportShowError(e.getMessage());
            if (axInterAdLoadCallback != null) {
                axInterAdLoadCallback.onError(3008, "启动插屏容器失败 :" + e);
            }
        }
    }

    @Override
    public void destroy() {
        // Reports the destroy and then clears the model reference.
        adReportDestroy();
        mAxNativeModel = null;
    }

}
