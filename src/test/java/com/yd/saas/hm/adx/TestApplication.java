package com.yd.saas.hm.adx;

import android.app.Application;

import com.yd.saas.hm.adx.contract.CommonConstants;
import com.yd.saas.hm.sdk.VelmeraSdkConfiguration;
import com.yd.saas.hm.utils.Base64Utils;

import java.nio.charset.StandardCharsets;

import adserver.AdServer;

/**
 * The tests' Application (robolectric.properties): starts the ad-server stand-in and points the
 * SDK at it before anything loads LMHttpUtil, then hands the host stand-in the Application.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The base URL is held Base64-encoded, so the server's URL is encoded the same way before
        // the SDK reads it.
        CommonConstants.baseUrl = Base64Utils.encode(AdServer.get().url().getBytes(StandardCharsets.UTF_8));
        VelmeraSdkConfiguration.setApplication(this);
    }
}
