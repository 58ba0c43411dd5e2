/*
 * Binds the child views of a seat layout: bind looks up eleven required children by ID under a
 * given root and passes them to the private constructor, which stores them in public final fields
 * for direct access. inflate is the other entry point; it inflates the layout into a parent and
 * then calls bind on that parent. Any absent child stops binding with a NullPointerException
 * naming that child, so a returned binding has every field set.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.mibelor.tuivoiceroom.widgets.voice.VoiceView;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * 麦位模块
 */
public final class ViewSeatBinding implements ViewBinding {
  /**
   * The view that bind searched from; after inflate this is the parent passed in, not a view
   * created by the inflation.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ShapeableImageView icon;

  @NonNull
  public final TextView indexText;

  @NonNull
  public final TextView manitoText;

  @NonNull
  public final View manitoView;

  @NonNull
  public final ShapeableImageView muteIcon;

  @NonNull
  public final View muteView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView readyText;

  @NonNull
  public final TextView roleText;

  @NonNull
  public final VoiceView voiceView;

  @NonNull
  public final LinearLayout userLayout;

  /**
   * Parameter order differs from the field order, so bind must pass the views positionally in
   * exactly this sequence: icon, muteIcon, the five text views, then manitoView, muteView,
   * voiceView and userLayout; swapping same-typed views would still compile.
   */
  private ViewSeatBinding(@NonNull View rootView, @NonNull ShapeableImageView icon,
      @NonNull ShapeableImageView muteIcon, @NonNull TextView indexText,
      @NonNull TextView manitoText, @NonNull TextView nameText, @NonNull TextView readyText,
      @NonNull TextView roleText, @NonNull View manitoView, @NonNull View muteView,
      @NonNull VoiceView voiceView, @NonNull LinearLayout userLayout) {
    this.rootView = rootView;
    this.icon = icon;
    this.muteIcon = muteIcon;
    this.indexText = indexText;
    this.manitoText = manitoText;
    this.nameText = nameText;
    this.readyText = readyText;
    this.roleText = roleText;
    this.manitoView = manitoView;
    this.muteView = muteView;
    this.voiceView = voiceView;
    this.userLayout = userLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSeatBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException named parent, before anything is
    // inflated or searched.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, and bind then searches from
    // parent, so getRoot of the result is parent itself; if parent already holds a view with one
    // of the same IDs, findViewById may return that one instead.
    inflater.inflate(R.layout.view_seat, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSeatBinding bind(@NonNull View rootView) {
    // Each lookup records the field name that is reported if the view is missing.
    int id;
    String missingId;
    // Labeled block: the first null lookup breaks out to the throw below with missingId still
    // naming that view, and only full success reaches the return. For example, if iv_icon is found
    // but iv_mute is not, the message ends in ivMute and later lookups are skipped.
    missingId: {
      id = R.id.iv_icon;
      missingId = "ivIcon";
      ShapeableImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_mute;
      missingId = "ivMute";
      ShapeableImageView muteIcon = rootView.findViewById(id);
      if (muteIcon == null) {
        break missingId;
      }

      id = R.id.tv_index;
      missingId = "tvIndex";
      TextView indexText = rootView.findViewById(id);
      if (indexText == null) {
        break missingId;
      }

      id = R.id.tv_manito;
      missingId = "tvManito";
      TextView manitoText = rootView.findViewById(id);
      if (manitoText == null) {
        break missingId;
      }

      id = R.id.tv_name;
      missingId = "tvName";
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tv_ready;
      missingId = "tvReady";
      TextView readyText = rootView.findViewById(id);
      if (readyText == null) {
        break missingId;
      }

      id = R.id.tv_role;
      missingId = "tvRole";
      TextView roleText = rootView.findViewById(id);
      if (roleText == null) {
        break missingId;
      }

      id = R.id.v_manito;
      missingId = "vManito";
      View manitoView = rootView.findViewById(id);
      if (manitoView == null) {
        break missingId;
      }

      id = R.id.v_mute;
      missingId = "vMute";
      View muteView = rootView.findViewById(id);
      if (muteView == null) {
        break missingId;
      }

      id = R.id.v_talk;
      missingId = "vTalk";
      VoiceView voiceView = rootView.findViewById(id);
      if (voiceView == null) {
        break missingId;
      }

      id = R.id.v_user;
      missingId = "vUser";
      LinearLayout userLayout = rootView.findViewById(id);
      if (userLayout == null) {
        break missingId;
      }

      return new ViewSeatBinding(rootView, icon, muteIcon, indexText, manitoText, nameText,
          readyText, roleText, manitoView, muteView, voiceView, userLayout);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
