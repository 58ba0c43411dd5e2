/*
 * Receives WeChat Open SDK callbacks. onCreate builds an IWXAPI once and passes it the launching
 * intent, onNewIntent passes any later intent, and the SDK calls back onReq or onResp, each of
 * which finishes the activity. onReq handles show-message requests: it reads JSON from messageExt,
 * opens the deep link it carries and reports the unionid in the background. onResp first gives
 * every response to PaymentManager. Mini-program returns then bring MainActivity's task to the
 * front or launch MainActivity. Other responses are mapped by error code and command type to login
 * broadcasts (local), share broadcasts (global) or a background openid report.
 */
package com.mibelor.splay.wxapi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.payment.PaymentManager;
import com.galtenor.dualaid.DualAidApp;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.PrefsHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle bundle) {
        // Only API level 26 exactly takes this branch, and the call runs before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            DensityUtil.applyOreoFix(this);
        }
        super.onCreate(bundle);
        Log.d("WXEntryActivity", "onCreate intent " + getIntent());

        // wxApi is unset on a new instance, so initWxApi runs on every create; later intents to
        // the same instance arrive through onNewIntent instead.
        if (wxApi == null) {
            initWxApi();
            Log.d("WXEntryActivity", "wxApi init");
        }
    }

    private void initWxApi() {
        // The app id comes from the running package name via DualAidApp, and the third argument
        // asks the SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(this, getAppId(), true);

        // Registration is skipped when WeChat is not installed, but handleIntent below still runs,
        // so callback intents are parsed either way.
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp(getAppId());
        }

        Intent intent = getIntent();
        try {
            // Any exception from parsing the intent is caught and logged, so onCreate still
            // completes and wxApi stays set for later intents.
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
        // setIntent keeps getIntent() pointing at the newest intent; if wxApi is somehow null, the
        // intent is not handled.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WXEntryActivity", "onReq " + baseReq);
        // 接收微信发送过来的请求的处理
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            // The cast relies on COMMAND_SHOWMESSAGE_FROM_WX requests arriving as
            // ShowMessageFromWX.Req; mediaObject is used only for logging.
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
            LogUtil2.d("WXEntryActivity", "onReq COMMAND_SHOWMESSAGE_FROM_WX ");
            WXMediaMessage wxMsg = showReq.message;
            if (wxMsg != null) {
                WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
                LogUtil2.d("WXEntryActivity", "onReq obj = " + obj + ", messageExt = " +  wxMsg.messageExt);
                try {
                    // messageExt is read as a JSON object with optional "data" and "unionid" keys;
                    // optString yields "" for a missing key, so a message with only a unionid
                    // skips navigation but is still bound.
                    if (!TextUtils.isEmpty(wxMsg.messageExt)) {
                        JSONObject jsonObject = new JSONObject(wxMsg.messageExt);
                        String dpLink = jsonObject.optString("data");
                        String wxUnionId = jsonObject.optString("unionid");
                        LogUtil2.d("WXEntryActivity", "onReq dpLink = " + dpLink + ",unionid = " + wxUnionId);
                        if (!TextUtils.isEmpty(dpLink)) {
                            //跳转到对应的dp页面
                            if (dpLink.startsWith("ourplay://")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(dpLink));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage(getPackageName());
                                startActivity(intent);
                            } else if (dpLink.startsWith("intent://")) {
                                Intent intent = Intent.parseUri(dpLink, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                if (intent.getPackage() == null) {
                                    intent.setPackage(getPackageName());
                                }
                                startActivity(intent);
                            }
                        }
                        //绑定wxunionId服务器上可以更新下unionId
                        bindWxUnionId(wxUnionId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // finish runs for every request, including types that are not handled above.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivity", "onResp");
        // handleResp runs before finish; background work it posts to ThreadPool keeps running
        // after the activity has finished.
        handleResp(baseResp);
        finish();
    }

    private void handleResp(BaseResp resp) {
        LogUtil2.i("WXEntryActivity", "parseResult: /-----" +
                "errStr: " + resp.errStr + " / -----" +
                "openId: " + resp.openId +" / -----" +
                "transaction: " + resp.transaction + " / -----" +
                "getType: " + resp.getType() + " / -----" +
                "checkArgs: " + resp.checkArgs() + " / -----" +
                "errCode: " + resp.errCode);

        // 微信支付回调
        PaymentManager.handleResult(resp);

        // Every response has already gone to PaymentManager; mini-program responses stop at the
        // return below and never reach the error-code switch.
        if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;

            // extMsg is read as JSON. For example, with "gamepkg" set and MainActivity at the base
            // of one of the two tasks checked, that task is moved to the front, the add-friends
            // flag is reset, the package name is posted on RxBus and the method returns.
            String extraData = launchMiniProgramResp.extMsg;
            LogUtil2.d("WXEntryActivity", "onResp   ---   extraData：" + extraData);
            if (!TextUtils.isEmpty(extraData)) {
                try {
                    JSONObject json = new JSONObject(extraData);
                    String pkgName = json.optString("gamepkg");
                    if (!TextUtils.isEmpty(pkgName)) {
                        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        // getRunningTasks(2) returns at most two tasks, and only one whose base
                        // activity is MainActivity qualifies.
                        List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(2);
                        for (int i = 0; i < taskInfos.size(); i++) {
                            ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(i);
                            if (taskInfo != null) {
                                if (taskInfo.baseActivity != null) {
                                    if (TextUtils.equals(taskInfo.baseActivity.getClassName(), MainActivity.class.getName())) {
                                        manager.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                                        //重置从微信加好友小程序返回的标记
                                        SharedPrefsHelper.open(this, "sp_config").putBoolean2("sp_key_is_back_from_add_friends_mini_program", false);
                                        RxBus.getInstance().post(new SubscribeInterceptor.StringHolder(pkgName));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Reached when gamepkg is empty or no MainActivity task was found.
                    // "currentPage" only brings an existing MainActivity task forward and does
                    // nothing if there is none, "homePage" launches MainActivity, and any other
                    // value does nothing.
                    String goToPage = json.optString("goToPage");
                    if (TextUtils.equals(goToPage, "currentPage")) {
                        //回到当前页面
                        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(2);
                        for (int i = 0; i < taskInfos.size(); i++) {
                            ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(i);
                            if (taskInfo != null) {
                                if (taskInfo.baseActivity != null) {
                                    if (TextUtils.equals(taskInfo.baseActivity.getClassName(), MainActivity.class.getName())) {
                                        manager.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                                        return;
                                    }
                                }
                            }
                        }
                    } else if (TextUtils.equals(goToPage, "homePage")) {
                        //回到首页
                        MainActivity.launch(this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Error codes other than the four cases below fall through with no broadcast or toast.
        switch (resp.errCode) {
            // A denied auth reports an empty code with "oauth_error", whatever the command type.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 授权失败
                sendLoginResult("", "oauth_error");
                ToastUtil.showToast(this, ResourceUtil2.getString(this, "wx_oauth_error"));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("WXEntryActivity", "parse resp: cancel");
                // Share status codes used here: 200 success, 201 cancelled, 202 failed (with
                // errStr as the message). A cancel reports 201 for every command type except auth,
                // which reports a login error instead.
                if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
                    sendShareResult(201, null);
                } else if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
                    //用户取消
                    sendLoginResult("", "oauth_error");
                    ToastUtil.showToast(this, ResourceUtil2.getString(this, "cancel_wx_oauth"));
                } else {
                    sendShareResult(201, null);
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.d("WXEntryActivity", "parse resp: success");
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:// 返回code
                        // The cast relies on COMMAND_SENDAUTH responses arriving as SendAuth.Resp;
                        // the code is forwarded to login listeners.
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        String code = authResp.code;
                        LogUtil2.d("WXEntryActivity", "code = " +  code
                                + " state:" + authResp.state
                                + " url:" + authResp.url
                                + " lang" + authResp.lang
                                + " country:" + authResp.country);
                        sendLoginResult(code, "oauth_suc");
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:// 分享
                        ToastUtil.showToast(this, ResourceUtil2.getString(this, "share_sdk_share_success"));
                        sendShareResult(200, null);
                        break;
                    // For this response type, success only starts an openid report on an IO
                    // thread, and only when openId is non-empty; no broadcast is sent.
                    case 18:// 上报返回的openid
                        if (!TextUtils.isEmpty(resp.openId)) {
                            ThreadPool.io(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // openid is sent as a form field, and the call's result is
                                        // only logged; any failure is caught and printed.
                                        FormBody body = new FormBody.Builder()
                                                .add("openid", resp.openId)
                                                .build();
                                        Log.d("WXEntryActivity", "parseResult: " + ApiManager.getInstance()
                                                .createService(WXEntryActivity.this, 30000L, 30000L, "https://gapi.service.example/")
                                                .reportOpenId(body)
                                                .execute());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        // A success for any other command type counts as a share success, without
                        // the toast the share case shows.
                        sendShareResult(200, null);
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED: {
                Log.d("WXEntryActivity", "parse resp: fail");
                sendShareResult(202, resp.errStr);
                break;
            }
        }
    }

    /**
     * Share results go out with Context.sendBroadcast, so receivers register for this action
     * globally, unlike login results, which stay in-process.
     */
    private void sendShareResult(int statusCode, String statusMsg) {
        Intent shareIntent = new Intent("com.zm.share.wechat.result");
        shareIntent.putExtra("status_code", statusCode);
        shareIntent.putExtra("status_msg", statusMsg);
        sendBroadcast(shareIntent);
    }

    /**
     * 发送微信登录结果
     */
    private void sendLoginResult(String code, String result) {
        // Only receivers registered with this process's LocalBroadcastManager get this; on every
        // failure path the code is empty.
        Intent intent = new Intent("com.zm.login.wechat.result");
        intent.putExtra("oauth_code", code);
        intent.putExtra("oauth_result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Protected so a subclass can supply another id; both createWXAPI and registerApp use it, so
     * they always agree.
     */
    protected String getAppId() {
        return DualAidApp.getAppIdByPackage(getPackageName());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to Tracker before normal dispatch; the return value comes only from
        // super.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void bindWxUnionId(String unionId) {
        // An empty or missing unionid means there is nothing to report.
        if (TextUtils.isEmpty(unionId)) {
            return;
        }
        LogUtil2.d("WXEntryActivity", "bind wxunionId = " + unionId);
        // The request runs on an IO thread because execute() blocks.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GameUtil intance = GameUtil.getIntance();
                Map<String, String> paramNewMap = new HashMap<>();
                paramNewMap.put("unionid", unionId);
                // Besides the unionid, the request carries the channel info, package name, main
                // channel id, stored user id and the GameUtil UUID.
                paramNewMap.put("aid", intance.getChannelInfo(WXEntryActivity.this));
                paramNewMap.put("pkgname", WXEntryActivity.this.getPackageName());
                paramNewMap.put("chid", String.valueOf(GameUtil.getMainChannelId(WXEntryActivity.this)));
                paramNewMap.put("rid", PrefsHelper.getInstance().getUserId(WXEntryActivity.this));
                paramNewMap.put("userId", intance.getUUID());
                // The response is only logged, and nothing is sent back to the UI.
                Response result = (Response) ApiManager2.create(ServerApi.class).reportWxUnionId(paramNewMap).request().execute();
                LogUtil2.d("WXEntryActivity", "bind wxunionId = " + unionId + ",request = " + paramNewMap + ",result = " + result);
            }
        });
    }
}
