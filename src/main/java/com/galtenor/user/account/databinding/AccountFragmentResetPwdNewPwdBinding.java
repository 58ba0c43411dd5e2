/*
 * Declares the views and bindable variables of the new-password screen: a submit button, two
 * password inputs, an account and a submit handler. The views are fixed at construction. The
 * variables are written by a subclass's setters, and getAccount returns whatever the last
 * setAccount stored, or null before any.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.password.FragmentResetPwdNewPwd;

public abstract class AccountFragmentResetPwdNewPwdBinding extends ViewDataBinding {
  public final Button submitButton;

  public final PasswordInput passwordOneInput;

  public final PasswordInput passwordTwoInput;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected FragmentResetPwdNewPwd.SubmitHandler mListener;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which sizes its table of observed values
   * from it.
   */
  protected AccountFragmentResetPwdNewPwdBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button submitButton, PasswordInput passwordOneInput,
      PasswordInput passwordTwoInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.passwordOneInput = passwordOneInput;
    this.passwordTwoInput = passwordTwoInput;
  }

  public abstract void setAccount(BindingAccount account);

  public BindingAccount getAccount() {
    return mAccount;
  }

  public abstract void setListener(FragmentResetPwdNewPwd.SubmitHandler listener);
}
