/*
 * Runs the final step of a password reset, where the user types a new password twice for an
 * already verified phone number. The submit handler validates the network, the phone, the password
 * and the match between both fields, then sends a JSON request through PwdModifier. Each
 * FlowListener callback pops the navigateNext() step, then shows an outcome. On success it moves
 * on to fragment 20 with auto-login enabled and the new password in its arguments.
 */
package com.galtenor.user.account.ui.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentResetPwdNewPwdBinding;
import com.galtenor.user.account.password.PwdModifier;
import com.galtenor.user.account.router.main.MainRouterHolder;

public class FragmentResetPwdNewPwd extends BaseUserFragment<PwdModifier> implements AccountCallbacks.FlowListener {

    /**
     * Bound to the layout through setListener; onSubmit runs the validation chain in trySubmit.
     */
    public class SubmitHandler {

        public void onSubmit() {
            trySubmit();
        }
    }

    protected AccountFragmentResetPwdNewPwdBinding getBinding() {
        return (AccountFragmentResetPwdNewPwdBinding) binding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_reset_pwd_new_pwd;
    }

    @Override
    protected void initView() {
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setListener(new SubmitHandler());

        // Both hints are looked up by resource name at runtime rather than through R.string
        // constants.
        String hint = ResourceUtil2.getStringByName(context, "user_set_new_pwd");
        getBinding().passwordOneInput.setHint(hint);
        hint = ResourceUtil2.getStringByName(context, "user_sure_new_pwd");
        getBinding().passwordTwoInput.setHint(hint);
        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().submitButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return new PwdModifier(context, this);
    }

    /**
     * Every failed check returns with no report of its own; only the password mismatch shows a
     * toast in this method.
     */
    private void trySubmit() {
        if (!checkNetworkAvailable()) {
            return;
        }

        String account = getBinding().getAccount().getAccount();
        if (!validatePhone(account)) {
            return;
        }

        String password = getBinding().passwordOneInput.getInputPassword();
        String confirmPassword = getBinding().passwordTwoInput.getInputPassword();

        if (!validatePassword(password)) {
            return;
        }

        // TextUtils.equals treats two nulls as equal, so only differing contents stop the submit
        // here.
        if (!TextUtils.equals(password, confirmPassword)) {
            Toast.makeText(context, R.string.account_two_unlike, Toast.LENGTH_SHORT).show();
            return;
        }

        resetPassword(account, password);
    }

    /**
     * Builds the request JSON from the phone number, the new password and shared device info,
     * after navigateNext() marks the request as in progress.
     */
    private void resetPassword(String account, String password) {
        navigateNext();
        String object = new RequestParamGenerator(context)
                .putPhoneNum(account)
                .putPassword(password)
                .putSharedInfo(context)
                .toJsonString();
        ((PwdModifier) presenter).modifyPassword(object);
    }

    /**
     * On a successful reset, the password is read again from the first input field and passed on
     * with KEY_AUTO_LOGIN set to true, so the next screen gets the same value that was submitted.
     */
    @Override
    public void onStepStart() {
        navigatePrevious();
        Toast.makeText(context, R.string.account_user_pwd_success_reset, Toast.LENGTH_SHORT).show();
        Bundle bundle = buildArguments();
        bundle.putBoolean("KEY_AUTO_LOGIN", true);
        bundle.putString("RESULT_PASSWORD", getBinding().passwordOneInput.getInputPassword());
        ((ActivityLogin)activity).showFragment(20, bundle, false);

    }

    /**
     * Shows the phone-not-bound toast.
     */
    @Override
    public void onProgress() {
        navigatePrevious();
        Toast.makeText(context, R.string.account_user_phone_num_un_bound, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the reset-failed toast.
     */
    @Override
    public void onStepSuccess() {
        navigatePrevious();
        Toast.makeText(context, R.string.account_user_pwd_reset_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStepEnd() {
        navigatePrevious();
        showServerError();
    }

    /**
     * Returns false when KEY_FROM is 2 or 30, or when there are no arguments. Any other value
     * returns true, including 0 when the key is missing from an existing bundle.
     */
    @Override
    public boolean needsLoginCheck() {
        if (getArguments() != null) {
            int from = getArguments().getInt("KEY_FROM");
            return from != 2 && from != 30;
        }

        return false;
    }

    @Override
    protected int getType() {
        return 31;
    }
}
