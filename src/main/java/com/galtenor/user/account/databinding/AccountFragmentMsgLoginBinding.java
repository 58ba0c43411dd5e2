/*
 * Declares the phone-number login binding. The layout's views are final fields, each set once in
 * the constructor. There are three bindable variables, the account, a click handler and a view
 * model, and a subclass supplies their setters. Callers reach the views through the fields and
 * push data through the setters; only the account has a getter.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.ui.login.FragmentPhoneNumberLogin;

public abstract class AccountFragmentMsgLoginBinding extends ViewDataBinding {
  public final CheckBox agreeCheckBox;

  public final TextView statusText;

  public final Button submitButton;

  public final EditText phoneInput;

  public final LinearLayout freePasswordLayout;

  public final ImageView iconView;

  public final ImageView freePasswordIcon;

  public final ImageView wxLoginIcon;

  public final FrameLayout inputFrame;

  public final TextView wxLoginText;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected FragmentPhoneNumberLogin.PhoneLoginClickHandler mHandler;

  @Bindable
  protected AccountInputViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable values the subclass will watch. The
   * view arguments are taken from the inflated layout.
   */
  protected AccountFragmentMsgLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox agreeCheckBox, TextView statusText, Button submitButton, EditText phoneInput,
      LinearLayout freePasswordLayout, ImageView iconView, ImageView freePasswordIcon,
      ImageView wxLoginIcon, FrameLayout inputFrame, TextView wxLoginText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreeCheckBox = agreeCheckBox;
    this.statusText = statusText;
    this.submitButton = submitButton;
    this.phoneInput = phoneInput;
    this.freePasswordLayout = freePasswordLayout;
    this.iconView = iconView;
    this.freePasswordIcon = freePasswordIcon;
    this.wxLoginIcon = wxLoginIcon;
    this.inputFrame = inputFrame;
    this.wxLoginText = wxLoginText;
  }

  public abstract void setAccount(BindingAccount account);

  public BindingAccount getAccount() {
    return mAccount;
  }

  public abstract void setHandler(FragmentPhoneNumberLogin.PhoneLoginClickHandler handler);

  public abstract void setViewModel(AccountInputViewModel viewModel);
}
