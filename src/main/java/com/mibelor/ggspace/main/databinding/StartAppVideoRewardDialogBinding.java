/*
 * Binds the video-reward dialog layout: a LinearLayout root with two button TextViews, a close
 * ImageView, and content and title texts. Both inflate overloads build the view tree and pass it
 * to bind. bind looks up the five children by id in declaration order and breaks out at the first
 * one missing. It then either builds the binding from the root and all five views, or throws a
 * NullPointerException naming the absent id.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;


public final class StartAppVideoRewardDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnVip;

  @NonNull
  public final TextView btnWatch;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  public StartAppVideoRewardDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView btnVip,
      @NonNull TextView btnWatch, @NonNull ImageView ivClose, @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnVip = btnVip;
    this.btnWatch = btnWatch;
    this.ivClose = ivClose;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartAppVideoRewardDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout parameters from a
    // parent and must be added to a container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartAppVideoRewardDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards; with attachToParent
    // true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.start_app_video_reward_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartAppVideoRewardDialogBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so the error can name a missing one.
    int id;
    missingId: {
      // id is overwritten before each lookup. For example, if btn_vip and btn_watch are found but
      // iv_close is not, the break leaves id equal to iv_close, and only that view is reported.
      id = R.id.btn_vip;
      TextView btnVip = ViewBindings.findChildViewById(rootView, id);
      if (btnVip == null) {
        break missingId;
      }

      id = R.id.btn_watch;
      TextView btnWatch = ViewBindings.findChildViewById(rootView, id);
      if (btnWatch == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new StartAppVideoRewardDialogBinding((LinearLayout) rootView, btnVip, btnWatch, ivClose,
          tvContent, tvTitle);
    }
    // getResourceName turns the numeric id back into its resource name, so the message shows which
    // view is missing instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
