/*
 * Shows a user's circle homepage for the rid passed in the launching intent. The page has a
 * profile header (avatar, frame, name, counts, currency), medals and a worn title from view
 * models, a team list and a set of tabbed fragments. initId binds the views, reads the target rid,
 * works out whether the viewer is that same user by comparing it with the logged-in rid, and
 * builds the tabs once. Each onResume asks the presenter for homepage info, which returns through
 * showPersonData, and a follow toggle returns through followSuccess. Several controls appear only
 * when AbTestConfig.isAbEnabled is true, and the self or other case decides between the follow
 * button and the edit/message controls.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.android.spush.MessagesHelper;
import com.android.spush.ui.NotificationCenterActivity;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CircleTeamInfo;
import com.galtenor.kxqp.community.bi.BiHelper;
import com.galtenor.kxqp.community.bi.BiPageProvider;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.gs.ui.component.common.ImageLoadHelper;
import com.galtenor.kxqp.community.helper.CommunityHelper;
import com.galtenor.kxqp.community.helper.FeatureSwitchHelper;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.community.ui.CommentPersonalHomeFragment;
import com.galtenor.kxqp.community.ui.PersonalHomeArticleFragment;
import com.galtenor.kxqp.community.ui.TitleWallActivity;
import com.galtenor.kxqp.community.vm.TitlesViewModel;
import com.galtenor.kxqp.community.widgets.MedalsView;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.CircleUserInfoBean;
import com.galtenor.kxqp.gs.discover.circle.adapter.TeamInfoAdapter;
import com.galtenor.kxqp.gs.discover.circle.follow.FollowerFollowingActivity;
import com.galtenor.kxqp.gs.discover.circle.util.LevelAnimHelper;
import com.galtenor.kxqp.gs.discover.circle.homepage.CircleHomepagePresenter;
import com.galtenor.kxqp.gs.discover.circle.homepage.ContractUserCircleHomepage;
import com.galtenor.kxqp.gs.discover.circle.view.ShinningTextView;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.adapter.UserCirclePagerAdapter;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.MedalWallActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.medal.helper.GameFrameHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.ui.medal.model.GameFrameResult;
import com.galtenor.kxqp.gs.ui.medal.ui.GameFrameDialog;
import com.galtenor.kxqp.gs.ui.medal.vm.DecorationsViewModel;
import com.galtenor.kxqp.gs.user.UserInfoEditActivity;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.util.NickMasker;
import com.galtenor.kxqp.gs.ui.medal.model.Medals;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view side of the homepage contract. Clicks arrive through singleClick, and BI events
 * are sent through BiUploadHelper.
 */
public class UserCircleCenterActivity extends GSBaseActivity implements BiPageProvider,
        ContractUserCircleHomepage.UserCenterView {
    /**
     * Stays 0 when the intent has no "target_rid" extra. The same value goes to biHelper, to the
     * tab fragments and to every presenter and view model load.
     */
    private int targetRid = 0;//要查看的用户rid
    /**
     * True only when targetRid equals the logged-in rid. It is recomputed on each doOnResume, but
     * the tab arguments keep the value it had in initId, because setupTabs builds the tabs only
     * once.
     */
    private boolean isSelf;

    //用户信息
    private CircleUserInfoBean userInfo;

    /**
     * Returned by getBiHelper for BiPageProvider. Its target rid is set in loadTargetRid.
     */
    private final BiHelper biHelper = new BiHelper(this);

    private View msgView;
    private TextView tvFollow;//关注/已关注
    private TextView tvFollowing;//关注数量
    private TextView tvFollower;//粉丝数量
    private TextView tvLikedCount;//获赞数量

    private ImageView ivAvatarFrame;
    private ShapeableImageView ivAvatar;
    private ShinningTextView tvShinning;
    private TextView tvName;

    private TextView tvEditProfile;

    private SlidingTabLayout tabLayout;
    private ViewPager2 viewPager;

    private ListView lvUserTeamInfo;
    private TeamInfoAdapter teamAdapter;

    /**
     * Null until setupTabs runs. A non-null list works as the guard that stops the tabs from being
     * built twice.
     */
    private List<Fragment> fragments;
    private UserCirclePagerAdapter pagerAdapter;

    private TextView tvCurrency;
    private TextView tvCurrencyLabel;

    /**
     * Both view models are scoped to this activity and are fetched in initId before any observer
     * is attached.
     */
    private DecorationsViewModel decorationsViewModel;
    private MedalsView medalsView;
    private View notificationView;
    private TitlesViewModel titlesViewModel;
    private ImageView titleImageView;

    @Override
    public BasePresenter initPresenter() {
        // Makes mPresenter a CircleHomepagePresenter. The casts in onResume, singleClick and the
        // team refresh callback depend on that.
        return createPresenter();
    }

    @Override
    public BiHelper getBiHelper() {
        return biHelper;
    }

    /**
     * Shows the message entry only when the AB switch is on, and always applies a hide. With the
     * switch off, msgView stays GONE.
     */
    private void setMsgVisible(int visible) {
        if (visible == View.VISIBLE) {
            if (AbTestConfig.isAbEnabled(this)) {
                msgView.setVisibility(visible);
            }
        } else {
            msgView.setVisibility(visible);
        }
    }

    private void loadTargetRid() {
        Intent intent = getIntent();
        // A missing extra gives 0.
        targetRid = intent.getIntExtra("target_rid", 0);
        biHelper.setTargetRid(targetRid);
    }

    /**
     * currentRid starts at -1, so with no stored rid the page never counts as self. For example,
     * targetRid 0 and an empty rid give 0 != -1, so not self. A stored "123" with targetRid 123
     * gives self, and the follow button is hidden.
     */
    private void refreshSelfState() {
        int currentRid = -1;
        String strCurrentRid = UserInfoHelper.getInstance().getRid(mContext);
        if (!TextUtils.isEmpty(strCurrentRid)) {
            currentRid = Integer.parseInt(strCurrentRid);
        }
        isSelf = (targetRid == currentRid);
        // For other users, the follow button state is set later by updateUserInfoViews once data
        // arrives.
        if (isSelf) {
            updateFollowButton(false);
        }
    }

    @Override
    protected void doOnResume() {
        super.doOnResume();
        // isSelf is refreshed first so the medal and title loads below use the current login
        // state.
        refreshSelfState();

        decorationsViewModel.loadMedals(targetRid, isSelf);
        titlesViewModel.loadWornTitle(targetRid, isSelf);
    }

    /**
     * Order matters here. The views must be bound before refreshSelfState, which may call
     * updateFollowButton and touch tvFollow, tvEditProfile and msgView. setupTabs needs targetRid,
     * isSelf, tabLayout and viewPager.
     */
    @Override
    protected void initId() {
        decorationsViewModel = ViewModelProviders.of(this).get(DecorationsViewModel.class);

        titlesViewModel = ViewModelProviders.of(this).get(TitlesViewModel.class);

        msgView = findViewById(R.id.rl_msg);
        notificationView = findViewById(R.id.iv_has_notification);
        medalsView = findViewById(R.id.v_medals);
        // With the AB switch on, the unread-message flag and the worn medals are observed. With it
        // off, both views are hidden and get no click listener.
        if (AbTestConfig.isAbEnabled(this)) {
            MessagesHelper.getInstance(this).getHasUnreadMessageLiveData().observe(this, new Observer() {
                @Override
                public void onChanged(Object hasUnreadMsg) {
                    setNotificationVisible((Boolean) hasUnreadMsg);
                }

                public void setNotificationVisible(Boolean hasUnreadMsg) {
                    // A null flag is treated as no unread messages.
                    notificationView.setVisibility(hasUnreadMsg != null && hasUnreadMsg ? View.VISIBLE : View.GONE);
                }
            });
            decorationsViewModel.getMedals().observe(this, new Observer() {
                @Override
                public void onChanged(Object medals) {
                    // Null medals reach MedalsView as null data.
                    setMedalsData(medals == null ? null : ((Medals) medals).wornImages());
                }

                public void setMedalsData(String decorationJson) {
                    medalsView.setData(decorationJson);
                }
            });
            msgView.setOnClickListener(this);
            medalsView.setOnClickListener(this);
            medalsView.setVisibility(View.VISIBLE);
        } else {
            msgView.setVisibility(View.GONE);
            medalsView.setVisibility(View.GONE);
        }

        // The title image is wired whatever the AB switch says, and CommunityHelper decides its
        // visibility.
        titleImageView = findViewById(R.id.iv_title);
        titleImageView.setOnClickListener(this);
        titleImageView.setVisibility(CommunityHelper.getTitleVisibility());
        titlesViewModel.getWornTitle().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                loadTitleImage((String) o);
            }

            public void loadTitleImage(String url) {
                ImageLoadHelper.loadImage(mContext, url, titleImageView);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(this);

        ivAvatar = findViewById(R.id.iv_avatar);
        // The default avatar stays until updateUserInfoViews loads a head icon that is allowed to
        // show.
        ivAvatar.setImageResource(AvatarManager.getDefaultAvatarRes());
        tvEditProfile = findViewById(R.id.tv_edit_profile);
        ivAvatarFrame = findViewById(R.id.iv_avatar_frame);
        tvName = findViewById(R.id.tv_user_name);
        tvFollow = findViewById(R.id.follow_btn_tv);
        tvFollow.setOnClickListener(this);
        tvFollowing = findViewById(R.id.following_count_tv);
        tvFollower = findViewById(R.id.follower_count_tv);
        tvFollower.setOnClickListener(this);
        findViewById(R.id.tv_follower_count_label).setOnClickListener(this);
        tvFollowing.setOnClickListener(this);
        findViewById(R.id.tv_following_count_label).setOnClickListener(this);
        tvLikedCount = findViewById(R.id.liked_count_tv);
        tvCurrency = findViewById(R.id.tv_game_currency);
        tvCurrencyLabel = findViewById(R.id.tv_game_currency_label);

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
        lvUserTeamInfo = findViewById(R.id.game_info_list);
        // Hidden until updateTeamList finds at least one team entry.
        lvUserTeamInfo.setVisibility(View.GONE);
        tvShinning = findViewById(R.id.tv_shinning);

        // The rid must be loaded before refreshSelfState compares it with the logged-in rid.
        loadTargetRid();
        refreshSelfState();
        setupTabs();
        // The game frame dialog is offered only on the user's own page with the AB switch on.
        if (isSelf && AbTestConfig.isAbEnabled(mContext)) {
            GameFrameHelper.getInstance(mContext).getFrames().observe(this, new Observer() {
                @Override
                public void onChanged(Object gameFrames) {
                    showGameFrames((List<GameFrameResult.GameFrame>) gameFrames);
                }

                public void showGameFrames(List<GameFrameResult.GameFrame> gameFrames) {
                    // Null or empty lists are ignored. After the dialog shows, the helper's frames
                    // are cleared so the same list is not shown again.
                    if (gameFrames != null && !gameFrames.isEmpty()) {
                        new GameFrameDialog(gameFrames).show(getSupportFragmentManager(), "gameFrame");
                        GameFrameHelper.getInstance(mContext).clearFrames();
                    }
                }
            });
        }
    }

    /**
     * Tab titles and fragments are added in pairs, so their indices line up for the pager adapter.
     * The review tab is always present. The game tab needs the AB switch, and the article tab and
     * the dynamic/reply tabs exclude each other through the article switch. For example, AB on and
     * articles off give game, review, dynamic, reply (4 tabs); AB off and articles on give
     * article, review (2 tabs).
     */
    private void setupTabs() {
        if (fragments != null) {
            return;
        }
        fragments = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        if (AbTestConfig.isAbEnabled(mContext)) {
            Bundle args = new Bundle();
            args.putInt("target_rid", targetRid);
            // Type 0 marks the user's own page and 1 another user's page, the same coding the
            // review tab uses.
            args.putInt("type", isSelf ? 0 : 1);

            args.putString("key_current_page_first_des", "个人主页");
            args.putString("key_current_page_second_des",
                    "个人主页" + BiLabels.TabLabels.gameTab);

            CircleGameFragment circleGameFragment = new CircleGameFragment();
            circleGameFragment.setArguments(args);
            tabTitles.add("游戏");
            fragments.add(circleGameFragment);
        }
        if (FeatureSwitchHelper.isArticleEnabled()) {
            tabTitles.add("帖子");
            fragments.add(PersonalHomeArticleFragment.newInstance(targetRid));
        }
        tabTitles.add("评价");
        Bundle evaluateArgs = new Bundle();
        evaluateArgs.putInt("type", isSelf ? 0 : 1);
        evaluateArgs.putString("key_current_page_first_des", "个人主页");
        evaluateArgs.putString("key_current_page_second_des",
                "个人主页" + BiLabels.TabLabels.reviewTab);
        evaluateArgs.putInt("key_rid", targetRid);
        // evaluateArgs is set after newInstance and also carries the rid under "key_rid".
        CommentPersonalHomeFragment evaluateFragment = CommentPersonalHomeFragment.newInstance(targetRid);
        evaluateFragment.setArguments(evaluateArgs);
        fragments.add(evaluateFragment);
        if (!FeatureSwitchHelper.isArticleEnabled()) {
            Bundle args = new Bundle();
            args.putInt("target_rid", targetRid);
            args.putString("key_current_page_first_des", "个人主页");
            args.putString("key_current_page_second_des", "动态");
            CircleBlogRecyclerFragment dynamicFragment = new CircleBlogRecyclerFragment();
            dynamicFragment.setArguments(args);
            // Both the dynamic and reply fragments get visible type 1.
            dynamicFragment.setVisibleType(1);
            tabTitles.add("动态");
            fragments.add(dynamicFragment);
            Bundle replyArgs = new Bundle();
            replyArgs.putInt("target_rid", targetRid);
            CircleUserCommentFragment replyFragment = new CircleUserCommentFragment();
            replyFragment.setArguments(replyArgs);
            replyFragment.setVisibleType(1);
            tabTitles.add("回复");
            fragments.add(replyFragment);
        }

        pagerAdapter = new UserCirclePagerAdapter(this, fragments, tabTitles);
        tabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "个人主页";
                biEventClick.page_type = "主页";
                biEventClick.expose_banner_area = "个人主页";
                biEventClick.game_packagename = null;
                // The button name is the tab title followed by "tab". A null title gives just
                // "tab".
                CharSequence title = pagerAdapter.getPageTitle(position);
                String safeTitle = title == null ? "" : title.toString();
                biEventClick.button_name = safeTitle + "tab";
                BiUploadHelper.getInstance().report(biEventClick);

                StatisticsManager2.getInstance().trackEvent(mContext, "", 170000, 11, "游戏讨论区相关-点击个人主页-" + safeTitle);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // The offscreen limit equals the tab count, so every tab page is kept alive once created.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CircleHomepagePresenter) mPresenter).getHomepageInfo(targetRid);
    }

    @Override
    protected View getLayout() {
        return LayoutInflater.from(this).inflate(R.layout.activity_user_circle_center, null);
    }

    public CircleHomepagePresenter createPresenter() {
        return new CircleHomepagePresenter(this, mContext);
    }

    /**
     * Dispatches by view id. The follower and following lists and profile editing respond only on
     * the user's own page, and the follow button asks for login when no one is logged in.
     */
    @Override
    public void singleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_msg) {
            NotificationCenterActivity.start(this);
        } else if (id == R.id.tv_edit_profile) {
            if (isSelf) {
                if (UserInfoHelper.getInstance().isLogin(mContext)) {
                    //点击编辑个人信息按钮
                    mContext.startActivity(new Intent(mContext, UserInfoEditActivity.class));
                    BiUploadHelper.getInstance().report(buildClickEvent("个人主页编辑个人信息", "个人信息编辑"));
                } else {
                    RouterServices.accountRouter.invokeLogin(this);
                    //点击编辑个人信息按钮（未登录
                    BiUploadHelper.getInstance().report(buildClickEvent("个人主页编辑个人信息", "去登录"));
                }
            }
        } else if (id == R.id.following_count_tv
                || id == R.id.tv_following_count_label) {
            if (isSelf) {
                FollowerFollowingActivity.start("TYPE_FOLLOWING", mContext);
            }
        } else if (id == R.id.follower_count_tv
                || id == R.id.tv_follower_count_label) {
            if (isSelf) {
                FollowerFollowingActivity.start("TYPE_FANS", mContext);
            }
        } else if (id == R.id.follow_btn_tv) {
            if (UserInfoHelper.getInstance().isLogin(mContext)) {
                // Before the first load, userInfo is null and a logged-in tap does nothing.
                if (userInfo != null) {
                    ((CircleHomepagePresenter) mPresenter).doFollow(userInfo.rid);

                    // isFollow flips only in followSuccess, so this label reflects the state
                    // before the tap. isFollow 1 reports the unfollow label.
                    String buttonName = userInfo.isFollow == 1 ? "取消关注" : "关注";
                    //点击关注用户(已登录)
                    BiUploadHelper.getInstance().report(buildClickEvent(buttonName, "关注"));
                }
            } else {
                RouterServices.accountRouter.invokeLogin(mContext);
                //点击关注用户(未登录)
                BiUploadHelper.getInstance().report(buildClickEvent("关注", "去登录"));
            }
        } else if (id == R.id.v_medals) {
            MedalWallActivity.startWithTracking(this, targetRid, "个人主页", "主页", "个人主页勋章按钮");
        } else if (id == R.id.iv_title) {
            TitleWallActivity.start(this, targetRid);
        }
    }

    /**
     * current_page comes from mPageDes.firstPage, which initCurrentPageDes fills.
     */
    private BiEventClick buildClickEvent(String button_name, String button_function) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = mPageDes.firstPage;
        biEventClick.page_type = "主页";
        biEventClick.game_packagename = null;
        biEventClick.button_name = button_name;
        biEventClick.button_function = button_function;
        return biEventClick;
    }

    @Override
    public void showPersonData(CircleUserInfoBean infoBean) {
        // A null bean is ignored and the previously shown data stays.
        if (infoBean != null) {
            //加载并展示用户信息
            this.userInfo = infoBean;
            updateUserInfoViews(false);
        }
    }

    /**
     * updateFollow is true only when called from followSuccess, which skips rebuilding the team
     * list. Nothing is drawn once the activity is finishing.
     */
    private void updateUserInfoViews(boolean updateFollow) {
        if (userInfo == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        // The head icon loads only when it is non-empty and either headStu is non-zero or the page
        // is the user's own. Otherwise the default avatar set in initId remains.
        if (!TextUtils.isEmpty(userInfo.headIcon) && (userInfo.headStu != 0 || isSelf)) {
            ImageLoader.with(this).load(userInfo.headIcon).placeholder(AvatarManager.getDefaultAvatarRes()).into(ivAvatar);
        }
        // The frame is applied on every update, with a 2dp value converted to pixels.
        AvatarStore.loadAvatar(ivAvatarFrame, userInfo.avatarFrame, ivAvatar, DisplayUtils.dpToPx(2.0F));
        List<CircleTeamInfo> teamInfo = userInfo.teamInfo;
        if (teamInfo != null && teamInfo.size() > 0) {
            // The first team's level name drives the level animation. The animator is created
            // once, reused on later updates and cancelled in onDestroy.
            String levelName = teamInfo.get(0).level.name;
            if (titleAnimator == null) {
                titleAnimator = ValueAnimator.ofFloat(0, 1);
            }
            LevelAnimHelper.start(ivAvatar, tvShinning, levelName, titleAnimator);
        }
        if (!TextUtils.isEmpty(userInfo.nickName)) {//昵称为空时不设置
            // When nickStu is 0 and the page is someone else's, the name is the fixed prefix plus
            // at most the first six characters of the masked nickname. A masked value of 9
            // characters keeps 6, and one of 4 keeps all 4.
            if (userInfo.nickStu == 0 && !isSelf) {//昵称状态为0且不是自己
                //展示user + 前六位
                StringBuilder name = new StringBuilder("用户");
                String phoneNum = NickMasker.mask(userInfo.nickName);
                if (phoneNum.length() > 6) {
                    phoneNum = phoneNum.substring(0, 6);
                    name.append(phoneNum);
                } else {
                    name.append(phoneNum);
                }
                tvName.setText(name.toString());
            } else {
                tvName.setText(userInfo.nickName);
            }
        }
        tvFollowing.setText(String.valueOf(userInfo.followCount));
        tvFollower.setText(String.valueOf(userInfo.followerCount));
        tvLikedCount.setText(String.valueOf(userInfo.getLikeCount));
        // Currency is shown only on the user's own page with the AB switch on. Otherwise both
        // texts are cleared.
        if (isSelf && AbTestConfig.isAbEnabled(mContext)) {
            tvCurrency.setText(String.valueOf(userInfo.currency));
            tvCurrencyLabel.setText(R.string.game_currency);
        } else {
            tvCurrency.setText("");
            tvCurrencyLabel.setText("");
        }

        // Only isFollow == 1 counts as followed. Any other value shows the follow state.
        updateFollowButton(userInfo.isFollow == 1);

        if (!updateFollow) {
            updateTeamList();
        }
    }

    /**
     * The adapter is created once. Later calls only replace its data, so the item click listener
     * depends on isSelf at the time of creation.
     */
    private void updateTeamList() {
        if (userInfo == null || userInfo.teamInfo == null || userInfo.teamInfo.size() <= 0) {
            lvUserTeamInfo.setVisibility(View.GONE);
            return;
        }
        lvUserTeamInfo.setVisibility(View.VISIBLE);
        if (teamAdapter == null) {
            teamAdapter = new TeamInfoAdapter(mContext, userInfo.teamInfo);
            if (isSelf) {
                teamAdapter.setOnItemClickListener(new TeamInfoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(CircleTeamInfo info) {
                        TeamInfoHelper.show(mContext,
                                info,
                                info.appId,
                                mPageDes.copy(),
                                new TeamInfoHelper.Callback() {
                                    @Override
                                    public void onRefresh() {
                                        // After a team change, homepage info is fetched again,
                                        // which refreshes the header and the team list through
                                        // showPersonData.
                                        if (mPresenter != null) {
                                            ((CircleHomepagePresenter) mPresenter).getHomepageInfo(targetRid);
                                        }
                                    }
                                });
                    }
                });
            }
            lvUserTeamInfo.setAdapter(teamAdapter);
        } else {
            teamAdapter.setData(userInfo.teamInfo);
        }
    }

    @Override
    public void followSuccess() {
        // Toggles the local state instead of reloading it. For example, isFollow 1 with
        // followerCount 10 becomes 0 and 9. Passing true to updateUserInfoViews leaves the team
        // list alone.
        if (userInfo != null) {
            if (userInfo.isFollow == 1) {//当前已经是关注状态
                userInfo.isFollow = 0;
                userInfo.followerCount -= 1;

                // This statistics event is sent only when unfollowing. The content event below is
                // sent on every successful toggle.
                StatisticsManager2.getInstance().trackEvent(mContext, "", 170000, 42, "游戏讨论区相关-点击“取消关注");
            } else {
                userInfo.isFollow = 1;
                userInfo.followerCount += 1;
            }
            updateUserInfoViews(true);

            BiSendContentEvent event = new BiSendContentEvent();
            event.content_type = "关注";
            event.game_packagename = null;
            BiUploadHelper.getInstance().report(event);
        }
    }

    /**
     * On the user's own page the argument is ignored. The follow button is hidden, and the message
     * and edit controls follow the AB switch.
     */
    private void updateFollowButton(boolean isFollow) {
        if (isSelf) {
            tvFollow.setVisibility(View.GONE);
            setMsgVisible(View.VISIBLE);

            if (AbTestConfig.isAbEnabled(mContext)) {
                tvEditProfile.setVisibility(View.VISIBLE);
                tvEditProfile.setOnClickListener(this);
            } else {
                tvEditProfile.setVisibility(View.GONE);
            }
        } else {
            setMsgVisible(View.GONE);
            tvEditProfile.setVisibility(View.GONE);
            tvFollow.setVisibility(View.VISIBLE);
            tvFollow.setText(isFollow ? R.string.hasfollowed : R.string.follow);
            tvFollow.setTextColor(mContext.getResources().getColor(isFollow ?
                    R.color.circle_followed_color : R.color.new_main_color));
            tvFollow.setBackgroundResource(isFollow ?
                    R.drawable.user_circle_center_followed_bg : R.drawable.user_circle_center_unfollow_bg);
        }
    }

    /**
     * Created lazily in updateUserInfoViews.
     */
    private ValueAnimator titleAnimator;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (titleAnimator != null) {
            // Cancelled and cleared so no running animation outlives the activity.
            titleAnimator.cancel();
            titleAnimator = null;
        }
    }

    /**
     * Returns "" when the adapter or pager is not set yet, or when the current page has no title.
     */
    public String getCurrentTabTitle() {
        if (pagerAdapter != null && viewPager != null) {
            CharSequence currentTitle = pagerAdapter.getPageTitle(viewPager.getCurrentItem());
            if (currentTitle != null) {
                return currentTitle.toString();
            }
        }
        return "";
    }

    @Override
    public void initCurrentPageDes() {
        // firstPage feeds buildClickEvent and the browse event in disExposure.
        mPageDes.firstPage = "个人主页";
        mPageDes.secondArea = "个人主页";
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public void disExposure() {
        super.disExposure();
        BiEventBrowsePage event = new BiEventBrowsePage();
        event.current_page = mPageDes.firstPage;
        // The browse duration is taken from the base page-browse handle and formatted by
        // DurationUtil before reporting.
        event.pageview_duration = DurationUtil.format(mPageBrowseHandle.elapsedTime) + "";
        BiUploadHelper.getInstance().report(event);
    }
}
