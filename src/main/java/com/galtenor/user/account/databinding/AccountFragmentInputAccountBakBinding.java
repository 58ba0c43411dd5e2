/*
 * Declares the four views and two bindable variables of the input-account layout binding. The
 * constructor hands the binding component, root and observable-slot count to the base class, then
 * stores the views, which stay fixed for the binding's life.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;

public abstract class AccountFragmentInputAccountBakBinding extends ViewDataBinding {
  @NonNull
  public final Button submitButton;

  @NonNull
  public final EditText inputData;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final FrameLayout inputLayout;

  @Bindable
  protected BindingAccount mAccount;

  /**
   * Typed as FragmentInputAccount's button listener rather than the free-password click handler.
   */
  @Bindable
  protected FragmentInputAccount.LoginButtonListener mListener;

  protected AccountFragmentInputAccountBakBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button submitButton, EditText inputData, ImageView clearIcon,
      FrameLayout inputLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.inputData = inputData;
    this.clearIcon = clearIcon;
    this.inputLayout = inputLayout;
  }
}
