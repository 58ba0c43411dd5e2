/*
 * Runs a phone-number login in which the number is confirmed through a dialog and then passed to
 * PhoneNumberLoginPresenter. The click handler checks the agreement flag, the network and the
 * phone number, then shows the dialog. On confirm it calls requestSmsCode, which advances the step
 * and starts the presenter request. The presenter answers through onSuccess and onFailure, each of
 * which first calls navigatePrevious. A one-slot array shared by the dialog listeners records how
 * the dialog was closed, so the dismiss listener can log it.
 */
package com.galtenor.user.account.ui.login;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentMsgLoginBinding;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.login.PhoneNumberLoginPresenter;
import com.galtenor.user.account.tracking.AnalyticsTracker;
import com.galtenor.user.account.ui.dialog.ContainerDialog;

import io.github.prototypez.service.account.request.LoginRequest;

public class FragmentPhoneNumberLogin extends BaseUserFragment
    implements AccountCallbacks.StringCallback {

  protected AccountFragmentMsgLoginBinding getBinding() {
    return (AccountFragmentMsgLoginBinding) binding;
  }

  @Override
  protected void initView() {
    loginWay = "密码";
    getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
    getBinding().setHandler(new PhoneLoginClickHandler());
    // ViewModelProviders.of(this) scopes the view model to this fragment, so it lives as long as
    // the fragment and not the activity.
    final AccountInputViewModel inputViewModel =
            ViewModelProviders.of(this).get(AccountInputViewModel.class);
    getBinding().setViewModel(inputViewModel);
    AnalyticsTracker.getInstance().logPageOpen("移动超级SIM卡登录页面");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.account_fragment_msg_login;
  }

  public PhoneNumberLoginPresenter createPhoneLoginPresenter() {
    return new PhoneNumberLoginPresenter(context, this);
  }

  @Override
  public BasePresenter createPresenter() {
    // requestSmsCode casts presenter to PhoneNumberLoginPresenter, which holds as long as this
    // returns the object built by createPhoneLoginPresenter.
    return createPhoneLoginPresenter();
  }

  @Override
  public void onSuccess(String result) {
    navigatePrevious();
    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    //打点
    AnalyticsTracker.getInstance().logLoginResult(false, "失败",
            "移动超级SIM卡登录", "登陆");
  }

  @Override
  public void onFailure(String result) {
    navigatePrevious();
    Toast.makeText(context, R.string.account_login_success, Toast.LENGTH_SHORT).show();
    // The account passed on is the one requestSmsCode copied into this fragment's binding, with an
    // empty string as the second argument.
    getLoginActivity().finishAfterLogin(getBinding().getAccount().getAccount(), "", result);
    //打点
    AnalyticsTracker.getInstance().logLoginResult(true, "成功",
            "移动超级SIM卡登录", "登陆");
  }

  public class PhoneLoginClickHandler {
    public void onNextClick(BindingAccount account) {
      reportPageClick("登录/注册页面", "主页", "下一步");
      // The loading-state value is read as the agreement flag. It must hold a non-null Boolean,
      // because it is unboxed.
      if (!account.getLoadingState().getValue()) {
        Toast.makeText(context, ResourceUtil2.getString(context, "account_please_agree_privacy_and_user_service_protocol_first"), Toast.LENGTH_SHORT).show();
        return;
      }
      // The agreement check comes first, so without consent neither the network nor the number is
      // checked; loginWay is only changed after it passes.
      loginWay = "手机号";
      if (!checkNetworkAvailable()) {
        reportLoginResult(false, "网络原因");
        return;
      }
      String userAccount = account.getAccount();
      if (!validatePhone(userAccount)) {
        return;
      }

      // A one-element array lets the anonymous listeners write a value that the dismiss listener
      // reads. 0 means no button was pressed, 1 cancel and 2 confirm; only 0 logs a tap outside
      // the dialog.
      int[] result = {0};
      new ContainerDialog.Builder()
              .setLeftText(getString(R.string.account_cancel))
              .setRightText(getString(R.string.account_user_login))
              .setTitle(getString(R.string.phone_number_login))
              .setMessage(getString(R.string.by_sim_login))
              .setCancelable(true)
              .setLeftListener(new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialogFragment) {
                  dialogFragment.dismiss();
                  result[0] = 1;
                  AnalyticsTracker.getInstance().logDialogClick("移动超级SIM卡登录页面",
                          "手机快速登录弹窗", "弹窗取消（关闭弹窗）");
                }
              })
              .setRightListener(new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialogFragment) {
                  dialogFragment.dismiss();
                  requestSmsCode(account);
                  result[0] = 2;
                  AnalyticsTracker.getInstance().logDialogClick("移动超级SIM卡登录页面",
                          "手机快速登录弹窗", "弹窗确定（进入下一步）");
                }
              })
              .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                  if (result[0] == 0) {
                    AnalyticsTracker.getInstance().logDialogClick("移动超级SIM卡登录页面",
                            "手机快速登录弹窗", "点弹窗周边");
                  }
                }
              })
              .build().show(getFragmentManager(), "loginDialog");
      // Logged right after show is called, once for each Next tap that passes all checks.
      AnalyticsTracker.getInstance().logDialogShow("移动超级SIM卡登录页面",
              "弹窗", "手机快速登录弹窗");
    }

    public void requestSmsCode(BindingAccount account) {
      String userAccount = account.getAccount();
      // The number is copied into the fragment's own binding before the request, because onFailure
      // later reads the account from there.
      navigateNext();
      getBinding().getAccount().setAccount(userAccount);
      ((PhoneNumberLoginPresenter) presenter).loginWithPhoneNumber(userAccount);
    }

    public void clearAccount(BindingAccount account) {
      // Empties only the number; the agreement flag kept in the loading state is untouched.
      account.setAccount("");
    }

    public void onSimLoginClick() {
      // Starts a new login request with login source 80, logs the click, then finishes the current
      // activity so this login screen closes.
      ActivityLogin.startWithRequest(new LoginRequest.Builder(context)
              .setLoginFrom(80).build());
      AnalyticsTracker.getInstance().logPageClick("移动超级SIM卡登录页面",
              "", "SIM卡页面其他方式登录");
      getActivity().finish();
    }

  }

  /**
   * KEY_FROM 1 or 20 replaces this page with fragment 1 or the password page (type 20). 10 and 45,
   * this page's own type, return false. A set KEY_FREE_PWD_LOGIN_FAILED also shows fragment 1.
   * Missing arguments return false here without reporting a result.
   */
  @Override
  public boolean needsLoginCheck() {
    if (getArguments() != null) {
      int enterFrom = getArguments().getInt("KEY_FROM");
      switch (enterFrom) {
        case 1:
          getLoginActivity().showFragment(1, buildArguments(), true);
          break;
        case 20:
          getLoginActivity().showFragment(20, buildArguments(), true);
          break;
        case 10:
          return false;
        case 45:
          return false;
      }
      if (getArguments().getBoolean("KEY_FREE_PWD_LOGIN_FAILED")) {
        getLoginActivity().showFragment(1, buildArguments(), true);
      }
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected int getType() {
    return 45;
  }
}
