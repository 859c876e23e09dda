/*
 * Holds one process-wide WeChat API object and turns the WeChat SDK's callbacks into log lines and
 * short toasts. initialize must run first: it creates and registers the API and keeps the context
 * that the toasts use. handleIntent then lets the SDK parse each intent and call back into this
 * instance.
 */
package com.yd.saas.hm.adx.wxapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd.saas.hm.adx.core.AxConfigManager;
import com.yd.saas.hm.adx.util.StringUtils;

public class WeChatCallbackHandler implements IWXAPIEventHandler {
    private final String TAG = WeChatCallbackHandler.class.getSimpleName();
    /**
     * Created lazily under the class lock, so initialize callers and WXEntryActivity reach the
     * same iwxapi and context.
     */
    private static WeChatCallbackHandler instance;
    private Context context;
    private IWXAPI iwxapi;

    public static synchronized WeChatCallbackHandler getInstance() {
        if (instance == null) {
            instance = new WeChatCallbackHandler();
        }
        return instance;
    }

    /**
     * An empty configured id sets nothing, so iwxapi and context keep their previous values, which
     * are null on a first call.
     */
    public void initialize(Context context) {
        String wxAppId = AxConfigManager.getInstance().getConfigureFile().getWxAppId();
        if (!StringUtils.isEmpty(wxAppId)) {
            iwxapi = WXAPIFactory.createWXAPI(context,wxAppId,true);
            iwxapi.registerApp(wxAppId);
            this.context = context;
        }
    }

    /**
     * Relies on initialize having created iwxapi. The SDK decodes the intent and invokes onReq or
     * onResp on this handler.
     */
    void handleIntent(Intent intent) {
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "WX_REQ:" + baseReq.toString());
    }
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "WX_REsp:" + baseResp.getType());
        // 19: launch mini program response
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // Cancel and auth-denied each get their own branch and success gets a confirmation;
            // every other code shows the generic failure toast.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d(TAG, "MINI_PROGRAM_FAIL_1");
                    Toast.makeText(context, "您已取消小程序跳转授权", Toast.LENGTH_SHORT).show();

                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.d(TAG, "MINI_PROGRAM_FAIL_2");
                    Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(context, "小程序跳转成功", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "MINI_PROGRAM_SUCCESS");
                    break;

                default:
                    Log.d(TAG, "MINI_PROGRAM_FAIL_3");
                    Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
