/*
 * Loads one opening (splash) ad through AxLoader and later shows it in a caller's container,
 * reporting each stage through the base class's report methods. loadAd first passes the base-class
 * guard. On a successful response it builds the splash view, marks the manager ready and keeps the
 * load callback so that showAd can report show failures to it. showAd depends on a prior
 * successful load, because it calls showView on the view built there; a Throwable from a missing
 * view is caught and reported as a show error. destroy clears the view, model and callback, after
 * which showAd falls into that failure path.
 */
package com.yd.saas.hm.adx.ad.manger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.hm.adx.ad.splash.BaseSplashView;
import com.yd.saas.hm.adx.ad.splash.SplashViewFactory;
import com.yd.saas.hm.adx.ad.splash.interfaces.AXSplashAdLoadCallback;
import com.yd.saas.hm.adx.ad.splash.interfaces.AxSplashAdListener;
import com.yd.saas.hm.adx.contract.AdErrorCodeConstants;
import com.yd.saas.hm.adx.core.AxLoader;
import com.yd.saas.hm.adx.enums.ADType;
import com.yd.saas.hm.adx.enums.AdFormatEnum;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdapterError;

public class AXSplashAdManager extends BaseAdManager {

    /**
     * Built by SplashViewFactory in the load success path; it is null until a load succeeds and
     * again after destroy.
     */
    private BaseSplashView splashView;
    /**
     * Stored only after a successful load, so load errors reach the method parameter while show
     * failures reach this field; destroy clears it.
     */
    private AXSplashAdLoadCallback mAXSplashAdLoadCallback;
    /**
     * Every showAd call resets this to false, and markAdClosed flips it once, so dismiss and skip
     * together report hidden at most once per show.
     */
    private boolean adClosed;

    @Override
    protected VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.APPOPEN;
    }

    /**
     * 加载广告
     */
    public void loadAd(Context context, AdSlot mAdSlot, AXSplashAdLoadCallback mAXSplashAdLoadCallback) {
        // The method reference adapts the caller's callback to LoadErrorCallback; a second load on
        // this instance, or a slot without an ad id, reports through it and stops here.
        if (!validateAndPrepare(mAdSlot, mAXSplashAdLoadCallback == null ? null : mAXSplashAdLoadCallback::onError)) {
            return;
        }

        AxLoader mAxLoader = new AxLoader();
        mAxLoader.loadSplashAd(context, mAdSlot, new AxLoader.NativeAdListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onNativeAdLoad(String requestId, AdLoadMetrics adLoadMetrics, AxNativeModel data) {
                LogUtils.d("onSplashAdLoad success");
                try {
                    // Set first so that the load or load-error report below falls back to this id
                    // when the metrics carry none.
                    setRequestId(requestId);
                    splashView = SplashViewFactory.getSplashView(context, mAdSlot, data);
                    // markReady runs after the view is built, so a factory failure (3009) leaves
                    // the manager not ready.
                    markReady(data);
                    // The instance field is assigned only here, so showAd's catch can notify the
                    // same callback that saw the load.
                    AXSplashAdManager.this.mAXSplashAdLoadCallback = mAXSplashAdLoadCallback;
                    if (mAXSplashAdLoadCallback != null) {
                        mAXSplashAdLoadCallback.onAdLoad();
                    }
                    // Runs after the caller's onAdLoad returns, so an exception thrown there lands
                    // in the catch, which also sends onError with AD_OPEN_LOAD_ERROR and a
                    // load-error report.
                    adReportLoad(adLoadMetrics);
                } catch (Exception exception) {
                    // Any exception from the factory, markReady or the caller's onAdLoad goes both
                    // to the caller and to the load-error report; isReady stays true if markReady
                    // had already run.
                    LogUtils.e(exception);
                    if (mAXSplashAdLoadCallback != null) {
                        mAXSplashAdLoadCallback.onError(AdErrorCodeConstants.AD_OPEN_LOAD_ERROR, exception.getMessage());
                    }
                    adReportLoadError(exception.getMessage(), adLoadMetrics);
                }

            }

            @Override
            public void onError(String errorMsg, AdLoadMetrics adLoadMetrics) {
                LogUtils.d("onSplashAdLoad onError reason : " + errorMsg);
                adReportLoadError(errorMsg, adLoadMetrics);
                if (mAXSplashAdLoadCallback != null) {
                    mAXSplashAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_ERROR, errorMsg);
                }
            }

            @Override
            public void onTimeOut(AdLoadMetrics adLoadMetrics) {
                // A timeout gets the same load-error report as a failed response, but the caller
                // receives the distinct timeout code.
                adReportLoadError("广告超时", adLoadMetrics);
                if (mAXSplashAdLoadCallback != null) {
                    mAXSplashAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_TIME_OUT_ERROR, "广告超时");
                }
            }
        });

    }

    /**
     * 展示广告
     */
    public void showAd(ViewGroup container, final AxSplashAdListener adInteractionListener) {
        try {
            // Deletes any cached copy of this ad and sends the show-request report before drawing;
            // if no view was built, the call below throws and the catch handles it.
            beforeShow(AdFormatEnum.SPLASH);
            // Reopens the close guard so that each show can report one dismiss or skip.
            adClosed = false;
            splashView.showView(container, new AxSplashAdListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    // A click counts as ready unless a loaded model says otherwise; a blocked
                    // click is still reported, with error 1000, but is not forwarded to the
                    // caller.
                    boolean isClickReady = true;
                    if (mAxNativeModel != null && !mAxNativeModel.isClickReady()) {
                        isClickReady = false;
                    }
                    adReportClick(isClickReady ? null : new VelmeraAdapterError(1000, "click is no ready"));
                    if (isClickReady && adInteractionListener != null) {
                        adInteractionListener.onAdClicked(view, type);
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
                public void onAdShowError(String message) {
                    adReportShowError(message);
                    if (adInteractionListener != null) {
                        adInteractionListener.onAdShowError(message);
                    }
                }

                @Override
                public void onAdDismiss() {
                    // Dismiss and skip share this guard, so whichever arrives first reports hidden
                    // and notifies the caller, and the other is dropped.
                    if (markAdClosed()) {
                        adReportHidden();
                        if (adInteractionListener != null) {
                            adInteractionListener.onAdDismiss();
                        }
                    }
                }

                @Override
                public void onAdSkip() {
                    if (markAdClosed()) {
                        adReportHidden();
                        if (adInteractionListener != null) {
                            adInteractionListener.onAdSkip();
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            // The error goes to the callback kept from loadAd, which is null if no load succeeded
            // or destroy has run, so then only the report is sent.
            adReportShowError(throwable.getMessage());
            if (mAXSplashAdLoadCallback != null) {
                mAXSplashAdLoadCallback.onError(AdErrorCodeConstants.AD_OPEN_SHOW_ERROR, "启动开屏容器失败");
            }
        }
    }

    /**
     * Synchronized so that two close events on different threads cannot both see false; returns
     * true only for the first caller since showAd reset the flag.
     */
    private synchronized boolean markAdClosed() {
        if (adClosed) {
            return false;
        }
        adClosed = true;
        return true;
    }

    /**
     * 销毁广告view
     */
    @Override
    public void destroy() {
        // The destroy report is sent first, while the model and ids still fill in its ad info.
        adReportDestroy();
        if (splashView != null) {
            splashView.onViewDestroy();
        }
        mAXSplashAdLoadCallback = null;
        mAxNativeModel = null;
        splashView = null;
    }
}
