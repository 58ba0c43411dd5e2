/*
 * Declares the views and bindable variables for a second account-input layout. It holds the same
 * views as the first layout plus two card views, a bottom layout, a hint text and a divider.
 * Subclasses must supply setAccount, setListener and setViewModel; only the account has a getter
 * here. The constructor just stores the views it receives, in parameter order, and hands the local
 * field count to ViewDataBinding.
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
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;

public abstract class AccountFragmentInputAccountV2Binding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final CardView cardView;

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
  public final LinearLayout bottomLayout;

  @NonNull
  public final FrameLayout freePasswordLayout;

  @NonNull
  public final CardView secondCardView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView wxLoginText;

  @NonNull
  public final View divider;

  @Bindable
  protected BindingAccount mAccount;

  @Bindable
  protected FragmentInputAccount.LoginButtonListener mListener;

  @Bindable
  protected AccountInputViewModel mViewModel;

  /**
   * Arguments are taken by position, so a subclass must pass each view in exactly this order or it
   * will be stored under the wrong field.
   */
  protected AccountFragmentInputAccountV2Binding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox checkBox, TextView titleText, Button submitButton,
      CardView cardView, EditText inputField, LinearLayout inputLayout, ImageView clearIcon,
      ImageView eyeIcon, ImageView wechatIcon, LinearLayout bottomLayout,
      FrameLayout freePasswordLayout, CardView secondCardView, TextView hintText,
      TextView wxLoginText, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.titleText = titleText;
    this.submitButton = submitButton;
    this.cardView = cardView;
    this.inputField = inputField;
    this.inputLayout = inputLayout;
    this.clearIcon = clearIcon;
    this.eyeIcon = eyeIcon;
    this.wechatIcon = wechatIcon;
    this.bottomLayout = bottomLayout;
    this.freePasswordLayout = freePasswordLayout;
    this.secondCardView = secondCardView;
    this.hintText = hintText;
    this.wxLoginText = wxLoginText;
    this.divider = divider;
  }

  public abstract void setAccount(@Nullable BindingAccount account);

  /**
   * Returns mAccount directly, with no rebind; it is null until a subclass setter stores an
   * account.
   */
  @Nullable
  public BindingAccount getAccount() {
    return mAccount;
  }

  public abstract void setListener(@Nullable FragmentInputAccount.LoginButtonListener listener);

  public abstract void setViewModel(@Nullable AccountInputViewModel viewModel);
}
