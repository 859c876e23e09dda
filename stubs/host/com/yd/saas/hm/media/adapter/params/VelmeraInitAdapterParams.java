// Stand-in for the mediation host: the parameters it hands to a network adapter's initialize.
package com.yd.saas.hm.media.adapter.params;

import android.os.Bundle;

import com.yd.saas.hm.media.VelmeraCustomController;

public interface VelmeraInitAdapterParams {

    /** carries "app_id" */
    Bundle getCustomExtraParameters();

    boolean debugMode();

    /** the host app's privacy controller, may be null */
    VelmeraCustomController getCustomController();
}
