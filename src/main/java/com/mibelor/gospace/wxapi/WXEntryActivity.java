/*
 * Receives WeChat Open SDK callbacks for login authorization and sharing, turns each response into
 * a broadcast or a toast, then closes itself. onCreate builds the IWXAPI and hands it the
 * launching intent; handleIntent then calls back into onReq or onResp, and onNewIntent feeds later
 * intents to the same instance. handleResp branches first on the error code and then on the
 * response type. Login outcomes go out through LocalBroadcastManager, while share outcomes use an
 * app-wide sendBroadcast. Both onReq and onResp end in finish(), so the activity lasts for a
 * single callback.
 */
package com.mibelor.gospace.wxapi;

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
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 执行登录、分享结果回调的 Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // 微信响应类型：登录授权
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    // 微信响应类型：分享
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    /**
     * Assigned only in initWxApi; onNewIntent skips handling while it is still null.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the density change is in place before the activity sets
        // itself up; it applies on SDK level 26 only.
        if (Build.VERSION.SDK_INT == 26) {
            DensityUtil.adapt(this);
        }
        super.onCreate(savedInstanceState);
        // Only initWxApi assigns wxApi, so on creation this builds the API object and processes
        // the launching intent.
        if (wxApi == null) {
            initWxApi();
            Log.d("WXEntryActivity", "wxApi init");
        }
    }

    private void initWxApi() {
        // The app id comes from getAppId, which looks it up by package name; the third argument
        // turns on signature checking.
        wxApi = WXAPIFactory.createWXAPI(this, getAppId(), true);
        // 将该app注册到微信
        if (wxApi.isWXAppInstalled()) {
            // Registration is skipped when WeChat is not installed, but handleIntent below still
            // runs.
            wxApi.registerApp(getAppId());
        }
        // 调用该方法仍拉起app未处理的响应，会调回onResp()
        Intent intent = getIntent();
        // A failure here is only logged; the activity then stays open, because finish() is reached
        // only through onReq or onResp.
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
        // Replaces the stored intent so that later getIntent() calls see this one rather than the
        // launch intent.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    // 微信发送的请求将回调到 onReq() 方法
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WXEntryActivity", "onReq");
        // Requests coming from WeChat are not processed; the activity just closes.
        finish();
    }

    // app 向微信端发送请求，接收到微信端的回应结果。例如登录以及分享
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivity", "onResp");
        handleResp(baseResp);
        finish();
    }

    private void handleResp(BaseResp resp) {
        // Logs every response field before branching, which helps when tracing unexpected error
        // codes.
        LogUtil2.info("WXEntryActivity", "parseResult: " + "/-----errStr: " + resp.errStr
                + " / -----openId: " + resp.openId + " / -----transaction: " + resp.transaction
                + " / -----getType: " + resp.getType() + " / -----checkArgs: " + resp.checkArgs()
                + " / -----errCode: " + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d("WXEntryActivity", "parse resp: success");
                // Type 1 is a login authorization and type 2 is a share; any other successful type
                // is reported as share status 200.
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_SHARE:
                        ToastUtil.showToast(this, ResourceUtil2.getString(this, "share_sdk_share_success"));
                        finish();
                        break;
                    case RETURN_MSG_TYPE_LOGIN:
                        // The cast relies on type 1 responses being SendAuth.Resp; the code field
                        // carries the authorization code that the login receiver exchanges.
                        String code = ((SendAuth.Resp) resp).code;
                        LogUtil2.debug("WXEntryActivity", "oauth code received");
                        sendLoginResult(code, "oauth_suc");
                        break;
                    default:
                        // Share status codes used in this class are 200 for success, 201 for
                        // cancel and 202 for send failure.
                        sendShareResult(200, null);
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("WXEntryActivity", "parse resp: cancel");
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    ToastUtil.showToast(this, ResourceUtil2.getString(this, "share_sdk_share_cancel"));
                } else if (RETURN_MSG_TYPE_LOGIN == resp.getType()) {
                    // A cancelled login still sends a broadcast, with an empty code and
                    // "oauth_error", so the waiting login flow learns that it ended.
                    sendLoginResult("", "oauth_error");
                    ToastUtil.showToast(this, ResourceUtil2.getString(this, "cancel_wx_oauth"));
                } else {
                    sendShareResult(201, null);
                }
                break;
            // A denial is treated as a login failure whatever the response type is.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                sendLoginResult("", "oauth_error");
                ToastUtil.showToast(this, ResourceUtil2.getString(this, "wx_oauth_error"));
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Log.d("WXEntryActivity", "parse resp: fail");
                // Only this path passes a message, namely WeChat's errStr; the other share results
                // send a null status_msg.
                sendShareResult(202, resp.errStr);
                break;
            // Other error codes produce no broadcast or toast; onResp still closes the activity.
            default:
                break;
        }
    }

    /**
     * Sent with the global sendBroadcast, so any receiver registered for this action gets
     * status_code and status_msg.
     */
    private void sendShareResult(int code, String msg) {
        String ACTION_SHARE_RESULT = "com.zm.share.wechat.result";
        Intent intent = new Intent(ACTION_SHARE_RESULT);
        intent.putExtra("status_code", code);
        intent.putExtra("status_msg", msg);
        sendBroadcast(intent);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it inside this process
     * receive oauth_code and oauth_result.
     */
    private void sendLoginResult(String code, String oauth) {
        String ACTION_LOGIN_RESULT = "com.zm.login.wechat.result";
        Intent intent = new Intent(ACTION_LOGIN_RESULT);
        intent.putExtra("oauth_code", code);
        intent.putExtra("oauth_result", oauth);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Protected so that a subclass can supply a different id; here the id is resolved from the
     * running package name.
     */
    protected String getAppId() {
        return DualAidApp.getAppIdByPackage(getPackageName());
    }

    /**
     * Each touch is passed to the Tracker before normal dispatch, and the return value comes from
     * the default handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
