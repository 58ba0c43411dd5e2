/*
 * Binds the view_login_google_account_tips layout to typed fields for its four required children:
 * a close image, two text views and a DrawableTextView title. inflate adds the layout's views
 * straight into a caller-supplied parent and then binds that parent, so the parent itself becomes
 * the root. bind finds each child by ID in order and throws, naming the first one that is missing.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.DrawableTextView;

public final class ViewLoginGoogleAccountTipsBinding implements ViewBinding {
  @NonNull
  public final View root;

  @NonNull
  public final ImageView ivLoginGoogleAccountClose;

  @NonNull
  public final TextView tvLoginGoogleAccount;

  @NonNull
  public final TextView tvLoginGoogleAccountDesc;

  @NonNull
  public final DrawableTextView tvLoginGoogleAccountTitle;

  public ViewLoginGoogleAccountTipsBinding(@NonNull View rootView,
      @NonNull ImageView ivLoginGoogleAccountClose, @NonNull TextView tvLoginGoogleAccount,
      @NonNull TextView tvLoginGoogleAccountDesc,
      @NonNull DrawableTextView tvLoginGoogleAccountTitle) {
    this.root = rootView;
    this.ivLoginGoogleAccountClose = ivLoginGoogleAccountClose;
    this.tvLoginGoogleAccount = tvLoginGoogleAccount;
    this.tvLoginGoogleAccountDesc = tvLoginGoogleAccountDesc;
    this.tvLoginGoogleAccountTitle = tvLoginGoogleAccountTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static ViewLoginGoogleAccountTipsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here with
    // an explicit exception before any inflating happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to the non-null parent, so the new views become its
    // children, and the search in bind starts from the parent.
    inflater.inflate(R.layout.view_login_google_account_tips, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewLoginGoogleAccountTipsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Setting id before each search lets the code after the block report which view was absent.
      // With the close icon present but tv_login_google_account absent, the exception names
      // tv_login_google_account.
      id = R.id.iv_login_google_account_close;
      ImageView ivLoginGoogleAccountClose = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginGoogleAccountClose == null) {
        break missingId;
      }

      id = R.id.tv_login_google_account;
      TextView tvLoginGoogleAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginGoogleAccount == null) {
        break missingId;
      }

      id = R.id.tv_login_google_account_desc;
      TextView tvLoginGoogleAccountDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginGoogleAccountDesc == null) {
        break missingId;
      }

      id = R.id.tv_login_google_account_title;
      DrawableTextView tvLoginGoogleAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginGoogleAccountTitle == null) {
        break missingId;
      }

      // No cast is applied to the root, so bind accepts any View that contains the four children.
      return new ViewLoginGoogleAccountTipsBinding(rootView, ivLoginGoogleAccountClose,
          tvLoginGoogleAccount, tvLoginGoogleAccountDesc, tvLoginGoogleAccountTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
