/*
 * Base controller for a shown ad: binds touch tracking, opens the ad on click, and sends
 * impression, click and deep-link tracker URLs at most once each. Touch data from AxTouchListener
 * travels with the impression and click reports. reportClick must run before a deep-link success
 * so that deepTrackers and adLogInfo are set; otherwise no deep trackers are sent and the deep and
 * fail events are skipped. onViewDestroy drops the held references.
 */
package com.yd.saas.hm.adx.core;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickTouchBean;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.sdk.bridge.AdInfoBridge;
import com.yd.saas.hm.adx.util.AdxReportUtils;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.view.AdClickView;
import com.yd.saas.hm.adx.view.IAdViewController;
import com.yd.saas.hm.adx.view.IDeepLinkCallback;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base data processing.
 * Shared processing: click events, jumps, and reporting.
 */
public class LMAdBaseController implements IAdViewController {

    /**
     * Holds the runtime subclass's simple name, not this class's.
     */
    protected String TAG = this.getClass().getSimpleName();

    public Context context;
    protected AdSlot mAdSlot;
    protected AxNativeModel data;
    /**
     * Each flag flips once through compareAndSet, so every report is sent at most once per
     * controller, even with repeated or concurrent calls.
     */
    private final AtomicBoolean reportImpSuccess;
    private final AtomicBoolean reportClickSuccess;
    private final AtomicBoolean reportDeepSuccess;
    /**
     * elapsedRealtime of the first impression; 0 before it and after onViewDestroy.
     */
    private long adExposedAtMs;
    public AxTouchListener mClickTouchListener;
    private List<String> deepTrackers;
    private VelmeraAdInfo adLogInfo;

    public LMAdBaseController(Context mContext, AdSlot mAdSlot, AxNativeModel mAxNativeAd) {
        this.context = mContext;
        this.mAdSlot = mAdSlot;
        this.data = mAxNativeAd;
        reportImpSuccess = new AtomicBoolean();
        reportClickSuccess = new AtomicBoolean();
        reportDeepSuccess = new AtomicBoolean();
        mClickTouchListener = new AxTouchListener();
    }

    /**
     * Bind the view touch listener.
     */
    public void bindViewTouchListener(View view) {
        if (view != null && null != mClickTouchListener) {
            view.setOnTouchListener(mClickTouchListener);
        }
    }

    /**
     * Open the ad by its configured action.
     */
    public boolean parseShowType() {
        // The cast picks the DeepLinkCallback overload, because a bare null would match both
        // overloads.
        return parseShowType((AdClickView.DeepLinkCallback) null);
    }

    /**
     * Open the ad by its configured action.
     *
     * @param adClickCallback The ad click callback.
     */
    public boolean parseShowType(AdClickView.DeepLinkCallback adClickCallback) {
        try {
            // The wrapper forwards each event to the caller first, then sends its own reports;
            // success also sends the deep trackers. The result is judgeAdClick's value, or false
            // on an exception.
            return AdClickView.judgeAdClick(data, context, new AdClickView.DeepLinkCallback() {
                @Override
                public void onStartDeepLink() {
                    if (adClickCallback != null) {
                        adClickCallback.onStartDeepLink();
                    }
                }

                @Override
                public void onAskDialog() {
                    if (adClickCallback != null) {
                        adClickCallback.onAskDialog();
                    }
                    AdxReportUtils.adDeepAskDialog(adLogInfo);
                }

                @Override
                public void onDeepLinkJumpFail(AxNativeModel mAxNativeModel, String errMsg) {
                    if (adClickCallback != null) {
                        adClickCallback.onDeepLinkJumpFail(mAxNativeModel, errMsg);
                    }
                    if (null != adLogInfo) {
                        AdxReportUtils.adDeepFail(adLogInfo, errMsg);
                    }
                }

                @Override
                public void onDeepLinkJumpSuccess(AxNativeModel mAxNativeModel, long ms) {
                    if (adClickCallback != null) {
                        adClickCallback.onDeepLinkJumpSuccess(mAxNativeModel, ms);
                    }
                    reportDeep();
                    if (null != adLogInfo) {
                        AdxReportUtils.adDeep(adLogInfo, ms);
                    }
                }
            }, null);
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    /**
     * Open the ad by its configured action.
     *
     * @param deepLinkCallback The deep link callback.
     */
    public boolean parseShowType(IDeepLinkCallback deepLinkCallback) {
        // Adapts IDeepLinkCallback: onStartDeepLink has no counterpart and is dropped, and the
        // model argument is not passed on.
        if (deepLinkCallback == null) {
            return parseShowType((AdClickView.DeepLinkCallback)null);
        }
        return parseShowType(new AdClickView.DeepLinkCallback() {
            @Override
            public void onStartDeepLink() {

            }

            @Override
            public void onAskDialog() {
                deepLinkCallback.onAskDialog();
            }

            @Override
            public void onDeepLinkJumpFail(AxNativeModel mAxNativeModel,String errMsg) {
                deepLinkCallback.onDeepLinkJumpFail(errMsg);
            }

            @Override
            public void onDeepLinkJumpSuccess(AxNativeModel mAxNativeModel,long ms) {
                deepLinkCallback.onDeepLinkJumpSuccess(ms);
            }
        });
    }

    /**
     * Set the click acceleration values.
     */
    public void setClickAcceleration(float x_max_ccc, float y_max_ccc, float z_max_ccc) {
        if (null != mClickTouchListener) {
            // Stored on the same bean the touch listener fills, so the values travel with later
            // reports; casting truncates, e.g. 9.81 becomes 9.
            ClickTouchBean mClickTouchBean = mClickTouchListener.getClickTouchBean();
            mClickTouchBean.setX_max_ccc((int) x_max_ccc);
            mClickTouchBean.setY_max_ccc((int) y_max_ccc);
            mClickTouchBean.setZ_max_ccc((int) z_max_ccc);
        }
    }

    /**
     * Report impression tracking data.
     */
    public void reportImp(List<String> imp_trackers, View adViewContent) {
        if (reportImpSuccess.compareAndSet(false, true)) {
            // Only the first successful impression sets the exposure time.
            adExposedAtMs = SystemClock.elapsedRealtime();
            LMAdReportUtils.reportUrl(imp_trackers, adViewContent, getClickTouchBean(), null);
        }
    }

    public long getAdExposedAtMs() {
        return adExposedAtMs;
    }

    /**
     * Report click tracking data.
     */
    public void reportClick(List<String> click_trackers, View adViewContent) {
        if (reportClickSuccess.compareAndSet(false, true)) {
            LMAdReportUtils.reportUrl(click_trackers, adViewContent, getClickTouchBean(), null);
            // Deep trackers and the ad info are captured at the first click, and only when the ad
            // has deepInfo.
            if (null != data && null != data.deepInfo) {
                this.deepTrackers = data.deepInfo.deepTrackers;
                this.adLogInfo = getAdInfo();
            }
        }
    }

    /**
     * Report deep-link tracking data.
     */
    public void reportDeep() {
        if (reportDeepSuccess.compareAndSet(false, true)) {
            // The flag is set even when deepTrackers is still null, so a call before any click
            // uses up the single deep report.
            if (null != deepTrackers) {
                LMAdReportUtils.reportUrl(deepTrackers, null, null);
            }
        }
    }

    /**
     * Get the click touch data.
     */
    private ClickTouchBean getClickTouchBean() {
        return null == mClickTouchListener ? null : mClickTouchListener.getClickTouchBean();
    }

    /**
     * Get base data for the ad.
     */
    private VelmeraAdInfo getAdInfo() {
        String adId = "";
        String requestId = "";
        // Defaults used when data is null: NATIVE format, empty ids and zero price.
        VelmeraAdFormat velmeraAdFormat = VelmeraAdFormat.NATIVE;
        long price = 0;
        if (null != data) {
            adId = data.adUnitId;
            requestId = data.requestId;
            price = data.price;
            // Gives null when data has no format set.
            velmeraAdFormat = AxLoader.convertAdFormat(data.adFormatEnum);
        }
        return AdInfoBridge.create(velmeraAdFormat, adId, requestId, price, 0, "", "", "", System.currentTimeMillis());
    }

    @Override
    public void onViewDestroy() {
        // Only references and the exposure time are cleared; the atomic flags are kept, so reports
        // already sent are not repeated.
        this.mAdSlot  = null;
        this.data     = null;
        this.context  = null;
        this.mClickTouchListener = null;
        this.adExposedAtMs = 0L;
    }

}
