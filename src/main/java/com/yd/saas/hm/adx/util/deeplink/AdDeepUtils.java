/*
 * Launches an ad's deep link on the UI thread, watches whether the target app opened, and reports
 * the first outcome of each run through the callback and AdxReportUtils. open replaces any earlier
 * run with the same requestId in ACTIVE_MAP, and the constructor picks a detect and a launch
 * strategy from DeeplinkConfig and then runs executeDeeplink. The detect strategy's callbacks feed
 * successOnce and failOnce, which share the finished flag, so only the first result is delivered.
 * A delayed cleanup, armed once per instance, stops detection, drops the map entry, and reports
 * INCONCLUSIVE if no result was reported by then.
 */
package com.yd.saas.hm.adx.util.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.yd.saas.hm.adx.contract.DeepFailReason;
import com.yd.saas.hm.adx.core.AxLoader;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.bridge.AdInfoBridge;
import com.yd.saas.hm.adx.sdk.bridge.ThreadBridge;
import com.yd.saas.hm.adx.util.AdxReportUtils;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.view.AdClickView;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.utils.ActivityUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 深度链接工具类
 * <p>
 * 支持：
 * - 多检测策略（生命周期、轮询、厂商适配、组合）
 * - 统一统计：上报开始、询问框、成功、失败事件
 * - 扩展点：通过DeeplinkConfig/dims提供功能开关与策略选择
 */
public class AdDeepUtils {

    private static final String TAG = "AdDeepUtils";

    // ========== 静态管理 ==========
    private static final Map<String, AdDeepUtils> ACTIVE_MAP = new ConcurrentHashMap<>();

    // ========== 基础字段 ==========
    private final Context context;
    private final AxNativeModel data;
    /**
     * Copied from data.requestId; it is the key in ACTIVE_MAP and part of the cleanup task tag.
     */
    private final String requestId;
    private final AdClickView.DeepLinkCallback deepLinkCallback;
    private final DeeplinkConfig config;

    // ========== 保证一次性上报 ==========
    private final AtomicBoolean finished = new AtomicBoolean(false);

    // ========== Activity引用 ==========
    private Activity bindActivity;
    
    // ========== 是否走了 fallback 启动（用于上报维度） ==========
    private volatile boolean fallbackLaunched = false;

    // ========== 策略 ==========
    private DeeplinkDetectStrategy detectStrategy;
    /**
     * Set in initStrategies; buildDims tolerates null here by writing an empty launchType.
     */
    private DeeplinkLaunchStrategy launchStrategy;
    /**
     * Built on the first getAdInfo call and reused for every later report of this run.
     */
    private VelmeraAdInfo adInfo;

    // ========== 清理任务 ==========
    private Runnable forceRemoveRunnable;

    // ============================================================
    // 公开 API
    // ============================================================

    /**
     * 启动深度链接（使用全局配置）
     *
     * @param context          上下文
     * @param data             广告数据
     * @param deepLinkCallback 回调
     */
    public static void open(Context context,
                            AxNativeModel data,
                            AdClickView.DeepLinkCallback deepLinkCallback) {
        // The config is built from the global configuration only, so every ad gets the same
        // settings.
        DeeplinkConfig config = DeeplinkConfig.fromAdData(data);
        open(context, data, deepLinkCallback, config);
    }

    /**
     * 启动深度链接（使用指定配置）
     *
     * @param context            上下文
     * @param data               广告数据
     * @param deepLinkCallback   回调
     * @param config             深度链接配置
     */
    public static void open(Context context,
                            AxNativeModel data,
                            AdClickView.DeepLinkCallback deepLinkCallback,
                            DeeplinkConfig config) {
        // Strategy setup, the launch in the constructor and the map update all run on the UI
        // thread; a non-Activity context is swapped for the application context before it is
        // stored.
        ThreadBridge.runOnUiThread("", () -> {
            // 清理同一广告之前的任务
            AdDeepUtils old = ACTIVE_MAP.remove(data.requestId);
            // Cleaning up a previous run stops its detection and, if it had no result yet, reports
            // it as INCONCLUSIVE.
            if (old != null) old.cleanup();

            // 创建新实例并启动
            AdDeepUtils deepUtils = new AdDeepUtils(
                    context instanceof Activity ? context : context.getApplicationContext(),
                    data,
                    deepLinkCallback,
                    config
            );

            // The entry is stored only after the constructor has run executeDeeplink, so a run
            // that fails synchronously stays registered until its delayed cleanup removes it.
            ACTIVE_MAP.put(data.requestId, deepUtils);
        });
    }

    // ============================================================
    // 构造和初始化
    // ============================================================

    private AdDeepUtils(Context context,
                        AxNativeModel data,
                        AdClickView.DeepLinkCallback deepLinkCallback,
                        DeeplinkConfig config) {
        this.context = context;
        this.data = data;
        this.requestId = data.requestId;
        this.deepLinkCallback = deepLinkCallback;
        this.config = config;

        // Strategies must exist before executeDeeplink, which calls startDetection and
        // launchStrategy.launch and builds dims from the launch strategy's name.
        initStrategies();
        executeDeeplink();
    }

    /**
     * 初始化策略
     */
    private void initStrategies() {
        // 初始化检测策略
        detectStrategy = DeeplinkStrategyFactory.createDetectStrategy(config.getDetectType());
        LogUtils.d(TAG, "Detect strategy: " + detectStrategy.getClass().getSimpleName());

        // 初始化启动策略
        launchStrategy = DeeplinkStrategyFactory.createLaunchStrategy(config);
        LogUtils.d(TAG, "Launch strategy: " + launchStrategy.getName());
    }

    /**
     * 执行深度链接
     */
    private void executeDeeplink() {
        // 1. 校验深度链接URL
        if (data.deepInfo == null || StringUtils.isEmpty(data.deepInfo.deepUrl)) {
            // Fails before any launch; buildDims applies the same check, so the scheme dim is left
            // out of this report.
            failOnce(DeepFailReason.NO_DEEPLINK, "deepInfo is null");
            return;
        }

        String deepUrl = data.deepInfo.deepUrl;

        try {
            // 2. 校验Scheme白名单（可选）
            if (config.isSchemeWhitelistEnabled() 
                    && !DeeplinkSchemeValidator.isValidScheme(deepUrl, config.getSchemeWhitelist())) {
                // The validator allows unknown schemes that contain "://", so in practice a URL
                // fails here only if it lacks "://" and matches no whitelist entry.
                failOnce(DeepFailReason.INVALID_SCHEME, "Invalid scheme: " + deepUrl);
                return;
            }

            // 3. 构建Intent
            Intent intent = buildIntent(deepUrl);

            // 4. 获取Activity
            Activity activity = context instanceof Activity ? (Activity) context : ActivityUtils.getTopActivity();
            // Without a live activity the failure is reported first and the launch is still
            // attempted with the stored context; FLAG_ACTIVITY_NEW_TASK from buildIntent is what
            // lets a non-Activity context start it. No detection runs on this path.
            if (!ActivityUtils.isActivityAlive(activity)) {
                failOnce(DeepFailReason.NO_ACTIVITY, "activity is not alive");
                // 上报失败后仍尝试用 Context 直接启动
                try{
                    context.startActivity(intent);
                }catch (Exception e){
                    LogUtils.e(TAG, e);
                }
                return;
            }

            // Handed to the detect strategy; cleanup clears it.
            bindActivity = activity;

            // 5. 启动检测
            startDetection(deepUrl);

            // 6. 上报开始
            AdxReportUtils.adDeepStart(getAdInfo(), buildDims(false));

            // 7. 设置延迟清理
            scheduleDelayedCleanup();

            // 8. 执行启动
            boolean launched = launchStrategy.launch(activity, intent);
            // A false return from the strategy falls back to a plain startActivity. Detection, the
            // start report and the cleanup timer are all in place before either launch, so a
            // launch that throws still gets cleaned up later.
            if (!launched) {
                LogUtils.d(TAG, "Launch strategy failed, fallback to startActivity");
                fallbackLaunched = true;
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, e);
            // Taken when no app handles the URL and the exception reaches here, from either the
            // strategy or the fallback start.
            failOnce(DeepFailReason.APP_NOT_INSTALLED, e.getMessage());
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            // LAUNCH_FAILED when the exception came after switching to the fallback start,
            // LAUNCH_EXCEPTION otherwise, for example when it comes from the strategy or from
            // building the intent.
            int reason = fallbackLaunched ? DeepFailReason.LAUNCH_FAILED : DeepFailReason.LAUNCH_EXCEPTION;
            failOnce(reason, e.getMessage());
        }
    }

    // ============================================================
    // Intent构建
    // ============================================================

    /**
     * 构建深度链接Intent
     */
    private Intent buildIntent(String deepUrl) {
        // 基础Intent
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepUrl));
        // NEW_TASK with CLEAR_TASK starts the target in a fresh task and clears any task it would
        // otherwise join; NEW_TASK is also what allows the context-only start in executeDeeplink.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // 添加Referrer（可选）
        String referrer = config.getReferrer();
        if (!TextUtils.isEmpty(referrer) && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + referrer));
        }

        return intent;
    }

    // ============================================================
    // 检测管理
    // ============================================================

    /**
     * 开始检测
     */
    private void startDetection(String deepUrl) {
        // Bridges detection results into the once-only outcome methods; any result that arrives
        // after an outcome is already set is dropped by the finished flag.
        detectStrategy.startDetection(bindActivity, deepUrl, config, new DeeplinkDetectStrategy.DetectCallback() {
            @Override
            public void onSuccess(long stayTime) {
                // stayTime from the strategy is passed unchanged to both the callback and the
                // success report.
                successOnce(stayTime);
            }

            @Override
            public void onFailure(String errorMsg) {
                // 将检测错误码转换为失败原因
                failOnce(DeepFailReason.fromDetectCode(errorMsg), errorMsg);
            }

            @Override
            public void onAskDialog() {
                // Ask-dialog notices are forwarded and reported every time they arrive until an
                // outcome is set, and are ignored after that.
                if (!finished.get()) {
                    deepLinkCallback.onAskDialog();
                    // 上报askDialog事件
                    AdxReportUtils.adDeepAskDialog(getAdInfo(), buildDims(false));
                }
            }
        });
    }

    // ============================================================
    // 结果处理
    // ============================================================

    /**
     * 成功处理（保证只调用一次）
     */
    private void successOnce(long stayTime) {
        // 原子性地设置成功状态，确保只回调一次
        if (!finished.compareAndSet(false, true)) return;

        // 通知回调
        deepLinkCallback.onDeepLinkJumpSuccess(data, stayTime);

        // 上报成功
        AdxReportUtils.adDeep(getAdInfo(), stayTime, buildDims(true));

        // 调度延迟清理
        scheduleDelayedCleanup();
    }

    /**
     * 失败处理（保证只调用一次）
     * @param failReason 失败原因
     * @param msg 错误描述信息
     */
    private void failOnce(int failReason, String msg) {
        // 原子性地设置完成状态，确保只回调一次
        if (!finished.compareAndSet(false, true)) return;

        // 通知回调
        deepLinkCallback.onDeepLinkJumpFail(data, msg);

        // 上报失败
        AdxReportUtils.adDeepFail(getAdInfo(), failReason, msg, buildDims(false));

        // 调度延迟清理
        scheduleDelayedCleanup();
    }

    /**
     * 延迟清理（保证资源一定被清理）
     */
    private void scheduleDelayedCleanup() {
        // 只调度一次清理任务
        if (forceRemoveRunnable != null) return;

        // The first call, from executeDeeplink or from an early failOnce, arms the timer; later
        // calls return early. So cleanup fires maxKeepTime after the start (60000 ms by default),
        // not after the result.
        forceRemoveRunnable = this::cleanup;
        ThreadBridge.runOnUiThreadDelayed("deeplink_cleanup_" + requestId,
                forceRemoveRunnable, config.getMaxKeepTime());
    }

    /**
     * 清理资源
     */
    private synchronized void cleanup() {
        // Reached from the timer and from open replacing an old run. It is synchronized and
        // wrapped so that an exception from a strategy stop is only logged.
        try {
            // 在清理前，直接 CAS 设置状态并触发上报
            if (finished.compareAndSet(false, true)) {
                // 清理时仍无结果，按无法判定上报失败
                AdxReportUtils.adDeepFail(getAdInfo(), DeepFailReason.INCONCLUSIVE, "inconclusive", buildDims(false));
            }

            // 取消延迟清理任务
            if (forceRemoveRunnable != null) {
                // Cancels the pending timer when open triggers cleanup early; when the timer
                // itself runs, the removal finds nothing left to cancel.
                ThreadBridge.getMainHandler().removeCallbacks(forceRemoveRunnable);
                forceRemoveRunnable = null;
            }

            // 停止检测策略
            if (detectStrategy != null) {
                detectStrategy.stopDetection();
            }

            // 从管理Map中移除
            AdDeepUtils current = ACTIVE_MAP.get(requestId);
            // Removes the entry only if it still points to this instance, so a newer run
            // registered by open under the same requestId is kept.
            if (current == this) {
                ACTIVE_MAP.remove(requestId);
            }

            // 清空引用
            bindActivity = null;

        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 构建统计维度
     */
    private Map<String, Object> buildDims(boolean launched) {
        Map<String, Object> dims = new HashMap<>();
        dims.put("launchType", launchStrategy != null ? launchStrategy.getName() : "");
        dims.put("detectType", config.getDetectType());
        dims.put("vendorAdapt", config.isVendorAdaptEnabled());
        dims.put("fallback", fallbackLaunched);
        if (data.deepInfo != null && !StringUtils.isEmpty(data.deepInfo.deepUrl)) {
            dims.put("scheme", parseScheme(data.deepInfo.deepUrl));
        }
        return dims;
    }

    // ============================================================
    // 工具方法
    // ============================================================

    private static String parseScheme(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Gives an empty string when the URL has no scheme or cannot be parsed.
            return scheme == null ? "" : scheme;
        } catch (Exception e) {
            return "";
        }
    }

    // ============================================================
    // 广告信息
    // ============================================================

    public VelmeraAdInfo getAdInfo() {
        // Created once and then reused, so every report of the run carries the timestamp of the
        // first report; fixed placeholder values fill the remaining fields.
        if (adInfo == null) {
            adInfo = AdInfoBridge.create(
                    AxLoader.convertAdFormat(data.adFormatEnum),
                    data.adUnitId,
                    data.requestId,
                    data.price,
                    0.0,
                    "", "",
                    "",
                    System.currentTimeMillis());
        }
        return adInfo;
    }
}
