/*
 * Passes every WeChat entry event to the WechatApi singleton, giving it this activity both as the
 * context and as the IWXAPIEventHandler whose onReq and onResp forward back to the singleton.
 */
package com.belvilio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvilio.sdk.thirdparty.wechat.WechatApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** The game's WeChat entry screen (<game package>.wxapi.WXEntryActivity): hands WeChat's answers to the SDK. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatApi.getInstance().onCreate(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers a WeChat answer that arrives while this screen already exists, relaying the new
        // intent instead of the one it was created with.
        WechatApi.getInstance().onNewIntent(this, intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        WechatApi.getInstance().onReq(this, req);
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatApi.getInstance().onResp(this, resp);
    }
}
