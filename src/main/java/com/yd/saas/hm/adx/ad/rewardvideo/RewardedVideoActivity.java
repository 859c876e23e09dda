/*
 * Runs the reward video screen on behalf of a separate host activity class,
 * com.yd.saas.hm.adx.activity.RewardedVideoActivity, which shares this class's simple name. openMe
 * stores the ad model, slot and listener in static maps under a fresh key, registers a new
 * delegate for that key with the host class, and starts the host activity with the key. onCreate
 * takes back and removes the stored data, checks there is something to show, and builds the
 * layout, the LMAdBaseController and a display strategy. Later lifecycle calls go to the strategy,
 * and notify calls go to the listener and to impression and click reporting. Atomic flags let the
 * reward, completion and show notifications fire at most once per delegate.
 */
package com.yd.saas.hm.adx.ad.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;

import com.yd.saas.hm.adx.ad.rewardvideo.interfaces.RewardedVideoAdListener;
import com.yd.saas.hm.adx.ad.rewardvideo.strategy.RewardDisplayStrategy;
import com.yd.saas.hm.adx.ad.rewardvideo.strategy.RewardStrategyFactory;
import com.yd.saas.hm.adx.contract.AdErrorCodeConstants;
import com.yd.saas.hm.adx.core.LMAdBaseController;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickTouchBean;
import com.yd.saas.hm.adx.provider.IRewardedVideoDelegate;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.AXAdUtil;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实际渲染：持有内容View、控制器和策略的总调度
 */
public class RewardedVideoActivity implements IRewardedVideoDelegate {
    /**
     * Holds data passed from openMe to the delegate's onCreate, keyed by instanceKey. All three
     * maps are read and written only while holding the ctModels lock, and an entry is removed by
     * initAdData or clear.
     */
    private static final SparseArray<AxNativeModel> ctModels = new SparseArray<>();
    private static final SparseArray<AdSlot> ctAdSlot = new SparseArray<>();
    private static final SparseArray<RewardedVideoAdListener> ctListeners = new SparseArray<>();

    private AxNativeModel axNativeModel;
    private Activity hostActivity;
    private LMAdBaseController lmAdBaseController;
    private RewardDisplayStrategy rewardDisplayStrategy;
    private View contentView;
    private RewardedVideoAdListener videoAdListener;
    private AtomicBoolean rewardGiven = new AtomicBoolean(false);
    private final AtomicBoolean videoCompleted = new AtomicBoolean(false);
    private final AtomicBoolean adShowNotified = new AtomicBoolean(false);
    private AdSlot adSlot;
    private int instanceKey;

    /**
     * Private, so instances are only made by openMe, each with the key its data was stored under.
     */
    private RewardedVideoActivity(int key) {
        this.instanceKey = key;
    }

    /**
     * The key comes from AXAdUtil.generateViewId and is used for the stored data, the registered
     * delegate and the intent extra.
     */
    public static void openMe(Context context, AdSlot adSlot, AxNativeModel axNativeModel, RewardedVideoAdListener listener) {
        int instanceKey = AXAdUtil.generateViewId();
        synchronized (ctModels) {
            ctModels.put(instanceKey, axNativeModel);
            ctAdSlot.put(instanceKey, adSlot);
            ctListeners.put(instanceKey, listener);
        }
        // The delegate is registered before startActivity so it already exists under its key when
        // the host activity is launched.
        com.yd.saas.hm.adx.activity.RewardedVideoActivity.registerDelegate(instanceKey, new RewardedVideoActivity(instanceKey));

        Intent intent = new Intent(context, com.yd.saas.hm.adx.activity.RewardedVideoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, for example an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("reward_delegate_key", instanceKey);
        context.startActivity(intent);
    }

    @Override
    public void attach(Activity activity) {
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires attach to have set hostActivity first, since hostActivity is used here without
        // a null check.
        applyFullscreen(hostActivity.getWindow());
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            // initAdData also removes the stored entries. A second onCreate on the same delegate
            // therefore reads nulls and takes the empty-data path below.
            initAdData();

            // The ad can be shown if it is a video or if its first image has a non-empty URL. For
            // example, a non-video model with an empty imgInfos list reports
            // VIDEO_OPEN_PARAM_ERROR and finishes.
            boolean hasVideo = axNativeModel != null && axNativeModel.isVideo();
            boolean hasImageUrl = axNativeModel != null &&
                    axNativeModel.imgInfos != null &&
                    !axNativeModel.imgInfos.isEmpty() &&
                    axNativeModel.imgInfos.get(0) != null &&
                    !StringUtils.isEmpty(axNativeModel.imgInfos.get(0).url);
            if (!hasVideo && !hasImageUrl) {
                notifyVideoError(AdErrorCodeConstants.VIDEO_OPEN_PARAM_ERROR, "广告数据为空");
                hostActivity.finish();
                return;
            }
            initLayout();

            // Built after setContentView, once the content view exists.
            lmAdBaseController = new LMAdBaseController(hostActivity, adSlot, axNativeModel);

            // The strategy receives this delegate and can reach the content view, controller,
            // model and slot through the getters below. All of them are set by this point.
            rewardDisplayStrategy = RewardStrategyFactory.create(this);
            rewardDisplayStrategy.init();
        } catch (Throwable e) {
            LogUtils.e("RewardedVideoActivity", "onCreate 初始化异常", e);
            notifyVideoError(AdErrorCodeConstants.VIDEO_INTERNAL_ERROR, "初始化异常");
            hostActivity.finish();
        }
    }

    private void initLayout() {
        // The layout is found by resource name through ResUtils and is inflated with no parent.
        contentView = ResUtils.inflate(hostActivity, "lm_view_reward_video_common", null);
        hostActivity.setContentView(contentView);
    }

    private void applyFullscreen(Window window) {
        // Does nothing when the window is null. Otherwise the bars become transparent, content is
        // laid out under them, and the navigation bar is hidden in sticky immersive mode.
        if (window == null) return;
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void initAdData() {
        // Reading and removing happen under one lock, so each stored set of data goes to at most
        // one delegate.
        synchronized (ctModels) {
            axNativeModel = ctModels.get(instanceKey);
            adSlot = ctAdSlot.get(instanceKey);
            videoAdListener = ctListeners.get(instanceKey);
            clear(instanceKey);
        }
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public boolean isFinishing() {
        // A null host counts as finishing; onDestroy leaves it in that state.
        return hostActivity == null || hostActivity.isFinishing();
    }

    @Override
    public void finish() {
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    @Override
    public void runOnUiThread(Runnable action) {
        if (hostActivity != null) {
            hostActivity.runOnUiThread(action);
        }
    }

    @Override
    public void safeNotifyRewardArrived(boolean reward) {
        try {
            // Only the first call gets through, whatever its reward value. Later calls, even with
            // a different value, are dropped. Listener exceptions are logged rather than thrown.
            if (!rewardGiven.compareAndSet(false, true)) return;
            if (videoAdListener != null) {
                videoAdListener.onRewardArrived(reward);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * The video played to its end; handed on once per delegate, like the reward.
     */
    public void safeNotifyVideoCompleted() {
        try {
            // The flag is set before the listener call, so a listener that throws is not called
            // again.
            if (!videoCompleted.compareAndSet(false, true)) return;
            if (videoAdListener != null) {
                videoAdListener.onVideoCompleted();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void safeNotifyVideoError(int code) {
        // Unlike the reward and completion notices, this has no once-only guard. The listener
        // always receives the fixed text "video error".
        if (videoAdListener != null) {
            videoAdListener.onVideoError(code, "video error");
        }
    }

    @Override
    public void notifyVideoError(int code, String message) {
        // Passes only the code on, so the listener gets "video error" rather than message.
        safeNotifyVideoError(code);
    }

    /**
     * 统一的广告展示通知
     */
    public void notifyAdShow() {
        // The flag is set before any work, so the impression report and onAdShow happen at most
        // once. Each is wrapped separately, so a failed impression report still lets onAdShow run.
        if (!adShowNotified.compareAndSet(false, true)) return;

        try {
            if (lmAdBaseController != null && axNativeModel != null) {
                lmAdBaseController.reportImp(
                        axNativeModel.impUrls,
                        getContentView());
            }
        } catch (Throwable e) {
            LogUtils.e("RewardedVideoActivity", "report imp error", e);
        }

        // 通知业务回调
        try {
            if (videoAdListener != null) {
                videoAdListener.onAdShow();
            }
        } catch (Throwable e) {
            LogUtils.e("RewardedVideoActivity", "notify ad show error", e);
        }
    }

    @Override
    public void notifyAdClick(boolean isDownLoadModelClick,
                              int interactionType,
                              int x,
                              int y,
                              int z) {
        // The listener is told on every click, with no once-only guard, and before any reporting.
        if (videoAdListener != null) {
            videoAdListener.onAdClicked();
        }
        if (lmAdBaseController != null && axNativeModel != null) {
            // The touch data is written onto the controller's shared ClickTouchBean before
            // reportClick, so the report carries these values.
            ClickTouchBean bean = lmAdBaseController.mClickTouchListener.getClickTouchBean();
            bean.setInteractionType(interactionType);
            bean.setX_max_ccc(x);
            bean.setY_max_ccc(y);
            bean.setZ_max_ccc(z);
            lmAdBaseController.reportClick(
                    axNativeModel.clickUrls,
                    getContentView());

            // Download-model clicks are reported but skip parseShowType.
            if (!isDownLoadModelClick) {
                lmAdBaseController.parseShowType();
            }
        }
    }

    @Override
    public void notifyAdTwistClick(int interactionType, int x, int y, int z, int tms) {
        if (videoAdListener != null) {
            videoAdListener.onAdClicked();
        }
        if (lmAdBaseController != null && axNativeModel != null) {
            ClickTouchBean bean = lmAdBaseController.mClickTouchListener.getClickTouchBean();
            bean.setInteractionType(interactionType);
            // The twist gesture records turn axes and tms in place of the max x/y/z fields. Unlike
            // notifyAdClick, it always calls parseShowType.
            bean.setTurn_x(x);
            bean.setTurn_y(y);
            bean.setTurn_z(z);
            bean.setTurn_tms(tms);
            lmAdBaseController.reportClick(
                    axNativeModel.clickUrls,
                    getContentView());

            lmAdBaseController.parseShowType();
        }
    }

    public static void clear(int key) {
        // Called from initAdData while the ctModels lock is already held. This works because Java
        // monitors are reentrant.
        synchronized (ctModels) {
            ctModels.remove(key);
            ctListeners.remove(key);
            ctAdSlot.remove(key);
        }
    }

    @Override
    public void onResume() {
        // The strategy stays null if onCreate failed before creating it, so these forwards become
        // no-ops.
        if (rewardDisplayStrategy != null) {
            rewardDisplayStrategy.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        if (rewardDisplayStrategy != null) {
            rewardDisplayStrategy.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        if (rewardDisplayStrategy != null) {
            rewardDisplayStrategy.onActivityStop();
        }
    }

    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // Runs on every destroy once the listener was loaded, so an error finish from onCreate is
        // followed by onAdClose.
        if (videoAdListener != null) {
            videoAdListener.onAdClose();
        }
        if (rewardDisplayStrategy != null) {
            rewardDisplayStrategy.onDestroy();
        }
        // After this, isFinishing returns true, and finish and runOnUiThread do nothing.
        hostActivity = null;
    }

    public LMAdBaseController getLmAdBaseController() {
        return lmAdBaseController;
    }

    public View getContentView() {
        return contentView;
    }

    public AxNativeModel getAxNativeModel() {
        return axNativeModel;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }
}
