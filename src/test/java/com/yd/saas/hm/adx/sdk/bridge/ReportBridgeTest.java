package com.yd.saas.hm.adx.sdk.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yd.saas.hm.adx.core.db.LMLogAdxDbHelper;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.sdk.AxInitConfig;
import com.yd.saas.hm.adx.util.AdxReportUtils;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.utils.GsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ReportBridgeTest {

    private static final String REPORT = "api/adx/reportLog";
    private final AdServer server = AdServer.get();
    private final Application app = RuntimeEnvironment.getApplication();
    private LMLogAdxDbHelper db;

    @Before
    public void setUp() {
        server.clear();
        AxAdSdk.getInstance().initialize(app, new AxInitConfig.Builder().setAppId("app-1").build());
        db = LMLogAdxDbHelper.getInstance(app);
        // The init report is awaited first, so uploads of this test's events are not mixed with
        // it.
        assertTrue(server.await(REPORT, "\"type\":\"init\"", 5000));
        // earlier tests' logs are all sent
        assertTrue(AdServer.waitFor(() -> db.query(1, 100).isEmpty(), 5000));
    }

    @After
    public void tearDown() {
        // Resets the report params so later tests do not keep this test's state.
        AdxReportUtils.initParams("none");
    }

    private static VelmeraAdInfo info(String requestId) {
        return AdInfoBridge.create(VelmeraAdFormat.BANNER, "unit-1", requestId, 5, 0, "", "", "", 1L);
    }

    private String stored() {
        return GsonUtils.toJson(db.query(1, 100).values());
    }

    @Test
    public void aFailedUploadKeepsTheLogsAndTheNextUploadSendsThemInOneBatchAndDeletesThem() {
        // Uploads fail with 500, so both events must stay stored in the database.
        server.setFault(REPORT, 500, 0);
        AdxReportUtils.adHidden(info("req-a"));
        AdxReportUtils.adDestroy(info("req-b"));
        assertTrue(server.await(REPORT, "req-a", 5000));
        assertTrue(AdServer.waitFor(() -> stored().contains("req-a") && stored().contains("req-b"), 5000));

        // Clearing removes the fault, and the next event's upload also carries the stored logs.
        server.clear();
        AdxReportUtils.adHidden(info("req-c"));
        assertTrue(server.await(REPORT, "req-c", 5000));
        assertTrue(server.received(REPORT).stream().anyMatch(b -> b.contains("req-a") && b.contains("req-b")));
        // Once the upload succeeds, every stored log is deleted.
        assertTrue(AdServer.waitFor(() -> !stored().contains("req-"), 5000));
    }

    @Test
    public void anEventIdInNoReportFormatIsNotSent() {
        // The test treats adHidden's event id as 10, which is listed here, while adDestroy's is
        // not.
        server.setConfig("{\"configVersion\":8,\"noReportFormat\":\"10,99\"}");
        AxAdSdk.getInstance().initialize(app, new AxInitConfig.Builder().setAppId("app-1").build());
        assertTrue(AdServer.waitFor(() -> AdxReportUtils.checkForbid("10"), 5000));
        AdxReportUtils.adHidden(info("req-hidden"));
        AdxReportUtils.adDestroy(info("req-destroy"));
        // Waiting for the destroy report first gives any hidden report time to arrive before the 0
        // ms check.
        assertTrue(server.await(REPORT, "req-destroy", 5000));
        assertFalse(server.await(REPORT, "req-hidden", 0));
    }
}
