/*
 * Runs ad APK downloads from an optional confirmation dialog through download, APK validation and
 * installation, keying each job by the MD5 of its URL. startDownload puts a sentinel DownloadTask
 * into activeTasks, so a repeat call for the same URL is dropped. executeDownload then either
 * reuses a cached APK or swaps the sentinel for a real task and hands it to the internal or system
 * strategy. Strategy callbacks drive the notification, monitoring URL reports, listener events and
 * the install step. A failed internal download is retried once through the system strategy and
 * then falls back to the browser, and every listener call is delivered on the main thread through
 * dispatchOnMain.
 */
package com.yd.saas.hm.adx.core.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.yd.saas.hm.adx.model.DownloadBean;
import com.yd.saas.hm.adx.util.AXAdUtil;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.MD5Utils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.http.LMHttpUtil;
import com.yd.saas.hm.adx.util.pkg.AxNotification;
import com.yd.saas.hm.adx.view.dialog.AdDownloadDialog;
import com.yd.saas.hm.adx.view.dialog.AxConfirmDialogSZXD;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AdDownloadManager {

    private static final String TAG = "AdDownload";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built manager.
     */
    private static volatile AdDownloadManager instance;

    /**
     * One entry per URL hash: a sentinel, then the real task, then possibly a fallback task. An
     * entry is removed on cancelDownload, dialog cancel, a failed replace, final download failure,
     * or install success or failure.
     */
    private final ConcurrentHashMap<String, DownloadTask> activeTasks = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper so dispatchOnMain can post listener callbacks from strategy or
     * install threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InternalDownloadStrategy internalStrategy = new InternalDownloadStrategy();
    private final SystemDownloadStrategy systemStrategy = new SystemDownloadStrategy();

    private AdDownloadManager() {}

    /**
     * The first null check skips locking once the instance exists, and the second stops two racing
     * threads from each creating one.
     */
    public static AdDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AdDownloadManager.class) {
                if (instance == null) {
                    instance = new AdDownloadManager();
                }
            }
        }
        return instance;
    }


    // ===== 主流程 =====

    public void startDownload(final Context context, final DownloadBean bean, final AdDownloadListener listener) {
        // With a null bean the listener still receives onError with a null bean and code 2, the
        // same code used for download failures.
        if (bean == null || StringUtils.isEmpty(bean.url)) {
            LogUtils.e(TAG, "startDownload: bean or url is null");
            if (listener != null) {
                dispatchOnMain(() -> listener.onError(bean, 2, "DownloadBean or URL is null"));
            }
            return;
        }

        // The same URL always gives the same id, so deduplication, cancelDownload and the
        // notification id all work per URL.
        String downloadId = MD5Utils.getMD5str(bean.url);

        // 创建哨兵 task 占位（防止 showConfirmDialog 期间重复触发）
        DownloadTask sentinel = new DownloadTask(downloadId, bean, listener);
        // putIfAbsent is atomic, so only the first caller for a URL proceeds, and a duplicate
        // caller's listener gets no callback at all.
        if (activeTasks.putIfAbsent(downloadId, sentinel) != null) {
            sentinel.traceW("startDownload_dedup", "url=" + bean.url);
            return;
        }
        // The sentinel is created even when no dialog is shown, so executeDownload can always
        // expect an entry to replace.
        sentinel.trace("startDownload", "url=" + bean.url);

        // With confirmation on, executeDownload runs only from the dialog's confirm runnable, and
        // a dialog cancel removes the sentinel instead.
        if (bean.showDownloadConfirm) {
            showConfirmDialog(context, bean, () -> executeDownload(context, bean, listener, downloadId));
        } else {
            executeDownload(context, bean, listener, downloadId);
        }
    }

    /**
     * Cancellation is by URL, hashed the same way as in startDownload, so a URL that was never
     * started is a no-op.
     */
    public void cancelDownload(String url) {
        if (url == null) return;
        String downloadId = MD5Utils.getMD5str(url);
        // Removing the entry first lets a new startDownload for the URL proceed right away, while
        // the cancelled flag makes any late strategy callbacks return early.
        DownloadTask task = activeTasks.remove(downloadId);
        if (task != null) {
            // Also read by executeDownload: a sentinel marked cancelled while the dialog was open
            // makes the later replace abort the download.
            task.cancelled = true;
            task.trace("cancelled", null);

            // 停止策略（fallback task 走的是 system 下载）
            (task.isFallback ? systemStrategy : getStrategy(task.bean.downloadMode)).cancel(task);

            // 通知 InstallManager 清理安装任务
            InstallManager im = InstallManager.getInstanceOrNull();
            // getInstanceOrNull avoids creating an InstallManager just to cancel, since none
            // exists if no install ever started.
            if (im != null) im.cancelByInstallKey(task.getInstallKey());

            if (task.notification != null) {
                task.notification.removeNotification();
            }
            // The listener gets onCancel only when a task was actually found in the map.
            if (task.listener != null) {
                dispatchOnMain(() -> task.listener.onCancel(task.bean));
            }
        }
    }

    /**
     * 手动触发安装
     */
    public void triggerInstall(Context context, DownloadBean bean) {
        // Same as the three-argument form, with no install callback.
        triggerInstall(context, bean, null);
    }

    /**
     * 手动触发安装（带回调）
     * <p>
     * 内部使用 applicationContext 执行安装。
     */
    public void triggerInstall(Context context, DownloadBean bean, InstallManager.InstallCallback callback) {
        // filePath is set by executeDownload (cache hit or target path), so calling this before a
        // download has run aborts with only a log line and no callback.
        if (bean == null || StringUtils.isEmpty(bean.filePath)) {
            LogUtils.e(TAG, "[event=triggerInstall_abort][reason=" + (bean == null ? "bean_null" : "filePath_empty")
                    + "][url=" + (bean != null ? bean.url : "null")
                    + "][packageName=" + (bean != null ? bean.packageName : "null") + "]");
            return;
        }
        LogUtils.d(TAG, "[event=triggerInstall][filePath=" + bean.filePath + "][url=" + bean.url + "][packageName=" + bean.packageName + "]");
        // Start-install monitoring URLs are reported here as well as in the automatic paths, so a
        // manual install after an automatic one reports them again.
        reportUrls(bean.startInstallUrl);

        // context must be non-null, and the application context is used so the install does not
        // hold an Activity.
        Context appContext = context.getApplicationContext();
        InstallManager.getInstance(appContext).install(appContext, bean, callback);
    }

    // ===== 内部方法 =====

    private void executeDownload(Context context, DownloadBean bean, AdDownloadListener listener, String downloadId) {
        // 统一使用 application context
        Context appContext = context.getApplicationContext();

        // 1. 检查缓存
        String cachedPath = DownloadCache.getCachedApk(appContext, bean.url);
        // On a cache hit no strategy runs, so the listener never gets onDownloadStart or progress
        // and no notification is created.
        if (cachedPath != null) {
            // filePath is set before the cancellation check below, so a cancelled job still leaves
            // the cached path on the bean.
            bean.filePath = cachedPath;
            backfillPackageName(appContext, bean, cachedPath);
            // trace 更新（task 还在 map 里；不在则已在确认框期间被取消）
            DownloadTask cacheTask = activeTasks.get(downloadId);
            // A missing entry means cancelDownload or the dialog's cancel removed the sentinel
            // while the dialog was showing.
            if (cacheTask == null) return;
            cacheTask.trace("hitCache", "path=" + cachedPath);
            reportUrls(bean.finishDownloadUrlList);
            if (listener != null) {
                dispatchOnMain(() -> listener.onDownloadComplete(bean, cachedPath));
            }
            reportUrls(bean.startInstallUrl);
            // The sentinel stays in activeTasks until the install callback reaches a terminal
            // state, which blocks repeat starts for this URL during installation.
            InstallManager.getInstance(appContext).install(appContext, bean, buildInstallCallback(bean, listener, downloadId));
            return;
        }

        // 2. 创建 task
        String targetPath = DownloadCache.getTargetPath(appContext, bean.url);
        // Set to the intended path now; onComplete later overwrites it with the path the strategy
        // actually reports.
        bean.filePath = targetPath;

        DownloadTask task = new DownloadTask(downloadId, bean, listener);
        // The sentinel is gone when cancelDownload ran while the confirm dialog was showing.
        DownloadTask oldSentinel = activeTasks.replace(downloadId, task);
        if (oldSentinel == null || oldSentinel.cancelled) {
            task.cancelled = true;
            task.traceW("cancelled_inherited", "sentinel was cancelled before download started");
            // Two-argument remove deletes only if the map still holds this task, leaving a newer
            // task for the same URL untouched.
            activeTasks.remove(downloadId, task);
            return;
        }

        reportUrls(bean.startDownloadUrlList);
        // A toast is shown after the start-download URLs are reported and before the strategy
        // starts.
        AXAdUtil.showToast(appContext, "\u6b63\u5728\u51c6\u5907\u4e0b\u8f7d\u5e94\u7528...");

        // 3. 选择策略并启动下载（用 application context）
        DownloadStrategy strategy = getStrategy(bean.downloadMode);
        // Every strategy path reports back through the same callback, so cache, fallback and
        // failure handling live here in one place.
        strategy.start(appContext, task, targetPath, buildInternalCallback(appContext));
    }

    /**
     * 构建策略内部回调（统一处理 internal/system 两条路径）
     * <p>
     * APK 校验失败与下载失败统一交给 handleDownloadFailure()。
     */
    private DownloadStrategy.InternalCallback buildInternalCallback(final Context appContext) {
        return new DownloadStrategy.InternalCallback() {
            @Override
            public void onStart(DownloadTask task) {
                if (task.cancelled) return;
                // A fallback task keeps the bean's downloadMode of 1, so it is also labelled
                // internal and gets a notification even though it runs on the system strategy.
                String mode = task.bean.downloadMode == 1 ? "internal" : "system";
                task.trace(mode + "DownloadStart", null);

                if (task.bean.downloadMode == 1) {
                    createNotification(appContext, task);
                }
                if (task.listener != null) {
                    dispatchOnMain(() -> task.listener.onDownloadStart(task.bean));
                }
            }

            @Override
            public void onProgress(DownloadTask task, int progress, long downloaded, long total) {
                // Progress from a cancelled or superseded task is dropped before it can touch the
                // notification or the listener.
                if (task.cancelled) return;
                updateNotification(task, progress, downloaded, total);
                if (task.listener != null) {
                    dispatchOnMain(() -> task.listener.onDownloadProgress(task.bean, progress, downloaded, total));
                }
            }

            @Override
            public void onComplete(DownloadTask task, String filePath) {
                // This check keeps a task that was cancelled or replaced by a fallback from
                // installing.
                if (task.cancelled) return;
                task.bean.filePath = filePath;
                // The notification is marked finished before validation, and a validation failure
                // goes on to the same failure path as a network error.
                completeNotification(task);

                // APK 完整性校验
                if (!DownloadCache.validateApk(appContext, filePath)) {
                    task.traceE("downloadComplete_validateFailed", "path=" + filePath);
                    handleDownloadFailure(task, appContext, new Exception("APK validation failed after download"));
                    return;
                }
                reportUrls(task.bean.finishDownloadUrlList);

                // The package name is filled in before the listener and the install callback see
                // the bean, so both carry it and the install key is already upgraded.
                backfillPackageName(appContext, task.bean, filePath);
                task.trace("downloadComplete", "path=" + filePath);

                if (task.listener != null) {
                    dispatchOnMain(() -> task.listener.onDownloadComplete(task.bean, filePath));
                }
                reportUrls(task.bean.startInstallUrl);

                InstallManager.getInstance(appContext).install(appContext, task.bean,
                        buildInstallCallback(task.bean, task.listener, task.downloadId));
            }

            @Override
            public void onError(DownloadTask task, Exception error) {
                if (task.cancelled) return;
                handleDownloadFailure(task, appContext, error);
            }
        };
    }

    /**
     * 下载失败处理：
     * - internal 首次失败 → 旧 task 设 cancelled=true，创建新 task（isFallback=true）走 system 下载
     * - 其他：浏览器兜底 + 错误回调 + removeNotification + 移除 task
     */
    private void handleDownloadFailure(DownloadTask task, Context appContext, Exception error) {
        // A null error is logged and reported as "unknown".
        task.traceE("downloadFailed", error != null ? error.getMessage() : "unknown");

        // internal 失败 → system fallback（只尝试一次）
        if (task.bean.downloadMode == 1
                && !task.isFallback
                && task.fallbackAttempted.compareAndSet(false, true)) {
            // Marking the old task cancelled makes any further callbacks from the internal
            // strategy return early.
            task.cancelled = true;
            task.traceW("fallbackToSystem", "old task cancelled");

            // 旧 task 取消后，创建新 task（isFallback=true）
            DownloadTask fallbackTask = new DownloadTask(task.downloadId, task.bean, task.listener);
            fallbackTask.isFallback = true;
            // An unconditional put replaces the failed task, so cancelDownload finds the fallback
            // task under the same id.
            activeTasks.put(task.downloadId, fallbackTask);
            fallbackTask.trace("fallbackToSystem", "new fallback task created, isFallback=true");

            String targetPath = DownloadCache.getTargetPath(appContext, task.bean.url);
            systemStrategy.start(appContext, fallbackTask, targetPath, buildInternalCallback(appContext));
            return;
        }


        // 其他情况：最终失败
        openBrowserFallback(appContext, task.bean.url);
        if (task.listener != null) {
            dispatchOnMain(() -> task.listener.onError(task.bean,
                    2, error != null ? error.getMessage() : "unknown"));
        }
        if (task.notification != null) {
            task.notification.removeNotification();
        }
        task.trace("taskRemoved", "reason=finalFailure");
        activeTasks.remove(task.downloadId);
    }

    /**
     * 补填 packageName（仅当原 packageName 空且能从文件解析出）
     * <p>
     * 直接修改 DownloadBean，保证后续 AdDownloadListener 回调上抛的 bean 也带 packageName。
     */
    private void backfillPackageName(Context context, DownloadBean bean, String filePath) {
        // A package name already on the bean is never overwritten.
        if (!StringUtils.isEmpty(bean.packageName)) return;
        String extracted = DownloadCache.extractPackageName(context, filePath);
        if (!StringUtils.isEmpty(extracted)) {
            bean.packageName = extracted;
            // 升级安装 key，日志打印旧 key 便于追踪
            String oldKey = bean.upgradeInstallKey();
            LogUtils.d(TAG, "[traceId=" + bean.getInstallKey() + "][event=backfillPackageName][pkg=" + extracted + "]"
                    + (oldKey != null ? "[oldKey=" + oldKey + "]" : "")
                    + "[thread=" + Thread.currentThread().getName() + "]");
        }
    }

    /**
     * 构建 InstallCallback。
     *
     * @param bean       DownloadBean（已完成 backfillPackageName）
     * @param listener   原始 listener，可空
     * @param downloadId 终态（成功/失败）时从 activeTasks 移除，中间过程（onInstallStart）不移除
     * @return 内部安装回调
     */
    private InstallManager.InstallCallback buildInstallCallback(
            final DownloadBean bean, final AdDownloadListener listener, final String downloadId) {
        // Captured once when the callback is built, which is after backfillPackageName on both
        // calling paths.
        final String traceId = bean.getInstallKey();
        return new InstallManager.InstallCallback() {
            @Override
            public void onInstallStart(DownloadBean b) {
                LogUtils.d(TAG, "[traceId=" + traceId
                        + "][event=installStart][pkg=" + (StringUtils.isEmpty(b.packageName) ? "unknown" : b.packageName)
                        + "][thread=" + Thread.currentThread().getName() + "]");
                if (listener != null) {
                    dispatchOnMain(() -> listener.onInstallStart(b));
                }
            }

            @Override
            public void onInstallComplete(DownloadBean b, String packageName) {
                LogUtils.d(TAG, "[traceId=" + traceId + "][event=installSuccess][pkg=" + packageName
                        + "][thread=" + Thread.currentThread().getName() + "]");
                // 终态（成功）：移除任务
                activeTasks.remove(downloadId);
                if (listener != null) {
                    dispatchOnMain(() -> listener.onInstallComplete(b, packageName));
                }
            }

            @Override
            public void onInstallFailed(DownloadBean b, String error) {
                LogUtils.e(TAG, "[traceId=" + traceId
                        + "][event=installFailed][pkg=" + (StringUtils.isEmpty(b.packageName) ? "unknown" : b.packageName)
                        + "][error=" + error
                        + "][thread=" + Thread.currentThread().getName() + "]");
                // 终态（失败）：移除任务
                activeTasks.remove(downloadId);
                if (listener != null) {
                    // Install failures reach the listener as onError with code 3, which tells them
                    // apart from download failures (code 2).
                    dispatchOnMain(() -> listener.onError(b, 3, error));
                }
            }
        };
    }

    // ===== 确认框 =====

    private void showConfirmDialog(Context context, final DownloadBean bean, final Runnable onConfirm) {
        try {
            // The download is started by the onConfirm runnable passed here, and the listener's
            // onConfirm and onError are empty.
            AdDownloadDialog.show(context, bean.appName, bean.appMsgUrl, bean.authorityUrl, bean.privacyPolicyUrl,
                onConfirm::run,
                new AxConfirmDialogSZXD.AxConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        // The id is recomputed from the URL because only the bean is captured, and
                        // removing the sentinel lets a later startDownload for the URL proceed.
                        // The original listener is not told of the cancel.
                        String downloadId = MD5Utils.getMD5str(bean.url);
                        activeTasks.remove(downloadId);
                    }

                    @Override
                    public void onError() {
                    }
                }
            );
        } catch (Exception e) {
            // If the dialog cannot be shown, the download proceeds without confirmation rather
            // than leaving the sentinel stuck in the map.
            LogUtils.e(TAG, "showConfirmDialog error: " + e.getMessage());
            // 确认框显示失败时直接执行下载
            onConfirm.run();
        }
    }

    // ===== 辅助方法 =====

    private DownloadStrategy getStrategy(int downloadMode) {
        // Only mode 1 selects the internal strategy, and any other value, including unknown ones,
        // gets the system strategy.
        if (downloadMode == 1) {
            return internalStrategy;
        }
        return systemStrategy;
    }

    private void createNotification(Context context, DownloadTask task) {
        try {
            // An empty intent yields a PendingIntent that opens nothing specific. FLAG_IMMUTABLE
            // is added from API 23 because newer platforms reject PendingIntents without a
            // mutability flag.
            Intent mIntent = new Intent();
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, flags);
            // Keyed by the URL hash, so a fallback task for the same URL reuses the same
            // notification id.
            int notificationId = task.downloadId.hashCode();

            AxNotification notification = new AxNotification(context, mPendingIntent, notificationId);
            String title = !StringUtils.isEmpty(task.bean.appName) ? task.bean.appName : "\u6b63\u5728\u4e0b\u8f7d";
            notification.sendNotification(title);
            // Assigned only when sending succeeded, so after a failure task.notification stays
            // null and the update, finish and remove calls skip it.
            task.notification = notification;
        } catch (Exception e) {
            LogUtils.e(TAG, "createNotification error: " + e.getMessage());
        }
    }

    private void updateNotification(DownloadTask task, int progress, long downloaded, long total) {
        // System downloads without a notification return here, and the listener progress callback
        // still runs.
        if (task.notification == null) return;
        try {
            String fileLengthStr = AXAdUtil.convertFileSize(total);
            String progressStr = AXAdUtil.convertFileSize(downloaded);
            String title = (!StringUtils.isEmpty(task.bean.appName) ? task.bean.appName : "\u4e0b\u8f7d\u4e2d")
                    + "(" + fileLengthStr + ")";
            // The text combines the formatted downloaded size with the integer percent from the
            // strategy.
            String content = "\u5b8c\u6210\u5927\u5c0f\uff1a" + progressStr + "\uff0c\u4e0b\u8f7d\u8fdb\u5ea6\uff1a" + progress + "%";

            task.notification.setTitle(title);
            task.notification.changeNotificationText(content, progress);
        } catch (Exception e) {
            LogUtils.e(TAG, "updateNotification error: " + e.getMessage());
        }
    }

    private void completeNotification(DownloadTask task) {
        if (task.notification != null) {
            try {
                task.notification.changeNotificationFinish("\u4e0b\u8f7d\u5b8c\u6210");
            } catch (Exception e) {
                LogUtils.e(TAG, "completeNotification error: " + e.getMessage());
            }
        }
    }

    /**
     * A null list and null or empty entries are skipped, and each remaining URL is passed to the
     * ad monitoring request.
     */
    private void reportUrls(List<String> urls) {
        if (urls == null) return;
        for (String url : urls) {
            if (!StringUtils.isEmpty(url)) {
                LMHttpUtil.adMonitoring(url);
            }
        }
    }

    /**
     * Without a URL there is nothing to open, and no toast is shown.
     */
    private void openBrowserFallback(Context context, String url) {
        if (StringUtils.isEmpty(url)) return;
        AXAdUtil.showToast(context, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8f6c\u5230\u6d4f\u89c8\u5668\u4e0b\u8f7d");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is required because the context here is the application context, not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            LogUtils.d(TAG, "browserFallback: opened | url=" + url);
        } catch (Exception e) {
            // 无可用浏览器 → 仅记录日志
            LogUtils.e(TAG, "browserFallback: no browser | url=" + url + " | " + e.getMessage());
        }
    }

    /**
     * On the main thread the runnable runs synchronously, so callback order stays the same as the
     * order of calls. From other threads it is posted, still in FIFO order.
     */
    private void dispatchOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
