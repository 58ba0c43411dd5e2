/*
 * Binds the bubble_common_operate layout. inflate builds the tree and passes it to bind, which
 * requires a RecyclerView with id rv_operate and wraps it together with the FrameLayout root. Only
 * bind calls the private constructor, so a returned binding always holds both views. If rv_operate
 * is missing, bind throws a NullPointerException naming rvOperate.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import android.widget.FrameLayout;

/**
 * A view binding for {@code R.layout.bubble_common_operate.xml}
 */
public final class BubbleCommonOperateBinding implements ViewBinding {
  private final FrameLayout bubbleRoot;

  public final RecyclerView rvOperate;

  private BubbleCommonOperateBinding(@NonNull FrameLayout bubbleRoot,
      @NonNull RecyclerView rvOperate) {
    this.bubbleRoot = bubbleRoot;
    this.rvOperate = rvOperate;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getBubbleRoot();
  }

  @NonNull
  public FrameLayout getBubbleRoot() {
    return bubbleRoot;
  }

  @NonNull
  public static BubbleCommonOperateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BubbleCommonOperateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached but against parent, so the root's layout params can be resolved. parent
    // must be non-null when attachToParent is true, since addView is called on it directly.
    View root = inflater.inflate(R.layout.bubble_common_operate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BubbleCommonOperateBinding bind(@NonNull View rootView) {
    RecyclerView rvOperate = rootView.findViewById(R.id.rv_operate);
    if (rvOperate == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("rvOperate"));
    }
    // rootView must be a FrameLayout, otherwise this cast throws ClassCastException.
    return new BubbleCommonOperateBinding((FrameLayout) rootView, rvOperate);
  }
}
