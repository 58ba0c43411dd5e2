package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.ui.destroy.ActivityAccountDestroy;

/**
 * Binding of account_activity_destory: the masked phone text and the confirm button are bound to
 * the MaskedPhone view model.
 */
public abstract class AccountActivityDestoryBinding extends ViewDataBinding {
  @NonNull
  public final Button confirmButton;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final VerifyCodeChecker codeChecker;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final TextView tvNotice;

  @NonNull
  public final TextView phoneText;

  @NonNull
  public final TextView tvTitle;

  @Bindable
  protected ActivityAccountDestroy.MaskedPhone viewModel;

  /**
   * Parameter order matches the cast order in AccountActivityDestoryBindingImpl.
   */
  protected AccountActivityDestoryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button confirmButton, CheckBox checkBox, VerifyCodeChecker codeChecker,
      ImageView ivBack, FrameLayout topFrame, TextView tvNotice, TextView phoneText,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.checkBox = checkBox;
    this.codeChecker = codeChecker;
    this.ivBack = ivBack;
    this.topFrame = topFrame;
    this.tvNotice = tvNotice;
    this.phoneText = phoneText;
    this.tvTitle = tvTitle;
  }

  public abstract void setViewModel(@Nullable ActivityAccountDestroy.MaskedPhone viewModel);

  @Nullable
  public ActivityAccountDestroy.MaskedPhone getViewModel() {
    return viewModel;
  }
}
