/*
 * Binds the voice room layout. inflate builds the view tree from R.layout.activity_voice_room and
 * passes it to bind, which can also be called on a tree inflated elsewhere. bind looks up
 * thirty-two child views by id and hands them, with the root, to the private constructor. Every
 * reference is final and set once. If any lookup fails, no binding is returned, and a
 * NullPointerException names the first view that was not found.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.FadingEdgeRecyclerView;
import com.galtenor.kxqp.community.widgets.banner.BannerViewPager;
import com.galtenor.kxqp.community.widgets.banner.indicator.style.SpringAlphaIndicatorView;
import com.galtenor.kxqp.im.widgets.FighterOperatesView;
import com.galtenor.kxqp.im.widgets.SeatsGroupView;
import com.galtenor.kxqp.im.widgets.ShipStatusView;
import com.tencent.qcloud.tuicore.floating.FloatingImLoginErrorView;
import com.tencent.qcloud.tuicore.floating.FloatingLoginOpView;

/**
 * A view binding for {@code R.layout.activity_voice_room.xml}
 */
public final class ActivityVoiceRoomBinding implements ViewBinding {
  /**
   * Private and reached through getRootLayout or getRoot. It holds the view passed to bind, cast
   * to FrameLayout.
   */
  private final FrameLayout rootLayout;

  /**
   * These public final fields give callers direct access to each child view. bind builds a binding
   * only after it has found every one of them, so none is null in a returned binding.
   */
  public final Group bannerTipGroup;

  public final FadingEdgeRecyclerView audiencesRecycler;

  public final RecyclerView messageRecycler;

  public final TextView audiencesCountText;

  public final TextView editRequirementsText;

  public final TextView freeCountText;

  public final TextView priceText;

  public final TextView requirementText;

  public final TextView typeNameText;

  public final FrameLayout actRootLayout;

  public final ConstraintLayout audiencesLayout;

  public final View barView;

  public final TextView cancelFighterText;

  public final ConstraintLayout containerLayout;

  public final TextView createFighterText;

  public final LinearLayout editTeamLayout;

  public final View endSpaceView;

  public final FrameLayout fighterLayout;

  public final LinearLayout fighterInfoLayout;

  public final FighterOperatesView fighterOperatesView;

  public final ConstraintLayout functionLayout;

  public final FloatingLoginOpView goLoginView;

  public final FloatingImLoginErrorView imLoginErrorView;

  public final SpringAlphaIndicatorView indicatorView;

  public final ConstraintLayout infoLayout;

  public final TextView inputText;

  public final ImageView micImage;

  public final ImageView roomMuteImage;

  public final SeatsGroupView seatsGroupView;

  public final ShipStatusView shipStatusView;

  /**
   * Has the same widget type as shipStatusView but is looked up by the separate id v_wechat_group,
   * so the two fields refer to different views.
   */
  public final ShipStatusView wechatGroupView;

  public final BannerViewPager tipViewPager;

  /**
   * Private, so instances come only from bind, which passes the views in this parameter order. To
   * add a view, extend the field list, this parameter list and the call in bind together.
   */
  private ActivityVoiceRoomBinding(@NonNull FrameLayout rootLayout, @NonNull Group bannerTipGroup,
      @NonNull FadingEdgeRecyclerView audiencesRecycler, @NonNull RecyclerView messageRecycler,
      @NonNull TextView audiencesCountText, @NonNull TextView editRequirementsText,
      @NonNull TextView freeCountText, @NonNull TextView priceText,
      @NonNull TextView requirementText, @NonNull TextView typeNameText,
      @NonNull FrameLayout actRootLayout, @NonNull ConstraintLayout audiencesLayout,
      @NonNull View barView, @NonNull TextView cancelFighterText,
      @NonNull ConstraintLayout containerLayout, @NonNull TextView createFighterText,
      @NonNull LinearLayout editTeamLayout, @NonNull View endSpaceView,
      @NonNull FrameLayout fighterLayout, @NonNull LinearLayout fighterInfoLayout,
      @NonNull FighterOperatesView fighterOperatesView,
      @NonNull ConstraintLayout functionLayout, @NonNull FloatingLoginOpView goLoginView,
      @NonNull FloatingImLoginErrorView imLoginErrorView,
      @NonNull SpringAlphaIndicatorView indicatorView, @NonNull ConstraintLayout infoLayout,
      @NonNull TextView inputText, @NonNull ImageView micImage,
      @NonNull ImageView roomMuteImage, @NonNull SeatsGroupView seatsGroupView,
      @NonNull ShipStatusView shipStatusView, @NonNull ShipStatusView wechatGroupView,
      @NonNull BannerViewPager tipViewPager) {
    this.rootLayout = rootLayout;
    this.bannerTipGroup = bannerTipGroup;
    this.audiencesRecycler = audiencesRecycler;
    this.messageRecycler = messageRecycler;
    this.audiencesCountText = audiencesCountText;
    this.editRequirementsText = editRequirementsText;
    this.freeCountText = freeCountText;
    this.priceText = priceText;
    this.requirementText = requirementText;
    this.typeNameText = typeNameText;
    this.actRootLayout = actRootLayout;
    this.audiencesLayout = audiencesLayout;
    this.barView = barView;
    this.cancelFighterText = cancelFighterText;
    this.containerLayout = containerLayout;
    this.createFighterText = createFighterText;
    this.editTeamLayout = editTeamLayout;
    this.endSpaceView = endSpaceView;
    this.fighterLayout = fighterLayout;
    this.fighterInfoLayout = fighterInfoLayout;
    this.fighterOperatesView = fighterOperatesView;
    this.functionLayout = functionLayout;
    this.goLoginView = goLoginView;
    this.imLoginErrorView = imLoginErrorView;
    this.indicatorView = indicatorView;
    this.infoLayout = infoLayout;
    this.inputText = inputText;
    this.micImage = micImage;
    this.roomMuteImage = roomMuteImage;
    this.seatsGroupView = seatsGroupView;
    this.shipStatusView = shipStatusView;
    this.wechatGroupView = wechatGroupView;
    this.tipViewPager = tipViewPager;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the same FrameLayout as getRootLayout, typed as View as the ViewBinding interface
    // requires.
    return getRootLayout();
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  public static ActivityVoiceRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout parameters on the XML root are not resolved against
    // any container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so it can generate LayoutParams for the root, but always with attach set to
    // false. Attaching is done by hand below, so the view handed to bind is the layout root and
    // not parent, which inflate would return when attaching.
    View root = inflater.inflate(R.layout.activity_voice_room, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoiceRoomBinding bind(@NonNull View rootView) {
    // Each lookup records the binding name of its view so the exception can report the missing one.
    String missingId;
    // The labeled block ends in one of two ways. If every lookup succeeds, it ends at the return.
    // Otherwise a break jumps to the throw below, with missingId holding the name of the view that
    // was not found.
    missingId: {
      missingId = "gBannerTip";
      // findViewById searches rootView and its descendants. The result type is inferred from the
      // local variable, so a view of a different class under this id raises ClassCastException
      // rather than giving null.
      Group bannerTipGroup = rootView.findViewById(R.id.g_banner_tip);
      if (bannerTipGroup == null) {
        break missingId;
      }

      missingId = "rvAudiences";
      FadingEdgeRecyclerView audiencesRecycler = rootView.findViewById(R.id.rv_audiences);
      if (audiencesRecycler == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several views are absent only the first is
      // reported. For example, with rv_message and v_bar both missing, the message ends in
      // rvMessage.
      missingId = "rvMessage";
      RecyclerView messageRecycler = rootView.findViewById(R.id.rv_message);
      if (messageRecycler == null) {
        break missingId;
      }

      missingId = "tvAudiencesCount";
      TextView audiencesCountText = rootView.findViewById(R.id.tv_audiences_count);
      if (audiencesCountText == null) {
        break missingId;
      }

      missingId = "tvEditRequirements";
      TextView editRequirementsText = rootView.findViewById(R.id.tv_edit_requirements);
      if (editRequirementsText == null) {
        break missingId;
      }

      missingId = "tvFreeCount";
      TextView freeCountText = rootView.findViewById(R.id.tv_free_count);
      if (freeCountText == null) {
        break missingId;
      }

      missingId = "tvPrice";
      TextView priceText = rootView.findViewById(R.id.tv_price);
      if (priceText == null) {
        break missingId;
      }

      missingId = "tvRequirement";
      TextView requirementText = rootView.findViewById(R.id.tv_requirement);
      if (requirementText == null) {
        break missingId;
      }

      missingId = "tvTypeName";
      TextView typeNameText = rootView.findViewById(R.id.tv_type_name);
      if (typeNameText == null) {
        break missingId;
      }

      missingId = "vActRoot";
      FrameLayout actRootLayout = rootView.findViewById(R.id.v_act_root);
      if (actRootLayout == null) {
        break missingId;
      }

      missingId = "vAudiences";
      ConstraintLayout audiencesLayout = rootView.findViewById(R.id.v_audiences);
      if (audiencesLayout == null) {
        break missingId;
      }

      // barView and endSpaceView are typed as plain View, so a widget of any class under these ids
      // is accepted.
      missingId = "vBar";
      View barView = rootView.findViewById(R.id.v_bar);
      if (barView == null) {
        break missingId;
      }

      missingId = "vCancelFighter";
      TextView cancelFighterText = rootView.findViewById(R.id.v_cancel_fighter);
      if (cancelFighterText == null) {
        break missingId;
      }

      missingId = "vContainer";
      ConstraintLayout containerLayout = rootView.findViewById(R.id.v_container);
      if (containerLayout == null) {
        break missingId;
      }

      missingId = "vCreateFighter";
      TextView createFighterText = rootView.findViewById(R.id.v_create_fighter);
      if (createFighterText == null) {
        break missingId;
      }

      missingId = "vEditTeam";
      LinearLayout editTeamLayout = rootView.findViewById(R.id.v_edit_team);
      if (editTeamLayout == null) {
        break missingId;
      }

      missingId = "vEndSpace";
      View endSpaceView = rootView.findViewById(R.id.v_end_space);
      if (endSpaceView == null) {
        break missingId;
      }

      missingId = "vFighter";
      FrameLayout fighterLayout = rootView.findViewById(R.id.v_fighter);
      if (fighterLayout == null) {
        break missingId;
      }

      missingId = "vFighterInfo";
      LinearLayout fighterInfoLayout = rootView.findViewById(R.id.v_fighter_info);
      if (fighterInfoLayout == null) {
        break missingId;
      }

      missingId = "vFighterOperates";
      FighterOperatesView fighterOperatesView = rootView.findViewById(R.id.v_fighter_operates);
      if (fighterOperatesView == null) {
        break missingId;
      }

      missingId = "vFunction";
      ConstraintLayout functionLayout = rootView.findViewById(R.id.v_function);
      if (functionLayout == null) {
        break missingId;
      }

      missingId = "vGoLogin";
      FloatingLoginOpView goLoginView = rootView.findViewById(R.id.v_go_login);
      if (goLoginView == null) {
        break missingId;
      }

      missingId = "vImLoginError";
      FloatingImLoginErrorView imLoginErrorView = rootView.findViewById(R.id.v_im_login_error);
      if (imLoginErrorView == null) {
        break missingId;
      }

      missingId = "vIndicator";
      SpringAlphaIndicatorView indicatorView = rootView.findViewById(R.id.v_indicator);
      if (indicatorView == null) {
        break missingId;
      }

      missingId = "vInfo";
      ConstraintLayout infoLayout = rootView.findViewById(R.id.v_info);
      if (infoLayout == null) {
        break missingId;
      }

      missingId = "vInput";
      TextView inputText = rootView.findViewById(R.id.v_input);
      if (inputText == null) {
        break missingId;
      }

      missingId = "vMic";
      ImageView micImage = rootView.findViewById(R.id.v_mic);
      if (micImage == null) {
        break missingId;
      }

      missingId = "vRoomMute";
      ImageView roomMuteImage = rootView.findViewById(R.id.v_room_mute);
      if (roomMuteImage == null) {
        break missingId;
      }

      missingId = "vSeatsGroup";
      SeatsGroupView seatsGroupView = rootView.findViewById(R.id.v_seats_group);
      if (seatsGroupView == null) {
        break missingId;
      }

      missingId = "vShipStatus";
      ShipStatusView shipStatusView = rootView.findViewById(R.id.v_ship_status);
      if (shipStatusView == null) {
        break missingId;
      }

      missingId = "vWechatGroup";
      ShipStatusView wechatGroupView = rootView.findViewById(R.id.v_wechat_group);
      if (wechatGroupView == null) {
        break missingId;
      }

      missingId = "vpTip";
      BannerViewPager tipViewPager = rootView.findViewById(R.id.vp_tip);
      if (tipViewPager == null) {
        break missingId;
      }

      // rootView is cast only after all lookups succeed. A missing child is therefore reported
      // before a root of the wrong class would raise ClassCastException.
      return new ActivityVoiceRoomBinding((FrameLayout) rootView, bannerTipGroup, audiencesRecycler,
          messageRecycler, audiencesCountText, editRequirementsText, freeCountText, priceText,
          requirementText, typeNameText, actRootLayout, audiencesLayout, barView, cancelFighterText,
          containerLayout, createFighterText, editTeamLayout, endSpaceView, fighterLayout,
          fighterInfoLayout, fighterOperatesView, functionLayout, goLoginView, imLoginErrorView,
          indicatorView, infoLayout, inputText, micImage, roomMuteImage, seatsGroupView,
          shipStatusView, wechatGroupView, tipViewPager);
    }
    // Reached only through a break. The reported text is the camel-case name set before each
    // lookup, such as vBar for R.id.v_bar, not the field name barView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
