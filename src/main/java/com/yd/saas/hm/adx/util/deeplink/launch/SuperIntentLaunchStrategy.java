package com.yd.saas.hm.adx.util.deeplink.launch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yd.saas.hm.adx.util.deeplink.DeeplinkLaunchStrategy;
import com.yd.saas.hm.adx.util.deeplink.model.SuperIntentConfig;

/**
 * 超级意图启动策略
 * <p>
 * 按 SuperIntentConfig 把深度链接直接交给指定的应用（及组件）处理。
 */
public class SuperIntentLaunchStrategy implements DeeplinkLaunchStrategy {

    private final SuperIntentConfig config;

    public SuperIntentLaunchStrategy(SuperIntentConfig config) {
        this.config = config;
    }

    @Override
    public boolean launch(Context context, Intent intent) {
        if (!isApplicable()) return false;
        // Works on a copy so the caller's intent keeps no package or component set here.
        Intent target = new Intent(intent);
        // With only a package, resolution is limited to that app. With a class name, that exact
        // component is started.
        if (TextUtils.isEmpty(config.getClassName())) {
            target.setPackage(config.getPackageName());
        } else {
            target.setClassName(config.getPackageName(), config.getClassName());
        }
        // A missing target throws ActivityNotFoundException out of this method instead of
        // returning false.
        context.startActivity(target);
        return true;
    }

    /**
     * 有可用的超级意图配置时适用
     */
    @Override
    public boolean isApplicable() {
        return config != null && config.isValid();
    }

    @Override
    public String getName() {
        return "superIntent";
    }
}
