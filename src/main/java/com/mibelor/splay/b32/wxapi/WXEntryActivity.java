/*
 * Activity that the WeChat open SDK launches to deliver the results of login and share requests
 * made elsewhere in the app. onCreate builds the API object with an app id looked up from the
 * package name, then passes the launch intent to handleIntent, which calls back onReq or onResp;
 * onNewIntent does the same for later intents. onResp turns the response's error code and type
 * into toasts and into one of two broadcasts, a local one for login results and a global one
 * carrying share status codes, and then finishes. No content view is set.
 */
package com.mibelor.splay.b32.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.dualaid.DualAidApp;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied only on API 26 exactly, and before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            DensityUtil.applyApi26Workaround(this);
        }
        super.onCreate(savedInstanceState);
        if (wxApi == null) {
            initWxApi();
            Log.d("WXEntryActivity", "wxApi init");
        }
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, getAppId(), true);
        // Registration with the app id happens only when the WeChat app is installed.
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp(getAppId());
        }

        Intent intent = getIntent();

        // Errors from handleIntent are logged and not rethrown. In that case neither onReq nor
        // onResp is called.
        try {
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WXEntryActivity", "handle intent fail：" + e.getMessage());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("WXEntryActivity", "onNewIntent");
        // Replaces the stored intent so that later getIntent calls return this newest one.
        setIntent(intent);

        if (null != wxApi) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WXEntryActivity", "onReq");
        // Incoming requests are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivity", "onResp");
        handleResult(baseResp);
        finish();
    }

    private void handleResult(BaseResp resp) {
        // Logs the response fields for diagnosis, without the auth code.
        LogUtil2.i("WXEntryActivity", "parseResult: /-----errStr: " + resp.errStr + " /"
                + " -----openId: " + resp.openId + " /"
                + " -----transaction: " + resp.transaction + " /"
                + " -----getType: " + resp.getType() + " /"
                + " -----checkArgs: " + resp.checkArgs() + " /"
                + " -----errCode: " + resp.errCode);
        switch (resp.errCode) {
            // A denied login is broadcast with an empty code and the oauth_error result.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 用户拒绝授权
                sendLoginResult("", "oauth_error");
                ToastUtil.showToast(this, ResourceUtil2.getString(this, "wx_oauth_error"));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消
                Log.d("WXEntryActivity", "parse resp: cancel");
                // A cancel is split by command type: a share cancel only shows a toast, a login
                // cancel also broadcasts a failure, and any other type sends share status 201.
                if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
                    ToastUtil.showToast(this, ResourceUtil2.getString(this, "share_sdk_share_cancel"));
                } else if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
                    sendLoginResult("", "oauth_error");
                    ToastUtil.showToast(this, ResourceUtil2.getString(this, "cancel_wx_oauth"));
                } else {
                    sendShareResult(201, null);
                }
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                // 发送失败
                Log.d("WXEntryActivity", "parse resp: fail");
                // A send failure is broadcast as share status 202, along with the error string.
                sendShareResult(202, resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.d("WXEntryActivity", "parse resp: success");
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // This cast is valid only because the branch is limited to
                        // COMMAND_SENDAUTH. Only whether the code is present is logged, not its
                        // value.
                        String code = ((SendAuth.Resp) resp).code;
                        LogUtil2.d("WXEntryActivity", "code received: " + (code != null));
                        sendLoginResult(code, "oauth_suc");
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        ToastUtil.showToast(this, ResourceUtil2.getString(this, "share_sdk_share_success"));
                        finish();
                        break;
                    default:
                        // Any other successful type is reported as share status 200.
                        sendShareResult(200, null);
                        break;
                }
                break;
            // Any other error code produces no broadcast and no toast.
            default:
                break;
        }
    }

    private void sendShareResult(int status, String errStr) {
        // Sent through the system broadcast with status_code and status_msg extras. The message is
        // null except for status 202.
        Intent intent = new Intent("com.zm.share.wechat.result");
        intent.putExtra("status_code", status);
        intent.putExtra("status_msg", errStr);
        sendBroadcast(intent);
    }

    private void sendLoginResult(String oauthCode, String oauthResult) {
        Intent intent = new Intent("com.zm.login.wechat.result");
        intent.putExtra("oauth_code", oauthCode);
        intent.putExtra("oauth_result", oauthResult);
        // Login results go through LocalBroadcastManager, so they reach only receivers registered
        // in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The app id is chosen by the running package name. This method is protected, so a subclass
     * can supply a different id.
     */
    protected String getAppId() {
        String pkg = getPackageName();
        return DualAidApp.getAppIdByPackage(pkg);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
