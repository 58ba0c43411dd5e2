/*
 * Gathers an icon, a description text, a join text and a close image from a view tree into final
 * fields. inflate attaches the layout's views directly to the given parent and then binds that
 * parent, so the parent doubles as the root. bind finds each view by ID in a fixed order and
 * throws as soon as one is missing, so a returned binding always has all four views set.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;

public final class ViewFighterRoomBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView join;

  @NonNull
  public final ImageView close;

  private ViewFighterRoomBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull TextView desc, @NonNull TextView join, @NonNull ImageView close) {
    this.rootView = rootView;
    this.icon = icon;
    this.desc = desc;
    this.join = join;
    this.close = close;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link com.mibelor.ggspace.main.R.layout.view_fighter_room} and attach it to {@code parent}.
   *
   * @param parent The ViewGroup to attach to
   *
   * @return A new binding instance
   */
  @NonNull
  public static ViewFighterRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // A null parent throws immediately, because the inflated views need a group to be attached to
    // before they can be bound.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_fighter_room, parent);
    // Binding the parent works because inflate with a non-null root adds the layout's views under
    // that root.
    return bind(parent);
  }

  /**
   * Binds the given {@link View}.
   *
   * @return A new binding instance
   */
  @NonNull
  public static ViewFighterRoomBinding bind(@NonNull View rootView) {
    String missingId;
    // Each lookup breaks out of the labeled block at its first null, so later IDs are skipped; if
    // iv_fighter_icon and tv_fighter_desc are found but tv_fighter_join is not, the message ends
    // in tvFighterJoin.
    missingId: {
      ImageView icon = rootView.findViewById(R.id.iv_fighter_icon);
      if (icon == null) {
        missingId = "ivFighterIcon";
        break missingId;
      }

      TextView desc = rootView.findViewById(R.id.tv_fighter_desc);
      if (desc == null) {
        missingId = "tvFighterDesc";
        break missingId;
      }

      TextView join = rootView.findViewById(R.id.tv_fighter_join);
      if (join == null) {
        missingId = "tvFighterJoin";
        break missingId;
      }

      ImageView close = rootView.findViewById(R.id.v_fighter_close);
      if (close == null) {
        missingId = "vFighterClose";
        break missingId;
      }

      return new ViewFighterRoomBinding(rootView, icon, desc, join, close);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
