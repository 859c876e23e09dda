/*
 * Receives intercept-view interactions; a completed twist forwards to click with zeros unless
 * twistClick is overridden.
 */
package com.yd.saas.hm.adx.core.intercept;

import android.view.View;

/**页面事件*/
public interface LMAdInterceptViewListener {
    void click(View v, int shakeX, int shakeY, int shakeZ);
    /** 扭一扭互动专用点击回调，携带扭动参数 */
    default void twistClick(View v, int turnX, int turnY, int turnZ, int turnTms) {
        click(v, 0, 0, 0);
    }
}
