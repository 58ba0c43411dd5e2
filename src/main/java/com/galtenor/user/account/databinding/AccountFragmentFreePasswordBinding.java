/*
 * Declares the view references and bound variables for the free-password layout binding. It holds
 * nine views, each set once in the constructor, and three protected variables (the account, the
 * input view model and the click handler), which a subclass assigns and reads when it binds. The
 * constructor passes the binding component, root view and observable-field count to the
 * data-binding base class before storing the views.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.ui.entrance.FragmentFreePassword;

public abstract class AccountFragmentFreePasswordBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbEye;

  @NonNull
  public final TextView doThirdLogin;

  @NonNull
  public final Button freePassNext;

  @NonNull
  public final EditText inputData;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final FrameLayout llInput;

  @NonNull
  public final TextView tvWxLogin;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected AccountInputViewModel mViewModel;

  @Bindable
  protected FragmentFreePassword.ClickHandler mListener;

  /**
   * The caller passes each view already cast and in this parameter order. The base class gets
   * _localFieldCount as the number of observable slots it will track.
   */
  protected AccountFragmentFreePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbEye, TextView doThirdLogin, Button freePassNext, EditText inputData, ImageView ivClear,
      ImageView ivClose, ImageView ivHelp, FrameLayout llInput, TextView tvWxLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbEye = cbEye;
    this.doThirdLogin = doThirdLogin;
    this.freePassNext = freePassNext;
    this.inputData = inputData;
    this.ivClear = ivClear;
    this.ivClose = ivClose;
    this.ivHelp = ivHelp;
    this.llInput = llInput;
    this.tvWxLogin = tvWxLogin;
  }
}
