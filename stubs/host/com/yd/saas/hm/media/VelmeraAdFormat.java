// Stand-in for the mediation host: the ad formats it mediates.
package com.yd.saas.hm.media;

public enum VelmeraAdFormat {
    APPOPEN("APPOPEN"),
    INTERSTITIAL("INTERSTITIAL"),
    REWARDED("REWARDED"),
    BANNER("BANNER"),
    NATIVE("NATIVE");

    private final String label;

    VelmeraAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
