/*
 * Loads one banner ad through AxLoader, wraps it in a BannerView and relays the view's events to
 * the caller while reporting each one through the base class. There is no separate show step.
 * Inside the load success callback the view is built, marked ready and wired to an internal
 * listener, and the caller then fetches it with getBannerView. The caller's single listener
 * receives both the load result and the later view events. destroy tears down the view and clears
 * the model.
 */
package com.yd.saas.hm.adx.ad.manger;

import android.content.Context;
import android.view.View;

import com.yd.saas.hm.adx.ad.banner.BannerView;
import com.yd.saas.hm.adx.ad.banner.interfaces.AdBannerListener;
import com.yd.saas.hm.adx.contract.AdErrorCodeConstants;
import com.yd.saas.hm.adx.core.AxLoader;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdapterError;

public class AxBannerAdManager extends BaseAdManager {

    /**
     * Created in the load success path; getBannerView returns null before then and after destroy.
     */
    private BannerView bannerView;

    @Override
    protected VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.BANNER;
    }

    /**
     * 加载广告
     */
    public void loadAd(Context context, AdSlot mAdSlot, AdBannerListener axBannerAdLoadCallback) {
        // A repeated load or a slot without an ad id is rejected through the caller's onError
        // before any request is made.
        if (!validateAndPrepare(mAdSlot, axBannerAdLoadCallback == null ? null : axBannerAdLoadCallback::onError)) {
            return;
        }
        AxLoader mAxLoader = new AxLoader();
        mAxLoader.loadBannerAd(context, mAdSlot, new AxLoader.NativeAdListener() {
            @Override
            public void onStart() {}

            @Override
            public void onNativeAdLoad(String requestId, AdLoadMetrics adLoadMetrics, AxNativeModel data) {
                try {
                    setRequestId(requestId);
                    // If the constructor throws, markReady is skipped and the catch reports code
                    // 6001.
                    bannerView = new BannerView(context, mAdSlot, data);
                    markReady(data);
                    // The view's own onBannerAdLoad and onLoadError are ignored here, because this
                    // method reports the load result itself once the listener is attached.
                    bannerView.setBannerListener(new AdBannerListener() {
                        @Override
                        public void onError(int errorCode, String message) {
                            if (axBannerAdLoadCallback != null) {
                                // Errors raised by the view are reported as show errors, not load
                                // errors.
                                axBannerAdLoadCallback.onError(errorCode, message);
                            }
                            adReportShowError(message);
                        }

                        @Override
                        public void onBannerAdLoad() {
                        }

                        @Override
                        public void onAdClicked() {
                            // The same click gate as the splash flow: a click on a model that is
                            // not click-ready is reported with error 1000 and not forwarded.
                            boolean isClickReady = true;
                            if (mAxNativeModel != null && !mAxNativeModel.isClickReady()) {
                                isClickReady = false;
                            }
                            adReportClick(isClickReady ? null : new VelmeraAdapterError(1000, "click is no ready"));
                            if (isClickReady && axBannerAdLoadCallback != null) {
                                axBannerAdLoadCallback.onAdClicked();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            if (axBannerAdLoadCallback != null) {
                                axBannerAdLoadCallback.onAdShow();
                            }
                            adReportShow();
                        }

                        @Override
                        public void onLoadError(String error) {
                        }

                        @Override
                        public void onAdClose() {
                            // There is no once-only guard here, so every close event from the view
                            // sends its own hidden report.
                            if (axBannerAdLoadCallback != null) {
                                axBannerAdLoadCallback.onAdClose();
                            }
                            adReportHidden();
                        }
                    });
                    // The load report and onBannerAdLoad run only after the listener is attached;
                    // an exception from the caller's onBannerAdLoad also lands in the 6001 path.
                    adReportLoad(adLoadMetrics);
                    if (axBannerAdLoadCallback != null) {
                        axBannerAdLoadCallback.onBannerAdLoad();
                    }
                } catch (Exception exception) {
                    // The prefix separates failures while building the view from errors the loader
                    // returns.
                    adReportLoadError("onAdLoad Exception " + exception.getMessage(), adLoadMetrics);
                    if (axBannerAdLoadCallback != null) {
                        axBannerAdLoadCallback.onError(6001, "onAdLoad Exception " + exception.getMessage());
                    }

                }
            }

            @Override
            public void onError(String errorMsg, AdLoadMetrics adLoadMetrics) {
                adReportLoadError(errorMsg, adLoadMetrics);
                if (axBannerAdLoadCallback != null) {
                    axBannerAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_ERROR, errorMsg);
                }
            }

            @Override
            public void onTimeOut(AdLoadMetrics adLoadMetrics) {
                adReportLoadError("广告超时", adLoadMetrics);
                if (axBannerAdLoadCallback != null) {
                    axBannerAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_TIME_OUT_ERROR, "广告超时");
                }
            }
        });
    }

    /**
     * 获取广告view
     */
    public View getBannerView() {
        // Returns null before a successful load or after destroy, rather than throwing.
        if (bannerView != null) {
            return bannerView.getBannerView();
        }
        return null;
    }

    /**
     * 销毁广告view
     */
    @Override
    public void destroy() {
        // Reporting first keeps the model available for the ad info; the load guard is not
        // released, so this instance cannot load again.
        adReportDestroy();
        if(bannerView!=null){
            bannerView.destroy();
        }
        bannerView = null;
        mAxNativeModel = null;
    }
}
