/*
 * Binds the activity_communities layout to typed view references: inflate creates the view tree
 * and passes it to bind, which looks up each required child by id and builds a holder with final
 * fields, or throws when one is absent. The root must be a ConstraintLayout, and callers reach the
 * content list, refresh layout, search widgets and toolbar through the public fields.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.ToolbarView;

public final class ActivityCommunitiesBinding implements ViewBinding {
  /**
   * Root of the view tree, kept private and reached through getRoot or getRootLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView contentList;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final LinearLayout searchBar;

  @NonNull
  public final View searchBackground;

  @NonNull
  public final TextView searchEdit;

  @NonNull
  public final ToolbarView toolbar;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of the fields holds null.
   */
  private ActivityCommunitiesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView contentList, @NonNull TextView cancelText,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull ImageView searchIcon,
      @NonNull LinearLayout searchBar, @NonNull View searchBackground,
      @NonNull TextView searchEdit, @NonNull ToolbarView toolbar) {
    this.rootView = rootView;
    this.contentList = contentList;
    this.cancelText = cancelText;
    this.refreshLayout = refreshLayout;
    this.searchIcon = searchIcon;
    this.searchBar = searchBar;
    this.searchBackground = searchBackground;
    this.searchEdit = searchEdit;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityCommunitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params, but the inflater is always told not to attach; when
   * attachToParent is true the root is added here with addView, which needs a non-null parent or
   * it throws.
   */
  @NonNull
  public static ActivityCommunitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_communities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids in a fixed order, setting missingName before each lookup; the first null leaves
   * the labeled block. Example: if iv_search is found but rv_content is not, the message ends with
   * rvContent and no later id is looked up.
   */
  @NonNull
  public static ActivityCommunitiesBinding bind(@NonNull View rootView) {
    // Name of the first required view that is not found, reported in the exception.
    String missingName;
    missingId: {
      missingName = "ivSearch";
      ImageView searchIcon = rootView.findViewById(R.id.iv_search);
      if (searchIcon == null) {
        break missingId;
      }

      missingName = "rvContent";
      RecyclerView contentList = rootView.findViewById(R.id.rv_content);
      if (contentList == null) {
        break missingId;
      }

      missingName = "tvCancel";
      TextView cancelText = rootView.findViewById(R.id.tv_cancel);
      if (cancelText == null) {
        break missingId;
      }

      missingName = "vRefresh";
      SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.v_refresh);
      if (refreshLayout == null) {
        break missingId;
      }

      missingName = "vSearch";
      LinearLayout searchBar = rootView.findViewById(R.id.v_search);
      if (searchBar == null) {
        break missingId;
      }

      missingName = "vSearchBackground";
      View searchBackground = rootView.findViewById(R.id.v_search_background);
      if (searchBackground == null) {
        break missingId;
      }

      missingName = "vSearchEdit";
      TextView searchEdit = rootView.findViewById(R.id.v_search_edit);
      if (searchEdit == null) {
        break missingId;
      }

      missingName = "vToolbar";
      ToolbarView toolbar = rootView.findViewById(R.id.v_toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout; arguments follow
      // constructor order, not lookup order.
      return new ActivityCommunitiesBinding((ConstraintLayout) rootView, contentList, cancelText,
          refreshLayout, searchIcon, searchBar, searchBackground, searchEdit, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
