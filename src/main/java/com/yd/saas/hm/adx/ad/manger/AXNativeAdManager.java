/*
 * Loads a native ad and hands the caller an AxNativeAd that reports its clicks, shows and closes
 * back through this manager. loadAd validates the slot, builds the real listener, and wraps it in
 * SafeNativeAdListener before passing it to the loader with the application context. The wrapper
 * forwards callbacks until the first terminal result (load, error or timeout). After that it drops
 * the real listener and asks the manager, which it holds only weakly, to clear its listener field
 * and reset the load flag. destroy does the same clearing and also reports the destroy.
 */
package com.yd.saas.hm.adx.ad.manger;

import android.content.Context;

import com.yd.saas.hm.adx.ad.NativeAd;
import com.yd.saas.hm.adx.ad.nativead.AxNativeAd;
import com.yd.saas.hm.adx.ad.nativead.interfaces.AXNativeAdLoadCallback;
import com.yd.saas.hm.adx.contract.AdErrorCodeConstants;
import com.yd.saas.hm.adx.core.AxLoader;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdapterError;

import java.lang.ref.WeakReference;

public class AXNativeAdManager extends BaseAdManager {
    /**
     * Strong reference to the wrapper handed to the loader; clearListener sets it to null after a
     * terminal callback or on destroy.
     */
    private AxLoader.NativeAdListener safeListener;

    @Override
    protected VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.NATIVE;
    }

    public void loadAd(Context context, AdSlot mAdSlot, AXNativeAdLoadCallback axNativeAdLoadCallback) {
        if (!validateAndPrepare(mAdSlot, (code, msg) -> {
            if (axNativeAdLoadCallback != null) {
                axNativeAdLoadCallback.onError(code, msg);
            }
        })) {
            return;
        }

        // The application context is used both for the loader and for the AxNativeAd built on
        // load, so neither keeps the context passed in, which may be an Activity.
        Context safeCtx = context.getApplicationContext();
        AxLoader.NativeAdListener realListener = createRealListener(safeCtx, mAdSlot, axNativeAdLoadCallback);
        // A new wrapper replaces any earlier one in this field; an earlier wrapper still forwards
        // to its own real listener if the loader calls it.
        safeListener = new SafeNativeAdListener(realListener, this);
        new AxLoader().loadNativeAd(context.getApplicationContext(), mAdSlot, safeListener);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * 清理回调引用并重置加载状态
     */
    void clearListener() {
        // Called from the wrapper's cleanup after each terminal callback, and from destroy.
        safeListener = null;
        loadStatus.set(false);
    }

    @Override
    public void destroy() {
        clearListener();
        adReportDestroy();
    }

    private AxLoader.NativeAdListener createRealListener(Context context, AdSlot mAdSlot, AXNativeAdLoadCallback axNativeAdLoadCallback) {
        return new AxLoader.NativeAdListener() {

            @Override
            public void onNativeAdLoad(String requestId, AdLoadMetrics adLoadMetrics, AxNativeModel adNative) {
                try {
                    setRequestId(requestId);
                    // The model is stored before AxNativeAd is built, so the click callback below
                    // can read its readiness.
                    mAxNativeModel = adNative;
                    AxNativeAd axNativeAd = new AxNativeAd(context, mAdSlot, adNative, new NativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            // A null model counts as ready; a click that is not ready is reported
                            // with adapter error 1000. This listener only reports and forwards
                            // nothing to the load callback.
                            boolean isClickReady = null == mAxNativeModel || mAxNativeModel.isClickReady();
                            adReportClick(isClickReady ? null : new VelmeraAdapterError(1000, "click is no ready"));
                        }

                        @Override
                        public void onAdShow() {
                            adReportShow();
                        }

                        @Override
                        public void onAdClose() {
                            adReportHidden();
                        }
                    });
                    // The load is reported only after AxNativeAd has been built, so an exception
                    // from its constructor is reported as a load error with AD_RESPONSE_ERROR
                    // instead.
                    adReportLoad(adLoadMetrics);
                    if (axNativeAdLoadCallback != null) {
                        axNativeAdLoadCallback.onAdLoad(axNativeAd);
                    }
                } catch (Exception e) {
                    adReportLoadError(e.getMessage(), adLoadMetrics);
                    if (axNativeAdLoadCallback != null) {
                        axNativeAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_ERROR, "onAdLoad Exception " + e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String msg, AdLoadMetrics adLoadMetrics) {
                adReportLoadError(msg, adLoadMetrics);
                if (axNativeAdLoadCallback != null) {
                    axNativeAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_ERROR, msg);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onTimeOut(AdLoadMetrics adLoadMetrics) {
                adReportLoadError("广告超时", adLoadMetrics);
                if (axNativeAdLoadCallback != null) {
                    axNativeAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_TIME_OUT_ERROR, "广告超时");
                }
            }
        };
    }

    /**
     * Holds the manager through a WeakReference, so a pending load does not by itself keep the
     * manager from being garbage-collected.
     */
    private static class SafeNativeAdListener implements AxLoader.NativeAdListener {
        private AxLoader.NativeAdListener realListener;
        private final WeakReference<AXNativeAdManager> managerRef;

        SafeNativeAdListener(AxLoader.NativeAdListener realListener, AXNativeAdManager manager) {
            this.realListener = realListener;
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onNativeAdLoad(String requestId, AdLoadMetrics adLoadMetrics, AxNativeModel adNative) {
            // Reads the field into a local once, so a cleanup between the check and the call
            // cannot lead to a null dereference.
            AxLoader.NativeAdListener real = realListener;
            if (real != null) real.onNativeAdLoad(requestId, adLoadMetrics, adNative);
            // Cleanup runs after forwarding, so the real listener finishes before the manager's
            // listener field and load flag are reset.
            cleanup();
        }

        @Override
        public void onError(String msg, AdLoadMetrics adLoadMetrics) {
            AxLoader.NativeAdListener real = realListener;
            if (real != null) real.onError(msg, adLoadMetrics);
            cleanup();
        }

        @Override
        public void onStart() {
            AxLoader.NativeAdListener real = realListener;
            if (real != null) real.onStart();
        }

        @Override
        public void onTimeOut(AdLoadMetrics adLoadMetrics) {
            AxLoader.NativeAdListener real = realListener;
            if (real != null) real.onTimeOut(adLoadMetrics);
            cleanup();
        }

        private void cleanup() {
            // Dropping the real listener turns any later callback on this wrapper into a no-op. If
            // the manager has already been collected, this is the only step that happens.
            realListener = null;
            AXNativeAdManager manager = managerRef.get();
            if (manager != null) {
                manager.clearListener();
            }
        }
    }
}
