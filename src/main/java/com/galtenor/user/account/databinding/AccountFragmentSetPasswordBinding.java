/*
 * Declares the views and bindable variables of the set-password screen: a confirm button, a cancel
 * button, a password input, an account and a click handler. The views are fixed once at
 * construction. The variables are set through a subclass's setters, and getAccount returns the
 * last account stored, or null before any.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.password.FragmentSetPassword;

public abstract class AccountFragmentSetPasswordBinding extends ViewDataBinding {
  public final Button confirmButton;

  public final Button cancelButton;

  public final PasswordInput passwordInput;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected FragmentSetPassword.PasswordClickHandler mListener;

  /**
   * The constructor only stores the given views; _localFieldCount is passed to ViewDataBinding to
   * size its observed-value table.
   */
  protected AccountFragmentSetPasswordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button confirmButton, Button cancelButton,
      PasswordInput passwordInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
    this.passwordInput = passwordInput;
  }

  public abstract void setAccount(BindingAccount account);

  public BindingAccount getAccount() {
    return mAccount;
  }

  public abstract void setListener(FragmentSetPassword.PasswordClickHandler listener);
}
