/*
 * Calls the show, pause and resume methods of SlideCountdownView through reflection and reads
 * version fields from host SDK classes, so the code runs whether or not those members exist. Each
 * group of lookups runs once under a class-level lock guarded by volatile flags. The Method
 * objects or strings it finds are cached in static fields shared by every later call. A missing
 * method or field, or an exception during invoke, is logged or turned into an empty string rather
 * than thrown.
 */
package com.yd.saas.hm.adx.util;

import com.yd.saas.hm.adx.view.SlideCountdownView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 宿主（壳层）兼容适配工具类。
 *
 * <p>通过反射调用壳层的 show / pause / resume 方法并读取版本字段；
 * 找不到方法或字段时降级为不阻塞主流程的兜底行为（不崩溃）。
 */
public final class ShellCompat {

    private static final String TAG = "ShellCompat";

    /** 壳层 VelmeraSdk 完全限定类名（用于读取 VERSION 信息） */
    private static final String HOST_VELMERA_SDK_CLASS = "com.yd.saas.hm.sdk.VelmeraSdk";

    /** 壳层 BuildConfig 完全限定类名（用于兜底读取 VERSION_NAME / VERSION_CODE） */
    private static final String HOST_VELMERA_SDK_BUILD_CONFIG_CLASS = "com.yd.saas.hm.sdk.BuildConfig";

    // --- showCountdown 反射句柄 ---
    private static volatile Method sShow5Arg;
    private static volatile Method sShow4Arg;
    /**
     * This flag is set after the first lookup even when neither show overload was found, so the
     * lookup is never retried and later calls just log and skip.
     */
    private static volatile boolean sShowResolved;

    // --- pause/resume 反射句柄 ---
    private static volatile Method sPause;
    private static volatile Method sResume;
    /**
     * Pause and resume follow the same one-shot rule: the handles are found against the class of
     * the first view passed in and reused for every later view.
     */
    private static volatile boolean sPauseResumeResolved;

    /**
     * One flag guards both version strings, which are read once; the empty defaults are what
     * callers get when nothing is found.
     */
    private static volatile boolean sHostVelmeraSdkVersionResolved;
    private static volatile String sHostVelmeraSdkVersionName = "";
    private static volatile String sHostVelmeraSdkVersionCode = "";

    private ShellCompat() {
    }

    /**
     * 兼容调用 {@link SlideCountdownView} 的 show 方法。
     *
     * <p>优先使用 5 入参版本，其次 4 入参版本；
     * 全部反射失败时跳过倒计时展示，广告主流程不会被阻塞。
     */
    public static void showCountdown(SlideCountdownView view,
                                     String icon,
                                     String title,
                                     int countTime,
                                     int displayMode,
                                     SlideCountdownView.CountDownCallback callback) {
        if (view == null) {
            return;
        }
        Class<?> clazz = view.getClass();
        // Only the first call ever does the lookup; later calls reuse the cached handles
        // regardless of this view's class.
        resolveShowMethods(clazz);
        try {
            // The five-argument overload wins when both exist; the four-argument one is called
            // without displayMode.
            if (sShow5Arg != null) {
                sShow5Arg.invoke(view, icon, title, countTime, displayMode, callback);
                return;
            }
            if (sShow4Arg != null) {
                sShow4Arg.invoke(view, icon, title, countTime, callback);
                return;
            }
            LogUtils.w(TAG, "showCountdown: 壳层未找到 show 方法，跳过倒计时展示");
        } catch (Throwable t) {
            LogUtils.w(TAG, "showCountdown 调用失败: " + t.getMessage());
        }
    }

    /**
     * 兼容调用 {@link SlideCountdownView} 的 pause 方法；方法不存在时安静忽略。
     */
    public static void pauseCountdown(SlideCountdownView view) {
        if (view == null) {
            return;
        }
        resolvePauseResume(view.getClass());
        // A missing pause method returns without logging, unlike showCountdown.
        if (sPause == null) {
            return;
        }
        try {
            sPause.invoke(view);
        } catch (Throwable t) {
            LogUtils.w(TAG, "pauseCountdown 调用失败: " + t.getMessage());
        }
    }

    /**
     * 兼容调用 {@link SlideCountdownView} 的 resume 方法；方法不存在时安静忽略。
     */
    public static void resumeCountdown(SlideCountdownView view) {
        if (view == null) {
            return;
        }
        resolvePauseResume(view.getClass());
        if (sResume == null) {
            return;
        }
        try {
            sResume.invoke(view);
        } catch (Throwable t) {
            LogUtils.w(TAG, "resumeCountdown 调用失败: " + t.getMessage());
        }
    }

    /**
     * 安全获取宿主 VelmeraSdk 的 VERSION；
     * 字段不存在时返回空串，不影响主流程。
     */
    public static String getHostVelmeraSdkVersionName() {
        resolveHostVelmeraSdkVersion();
        return sHostVelmeraSdkVersionName;
    }

    /**
     * 安全获取宿主 VelmeraSdk 的 VERSION_CODE；
     * 字段不存在时返回空串，不影响主流程。
     */
    public static String getHostVelmeraSdkVersionCode() {
        resolveHostVelmeraSdkVersion();
        return sHostVelmeraSdkVersionCode;
    }

    // ---- internal resolvers ----

    private static void resolveShowMethods(Class<?> clazz) {
        if (sShowResolved) {
            return;
        }
        // The flag read above skips the lock once resolution is done, and the re-check inside
        // stops two threads from both doing the lookup.
        synchronized (ShellCompat.class) {
            if (sShowResolved) {
                return;
            }
            // show(String, String, int, int, CountDownCallback) 与 show(String, String, int, CountDownCallback)
            sShow5Arg = findMethod(clazz, "show",
                    String.class, String.class, int.class, int.class, SlideCountdownView.CountDownCallback.class);
            sShow4Arg = findMethod(clazz, "show",
                    String.class, String.class, int.class, SlideCountdownView.CountDownCallback.class);
            // The volatile flag is written last, so a thread that sees it true also sees both
            // handles assigned.
            sShowResolved = true;
        }
    }

    private static void resolvePauseResume(Class<?> clazz) {
        if (sPauseResumeResolved) {
            return;
        }
        synchronized (ShellCompat.class) {
            if (sPauseResumeResolved) {
                return;
            }
            sPause = findMethod(clazz, "pause");
            sResume = findMethod(clazz, "resume");
            sPauseResumeResolved = true;
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>... params) {
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly, so an int parameter must be int.class, not Integer.
            Method m = clazz.getMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch (Throwable ignore) {
            // NoSuchMethodException 或 SecurityException，统一忽略
            return null;
        }
    }

    private static void resolveHostVelmeraSdkVersion() {
        if (sHostVelmeraSdkVersionResolved) {
            return;
        }
        synchronized (ShellCompat.class) {
            if (sHostVelmeraSdkVersionResolved) {
                return;
            }
            // When the host class has VERSION but no VERSION_CODE, the name comes from it and the
            // code falls back to BuildConfig's VERSION_CODE.
            sHostVelmeraSdkVersionName = readStaticFieldAsString(HOST_VELMERA_SDK_CLASS, "VERSION");
            sHostVelmeraSdkVersionCode = readStaticFieldAsString(HOST_VELMERA_SDK_CLASS, "VERSION_CODE");
            // BuildConfig is read only when the VelmeraSdk value is empty, so a non-empty VelmeraSdk
            // value always wins.
            if (isEmpty(sHostVelmeraSdkVersionName)) {
                sHostVelmeraSdkVersionName = readStaticFieldAsString(HOST_VELMERA_SDK_BUILD_CONFIG_CLASS, "VERSION_NAME");
            }
            if (isEmpty(sHostVelmeraSdkVersionCode)) {
                sHostVelmeraSdkVersionCode = readStaticFieldAsString(HOST_VELMERA_SDK_BUILD_CONFIG_CLASS, "VERSION_CODE");
            }
            sHostVelmeraSdkVersionResolved = true;
        }
    }

    private static String readStaticFieldAsString(String clazzName, String fieldName) {
        try {
            // Passing true to Class.forName runs the class's static initializers on first read,
            // using this class's loader.
            Class<?> clazz = Class.forName(clazzName, true, ShellCompat.class.getClassLoader());
            Field field = clazz.getField(fieldName);
            field.setAccessible(true);
            Object v = field.get(null);
            // Non-string fields such as an int code are converted with String.valueOf, and a null
            // value becomes an empty string, so callers never get null.
            return v == null ? "" : String.valueOf(v);
        } catch (Throwable ignore) {
            // 类或字段不存在、或静态字段不可读，统一返回空串
            return "";
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
