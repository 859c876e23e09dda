package com.yd.saas.hm.platform.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.VelmeraCustomController;
import com.yd.saas.hm.media.adapter.params.VelmeraInitAdapterParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class LMPlatformAdapterTest {

    private final AdServer server = AdServer.get();
    private String result;

    private void initialize(String appId) {
        Bundle extras = new Bundle();
        // A null appId leaves "app_id" out of the extras entirely.
        if (appId != null) extras.putString("app_id", appId);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LMPlatformAdapter(new Logger()).initialize(new VelmeraInitAdapterParams() {
            public Bundle getCustomExtraParameters() { return extras; }
            public boolean debugMode() { return false; }
            public VelmeraCustomController getCustomController() { return null; }
        }, activity, (status, msg) -> result = status + " " + msg);
    }

    @Test
    public void initWithAnAppIdSucceedsAndWithoutOneTheHostHearsTheFailureAndItIsReported() {
        server.clear();
        initialize(null);
        // The result is read right after initialize returns, so the failure must be delivered
        // synchronously.
        assertEquals("INITIALIZED_FAILURE axInitConfig or appId is null", result);
        initialize("app-2");
        assertEquals("INITIALIZED_SUCCESS null", result);
        assertTrue(server.await("api/adx/config", "\"appId\":\"app-2\"", 5000));
        // the failed init is stored and goes up with the report logs once the SDK runs
        assertTrue(server.await("api/adx/reportLog", "\"errorMsg\":\"axInitConfig or appId is null\"", 5000));
    }
}
