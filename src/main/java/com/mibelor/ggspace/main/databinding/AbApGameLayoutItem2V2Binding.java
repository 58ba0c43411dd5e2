/*
 * Wraps the ConstraintLayout root of ab_ap_game_layout_item2_v2. inflate builds the view tree and
 * can attach it to a parent, bind casts an existing root, and the private constructor stores it.
 * getRoot and getRootLayout return that same object.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.mibelor.ggspace.main.R;

/**
 * A view binding representing an XML layout file.
 */
@SuppressWarnings("unused")
public final class AbApGameLayoutItem2V2Binding implements ViewBinding {
  private ConstraintLayout rootLayout;

  /**
   * Get the root view for this binding.
   *
   * @return Root view of this binding.
   */
  @Override
  public View getRoot() {
    return rootLayout;
  }

  public ConstraintLayout getRootLayout() {
    return rootLayout;
  }

  private AbApGameLayoutItem2V2Binding(@NonNull ConstraintLayout rootView) {
    this.rootLayout = rootView;
  }

  @NonNull
  public static AbApGameLayoutItem2V2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AbApGameLayoutItem2V2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching and added by hand afterwards. With attachToParent
    // true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.ab_ap_game_layout_item2_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AbApGameLayoutItem2V2Binding bind(@NonNull View rootView) {
    // Explicit check, because @NonNull is not enforced at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a ConstraintLayout fails here with ClassCastException.
    return new AbApGameLayoutItem2V2Binding((ConstraintLayout) rootView);
  }
}
