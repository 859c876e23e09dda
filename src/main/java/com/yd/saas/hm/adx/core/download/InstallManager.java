package com.yd.saas.hm.adx.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.yd.saas.hm.adx.model.DownloadBean;
import com.yd.saas.hm.adx.util.AdxReportUtils;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.http.LMHttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * APK 安装：拉起系统安装器，监听 PACKAGE_ADDED/REPLACED 判定安装完成。
 * <p>
 * 任务以 installKey 为键；超时仍未收到安装广播则回调安装失败（用户关闭安装器不会有任何通知）。
 */
public class InstallManager {

    private static final String TAG = "AdInstall";

    /** FileProvider authority 后缀，完整 authority 为 应用包名 + 后缀（见 AndroidManifest） */
    private static final String AUTHORITY_SUFFIX = ".adx.fileprovider";
    /** 安装超时 */
    private static final long INSTALL_TIMEOUT_MS = 10 * 60 * 1000L;

    private static volatile InstallManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched by install callers and by the main-thread receiver and timeouts, hence a concurrent
     * map.
     */
    private final ConcurrentHashMap<String, PendingInstall> pending = new ConcurrentHashMap<>();
    private BroadcastReceiver packageReceiver;
    private volatile boolean globalMonitor;

    private InstallManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static InstallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InstallManager.class) {
                if (instance == null) {
                    instance = new InstallManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run; never creates the instance.
     */
    static InstallManager getInstanceOrNull() {
        return instance;
    }

    /**
     * 拉起系统安装器安装 bean.filePath（文件路径或 content:// URI），callback 可空。
     */
    void install(Context context, DownloadBean bean, InstallCallback callback) {
        String installKey = bean.getInstallKey();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(toInstallUri(context, bean.filePath), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "[traceId=" + installKey + "][event=installStartFailed][error=" + e.getMessage() + "]");
            // A failed launch registers no task and no receiver; it only reports the failure.
            if (callback != null) callback.onInstallFailed(bean, "install start failed: " + e.getMessage());
            return;
        }
        LogUtils.d(TAG, "[traceId=" + installKey + "][event=installerStarted][pkg=" + bean.packageName + "]");

        PendingInstall task = new PendingInstall(installKey, bean, callback);
        // A second install with the same key replaces the first task. The old timeout is
        // cancelled, and the old callback never gets a result.
        PendingInstall old = pending.put(installKey, task);
        if (old != null) mainHandler.removeCallbacks(old.timeout);
        mainHandler.postDelayed(task.timeout, INSTALL_TIMEOUT_MS);
        // Runs after the task is in the map, so the receiver is seen as needed.
        updateReceiver();
        if (callback != null) callback.onInstallStart(bean);
    }

    void cancelByInstallKey(String installKey) {
        // A null or unknown key does nothing.
        if (installKey == null) return;
        PendingInstall task = pending.remove(installKey);
        if (task != null) {
            mainHandler.removeCallbacks(task.timeout);
            LogUtils.d(TAG, "[traceId=" + installKey + "][event=installCancelled]");
            updateReceiver();
        }
    }

    /**
     * 全局安装监听开关（每次应用配置都会调用，需幂等）：开启时常驻监听应用安装。
     */
    public void updateGlobalInstallMonitor(boolean enabled) {
        globalMonitor = enabled;
        updateReceiver();
    }

    private Uri toInstallUri(Context context, String filePath) {
        if (filePath.startsWith("content://")) {
            return Uri.parse(filePath);
        }
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
        }
        return Uri.fromFile(file);
    }

    /** 有待完成的安装或开启了全局监听时注册包广播，否则反注册 */
    private synchronized void updateReceiver() {
        boolean needed = globalMonitor || !pending.isEmpty();
        if (needed && packageReceiver == null) {
            packageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Uri data = intent.getData();
                    // For a "package:" URI the scheme-specific part is the package name.
                    onPackageInstalled(data != null ? data.getSchemeSpecificPart() : null);
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            appContext.registerReceiver(packageReceiver, filter);
        } else if (!needed && packageReceiver != null) {
            try {
                appContext.unregisterReceiver(packageReceiver);
            } catch (Exception e) {
                // 已反注册，忽略
            }
            packageReceiver = null;
        }
    }

    private void onPackageInstalled(String packageName) {
        if (StringUtils.isEmpty(packageName)) return;
        // With global monitoring, every added or replaced package is reported, whether or not it
        // came from an ad.
        if (globalMonitor) {
            LogUtils.d(TAG, "[event=appInstalled][pkg=" + packageName + "]");
            Map<String, Object> map = new HashMap<>();
            map.put("packageName", packageName);
            AdxReportUtils.reportAppInstall(null, map);
        }
        for (Map.Entry<String, PendingInstall> entry : pending.entrySet()) {
            PendingInstall task = entry.getValue();
            // remove(key, task) succeeds only for this exact task, so a racing timeout or a
            // replacement on the same key finishes it at most once. Every pending task for this
            // package completes.
            if (!packageName.equals(task.bean.packageName) || !pending.remove(entry.getKey(), task)) continue;
            mainHandler.removeCallbacks(task.timeout);
            LogUtils.d(TAG, "[traceId=" + task.installKey + "][event=installComplete][pkg=" + packageName + "]");
            reportUrls(task.bean.finishInstallUrl);
            if (task.callback != null) task.callback.onInstallComplete(task.bean, packageName);
        }
        // Unregisters once nothing is pending and global monitoring is off.
        updateReceiver();
    }

    private void onTimeout(PendingInstall task) {
        // Returns when the task was already completed, cancelled or replaced.
        if (!pending.remove(task.installKey, task)) return;
        LogUtils.w(TAG, "[traceId=" + task.installKey + "][event=installTimeout][pkg=" + task.bean.packageName + "]");
        updateReceiver();
        if (task.callback != null) task.callback.onInstallFailed(task.bean, "install timeout");
    }

    private void reportUrls(List<String> urls) {
        if (urls == null) return;
        for (String url : urls) {
            if (!StringUtils.isEmpty(url)) {
                LMHttpUtil.adMonitoring(url);
            }
        }
    }

    private final class PendingInstall {
        final String installKey;
        final DownloadBean bean;
        final InstallCallback callback;
        /**
         * Each task owns its Runnable, so removeCallbacks cancels only this task's timeout.
         */
        final Runnable timeout = () -> onTimeout(this);

        PendingInstall(String installKey, DownloadBean bean, InstallCallback callback) {
            this.installKey = installKey;
            this.bean = bean;
            this.callback = callback;
        }
    }

    /**
     * 安装回调，可能在任意线程回调。
     */
    public interface InstallCallback {
        void onInstallStart(DownloadBean b);

        void onInstallComplete(DownloadBean b, String packageName);

        void onInstallFailed(DownloadBean b, String error);
    }
}
