/*
 * Binds the views of the activity_fighter_push_setting layout to typed public fields, so callers
 * reach them without doing their own lookups. Either inflate overload builds the layout and passes
 * its root to bind. bind looks up each of the seven child views by ID in a fixed order, then hands
 * them and the root to the private constructor. If any lookup returns null, bind stops at that
 * view and throws a NullPointerException that names it, so a returned binding has every field set.
 * getRoot returns the root ConstraintLayout that bind received.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.gs.view.other.SwitchButton;

public final class ActivityFighterPushSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchButton switchPush;

  @NonNull
  public final TextView tvAll;

  @NonNull
  public final TextView tvApp;

  @NonNull
  public final TextView tvGame;

  @NonNull
  public final ConstraintLayout vPushSwitch;

  @NonNull
  public final ToolbarView vToolbar;

  @NonNull
  public final ConstraintLayout vType;

  private ActivityFighterPushSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchButton switchPush, @NonNull TextView tvAll, @NonNull TextView tvApp,
      @NonNull TextView tvGame, @NonNull ConstraintLayout vPushSwitch,
      @NonNull ToolbarView vToolbar, @NonNull ConstraintLayout vType) {
    this.rootView = rootView;
    this.switchPush = switchPush;
    this.tvAll = tvAll;
    this.tvApp = tvApp;
    this.tvGame = tvGame;
    this.vPushSwitch = vPushSwitch;
    this.vToolbar = vToolbar;
    this.vType = vType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFighterPushSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFighterPushSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachment so that inflate returns the layout's own root rather than the
    // parent; when attachToParent is true, the root is added by hand afterwards, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_fighter_push_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFighterPushSettingBinding bind(@NonNull View rootView) {
    // Each lookup first records the name reported if that view is missing.
    String missingId;
    missingId: {
      missingId = "switchPush";
      SwitchButton switchPush = rootView.findViewById(R.id.switch_push);
      if (switchPush == null) {
        break missingId;
      }

      missingId = "tvAll";
      TextView tvAll = rootView.findViewById(R.id.tv_all);
      if (tvAll == null) {
        break missingId;
      }

      missingId = "tvApp";
      TextView tvApp = rootView.findViewById(R.id.tv_app);
      if (tvApp == null) {
        break missingId;
      }

      missingId = "tvGame";
      TextView tvGame = rootView.findViewById(R.id.tv_game);
      if (tvGame == null) {
        break missingId;
      }

      missingId = "vPushSwitch";
      ConstraintLayout vPushSwitch = rootView.findViewById(R.id.v_push_switch);
      if (vPushSwitch == null) {
        break missingId;
      }

      missingId = "vToolbar";
      ToolbarView vToolbar = rootView.findViewById(R.id.v_toolbar);
      if (vToolbar == null) {
        break missingId;
      }

      missingId = "vType";
      ConstraintLayout vType = rootView.findViewById(R.id.v_type);
      if (vType == null) {
        break missingId;
      }

      // The cast needs the given view to be a ConstraintLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new ActivityFighterPushSettingBinding((ConstraintLayout) rootView, switchPush, tvAll,
          tvApp, tvGame, vPushSwitch, vToolbar, vType);
    }
    // Reached only through a break; for example, if tv_app is absent, missingId holds "tvApp" and
    // the message ends with that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
