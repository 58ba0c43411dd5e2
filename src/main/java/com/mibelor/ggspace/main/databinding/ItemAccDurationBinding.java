/*
 * Binds the three text views of the acc-duration item layout under a LinearLayout root. inflate
 * creates the view tree and passes it to bind. bind looks up each child by id in a fixed order and
 * stops at the first that is missing. On success it returns a binding holding the root and the
 * three views; otherwise it throws with the missing id's resource name.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;


public final class ItemAccDurationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView durationView;

  @NonNull
  public final TextView timeView;

  @NonNull
  public final TextView titleView;

  public ItemAccDurationBinding(@NonNull LinearLayout rootView, @NonNull TextView durationView,
      @NonNull TextView timeView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.durationView = durationView;
    this.timeView = timeView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAccDurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.item_acc_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAccDurationBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so the error can name a missing one.
    int id;
    missingId: {
      // Lookups run in this order and id is reassigned before each. For example, if tv_duration
      // exists but tv_time does not, the loop breaks with id still set to tv_time, and the message
      // names that view.
      id = R.id.tv_duration;
      TextView durationView = ViewBindings.findChildViewById(rootView, id);
      if (durationView == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root is cast here without being checked, so a root that is not a LinearLayout throws
      // ClassCastException.
      return new ItemAccDurationBinding((LinearLayout) rootView, durationView, timeView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
