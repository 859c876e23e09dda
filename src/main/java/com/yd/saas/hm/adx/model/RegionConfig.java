/*
 * Serializable public values that describe a click area and a gesture area as edge percentages,
 * with an on/off switch for each.
 */
package com.yd.saas.hm.adx.model;

import java.io.Serializable;

public class RegionConfig implements Serializable {
    public float clickLeftPercent = 0.0f;
    public float clickTopPercent = 0.0f;
    public float clickRightPercent = 100.0f;
    public float clickBottomPercent = 100.0f;

    /**
     * The click box defaults to 0..100, which is the full area, but the gesture box starts as all
     * zeros and enableGesture is false.
     */
    public float gestureLeftPercent = 0.0f;
    public float gestureTopPercent = 0.0f;
    public float gestureRightPercent = 0.0f;
    public float gestureBottomPercent = 0.0f;

    public boolean enableGesture = false;
    public boolean enableClick = true;

    public int gestureTriggerDistance = 12;
}
