/*
 * Declares the view references and bindable variables for an account-input screen binding, leaving
 * the update logic to a subclass. The constructor only stores the views it is handed, in parameter
 * order, and passes the local field count to ViewDataBinding. mAccount, mListener and mViewModel
 * start as null and are filled in by the subclass's setters, which also mark the binding for
 * rebind.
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

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;

public abstract class AccountFragmentInputAccountBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final LinearLayout inputLayout;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final ImageView eyeIcon;

  @NonNull
  public final ImageView wechatIcon;

  @NonNull
  public final FrameLayout freePasswordLayout;

  @NonNull
  public final TextView wxLoginText;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected FragmentInputAccount.LoginButtonListener mListener;

  @Bindable
  protected AccountInputViewModel mViewModel;

  /**
   * The parameter order must match the casts the subclass makes from its bindings array.
   * _localFieldCount is the number of observable objects the subclass registers.
   */
  protected AccountFragmentInputAccountBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox checkBox, TextView titleText, Button submitButton, EditText inputField,
      LinearLayout inputLayout, ImageView clearIcon, ImageView eyeIcon, ImageView wechatIcon,
      FrameLayout freePasswordLayout, TextView wxLoginText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.titleText = titleText;
    this.submitButton = submitButton;
    this.inputField = inputField;
    this.inputLayout = inputLayout;
    this.clearIcon = clearIcon;
    this.eyeIcon = eyeIcon;
    this.wechatIcon = wechatIcon;
    this.freePasswordLayout = freePasswordLayout;
    this.wxLoginText = wxLoginText;
  }
}
