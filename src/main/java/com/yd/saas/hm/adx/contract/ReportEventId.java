/*
 * Event ids for reporting, held as decimal strings "1" to "22", each used once, covering ad
 * lifecycle, deeplink, app list, reward and error events. The private constructor keeps the class
 * from being instantiated.
 */
package com.yd.saas.hm.adx.contract;

public final class ReportEventId {
    private ReportEventId() {}

    /**
     * The ids are strings, so compare them with equals, not ==. They run without gaps, so the next
     * free id is "23".
     */
    public static final String INIT = "1";
    public static final String AD_LOAD_REQUEST = "2";
    public static final String AD_LOAD = "3";
    public static final String AD_DISPLAYED_REQUEST = "4";
    public static final String AD_DISPLAYED = "5";
    public static final String AD_CLICK = "6";
    public static final String AD_DEEP = "7";
    public static final String AD_DEEP_ASK = "8";
    public static final String AD_DEEP_FAIL = "9";
    public static final String AD_HIDDEN = "10";
    public static final String AD_DESTROY = "11";
    public static final String AD_APP_LIST = "12";
    public static final String AD_APP_RISK = "13";
    public static final String AD_REWARD = "14";
    public static final String AD_VIDEO_COMPLETE = "15";
    public static final String WIN_NOTIFY = "16";
    public static final String AD_CLICK_ACTIVITY_LIFECYCLE = "17";
    public static final String AD_ERROR = "18";
    public static final String AD_APP_SHA1 = "19";
    /**
     * Deeplink start sits at "20", apart from the other deeplink events at 7 to 9.
     */
    public static final String AD_DEEP_START = "20";
    public static final String AD_LOAD_RESPONSE = "21";
    public static final String AD_APP_INSTALL = "22";
}
