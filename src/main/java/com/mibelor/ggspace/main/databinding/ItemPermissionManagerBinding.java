package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.kxqp.gs.ui.setting.PermissionCell;
import com.zero.support.recycler.ItemViewHolder;

/**
 * Binding of item_permission_manager: a permission row with its name, description and action
 * text; the generated subclass binds the item and the permission cell to them.
 */
public abstract class ItemPermissionManagerBinding extends ViewDataBinding {
  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @Bindable
  protected ItemViewHolder itemViewHolder;

  @Bindable
  protected PermissionCell permissionCell;

  protected ItemPermissionManagerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView subtitleText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  public abstract void setItem(@Nullable ItemViewHolder item);

  public abstract void setPermissionCell(@Nullable PermissionCell permissionCell);
}
