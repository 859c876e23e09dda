/*
 * Java binding for the native risk-probe library: one shared instance exposes native methods for
 * emulator, root, multi-instance, debugger, hook and system-info checks. The library is loaded
 * once, in the static initializer, before INSTANCE can be used.
 */
package com.velmera.adx.core.risk;

import android.content.Context;

import com.yd.saas.hm.adx.sdk.ContextHolder;

import dalvik.system.BaseDexClassLoader;

public final class RiskChecker
{
    public static final RiskChecker INSTANCE = new RiskChecker();
    private static final String LIB_NAME = "velmera_risk";

    static {
        loadRiskLib();
    }

    private RiskChecker() {

    }

    /**
     * Tries the path found by the app class loader's findLibrary first, using System.load, then
     * falls back to System.loadLibrary by name. Both failures are swallowed, so a missing library
     * only shows up later as UnsatisfiedLinkError when a native method is called.
     */
    private static void loadRiskLib() {
        try {
            Context ctx = ContextHolder.getGlobalAppContext();
            if (ctx != null) {
                ClassLoader classLoader = ctx.getClassLoader();
                if (classLoader instanceof BaseDexClassLoader) {
                    String path = ((BaseDexClassLoader) classLoader).findLibrary(LIB_NAME);
                    if (path != null) {
                        System.load(path);
                        return;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        try {
            System.loadLibrary(LIB_NAME);
        } catch (Throwable ignore) {
        }
    }
    // 模拟器检测
    public native boolean specialFilesEmulatorCheck();

    public native boolean thermalCheck();

    public native boolean buildCheck();

    public native boolean bluetoothCheck();

    // root检测
    public native String rootCheck();

    // 多开检测
    public native int moreOpenCheck();

    // debugger检测
    /**
     * 通过TracerPid判断
     */
    public native int tracerPidCheck();

    // hook检测
    public native int packageCheck();
    public native int fileCheck();
    public native int xhookCheck();
    public native int substrateCheck();
    public native int inlineCheck();
    public native int pltCheck();

    // 系统信息
    public native int getApiVersion();
    public native int getArch();
    public native String getMapsArch();

}
