/*
 * Binds the children of a room header layout: bind looks up ten required views by ID under the
 * given root, in a fixed order, and hands them to the private constructor, which keeps them in
 * public final fields. The class offers no inflate method, so bind needs a root that already
 * contains the layout. The first absent view aborts with a NullPointerException naming it, so a
 * returned binding has every field set.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.DrawableTextView;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * 房间头部
 */
public final class ViewVoiceRoomHeaderBinding implements ViewBinding {
  /**
   * The root passed to bind; getRoot returns it, and it is the view every lookup in bind searched
   * from.
   */
  @NonNull
  private final View rootView;

  /**
   * Barrier is a ConstraintLayout helper that positions other views against the views it
   * references; bind still requires it, so a layout without R.id.barrier fails to bind.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final DownloadProgressButton downloadButton;

  @NonNull
  public final ShapeableImageView roomImage;

  @NonNull
  public final DrawableTextView gameStatusText;

  @NonNull
  public final TextView roomIdText;

  @NonNull
  public final TextView roomNameText;

  @NonNull
  public final FrameLayout gameStatusLayout;

  @NonNull
  public final ConstraintLayout roomInfoLayout;

  @NonNull
  public final AppCompatImageView roomOperateIcon;

  @NonNull
  public final AppCompatImageView roomShareIcon;

  /**
   * Parameters arrive in the order bind looks the views up, which also matches the field order;
   * bind passes them positionally, so reordering either side silently swaps same-typed views such
   * as roomIdText and roomNameText or the two icons.
   */
  private ViewVoiceRoomHeaderBinding(@NonNull View rootView, @NonNull Barrier barrier,
      @NonNull DownloadProgressButton downloadButton, @NonNull ShapeableImageView roomImage,
      @NonNull DrawableTextView gameStatusText, @NonNull TextView roomIdText,
      @NonNull TextView roomNameText, @NonNull FrameLayout gameStatusLayout,
      @NonNull ConstraintLayout roomInfoLayout, @NonNull AppCompatImageView roomOperateIcon,
      @NonNull AppCompatImageView roomShareIcon) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.downloadButton = downloadButton;
    this.roomImage = roomImage;
    this.gameStatusText = gameStatusText;
    this.roomIdText = roomIdText;
    this.roomNameText = roomNameText;
    this.gameStatusLayout = gameStatusLayout;
    this.roomInfoLayout = roomInfoLayout;
    this.roomOperateIcon = roomOperateIcon;
    this.roomShareIcon = roomShareIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVoiceRoomHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records the field name that is reported if the view is missing.
    int id;
    String missingId;
    // Labeled block: each failed findViewById breaks out with missingId set to that view's name,
    // so the throw reports the first absent view in lookup order. For example, a root lacking only
    // tv_room_id yields a message ending in tvRoomId, and the remaining lookups never run.
    missingId: {
      id = R.id.barrier;
      missingId = "barrier";
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btn_download;
      missingId = "btnDownload";
      DownloadProgressButton downloadButton = rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.iv_room;
      missingId = "ivRoom";
      ShapeableImageView roomImage = rootView.findViewById(id);
      if (roomImage == null) {
        break missingId;
      }

      id = R.id.tv_game_status;
      missingId = "tvGameStatus";
      DrawableTextView gameStatusText = rootView.findViewById(id);
      if (gameStatusText == null) {
        break missingId;
      }

      id = R.id.tv_room_id;
      missingId = "tvRoomId";
      TextView roomIdText = rootView.findViewById(id);
      if (roomIdText == null) {
        break missingId;
      }

      id = R.id.tv_room_name;
      missingId = "tvRoomName";
      TextView roomNameText = rootView.findViewById(id);
      if (roomNameText == null) {
        break missingId;
      }

      id = R.id.v_game_status;
      missingId = "vGameStatus";
      FrameLayout gameStatusLayout = rootView.findViewById(id);
      if (gameStatusLayout == null) {
        break missingId;
      }

      id = R.id.v_room_info;
      missingId = "vRoomInfo";
      ConstraintLayout roomInfoLayout = rootView.findViewById(id);
      if (roomInfoLayout == null) {
        break missingId;
      }

      id = R.id.v_room_operate;
      missingId = "vRoomOperate";
      AppCompatImageView roomOperateIcon = rootView.findViewById(id);
      if (roomOperateIcon == null) {
        break missingId;
      }

      id = R.id.v_room_share;
      missingId = "vRoomShare";
      AppCompatImageView roomShareIcon = rootView.findViewById(id);
      if (roomShareIcon == null) {
        break missingId;
      }

      return new ViewVoiceRoomHeaderBinding(rootView, barrier, downloadButton, roomImage,
          gameStatusText, roomIdText, roomNameText, gameStatusLayout, roomInfoLayout, roomOperateIcon,
          roomShareIcon);
    }
    // Reached only through a break, since success returns inside the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
