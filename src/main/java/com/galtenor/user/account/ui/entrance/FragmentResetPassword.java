/*
 * Collects an account and a new password, checks both, and posts them through
 * LoginPresenterWithPwd as a form. The presenter's StepListener callbacks then either move the
 * login activity to another fragment or show a toast. The request path calls navigateNext before
 * sending, and each callback calls navigatePrevious first. Leaving the page always shows a
 * confirmation dialog whose action finishes the activity.
 */
package com.galtenor.user.account.ui.entrance;

import android.widget.Toast;

import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.DebugLog;
import com.galtenor.user.account.binding.LoginDialog;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentResetPasswordBinding;
import com.galtenor.user.account.login.LoginPresenterWithPwd;
import com.galtenor.user.account.router.main.MainRouterHolder;

import okhttp3.FormBody;

public class FragmentResetPassword extends BaseUserFragment<AccountCallbacks.RequestCallback> implements AccountCallbacks.StepListener {
    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_reset_password;
    }

    @Override
    protected void initView() {
        // The account is prefilled from the number the login activity holds, for example the
        // number FragmentInputAccount saved before switching here.
        String account = ((ActivityLogin) activity).getAccount();
        getBinding().setAccount(new BindingAccount(account));

        getBinding().setHandler(new ResetButtonListener());

        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().submitButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return new LoginPresenterWithPwd(context, this);
    }

    protected AccountFragmentResetPasswordBinding getBinding() {
        return (AccountFragmentResetPasswordBinding) binding;
    }

    /**
     * Returns silently when there is no network, while FragmentInputAccount.tryLogin reports a
     * result in that case. validatePhone runs before validatePassword, and the first failure stops
     * the request.
     */
    private void submitReset() {
        if (!checkNetworkAvailable()) {
            return;
        }
        String account = getBinding().getAccount().getAccount();
        if (!validatePhone(account)) {
            return;
        }
        String password = getBinding().passwordInput.getInputPassword();
        if (!validatePassword(password)) {
            return;
        }
        resetPassword(account, password);
    }

    private void resetPassword(String account, String password) {
        navigateNext();

        // Uses the same veriStr scheme as the account-input login. The plain timestamp is also
        // handed to the presenter along with the body.
        long currentTime = System.currentTimeMillis();
        String currentTimeSecret = AesUtil.encryptString("" + currentTime);
        DebugLog.logDebug(className, "tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + currentTime);
        FormBody body = new FormBody.Builder()
                .add("userName", account)
                .add("pwd", password)
                .add("type", "2")
                .add("veriStr", currentTimeSecret)
                .build();
        ((LoginPresenterWithPwd) presenter).onRequestSent(body, currentTime);
    }

    public class ResetButtonListener {
        public void onTipClick() {
            ((ActivityLogin) activity).showFragment(30, buildArguments(), false);
        }

        public void onSubmitClick() {
            submitReset();
        }
    }

    @Override
    public void onAccept(String token) {
        // The token is not used; fragment 31 receives this fragment's own arguments rather than a
        // new buildArguments() bundle.
        navigatePrevious();
        ((ActivityLogin) activity).showFragment(31, getArguments(), false);
    }

    @Override
    public void onNext() {
        // onNext, onBack and onSkip each undo navigateNext and show one fixed toast, with no
        // analytics or navigation.
        navigatePrevious();
        Toast.makeText(context, R.string.account_no_register, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBack() {
        navigatePrevious();
        Toast.makeText(context, R.string.account_check_account_pwd, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSkip() {
        navigatePrevious();
        Toast.makeText(context, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete() {
        navigatePrevious();
        showServerError();
    }

    @Override
    protected int getType() {
        return 2;
    }

    @Override
    public boolean needsLoginCheck() {
        // Always returns true after showing the dialog; the Runnable passed to it finishes the
        // whole login activity.
        String message = context.getString(R.string.account_prompt_quit_modify_password);
        LoginDialog.showDialog(context, message, new Runnable() {
            @Override
            public void run() {
                getLoginActivity().finish();
            }
        }, "退出修改密码页面");
        return true;
    }
}
