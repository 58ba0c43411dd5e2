/*
 * Receives WeChat Pay results and forwards them to the app as a broadcast. onCreate builds the API
 * with the id for this package and passes the launch intent to handleIntent, and onNewIntent
 * repeats that for later intents. The SDK then calls onResp, which broadcasts only pay-type
 * responses and finishes the activity for every response.
 */
package com.mibelor.gspace.b64.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.user.account.binding.AppIdUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("WXPayEntryActivity", "WXPayEntryActivity onCreate()");
        api = WXAPIFactory.createWXAPI(this, AppIdUtil.getWxAppId(this.getPackageName()));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d("WXPayEntryActivity", "resp:" + resp);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode != BaseResp.ErrCode.ERR_OK && resp.errCode == -2) {
                Log.d("WXPayEntryActivity", "COMMAND_PAY_BY_WX, errCode = " + resp.errCode);
            }
            // The action is built from the package name, for example "a.b" gives
            // "a.b.action.payresult"; setPackage limits delivery to this app.
            Intent intent = new Intent(getPackageName() + ".action.payresult");
            intent.setPackage(getPackageName());
            if (resp instanceof PayResp) {
                intent.putExtra("prepayId", ((PayResp) resp).prepayId);
            }
            // "result" holds the raw SDK errCode: 0 for success, -2 for cancel, other values for
            // failure.
            intent.putExtra("result", resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}
