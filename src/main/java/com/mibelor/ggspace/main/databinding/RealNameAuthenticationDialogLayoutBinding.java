/*
 * Binds the real-name authentication dialog layout: inflate loads the layout resource, then bind
 * finds fourteen child views by ID and stores them with the RelativeLayout root in final fields.
 * The one-argument inflate delegates to the three-argument form, which delegates to bind, so every
 * path builds the instance through bind. The constructor is private, so a binding exists only once
 * all fourteen views were found, and bind throws NullPointerException naming the first absent one
 * otherwise.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;

public final class RealNameAuthenticationDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cancelRealName;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView commitTv;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView errorMsgTv;

  @NonNull
  public final EditText idNumberEt;

  @NonNull
  public final LinearLayout launchGame;

  @NonNull
  public final LinearLayout llPortocol;

  @NonNull
  public final EditText realNameEt;

  @NonNull
  public final LinearLayout realNameVerifyLayout;

  @NonNull
  public final TextView showRealNameVerifyDialog;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView tvConnectWaiter;

  @NonNull
  public final TextView tvRealNameInfo;

  /**
   * Called only from bind after every lookup returned non-null, so each final field is set once
   * and is never null for the binding's lifetime.
   */
  private RealNameAuthenticationDialogLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cancelRealName, @NonNull CheckBox checkBox, @NonNull TextView commitTv,
      @NonNull TextView contentTv, @NonNull TextView errorMsgTv, @NonNull EditText idNumberEt,
      @NonNull LinearLayout launchGame, @NonNull LinearLayout llPortocol,
      @NonNull EditText realNameEt, @NonNull LinearLayout realNameVerifyLayout,
      @NonNull TextView showRealNameVerifyDialog, @NonNull TextView titleTv,
      @NonNull TextView tvConnectWaiter, @NonNull TextView tvRealNameInfo) {
    this.rootView = rootView;
    this.cancelRealName = cancelRealName;
    this.checkBox = checkBox;
    this.commitTv = commitTv;
    this.contentTv = contentTv;
    this.errorMsgTv = errorMsgTv;
    this.idNumberEt = idNumberEt;
    this.launchGame = launchGame;
    this.llPortocol = llPortocol;
    this.realNameEt = realNameEt;
    this.realNameVerifyLayout = realNameVerifyLayout;
    this.showRealNameVerifyDialog = showRealNameVerifyDialog;
    this.titleTv = titleTv;
    this.tvConnectWaiter = tvConnectWaiter;
    this.tvRealNameInfo = tvRealNameInfo;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Delegates to getRootView so both accessors return the same RelativeLayout; the typed one
    // spares callers a cast.
    return getRootView();
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static RealNameAuthenticationDialogLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shorthand for a detached view: with a null parent nothing is attached and the root's layout
    // params are not generated against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RealNameAuthenticationDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot so inflate returns the layout's own root, which bind
    // needs, rather than the parent; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.real_name_authentication_dialog_layout, parent, false);
    // Attaching is done by hand here, so a caller passing true must also pass a non-null parent or
    // parent.addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RealNameAuthenticationDialogLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records the name of the view it needs, reported if that view is missing.
    String missingId;
    // Any failed lookup breaks out of this labeled block past the return and lands on the throw,
    // with missingId naming that view; for example a missing check_box ends the message with
    // checkBox and skips the later lookups.
    missingId: {
      missingId = "cancelRealName";
      TextView cancelRealName = rootView.findViewById(R.id.cancel_real_name);
      if (cancelRealName == null) {
        break missingId;
      }

      missingId = "checkBox";
      CheckBox checkBox = rootView.findViewById(R.id.check_box);
      if (checkBox == null) {
        break missingId;
      }

      missingId = "commitTv";
      TextView commitTv = rootView.findViewById(R.id.commit_tv);
      if (commitTv == null) {
        break missingId;
      }

      missingId = "contentTv";
      TextView contentTv = rootView.findViewById(R.id.content_tv);
      if (contentTv == null) {
        break missingId;
      }

      missingId = "errorMsgTv";
      TextView errorMsgTv = rootView.findViewById(R.id.error_msg_tv);
      if (errorMsgTv == null) {
        break missingId;
      }

      missingId = "idNumberEt";
      EditText idNumberEt = rootView.findViewById(R.id.id_number_et);
      if (idNumberEt == null) {
        break missingId;
      }

      missingId = "launchGame";
      LinearLayout launchGame = rootView.findViewById(R.id.launch_game);
      if (launchGame == null) {
        break missingId;
      }

      missingId = "llPortocol";
      LinearLayout llPortocol = rootView.findViewById(R.id.ll_portocol);
      if (llPortocol == null) {
        break missingId;
      }

      missingId = "realNameEt";
      EditText realNameEt = rootView.findViewById(R.id.real_name_et);
      if (realNameEt == null) {
        break missingId;
      }

      missingId = "realNameVerifyLayout";
      LinearLayout realNameVerifyLayout = rootView.findViewById(R.id.real_name_verify_layout);
      if (realNameVerifyLayout == null) {
        break missingId;
      }

      missingId = "showRealNameVerifyDialog";
      TextView showRealNameVerifyDialog = rootView.findViewById(R.id.show_real_name_verify_dialog);
      if (showRealNameVerifyDialog == null) {
        break missingId;
      }

      missingId = "titleTv";
      TextView titleTv = rootView.findViewById(R.id.title_tv);
      if (titleTv == null) {
        break missingId;
      }

      missingId = "tvConnectWaiter";
      TextView tvConnectWaiter = rootView.findViewById(R.id.tv_connect_waiter);
      if (tvConnectWaiter == null) {
        break missingId;
      }

      missingId = "tvRealNameInfo";
      TextView tvRealNameInfo = rootView.findViewById(R.id.tv_real_name_info);
      if (tvRealNameInfo == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast needs the layout's root to be a
      // RelativeLayout and throws ClassCastException otherwise.
      return new RealNameAuthenticationDialogLayoutBinding((RelativeLayout) rootView, cancelRealName,
          checkBox, commitTv, contentTv, errorMsgTv, idNumberEt, launchGame, llPortocol, realNameEt,
          realNameVerifyLayout, showRealNameVerifyDialog, titleTv, tvConnectWaiter, tvRealNameInfo);
    }
    // Despite its wording, the message carries the binding field name set before the failed
    // lookup, not the resource ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
