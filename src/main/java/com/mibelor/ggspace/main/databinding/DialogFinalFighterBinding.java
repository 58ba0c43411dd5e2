/*
 * Binds the views of the dialog_final_fighter layout to typed fields, so callers reach them
 * without repeated lookups. Callers either use one of the two inflate methods, which pass the new
 * root to bind, or pass an already inflated root to bind directly. bind looks up all thirteen
 * child views by resource ID in a fixed order. It builds the binding only when every lookup
 * returns a view, and otherwise throws. All fields are final, so a binding keeps the views it was
 * built with.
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
import com.galtenor.kxqp.community.widgets.DrawableTextView;
import com.google.android.material.imageview.ShapeableImageView;

public final class DialogFinalFighterBinding implements ViewBinding {
  /**
   * Root returned by getRoot. bind fills it by casting the view it was given, so the layout's root
   * must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up under R.id.iv_finish_screenshot. A missing view is reported as ivFinishScreenshot,
   * not by this field name.
   */
  @NonNull
  public final ShapeableImageView finishScreenshot;

  @NonNull
  public final ShapeableImageView teamScreenshot;

  /**
   * Each TextView field is found under its tv_-prefixed ID. For example, confirm comes from
   * R.id.tv_confirm and is reported as tvConfirm if absent.
   */
  @NonNull
  public final TextView confirm;

  @NonNull
  public final TextView finished;

  @NonNull
  public final TextView screenshot;

  @NonNull
  public final TextView screenshotTip;

  @NonNull
  public final TextView tip;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView unfinished;

  /**
   * Custom DrawableTextView found under R.id.v_add_finish_screenshot; its sibling below uses
   * R.id.v_add_team_screenshot.
   */
  @NonNull
  public final DrawableTextView vAddFinishScreenshot;

  @NonNull
  public final DrawableTextView vAddTeamScreenshot;

  /**
   * Container found inside the root view under R.id.v_finish_screenshot.
   */
  @NonNull
  public final ConstraintLayout vFinishScreenshot;

  @NonNull
  public final ConstraintLayout vTeamScreenshot;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private DialogFinalFighterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView finishScreenshot, @NonNull ShapeableImageView teamScreenshot,
      @NonNull TextView confirm, @NonNull TextView finished, @NonNull TextView screenshot,
      @NonNull TextView screenshotTip, @NonNull TextView tip, @NonNull TextView title,
      @NonNull TextView unfinished, @NonNull DrawableTextView vAddFinishScreenshot,
      @NonNull DrawableTextView vAddTeamScreenshot, @NonNull ConstraintLayout vFinishScreenshot,
      @NonNull ConstraintLayout vTeamScreenshot) {
    this.rootView = rootView;
    this.finishScreenshot = finishScreenshot;
    this.teamScreenshot = teamScreenshot;
    this.confirm = confirm;
    this.finished = finished;
    this.screenshot = screenshot;
    this.screenshotTip = screenshotTip;
    this.tip = tip;
    this.title = title;
    this.unfinished = unfinished;
    this.vAddFinishScreenshot = vAddFinishScreenshot;
    this.vAddTeamScreenshot = vAddTeamScreenshot;
    this.vFinishScreenshot = vFinishScreenshot;
    this.vTeamScreenshot = vTeamScreenshot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from XML are not applied until the
   * caller adds it to a container.
   */
  @NonNull
  public static DialogFinalFighterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFinalFighterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the root itself is returned and can be added
    // explicitly below. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_final_fighter, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFinalFighterBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the name of the first view that is missing.
    int id;
    // Set just before each break, so the throw below names the view whose lookup failed.
    String missingId;
    missingId: {
      id = R.id.iv_finish_screenshot;
      ShapeableImageView finishScreenshot = rootView.findViewById(id);
      if (finishScreenshot == null) {
        missingId = "ivFinishScreenshot";
        break missingId;
      }

      id = R.id.iv_team_screenshot;
      ShapeableImageView teamScreenshot = rootView.findViewById(id);
      if (teamScreenshot == null) {
        missingId = "ivTeamScreenshot";
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView confirm = rootView.findViewById(id);
      if (confirm == null) {
        missingId = "tvConfirm";
        break missingId;
      }

      id = R.id.tv_finished;
      TextView finished = rootView.findViewById(id);
      if (finished == null) {
        missingId = "tvFinished";
        break missingId;
      }

      id = R.id.tv_screenshot;
      TextView screenshot = rootView.findViewById(id);
      if (screenshot == null) {
        missingId = "tvScreenshot";
        break missingId;
      }

      id = R.id.tv_screenshot_tip;
      TextView screenshotTip = rootView.findViewById(id);
      if (screenshotTip == null) {
        missingId = "tvScreenshotTip";
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tip = rootView.findViewById(id);
      if (tip == null) {
        missingId = "tvTip";
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        missingId = "tvTitle";
        break missingId;
      }

      id = R.id.tv_unfinished;
      TextView unfinished = rootView.findViewById(id);
      if (unfinished == null) {
        missingId = "tvUnfinished";
        break missingId;
      }

      id = R.id.v_add_finish_screenshot;
      DrawableTextView vAddFinishScreenshot = rootView.findViewById(id);
      if (vAddFinishScreenshot == null) {
        missingId = "vAddFinishScreenshot";
        break missingId;
      }

      id = R.id.v_add_team_screenshot;
      DrawableTextView vAddTeamScreenshot = rootView.findViewById(id);
      if (vAddTeamScreenshot == null) {
        missingId = "vAddTeamScreenshot";
        break missingId;
      }

      id = R.id.v_finish_screenshot;
      ConstraintLayout vFinishScreenshot = rootView.findViewById(id);
      if (vFinishScreenshot == null) {
        missingId = "vFinishScreenshot";
        break missingId;
      }

      id = R.id.v_team_screenshot;
      ConstraintLayout vTeamScreenshot = rootView.findViewById(id);
      if (vTeamScreenshot == null) {
        missingId = "vTeamScreenshot";
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new DialogFinalFighterBinding((ConstraintLayout) rootView, finishScreenshot,
          teamScreenshot, confirm, finished, screenshot, screenshotTip, tip, title, unfinished,
          vAddFinishScreenshot, vAddTeamScreenshot, vFinishScreenshot, vTeamScreenshot);
    }
    // Reached only through a break. For example, if tv_tip is absent, the message ends with tvTip
    // and the later lookups never run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
