package com.yd.saas.hm.adx.ad.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.hm.adx.ad.NativeAd;
import com.yd.saas.hm.adx.ad.nativead.interfaces.NativeAdDownloadConfirmListener;
import com.yd.saas.hm.adx.ad.nativead.interfaces.NativeAdDownloadListener;
import com.yd.saas.hm.adx.ad.nativead.mediaview.MediaAdView;
import com.yd.saas.hm.adx.ad.nativead.mediaview.MediaListener;
import com.yd.saas.hm.adx.core.LMAdBaseController;
import com.yd.saas.hm.adx.core.download.AdDownloadListener;
import com.yd.saas.hm.adx.core.download.AdDownloadManager;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickTouchBean;
import com.yd.saas.hm.adx.model.DownloadBean;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.view.AbstractAxView;

import java.util.Collections;
import java.util.List;

/**
 * 原生自渲染广告
 * <p>
 * Holds one loaded ad. The media layer reads its material, renders it itself and registers its
 * views: showing the container reports the impression, a click view reports the click and runs
 * the click chain, and the close view closes the ad. Every event goes to the manager's listener
 * first and then to the registered one.
 */
public class AxNativeAd extends AbstractAxView implements NativeAd {

    private static final String TAG = "AxNativeAd";

    private final AdSlot adSlot;
    private AxNativeModel data;
    private final AdInteractionListener managerListener;
    private AdInteractionListener interactionListener;
    private AxNativeAdContainer container;
    private MediaAdView mediaAdView;
    private NativeAdDownloadListener downloadListener;
    private NativeAdDownloadConfirmListener downloadConfirmListener;
    private VideoListener videoListener;

    public AxNativeAd(Context context, AdSlot adSlot, AxNativeModel data, AdInteractionListener managerListener) {
        super(context, new LMAdBaseController(context, adSlot, data));
        this.adSlot = adSlot;
        this.data = data;
        this.managerListener = managerListener;
    }

    public Long getPrice() {
        return data.price;
    }

    public boolean isVideoAd() {
        return data.isVideo();
    }

    /**
     * 广告标识；the drawable is null when the resource is missing.
     */
    public Drawable getAdLogo(Context ctx) {
        int id = ResUtils.getDrawableId(ctx, "lm_icon_ad_logo");
        return id == 0 ? null : ctx.getDrawable(id);
    }

    public String getTitle() {
        return data.adTitle;
    }

    public String getDesc() {
        return data.adDesc;
    }

    /**
     * 第一张图片地址，无图片时为 null
     */
    public String getImageUrl() {
        return data.imgInfos == null || data.imgInfos.isEmpty() || data.imgInfos.get(0) == null
                ? null : data.imgInfos.get(0).url;
    }

    public String getActionButtonText() {
        return data.button_text;
    }

    public String getAdSource() {
        return data.advertiser_name;
    }

    /**
     * Download ads are those whose landing page type is 3, the type AdClickView downloads.
     */
    public boolean isDownloadAd() {
        return data.landingPageType == 3;
    }

    /**
     * 视频广告的播放视图；图片广告返回 null. The view is built once and bound to the ad video,
     * muted as the slot asks or, without a slot value, as the ad asks.
     */
    public View getMediaView(Context ctx) {
        if (!isVideoAd()) {
            return null;
        }
        if (mediaAdView == null) {
            mediaAdView = new MediaAdView(ctx);
            mediaAdView.setMediaListener(new MediaListener() {
                @Override
                public void onExpose() {
                    LogUtils.d(TAG, "media onExpose");
                }

                @Override
                public void onError(int code, String msg) {
                    if (videoListener != null) videoListener.onVideoError(code, msg);
                }

                @Override
                public void onPause() {
                    if (videoListener != null) videoListener.onVideoPause();
                }

                @Override
                public void onPlay() {
                    if (videoListener != null) videoListener.onVideoStart();
                }

                @Override
                public void onStop() {
                    LogUtils.d(TAG, "media onStop");
                }

                @Override
                public void onComplete() {
                    if (videoListener != null) videoListener.onVideoComplete();
                }

                @Override
                public void onAdClick() {
                    adClick(mediaAdView);
                }

                @Override
                public void onVideoProgress(int percent, int currentPosition) {
                    if (videoListener != null) videoListener.onVideoProgress(currentPosition, (int) getVideoDuration());
                }
            });
            Boolean mute = adSlot != null ? adSlot.isMute() : null;
            mediaAdView.bindAxNativeAd(data.videoInfo.videoUrl, mute != null ? mute : data.videoInfo.isMute);
        }
        return mediaAdView;
    }

    public String getAppName() {
        return data.downloadInfo == null ? null : data.downloadInfo.appName;
    }

    public String getAppVersion() {
        return data.downloadInfo == null ? null : data.downloadInfo.appVersion;
    }

    public String getAppPermissionLink() {
        return data.downloadInfo == null ? null : data.downloadInfo.authorityUrl;
    }

    public String getAppPrivacyLink() {
        return data.downloadInfo == null ? null : data.downloadInfo.privacyPolicyUrl;
    }

    public String getAppIntroduceLink() {
        return data.downloadInfo == null ? null : data.downloadInfo.appMsgUrl;
    }

    public String getAppPublisher() {
        return data.downloadInfo == null ? null : data.downloadInfo.developer;
    }

    // The video controls act on the media view and do nothing before getMediaView has built it.
    public void startVideo() {
        if (mediaAdView != null) mediaAdView.play();
    }

    public void pauseVideo() {
        if (mediaAdView != null) mediaAdView.pause();
    }

    public void setVideoMute(boolean mute) {
        if (mediaAdView != null) mediaAdView.setMuted(mute);
    }

    public long getVideoDuration() {
        return mediaAdView == null ? 0 : mediaAdView.getDuration();
    }

    /**
     * 媒体自行渲染视频时使用；非视频广告返回 null
     */
    public CustomizeVideo getCustomizeVideo() {
        return isVideoAd() ? new CustomizeVideo() : null;
    }

    /**
     * 注册广告视图
     *
     * @param container  媒体放入广告视图的容器，展示时曝光
     * @param clickViews 可点击的视图
     * @param closeView  关闭按钮，可为 null
     * @param listener   媒体的交互监听
     */
    public void registerViews(AxNativeAdContainer container, List<View> clickViews, View closeView, AdInteractionListener listener) {
        this.container = container;
        this.interactionListener = listener;
        if (clickViews != null) {
            bindViewTouchListener(clickViews);
            for (View view : clickViews) {
                if (view != null) view.setOnClickListener(this::adClick);
            }
        }
        if (closeView != null) {
            closeView.setOnClickListener(v -> {
                managerListener.onAdClose();
                if (interactionListener != null) interactionListener.onAdClose();
            });
        }
        if (container != null) {
            container.setOnShowListener(this::adShow);
        }
    }

    /**
     * The container must be an AxNativeAdContainer; the whole container is clickable.
     */
    @Override
    public void setInteractionListener(ViewGroup container, AdInteractionListener listener) {
        if (!(container instanceof AxNativeAdContainer)) {
            LogUtils.e(TAG, "container is not AxNativeAdContainer");
            return;
        }
        registerViews((AxNativeAdContainer) container, Collections.singletonList(container), null, listener);
    }

    @Override
    public View getView() {
        return container;
    }

    public void setDownloadListener(NativeAdDownloadListener downloadListener, NativeAdDownloadConfirmListener confirmListener) {
        this.downloadListener = downloadListener;
        this.downloadConfirmListener = confirmListener;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    // 曝光：上报曝光监测后通知监听
    private void adShow() {
        if (data == null) return;
        reportImp(data.impUrls, container);
        managerListener.onAdShow();
        if (interactionListener != null) interactionListener.onAdShow();
    }

    /**
     * 点击：通知监听、上报点击监测，再按广告的交互方式处理。A download ad without an interaction
     * priority is downloaded here, so that download progress reaches the download listener; every
     * other ad goes through the click chain. Clicks after destroy are dropped.
     */
    private void adClick(View v) {
        if (data == null) return;
        managerListener.onAdClicked();
        // A click that is not ready is only reported, as in the other formats.
        if (interactionListener != null && data.isClickReady()) interactionListener.onAdClicked();
        ((LMAdBaseController) controller).mClickTouchListener.getClickTouchBean().setInteractionType(ClickTouchBean.SLD_CLICK);
        reportClick(data.clickUrls, v, 0, 0, 0);
        if (isDownloadAd() && data.interactionPriority == null) {
            AdDownloadManager.getInstance().startDownload(context, data.downloadInfo, new DownloadListenerAdapter());
            if (downloadConfirmListener != null) downloadConfirmListener.onConfirm();
        } else {
            parseShowType();
        }
    }

    /**
     * Releases the media view and drops the listeners; later clicks and shows do nothing.
     */
    public void destroy() {
        if (mediaAdView != null) {
            mediaAdView.destroy();
            mediaAdView = null;
        }
        if (container != null) {
            container.setOnShowListener(null);
        }
        interactionListener = null;
        downloadListener = null;
        downloadConfirmListener = null;
        videoListener = null;
        data = null;
        onViewDestroy();
    }

    /**
     * 视频播放监听
     */
    public interface VideoListener {
        void onVideoComplete();

        void onVideoError(int errCode, String errMsg);

        void onVideoProgress(int currentTime, int totalTime);

        void onVideoPause();

        void onVideoStart();
    }

    /**
     * 自渲染视频：媒体自己播放广告视频并回报播放事件. The ad carries no video size, so width and
     * height are 0; the material id is the request id.
     */
    public class CustomizeVideo {
        private final AxNativeModel model = data;

        public String getVideoUrl() {
            return model.videoInfo.videoUrl;
        }

        public String getCoverUrl() {
            return model.videoInfo.coverUrl;
        }

        public String getMaterialId() {
            return model.requestId;
        }

        public int getVideoWidth() {
            return 0;
        }

        public int getVideoHeight() {
            return 0;
        }

        public void reportVideoStart() {
            report("start");
        }

        public void reportVideoPause() {
            report("pause");
        }

        public void reportVideoResume() {
            report("resume");
        }

        public void reportVideoComplete() {
            report("complete");
        }

        public void reportVideoError() {
            report("error");
        }

        public void reportVideoProgress(long current, long total) {
            report("progress " + current + "/" + total);
        }

        // 目前仅输出日志
        private void report(String event) {
            LogUtils.d(TAG, "customize video " + event + ", requestId=" + model.requestId);
        }
    }

    /**
     * 下载回调转给媒体的下载监听；the listener is read when the event fires.
     */
    private class DownloadListenerAdapter implements AdDownloadListener {
        @Override
        public void onDownloadStart(DownloadBean bean) {
            if (downloadListener != null) downloadListener.onStart();
        }

        @Override
        public void onDownloadProgress(DownloadBean bean, int progress, long downloadedBytes, long totalBytes) {
            if (downloadListener != null) downloadListener.onProgress(progress, downloadedBytes, totalBytes);
        }

        @Override
        public void onDownloadComplete(DownloadBean bean, String filePath) {
            if (downloadListener != null) downloadListener.onFinish(filePath);
        }

        @Override
        public void onInstallStart(DownloadBean bean) {
            LogUtils.d(TAG, "onInstallStart");
        }

        @Override
        public void onInstallComplete(DownloadBean bean, String packageName) {
            LogUtils.d(TAG, "onInstallComplete " + packageName);
        }

        @Override
        public void onError(DownloadBean bean, int errorCode, String message) {
            if (downloadListener != null) downloadListener.onError(message);
        }

        @Override
        public void onCancel(DownloadBean bean) {
            if (downloadListener != null) downloadListener.onCancel();
        }
    }
}
