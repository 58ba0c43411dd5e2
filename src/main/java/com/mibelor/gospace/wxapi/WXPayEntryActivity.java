/*
 * Receives WeChat Pay results and rebroadcasts them inside the app's own package before closing.
 * onCreate creates the IWXAPI and passes it the launching intent, and onNewIntent reuses that
 * instance for intents that arrive while the activity exists. Only responses of type 5 produce a
 * broadcast; every response closes the activity.
 */
package com.mibelor.gospace.wxapi;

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
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    // 微信支付响应类型
    private static final int COMMAND_PAY_BY_WX = 5;
    /**
     * Set in onCreate, which runs before any onNewIntent, so it is non-null there.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == 26) {
            DensityUtil.adapt(this);
        }
        super.onCreate(savedInstanceState);
        LogUtil2.debug(TAG, "WXPayEntryActivity onCreate()");
        // Unlike the login entry activity, there is no installation check and no registerApp call
        // here.
        wxApi = WXAPIFactory.createWXAPI(this, DualAidApp.getAppIdByPackage(getPackageName()));
        wxApi.handleIntent(getIntent(), this);
    }

    //当应用程序在后台运行时，收到微信回调,将不执行onCreate()而直接进入此方法中
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 微信手机客户端回调信息。在微信向第三方应用发送请求时，第三方应用会启动进行回调
    @Override
    public void onReq(BaseReq req) {
    }

    // 微信手机客户端回调信息。
    @Override
    public void onResp(BaseResp resp) {
        LogUtil2.debug(TAG, "resp:" + resp);
        // Type 5 marks a payment response; other types send nothing and fall through to finish().
        if (resp.getType() == COMMAND_PAY_BY_WX) {
            // This only logs a user cancel; the broadcast below is sent for every pay result
            // whatever errCode holds.
            if (resp.errCode != 0 && resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Log.d(TAG, "COMMAND_PAY_BY_WX, errCode = " + resp.errCode);
            }
            // The fixed value 2 lets receivers of the shared pay-result action tell that the
            // result came from this WeChat path.
            int type = 2;
            // The action is derived from the package name, e.g. package "a.b" gives
            // "a.b.action.payresult".
            String payAction = getPackageName() + ".action.payresult";
            Intent intent = new Intent(payAction);
            // Restricting the intent to this package keeps the payment result from reaching other
            // apps' receivers.
            intent.setPackage(getPackageName());
            // prepayId and extData are added only for PayResp instances; otherwise the receiver
            // gets just result and type.
            if (resp instanceof PayResp) {
                PayResp payResp = (PayResp) resp;
                intent.putExtra("prepayId", payResp.prepayId);
                intent.putExtra("extData", payResp.extData);
            }
            // The raw SDK error code is passed on, so the receiver must decide between success,
            // cancel and failure.
            intent.putExtra("result", resp.errCode);
            intent.putExtra("type", type);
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
