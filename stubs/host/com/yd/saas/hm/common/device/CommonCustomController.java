// Stand-in for the mediation host: the privacy controller its device code consults before it
// reads an identifier.
package com.yd.saas.hm.common.device;

public interface CommonCustomController {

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
