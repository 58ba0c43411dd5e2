/*
 * Abstract binding for the payment-choice dialog layout with four @Bindable variables: a
 * DialogInterface, a WXPay, an ALiPay and a PayObject. LysdkDialogPayWayBindingImpl implements the
 * four setters; the PayObject supplies the visible text, while the other three are used when a row
 * is clicked.
 */
package com.mibelor.lysdk.databinding;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.mibelor.lysdk.app.vo.ALiPay;
import com.mibelor.lysdk.app.vo.PayObject;
import com.mibelor.lysdk.app.vo.WXPay;

public abstract class LysdkDialogPayWayBinding extends ViewDataBinding {
  @Bindable
  protected DialogInterface mDialogInterface;

  @Bindable
  protected WXPay mWxPay;

  @Bindable
  protected ALiPay mAliPay;

  @Bindable
  protected PayObject mPayObject;

  protected LysdkDialogPayWayBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setDialogInterface(@Nullable DialogInterface dialogInterface);

  public abstract void setAliPay(@Nullable ALiPay aliPay);

  public abstract void setPayObject(@Nullable PayObject payObject);

  public abstract void setWxPay(@Nullable WXPay wxPay);
}
