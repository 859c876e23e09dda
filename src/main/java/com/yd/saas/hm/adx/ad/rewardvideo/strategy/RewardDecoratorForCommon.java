/*
 * Adds a guide popup on top of a wrapped reward display strategy for a rewarded video, in one of
 * two modes read from the ad model: a download mode that drives an app download through
 * DownloadModeHelper, or an activate mode that offers a faster reward through a
 * RewardJumpController countdown. init pulls the model and slot extras from the activity, picks
 * the mode, loads popup settings, builds the helper and overlay views, and registers this object
 * as the per-second listener. onRewardVideoSecond shows the first popup once the reported second
 * reaches the trigger. Each dismissal schedules a reshow after a random delay until the popup cap
 * is reached. taskCompleted and rewardGiven stop further popups and keep the download reward to
 * one grant, and lifecycle calls are forwarded to whichever helper the mode created.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yd.saas.hm.adx.ad.rewardvideo.RewardedVideoActivity;
import com.yd.saas.hm.adx.ad.rewardvideo.controller.RewardJumpController;
import com.yd.saas.hm.adx.ad.rewardvideo.interfaces.RewardVideoSecondListener;
import com.yd.saas.hm.adx.core.LMAdReportUtils;
import com.yd.saas.hm.adx.enums.AdInteractionEnum;
import com.yd.saas.hm.adx.enums.AdTemplateEnum;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.RewardBean;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.Dips;
import com.yd.saas.hm.adx.util.ImageUtil;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.RewardVideoReportUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.TextScaleUtils;
import com.yd.saas.hm.adx.view.AxImageView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通用规则装饰器
 */
public class RewardDecoratorForCommon extends RewardStrategyDecorator implements RewardVideoSecondListener {

    private static final String TAG = "RewardDecoratorForDL";

    /**
     * Guards the download-mode reward so that compareAndSet lets onDownloadRewardEarned grant and
     * report it at most once. This flag is separate from the base strategy's own rewardGiven flag.
     */
    private final AtomicBoolean rewardGiven = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so delayed popup reshows run on the thread that owns the guide
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private DownloadModeHelper downloadHelper;
    private RewardJumpController jumpController;
    /**
     * Held weakly so this decorator does not keep a finished activity alive; every use checks for
     * null or finishing, and onDestroy clears it.
     */
    private WeakReference<RewardedVideoActivity> activityRef;

    private AxNativeModel axNativeModel;
    private Map<String, Object> localExtraInfo;
    private ViewGroup rootView;
    private View rewardCard;
    private View guideView;

    /**
     * Taken from the model. When false, the code is in block mode: skip and continue buttons are
     * hidden, zero timing text is suppressed until the task completes, the base auto reward is
     * suppressed, and the guide gets a plain dark background.
     */
    private boolean allowDismiss;

    private boolean needManualCompletePage;

    /**
     * Set once a reward path finishes (download reward, jump countdown completion, or the base
     * reward in download mode). After that the guide no longer shows or reshows, and the timing
     * text may show zero.
     */
    private boolean taskCompleted;
    private boolean popupDismissed;

    /**
     * At most one of the two modes is true; download mode wins when both templates could apply,
     * and when neither applies the download guide layout is still used but without a helper.
     */
    private boolean isDownloadMode;
    private boolean isActivateMode;

    /**
     * Only filled in activate mode, where it is the countdown length; in download mode it stays 0.
     */
    private int rewardSpeedSecond;
    private int popupTriggerSecond;
    private int maxPopupCount;
    /**
     * Counts guides actually shown. The first popup needs 0, and reshows stop once it reaches
     * maxPopupCount.
     */
    private int popupCount;
    /**
     * A "min-max" range of seconds, read by parseRandomTime, for the delay before a dismissed
     * guide reappears.
     */
    private String randomPopupTime;
    /**
     * Only the most recently scheduled reshow is kept, so onDestroy can remove it from the
     * handler.
     */
    private Runnable reshowRunnable;
    private TextView speedUpTitle;
    private TextView speedUpDesc;
    private int companionRewardN;

    public RewardDecoratorForCommon(RewardDisplayStrategy strategy, RewardedVideoActivity activity) {
        super(strategy, activity);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void init() {
        // Order matters: the mode must be known before loadConfig sets the countdown, the config
        // must be loaded before views read allowDismiss and rewardSpeedSecond, and the download
        // helper must exist before initViews hands it the root view. Any exception is logged and
        // swallowed, which leaves the later steps undone.
        try {
            RewardedVideoActivity activity = activityRef.get();
            // Returns before super.init when the activity is already gone, so nothing is built for
            // a closing screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            super.init();

            this.axNativeModel = activity.getAxNativeModel();
            AdSlot adSlot = activity.getAdSlot();
            this.localExtraInfo = adSlot != null ? adSlot.getLocalExtraInfo() : null;

            detectMode();
            loadConfig();
            initDownloadHelper();
            initJumpController();
            initViews(activity);
            // Registered last, so per-second callbacks only arrive once the views and config they
            // read are in place.
            addRewardVideoSecondListener(this);

            if (this.isDownloadMode && this.downloadHelper != null) {
                downloadHelper.initStateTracker(activity.getHostActivity());
                downloadHelper.loadConfig();
            }

            // In download mode rewardSpeedSecond is 0, so in block mode the override below drops
            // this call.
            updateTimingText(this.rewardSpeedSecond);

            // In block mode the base must not hand out the reward by itself; the reward then comes
            // from the download or jump task paths here.
            if (this.base instanceof RewardVideoStrategyForBaseView) {
                ((RewardVideoStrategyForBaseView) this.base).setSuppressAutoReward(isBlockMode());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "init error", e);
        }
    }


    boolean isBlockMode() {
        return !allowDismiss;
    }

    // ==================== 初始化 ====================
    private void detectMode() {
        // Needs a non-null axNativeModel; otherwise the exception escapes to init's catch and
        // nothing after detectMode runs.
        String templateId = axNativeModel.template_id;
        // For example, a template id matching neither enum value but with landingPageType 3 still
        // selects download mode.
        isDownloadMode = StringUtils.equals(templateId, AdTemplateEnum.REWARD_DOWNLOAD.getValue()) || axNativeModel.landingPageType == 3;
        isActivateMode = !isDownloadMode && StringUtils.equals(templateId, AdTemplateEnum.REWARD_ACTIVATE.getValue());
    }

    private void loadConfig() {
        // When rewardInfo is present its values are used as given. A maxPopupCount of 0 still lets
        // the first popup show, because that check only tests popupCount == 0, but it blocks every
        // reshow.
        allowDismiss = axNativeModel.allowDismiss;

        if (this.isActivateMode) {
            rewardSpeedSecond = axNativeModel.rewardInfo != null ? axNativeModel.rewardInfo.rewardN : 0;
            // A missing rewardInfo or a rewardN of 0 both fall back to a 15-second countdown.
            if (rewardSpeedSecond == 0) rewardSpeedSecond = 15;
        }

        RewardBean rewardInfo = axNativeModel.rewardInfo;
        if (rewardInfo != null) {
            popupTriggerSecond = rewardInfo.popupTriggerTime;
            maxPopupCount = rewardInfo.maxPopupCount;
            randomPopupTime = rewardInfo.randomPopupTime;
        } else {
            // Without rewardInfo: the first popup at second 5, at most 3 popups, and a reshow
            // delay of 1 to 3 seconds.
            popupTriggerSecond = 5;
            maxPopupCount = 3;
            randomPopupTime = "1-3";
        }
    }

    private void initDownloadHelper() {
        if (!isDownloadMode) return;
        // Bridges the helper's events back into this decorator's reward, resume and click
        // handling.
        DownloadModeHelper.Callback callback = new DownloadModeHelper.Callback() {
            @Override
            public void startDownload() {
                Toast.makeText(getHostContext(), "正在下载", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDownloadFailed() {
            }

            @Override
            public void onUserCancelDownloadDialog() {
                // Cancelling the helper's download dialog resumes the paused video.
                resumeRewardVideo();
            }

            @Override
            public boolean isBlockMode() {
                // Qualified with the outer class because the callback declares a method of the
                // same name; an unqualified call would recurse into itself.
                return RewardDecoratorForCommon.this.isBlockMode();
            }

            @Override
            public AxNativeModel getModel() {
                return axNativeModel;
            }

            @Override
            public Context getHostContext() {
                RewardedVideoActivity act = activityRef.get();
                return act != null ? act.getHostActivity() : null;
            }

            @Override
            public void onDownloadRewardEarned() {
                // Qualified for the same reason: the callback has its own onDownloadRewardEarned.
                RewardDecoratorForCommon.this.onDownloadRewardEarned();
            }

            @Override
            public void adCardButtonClick() {
                adClick(true);
            }

            @Override
            public void onStartDeepLink() {
            }
        };
        downloadHelper = new DownloadModeHelper(callback);
    }

    private void onDownloadRewardEarned() {
        // compareAndSet makes a second call, from the helper or from onRewardVideoSecond, a no-op.
        if (rewardGiven.compareAndSet(false, true)) {
            // Marked complete even if the activity is gone, which stops any pending reshow. The
            // success URLs below also fire regardless of the activity.
            taskCompleted = true;
            RewardedVideoActivity act = activityRef.get();
            if (act != null && !act.isFinishing()) {
                dismissGuide();
                act.safeNotifyRewardArrived(true);
                // Posted to the UI thread. In download mode the override of showCompletePage then
                // rewires its button.
                act.runOnUiThread(this::showCompletePage);
            }
            fireRewardSuccessUrls();
        }
    }

    private void initJumpController() {
        if (!this.isActivateMode) return;

        RewardJumpController.Callback callback = new RewardJumpController.Callback() {
            @Override
            public void onTick(int secondsLeft) {
                RewardedVideoActivity act = activityRef.get();
                if (act == null || act.isFinishing()) return;
                act.runOnUiThread(() -> {
                    if (speedUpTitle != null) {
                        speedUpTitle.setText("\u5269\u4f59 " + secondsLeft + "s \u53ef\u83b7\u53d6\u5956\u52b1");
                    }
                    if (speedUpDesc != null) {
                        speedUpDesc.setText("直接点击并浏览广告详情" + secondsLeft + "秒\n即可获得奖励~");
                    }
                    updateTimingText(secondsLeft);
                });
            }

            @Override
            public void onCompleted() {
                // Set before the activity check, so reshows stop even if the activity is
                // finishing.
                taskCompleted = true;
                RewardedVideoActivity act = activityRef.get();
                if (act == null || act.isFinishing()) return;

                act.runOnUiThread(() -> {
                    dismissGuide();
                    act.safeNotifyRewardArrived(true);
                    // Passes the updateTimingText override because taskCompleted is already true.
                    updateTimingText(0);
                    RewardDecoratorForCommon.this.showCompletePage();
                });
            }

            @Override
            public void onReport(String clickUrl) {
                RewardedVideoActivity act = activityRef.get();
                if (act == null) return;
                // Reports the click URL the controller hands over, with the activity's content
                // view passed as the second argument.
                LMAdReportUtils.reportUrl(Collections.singletonList(clickUrl), act.getContentView());
            }
        };
        jumpController = new RewardJumpController(
                localExtraInfo, axNativeModel, callback);
    }

    @Override
    public void showExitDialog() {
        showExitDialog(true);
    }

    @Override
    public void showExitDialog(boolean autoResumeOnContinue) {
        // While the guide is visible, choosing to continue must not auto-resume the video, because
        // the guide still covers it and expects it paused.
        super.showExitDialog(autoResumeOnContinue && !isGuideShowing());
    }

    private boolean isGuideShowing() {
        return guideView != null && guideView.getVisibility() == View.VISIBLE;
    }

    private boolean shouldShowGuideCloseButton() {
        // The close button is shown by default when the model or its rewardInfo is missing.
        return axNativeModel == null || axNativeModel.rewardInfo == null || axNativeModel.rewardInfo.showCloseButton;
    }

    private void initViews(RewardedVideoActivity activity) {
        Context ctx = activity.getHostActivity();
        if (ctx == null) {
            return;
        }

        // Without a content view no overlay is built, and guideView stays null, which turns the
        // show and dismiss paths into no-ops.
        this.rootView = (ViewGroup) activity.getContentView();
        if (this.rootView == null) return;
        // A snapshot of this card is later blurred into the guide background.
        this.rewardCard = rootView.findViewById(ResUtils.getId(ctx, "lm_reward_card"));

        if (this.isActivateMode) {
            // The overlay is added hidden to the temp view stub container; showGuide makes it
            // visible.
            guideView = inflateOverlay(ctx, getTempViewStub(), "lm_layout_reward_faster");
            TextScaleUtils.keepTextSizeStable(guideView);
            setupSpeedUpView(ctx);
        } else {
            guideView = inflateOverlay(ctx, getTempViewStub(), "lm_layout_reward_dl_guide");
            TextScaleUtils.keepTextSizeStable(guideView);
            setupGuideView(ctx);
            if (downloadHelper != null) {
                downloadHelper.initViews(ctx, this.rootView);
            }
        }

        if (guideView != null) {
            if (shouldShowGuideCloseButton()) {
                addGuideCloseButton(ctx);
            }
            // 拦截引导层点击，避免穿透到下层视图
            guideView.setOnClickListener(v -> {
            });
        }
    }

    /**
     * Inflated with attachToRoot false and then added by hand, so the container's layout params
     * apply while the view starts GONE.
     */
    private View inflateOverlay(Context ctx, ViewGroup container, String layoutName) {
        View view = ResUtils.inflate(ctx, layoutName, container, false);
        view.setVisibility(View.GONE);
        container.addView(view);
        return view;
    }

    private void addGuideCloseButton(Context ctx) {
        // The close button uses RelativeLayout rules, so it is only added when the guide's root is
        // a RelativeLayout.
        if (!(this.guideView instanceof RelativeLayout)) {
            return;
        }

        int closeSize = Dips.dipsToIntPixels(20.0f);
        int closeMargin = Dips.dipsToIntPixels(8.0f);
        // The 40dp top margin places the button below the top of the overlay, with 8dp from the
        // end edge.
        int closeTopMargin = Dips.dipsToIntPixels(40.0f);
        ImageView closeButton = new ImageView(ctx);
        closeButton.setImageResource(ResUtils.getDrawableId(ctx, "lm_icon_close"));
        closeButton.setBackgroundResource(ResUtils.getDrawableId(ctx, "lm_icon_close"));
        closeButton.setContentDescription("\u5173\u95ed");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeSize, closeSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        lp.setMargins(0, closeTopMargin, closeMargin, 0);
        // The end margin is also set so the 8dp gap follows the layout direction in right-to-left
        // locales.
        lp.setMarginEnd(closeMargin);
        // false keeps the video paused if the user chooses to continue, since the guide stays on
        // screen.
        closeButton.setOnClickListener(v -> showExitDialog(false));

        ((RelativeLayout) this.guideView).addView(closeButton, lp);
        closeButton.bringToFront();
    }

    private void setupSpeedUpView(Context ctx) {
        if (guideView == null) return;
        speedUpTitle = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_faster_title"));
        speedUpDesc = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_faster_desc"));

        AxImageView adIcon = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_faster_ad_icon"));
        TextView adTitle = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_faster_ad_tile"));
        TextView adDesc = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_faster_ad_desc"));
        TextView adButton = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_faster_ad_button"));
        TextView skipSpeed = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_faster_skip_speed"));


        // Shows the countdown length from loadConfig, for example 15 when rewardInfo gives no
        // rewardN.
        if (speedUpTitle != null) speedUpTitle.setText(rewardSpeedSecond + "\u79d2\u66f4\u5feb\u62ff\u5956");


        if (speedUpDesc != null) {
            speedUpDesc.setText("直接点击并浏览广告详情" + rewardSpeedSecond + "秒\n即可获得奖励~");
        }

        if (adIcon != null && !StringUtils.isEmpty(axNativeModel.icon)) {
            adIcon.displayImage(axNativeModel.icon);
        }
        if (adTitle != null && !StringUtils.isEmpty(axNativeModel.adTitle)) adTitle.setText(axNativeModel.adTitle);
        if (adDesc != null && !StringUtils.isEmpty(axNativeModel.adDesc)) adDesc.setText(axNativeModel.adDesc);
        if (adButton != null) {
            // The touch listener is bound before the click listener; onGuideButtonClick reports
            // and routes the click.
            bindTouchListener(adButton);
            // onGuideButtonClick reports the click
            adButton.setOnClickListener(v -> {
                onGuideButtonClick();
            });
        }
        if (skipSpeed != null) {
            // Skipping is only offered when dismissal is allowed; in block mode the user must act
            // or use the close button.
            skipSpeed.setVisibility(allowDismiss ? View.VISIBLE : View.GONE);
            skipSpeed.setOnClickListener(v -> dismissGuideAndResume());
        }
    }

    private void setupGuideView(Context ctx) {
        if (guideView == null) return;

        AxImageView appIcon = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_dl_guide_app_icon"));
        TextView appName = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_dl_guide_app_name"));
        TextView desc = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_dl_guide_desc"));
        TextView btnAction = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_dl_guide_btn"));
        TextView btnContinue = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_dl_guide_continue"));

        fillAppInfo(appIcon, appName, desc);
        if (btnAction != null) btnAction.setText("\u7acb\u5373\u524d\u5f80");
        if (btnContinue != null) {
            // Same rule as the skip button: hidden in block mode.
            btnContinue.setVisibility(allowDismiss ? View.VISIBLE : View.GONE);
            btnContinue.setOnClickListener(v -> dismissGuideAndResume());
        }
        if (btnAction != null) {
            bindTouchListener(btnAction);
            btnAction.setOnClickListener(v -> {
                onGuideButtonClick();
            });
        }

        TextView bottomClick = guideView.findViewById(ResUtils.getId(ctx, "lm_reward_dl_guide_bottom_click"));
        // The hint names shake or twist only when the model's interaction_type matches that enum
        // value; otherwise it is tap-only.
        if (bottomClick != null) bottomClick.setText(getInteractionHintText());
    }

    private String getInteractionHintText() {
        if (axNativeModel == null) {
            return "点击跳转到详情页或第三方应用";
        }
        if (axNativeModel.interaction_type == AdInteractionEnum.SHAKE.getValue()) {
            return "摇一摇或点击跳转到详情页或第三方应用";
        }
        if (axNativeModel.interaction_type == AdInteractionEnum.TWIST.getValue()) {
            return "扭一扭或点击跳转到详情页或第三方应用";
        }
        return "点击跳转到详情页或第三方应用";
    }

    private void fillAppInfo(AxImageView icon, TextView name, TextView desc) {
        if (icon != null && !StringUtils.isEmpty(axNativeModel.icon)) {
            icon.displayImage(axNativeModel.icon);
        }
        // The app name comes from downloadInfo, and a missing downloadInfo leaves the layout's
        // default text.
        if (name != null && axNativeModel.downloadInfo != null && !StringUtils.isEmpty(axNativeModel.downloadInfo.appName)) {
            name.setText(axNativeModel.downloadInfo.appName);
        }
        if (desc != null && !StringUtils.isEmpty(axNativeModel.adDesc)) {
            desc.setText(axNativeModel.adDesc);
        }
    }

    // ==================== UI ====================
    private void showGuide() {
        // Does nothing once the task is complete. The background is set before the view becomes
        // visible, and the video is paused under it.
        if (guideView == null || taskCompleted) return;
        setBlurBackground(guideView);
        pauseRewardVideo();
        guideView.setVisibility(View.VISIBLE);
        // Counted and reported only when the guide is really shown, so the reshow cap counts
        // displayed popups.
        popupCount++;
        RewardVideoReportUtils.reportPopupShow(axNativeModel);
    }

    private void dismissGuide() {
        if (guideView == null) return;
        guideView.setVisibility(View.GONE);
        popupDismissed = true;
    }

    void dismissGuideAndResume() {
        // Hides the guide, resumes the video, reports the dismissal, then schedules the next
        // reshow within the cap.
        dismissGuide();
        turnOffPlay(false);
        resumeRewardVideo();
        RewardVideoReportUtils.reportPopupDismiss(axNativeModel);
        schedulePopupReshow();
    }

    private void schedulePopupReshow() {
        // Example: with maxPopupCount 3 and two popups shown so far, one more reshow is scheduled.
        if (popupCount >= maxPopupCount || taskCompleted) return;
        int[] time = parseRandomTime(randomPopupTime);
        // With "1-3", nextInt(3) yields 0 to 2, so the delay is 1 to 3 seconds. With an inverted
        // range like "5-2", the bound is clamped to 1, so the delay is always 5.
        int delay = time[0] + random.nextInt(Math.max(1, time[1] - time[0] + 1));
        reshowRunnable = () -> {
            // Checked again when the runnable fires, because the task may complete or the cap may
            // be reached during the delay.
            if (!taskCompleted && popupCount < maxPopupCount) {
                popupDismissed = false;
                showGuide();
            }
        };
        handler.postDelayed(reshowRunnable, delay * 1000L);
    }

    /**
     * "4" gives {4, 4}. A null, empty or non-numeric string throws inside the try and gives the
     * default {1, 3}.
     */
    private int[] parseRandomTime(String config) {
        try {
            String[] parts = config.split("-");
            int min = Integer.parseInt(parts[0].trim());
            int max = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : min;
            return new int[]{min, max};
        } catch (Exception e) {
            return new int[]{1, 3};
        }
    }

    private void onGuideButtonClick() {
        RewardVideoReportUtils.reportPopupClick(axNativeModel);
        // Download routing also needs the helper, so with no helper the click counts as a
        // non-download click and only activate mode acts on it.
        boolean download = isDownloadMode && downloadHelper != null;
        adClick(download);
        if (download) {
            downloadHelper.onGuideDownloadClick();
        } else if (this.isActivateMode && jumpController != null) {
            jumpController.onClickJump();
        }
    }

    private void setBlurBackground(View guideView) {
        // 0xCC000000 is black at about 80% alpha. Block mode always uses it and skips the blur.
        if (isBlockMode()) {
            guideView.setBackgroundColor(0xCC000000);
            return;
        }

        Bitmap bitmap = null;
        if (this.base instanceof RewardVideoStrategyForBaseView) {
            bitmap = ((RewardVideoStrategyForBaseView) this.base).firstFrameBitmap;
        }
        if (null != bitmap && !bitmap.isRecycled()) {
            // The first video frame, with the reward card snapshot drawn near its bottom, is
            // blurred with radius 10.
            Bitmap blurredBitmap = ImageUtil.doStackBlur(mergeBg(bitmap, null != this.rewardCard ? ImageUtil.viewToBitmap(this.rewardCard) : null), 10);
            Drawable drawable = ImageUtil.bitmapToDrawable(guideView.getContext(), blurredBitmap);
            guideView.setBackground(drawable);
        } else {
            guideView.setBackgroundColor(0xCC000000);
        }
    }

    /**
     * Normalises to a 720-pixel-wide canvas. Example on a 1080x2340 screen with density 3:
     * marginLeft = 24.5*720/1080 ≈ 16.3, marginBottom ≈ 40.3, and height = 2340/1080*720 = 1560.
     * The card is scaled to width 687 and drawn 40.3 pixels above the bottom.
     */
    private Bitmap mergeBg(Bitmap bgBitmap, Bitmap bottomBitmap) {
        if (bottomBitmap == null) {
            return bgBitmap;
        }

        try {
            float screenHeight = rootView.getContext().getResources().getDisplayMetrics().heightPixels;
            float density = rootView.getContext().getResources().getDisplayMetrics().density;
            float screenWidth = rootView.getContext().getResources().getDisplayMetrics().widthPixels;
            float marginLeft = (8 * density + 0.5f) * 720 / screenWidth;
            float marginBottom = (20 * density + 0.5f) * 720 / screenWidth;

            // 统一缩放到 720 宽
            int targetWidth = 720;
            int targetHeight = (int) ((screenHeight / screenWidth) * targetWidth);

            Bitmap scaledBg = Bitmap.createScaledBitmap(
                    bgBitmap, targetWidth, targetHeight, true);

            int bottomWidth = (int) (targetWidth - 2 * marginLeft);
            float bottomRatio = (float) bottomBitmap.getHeight() / bottomBitmap.getWidth();
            int bottomHeight = (int) (bottomWidth * bottomRatio);

            Bitmap scaledBottom = Bitmap.createScaledBitmap(
                    bottomBitmap, bottomWidth, bottomHeight, true);

            Bitmap merged = Bitmap.createBitmap(
                    targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

            android.graphics.Canvas canvas = new android.graphics.Canvas(merged);
            canvas.drawBitmap(scaledBg, 0, 0, null);

            float left = marginLeft;
            float top = targetHeight - bottomHeight - marginBottom;
            canvas.drawBitmap(scaledBottom, left, top, null);

            return merged;
        } catch (Exception e) {
            // On failure the stack trace goes to stderr and null is returned instead of a merged
            // image.
            System.err.println(Log.getStackTraceString(e));
            return null;
        }
    }

    // ==================== 生命周期/监听 ====================
    @Override
    public void onRewardVideoSecond(int second) {
        try {
            // The branches are tried in priority order, and the first two end the call. Here, in
            // download mode at reported second 1, the helper decides whether the reward is due.
            if (isDownloadMode && downloadHelper != null
                    && second == 1 && !taskCompleted && downloadHelper.shouldReward()) {
                RewardedVideoActivity act = activityRef.get();
                if (act != null && !act.isFinishing()) {
                    act.runOnUiThread(RewardDecoratorForCommon.this::onDownloadRewardEarned);
                }
                return;
            }
            // 与基类奖励同步
            if (isDownloadMode && downloadHelper != null
                    && !taskCompleted
                    && base instanceof RewardVideoStrategyForBaseView
                    && ((RewardVideoStrategyForBaseView) base).rewardGiven.get()) {
                taskCompleted = true;
                RewardedVideoActivity act = activityRef.get();
                if (act != null && !act.isFinishing()) {
                    act.runOnUiThread(this::overrideCompletePageButton);
                }
                return;
            }
            // Only the first popup comes from here; later ones come from schedulePopupReshow after
            // dismissals.
            if (second >= popupTriggerSecond && popupCount == 0 && !taskCompleted) {
                RewardedVideoActivity act = activityRef.get();
                if (act != null && !act.isFinishing()) {
                    act.runOnUiThread(RewardDecoratorForCommon.this::showGuide);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onRewardVideoSecond error", e);
        }
    }

    private void fireRewardSuccessUrls() {
        if (axNativeModel == null || axNativeModel.rewardInfo == null || axNativeModel.rewardInfo.rewardSuccess == null)
            return;
        try {
            // Stays empty when there are no slot extras, so each URL ends with "&extrainfo=".
            String extraInfoEncoded = "";
            if (localExtraInfo != null) {
                com.yd.saas.hm.common.serialize.gson.Gson gson = new com.yd.saas.hm.common.serialize.gson.Gson();
                extraInfoEncoded = gson.toJson(localExtraInfo);
                // The extras are sent as URL-encoded UTF-8 JSON, so {"k":"v"} becomes
                // %7B%22k%22%3A%22v%22%7D.
                extraInfoEncoded = java.net.URLEncoder.encode(extraInfoEncoded, "utf-8");
            }
            for (String u : axNativeModel.rewardInfo.rewardSuccess) {
                if (StringUtils.isEmpty(u)) continue;
                // Appended with "&", which assumes each reward URL already carries a query string.
                String url = u + "&extrainfo=" + extraInfoEncoded;
                LMAdReportUtils.reportUrl(url);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "fireRewardSuccessUrls error", e);
        }
    }

    @Override
    public void showCompletePage() {
        // The base builds the page first, so the button lookup in overrideCompletePageButton can
        // find it.
        super.showCompletePage();
        if ( isDownloadMode && downloadHelper != null ) {
            overrideCompletePageButton();
        }
    }

    /**
     * Replaces the complete page button's click so it restarts the download flow and then counts
     * an ad click.
     */
    private void overrideCompletePageButton() {
        RewardedVideoActivity act = activityRef.get();
        if (act == null || act.isFinishing()) {
            return;
        }
        Context ctx = act.getHostActivity();
        if (ctx == null || rootView == null) return;

        View btnLayout = rootView.findViewById(ResUtils.getId(ctx, "lm_reward_complete_button_layout"));
        if (btnLayout != null) {
            bindTouchListener(btnLayout);
            btnLayout.setOnClickListener(v -> {
                downloadHelper.onGuideDownloadClick();
                adClick(true);
            });
        }
    }

    // ==================== 钩子重写 ====================
    @Override
    public void updateTimingText(int time) {
        // In block mode, a zero or negative time is not shown until the task completes. For
        // example, allowDismiss false, time 0 and not complete returns early.
        if (!allowDismiss && time <= 0 && !taskCompleted) {
            return;
        }
        super.updateTimingText(time);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Re-pauses after the base's resume handling, so the video stays paused behind a visible
        // guide.
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            pauseRewardVideo();
        }
        if (this.isDownloadMode && downloadHelper != null) {
            Context ctx = null;
            RewardedVideoActivity act = activityRef.get();
            if (act != null && !act.isFinishing()) ctx = act.getHostActivity();
            if (ctx != null) {
                // Install state is checked again on return, since the user may have installed the
                // app while away.
                downloadHelper.recheckInstallState(ctx);
                downloadHelper.recheckInstallingState(ctx);
            }
            downloadHelper.onActivityResume();
        }
        if (this.isActivateMode && jumpController != null) {
            jumpController.onActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        if (this.isDownloadMode && downloadHelper != null) {
            downloadHelper.onActivityStop();
        }
        if (this.isActivateMode && jumpController != null) {
            jumpController.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        // The pending reshow is removed first so it cannot fire into views cleared below;
        // super.onDestroy runs last.
        if (reshowRunnable != null) {
            handler.removeCallbacks(reshowRunnable);
            reshowRunnable = null;
        }
        if (downloadHelper != null) {
            downloadHelper.destroy();
            downloadHelper = null;
        }
        if (jumpController != null) {
            jumpController.clean();
            jumpController = null;
        }
        addRewardVideoSecondListener(null);
        guideView = null;
        rootView = null;
        speedUpTitle = null;
        speedUpDesc = null;
        axNativeModel = null;
        localExtraInfo = null;
        if (activityRef != null) activityRef.clear();
        activityRef = null;
        super.onDestroy();
    }
}
