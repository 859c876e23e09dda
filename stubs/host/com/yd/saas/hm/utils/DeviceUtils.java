// Stand-in for the mediation host: the screen, locale and package of the app it runs in.
package com.yd.saas.hm.utils;

import android.app.Application;
import android.content.pm.PackageManager;

import com.yd.saas.hm.sdk.VelmeraSdkConfiguration;

import java.util.Locale;

public final class DeviceUtils {

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** screen width in px */
    public static String sw() {
        return String.valueOf(VelmeraSdkConfiguration.getApplication().getResources().getDisplayMetrics().widthPixels);
    }

    /** screen height in px */
    public static String sh() {
        return String.valueOf(VelmeraSdkConfiguration.getApplication().getResources().getDisplayMetrics().heightPixels);
    }

    public static String getAppName() {
        Application app = VelmeraSdkConfiguration.getApplication();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    public static String getPackageName() {
        return VelmeraSdkConfiguration.getApplication().getPackageName();
    }

    /** the app's version name, "" when it has none */
    public static String getAppVersion() {
        Application app = VelmeraSdkConfiguration.getApplication();
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
