/*
 * Declares the registration binding. The submit button, tip text and verify-code checker are final
 * fields, each set once in the constructor. There are two bindable variables, the account and a
 * SubmitHandler, and a subclass supplies their setters. getAccount returns the mAccount field,
 * which is null until a subclass assigns it.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.register.FragmentRegister;

public abstract class AccountFragmentRegisterBinding extends ViewDataBinding {
  public final Button submitButton;

  public final TextView tipText;

  public final VerifyCodeChecker codeChecker;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected FragmentRegister.SubmitHandler mHandler;

  /**
   * _localFieldCount tells the base class how many observable values the subclass watches. The
   * views come from the inflated layout.
   */
  protected AccountFragmentRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button submitButton, TextView tipText, VerifyCodeChecker codeChecker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.tipText = tipText;
    this.codeChecker = codeChecker;
  }

  public abstract void setAccount(BindingAccount account);

  public BindingAccount getAccount() {
    return mAccount;
  }

  public abstract void setHandler(FragmentRegister.SubmitHandler handler);
}
