package com.velmera.adx.core.risk.manager.root;

import android.content.Context;

import com.velmera.adx.core.risk.utils.RiskUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Detects root by su files, root manager packages, debug build properties and system paths
 * mounted read-write.
 */
public class RootCheck {
    private static final String[] SU_PATHS = new String[]{
            "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/data/local/", "/data/local/bin/",
            "/data/local/xbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/vendor/bin/"};
    private static final String[] ROOT_FILES = new String[]{"/system/app/Superuser.apk", "/data/adb/magisk"};
    private static final String[] ROOT_PACKAGES = new String[]{
            "com.noshufou.android.su", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.thirdparty.superuser", "com.yellowes.su", "com.topjohnwu.magisk", "com.kingroot.kinguser",
            "com.kingo.root"};
    private static final String[] SYSTEM_PATHS = new String[]{
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"};

    /**
     * Returns true if a su binary or a root file exists in a known path.
     */
    public static boolean fileCheck() {
        try {
            for (String path : SU_PATHS) {
                if (new File(path + "su").exists()) {
                    return true;
                }
            }
            for (String path : ROOT_FILES) {
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if a known root manager app is installed. A null context gives false.
     */
    public static boolean rootPackagesCheck(Context context) {
        return RiskUtils.isAnyInstalled(context, ROOT_PACKAGES);
    }

    /**
     * Returns true if the system reports a debuggable or non-secure build (ro.debuggable=1 or
     * ro.secure=0). Unknown values count as safe.
     */
    public static boolean dangerousPropertiesCheck() {
        try {
            return "1".equals(RiskUtils.getProperty("ro.debuggable"))
                    || "0".equals(RiskUtils.getProperty("ro.secure"));
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if /proc/mounts shows a system path mounted read-write.
     */
    public static boolean rwPathsCheck() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // device mountPoint type options ...
                String[] fields = line.split(" ");
                if (fields.length < 4) {
                    continue;
                }
                for (String path : SYSTEM_PATHS) {
                    if (path.equals(fields[1])) {
                        for (String option : fields[3].split(",")) {
                            if ("rw".equals(option)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }
}
