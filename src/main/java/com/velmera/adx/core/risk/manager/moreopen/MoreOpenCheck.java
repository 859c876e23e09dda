package com.velmera.adx.core.risk.manager.moreopen;

import android.content.Context;

import com.velmera.adx.core.risk.utils.RiskUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Detects an app running inside a clone (dual-app) container: foreign processes under the app's
 * uid, an unusual data directory, other apps' files in the memory maps, or clone apps installed.
 */
public class MoreOpenCheck {
    private static final String[] CLONE_PACKAGES = new String[]{
            "com.lbe.parallel.intl", "io.va.exposed", "io.virtualapp", "com.excelliance.dualaid",
            "com.bly.dkplat", "com.qihoo.magic"};
    private static final String[] APP_PATH_PREFIXES = new String[]{"/data/app/", "/data/data/", "/data/user/"};

    /**
     * Returns true if a process under this process's uid runs another program. A clone container
     * runs every app it hosts under its own uid.
     */
    public static boolean processCheck() {
        try {
            // Null if the status file has no "Uid:" line.
            String uid = readUid("/proc/self/status");
            String self = baseName(readCmdline("/proc/self/cmdline"));
            File[] entries = new File("/proc").listFiles();
            // If the own uid or name cannot be read, the check answers false instead of guessing.
            if (uid == null || self.isEmpty() || entries == null) {
                return false;
            }
            for (File entry : entries) {
                // Only numeric entries under /proc are processes.
                if (!entry.getName().matches("\\d+")) {
                    continue;
                }
                try {
                    // Another process's status may fail to read or lack a uid. Null never equals
                    // the own uid, so that process is skipped.
                    if (!uid.equals(readUid(entry.getPath() + "/status"))) {
                        continue;
                    }
                    String name = baseName(readCmdline(entry.getPath() + "/cmdline"));
                    // Names are compared without ":suffix", so "com.app:push" counts as "com.app".
                    // Empty names, as for kernel threads, are skipped.
                    if (!name.isEmpty() && !name.equals(self)) {
                        return true;
                    }
                } catch (Throwable ignore) {
                    // 进程已退出或无权读取
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if the app's data directory is not the usual /data/data/<pkg> or
     * /data/user/<n>/<pkg>. A null context gives false.
     */
    public static boolean pathCheck(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // The parent of the files directory is the app's data directory.
            String dataDir = context.getFilesDir().getParent();
            // Quoted so that the dots in the package name match only literal dots.
            String pkg = Pattern.quote(context.getPackageName());
            // The whole path must match. "/data/user/0/com.app" passes, while
            // "/data/user/0/com.host/virtual/com.app" does not.
            return !dataDir.matches("/data/(data|user/\\d+)/" + pkg);
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if /proc/self/maps holds app files that do not belong to this process's package.
     */
    public static boolean mapsCheck() {
        try {
            String self = baseName(readCmdline("/proc/self/cmdline"));
            if (self.isEmpty()) {
                return false;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The mapped path starts at the first '/'. Lines without a path are skipped.
                    int index = line.indexOf('/');
                    if (index < 0) {
                        continue;
                    }
                    String path = line.substring(index);
                    for (String prefix : APP_PATH_PREFIXES) {
                        // Any path containing the own process name counts as the app's own, e.g.
                        // "/data/app/com.app-1/base.apk" for "com.app".
                        if (path.startsWith(prefix) && !path.contains(self)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if a known clone app is installed. A null context gives false.
     */
    public static boolean packageCheck(Context context) {
        return RiskUtils.isAnyInstalled(context, CLONE_PACKAGES);
    }

    /**
     * The real uid from the "Uid:" line of a status file, or null.
     */
    private static String readUid(String statusPath) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(statusPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // The line holds the real, effective, saved and filesystem uids. The first
                    // field is the real uid.
                    return line.substring(4).trim().split("\\s+")[0];
                }
            }
        }
        return null;
    }

    /**
     * The first argument of a cmdline file (the process name on Android).
     */
    private static String readCmdline(String cmdlinePath) throws Exception {
        // A single read of up to 256 bytes. A longer name is cut short.
        byte[] buffer = new byte[256];
        int length;
        try (InputStream in = new FileInputStream(cmdlinePath)) {
            length = in.read(buffer);
        }
        // -1 at end of file, or nothing read, gives "".
        if (length <= 0) {
            return "";
        }
        int end = 0;
        // Arguments are NUL-separated, so the first NUL ends the process name.
        while (end < length && buffer[end] != 0) {
            end++;
        }
        return new String(buffer, 0, end, "UTF-8");
    }

    /**
     * A process name without its ":suffix", so an app's sub-processes count as the app.
     */
    private static String baseName(String processName) {
        int index = processName.indexOf(':');
        return index < 0 ? processName : processName.substring(0, index);
    }
}
