/*
 * Holds typed references to the views of the fragment_community_home layout: a top bar with image,
 * avatar, tabs and entrance icons, a floating area with room and add-article controls, a
 * notification text and a ViewPager2 for the content pages. inflate builds the tree detached,
 * optionally adds it to the parent, and passes the root to bind. bind finds all fourteen required
 * child IDs in a fixed nested order and constructs the binding only when every one is present,
 * otherwise it throws naming the first missing view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.community.widgets.CreateArticleEntranceView;
import com.galtenor.kxqp.community.widgets.ImageViewWrapper;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;

public final class FragmentCommunityHomeBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    /**
     * Found by the fl_root ID inside the root, unlike rootView, which is the root passed to bind
     * and cast to FrameLayout.
     */
    @NonNull
    public final FrameLayout rootFrame;
    @NonNull
    public final ImageView eventIcon;
    @NonNull
    public final SlidingTabLayout typeTabs;
    @NonNull
    public final CreateArticleEntranceView addEntrance;
    @NonNull
    public final LinearLayout addTip;
    @NonNull
    public final AvatarView avatar;
    @NonNull
    public final ImageView explorerEntrance;
    @NonNull
    public final ConstraintLayout floatingLayout;
    @NonNull
    public final ImageView goRoomHall;
    /**
     * Bound from v_has_notification; several fields differ from their IDs, e.g. typeTabs comes
     * from tab_types, topImage from v_top and addEntrance from v_add, so match against the XML by
     * ID.
     */
    @NonNull
    public final TextView notificationText;
    @NonNull
    public final ImageView joinMineRoom;
    @NonNull
    public final ImageViewWrapper topImage;
    @NonNull
    public final ConstraintLayout topBar;
    /**
     * Found by vp_content; as a ViewPager2 it is what shows the content pages beneath the tab
     * strip bound as typeTabs.
     */
    @NonNull
    public final ViewPager2 contentPager;

    @NonNull
    @Override
    public View getRoot() {
        // Returns the FrameLayout root typed as View; use getRootView when FrameLayout methods are
        // needed.
        return this.getRootView();
    }

    private FragmentCommunityHomeBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootFrame, @NonNull ImageView eventIcon, @NonNull SlidingTabLayout typeTabs, @NonNull CreateArticleEntranceView addEntrance, @NonNull LinearLayout addTip, @NonNull AvatarView avatar, @NonNull ImageView explorerEntrance, @NonNull ConstraintLayout floatingLayout, @NonNull ImageView goRoomHall, @NonNull TextView notificationText, @NonNull ImageView joinMineRoom, @NonNull ImageViewWrapper topImage, @NonNull ConstraintLayout topBar, @NonNull ViewPager2 contentPager) {
        this.rootView = rootView;
        this.rootFrame = rootFrame;
        this.eventIcon = eventIcon;
        this.typeTabs = typeTabs;
        this.addEntrance = addEntrance;
        this.addTip = addTip;
        this.avatar = avatar;
        this.explorerEntrance = explorerEntrance;
        this.floatingLayout = floatingLayout;
        this.goRoomHall = goRoomHall;
        this.notificationText = notificationText;
        this.joinMineRoom = joinMineRoom;
        this.topImage = topImage;
        this.topBar = topBar;
        this.contentPager = contentPager;
    }

    @NonNull
    public FrameLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    public static FragmentCommunityHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false lets the parent provide layout params without adding
        // the view; when attachToParent is true, parent must be non-null because addView is called
        // on it.
        View root = inflater.inflate(R.layout.fragment_community_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static FragmentCommunityHomeBinding bind(@NonNull View rootView) {
        // The nesting order below fixes which view gets reported: lookups stop at the first null,
        // so if fl_root, iv_event and tab_types exist but v_add does not, the exception names vAdd
        // and nothing later is checked.
        FrameLayout flRoot = rootView.findViewById(R.id.fl_root);
        String missingId;
        if (flRoot != null) {
            ImageView ivEvent = rootView.findViewById(R.id.iv_event);
            if (ivEvent != null) {
                SlidingTabLayout tabTypes = rootView.findViewById(R.id.tab_types);
                if (tabTypes != null) {
                    CreateArticleEntranceView vAdd = rootView.findViewById(R.id.v_add);
                    if (vAdd != null) {
                        LinearLayout vAddTip = rootView.findViewById(R.id.v_add_tip);
                        if (vAddTip != null) {
                            AvatarView vAvatar = rootView.findViewById(R.id.v_avatar);
                            if (vAvatar != null) {
                                ImageView vExplorerEntrance = rootView.findViewById(R.id.v_explorer_entrance);
                                if (vExplorerEntrance != null) {
                                    ConstraintLayout vFloating = rootView.findViewById(R.id.v_floating);
                                    if (vFloating != null) {
                                        ImageView vGoRoomHall = rootView.findViewById(R.id.v_go_room_hall);
                                        if (vGoRoomHall != null) {
                                            TextView vHasNotification = rootView.findViewById(R.id.v_has_notification);
                                            if (vHasNotification != null) {
                                                ImageView vJoinMineRoom = rootView.findViewById(R.id.v_join_mine_room);
                                                if (vJoinMineRoom != null) {
                                                    ImageViewWrapper vTop = rootView.findViewById(R.id.v_top);
                                                    if (vTop != null) {
                                                        ConstraintLayout vTopBar = rootView.findViewById(R.id.v_top_bar);
                                                        if (vTopBar != null) {
                                                            ViewPager2 vpContent = rootView.findViewById(R.id.vp_content);
                                                            if (vpContent != null) {
                                                                // Arguments follow the constructor's order, which
                                                                // differs from the field names, e.g.
                                                                // vHasNotification becomes notificationText and vTop
                                                                // becomes topImage; the root is cast to FrameLayout,
                                                                // so any other root type throws ClassCastException.
                                                                return new FragmentCommunityHomeBinding((FrameLayout) rootView, flRoot, ivEvent, tabTypes, vAdd, vAddTip, vAvatar, vExplorerEntrance, vFloating, vGoRoomHall, vHasNotification, vJoinMineRoom, vTop, vTopBar, vpContent);
                                                            }
                                                            missingId = "vpContent";
                                                        } else {
                                                            missingId = "vTopBar";
                                                        }
                                                    } else {
                                                        missingId = "vTop";
                                                    }
                                                } else {
                                                    missingId = "vJoinMineRoom";
                                                }
                                            } else {
                                                missingId = "vHasNotification";
                                            }
                                        } else {
                                            missingId = "vGoRoomHall";
                                        }
                                    } else {
                                        missingId = "vFloating";
                                    }
                                } else {
                                    missingId = "vExplorerEntrance";
                                }
                            } else {
                                missingId = "vAvatar";
                            }
                        } else {
                            missingId = "vAddTip";
                        }
                    } else {
                        missingId = "vAdd";
                    }
                } else {
                    missingId = "tabTypes";
                }
            } else {
                missingId = "ivEvent";
            }
        } else {
            missingId = "flRoot";
        }

        // The reported name is the local variable name, such as vpContent, rather than the layout
        // ID vp_content.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
