/*
 * Drives the phone-number entry screen of the login flow. It checks the entered number and starts
 * a SIM-based login or a form-based login through the presenter, or it starts a WeChat
 * authorization. It then reacts to the presenter's callbacks by switching the login activity to
 * another fragment or by finishing it. The data-bound BindingAccount holds the typed number and a
 * loading-state LiveData, which this class reads as the privacy-agreement flag; the click handlers
 * refuse to go on while that flag is false. Two receivers are registered in onViewCreated and
 * unregistered in onDestroy: a local one for the WeChat OAuth result and a context one that
 * rebuilds the account binding. An int under sp_key_login_from_mine_page in sp_total_info is
 * updated on each login attempt and on pause.
 */
package com.galtenor.user.account.ui.entrance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.AppVersion;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.PasswordViewContract;
import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.AppIdUtil;
import com.galtenor.user.account.binding.AppNameUtil;
import com.galtenor.user.account.binding.DebugLog;
import com.galtenor.user.account.binding.SessionManager;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.data.WxAccountViewModel;
import com.galtenor.user.account.databinding.AccountFragmentInputAccountV2Binding;
import com.galtenor.user.account.input.AccountInputPresenter;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.galtenor.user.account.tracking.AnalyticsTracker;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInputAccount extends BaseUserFragment<PasswordViewContract> implements AccountCallbacks.AccountEventListener {

    /**
     * Mirrors the latest value of the account's loading-state LiveData, set by the observer in
     * observeLoadingState, and is passed to the WeChat-binding fragment in onPair.
     */
    private boolean privacyChecked = false;

    /**
     * Resolved once, when the class loads, from the main router. Both the registration of
     * otherLoginReceiver and its action check use this value, so MainRouterHolder.mainRouter must
     * already be set when this class is first loaded.
     */
    public static final String loginAction = MainRouterHolder.mainRouter.getLoginAction();
    private BroadcastReceiver accountsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED", intent.getAction())) {
                // Swaps in a fresh BindingAccount that keeps only the typed number. The old
                // object's observer no longer drives the view, which is why the next line attaches
                // an observer to the new one.
                getBinding().setAccount(new BindingAccount(getBinding().getAccount().getAccount()));
                observeLoadingState();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WeChat API must exist before any click handler uses wxApi.
        initWxApi();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(loginAction);
        // The OAuth result comes through LocalBroadcastManager, while the accounts-changed action
        // is registered on the Context. onDestroy unregisters each from the same source, so these
        // registrations and those calls must stay paired.
        LocalBroadcastManager.getInstance(context).registerReceiver(otherLoginReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED");
        getContext().registerReceiver(accountsChangedReceiver, intentFilter2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first display, so the page-open log repeats when the
        // user comes back to this fragment.
        MainRouterHolder.mainRouter.onEnterInputAccount(context, getLoginActivity().getLoginFrom());
        AnalyticsTracker.getInstance().logPageOpen("op账号登录页面");
    }

    private IWXAPI wxApi;
    private void initWxApi(){
        String appId = AppIdUtil.getWxAppId(context.getPackageName());
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        // The app is registered only when WeChat is installed; onWxLoginClick checks the same
        // condition again before sending a request.
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp(appId);
        }
    }

    private AccountFragmentInputAccountV2Binding getBinding() {
        return (AccountFragmentInputAccountV2Binding) binding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_input_account_v2;
    }

    @Override
    protected void initView() {
        String appName = AppNameUtil.getAppName(context);
        // A null app name becomes empty, so String.format fills the hint template with nothing
        // rather than the text null.
        if (appName == null) {
            appName = "";
        }
        String hintTemplate = context.getString(R.string.account_ourplay_login);
        String hintText = String.format(hintTemplate, appName);
        getBinding().hintText.setText(hintText);

        // Starts with an empty number, which the KEY_FROM branch below may overwrite.
        getBinding().setAccount(new BindingAccount(""));
        getBinding().setListener(new LoginButtonListener());

        AccountInputViewModel mViewModel = ViewModelProviders.of(this).get(AccountInputViewModel.class);
        getBinding().setViewModel(mViewModel);

        // Must run after setAccount above, because it observes the LiveData of whichever
        // BindingAccount is current.
        observeLoadingState();

        getBinding().inputField.requestFocus();

        if (getArguments() != null) {
            int keyFrom = getArguments().getInt("KEY_FROM");
            // For these KEY_FROM codes, the number held by the login activity is restored into the
            // field. Codes 10, 20, 21 and 22 are the targets that onReady, onReload, onClose and
            // onDismiss pass to showFragment after calling setAccount. Any other code, or no
            // arguments, leaves the field empty.
            if (keyFrom == 21
                    || keyFrom == 10
                    || keyFrom == 20
                    || keyFrom == 22
                    || keyFrom == 43) {
                ActivityLogin activity = getLoginActivity();
                getBinding().getAccount().setAccount(activity.getAccount());
            }
        }

        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().submitButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }

        // The second card is hidden only for this one main/sub channel pair.
        if (AppVersion.mainChannel == 610036 && AppVersion.subChannel == 52) {
            getBinding().secondCardView.setVisibility(View.GONE);
        }

        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        // The free-password entry is shown only when SessionManager reports a China Mobile data
        // connection and the stored flag is true. A missing flag defaults to false, which hides
        // the entry.
        if (SessionManager.isChinaMobileWithData(context)
                && SharedPrefsHelper.open(context, "sp_key_free_pwd_login_status").getBoolean("sp_key_free_pwd_login_status", false)) {
            rootView.findViewById(R.id.free_password_layout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.free_password_layout).setVisibility(View.GONE);
        }

        // Carries the page name that loadData assigns.
        biEventPageOpen.current_page = pageDes.firstPage;
        biEventPageOpen.provider_code = NetworkStateUtils.getSimOperatorCode(context);
        reportPageOpen(biEventPageOpen);
    }

    private void observeLoadingState() {
        // observe(this) ties the observer to the fragment lifecycle. Each call adds one observer
        // to whichever BindingAccount is current at that moment.
        getBinding().getAccount().getLoadingState().observe(this, (Boolean state) -> {
            getBinding().getAccount().refreshEmptyState();
            privacyChecked = state;
            // Only a true value is reported as a click; a false value sends no event.
            if (state) {
                reportPageClick("登录/注册页面", "主页", "同意隐私政策");
            }
        });
    }

    @Override
    public BasePresenter createPresenter() {
        return new AccountInputPresenter(context, this);
    }

    /**
     * Stops before any request if the network is down, reporting a network failure, or if the
     * number fails validatePhone. Otherwise it takes the SIM path when hasSimCard finds a card,
     * and if not, posts the password form with a fixed masked password.
     */
    private void tryLogin(String account) {
        if (!checkNetworkAvailable()) {
            reportLoginResult(false, "网络原因");
            return;
        }
        if (!validatePhone(account)) {
            return;
        }

        if (hasSimCard(context)) {
            loginWay = "移动超级SIM卡登录";
            loginWithSim(account);
        } else {
            loginWay = "手机号";
            loginWithPassword(account, "******");
        }

        // After a login attempt, a stored value of 1 becomes 2 and any other value becomes 0.
        // onPause later resets anything other than 2 to 0, so only the 1-to-2 change survives
        // leaving the page.
        if (SharedPrefsHelper.open(context, "sp_total_info").getInt("sp_key_login_from_mine_page", 0) == 1) {
            SharedPrefsHelper.open(context, "sp_total_info").putInt2("sp_key_login_from_mine_page", 2);
        } else {
            SharedPrefsHelper.open(context, "sp_total_info").putInt2("sp_key_login_from_mine_page", 0);
        }
    }

    // Unknown and absent SIM states count as no SIM card; so does a failed lookup.
    public static boolean hasSimCard(Context context) {
        int simState = TelephonyManager.SIM_STATE_UNKNOWN;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simState = tm.getSimState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every state other than the two below, for example READY or PIN_REQUIRED, counts as a
        // card being present.
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Each request path calls navigateNext before sending, and the presenter callbacks below call
     * navigatePrevious when a result arrives.
     */
    private void loginWithSim(String userName) {
        navigateNext();
        ((AccountInputPresenter) presenter).loginWithPhoneNumber(userName);
    }

    private void loginWithPassword(String userName, String pwd) {
        navigateNext();
        // Writes the number back into the binding; when reached from onFailed, this puts the
        // account returned by the presenter into the field.
        getBinding().getAccount().setAccount(userName);

        long currentTime = System.currentTimeMillis();
        // veriStr is the current epoch milliseconds, written as a decimal string and passed
        // through AesUtil.encryptString. The debug log records the plain value next to the
        // encrypted one.
        String currentTimeSecret = AesUtil.encryptString("" + currentTime);
        DebugLog.logDebug("FragmentInputAccount", "tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + currentTime);
        // type is 1 here; FragmentResetPassword posts the same fields with type 2 and without
        // apiPublicFlag.
        FormBody body = new FormBody.Builder()
                .add("userName", userName)
                .add("pwd", pwd)
                .add("type", "1")
                .add("veriStr", currentTimeSecret)
                .add("apiPublicFlag", String.valueOf(66))
                .build();
        ((AccountInputPresenter) presenter).loginWithBody(body);
    }


    @Override
    public void loadData() {
        // Sets the page name that initView copies into the page-open event.
        pageDes.firstPage = "进入登录页面";
    }

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    public boolean needsLoginCheck() {
        // Returns true only when the activity's login source code is 50, and in that case also
        // shows the router's pay-before dialog.
        boolean isLogin = getLoginActivity().getLoginFrom() == 50;
        if (isLogin) {
            MainRouterHolder.mainRouter.showPayBeforeDialog(context, "", null);
        }
        return isLogin;
    }

    @Override
    public void onReady() {
        // onReady, onClose, onReload and onDismiss differ only in the target fragment code (10,
        // 21, 20, 22). Each one saves the typed number on the activity first, so the next screen
        // can read it, and so can initView when KEY_FROM is one of these codes.
        navigatePrevious();
        getLoginActivity().setAccount(getBinding().getAccount().getAccount());
        getLoginActivity().showFragment(10, buildArguments(), false);
    }

    @Override
    public void onClose() {
        navigatePrevious();
        getLoginActivity().setAccount(getBinding().getAccount().getAccount());
        getLoginActivity().showFragment(21, buildArguments(), false);
    }

    @Override
    public void onReload() {
        navigatePrevious();
        getLoginActivity().setAccount(getBinding().getAccount().getAccount());
        getLoginActivity().showFragment(20, buildArguments(), false);
    }

    @Override
    public void onDismiss() {
        navigatePrevious();
        getLoginActivity().setAccount(getBinding().getAccount().getAccount());
        getLoginActivity().showFragment(22, buildArguments(), false);
    }

    @Override
    public void onNotice(String status) {
        navigatePrevious();
        // A null result counts as a failure: a server error is shown and a failed login is
        // reported.
        if (status == null) {
            Log.d("FragmentInputAccount", "onLoginSuccess: failed extraInfo == null");
            showServerError();
            reportLoginResult(false, "失败");
        } else {
            Toast.makeText(context, R.string.account_login_success, Toast.LENGTH_SHORT).show();
            reportLoginResult(true, null);
            // This flag is set for every non-null result, whichever login way led here.
            BiManager.setPublicPresetParam("is_wechat_login", "是");
            try {
                JSONObject jsonObject = new JSONObject(status);
                // optInt returns 0 when isset_pwd is missing or not a number, so a response
                // without that key also goes to fragment 11 with the raw response attached.
                // KEY_IS_PHONE is added only when phoneNum is not empty.
                int isSetPwd = jsonObject.optInt("isset_pwd");
                if (isSetPwd == 0) {
                    Bundle bundle = buildArguments();
                    String phoneNum = jsonObject.optString("phoneNum");
                    if (!TextUtils.isEmpty(phoneNum)) {
                        bundle.putString("KEY_IS_PHONE", phoneNum);
                    }
                    bundle.putString("KEY_RESPONSE", status);
                    ((ActivityLogin) activity).showFragment(11, bundle, false);
                    // Returning here skips finishAfterLogin, so the activity stays open and shows
                    // fragment 11.
                    return;
                }
            } catch (JSONException e) {
                // If the JSON cannot be parsed, the error is printed and the code falls through to
                // finishing the login, as if a password were already set.
                e.printStackTrace();
            }
            // Passes an empty account and an empty password along with the raw response.
            getLoginActivity().finishAfterLogin("", "", status);
        }
    }

    @Override
    public void onWarning(String status) {
        navigatePrevious();
        Toast.makeText(context, R.string.account_login_success, Toast.LENGTH_SHORT).show();
        // Unlike onNotice, this passes the typed number to finishAfterLogin and logs the result
        // directly under the SIM login way.
        getLoginActivity().finishAfterLogin(getBinding().getAccount().getAccount(), "", status);
        AnalyticsTracker.getInstance().logLoginResult(true, "成功", "移动超级SIM卡登录", "登陆");
    }

    @Override
    public void onPair(String openId, String unionId) {
        navigatePrevious();
        // Both lookups use the activity as owner, so they return the same WxAccountViewModel.
        // Storing the ids there lets fragment 40 read them, and the bundle marks the login as
        // quick and carries the privacy state.
        WxAccountViewModel wxAccountViewModel = ViewModelProviders.of(getLoginActivity()).get(WxAccountViewModel.class);
        Log.d("FragmentInputAccount", "onWxNotBind: openId11 = " + wxAccountViewModel.getOpenId() + " checkPrivacyAgreement " + privacyChecked);
        WxAccountViewModel mViewModel = ViewModelProviders.of(getLoginActivity()).get(WxAccountViewModel.class);
        mViewModel.setOpenId(openId);
        mViewModel.setUnionId(unionId);
        Bundle bundle = buildArguments();
        bundle.putBoolean("KEY_IS_QUICK_LOGIN", true);
        bundle.putBoolean("KEY_IS_CHECK_PRIVACY", privacyChecked);
        getLoginActivity().showFragment(40, bundle, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves the value 2 as it is and resets every other value, including 1, to 0 each time
        // the page pauses.
        if(SharedPrefsHelper.open(context, "sp_total_info").getInt("sp_key_login_from_mine_page", 0) != 2){
            SharedPrefsHelper.open(context, "sp_total_info").putInt2("sp_key_login_from_mine_page", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the two registrations in onViewCreated: the local manager for otherLoginReceiver
        // and the context for accountsChangedReceiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(otherLoginReceiver);
        getContext().unregisterReceiver(accountsChangedReceiver);
        MainRouterHolder.mainRouter.detachView();
    }

    @Override
    public void onRetry() {
        navigatePrevious();
        showServerError();
        reportLoginResult(false, "失败");
    }

    @Override
    public void onStatus(int status, String msg) {
        // Only status 101 is handled; for any other code, msg is not shown and navigatePrevious is
        // not called.
        if (status == 101) {
            navigatePrevious();
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            AnalyticsTracker.getInstance().logLoginResult(false, "失败", "移动超级SIM卡登录", "登陆");
        }
    }

    @Override
    public void onFailed(String account) {
        // With the network down, this undoes the earlier navigateNext and reports a network
        // failure. Otherwise it retries the account through the password form and sets loginWay to
        // match.
        if (!checkNetworkAvailable()) {
            navigatePrevious();
            reportLoginResult(false, "网络原因");
            return;
        }
        loginWay = "手机号";
        loginWithPassword(account, "******");
    }

    /**
     * Set as the layout's listener in initView; the data-binding expressions call these methods
     * with the current BindingAccount.
     */
    public class LoginButtonListener {
        public void onNextClick(BindingAccount account) {
            reportPageClick("登录/注册页面", "主页", "下一步");
            // getValue() is unboxed here, so the LiveData must already hold a value when the user
            // clicks. A false value blocks the login and shows the agree-first toast.
            if (!account.getLoadingState().getValue()) {
                Toast.makeText(FragmentInputAccount.this.context, ResourceUtil2.getString(FragmentInputAccount.this.context, "account_please_agree_privacy_and_user_service_protocol_first"), Toast.LENGTH_SHORT).show();
            } else {
                tryLogin(account.getAccount());
            }
        }

        public void onClearAccountClick(BindingAccount account) {
            account.setAccount("");
        }

        public void onClearPasswordClick(BindingAccount account) {
            // Only the empty state is evaluated again; the number itself is kept.
            account.refreshEmptyState();
        }

        public void onWxLoginClick(BindingAccount account) {
            Log.d("BindingListener_oplogs_512", "loginByWX:");
            reportPageClick("登陆", "主页", "微信登录图标");
            if (!account.getLoadingState().getValue()) {
                Toast.makeText(FragmentInputAccount.this.context, ResourceUtil2.getString(FragmentInputAccount.this.context, "account_please_agree_privacy_and_user_service_protocol_first"), Toast.LENGTH_SHORT).show();
            } else {
                // loginWay is set before the network check, so a network failure is reported under
                // the WeChat way.
                loginWay = "微信";
                if (!checkNetworkAvailable()) {
                    reportLoginResult(false, "网络原因");
                    return;
                }
                if (wxApi.isWXAppInstalled()) {
                    // The result comes back asynchronously. otherLoginReceiver reads oauth_code
                    // and oauth_result from the loginAction broadcast and passes a successful code
                    // to wxLogin.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_login";
                    wxApi.sendReq(req);
                } else {
                    Toast.makeText(context, R.string.account_not_install_wechat, Toast.LENGTH_SHORT).show();
                }
            }
        }

        public void onGoogleLoginClick() {
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.current_page = "账号登录页";
            biEventClick.button_function = "进入谷歌账号登录页";
            biEventClick.button_name = "账号登录页_登录谷歌账号按钮";
            reportClickEvent(biEventClick);

            // If a Google account is stored, the router's dialog for it opens; if it is empty or
            // null, the Google page opens instead.
            if (!TextUtils.isEmpty(MainRouterHolder.mainRouter.getLoginGoogleAccount())) {
                MainRouterHolder.mainRouter.showLoginGoogleDialog(FragmentInputAccount.this, "账号登录页");
            } else {
                MainRouterHolder.mainRouter.jumpToGooglePage(getActivity());
            }
        }

        public void onFreePasswordClick() {
            // Code 43 is one of the codes for which initView restores the number from the
            // activity, but this handler does not save the number on the activity first.
            getLoginActivity().showFragment(43, buildArguments(), false);
            MainRouterHolder.mainRouter.onOperateFromFreePwd(context, 6);
            reportPageClick("进入有免验证码登录图标的登录页面", "主页", "免验证码图标");
        }
    }

    private BroadcastReceiver otherLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("FragmentInputAccount", "mOtherLoginReceiver onReceive intent:" + intent.toString());
            String action = intent.getAction();
            if (loginAction.equals(action)) {
                String code = intent.getStringExtra("oauth_code");
                String result = intent.getStringExtra("oauth_result");
                Log.d("FragmentInputAccount", "code: " + code + ", result = " + result);
                // Only oauth_suc leads to navigateNext and wxLogin with the code; oauth_error and
                // any other result leave the screen as it is.
                if ("oauth_suc".equals(result)) {
                    navigateNext();
                    ((AccountInputPresenter)presenter).wxLogin(code);
                } else if ("oauth_error".equals(result)) {
                }
            }
        }
    };
}
