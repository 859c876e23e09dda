/*
 * Maps seven named splash, interstitial and reward templates to string ids; getValue returns the
 * id text, the same type as the template_id field parsed into AxNativeModel.
 */
package com.yd.saas.hm.adx.enums;

/**
 * 广告模板
 */
public enum AdTemplateEnum {
    SPLASH_FULL_SCREEN_IMAGE("1020"),
    SPLASH_FULL_SCREEN_HALF("1021"),
    INTER_FULL_SCREEN("2020"),
    INTER_HALF_SCREEN("2021"),
    REWARD_COMMON("3020"),
    REWARD_ACTIVATE("3022"),
    REWARD_DOWNLOAD("3023");

    private final String templateId;


    AdTemplateEnum(String value) {
        this.templateId = value;
    }

    public String getValue() {
        return templateId;
    }
}
