/*
 * Holds a clickable area as four fractions of the ad's width and height, set through the
 * constructor. The fields stay public and mutable, and isValid checks their bounds.
 */
package com.yd.saas.hm.adx.model;

public class ClickableRegion {
    /**
     * 可点击区域的左边界坐标（百分比）
     */
    public float leftPercent;
    /**
     * 可点击区域的上边界坐标（百分比）
     */
    public float topPercent;
    /**
     * 可点击区域的右边界坐标（百分比）
     */
    public float rightPercent;
    /**
     * 可点击区域的下边界坐标（百分比）
     */
    public float bottomPercent;

    public ClickableRegion(float leftPercent, float topPercent, float rightPercent, float bottomPercent) {
        this.leftPercent = leftPercent;
        this.topPercent = topPercent;
        this.rightPercent = rightPercent;
        this.bottomPercent = bottomPercent;
    }

    @Override
    public String toString() {
        return "ClickableRegion{" + "left=" + leftPercent + ", top=" + topPercent + ", right=" + rightPercent + ", bottom=" + bottomPercent + '}';
    }

    /**
     * 判断是否是合法的可点击区域
     *
     * @return true为合法
     */
    public boolean isValid() {
        // Valid means a non-empty box inside 0 to 1. Example: 0.1, 0.2, 0.9, 0.8 passes, while
        // left 0.5 with right 0.5 fails because the width must be positive, and a right value of
        // 1.2 fails.
        return leftPercent < rightPercent && topPercent < bottomPercent && leftPercent >= 0 && topPercent >= 0 && rightPercent <= 1 && bottomPercent <= 1;
    }

}
