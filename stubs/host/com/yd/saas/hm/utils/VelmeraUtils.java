// Stand-in for the mediation host: maps the host app's privacy controller onto the controller of
// the host's device code.
package com.yd.saas.hm.utils;

import com.yd.saas.hm.common.device.CommonCustomController;
import com.yd.saas.hm.common.device.CommonLocation;
import com.yd.saas.hm.media.VelmeraCustomController;

public final class VelmeraUtils {

    /**
     * Null when the host app gave no controller.
     */
    public static CommonCustomController getCommonController(VelmeraCustomController controller) {
        if (controller == null) {
            return null;
        }
        return new CommonCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return controller.isCanUsePhoneState();
            }

            @Override
            public boolean isCanUseLocation() {
                return controller.isCanUseLocation();
            }

            @Override
            public boolean isCanUseOaid() {
                return controller.isCanUseOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return controller.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return controller.getAndroidId();
            }

            @Override
            public boolean isCanUseMacAddress() {
                return controller.isCanUseMacAddress();
            }

            @Override
            public String getMacAddress() {
                return controller.getMacAddress();
            }

            @Override
            public String getDevImei() {
                return controller.getDevImei();
            }

            @Override
            public boolean isCanUseIP() {
                return controller.isCanUseIP();
            }

            @Override
            public String getIP() {
                return controller.getIP();
            }

            @Override
            public CommonLocation getLocation() {
                return controller.getLocation();
            }
        };
    }
}
