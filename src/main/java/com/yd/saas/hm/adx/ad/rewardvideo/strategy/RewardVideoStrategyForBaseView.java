/*
 * Runs the reward-ad screen of a RewardedVideoActivity: it finds the base_* views in the
 * activity's content view, fills the bottom card and app-info strip, and plays either a video or,
 * when the ad is not a video, a single image. Seconds are counted toward the reward threshold
 * rewardN. The video controller's onSecond drives the count for video, and a one-second
 * main-thread Handler chain drives it for images. When the count reaches rewardN, or the video
 * completes, handleRewardReached grants the reward once, shows the complete page, stops the
 * progress reporter and fires the reward-success URLs. Clicks, shake, twist, region taps and the
 * auto-jump countdown all pass through doAdClick or adClickByTwist to the activity. The exit
 * dialog pauses playback, and the turnOffPlay and showRewardExitDialog flags keep lifecycle
 * callbacks from resuming it.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.strategy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.saas.hm.adx.activity.WebViewActivity;
import com.yd.saas.hm.adx.ad.rewardvideo.RewardExitDialog;
import com.yd.saas.hm.adx.ad.rewardvideo.RewardProgressReporter;
import com.yd.saas.hm.adx.ad.rewardvideo.RewardedVideoActivity;
import com.yd.saas.hm.adx.ad.rewardvideo.controller.RewardVideoController;
import com.yd.saas.hm.adx.ad.rewardvideo.interfaces.RewardVideoSecondListener;
import com.yd.saas.hm.adx.contract.AdErrorCodeConstants;
import com.yd.saas.hm.adx.core.LMAdBaseController;
import com.yd.saas.hm.adx.core.LMAdReportUtils;
import com.yd.saas.hm.adx.core.interact.AutoJumpFrequencyGuard;
import com.yd.saas.hm.adx.core.interact.ShakeInteractionController;
import com.yd.saas.hm.adx.core.intercept.LMAdInterceptViewListener;
import com.yd.saas.hm.adx.core.manage.MotionDelegateAdapter;
import com.yd.saas.hm.adx.enums.AdInteractionEnum;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickTouchBean;
import com.yd.saas.hm.adx.model.DownloadBean;
import com.yd.saas.hm.adx.model.RegionConfig;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.ShellCompat;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.media.LimoVideoCache;
import com.yd.saas.hm.adx.util.media.LimoVideoPlayerView;
import com.yd.saas.hm.adx.util.sketch.SketchImageView;
import com.yd.saas.hm.adx.util.sketch.request.CancelCause;
import com.yd.saas.hm.adx.util.sketch.request.DisplayListener;
import com.yd.saas.hm.adx.util.sketch.request.FailedCause;
import com.yd.saas.hm.adx.util.sketch.request.ImageFrom;
import com.yd.saas.hm.adx.view.AxImageView;
import com.yd.saas.hm.adx.view.IMotionDelegate;
import com.yd.saas.hm.adx.view.RegionClickView;
import com.yd.saas.hm.adx.view.ShakeHandView;
import com.yd.saas.hm.adx.view.SlideCountdownView;
import com.yd.saas.hm.adx.view.StarRatingView;
import com.yd.saas.hm.adx.view.TwistView;
import com.yd.saas.hm.common.serialize.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 激励视频策略实现（基于 base_* 布局，支持视频/图片双素材 + 双倒计时模型）
 * 静音状态优先取 AdSlot.isMute()
 */
public class RewardVideoStrategyForBaseView implements RewardDisplayStrategy, RewardVideoController.Callback {

    /**
     * Held weakly and re-read by every method, each of which returns early when it is null.
     * onDestroy clears it and sets it to null.
     */
    private WeakReference<RewardedVideoActivity> activityRef;

    /**
     * Region-aware root view. setViewData configures it without a null check, so the layout must
     * provide the rootLayout id.
     */
    private RegionClickView rootViewGroup;

    private View contentView;
    protected AxNativeModel axNativeModel;
    protected AdSlot mAdSlot;
    /**
     * Taken from the ad slot at construction. handleRewardReached serializes it into the extrainfo
     * parameter of each reward-success URL.
     */
    private final Map<String, Object> localExtraInfo;
    /**
     * Seeded in initView from the slot or the model, flipped by toggleMute, and pushed to the
     * player in playVideo and toggleMute.
     */
    public AtomicBoolean isMuted = new AtomicBoolean(false);
    /**
     * Flipped once by compareAndSet in handleRewardReached. Once it is set, the image countdown
     * stops reposting, start and resume of that countdown bail out, and "continue watching" no
     * longer resumes playback.
     */
    public AtomicBoolean rewardGiven = new AtomicBoolean(false);
    /**
     * Makes cancelAutoJumpOnClick hide the slide countdown only on the first click of any kind.
     */
    private final AtomicBoolean autoJumpCancelled = new AtomicBoolean(false);
    /**
     * While true, handleRewardReached returns before granting anything. The setter also hides the
     * close button.
     */
    private boolean suppressAutoReward = false;

    /**
     * 限制自动发奖，同时隐藏关闭按钮
     */
    public void setSuppressAutoReward(boolean suppress) {
        this.suppressAutoReward = suppress;
        // Before initView has run, btnClose is still null, so an early call only stores the flag
        // and leaves the button untouched.
        if (btnClose != null) {
            btnClose.setVisibility(suppress ? View.GONE : View.VISIBLE);
        }
    }

    // ============ 视频相关 ============
    private LimoVideoPlayerView limoVideoPlayerView;
    /**
     * Background image that onFirstFrame fills with the first frame while playback is turned off.
     * turnOffPlay(false) hides it again.
     */
    private ImageView limoVideoBg;

    /**
     * Last value passed to updateTimingText, including the initial rewardN. showExitDialog hands
     * it to the dialog as the remaining seconds.
     */
    private int globalTiming;

    /**
     * Created lazily by getVideoController, and only for video material, so it stays null for
     * image ads.
     */
    protected RewardVideoController videoController;

    // ============ 图片素材 ============
    private AxImageView limoRewardImageView;
    /**
     * Guards the Handler chain: start and resume post a tick only when this is false, so two
     * chains never run together.
     */
    private boolean imageCountdownRunning;
    /**
     * Seconds elapsed on the image. Pause and resume never reset it, so after a pause at 3 s the
     * next tick reports 4.
     */
    private int imageElapsedSecond;
    /**
     * Bound to the main looper, so every tick and the onSecond call it makes run on the UI thread.
     */
    private final Handler imageCountdownHandler = new Handler(Looper.getMainLooper());
    /**
     * Each tick adds one second and calls onSecond. With rewardN 5, the fifth tick gives timing 0,
     * which grants the reward; the chain then ends instead of reposting.
     */
    private final Runnable imageCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick that arrives while paused, turned off or under the exit dialog ends the
            // chain and marks it stopped. Resuming posts a fresh tick.
            if (!imageCountdownRunning || turnOffPlay || showRewardExitDialog) {
                imageCountdownRunning = false;
                return;
            }
            imageElapsedSecond++;
            onSecond(imageElapsedSecond);
            // The running flag is left true here. That is harmless because start and resume both
            // return early once rewardGiven is set.
            if (rewardGiven.get()) {
                return;
            }
            imageCountdownHandler.postDelayed(this, 1000);
        }
    };

    // ============ 底部卡片控件 ============
    private AxImageView rewardCardIcon;
    private TextView rewardCardTitle;
    private TextView rewardCardDesc;
    private SlideCountdownView slideCountdownView;
    /**
     * Placeholder that handleShake or handleTwist inflates into the interaction animation,
     * depending on interaction_type.
     */
    private ViewStub rewardCardButtonInterceptStub;
    private Button rewardCardButton;
    /**
     * CTA label chosen in setViewData from the interaction type. showCompletePage reuses it for
     * its own button.
     */
    private String strRewardCardButton;
    private TextView appNameView;
    private TextView appVersionView;
    private TextView appPublishView;
    private TextView appPermissionView;
    private TextView appPrivateView;
    private TextView appFunctionView;

    private TextView timingTxt;
    private ImageView ivVolume;
    /**
     * Container exposed through getTempViewStub for dialog content hosted by other code.
     */
    private ViewGroup rewardTempViewStub;
    private View btnClose;
    private View appContainer;

    // ============ 摇一摇交互 ============
    private ShakeInteractionController shakeInteractionController;

    // ============ 完播页（仅视频） ============
    protected volatile Bitmap firstFrameBitmap;

    /**
     * Single listener. Each call to addRewardVideoSecondListener replaces the previous one, and
     * onDestroy drops it.
     */
    private RewardVideoSecondListener listener;
    /**
     * Created only when the model carries rewardTracking URLs. Paused on clicks and on the exit
     * dialog, stopped on reward and on destroy.
     */
    private RewardProgressReporter reporter;

    /**
     * 激励时长（秒）：
     * 1) axNativeModel.rewardInfo.rewardN（服务端/业务配置），不少于 5 秒
     * 2) 若视频真实 duration 更短，则使用 duration
     */
    private int rewardN;

    // 停止播放
    private boolean turnOffPlay;

    // 是否显示奖励对话框
    private boolean showRewardExitDialog;

    /**
     * Reads the model and slot from the activity immediately. getLocalExtraInfo is called on the
     * slot, so the activity must already hold a non-null AdSlot.
     */
    public RewardVideoStrategyForBaseView(RewardedVideoActivity activity) {
        activityRef = new WeakReference<>(activity);
        this.axNativeModel = activity.getAxNativeModel();
        this.mAdSlot = activity.getAdSlot();
        this.localExtraInfo = mAdSlot.getLocalExtraInfo();
    }

    @Override
    public void init() {
        // The order matters. Views must exist before data is bound, rewardN must be set before any
        // timing text or reporter uses it, and the controller callback must be registered before
        // setMaterialDataSource starts loading the video.
        try {
            RewardedVideoActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // All later findViewById lookups, including those in showCompletePage, go through this
            // view.
            contentView = activity.getContentView();
            // 初始化View
            initView(contentView);

            // 设置View数据
            setViewData();

            // 先根据模型配置设置激励时长，避免视频 onPrepared 前无数据导致计时错误
            initRewardDuration();

            // 初始化视频控制器
            if (isVideoMaterial()) {
                // For video, the callback registration lets the controller deliver onPrepared,
                // onSecond, onFirstFrame, onCompleted and onVideoError here.
                videoController = getVideoController();
                if (videoController != null) {
                    videoController.addCallbackListener(this);
                }
            }
            // 广告曝光上报
            activity.notifyAdShow();
            // 设置素材数据源
            setMaterialDataSource();

            // The app-info strip is filled only when download info has a non-empty URL. Otherwise
            // it stays in its layout state.
            if (axNativeModel.downloadInfo != null && !TextUtils.isEmpty(axNativeModel.downloadInfo.url)) {
                DownloadBean downloadBean = axNativeModel.downloadInfo;
                setAppInfo(downloadBean.appName, downloadBean.appVersion, downloadBean.developer, downloadBean.authorityUrl, downloadBean.privacyPolicyUrl, downloadBean.appMsgUrl);
            }
        } catch (Exception e) {
            // Any failure is only logged, so init can leave some views bound and others not.
            LogUtils.e(e);
        }
    }

    /**
     * Lazily builds the controller on first use. Later calls return the same instance until
     * onDestroy nulls it.
     */
    public RewardVideoController getVideoController() {
        if (videoController == null) {
            initVideoController();
        }
        return videoController;
    }

    /**
     * 初始化视频控制器
     */
    private void initVideoController() {
        // The controller wraps the player view. attachPlayerListeners is called before init
        // registers this class as a callback.
        videoController = new RewardVideoController(limoVideoPlayerView);
        videoController.attachPlayerListeners();
    }

    /**
     * 根据模型配置设置激励总时长
     */
    private void initRewardDuration() {
        int targetSeconds = 0;
        if (axNativeModel != null && axNativeModel.rewardInfo != null) {
            targetSeconds = axNativeModel.rewardInfo.rewardN;
        }
        // 业务约束：激励时长不少于5秒
        int minRewardN = 5;
        // Applies the five-second minimum: a configured rewardN of 0 (or no rewardInfo) becomes 5,
        // while 15 stays 15. onPrepared may shorten it later to the video duration.
        this.rewardN = Math.max(minRewardN, targetSeconds);
        // Shows the full count before any second has elapsed, and also seeds globalTiming.
        updateTimingText(rewardN);
    }

    public void setAppInfo(String appName, String appVersion, String appPublish, String appPermission, String appPrivate, String appFunction) {

        // The app-info views are used without null checks, so the layout must contain them
        // whenever download info is present.
        appContainer.setVisibility(View.VISIBLE);
        // Only null falls back to a default label; an empty string is shown as is.
        appNameView.setText(appName == null ? "应用" : appName);
        appVersionView.setText(appVersion == null ? "1.0.0" : appVersion);
        appPublishView.setText(appPublish == null ? "开发者" : appPublish);

        // Each link gets a click handler only when its URL is non-empty. Otherwise the view keeps
        // whatever listener it had.
        if (!TextUtils.isEmpty(appPermission)) {
            appPermissionView.setOnClickListener(v -> WebViewActivity.open(appPermissionView.getContext(), appPermission));
        }
        if (!TextUtils.isEmpty(appPrivate)) {
            appPrivateView.setOnClickListener(v -> WebViewActivity.open(appPrivateView.getContext(), appPrivate));
        }
        if (!TextUtils.isEmpty(appFunction)) {
            appFunctionView.setOnClickListener(v -> WebViewActivity.open(appFunctionView.getContext(), appFunction));
        }
    }

    // ====================== View 初始化 ======================

    /**
     * 初始化 View
     */
    private void initView(View contentView) {
        // Any early return here leaves every view field null, and later methods then skip the
        // views they guard.
        if (contentView == null) return;
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null) return;
        Context context = activity.getHostActivity();
        if (context == null) return;
        // ResUtils resolves the ids by resource name through the host activity's context.
        rootViewGroup = contentView.findViewById(ResUtils.getId(context, "rootLayout"));

        // 视频播放器
        limoVideoPlayerView = contentView.findViewById(ResUtils.getId(context, "limo_video_player_view"));
        if (limoVideoPlayerView != null) {
            // Gives the player the shared cache obtained for this context.
            limoVideoPlayerView.setVideoCache(LimoVideoCache.getInstance(context));
        }
        limoVideoBg = contentView.findViewById(ResUtils.getId(context, "limo_video_bg"));

        // 图片素材
        limoRewardImageView = contentView.findViewById(ResUtils.getId(context, "limo_reward_image_view"));

        // 图标 + 文本 + CTA按钮
        rewardCardIcon = contentView.findViewById(ResUtils.getId(context, "lm_reward_card_icon"));
        rewardCardTitle = contentView.findViewById(ResUtils.getId(context, "lm_reward_card_title"));
        rewardCardDesc = contentView.findViewById(ResUtils.getId(context, "lm_reward_card_desc"));
        slideCountdownView = contentView.findViewById(ResUtils.getId(context, "lm_reward_slide_count_down"));

        rewardCardButtonInterceptStub = contentView.findViewById(ResUtils.getId(context, "lm_reward_button_intercept_stub"));
        rewardCardButton = contentView.findViewById(ResUtils.getId(context, "lm_reward_card_button"));

        // 倒计时提示、音量、对话框容器
        timingTxt = contentView.findViewById(ResUtils.getId(context, "lm_reward_timing_hint_txt"));
        ivVolume = contentView.findViewById(ResUtils.getId(context, "lm_reward_iv_volume"));
        rewardTempViewStub = contentView.findViewById(ResUtils.getId(context, "lm_reward_dialog_view_stub"));

        // 关闭按钮与应用信息
        btnClose = contentView.findViewById(ResUtils.getId(context, "lm_reward_btn_close"));
        appContainer = contentView.findViewById(ResUtils.getId(context, "lm_reward_app_info_container"));
        appNameView = contentView.findViewById(ResUtils.getId(context, "lm_reward_app_info_name"));
        appVersionView = contentView.findViewById(ResUtils.getId(context, "lm_reward_app_version"));
        appPublishView = contentView.findViewById(ResUtils.getId(context, "lm_reward_app_publish"));
        appPermissionView = contentView.findViewById(ResUtils.getId(context, "lm_reward_app_permission"));
        appPrivateView = contentView.findViewById(ResUtils.getId(context, "lm_reward_app_privacy"));
        appFunctionView = contentView.findViewById(ResUtils.getId(context, "lm_reward_app_function"));

        // The close button does not finish the screen directly; it opens the exit dialog, which
        // resumes playback on continue.
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> showExitDialog());
        }

        if (ivVolume != null) {
            // 初始化静音状态：优先用 mAdSlot，没有则用模型
            if (mAdSlot != null) {
                // Example: if the slot's isMute() returns null, the model's isMute() decides. If
                // mAdSlot itself is null, isMuted keeps its initial false.
                isMuted.set(mAdSlot.isMute() == null ? axNativeModel.isMute() : mAdSlot.isMute());
            }
            initVolumeView();
            ivVolume.setOnClickListener(v -> toggleMute());
            // The volume toggle is shown only for video material, since image material has no
            // sound.
            ivVolume.setVisibility(isVideoMaterial() ? View.VISIBLE : View.GONE);
        }

        // 绑定触摸监听，尽量走底层 LMAdBaseController
        bindTouchListeners();
    }

    /**
     * 绑定触摸监听
     */
    private void bindTouchListeners() {
        // Routes touches on the CTA button and on the root to the activity's base controller.
        // Nothing is bound if that controller is missing.
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null || activity.getLmAdBaseController() == null) return;

        LMAdBaseController controller = activity.getLmAdBaseController();

        if (rewardCardButton != null) controller.bindViewTouchListener(rewardCardButton);
        if (rootViewGroup != null) controller.bindViewTouchListener(rootViewGroup);
    }

    /**
     * 为指定View绑定触摸监听
     */
    @Override
    public void bindTouchListener(View view) {
        // Shared by the complete-page button and the slide countdown so that their touches also
        // reach the base controller.
        if (view == null) return;
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null || activity.getLmAdBaseController() == null) return;

        LMAdBaseController controller = activity.getLmAdBaseController();
        controller.bindViewTouchListener(view);
    }

    /**
     * 显示完播页
     */
    @Override
    public void showCompletePage() {
        // Reached twice per reward: directly from handleRewardReached and again inside
        // onRewardGiven's UI runnable. Each pass re-applies the same visibility, listeners and
        // texts.
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null) return;
        Context context = activity.getHostActivity();
        if (context == null) return;
        View completePage = contentView.findViewById(ResUtils.getId(context, "lm_reward_complete_page"));
        View completeViewClose = contentView.findViewById(ResUtils.getId(context, "lm_reward_complete_view_close"));

        AxImageView adIcon = contentView.findViewById(ResUtils.getId(context, "lm_reward_complete_ad_icon"));
        TextView adTitle = contentView.findViewById(ResUtils.getId(context, "lm_reward_complete_ad_title"));
        TextView adDesc = contentView.findViewById(ResUtils.getId(context, "lm_reward_complete_ad_desc"));
        TextView tvStar = contentView.findViewById(ResUtils.getId(context, "lm_reward_complete_star"));
        StarRatingView starRatingView = contentView.findViewById(ResUtils.getId(context, "lm_reward_complete_star_rating"));

        View buttonLayout = contentView.findViewById(ResUtils.getId(context, "lm_reward_complete_button_layout"));
        TextView buttonText = contentView.findViewById(ResUtils.getId(context, "lm_reward_complete_button_text"));

        if (completePage != null) {
            completePage.setVisibility(View.VISIBLE);
            // The empty handler consumes clicks on the overlay, so taps do not reach the ad views
            // beneath it.
            completePage.setOnClickListener(view -> {
                //拦截下点击事件，防止事件穿透传递
            });
        }

        if (completeViewClose != null) {
            // The close control finishes the activity only if it is not already finishing.
            completeViewClose.setOnClickListener(view -> {
                RewardedVideoActivity rewardedVideoActivity = activityRef.get();
                if (rewardedVideoActivity != null && !rewardedVideoActivity.isFinishing()) {
                    rewardedVideoActivity.finish();
                }
            });
        }

        if (buttonLayout != null) {
            // 立即打开广告详情按钮(全局拉起)
            bindTouchListener(buttonLayout);
            // Counts as a normal CTA click, with click type SLD_CLICK.
            buttonLayout.setOnClickListener(v -> adClick(false));
        }

        // 设置广告信息
        if (adIcon != null && !StringUtils.isEmpty(axNativeModel.icon)) {
            adIcon.displayImage(axNativeModel.icon);
        }
        if (adTitle != null && !StringUtils.isEmpty(axNativeModel.adTitle)) {
            adTitle.setText(axNativeModel.adTitle);
        }
        if (adDesc != null && !StringUtils.isEmpty(axNativeModel.adDesc)) {
            adDesc.setText(axNativeModel.adDesc);
        }
        //星星
        if (starRatingView != null && tvStar != null && axNativeModel.downloadInfo != null && axNativeModel.downloadInfo.appGrade > 0) {
            starRatingView.setRating((float) axNativeModel.downloadInfo.appGrade);
            String strAppGrade = axNativeModel.downloadInfo.appGrade + "";
            tvStar.setText(strAppGrade);
        }
        // The label comes from setViewData, so this relies on init having run first.
        if (!StringUtils.isEmpty(strRewardCardButton)) {
            buttonText.setText(strRewardCardButton);
        }
    }

    // ====================== 数据设置 ======================

    /**
     * 设置View数据
     */
    private void setViewData() {
        // 标题和描述
        if (rewardCardTitle != null && !StringUtils.isEmpty(axNativeModel.adTitle)) {
            // Title, description and icon are bound only when the model value is non-empty, so
            // layout defaults remain otherwise.
            rewardCardTitle.setText(axNativeModel.adTitle);
        }
        if (rewardCardDesc != null && !StringUtils.isEmpty(axNativeModel.adDesc)) {
            rewardCardDesc.setText(axNativeModel.adDesc);
        }
        if (rewardCardIcon != null && !StringUtils.isEmpty(axNativeModel.icon)) {
            // The icon is made non-clickable, so taps on it fall through to the card.
            rewardCardIcon.setClickable(false);
            rewardCardIcon.setImageShape(SketchImageView.ImageShape.ROUNDED_RECT);
            rewardCardIcon.setImageShapeCornerRadius(32);
            rewardCardIcon.displayImage(axNativeModel.icon);
        }
        // 解析容器部分的配置
        RegionConfig regionConfig = new RegionConfig();
        regionConfig.clickLeftPercent = axNativeModel.left;
        regionConfig.clickTopPercent = axNativeModel.top;
        regionConfig.clickRightPercent = axNativeModel.right;
        regionConfig.clickBottomPercent = axNativeModel.bottom;
        regionConfig.enableClick = true;
        //注意区域没有手势操作，设置为关
        rootViewGroup.setRegionParams(regionConfig.enableClick, regionConfig.clickLeftPercent, regionConfig.clickTopPercent, regionConfig.clickRightPercent, regionConfig.clickBottomPercent, regionConfig.enableGesture, regionConfig.gestureLeftPercent, regionConfig.gestureTopPercent, regionConfig.gestureRightPercent, regionConfig.gestureBottomPercent, regionConfig.gestureTriggerDistance);
        // A tap inside the configured region counts as a click of type SLD_REGION_CLICK. Gesture
        // callbacks are ignored.
        rootViewGroup.setListener(new RegionClickView.Listener() {
            @Override
            public void onClick() {
                //点击注意区域内即执行跳转
                //点击类型为：注意区域点击
                doAdClick(ClickTouchBean.SLD_REGION_CLICK, 0, 0, 0);
            }

            @Override
            public void onGesture(float totalDx, float totalDy) {

            }
        });


        // CTA按钮处理，交互激励特殊处理
        if (axNativeModel.interaction_type == AdInteractionEnum.SHAKE.getValue()) {
            // A detected shake reaches adClickByShake with the shake axis values, and the click is
            // reported as SLD_SHAKE.
            handleShake(rewardCardButtonInterceptStub, (view, x, y, z) -> adClickByShake(x, y, z));
            strRewardCardButton = "摇一摇或点击立即打开";
        } else if (axNativeModel.interaction_type == AdInteractionEnum.TWIST.getValue()) {
            // A plain tap on the twist view reports twist type with zero measurements. A completed
            // twist passes its x, y, z values and timing.
            handleTwist(rewardCardButtonInterceptStub, new LMAdInterceptViewListener() {
                @Override
                public void click(View view, int x, int y, int z) {
                    adClickByTwist(0, 0, 0, 0);
                }

                @Override
                public void twistClick(View view, int twistX, int twistY, int twistZ, int twistTms) {
                    adClickByTwist(twistX, twistY, twistZ, twistTms);
                }
            });
            strRewardCardButton = "扭一扭或点击立即打开";
        } else {
            strRewardCardButton = "点击立即打开广告详情";
        }
        // The CTA button always counts as a non-download click of type SLD_CLICK, whatever the
        // interaction type.
        rewardCardButton.setOnClickListener(v -> adClick(false));

        // 如果存在自动跳转，显示倒计时，添加监听
        if (axNativeModel.autoJumpMs > 0 && slideCountdownView != null
                && !AutoJumpFrequencyGuard.isLocalBlocked(axNativeModel)) {
            // Records that the auto-jump was shown, and only when it will actually be shown, so
            // the frequency guard counts real displays.
            AutoJumpFrequencyGuard.recordShown(axNativeModel);
            bindTouchListener(slideCountdownView);
            // When the countdown finishes, it fires the same click as a user tap, with click type
            // 4.
            ShellCompat.showCountdown(
                    slideCountdownView,
                    axNativeModel.icon,
                    axNativeModel.adTitle,
                    axNativeModel.autoJumpMs,
                    axNativeModel.autoJumpShow,
                    // 全局倒计时：倒计时完成，相当于一次点击，触发跳转，倒计时完成后，此按钮无了，不在触发点击事件
                    () -> doAdClick(4, 0, 0, 0)
            );
            //用户点击事件
            slideCountdownView.setOnClickListener((view) -> doAdClick(4, 0, 0, 0));
        }
        // The label is set last, after the interaction branch has picked it.
        rewardCardButton.setText(strRewardCardButton);
    }

    /**
     * Swaps the volume icon to match isMuted. toggleMute calls it after every flip.
     */
    private void initVolumeView() {
        if (ivVolume == null) return;
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null) return;
        Context context = activity.getHostActivity();
        if (context == null) return;
        ivVolume.setImageResource(ResUtils.getDrawableId(context, isMuted.get() ? "lm_icon_volume_off" : "lm_icon_volume_on"));
    }

    /**
     * Returns null instead of throwing, for example when the stub was already inflated. Callers
     * then skip the interaction setup.
     */
    private View inflateStub(ViewStub viewStub, int layoutRes) {
        try {
            viewStub.setLayoutResource(layoutRes);
            return viewStub.inflate();
        } catch (Exception e) {
            LogUtils.e("inflateStub failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Lets the shake controller's click reach the listener only when one was supplied.
     */
    private void safeInvokeClick(LMAdInterceptViewListener listener, View view, int x, int y, int z) {
        if (listener != null) {
            listener.click(view, x, y, z);
        }
    }

    /**
     * Inflates the shake animation into the stub and then hands control to a
     * ShakeInteractionController. Null at any step means no shake view.
     */
    private View handleShake(ViewStub stub, LMAdInterceptViewListener listener) {
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null) return null;
        Context context = activity.getHostActivity();
        if (context == null) return null;
        View shakeView = inflateStub(stub, ResUtils.getLayoutId(context, "lm_view_intercept_animator_shake_hand"));
        if (shakeView == null) return null;
        ShakeHandView shakeHandView = shakeView.findViewById(ResUtils.getId(context, "intercept_animator_shake_hand_view"));
        if (shakeHandView == null) return null;

        // The effective delay and click debounce come from the model. The exposure-time supplier
        // is passed only when the activity has a base controller.
        shakeInteractionController = new ShakeInteractionController();
        shakeInteractionController.bind(
                shakeHandView,
                new ShakeInteractionController.Config(
                        axNativeModel.shakeEffectiveDelay,
                        axNativeModel.shakeClickDebounce),
                (activity.getLmAdBaseController() != null) ? activity.getLmAdBaseController()::getAdExposedAtMs : null,
                (x, y, z) -> safeInvokeClick(listener, shakeHandView, x, y, z)
        );
        // 摇一摇的配置从广告数据里面取值
        shakeInteractionController.configureShake(axNativeModel.shakeMode,
                (float) axNativeModel.shakeThreshold,
                (float) axNativeModel.shakeAngle,
                axNativeModel.shakeDuration,
                axNativeModel.shakeAxis);

        // The controller built here is kept in a field so that onDestroy can close and release it.
        return shakeHandView;
    }

    /**
     * Inflates the twist animation and wires the TwistView to a MotionDelegateAdapter built on the
     * host context. Null at any step means no twist view.
     */
    private View handleTwist(ViewStub stub, LMAdInterceptViewListener listener) {
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null) return null;
        Context context = activity.getHostActivity();
        if (context == null) return null;
        View inflated = inflateStub(stub, ResUtils.getLayoutId(context, "lm_view_intercept_animator_twist"));
        if (inflated == null) return null;
        TwistView twistView = inflated.findViewById(ResUtils.getId(context, "intercept_animator_twist_view"));
        if (twistView == null) return null;

        // Sensitivity is overridden only for a positive threshold; otherwise the TwistView keeps
        // its own value.
        if (axNativeModel.twistThreshold > 0) {
            twistView.setSensitivity((float) axNativeModel.twistThreshold);
        }
        // Provide motion delegate to TwistView (standardized path)
        // 创建MotionDelegateAdapter
        MotionDelegateAdapter motionDelegateAdapter = new MotionDelegateAdapter(context);

        // 设置给TwistView
        twistView.setMotionDelegate(motionDelegateAdapter);

        // Only completion matters here. Progress updates are ignored, and a completed twist goes
        // to the listener's twistClick.
        twistView.setTwistCallback(new IMotionDelegate.TwistCallback() {

            @Override
            public void onTwistProgress(float progress) {

            }

            @Override
            public void onTwistCompleted(int twistX, int twistY, int twistZ, int twistTms) {
                // 注意：这里可以调用外部监听器（开发者自定义或默认监听器）
                if (listener != null) {
                    // 默认的监听器执行上报或者跳转逻辑
                    listener.twistClick(twistView, twistX, twistY, twistZ, twistTms);
                }
            }
        });
        return twistView;
    }

    // ====================== 素材展示 ======================

    /**
     * 设置素材数据源（视频 or 图片）
     */
    private void setMaterialDataSource() {
        // Video material hides the image view and hands the video URL to the player. videoInfo is
        // used directly, so a video model must carry it.
        if (isVideoMaterial()) {
            // 视频素材
            if (limoRewardImageView != null) {
                limoRewardImageView.setVisibility(View.GONE);
            }
            if (limoVideoPlayerView != null) {
                limoVideoPlayerView.setVisibility(View.VISIBLE);
                limoVideoPlayerView.setDataSource(Uri.parse(axNativeModel.videoInfo.videoUrl), 0);
            }
        } else {
            // 图片素材
            showImageMaterial();
        }
    }

    /**
     * The model's isVideo() alone decides the material type. Every other case goes down the image
     * path.
     */
    private boolean isVideoMaterial() {
        return axNativeModel != null && axNativeModel.isVideo();
    }

    /**
     * True only when the first image entry has a non-empty URL.
     */
    private boolean isImageMaterial() {
        return !StringUtils.isEmpty(getImageMaterialUrl());
    }

    /**
     * Only the first image entry is used. A null or empty list, or a null first entry, yields "".
     */
    private String getImageMaterialUrl() {
        if (axNativeModel == null || axNativeModel.imgInfos == null || axNativeModel.imgInfos.isEmpty() || axNativeModel.imgInfos.get(0) == null) {
            return "";
        }
        return axNativeModel.imgInfos.get(0).url;
    }

    private void showImageMaterial() {
        // With no usable image URL, the screen reports an error and finishes through onVideoError.
        if (!isImageMaterial()) {
            // 无可用素材，直接触发异常与结束
            onVideoError(AdErrorCodeConstants.VIDEO_OPEN_PARAM_ERROR, AdErrorCodeConstants.VIDEO_OPEN_PARAM_ERROR);
            return;
        }
        if (limoVideoPlayerView != null) {
            limoVideoPlayerView.setVisibility(View.GONE);
        }
        if (limoRewardImageView == null) {
            onVideoError(AdErrorCodeConstants.VIDEO_OPEN_PARAM_ERROR, AdErrorCodeConstants.VIDEO_OPEN_PARAM_ERROR);
            return;
        }
        limoRewardImageView.setVisibility(View.VISIBLE);
        // A successful load stores the bitmap, which resumeImageRewardCountdown uses as its "image
        // shown" marker, and starts the countdown. A failed load ends the screen.
        limoRewardImageView.setDisplayListener(new DisplayListener() {
            @Override
            public void onCompleted(Bitmap bitmap, ImageFrom imageFrom, String mimeType) {
                firstFrameBitmap = bitmap;
                startImageRewardCountdown();
            }

            @Override
            public void onStarted() {
                LogUtils.i("激励图片素材加载开始");
            }

            @Override
            public void onFailed(FailedCause failedCause) {
                LogUtils.w("激励图片素材加载失败: " + failedCause);
                onVideoError(AdErrorCodeConstants.VIDEO_OPEN_PARAM_ERROR, AdErrorCodeConstants.VIDEO_OPEN_PARAM_ERROR);
            }

            @Override
            public void onCanceled(CancelCause cancelCause) {
                LogUtils.i("激励图片素材加载取消: " + cancelCause);
            }
        });
        // Loading starts only after the listener is attached, so the completion callback cannot be
        // missed.
        limoRewardImageView.displayImage(getImageMaterialUrl());
    }

    // ====================== 生命周期回调 ======================

    /**
     * 初始化奖励上报器
     */
    private void initCountdownAndReporter() {
        // 初始化奖励进度上报器
        if (reporter == null && axNativeModel != null && axNativeModel.rewardInfo != null && axNativeModel.rewardInfo.rewardTracking != null) {
            // Created at most once, and only when rewardTracking is present. Later calls keep the
            // existing reporter.
            reporter = new RewardProgressReporter();
            // Each progress URL is reported against the content view while the activity is alive.
            // Reports after finish are dropped.
            reporter.setListener(url -> {
                RewardedVideoActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    LMAdReportUtils.reportUrl(Collections.singletonList(url), activity.getContentView());
                }
            });
        }
    }

    /**
     * 激励视频Resume
     */
    @Override
    public void onActivityResume() {
        // While playback is turned off or the exit dialog is up, lifecycle resume leaves things
        // paused. The dialog's continue action resumes instead.
        if (turnOffPlay || showRewardExitDialog) return;
        resumeVideoPlay();
        resumeReport();
    }

    /**
     * 激励视频Pause
     */
    @Override
    public void onActivityPause() {
        // Skipped under the same flags, because the dialog has already paused everything.
        if (turnOffPlay || showRewardExitDialog) return;
        pauseReport();
        pauseVideoPlay();
    }

    /**
     * Stop needs no handling; pause has already halted playback and reporting.
     */
    @Override
    public void onActivityStop() {

    }

    /**
     * 视频播放出错，通知上层并结束页面
     */
    @Override
    public void onVideoError(int what, int extra) {
        // Used for both video and image failures. It notifies the activity and finishes it on the
        // UI thread, unless the activity is already finishing.
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(() -> {
            activity.notifyVideoError(what, "视频播放出错");
            activity.finish();
        });
    }

    /**
     * 准备开始，开始计时
     */
    @Override
    public void onPrepared(int duration) {
        // Clamps rewardN to the reported duration. With rewardN 30 and duration 15, the count and
        // the reporter both use 15.
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        // 有些视频参考时长可能大于真实的时长，和激励时长比较，取最小
        if (rewardN > duration) {
            // 真实播放时长小于激励时长，按实际播放时长显示
            rewardN = duration;
        }
        // The clamp happens before this check, so a later start still uses the shorter threshold.
        if (turnOffPlay) {
            return;
        }
        // 启动播放
        playVideo();

        // 初始化 Reporter
        initCountdownAndReporter();

        // 启动 Reporter
        if (reporter != null && !reporter.isRunning() && axNativeModel != null && axNativeModel.rewardInfo != null) {
            // The reporter starts once. The isRunning check keeps repeated onPrepared calls from
            // restarting it.
            List<String> tracking = axNativeModel.rewardInfo.rewardTracking;
            if (tracking != null && !tracking.isEmpty()) {
                // rewardN here is the clamped value, so tracking intervals match the real
                // threshold.
                reporter.start(axNativeModel.rewardInfo.rewardReportType, axNativeModel.rewardInfo.rewardGap, rewardN, tracking);
            }
        }

    }

    /**
     * 视频第一帧回调
     */
    @Override
    public void onFirstFrame(Bitmap firstFrame) {
        // The frame is always stored. It is drawn onto the background only while playback is
        // turned off.
        firstFrameBitmap = firstFrame;
        // 停止视频播放后，渲染第一帧视频激励画面
        if (turnOffPlay) {
            if (limoVideoBg != null && firstFrame != null) {
                limoVideoBg.setImageBitmap(firstFrame);
            }
        }
    }

    /**
     * 激励进度，每秒触发一次
     */
    @Override
    public void onSecond(int second) {
        // Shared by the video controller and the image tick. For example, rewardN 15 and second 12
        // give timing 3, shown as 3 s remaining.
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        int timing = rewardN - second;
        // 更新激励时长显示
        activity.runOnUiThread(() -> updateTimingText(timing));
        // 检查奖励领取
        if (timing <= 0) {
            // timing can go below zero on later ticks; the compareAndSet inside
            // handleRewardReached keeps the grant to once.
            handleRewardReached();
        }
        // 通知上层二次回调
        if (listener != null) {
            // The upper listener receives the raw elapsed second, not the remaining count.
            listener.onRewardVideoSecond(second);
        }
    }

    /**
     * 发放奖励（激励时间到达）
     */
    public void onRewardGiven() {
        // Runs the UI part of the grant: it shows "reward claimed", shows the complete page, and
        // tells the activity the reward arrived (true).
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(() -> {
            updateTimingText(0);
            showCompletePage();
            activity.safeNotifyRewardArrived(true);
        });
    }

    /**
     * 播放完毕
     */
    @Override
    public void onCompleted() {
        // Completion grants the reward even if fewer than rewardN seconds were counted, subject to
        // the suppress flag and the once-only guard.
        RewardedVideoActivity activity = activityRef.get();
        if (activity != null) {
            activity.safeNotifyVideoCompleted();
        }
        handleRewardReached();
    }

    /**
     * The single path for granting the reward, reached from onSecond and onCompleted.
     */
    private void handleRewardReached() {
        // 禁止自动发奖时不处理
        if (suppressAutoReward) {
            return;
        }
        // The first caller wins. Every later call, from further ticks or from completion, returns
        // here.
        if (!rewardGiven.compareAndSet(false, true)) {
            return;
        }
        // The complete page is shown before the try, so it appears even if a later step fails.
        showCompletePage();
        try {
            onRewardGiven();
            if (reporter != null) {
                reporter.stop();
            }
            // 触发激励上报
            if (axNativeModel != null && axNativeModel.rewardInfo != null && axNativeModel.rewardInfo.rewardSuccess != null) {
                String strExtraInfo = "";
                try {
                    if (localExtraInfo != null) {
                        Gson gson = new Gson();
                        // The extra info becomes JSON and is then URL-encoded with utf-8. If
                        // encoding throws, the raw JSON string is the one appended.
                        strExtraInfo = gson.toJson(localExtraInfo);
                        strExtraInfo = URLEncoder.encode(strExtraInfo, "utf-8");
                    }
                } catch (Exception exception) {
                    LogUtils.e(exception);
                }
                for (String rewardSuccessUrl : axNativeModel.rewardInfo.rewardSuccess) {
                    if (StringUtils.isEmpty(rewardSuccessUrl)) continue;
                    // Every non-empty success URL gets the same extrainfo value appended after
                    // "&extrainfo=".
                    String successUrl = rewardSuccessUrl + "&extrainfo=" + strExtraInfo;
                    LMAdReportUtils.reportUrl(successUrl);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Returns the dialog container found in initView, which is null if init did not run.
     */
    @Override
    public ViewGroup getTempViewStub() {
        return rewardTempViewStub;
    }

    @Override
    public void turnOffPlay(boolean turnOffPlay) {
        // Setting the flag to true only blocks later play, resume and pause calls. Setting it to
        // false also hides the first-frame background.
        this.turnOffPlay = turnOffPlay;
        if (!this.turnOffPlay) {
            if (limoVideoBg != null) {
                limoVideoBg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateTimingText(int seconds) {
        // globalTiming is stored even when there is no text view, so the exit dialog still gets
        // the count.
        globalTiming = seconds;
        if (timingTxt == null) return;
        try {
            // Zero or below shows the "reward claimed" text; for example, timing −2 after reward
            // shows the same text.
            if (seconds <= 0) {
                timingTxt.setText("已领取奖励");
            } else {
                String txt = "剩余 " + seconds + "s 可获取奖励";
                timingTxt.setText(txt);
            }
        } catch (Throwable t) {
            LogUtils.e(t);
        }
    }

    /**
     * Exposes the last shown remaining seconds to subclasses.
     */
    protected int getGlobalTiming() {
        return globalTiming;
    }

    @Override
    public void resumeRewardVideo() {
        // Same guards as the activity resume. Resumes both the video or image tick and the
        // reporter.
        if (turnOffPlay || showRewardExitDialog) return;
        resumeVideoPlay();
        resumeReport();
    }

    @Override
    public void pauseRewardVideo() {
        // Same guards as the activity pause. showExitDialog relies on this running before it sets
        // the dialog flag.
        if (turnOffPlay || showRewardExitDialog) return;
        pauseReport();
        pauseVideoPlay();
    }

    @Override
    public void addRewardVideoSecondListener(RewardVideoSecondListener rewardVideoSecondListener) {
        // Replaces any earlier listener; only one receives onSecond forwarding.
        this.listener = rewardVideoSecondListener;
    }

    // ====================== 交互与广告点击 ======================

    /**
     * 切换静音状态
     */
    private void toggleMute() {
        // Flips the state, then refreshes the icon and the player so all three agree.
        isMuted.set(!isMuted.get());
        initVolumeView();
        if (limoVideoPlayerView != null) {
            limoVideoPlayerView.setMuted(isMuted.get());
        }
    }

    /**
     * 打开落地页（中心按钮 / 点击等触发)
     */
    @Override
    public void adClick(boolean isDownLoadModelClick) {
        // 立即打开广告详情按钮，点击类型：1
        doAdClick(isDownLoadModelClick, ClickTouchBean.SLD_CLICK, 0, 0, 0);
    }

    /**
     * 摇一摇点击/上报
     */
    private void adClickByShake(int shakeX, int shakeY, int shakeZ) {
        // Forwards the shake axes as the three motion values of the click.
        doAdClick(ClickTouchBean.SLD_SHAKE, shakeX, shakeY, shakeZ);
    }

    /**
     * 点击广告时先隐藏自动跳转倒计时，避免跳转后仍显示倒计时。
     */
    private void cancelAutoJumpOnClick() {
        // Only the first call of any click path hides the countdown. Exceptions from hiding are
        // swallowed.
        if (!autoJumpCancelled.compareAndSet(false, true)) {
            return;
        }
        try {
            if (slideCountdownView != null) {
                slideCountdownView.hide();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 扭一扭点击/上报
     */
    private void adClickByTwist(int twistX, int twistY, int twistZ, int twistTms) {
        // Twist clicks take their own path, so the activity gets the twist duration along with the
        // axes.
        cancelAutoJumpOnClick();
        try {
            RewardedVideoActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            // 全局拉起和上报：显式传入点击类型与扭动数据
            activity.notifyAdTwistClick(ClickTouchBean.SLD_TWIST, twistX, twistY, twistZ, twistTms);
            // 暂停上报，即不在往事件上报回传
            if (reporter != null) reporter.pause();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 点击广告跳转处理
     */
    private void doAdClick(int actualInteractionType, int shakeX, int shakeY, int shakeZ) {
        // Overload for non-download clicks such as the region tap, shake and auto-jump.
        doAdClick(false, actualInteractionType, shakeX, shakeY, shakeZ);
    }

    /**
     * 点击广告跳转处理
     */
    private void doAdClick(boolean isDownLoadModelClick, int actualInteractionType, int shakeX, int shakeY, int shakeZ) {
        // Every click first hides the auto-jump countdown, so it cannot fire a second jump after
        // the user has clicked.
        cancelAutoJumpOnClick();
        try {
            RewardedVideoActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            //丰富化扩展字段，里面包含了点击类型和摇一摇扭一扭的数据
            activity.notifyAdClick(isDownLoadModelClick, actualInteractionType, shakeX, shakeY, shakeZ);
            //暂停上报，即不在往事件上报回传
            if (reporter != null) reporter.pause();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 显示退出激励视频对话框
     */
    @Override
    public void showExitDialog() {
        // The close button's path: continuing resumes playback.
        showExitDialog(true);
    }

    @Override
    public void showExitDialog(boolean resumeOnContinue) {
        // Returns without a dialog if either the wrapper activity or the host activity is
        // finishing.
        RewardedVideoActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        Activity hostActivity = activity.getHostActivity();
        if (hostActivity == null || hostActivity.isFinishing()) return;
        // The pause runs while showRewardExitDialog is still false; setting the flag first would
        // make pauseRewardVideo return without pausing.
        pauseRewardVideo();
        pauseReport();
        // The dialog is told the seconds still remaining, taken from the last timing text update.
        RewardExitDialog rewardExitDialog = new RewardExitDialog(hostActivity, globalTiming, new RewardExitDialog.OnDialogActionListener() {
            @Override
            public void onContinueWatching() {
                showRewardExitDialog = false;
                // Continue resumes only if no reward has been granted and the caller asked for it.
                // Otherwise the page stays paused on the complete page.
                if (!rewardGiven.get()) {
                    if (resumeOnContinue) {
                        resumeReport();
                        resumeVideoPlay();
                    }
                }
            }

            @Override
            public void onExitWithoutReward() {
                // 用户选择退出不领取奖励，直接关闭页面
                showRewardExitDialog = false;
                // Leaving through the dialog reports the reward as not arrived (false) and
                // finishes the activity.
                activity.safeNotifyRewardArrived(false);
                activity.finish();
            }
        });
        rewardExitDialog.show();
        // While true, lifecycle and external pause/resume calls do nothing until a dialog action
        // clears it.
        showRewardExitDialog = true;
    }

    /**
     * 播放视频激励
     */
    @Override
    public void playVideo() {
        // For images, "play" means starting the one-second tick; its own guards prevent a second
        // chain.
        if (!isVideoMaterial()) {
            startImageRewardCountdown();
            return;
        }
        if (!turnOffPlay && limoVideoPlayerView != null) {
            // Mute is reapplied on every play, so a toggle made before playback starts still takes
            // effect.
            limoVideoPlayerView.setMuted(isMuted.get());
            limoVideoPlayerView.play();
        }
    }

    private void resumeReport() {
        // While playback is turned off, the reporter is neither resumed nor paused.
        if (!turnOffPlay) {
            if (reporter != null) reporter.resume();
        }
    }

    private void resumeVideoPlay() {
        // Image material resumes its tick instead of a player.
        if (!isVideoMaterial()) {
            resumeImageRewardCountdown();
            return;
        }
        if (!turnOffPlay && limoVideoPlayerView != null) {
            limoVideoPlayerView.resume();
        }
    }

    private void pauseReport() {
        if (!turnOffPlay) {
            if (reporter != null) reporter.pause();
        }
    }

    private void pauseVideoPlay() {
        // Image material stops its tick instead of pausing a player.
        if (!isVideoMaterial()) {
            pauseImageRewardCountdown();
            return;
        }
        if (!turnOffPlay && limoVideoPlayerView != null) {
            limoVideoPlayerView.pause();
        }
    }

    private void startImageRewardCountdown() {
        // Skipped when playback is off, the reward is already given, or a chain is running. This
        // makes repeated calls from playVideo and the image load harmless.
        if (turnOffPlay || rewardGiven.get() || imageCountdownRunning) {
            return;
        }
        // The image path builds and starts the reporter here, mirroring what onPrepared does for
        // video.
        initCountdownAndReporter();
        if (reporter != null && !reporter.isRunning() && axNativeModel != null && axNativeModel.rewardInfo != null) {
            List<String> tracking = axNativeModel.rewardInfo.rewardTracking;
            if (tracking != null && !tracking.isEmpty()) {
                reporter.start(axNativeModel.rewardInfo.rewardReportType, axNativeModel.rewardInfo.rewardGap, rewardN, tracking);
            }
        }
        imageCountdownRunning = true;
        // The first tick comes one second after the start, so the first onSecond reports second 1.
        imageCountdownHandler.postDelayed(imageCountdownRunnable, 1000);
    }

    private void pauseImageRewardCountdown() {
        // Clearing the flag and removing the pending tick stops the chain. imageElapsedSecond is
        // kept for the resume.
        imageCountdownRunning = false;
        imageCountdownHandler.removeCallbacks(imageCountdownRunnable);
    }

    private void resumeImageRewardCountdown() {
        // Before the image is shown (firstFrameBitmap unset) there is nothing to resume; the
        // image display callback starts the countdown and the reporter.
        if (rewardGiven.get() || imageCountdownRunning || turnOffPlay || !isImageMaterial() || firstFrameBitmap == null) {
            return;
        }
        // Restarts the chain from the stored elapsed count; the next tick continues at the
        // following second.
        imageCountdownRunning = true;
        imageCountdownHandler.postDelayed(imageCountdownRunnable, 1000);
    }

    /**
     * 激励视频Destroy
     */
    @Override
    public void onDestroy() {
        // The callback is removed before release, so no controller events reach this class during
        // teardown.
        if (videoController != null) {
            videoController.removeCallbackListener(this);
            videoController.release();
        }
        if (limoVideoPlayerView != null) {
            limoVideoPlayerView.release();
        }
        if (reporter != null) {
            reporter.stop();
        }
        if (shakeInteractionController != null) {
            shakeInteractionController.closeAndRelease();
        }
        // The pending image tick is removed so it cannot run after the views are nulled.
        imageCountdownRunning = false;
        imageCountdownHandler.removeCallbacks(imageCountdownRunnable);
        // Dropping the views and model here releases them along with the activity; every method
        // re-checks activityRef first.
        listener = null;
        contentView = null;
        rootViewGroup = null;
        limoVideoPlayerView = null;
        limoRewardImageView = null;
        rewardCardIcon = null;
        slideCountdownView = null;
        axNativeModel = null;
        mAdSlot = null;
        videoController = null;
        reporter = null;
        shakeInteractionController = null;
        // The reference is cleared before it is nulled, so any lambda that still holds the same
        // WeakReference sees no activity.
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = null;
    }
}
