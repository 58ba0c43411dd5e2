/*
 * Declares the data-binding surface of a dialog layout: sixteen public final view references, set
 * once in the constructor, and one bindable variable of type VipExpiredDialog.VipActionHandler.
 * The class is abstract; VipHasExpiredOptimizeDialogBindingImpl supplies setDialogData and the
 * rebinding logic. The base ViewDataBinding receives the binding component, root and local field
 * count.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.kxqp.gs.dialog.VipExpiredDialog;

public abstract class VipHasExpiredOptimizeDialogBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final ConstraintLayout exportLayout;

  @NonNull
  public final ImageView exportIcon;

  @NonNull
  public final TextView exportText;

  @NonNull
  public final ConstraintLayout fastLayout;

  @NonNull
  public final ImageView fastIcon;

  @NonNull
  public final TextView fastText;

  @NonNull
  public final ConstraintLayout gameLayout;

  @NonNull
  public final ImageView gameIcon;

  @NonNull
  public final TextView gameText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final ConstraintLayout shortcutLayout;

  @NonNull
  public final ImageView shortcutIcon;

  @NonNull
  public final TextView shortcutText;

  @NonNull
  public final TextView titleText;

  /**
   * Current handler, null until setDialogData is called; the Impl subclass reads it when the
   * confirm text is clicked and does nothing while it is null.
   */
  @Bindable
  protected VipExpiredDialog.VipActionHandler mDialogData;

  /**
   * _localFieldCount is the number of observable fields the base class tracks, and the Impl
   * subclass passes 0. Views arrive positionally and several share a type, so argument order must
   * match this list exactly or views are silently swapped.
   */
  protected VipHasExpiredOptimizeDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout contentLayout, TextView contentText,
      ConstraintLayout exportLayout, ImageView exportIcon, TextView exportText,
      ConstraintLayout fastLayout, ImageView fastIcon, TextView fastText,
      ConstraintLayout gameLayout, ImageView gameIcon, TextView gameText, TextView confirmText,
      ConstraintLayout shortcutLayout, ImageView shortcutIcon, TextView shortcutText,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.contentText = contentText;
    this.exportLayout = exportLayout;
    this.exportIcon = exportIcon;
    this.exportText = exportText;
    this.fastLayout = fastLayout;
    this.fastIcon = fastIcon;
    this.fastText = fastText;
    this.gameLayout = gameLayout;
    this.gameIcon = gameIcon;
    this.gameText = gameText;
    this.confirmText = confirmText;
    this.shortcutLayout = shortcutLayout;
    this.shortcutIcon = shortcutIcon;
    this.shortcutText = shortcutText;
    this.titleText = titleText;
  }

  /**
   * Implementations store the handler and request a rebind; null is accepted.
   */
  public abstract void setDialogData(@Nullable VipExpiredDialog.VipActionHandler dialogData);
}
