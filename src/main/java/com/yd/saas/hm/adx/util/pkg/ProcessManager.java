package com.yd.saas.hm.adx.util.pkg;

import android.app.ActivityManager;
import android.content.Context;

import com.yd.saas.hm.adx.model.AndroidAppProcess;
import com.yd.saas.hm.adx.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在运行的应用进程
 */
public class ProcessManager {

    /**
     * Processes at foreground importance. From Android 7 only this app's own processes are visible.
     * Never null; an empty list on failure.
     */
    public static List<AndroidAppProcess> getRunningForegroundApps(Context context) {
        List<AndroidAppProcess> processes = new ArrayList<>();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningAppProcesses can return null, which is treated as no processes.
            List<ActivityManager.RunningAppProcessInfo> infos = am != null ? am.getRunningAppProcesses() : null;
            if (infos == null) {
                return processes;
            }
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                // Only exact IMPORTANCE_FOREGROUND counts. Visible or service importance is
                // excluded.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    processes.add(new AndroidAppProcess(info.processName));
                }
            }
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return processes;
    }
}
