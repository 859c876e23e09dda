// Stand-in for the mediation host: holds the privacy controller of its device code.
package com.yd.saas.hm.common.device;

import android.app.Application;

public enum DeviceCommon {
    Instance;

    private volatile CommonCustomController commonCustomController;

    public void initDeviceCommon(Application application, CommonCustomController controller) {
        this.commonCustomController = controller;
    }

    public CommonCustomController getCommonCustomController() {
        return commonCustomController;
    }
}
