// Stand-in for the mediation host: the keys of the custom extra parameters it hands to adapters.
package com.yd.saas.hm.media;

public final class VelmeraConfig {

    public static final class KEY {
        /** bidding token of a bidding ad */
        public static final String BIDING_TOKEN = "biding_token";
        /** mute flag */
        public static final String IS_MUTED = "is_muted";
        /** banner width in px */
        public static final String AD_WIDTH = "ad_width";
        /** banner height in px */
        public static final String AD_HEIGHT = "ad_height";
    }
}
