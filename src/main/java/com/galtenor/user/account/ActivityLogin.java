/*
 * Hosts the account screens as fragments swapped one at a time into a single content frame, each
 * screen identified by a step number. The static starters either hand the request to
 * LoginFlowManager when it reports itself available, or launch this activity with a KEY_ENTRANCE
 * extra. onPostInit reads that entrance to pick the first step, and showFragment maps step numbers
 * to cached fragment instances and titles. The public finish methods report the login to the main
 * router and, when the activity was started for a result, return the saved launch extras.
 */
package com.galtenor.user.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.base.GSBaseActivity;
import com.galtenor.user.account.binding.LoginFlowManager;
import com.galtenor.user.account.binding.SessionManager;
import com.galtenor.user.account.controls.LoadingDialog;
import com.galtenor.user.account.data.WxAccountViewModel;
import com.galtenor.user.account.input.LoginPresenter;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.galtenor.user.account.ui.bind.FragmentBindAccount;
import com.galtenor.user.account.ui.bind.FragmentVerifyAccount;
import com.galtenor.user.account.ui.entrance.FragmentBindWx;
import com.galtenor.user.account.ui.entrance.FragmentFreePassword;
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;
import com.galtenor.user.account.ui.entrance.FragmentResetPassword;
import com.galtenor.user.account.ui.login.FragmentLoginWithCode;
import com.galtenor.user.account.ui.login.FragmentLoginWithPwd;
import com.galtenor.user.account.ui.login.FragmentPhoneNumberLogin;
import com.galtenor.user.account.ui.login.FragmentVipLogin;
import com.galtenor.user.account.ui.password.FragmentResetPwdNewPwd;
import com.galtenor.user.account.ui.password.FragmentResetPwdVerifyCode;
import com.galtenor.user.account.ui.password.FragmentSetPassword;
import com.galtenor.user.account.ui.register.FragmentRegister;
import com.zero.support.core.AppContext;

import io.github.prototypez.service.account.request.LoginRequest;

public class ActivityLogin extends GSBaseActivity {

    private ImageView backButton;
    private TextView titleView;

    private FrameLayout contentLayout;

    /**
     * Forward and backward enter/exit animation pairs, assigned in onBeforeInit and chosen between
     * by showFragment's goBack flag.
     */
    private int animEnterForward;
    private int animExitForward;
    private int animEnterBackward;
    private int animExitBackward;

    /**
     * Set in onPostInit from the launch extras; when true, the finish methods return resultExtras
     * with RESULT_OK.
     */
    private boolean isForResult = false;
    private Bundle resultExtras;
    /**
     * Read from KEY_LOGIN_FROM only in the default entrance branch (0 when absent) and passed to
     * the main router on login success.
     */
    private int loginFrom;

    /**
     * Each fragment field starts null and is filled by its getter on first use, so there is one
     * instance per step for the life of this activity.
     */
    private BaseUserFragment inputAccountFragment;
    private BaseUserFragment resetPasswordFragment;
    private BaseUserFragment registerFragment;
    private BaseUserFragment setPasswordFragment;
    private BaseUserFragment loginWithPwdFragment;
    private BaseUserFragment loginWithCodeFragment;
    private BaseUserFragment vipLoginFragment;
    private BaseUserFragment resetPwdVerifyCodeFragment;
    private BaseUserFragment resetPwdNewPwdFragment;
    private BaseUserFragment bindAccountFragment;
    private BaseUserFragment verifyAccountFragment;
    private BaseUserFragment bindWxFragment;

    private BaseUserFragment freePasswordFragment;
    private BaseUserFragment phoneNumberLoginFragment;

    /**
     * Fragment most recently committed by showFragment; the back button and back key consult it,
     * and it stays unchanged when a transaction throws.
     */
    private BaseUserFragment currentFragment;
    private String account;//登录时输入的账号
    private LoadingDialog loadingDialog;

    /**
     * Returns without doing anything if the request has no usable context. A loginFrom of 80, or a
     * LoginFlowManager that is not available, launches this activity with entrance 1; any other
     * request goes to loginFlowManager.login. For example, loginFrom 80 opens this screen even
     * when the flow manager is available.
     */
    public static void startWithRequest(LoginRequest loginRequest) {
        if (loginRequest.contextProvider == null || loginRequest.contextProvider.getContext() == null) {
            return;
        }
        LoginFlowManager loginFlowManager = LoginFlowManager.getInstance();
        Context context = loginRequest.contextProvider.getContext();
        if (loginRequest.loginFrom == 80 || !loginFlowManager.isAvailable(loginRequest.contextProvider.getContext())) {
            // Before launching, the package name plus ".close.loading.dialog" is broadcast through
            // the main router.
            MainRouterHolder.mainRouter.sendBroadcast(context, context.getPackageName() + ".close.loading.dialog");
            Intent intent = new Intent(loginRequest.contextProvider.getContext(), ActivityLogin.class);
            // An intentFlag of 0 or less adds no flags.
            if (loginRequest.intentFlag > 0) {
                intent.addFlags(loginRequest.intentFlag);
            }
            intent.putExtra("KEY_ENTRANCE", 1);
            intent.putExtra("KEY_FOR_RESULT", loginRequest.isForResult);
            intent.putExtra("KEY_LOGIN_FROM", loginRequest.loginFrom);
            // A result is requested only when a result bundle is present; isForResult with a null
            // bundle falls through to startActivity while KEY_FOR_RESULT is still written as true.
            if (loginRequest.isForResult && loginRequest.bundleForResult != null) {
                intent.putExtras(loginRequest.bundleForResult);
                // FLAG_ACTIVITY_NEW_TASK is cleared because starting for a result into a new task
                // makes the platform return a cancelled result at once.
                intent.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginRequest.contextProvider.startActivityForResult(intent, loginRequest.requestCode);
            } else {
                loginRequest.contextProvider.startActivity(intent);
            }
        } else {
            loginFlowManager.login(context, loginRequest);
        }
    }

    /**
     * Uses the flow manager with loginFrom 0 when it is available; otherwise opens entrance 1
     * without asking for a result. NEW_TASK lets the context be a non-activity one.
     */
    public static void startLogin(Context context) {
        LoginFlowManager loginFlowManager = LoginFlowManager.getInstance();
        if (loginFlowManager.isAvailable(context)) {
            loginFlowManager.login(context, new LoginRequest.Builder(context).setLoginFrom(0).build());
        } else {
            Intent intent = new Intent(context, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("KEY_ENTRANCE", 1);
            intent.putExtra("KEY_FOR_RESULT", false);
            context.startActivity(intent);
        }
    }

    /**
     * Like startLogin but asks for a result: with loginFrom 30, the request code and bundle go to
     * the flow manager, or else the bundle's entries are merged into the launch intent so
     * onPostInit can keep them as resultExtras.
     */
    public static void startLoginForResult(Activity activity, int requestCode, Bundle bundle) {
        if (activity == null) {
            return;
        }
        LoginFlowManager loginFlowManager = LoginFlowManager.getInstance();
        if (loginFlowManager.isAvailable(activity)) {
            loginFlowManager.login(activity, new LoginRequest.Builder((Context) activity).setLoginFrom(30).setStartForResult(requestCode, bundle).build());
        } else {
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.putExtra("KEY_ENTRANCE", 1);
            intent.putExtra("KEY_FOR_RESULT", true);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as startLoginForResult, except that the request is built from the fragment and the
     * result is delivered to it.
     */
    public static void startLoginFromFragment(Fragment fragment, int requestCode, Bundle bundle) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        LoginFlowManager loginFlowManager = LoginFlowManager.getInstance();
        Context context = fragment.getContext();
        if (loginFlowManager.isAvailable(context)) {
            loginFlowManager.login(context, new LoginRequest.Builder(fragment).setLoginFrom(30).setStartForResult(requestCode, bundle).build());
        } else {
            Intent intent = new Intent(fragment.getContext(), ActivityLogin.class);
            intent.putExtra("KEY_ENTRANCE", 1);
            intent.putExtra("KEY_FOR_RESULT", true);
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Entrance 2: onPostInit stores KEY_ACCOUNT through setAccount and shows step 2 first.
     */
    public static void startLoginWithAccount(Context context, String account) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_ENTRANCE", 2);
        intent.putExtra("KEY_ACCOUNT", account);
        intent.putExtra("KEY_FOR_RESULT", false);
        context.startActivity(intent);
    }

    /**
     * Entrance 3 with KEY_IS_BIND true; onPostInit copies the user id into WxAccountViewModel and
     * shows step 42, whose title then uses the bind string.
     */
    public static void startBindAccountForResult(Activity activity, int requestCode, int userId) {
        Intent intent = new Intent(activity, ActivityLogin.class);
        intent.putExtra("KEY_ENTRANCE", 3);
        intent.putExtra("KEY_FOR_RESULT", true);
        intent.putExtra("KEY_IS_BIND", true);
        intent.putExtra("KEY_USER_ID", userId);
        intent.putExtras(new Bundle());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Entrance 3 with KEY_IS_BIND false, so the open id is also stored in the view model and step
     * 42 gets the unbind title.
     */
    public static void startBindWxForResult(Activity activity, int requestCode, int userId, String openId) {
        Intent intent = new Intent(activity, ActivityLogin.class);
        intent.putExtra("KEY_ENTRANCE", 3);
        intent.putExtra("KEY_FOR_RESULT", true);
        intent.putExtra("KEY_IS_BIND", false);
        intent.putExtra("KEY_USER_ID", userId);
        intent.putExtra("KEY_OPEN_ID", openId);
        intent.putExtras(new Bundle());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Entrance 4 shows step 45; that branch of onPostInit reads no other extras, so isForResult
     * stays false whatever KEY_FOR_RESULT holds.
     */
    public static void startPhoneLogin(Context context, LoginRequest loginRequest) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_ENTRANCE", 4);
        intent.putExtra("KEY_FOR_RESULT", loginRequest.isForResult);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_register_login;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.layout_content);

        backButton.setOnClickListener(this);

        View rootView = findViewById(R.id.rl_view_root);
        // Only the new theme recolours the root; otherwise the layout's own background stays.
        boolean isNewTheme = MainRouterHolder.mainRouter.getDisplayNewTheme(context);
        if (isNewTheme) {
            rootView.setBackgroundColor(context.getResources().getColor(R.color.account_new_main_color));
        }

        // A showTips extra shows the login-expired toast and records a toast-type dialog show
        // event.
        if (getIntent().getBooleanExtra("showTips", false)) {
            ToastUtil.showToast(getApplicationContext(), R.string.login_expire, 0);
            BiEventDialogShow showEvent = new BiEventDialogShow();
            showEvent.dialog_type = "toast";
            showEvent.toast_name = "登录失效，请重新登陆";
            BiEventUploader.getInstance().uploadDialogShowEvent(showEvent);
        }

    }

    @Override
    protected void onBeforeInit() {

        animEnterForward = R.anim.account_flip_right_in;
        animExitForward = R.anim.account_flip_left_out;
        animEnterBackward = R.anim.account_flip_left_in;
        animExitBackward = R.anim.account_flip_right_out;

    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    /**
     * Picks the first step from KEY_ENTRANCE, which defaults to 1: 2 shows step 2, 3 shows step
     * 42, 4 shows step 45, and any other value runs the default login branch.
     */
    @Override
    protected void onPostInit() {
        super.onPostInit();
        Intent intent = getIntent();

        if (getIntent() == null) {
            finish();
        }
        if (intent.getIntExtra("KEY_ENTRANCE", 1) == 2) {
            setAccount(getIntent().getStringExtra("KEY_ACCOUNT"));
            showFragment(2, null, false);
        } else if (intent.getIntExtra("KEY_ENTRANCE", 1) == 3) {
            // The view model is filled before showFragment(42) because getTitleForStep reads
            // isBind from the same activity-scoped instance to pick the title.
            boolean isBindAccount = getIntent().getBooleanExtra("KEY_IS_BIND", false);
            WxAccountViewModel wxAccountViewModel = ViewModelProviders.of(this).get(WxAccountViewModel.class);
            wxAccountViewModel.setBind(isBindAccount);
            wxAccountViewModel.setUserId(getIntent().getIntExtra("KEY_USER_ID", 0));
            if (!isBindAccount) {
                wxAccountViewModel.setOpenId(getIntent().getStringExtra("KEY_OPEN_ID"));
            }

            // Entrance 3 always returns a result and keeps every launch extra for it, whatever
            // KEY_FOR_RESULT says.
            isForResult = true;
            resultExtras = intent.getExtras();

            showFragment(42, null, false);
        } else if(intent.getIntExtra("KEY_ENTRANCE",1) == 4){
            showFragment(45,null,false);
        } else {
            isForResult = intent.getBooleanExtra("KEY_FOR_RESULT", false);
            loginFrom = intent.getIntExtra("KEY_LOGIN_FROM", 0);
            if (isForResult) {
                resultExtras = intent.getExtras();
            }

            // When SessionManager.isChinaMobileWithData holds, a free-login prefetch runs behind
            // the loading dialog. Success shows step 43 and tells the router, failure falls back
            // to step 1, and the frame stays empty until the callback arrives.
            if (SessionManager.isChinaMobileWithData(context)) {
                showLoadingDialog();
                ((LoginPresenter) presenter).prefetchFreeLogin(context, new SessionManager.SessionCallback() {
                    @Override
                    public void onSuccess() {
                        dismissLoadingDialog();
                        showFragment(43, null, false);
                        MainRouterHolder.mainRouter.onOperateFromFreePwd(context,2);
                    }

                    @Override
                    public void onFailure() {
                        dismissLoadingDialog();
                        showFragment(1,null,false);
                    }
                });
            } else {
                showFragment(1, null, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LoginPresenter) presenter).release();
    }

    @Override
    public boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * Replaces the content frame with the fragment for step, then sets the title. extraBundle,
     * null included, becomes the fragment's arguments, and goBack selects the backward animation
     * pair. An unknown step gives no fragment and no title, so for example step 44 leaves the
     * screen as it was.
     */
    public void showFragment(int step, Bundle extraBundle, boolean goBack) {
        BaseUserFragment fragment = createFragment(step);
        if (fragment != null) {
            // setArguments and commit can throw IllegalStateException once the activity's state is
            // saved; the trace is printed and currentFragment keeps its old value, but the title
            // below is still updated.
            try {
                fragment.setArguments(extraBundle);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (goBack) {
                    fragmentTransaction.setCustomAnimations(animEnterBackward, animExitBackward);
                } else {
                    fragmentTransaction.setCustomAnimations(animEnterForward, animExitForward);
                }
                fragmentTransaction.replace(contentLayout.getId(), fragment).commit();
                currentFragment = fragment;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        String title = getTitleForStep(step);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Unlisted steps, such as 44, return null, which showFragment treats as nothing to show.
     */
    private BaseUserFragment createFragment(int step) {
        BaseUserFragment fragment = null;
        switch (step) {
            case 1:
                fragment = getInputAccountFragment();
                break;
            case 2:
                fragment = getResetPasswordFragment();
                break;
            case 10:
                fragment = getRegisterFragment();
                break;
            case 11:
                fragment = getSetPasswordFragment();
                break;
            case 20:
                fragment = getLoginWithPwdFragment();
                break;
            case 21:
                fragment = getLoginWithCodeFragment();
                break;
            case 22:
                fragment = getVipLoginFragment();
                break;
            case 30:
                fragment = getResetPwdVerifyCodeFragment();
                break;
            case 31:
                fragment = getResetPwdNewPwdFragment();
                break;
            case 40:
                fragment = getBindAccountFragment();
                break;
            case 41:
                fragment = getVerifyAccountFragment();
                break;
            case 42:
                fragment = getBindWxFragment();
                break;
            case 43:
                fragment = getFreePasswordFragment();
                break;
            case 45:
                fragment = getPhoneNumberLoginFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * Steps 20 to 22 share one title, as do 30 and 31, and steps 1, 43 and 45; step 42 reads the
     * view model, so it must be filled first. Unknown steps give null, which showFragment skips.
     */
    private String getTitleForStep(int step) {
        String title = null;
        switch (step) {
            case 1:
                title = getString(R.string.account_user_login_register);
                break;
            case 2:
                title = getString(R.string.account_reset_pwd);
                break;
            case 10:
                title = getString(R.string.account_user_register);
                break;
            case 11:
                title = getString(R.string.account_login_set_password);
                break;
            case 20:
                title = getString(R.string.account_user_login);
                break;
            case 21:
                title = getString(R.string.account_user_login);
                break;
            case 22:
                title = getString(R.string.account_user_login);
                break;
            case 30:
                title = getString(R.string.account_reset_pwd_title);
                break;
            case 31:
                title = getString(R.string.account_reset_pwd_title);
                break;
            case 40:
                title = getString(R.string.account_bind_account_title);
                break;
            case 41:
                title = getString(R.string.account_verify_account_title);
                break;
            case 42:
                WxAccountViewModel wxAccountViewModel = ViewModelProviders.of(this).get(WxAccountViewModel.class);
                title = getString(wxAccountViewModel.isBind() ? R.string.account_bind_wx : R.string.account_unbind_wx);
                break;
            case 43:
                title = getString(R.string.account_user_login_register);
                break;
            case 45:
                title = getString(R.string.account_user_login_register);
                break;
            default:
        }

        return title;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return this.account;
    }

    /**
     * Login
     */
    private BaseUserFragment getInputAccountFragment() {
        // Created on first request and reused afterwards, so revisiting a step shows the same
        // instance with its fields kept.
        if (inputAccountFragment == null) {
            inputAccountFragment = new FragmentInputAccount();
        }
        return inputAccountFragment;
    }

    private BaseUserFragment getResetPasswordFragment() {
        if (resetPasswordFragment == null) {
            resetPasswordFragment = new FragmentResetPassword();
        }
        return resetPasswordFragment;
    }

    private BaseUserFragment getRegisterFragment() {
        if (registerFragment == null) {
            registerFragment = new FragmentRegister();
        }
        return registerFragment;
    }

    private BaseUserFragment getSetPasswordFragment() {
        if (setPasswordFragment == null) {
            setPasswordFragment = new FragmentSetPassword();
        }
        return setPasswordFragment;
    }

    private BaseUserFragment getLoginWithPwdFragment() {
        if (loginWithPwdFragment == null) {
            loginWithPwdFragment = new FragmentLoginWithPwd();
        }
        return loginWithPwdFragment;
    }

    private BaseUserFragment getLoginWithCodeFragment() {
        if (loginWithCodeFragment == null) {
            loginWithCodeFragment = new FragmentLoginWithCode();
        }
        return loginWithCodeFragment;
    }

    private BaseUserFragment getVipLoginFragment() {
        if (vipLoginFragment == null) {
            vipLoginFragment = new FragmentVipLogin();
        }
        return vipLoginFragment;
    }

    private BaseUserFragment getResetPwdVerifyCodeFragment() {
        if (resetPwdVerifyCodeFragment == null) {
            resetPwdVerifyCodeFragment = new FragmentResetPwdVerifyCode();
        }
        return resetPwdVerifyCodeFragment;
    }

    private BaseUserFragment getResetPwdNewPwdFragment() {
        if (resetPwdNewPwdFragment == null) {
            resetPwdNewPwdFragment = new FragmentResetPwdNewPwd();
        }
        return resetPwdNewPwdFragment;
    }

    private BaseUserFragment getBindAccountFragment() {
        if (bindAccountFragment == null) {
            bindAccountFragment = new FragmentBindAccount();
        }
        return bindAccountFragment;
    }

    private BaseUserFragment getVerifyAccountFragment() {
        if (verifyAccountFragment == null) {
            verifyAccountFragment = new FragmentVerifyAccount();
        }
        return verifyAccountFragment;
    }

    private BaseUserFragment getBindWxFragment() {
        if (bindWxFragment == null) {
            bindWxFragment = new FragmentBindWx();
        }
        return bindWxFragment;
    }

    private BaseUserFragment getFreePasswordFragment() {
        if (freePasswordFragment == null) {
            freePasswordFragment = new FragmentFreePassword();
        }
        return freePasswordFragment;
    }

    private BaseUserFragment getPhoneNumberLoginFragment() {
        if (phoneNumberLoginFragment == null) {
            phoneNumberLoginFragment = new FragmentPhoneNumberLogin();
        }
        return phoneNumberLoginFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK broadcasts the success action and shows a long toast; any other result, cancel
        // included, broadcasts the failure action. Both actions are the package name followed
        // directly by the suffix, with no separator.
        if (requestCode == 1) {
            //谷歌登录页面返回
            if (resultCode == RESULT_OK) {
                sendBroadcast(new Intent(getPackageName() + "ACTIVITY_LOGIN_GOOGLE_SUCCESS"));
                ToastUtil.showToast(getApplicationContext(),getString(R.string.google_login_succeed), Toast.LENGTH_LONG);
            } else {
                sendBroadcast(new Intent(getPackageName() + "ACTIVITY_LOGIN_GOOGLE_FAIL"));
            }
        }
    }

    /**
     * The back button finishes only when the current fragment is attached and does not need a
     * login check, sending the back broadcast first; with no current fragment the click does
     * nothing.
     */
    @Override
    public void singleClick(View v) {
        if (v.getId() == backButton.getId()) {
            if (currentFragment != null) {
                if (!currentFragment.isAttached()) {
                    return;
                }

                if (!currentFragment.needsLoginCheck()) {
                    sendBackBroadcast();
                    finish();
                }
            }
        }
    }

    /**
     * The back key is consumed while the fragment is detached or needs a login check; otherwise
     * the back broadcast is sent and default handling runs, which finishes the activity. With no
     * current fragment, default handling runs without a broadcast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null) {
                if (!currentFragment.isAttached()) {
                    return true;
                }

                if (!currentFragment.needsLoginCheck()) {
                    sendBackBroadcast();
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean hasSlideAnimation() {
        return false;
    }

    private void sendBackBroadcast() {
        // The action is the application's package name with the suffix appended directly, in the
        // same form as the Google result actions.
        Intent backIntent = new Intent(AppContext.getApplication().getPackageName() + "ACTIVITY_LOGIN_BACK");
        sendBroadcast(backIntent);
    }

    /**
     * Only one dialog is created per activity and then reused; each call resets its message.
     */
    public void showLoadingDialog() {
        //初始化loadingDialog
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(getString(R.string.account_please_wait_a_moment));
    }

    public void dismissLoadingDialog() {
        // Dismisses only while the dialog is attached, so a call with no dialog, or with a
        // detached one, does nothing.
        if (loadingDialog != null && loadingDialog.isAttached()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same as finishAfterLoginNotify with notify false.
     */
    public void finishAfterLogin(String userId, String token, String userName) {
        finishAfterLoginNotify(userId, token, userName, false);
    }

    public void finishAfterLoginNotify(String userId, String token, String userName, boolean notify) {
        // The router is told of the login, with loginFrom, before any result is set; the activity
        // finishes whether or not a result was requested.
        MainRouterHolder.mainRouter.onLoginSuccess(this.context, this.loginFrom, userId, token, userName, notify);
        // With no saved extras, the result is still RESULT_OK, carried by an empty data intent.
        if (this.isForResult) {
            Intent data = new Intent();
            if (resultExtras != null) {
                data.putExtras(resultExtras);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }

    public void finishAfterWxBind(String openId, String wxNickName) {
        // Adds open_id and wx_nickname to the saved extras and returns them; the same intent,
        // given the bind action, is also broadcast. If resultExtras is null, the result and the
        // broadcast carry no extras.
        if (isForResult) {
            Intent data = new Intent();
            if (resultExtras != null) {
                resultExtras.putString("open_id", openId);
                resultExtras.putString("wx_nickname", wxNickName);
                data.putExtras(resultExtras);
            }
            setResult(RESULT_OK, data);
            data.setAction("action_bind_wechat_success");
            sendBroadcast(data);
        }
        finish();
    }

    public void finishWithResult() {
        // Returns the saved extras unchanged, for flows that end without new data.
        if (isForResult) {
            Intent data = new Intent();
            if (resultExtras != null) {
                data.putExtras(resultExtras);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }

    public int getLoginFrom() {
        return loginFrom;
    }
}
