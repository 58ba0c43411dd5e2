/*
 * Shows one user's profile page for the rid passed to newInstance, and switches between an owner
 * layout and a visitor layout by comparing that rid with the logged-in user's id. Views and their
 * listeners are set up once in onViewCreated. Each exposure recomputes the owner mode, registers
 * the LiveData observers, builds the tabs the first time, and asks the view models to load the
 * title, user info, game cards, tags and event data. The observers push each result into the
 * views, and bindUserInfo fills the header from the user info held in the activity-scoped
 * PersonalHomeViewModel. Follow and greet clicks disable both buttons until the view model's
 * operation result arrives, and disExposure removes every observer except that operation-result
 * one.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.spush.MessagesHelper;
import com.android.spush.ui.NotificationCenterActivity;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.labels.BiLabels.TabLabels;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.community.adapter.UserGameCardAdapter;
import com.galtenor.kxqp.community.adapter.UserTagAdapter;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.ClipboardHelper;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.GuideBubbleHelper;
import com.galtenor.kxqp.community.helper.MoreMenuHelper;
import com.galtenor.kxqp.community.helper.VisitorCountHelper;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.community.model.entity.CommunityCelebration;
import com.galtenor.kxqp.community.model.entity.FriendSate;
import com.galtenor.kxqp.community.model.entity.MasterGamerCardWrapper;
import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.vm.CommunityCelebrationViewModel;
import com.galtenor.kxqp.community.vm.PersonalHomeViewModel;
import com.galtenor.kxqp.community.vm.TitlesViewModel;
import com.galtenor.kxqp.community.widgets.AlphaToolbarView;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.community.widgets.MedalsView;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.community.widgets.dialog.UserTagsDialog;
import com.galtenor.kxqp.gs.discover.circle.CircleConstants;
import com.galtenor.kxqp.gs.discover.circle.follow.FollowerFollowingActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.adapter.UserCirclePagerAdapter;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.MedalWallActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.medal.helper.GameFrameHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.medal.model.GameFrameResult;
import com.galtenor.kxqp.gs.ui.medal.ui.GameFrameDialog;
import com.galtenor.kxqp.gs.user.UserInfoEditActivity;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.guide.bubble.GuideBubble;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PersonalHomeFragment extends BaseTrackFragment implements View.OnClickListener {
    /**
     * Rid of the profile being shown, read from the "target_rid" argument. It stays 0 when no
     * arguments are set, and updateOwnerMode compares it with the logged-in id.
     */
    private int targetRid = 0;
    /**
     * Records which status bar style was applied last. The toolbar progress callback switches
     * styles only when this flag changes, and exposure reapplies the matching style.
     */
    private boolean statusBarLight = true;
    /**
     * True when the shown profile belongs to the logged-in user. It is recomputed on every
     * exposure, and the observers, click handling, tab setup and data loads all branch on it.
     */
    private boolean isOwnProfile;

    private TitlesViewModel titlesViewModel;
    private CommunityCelebrationViewModel celebrationViewModel;
    private PersonalHomeViewModel homeViewModel;
    private MoreMenuHelper moreMenuHelper;

    private AlphaToolbarView toolbar;
    private ImageView headerImage;
    private AvatarView avatarView;
    private TextView usernameText;
    private TextView userIdText;
    private ImageView genderIcon;
    private TextView titleText;
    private TextView introText;
    private View followButton;
    private View greetButton;
    private TextView greetText;
    private MedalsView medalsView;
    private View followingCountView;
    private TextView followingCountText;
    private View fansCountView;
    private TextView fansCountText;
    private View editProfileButton;
    private TextView otherVisitorText;
    private View otherVisitorView;
    private View likedCountView;
    private TextView likedCountText;
    private View myVisitorView;
    private TextView myVisitorText;
    private TextView addedVisitorText;
    private SlidingTabLayout tabLayout;
    private ViewPager2 viewPager;
    private RecyclerView gameCardsRecycler;
    private UserGameCardAdapter gameCardAdapter;
    private RecyclerView userTagsRecycler;
    private UserTagAdapter userTagAdapter;
    private UserTagsDialog userTagsDialog;
    private ImageView eventIcon;
    private GuideBubble guideBubble;
    private FrameLayout contentRoot;
    private View planetLevelView;
    private TextView planetLevelText;

    private UserCirclePagerAdapter pagerAdapter;
    /**
     * Tab pages. Once this list is non-null and the pager has an adapter, setupTabs treats the
     * tabs as built and returns early.
     */
    private List<Fragment> fragments;

    /**
     * Latest value delivered by the user info LiveData. It is null until the first load arrives
     * and can be null afterwards, so bindUserInfo, the tab listener and several click branches
     * check it before use.
     */
    private UserInfo userInfo;

    /**
     * The rid is stored under "target_rid", and readArguments reads it back when the view is
     * created.
     */
    public static PersonalHomeFragment newInstance(int targetRid) {
        Bundle bundle = new Bundle();
        bundle.putInt("target_rid", targetRid);
        PersonalHomeFragment fragment = new PersonalHomeFragment();
        fragment.setArguments(bundle);
        fragment.setVisibleType(3);
        return fragment;
    }

    /**
     * Created on first use and reused afterwards. requireActivity throws if the fragment is not
     * attached, so this is only valid while attached.
     */
    public MoreMenuHelper getMoreMenuHelper() {
        if (moreMenuHelper == null) {
            moreMenuHelper = new MoreMenuHelper(requireActivity());
        }
        return moreMenuHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and celebration view models are scoped to this fragment. The home view model
        // is scoped to the host activity, so any fragment that requests it from the same activity
        // gets this same instance and its LiveData.
        titlesViewModel = ViewModelProviders.of(this).get(TitlesViewModel.class);
        celebrationViewModel = ViewModelProviders.of(this).get(CommunityCelebrationViewModel.class);
        homeViewModel = ViewModelProviders.of(requireActivity())
                .get(PersonalHomeViewModel.class);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // targetRid is filled in here, before any exposure loads data for it or a listener passes
        // it on.
        readArguments();
        initViews(view);
        // Registered once per view rather than per exposure, so it stays active between
        // disExposure and the next exposure. Only a true result re-enables the follow and greet
        // buttons; a null or false result leaves them disabled after a click.
        homeViewModel.getOperationDone().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                setFollowButtonsEnabled(success != null && success);

            }
        });
    }

    private void readArguments() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            targetRid = bundle.getInt("target_rid", 0);
        }
    }

    /**
     * 初始化视图
     *
     * @param view 父视图对象
     */
    protected void initViews(View view) {
        final Context context = getContext();
        contentRoot = view.findViewById(R.id.v_content_root);
        //noinspection Convert2Lambda
        contentRoot.post(new Runnable() {
            @Override
            public void run() {
                homeViewModel.initTagLayout(contentRoot.getWidth() - DisplayUtils.dpToPx(16.0F));
            }
        });
        headerImage = view.findViewById(R.id.iv_header);
        toolbar = view.findViewById(R.id.v_toolbar);
        //noinspection Convert2Lambda
        toolbar.setOnBackClickListener(new ToolbarView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                homeViewModel.triggerReset();
            }
        });
        // Progress is compared with 0.7, and a style is applied only when progress crosses to the
        // other side of that threshold. Dropping from 0.8 to 0.5 applies the header style once;
        // further values below 0.7 do nothing until progress reaches 0.7 or more, which applies
        // the toolbar style once.
        toolbar.setProgressCallback(new AlphaToolbarView.ProgressCallback() {
            @Override
            public void onProgressChanged(float progress) {
                if (progress < 0.7) {
                    if (statusBarLight) {
                        statusBarLight = false;
                        StatusBarHelper.applyHeaderStyle(getContext());
                    }
                } else {
                    if (!statusBarLight) {
                        statusBarLight = true;
                        StatusBarHelper.applyToolbarStyle(getContext());
                    }
                }
            }
        });
        medalsView = view.findViewById(R.id.v_medals);
        medalsView.setOnClickListener(this);
        medalsView.setVisibility(View.VISIBLE);
        genderIcon = view.findViewById(R.id.iv_gender);
        userIdText = view.findViewById(R.id.tv_user_id);
        userIdText.setOnClickListener(this);
        titleText = view.findViewById(R.id.tv_title);
        titleText.setOnClickListener(this);
        introText = view.findViewById(R.id.tv_intro);
        avatarView = view.findViewById(R.id.v_avatar);
        editProfileButton = view.findViewById(R.id.v_edit_profile);
        editProfileButton.setOnClickListener(this);
        usernameText = view.findViewById(R.id.tv_username);
        followButton = view.findViewById(R.id.v_follow);
        followButton.setOnClickListener(this);
        greetButton = view.findViewById(R.id.v_greet);
        greetButton.setOnClickListener(this);
        greetText = view.findViewById(R.id.tv_greet);
        followingCountView = view.findViewById(R.id.v_follow_count);
        followingCountText = view.findViewById(R.id.tv_following_count);
        followingCountView.setOnClickListener(this);
        fansCountView = view.findViewById(R.id.v_fans_count);
        fansCountText = view.findViewById(R.id.tv_follower_count);
        fansCountView.setOnClickListener(this);
        otherVisitorView = view.findViewById(R.id.v_visitor_count_other);
        otherVisitorText = view.findViewById(R.id.tv_visitor_count_other);
        likedCountView = view.findViewById(R.id.v_liked_count);
        likedCountText = view.findViewById(R.id.tv_liked_count);
        myVisitorView = view.findViewById(R.id.v_visitor_count_myself);
        myVisitorText = view.findViewById(R.id.tv_visitor_count_myself);
        addedVisitorText = view.findViewById(R.id.tv_added_visitor);
        viewPager = view.findViewById(R.id.vp_tabs);
        tabLayout = view.findViewById(R.id.v_tabs);
        gameCardsRecycler = view.findViewById(R.id.rv_games);
        // Horizontal list of game cards.
        gameCardsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        gameCardAdapter = new UserGameCardAdapter();
        // Position 0 opens the page directly and is reported with its own button name. Other
        // positions open the page directly for a visitor, but on the owner's own profile they
        // first show a confirmation dialog.
        gameCardAdapter.setListener(new UserGameCardAdapter.GameCardClickListener() {
            @Override
            public void onGameCardClick(int position, String game_packagename) {
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "个人中心页";
                biEventClick.page_type = "主页";
                biEventClick.game_packagename = game_packagename;
                biEventClick.set__items("game", game_packagename);

                if (position != 0) {
                    biEventClick.button_name = "个人中心页_游戏卡片按钮";

                    if (!isOwnProfile) {
                        CommunityWebHelper.openIdentifyGod(getContext(), String.valueOf(targetRid), position);
                    } else {
                        // Cancel only dismisses the dialog. Confirming dismisses it and then opens
                        // the same page with the same rid and position.
                        new ContainerDialog.Builder()
                                .setTitle(getString(R.string.tips))
                                .setMessage(getString(R.string.update_game_card_tips))
                                .setLeftText(getString(R.string.cancel))
                                .setRightText(getString(R.string.update_label))
                                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        dialog.dismissAllowingStateLoss();
                                    }
                                })
                                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        dialog.dismissAllowingStateLoss();
                                        CommunityWebHelper.openIdentifyGod(getContext(), String.valueOf(targetRid), position);
                                    }
                                })
                                .build()
                                .show(getChildFragmentManager(), "");
                    }
                } else {
                    biEventClick.button_name = "个人中心页_游戏卡片添加按钮";
                    CommunityWebHelper.openIdentifyGod(getContext(), String.valueOf(targetRid), position);
                }

                // Sent after the branch so that button_name is already set. On the owner's profile
                // this happens when the dialog is shown, whatever the user later chooses.
                BiUploadHelper.getInstance().reportClick(biEventClick);
            }
        });
        gameCardsRecycler.setAdapter(gameCardAdapter);
        userTagsRecycler = view.findViewById(R.id.rv_user_tags);
        // Returning false from canScrollVertically stops the tag list from scrolling vertically on
        // its own.
        userTagsRecycler.setLayoutManager(new FlexboxLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        userTagsRecycler.setAdapter(userTagAdapter = UserTagAdapter.createLookAdapter());
        userTagAdapter.setOperateClickListener(new UserTagAdapter.OnOperateClickListener() {
            // Does nothing when the view model holds no tags. Otherwise the dialog is created on
            // the first call and later reused with the current tags.
            @Override
            public void onMoreClick() {
                final ArrayList<UserTag> tags = homeViewModel.getTags();
                if (tags == null || tags.isEmpty()) return;
                if (userTagsDialog == null) {
                    userTagsDialog = UserTagsDialog.newInstance(tags);
                } else {
                    userTagsDialog.setTags(tags);
                }
                userTagsDialog.showDialog(getChildFragmentManager());
            }

            @Override
            public void onAddClick() {
                EditUserTagsActivity.start(getContext());
            }
        });
        eventIcon = view.findViewById(R.id.iv_event);
        eventIcon.setOnClickListener(this);
        planetLevelView = view.findViewById(R.id.v_planet_level);
        planetLevelView.setOnClickListener(this);
        planetLevelText = view.findViewById(R.id.tv_planet_level);
    }

    private void updateOwnerMode() {
        // An empty id, meaning no logged-in user, maps to -1, which differs from the default
        // targetRid of 0. For example, id "1024" with targetRid 1024 gives owner mode, and an
        // empty id gives visitor mode.
        final String p_rid = UserInfoHelper.getInstance().getUserId(getContext());
        int loginRid = !TextUtils.isEmpty(p_rid) ? Integer.parseInt(p_rid) : -1;
        isOwnProfile = targetRid == loginRid;
        gameCardAdapter.setEditMode(isOwnProfile);
        // The owner gets a message icon that opens the notification center. A visitor gets the
        // more menu, which receives the current userInfo, and that may still be null.
        if (isOwnProfile) {
            toolbar.setEndIcon(R.drawable.ic_message_white);
            //noinspection Convert2Lambda
            toolbar.setOnEndClickListener(new ToolbarView.OnEndClickListener() {
                @Override
                public void onEndClick() {
                    NotificationCenterActivity.start(getContext());
                }
            });
        } else {
            toolbar.setEndIcon(R.drawable.ic_more_hdot);
            //noinspection Convert2Lambda
            toolbar.setOnEndClickListener(new ToolbarView.OnEndClickListener() {
                @Override
                public void onEndClick() {
                    getMoreMenuHelper().show(userInfo);
                }
            });
        }
    }

    private void setupTabs() {
        // Tabs are built only once per view. The tab set, including whether the favorites tab
        // exists, is fixed by isOwnProfile at the first exposure of that view.
        if (fragments != null && viewPager.getAdapter() != null) {
            return;
        }
        // Tab order is games, posts (when the community is enabled), reviews, then favorites
        // (owner only, with the community enabled). For example, an owner with the community
        // enabled gets four tabs, and a visitor with it disabled gets two.
        fragments = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("游戏");
        fragments.add(PersonalGamesFragment.newInstance(targetRid));
        if (CommunityHelper2.isCommunityEnabled()) {
            tabTitles.add("帖子");
            fragments.add(PersonalHomeArticleFragment.newInstance(targetRid));
        }
        tabTitles.add("评价");
        {
            // This bundle, installed with setArguments on the instance returned by newInstance,
            // carries the page descriptions and the rid under "key_rid".
            Bundle bundle = new Bundle();
            bundle.putString("key_current_page_first_des", "个人主页");
            bundle.putString("key_current_page_second_des", "个人主页" + TabLabels.reviewTab);
            bundle.putInt("key_rid", targetRid);
            CommentPersonalHomeFragment fragment = CommentPersonalHomeFragment.newInstance(targetRid);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        if (isOwnProfile && CommunityHelper2.isCommunityEnabled()) {
            tabTitles.add("收藏");
            fragments.add(PersonalHomeFavoriteFragment.newInstance(targetRid));
        }
        // The context is cast to FragmentActivity, so this fragment must be hosted by one.
        pagerAdapter = new UserCirclePagerAdapter((FragmentActivity) getContext(), fragments, tabTitles);
        //noinspection Convert2Lambda
        tabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                final BiEventClick value = new BiEventClick();
                value.current_page = "个人主页";
                value.page_type = "主页";
                value.expose_banner_area = "个人主页";
                value.game_packagename = CircleConstants.tag;
                final CharSequence cs = pagerAdapter.getPageTitle(position);
                value.button_name = (cs == null ? "" : cs.toString()) + "tab";
                if (!isOwnProfile) {
                    value.is_elses_page = "是";
                    value.elses_page_ssid = targetRid + "";
                    if (userInfo != null) {
                        value.elses_name = userInfo.getNickname();
                    }
                }
                BiUploadHelper.getInstance().reportClick(value);
                StatisticsManager2.getInstance()
                        .reportEvent(getContext(),
                                "",
                                170000, 11,
                                "游戏讨论区相关-点击个人主页-" + (cs == null ? "" : cs.toString()));

            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Keeps every tab page alive off screen. With four tabs the limit is 4.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * 注册该Fragment所需要关注的数据数据
     */
    private void registerObservers() {
        // Unread counts and game frames are observed only on the owner's profile, so isOwnProfile
        // must be current before this runs. The observers are final fields, so registering them
        // again with the same view lifecycle owner on a later exposure is ignored by LiveData
        // instead of adding duplicates.
        final Context context = getContext();
        final LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        if (isOwnProfile) {
            MessagesHelper.getInstance(context)
                    .getAllUnReadCountLiveData()
                    .observe(lifecycleOwner, unreadCountObserver);
        }
        titlesViewModel.getWornTitle().observe(lifecycleOwner, titleObserver);
        if (isOwnProfile) {
            GameFrameHelper.getInstance(context).getFrames().observe(lifecycleOwner, gameFrameObserver);
        }
        homeViewModel.getUserInfoLive().observe(lifecycleOwner, userInfoObserver);
        homeViewModel.getMasterCardsLive().observe(lifecycleOwner, masterCardObserver);
        homeViewModel.getTagsLive().observe(lifecycleOwner, userTagObserver);
        homeViewModel.getFriendStateLive().observe(lifecycleOwner, friendStateObserver);
        // The login state LiveData drives medalRedDotObserver, which decides whether to load the
        // friend state or reset the buttons.
        LoginStateManager.getInstance(context).getLoginState().observe(lifecycleOwner, medalRedDotObserver);
        celebrationViewModel.getCelebration().observe(lifecycleOwner, celebrationObserver);
    }

    private void unregisterObservers() {
        // Removes each observer whether or not it was registered. LiveData ignores removing an
        // observer that is not attached, which covers the two owner-only observers on a visitor
        // profile.
        final Context context = getContext();
        MessagesHelper.getInstance(context)
                .getAllUnReadCountLiveData()
                .removeObserver(unreadCountObserver);
        titlesViewModel.getWornTitle().removeObserver(titleObserver);
        GameFrameHelper.getInstance(context).getFrames().removeObserver(gameFrameObserver);
        homeViewModel.getUserInfoLive().removeObserver(userInfoObserver);
        homeViewModel.getMasterCardsLive().removeObserver(masterCardObserver);
        homeViewModel.getTagsLive().removeObserver(userTagObserver);
        homeViewModel.getFriendStateLive().removeObserver(friendStateObserver);
        LoginStateManager.getInstance(context).getLoginState().removeObserver(medalRedDotObserver);
        celebrationViewModel.getCelebration().removeObserver(celebrationObserver);
    }

    private final Observer<MessagesHelper.UnReadCount> unreadCountObserver = new Observer<MessagesHelper.UnReadCount>() {
        @Override
        public void onChanged(MessagesHelper.UnReadCount unReadCount) {
            handleUnreadCount(unReadCount);
        }

        private void handleUnreadCount(MessagesHelper.UnReadCount unReadCount) {
            // A null count is passed on as an empty string.
            final String countString = unReadCount == null ? "" : unReadCount.getCountStr();
            toolbar.setRedPointCount(countString);
        }
    };

    private final Observer<String> titleObserver = new Observer<String>() {
        @Override
        public void onChanged(String title) {
            handleTitle(title);
        }

        private void handleTitle(String title) {
            titleText.setText(title);
            // The title is hidden when null or empty. bindUserInfo also writes this view from the
            // user info, so the later of the two updates wins.
            titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    };

    private final Observer<List<GameFrameResult.GameFrame>> gameFrameObserver = new Observer<List<GameFrameResult.GameFrame>>() {
        @Override
        public void onChanged(List<GameFrameResult.GameFrame> gameFrames) {
            handleGameFrames(gameFrames);
        }

        private void handleGameFrames(List<GameFrameResult.GameFrame> gameFrames) {
            // The dialog is shown only for a non-empty list, and the helper is then asked to clear
            // its frames.
            if (gameFrames != null && !gameFrames.isEmpty()) {
                new GameFrameDialog(gameFrames)
                        .show(getChildFragmentManager(), "gameFrame");
                GameFrameHelper.getInstance(getContext()).clearFrames();
            }
        }
    };

    private final Observer<UserInfo> userInfoObserver = new Observer<UserInfo>() {
        @Override
        public void onChanged(UserInfo info) {
            handleUserInfo(info);
        }

        private void handleUserInfo(UserInfo info) {
            // The field is set before binding, because bindUserInfo, click handling and tracking
            // all read it.
            userInfo = info;
            bindUserInfo();
        }
    };

    private final Observer<List<MasterGamerCardWrapper.MasterGamerCard>> masterCardObserver = new Observer<List<MasterGamerCardWrapper.MasterGamerCard>>() {
        @Override
        public void onChanged(List<MasterGamerCardWrapper.MasterGamerCard> cards) {
            handleMasterCards(cards);
        }

        private void handleMasterCards(List<MasterGamerCardWrapper.MasterGamerCard> cards) {
            gameCardAdapter.submitList(cards);
            // Hidden when the list is null or empty.
            gameCardsRecycler.setVisibility(cards == null || cards.isEmpty() ? View.GONE : View.VISIBLE);
        }
    };

    private final Observer<List<UserTag>> userTagObserver = new Observer<List<UserTag>>() {
        @Override
        public void onChanged(List<UserTag> tags) {
            handleUserTags(tags);
        }

        private void handleUserTags(List<UserTag> tags) {
            userTagAdapter.submitList(tags);
            // On the owner's profile the tag list stays visible even with no tags. For a visitor
            // it is hidden when the list is null or empty.
            userTagsRecycler.setVisibility(isOwnProfile || (tags != null && !tags.isEmpty()) ? View.VISIBLE : View.GONE);
        }
    };

    private final Observer<FriendSate> friendStateObserver = new Observer<FriendSate>() {
        @Override
        public void onChanged(FriendSate friendSate) {
            handleFriendState(friendSate);
        }

        private void handleFriendState(FriendSate friendSate) {
            // A null state is treated as status 0, which shows the follow button for a visitor.
            updateFollowButtons(friendSate == null ? 0 : friendSate.status);
        }
    };

    private final Observer<Boolean> medalRedDotObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean medalExpired) {
            handleMedalRedDot(medalExpired);
        }

        private void handleMedalRedDot(Boolean medalExpired) {
            // The friend state is loaded only when the value is true and the profile is someone
            // else's. A null or false value, or the owner's own profile, resets the buttons as
            // status 0.
            if (medalExpired != null && medalExpired && !isOwnProfile) {
                homeViewModel.loadFriendState(targetRid);
            } else {
                updateFollowButtons(0);
            }
        }
    };

    private final Observer<CommunityCelebration> celebrationObserver = new Observer<CommunityCelebration>() {
        @Override
        public void onChanged(CommunityCelebration celebration) {
            handleCelebration(celebration);
        }

        private void handleCelebration(CommunityCelebration celebration) {
            if (celebration != null && celebration.open && !TextUtils.isEmpty(celebration.icon)) {
                eventIcon.setVisibility(View.VISIBLE);
                ImageLoader.with(PersonalHomeFragment.this).load(celebration.icon)
                        .into(eventIcon);
            } else {
                eventIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * On the owner's profile, both buttons are hidden and any bubble is dismissed. For a visitor,
     * status 2 hides follow and labels greet as sending a message, status 1 hides follow with the
     * greeting label, and any other value shows follow. The greet button is then shown, and a
     * guide bubble is created only when none exists.
     */
    private void updateFollowButtons(int loginSate) {
        if (isOwnProfile) {
            releaseGuideBubble();
            followButton.setVisibility(View.GONE);
            greetButton.setVisibility(View.GONE);
            return;
        }
        switch (loginSate) {
            case 2:
                followButton.setVisibility(View.GONE);
                greetText.setText("发消息");
                break;
            case 1:
                followButton.setVisibility(View.GONE);
                greetText.setText("打招呼");
                break;
            default:
                followButton.setVisibility(View.VISIBLE);
                greetText.setText("打招呼");
                break;
        }
        greetButton.setVisibility(View.VISIBLE);
        if (guideBubble == null) {
            guideBubble = GuideBubbleHelper.createCueMeGuide(contentRoot, greetButton);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field lets updateFollowButtons create a new bubble for the next view, since
        // it only creates one when the field is null.
        releaseGuideBubble();
    }

    private void releaseGuideBubble() {
        if (guideBubble != null) {
            guideBubble.dismiss();
            guideBubble = null;
        }
    }

    @Override
    public void exposure() {
        super.exposure();
        // Restores the status bar style chosen by the last toolbar progress whenever the page
        // becomes exposed again.
        if (statusBarLight) {
            StatusBarHelper.applyToolbarStyle(getContext());
        } else {
            StatusBarHelper.applyHeaderStyle(getContext());
        }
        // Owner mode must be computed first, because registerObservers, setupTabs and loadPageData
        // all branch on or pass isOwnProfile.
        updateOwnerMode();
        registerObservers();
        setupTabs();
        loadPageData();
    }

    @Override
    public void disExposure() {
        super.disExposure();
        unregisterObservers();
    }

    @Override
    protected boolean loadData() {
        return false;
    }

    private void loadPageData() {
        titlesViewModel.loadWornTitle(targetRid, isOwnProfile);
        homeViewModel.loadUserInfo(targetRid);
        homeViewModel.fetchMasterGamerCards(targetRid, isOwnProfile);
        //noinspection Convert2Lambda
        contentRoot.post(new Runnable() {
            @Override
            public void run() {
                homeViewModel.loadUserTags(targetRid);
            }
        });
        celebrationViewModel.loadCelebration();
    }

    /**
     * Loads the default avatar drawable into the header image.
     */
    private void loadDefaultHeader() {
        ImageLoader.with(this)
                .load(Integer.valueOf(AvatarManager.getDefaultAvatarRes()))
                .into(headerImage);
    }

    private void bindUserInfo() {
        if (userInfo == null) {
            loadDefaultHeader();
            return;
        }
        // The header falls back from cover to avatar and then to the default image. For example,
        // an empty cover with avatar "a.png" loads "a.png", and both empty loads the default.
        String cover = userInfo.getCover();
        if (TextUtils.isEmpty(cover)) {
            cover = userInfo.getAvatar();
        }
        if (TextUtils.isEmpty(cover)) {
            loadDefaultHeader();
        } else {
            ImageLoader.with(getContext())
                    .load(cover)
                    .into(headerImage);
        }
        avatarView.setAvatarWithFrame(userInfo.getAvatar(), userInfo.getAvatarFrame());
        usernameText.setText(userInfo.getNickname());
        // A level of 0 or below hides the level badge.
        if (userInfo.getPlanetLevel() <= 0) {
            planetLevelView.setVisibility(View.GONE);
        } else {
            planetLevelView.setVisibility(View.VISIBLE);
            planetLevelText.setText(String.valueOf(userInfo.getPlanetLevel()));
        }
        medalsView.setData(userInfo.getMedal());
        userIdText.setText(String.valueOf(userInfo.getRid()));
        userIdText.setVisibility(View.VISIBLE);
        // Gender 1 and 2 choose the man and woman icons; any other value hides the icon.
        if (userInfo.getGender() == 1) {
            genderIcon.setImageResource(R.drawable.ic_gender_man);
            genderIcon.setVisibility(View.VISIBLE);
        } else if (userInfo.getGender() == 2) {
            genderIcon.setImageResource(R.drawable.ic_gender_woman);
            genderIcon.setVisibility(View.VISIBLE);
        } else {
            genderIcon.setVisibility(View.GONE);
        }
        final String title = userInfo.getTitle();
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        final String introduction = userInfo.getSignature();
        introText.setText(introduction);
        introText.setVisibility(TextUtils.isEmpty(introduction) ? View.GONE : View.VISIBLE);
        followingCountText.setText(userInfo.getIdol());
        fansCountText.setText(userInfo.getFans());
        likedCountText.setText(userInfo.getLikeNum());
        otherVisitorText.setText(userInfo.getVisitor());
        myVisitorText.setText(userInfo.getVisitor());
        // Only the owner sees newly added visitors. An increase of 5 shows "+5", and 0 or below
        // hides the text. On a visitor profile this text is left untouched.
        if (isOwnProfile) {
            // 自己主页显示新增访客数
            final long increaseCount = VisitorCountHelper.updateVisitorCount(getContext(), userInfo.getVisitorNum());
            if (increaseCount > 0) {
                addedVisitorText.setText("+" + increaseCount);
                addedVisitorText.setVisibility(View.VISIBLE);
            } else {
                addedVisitorText.setVisibility(View.GONE);
            }
        }
        updateVisibilities(userInfo);
    }

    private void updateVisibilities(UserInfo userInfo) {
        // The owner sees the following count, the own-visitor view and the edit button, while a
        // visitor sees only the other-visitor view. The visibility values come straight from the
        // UserInfo getters and are passed unchanged to setVisibility.
        if (isOwnProfile) {
            otherVisitorView.setVisibility(View.GONE);
            followingCountView.setVisibility(userInfo.getIdolVisibility());
            myVisitorView.setVisibility(userInfo.getVisitorVisibility());
            editProfileButton.setVisibility(View.VISIBLE);
        } else {
            followingCountView.setVisibility(View.GONE);
            myVisitorView.setVisibility(View.GONE);
            editProfileButton.setVisibility(View.GONE);
            otherVisitorView.setVisibility(userInfo.getVisitorVisibility());
        }
        fansCountView.setVisibility(userInfo.getFansVisibility());
        likedCountView.setVisibility(userInfo.getLikedVisibility());
    }

    // 当前选中 tab 的标题
    private String getCurrentTabName() {
        // Returns an empty name until setupTabs has created the adapter.
        if (pagerAdapter != null && viewPager != null) {
            final CharSequence cs = pagerAdapter.getPageTitle(viewPager.getCurrentItem());
            return cs == null ? "" : cs.toString();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        //插桩埋点
        Tracker.onClick(v);

        // This check runs after the tracker call, so fast repeat clicks still reach the tracker
        // but are otherwise ignored.
        if (ClickGuard.isFastClick(v)) return;
        if (v == editProfileButton) {
            // Editing is only possible on the owner's profile. Without a login, the click opens
            // the login flow instead.
            if (isOwnProfile) {
                if (UserInfoHelper.getInstance().isLoggedIn(getContext())) {
                    ActivityUtils.startActivity(getContext(), UserInfoEditActivity.class);
                    ViewTracker.trackClickWithDesc(v, "个人主页编辑个人信息", "个人信息编辑");
                } else {
                    RouterServices.accountRouter.invokeLogin(getContext());
                    ViewTracker.trackClickWithDesc(v, "个人主页编辑个人信息", "去登录");
                }
            }
        } else if (v == followingCountView) {
            // Follower and fan lists open only on the owner's profile; on a visitor profile these
            // clicks do nothing.
            if (isOwnProfile) {
                FollowerFollowingActivity.start("TYPE_IDOL", getContext());
            }
        } else if (v == fansCountView) {
            if (isOwnProfile) {
                FollowerFollowingActivity.start("TYPE_FANS", getContext());
            }
        } else if (v == followButton) {
            // Both buttons are disabled before the request and are re-enabled only when
            // operationDone reports true. Nothing happens while userInfo is still null.
            if (UserInfoHelper.getInstance().isLoggedIn(getContext())) {
                if (userInfo != null) {
                    setFollowButtonsEnabled(false);
                    homeViewModel.addFriend(String.valueOf(userInfo.getRid()));
                    ViewTracker.trackClickWithDesc(v, "关注", "关注");
                }
            } else {
                RouterServices.accountRouter.invokeLogin(getContext());
                ViewTracker.trackClickWithDesc(v, "关注", "去登录");
            }
        } else if (v == greetButton) {
            if (UserInfoHelper.getInstance().isLoggedIn(getContext())) {
                if (userInfo != null) {
                    setFollowButtonsEnabled(false);
                    homeViewModel.sendMessage(String.valueOf(userInfo.getRid()));
                    // The report uses the greet button's current label, which updateFollowButtons
                    // sets from the friend status.
                    final String tips = greetText.getText().toString();
                    ViewTracker.trackClickWithDesc(v, tips, tips);
                }
            } else {
                RouterServices.accountRouter.invokeLogin(getContext());
                ViewTracker.trackClickWithDesc(v, "关注", "去登录");
            }
        } else if (v == medalsView) {
            MedalWallActivity.startWithTracking(getContext(), targetRid, "个人主页", "主页", "个人主页勋章按钮");
        } else if (v == titleText) {
            TitleWallActivity.start(getContext(), targetRid);
        } else if (v == eventIcon) {
            celebrationViewModel.navigateToEvent(getContext());
        } else if (v == userIdText) {
            // Only a positive rid is copied. A null userInfo counts as 0, so the click is ignored.
            final int rid = userInfo == null ? 0 : userInfo.getRid();
            if (rid > 0) {
                ClipboardHelper.copyText(
                        "op_rid",
                        String.valueOf(rid),
                        "已复制账号ID：" + rid
                );
            }
        } else if (v == planetLevelView) {
            CommunityWebHelper.openMissionCenter(getContext());
            ViewTracker.trackClickWithDesc(v, "星球等级按钮", "进入任务中心页");
        }
    }

    /**
     * Follow and greet are always switched together, both while a request is pending and when its
     * result arrives.
     */
    private void setFollowButtonsEnabled(boolean enabled) {
        followButton.setEnabled(enabled);
        greetButton.setEnabled(enabled);
    }

    @Override
    public void trackParams(TrackParams params) {
        // The tab name is read at reporting time, so it reflects the tab selected when the report
        // is made, or empty before the tabs are built.
        params.setPageName("个人主页");
        TrackReporter.fillTargetParams(params, userInfo);
        params.setTabName(getCurrentTabName());
    }
}
