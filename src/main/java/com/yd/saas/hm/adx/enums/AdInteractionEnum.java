/*
 * Lists four interaction kinds, each mapped to a fixed integer id that getValue returns unchanged.
 */
package com.yd.saas.hm.adx.enums;

/**
 * 广告互动类型枚举
 */
public enum AdInteractionEnum {
    SHAKE(21), TWIST(22), SLIDE(23), BUTTON_CLICK(24);

    private final int interactionId;

    AdInteractionEnum(int value) {
        this.interactionId = value;
    }

    public int getValue() {
        return interactionId;
    }
}
