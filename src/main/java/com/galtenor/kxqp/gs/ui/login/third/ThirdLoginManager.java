/*
 * Runs third-party sign-in through the Tencent QQ SDK and the WeChat OpenSDK for one Activity,
 * showing a loading dialog while a request is out. WeChat login sends an auth request and waits
 * for a local broadcast carrying the OAuth code, which the registered receiver hands to the
 * listener given to loginWechat. QQ login wraps the caller's listener, stores the returned token
 * on the Tencent instance, and depends on the host Activity forwarding onActivityResult.
 * getQqUserInfo works only once that session is valid. release should be called when the Activity
 * goes away, to unregister the receiver and drop references.
 */
package com.galtenor.kxqp.gs.ui.login.third;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.CommonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ThirdLoginManager {

    private Activity activity;
    private LoadingDialog loadingDialog;
    private Tencent tencent;
    private IWXAPI wxApi;
    /**
     * Set by loginWechat and invoked by loginReceiver; kept as a field because the result arrives
     * later through a broadcast.
     */
    private IUiListener wechatListener;
    /**
     * Built by loginQq and passed to Tencent.onActivityResultData, so QQ results reach a listener
     * only after loginQq has run.
     */
    private IUiListener qqListener;

    /**
     * Hides the loading dialog on every WeChat result broadcast, but calls wechatListener only
     * when the result is "oauth_suc"; other outcomes close the dialog without notifying the
     * listener.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.d("ThirdLoginManager", "onReceive intent:" + intent.toString());
            String action = intent.getAction();
            if ("com.zm.login.wechat.result".equals(action)) {
                hideLoading();
                String code = intent.getStringExtra("oauth_code");
                String oauthResult = intent.getStringExtra("oauth_result");
                if ("oauth_suc".equals(oauthResult)) {
                    LogUtil2.d("ThirdLoginManager", "code:" + code);
                    if (wechatListener != null) {
                        // The listener receives the OAuth code String, not a JSON object.
                        wechatListener.onComplete(code);
                    }
                }
            }
        }
    };

    /**
     * The receiver is registered with LocalBroadcastManager, so only broadcasts sent within this
     * app's process reach it.
     */
    private ThirdLoginManager(Activity activity) {
        loadingDialog = new LoadingDialog(activity);
        this.activity = activity;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        wxApi = WXAPIFactory.createWXAPI(activity, ShareHelper.WECHAT_APPID);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zm.login.wechat.result");
        filter.addAction(activity.getPackageName() + ".user_diff_line");
        LocalBroadcastManager.getInstance(activity).registerReceiver(loginReceiver, filter);
    }

    /**
     * Each call makes a new manager with its own receiver registration, so each one needs its own
     * release call.
     */
    public static ThirdLoginManager create(Activity activity) {
        return new ThirdLoginManager(activity);
    }

    /**
     * Must be called from the host Activity's onActivityResult; without it the QQ login result
     * never reaches qqListener and the loading dialog stays up.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.d("ThirdLoginManager", "onActivityResult");
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    /**
     * If WeChat is not installed, this only shows a toast and returns, so the listener is never
     * called.
     */
    public void loginWechat(IUiListener listener) {
        wechatListener = listener;
        if (!CommonUtil.isAppInstalled(activity, "com.tencent.mm")) {
            ToastUtil.showToast(activity, ResourceUtil2.getString(activity, "share_sdk_not_install_wechat"));
            return;
        }
        showLoading();
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xspace_wx_login";
        wxApi.sendReq(req);
    }

    public void loginQq(IUiListener callback) {
        // A session that is already valid is logged out and the method calls itself, so that a
        // fresh login is started with the new callback.
        if (!tencent.isSessionValid()) {
            qqListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Log.d("ThirdLoginManager", "onComplete: " + o.toString());
                    // Storing the token here is what lets getQqUserInfo pass its session check
                    // later.
                    saveQqToken((JSONObject) o);
                    hideLoading();
                    if (callback != null) {
                        callback.onComplete(o);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    Log.d("ThirdLoginManager", "onError: " +uiError);
                    hideLoading();
                    if (callback != null) {
                        callback.onError(uiError);
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("ThirdLoginManager", "onCancel: ");
                    hideLoading();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            };
            showLoading();
            tencent.login(activity, "com.mibelor.gspace", qqListener);
        } else {
            tencent.logout(activity);
            loginQq(callback);
        }
    }

    /**
     * A missing key makes getString throw, which is swallowed and leaves the session unset; empty
     * values are likewise not stored.
     */
    private void saveQqToken(JSONObject obj) {
        try {
            String accessToken = obj.getString("access_token");
            String expires = obj.getString("expires_in");
            String openId = obj.getString("openid");
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(accessToken, expires);
                tencent.setOpenId(openId);
            }
        } catch(Exception ignored) {
        }
    }

    /**
     * Fetches the QQ profile only when a session is valid; otherwise nothing happens and callback
     * is never called. The inner listener just forwards each outcome to callback, which may be
     * null.
     */
    public void getQqUserInfo(IUiListener callback) {
        LogUtil2.d("ThirdLoginManager", "getQQUserInfo() isSessionValid：" + (tencent != null && tencent.isSessionValid()));
        if ((tencent != null) && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    LogUtil2.d("ThirdLoginManager", "onError: " + e);
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onComplete(Object o) {
                    LogUtil2.d("ThirdLoginManager", "onComplete: " + o);
                    if (callback != null) {
                        callback.onComplete(o);
                    }
                }

                @Override
                public void onCancel() {
                    LogUtil2.d("ThirdLoginManager", "onCancel: ");
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            };
            UserInfo mInfo = new UserInfo(activity.getApplicationContext(), tencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    private void showLoading() {
        // Skipping an already visible dialog keeps repeated requests from showing it again.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(ResourceUtil2.getString(activity, "requesting"));
        }
    }

    private void hideLoading() {
        // Does nothing once the Activity is finishing or has been released, so no dialog call is
        // made on a window that is going away.
        if (loadingDialog != null && loadingDialog.isShowing()
                && activity != null && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The login methods must not be called after this, since tencent and activity are set to null.
     */
    public void release() {
        tencent.releaseResource();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginReceiver);
        activity = null;
        loadingDialog = null;
        tencent = null;
        wxApi = null;
    }

}
