/*
 * Lists five ad formats, each pairing a numeric type, which getType returns, with a lowercase
 * label string kept in adForm.
 */
package com.yd.saas.hm.adx.enums;

public enum AdFormatEnum {
    SPLASH(1, "splash"),
    INTER(2, "inter"),
    NATIVE(3, "native"),
    BANNER(4, "banner"),
    REWARD(5, "reward");


    private final int type;
    private final String adForm;

    AdFormatEnum(int type, String adForm) {
        this.type = type;
        this.adForm = adForm;
    }

    public int getType() {
        return type;
    }

}
