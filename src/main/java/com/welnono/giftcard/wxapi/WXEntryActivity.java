/*
 * Receives WeChat's results, passes each to this activity's onReq or onResp through the SDK's
 * handleIntent, and finishes at once. An auth result becomes a broadcast named by
 * Constants.WX_RECEIVE_FLAG, carrying wx_auth and, on success, the auth code.
 */
package com.welnono.giftcard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnono.giftcard.utils.Constants;

/**
 * WeChat hands its answers to this activity. An auth answer goes on to LoginActivity as the
 * wx_receive_flag broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the intent WeChat started this activity with and calls back into this
        // handler.
        WXAPIFactory.createWXAPI(this, Constants.APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // setPackage limits the broadcast to receivers in this app's own package.
            Intent intent = new Intent(Constants.WX_RECEIVE_FLAG).setPackage(getPackageName());
            intent.putExtra("wx_auth", ok);
            if (ok) {
                // wx_auth_code is set only when errCode is ERR_OK, so a receiver should check
                // wx_auth before reading it.
                intent.putExtra("wx_auth_code", ((SendAuth.Resp) resp).code);
            }
            sendBroadcast(intent);
        }
    }
}
