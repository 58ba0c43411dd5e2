/*
 * Binds the planet detail fragment layout. inflate builds R.layout.fragment_planet_detail and
 * hands the root to bind, which looks up thirty-three child views by ID in a fixed order and
 * stores them in the final fields of a new binding, so callers get typed access without repeated
 * findViewById calls. bind can also be called on its own for a view tree inflated elsewhere.
 * Instances share no state; each one refers to the views of a single tree. A missing view, or a
 * root that is not a CoordinatorLayout, stops construction with an exception.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.DrawableTextView;
import com.galtenor.kxqp.community.widgets.FadingEdgeRecyclerView;
import com.galtenor.kxqp.community.widgets.NestedScrollableHost;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class FragmentPlanetDetailBinding implements ViewBinding {
  /**
   * Root of the inflated tree, private and exposed only through getRoot; it is typed as
   * CoordinatorLayout because bind casts the view passed to it to that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Every public view field is final and non-null once an instance exists, because bind constructs
   * one only after all lookups succeed; the fields point at the views inside rootView's tree, not
   * copies of them.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView ivCommunityLevel;

  @NonNull
  public final ImageView ivHeader;

  @NonNull
  public final ImageView ivModeratorSetting;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final RecyclerView rvEntrances;

  @NonNull
  public final FadingEdgeRecyclerView rvPlanets;

  @NonNull
  public final RecyclerView rvTalents;

  @NonNull
  public final SlidingTabLayout tabPlates;

  @NonNull
  public final TextView tvCommunityLevel;

  @NonNull
  public final TextView tvCommunityName;

  @NonNull
  public final TextView tvHot;

  @NonNull
  public final TextView tvJoin;

  @NonNull
  public final TextView tvMembers;

  @NonNull
  public final TextView tvMineLevel;

  @NonNull
  public final TextView tvPlanetMore;

  @NonNull
  public final DrawableTextView tvRules;

  @NonNull
  public final TextView tvTalents;

  /**
   * Found by ID like the other fields and stored apart from rootView, although both are
   * CoordinatorLayout; bind does not check whether they are the same view.
   */
  @NonNull
  public final CoordinatorLayout vActRoot;

  @NonNull
  public final LinearLayout vCommunityLevel;

  @NonNull
  public final CollapsingToolbarLayout vCtb;

  @NonNull
  public final ConstraintLayout vHeader;

  @NonNull
  public final FrameLayout vHeaderBackground;

  @NonNull
  public final View vHeaderBottom;

  @NonNull
  public final View vHeaderMask;

  @NonNull
  public final View vHeaderShadow;

  @NonNull
  public final NestedScrollableHost vPlanets;

  @NonNull
  public final Space vPlanetsSpace;

  @NonNull
  public final ConstraintLayout vSearch;

  @NonNull
  public final View vSearchBackground;

  @NonNull
  public final TextView vSearchEdit;

  @NonNull
  public final ViewPager2 vpPlates;

  /**
   * Private, so instances come only from bind, which has already checked every argument. bind
   * passes the arguments by position, and many share a type (for example tvHot and tvJoin are both
   * TextView), so reordering parameters on one side only would swap views without a compile error.
   */
  private FragmentPlanetDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull Guideline guideline,
      @NonNull ImageView ivCommunityLevel, @NonNull ImageView ivHeader,
      @NonNull ImageView ivModeratorSetting, @NonNull AppCompatImageView ivSearch,
      @NonNull RecyclerView rvEntrances, @NonNull FadingEdgeRecyclerView rvPlanets,
      @NonNull RecyclerView rvTalents, @NonNull SlidingTabLayout tabPlates,
      @NonNull TextView tvCommunityLevel, @NonNull TextView tvCommunityName, @NonNull TextView tvHot,
      @NonNull TextView tvJoin, @NonNull TextView tvMembers, @NonNull TextView tvMineLevel,
      @NonNull TextView tvPlanetMore, @NonNull DrawableTextView tvRules,
      @NonNull TextView tvTalents, @NonNull CoordinatorLayout vActRoot,
      @NonNull LinearLayout vCommunityLevel, @NonNull CollapsingToolbarLayout vCtb,
      @NonNull ConstraintLayout vHeader, @NonNull FrameLayout vHeaderBackground,
      @NonNull View vHeaderBottom, @NonNull View vHeaderMask, @NonNull View vHeaderShadow,
      @NonNull NestedScrollableHost vPlanets, @NonNull Space vPlanetsSpace,
      @NonNull ConstraintLayout vSearch, @NonNull View vSearchBackground,
      @NonNull TextView vSearchEdit, @NonNull ViewPager2 vpPlates) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.guideline = guideline;
    this.ivCommunityLevel = ivCommunityLevel;
    this.ivHeader = ivHeader;
    this.ivModeratorSetting = ivModeratorSetting;
    this.ivSearch = ivSearch;
    this.rvEntrances = rvEntrances;
    this.rvPlanets = rvPlanets;
    this.rvTalents = rvTalents;
    this.tabPlates = tabPlates;
    this.tvCommunityLevel = tvCommunityLevel;
    this.tvCommunityName = tvCommunityName;
    this.tvHot = tvHot;
    this.tvJoin = tvJoin;
    this.tvMembers = tvMembers;
    this.tvMineLevel = tvMineLevel;
    this.tvPlanetMore = tvPlanetMore;
    this.tvRules = tvRules;
    this.tvTalents = tvTalents;
    this.vActRoot = vActRoot;
    this.vCommunityLevel = vCommunityLevel;
    this.vCtb = vCtb;
    this.vHeader = vHeader;
    this.vHeaderBackground = vHeaderBackground;
    this.vHeaderBottom = vHeaderBottom;
    this.vHeaderMask = vHeaderMask;
    this.vHeaderShadow = vHeaderShadow;
    this.vPlanets = vPlanets;
    this.vPlanetsSpace = vPlanetsSpace;
    this.vSearch = vSearch;
    this.vSearchBackground = vSearchBackground;
    this.vSearchEdit = vSearchEdit;
    this.vpPlates = vpPlates;
  }

  /**
   * Covariant return type, so callers get the CoordinatorLayout without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds in one step; parent may be null only when attachToParent is false, because
   * the true branch calls parent.addView.
   */
  @NonNull
  public static FragmentPlanetDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater would return parent instead of
    // the new root, and bind would then search and cast the wrong view. parent is still passed so
    // the root gets layout params generated from it.
    View root = inflater.inflate(R.layout.fragment_planet_detail, parent, false);
    if (attachToParent) {
      // Adds the root as parent's last child, reusing the layout params the inflater already set
      // from parent.
      parent.addView(root);
    }
    // Binding runs after attaching, so if bind throws because a view is missing, the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a CoordinatorLayout containing all the listed IDs; findViewById
   * searches the root and its descendants.
   */
  @NonNull
  public static FragmentPlanetDetailBinding bind(@NonNull View rootView) {
    // On failure, the exception names the binding field of the first missing view.
    String missingId;
    // The labeled block lets each failed lookup jump straight to the throw below while missingId
    // still names that view. The return inside the block is reached only when no lookup broke out,
    // and the block's first statement makes sure missingId is assigned on every path out.
    missingId: {
      // Lookups run in field order and stop at the first null, so only the earliest absent view is
      // reported. Example: if iv_header and tv_join are both missing, appbar, guideline and
      // ivCommunityLevel are found, missingId becomes "ivHeader", the break fires, and the message
      // reads Missing required view with ID: ivHeader.
      missingId = "appbar";
      // findViewById is generic, so the result is assigned with no explicit cast; a view that has
      // this ID but a different type fails with ClassCastException at this assignment rather than
      // being reported as missing.
      AppBarLayout appbar = rootView.findViewById(R.id.appbar);
      if (appbar == null) {
        break missingId;
      }

      missingId = "guideline";
      Guideline guideline = rootView.findViewById(R.id.guideline);
      if (guideline == null) {
        break missingId;
      }

      missingId = "ivCommunityLevel";
      ImageView ivCommunityLevel = rootView.findViewById(R.id.iv_community_level);
      if (ivCommunityLevel == null) {
        break missingId;
      }

      missingId = "ivHeader";
      ImageView ivHeader = rootView.findViewById(R.id.iv_header);
      if (ivHeader == null) {
        break missingId;
      }

      missingId = "ivModeratorSetting";
      ImageView ivModeratorSetting = rootView.findViewById(R.id.iv_moderator_setting);
      if (ivModeratorSetting == null) {
        break missingId;
      }

      missingId = "ivSearch";
      AppCompatImageView ivSearch = rootView.findViewById(R.id.iv_search);
      if (ivSearch == null) {
        break missingId;
      }

      missingId = "rvEntrances";
      RecyclerView rvEntrances = rootView.findViewById(R.id.rv_entrances);
      if (rvEntrances == null) {
        break missingId;
      }

      missingId = "rvPlanets";
      // Requires the FadingEdgeRecyclerView subtype, unlike rvEntrances and rvTalents, which
      // accept any RecyclerView.
      FadingEdgeRecyclerView rvPlanets = rootView.findViewById(R.id.rv_planets);
      if (rvPlanets == null) {
        break missingId;
      }

      missingId = "rvTalents";
      RecyclerView rvTalents = rootView.findViewById(R.id.rv_talents);
      if (rvTalents == null) {
        break missingId;
      }

      missingId = "tabPlates";
      SlidingTabLayout tabPlates = rootView.findViewById(R.id.tab_plates);
      if (tabPlates == null) {
        break missingId;
      }

      missingId = "tvCommunityLevel";
      TextView tvCommunityLevel = rootView.findViewById(R.id.tv_community_level);
      if (tvCommunityLevel == null) {
        break missingId;
      }

      missingId = "tvCommunityName";
      TextView tvCommunityName = rootView.findViewById(R.id.tv_community_name);
      if (tvCommunityName == null) {
        break missingId;
      }

      missingId = "tvHot";
      TextView tvHot = rootView.findViewById(R.id.tv_hot);
      if (tvHot == null) {
        break missingId;
      }

      missingId = "tvJoin";
      TextView tvJoin = rootView.findViewById(R.id.tv_join);
      if (tvJoin == null) {
        break missingId;
      }

      missingId = "tvMembers";
      TextView tvMembers = rootView.findViewById(R.id.tv_members);
      if (tvMembers == null) {
        break missingId;
      }

      missingId = "tvMineLevel";
      TextView tvMineLevel = rootView.findViewById(R.id.tv_mine_level);
      if (tvMineLevel == null) {
        break missingId;
      }

      missingId = "tvPlanetMore";
      TextView tvPlanetMore = rootView.findViewById(R.id.tv_planet_more);
      if (tvPlanetMore == null) {
        break missingId;
      }

      missingId = "tvRules";
      DrawableTextView tvRules = rootView.findViewById(R.id.tv_rules);
      if (tvRules == null) {
        break missingId;
      }

      missingId = "tvTalents";
      TextView tvTalents = rootView.findViewById(R.id.tv_talents);
      if (tvTalents == null) {
        break missingId;
      }

      missingId = "vActRoot";
      CoordinatorLayout vActRoot = rootView.findViewById(R.id.v_act_root);
      if (vActRoot == null) {
        break missingId;
      }

      missingId = "vCommunityLevel";
      LinearLayout vCommunityLevel = rootView.findViewById(R.id.v_community_level);
      if (vCommunityLevel == null) {
        break missingId;
      }

      missingId = "vCtb";
      CollapsingToolbarLayout vCtb = rootView.findViewById(R.id.v_ctb);
      if (vCtb == null) {
        break missingId;
      }

      missingId = "vHeader";
      ConstraintLayout vHeader = rootView.findViewById(R.id.v_header);
      if (vHeader == null) {
        break missingId;
      }

      missingId = "vHeaderBackground";
      FrameLayout vHeaderBackground = rootView.findViewById(R.id.v_header_background);
      if (vHeaderBackground == null) {
        break missingId;
      }

      missingId = "vHeaderBottom";
      View vHeaderBottom = rootView.findViewById(R.id.v_header_bottom);
      if (vHeaderBottom == null) {
        break missingId;
      }

      missingId = "vHeaderMask";
      View vHeaderMask = rootView.findViewById(R.id.v_header_mask);
      if (vHeaderMask == null) {
        break missingId;
      }

      missingId = "vHeaderShadow";
      View vHeaderShadow = rootView.findViewById(R.id.v_header_shadow);
      if (vHeaderShadow == null) {
        break missingId;
      }

      missingId = "vPlanets";
      NestedScrollableHost vPlanets = rootView.findViewById(R.id.v_planets);
      if (vPlanets == null) {
        break missingId;
      }

      missingId = "vPlanetsSpace";
      Space vPlanetsSpace = rootView.findViewById(R.id.v_planets_space);
      if (vPlanetsSpace == null) {
        break missingId;
      }

      missingId = "vSearch";
      ConstraintLayout vSearch = rootView.findViewById(R.id.v_search);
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

      missingId = "vpPlates";
      ViewPager2 vpPlates = rootView.findViewById(R.id.vp_plates);
      if (vpPlates == null) {
        break missingId;
      }

      // Reached only when all thirty-three lookups returned non-null. The root is cast last, so a
      // root of the wrong type throws ClassCastException only after every child has been found.
      return new FragmentPlanetDetailBinding((CoordinatorLayout) rootView, appbar, guideline,
          ivCommunityLevel, ivHeader, ivModeratorSetting, ivSearch, rvEntrances, rvPlanets,
          rvTalents, tabPlates, tvCommunityLevel, tvCommunityName, tvHot, tvJoin, tvMembers,
          tvMineLevel, tvPlanetMore, tvRules, tvTalents, vActRoot, vCommunityLevel, vCtb, vHeader,
          vHeaderBackground, vHeaderBottom, vHeaderMask, vHeaderShadow, vPlanets, vPlanetsSpace,
          vSearch, vSearchBackground, vSearchEdit, vpPlates);
    }
    // Reachable only through a break; throwing instead of returning null means callers never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
