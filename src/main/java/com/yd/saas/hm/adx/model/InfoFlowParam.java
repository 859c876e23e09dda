/*
 * Mutable holder of four public display settings; the field initializers are the defaults for the
 * no-argument constructor, and the four-argument constructor replaces every one.
 */
package com.yd.saas.hm.adx.model;

public class InfoFlowParam {
    public static final int INFO_FLOW_1 = 1;
    public static final int INFO_FLOW_2 = 2;
    public static final int INFO_FLOW_3 = 3;
    public static final int INFO_FLOW_4 = 4;
    public String size = "90x90";
    /**
     * Defaults to INFO_FLOW_2; neither constructor checks that a value is one of the four
     * constants.
     */
    public int type = INFO_FLOW_2;
    public int titleMax = 20;
    public int descMax = 30;

    public InfoFlowParam() {
    }

    public InfoFlowParam(String size, int type, int titleMax, int descMax) {
        this.size = size;
        this.type = type;
        this.titleMax = titleMax;
        this.descMax = descMax;
    }
}
