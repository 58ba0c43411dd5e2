/*
 * Binds the views of the activity_planet_classify_detail layout to typed public fields, so callers
 * reach them without their own lookups. Either inflate overload builds the layout and passes its
 * root to bind. bind looks up nine child views by ID in field order and passes them, with the root
 * cast to LinearLayout, to the private constructor. If any lookup returns null, bind stops there
 * and throws a NullPointerException that names the first missing view, so a returned binding has
 * every field set. getRoot returns the root LinearLayout that bind received.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.DrawableTextView;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ActivityPlanetClassifyDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView ivPlanet;

  @NonNull
  public final VideoRecyclerView rvContent;

  @NonNull
  public final TextView tvPlanetDesc;

  @NonNull
  public final TextView tvPlanetName;

  @NonNull
  public final DrawableTextView tvSort;

  @NonNull
  public final TextView vLookPlanet;

  @NonNull
  public final SwipeRefreshLayout vRefresh;

  @NonNull
  public final ConstraintLayout vSort;

  @NonNull
  public final ToolbarView vToolbar;

  private ActivityPlanetClassifyDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView ivPlanet, @NonNull VideoRecyclerView rvContent,
      @NonNull TextView tvPlanetDesc, @NonNull TextView tvPlanetName,
      @NonNull DrawableTextView tvSort, @NonNull TextView vLookPlanet,
      @NonNull SwipeRefreshLayout vRefresh, @NonNull ConstraintLayout vSort,
      @NonNull ToolbarView vToolbar) {
    this.rootView = rootView;
    this.ivPlanet = ivPlanet;
    this.rvContent = rvContent;
    this.tvPlanetDesc = tvPlanetDesc;
    this.tvPlanetName = tvPlanetName;
    this.tvSort = tvSort;
    this.vLookPlanet = vLookPlanet;
    this.vRefresh = vRefresh;
    this.vSort = vSort;
    this.vToolbar = vToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlanetClassifyDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlanetClassifyDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachment so that inflate returns the layout's own root rather than the
    // parent; when attachToParent is true, the root is added by hand afterwards, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_planet_classify_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlanetClassifyDetailBinding bind(@NonNull View rootView) {
    // Each lookup first records the name reported if that view is missing.
    String missingId;
    // Every lookup searches the whole tree under rootView, so a view with a matching ID nested at
    // any depth satisfies it, not only a direct child.
    missingId: {
      missingId = "ivPlanet";
      ShapeableImageView ivPlanet = rootView.findViewById(R.id.iv_planet);
      if (ivPlanet == null) {
        break missingId;
      }

      missingId = "rvContent";
      VideoRecyclerView rvContent = rootView.findViewById(R.id.rv_content);
      if (rvContent == null) {
        break missingId;
      }

      missingId = "tvPlanetDesc";
      TextView tvPlanetDesc = rootView.findViewById(R.id.tv_planet_desc);
      if (tvPlanetDesc == null) {
        break missingId;
      }

      missingId = "tvPlanetName";
      TextView tvPlanetName = rootView.findViewById(R.id.tv_planet_name);
      if (tvPlanetName == null) {
        break missingId;
      }

      missingId = "tvSort";
      DrawableTextView tvSort = rootView.findViewById(R.id.tv_sort);
      if (tvSort == null) {
        break missingId;
      }

      missingId = "vLookPlanet";
      TextView vLookPlanet = rootView.findViewById(R.id.v_look_planet);
      if (vLookPlanet == null) {
        break missingId;
      }

      missingId = "vRefresh";
      SwipeRefreshLayout vRefresh = rootView.findViewById(R.id.v_refresh);
      if (vRefresh == null) {
        break missingId;
      }

      missingId = "vSort";
      ConstraintLayout vSort = rootView.findViewById(R.id.v_sort);
      if (vSort == null) {
        break missingId;
      }

      missingId = "vToolbar";
      ToolbarView vToolbar = rootView.findViewById(R.id.v_toolbar);
      if (vToolbar == null) {
        break missingId;
      }

      // The cast needs the given view to be a LinearLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new ActivityPlanetClassifyDetailBinding((LinearLayout) rootView, ivPlanet, rvContent,
          tvPlanetDesc, tvPlanetName, tvSort, vLookPlanet, vRefresh, vSort, vToolbar);
    }
    // Reached only through a break; for example, if v_refresh is absent while the six views before
    // it were found, missingId holds "vRefresh" and the message ends with that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
