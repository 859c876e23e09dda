/*
 * Shows a half-screen splash ad: it fills text, an icon and an image or video from the ad data,
 * runs a countdown that dismisses the ad, and turns taps, shakes and twists into click reports.
 * loadLayout must run before showLayout, because it sizes the spacer and media container, looks up
 * every view and creates the media view that showLayout and showMediaView use. The systemNotify
 * flag chooses one of two control sets (timing text, skip target, volume icon) and decides whether
 * a top notification banner appears after the media displays. The countdown manager and media view
 * are shared state: they are paused and resumed with the host and released together on close or
 * destroy.
 */
package com.yd.saas.hm.adx.ad.splash;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.saas.hm.adx.ad.LMAdCountdownManager;
import com.yd.saas.hm.adx.ad.LMAdMediaView;
import com.yd.saas.hm.adx.core.LMAdBaseController;
import com.yd.saas.hm.adx.core.intercept.LMAdInterceptViewListener;
import com.yd.saas.hm.adx.enums.ADType;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickTouchBean;
import com.yd.saas.hm.adx.model.ClickableRegion;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.Dips;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.AXAdUtil;
import com.yd.saas.hm.adx.util.sketch.SketchImageView;
import com.yd.saas.hm.adx.view.AxImageView;
import com.yd.saas.hm.adx.view.IDeepLinkCallback;
import com.yd.saas.hm.adx.view.RegionClickView;
import com.yd.saas.hm.adx.view.TopNotifyView;

/**
 * 半屏开屏广告视图<br>
 */
public class SplashHalfScreenView extends BaseSplashView {

    /**
     * Receives the interaction overlay and clickable region set up in showLayout.
     */
    private RegionClickView lmRootView;
    private TopNotifyView topNotifyView;

    /**
     * This group is used when data.systemNotify is false; the group below it is used when it is
     * true.
     */
    private ViewGroup timingContainerForNotSystemWindow;
    private ViewGroup adControlContainerForNotSystemWindow;
    private TextView timingButtonForNotSystemWindow;
    private TextView timingNumberForNotSystemWindow;
    private ImageView ivVolumeForNotSystemWindow;

    /**
     * Controls used when data.systemNotify is true; timingNumber then shows the countdown and
     * ivVolume is the video volume icon.
     */
    private ViewGroup timingContainer;
    private TextView timingButton;
    private TextView timingNumber;
    private AxImageView appIcon;
    private TextView adTitle;
    private TextView adDesc;
    private ImageView ivVolume;

    //自定义交互样式
    private ViewStub interactionCommonViewStub;
    private TextView interactionCommonTvHint;
    private TextView interactionCommonTvClick;
    //视频 图片View
    private LMAdMediaView adMediaView;

    //倒计时
    private LMAdCountdownManager countdownManager;

    public SplashHalfScreenView(Context mContext, AdSlot mAdSlot, AxNativeModel mAxNativeAd) {
        super(mContext, mAdSlot, mAxNativeAd);
    }

    @Override
    protected View initContentView() {
        // Inflated with no parent, so the base class decides where the content is attached.
        return ResUtils.inflate(mContext, "lm_view_splash_half_screen", null);
    }


    /**
     * Height is applied only once the container is attached, not right away. Example: on a 1080 px
     * wide screen at density 3, the 86 dp margin is 258 px, so (1080 - 258) * 0.562 = 461.96,
     * which truncates to 461 px. Any exception is logged as a warning and leaves the layout height
     * unchanged.
     */
    private void setMediaContainerHeight() {
        final View mediaContainerView = adViewContent.findViewById(ResUtils.getId(mContext, "lm_ad_media_container"));
        mediaContainerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                try {
                    int width = Dips.screenWidthAsIntPx();
                    float widthMargin = Dips.asFloatPixels(86);
                    double ratio = 0.562;
                    int height = (int) ((width - widthMargin) * ratio);
                    ViewGroup.LayoutParams layoutParams = mediaContainerView.getLayoutParams();
                    layoutParams.height = height;
                    mediaContainerView.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    LogUtils.w(e);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    //设置半屏显示时上方占位控件的高度
    private void setStatusBarPerchViewHeight() {
        // Giving the spacer the status bar height pushes the half-screen content below the status
        // bar.
        View perchView = adViewContent.findViewById(ResUtils.getId(mContext, "top_system_status_perch"));
        int statusBarHeight = AXAdUtil.getStateHeight(mContext);
        ViewGroup.LayoutParams layoutParams = perchView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        perchView.setLayoutParams(layoutParams);
    }

    @Override
    public void loadLayout() {
        setStatusBarPerchViewHeight();
        setMediaContainerHeight();

        lmRootView = adViewContent.findViewById(ResUtils.getId(mContext, "lm_root_view"));
        topNotifyView = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_top_notify"));

        timingContainerForNotSystemWindow = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_view_group_timing_for_not_system_window"));
        timingButtonForNotSystemWindow = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_timing_hint_txt_for_not_system_window"));
        timingNumberForNotSystemWindow = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_timing_number_txt_for_not_system_window"));

        timingContainer = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_view_group_timing"));
        timingButton = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_timing_hint_txt"));
        timingNumber = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_timing_number_txt"));
        appIcon = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_app_icon"));
        adTitle = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_app_title"));
        adDesc = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_ad_desc"));
        ivVolume = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_iv_volume"));
        ivVolumeForNotSystemWindow = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_iv_volume_for_not_system_window"));
        adControlContainerForNotSystemWindow = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_half_view_group_for_not_system_window"));

        //互动型广告
        interactionCommonViewStub = adViewContent.findViewById(ResUtils.getId(mContext, "lm_view_interaction_common_view_stub"));
        interactionCommonTvHint = adViewContent.findViewById(ResUtils.getId(mContext, "lm_view_interaction_common_tv_hint"));
        interactionCommonTvClick = adViewContent.findViewById(ResUtils.getId(mContext, "lm_view_interaction_common_tv_click"));

        //视频 图片播放View
        adMediaView = new LMAdMediaView(adViewContent);
        setMediaView();
    }

    /**
     * The media type comes from data.isVideo(). A video uses videoInfo.videoUrl, and an image uses
     * only the first entry of imgInfos. When no URL is found, an empty string is passed on.
     */
    private void setMediaView() {
        LMAdMediaView.MediaType mediaType;
        String mediaUrl = "";

        if (data.isVideo()) {
            mediaType = LMAdMediaView.MediaType.VIDEO;
            if (data != null && data.videoInfo != null) {
                if (!StringUtils.isEmpty(data.videoInfo.videoUrl)) {
                    mediaUrl = data.videoInfo.videoUrl;
                }
            }
        } else {
            mediaType = LMAdMediaView.MediaType.IMAGE;
            if (data != null) {
                if (data.imgInfos != null && !data.imgInfos.isEmpty()) {
                    mediaUrl = data.imgInfos.get(0).url;
                }
            }
        }

        adMediaView.setMedia(mediaUrl, mediaType);
    }

    /**
     * Everything runs inside one try block, so any exception ends in loadFailed with its message
     * instead of propagating. Title, description and icon keep their layout defaults when the data
     * field is empty.
     */
    @Override
    protected void showLayout() {
        try {
            if (adTitle != null && !StringUtils.isEmpty(data.adTitle)) {
                adTitle.setText(data.adTitle);
            }

            if (adDesc != null && !StringUtils.isEmpty(data.adDesc)) {
                adDesc.setText(data.adDesc);
            }

            if (appIcon != null && !StringUtils.isEmpty(data.icon)) {
                appIcon.setClickable(false);
                appIcon.setImageShape(SketchImageView.ImageShape.ROUNDED_RECT);
                appIcon.setImageShapeCornerRadius(32);
                appIcon.displayImage(data.icon);
            }

            TextView realTimingText;
            ImageView realVolume;

            // INVISIBLE keeps the banner's space in the layout; displaySuccess shows it later.
            if (data.systemNotify) {
                adControlContainerForNotSystemWindow.setVisibility(View.GONE);
                timingContainer.setVisibility(View.VISIBLE);

                ivVolume.setVisibility(View.VISIBLE);
                ivVolumeForNotSystemWindow.setVisibility(View.GONE);

                realVolume = ivVolume;
                realTimingText = timingNumber;
                topNotifyView.setVisibility(View.INVISIBLE);
            } else {
                // Without the system-style banner, the view is hidden and also removed from the
                // layout.
                topNotifyView.hide();
                topNotifyView.setVisibility(View.GONE);
                timingContainer.setVisibility(View.GONE);
                adControlContainerForNotSystemWindow.setVisibility(View.VISIBLE);

                ivVolume.setVisibility(View.GONE);
                ivVolumeForNotSystemWindow.setVisibility(View.VISIBLE);

                realVolume = ivVolumeForNotSystemWindow;
                realTimingText = timingNumberForNotSystemWindow;
            }

            // Overrides the visibility set above, so the chosen volume icon appears only for video
            // ads.
            realVolume.setVisibility(data.isVideo() ? View.VISIBLE : View.GONE);

            // The countdown starts before the media is shown, so it does not wait for the media to
            // load.
            showTimingView(realTimingText);

            showMediaView(realVolume);

            //显示自定义交互View
            showInterceptView(data.interaction_type, lmRootView,
                    new ClickableRegion(data.left, data.top, data.right, data.bottom),
                    interactionCommonViewStub, interactionCommonTvHint, interactionCommonTvClick, new LMAdInterceptViewListener() {
                        @Override
                        public void click(View view, int shakeX, int shakeY, int shakeZ) {
                            onAdClick(view, shakeX, shakeY, shakeZ);
                        }

                        @Override
                        public void twistClick(View view, int turnX, int turnY, int turnZ, int turnTms) {
                            onAdTwistClick(view, turnX, turnY, turnZ, turnTms);
                        }
                    });

            // The show callback carries ADType.H5, and the impression URLs are reported after it.
            if (mAdInteractionListener != null) {
                mAdInteractionListener.onAdShow(adViewContent, ADType.H5);
            }
            super.reportImp(data.impUrls, adViewContent);

        } catch (Exception e) {
            loadFailed("广告展示异常: " + e.getMessage());
        }
    }

    /**
     * A timing value above 1000 is treated as milliseconds and written back as seconds with
     * integer division: 5500 becomes 5, while 1000 itself stays 1000. buttonFocus makes only the
     * skip text clickable; otherwise the whole timing container skips. The systemNotify flag
     * chooses which set's view that is.
     */
    private void showTimingView(final TextView realTimingText) {
        View realHaveFocusClickView;

        if (mAdSlot.getTimingNum() > 1000) {
            mAdSlot.setTimingNum(mAdSlot.getTimingNum() / 1000);
        }

        if (data.buttonFocus) {
            if (data.systemNotify) {
                realHaveFocusClickView = timingButton;
            } else {
                realHaveFocusClickView = timingButtonForNotSystemWindow;
            }
        } else {
            if (data.systemNotify) {
                realHaveFocusClickView = timingContainer;
            } else {
                realHaveFocusClickView = timingContainerForNotSystemWindow;
            }
        }

        if (realHaveFocusClickView != null) {
            realHaveFocusClickView.setOnClickListener(v -> onAdSkip());
        }

        // The manager is created only once. A later call reuses it and calls start again, and its
        // listener keeps updating the realTimingText captured on the first call.
        if (null == countdownManager) {
            countdownManager = new LMAdCountdownManager(mAdSlot.getTimingNum(), new LMAdCountdownManager.CountdownListener() {
                @Override
                public void onTick(int secondsLeft) {
                    String showTimingStr = secondsLeft + "";
                    if (realTimingText != null) {
                        realTimingText.setText(showTimingStr);
                    }
                }

                @Override
                public void onCompleted() {
                    // When the countdown finishes, the ad is dismissed just as a skip would.
                    onAdDismiss();
                }
            });
        }

        countdownManager.start();
    }

    /**
     * The mute setting from the slot wins when it is non-null; otherwise the model's isMute is
     * used. The volume icon is configured only for video.
     */
    private void showMediaView(ImageView realVolume) {
        if (adMediaView != null) {
            if (data.isVideo()) {
                adMediaView.setVideoConfig(realVolume, mAdSlot.isMute() == null ? mAxNativeAd.isMute() : mAdSlot.isMute());
            }

            adMediaView.showMedia(new LMAdMediaView.MediaDisplayListener() {
                @Override
                public void displaySuccess() {
                    try {
                        // The banner appears only after the media has displayed and only in
                        // systemNotify mode. Its end callback does nothing.
                        if (data.systemNotify && topNotifyView != null) {
                            topNotifyView.show(data.icon, data.adTitle, data.adDesc, 3000, new TopNotifyView.CountDownCallback() {
                                @Override
                                public void onCountDownEnd() {

                                }
                            });
                            // A tap on the banner goes through onAdClick with zero shake values,
                            // so it is recorded as a plain SLD_CLICK.
                            topNotifyView.setOnClickListener(v -> onAdClick(adViewContent, 0, 0, 0));
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }

                @Override
                public void displayFail(String errMsg) {
                    // A media failure is only logged; the countdown keeps running and still
                    // dismisses the ad.
                    LogUtils.w("SplashHalfScreenView", "广告素材加载失败: " + errMsg);
                }
            });
        }
    }

    /**
     * Pauses the countdown and the media together so the remaining time does not pass while the
     * host is paused.
     */
    @Override
    protected void systemOnPaused() {
        if (countdownManager != null) {
            countdownManager.pause();
        }
        if (adMediaView != null) {
            adMediaView.pause();
        }
    }

    @Override
    protected void systemOnResumed() {
        if (countdownManager != null) {
            countdownManager.resume();
        }
        if (adMediaView != null) {
            adMediaView.resume();
        }
    }

    /**
     * Returns after only a log line when data, clickUrls or the listener is missing, so nothing is
     * reported. Any non-zero shake axis marks the click as SLD_SHAKE: (3,0,0) gives SHAKE and
     * (0,0,0) gives SLD_CLICK.
     */
    private void onAdClick(View v, int shakeX, int shakeY, int shakeZ) {
        if (data == null) {
            LogUtils.e("FullView data is empty");
            return;
        }
        if (data.clickUrls == null) {
            LogUtils.e("FullView click url is empty");
            return;
        }

        if (mAdInteractionListener == null) {
            Log.w("FullViewAbstract2", "点击事件触发，但 listener 为 null，忽略点击");
            return;
        }

        mAdInteractionListener.onAdClicked(adViewContent, 1);

        // Expects controller to be an LMAdBaseController; the interaction type is set on its
        // shared touch bean before the click is reported.
        ClickTouchBean clickTouchBean = ((LMAdBaseController) controller).mClickTouchListener.getClickTouchBean();
        int interactionType = ClickTouchBean.SLD_CLICK;
        if (shakeX != 0 || shakeY != 0 || shakeZ != 0) {
            interactionType = ClickTouchBean.SLD_SHAKE;
        }
        clickTouchBean.setInteractionType(interactionType);

        super.reportClick(data.clickUrls, adViewContent, shakeX, shakeY, shakeZ);
        // When parseShowType returns true, dismissal waits for the deep-link callback, and success
        // and failure both dismiss. Otherwise the ad is dismissed at once. onAskDialog does
        // nothing.
        boolean isDeepAd = super.parseShowType(new IDeepLinkCallback() {
            @Override
            public void onAskDialog() {
            }

            @Override
            public void onDeepLinkJumpSuccess(long time) {
                onAdDismiss();
            }

            @Override
            public void onDeepLinkJumpFail(String errMsg) {
                onAdDismiss();
            }
        });

        if (!isDeepAd) {
            onAdDismiss();
        }
    }

    /**
     * Follows the same guards as onAdClick, but it marks the bean as SLD_TWIST, stores the turn
     * values and reports the click with zero shake values.
     */
    private void onAdTwistClick(View v, int turnX, int turnY, int turnZ, int turnTms) {
        if (data == null) {
            LogUtils.e("SplashHalfScreenView data is empty");
            return;
        }
        if (data.clickUrls == null) {
            LogUtils.e("SplashHalfScreenView click url is empty");
            return;
        }

        if (mAdInteractionListener == null) {
            Log.w("SplashHalfScreenView", "点击事件触发，但 listener 为 null，忽略点击");
            return;
        }

        mAdInteractionListener.onAdClicked(adViewContent, 1);

        ClickTouchBean clickTouchBean = ((LMAdBaseController) controller).mClickTouchListener.getClickTouchBean();
        clickTouchBean.setInteractionType(ClickTouchBean.SLD_TWIST);

        clickTouchBean.setTurn_x(turnX);
        clickTouchBean.setTurn_y(turnY);
        clickTouchBean.setTurn_z(turnZ);
        clickTouchBean.setTurn_tms(turnTms);

        super.reportClick(data.clickUrls, adViewContent, 0, 0, 0);
        boolean isDeepAd = super.parseShowType(new IDeepLinkCallback() {
            @Override
            public void onAskDialog() {
            }

            @Override
            public void onDeepLinkJumpSuccess(long time) {
                onAdDismiss();
            }

            @Override
            public void onDeepLinkJumpFail(String errMsg) {
                onAdDismiss();
            }
        });

        if (!isDeepAd) {
            onAdDismiss();
        }
    }

    /**
     * Releases the media and countdown, then drops the view references. lmRootView is not cleared
     * here.
     */
    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        releaseAdContent();

        topNotifyView = null;
        timingContainerForNotSystemWindow = null;
        adControlContainerForNotSystemWindow = null;
        timingButtonForNotSystemWindow = null;
        timingNumberForNotSystemWindow = null;

        timingContainer = null;
        timingButton = null;
        timingNumber = null;
        appIcon = null;
        adTitle = null;
        adDesc = null;
        ivVolume = null;
        ivVolumeForNotSystemWindow = null;
    }

    @Override
    protected void onAdClosed() {
        releaseAdContent();
    }

    /**
     * Stops and nulls both objects. Another call after that does nothing, because both fields are
     * null-checked.
     */
    private void releaseAdContent() {
        if (adMediaView != null) {
            adMediaView.release();
        }
        if (countdownManager != null) {
            countdownManager.stop();
        }
        adMediaView = null;
        countdownManager = null;
    }
}
