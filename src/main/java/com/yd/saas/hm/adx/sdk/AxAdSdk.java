/*
 * Process-wide entry point that initializes the SDK from an AxInitConfig. Initialization first
 * validates the config and stores it. It then brings up preferences, NoHttp, the report database,
 * the config file, Sketch, device common, the provider manager and device info, in that order, and
 * any throwable aborts the sequence. The outcome is reported through AdxReportUtils and passed to
 * the optional listener either way. Only a successful run goes on to the WeChat handler and log
 * switch setup.
 */
package com.yd.saas.hm.adx.sdk;

import android.app.Application;
import android.content.Context;

import com.yd.saas.hm.adx.BuildConfig;
import com.yd.saas.hm.adx.core.AdxSdkInfoImpl;
import com.yd.saas.hm.adx.core.AxConfigManager;
import com.yd.saas.hm.adx.model.DeviceInfo;
import com.yd.saas.hm.adx.provider.AdxProviderManager;
import com.yd.saas.hm.adx.util.AdxReportUtils;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.PreferencesUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.http.NoHttp;
import com.yd.saas.hm.adx.util.sketch.SketchManager;
import com.yd.saas.hm.adx.wxapi.WeChatCallbackHandler;
import com.yd.saas.hm.adx.wxapi.WxMiniProgramHelper;
import com.yd.saas.hm.common.device.DeviceCommon;
import com.yd.saas.hm.media.VelmeraError;

import java.util.HashMap;
import java.util.Map;

public class AxAdSdk {

  private static final AxAdSdk instance = new AxAdSdk();

  /**
   * Assigned only after validation passes; getAxInitConfig fills it with a default config if it is
   * read before that.
   */
  private AxInitConfig axInitConfig;

  public static AxAdSdk getInstance() {
    return instance;
  }

  /**
   * 初始化sdk
   *
   * @param context      ApplicationContext
   * @param axInitConfig config
   */
  public void initialize(Context context, AxInitConfig axInitConfig) {
    try {
      // Delegates with a no-op listener, so the result is visible only through the report and the
      // logs.
      initialize(context, axInitConfig, (res, errorMsg) -> {});
    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

    /**
     * 初始化sdk，支持初始化的回调
     */
  public void initialize(Context context, AxInitConfig axInitConfig, InitListener initListener) {
    try {
      if(null == axInitConfig || StringUtils.isEmpty(axInitConfig.getAppId())){
        String errorMsg = "axInitConfig or appId is null";

        // The app ID is reported as an empty string here because there is no usable one.
        reportInitSafely("", errorMsg);

        notifyInit(initListener, false, errorMsg);
        return;
      }

      ContextHolder.init(context);
      // Stored before the steps below because SketchManager and DeviceCommon read the debug flag
      // and the controller back through getAxInitConfig.
      this.axInitConfig = axInitConfig;
      // 初始化偏好设置
      PreferencesUtils.initPrefs(context.getApplicationContext());
      // 初始化NoHttp
      NoHttp.initialize((Application) context.getApplicationContext());
      //  初始化数据库
      AdxReportUtils.initAdxSQL();

      // 初始化参数配置文件
      AxConfigManager.getInstance().initConfigureFile();

      SketchManager.initConfig(context, getAxInitConfig().isDebug());
      DeviceCommon.Instance.initDeviceCommon((Application) context.getApplicationContext(),
          getAxInitConfig().getCommonCustomController());

      AdxProviderManager.getInstance().init(new AdxSdkInfoImpl());
      DeviceInfo.getInstance().preload(context.getApplicationContext());
    } catch (Throwable e) {
      LogUtils.e("init error"+e);

      String appId = "";

      if(axInitConfig != null){
        appId =axInitConfig.getAppId();
      }

      reportInitSafely(appId,e.getMessage());

      notifyInit(initListener, false, e.getMessage());
      return;
    }

    // Success and failure both go through reportInit; an empty message is what marks success.
    reportInitSafely(axInitConfig.getAppId(),"");
    notifyInit(initListener, true, "");

    // Runs after the listener has been told of success, and its own failures are only logged.
    runPostInitTasks(context, axInitConfig);
  }

  private void notifyInit(InitListener listener, boolean success, String info) {
    if (listener == null) return;
    try {
      listener.initCallback(success, info);
    } catch (Throwable t) {
      LogUtils.e("init listener error " + t);
    }
  }

  private void reportInitSafely(String appId, String errorMsg) {
    try {
      reportInit(appId, errorMsg);
    } catch (Throwable t) {
      LogUtils.e(t);
    }
  }

  private void runPostInitTasks(Context context,  AxInitConfig axInitConfig) {
    // 初始化监听WX的服务
    try {


      if (WxMiniProgramHelper.isWxSdkAvailable()) {
        WeChatCallbackHandler.getInstance().initialize(context);
      }
    } catch (Throwable e) {
      LogUtils.e(e);
    }
    try{
      LogUtils.getConfig().setConsoleSwitch(getAxInitConfig().isDebug());
      LogUtils.d("init success, appId = " +axInitConfig.getAppId());
    }catch (Throwable e){
      LogUtils.e(e);
    }
  }

  /**
   * Builds a VelmeraError whose code is always 0 and whose message is the passed error text, which
   * is empty on success.
   */
  private void reportInit(String appId, String errorMsg) {
    Map<String, Object> params = new HashMap<>();
    params.put("application_id", appId);
    AdxReportUtils.init(params, new VelmeraError() {
      @Override
      public int getCode() {
        return 0;
      }

      @Override
      public String getMessage() {
        return errorMsg;
      }
    });
  }

  /**
   * Lazily builds and caches a default config, so a call before initialize returns defaults, and a
   * later successful initialize replaces them.
   */
  public AxInitConfig getAxInitConfig() {
    if (axInitConfig == null) {
      axInitConfig = new AxInitConfig.Builder().build();
    }
    return axInitConfig;
  }

  public String getSdkVersion() {
    return BuildConfig.ADX_VERSION_NAME;
  }
}
