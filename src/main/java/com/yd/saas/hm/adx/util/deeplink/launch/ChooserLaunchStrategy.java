package com.yd.saas.hm.adx.util.deeplink.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkLaunchStrategy;

/**
 * Chooser 弹窗启动策略（厂商适配的备用方案）
 * <p>
 * 通过系统选择器弹窗启动，由用户确认打开目标应用；没有可处理的应用时返回 false。
 */
public class ChooserLaunchStrategy implements DeeplinkLaunchStrategy {

    private static final String TAG = "ChooserLaunchStrategy";

    @Override
    public boolean launch(Context context, Intent intent) {
        // With no handling activity it returns false without starting anything.
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            LogUtils.d(TAG, "no activity for " + intent.getData());
            return false;
        }
        Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        return true;
    }

    /**
     * 系统选择器在所有设备上都可用
     */
    @Override
    public boolean isApplicable() {
        return true;
    }

    @Override
    public String getName() {
        return "chooser";
    }
}
