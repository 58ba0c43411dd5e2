/*
 * Runs the optional password step after a phone login or registration. The user can set a password
 * or skip this step. onPresenterReady reads the server response, the register flag and an optional
 * phone override from the arguments. Confirming validates the input and sends a JSON request
 * through PwdModifier. Success, skip and the login check all end in finishAfterLoginNotify with
 * the stored response and register flag.
 */
package com.galtenor.user.account.ui.password;

import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.R;
import com.galtenor.user.account.RequestParamGenerator;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentSetPasswordBinding;
import com.galtenor.user.account.password.PwdModifier;
import com.galtenor.user.account.router.main.MainRouterHolder;

public class FragmentSetPassword extends BaseUserFragment implements AccountCallbacks.FlowListener {

    public class PasswordClickHandler {

        public void onConfirmClick() {
            trySetPassword();
        }

        public void onCancelClick() {
            skipSetPassword();
        }
    }

    /**
     * Starts empty but is replaced from the arguments in onPresenterReady. Bundle.getString gives
     * null there if KEY_RESPONSE is absent.
     */
    private String response = "";
    /**
     * Passed on to finishAfterLoginNotify unchanged, and stays false unless the arguments set
     * KEY_IS_REGISTER.
     */
    private boolean isRegister;

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_set_password;
    }

    protected AccountFragmentSetPasswordBinding getBinding() {
        return (AccountFragmentSetPasswordBinding) binding;
    }

    @Override
    protected void initView() {
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setListener(new PasswordClickHandler());

        getBinding().passwordInput.setHint(getString(R.string.account_set_password));
        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().confirmButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }
    }

    /**
     * A non-empty KEY_IS_PHONE replaces the bound account, so later validation and the request use
     * that number instead of the activity's account.
     */
    @Override
    protected void onPresenterReady() {
        if (getArguments() != null) {
            response = getArguments().getString("KEY_RESPONSE");
            isRegister = getArguments().getBoolean("KEY_IS_REGISTER", false);
            String phone = getArguments().getString("KEY_IS_PHONE", "");
            if (!TextUtils.isEmpty(phone)) {
                getBinding().getAccount().setAccount(phone);
            }
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return new PwdModifier(context, this);
    }

    /**
     * Finishes with the bound account and the typed password, together with the response and
     * register flag from the arguments.
     */
    @Override
    public void onStepStart() {
        navigatePrevious();

        Toast.makeText(context, R.string.account_user_pwd_success_set, Toast.LENGTH_SHORT).show();
        getLoginActivity().finishAfterLoginNotify(getBinding().getAccount().getAccount(),
                getBinding().passwordInput.getInputPassword(), response, isRegister);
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
     * Shows the set-failed toast.
     */
    @Override
    public void onStepSuccess() {
        navigatePrevious();
        Toast.makeText(context, R.string.account_user_pwd_set_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStepEnd() {
        navigatePrevious();
        showServerError();
    }

    /**
     * The checks run in order: network, then phone number, then password. Each failure returns
     * with no toast of its own in this method.
     */
    private void trySetPassword() {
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

        setPassword(account, password);
    }

    /**
     * Skipping finishes with the activity's account, not the bound one, and an empty password.
     */
    private void skipSetPassword() {
        getLoginActivity().finishAfterLoginNotify(getLoginActivity().getAccount(), "", response, isRegister);
    }

    /**
     * navigateNext() comes before the request, and every FlowListener callback pops it with
     * navigatePrevious().
     */
    private void setPassword(String account, String password) {
        navigateNext();
        String object = new RequestParamGenerator(context)
                .putPhoneNum(account)
                .putPassword(password)
                .putSharedInfo(context)
                .toJsonString();
        ((PwdModifier) presenter).modifyPassword(object);
    }

    /**
     * Always finishes the flow in the same way as a skip, then returns true.
     */
    @Override
    public boolean needsLoginCheck() {
        getLoginActivity().finishAfterLoginNotify(getLoginActivity().getAccount(), "", response, isRegister);
        return true;
    }

    @Override
    protected int getType() {
        return 11;
    }
}
