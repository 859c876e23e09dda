/*
 * Walks a view tree depth-first and divides each TextView's pixel text size by the configuration
 * fontScale. Text then keeps its unscaled size when the user changes the system font size.
 */
package com.yd.saas.hm.adx.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 抵消系统字号缩放（fontScale），使 View 树中各 TextView 的文字大小不随系统字号变化。
 */
public final class TextScaleUtils {

    /**
     * fontScale 与 1.0 的差值在此阈值内时视为未缩放。
     */
    private static final float FONT_SCALE_EPSILON = 0.01f;

    private TextScaleUtils() {
    }

    /**
     * Call this once per view tree. The new size is written in px, so a second call divides again:
     * 26px at scale 1.3 becomes 20px, then about 15.4px.
     */
    public static void keepTextSizeStable(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            keepTextSizeStable((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                keepTextSizeStable(group.getChildAt(i));
            }
        }
    }

    private static void keepTextSizeStable(TextView textView) {
        float fontScale = textView.getResources().getConfiguration().fontScale;
        // A zero or negative scale is skipped so the division below never uses it.
        if (fontScale <= 0) {
            return;
        }
        if (Math.abs(fontScale - 1.0f) <= FONT_SCALE_EPSILON) {
            return;
        }
        // getTextSize() 已包含 fontScale，除以 fontScale 后按 px 写回以抵消系统字号缩放。
        float desiredPixelSize = textView.getTextSize() / fontScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredPixelSize);
    }
}
