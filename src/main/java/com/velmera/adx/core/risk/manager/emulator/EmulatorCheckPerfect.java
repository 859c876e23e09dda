package com.velmera.adx.core.risk.manager.emulator;

import android.os.Build;

import com.velmera.adx.core.risk.utils.RiskConstants;
import com.velmera.adx.core.risk.utils.RiskUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Detects an emulator by its build values, qemu files and drivers, system properties, cpu and
 * qemu pipes, and collects the device values these checks look at.
 */
public class EmulatorCheckPerfect {
    private static final String[] QEMU_FILES = new String[]{
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};
    private static final String[] QEMU_DRIVERS = new String[]{"goldfish"};
    private static final String[] PIPES = new String[]{"/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe"};
    private static final String[] EMULATOR_HARDWARE = new String[]{"goldfish", "ranchu", "vbox86"};

    /**
     * Returns true if the Build values carry the markers of an emulator image.
     */
    public static boolean buildCheck() {
        try {
            // String.valueOf turns a null field into "null", which matches none of the markers, so
            // no null check is needed.
            String fingerprint = String.valueOf(Build.FINGERPRINT);
            String model = String.valueOf(Build.MODEL);
            String product = String.valueOf(Build.PRODUCT);
            return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                    || fingerprint.contains("emulator")
                    || model.contains("google_sdk") || model.contains("Emulator")
                    || model.contains("Android SDK built for")
                    || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                    || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                    || "google_sdk".equals(product) || product.startsWith("sdk")
                    || isEmulatorHardware(Build.HARDWARE);
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if a qemu file exists or /proc/tty/drivers lists an emulator driver.
     */
    public static boolean qemuCheck() {
        try {
            for (String path : QEMU_FILES) {
                if (new File(path).exists()) {
                    return true;
                }
            }
            String drivers = readFile("/proc/tty/drivers");
            for (String driver : QEMU_DRIVERS) {
                // An unreadable file gives null. The loop then finds nothing, and the check
                // answers false.
                if (drivers != null && drivers.contains(driver)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if the system properties say qemu (ro.kernel.qemu, ro.boot.qemu) or name
     * emulator hardware (ro.hardware).
     */
    public static boolean checkSystemProperty() {
        try {
            // Only the exact value "1" counts. A missing property never matches.
            return "1".equals(RiskUtils.getProperty("ro.kernel.qemu"))
                    || "1".equals(RiskUtils.getProperty("ro.boot.qemu"))
                    || isEmulatorHardware(RiskUtils.getProperty("ro.hardware"));
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if /proc/cpuinfo names an Intel or AMD cpu; phones run on ARM.
     */
    public static boolean checkCpuInfo() {
        try {
            String cpuInfo = readFile("/proc/cpuinfo");
            if (cpuInfo == null) {
                return false;
            }
            // Lowercased first, so both "GenuineIntel" and "AuthenticAMD" hit as substrings.
            cpuInfo = cpuInfo.toLowerCase();
            return cpuInfo.contains("intel") || cpuInfo.contains("amd");
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if a qemu pipe exists.
     */
    public static boolean checkPipes() {
        try {
            for (String path : PIPES) {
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
     * The Build values and system properties the checks above read. A missing value is
     * RiskConstants.UNKNOWN; null on error.
     */
    public static JSONObject getDeviceInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("brand", valueOf(Build.BRAND));
            info.put("model", valueOf(Build.MODEL));
            info.put("manufacturer", valueOf(Build.MANUFACTURER));
            info.put("device", valueOf(Build.DEVICE));
            info.put("product", valueOf(Build.PRODUCT));
            info.put("hardware", valueOf(Build.HARDWARE));
            info.put("board", valueOf(Build.BOARD));
            info.put("fingerprint", valueOf(Build.FINGERPRINT));
            // The first ABI is the preferred one. A null or empty array gives UNKNOWN.
            info.put("abi", Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                    ? valueOf(Build.SUPPORTED_ABIS[0]) : RiskConstants.UNKNOWN);
            // Stored as a number, not a string.
            info.put("sdkInt", Build.VERSION.SDK_INT);
            info.put("kernelQemu", valueOf(RiskUtils.getProperty("ro.kernel.qemu")));
            info.put("roHardware", valueOf(RiskUtils.getProperty("ro.hardware")));
            return info;
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return null;
    }

    /**
     * Substring match, so a value such as "ranchu" or any name containing "goldfish" counts. Null
     * gives false.
     */
    private static boolean isEmulatorHardware(String hardware) {
        if (hardware == null) {
            return false;
        }
        for (String name : EMULATOR_HARDWARE) {
            if (hardware.contains(name)) {
                return true;
            }
        }
        return false;
    }

    private static String valueOf(String value) {
        // An empty string is treated the same as null.
        return value == null || value.isEmpty() ? RiskConstants.UNKNOWN : value;
    }

    /**
     * The whole text of a small file, or null if it cannot be read.
     */
    private static String readFile(String path) {
        // Every line gets a '\n', so the text ends in a newline. An empty file gives "", not null.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text.toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
