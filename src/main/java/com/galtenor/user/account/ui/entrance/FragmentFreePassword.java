/*
 * Runs the phone login that needs no verification code, with WeChat login as an alternative. A tap
 * on next checks the agreement flag, mobile data and the phone number before
 * FreePasswordPresenter.login is called. The WeChat button sends an authorization request; its
 * reply arrives as a local broadcast and is passed on to loginWithWx. The presenter answers
 * through the LoginListener methods, each of which calls navigatePrevious to pair with the earlier
 * navigateNext, then finishes the login or moves the activity to another page, carrying the typed
 * account along. MainRouterHolder.mainRouter receives numeric operation codes and page jumps
 * throughout.
 */
package com.galtenor.user.account.ui.entrance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.galtenor.kxqp.gs.util.AppVersion;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.FreePasswordContract;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.AppIdUtil;
import com.galtenor.user.account.binding.AppNameUtil;
import com.galtenor.user.account.binding.SessionManager;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.data.WxAccountViewModel;
import com.galtenor.user.account.databinding.AccountFragmentFreePasswordV2Binding;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.input.FreePasswordPresenter;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFreePassword extends BaseUserFragment<FreePasswordContract>
        implements AccountCallbacks.LoginListener {
    /**
     * Read from the router when the class is initialised, so MainRouterHolder.mainRouter must be
     * set before this fragment class is first used.
     */
    public static final String loginAction = MainRouterHolder.mainRouter.getLoginAction();
    private IWXAPI wxApi;
    /**
     * Only oauth_suc sends a request: RequestParamGenerator wraps the code into a JSON string for
     * loginWithWx. navigateNext is called first, matching the navigatePrevious that each listener
     * callback starts with.
     */
    private BroadcastReceiver otherLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("FragmentFreePassword", "mOtherLoginReceiver onReceive intent:" + intent.toString());
            if (loginAction.equals(intent.getAction())) {
                String code = intent.getStringExtra("oauth_code");
                String result = intent.getStringExtra("oauth_result");
                Log.d("FragmentFreePassword", "code:" + code + ", result = " + result);
                if ("oauth_suc".equals(result)) {
                    navigateNext();
                    RequestParamGenerator generator = new RequestParamGenerator(FragmentFreePassword.this.context);
                    String params = generator.putCode(code).toJsonString();
                    ((FreePasswordPresenter) presenter).loginWithWx(params);
                } else if ("oauth_error".equals(result)) {
                    // a failed authorization is not handled here
                }
            }
        }
    };

    @Override
    protected void initView() {
        String title = String.format(context.getString(R.string.account_ourplay_login), AppNameUtil.getAppName((context)));
        AccountFragmentFreePasswordV2Binding passWordBinding = getBinding();
        passWordBinding.tvAccountInputAppTitle.setText(title);
        passWordBinding.setAccount(new BindingAccount(""));
        passWordBinding.setListener(new ClickHandler());
        passWordBinding.setViewModel(ViewModelProviders.of(this)
                .get(AccountInputViewModel.class));
        passWordBinding.inputData.requestFocus();
        // For one exact version and channel pair, the view behind loginGaCard is hidden.
        if (AppVersion.version == 610036 && AppVersion.channel == 52){
            getBinding().loginGaCard.setVisibility(View.GONE);
        }
        // When KEY_FROM is one of the four listed types, the account field is pre-filled with the
        // account the activity holds; any other value, or no arguments at all, leaves it empty.
        if (getArguments() != null) {
            int fragmentType = getArguments().getInt("KEY_FROM");
            if (fragmentType == 21
                    || fragmentType == 10
                    || fragmentType == 20
                    || fragmentType == 22) {
                String account = getLoginActivity().getAccount();
                getBinding().getAccount().setAccount(account);
            }
        }

        // The new theme only swaps the background drawable of the next button.
        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().freePassNext, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }

        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        biEventPageOpen.current_page = "进入免验证码登录页面";
        reportPageOpen(biEventPageOpen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_free_password_v2;
    }

    @Override
    protected int getType() {
        return 43;
    }

    @Override
    public BasePresenter createPresenter() {
        return new FreePasswordPresenter(context, this);
    }

    private void submitLogin(String account) {
        loginWay = "免验证码";
        // With mobile data off, only a toast appears and validatePhone is never reached; an
        // invalid number also stops here without calling doLogin.
        if (!SessionManager.isMobileDataEnabled(context)) {
            Toast.makeText(context, ResourceUtil2.getString(context, "free_password_net_no_use"), Toast.LENGTH_SHORT).show();
        } else if (validatePhone(account)) {
            doLogin(account);
        }
    }

    private void doLogin(String account) {
        navigateNext();
        // The account is written back to the binding because the result callbacks read it from
        // there, so they pass on the exact number that was sent.
        getBinding().getAccount().setAccount(account);
        ((FreePasswordPresenter) presenter).login(account);
        MainRouterHolder.mainRouter.onOperateFromFreePwd(context, 3);
    }


    @Override
    public boolean needsLoginCheck() {
        new Runnable() {
            @Override
            public void run() {
                getLoginActivity().finish();
                reportLoginResult(false, "取消");
            }
        };
        context.getString(R.string.account_prompt_quit_login_register);
        return false;
    }

    @Override
    public void onNotRegistered() {
        navigatePrevious();
        Toast.makeText(context, ResourceUtil2.getString(context, "free_password_no_register")
                , Toast.LENGTH_SHORT).show();
        // The typed account is handed to the activity before the switch, so the next page can read
        // it through getAccount, the same way initView does here.
        getLoginActivity().setAccount(getBinding().getAccount().getAccount());
        getLoginActivity().showFragment(10, buildArguments(), false);
    }

    @Override
    public void onResult(String openId, String nickname) {
        navigatePrevious();
        // Both lookups return the same activity-scoped instance. Storing the open id and nickname
        // there lets FragmentBindWx, which reads getOpenId from this view model, bind without a
        // new authorization.
        WxAccountViewModel wxViewModel = ViewModelProviders.of(getLoginActivity()).get(WxAccountViewModel.class);
        Log.d("FragmentFreePassword", "onWxNotBind: openId11 = " + wxViewModel.getOpenId());
        WxAccountViewModel wxAccountViewModel = ViewModelProviders.of(getLoginActivity())
                .get(WxAccountViewModel.class);
        wxAccountViewModel.setOpenId(openId);
        wxAccountViewModel.setNickname(nickname);
        getLoginActivity().showFragment(40,
                buildArguments(), false);
    }

    @Override
    public void onMessage(String extraInfo) {
        navigatePrevious();
        if (extraInfo == null) {
            Log.d("FragmentFreePassword", "onLoginSuccess: failed extraInfo == null");
            showServerError();
            return;
        }
        Toast.makeText(context, R.string.account_login_success, Toast.LENGTH_SHORT).show();

        try {
            JSONObject jsonObject = new JSONObject(extraInfo);
            // optInt returns 0 when the key is missing. So {"isset_pwd":1} finishes the login,
            // while {} or {"isset_pwd":0} opens fragment 11 with the raw reply under KEY_RESPONSE.
            int issetPwd = jsonObject.optInt("isset_pwd");
            if (issetPwd == 0) {
                Bundle arguments = buildArguments();
                arguments.putString("KEY_RESPONSE", extraInfo);
                ((ActivityLogin) activity).showFragment(11, arguments, false);
                return;
            }
        } catch (JSONException e) {
            // Unparseable JSON is only printed, and control falls through to the normal finish
            // with the raw extraInfo.
            e.printStackTrace();
        }
        getLoginActivity().finishAfterLogin(getBinding().getAccount().getAccount(), "", extraInfo);
        reportLoginResult(true, null);
    }

    @Override
    public void onError(String extraInfo) {
        navigatePrevious();
        // Finishes the login with the reply as onMessage does, but skips the isset_pwd check, and
        // reports the result as successful.
        getLoginActivity().finishAfterLogin(getBinding().getAccount().getAccount(), "", extraInfo);
        MainRouterHolder.mainRouter.onOperateFromFreePwd(context, 4);
        reportLoginResult(true, null);
    }

    @Override
    public void onFinish() {
        // Shows the server error and hands the account to the activity. It then opens fragment 21
        // flagged with KEY_FREE_PWD_LOGIN_FAILED and reports a failed login.
        navigatePrevious();
        showServerError();
        getLoginActivity().setAccount(getBinding().getAccount().getAccount());
        Bundle arguments = buildArguments();
        arguments.putBoolean("KEY_FREE_PWD_LOGIN_FAILED", true);
        getLoginActivity().showFragment(21, arguments, false);
        MainRouterHolder.mainRouter.onOperateFromFreePwd(context, 8);
        reportLoginResult(false, "失败");
    }

    @Override
    public void onReset() {
        // Makes the same page switch as onFinish, but shows the tips toast instead of the server
        // error and reports no login result.
        navigatePrevious();
        Toast.makeText(context, ResourceUtil2.getString(context, "free_password_tips"), Toast.LENGTH_SHORT).show();
        getLoginActivity().setAccount(getBinding().getAccount().getAccount());
        Bundle arguments = buildArguments();
        arguments.putBoolean("KEY_FREE_PWD_LOGIN_FAILED", true);
        getLoginActivity().showFragment(21, arguments, false);
        MainRouterHolder.mainRouter.onOperateFromFreePwd(context, 8);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onViewCreated, then releases the presenter and drops the
        // reference to it.
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(otherLoginReceiver);
        ((FreePasswordPresenter) presenter).release();
        presenter = null;
    }

    /**
     * Set as the data-binding listener in initView; its methods respond to the layout's taps and
     * input changes.
     */
    public class ClickHandler {
        public void onRegisterClick() {
            getLoginActivity().showFragment(1, buildArguments(), false);
            MainRouterHolder.mainRouter.onOperateFromFreePwd(context, 5);
        }

        public void onNextClick(BindingAccount binding) {
            // A false loading-state value blocks the login and asks the user to agree to the
            // privacy and service protocols first.
            if (!binding.getLoadingState().getValue()) {
                Toast.makeText(context, ResourceUtil2.getString(context,
                        "account_please_agree_privacy_and_user_service_protocol_first"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            reportPageClick("免验证码登录页面", "主页", "免验证码登录按钮");
            String account = binding.getAccount();
            submitLogin(account);
            loginWay = "免验证码";
        }

        public void onClearClick(BindingAccount binding) {
            binding.setAccount("");
        }

        public void onAccountChanged(BindingAccount binding) {
            binding.refreshEmptyState();
        }

        public void onWxLoginClick(BindingAccount binding) {
            // The click is reported before the agreement and network checks, so blocked attempts
            // are counted too.
            reportPageClick("免验证码登录页面", "主页", "微信登录图标");
            if (!binding.getLoadingState().getValue()) {
                Toast.makeText(context, ResourceUtil2.getString(context,
                        "account_please_agree_privacy_and_user_service_protocol_first"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            loginWay = "免验证码";
            // Without a network, a failed login is recorded with a network reason and no request
            // is sent.
            if (!checkNetworkAvailable()) {
                reportLoginResult(false, "网络原因");
                return;
            }
            if (wxApi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                wxApi.sendReq(req);
            } else {
                Toast.makeText(context, R.string.account_not_install_wechat, Toast.LENGTH_SHORT).show();
            }
            // Operation code 7 goes to the router whether or not WeChat is installed.
            MainRouterHolder.mainRouter.onOperateFromFreePwd(context, 7);
        }

        public void onCloseClick() {
            getActivity().finish();
        }

        /**
         * The help icon opens customer service, as the other login pages do.
         */
        public void onHelpClick(BindingAccount binding) {
            MainRouterHolder.mainRouter.jumpConnectCustomer(context);
        }

        /**
         * A tap on the page outside the input closes the soft keyboard.
         */
        public void onLayoutClick() {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getBinding().inputData.getWindowToken(), 0);
            }
        }

        public void onGoogleLoginClick() {
            // Reports the click with its own event object before the router opens the Google page
            // for this activity.
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.button_function = "跳转谷歌账号登录页面";
            biEventClick.button_name = "免密登录页面点击登录谷歌账号";
            reportClickEvent(biEventClick);
            MainRouterHolder.mainRouter.jumpToGooglePage(getActivity());
        }

    }

    private AccountFragmentFreePasswordV2Binding getBinding() {
        // Casts the base class's binding to this page's generated binding type.
        return (AccountFragmentFreePasswordV2Binding) binding;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WeChat API and the receiver are set up here, not in initView. The receiver stays
        // registered until onDestroy.
        initWxApi();
        IntentFilter filter = new IntentFilter();
        filter.addAction(loginAction);
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(otherLoginReceiver, filter);
    }

    private void initWxApi() {
        String pkg = context.getPackageName();
        String id = AppIdUtil.getWxAppId(pkg);
        wxApi = WXAPIFactory.createWXAPI(context, id, true);
        // Uses the same setup as the bind page: the app id comes from the package name and is
        // registered only when WeChat is installed.
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp(id);
        }
    }
}
