/*
 * Declares the views and bound variables of the second free-password layout binding. It has
 * fourteen views, each set once in the constructor, and three protected variables. Its abstract
 * setters, which a subclass must supply, let callers bind the account, view model and handler
 * without knowing the concrete class. Only the account has a getter here; the view model and click
 * handler stay inside the binding hierarchy.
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
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.ui.entrance.FragmentFreePassword;

public abstract class AccountFragmentFreePasswordV2Binding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbEye;

  @NonNull
  public final TextView doThirdLogin;

  @NonNull
  public final Button freePassNext;

  @NonNull
  public final CardView googleAccountCard;

  @NonNull
  public final EditText inputData;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivCloseIcon;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final LinearLayout llCheckbox;

  @NonNull
  public final FrameLayout llInput;

  @NonNull
  public final CardView loginGaCard;

  @NonNull
  public final TextView tvAccountInputAppTitle;

  @NonNull
  public final TextView tvWxLogin;

  /**
   * Typed as a plain View, so only View methods can be used without a cast.
   */
  @NonNull
  public final View viewGoogle;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected AccountInputViewModel mViewModel;

  @Bindable
  protected FragmentFreePassword.ClickHandler mListener;

  /**
   * Parameters arrive in field order, already cast by the subclass. _localFieldCount tells the
   * base class how many observable slots to track.
   */
  protected AccountFragmentFreePasswordV2Binding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox cbEye, TextView doThirdLogin, Button freePassNext,
      CardView googleAccountCard, EditText inputData, ImageView ivClose, ImageView ivCloseIcon,
      ImageView ivHelp, LinearLayout llCheckbox, FrameLayout llInput, CardView loginGaCard,
      TextView tvAccountInputAppTitle, TextView tvWxLogin, View viewGoogle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbEye = cbEye;
    this.doThirdLogin = doThirdLogin;
    this.freePassNext = freePassNext;
    this.googleAccountCard = googleAccountCard;
    this.inputData = inputData;
    this.ivClose = ivClose;
    this.ivCloseIcon = ivCloseIcon;
    this.ivHelp = ivHelp;
    this.llCheckbox = llCheckbox;
    this.llInput = llInput;
    this.loginGaCard = loginGaCard;
    this.tvAccountInputAppTitle = tvAccountInputAppTitle;
    this.tvWxLogin = tvWxLogin;
    this.viewGoogle = viewGoogle;
  }

  /**
   * In the implementation shown, this also starts observing the account and requests a rebind.
   */
  public abstract void setAccount(@Nullable BindingAccount account);

  /**
   * In the implementation shown, this marks the view model dirty so the protocol text on
   * doThirdLogin is rebound.
   */
  public abstract void setViewModel(@Nullable AccountInputViewModel viewModel);

  public abstract void setListener(@Nullable FragmentFreePassword.ClickHandler listener);

  /**
   * Returns the account last set, or null before any account is bound.
   */
  @Nullable
  public BindingAccount getAccount() {
    return mAccount;
  }
}
