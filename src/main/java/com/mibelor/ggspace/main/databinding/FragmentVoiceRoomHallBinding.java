/*
 * Binds the voice room hall layout. inflate builds R.layout.fragment_voice_room_hall and passes
 * its root to bind, which finds ten child views by ID in a fixed order and stores them in the
 * final fields of a new binding. The root must be a VerticalScrollView and every ID must be
 * present, or bind throws instead of returning. Each instance refers to the views of one tree and
 * shares nothing with other bindings.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.NestedScrollableHost;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.galtenor.kxqp.community.widgets.VerticalScrollView;

public final class FragmentVoiceRoomHallBinding implements ViewBinding {
  @NonNull
  private final VerticalScrollView rootView;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final NestedScrollableHost nshRoom;

  @NonNull
  public final SlidingTabLayout tlRoomTypes;

  @NonNull
  public final TextView tvCancel;

  /**
   * Looked up by ID separately from rootView, although both are VerticalScrollView; bind does not
   * compare the two.
   */
  @NonNull
  public final VerticalScrollView vScroll;

  @NonNull
  public final LinearLayout vSearch;

  @NonNull
  public final View vSearchBackground;

  @NonNull
  public final TextView vSearchEdit;

  @NonNull
  public final ConstraintLayout vVoiceRoomHall;

  @NonNull
  public final ViewPager2 vpRoom;

  /**
   * Private and filled by position from bind. tvCancel and vSearchEdit are both TextView, so
   * changing their order in only one place would still compile but mix up the views.
   */
  private FragmentVoiceRoomHallBinding(@NonNull VerticalScrollView rootView,
      @NonNull ImageView ivSearch, @NonNull NestedScrollableHost nshRoom,
      @NonNull SlidingTabLayout tlRoomTypes, @NonNull TextView tvCancel,
      @NonNull VerticalScrollView vScroll, @NonNull LinearLayout vSearch,
      @NonNull View vSearchBackground, @NonNull TextView vSearchEdit,
      @NonNull ConstraintLayout vVoiceRoomHall, @NonNull ViewPager2 vpRoom) {
    this.rootView = rootView;
    this.ivSearch = ivSearch;
    this.nshRoom = nshRoom;
    this.tlRoomTypes = tlRoomTypes;
    this.tvCancel = tvCancel;
    this.vScroll = vScroll;
    this.vSearch = vSearch;
    this.vSearchBackground = vSearchBackground;
    this.vSearchEdit = vSearchEdit;
    this.vVoiceRoomHall = vVoiceRoomHall;
    this.vpRoom = vpRoom;
  }

  @Override
  @NonNull
  public VerticalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoiceRoomHallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the new root rather than parent; when
    // attachToParent is true the root is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_voice_room_hall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoiceRoomHallBinding bind(@NonNull View rootView) {
    // On failure, the exception names the binding field of the first missing view.
    String missingId;
    missingId: {
      // Example: if tl_room_types is absent, ivSearch and nshRoom are found, missingId is set to
      // "tlRoomTypes", and the break jumps to the throw, giving Missing required view with ID:
      // tlRoomTypes; the later IDs are never checked.
      missingId = "ivSearch";
      ImageView ivSearch = rootView.findViewById(R.id.iv_search);
      if (ivSearch == null) {
        break missingId;
      }

      missingId = "nshRoom";
      NestedScrollableHost nshRoom = rootView.findViewById(R.id.nsh_room);
      if (nshRoom == null) {
        break missingId;
      }

      missingId = "tlRoomTypes";
      SlidingTabLayout tlRoomTypes = rootView.findViewById(R.id.tl_room_types);
      if (tlRoomTypes == null) {
        break missingId;
      }

      missingId = "tvCancel";
      TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
      if (tvCancel == null) {
        break missingId;
      }

      missingId = "vScroll";
      VerticalScrollView vScroll = rootView.findViewById(R.id.v_scroll);
      if (vScroll == null) {
        break missingId;
      }

      missingId = "vSearch";
      LinearLayout vSearch = rootView.findViewById(R.id.v_search);
      if (vSearch == null) {
        break missingId;
      }

      missingId = "vSearchBackground";
      View vSearchBackground = rootView.findViewById(R.id.v_search_background);
      if (vSearchBackground == null) {
        break missingId;
      }

      missingId = "vSearchEdit";
      TextView vSearchEdit = rootView.findViewById(R.id.v_search_edit);
      if (vSearchEdit == null) {
        break missingId;
      }

      missingId = "vVoiceRoomHall";
      ConstraintLayout vVoiceRoomHall = rootView.findViewById(R.id.v_voice_room_hall);
      if (vVoiceRoomHall == null) {
        break missingId;
      }

      missingId = "vpRoom";
      ViewPager2 vpRoom = rootView.findViewById(R.id.vp_room);
      if (vpRoom == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. The root is cast last, so a root of the wrong
      // type surfaces as ClassCastException only after every child has been found.
      return new FragmentVoiceRoomHallBinding((VerticalScrollView) rootView, ivSearch, nshRoom,
          tlRoomTypes, tvCancel, vScroll, vSearch, vSearchBackground, vSearchEdit, vVoiceRoomHall,
          vpRoom);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
