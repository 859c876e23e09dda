/*
 * Runs a configurable set of device risk probes and reports all results as one JSON object to a
 * callback. The Builder collects per-category on/off flags into small config objects. Its create
 * method builds a checker and runs check synchronously on the calling thread. check calls each
 * enabled checkX helper, which gathers results from Java helper classes and from the native
 * methods of RiskChecker.INSTANCE into a nested object, and then always adds the SIM presence
 * flag. Failures are printed to stderr and leave partial results rather than propagating.
 */
package com.velmera.adx.core.risk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.velmera.adx.core.risk.manager.debug.DebugCheck;
import com.velmera.adx.core.risk.manager.emulator.EmulatorCheckPerfect;
import com.velmera.adx.core.risk.manager.hook.HookCheck;
import com.velmera.adx.core.risk.manager.moreopen.MoreOpenCheck;
import com.velmera.adx.core.risk.manager.root.RootCheck;
import com.velmera.adx.core.risk.manager.vpn.VpnCheck;
import com.velmera.adx.core.risk.utils.RiskUtils;

import org.json.JSONObject;

/**
 * Instances exist only inside Builder.create and serve a single check run, since the constructor
 * is private.
 */
public class DeviceRiskChecker {
    /**
     * Context passed to create; used for the package manager, the telephony service and the helper
     * checks that take a context.
     */
    private final Context context;
    private final DeviceRiskCallback callback;
    /**
     * The six config objects are the Builder's own instances, not copies. Because check finishes
     * inside create, later flag changes on the Builder only affect later create calls.
     */
    private final EmulatorConfig emulator;
    private final HookConfig hook;
    private final RootConfig root;
    private final MoreOpenConfig moreOpen;
    private final DebugConfig debug;
    private final VpnConfig vpn;

    private DeviceRiskChecker(Context context, EmulatorConfig emulator, HookConfig hook, RootConfig root, MoreOpenConfig moreOpen, DebugConfig debug, VpnConfig vpn, DeviceRiskCallback callback) {
        this.context = context;
        this.callback = callback;
        this.emulator = emulator;
        this.hook = hook;
        this.root = root;
        this.moreOpen = moreOpen;
        this.debug = debug;
        this.vpn = vpn;
    }

    /**
     * Builds the result in a fixed order: emulatorCheck, rootCheck, hookCheck, moreOpen, debug,
     * vpnCheck, then simInstalled. With every flag left at its default false, the callback
     * receives an object holding only simInstalled.
     */
    private void check(){
        JSONObject deviceInfo = new JSONObject();
        try{
            if (emulator.isCheckEmulator) {
                JSONObject emulatorCheck = checkEmulator();
                deviceInfo.put("emulatorCheck", emulatorCheck);
            }
            if(root.isCheckRoot){
                JSONObject rootCheck = checkRoot();
                deviceInfo.put("rootCheck", rootCheck);
            }
            if (hook.isCheckHook) {
                JSONObject hookCheck = checkHook();
                deviceInfo.put("hookCheck", hookCheck);
            }
            if (moreOpen.isCheckMoreOpen) {
                JSONObject moreOpenCheck = checkMoreOpen();
                deviceInfo.put("moreOpen", moreOpenCheck);
            }
            if (debug.isCheckDeBug) {
                JSONObject debugCheck = checkDebug();
                deviceInfo.put("debug", debugCheck);
            }
            if (vpn.isCheckVpn) {
                JSONObject vpnCheck = checkVpn();
                deviceInfo.put("vpnCheck", vpnCheck);
            }
            // SIM presence is added unconditionally, after all optional sections.
            boolean simInstalled = isSimInstalled();
            deviceInfo.put("simInstalled", simInstalled);
        }catch (Throwable e){
            System.err.println(e.getMessage());
        }
        // Invoked exactly once per check on the caller's thread, even after an error.
        callback.callback(deviceInfo);
    }

    /**
     * Returns false when the telephony feature is missing, the package manager or telephony
     * service is null, the SIM state is absent or unknown, or any call throws. Every other SIM
     * state counts as installed.
     */
    private boolean isSimInstalled() {
        boolean isSimInstalled = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            if ( packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                /* Has Sim Adapter ? */
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null)
                    return isSimInstalled;

                int simState = telephonyManager.getSimState();
                // Example: SIM_STATE_READY or SIM_STATE_PIN_REQUIRED fall to default and yield
                // true, while SIM_STATE_ABSENT yields false.
                switch (simState) {
                    case TelephonyManager.SIM_STATE_ABSENT:
                    case TelephonyManager.SIM_STATE_UNKNOWN:
                        /* 无卡 未知 */
                        break;
                    default:
                        /* 其他状态均视为有卡 */
                        isSimInstalled = true;
                        break;
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }

        return isSimInstalled;
    }

    /**
     * Collects four Java boolean probes from HookCheck and six native int results from
     * RiskChecker; the ints are stored as returned, without mapping to booleans. The
     * HookCheck.mapsCheck result goes under the key jarCheck. If a probe throws, the object keeps
     * only the keys added before it.
     */
    private JSONObject checkHook(){
        JSONObject hookCheck = new JSONObject();
        try{
            boolean packageCheck = HookCheck.packageCheck(context);
            hookCheck.put("packageCheck", packageCheck);
            boolean exceptionCheck = HookCheck.exceptionCheck();
            hookCheck.put("exceptionCheck", exceptionCheck);
            boolean jarCheck = HookCheck.mapsCheck();
            hookCheck.put("jarCheck", jarCheck);
            boolean classCheck = HookCheck.classCheck();
            hookCheck.put("classCheck", classCheck);
            int packageCheckJni = RiskChecker.INSTANCE.packageCheck();
            hookCheck.put("packageCheckJni", packageCheckJni);
            int fileCheckJni = RiskChecker.INSTANCE.fileCheck();
            hookCheck.put("fileCheckJni", fileCheckJni);
            int xhookCheckJni = RiskChecker.INSTANCE.xhookCheck();
            hookCheck.put("xhookCheckJni", xhookCheckJni);
            int substrateCheck = RiskChecker.INSTANCE.substrateCheck();
            hookCheck.put("substrateCheck", substrateCheck);
            int inlineCheck = RiskChecker.INSTANCE.inlineCheck();
            hookCheck.put("inlineCheck", inlineCheck);
            int pltCheck = RiskChecker.INSTANCE.pltCheck();
            hookCheck.put("pltCheck", pltCheck);
        }catch (Throwable e){
            System.err.println(e.getMessage());
        }
        return hookCheck;
    }

    /**
     * Stores four MoreOpenCheck booleans under the short keys ps, path, maps and pkg, plus the
     * native int under shell. A throw truncates the object at that point.
     */
    private JSONObject checkMoreOpen(){
        JSONObject moreOpen = new JSONObject();
        try{
            boolean ps = MoreOpenCheck.processCheck();
            moreOpen.put("ps", ps);
            boolean path = MoreOpenCheck.pathCheck(context);
            moreOpen.put("path", path);
            boolean maps = MoreOpenCheck.mapsCheck();
            moreOpen.put("maps", maps);
            boolean pkg = MoreOpenCheck.packageCheck(context);
            moreOpen.put("pkg", pkg);
            int shell = RiskChecker.INSTANCE.moreOpenCheck();
            moreOpen.put("shell", shell);
        }catch (Throwable e){
            System.err.println(e.getMessage());
        }
        return moreOpen;
    }

    /**
     * Combines the network-capability check, which needs the context, with the context-free
     * interface check.
     */
    private JSONObject checkVpn(){
        JSONObject vpn = new JSONObject();
        try{
            boolean capabilityCheck = VpnCheck.networkCapabilityCheck(context);
            vpn.put("capabilityCheck", capabilityCheck);
            boolean interfaceCheck = VpnCheck.interfaceCheck();
            vpn.put("interfaceCheck", interfaceCheck);
        }catch (Throwable e){
            System.err.println(e.getMessage());
        }
        return vpn;
    }

    /**
     * Mixes context-based DebugCheck flags, the native TracerPid result as an int, and the nested
     * object returned by RiskUtils.getAccessibilityService.
     */
    private JSONObject checkDebug(){
        JSONObject debug = new JSONObject();
        try{
            boolean isOpenDebug = DebugCheck.isOpenDebug(context);
            debug.put("isOpenDebug", isOpenDebug);
            boolean debugVersionCheck = DebugCheck.debugVersionCheck(context);
            debug.put("debugVersionCheck", debugVersionCheck);
            boolean connectedCheck = DebugCheck.connectedCheck();
            debug.put("connectedCheck", connectedCheck);
            int tracerPidCheck = RiskChecker.INSTANCE.tracerPidCheck();
            debug.put("tracerPidCheck", tracerPidCheck);
            JSONObject accessibilityService = RiskUtils.getAccessibilityService(context);
            debug.put("accessibilityService", accessibilityService);
        }catch (Throwable e){
            System.err.println(e.getMessage());
        }
        return debug;
    }

    /**
     * Runs the Java EmulatorCheckPerfect probes first, then the native booleans, and finally
     * builds a combined system-info string. All steps share one try block, so a native failure
     * such as an unloaded library leaves only the Java results.
     */
    private JSONObject checkEmulator(){
        JSONObject emulatorCheck = new JSONObject();
        try{
            boolean buildCheck = EmulatorCheckPerfect.buildCheck();
            emulatorCheck.put("buildCheck", buildCheck);
            boolean qemuCheck = EmulatorCheckPerfect.qemuCheck();
            emulatorCheck.put("qemuCheck", qemuCheck);
            boolean checkSystemProperty = EmulatorCheckPerfect.checkSystemProperty();
            emulatorCheck.put("checkSystemProperty", checkSystemProperty);
            boolean checkCpuInfo = EmulatorCheckPerfect.checkCpuInfo();
            emulatorCheck.put("checkCpuInfo", checkCpuInfo);
            boolean checkPipes = EmulatorCheckPerfect.checkPipes();
            emulatorCheck.put("checkPipes", checkPipes);
            JSONObject deviceInfo = EmulatorCheckPerfect.getDeviceInfo();
            emulatorCheck.put("deviceInfo", deviceInfo);
            boolean filesEmulatorCheckJni = RiskChecker.INSTANCE.specialFilesEmulatorCheck();
            emulatorCheck.put("filesEmulatorCheckJni", filesEmulatorCheckJni);
            boolean thermalCheckJni = RiskChecker.INSTANCE.thermalCheck();
            emulatorCheck.put("thermalCheckJni", thermalCheckJni);
            boolean buildCheckJni = RiskChecker.INSTANCE.buildCheck();
            emulatorCheck.put("buildCheckJni", buildCheckJni);
            boolean bluetoothCheckJni = RiskChecker.INSTANCE.bluetoothCheck();
            emulatorCheck.put("bluetoothCheckJni", bluetoothCheckJni);
            int ver = RiskChecker.INSTANCE.getApiVersion();
            int arch = RiskChecker.INSTANCE.getArch();
            String mapsArch = RiskChecker.INSTANCE.getMapsArch();
            // The values are joined with hyphens; for example, version 30, arch 2 and maps arch
            // "abc" give "30-2-abc".
            String sysInfo = ver+"-"+arch+"-"+mapsArch;
            emulatorCheck.put("sysInfo", sysInfo);
        }catch (Throwable e){
            System.err.println(e.getMessage());
        }
        return emulatorCheck;
    }

    /**
     * The native su result is a string stored as suV, and the remaining four results come from
     * RootCheck as booleans.
     */
    private JSONObject checkRoot(){
        JSONObject rootCheck = new JSONObject();
        try{
            String suV = RiskChecker.INSTANCE.rootCheck();
            rootCheck.put("suV", suV);
            boolean fileCheck = RootCheck.fileCheck();
            rootCheck.put("fileCheck", fileCheck);
            boolean pkgCheck = RootCheck.rootPackagesCheck(context);
            rootCheck.put("pkgCheck", pkgCheck);
            boolean propertyCheck = RootCheck.dangerousPropertiesCheck();
            rootCheck.put("propertyCheck", propertyCheck);
            boolean rwCheck = RootCheck.rwPathsCheck();
            rootCheck.put("rwCheck", rwCheck);
        }catch (Throwable e){
            System.err.println(e.getMessage());
        }
        return rootCheck;
    }

    /**
     * 回调
     */
    public interface DeviceRiskCallback {
       /**
        * Receives the assembled result, which check never passes as null, though it may lack
        * sections after a failure.
        */
       void callback(JSONObject jsonObject);
    }

    /**
     * Every flag defaults to false, and each setter returns this for chaining. The config objects
     * are created once per Builder and shared by every create call on it.
     */
    public static class Builder {
        private final EmulatorConfig emulator = new EmulatorConfig();
        private final HookConfig hook = new HookConfig();
        private final RootConfig root = new RootConfig();
        private final MoreOpenConfig moreOpen = new MoreOpenConfig();
        private final DebugConfig debug = new DebugConfig();
        private final VpnConfig vpn = new VpnConfig();

        /**
         * 是否检查模拟器
         *
         * @param isCheckEmulator 默认false
         */
        public Builder isCheckEmulator(boolean isCheckEmulator) {
            emulator.isCheckEmulator = isCheckEmulator;
            return this;
        }

        /**
         * 是否检查root
         *
         * @param isCheckRoot 默认false
         */
        public Builder isCheckRoot(boolean isCheckRoot) {
            root.isCheckRoot = isCheckRoot;
            return this;
        }

        /**
         * 是否检查hook
         *
         * @param isCheckHook 默认false
         */
        public Builder isCheckHook(boolean isCheckHook) {
            hook.isCheckHook = isCheckHook;
            return this;
        }

        /**
         * 是否检查多开
         *
         * @param isCheckMoreOpen 默认false
         */
        public Builder isCheckMoreOpen(boolean isCheckMoreOpen) {
            moreOpen.isCheckMoreOpen = isCheckMoreOpen;
            return this;
        }

        /**
         * 是否检查调试模式
         *
         * @param isCheckDeBug 默认false
         */
        public Builder isCheckDeBug(boolean isCheckDeBug) {
            debug.isCheckDeBug = isCheckDeBug;
            return this;
        }

        /**
         * 是否检查VPN
         *
         * @param isCheckVpn 默认false
         */
        public Builder isCheckVpn(boolean isCheckVpn) {
            vpn.isCheckVpn = isCheckVpn;
            return this;
        }

        /**
         * Runs all enabled checks synchronously before returning, so the caller's thread is
         * blocked for the full duration of the probes. Results arrive only through the callback.
         */
        public void create(Context context, DeviceRiskCallback callback) {
            DeviceRiskChecker deviceRiskChecker = new DeviceRiskChecker(context, emulator, hook, root, moreOpen, debug, vpn, callback);
            deviceRiskChecker.check();
        }
    }
}
