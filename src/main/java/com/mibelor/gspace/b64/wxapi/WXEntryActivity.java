/*
 * Receives WeChat OpenSDK callbacks for login authorization and message sharing, turns each
 * response into a broadcast, then closes itself. onCreate builds the API object once and passes
 * the launching intent to handleIntent, and onNewIntent does the same for intents sent to the
 * running instance; the SDK then calls onReq or onResp. onResp routes through parseResult, which
 * branches first on errCode and then on the response type. Auth outcomes go out as a local
 * broadcast carrying the code and a result flag, while other outcomes go out through sendBroadcast
 * with status 200, 201 or 202. Both callbacks finish the activity after handling.
 */
package com.mibelor.gspace.b64.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.user.account.binding.AppIdUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Compared against resp.getType(): 1 is the SDK's auth command type and 2 its send-message
     * (share) type.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    private IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance has no API object yet, so it is created here once per instance.
        if (mIWXAPI == null) {
            initWXApi();
            Log.d("WXEntryActivity", "wxApi init");
        }
    }

    private void initWXApi() {
        // Registration is skipped when WeChat is not installed, but the launch intent is still
        // handed to the SDK.
        mIWXAPI = WXAPIFactory.createWXAPI(this, getAppId(), true);
        if (mIWXAPI.isWXAppInstalled()) {
            mIWXAPI.registerApp(getAppId());
        }
        Intent intent = getIntent();
        // handleIntent reads the WeChat extras and calls back onReq or onResp; an exception here
        // is only logged, and the activity stays open.
        try {
            mIWXAPI.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WXEntryActivity", "handle intent fail：" + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("WXEntryActivity", "onNewIntent");
        // Storing the new intent keeps later getIntent calls current; it is dispatched only if
        // onCreate built the API.
        setIntent(intent);
        if (mIWXAPI != null) {
            mIWXAPI.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("WXEntryActivity", "onReq");
        // Incoming requests from WeChat are not processed; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXEntryActivity", "onResp");
        parseResult(resp);
        finish();
    }

    private void parseResult(BaseResp resp) {
        LogUtil.i("WXEntryActivity", "parseResult: " +
                "/-----errStr: " + resp.errStr +
                " / -----openId: " + resp.openId +
                " / -----transaction: " + resp.transaction +
                " / -----getType: " + resp.getType() +
                " / -----checkArgs: " + resp.checkArgs() +
                " / -----errCode: " + resp.errCode);
        // Example: a cancelled login arrives as errCode -2 (ERR_USER_CANCEL) with type 1, so it
        // sends an empty code with "oauth_error" and shows the cancel toast. An errCode outside
        // these four cases produces no broadcast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //发送成功
                Log.d("WXEntryActivity", "parse resp: success");
                switch (resp.getType()) {
                    //授权登录完成
                    case RETURN_MSG_TYPE_LOGIN: {
                        // The cast holds because type 1 responses are SendAuth.Resp objects.
                        String code = ((SendAuth.Resp)resp).code;
                        LogUtil.d("WXEntryActivity", "code received");
                        //广播授权code
                        sendAuthCode(code , "oauth_suc");
                        break;
                    }
                    //分享往微信发送消息完成调用
                    case RETURN_MSG_TYPE_SHARE: {
                        ToastUtil.showToast(this, ResourceUtil2.getString(this, "share_sdk_share_success"));
                        finish();
                        break;
                    }
                    // A successful response of any other type reports status 200.
                    default: {
                        sendResult(200, null);
                    }
                        break;
                }
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                sendAuthCode("" , "oauth_error");
                ToastUtil.showToast(this, ResourceUtil2.getString(this, "wx_oauth_error"));
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                Log.d("WXEntryActivity", "parse resp: cancel");
                //用户点击取消
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    ToastUtil.showToast(this, ResourceUtil2.getString(this, "share_sdk_share_cancel"));
                } else if (RETURN_MSG_TYPE_LOGIN == resp.getType()) {
                    sendAuthCode("" , "oauth_error");
                    ToastUtil.showToast(this, ResourceUtil2.getString(this, "cancel_wx_oauth"));
                }else{
                    // A cancelled response that is neither share nor login reports status 201.
                    sendResult(201, null);
                }
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Log.d("WXEntryActivity", "parse resp: fail");
                // Status 202 carries the SDK's errStr as the message.
                sendResult(202, resp.errStr);
                //失败
                break;
        }
    }

    private void sendResult(int statusCode, String errMsg) {
        // Sent with the activity's sendBroadcast, so receivers registered through
        // LocalBroadcastManager do not get it.
        Intent intent = new Intent("com.zm.share.wechat.result");
        intent.putExtra("status_code", statusCode);
        intent.putExtra("status_msg", errMsg);
        sendBroadcast(intent);
    }

    private void sendAuthCode(String code, String oauthResult) {
        Intent intent = new Intent("com.zm.login.wechat.result");
        intent.putExtra("oauth_code", code);
        intent.putExtra("oauth_result" , oauthResult);
        // Only receivers registered with LocalBroadcastManager in this process get the auth
        // result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The id is looked up from the package name; being protected, a subclass may override the
     * lookup.
     */
    protected String getAppId() {
        return AppIdUtil.getWxAppId(getPackageName());
    }
}
