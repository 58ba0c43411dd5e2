/*
 * Logs a user in with a phone number and a password, in the same shape as the code login. initView
 * binds the account and the click handler, and validateAndLogin checks the network, the phone and
 * the password. submitLogin then shows a loading dialog and hands a form to the presenter. Results
 * come back through the StepListener callbacks, each of which ends the loading step with
 * navigatePrevious. The click handler can also switch to the verification-code page or to another
 * login page.
 */
package com.galtenor.user.account.ui.login;

import android.widget.Toast;

import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.DebugLog;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentLoginWithPwdBinding;
import com.galtenor.user.account.login.LoginPresenterWithPwd;
import com.galtenor.user.account.router.main.MainRouterHolder;

import okhttp3.FormBody;

/**
 * Login with password.
 */

public class FragmentLoginWithPwd extends BaseUserFragment implements
    AccountCallbacks.StepListener {

  protected AccountFragmentLoginWithPwdBinding getBinding() {
    return (AccountFragmentLoginWithPwdBinding) binding;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.account_fragment_login_with_pwd;
  }

  @Override
  protected void initView() {
    loginWay = "密码";
    getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
    getBinding().setHandler(new PwdLoginClickHandler());

    getBinding().passwordInput.setHint(getString(R.string.account_input_password));

    if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
      ViewUtil.setBackground(getBinding().loginButton,
          context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }
  }

  @Override
  protected void onPresenterReady() {
    if (getArguments() != null) {
      // With KEY_AUTO_LOGIN set, the password from RESULT_PASSWORD is put into the input and
      // validated exactly as a tap would be; the account comes from the host activity via
      // initView.
      boolean autoLoginEnabled = getArguments().getBoolean("KEY_AUTO_LOGIN");
      String autoLoginPwd = getArguments().getString("RESULT_PASSWORD");
      if (autoLoginEnabled) {
        getBinding().passwordInput.setPassword(autoLoginPwd);
        validateAndLogin();
      }
    }
  }

  @Override
  public BasePresenter createPresenter() {
    // submitLogin casts this presenter to AccountCallbacks.RequestCallback, so the returned object
    // must implement it.
    return new LoginPresenterWithPwd(context, this);
  }

  public class PwdLoginClickHandler {
    public void onOtherLoginClick() {
      openOtherLogin();
    }

    public void onLoginClick() {
      reportPageClick("密码登录页面", "主页", "登录按钮");
      validateAndLogin();
    }

    public void onVerifyCodeLoginClick() {
      openVerifyCodeLogin();
    }
  }
  @Override
  public void onResume() {
    super.onResume();
    MainRouterHolder.mainRouter.onEnterLogin(context, getLoginActivity().getLoginFrom());
  }

  @Override
  public void onAccept(String userName) {
    navigatePrevious();
    Toast.makeText(context, R.string.account_login_success, Toast.LENGTH_SHORT).show();
    // The password is read back from the input field here, so the field still has to hold it when
    // this callback arrives.
    getLoginActivity().finishAfterLogin(getBinding().getAccount().getAccount(), getBinding().passwordInput.getInputPassword(), userName);
    reportLoginResult(true, null);
  }

  @Override
  public void onNext() {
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
    // A skipped step is handled the same as a server error: the same toast and a failed result
    // report.
    onComplete();
  }

  @Override
  public void onComplete() {
    navigatePrevious();
    showServerError();

    reportLoginResult(false, "失败");
  }

  private void validateAndLogin() {
    if (!checkNetworkAvailable()) {
      reportLoginResult(false, "网络原因");
      return;
    }
    String userAccount = getBinding().getAccount().getAccount();
    if (!validatePhone(userAccount)) {
      return;
    }
    String userPass = getBinding().passwordInput.getInputPassword();
    if (!validatePassword(userPass)) {
      return;
    }
    submitLogin(userAccount, userPass);
  }

  private void submitLogin(String userName, String password) {
    ((ActivityLogin) activity).showLoadingDialog();
    final long currentTime = System.currentTimeMillis();
    // veriStr is the AES-encrypted send time; the same millisecond value goes unencrypted to the
    // presenter.
    final String currentTimeSecret = AesUtil.encryptString(currentTime + "");
    DebugLog.logDebug(className, "tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + currentTime);

    FormBody formBody = new FormBody.Builder()
        .add("userName", userName)
        .add("pwd", password)
        .add("type", "1")
        .add("veriStr", currentTimeSecret)
        .build();
    ((AccountCallbacks.RequestCallback) presenter).onRequestSent(formBody, currentTime);
  }

  private void openOtherLogin() {
    getLoginActivity().showFragment(30, buildArguments(), false);
  }

  /**
   * 21 is the value FragmentLoginWithCode returns from getType, so this opens the code login page
   * with the current arguments.
   */
  private void openVerifyCodeLogin() {
    getLoginActivity().showFragment(21, buildArguments(), false);
  }

  /**
   * KEY_FROM values 1, 21 and 30 replace this page with fragment 1, and 31 returns false. Any
   * other value, including the 0 read for a missing key, returns true without navigating. Having
   * no arguments at all reports a cancelled login.
   */
  @Override
  public boolean needsLoginCheck() {
    if (getArguments() != null) {
      int enterFrom = getArguments().getInt("KEY_FROM");
      switch (enterFrom) {
        case 1:
        case 21:
        case 30:
          getLoginActivity().showFragment(1, buildArguments(), true);
          break;
        case 31:
          return false;
      }
    } else {
      reportLoginResult(false, "取消");
      return false;
    }
    return true;
  }

  @Override
  protected int getType() {
    return 20;
  }
}
