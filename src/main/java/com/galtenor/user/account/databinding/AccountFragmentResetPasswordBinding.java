/*
 * Declares the reset-password binding. The submit button, password input and tip text are final
 * fields, each set once in the constructor. There are two bindable variables, the account and a
 * ResetButtonListener, and a subclass supplies their setters. getAccount returns the mAccount
 * field, which is null until a subclass assigns it.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.entrance.FragmentResetPassword;

public abstract class AccountFragmentResetPasswordBinding extends ViewDataBinding {
  public final Button submitButton;

  public final PasswordInput passwordInput;

  public final TextView tipText;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected FragmentResetPassword.ResetButtonListener mHandler;

  /**
   * _localFieldCount tells the base class how many observable values the subclass watches. The
   * views come from the inflated layout.
   */
  protected AccountFragmentResetPasswordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button submitButton, PasswordInput passwordInput, TextView tipText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.passwordInput = passwordInput;
    this.tipText = tipText;
  }

  public abstract void setAccount(BindingAccount account);

  public BindingAccount getAccount() {
    return mAccount;
  }

  public abstract void setHandler(FragmentResetPassword.ResetButtonListener handler);
}
