package com.yd.saas.hm.adx.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yd.saas.hm.adx.core.download.DownloadCache;
import com.yd.saas.hm.adx.model.AppInstallState;
import com.yd.saas.hm.adx.model.RewardTrigger;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;

/**
 * 下载类广告的 APP 状态跟踪：未下载 → 下载中 → 已下载 → 安装中 → 已安装 → 已打开。
 * <p>
 * 失败状态（下载失败/安装失败）在用户重试时可以回到较低的状态。
 */
public class AppInstallStateTracker {

    private static final String TAG = "AppInstallState";

    private String packageName;
    private final String downloadPath;
    /**
     * volatile, so getState on another thread sees the last transition.
     */
    private volatile AppInstallState state = AppInstallState.UNKNOWN;
    private StateChangeListener listener;

    public AppInstallStateTracker(String packageName, String downloadPath) {
        this.packageName = packageName;
        this.downloadPath = downloadPath;
    }

    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 初始状态：已安装 → INSTALLED；本地有有效 APK → DOWNLOADED；否则 NOT_DOWNLOADED。不回调 listener。
     */
    public void init(Context context) {
        if (isAppInstalled(context, packageName)) {
            state = AppInstallState.INSTALLED;
        } else if (downloadPath != null && DownloadCache.validateApk(context, downloadPath)) {
            state = AppInstallState.DOWNLOADED;
        } else {
            state = AppInstallState.NOT_DOWNLOADED;
        }
        LogUtils.d(TAG, "init: pkg=" + packageName + ", state=" + state);
    }

    public AppInstallState getState() {
        return state;
    }

    public void transitionTo(AppInstallState newState) {
        AppInstallState oldState = state;
        // Re-entering the same state is a no-op and does not notify.
        if (oldState == newState) return;
        state = newState;
        LogUtils.d(TAG, "transition: " + oldState + " -> " + newState + ", pkg=" + packageName);
        // Read once into a local, so a concurrent setListener(null) cannot clear it between the
        // check and the call.
        StateChangeListener l = listener;
        if (l != null) l.onStateChanged(oldState, newState);
    }

    public void markFailed(AppInstallState failedState) {
        transitionTo(failedState);
    }

    public void upgradePackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 当前状态是否已达到奖励触发条件：下载 → 已下载，安装 → 已安装，打开 → 已打开。
     */
    public boolean shouldReward(RewardTrigger trigger) {
        AppInstallState target;
        if (trigger == RewardTrigger.OPEN) {
            target = AppInstallState.OPENED;
        } else if (trigger == RewardTrigger.INSTALL) {
            target = AppInstallState.INSTALLED;
        } else {
            target = AppInstallState.DOWNLOADED;
        }
        // 安装失败（45）时文件仍在，按已下载计
        return state.code >= target.code;
    }

    /**
     * 用户离开期间可能已完成安装：已安装且状态低于 INSTALLED 时切到 INSTALLED。
     */
    public void recheckInstallState(Context context) {
        // Only moves up. States at or above INSTALLED, such as OPENED, are left alone.
        if (state.code < AppInstallState.INSTALLED.code && isAppInstalled(context, packageName)) {
            transitionTo(AppInstallState.INSTALLED);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or an empty package name counts as not installed.
        if (context == null || StringUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public interface StateChangeListener {
        void onStateChanged(AppInstallState oldState, AppInstallState newState);
    }
}
