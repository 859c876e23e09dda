// Stand-in for the mediation host: its configuration, holding the Application the host app (or a
// test) hands in with setApplication.
package com.yd.saas.hm.sdk;

import android.app.Application;

import com.yd.saas.hm.utils.ActivityUtils;

public class VelmeraSdkConfiguration {

    private static volatile Application sApplication;

    /**
     * Hands the host its Application; activity tracking starts here.
     */
    public static void setApplication(Application application) {
        sApplication = application;
        ActivityUtils.init(application);
    }

    public static Application getApplication() {
        return sApplication;
    }
}
