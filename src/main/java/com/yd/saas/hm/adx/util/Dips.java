package com.yd.saas.hm.adx.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp / sp 与像素换算，使用系统屏幕参数，无需 Context
 */
public class Dips {

    /**
     * Converts with the system density, so 2 dp on a 3.0 density screen gives 6.0 px.
     */
    public static float asFloatPixels(float dips) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, metrics());
    }

    public static int asIntPixels(float dips) {
        // Adds 0.5 before truncating, so 10.4 px gives 10 and 10.5 gives 11; this holds for
        // non-negative values only.
        return (int) (asFloatPixels(dips) + 0.5f);
    }

    public static int dipsToIntPixels(float dips) {
        return asIntPixels(dips);
    }

    public static int spToPx(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()) + 0.5f);
    }

    public static int screenWidthAsIntPx() {
        return metrics().widthPixels;
    }

    public static int screenHeightAsIntPx() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        // System resources, so any density or configuration the app's own context overrides is
        // ignored.
        return Resources.getSystem().getDisplayMetrics();
    }
}
