// Stand-in for the mediation host: the privacy controller the host app hands to the host,
// saying which device data may be used (the host maps it onto CommonCustomController).
package com.yd.saas.hm.media;

import com.yd.saas.hm.common.device.CommonLocation;

public interface VelmeraCustomController {

    boolean isCanUsePhoneState();

    boolean isCanUseLocation();

    boolean isCanUseOaid();

    boolean isCanUseAndroidId();

    String getAndroidId();

    boolean isCanUseMacAddress();

    String getMacAddress();

    String getDevImei();

    boolean isCanUseIP();

    String getIP();

    CommonLocation getLocation();
}
