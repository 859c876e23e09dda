package com.yd.saas.hm.adx.util.deeplink.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkLaunchStrategy;

import java.util.List;
import java.util.Locale;

/**
 * 小米启动策略
 * <p>
 * 小米/红米设备上先解析出处理深度链接的目标组件，以显式 Intent 启动；解析不到时返回 false。
 */
public class XiaomiLaunchStrategy implements DeeplinkLaunchStrategy {

    private static final String TAG = "XiaomiLaunchStrategy";

    @Override
    public boolean launch(Context context, Intent intent) {
        // The first resolved activity is started directly, even when several apps can handle the
        // link, so no chooser appears.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list.isEmpty()) {
            LogUtils.d(TAG, "no activity for " + intent.getData());
            return false;
        }
        ActivityInfo info = list.get(0).activityInfo;
        // The copy keeps the caller's data, flags and extras; only the component is added.
        Intent explicit = new Intent(intent);
        explicit.setClassName(info.packageName, info.name);
        context.startActivity(explicit);
        return true;
    }

    /**
     * 仅小米/红米设备适用
     */
    @Override
    public boolean isApplicable() {
        // Locale.ROOT keeps lowercasing independent of the device language. A null manufacturer
        // counts as not matching.
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return m.contains("xiaomi") || m.contains("redmi");
    }

    @Override
    public String getName() {
        return "xiaomi";
    }
}
