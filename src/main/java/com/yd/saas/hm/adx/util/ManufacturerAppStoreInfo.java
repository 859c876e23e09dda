/*
 * Looks up the version code or version name of the device maker's own app store by mapping
 * Build.MANUFACTURER to one store package and asking DeviceUtils for that package's version.
 * Unknown makers and missing versions both give an empty string, so neither public getter returns
 * null.
 */
package com.yd.saas.hm.adx.util;

import android.content.Context;
import android.os.Build;

/**
 * 获取当前设备厂商应用商店的versionCode和versionName
 * VIVO    / OPPO    / HUAWEI    / HONOR    / XIAOMI
 */
public class ManufacturerAppStoreInfo {

    private static final String PKG_VIVO_STORE = "com.bbk.appstore";
    private static final String PKG_OPPO_STORE = "com.oppo.market";
    private static final String PKG_HUAWEI_STORE = "com.huawei.appmarket";
    private static final String PKG_HONOR_STORE = "com.hihonor.appmarket";
    private static final String PKG_XIAOMI_STORE = "com.xiaomi.market";

    /** 获取当前厂商应用商店的 VersionCode，不支持则返回空 */
    public static String getStoreVersionCode(Context context) {
        String pkg = getStorePackageByManufacturer();
        if (pkg == null) {
            return "";
        }
        // A null result from DeviceUtils becomes an empty string, so callers can concatenate the
        // value without a null check.
        String version = DeviceUtils.getVersionCode(context, pkg);
        return version != null ? version : "";
    }

    /** 获取当前厂商应用商店的 VersionName，不支持则返回空 */
    public static String getStoreVersionName(Context context) {
        String pkg = getStorePackageByManufacturer();
        if (pkg == null) {
            return "";
        }
        String version = DeviceUtils.getVersionNameByPkg(context, pkg);
        return version != null ? version : "";
    }

    private static String getStorePackageByManufacturer() {
        // Matching uses substrings of the lowercased maker name, checked top to bottom, so the
        // first hit wins. A name that matches any substring in one condition returns that
        // condition's package.
        String m = Build.MANUFACTURER.toLowerCase();
        if (m.contains("vivo")) return PKG_VIVO_STORE;
        if (m.contains("oppo") || m.contains("realme") || m.contains("oneplus")) return PKG_OPPO_STORE;
        if (m.contains("huawei")) return PKG_HUAWEI_STORE;
        if (m.contains("honor")) return PKG_HONOR_STORE;
        if (m.contains("xiaomi") || m.contains("redmi")) return PKG_XIAOMI_STORE;
        // No substring matched; both public getters turn this null into an empty string.
        return null;
    }}
