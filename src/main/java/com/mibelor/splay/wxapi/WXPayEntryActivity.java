/*
 * Receives WeChat payment callbacks. onCreate builds an IWXAPI for this package's app id and
 * passes it the launching intent, onNewIntent does the same for later intents, and each response
 * goes to PaymentManager before the activity finishes.
 */
package com.mibelor.splay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.payment.PaymentManager;
import com.galtenor.dualaid.DualAidApp;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * wx pay result
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState){
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            DensityUtil.applyOreoFix(this);
        }
        super.onCreate(savedInstanceState);
        LogUtil2.d("WXPayEntryActivity", "WXPayEntryActivity onCreate()");
        // Unlike WXEntryActivity, no signature-check argument is passed and registerApp is not
        // called.
        wxApi = WXAPIFactory.createWXAPI(this, DualAidApp.getAppIdByPackage(this.getPackageName()));
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // wxApi is set in onCreate, which runs before any onNewIntent on this instance.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil2.d("WXPayEntryActivity", "resp:" + resp);
        // 微信支付回调
        PaymentManager.handleResult(resp);
        // finish runs after every response, whatever PaymentManager does with it.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
