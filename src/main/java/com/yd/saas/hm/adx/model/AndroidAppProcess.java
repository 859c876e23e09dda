package com.yd.saas.hm.adx.model;

/**
 * 一个应用进程
 */
public class AndroidAppProcess {

    /**
     * The full process name as given. It may be null, and it may carry a ':' suffix.
     */
    private final String name;

    public AndroidAppProcess(String name) {
        this.name = name;
    }

    /**
     * The process name up to any ':' suffix, so "com.app:push" belongs to "com.app".
     */
    public String getPackageName() {
        if (name == null) {
            return null;
        }
        int index = name.indexOf(':');
        return index >= 0 ? name.substring(0, index) : name;
    }
}
