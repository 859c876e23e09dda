/*
 * Holds the state and reporting shared by the ad managers: a one-time load guard, the ready flag,
 * the loaded model and the ids that go into every report. Subclasses call validateAndPrepare
 * before loading, then setRequestId and markReady on success, beforeShow before showing, and the
 * adReport methods at each event. Every report builds its ad info from the format, ad id, request
 * id and the model's price at that moment. The constructor takes the format from the subclass's
 * getAdFormat, so that override must not read subclass fields, which are not yet set.
 */
package com.yd.saas.hm.adx.ad.manger;

import com.yd.saas.hm.adx.contract.AdErrorCodeConstants;
import com.yd.saas.hm.adx.core.cache.LMAdCacheUtils;
import com.yd.saas.hm.adx.core.interact.AutoJumpFrequencyGuard;
import com.yd.saas.hm.adx.enums.AdFormatEnum;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.sdk.bridge.AdInfoBridge;
import com.yd.saas.hm.adx.util.AdxReportUtils;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.media.VelmeraError;
import com.yd.saas.hm.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAdManager {

    /**
     * The first successful validateAndPrepare sets this, and only a rejected slot clears it again,
     * so each instance completes at most one load request.
     */
    protected final AtomicBoolean loadStatus = new AtomicBoolean(false);
    /**
     * Volatile so that isReady on another thread sees what markReady wrote; nothing here sets it
     * back to false.
     */
    protected volatile boolean isReady = false;
    protected AxNativeModel mAxNativeModel;
    protected String adId;
    protected String requestId;
    protected VelmeraAdFormat adFormat;

    public BaseAdManager() {
        // Runs the subclass override before the subclass's field initializers; both shown
        // overrides return a constant.
        adFormat = getAdFormat();
    }

    protected abstract VelmeraAdFormat getAdFormat();

    public interface LoadErrorCallback {
        void onError(int code, String message);
    }

    protected boolean validateAndPrepare(AdSlot adSlot, LoadErrorCallback callback) {
        // compareAndSet lets exactly one concurrent caller through; every later call is rejected
        // with AD_REPEAT_LOAD_ERROR without touching state.
        if (!loadStatus.compareAndSet(false, true)) {
            if (callback != null) callback.onError(AdErrorCodeConstants.AD_REPEAT_LOAD_ERROR, "请勿重复loadAd");
            return false;
        }

        if (adSlot == null || adSlot.getAdId() == null || adSlot.getAdId().isEmpty()) {
            // Releases the guard so that a corrected slot can still be loaded on this instance.
            loadStatus.set(false);
            if (callback != null) callback.onError(AdErrorCodeConstants.AD_REPEAT_LOAD_PARAMS_ERROR, "参数不可为空");
            return false;
        }

        adId = adSlot.getAdId();
        return true;
    }

    protected void markReady(AxNativeModel data) {
        this.mAxNativeModel = data;
        this.isReady = true;
    }

    protected void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isReady() {
        return isReady;
    }

    public long getCpm() {
        // Returns 1 when nothing is loaded, while the ad info in reports uses 0 in that case.
        return mAxNativeModel == null ? 1 : mAxNativeModel.price;
    }

    protected void beforeShow(AdFormatEnum adTypeEnum) {
        // A positive cacheId marks an ad held in the local cache; that entry is deleted here, as
        // it is on winNotice.
        if (mAxNativeModel != null && mAxNativeModel.cacheId > 0) {
            LMAdCacheUtils.instance.deleteCacheAd(mAxNativeModel.cacheId);
        }
        adReportShowRequest();
    }

    //准备显示广告请求发送埋点
    protected void adReportShowRequest() {
        AdxReportUtils.adDisplayedRequest(getAdInfo());
    }

    // 广告显示埋点
    protected void adReportShow() {
        AdxReportUtils.adDisplayed(getAdInfo(), null, buildAutoJumpExtra());
    }

    /**
     * Extra fields are returned only when the model has a positive autoJumpMs and the frequency
     * guard says it is blocked locally; otherwise null is passed as the extra.
     */
    private Map<String, Object> buildAutoJumpExtra() {
        if (mAxNativeModel == null) {
            return null;
        }
        if (mAxNativeModel.autoJumpMs <= 0) {
            return null;
        }
        if (!AutoJumpFrequencyGuard.isLocalBlocked(mAxNativeModel)) {
            return null;
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("autoJumpLocalBlocked", true);
        extra.put("autoJumpBlockReason", "auto_jump_frequency_capped");
        return extra;
    }

    // 广告显示失败埋点
    protected void adReportShowError(String message) {
        AdxReportUtils.adDisplayed(getAdInfo(), getVelmeRaError(message));
    }

    // 广告激励发放埋点
    protected void adReportReward(boolean isRewardValid) {
        // Map.of builds an unmodifiable one-entry map; the boolean is boxed, so the value is never
        // null.
        AdxReportUtils.adReward(getAdInfo(), Map.of("isRewardValid", isRewardValid));
    }

    //视频播放完毕
    protected void adReportVideoComplete() {
        AdxReportUtils.adVideoComplete(getAdInfo());
    }

    //广告填充成功
    protected void adReportLoad(AdLoadMetrics adLoadMetrics) {
        // Starts empty so that missing or unconvertible metrics still report an empty map, whereas
        // adReportLoadError passes null without metrics.
        Map<String, Object> extra = new HashMap<>();

        try {
            if(adLoadMetrics != null){
                // Round-trips the metrics through JSON to get their fields as a String-to-Object
                // map.
                extra = GsonUtils.fromJson(GsonUtils.toJson(adLoadMetrics), GsonUtils.getMapType(String.class, Object.class));
            }
        } catch (Exception exception) {
            LogUtils.e(exception);
        }

        AdxReportUtils.adLoad(getAdInfo(getRequestId(adLoadMetrics)), extra);
    }

    //广告填充失败
    protected void adReportLoadError(String message) {
        adReportLoadError(message, null);
    }

    protected void adReportLoadError(String message, AdLoadMetrics metrics) {
        // Stays null without metrics; with metrics it is an empty map unless the JSON conversion
        // succeeds.
        Map<String, Object> extra = null;

        if(metrics != null){
            extra = new HashMap<>();
            try {
                extra = GsonUtils.fromJson(GsonUtils.toJson(metrics), GsonUtils.getMapType(String.class, Object.class));
            } catch (Exception exception) {
                LogUtils.e(exception);
            }

        }

        AdxReportUtils.adLoad(getAdInfo(getRequestId(metrics)), extra, getVelmeRaError(message));
    }

    //广告点击
    protected void adReportClick(VelmeraError velmeraError) {
        AdxReportUtils.adClick(getAdInfo(), velmeraError);
    }


    //广告隐藏
    protected void adReportHidden() {
        AdxReportUtils.adHidden(getAdInfo());
    }

    //广告销毁
    protected void adReportDestroy() {
        AdxReportUtils.adDestroy(getAdInfo());
    }

    //广告竞价失败
    public void lossNotice(double price) {
        // Loss and win both wrap the given price in VelmeRaLossInfo; only a win also clears the
        // cached copy of the ad.
        VelmeRaLossInfo velmeRaLossInfo = new VelmeRaLossInfo(price);
        AdxReportUtils.winNotice(false, getAdInfo(), velmeRaLossInfo);
    }

    //广告竞价成功
    public void winNotice(double price) {
        if (mAxNativeModel != null && mAxNativeModel.cacheId > 0) {
            LMAdCacheUtils.instance.deleteCacheAd(mAxNativeModel.cacheId);
        }
        VelmeRaLossInfo velmeRaLossInfo = new VelmeRaLossInfo(price);
        AdxReportUtils.winNotice(true, getAdInfo(), velmeRaLossInfo);
    }

    //组装错误信息
    private VelmeraError getVelmeRaError(String message) {
        // Every error built here has code 0; only the message varies.
        return new VelmeraError() {
            @Override
            public int getCode() {
                return 0;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }

    //组装广告信息
    private VelmeraAdInfo getAdInfo() {
        return getAdInfo(requestId);
    }

    private String getRequestId(AdLoadMetrics adLoadMetrics) {
        // Example: metrics with id "r2" yield "r2"; null metrics, or a null or empty id, fall back
        // to the field from setRequestId, which may itself be null.
        if (adLoadMetrics != null && adLoadMetrics.getRequestId() != null && !adLoadMetrics.getRequestId().isEmpty()) {
            return adLoadMetrics.getRequestId();
        }
        return requestId;
    }

    private VelmeraAdInfo getAdInfo(String reqId) {
        long cpm = 0;
        if (mAxNativeModel != null) {
            cpm = mAxNativeModel.price;
        }
        // The price is read at call time, so reports sent once the model is null carry cpm 0; each
        // report gets its own timestamp.
        return AdInfoBridge.create(adFormat, adId, reqId, cpm, 0.0, "", "",
                "", System.currentTimeMillis());
    }

    public abstract void destroy();
}
