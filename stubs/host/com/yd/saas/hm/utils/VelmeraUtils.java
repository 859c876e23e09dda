// Stand-in for the mediation host: maps the host app's privacy controller onto the controller of
// the host's device code.
package com.yd.saas.hm.utils;

import com.yd.saas.hm.common.device.CommonCustomController;
import com.yd.saas.hm.media.VelmeraCustomController;

public final class VelmeraUtils {

    /**
     * Null when the host app gave no controller.
     */
    public static CommonCustomController getCommonController(VelmeraCustomController controller) {
        return controller;
    }
}
