/*
 * Static helpers that read device state: a system property by reflection, whether any of several
 * packages is installed, and the ids of enabled accessibility services as a JSON object. Property
 * and package lookups turn failures into a fallback value (UNKNOWN or false) instead of throwing.
 */
package com.velmera.adx.core.risk.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class RiskUtils {
    /**
     * 获取系统属性
     *
     * @param property 属性名
     */
    public static String getProperty(String property) {
        try {
            // android.os.SystemProperties is loaded by name and its get(String) is called
            // reflectively. Any failure in loading, method lookup or invocation yields UNKNOWN.
            Class<?> systemProperties = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", new Class[]{String.class});
            method.setAccessible(true);
            return (String) method.invoke(systemProperties, new Object[]{property});
        } catch (Exception e) {
            return RiskConstants.UNKNOWN;
        }
    }

    /**
     * Returns true if any of the packages is installed. A null context gives false.
     */
    public static boolean isAnyInstalled(Context context, String[] packageNames) {
        if (context == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // The scan stops at the first installed package. A NameNotFoundException only moves on
            // to the next name, while any other Throwable, such as one from a null array, ends the
            // scan with false.
            for (String packageName : packageNames) {
                try {
                    pm.getPackageInfo(packageName, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ignore) {
                    // 未安装
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * 获取辅助功能列表
     */
    public static JSONObject getAccessibilityService(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // FEEDBACK_ALL_MASK requests enabled services of every feedback type.
        List<AccessibilityServiceInfo> accessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        JSONObject serviceObj = new JSONObject();
        for (int index = 0; index < accessibilityServiceList.size(); index++) {
            AccessibilityServiceInfo info = accessibilityServiceList.get(index);
            try {
                // Keys are the list positions as strings, so two services give {"0": firstId, "1":
                // secondId}, and an empty list gives {}.
                serviceObj.put(String.valueOf(index), info.getId());
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
        return serviceObj;
    }
}
