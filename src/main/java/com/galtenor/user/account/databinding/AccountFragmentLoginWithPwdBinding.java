/*
 * Abstract binding for a password-login layout that exposes the login button, a PasswordInput and
 * two text views. It holds a click handler and an account in mHandler and mAccount, which subclass
 * setters must assign, since getAccount reads mAccount.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.login.FragmentLoginWithPwd;

public abstract class AccountFragmentLoginWithPwdBinding extends ViewDataBinding {

  public final Button loginButton;
  public final PasswordInput passwordInput;
  public final TextView switchLoginText;
  public final TextView registerText;

  @Bindable
  protected FragmentLoginWithPwd.PwdLoginClickHandler mHandler;
  @Bindable
  protected BindingAccount mAccount;

  /**
   * The view arguments come from a subclass's mapped bindings array; _localFieldCount is how many
   * objects that subclass observes.
   */
  protected AccountFragmentLoginWithPwdBinding(Object _bindingComponent, View _root, int _localFieldCount, Button loginButton, PasswordInput passwordInput, TextView switchLoginText, TextView registerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginButton = loginButton;
    this.passwordInput = passwordInput;
    this.switchLoginText = switchLoginText;
    this.registerText = registerText;
  }

  public abstract void setHandler(FragmentLoginWithPwd.PwdLoginClickHandler handler);

  public abstract void setAccount(BindingAccount account);

  /**
   * Returns the account last assigned to mAccount, or null before that.
   */
  public BindingAccount getAccount() {
    return mAccount;
  }
}
