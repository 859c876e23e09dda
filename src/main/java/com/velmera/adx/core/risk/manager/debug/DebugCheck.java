package com.velmera.adx.core.risk.manager.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.provider.Settings;

/**
 * Detects debugging: USB debugging switched on, a debuggable app build, or an attached debugger.
 */
public class DebugCheck {

    /**
     * Returns true if USB debugging (adb) is enabled in the system settings. A null context gives
     * false.
     */
    public static boolean isOpenDebug(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // An absent setting reads as 0. Any positive value counts as enabled.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
        } catch (Throwable e) {
            // Any failure is only logged, and the check answers false.
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if the app is built debuggable. A null context gives false.
     */
    public static boolean debugVersionCheck(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // A null ApplicationInfo gives false.
            return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if a debugger is attached to this process.
     */
    public static boolean connectedCheck() {
        try {
            return Debug.isDebuggerConnected();
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }
}
