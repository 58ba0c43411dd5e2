/*
 * Wraps the inflated fragment_web_view layout, looking up its progress image, progress bar
 * container, refresh layout and web view once so callers reach them as final fields. Callers
 * either call inflate, which inflates and then hands the new tree to bind, or call bind directly
 * on an existing tree. Either way, bind fails fast if any of the four children is absent.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.NestedScrollWebView;
import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout;

public final class FragmentWebViewBinding implements ViewBinding {
  @NonNull
  private final FixMLSwipeRefreshLayout rootView;

  @NonNull
  public final ImageView progressImage;

  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final FixMLSwipeRefreshLayout refreshLayout;

  @NonNull
  public final NestedScrollWebView webView;

  private FragmentWebViewBinding(@NonNull FixMLSwipeRefreshLayout rootView,
      @NonNull ImageView progressImage, @NonNull LinearLayout progressBar,
      @NonNull FixMLSwipeRefreshLayout refreshLayout, @NonNull NestedScrollWebView webView) {
    this.rootView = rootView;
    this.progressImage = progressImage;
    this.progressBar = progressBar;
    this.refreshLayout = refreshLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FixMLSwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then adding the view by hand keeps root as the
    // inflated view rather than the parent, which is the tree bind must search. A null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View rootView) {
    // Name of the first required child view that could not be found
    String missingId;
    // Each failed lookup records its name and breaks out to the throw, so later lookups are
    // skipped; if iv_progress is absent, the message ends in ivProgress.
    missingId: {
      ImageView progressImage = rootView.findViewById(R.id.iv_progress);
      if (progressImage == null) {
        missingId = "ivProgress";
        break missingId;
      }

      LinearLayout progressBar = rootView.findViewById(R.id.progress_bar);
      if (progressBar == null) {
        missingId = "progressBar";
        break missingId;
      }

      FixMLSwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.v_refresh);
      if (refreshLayout == null) {
        missingId = "vRefresh";
        break missingId;
      }

      NestedScrollWebView webView = rootView.findViewById(R.id.webView);
      if (webView == null) {
        missingId = "webView";
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FixMLSwipeRefreshLayout.
      return new FragmentWebViewBinding((FixMLSwipeRefreshLayout) rootView, progressImage,
          progressBar, refreshLayout, webView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
