package com.velmera.adx.core.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceRiskCheckerTest {

    @Test
    public void everySectionHoldsItsJavaAndNativeKeys() throws Exception {
        // The array lets the lambda store the report. It is read right after create, so the
        // callback must run before create returns.
        JSONObject[] report = new JSONObject[1];
        new DeviceRiskChecker.Builder().isCheckEmulator(true).isCheckRoot(true).isCheckHook(true)
                .isCheckMoreOpen(true).isCheckDeBug(true).isCheckVpn(true)
                .create(RuntimeEnvironment.getApplication(), result -> report[0] = result);

        JSONObject r = report[0];
        // Each section must hold both the Java check keys and the *Jni keys filled from native
        // code.
        assertKeys(r.getJSONObject("rootCheck"), "suV", "fileCheck", "pkgCheck", "propertyCheck", "rwCheck");
        assertKeys(r.getJSONObject("emulatorCheck"), "buildCheck", "qemuCheck", "checkSystemProperty",
                "checkCpuInfo", "checkPipes", "deviceInfo", "filesEmulatorCheckJni", "thermalCheckJni",
                "buildCheckJni", "bluetoothCheckJni", "sysInfo");
        assertKeys(r.getJSONObject("hookCheck"), "packageCheck", "exceptionCheck", "jarCheck", "classCheck",
                "packageCheckJni", "fileCheckJni", "xhookCheckJni", "substrateCheck", "inlineCheck", "pltCheck");
        assertKeys(r.getJSONObject("moreOpen"), "ps", "path", "maps", "pkg", "shell");
        assertKeys(r.getJSONObject("debug"), "isOpenDebug", "debugVersionCheck", "connectedCheck",
                "tracerPidCheck", "accessibilityService");
        assertKeys(r.getJSONObject("vpnCheck"), "capabilityCheck", "interfaceCheck");
        assertTrue(r.has("simInstalled"));

        // The native values come from this machine: no tracer, no hooked libc, the build's own arch.
        assertEquals(0, r.getJSONObject("debug").getInt("tracerPidCheck"));
        assertEquals(0, r.getJSONObject("hookCheck").getInt("pltCheck"));
        // The expected sysInfo ending follows the arch of the machine running the test; any host
        // that is not aarch64 is treated as x86_64.
        boolean arm = System.getProperty("os.arch").equals("aarch64");
        assertTrue(r.getJSONObject("emulatorCheck").getString("sysInfo").endsWith(arm ? "-2-arm64" : "-4-x86_64"));
    }

    private static void assertKeys(JSONObject section, String... keys) {
        for (String key : keys) {
            assertTrue(key + " missing in " + section, section.has(key));
        }
    }
}
