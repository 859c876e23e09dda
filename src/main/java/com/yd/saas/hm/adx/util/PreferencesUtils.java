package com.yd.saas.hm.adx.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 偏好设置，initPrefs 之后无需 Context。未初始化时读取返回默认值，写入忽略
 */
public class PreferencesUtils {

    private static final String PREFS_NAME = "limo_adx_prefs";
    /**
     * Volatile, so a value set by initPrefs on one thread is seen by reads on other threads.
     */
    private static volatile SharedPreferences prefs;

    public static void initPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        // Reading the field once means the null check and the call use the same instance.
        SharedPreferences sp = prefs;
        return sp == null ? def : sp.getString(key, def);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = prefs;
        if (sp != null) {
            // apply() writes to disk asynchronously. Later reads in this process already see the
            // new value.
            sp.edit().putString(key, value).apply();
        }
    }

    public static long getLong(String key, long def) {
        SharedPreferences sp = prefs;
        return sp == null ? def : sp.getLong(key, def);
    }

    public static void putLong(String key, long value) {
        SharedPreferences sp = prefs;
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static void remove(String key) {
        SharedPreferences sp = prefs;
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
