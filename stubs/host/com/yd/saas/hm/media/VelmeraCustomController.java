// Stand-in for the mediation host: the privacy controller the host app hands to the host,
// saying which device data may be used; its members are those of CommonCustomController.
package com.yd.saas.hm.media;

import com.yd.saas.hm.common.device.CommonCustomController;

public interface VelmeraCustomController extends CommonCustomController {
}
