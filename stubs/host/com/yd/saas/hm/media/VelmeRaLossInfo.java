// Stand-in for the mediation host: the auction result it hands to a bidding adapter.
package com.yd.saas.hm.media;

public class VelmeRaLossInfo {

    /** price of the winning bid */
    public double winPrice;
    /** channel of the winner, null when unknown */
    public Platform winPlatform;
    /** why this ad lost */
    public String lossReason;

    public VelmeRaLossInfo(double price) {
        this.winPrice = price;
    }

    /**
     * An ad channel, as the host names it.
     */
    public static class Platform {
        private final String label;

        public Platform(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
