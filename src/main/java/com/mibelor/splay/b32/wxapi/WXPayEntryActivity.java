/*
 * Activity that receives pay results from the WeChat open SDK and passes them on as a broadcast
 * limited to this package. onCreate creates the API object with the app id for the package name
 * and hands it the launch intent; onNewIntent repeats this for later intents. onResp broadcasts
 * only pay-type responses, attaching the prepay id, extra data, error code and a fixed type of 2,
 * and finishes for every response. onReq does nothing.
 */
package com.mibelor.splay.b32.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.dualaid.DualAidApp;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            DensityUtil.applyApi26Workaround(this);
        }
        super.onCreate(savedInstanceState);
        LogUtil2.d("WXPayEntryActivity", "WXPayEntryActivity onCreate()");
        wxApi = WXAPIFactory.createWXAPI(this, DualAidApp.getAppIdByPackage(getPackageName()));
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil2.d("WXPayEntryActivity", "resp:" + resp);
        // Only pay responses are broadcast; other types just close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode != BaseResp.ErrCode.ERR_OK && resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                //cancel app, to string error info.
                Log.d("WXPayEntryActivity", "COMMAND_PAY_BY_WX, errCode = " + resp.errCode);
            }
            // The action is prefixed with the package name, and setPackage limits delivery to this
            // app.
            Intent intent = new Intent(getPackageName() + ".action.payresult");
            intent.setPackage(getPackageName());
            // prepayId and extData are added only when the response is a PayResp; the result code
            // is always added.
            if (resp instanceof PayResp) {
                PayResp response = (PayResp) resp;
                intent.putExtra("prepayId", response.prepayId);
                intent.putExtra("extData", response.extData);
            }
            intent.putExtra("result", resp.errCode);
            intent.putExtra("type", 2);
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
