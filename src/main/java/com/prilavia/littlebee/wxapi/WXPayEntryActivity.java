/*
 * Hands the intent WeChat opens this activity with to the shared WeChatShare API, which calls back
 * onResp. The response goes to WechatPayHelper, and the activity finishes at once.
 */
package com.prilavia.littlebee.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.prilavia.littlebee.util.WeChatShare;
import com.prilavia.littlebee.util.pay.WechatPayHelper;

/**
 * WeChat delivers the pay result here; it goes on to WechatPayHelper.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatShare.getInstance().api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so later getIntent calls return this newer intent rather than the
        // one the activity was created with.
        setIntent(intent);
        WeChatShare.getInstance().api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatPayHelper.getInstance().onPayResp((PayResp) resp);
        finish();
    }
}
