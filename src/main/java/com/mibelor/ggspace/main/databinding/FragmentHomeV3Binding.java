/*
 * Binds the home screen layout, whose root is a ConstraintLayout, to typed references for its
 * required child views, with nested bindings for the included sub-layouts. The static bind method
 * finds each child by resource id in a fixed order and wraps each included child with that
 * sub-layout's own bind method. It then passes everything to the constructor, which stores each
 * reference once in a public final field. Callers reach the root through getRoot and the children
 * through the fields. If any required child is absent, bind throws instead of returning a partly
 * filled object.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.SegmentTabLayout;
import com.galtenor.kxqp.community.widgets.scroll.ConsecutiveScrollerLayout;
import com.galtenor.kxqp.gs.ui.abtestap.ui.MixAppCard;
import com.galtenor.kxqp.gs.ui.component.fullline.FullLineTipsCard;
import com.galtenor.kxqp.gs.ui.component.fullline.LoginGoogleAccountTipsView;
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout;
import com.galtenor.kxqp.im.widgets.FighterRoomView;

public final class FragmentHomeV3Binding implements ViewBinding {
  /**
   * The same view that bind received, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConsecutiveScrollerLayout cslRoot;

  @NonNull
  public final FullLineTipsCard fullLineTips;

  @NonNull
  public final ImageView ivVoiceRoom;

  @NonNull
  public final FrameLayout quickGame;

  @NonNull
  public final CellLayout rvAbDi;

  @NonNull
  public final MixAppCard rvMix;

  @NonNull
  public final RecyclerView rvUserFunction;

  @NonNull
  public final SwipeRefreshLayout srlRefresh;

  @NonNull
  public final SegmentTabLayout stlFeedsType;

  /**
   * Holds a nested binding, not a raw view: bind wraps the child found under v_action_bar with
   * OpLauncherActionBarBinding.bind, so that part's own children are reached through this object.
   */
  @NonNull
  public final OpLauncherActionBarBinding vActionBar;

  @NonNull
  public final OpBannerLayoutBinding vBanner;

  @NonNull
  public final LinearLayout vBottomTips;

  @NonNull
  public final FighterRoomView vFighterRoom;

  @NonNull
  public final ViewHomeSelectGameBinding vGameChecked;

  @NonNull
  public final GameLauncherLayoutBinding vGamesHorizontal;

  @NonNull
  public final OpPluginDownloadLayoutBinding vGms;

  @NonNull
  public final LoginGoogleAccountTipsView vGoogleAccountTips;

  @NonNull
  public final LinearLayout vHeader;

  @NonNull
  public final View vHeaderBottomBoard;

  @NonNull
  public final AbApGameLayoutItem2V2Binding vLoginGa;

  @NonNull
  public final OpSubscribeLayoutBinding vcSubscribe;

  @NonNull
  public final FrameLayout vgHeaderBottomBoard;

  /**
   * Only stores its arguments and does no lookup or check, so any caller other than bind must pass
   * views it has already resolved, each non-null as annotated.
   */
  public FragmentHomeV3Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConsecutiveScrollerLayout cslRoot, @NonNull FullLineTipsCard fullLineTips,
      @NonNull ImageView ivVoiceRoom, @NonNull FrameLayout quickGame, @NonNull CellLayout rvAbDi, @NonNull MixAppCard rvMix,
      @NonNull RecyclerView rvUserFunction, @NonNull SwipeRefreshLayout srlRefresh,
      @NonNull SegmentTabLayout stlFeedsType, @NonNull OpLauncherActionBarBinding vActionBar,
      @NonNull OpBannerLayoutBinding vBanner, @NonNull LinearLayout vBottomTips,
      @NonNull FighterRoomView vFighterRoom, @NonNull ViewHomeSelectGameBinding vGameChecked,
      @NonNull GameLauncherLayoutBinding vGamesHorizontal,
      @NonNull OpPluginDownloadLayoutBinding vGms,
      @NonNull LoginGoogleAccountTipsView vGoogleAccountTips, @NonNull LinearLayout vHeader,
      @NonNull View vHeaderBottomBoard, @NonNull AbApGameLayoutItem2V2Binding vLoginGa,
      @NonNull OpSubscribeLayoutBinding vcSubscribe, @NonNull FrameLayout vgHeaderBottomBoard) {
    this.rootView = rootView;
    this.cslRoot = cslRoot;
    this.fullLineTips = fullLineTips;
    this.ivVoiceRoom = ivVoiceRoom;
    this.quickGame = quickGame;
    this.rvAbDi = rvAbDi;
    this.rvMix = rvMix;
    this.rvUserFunction = rvUserFunction;
    this.srlRefresh = srlRefresh;
    this.stlFeedsType = stlFeedsType;
    this.vActionBar = vActionBar;
    this.vBanner = vBanner;
    this.vBottomTips = vBottomTips;
    this.vFighterRoom = vFighterRoom;
    this.vGameChecked = vGameChecked;
    this.vGamesHorizontal = vGamesHorizontal;
    this.vGms = vGms;
    this.vGoogleAccountTips = vGoogleAccountTips;
    this.vHeader = vHeader;
    this.vHeaderBottomBoard = vHeaderBottomBoard;
    this.vLoginGa = vLoginGa;
    this.vcSubscribe = vcSubscribe;
    this.vgHeaderBottomBoard = vgHeaderBottomBoard;
  }

  /**
   * Satisfies ViewBinding by handing back the root passed to bind, typed as ConstraintLayout
   * rather than plain View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Resolves every required child of rootView, or throws NullPointerException naming the first
   * missing id. The lookup order fixes which id is reported when several are missing: if both
   * csl_root and v_gms are absent, the message names csl_root, because it is checked first.
   */
  @NonNull
  public static FragmentHomeV3Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that, at any break, it always names the view that was just
      // found missing.
      id = R.id.csl_root;
      // ViewBindings.findChildViewById searches the views under rootView and returns null when
      // none has this id. Its generic return is cast to the declared type, so a view of another
      // type under this id would fail with ClassCastException.
      ConsecutiveScrollerLayout cslRoot = ViewBindings.findChildViewById(rootView, id);
      if (cslRoot == null) {
        break missingId;
      }

      id = R.id.full_line_tips;
      FullLineTipsCard fullLineTips = ViewBindings.findChildViewById(rootView, id);
      if (fullLineTips == null) {
        break missingId;
      }

      id = R.id.iv_voice_room;
      ImageView ivVoiceRoom = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceRoom == null) {
        break missingId;
      }

      id = R.id.quick_game;
      FrameLayout quickGame = ViewBindings.findChildViewById(rootView, id);
      if (quickGame == null) {
        break missingId;
      }

      id = R.id.rv_ab_di;
      CellLayout rvAbDi = ViewBindings.findChildViewById(rootView, id);
      if (rvAbDi == null) {
        break missingId;
      }

      id = R.id.rv_mix;
      MixAppCard rvMix = ViewBindings.findChildViewById(rootView, id);
      if (rvMix == null) {
        break missingId;
      }

      id = R.id.rv_user_function;
      RecyclerView rvUserFunction = ViewBindings.findChildViewById(rootView, id);
      if (rvUserFunction == null) {
        break missingId;
      }

      id = R.id.srl_refresh;
      SwipeRefreshLayout srlRefresh = ViewBindings.findChildViewById(rootView, id);
      if (srlRefresh == null) {
        break missingId;
      }

      id = R.id.stl_feeds_type;
      SegmentTabLayout stlFeedsType = ViewBindings.findChildViewById(rootView, id);
      if (stlFeedsType == null) {
        break missingId;
      }

      id = R.id.v_action_bar;
      // Typed only as View because this is the root of an included layout; it is wrapped in its
      // binding right after the null check.
      View vActionBar = ViewBindings.findChildViewById(rootView, id);
      if (vActionBar == null) {
        break missingId;
      }
      // Wrapping happens only after the null check, so the nested bind never receives null; the
      // binding, not the raw view, is what reaches the constructor.
      OpLauncherActionBarBinding binding_vActionBar = OpLauncherActionBarBinding.bind(vActionBar);

      id = R.id.v_banner;
      View vBanner = ViewBindings.findChildViewById(rootView, id);
      if (vBanner == null) {
        break missingId;
      }
      OpBannerLayoutBinding binding_vBanner = OpBannerLayoutBinding.bind(vBanner);

      id = R.id.v_bottom_tips;
      LinearLayout vBottomTips = ViewBindings.findChildViewById(rootView, id);
      if (vBottomTips == null) {
        break missingId;
      }

      id = R.id.v_fighter_room;
      FighterRoomView vFighterRoom = ViewBindings.findChildViewById(rootView, id);
      if (vFighterRoom == null) {
        break missingId;
      }

      id = R.id.v_game_checked;
      View vGameChecked = ViewBindings.findChildViewById(rootView, id);
      if (vGameChecked == null) {
        break missingId;
      }
      // Same wrap step for the included game-selection panel; ViewHomeSelectGameBinding.bind then
      // checks that panel's own children in turn.
      ViewHomeSelectGameBinding binding_vGameChecked = ViewHomeSelectGameBinding.bind(vGameChecked);

      id = R.id.v_games_horizontal;
      View vGamesHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (vGamesHorizontal == null) {
        break missingId;
      }
      GameLauncherLayoutBinding binding_vGamesHorizontal = GameLauncherLayoutBinding.bind(vGamesHorizontal);

      id = R.id.v_gms;
      View vGms = ViewBindings.findChildViewById(rootView, id);
      if (vGms == null) {
        break missingId;
      }
      OpPluginDownloadLayoutBinding binding_vGms = OpPluginDownloadLayoutBinding.bind(vGms);

      id = R.id.v_google_account_tips;
      LoginGoogleAccountTipsView vGoogleAccountTips = ViewBindings.findChildViewById(rootView, id);
      if (vGoogleAccountTips == null) {
        break missingId;
      }

      id = R.id.v_header;
      LinearLayout vHeader = ViewBindings.findChildViewById(rootView, id);
      if (vHeader == null) {
        break missingId;
      }

      id = R.id.v_header_bottom_board;
      // A plain View with id v_header_bottom_board, kept apart from the FrameLayout under
      // vg_header_bottom_board; both ids must be present.
      View vHeaderBottomBoard = ViewBindings.findChildViewById(rootView, id);
      if (vHeaderBottomBoard == null) {
        break missingId;
      }

      id = R.id.v_login_ga;
      View vLoginGa = ViewBindings.findChildViewById(rootView, id);
      if (vLoginGa == null) {
        break missingId;
      }
      AbApGameLayoutItem2V2Binding binding_vLoginGa = AbApGameLayoutItem2V2Binding.bind(vLoginGa);

      id = R.id.vc_subscribe;
      View vcSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (vcSubscribe == null) {
        break missingId;
      }
      OpSubscribeLayoutBinding binding_vcSubscribe = OpSubscribeLayoutBinding.bind(vcSubscribe);

      id = R.id.vg_header_bottom_board;
      FrameLayout vgHeaderBottomBoard = ViewBindings.findChildViewById(rootView, id);
      if (vgHeaderBottomBoard == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups pass, so a missing child
      // is reported before a root of the wrong type would fail.
      return new FragmentHomeV3Binding((ConstraintLayout) rootView, cslRoot, fullLineTips,
          ivVoiceRoom, quickGame, rvAbDi, rvMix, rvUserFunction, srlRefresh, stlFeedsType, binding_vActionBar,
          binding_vBanner, vBottomTips, vFighterRoom, binding_vGameChecked, binding_vGamesHorizontal,
          binding_vGms, vGoogleAccountTips, vHeader, vHeaderBottomBoard, binding_vLoginGa,
          binding_vcSubscribe, vgHeaderBottomBoard);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows the id's name rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning, so a returned binding never has a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
