package com.yd.saas.hm.adx.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yd.saas.hm.adx.util.AdxReportUtils;
import com.yd.saas.hm.adx.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 安装管理（此处只有全局安装监听：配置开启时上报新安装的应用）
 */
public class InstallManager {

    private static volatile InstallManager instance;

    private final Context appContext;
    private BroadcastReceiver globalMonitor;

    private InstallManager(Context context) {
        appContext = context.getApplicationContext();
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
     * Called at every config apply: registers the watcher once while enabled, removes it when not.
     */
    public synchronized void updateGlobalInstallMonitor(boolean enabled) {
        if (enabled == (globalMonitor != null)) return;
        try {
            if (enabled) {
                globalMonitor = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("packageName", intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart());
                        map.put("action", intent.getAction());
                        AdxReportUtils.reportAppInstall(null, map);
                    }
                };
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addDataScheme("package");
                appContext.registerReceiver(globalMonitor, filter);
            } else {
                appContext.unregisterReceiver(globalMonitor);
                globalMonitor = null;
            }
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }
}
