/*
 * Abstract binding for a code-login layout that exposes the send button, a text view and a
 * VerifyCodeChecker. It holds the handler and account that a subclass stores through the abstract
 * setters and binds.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.login.FragmentLoginWithCode;

public abstract class AccountFragmentLoginWithCodeBinding extends ViewDataBinding {

  public final Button sendCodeButton;
  public final TextView goCustomerText;

  public final VerifyCodeChecker codeChecker;

  @Bindable
  protected FragmentLoginWithCode.LoginButtonListener handler;
  @Bindable
  protected BindingAccount account;

  /**
   * The views come already cast from the subclass's bindings array; _localFieldCount tells the
   * base how many objects are observed.
   */
  protected AccountFragmentLoginWithCodeBinding(Object _bindingComponent, View _root, int _localFieldCount, Button sendCodeButton, TextView goCustomerText, VerifyCodeChecker codeChecker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sendCodeButton = sendCodeButton;
    this.goCustomerText = goCustomerText;
    this.codeChecker = codeChecker;
  }

  public abstract void setHandler(FragmentLoginWithCode.LoginButtonListener handler);

  public abstract void setAccount(BindingAccount account);

  /**
   * Returns the value setAccount last stored, or null until then.
   */
  public BindingAccount getAccount() {
    return account;
  }
}
