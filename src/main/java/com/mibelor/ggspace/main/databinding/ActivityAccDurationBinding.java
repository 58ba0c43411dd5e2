package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mibelor.ggspace.main.R;

public final class ActivityAccDurationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView validUntilView;

  private ActivityAccDurationBinding(@NonNull LinearLayout rootView, @NonNull ImageView backView, @NonNull RecyclerView recyclerView, @NonNull TextView validUntilView) {
    this.rootView = rootView;
    this.backView = backView;
    this.recyclerView = recyclerView;
    this.validUntilView = validUntilView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccDurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccDurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_acc_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccDurationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_view;
      ImageView backView = ViewBindings.findChildViewById(rootView, id);
      if (backView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.valid_until_view;
      TextView validUntilView = ViewBindings.findChildViewById(rootView, id);
      if (validUntilView == null) {
        break missingId;
      }

      return new ActivityAccDurationBinding((LinearLayout) rootView, backView, recyclerView, validUntilView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
