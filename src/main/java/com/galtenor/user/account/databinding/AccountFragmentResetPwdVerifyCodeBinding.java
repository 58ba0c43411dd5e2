/*
 * Declares the views and bindable variables of the reset-password verification screen: a submit
 * button, a verify-code checker, an account and a next handler. The views are fixed at
 * construction. The variables are filled in by a subclass's setters, and getAccount returns the
 * last account stored, or null before any.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.password.FragmentResetPwdVerifyCode;

public abstract class AccountFragmentResetPwdVerifyCodeBinding extends ViewDataBinding {
  public final Button submitButton;

  public final VerifyCodeChecker verifyChecker;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected FragmentResetPwdVerifyCode.NextHandler mListener;

  /**
   * The views arrive already found and cast by the caller; _localFieldCount is handed on to
   * ViewDataBinding.
   */
  protected AccountFragmentResetPwdVerifyCodeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button submitButton, VerifyCodeChecker verifyChecker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.verifyChecker = verifyChecker;
  }

  public abstract void setAccount(BindingAccount account);

  public BindingAccount getAccount() {
    return mAccount;
  }

  public abstract void setListener(FragmentResetPwdVerifyCode.NextHandler listener);
}
