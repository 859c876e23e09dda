/*
 * Loads one native ad through the platform SDK and presents it to the media layer as a
 * VelmeraNativeMaterial. loadNativeAd builds an AdSlot from the platform params and asks a new
 * AXNativeAdManager to load. On success the returned AxNativeAd is wrapped into a material and
 * handed to the caller's listener. The material's getters, video control and custom-video hooks
 * all read that same ad, and its binding lambda calls registerView once the caller binds a view;
 * from then on click, impression, close, download and video events flow back through the
 * material's own listeners. The ad, its container and its manager are instance state set during
 * loading, so registerView, isReady, destroy and the bidding callback only do work after a load
 * has run.
 */
package com.yd.saas.hm.platform.limo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.yd.saas.hm.adx.ad.NativeAd;
import com.yd.saas.hm.adx.ad.manger.AXNativeAdManager;
import com.yd.saas.hm.adx.ad.nativead.AxNativeAd;
import com.yd.saas.hm.adx.ad.nativead.AxNativeAdContainer;
import com.yd.saas.hm.adx.ad.nativead.interfaces.AXNativeAdLoadCallback;
import com.yd.saas.hm.adx.ad.nativead.interfaces.NativeAdDownloadConfirmListener;
import com.yd.saas.hm.adx.ad.nativead.interfaces.NativeAdDownloadListener;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.AdMaterialType;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.VelmeraConfig;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.adapter.VelmeraNativeAdAdapter;
import com.yd.saas.hm.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;
import com.yd.saas.hm.media.nativeAd.VelmeraCustomVideo;
import com.yd.saas.hm.media.nativeAd.VelmeraNativeAdView;
import com.yd.saas.hm.media.nativeAd.VelmeraNativeAppInfo;
import com.yd.saas.hm.media.nativeAd.VelmeraNativeMaterial;
import com.yd.saas.hm.media.nativeAd.VelmeraVideoControl;

import java.util.List;

/**
 * Adapts the platform's native ads to the media layer's VelmeraNativeMaterial; one instance holds
 * one loaded ad, its container and its manager.
 */
public class LMUnifiedNativeAdapter extends LMBaseAdapter implements VelmeraNativeAdAdapter {
    /**
     * Set only when a load returns a non-null ad; registerView and destroy skip their work while
     * it is still null.
     */
    private AxNativeAd axNativeAd;
    /**
     * Created on each successful load and used in two places: the material stores it as its
     * container view, and registerViews tracks it. The caller's layout and the SDK's event
     * tracking therefore share this one container.
     */
    private AxNativeAdContainer adContainer;
    /**
     * Replaced on every loadNativeAd call. isReady, destroy and the win/loss notices all go
     * through whichever manager was stored last, so it must live in a field rather than a local.
     */
    private AXNativeAdManager axNativeAdManager;

    public LMUnifiedNativeAdapter(Logger logger) {
        super(logger);
    }


    /**
     * Stores the context, unit id and bidding flag in base-class fields first, because
     * loadAdSuccess and the callbacks read mContext later. Each SDK callback reports exactly one
     * of onNativeAdLoadFailed (with a null material) or onNativeAdLoaded. Every listener call is
     * guarded, so a null listener makes the load silent.
     */
    @Override
    public void loadNativeAd(VelmeraPlatformParams velmeraPlatformParams, Activity activity, VelmeraNativeAdAdapterListener listener) {
        mContext = getContext(activity);
        mSpaceId = velmeraPlatformParams.adUnitId();
        isBidding = velmeraPlatformParams.isBiddingAd();

        AdSlot mAdSlot = new AdSlot();
        mAdSlot.setToken(velmeraPlatformParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        mAdSlot.setAdId(mSpaceId);
        // Mute is set only when the extras carry a value; a null result leaves the slot's own
        // default in place.
        Boolean muted = getMutedOrNull(velmeraPlatformParams.getCustomExtraParameters());
        if (muted != null) {
            mAdSlot.setMute(muted);
        }
        mAdSlot.setVelmeRaRequestId(velmeraPlatformParams.getAdInfo().getRequestId());
        mAdSlot.setRequestUrl(getRequestUrl(velmeraPlatformParams.getCustomExtraParameters()));
        // A fresh manager for every load; it is the object later asked for readiness and sent the
        // bidding notices.
        axNativeAdManager = new AXNativeAdManager();
        axNativeAdManager.loadAd(mContext, mAdSlot, new AXNativeAdLoadCallback() {
            @Override

            public void onError(int errorCode, String errorMsg) {
                // SDK failures keep the SDK's own code and message in the adapter error passed on.
                log("onAdLoadFailed errorCode=" + errorCode + ",ErrorMessage=" + errorMsg);
                if (listener != null) {
                    listener.onNativeAdLoadFailed(null, new VelmeraAdapterError(errorCode, errorMsg));
                }
            }

            @Override
            public void onAdLoad(AxNativeAd axNativeAd) { //请求广告成功，构建素材并回调
                try {
                    // A null ad inside a success callback is still reported as a failure with code
                    // 0, so the caller never receives a material without an ad behind it.
                    if (axNativeAd == null) {
                        if (listener != null) {
                            listener.onNativeAdLoadFailed(null, new VelmeraAdapterError(0, "广告数据为空"));
                        }
                        return;
                    }
                    // Qualified with the outer class because the parameter has the same name as
                    // the field. registerView reads the field, so it must be set here, before the
                    // material and its binding exist.
                    LMUnifiedNativeAdapter.this.axNativeAd = axNativeAd;
                    Bundle bundle = new Bundle();
                    // The price goes through longValue before being stored as a double, so any
                    // fractional part is dropped; for example, 12.7 becomes 12.0.
                    bundle.putDouble("revenue", axNativeAd.getPrice().longValue());
                    // The currency is the same fixed value for every ad.
                    bundle.putString("currency", "CNY");
                    // Built before loadAdSuccess because the builder stores this container as the
                    // material's container view.
                    adContainer = new AxNativeAdContainer(getContext(activity));
                    VelmeraNativeMaterial velmeraNativeMaterial = loadAdSuccess(axNativeAd, velmeraPlatformParams);

                    if (listener != null) {
                        listener.onNativeAdLoaded(velmeraNativeMaterial, bundle);
                    }
                } catch (Throwable e) {
                    // Any throwable raised while building the material or the bundle, such as a
                    // null price, ends here. It is reported as a load failure with code 0 and the
                    // throwable's message, which may be null.
                    System.err.println(e.getMessage());
                    if (listener != null) {
                        listener.onNativeAdLoadFailed(null, new VelmeraAdapterError(0, e.getMessage()));
                    }
                }
            }
        });


    }


    /**
     * Video ads are typed VIDEO and every other ad IMAGE. The anonymous app-info, video-control
     * and custom-video objects keep a reference to nativeAd and query it on each call rather than
     * copying values now, so they reflect the ad's state when the caller asks.
     */
    private VelmeraNativeMaterial loadAdSuccess(AxNativeAd nativeAd, VelmeraPlatformParams velmeraPlatformParams) {
        AdMaterialType materialType;
        if (nativeAd.isVideoAd()) {
            materialType = AdMaterialType.VIDEO;
        } else {
            materialType = AdMaterialType.IMAGE;
        }

        // The logo view is always created, even when the ad has no logo drawable; it stays empty
        // in that case. The same drawable is also rasterised for the logo bitmap, which is null
        // when there is no drawable.
        ImageView logo = new ImageView(mContext);
        if (nativeAd.getAdLogo(mContext) != null) {
            logo.setImageDrawable(nativeAd.getAdLogo(mContext));
        }
        // Only the single main image URL is supplied; the image list is explicitly null.
        return new VelmeraNativeMaterial.Builder()
                .setAdContainerView(adContainer)
                .setTitle(nativeAd.getTitle())
                .setDescriptionText(nativeAd.getDesc())
                .setMainImageUrl(nativeAd.getImageUrl())
                .setImageUrlList(null)
                .setLogoView(logo)
                .setAdLogoBitmap(drawableToBitmap(nativeAd.getAdLogo(mContext)))
                .setAdFrom(nativeAd.getAdSource())
                .setCallToAction(nativeAd.getActionButtonText())
                .isDownloadAd(nativeAd.isDownloadAd())
                .setMediaView(nativeAd.getMediaView(mContext))
                .setAdMaterialType(materialType)
                .setAdNativeAppInfo(new VelmeraNativeAppInfo() {
                    // Each getter passes straight through to the ad's app fields, mapping
                    // permission, privacy, introduction and publisher onto the media layer's
                    // names.
                    @Override
                    public String getAppName() {
                        return nativeAd.getAppName();
                    }

                    @Override
                    public String getAppVersion() {
                        return nativeAd.getAppVersion();
                    }

                    @Override
                    public String getAppPermissonUrl() {
                        return nativeAd.getAppPermissionLink();
                    }

                    @Override
                    public String getAppPrivacyUrl() {
                        return nativeAd.getAppPrivacyLink();
                    }

                    @Override
                    public String getFunctionUrl() {
                        return nativeAd.getAppIntroduceLink();
                    }

                    @Override
                    public String getPublisher() {
                        return nativeAd.getAppPublisher();
                    }
                })
                .setVideoControl(new VelmeraVideoControl() {
                    // Each playback command is logged and then delegated to the ad's own player;
                    // the duration is returned as the ad reports it.
                    @Override
                    public void startVideo() {
                        log("startVideo");
                        nativeAd.startVideo();
                    }

                    @Override
                    public void pauseVideo() {
                        log("pauseVideo");
                        nativeAd.pauseVideo();
                    }

                    @Override
                    public void setVideoMute(boolean isMute) {
                        log("setVideoMute: " + isMute);
                        nativeAd.setVideoMute(isMute);
                    }

                    @Override
                    public long getVideoDuration() {
                        return nativeAd.getVideoDuration();
                    }
                }).setCustomVideo(new VelmeraCustomVideo() {
                    // The customised video may be absent. Every getter then falls back to an empty
                    // string or 0, and every report call does nothing, so callers never get an
                    // exception from a missing video object.
                    @Override
                    public String getVideoUrl() {

                        if (nativeAd.getCustomizeVideo() != null) {
                            return nativeAd.getCustomizeVideo().getVideoUrl();
                        }
                        return "";
                    }

                    @Override
                    public String getCoverUrl() {
                        if (nativeAd.getCustomizeVideo() != null) {
                            return nativeAd.getCustomizeVideo().getCoverUrl();
                        }
                        return "";
                    }

                    @Override
                    public String getMaterialId() {
                        if (nativeAd.getCustomizeVideo() != null) {
                            return nativeAd.getCustomizeVideo().getMaterialId();
                        }
                        return "";
                    }

                    @Override
                    public int getVideoWidth() {
                        if (nativeAd.getCustomizeVideo() != null) {
                            return nativeAd.getCustomizeVideo().getVideoWidth();
                        }
                        return 0;
                    }

                    @Override
                    public int getVideoHeight() {
                        if (nativeAd.getCustomizeVideo() != null) {
                            return nativeAd.getCustomizeVideo().getVideoHeight();
                        }
                        return 0;
                    }

                    @Override
                    public void reportVideoStart() {
                        // The report calls all follow the same pattern: log the event, then
                        // forward it only when a customised video exists.
                        log("reportVideoStart");

                        if (nativeAd.getCustomizeVideo() != null) {
                            nativeAd.getCustomizeVideo().reportVideoStart();
                        }
                    }

                    @Override
                    public void reportVideoPause() {
                        log("reportVideoPause");

                        if (nativeAd.getCustomizeVideo() != null) {
                            nativeAd.getCustomizeVideo().reportVideoPause();
                        }
                    }

                    @Override
                    public void reportVideoResume() {
                        log("reportVideoResume");

                        if (nativeAd.getCustomizeVideo() != null) {
                            nativeAd.getCustomizeVideo().reportVideoResume();
                        }
                    }

                    @Override
                    public void reportVideoComplete() {
                        log("reportVideoComplete");

                        if (nativeAd.getCustomizeVideo() != null) {
                            nativeAd.getCustomizeVideo().reportVideoComplete();
                        }
                    }

                    @Override
                    public void reportVideoError() {
                        log("reportVideoError");

                        if (nativeAd.getCustomizeVideo() != null) {
                            nativeAd.getCustomizeVideo().reportVideoError();
                        }
                    }

                    @Override
                    public void reportVideoProgress(long current, long total) {
                        // Current and total are forwarded unchanged, in whatever units the caller
                        // supplies.
                        log("reportVideoProgress: current=" + current + "; total=" + total);

                        if (nativeAd.getCustomizeVideo() != null) {
                            nativeAd.getCustomizeVideo().reportVideoProgress(current, total);
                        }
                    }
                })
                .setAdNativeBinding((velmeraNativeMaterial, adView, clickViews, closeView) -> registerView(velmeraNativeMaterial, adView, clickViews, closeView, velmeraPlatformParams.getAdInfo()))
                .build();
    }

    /**
     * Reached through the material's binding lambda when the caller binds its view, and does
     * nothing if no ad was loaded. The SDK tracks the container created at load, not adView, which
     * is only passed on to the listeners. Every callback looks up the material's listener at the
     * moment the event fires and skips it if none is set, so listeners attached after binding
     * still receive later events.
     */
    private void registerView(VelmeraNativeMaterial velmeraNativeMaterial, VelmeraNativeAdView adView, List<View> clickViews, View closeView, VelmeraAdInfo adInfo) {
        if (axNativeAd != null) {
            axNativeAd.registerViews(
                    adContainer,
                    clickViews,
                    closeView,
                    new NativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            // adInfo is the one captured when the material was built, so clicks
                            // and impressions are reported with this request's ad info.
                            if (velmeraNativeMaterial.getEventListener() != null) {
                                velmeraNativeMaterial.getEventListener().onNativeAdClick(adView, adInfo);
                            }
                        }

                        @Override
                        public void onAdShow() {
                            if (velmeraNativeMaterial.getEventListener() != null) {
                                velmeraNativeMaterial.getEventListener().onImpression(adView, adInfo);
                            }
                        }

                        @Override
                        public void onAdClose() {
                            if (velmeraNativeMaterial.getEventListener() != null) {
                                velmeraNativeMaterial.getEventListener().onAdClose(adView);
                            }
                        }
                    }
            );
            // Download start, progress, finish and error events are mapped onto the material's
            // download listener, with errors wrapped using code 0 and the SDK message. Cancel
            // events and the download confirmation callbacks are not forwarded.
            axNativeAd.setDownloadListener(new NativeAdDownloadListener() {
                @Override
                public void onStart() {
                    if (velmeraNativeMaterial.getDownLoadListener() != null) {
                        velmeraNativeMaterial.getDownLoadListener().onDownloadStarted();
                    }
                }

                @Override
                public void onProgress(int progress, long currentBytes, long totalBytes) {
                    if (velmeraNativeMaterial.getDownLoadListener() != null) {
                        velmeraNativeMaterial.getDownLoadListener().onDownloadPaused(progress);
                    }
                }

                @Override
                public void onFinish(String path) {
                    if (velmeraNativeMaterial.getDownLoadListener() != null) {
                        velmeraNativeMaterial.getDownLoadListener().onDownloadFinished();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if (velmeraNativeMaterial.getDownLoadListener() != null) {
                        velmeraNativeMaterial.getDownLoadListener().onDownloadFailed(new VelmeraAdapterError(0, errorMsg));
                    }
                }

                @Override
                public void onCancel() {

                }
            }, new NativeAdDownloadConfirmListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onCancel() {

                }
            });
            // Video events are relayed to the material's video listener. SDK error codes and the
            // integer progress times pass through unchanged.
            axNativeAd.setVideoListener(new AxNativeAd.VideoListener() {
                @Override
                public void onVideoComplete() {
                    if (velmeraNativeMaterial.getVideoListener() != null) {
                        velmeraNativeMaterial.getVideoListener().onVideoComplete();
                    }
                }

                @Override
                public void onVideoError(int errCode, String errMsg) {
                    if (velmeraNativeMaterial.getVideoListener() != null) {
                        velmeraNativeMaterial.getVideoListener().onVideoError(new VelmeraAdapterError(errCode, errMsg));
                    }
                }

                @Override
                public void onVideoProgress(int currentTime, int totalTime) {
                    if (velmeraNativeMaterial.getVideoListener() != null) {
                        velmeraNativeMaterial.getVideoListener().onVideoProgressUpdate(currentTime, totalTime);
                    }
                }

                @Override
                public void onVideoPause() {
                    if (velmeraNativeMaterial.getVideoListener() != null) {
                        velmeraNativeMaterial.getVideoListener().onVideoPause();
                    }

                }

                @Override
                public void onVideoStart() {
                    if (velmeraNativeMaterial.getVideoListener() != null) {
                        velmeraNativeMaterial.getVideoListener().onVideoStart();
                    }

                }
            });
        }
    }

    /**
     * Returns null for a null drawable; otherwise returns a new ARGB_8888 bitmap sized to the
     * drawable's intrinsic width and height (at least 1 px each).
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        // ads without a logo have no drawable
        if (drawable == null) {
            return null;
        }
        // createBitmap throws when either size is zero or less, and drawables without an intrinsic
        // size report -1, so such a drawable gets a 1 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        // The bounds cover the whole canvas, so the drawable scales to fill it. For a 48 by 48
        // logo the bounds run from 0,0 to 48,48; for a drawable with no intrinsic size they cover
        // a single pixel.
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Releases the ad first, then the manager, skipping either one that was never created, so
     * calling destroy before any load does nothing. The fields are not cleared, so isReady
     * afterwards depends on what the destroyed manager reports.
     */
    @Override
    public void destroy() {
        if (axNativeAd != null) {
            axNativeAd.destroy();
        }
        if (axNativeAdManager != null) {
            axNativeAdManager.destroy();
        }
    }

    /**
     * False before any load; after a load, readiness is whatever the most recently created manager
     * reports.
     */
    @Override
    public boolean isReady() {
        return axNativeAdManager != null && axNativeAdManager.isReady();
    }


    @Override
    public void onBidingCallback(boolean isWin, VelmeRaLossInfo velmeRaLossInfo) {
        // The base handling runs first. The SDK is notified only when loss info is present and a
        // manager exists, and both branches send the same winPrice field from that info.
        super.onBidingCallback(isWin, velmeRaLossInfo);
        if (velmeRaLossInfo != null && axNativeAdManager != null) {
            if (isWin) {
                axNativeAdManager.winNotice(velmeRaLossInfo.winPrice);
            } else {
                axNativeAdManager.lossNotice(velmeRaLossInfo.winPrice);
            }
        }
    }
}
