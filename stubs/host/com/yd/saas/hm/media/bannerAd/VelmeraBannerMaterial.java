// Stand-in for the mediation host: a loaded banner as a banner adapter hands it to the host,
// which attaches the banner view itself.
package com.yd.saas.hm.media.bannerAd;

import android.view.View;

public class VelmeraBannerMaterial {

    private View bannerView;
    /** the network's ad object, kept as long as the material lives */
    private Object adObject;

    private VelmeraBannerMaterial() {
    }

    public View getBannerView() {
        return bannerView;
    }

    public static class Builder {
        private final VelmeraBannerMaterial material = new VelmeraBannerMaterial();

        public Builder(View bannerView, Object adObject) {
            material.bannerView = bannerView;
            material.adObject = adObject;
        }

        public VelmeraBannerMaterial build() {
            return material;
        }
    }
}
