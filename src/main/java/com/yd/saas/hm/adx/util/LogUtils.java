package com.yd.saas.hm.adx.util;

import android.util.Log;

/**
 * 日志工具：控制台开关关闭时不输出
 */
public class LogUtils {

    /**
     * One shared config, so turning the switch off silences every call at once. The volatile field
     * makes the change visible across threads.
     */
    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(String msg) {
        d(CONFIG.getGlobalTag(), msg);
    }

    public static void d(String tag, String msg) {
        // A null message is logged as the text "null" instead of being passed to Log as null.
        if (CONFIG.consoleSwitch) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(CONFIG.getGlobalTag(), msg);
    }

    public static void i(String tag, String msg) {
        if (CONFIG.consoleSwitch) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(CONFIG.getGlobalTag(), msg);
    }

    public static void w(String tag, String msg) {
        if (CONFIG.consoleSwitch) Log.w(tag, String.valueOf(msg));
    }

    /**
     * A literal null as the second argument is ambiguous between this overload and w(String,
     * String) and does not compile.
     */
    public static void w(String msg, Throwable t) {
        if (CONFIG.consoleSwitch) Log.w(CONFIG.getGlobalTag(), msg, t);
    }

    public static void w(Throwable t) {
        if (CONFIG.consoleSwitch) Log.w(CONFIG.getGlobalTag(), t);
    }

    public static void e(String msg) {
        e(CONFIG.getGlobalTag(), msg);
    }

    public static void e(String tag, String msg) {
        if (CONFIG.consoleSwitch) Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // The message is the throwable's toString(); a null throwable gives "null".
        e(CONFIG.getGlobalTag(), String.valueOf(t), t);
    }

    public static void e(String msg, Throwable t) {
        e(CONFIG.getGlobalTag(), msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (CONFIG.consoleSwitch) Log.e(tag, String.valueOf(msg), t);
    }

    public static class Config {
        private volatile boolean consoleSwitch = true;

        public Config setConsoleSwitch(boolean consoleSwitch) {
            this.consoleSwitch = consoleSwitch;
            return this;
        }

        public String getGlobalTag() {
            // The global tag is fixed; Config offers no setter for it.
            return "limoAdx";
        }
    }
}
