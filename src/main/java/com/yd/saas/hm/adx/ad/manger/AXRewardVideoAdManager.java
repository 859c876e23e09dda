/*
 * Loads a rewarded ad, pre-caches its video when there is one, and opens RewardedVideoActivity to
 * show it, reporting every stage through the base manager. loadAd validates the slot, keeps the
 * application context and the slot, and on a loaded model checks for a video URL or a first image
 * URL. The caller gets onRewardVideoAdLoad at once. onRewardVideoCached comes once the video cache
 * finishes, or right away for image-only ads; at that same point isReady is set and the material
 * info is built. showAd needs a completed loadAd, since it opens the activity with the stored
 * context, slot and model. It wraps the caller's listener to report clicks, shows, closes, errors,
 * rewards and completion.
 */
package com.yd.saas.hm.adx.ad.manger;

import android.app.Activity;
import android.content.Context;

import com.yd.saas.hm.adx.ad.rewardvideo.RewardedVideoActivity;
import com.yd.saas.hm.adx.ad.rewardvideo.interfaces.AXRewardVideoAdLoadCallback;
import com.yd.saas.hm.adx.ad.rewardvideo.interfaces.RewardedVideoAdListener;
import com.yd.saas.hm.adx.contract.AdErrorCodeConstants;
import com.yd.saas.hm.adx.core.AxLoader;
import com.yd.saas.hm.adx.enums.AdFormatEnum;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ImgBean;
import com.yd.saas.hm.adx.model.RewardMaterialInfo;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.VideoUtils;
import com.yd.saas.hm.adx.util.media.LimoVideoCache;
import com.yd.saas.hm.adx.util.media.cache.preload.PreloadTaskRunnable;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdapterError;

import java.util.ArrayList;
import java.util.List;

/**
 * 激励视频管理
 */
public class AXRewardVideoAdManager extends BaseAdManager {
    /**
     * Application context taken in loadAd; the video cache is obtained from it and showAd opens
     * the activity with it.
     */
    private Context context;
    /**
     * Set by notifyMaterialListener once the material is ready; getRewardMaterialInfo returns null
     * until then.
     */
    private RewardMaterialInfo.Builder builder;
    /**
     * Kept for showAd and for reading customId in notifyMaterialListener; destroy sets it to null.
     */
    private AdSlot mAdSlot;

    @Override
    protected VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.REWARDED;
    }

    public RewardMaterialInfo getRewardMaterialInfo() {
        return builder == null ? null : builder.build();
    }

    /**
     * 加载激励视频广告
     *
     * @param activity                  上下文 建议使用Activity的实例
     * @param mAdSlot                   广告位
     * @param mAXRewardVideoAdLoadCallback 回调
     */
    public void loadAd(Activity activity, AdSlot mAdSlot, AXRewardVideoAdLoadCallback mAXRewardVideoAdLoadCallback) {
        // The outer try catches exceptions thrown while starting the load, such as from a null
        // activity, and reports them as AD_REWARD_LOAD_ERROR. Exceptions inside the loader's
        // callbacks are caught by their own try.
        try {
            if (!validateAndPrepare(mAdSlot, (code, msg) -> {
                if (mAXRewardVideoAdLoadCallback != null) {
                    mAXRewardVideoAdLoadCallback.onError(code, msg);
                }
            })) {
                return;
            }
            // Stored before the request, so the cache and showAd use the application context
            // rather than the Activity.
            context = activity.getApplicationContext();
            this.mAdSlot = mAdSlot;
            new AxLoader().loadRewardAd(activity, mAdSlot, new AxLoader.NativeAdListener() {
                @Override
                public void onNativeAdLoad(String requestId, AdLoadMetrics adLoadMetrics, AxNativeModel adNative) {
                    try {
                        setRequestId(requestId);
                        mAxNativeModel = adNative;
                        // A video counts only with a non-empty URL. The image check looks only at
                        // the first entry, so if the first item is null or has an empty URL, the
                        // ad counts as having no image even when later items have URLs.
                        boolean hasVideo = adNative.videoInfo != null && !StringUtils.isEmpty(adNative.videoInfo.videoUrl);
                        boolean hasImage = adNative.imgInfos != null && !adNative.imgInfos.isEmpty() && adNative.imgInfos.get(0) != null && !StringUtils.isEmpty(adNative.imgInfos.get(0).url);

                        // With neither kind of material, the load is reported as an error with
                        // VIDEO_INFO_ERROR, and no loaded or cached callback follows.
                        if (!hasVideo && !hasImage) {
                            adReportLoadError("广告素材为空", adLoadMetrics);
                            if (mAXRewardVideoAdLoadCallback != null) {
                                mAXRewardVideoAdLoadCallback.onError(AdErrorCodeConstants.VIDEO_INFO_ERROR, "广告素材为空");
                            }
                            return;
                        }

                        mAxNativeModel = adNative;
                        // The load is reported and onRewardVideoAdLoad fires before any caching,
                        // so the caller hears of the ad before isReady is set.
                        adReportLoad(adLoadMetrics);
                        if (mAXRewardVideoAdLoadCallback != null) {
                            mAXRewardVideoAdLoadCallback.onRewardVideoAdLoad();
                        }

                        if (hasVideo) {
                            // The cache name comes from VideoUtils.getVideoNameOrMd5 on the URL.
                            // The finish callback may arrive after loadAd has returned.
                            LimoVideoCache.getInstance(context)
                                    .preLoad(adNative.videoInfo.videoUrl, VideoUtils.getVideoNameOrMd5(adNative.videoInfo.videoUrl), new PreloadTaskRunnable.PreloadTaskCallback() {
                                        @Override
                                        public void onFinish(boolean isSuccess, Exception e) {
                                            if (isSuccess) {
                                                // isReady and the material info are set only after a
                                                // successful download, so a failed download leaves
                                                // the ad not ready.
                                                isReady = true;
                                                notifyMaterialListener();
                                                if (mAXRewardVideoAdLoadCallback != null) {
                                                    mAXRewardVideoAdLoadCallback.onRewardVideoCached();
                                                }
                                            } else {
                                                // A failed download reaches the caller as
                                                // VIDEO_CACHE_ERROR. adReportLoad has already run
                                                // for this ad, and no load error is reported here.
                                                if (mAXRewardVideoAdLoadCallback != null) {
                                                    mAXRewardVideoAdLoadCallback.onError(AdErrorCodeConstants.VIDEO_CACHE_ERROR, "视频资源下载异常");
                                                }
                                            }
                                        }
                                    });
                        } else {
                            // Image-only ads need no download, so they become ready and cached
                            // within the same call.
                            isReady = true;
                            notifyMaterialListener();
                            if (mAXRewardVideoAdLoadCallback != null) {
                                mAXRewardVideoAdLoadCallback.onRewardVideoCached();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling the loaded ad, for example from the cache,
                        // is logged, reported as a load error, and sent to the caller as
                        // AD_REWARD_LOAD_ERROR.
                        LogUtils.e(e);
                        adReportLoadError(e.getMessage(), adLoadMetrics);
                        if (mAXRewardVideoAdLoadCallback != null) {
                            mAXRewardVideoAdLoadCallback.onError(AdErrorCodeConstants.AD_REWARD_LOAD_ERROR, "onRewardAdLoad Exception " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String msg, AdLoadMetrics adLoadMetrics) {
                    adReportLoadError(msg, adLoadMetrics);
                    if (mAXRewardVideoAdLoadCallback != null) {
                        mAXRewardVideoAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_ERROR, msg);
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onTimeOut(AdLoadMetrics adLoadMetrics) {
                    adReportLoadError("广告超时", adLoadMetrics);
                    if (mAXRewardVideoAdLoadCallback != null) {
                        mAXRewardVideoAdLoadCallback.onError(AdErrorCodeConstants.AD_RESPONSE_TIME_OUT_ERROR, "广告超时");
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e);
            adReportLoadError(e.getMessage());
            if (mAXRewardVideoAdLoadCallback != null) {
                mAXRewardVideoAdLoadCallback.onError(AdErrorCodeConstants.AD_REWARD_LOAD_ERROR, e.getMessage());
            }
        }
    }

    /**
     * 显示激励视频广告
     * 需先调用loadAd加载广告，完成后调用
     *
     * @param videoViewListener 播放回调
     */
    public void showAd(RewardedVideoAdListener videoViewListener) {
        try {
            // beforeShow runs first. Any Throwable from it or from opening the activity sends
            // VIDEO_OPEN_ERROR to the caller, and then the show error is reported.
            beforeShow(AdFormatEnum.REWARD);
            // Uses the context, slot and model stored by loadAd; after destroy, the slot and model
            // passed here are null.
            RewardedVideoActivity.openMe(context, mAdSlot, mAxNativeModel, new RewardedVideoAdListener() {
                @Override
                public void onAdClicked() {
                    // A null model counts as click-ready; a click that is not ready is reported
                    // with adapter error 1000 and is not forwarded.
                    boolean isClickReady = null == mAxNativeModel || mAxNativeModel.isClickReady();
                    adReportClick(isClickReady ? null : new VelmeraAdapterError(1000, "click is no ready"));
                    if (isClickReady) {
                        if (videoViewListener != null) {
                            videoViewListener.onAdClicked();
                        }
                    }
                }

                @Override
                public void onAdShow() {
                    adReportShow();
                    if (videoViewListener != null) {
                        videoViewListener.onAdShow();
                    }
                }

                @Override
                public void onAdClose() {
                    adReportHidden();
                    if (videoViewListener != null) {
                        videoViewListener.onAdClose();
                    }
                }

                @Override
                public void onVideoError(int errorCode, String err) {
                    // Playback errors are reported as show errors; the caller receives the
                    // original code and message.
                    adReportShowError(err);
                    if (videoViewListener != null) {
                        videoViewListener.onVideoError(errorCode, err);
                    }
                }

                @Override
                public void onRewardArrived(boolean isRewardValid) {
                    // The reward is reported with its validity flag even when that flag is false,
                    // and then forwarded unchanged.
                    adReportReward(isRewardValid);
                    if (videoViewListener != null) {
                        videoViewListener.onRewardArrived(isRewardValid);
                    }
                }

                @Override
                public void onVideoCompleted() {
                    adReportVideoComplete();
                    if (videoViewListener != null) {
                        videoViewListener.onVideoCompleted();
                    }
                }
            });
        } catch (Throwable throwable) {
            if (videoViewListener != null) {
                videoViewListener.onVideoError(AdErrorCodeConstants.VIDEO_OPEN_ERROR, "启动视频容器失败");
            }
            adReportShowError(throwable.getMessage());
        }
    }

    @Override
    public void destroy() {
        // 上报销毁
        adReportDestroy();

        // 激励视频特有的清理
        mAxNativeModel = null;
        // The context and builder are not cleared, so getRewardMaterialInfo still returns the last
        // material after destroy.
        mAdSlot = null;
    }

    private void notifyMaterialListener() {
        // Without a model there is nothing to build, and any earlier builder is kept.
        if (mAxNativeModel == null) return;
        try {
            // An interaction_type of 2 marks a download ad; any other value gives false.
            boolean isDownloadAd = mAxNativeModel.interaction_type == 2;
            builder = RewardMaterialInfo.builder()
                    .requestId(mAxNativeModel.requestId)
                    .adTitle(mAxNativeModel.adTitle)
                    .adDesc(mAxNativeModel.adDesc)
                    .advertiserName(mAxNativeModel.advertiser_name)
                    .price(mAxNativeModel.price)
                    .isDownloadAd(isDownloadAd)
                    .iconUrl(mAxNativeModel.icon);

            // customId comes from the slot's local extra info and is converted with
            // String.valueOf, so an Integer 42 becomes "42"; when it is missing it stays unset.
            if (null != mAdSlot && null != mAdSlot.getLocalExtraInfo()) {
                Object customId = mAdSlot.getLocalExtraInfo().get("customId");
                if (null != customId) {
                    builder.customId(String.valueOf(customId));
                }
            }

            // Video and download fields are set only when those sections exist; otherwise the
            // builder keeps its defaults for them.
            if (mAxNativeModel.videoInfo != null) {
                builder.videoUrl(mAxNativeModel.videoInfo.videoUrl)
                        .videoCoverUrl(mAxNativeModel.videoInfo.coverUrl)
                        .videoDuration(mAxNativeModel.videoInfo.duration);
            }

            if (mAxNativeModel.downloadInfo != null) {
                builder.appName(mAxNativeModel.downloadInfo.appName)
                        .packageName(mAxNativeModel.downloadInfo.packageName)
                        .appVersion(mAxNativeModel.downloadInfo.appVersion)
                        .developer(mAxNativeModel.downloadInfo.developer)
                        .privacyPolicyUrl(mAxNativeModel.downloadInfo.privacyPolicyUrl)
                        .appMsgUrl(mAxNativeModel.downloadInfo.appMsgUrl)
                        .authorityUrl(mAxNativeModel.downloadInfo.authorityUrl);
            }

            // Entries that are null or have a null URL are skipped, while empty URLs are kept. For
            // example, URLs a, null and b give the list a, b, and an all-null list gives an empty
            // one.
            if (mAxNativeModel.imgInfos != null && !mAxNativeModel.imgInfos.isEmpty()) {
                List<String> imageUrls = new ArrayList<>();
                for (ImgBean imgInfo : mAxNativeModel.imgInfos) {
                    if (imgInfo != null && imgInfo.url != null) {
                        imageUrls.add(imgInfo.url);
                    }
                }
                builder.imageUrls(imageUrls);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
