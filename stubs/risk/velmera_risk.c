/*
 * Stand-in for the native velmera_risk library that RiskChecker loads: each JNI function does the
 * plain check its name says on the machine it runs on. Plain C, no architecture-specific code.
 */
#define _GNU_SOURCE
#include <jni.h>

#include <dirent.h>
#include <dlfcn.h>
#include <elf.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define RISK_FN(name) Java_com_velmera_adx_core_risk_RiskChecker_##name

static int exists(const char *path) {
    struct stat st;
    return stat(path, &st) == 0;
}

static int count_existing(const char *const *paths, size_t n) {
    int count = 0;
    for (size_t i = 0; i < n; i++) {
        if (exists(paths[i])) {
            count++;
        }
    }
    return count;
}

/* Number of /proc/self/maps lines that contain one of the names (case-insensitive). */
static int count_maps_lines(const char *const *names, size_t n) {
    FILE *fp = fopen("/proc/self/maps", "r");
    if (fp == NULL) {
        return -1;
    }
    char line[1024];
    int count = 0;
    while (fgets(line, sizeof(line), fp) != NULL) {
        for (size_t i = 0; i < n; i++) {
            if (strcasestr(line, names[i]) != NULL) {
                count++;
                break;
            }
        }
    }
    fclose(fp);
    return count;
}

/* Finds "key=" in a properties file and copies its value; returns 0 if not found. */
static int read_prop_file(const char *path, const char *key, char *value, size_t size) {
    FILE *fp = fopen(path, "r");
    if (fp == NULL) {
        return 0;
    }
    char line[512];
    size_t key_len = strlen(key);
    int found = 0;
    while (fgets(line, sizeof(line), fp) != NULL) {
        if (strncmp(line, key, key_len) == 0 && line[key_len] == '=') {
            snprintf(value, size, "%s", line + key_len + 1);
            value[strcspn(value, "\r\n")] = '\0';
            found = 1;
            break;
        }
    }
    fclose(fp);
    return found;
}

/* The path of the first libc mapped into this process, from /proc/self/maps. */
static int find_libc(char *path, size_t size) {
    FILE *fp = fopen("/proc/self/maps", "r");
    if (fp == NULL) {
        return 0;
    }
    char line[1024];
    int found = 0;
    while (fgets(line, sizeof(line), fp) != NULL) {
        char *p = strchr(line, '/');
        if (p == NULL) {
            continue;
        }
        p[strcspn(p, "\n")] = '\0';
        const char *name = strrchr(p, '/') + 1;
        if (strcmp(name, "libc.so") == 0 || strncmp(name, "libc.so.", 8) == 0) {
            snprintf(path, size, "%s", p);
            found = 1;
            break;
        }
    }
    fclose(fp);
    return found;
}

/* ---- 模拟器检测 ---- */

/* True if a file that only emulators have exists. */
JNIEXPORT jboolean JNICALL RISK_FN(specialFilesEmulatorCheck)(JNIEnv *env, jobject thiz) {
    static const char *const files[] = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe", "/sys/qemu_trace",
            "/system/bin/qemu-props", "/system/lib/libc_malloc_debug_qemu.so",
            "/system/bin/nox-prop", "/system/bin/ttVM-prop", "/system/bin/microvirt-prop",
            "/system/bin/androVM-prop", "/system/lib/libdroid4x.so"};
    return count_existing(files, sizeof(files) / sizeof(files[0])) > 0 ? JNI_TRUE : JNI_FALSE;
}

/* True if /sys/class/thermal holds no thermal zone: real phones have several, emulators none. */
JNIEXPORT jboolean JNICALL RISK_FN(thermalCheck)(JNIEnv *env, jobject thiz) {
    DIR *dir = opendir("/sys/class/thermal");
    int zones = 0;
    if (dir != NULL) {
        struct dirent *entry;
        while ((entry = readdir(dir)) != NULL) {
            if (strncmp(entry->d_name, "thermal_zone", 12) == 0) {
                zones++;
            }
        }
        closedir(dir);
    }
    return zones == 0 ? JNI_TRUE : JNI_FALSE;
}

/* True if /system/build.prop names an emulator build. */
JNIEXPORT jboolean JNICALL RISK_FN(buildCheck)(JNIEnv *env, jobject thiz) {
    static const char *const keys[] = {"ro.product.model", "ro.product.device", "ro.hardware", "ro.build.fingerprint"};
    static const char *const markers[] = {"generic", "emulator", "sdk_gphone", "goldfish", "ranchu", "vbox86"};
    char value[256];
    for (size_t i = 0; i < sizeof(keys) / sizeof(keys[0]); i++) {
        if (!read_prop_file("/system/build.prop", keys[i], value, sizeof(value))) {
            continue;
        }
        for (size_t j = 0; j < sizeof(markers) / sizeof(markers[0]); j++) {
            if (strcasestr(value, markers[j]) != NULL) {
                return JNI_TRUE;
            }
        }
    }
    return JNI_FALSE;
}

/* True if the system has no bluetooth library, as many emulators lack it. */
JNIEXPORT jboolean JNICALL RISK_FN(bluetoothCheck)(JNIEnv *env, jobject thiz) {
    static const char *const libs[] = {
            "/system/lib/libbluetooth_jni.so", "/system/lib64/libbluetooth_jni.so",
            "/system/lib/libbluetooth.so", "/system/lib64/libbluetooth.so"};
    return count_existing(libs, sizeof(libs) / sizeof(libs[0])) == 0 ? JNI_TRUE : JNI_FALSE;
}

/* ---- root检测 ---- */

/* The path of the first su binary found in the usual places, or "" if there is none. */
JNIEXPORT jstring JNICALL RISK_FN(rootCheck)(JNIEnv *env, jobject thiz) {
    static const char *const paths[] = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/vendor/bin/su"};
    for (size_t i = 0; i < sizeof(paths) / sizeof(paths[0]); i++) {
        if (exists(paths[i])) {
            return (*env)->NewStringUTF(env, paths[i]);
        }
    }
    return (*env)->NewStringUTF(env, "");
}

/* ---- 多开检测 ---- */

/* Number of other processes running under this process's uid; a clone container runs the apps
 * it hosts under its own uid. */
JNIEXPORT jint JNICALL RISK_FN(moreOpenCheck)(JNIEnv *env, jobject thiz) {
    DIR *dir = opendir("/proc");
    if (dir == NULL) {
        return -1;
    }
    uid_t uid = getuid();
    pid_t self = getpid();
    int count = 0;
    struct dirent *entry;
    while ((entry = readdir(dir)) != NULL) {
        char *end;
        long pid = strtol(entry->d_name, &end, 10);
        if (*end != '\0' || pid <= 0 || pid == self) {
            continue;
        }
        char path[64];
        struct stat st;
        snprintf(path, sizeof(path), "/proc/%ld", pid);
        if (stat(path, &st) == 0 && st.st_uid == uid) {
            count++;
        }
    }
    closedir(dir);
    return count;
}

/* ---- debugger检测 ---- */

/* The TracerPid from /proc/self/status: 0 when no tracer is attached, -1 if unreadable. */
JNIEXPORT jint JNICALL RISK_FN(tracerPidCheck)(JNIEnv *env, jobject thiz) {
    FILE *fp = fopen("/proc/self/status", "r");
    if (fp == NULL) {
        return -1;
    }
    char line[256];
    int tracer = -1;
    while (fgets(line, sizeof(line), fp) != NULL) {
        if (strncmp(line, "TracerPid:", 10) == 0) {
            tracer = atoi(line + 10);
            break;
        }
    }
    fclose(fp);
    return tracer;
}

/* ---- hook检测 ---- */

/* Number of hook framework apps whose data directory exists. */
JNIEXPORT jint JNICALL RISK_FN(packageCheck)(JNIEnv *env, jobject thiz) {
    static const char *const dirs[] = {
            "/data/data/de.robv.android.xposed.installer", "/data/data/org.lsposed.manager",
            "/data/data/io.github.lsposed.manager", "/data/data/org.meowcat.edxposed.manager",
            "/data/data/com.saurik.substrate"};
    return count_existing(dirs, sizeof(dirs) / sizeof(dirs[0]));
}

/* Number of hook framework files found on the system. */
JNIEXPORT jint JNICALL RISK_FN(fileCheck)(JNIEnv *env, jobject thiz) {
    static const char *const files[] = {
            "/system/framework/XposedBridge.jar", "/system/lib/libxposed_art.so",
            "/system/lib64/libxposed_art.so", "/system/xposed.prop", "/system/bin/app_process.orig",
            "/data/adb/lspd", "/system/lib/libsubstrate.so", "/system/lib/libsubstrate-dvm.so"};
    return count_existing(files, sizeof(files) / sizeof(files[0]));
}

/* Number of /proc/self/maps lines that belong to Xposed or its forks. */
JNIEXPORT jint JNICALL RISK_FN(xhookCheck)(JNIEnv *env, jobject thiz) {
    static const char *const names[] = {"xposed", "lspd", "edxp"};
    return count_maps_lines(names, sizeof(names) / sizeof(names[0]));
}

/* Number of /proc/self/maps lines that belong to Substrate. */
JNIEXPORT jint JNICALL RISK_FN(substrateCheck)(JNIEnv *env, jobject thiz) {
    static const char *const names[] = {"substrate"};
    return count_maps_lines(names, sizeof(names) / sizeof(names[0]));
}

/* Number of libc code mappings with written (private dirty) pages: an inline hook patches the
 * code in place, which copies the page. -1 if /proc/self/smaps is unreadable. */
JNIEXPORT jint JNICALL RISK_FN(inlineCheck)(JNIEnv *env, jobject thiz) {
    FILE *fp = fopen("/proc/self/smaps", "r");
    if (fp == NULL) {
        return -1;
    }
    char line[1024];
    int in_libc_code = 0;
    int count = 0;
    while (fgets(line, sizeof(line), fp) != NULL) {
        char perms[8];
        unsigned long dirty;
        if (sscanf(line, "%*x-%*x %7s", perms) == 1) {
            /* A mapping header: "start-end perms offset dev inode path". */
            char *path = strchr(line, '/');
            const char *name = "";
            if (path != NULL) {
                path[strcspn(path, "\n")] = '\0';
                name = strrchr(path, '/') + 1;
            }
            in_libc_code = perms[2] == 'x' && (strcmp(name, "libc.so") == 0 || strncmp(name, "libc.so.", 8) == 0);
        } else if (in_libc_code && sscanf(line, "Private_Dirty: %lu kB", &dirty) == 1 && dirty > 0) {
            count++;
        }
    }
    fclose(fp);
    return count;
}

/* Number of libc functions whose address, as this library's GOT resolves it, lies outside libc:
 * a PLT/GOT hook points the entry elsewhere. -1 if libc cannot be identified. */
JNIEXPORT jint JNICALL RISK_FN(pltCheck)(JNIEnv *env, jobject thiz) {
    void *const functions[] = {(void *) &open, (void *) &read, (void *) &write, (void *) &fopen};
    Dl_info libc_info;
    if (dladdr((void *) &fclose, &libc_info) == 0 || libc_info.dli_fbase == NULL) {
        return -1;
    }
    int count = 0;
    for (size_t i = 0; i < sizeof(functions) / sizeof(functions[0]); i++) {
        Dl_info info;
        if (dladdr(functions[i], &info) == 0 || info.dli_fbase != libc_info.dli_fbase) {
            count++;
        }
    }
    return count;
}

/* ---- 系统信息 ---- */

/* ro.build.version.sdk from /system/build.prop, or -1 where there is none. */
JNIEXPORT jint JNICALL RISK_FN(getApiVersion)(JNIEnv *env, jobject thiz) {
    char value[32];
    if (!read_prop_file("/system/build.prop", "ro.build.version.sdk", value, sizeof(value))) {
        return -1;
    }
    return atoi(value);
}

/* The architecture this library was built for: 1 arm, 2 arm64, 3 x86, 4 x86_64, 0 other. */
JNIEXPORT jint JNICALL RISK_FN(getArch)(JNIEnv *env, jobject thiz) {
#if defined(__aarch64__)
    return 2;
#elif defined(__arm__)
    return 1;
#elif defined(__x86_64__)
    return 4;
#elif defined(__i386__)
    return 3;
#else
    return 0;
#endif
}

/* The architecture of the libc mapped into this process, read from its ELF header: "arm",
 * "arm64", "x86", "x86_64", "other", or "unknown" if it cannot be read. */
JNIEXPORT jstring JNICALL RISK_FN(getMapsArch)(JNIEnv *env, jobject thiz) {
    char path[512];
    const char *arch = "unknown";
    if (find_libc(path, sizeof(path))) {
        int fd = open(path, O_RDONLY);
        Elf32_Ehdr header; /* e_machine sits at the same offset in 32- and 64-bit headers */
        if (fd >= 0) {
            if (read(fd, &header, sizeof(header)) == (ssize_t) sizeof(header)
                    && memcmp(header.e_ident, ELFMAG, SELFMAG) == 0) {
                switch (header.e_machine) {
                    case EM_ARM: arch = "arm"; break;
                    case EM_AARCH64: arch = "arm64"; break;
                    case EM_386: arch = "x86"; break;
                    case EM_X86_64: arch = "x86_64"; break;
                    default: arch = "other"; break;
                }
            }
            close(fd);
        }
    }
    return (*env)->NewStringUTF(env, arch);
}
