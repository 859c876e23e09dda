// Stand-in for the mediation host: tracks the app's activities through the Application's
// lifecycle callbacks (the Application that VelmeraSdkConfiguration is given).
package com.yd.saas.hm.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityUtils {

    /** activities alive, the one most recently in front last */
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();
    private static final Map<Activity, List<Utils.ActivityLifecycleCallbacks>> CALLBACKS = new ConcurrentHashMap<>();
    private static Application sApplication;

    /**
     * Starts tracking the activities of this Application; tracking of an earlier one stops.
     */
    public static synchronized void init(Application application) {
        if (application == sApplication) {
            return;
        }
        if (sApplication != null) {
            sApplication.unregisterActivityLifecycleCallbacks(TRACKER);
        }
        synchronized (ACTIVITIES) {
            ACTIVITIES.clear();
        }
        CALLBACKS.clear();
        sApplication = application;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(TRACKER);
        }
    }

    /**
     * The activity most recently in front that is still alive, or null.
     */
    public static Activity getTopActivity() {
        synchronized (ACTIVITIES) {
            Iterator<Activity> it = ACTIVITIES.descendingIterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                if (isActivityAlive(activity)) {
                    return activity;
                }
            }
        }
        return null;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The callbacks get the lifecycle events of this activity until it is destroyed or they are removed.
     */
    public static void addActivityLifecycleCallbacks(Activity activity, Utils.ActivityLifecycleCallbacks callbacks) {
        if (activity == null || callbacks == null) {
            return;
        }
        List<Utils.ActivityLifecycleCallbacks> list =
                CALLBACKS.computeIfAbsent(activity, a -> new CopyOnWriteArrayList<>());
        if (!list.contains(callbacks)) {
            list.add(callbacks);
        }
    }

    public static void removeActivityLifecycleCallbacks(Activity activity, Utils.ActivityLifecycleCallbacks callbacks) {
        if (activity == null || callbacks == null) {
            return;
        }
        List<Utils.ActivityLifecycleCallbacks> list = CALLBACKS.get(activity);
        if (list != null) {
            list.remove(callbacks);
        }
    }

    private static void setTop(Activity activity) {
        synchronized (ACTIVITIES) {
            ACTIVITIES.remove(activity);
            ACTIVITIES.addLast(activity);
        }
    }

    private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setTop(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setTop(activity);
            List<Utils.ActivityLifecycleCallbacks> list = CALLBACKS.get(activity);
            if (list != null) {
                for (Utils.ActivityLifecycleCallbacks callbacks : list) {
                    callbacks.onActivityResumed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            List<Utils.ActivityLifecycleCallbacks> list = CALLBACKS.get(activity);
            if (list != null) {
                for (Utils.ActivityLifecycleCallbacks callbacks : list) {
                    callbacks.onActivityPaused(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (ACTIVITIES) {
                ACTIVITIES.remove(activity);
            }
            List<Utils.ActivityLifecycleCallbacks> list = CALLBACKS.remove(activity);
            if (list != null) {
                for (Utils.ActivityLifecycleCallbacks callbacks : list) {
                    callbacks.onActivityDestroyed(activity);
                }
            }
        }
    };
}
