/*
 * Binds a WeChat account to the current login. As soon as the view exists, it prepares the WeChat
 * API, listens for the OAuth reply broadcast and starts binding. If the activity-scoped
 * WxAccountViewModel already holds an open id, that id goes straight to WxBindPresenter; otherwise
 * a WeChat authorization request is sent and the code from the reply broadcast is bound instead.
 * The presenter answers through the VerifyListener methods. Each one calls navigatePrevious to
 * pair with the navigateNext made when binding started, then closes the login activity, after a
 * bind, with a plain result, or after a tip.
 */
package com.galtenor.user.account.ui.entrance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.LoginViewContract;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.AppIdUtil;
import com.galtenor.user.account.data.WxAccountViewModel;
import com.galtenor.user.account.input.WxBindPresenter;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBindWx extends BaseUserFragment<LoginViewContract>
        implements AccountCallbacks.VerifyListener {


    private IWXAPI wxApi;

    /**
     * Reads oauth_code and oauth_result from the broadcast. Only oauth_suc leads to a bind,
     * oauth_error closes the login activity, and any other result is ignored.
     */
    private BroadcastReceiver otherLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(className, "mOtherLoginReceiver onReceive intent:" + intent.toString());
            if (FragmentInputAccount.loginAction.equals(intent.getAction())) {
                String code = intent.getStringExtra("oauth_code");
                String result = intent.getStringExtra("oauth_result");
                Log.d(className, "code:" + code + ", result = " + result);
                if ("oauth_suc".equals(result)) {
                    ((WxBindPresenter) presenter).bindWxCode(code);
                } else if ("oauth_error".equals(result)) {
                    needsLoginCheck();
                }
            }
        }
    };


    @Override
    protected void initView() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The API must exist before startWxLogin runs, because that method calls isWXAppInstalled
        // and sendReq on it.
        initWxApi();

        IntentFilter filter = new IntentFilter();
        filter.addAction(FragmentInputAccount.loginAction);
        // Registered before the authorization request is sent so that the reply broadcast is
        // received; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(otherLoginReceiver, filter);
        startWxLogin();
    }


    private void startWxLogin(){
        navigateNext();
        WxAccountViewModel wxAccountViewModel = ViewModelProviders.of(getLoginActivity())
                .get(WxAccountViewModel.class);
        new RequestParamGenerator(context);
        // The view model comes from the activity, so an open id stored there by another fragment
        // of the same activity is seen here and no new authorization is requested.
        if (wxAccountViewModel.isOpenIdEmpty()) {
            if (wxApi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                wxApi.sendReq(req);
            } else {
                // Without WeChat installed there is no way to authorize, so a notice is shown and
                // the whole login activity is closed.
                Toast.makeText(context, R.string.account_not_install_wechat, Toast.LENGTH_SHORT).show();
                needsLoginCheck();
            }
        } else {
            String origin = wxAccountViewModel.getOpenId();
            ((WxBindPresenter) presenter).bindWxOpenId(origin);
        }
    }

    @Override
    public boolean needsLoginCheck() {
        // Closes the whole login activity rather than only this page, and returns true.
        getLoginActivity().finish();
        return true;
    }


    private void initWxApi() {
        String pkg = context.getPackageName();
        String id = AppIdUtil.getWxAppId(pkg);
        wxApi = WXAPIFactory.createWXAPI(context, id, true);
        // The app id is looked up from this app's package name and registered only when WeChat is
        // installed.
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp(id);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_bind_wx;
    }

    @Override
    protected int getType() {
        return 42;
    }

    @Override
    public BasePresenter createPresenter() {
        return new WxBindPresenter(context, this);
    }


    @Override
    public void onInput(String extraInfo) {
        navigatePrevious();
        // A null reply counts as a server error and nothing is finished. For
        // {"open_id":"a1","wx_nickname":"Tom"} the activity finishes with finishAfterWxBind("a1",
        // "Tom"); a missing key yields an empty string from optString.
        if (extraInfo == null) {
            Log.d(className, "onBindSuccess: failed extraInfo == null");
            showServerError();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(extraInfo);
            String openId = jsonObject.optString("open_id");
            String nickname = jsonObject.optString("wx_nickname");
            BiManager.setPublicPresetParam("is_wechat_login", "是");
            getLoginActivity().finishAfterWxBind(openId, nickname);
        } catch (JSONException e) {
            e.printStackTrace();
            showServerError();
        }
    }

    @Override
    public void onConfirm() {
        navigatePrevious();
        BiManager.setPublicPresetParam("is_wechat_login", "否");
        getLoginActivity().finishWithResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(otherLoginReceiver);
    }

    @Override
    public void onVerify(String tips) {
        navigatePrevious();
        // A null tip shows the generic server error instead of a toast; either way the activity is
        // closed afterwards.
        if (tips == null) {
            showServerError();
        } else {
            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
        }
        needsLoginCheck();
    }
}
