// Stand-in for the mediation host: a loaded native ad as a native adapter hands it to the host.
// The host renders it, binds its views through the binding and sets the listeners.
package com.yd.saas.hm.media.nativeAd;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.hm.media.AdMaterialType;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;

import java.util.List;

public class VelmeraNativeMaterial {

    private ViewGroup adContainerView;
    private String title;
    private String descriptionText;
    private String mainImageUrl;
    private List<String> imageUrlList;
    private View logoView;
    private Bitmap adLogoBitmap;
    private String adFrom;
    private String callToAction;
    private boolean downloadAd;
    private View mediaView;
    private AdMaterialType adMaterialType;
    private VelmeraNativeAppInfo adNativeAppInfo;
    private VelmeraVideoControl videoControl;
    private VelmeraCustomVideo customVideo;
    private AdNativeBinding adNativeBinding;

    private EventListener eventListener;
    private DownLoadListener downLoadListener;
    private VideoListener videoListener;

    private VelmeraNativeMaterial() {
    }

    public ViewGroup getAdContainerView() {
        return adContainerView;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public View getLogoView() {
        return logoView;
    }

    public Bitmap getAdLogoBitmap() {
        return adLogoBitmap;
    }

    public String getAdFrom() {
        return adFrom;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public boolean isDownloadAd() {
        return downloadAd;
    }

    public View getMediaView() {
        return mediaView;
    }

    public AdMaterialType getAdMaterialType() {
        return adMaterialType;
    }

    public VelmeraNativeAppInfo getAdNativeAppInfo() {
        return adNativeAppInfo;
    }

    public VelmeraVideoControl getVideoControl() {
        return videoControl;
    }

    public VelmeraCustomVideo getCustomVideo() {
        return customVideo;
    }

    public AdNativeBinding getAdNativeBinding() {
        return adNativeBinding;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public DownLoadListener getDownLoadListener() {
        return downLoadListener;
    }

    public void setDownLoadListener(DownLoadListener downLoadListener) {
        this.downLoadListener = downLoadListener;
    }

    public VideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Registers the host's rendered views with the network's ad.
     */
    public interface AdNativeBinding {
        void binding(VelmeraNativeMaterial material, VelmeraNativeAdView adView, List<View> clickViews, View closeView);
    }

    public interface EventListener {
        void onNativeAdClick(VelmeraNativeAdView adView, VelmeraAdInfo adInfo);

        void onImpression(VelmeraNativeAdView adView, VelmeraAdInfo adInfo);

        void onAdClose(VelmeraNativeAdView adView);
    }

    public interface DownLoadListener {
        void onDownloadStarted();

        void onDownloadPaused(int progress);

        void onDownloadFinished();

        void onDownloadFailed(VelmeraAdapterError error);
    }

    public interface VideoListener {
        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onVideoProgressUpdate(long current, long total);

        void onVideoError(VelmeraAdapterError error);
    }

    public static class Builder {
        private final VelmeraNativeMaterial material = new VelmeraNativeMaterial();

        public Builder setAdContainerView(ViewGroup adContainerView) {
            material.adContainerView = adContainerView;
            return this;
        }

        public Builder setTitle(String title) {
            material.title = title;
            return this;
        }

        public Builder setDescriptionText(String descriptionText) {
            material.descriptionText = descriptionText;
            return this;
        }

        public Builder setMainImageUrl(String mainImageUrl) {
            material.mainImageUrl = mainImageUrl;
            return this;
        }

        public Builder setImageUrlList(List<String> imageUrlList) {
            material.imageUrlList = imageUrlList;
            return this;
        }

        public Builder setLogoView(View logoView) {
            material.logoView = logoView;
            return this;
        }

        public Builder setAdLogoBitmap(Bitmap adLogoBitmap) {
            material.adLogoBitmap = adLogoBitmap;
            return this;
        }

        public Builder setAdFrom(String adFrom) {
            material.adFrom = adFrom;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            material.callToAction = callToAction;
            return this;
        }

        public Builder isDownloadAd(boolean downloadAd) {
            material.downloadAd = downloadAd;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            material.mediaView = mediaView;
            return this;
        }

        public Builder setAdMaterialType(AdMaterialType adMaterialType) {
            material.adMaterialType = adMaterialType;
            return this;
        }

        public Builder setAdNativeAppInfo(VelmeraNativeAppInfo adNativeAppInfo) {
            material.adNativeAppInfo = adNativeAppInfo;
            return this;
        }

        public Builder setVideoControl(VelmeraVideoControl videoControl) {
            material.videoControl = videoControl;
            return this;
        }

        public Builder setCustomVideo(VelmeraCustomVideo customVideo) {
            material.customVideo = customVideo;
            return this;
        }

        public Builder setAdNativeBinding(AdNativeBinding adNativeBinding) {
            material.adNativeBinding = adNativeBinding;
            return this;
        }

        public VelmeraNativeMaterial build() {
            return material;
        }
    }
}
