// Stand-in for the mediation host: the app details of a native download ad.
package com.yd.saas.hm.media.nativeAd;

public interface VelmeraNativeAppInfo {

    String getAppName();

    String getAppVersion();

    String getAppPermissonUrl();

    String getAppPrivacyUrl();

    String getFunctionUrl();

    String getPublisher();
}
