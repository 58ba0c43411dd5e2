/*
 * Logs a user in with a phone number and an SMS verification code. initView binds the account from
 * the host activity, sets up the code sender and its countdown, and builds the customer-service
 * link. validateAndLogin checks the network, the phone and the code before submitLogin hands a
 * form to the presenter. The presenter answers through the StepListener callbacks, and each of
 * them first calls navigatePrevious, then shows a toast or routes onward. Auto-login arguments can
 * start the same validation path as soon as the presenter exists.
 */
package com.galtenor.user.account.ui.login;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.DebugLog;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.controls.sms.PositionSixVerifyCodeSender;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentLoginWithCodeBinding;
import com.galtenor.user.account.login.LoginPresenterDefault;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.galtenor.user.account.tracking.AnalyticsTracker;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.main.IMainRouter;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with code.
 */

public class FragmentLoginWithCode extends BaseUserFragment
    implements AccountCallbacks.StepListener {

  /**
   * Read from KEY_AUTO_LOGIN in onPresenterReady and passed on as the register flag after a
   * successful login; it stays false when there are no arguments.
   */
  private boolean autoLoginEnabled;

  protected AccountFragmentLoginWithCodeBinding getBinding() {
    return (AccountFragmentLoginWithCodeBinding) binding;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.account_fragment_login_with_code;
  }

  @Override
  protected void initView() {
    loginWay = "验证码登录";
    getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
    getBinding().setHandler(new LoginButtonListener());
    // The checker takes the phone number from the bound account, so this must run after setAccount
    // above.
    getBinding().codeChecker.setPhoneNum(getBinding().getAccount().getAccount());

    getBinding().codeChecker.setProcessor(new PositionSixVerifyCodeSender());
    if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
      ViewUtil.setBackground(getBinding().sendCodeButton,
          context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
    }
    String not_receive_sim_code = getResources().getString(R.string.not_receive_sim_code);
    SpannableStringBuilder builder = new SpannableStringBuilder(not_receive_sim_code);
    // Only the trailing part of the text links to customer service
    int startIndex = !TextUtils.isEmpty(not_receive_sim_code) && not_receive_sim_code.startsWith("Can't receive")
        && not_receive_sim_code.length() > 46 ? 46 : 9;
    // The clickable span and the color span cover the same range. For a text that starts with
    // "Can't receive" and is longer than 46 chars they start at 46, otherwise at 9. The string
    // resource must therefore have at least 9 characters, or setSpan rejects the range.
    builder.setSpan(customerServiceSpan, startIndex, not_receive_sim_code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.account_new_main_color)), startIndex, not_receive_sim_code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    getBinding().goCustomerText.setText(builder);
    // LinkMovementMethod is what routes taps to customerServiceSpan; without it the span is drawn
    // but its onClick never runs.
    getBinding().goCustomerText.setMovementMethod(LinkMovementMethod.getInstance());
    // The help link is hidden while a resend countdown runs and shown again when it ends, and a
    // feature-display event is uploaded each time it reappears.
    getBinding().codeChecker.setCountDownListener(new VerifyCodeChecker.CountDownListener() {
      @Override
      public void onCountDownStart() {
        getBinding().goCustomerText.setVisibility(View.GONE);
      }

      @Override
      public void onCountDownFinish() {
        getBinding().goCustomerText.setVisibility(View.VISIBLE);

        //BI唤起频次埋点
        BiEventFeatureDisplay featureDisplay = new BiEventFeatureDisplay();
        featureDisplay.current_page = "验证码登录-输入验证码页面";
        featureDisplay.setFunction_name("收不到验证码？联系客服");
        BiEventUploader.getInstance().uploadFeatureDisplayEvent(featureDisplay);
      }
    });
  }

  @Override
  protected void onPresenterReady() {
    // Arguments are optional; with none, nothing is auto-filled and the user must tap login.
    if (getArguments() != null) {
      autoLoginEnabled = getArguments().getBoolean("KEY_AUTO_LOGIN");
      final String verifyCode = getArguments().getString("KEY_VERIFY_CODE");
      if (autoLoginEnabled) {
        // Auto-login fills the code from KEY_VERIFY_CODE and runs the same checks as a tap. It
        // runs here rather than in initView because submitLogin casts and calls presenter.
        getBinding().codeChecker.setVerifyCode(verifyCode);
        validateAndLogin();
      }
    }
  }

  /**
   * Opens customer service through the main router service and logs the click; initView attaches
   * it to the help text.
   */
  ClickableSpan customerServiceSpan = new ClickableSpan() {
    @Override
    public void onClick(View widget) {
      AppJoint.service(IMainRouter.class).jumpConnectCustomer(widget.getContext());
      //埋点上报
      AnalyticsTracker.getInstance().logDialogClick(
          "验证码登录-输入验证码页面",
          "",
          "收不到验证码？联系客服");
    }
  };

  @Override
  public BasePresenter createPresenter() {
    // submitLogin casts this presenter to AccountCallbacks.RequestCallback, so whatever is
    // returned here must implement that interface.
    return new LoginPresenterDefault(context, this);
  }

  public class LoginButtonListener {
    public void onLoginClick() {
      reportPageClick("验证码登录页面", "主页", "登录按钮");
      validateAndLogin();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    MainRouterHolder.mainRouter.onEnterLogin(context, getLoginActivity().getLoginFrom());
    AnalyticsTracker.getInstance().logPageOpen("验证码登录-输入验证码页面");

  }

  /**
   * Stops at the first failed check; only the network failure reports a login result from this
   * method.
   */
  private void validateAndLogin() {
    if (!checkNetworkAvailable()) {
      reportLoginResult(false, "网络原因");
      return;
    }
    if (!validatePhone(getBinding().getAccount().getAccount())) {
      return;
    }
    if (!checkVerifyCode(getBinding().codeChecker)) {
      return;
    }
    submitLogin(getBinding().getAccount().getAccount(), getBinding().codeChecker.getVerifyCode());

  }

  private void submitLogin(String userName, String verifyCode) {
    // navigateNext runs before the request is built, and every StepListener callback reverses it
    // with navigatePrevious.
    navigateNext();
    final long currentTime = System.currentTimeMillis();
    // veriStr carries the send time in milliseconds, encrypted by AesUtil, while the plain
    // currentTime goes to the presenter alongside the form.
    final String currentTimeSecret = AesUtil.encryptString(currentTime + "");
    DebugLog.logDebug(className, "tryLogin/currentTimeSecret:" + currentTimeSecret + " currentTime:" + currentTime);

    // type is "1" here; the password fragment sends the same value, with pwd in place of
    // verifyCode.
    FormBody formBody = new FormBody.Builder()
        .add("userName", userName)
        .add("verifyCode", verifyCode)
        .add("type", "1")
        .add("veriStr", currentTimeSecret)
        .build();
    ((AccountCallbacks.RequestCallback) presenter).onRequestSent(formBody, currentTime);
  }


  @Override
  public void onAccept(String userName) {
    navigatePrevious();
    Toast.makeText(context, R.string.account_login_success, Toast.LENGTH_SHORT).show();

    reportLoginResult(true, null);

    JSONObject object;
    try {
      // The success payload arrives in the userName parameter as JSON text. optInt yields 0 when
      // isset_pwd is absent. So {"isset_pwd":1} falls through to finishing the login, while {} or
      // {"isset_pwd":0} opens fragment 11 with the raw response and the auto-login flag as
      // KEY_IS_REGISTER.
      object = new JSONObject(userName);
      int isSetPwd = object.optInt("isset_pwd");
      if (isSetPwd == 0) {//未设置密码
        Bundle bundle = buildArguments();
        bundle.putString("KEY_RESPONSE", userName);
        bundle.putBoolean("KEY_IS_REGISTER", autoLoginEnabled);
        ((ActivityLogin) activity).showFragment(11, bundle, false);
        return;
      }
    } catch (JSONException e) {
      // A payload that is not valid JSON is only logged, and still reaches finishAfterLoginNotify
      // below with an empty string as its second argument.
      e.printStackTrace();
    }

    getLoginActivity().finishAfterLoginNotify(getBinding().getAccount().getAccount(), "", userName, autoLoginEnabled);
  }

  @Override
  public void onNext() {
    // Each remaining callback maps one server outcome to a toast: an unregistered account here, a
    // wrong code in onBack, an expired code in onSkip. Only onComplete also reports a failed
    // result.
    navigatePrevious();
    Toast.makeText(context, R.string.account_no_register, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onBack() {
    navigatePrevious();
    Toast.makeText(context, R.string.account_user_verify_code_not_right, Toast.LENGTH_SHORT).show();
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

    reportLoginResult(false, "失败");
  }

  @Override
  protected int getType() {
    return 21;
  }

  /**
   * KEY_FROM reads as 0 when absent, which matches no case. A value of 1 or 20 replaces this page
   * with fragment 1 or 20 (20 is the password fragment's type), and 10 returns false at once. A
   * set KEY_FREE_PWD_LOGIN_FAILED also shows fragment 1, whatever KEY_FROM is. With no arguments
   * the attempt is reported as cancelled.
   */
  @Override
  public boolean needsLoginCheck() {
    if (getArguments() != null) {
      int enterFrom = getArguments().getInt("KEY_FROM");
      switch (enterFrom) {
        case 1:
          getLoginActivity().showFragment(1, buildArguments(), true);
          break;
        case 10:
          return false;
        case 20:
          getLoginActivity().showFragment(20, buildArguments(), true);
          break;
      }
      if (getArguments().getBoolean("KEY_FREE_PWD_LOGIN_FAILED")) {
        getLoginActivity().showFragment(1, buildArguments(), true);
      }
      return true;
    } else {
      reportLoginResult(false, "取消");
      return false;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Clearing the code on pause means a return to the page starts with an empty field.
    getBinding().codeChecker.setVerifyCode("");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The countdown listener writes to goCustomerText, so the countdown is stopped together with
    // the view.
    getBinding().codeChecker.stopCountDown();
  }
}
