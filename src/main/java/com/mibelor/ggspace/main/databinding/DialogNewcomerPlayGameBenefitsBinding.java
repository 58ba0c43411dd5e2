/*
 * Binds the views of the dialog_newcomer_play_game_benefits layout to typed final fields, so
 * callers reach them without repeated lookups. inflate builds the layout detached, adds it to the
 * parent if asked, then hands the root to bind. bind looks up each required child by ID in a fixed
 * order and builds the binding only when all thirteen are found. The first absent view stops the
 * lookup, and its resource name goes into a NullPointerException. So a layout edit that drops or
 * renames any of these IDs fails at bind time rather than later.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.ui.view.CountDownTextView;

public final class DialogNewcomerPlayGameBenefitsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar pbPlayGame;

  @NonNull
  public final TextView tvBenefitTip;

  @NonNull
  public final CountDownTextView tvCountdown;

  @NonNull
  public final TextView tvPlaySixtyMinutes;

  @NonNull
  public final TextView tvPlayTenMinutes;

  @NonNull
  public final TextView tvPlayThirtyMinutes;

  @NonNull
  public final TextView tvPlayTimes;

  @NonNull
  public final TextView tvReceive;

  @NonNull
  public final TextView tvSixtyMinutes;

  @NonNull
  public final TextView tvTenMinutes;

  @NonNull
  public final TextView tvThirtyMinutes;

  @NonNull
  public final TextView tvTip;

  /**
   * Typed as ImageView, so bind requires the view found under R.id.tv_title to be an ImageView or
   * a subclass.
   */
  @NonNull
  public final ImageView tvTitle;

  /**
   * Stores the views exactly as given, with no lookups or null checks; bind is the path that finds
   * them all under one root.
   */
  public DialogNewcomerPlayGameBenefitsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar pbPlayGame, @NonNull TextView tvBenefitTip,
      @NonNull CountDownTextView tvCountdown, @NonNull TextView tvPlaySixtyMinutes,
      @NonNull TextView tvPlayTenMinutes, @NonNull TextView tvPlayThirtyMinutes,
      @NonNull TextView tvPlayTimes, @NonNull TextView tvReceive,
      @NonNull TextView tvSixtyMinutes, @NonNull TextView tvTenMinutes,
      @NonNull TextView tvThirtyMinutes, @NonNull TextView tvTip, @NonNull ImageView tvTitle) {
    this.rootView = rootView;
    this.pbPlayGame = pbPlayGame;
    this.tvBenefitTip = tvBenefitTip;
    this.tvCountdown = tvCountdown;
    this.tvPlaySixtyMinutes = tvPlaySixtyMinutes;
    this.tvPlayTenMinutes = tvPlayTenMinutes;
    this.tvPlayThirtyMinutes = tvPlayThirtyMinutes;
    this.tvPlayTimes = tvPlayTimes;
    this.tvReceive = tvReceive;
    this.tvSixtyMinutes = tvSixtyMinutes;
    this.tvTenMinutes = tvTenMinutes;
    this.tvThirtyMinutes = tvThirtyMinutes;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewcomerPlayGameBenefitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes resolve against it, but attachment is
    // always deferred to the explicit addView below.
    View root = inflater.inflate(R.layout.dialog_newcomer_play_game_benefits, parent, false);
    // When attachToParent is true, parent must be non-null despite @Nullable, because addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewcomerPlayGameBenefitsBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so the error path after the labeled block knows
    // which view was absent.
    int id;
    // Each break skips the return and lands on the error path below; reaching the return means
    // every lookup succeeded.
    missingId: {
      id = R.id.pb_play_game;
      ProgressBar pbPlayGame = ViewBindings.findChildViewById(rootView, id);
      if (pbPlayGame == null) {
        break missingId;
      }

      id = R.id.tv_benefit_tip;
      TextView tvBenefitTip = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefitTip == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      // The layout must declare this view as CountDownTextView or a subclass. Any other type
      // throws ClassCastException at this assignment.
      CountDownTextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tv_play_sixty_minutes;
      TextView tvPlaySixtyMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaySixtyMinutes == null) {
        break missingId;
      }

      id = R.id.tv_play_ten_minutes;
      TextView tvPlayTenMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayTenMinutes == null) {
        break missingId;
      }

      id = R.id.tv_play_thirty_minutes;
      TextView tvPlayThirtyMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayThirtyMinutes == null) {
        break missingId;
      }

      // Example: if tv_play_times is absent, the six lookups before it succeed, id is left at
      // R.id.tv_play_times, and the exception names that resource.
      id = R.id.tv_play_times;
      TextView tvPlayTimes = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayTimes == null) {
        break missingId;
      }

      id = R.id.tv_receive;
      TextView tvReceive = ViewBindings.findChildViewById(rootView, id);
      if (tvReceive == null) {
        break missingId;
      }

      id = R.id.tv_sixty_minutes;
      TextView tvSixtyMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvSixtyMinutes == null) {
        break missingId;
      }

      id = R.id.tv_ten_minutes;
      TextView tvTenMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvTenMinutes == null) {
        break missingId;
      }

      id = R.id.tv_thirty_minutes;
      TextView tvThirtyMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvThirtyMinutes == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      ImageView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so a root view of any other type throws
      // ClassCastException here.
      return new DialogNewcomerPlayGameBenefitsBinding((ConstraintLayout) rootView, pbPlayGame,
          tvBenefitTip, tvCountdown, tvPlaySixtyMinutes, tvPlayTenMinutes, tvPlayThirtyMinutes,
          tvPlayTimes, tvReceive, tvSixtyMinutes, tvTenMinutes, tvThirtyMinutes, tvTip, tvTitle);
    }
    // getResourceName turns the numeric ID back into its package:type/name form for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
