package com.yd.saas.hm.adx.util.deeplink.model;

import android.text.TextUtils;

/**
 * 超级启动配置
 * <p>
 * 指定深度链接的目标应用（包名，可选组件类名），启动时直接交给该应用处理。
 */
public class SuperIntentConfig {

    /** 目标应用包名 */
    private final String packageName;

    /** 目标组件类名（可选） */
    private final String className;

    public SuperIntentConfig(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() { return packageName; }

    public String getClassName() { return className; }

    /**
     * 配置是否可用：至少有目标包名
     */
    public boolean isValid() {
        // A missing class name is allowed. A null or empty package name makes the config unusable.
        return !TextUtils.isEmpty(packageName);
    }
}
