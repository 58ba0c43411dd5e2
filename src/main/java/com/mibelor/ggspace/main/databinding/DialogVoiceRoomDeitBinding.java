/*
 * Holds typed references to the views of the dialog_voice_room_deit layout so callers need not
 * look them up again. Both inflate overloads build the view hierarchy and pass its root to bind,
 * which finds all twenty-nine child views by ID in a fixed order. It then hands them to the
 * private constructor, or throws naming the first view that is absent. Every field is final and
 * set once, and getRoot returns the very view bind received.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.DrawableTextView;
import com.google.android.material.imageview.ShapeableImageView;

public final class DialogVoiceRoomDeitBinding implements ViewBinding {
  /**
   * The view passed to bind, returned unchanged by getRoot; it is a separate field from
   * rootLayout, which bind looks up by ID.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is filled only by bind, which throws before construction if its view
   * is absent, so none of them is ever null.
   */
  @NonNull
  public final ShapeableImageView gameImage;

  @NonNull
  public final ShapeableImageView roomImage;

  @NonNull
  public final TextView gameText;

  @NonNull
  public final TextView gameLabel;

  @NonNull
  public final TextView lockText;

  /**
   * This and the other DrawableTextView fields need the found view to be that widget class or a
   * subclass, otherwise the assignment in bind throws ClassCastException instead of the
   * missing-view exception.
   */
  @NonNull
  public final DrawableTextView maxPlayersText;

  @NonNull
  public final TextView maxPlayersLabel;

  @NonNull
  public final DrawableTextView passwordText;

  @NonNull
  public final TextView passwordLabel;

  @NonNull
  public final DrawableTextView roomIdText;

  @NonNull
  public final DrawableTextView roomNameText;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final DrawableTextView welcomeText;

  @NonNull
  public final TextView welcomeLabel;

  @NonNull
  public final ConstraintLayout changeGameLayout;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final View contentView;

  @NonNull
  public final ConstraintLayout gameLayout;

  @NonNull
  public final View gameArrowView;

  @NonNull
  public final ConstraintLayout lockLayout;

  /**
   * Typed as android.widget.Switch, so the view with ID v_lock_switch must be that class or a
   * subclass for bind to succeed.
   */
  @NonNull
  public final Switch lockSwitch;

  @NonNull
  public final ConstraintLayout maxPlayersLayout;

  @NonNull
  public final View navigationView;

  @NonNull
  public final ConstraintLayout passwordLayout;

  @NonNull
  public final ConstraintLayout roomInfoLayout;

  @NonNull
  public final LinearLayout roomManagerLayout;

  /**
   * Found by ID v_root; findViewById also matches rootView itself, so if the root carries that ID
   * this field and rootView refer to the same view.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout welcomeLayout;

  /**
   * Private, so bind is the only way to build an instance; many neighbouring parameters share a
   * type, so swapping two of them here or in bind's call still compiles and silently binds the
   * wrong views.
   */
  private DialogVoiceRoomDeitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView gameImage, @NonNull ShapeableImageView roomImage,
      @NonNull TextView gameText, @NonNull TextView gameLabel, @NonNull TextView lockText,
      @NonNull DrawableTextView maxPlayersText, @NonNull TextView maxPlayersLabel,
      @NonNull DrawableTextView passwordText, @NonNull TextView passwordLabel,
      @NonNull DrawableTextView roomIdText, @NonNull DrawableTextView roomNameText,
      @NonNull TextView tipText, @NonNull TextView titleText, @NonNull DrawableTextView welcomeText,
      @NonNull TextView welcomeLabel, @NonNull ConstraintLayout changeGameLayout,
      @NonNull ImageView closeImage, @NonNull View contentView,
      @NonNull ConstraintLayout gameLayout, @NonNull View gameArrowView,
      @NonNull ConstraintLayout lockLayout, @NonNull Switch lockSwitch,
      @NonNull ConstraintLayout maxPlayersLayout, @NonNull View navigationView,
      @NonNull ConstraintLayout passwordLayout, @NonNull ConstraintLayout roomInfoLayout,
      @NonNull LinearLayout roomManagerLayout, @NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout welcomeLayout) {
    this.rootView = rootView;
    this.gameImage = gameImage;
    this.roomImage = roomImage;
    this.gameText = gameText;
    this.gameLabel = gameLabel;
    this.lockText = lockText;
    this.maxPlayersText = maxPlayersText;
    this.maxPlayersLabel = maxPlayersLabel;
    this.passwordText = passwordText;
    this.passwordLabel = passwordLabel;
    this.roomIdText = roomIdText;
    this.roomNameText = roomNameText;
    this.tipText = tipText;
    this.titleText = titleText;
    this.welcomeText = welcomeText;
    this.welcomeLabel = welcomeLabel;
    this.changeGameLayout = changeGameLayout;
    this.closeImage = closeImage;
    this.contentView = contentView;
    this.gameLayout = gameLayout;
    this.gameArrowView = gameArrowView;
    this.lockLayout = lockLayout;
    this.lockSwitch = lockSwitch;
    this.maxPlayersLayout = maxPlayersLayout;
    this.navigationView = navigationView;
    this.passwordLayout = passwordLayout;
    this.roomInfoLayout = roomInfoLayout;
    this.roomManagerLayout = roomManagerLayout;
    this.rootLayout = rootLayout;
    this.welcomeLayout = welcomeLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceRoomDeitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoiceRoomDeitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_voice_room_deit, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then be non-null or this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceRoomDeitBinding bind(@NonNull View rootView) {
    // Each lookup first records the view's name, which is reported if that view is missing.
    String missingName;
    // Any break here skips the remaining lookups and the constructor call and lands on the throw
    // after the block, so the only normal exit is the return at the end.
    missingId: {
      missingName = "ivGame";
      ShapeableImageView gameImage = rootView.findViewById(R.id.iv_game);
      if (gameImage == null) {
        break missingId;
      }

      missingName = "ivRoom";
      ShapeableImageView roomImage = rootView.findViewById(R.id.iv_room);
      if (roomImage == null) {
        break missingId;
      }

      missingName = "tvGame";
      TextView gameText = rootView.findViewById(R.id.tv_game);
      if (gameText == null) {
        break missingId;
      }

      missingName = "tvGameLabel";
      TextView gameLabel = rootView.findViewById(R.id.tv_game_label);
      if (gameLabel == null) {
        break missingId;
      }

      // Trace: if the layout lacks tv_lock, the five lookups before this one succeed, missingName
      // becomes "tvLock", and the null check breaks out at once.
      missingName = "tvLock";
      TextView lockText = rootView.findViewById(R.id.tv_lock);
      if (lockText == null) {
        break missingId;
      }

      missingName = "tvMaxPlayers";
      DrawableTextView maxPlayersText = rootView.findViewById(R.id.tv_max_players);
      if (maxPlayersText == null) {
        break missingId;
      }

      missingName = "tvMaxPlayersLabel";
      TextView maxPlayersLabel = rootView.findViewById(R.id.tv_max_players_label);
      if (maxPlayersLabel == null) {
        break missingId;
      }

      missingName = "tvPassword";
      DrawableTextView passwordText = rootView.findViewById(R.id.tv_password);
      if (passwordText == null) {
        break missingId;
      }

      missingName = "tvPasswordLabel";
      TextView passwordLabel = rootView.findViewById(R.id.tv_password_label);
      if (passwordLabel == null) {
        break missingId;
      }

      missingName = "tvRoomId";
      DrawableTextView roomIdText = rootView.findViewById(R.id.tv_room_id);
      if (roomIdText == null) {
        break missingId;
      }

      missingName = "tvRoomName";
      DrawableTextView roomNameText = rootView.findViewById(R.id.tv_room_name);
      if (roomNameText == null) {
        break missingId;
      }

      missingName = "tvTip";
      TextView tipText = rootView.findViewById(R.id.tv_tip);
      if (tipText == null) {
        break missingId;
      }

      missingName = "tvTitle";
      TextView titleText = rootView.findViewById(R.id.tv_title);
      if (titleText == null) {
        break missingId;
      }

      missingName = "tvWelcome";
      DrawableTextView welcomeText = rootView.findViewById(R.id.tv_welcome);
      if (welcomeText == null) {
        break missingId;
      }

      missingName = "tvWelcomeLabel";
      TextView welcomeLabel = rootView.findViewById(R.id.tv_welcome_label);
      if (welcomeLabel == null) {
        break missingId;
      }

      missingName = "vChangeGame";
      ConstraintLayout changeGameLayout = rootView.findViewById(R.id.v_change_game);
      if (changeGameLayout == null) {
        break missingId;
      }

      missingName = "vClose";
      ImageView closeImage = rootView.findViewById(R.id.v_close);
      if (closeImage == null) {
        break missingId;
      }

      missingName = "vContent";
      View contentView = rootView.findViewById(R.id.v_content);
      if (contentView == null) {
        break missingId;
      }

      missingName = "vGame";
      ConstraintLayout gameLayout = rootView.findViewById(R.id.v_game);
      if (gameLayout == null) {
        break missingId;
      }

      missingName = "vGameArrow";
      View gameArrowView = rootView.findViewById(R.id.v_game_arrow);
      if (gameArrowView == null) {
        break missingId;
      }

      missingName = "vLock";
      ConstraintLayout lockLayout = rootView.findViewById(R.id.v_lock);
      if (lockLayout == null) {
        break missingId;
      }

      missingName = "vLockSwitch";
      Switch lockSwitch = rootView.findViewById(R.id.v_lock_switch);
      if (lockSwitch == null) {
        break missingId;
      }

      missingName = "vMaxPlayers";
      ConstraintLayout maxPlayersLayout = rootView.findViewById(R.id.v_max_players);
      if (maxPlayersLayout == null) {
        break missingId;
      }

      missingName = "vNavigation";
      View navigationView = rootView.findViewById(R.id.v_navigation);
      if (navigationView == null) {
        break missingId;
      }

      missingName = "vPassword";
      ConstraintLayout passwordLayout = rootView.findViewById(R.id.v_password);
      if (passwordLayout == null) {
        break missingId;
      }

      missingName = "vRoomInfo";
      ConstraintLayout roomInfoLayout = rootView.findViewById(R.id.v_room_info);
      if (roomInfoLayout == null) {
        break missingId;
      }

      missingName = "vRoomManager";
      LinearLayout roomManagerLayout = rootView.findViewById(R.id.v_room_manager);
      if (roomManagerLayout == null) {
        break missingId;
      }

      missingName = "vRoot";
      ConstraintLayout rootLayout = rootView.findViewById(R.id.v_root);
      if (rootLayout == null) {
        break missingId;
      }

      missingName = "vWelcome";
      ConstraintLayout welcomeLayout = rootView.findViewById(R.id.v_welcome);
      if (welcomeLayout == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed, and throws ClassCastException if the root
      // view is not a ConstraintLayout.
      return new DialogVoiceRoomDeitBinding((ConstraintLayout) rootView, gameImage, roomImage,
          gameText, gameLabel, lockText, maxPlayersText, maxPlayersLabel, passwordText,
          passwordLabel, roomIdText, roomNameText, tipText, titleText, welcomeText, welcomeLabel,
          changeGameLayout, closeImage, contentView, gameLayout, gameArrowView, lockLayout,
          lockSwitch, maxPlayersLayout, navigationView, passwordLayout, roomInfoLayout,
          roomManagerLayout, rootLayout, welcomeLayout);
    }
    // Carries the last name recorded before the failing lookup, such as "Missing required view
    // with ID: tvLock"; this is the recorded string, not the field name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
