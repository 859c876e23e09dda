/*
 * Serializable record of one package's details. The constructor fills every field at once, and
 * plain getters and setters then read or change them one at a time, with no checks on any value.
 */
package com.yd.saas.hm.adx.model;

import java.io.Serializable;

public class PackInfo implements Serializable {

    private String path;
    private String name;
    private long updateTime;
    private long installTime;
    private int type;
    private String pkg;
    /**
     * Held as a String rather than a number, so any text, including null, passes through
     * unchanged.
     */
    private String versionCode;
    private String versionName;

    /**
     * Arguments are positional and unchecked. The two long timestamps sit side by side, as do the
     * final three strings, so swapping them still compiles. Null strings are stored as given.
     */
    public PackInfo(String path, String name, long updateTime, long installTime, int type, String pkg, String versionCode, String versionName) {
        this.path = path;
        this.name = name;
        this.updateTime = updateTime;
        this.installTime = installTime;
        this.type = type;
        this.pkg = pkg;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public int getType() {
        return type;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
