package com.yd.saas.hm.adx.sdk;

import android.content.Context;

/**
 * 全局 Application Context，初始化前为 null
 */
public class ContextHolder {

    /**
     * volatile, so a context set on one thread is visible to readers on any thread.
     */
    private static volatile Context appContext;

    public static void init(Context context) {
        if (context != null) {
            // The application context is kept when there is one, so no Activity outlives its
            // screen. A null argument leaves the old value.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getGlobalAppContext() {
        return appContext;
    }
}
