/*
 * Declares the views and the two bindable variables of a VIP login layout binding. A subclass maps
 * the views, stores handler and account through the abstract setters and updates the views from
 * them.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.login.FragmentVipLogin;

/**
 * VIP登录界面 DataBinding 基类
 * <p>
 * 关键变量：
 * - handler: FragmentVipLogin.LoginClickHandler 登录按钮点击处理
 * - account: BindingAccount 账户数据对象
 * <p>
 * 具体绑定逻辑由 AccountFragmentLoginVipBindingImpl 实现。
 */
public abstract class AccountFragmentLoginVipBinding extends ViewDataBinding {

  public final Button loginButton;
  public final TextView goCustomerText;
  public final TextView loginInfoText;

  /**
   * Verification-code control that the implementation feeds with the account's text.
   */
  public final VerifyCodeChecker codeChecker;

  @Bindable
  protected FragmentVipLogin.LoginClickHandler handler;
  @Bindable
  protected BindingAccount account;

  /**
   * The view arguments arrive already cast from the subclass's bindings array; _localFieldCount is
   * how many objects the subclass observes.
   */
  protected AccountFragmentLoginVipBinding(Object _bindingComponent, View _root, int _localFieldCount, Button loginButton, TextView goCustomerText, TextView loginInfoText, VerifyCodeChecker codeChecker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginButton = loginButton;
    this.goCustomerText = goCustomerText;
    this.loginInfoText = loginInfoText;
    this.codeChecker = codeChecker;
  }

  public abstract void setHandler(FragmentVipLogin.LoginClickHandler handler);

  public abstract void setAccount(BindingAccount account);

  /**
   * Returns whatever setAccount last stored, or null before any call.
   */
  public BindingAccount getAccount() {
    return account;
  }
}
