/*
 * Runs the download, install and launch flow of a download-type reward ad and decides from the
 * install state when the reward fires. The host supplies its context and ad model through Callback
 * and is told each outcome through it. An AppInstallStateTracker holds the state, and this helper,
 * as its listener, reports each change and calls onDownloadRewardEarned whenever the tracker says
 * the effective trigger is met. Calls must run in order: initStateTracker, then loadConfig, which
 * raises the trigger from the tracker's starting state, then initViews, after which each card
 * click acts on the current state. After a launch, an optional stay timer driven by onActivityStop
 * and onActivityResume delays OPENED, and destroy cancels the download and detaches the tracker.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.yd.saas.hm.adx.core.AppInstallStateTracker;
import com.yd.saas.hm.adx.core.download.AdDownloadListener;
import com.yd.saas.hm.adx.core.download.AdDownloadManager;
import com.yd.saas.hm.adx.core.download.DownloadCache;
import com.yd.saas.hm.adx.core.download.InstallManager;
import com.yd.saas.hm.adx.model.AppInstallState;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.DownloadBean;
import com.yd.saas.hm.adx.model.RewardTrigger;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.RewardVideoReportUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkConfig;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkDetectStrategy;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkStrategyFactory;
import com.yd.saas.hm.adx.view.AdClickView;
import com.yd.saas.hm.utils.ActivityUtils;

import java.io.File;

/**
 * 下载模式辅助类，处理下载/安装/拉起流程，并根据安装状态决定奖励发放。
 * <p>
 * 作为组合对象使用，通过 {@link Callback} 与调用方交互。
 * </p>
 */
public class DownloadModeHelper implements AppInstallStateTracker.StateChangeListener {

    /**
     * Context and model are fetched on each use rather than once. If the implementation is also a
     * RewardDisplayStrategy, the card button gets its touch listener bound as well.
     */
    public interface Callback {
        Context getHostContext();
        AxNativeModel getModel();
        boolean isBlockMode();
        void startDownload();
        void onDownloadFailed();
        void onDownloadRewardEarned();
        void onUserCancelDownloadDialog();
        void onStartDeepLink();
        void adCardButtonClick();
    }

    private final Callback callback;

    /**
     * Created by initStateTracker and cleared by destroy. Without it, clicks and rechecks return
     * early, shouldReward is false and getState reports NOT_DOWNLOADED.
     */
    private AppInstallStateTracker stateTracker;
    /**
     * Configured trigger from rewardInfo, or DOWNLOAD when that is absent. Rewards and auto-launch
     * use effectiveRewardTrigger instead, which is this value raised to at least what the
     * tracker's starting state allows.
     */
    private RewardTrigger rewardTrigger;
    private RewardTrigger effectiveRewardTrigger;
    /**
     * Both listeners are built lazily and then reused, so every start and install call gets the
     * same instance.
     */
    private AdDownloadListener downloadListener;
    private InstallManager.InstallCallback installCallback;
    /**
     * Volatile so that a destroy on one thread is seen by download and install callbacks running
     * on another; the state log records the thread name for this reason.
     */
    private volatile boolean destroyed = false;

    // ==================== OPEN 模式延时停留 ====================
    private boolean pendingOpenStay;
    /**
     * Seconds the user must still spend away from the host after a launch. It is reduced on each
     * resume by the whole seconds that passed since the last stop.
     */
    private int openStayRemain;
    /**
     * Wall-clock millis of the last stop while a stay is pending; 0 means there is no away period
     * left to count.
     */
    private long openStayLeaveTime;
    /**
     * Set by the first stop after a stay is armed, so a resume that comes before any stop is
     * ignored.
     */
    private boolean openStayStarted;

    private Button rewardCardButton;

    /**
     * 按需发起的应用启动检测策略
     */
    private DeeplinkDetectStrategy launchDetectStrategy;

    private static final String TAG = "AdDownload";
    /**
     * Required stay in seconds from rewardInfo. At 0 or below, a successful launch moves straight
     * to OPENED.
     */
    private int openStaySecond;

    public DownloadModeHelper(Callback callback) {
        this.callback = callback;
    }

    /**
     * Builds the tracker from the package name (empty when there is no downloadInfo) and the cache
     * path derived from the download URL, and registers this helper as listener before init runs.
     * It must be called before loadConfig, because the effective trigger depends on the state the
     * tracker starts in.
     */
    public void initStateTracker(Context ctx) {
        AxNativeModel model = callback.getModel();

        String packageName = model.downloadInfo != null ? model.downloadInfo.packageName : "";
        String downloadPath = null;
        if (model.downloadInfo != null && model.downloadInfo.url != null) {
            downloadPath = DownloadCache.getTargetPath(ctx, model.downloadInfo.url);
        }

        stateTracker = new AppInstallStateTracker(packageName, downloadPath);
        stateTracker.setListener(this);
        stateTracker.init(ctx);

        // 状态已达到 DOWNLOADED 及以上且数据模型中 filePath 为空时，回填 filePath
        if (model.downloadInfo != null && downloadPath != null
                && stateTracker.getState().code >= AppInstallState.DOWNLOADED.code
                && StringUtils.isEmpty(model.downloadInfo.filePath)) {
            // Backfilling lets hasLocalApk find the cached APK, so a click from NOT_DOWNLOADED or
            // DOWNLOAD_FAILED can install it instead of downloading again.
            model.downloadInfo.filePath = downloadPath;
            LogUtils.d(TAG, "[event=initStateTracker_backfillFilePath]"
                    + "[state=" + stateTracker.getState()
                    + "][filePath=" + downloadPath
                    + "][packageName=" + packageName + "]");
        }

        LogUtils.d(TAG, "[event=initStateTracker_done]"
                + "[state=" + stateTracker.getState()
                + "][downloadPath=" + downloadPath
                + "][filePath=" + (model.downloadInfo != null ? model.downloadInfo.filePath : "null")
                + "][packageName=" + packageName + "]");
    }

    public void loadConfig() {
        AxNativeModel model = callback.getModel();
        if (model.rewardInfo != null) {
            rewardTrigger = model.rewardInfo.rewardTrigger;
            openStaySecond = model.rewardInfo.openStaySecond;
        } else {
            rewardTrigger = RewardTrigger.DOWNLOAD;
            openStaySecond = 0;
        }
        // Computed once here. If initStateTracker has not run yet, the configured trigger is used
        // unchanged.
        effectiveRewardTrigger = computeEffectiveTrigger();
        LogUtils.d(TAG, "rewardTrigger=" + rewardTrigger
                + " effectiveTrigger=" + effectiveRewardTrigger
                + " initState=" + (stateTracker != null ? stateTracker.getState() : "null"));
    }

    /**
     * 根据配置和状态机初始状态，计算实际生效的奖励触发时机。
     * <p>
     * 状态机初始状态为 INSTALLED（或更高）时，奖励只能在 OPEN 时触发，
     * 即使配了 DOWNLOAD 或 INSTALL，也强制提升为 OPEN。
     * </p>
     * <p>
     * 状态机初始状态为 DOWNLOADED 时，奖励只能在 INSTALL 时触发，
     * 配了 DOWNLOAD 时强制提升为 INSTALL。
     * </p>
     */
    private RewardTrigger computeEffectiveTrigger() {
        // Without a tracker there is no starting state to raise the trigger against.
        if (stateTracker == null) {
            return rewardTrigger;
        }
        AppInstallState initState = stateTracker.getState();
        RewardTrigger minTrigger;
        if (initState.code >= AppInstallState.INSTALLED.code) {
            minTrigger = RewardTrigger.OPEN;
        } else if (initState.code >= AppInstallState.DOWNLOADED.code) {
            minTrigger = RewardTrigger.INSTALL;
        } else {
            minTrigger = RewardTrigger.DOWNLOAD;
        }
        // Keeps whichever trigger has the higher value. For example, configured DOWNLOAD with a
        // starting state of DOWNLOADED gives INSTALL, while configured OPEN stays OPEN in every
        // state.
        return rewardTrigger.value >= minTrigger.value ? rewardTrigger : minTrigger;
    }

    public void initViews(Context ctx, ViewGroup rootView) {
        interceptCardButton(ctx, rootView);
    }

    private void interceptCardButton(Context ctx, ViewGroup rootView) {
        // The button is found by resource name; if the layout has no such view, no click or touch
        // handling is installed.
        int buttonId = ResUtils.getId(ctx, "lm_reward_card_button");
        rewardCardButton = rootView.findViewById(buttonId);
        if (rewardCardButton == null) {
            return;
        }

        // 回调为展示策略时，为卡片按钮绑定触屏监听
        if(callback instanceof RewardDisplayStrategy){
            ((RewardDisplayStrategy)callback).bindTouchListener(rewardCardButton);
        }

        // The host is told of the click first, then the action for the current state runs.
        rewardCardButton.setOnClickListener(v -> {
            callback.adCardButtonClick();
            onGuideDownloadClick();
        });
    }

    private AdDownloadListener ensureListener() {
        if (downloadListener == null) {
            downloadListener = new AdDownloadListener() {

                @Override
                public void onDownloadStart(DownloadBean bean) {
                    // Each handler returns early once destroyed or when there is no tracker, so no
                    // transition or reward follows a teardown.
                    if (destroyed || stateTracker == null) return;
                    stateTracker.transitionTo(AppInstallState.DOWNLOADING);
                }

                @Override
                public void onDownloadProgress(DownloadBean bean, int progress, long downloadedBytes, long totalBytes) {
                    if (destroyed) return;
                    RewardVideoReportUtils.reportDownloadProgress(callback.getModel(), progress);
                }

                @Override
                public void onDownloadComplete(DownloadBean bean, String filePath) {
                    if (destroyed || stateTracker == null) return;
                    // A package name from the finished download is passed to the tracker only when
                    // it is non-empty.
                    if (bean != null && bean.packageName != null && !bean.packageName.isEmpty()) {
                        stateTracker.upgradePackageName(bean.packageName);
                    }
                    stateTracker.transitionTo(AppInstallState.DOWNLOADED);
                }

                @Override
                public void onInstallStart(DownloadBean bean) {
                    if (destroyed || stateTracker == null) return;
                    stateTracker.transitionTo(AppInstallState.INSTALLING);
                }

                @Override
                public void onInstallComplete(DownloadBean bean, String packageName) {
                    if (destroyed || stateTracker == null) {
                        LogUtils.w(TAG, "onInstallComplete after destroy, reward may be lost"
                                + " | pkg=" + packageName + " | destroyed=" + destroyed);
                        return;
                    }
                    if (packageName != null && !packageName.isEmpty()) {
                        stateTracker.upgradePackageName(packageName);
                    }
                    stateTracker.transitionTo(AppInstallState.INSTALLED);

                    // Only an OPEN trigger makes a finished install launch the app by itself;
                    // otherwise the app is launched only from a later card click.
                    if (effectiveRewardTrigger == RewardTrigger.OPEN) {
                        launchApp(callback.getHostContext());
                    }
                }

                @Override
                public void onError(DownloadBean bean, int errorCode, String message) {
                    if (destroyed) return;
                    // 错误码 1：用户取消下载弹窗
                    if (errorCode == 1) {
                        callback.onUserCancelDownloadDialog();
                    } else {
                        // Any other code, including install errors reported through this listener,
                        // marks DOWNLOAD_FAILED. The next card click then installs a valid local
                        // APK or starts the download again.
                        LogUtils.e(TAG, "download/install failed: " + message);
                        if (stateTracker != null) {
                            stateTracker.markFailed(AppInstallState.DOWNLOAD_FAILED);
                        }
                        callback.onDownloadFailed();
                    }
                }

                @Override
                public void onCancel(DownloadBean bean) {
                    // 下载取消时保持原状态
                }
            };
        }
        return downloadListener;
    }

    /**
     * Used for installs started from the card, either from a cached APK or as a retry after
     * DOWNLOADED or INSTALL_FAILED. A failure here marks INSTALL_FAILED rather than
     * DOWNLOAD_FAILED, so the next click retries only the install.
     */
    private InstallManager.InstallCallback ensureInstallListener() {
        if (installCallback == null) {
            installCallback = new InstallManager.InstallCallback() {

                @Override
                public void onInstallStart(DownloadBean bean) {
                    if (destroyed || stateTracker == null) return;
                    stateTracker.transitionTo(AppInstallState.INSTALLING);
                }

                @Override
                public void onInstallComplete(DownloadBean bean, String packageName) {
                    if (destroyed || stateTracker == null) {
                        LogUtils.w(TAG, "onInstallComplete after destroy, reward may be lost"
                                + " | pkg=" + packageName + " | destroyed=" + destroyed);
                        return;
                    }
                    if (packageName != null && !packageName.isEmpty()) {
                        stateTracker.upgradePackageName(packageName);
                    }
                    stateTracker.transitionTo(AppInstallState.INSTALLED);

                    if (effectiveRewardTrigger == RewardTrigger.OPEN) {
                        launchApp(callback.getHostContext());
                    }
                }

                @Override
                public void onInstallFailed(DownloadBean bean, String error) {
                    LogUtils.e(TAG, "download/install failed: " + error);
                    if (destroyed) return;
                    if (stateTracker != null) {
                        stateTracker.markFailed(AppInstallState.INSTALL_FAILED);
                    }
                    callback.onDownloadFailed();
                }
            };
        }
        return installCallback;
    }

    // ==================== 引导下载卡片点击逻辑 ====================

    public void onGuideDownloadClick() {
        // The action depends on the tracker's current state, so repeated clicks move the flow
        // forward one step at a time.
        if (stateTracker == null) return;

        AppInstallState current = stateTracker.getState();
        Context ctx = callback.getHostContext();
        AxNativeModel model = callback.getModel();
        DownloadBean bean = model != null ? model.downloadInfo : null;

        LogUtils.d(TAG, "[event=onGuideDownloadClick]"
                + "[state=" + current
                + "][filePath=" + (bean != null ? bean.filePath : "null")
                + "][url=" + (bean != null ? bean.url : "null")
                + "][packageName=" + (bean != null ? bean.packageName : "null") + "]");

        // For example, a click while DOWNLOADING only shows a toast, while a click in INSTALLED or
        // OPENED launches the app again.
        switch (current) {
            case NOT_DOWNLOADED:
            case DOWNLOAD_FAILED:
                // 防呆：本地 APK 文件有效则直接安装
                if (hasLocalApk()) {
                    // Moves to DOWNLOADED first, so the install continues from the same state a
                    // finished download would leave.
                    stateTracker.transitionTo(AppInstallState.DOWNLOADED);
                    AdDownloadManager.getInstance().triggerInstall(ctx, bean, ensureInstallListener());
                    break;
                }
                // The host is notified before the download manager is asked to start.
                callback.startDownload();
                AdDownloadManager.getInstance().startDownload(ctx, bean, ensureListener());
                break;
            case DOWNLOADING:
                showDownloadingToast(ctx);
                break;
            case DOWNLOADED:
            case INSTALL_FAILED:
                // onInstallComplete 回调会将状态流转到 INSTALLED，同时根据奖励模式决定是否拉起应用
                AdDownloadManager.getInstance().triggerInstall(ctx, bean, ensureInstallListener());
                break;
            case INSTALLED:
            case OPENED:
                // 手动拉起应用，奖励由后续状态流转触发
                launchApp(ctx);
                break;
        }
    }

    private void showDownloadingToast(Context ctx) {
        if (ctx == null) return;
        Toast.makeText(ctx, "正在下载", Toast.LENGTH_SHORT).show();
    }

    // ==================== App 启动（策略化） ====================

    /**
     * 拉起应用。
     * <p>
     * 有 Deeplink 信息时走 Deeplink 拉起，失败或没有 Deeplink 时走 packageName 拉起。
     * </p>
     */
    private void launchApp(Context context) {
        AxNativeModel model = callback.getModel();
        if (model == null || context == null) return;

        // 有 Deeplink 信息时走 Deeplink 拉起
        if (model.deepInfo != null && !StringUtils.isEmpty(model.deepInfo.deepUrl)) {
            // Deeplink success goes through onLaunchSuccess; a failed deeplink falls back to
            // launching by package name, so both routes can end in the stay timer or in OPENED.
            AdClickView.DeepLinkCallback deepLinkCallback = new AdClickView.DeepLinkCallback() {
                @Override
                public void onStartDeepLink() {
                    callback.onStartDeepLink();
                }
                @Override
                public void onAskDialog() {}
                @Override
                public void onDeepLinkJumpSuccess(AxNativeModel jumpModel, long start) {
                    onLaunchSuccess();
                }
                @Override
                public void onDeepLinkJumpFail(AxNativeModel jumpModel, String msg) {
                    launchByPackageName(context, model);
                }
            };
            AdClickView.openDeepLink(context, model, deepLinkCallback);
            return;
        }

        // 没有 Deeplink 信息时走 packageName 拉起
        launchByPackageName(context, model);
    }

    /**
     * 通过包名拉起应用
     */
    private void launchByPackageName(Context context, AxNativeModel model) {
        String packageName = model.downloadInfo != null ? model.downloadInfo.packageName : null;
        // With no package name nothing is launched and the state stays as it is.
        if (StringUtils.isEmpty(packageName)) return;

        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                // NEW_TASK is needed because the context may not be an Activity, and starting an
                // activity from a non-Activity context requires it.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // 获取宿主 Activity 用于启动检测
                Activity hostActivity = context instanceof Activity ? (Activity) context : ActivityUtils.getTopActivity();

                context.startActivity(launchIntent);

                // With no live host Activity the launch cannot be checked, so starting the intent
                // is taken as success.
                if (ActivityUtils.isActivityAlive(hostActivity)) {
                    // 复用 DeeplinkDetectStrategy 检测目标应用是否真正拉起，成功后走 onLaunchSuccess()
                    startLaunchDetection(hostActivity);
                } else {
                    // 无可用 Activity 无法检测时，直接走成功逻辑
                    onLaunchSuccess();
                }
            } else {
                // An app without a launcher entry is not started and the state does not advance.
                LogUtils.w(TAG, "launchByPackageName: no launch intent for " + packageName);
            }
        } catch (Exception e) {
            // Any exception from the package manager or startActivity is only logged, and the
            // state stays unchanged.
            LogUtils.e(TAG, "launchByPackageName failed: " + packageName, e);
        }
    }

    /**
     * 检测应用启动结果，复用 DeeplinkDetectStrategy。
     * <p>
     * 检测成功走 onLaunchSuccess()；检测失败仅记录日志。
     * </p>
     */
    private void startLaunchDetection(Activity hostActivity) {
        // Stops any detection still running from an earlier launch before replacing it.
        if (launchDetectStrategy != null) {
            launchDetectStrategy.stopDetection();
        }
        DeeplinkConfig config = DeeplinkConfig.fromGlobalConfig();
        launchDetectStrategy = DeeplinkStrategyFactory.createDetectStrategy(config.getDetectType());

        launchDetectStrategy.startDetection(hostActivity, "", config, new DeeplinkDetectStrategy.DetectCallback() {
            @Override
            public void onSuccess(long stayTime) {
                LogUtils.d(TAG, "launchDetect onSuccess, stayTime=" + stayTime);
                // Cleared on both outcomes, so a later launch does not try to stop a detection
                // that has already finished.
                launchDetectStrategy = null;
                // 应用拉起成功，走统一成功逻辑（根据 openStaySecond 决定是否延时，否则直接 OPENED）
                onLaunchSuccess();
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtils.w(TAG, "launchDetect onFailure: " + errorMsg);
                launchDetectStrategy = null;
                // 应用拉起失败，不做额外处理
            }

            @Override
            public void onAskDialog() {
            }
        });
    }

    /**
     * 拉起成功后的统一处理：根据 openStaySecond 决定是否延时流转到 OPENED
     * <p>
     * Deeplink 拉起成功、包名拉起检测成功及无法检测时的兜底共用此方法。
     * </p>
     */
    void onLaunchSuccess() {
        // With openStaySecond 5, a success only arms a pending 5-second stay, and OPENED follows
        // once the time spent away adds up to 5 seconds. With 0, OPENED is reached at once.
        if (openStaySecond > 0) {
            pendingOpenStay = true;
            openStayRemain = openStaySecond;
        } else {
            if (stateTracker != null) {
                stateTracker.transitionTo(AppInstallState.OPENED);
            }
        }
    }

    // ==================== OPEN 模式延时停留 ====================

    public void onActivityStop() {
        // Counts only while a stay is pending; each stop restarts the away clock.
        if (!pendingOpenStay) return;
        openStayLeaveTime = System.currentTimeMillis();
        openStayStarted = true;
        LogUtils.i(TAG, "openStay timing started, remain=" + openStayRemain + "s");
    }

    public void onActivityResume() {
        if (!openStayStarted || openStayLeaveTime == 0) return;

        long now = System.currentTimeMillis();
        // Whole seconds only, so 2.9 s counts as 2. For example, remain 5, away 3.4 s then 2.1 s
        // gives 5 − 3 − 2 = 0, which triggers OPENED.
        int stayed = (int) ((now - openStayLeaveTime) / 1000);
        // Zeroed so that a second resume without a new stop subtracts nothing.
        openStayLeaveTime = 0;
        openStayRemain -= stayed;
        LogUtils.i(TAG, "openStay resume, stayed=" + stayed + "s, remain=" + openStayRemain + "s");

        if (openStayRemain <= 0) {
            pendingOpenStay = false;
            openStayStarted = false;
            openStayRemain = 0;
            if (stateTracker != null) {
                stateTracker.transitionTo(AppInstallState.OPENED);
            }
        }
    }

    // ==================== INSTALLING 状态重查 ====================

    public void recheckInstallingState(Context ctx) {
        if (stateTracker == null) return;
        if (stateTracker.getState() != AppInstallState.INSTALLING) return;
        AxNativeModel model = callback.getModel();
        String packageName = model != null && model.downloadInfo != null ? model.downloadInfo.packageName : null;
        // Only an INSTALLING state is rechecked. If the package is not installed by then, the
        // state reverts to INSTALL_FAILED so a click can retry the install; a null context skips
        // the check.
        if (ctx != null && !AppInstallStateTracker.isAppInstalled(ctx, packageName)) {
            LogUtils.d(TAG, "[event=recheckInstallingState][result=revertToInstallFailed]"
                    + "[packageName=" + packageName + "]");
            stateTracker.markFailed(AppInstallState.INSTALL_FAILED);
        }
    }

    // ==================== StateChangeListener ====================

    @Override
    public void onStateChanged(AppInstallState oldState, AppInstallState newState) {
        AxNativeModel model = callback.getModel();
        // The install key serves as a trace id in logs; without downloadInfo the literal text
        // unknown is used.
        String traceId = model != null && model.downloadInfo != null ? model.downloadInfo.getInstallKey() : "unknown";
        LogUtils.d(TAG, "[traceId=" + traceId + "][event=stateChanged]"
                + "[old=" + oldState + "][new=" + newState
                + "][effectiveTrigger=" + effectiveRewardTrigger
                + "][thread=" + Thread.currentThread().getName() + "]");

        RewardVideoReportUtils.reportStateChange(model, oldState, newState);

        // The reward callback is invoked on each change after which the tracker judges the
        // effective trigger met.
        if (shouldReward()) {
            LogUtils.d(TAG, "[traceId=" + traceId + "][event=rewardTriggered]"
                    + "[trigger=" + effectiveRewardTrigger
                    + "][state=" + newState
                    + "][thread=" + Thread.currentThread().getName() + "]");
            callback.onDownloadRewardEarned();
        }
    }

    // ==================== 公开查询方法 ====================

    public AppInstallState getState() {
        // Before initStateTracker or after destroy this reports NOT_DOWNLOADED.
        return stateTracker != null ? stateTracker.getState() : AppInstallState.NOT_DOWNLOADED;
    }

    public boolean shouldReward() {
        // The tracker judges the effective trigger, not the configured one.
        return stateTracker != null && stateTracker.shouldReward(effectiveRewardTrigger);
    }

    public RewardTrigger getEffectiveRewardTrigger() {
        return effectiveRewardTrigger;
    }

    public void recheckInstallState(Context ctx) {
        if (stateTracker != null) {
            // Unlike recheckInstallingState, the whole check is left to the tracker.
            stateTracker.recheckInstallState(ctx);
        }
    }

    // ==================== 防呆工具 ====================

    private boolean hasLocalApk() {
        AxNativeModel model = callback.getModel();
        // True only when the model has a file path, a host context exists and the cache validates
        // the APK at that path. The existence flag is logged only to help diagnose an invalid
        // file.
        if (model == null || model.downloadInfo == null || StringUtils.isEmpty(model.downloadInfo.filePath)) {
            return false;
        }
        Context ctx = callback.getHostContext();
        if (ctx == null) return false;
        boolean valid = DownloadCache.validateApk(ctx, model.downloadInfo.filePath);
        if (!valid) {
            LogUtils.d(TAG, "[event=hasLocalApk][result=invalid]"
                    + "[filePath=" + model.downloadInfo.filePath
                    + "][exists=" + new File(model.downloadInfo.filePath).exists() + "]");
        }
        return valid;
    }

    // ==================== 生命周期清理 ====================

    public void destroy() {
        // Set first, so callbacks that arrive during or after cleanup return early.
        destroyed = true;
        // 取消下载（如果正在下载中）
        AxNativeModel model = callback.getModel();
        if (model != null && model.downloadInfo != null) {
            // The download is cancelled by URL whatever the current state is.
            AdDownloadManager.getInstance().cancelDownload(model.downloadInfo.url);
        }
        if (stateTracker != null) {
            // The listener is cleared before the tracker is dropped, so no further state change
            // reaches onStateChanged or the reward callback.
            stateTracker.setListener(null);
            stateTracker = null;
        }
        if (launchDetectStrategy != null) {
            launchDetectStrategy.stopDetection();
            launchDetectStrategy = null;
        }
        // Resetting the stay fields keeps a late stop or resume from arming or finishing a stay.
        pendingOpenStay = false;
        openStayStarted = false;
        openStayLeaveTime = 0;
        openStayRemain = 0;
        rewardCardButton = null;
    }
}
