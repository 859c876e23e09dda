// Stand-in for the mediation host: its utilities' shared types.
package com.yd.saas.hm.utils;

import android.app.Activity;

public final class Utils {

    /**
     * Lifecycle events of one activity, registered through ActivityUtils.addActivityLifecycleCallbacks.
     */
    public static class ActivityLifecycleCallbacks {

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
