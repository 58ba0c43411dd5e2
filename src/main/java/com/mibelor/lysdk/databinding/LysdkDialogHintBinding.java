/*
 * Abstract binding for the hint dialog layout that holds a Dialog and a DialogObject as @Bindable
 * fields. LysdkDialogHintBindingImpl implements both setters, which mark dirty bits and schedule a
 * rebind, and both fields are read again when a button is clicked.
 */
package com.mibelor.lysdk.databinding;

import android.app.Dialog;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.mibelor.lysdk.app.vo.DialogObject;

public abstract class LysdkDialogHintBinding extends ViewDataBinding {
  @Bindable
  protected Dialog mDialog;

  @Bindable
  protected DialogObject mDialogObject;

  protected LysdkDialogHintBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setDialog(@Nullable Dialog dialog);

  public abstract void setDialogObject(@Nullable DialogObject dialogObject);
}
