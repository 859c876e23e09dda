package com.yd.saas.hm.adx.util.deeplink.launch;

import android.content.Context;
import android.content.Intent;

import com.yd.saas.hm.adx.util.deeplink.DeeplinkLaunchStrategy;

/**
 * 默认启动策略：直接 startActivity
 * <p>
 * 无应用可处理时系统抛出 ActivityNotFoundException，交由调用方按"未安装"处理。
 */
public class DefaultLaunchStrategy implements DeeplinkLaunchStrategy {

    @Override
    public boolean launch(Context context, Intent intent) {
        // No NEW_TASK flag is added here. A non-Activity context therefore needs an intent that
        // already carries it.
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean isApplicable() {
        return true;
    }

    @Override
    public String getName() {
        return "default";
    }
}
