/*
 * Holds the step labels for reward-video dwell node reports and two report overloads that take an
 * SSP id, a step and extra text. The short overload fills in the current time, the Android id and
 * the system version.
 */
package com.yd.saas.hm.adx.ad.rewardvideo;

import com.yd.saas.hm.adx.util.DeviceUtils;
import com.yd.saas.hm.common.device.DeviceCommon;

public class RewardTaskReportUtil {
    // 视频驻留的时节点上报
    public static String taskNodeStepForClickStart = "ClickStart";
    public static String taskNodeStepForClickStartEnd = "ClickStartEnd";
    public static String taskNodeStepForClickError = "ClickError";
    public static String taskNodeStepForSystemOnPauseStart = "SystemOnPauseStart";
    public static String taskNodeStepForSystemOnPauseEnd = "SystemOnPauseEnd";
    public static String taskNodeStepForSystemOnPauseError = "SystemOnPauseError";
    public static String taskNodeStepForSystemOnStopStart = "SystemOnStopStart";
    public static String taskNodeStepForSystemOnStopEnd = "SystemOnStopEnd";
    public static String taskNodeStepForSystemOnStopError = "SystemOnStopError";
    public static String taskNodeStepForJumpControOnStopStart = "JumpControOnStopStart";
    public static String taskNodeStepForJumpControOnStopStartError = "JumpControOnStopStartError";
    public static String taskNodeStepForJumpControOnStopEnd = "JumpControOnStopEnd";
    public static String taskNodeStepForCountControStart = "CountControStart";
    public static String taskNodeStepForCountControStartError = "CountControStartError";
    public static String taskNodeStepForCountControPause = "CountControPause";
    public static String taskNodeStepForCountControPauseError = "CountControPauseError";
    public static String taskNodeStepForCountControResume = "CountControResume";
    public static String taskNodeStepForCountControResumeError = "CountControResumeError";
    public static String taskNodeStepForCountControTickRunnableStart = "CountControTickRunnableStart";
    public static String taskNodeStepForCountControTickRunnableEnd = "CountControTickRunnableEnd";
    public static String taskNodeStepForSystemOnResume = "SystemOnResume";
    public static String taskNodeStepForSystemOnResumeError = "SystemOnResumeError";
    public static String taskNodeStepForAlarmManagerError = "AlarmManagerError";

    public static void report(String sspId, String step, String ext) {
        // The time is the current epoch milliseconds as a string, and the device id is the Android
        // id from DeviceCommon's custom controller.
        report(sspId, step, ext, "" + System.currentTimeMillis(), DeviceCommon.Instance.getCommonCustomController().getAndroidId(), DeviceUtils.getSystemVersion());


    }


    public static void report(String sspId, String step, String ext, String currentTime, String deviceId, String version) {
    }
}
