/*
 * Reward trigger kinds coded 1 to 3. fromValue returns the matching constant, or DOWNLOAD for any
 * other code, such as 0.
 */
package com.yd.saas.hm.adx.model;

public enum RewardTrigger {
    DOWNLOAD(1),
    INSTALL(2),
    OPEN(3);

    public final int value;

    RewardTrigger(int value) {
        this.value = value;
    }

    public static RewardTrigger fromValue(int value) {
        for (RewardTrigger type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return DOWNLOAD;
    }
}
