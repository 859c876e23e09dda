package com.yd.saas.hm.adx.ad.splash;

import android.content.Context;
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
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.view.IDeepLinkCallback;
import com.yd.saas.hm.adx.view.RegionClickView;

/**
 * 全屏开屏广告视图<br>
 * 素材铺满全屏，图片留边时以模糊图填充；倒计时、跳过、点击与半屏一致。
 */
public class SplashFullScreenView extends BaseSplashView {

    private RegionClickView lmRootView;
    private ViewGroup timingContainer;
    private TextView timingButton;
    private TextView timingNumber;
    private ImageView ivVolume;

    //自定义交互样式
    private ViewStub interactionCommonViewStub;
    private TextView interactionCommonTvHint;
    private TextView interactionCommonTvClick;
    //视频 图片View
    private LMAdMediaView adMediaView;

    //倒计时
    private LMAdCountdownManager countdownManager;

    public SplashFullScreenView(Context mContext, AdSlot mAdSlot, AxNativeModel mAxNativeAd) {
        super(mContext, mAdSlot, mAxNativeAd);
    }

    @Override
    protected View initContentView() {
        return ResUtils.inflate(mContext, "lm_view_splash_full_screen", null);
    }

    @Override
    protected void loadLayout() {
        lmRootView = adViewContent.findViewById(ResUtils.getId(mContext, "lm_root_view"));
        timingContainer = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_full_view_group_timing"));
        timingButton = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_full_timing_hint_txt"));
        timingNumber = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_full_timing_number_txt"));
        ivVolume = adViewContent.findViewById(ResUtils.getId(mContext, "view_splash_full_iv_volume"));

        //互动型广告
        interactionCommonViewStub = adViewContent.findViewById(ResUtils.getId(mContext, "lm_view_interaction_common_view_stub"));
        interactionCommonTvHint = adViewContent.findViewById(ResUtils.getId(mContext, "lm_view_interaction_common_tv_hint"));
        interactionCommonTvClick = adViewContent.findViewById(ResUtils.getId(mContext, "lm_view_interaction_common_tv_click"));

        //视频 图片播放View
        adMediaView = new LMAdMediaView(adViewContent);
        // Stays empty when the model has no video URL or no image. setMedia is still called, so
        // the media view always gets its type.
        String mediaUrl = "";
        if (data.isVideo()) {
            if (data.videoInfo != null && !StringUtils.isEmpty(data.videoInfo.videoUrl)) {
                mediaUrl = data.videoInfo.videoUrl;
            }
            adMediaView.setMedia(mediaUrl, LMAdMediaView.MediaType.VIDEO);
        } else {
            if (data.imgInfos != null && !data.imgInfos.isEmpty()) {
                // Only the first image is shown.
                mediaUrl = data.imgInfos.get(0).url;
            }
            adMediaView.setMedia(mediaUrl, LMAdMediaView.MediaType.IMAGE);
            // 图片比例与屏幕不一致时，留边处显示模糊图
            adMediaView.setShowBlurredView(true);
        }
    }

    @Override
    protected void showLayout() {
        // Any exception here becomes loadFailed. onAdShow and the impression report run only after
        // every earlier step succeeded.
        try {
            ivVolume.setVisibility(data.isVideo() ? View.VISIBLE : View.GONE);
            showTimingView();
            if (data.isVideo()) {
                // The slot's mute setting wins when it is set; null falls back to the ad model's
                // setting.
                adMediaView.setVideoConfig(ivVolume, mAdSlot.isMute() == null ? mAxNativeAd.isMute() : mAdSlot.isMute());
            }
            adMediaView.showMedia(new LMAdMediaView.MediaDisplayListener() {
                @Override
                public void displaySuccess() {
                }

                @Override
                public void displayFail(String errMsg) {
                    LogUtils.w("SplashFullScreenView", "广告素材加载失败: " + errMsg);
                }
            });

            //显示自定义交互View
            showInterceptView(data.interaction_type, lmRootView,
                    new ClickableRegion(data.left, data.top, data.right, data.bottom),
                    interactionCommonViewStub, interactionCommonTvHint, interactionCommonTvClick, new LMAdInterceptViewListener() {
                        @Override
                        public void click(View view, int shakeX, int shakeY, int shakeZ) {
                            // 无摇动值为普通点击（1），否则为摇一摇（3）
                            onAdClick(shakeX != 0 || shakeY != 0 || shakeZ != 0 ? ClickTouchBean.SLD_SHAKE : ClickTouchBean.SLD_CLICK, shakeX, shakeY, shakeZ);
                        }

                        @Override
                        public void twistClick(View view, int turnX, int turnY, int turnZ, int turnTms) {
                            // The cast requires controller to be an LMAdBaseController. The twist
                            // angles and duration go into the shared ClickTouchBean, because
                            // onAdClick is then called with zero shake values.
                            ClickTouchBean clickTouchBean = ((LMAdBaseController) controller).mClickTouchListener.getClickTouchBean();
                            clickTouchBean.setTurn_x(turnX);
                            clickTouchBean.setTurn_y(turnY);
                            clickTouchBean.setTurn_z(turnZ);
                            clickTouchBean.setTurn_tms(turnTms);
                            onAdClick(ClickTouchBean.SLD_TWIST, 0, 0, 0);
                        }
                    });

            // The impression is reported even when no listener is set.
            if (mAdInteractionListener != null) {
                mAdInteractionListener.onAdShow(adViewContent, ADType.H5);
            }
            super.reportImp(data.impUrls, adViewContent);
        } catch (Exception e) {
            loadFailed("广告展示异常: " + e.getMessage());
        }
    }

    private void showTimingView() {
        // Same rule as the half screen: values above 1000 are milliseconds.
        if (mAdSlot.getTimingNum() > 1000) {
            // For example, 5000 becomes 5. The slot is changed in place, so a later call sees 5
            // and leaves it as is.
            mAdSlot.setTimingNum(mAdSlot.getTimingNum() / 1000);
        }
        // With buttonFocus only the hint text skips the ad; otherwise the whole timing group does.
        View skipView = data.buttonFocus ? timingButton : timingContainer;
        if (skipView != null) {
            skipView.setOnClickListener(v -> onAdSkip());
        }
        // Created once. A repeated showTimingView reuses the existing manager and calls start on
        // it again.
        if (null == countdownManager) {
            countdownManager = new LMAdCountdownManager(mAdSlot.getTimingNum(), new LMAdCountdownManager.CountdownListener() {
                @Override
                public void onTick(int secondsLeft) {
                    if (timingNumber != null) {
                        timingNumber.setText(secondsLeft + "");
                    }
                }

                @Override
                public void onCompleted() {
                    // Reaching zero dismisses the ad without a click.
                    onAdDismiss();
                }
            });
        }
        countdownManager.start();
    }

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
     * @param interactionType 1 点击，3 摇一摇，5 扭一扭
     */
    private void onAdClick(int interactionType, int shakeX, int shakeY, int shakeZ) {
        // A null click list drops the click without notifying the listener. An empty list still
        // goes on.
        if (data == null || data.clickUrls == null) {
            LogUtils.e("SplashFullScreenView data or click url is empty");
            return;
        }
        if (mAdInteractionListener == null) {
            LogUtils.w("SplashFullScreenView", "点击事件触发，但 listener 为 null，忽略点击");
            return;
        }
        // onAdClicked always receives 1; the actual interaction type is recorded on the
        // ClickTouchBean below.
        mAdInteractionListener.onAdClicked(adViewContent, 1);
        ((LMAdBaseController) controller).mClickTouchListener.getClickTouchBean().setInteractionType(interactionType);
        super.reportClick(data.clickUrls, adViewContent, shakeX, shakeY, shakeZ);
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
        // 深度链接广告在回调中关闭，其余立即关闭
        if (!isDeepAd) {
            onAdDismiss();
        }
    }

    @Override
    public void onViewDestroy() {
        // releaseAdContent nulls the media view and the countdown, so a later systemOnPaused or
        // systemOnResumed does nothing.
        super.onViewDestroy();
        releaseAdContent();
        lmRootView = null;
        timingContainer = null;
        timingButton = null;
        timingNumber = null;
        ivVolume = null;
    }

    @Override
    protected void onAdClosed() {
        // Closing frees the media and the countdown but keeps the view references until
        // onViewDestroy.
        releaseAdContent();
    }

    /**
     * Runs on close and again on destroy. The null checks make the second run a no-op.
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
