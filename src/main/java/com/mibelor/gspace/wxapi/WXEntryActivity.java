/*
 * Receives WeChat OpenSDK callbacks for mini program launches, login authorization and message
 * sharing, then closes itself. onCreate builds the API object once and gives the launch intent to
 * handleIntent, and onNewIntent does the same for later intents; the SDK answers through onReq or
 * onResp. onResp calls parseResult, which first hands any mini program launch response to the
 * UnifyPayPlugin listener and returns. All other responses branch on errCode and then on type.
 * Auth outcomes go out by local broadcast with the code and a result flag, and share and other
 * outcomes go out through sendBroadcast with status 200, 201 or 202.
 */
package com.mibelor.gspace.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.galtenor.user.account.binding.AppIdUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Matched against resp.getType(): 1 is the SDK's auth command type and 2 its send-message
     * (share) type.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    private IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is null on a new instance, so creation and registration run once per instance.
        if (mIWXAPI == null) {
            initWXApi();
            Log.d("WXEntryActivity", "wxApi init");
        }
    }

    private void initWXApi() {
        // When WeChat is not installed the app is not registered, yet the intent is still passed
        // to the SDK.
        mIWXAPI = WXAPIFactory.createWXAPI(this, getAppId(), true);
        if (mIWXAPI.isWXAppInstalled()) {
            mIWXAPI.registerApp(getAppId());
        }
        Intent intent = getIntent();
        // The SDK parses the intent and calls onReq or onResp; failures are logged and the
        // activity is left open.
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
        // Replacing the stored intent keeps getIntent current; it is dispatched only when the API
        // exists.
        setIntent(intent);
        if (mIWXAPI != null) {
            mIWXAPI.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("WXEntryActivity", "onReq");
        // Requests coming from WeChat are ignored apart from closing the activity.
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
        // This check runs before the errCode switch, so a mini program response is routed to the
        // plugin whatever its errCode and never produces a broadcast here.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProgramResp.extMsg;
            LogUtil.d("WXEntryActivity", "onResp   ---   extraData：" + extraData);
            String message = "onResp   ---   errStr：" + resp.errStr +
                    " --- errCode： " + resp.errCode +
                    " --- transaction： " + resp.transaction +
                    " --- openId：" + resp.openId +
                    " --- extMsg：" + launchMiniProgramResp.extMsg;
            //小程序启动结果交给银联插件处理
            UnifyPayPlugin.getInstance(this).getWXListener().onResponse(this, resp);
            return;
        }
        // Example: a share that succeeds has errCode 0 and type 2, so it shows the success toast
        // and broadcasts status 200. An errCode outside the four cases sends nothing.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //发送成功
                Log.d("WXEntryActivity", "parse resp: success");
                switch (resp.getType()) {
                    //授权登录完成
                    case RETURN_MSG_TYPE_LOGIN: {
                        // Type 1 responses are SendAuth.Resp, so the cast holds; state, lang and
                        // country are only logged.
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        String code = authResp.code;
                        LogUtil.d("WXEntryActivity",
                                "code received state:" + authResp.state + " lang" + authResp.lang
                                + " country:" + authResp.country);
                        //广播授权code
                        sendAuthCode(code , "oauth_suc");
                        break;
                    }
                    //分享往微信发送消息完成调用
                    case RETURN_MSG_TYPE_SHARE: {
                        ToastUtil.showToast(this, ResourceUtil2.getString(this, "share_sdk_share_success"));
                        // Listeners receive status 200 along with the toast the user sees.
                        sendResult(200, null);
                        break;
                    }
                    default: {
                        // A successful response of any other type reports 200.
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
                    // A cancelled share shows its toast and reports 201.
                    sendResult(201, null);
                } else if (RETURN_MSG_TYPE_LOGIN == resp.getType()) {
                    sendAuthCode("" , "oauth_error");
                    ToastUtil.showToast(this, ResourceUtil2.getString(this, "cancel_wx_oauth"));
                }else{
                    // A cancel of any type other than share or login reports only 201.
                    sendResult(201, null);
                }
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Log.d("WXEntryActivity", "parse resp: fail");
                // The SDK's errStr becomes the status message for 202.
                sendResult(202, resp.errStr);
                //失败
                break;
        }
    }

    private void sendResult(int statusCode, String errMsg) {
        // Goes out through the activity's sendBroadcast, so LocalBroadcastManager receivers do not
        // see it.
        Intent intent = new Intent("com.zm.share.wechat.result");
        intent.putExtra("status_code", statusCode);
        intent.putExtra("status_msg", errMsg);
        sendBroadcast(intent);
    }

    private void sendAuthCode(String code, String oauthResult) {
        Intent intent = new Intent("com.zm.login.wechat.result");
        intent.putExtra("oauth_code", code);
        intent.putExtra("oauth_result" , oauthResult);
        // Delivered only to receivers registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Looks up the id by package name; a subclass may override this protected method.
     */
    protected String getAppId() {
        return AppIdUtil.getWxAppId(getPackageName());
    }
}
