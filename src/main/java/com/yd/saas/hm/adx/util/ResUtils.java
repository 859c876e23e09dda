package com.yd.saas.hm.adx.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按名称在 context 的包名下查找资源，找不到时返回 0
 */
public class ResUtils {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * Same as LayoutInflater.inflate(int, ViewGroup): the view is attached when root is not null.
     */
    public static View inflate(Context context, String layoutName, ViewGroup root) {
        // With a null root the view is returned detached.
        return inflate(context, layoutName, root, root != null);
    }

    public static View inflate(Context context, String layoutName, ViewGroup root, boolean attachToRoot) {
        // An unknown layout name gives id 0, and inflating id 0 throws
        // Resources.NotFoundException.
        return LayoutInflater.from(context).inflate(getLayoutId(context, layoutName), root, attachToRoot);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // The lookup uses the context's package name, so a name outside that package returns 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
