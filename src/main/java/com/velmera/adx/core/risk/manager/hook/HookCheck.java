package com.velmera.adx.core.risk.manager.hook;

import android.content.Context;

import com.velmera.adx.core.risk.utils.RiskUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Detects hook frameworks (Xposed and its forks, Substrate, Frida): their manager apps, their
 * frames in a stack trace, their files in the memory maps and their classes.
 */
public class HookCheck {
    private static final String[] HOOK_PACKAGES = new String[]{
            "de.robv.android.xposed.installer", "org.lsposed.manager", "io.github.lsposed.manager",
            "org.meowcat.edxposed.manager", "com.saurik.substrate"};
    private static final String[] HOOK_FRAMES = new String[]{"de.robv.android.xposed.", "com.saurik.substrate"};
    private static final String[] HOOK_FILES = new String[]{"xposed", "substrate", "lspd", "edxp", "frida"};
    private static final String[] HOOK_CLASSES = new String[]{
            "de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers"};

    /**
     * Returns true if a hook framework manager app is installed. A null context gives false.
     */
    public static boolean packageCheck(Context context) {
        return RiskUtils.isAnyInstalled(context, HOOK_PACKAGES);
    }

    /**
     * Returns true if a hook framework shows up in the stack of a self-thrown exception. Hooked
     * calls pass through the framework's bridge classes.
     */
    public static boolean exceptionCheck() {
        try {
            // Thrown only to capture the current call stack. A hooked call path leaves the
            // framework's bridge frames in it.
            throw new Exception("hook check");
        } catch (Exception e) {
            for (StackTraceElement element : e.getStackTrace()) {
                for (String frame : HOOK_FRAMES) {
                    // Prefix match on the frame's class name.
                    if (element.getClassName().startsWith(frame)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true if /proc/self/maps holds a hook framework's jar or .so.
     */
    public static boolean mapsCheck() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase();
                // Only jar and .so mappings are examined. Anonymous and other mappings are
                // skipped.
                if (!lower.endsWith(".jar") && !lower.endsWith(".so")) {
                    continue;
                }
                for (String name : HOOK_FILES) {
                    // Lowercased substring match, so any such path containing "frida", "lspd" and
                    // so on counts.
                    if (lower.contains(name)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if an Xposed class can be loaded.
     */
    public static boolean classCheck() {
        try {
            // Looked up through the system class loader only.
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            for (String className : HOOK_CLASSES) {
                try {
                    // initialize=false loads the class without running its static initializers.
                    Class.forName(className, false, loader);
                    return true;
                } catch (ClassNotFoundException ignore) {
                    // 不存在
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }
}
