package com.yd.saas.hm.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yd.saas.hm.adx.core.AxConfigManager;
import com.yd.saas.hm.adx.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AxAdSdkTest {

    private static final String CONFIG = "api/adx/config";
    private static final String REPORT = "api/adx/reportLog";
    private final AdServer server = AdServer.get();
    private final Application app = RuntimeEnvironment.getApplication();
    private String result;

    @Before
    public void setUp() throws Exception {
        server.clear();
        // A new process: no config manager yet
        Field field = AxConfigManager.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private void init(String appId) {
        AxAdSdk.getInstance().initialize(app, new AxInitConfig.Builder().setAppId(appId).build(),
                (success, msg) -> result = success + " " + msg);
    }

    @Test
    public void initFetchesCachesAndAppliesTheConfigAndReportsTheInit() {
        init("app-1");
        // The callback has already run when initialize returns, with an empty message on success.
        assertEquals("true ", result);
        assertTrue(server.await(CONFIG, "\"appId\":\"app-1\"", 5000));
        assertTrue(AdServer.waitFor(() -> !PreferencesUtils.getString("spCacheConfigureFileKey", "").isEmpty(), 5000));
        // Version 7 is what the server serves unless setConfig changes it.
        assertEquals(7, AxConfigManager.getInstance().getConfigureFile().getConfigVersion());
        assertTrue(server.await(REPORT, "\"type\":\"init\"", 5000));
        // applied: the deferred app-list report of the config's filter packages
        assertTrue(server.await(REPORT, "\"bundle\":\"com.yd.saas.hm.adx\"", 5000));
    }

    @Test
    public void initWithoutAppIdFailsAndReportsIt() {
        init("");
        assertEquals("false axInitConfig or appId is null", result);
        // The report of the failed init is looked for only after a second, successful init.
        init("app-1");
        assertTrue(server.await(REPORT, "\"errorMsg\":\"axInitConfig or appId is null\"", 5000));
    }

    @Test
    public void theCachedConfigIsUsedOnTheNextInit() throws Exception {
        init("app-1");
        assertTrue(AdServer.waitFor(() -> !PreferencesUtils.getString("spCacheConfigureFileKey", "").isEmpty(), 5000));
        // Resetting the manager and failing the fetch leaves only the cached config to supply
        // version 7. The next request then sends that version back.
        setUp();
        server.setFault(CONFIG, 500, 0);
        init("app-1");
        assertEquals(7, AxConfigManager.getInstance().getConfigureFile().getConfigVersion());
        assertTrue(server.await(CONFIG, "\"configVersion\":7", 5000));
    }
}
