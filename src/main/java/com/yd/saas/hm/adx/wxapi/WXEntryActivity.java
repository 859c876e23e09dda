/*
 * Passes each intent delivered to this activity to the shared WeChat callback handler for
 * dispatch, then finishes at once so no screen stays open. onNewIntent also stores the new intent
 * before dispatching it.
 */
package com.yd.saas.hm.adx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXEntryActivity  extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(WeChatCallbackHandler.class.getSimpleName(), "onCreate吊起小程序");
        WeChatCallbackHandler.getInstance().handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(WeChatCallbackHandler.class.getSimpleName(), "onNewIntent吊起小程序");
        setIntent(intent);
        WeChatCallbackHandler.getInstance().handleIntent(intent);
        finish();
    }

}
