/*
 * Builds the details tab of an app page: app facts, summary, screenshots, gift packs, QQ/Wx group
 * entries, compatibility tags, player comments and recommended apps. It reads the app id, package
 * and type from its arguments and shares AppDetailViewModel and AppCommentViewModel with the host
 * activity. Observers registered in onViewCreated route each LiveData value into a bind or show
 * helper that fills the views found in setupView. bindAppInfo fans out to most helpers and ends by
 * adding an AppServiceFragment into fl_charge. Slow work runs on ThreadPool background threads and
 * posts back to the main thread, where it checks that the activity is still alive before touching
 * views.
 */
package com.galtenor.kxqp.community.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.util.device.DeviceInfoUtil;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.ConnectWxAssistantConfig;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.adapter.ScreenshotAdapter;
import com.galtenor.kxqp.community.adapter.SimpleAppCommentAdapter;
import com.galtenor.kxqp.community.helper.AppInfoHelper;
import com.galtenor.kxqp.community.helper.CommentActionHelper2;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.ScreenshotSizeHelper;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.community.vm.AppCommentViewModel;
import com.galtenor.kxqp.community.vm.AppDetailViewModel;
import com.galtenor.kxqp.community.widgets.AppCommentView;
import com.galtenor.kxqp.community.widgets.ExContentTextView;
import com.galtenor.kxqp.community.widgets.RatingWrapperView;
import com.galtenor.kxqp.community.widgets.dialog.GiftPacksDialog;
import com.galtenor.kxqp.community.widgets.dialog.ShareCommentDialog;
import com.galtenor.kxqp.gs.adapter.RecommendAppAdapter;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.newappstore.listener.ItemClickHandler;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.HorizontalTagBox;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.WarpLinearLayout;
import com.galtenor.kxqp.ui.detail.category.CC1Tag;
import com.galtenor.kxqp.ui.detail.category.HorizontalTagBoxBean;
import com.galtenor.kxqp.ui.detail.gamervideo.GamerVideoActivity;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.util.PopupHelper;
import com.google.android.flexbox.FlexboxLayout;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazy-loading fragment with no presenter: createPresenter returns null, and all data comes from
 * the two activity-scoped view models. The bind helpers use view fields without null checks, so
 * setupView must have assigned them before any observer delivers a value.
 */
public class AppDetailFragment extends BaseLazyFragment<BasePresenter> {

    /**
     * Read from the "key_app_id" argument; stays 0 when there are no arguments, and the login
     * observer then skips loading comments.
     */
    private int appId;
    /**
     * Compared in setupView with two string resources to decide whether the introduction label is
     * replaced; a null value matches neither.
     */
    @Nullable
    private String appType;
    /**
     * Passed to the view models for game, gift, Wx and tracking requests, and copied onto comments
     * before their action menu opens.
     */
    @Nullable
    private String pkgName;
    /**
     * Created on the first non-empty recommendation list; later lists go through updateData on the
     * same instance.
     */
    RecommendAppAdapter recommendAdapter;
    /**
     * Last non-null detail given to bindAppInfo. Click handlers, dialogs and addServicePager read
     * it later, and the gift-pack observer writes its latest list back into it.
     */
    private RankingDetailInfo appInfo;
    private TextView downloadCountText;
    private TextView publisherText;
    private TextView developerText;
    private HorizontalTagBox tagBox;
    private TextView summaryText;
    private View summaryMoreView;
    private RecyclerView screenshotRecycler;
    private View giftView;
    private TextView giftCountText;
    /**
     * Built on the first tap of the gift count with the list held at that moment; later changes
     * reach it through updateGiftPacks and updateGiftPack rather than a rebuild.
     */
    private GiftPacksDialog giftPacksDialog;
    /**
     * Emptied and refilled with one inflated label per compatibility entry on each
     * bindCompatibility call.
     */
    private WarpLinearLayout compatibilityLayout;
    private TextView compatibilityLabel;
    private View introductionView;
    /**
     * Container that receives the AppServiceFragment child; it is shown only when addServicePager
     * gets as far as adding that fragment.
     */
    private FrameLayout chargeLayout;
    private TextView apkSizeText;
    private TextView obbSizeText;
    private RecyclerView recommendRecycler;
    private TextView permissionsText, privacyPolicyText;
    private TextView recommendLabel;

    private LinearLayout apkSizeGroup;
    private LinearLayout obbSizeGroup;
    private LinearLayout developerGroup;
    private LinearLayout publisherGroup;
    private LinearLayout downloadCountGroup;
    private TextView qqGroupText;
    private TextView miniProgramText;
    private TextView wechatGroupText;
    private TextView updateVersionText;
    private View updateView;
    private FlexboxLayout flexboxLayout;
    private TextView connectWxText;
    private TextView jumpWxInfoText;

    private View gamerVideoLayout;
    private RecyclerView gamerVideoRecycler;
    /**
     * List that gamerVideoListener fills with app-info copies and hands to GamerVideoActivity.
     */
    private List<GamerVideoBean> gamerVideos;

    /**
     * Count of packs whose isGot() is false. bindGiftPacks sets it and each received pack lowers
     * it by one, never below zero.
     */
    private int waitingGiftCount;

    /**
     * The type, package and id keys are the ones onCreate reads back; onCreate does not read the
     * page-description key.
     */
    public static AppDetailFragment newInstance(int appId, @Nullable String pkgName, @Nullable String appType) {
        Bundle bundle = new Bundle();
        bundle.putString("key_type", appType);
        bundle.putString("key_pkg_name", pkgName);
        bundle.putInt("key_app_id", appId);
        bundle.putString("key_current_page_first_des", "");
        AppDetailFragment fragment = new AppDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Summary text limited to three lines in setupView and wired for exposure tracking in
     * bindSummary.
     */
    private ExContentTextView recommendText;
    private RatingWrapperView ratingView;
    private View evaluationView;
    private View moreEvaluationView;

    private RecyclerView evaluationRecycler;
    /**
     * Created once in bindComments and reused; later comment lists only call setComments.
     */
    private SimpleAppCommentAdapter commentAdapter;
    /**
     * Built on first use by getCommentHelper; do not read the field directly, since it may still
     * be null.
     */
    private CommentActionHelper2 commentHelper;

    /**
     * Both view models come from the host activity's provider, so every fragment under that
     * activity sees the same instances and LiveData.
     */
    private AppDetailViewModel detailViewModel;
    private AppCommentViewModel commentViewModel;
    private View moreEvaluationLabel;

    /**
     * Creates the helper on first call with the activity attached at that time. Sharing opens
     * ShareCommentDialog for the current appInfo, and replying opens the comment detail screen.
     */
    private CommentActionHelper2 getCommentHelper() {
        //懒加载评论帮助类
        if (commentHelper == null) {
            commentHelper = new CommentActionHelper2(getActivity(), new CommentActionHelper2.CommentActionCallback() {
                @Override
                public void onShare(AppComment comment) {
                    showCommentDialog(comment, appInfo);
                }

                @Override
                public void onReply(AppComment comment) {
                    //回复评论
                    openCommentDetail(comment);
                    // Reported after the detail screen is started, for the comment that was
                    // replied to.
                    CommunityTrackHelper.DetailContentTracker.reportReview(comment);
                }

                // Delete and result callbacks do nothing here, so helper outcomes do not change
                // this screen's comment list.
                @Override
                public void onDeleteComment(AppComment comment) {
                }

                @Override
                public void onDeleteReply(AppComment.AppCommentReply reply) {
                }

                @Override
                public void onActionResult(int result) {

                }

                @Override
                public void onDeleteResult(int result) {

                }
            });
        }
        return commentHelper;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity() throws when the fragment is not attached, so this must stay in
        // onCreate or later.
        detailViewModel = ViewModelProviders.of(requireActivity()).get(AppDetailViewModel.class);
        commentViewModel = ViewModelProviders.of(requireActivity()).get(AppCommentViewModel.class);
        // Without arguments the fields keep their defaults: appId 0, pkgName and appType null.
        if (getArguments() != null) {
            appType = getArguments().getString("key_type");
            pkgName = getArguments().getString("key_pkg_name");
            appId = getArguments().getInt("key_app_id");
        }
        // Runs after the arguments are read, so loadJdGames receives the real package name.
        refreshAppData();

    }

    /**
     * loadJdGames runs only when the "sp_key_has_Launched_game" flag in the "last_app_and_count"
     * preferences is true. queryWxCustomer always runs, and its WXconfig result drives
     * connectWxText's visibility in onViewCreated.
     */
    private void refreshAppData() {
        boolean hasLaunched = SharedPrefsHelper.open(context, "last_app_and_count").getBoolean("sp_key_has_Launched_game", false);
        if (hasLaunched) {
            detailViewModel.loadJdGames(pkgName);
        }
        detailViewModel.queryWxCustomer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_detail;
    }

    @Override
    protected void setupView() {
        // Each lookup here must find its view, because the bind methods call these fields without
        // null checks.
        developerText = findViewByName("tv_developer");
        developerGroup = findViewByName("ll_developer_group");
        publisherText = findViewByName("tv_publisher");
        publisherGroup = findViewByName("ll_publisher_group");
        obbSizeText = findViewByName("");
        obbSizeGroup = findViewByName("ll_obb_size_group");
        apkSizeText = findViewByName("tv_apk_size");
        apkSizeGroup = findViewByName("ll_apk_size_group");
        downloadCountText = findViewByName("tv_download_count");
        downloadCountGroup = findViewByName("ll_download_count_group");

        chargeLayout = findViewByName("fl_charge");
        flexboxLayout = findViewByName("flexbox");
        jumpWxInfoText = findViewByName("tv_jump_wx_info");
        introductionView = findViewByName("v_app_introduction");
        TextView introductionLabel = findViewByName("tv_app_introduction_label");
        // The introduction label changes only when appType equals one of the two type strings from
        // resources.
        if (TextUtils.equals(ResourceUtil2.getStringByName(context, "app_game_type1"), appType) ||
                TextUtils.equals(ResourceUtil2.getStringByName(context, "app_game_type2"), appType)) {
            introductionLabel.setText(ResourceUtil2.getStringByName(context, "game_label"));
        }
        tagBox = findViewByName("tag_app_type");

        summaryText = findViewByName("tv_game_summary_desc");
        summaryMoreView = findViewByName("tv_game_summary_desc_more");
        // The fragment itself is the click listener; singleClick below tells the tapped views
        // apart by identity.
        summaryMoreView.setOnClickListener(this);

        screenshotRecycler = findViewByName("rv_screenshot");

        giftView = findViewByName("v_gift");
        giftCountText = findViewByName("tv_num_gift");
        giftCountText.setOnClickListener(this);

        compatibilityLabel = findViewByName("tv_compatibility_label");
        compatibilityLayout = findViewByName("ll_compatibility_label");

        // When the theme is enabled, the five app-fact texts take the theme's text color instead
        // of the layout's.
        if (ThemeColors.isEnabled(context)) {
            downloadCountText.setTextColor(ThemeColors.textColor);
            publisherText.setTextColor(ThemeColors.textColor);
            developerText.setTextColor(ThemeColors.textColor);
            obbSizeText.setTextColor(ThemeColors.textColor);
            apkSizeText.setTextColor(ThemeColors.textColor);
        }

        gamerVideoLayout = findViewByName("gamer_video_cl");
        gamerVideoRecycler = findViewByName("gamer_video_rv");

        recommendText = findViewById2(R.id.tv_recommend);
        // Caps the summary at three lines.
        recommendText.setMaxLines(3);
        qqGroupText = findViewById2(R.id.tv_qq_group);
        miniProgramText = findViewById2(R.id.tv_sy_wx_mini_program);
        wechatGroupText = findViewById2(R.id.tv_wechat_group);
        updateView = findViewById2(R.id.v_update);
        updateVersionText = findViewById2(R.id.tv_update_version);
        ratingView = findViewById2(R.id.v_ranting_wrapper);
        // Both rating actions call triggerNotice on the shared view model; only the rating tap is
        // also tracked with the package name.
        ratingView.setOnClickCallback(new RatingWrapperView.RatingWrapperClickCallback() {
            @Override
            public void onMoreClick() {
                detailViewModel.triggerNotice();
            }

            @Override
            public void onToRatingClick() {
                detailViewModel.triggerNotice();
                CommunityTrackHelper.ClickTracker.trackRatingClick(AppDetailFragment.this, pkgName);
            }
        });
        evaluationView = findViewById2(R.id.v_evaluation_player);
        moreEvaluationView = findViewById2(R.id.v_more_evaluation);

        evaluationRecycler = findViewById2(R.id.rv_evaluation_player);

        connectWxText = findViewById2(R.id.tv_connect_wx_assistant);

        moreEvaluationLabel = findViewById2(R.id.tv_more_evaluation);
        // The container and its label share one handler branch in singleClick.
        moreEvaluationView.setOnClickListener(this);
        moreEvaluationLabel.setOnClickListener(this);
        connectWxText.setOnClickListener(this);

        // In the fun-play runtime the whole Wx connect container is hidden. The observer of
        // getWxAssistantConfig also skips its handling in this runtime.
        if (PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
            View connectWxContainer = findViewByName("fl_connect");
            connectWxContainer.setVisibility(View.GONE);
        }

        // Hidden at setup in the main version, but the getWxConfig observer sets it VISIBLE again
        // whenever a non-null config arrives.
        if (PackageChecker.Companion.getInstance().isMainVersion()) {
            connectWxText.setVisibility(View.GONE);
        }

        permissionsText = findViewById2(R.id.permissions_info_tv);
        privacyPolicyText = findViewById2(R.id.privacy_policy_tv);
        recommendLabel = findViewById2(R.id.tv_recommend_label);
        recommendRecycler = findViewById2(R.id.rv_recommend);

        // The fun-play runtime also hides the comment list, its label and the rating block, so
        // bindComments may still fill the hidden list.
        if (PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
            evaluationRecycler.setVisibility(View.GONE);
            moreEvaluationLabel.setVisibility(View.GONE);
            ratingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //详情页
        detailViewModel.getRankingDetail().observe(getViewLifecycleOwner(), new Observer<RankingDetailInfo>() {
            @Override
            public void onChanged(RankingDetailInfo info) {
                bindAppInfo(info);
            }
        });
        //评论
        commentViewModel.getRefreshEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                commentViewModel.loadComments(appId);
            }
        });
        commentViewModel.getComments().observe(getViewLifecycleOwner(), new Observer<List<AppComment>>() {
            @Override
            public void onChanged(List<AppComment> comments) {
                bindComments(comments);
            }
        });
        //相关推荐
        detailViewModel.getGameList().observe(getViewLifecycleOwner(), new Observer<List<GaltenorAppInfo>>() {
            @Override
            public void onChanged(List<GaltenorAppInfo> apps) {
                if (detailViewModel != null && apps != null && apps.size() > 0) {
                    // The list is copied on the view model's Handler thread, and the copy is then
                    // posted to the main thread for the adapter.
                    Handler handler = detailViewModel.getHandler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Copying gives the adapter its own list, not the instance the
                            // LiveData holds.
                            List<GaltenorAppInfo> tempApps = new ArrayList<>();
                            for (GaltenorAppInfo app : apps) {
                                tempApps.add(app);
                            }
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the update when the fragment is detached by the time
                                    // the main-thread task runs.
                                    if (getActivity() != null) {
                                        showRecommendApps(tempApps);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        //礼包码
        detailViewModel.getGiftPacks().observe(getViewLifecycleOwner(), new Observer<List<GiftPackBean>>() {
            // The latest list is written into appInfo so that showGiftDialog and the login
            // observer see it, then it is rendered.
            @Override
            public void onChanged(List<GiftPackBean> giftPacks) {
                if (appInfo != null) {
                    appInfo.mGiftPackBeanList = giftPacks;
                }
                bindGiftPacks(giftPacks);
            }
        });
        // A single claimed pack: it lowers the waiting count and refreshes that entry in an open
        // dialog.
        detailViewModel.getGiftPack().observe(getViewLifecycleOwner(), new Observer<GiftPackBean>() {
            @Override
            public void onChanged(GiftPackBean giftPack) {
                onGiftReceived(giftPack);
            }
        });
        //微信游戏助手
        detailViewModel.getWxAssistantConfig().observe(getViewLifecycleOwner(), new Observer<ConnectWxAssistantConfig>() {
            @Override
            public void onChanged(ConnectWxAssistantConfig config) {
                if (!PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
                    handleWxAssistant(config);
                }
            }
        });
        detailViewModel.getWxConfig().observe(getViewLifecycleOwner(), new Observer<WXconfig>() {
            @Override
            public void onChanged(WXconfig config) {
                // A non-null config shows the connect text and a null one hides it; the parent
                // relayout lets the surrounding layout adapt.
                if (connectWxText != null) {
                    connectWxText.setVisibility(config != null ? View.VISIBLE : View.GONE);
                    requestParentLayout(connectWxText);
                }
            }
        });

        // Any non-null login state reloads the gift packs, but only when appInfo already holds a
        // non-empty pack list. Comments and the user's own comment load on every change, even a
        // null one, unless appId is 0.
        LoginStateManager.getInstance(getActivity()).getLoginState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean login) {
                if (login != null) {
                    if (!TextUtils.isEmpty(pkgName) && appInfo != null && appInfo.mGiftPackBeanList != null && !appInfo.mGiftPackBeanList.isEmpty()) {
                        detailViewModel.loadGiftPacks(pkgName);
                    }
                }

                if (appId == 0) {
                    return;
                }

                commentViewModel.loadMineComment(appId);
                commentViewModel.loadComments(appId);
            }
        });
    }

    /**
     * Rebuilds appInfo.mEntrancesList in place and may add the service pager. The main version
     * first clears the list. Unverified users stop there. With the Ga A/B switch and
     * showDetailBuyGa both on, the Ga entrance is appended, and any existing entries are dropped
     * first unless the stored entrance flag is set. Example: switch off and A/B on gives a list
     * holding only the Ga entrance, hasGoogleEntrance becomes true, and the pager is added. The
     * pager is added only when hasGoogleEntrance is true.
     */
    private void addServicePager() {
        if (appInfo == null) {
            return;
        }
        if (PackageChecker.Companion.getInstance().isMainVersion() && appInfo.mEntrancesList != null) {
            appInfo.mEntrancesList.clear();
        }
        if (!UserInfoHelper.getInstance().isVerified()) {
            return;
        }
        // The stored entrance flag is read only when the switcher is enabled; otherwise it counts
        // as false.
        boolean isWhiteOpen = SwitchConfig.getInstance(getContext()).isSwitcherEnabled();
        boolean hasGoogleEntrance = false;
        if (isWhiteOpen) {
            hasGoogleEntrance = SharedPrefsHelper.open(getContext(), "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
        }
        // This branch always leaves hasGoogleEntrance true, so a pager is added whenever the A/B
        // switch and the app's flag are both on.
        if (AbTestConfig.isBuyGaEntranceEnabled() && appInfo.isShowDetailBuyGa()) {
            if (!hasGoogleEntrance && appInfo.mEntrancesList != null) {
                appInfo.mEntrancesList.clear();
            }
            if (appInfo.mEntrancesList == null) {
                appInfo.mEntrancesList = new ArrayList<>();
            }
            appInfo.mEntrancesList.add(Entrance.getAppDetailByGa());
            hasGoogleEntrance = true;
        }
        if (appInfo.mEntrancesList == null) {
            return;
        }
        LogUtil2.i("GameDetailFragment", "AppDetailFragment/addServicePagerIfNeeded()" +
                " called mAppInfoDetail: " + appInfo.mEntrancesList);
        // The child fragment gets a copy, so later edits to appInfo.mEntrancesList do not reach
        // it.
        ArrayList<Entrance> list = new ArrayList<>(appInfo.mEntrancesList);
        if (list.isEmpty()) {
            return;
        }
        if (hasGoogleEntrance) {
            AppServiceFragment fragment = AppServiceFragment.newInstance(list, appInfo.getPkgname(),
                    appInfo.isGms(), appInfo.apkFrom, AppServiceFragment.TAB_DETAIL, appInfo.datafinder_game_id);
            if (chargeLayout != null) {
                chargeLayout.setVisibility(View.VISIBLE);
                // commitAllowingStateLoss avoids the exception a plain commit throws after the
                // host's state has been saved.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.fl_charge, fragment).commitAllowingStateLoss();
            }
            if (jumpWxInfoText != null) {
                // With the pager shown, the text below it drops its top margin.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) jumpWxInfoText.getLayoutParams();
                linearParams.topMargin = 0;
            }
        }
    }

    /**
     * Shows the label and list for a non-empty list and hides both otherwise. The first call
     * builds and configures the adapter with tracking hooks and a horizontal layout; later calls
     * swap in the data.
     */
    public void showRecommendApps(List<GaltenorAppInfo> gameList) {
        if (gameList != null && !gameList.isEmpty()) {
            recommendLabel.setVisibility(View.VISIBLE);
            recommendRecycler.setVisibility(View.VISIBLE);
            if (recommendAdapter == null) {
                recommendAdapter = new RecommendAppAdapter(context, gameList);
                recommendAdapter.setShowExtra(false);
                recommendAdapter.setLines2(1);
                PageDes page = new PageDes();
                page.firstPage = "";
                page.secondArea = "";
                recommendAdapter.setPageDes(page);
                recommendAdapter.setRxBus(trackRxBus);
                recommendAdapter.setCompositeDisposable(mCompositeDisposable);
                // The adapter starts with the fragment's current visibility flag.
                recommendAdapter.setVisible(visible);
                recommendRecycler.setAdapter(recommendAdapter);
                recommendRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            } else {
                recommendAdapter.updateData(gameList);
                //只更新推荐列表中正在下载的item
                int size = gameList.size();
                for (int i = 0; i < size; i++) {
                    GaltenorAppInfo temp = gameList.get(i);
                    if (temp.downloadProress > 0 && temp.downloadProress < 100) {
                        recommendAdapter.notifyItemChanged(i);
                    }
                }
            }
        } else {
            recommendRecycler.setVisibility(View.GONE);
            recommendLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Both visibility callbacks pass the current exposure flag to the tag box, so its tag
        // tracking follows the fragment's exposure.
        tagBox.setVisible(exposed);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        tagBox.setVisible(exposed);
    }

    /**
     * The field must be assigned before the helpers run, because bindSummary and bindQqGroup read
     * this.appInfo, not the parameter. addServicePager comes last because it edits the entrance
     * list that the other helpers do not touch.
     */
    public void bindAppInfo(@Nullable RankingDetailInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        this.appInfo = appInfo;

        bindSummary(appInfo.getDesc());
        loadScreenshots(appInfo);
        bindGiftPacks(appInfo.mGiftPackBeanList);

        // QQ group and Wx mini-program entries are bound only outside the fun-play runtime.
        if (!PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
            bindQqGroup();
            bindMiniProgramButtons();
        }
        bindTags(appInfo);
        bindVersion(appInfo);
        bindRating(appInfo);
        bindCompatibility(appInfo.getCompatibility());
        bindDownloadInfo(appInfo);

        // The policy URL is stored as the view's tag, and singleClick reads it back to open the
        // web page. An empty value hides the link.
        String privacyPolicy = appInfo.privacy;
        if (!TextUtils.isEmpty(privacyPolicy)) {
            privacyPolicyText.setTag(privacyPolicy);
            privacyPolicyText.setVisibility(View.VISIBLE);
            privacyPolicyText.setOnClickListener(this);
        } else {
            privacyPolicyText.setVisibility(View.GONE);
        }

        String permissions = appInfo.permission;
        if (!TextUtils.isEmpty(permissions)) {
            permissionsText.setTag(permissions);
            permissionsText.setVisibility(View.VISIBLE);
            permissionsText.setOnClickListener(this);
        } else {
            permissionsText.setVisibility(View.GONE);
        }

        addServicePager();
    }

    @Override
    public void singleClick(View view) {
        // The privacy and permission links both open the URL held in their tag.
        if (view == permissionsText || view == privacyPolicyText) {
            String url = (String) view.getTag();
            WebNoVideoActivity.startActivity(context, url);
        } else if (view == moreEvaluationView || view == moreEvaluationLabel) {
            // Both "more" views call triggerNotice; they differ only in which click is tracked.
            detailViewModel.triggerNotice();
            if (view == moreEvaluationView) {
                CommunityTrackHelper.ClickTracker.trackMoreEvaluationClick(this, pkgName);
            } else {
                CommunityTrackHelper.ClickTracker.trackMoreEvaluationLabelClick(this, pkgName);
            }
        } else if (view == summaryMoreView) {
            // The "more" link under the summary calls triggerRefresh on the view model instead of
            // expanding the text here.
            detailViewModel.triggerRefresh();
            CommunityTrackHelper.ClickTracker.trackSummaryMoreClick(this, pkgName);
        } else if (view == giftCountText) {
            showGiftDialog();
        } else if (view == connectWxText) {
            detailViewModel.queryWxAssistant(pkgName);
        }
    }

    /**
     * Returns without showing anything when the activity is finished, appInfo or pkgName is null,
     * or there are no packs.
     */
    private void showGiftDialog() {
        if (ActivityUtils.isActivityFinished(getActivity())) {
            return;
        }
        if (appInfo == null || pkgName == null) {
            return;
        }
        if (appInfo.mGiftPackBeanList == null || appInfo.mGiftPackBeanList.isEmpty()) {
            return;
        }
        // An existing dialog is shown again as is; its contents are kept current by bindGiftPacks
        // and onGiftReceived.
        if (giftPacksDialog == null) {
            giftPacksDialog = new GiftPacksDialog(getString(R.string.gift_activation_code),
                    appInfo.mGiftPackBeanList, pkgName);
        }
        giftPacksDialog.showDialog(getChildFragmentManager());
    }

    /**
     * Uses the appInfo field, so bindAppInfo must assign it first. A non-empty summary gets link
     * handling and exposure tracking tied to the app's info and this page description.
     */
    private void bindSummary(String summary) {
        if (StringUtils.isEmpty(summary)) {
            recommendText.setVisibility(View.GONE);
        } else {
            TextViewUtils.setTextWithLinks(recommendText, summary, context, appInfo, true);
            appInfo.getAppInfo().exchangePageDes(mPageDes, -1);
            BiUploadHelper.getInstance().bindTrackerViewAppInfo(recommendText, true, exposed, trackRxBus,
                    mCompositeDisposable, appInfo.getAppInfo(), 0, "");
            recommendText.trackAttachment();
            recommendText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the image list on commas. A value of "," splits to an empty array and hides the list,
     * and in "a,,b" the empty middle entry is skipped later, leaving two screenshots.
     */
    private void loadScreenshots(RankingDetailInfo appInfo) {
        String imageListStr = appInfo.getImglist();
        if (TextUtils.isEmpty(imageListStr)) {
            screenshotRecycler.setVisibility(View.GONE);
            return;
        }

        String[] urls = imageListStr.split(",");
        if (urls.length == 0) {
            screenshotRecycler.setVisibility(View.GONE);
            return;
        }

        // Size parsing and cloning run on a computation thread; only adapter setup returns to the
        // main thread.
        ThreadPool.computation(new Runnable() {
            @Override
            public void run() {
                String imageSizeTxt = appInfo.getImageSize();
                List screenshotSizes = ScreenshotSizeHelper.parseScreenshotSizes(imageSizeTxt);
                // One size is computed from all parsed sizes and serves as the template that every
                // screenshot clones.
                AppScreenshot screenshot = ScreenshotSizeHelper.calculateScreenshotSize(context, screenshotSizes);

                int size = urls.length;
                List<AppScreenshot> screenshotList = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    String imageUrl = urls[i];
                    // Each URL gets its own clone, so setting url does not change the shared
                    // template.
                    AppScreenshot clone = screenshot.clone();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        clone.url = imageUrl;
                        screenshotList.add(clone);
                    }
                }

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped when the activity has finished while the
                        // background work ran.
                        if (ActivityUtils.isActivityFinished(getActivity())) {
                            return;
                        }
                        if (screenshotRecycler == null) {
                            return;
                        }
                        // A fresh adapter and layout manager are set on every load, replacing any
                        // earlier ones.
                        ScreenshotAdapter adapter = new ScreenshotAdapter();
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                        screenshotRecycler.setLayoutManager(layoutManager);
                        screenshotRecycler.setAdapter(adapter);
                        // The adapter receives the filtered list together with the raw URL array
                        // and parsed sizes, so it can tell the two apart.
                        adapter.setScreenshots(screenshotList, screenshotSizes, urls);
                    }
                });
            }
        });
    }

    //礼包码
    private void onGiftReceived(GiftPackBean giftPackBean) {
        // With 3 waiting, a received pack shows 2; at 0 the text is left unchanged.
        if (waitingGiftCount > 0) {
            waitingGiftCount--;
            giftCountText.setText(String.format(getString(R.string.waiting_receive), waitingGiftCount));
        }
        if (giftPacksDialog != null) {
            giftPacksDialog.updateGiftPack(giftPackBean);
        }
    }

    /**
     * Counts the packs not yet got and shows that number; for example, 4 packs with 1 got show 3.
     * An empty or null list hides the gift row and dismisses any open dialog.
     */
    private void bindGiftPacks(List<GiftPackBean> gifts) {
        if (gifts == null || gifts.isEmpty()) {
            giftView.setVisibility(View.GONE);
            if (giftPacksDialog != null) {
                giftPacksDialog.dismissAllowingStateLoss();
            }
        } else {
            int num = 0;
            for (GiftPackBean gift : gifts) {
                if (!gift.isGot()) {
                    num++;
                }
            }
            waitingGiftCount = num;
            String format = String.format(getString(R.string.waiting_receive), num);
            giftCountText.setText(format);
            giftView.setVisibility(View.VISIBLE);
            if (giftPacksDialog != null) {
                giftPacksDialog.updateGiftPacks(gifts);
            }
        }
    }

    //微信小助手
    private void handleWxAssistant(ConnectWxAssistantConfig config) {
        if (config.getUploadStateCode() == 1) {
            if (config.isWxFriends()) {
                // This local pkgName comes from appInfo and hides the field only inside this
                // block.
                String pkgName = appInfo != null ? appInfo.getPkgname() : "";
                String playId = appInfo != null ? appInfo.datafinder_game_id : "";
                DialogUtil.showWxFriendsDialog(getActivity(), config, "", pkgName, playId);
            } else if (!TextUtils.isEmpty(config.appid)) {
                if (!GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                    PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
                    info.currentPage = mPageDes.firstPage;
                    info.buttonName = PopupHelper.getSaveButtonText(context);
                    info.buttonFunction = PopupHelper.getActionText(context);
                    info.dialogName = "";
                    PopupHelper.showWxConfigDialog(context, config, info);
                } else {
                    // In this branch pkgName is the fragment field, not the local declared above.
                    PopupHelper.appendTrackParams(config, appId, pkgName, -1);
                    WeixinJumper.jumpByType(context, config.appid, config.deeplink, config.jumpType, config.jumpH5);
                }
            } else {
                connectWxText.setVisibility(View.GONE);
                ToastUtil.showToast(getContext(), context.getString(R.string.server_busy_plase_wait));
            }
        } else {
            ToastUtil.showToast(getContext(), context.getString(R.string.server_busy_plase_wait));
        }
    }

    /**
     * Picks one of three actions from the app's QQ data. An empty QQ or "0" means there is no
     * group, so the text offers to create one. A group with a key launches QQ to join. A group
     * without a key copies the number. The chosen word is put into the qq_group_operate format.
     */
    private void bindQqGroup() {
        boolean qqExist = !StringUtils.isEmpty(appInfo.getQq()) && !appInfo.getQq().equals("0");
        String qqKey = appInfo.getQqKey();
        String optTxt;
        View.OnClickListener listener;
        if (qqExist) {
            if (!StringUtils.isEmpty(qqKey)) {
                //UI -- 加入群聊
                optTxt = ResourceUtil2.getStringByName(context, "join");
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QqPublicNumber.launchQq(context, qqKey);
                        reportButtonClick("");
                    }
                };
            } else {
                //UI -- 复制群聊
                optTxt = ResourceUtil2.getStringByName(context, "copy");
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("gplayspace", appInfo.getQq());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "已复制QQ群号到剪切板~", Toast.LENGTH_SHORT).show();
                        reportButtonClick("");
                    }
                };
            }
        } else {
            // 如果是主版本,去掉"申请创建"的项
            if (PackageChecker.Companion.getInstance().isMainVersion()) {
                qqGroupText.setVisibility(View.GONE);
            }
            optTxt = ResourceUtil2.getStringByName(context, "create");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appInfo == null) {
                        return;
                    }
                    String gameIcon = appInfo.getIcon();
                    String gameName = appInfo.getName();
                    // The query string is built from the icon, name, user id, package and device
                    // id, each URL-encoded.
                    StringBuilder sb = new StringBuilder(ServerUrls.h5Host + "applyForQq");
                    try {
                        sb.append("?icon=")
                                .append(URLEncoder.encode(gameIcon, "UTF-8"))
                                .append("&gamename=")
                                .append(URLEncoder.encode(gameName, "UTF-8"))
                                .append("")
                                .append(URLEncoder.encode(UserInfoHelper.getInstance().getUserId(context), "UTF-8"))
                                .append("&pkg=")
                                .append(URLEncoder.encode(appInfo.getPkgname(), "UTF-8"))
                                .append("")
                                .append(URLEncoder.encode(DeviceInfoUtil.getDeviceId(context), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    reportButtonClick("");
                    // The result arrives in onActivityResult under SUBMIT_QQ_GROUP.
                    WebNoVideoActivity.startActivityForResult(activity,
                            SUBMIT_QQ_GROUP,
                            sb.toString(), null);
                }
            };
        }
        String optConnect = context.getString(R.string.qq_group_operate);
        String content = String.format(optConnect, optTxt);
        qqGroupText.setText(content);
        qqGroupText.setOnClickListener(listener);
    }

    /**
     * When isInitialized is true, the Wx group is hidden and nothing is requested. When the A/B
     * config hides the Wx entrance, only connectWxText is hidden. Otherwise an io thread makes two
     * blocking requests in turn and posts each result to the main thread on its own.
     */
    private void bindMiniProgramButtons() {
        if (PackageChecker.Companion.getInstance().isInitialized()) {
            wechatGroupText.setVisibility(View.GONE);
            return;
        }
        if (AbTestConfig.isWxEntranceHidden()) {
            if (connectWxText != null) {
                connectWxText.setVisibility(View.GONE);
            }
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String pkgName = appInfo == null ? "" : appInfo.getPkgname();
                // execute() blocks, which is why both requests run on the io thread.
                Response<ShowLuckyDrawBean> miniProgramResponse = ApiManager2.create(ServerApi.class)
                        .checkGroupCode(ShowLuckyDrawBean.getRequestBody("detail_gamecdk", pkgName)).request().execute();

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // The mini-program text is shown only when the response succeeds with data
                        // whose show flag is set and whose config is non-null. When the flag is
                        // set but the config is null, its visibility is left as it was.
                        WXconfig xconfig = null;
                        if (miniProgramResponse != null && miniProgramResponse.isSuccess()
                                && miniProgramResponse.getData() != null && miniProgramResponse.getData().isShow()) {
                            xconfig = miniProgramResponse.getData().getMiniProgramConfig();
                        } else {
                            miniProgramText.setVisibility(View.GONE);
                        }
                        if (xconfig != null) {
                            miniProgramText.setVisibility(View.VISIBLE);
                            WXconfig finalXconfig = xconfig;
                            miniProgramText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
                                    info.currentPage = "";
                                    info.dialogName = "";
                                    PopupHelper.showWxPopup(context, finalXconfig, info, false, "");
                                    //上报数据
                                    BiEventClick params = new BiEventClick();
                                    params.current_page = info.currentPage;
                                    params.button_name = "";
                                    if (appInfo != null) {
                                        params.game_packagename = appInfo.getPkgname();
                                        params.set__items("game", appInfo.getPkgname());
                                    }
                                    BiUploadHelper.getInstance().reportClick(params);
                                }
                            });
                        }
                        requestParentLayout(miniProgramText);
                    }
                });

                // This second request starts only after the first result has been posted, so the
                // two posts reach the main thread in order.
                Response<ShowLuckyDrawBean> groupResponse = ApiManager2.create(ServerApi.class)
                        .checkGroupCode(ShowLuckyDrawBean.getRequestBody("gamedetail_group", pkgName)).request().execute();
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // The group text becomes visible whenever the show flag is set, but gets a
                        // click listener only when the config is non-null.
                        if (groupResponse != null && groupResponse.isSuccess()
                                && groupResponse.getData() != null && groupResponse.getData().isShow()) {
                            WXconfig xconfig = groupResponse.getData().getMiniProgramConfig();
                            wechatGroupText.setVisibility(View.VISIBLE);
                            if (xconfig != null) {
                                WXconfig finalXconfig = xconfig;
                                wechatGroupText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
                                        info.currentPage = CommunityTrackHelper.getActivityPageName(context);
                                        info.buttonName = "";
                                        info.buttonFunction = "";
                                        info.dialogName = "";
                                        PopupHelper.appendTrackParams(finalXconfig, appId, AppDetailFragment.this.pkgName, -1);
                                        WeixinJumper.jumpWithConfig(context, finalXconfig.appid, finalXconfig.deeplink,
                                                finalXconfig, info);
                                        //上报数据
                                        BiEventClick params = new BiEventClick();
                                        params.current_page = CommunityTrackHelper.getActivityPageName(context);
                                        params.page_type = "";
                                        params.button_name = "";
                                        params.button_function = "";
                                        BiUploadHelper.getInstance().reportClick(params);
                                    }
                                });
                            }
                        } else {
                            // Without a Wx group, the QQ group text drops its top margin.
                            wechatGroupText.setVisibility(View.GONE);
                            if (qqGroupText != null) {
                                FlexboxLayout.LayoutParams flexParams = (FlexboxLayout.LayoutParams) qqGroupText.getLayoutParams();
                                flexParams.topMargin = DensityUtil.dip2px(getContext(), 0.0f);
                            }
                        }
                        requestParentLayout(wechatGroupText);
                    }
                });
            }
        });
    }

    /**
     * Asks the view's parent to lay out again after a visibility change; a null view or a detached
     * view is ignored.
     */
    private void requestParentLayout(View view) {
        if (view == null) {
            return;
        }
        ViewParent viewParent = view.getParent();
        if (viewParent == null) {
            return;
        }
        viewParent.requestLayout();
    }

    /**
     * Hides the whole introduction block when both the content and the tag are empty. Otherwise
     * each empty part is hidden on its own and the block is shown. Tag views get the tracking bus
     * and the current exposure flag.
     */
    private void bindTags(RankingDetailInfo appInfo) {
        boolean introEmpty = StringUtils.isEmpty(appInfo.getContent());
        boolean tagIsEmpty = TextUtils.isEmpty(appInfo.getTag());
        if (introEmpty && tagIsEmpty) {
            introductionView.setVisibility(View.GONE);
            return;
        }
        if (introEmpty) {
            summaryText.setVisibility(View.GONE);
            summaryMoreView.setVisibility(View.GONE);
        } else {
            summaryText.setText(appInfo.getContent());
            summaryText.setVisibility(View.VISIBLE);
            summaryMoreView.setVisibility(View.VISIBLE);
        }
        if (tagIsEmpty) {
            tagBox.setVisibility(View.GONE);
        } else {
            tagBox.setTags(buildTags(appInfo));
            tagBox.setVisibility(View.VISIBLE);
            tagBox.setViewTrackerRxBus(trackRxBus);
            tagBox.setCompositeDisposable(mCompositeDisposable);
            tagBox.setVisible(exposed);
        }
        introductionView.setVisibility(View.VISIBLE);
    }

    //评论
    private void bindRating(RankingDetailInfo info) {
        ratingView.setData(info);
    }

    /**
     * An empty or null list hides the comment block. The adapter, its tracking and its click
     * callbacks are set up only once; later calls just replace the comments.
     */
    private void bindComments(List<AppComment> comments) {
        if (comments == null || comments.isEmpty()) {
            evaluationView.setVisibility(View.GONE);
            return;
        }

        if (commentAdapter == null) {
            commentAdapter = new SimpleAppCommentAdapter();
            commentAdapter.setPkgName(pkgName);
            PageDes des = CommunityTrackHelper.getPageDes(this);
            commentAdapter.track(des, exposed, trackRxBus, mCompositeDisposable);
            commentAdapter.setClickCallback(new AppCommentView.OnCommentActionListener() {
                @Override
                public void onLikeOperate(AppComment comment, int type) {
                    // Likes are submitted only after checkLogin passes, but the click is tracked
                    // either way.
                    if (checkLogin()) {
                        commentViewModel.submitAction(comment.id, type);
                    }

                    CommunityTrackHelper.ClickTracker.trackCommentLikeClick(AppDetailFragment.this, type, comment.id, pkgName);
                }

                @Override
                public void onAvatarClick(AppComment comment) {
                    int targetUserId = comment.getRid();
                    // Opens the profile of the comment's rid, which is also the id that gets
                    // tracked.
                    PersonalHomeActivity.start(context, targetUserId);

                    CommunityTrackHelper.ClickTracker.trackCommentAvatarClick(AppDetailFragment.this, comment.id, pkgName, targetUserId);
                }

                @Override
                public void onOperateClick(AppComment comment) {
                    if (checkLogin()) {
                        // setPkgName's return value is what gets passed, so the menu receives the
                        // comment tagged with this package.
                        getCommentHelper().showMoreActions(comment.setPkgName(pkgName));
                    }

                    CommunityTrackHelper.ClickTracker.trackCommentMoreClick(AppDetailFragment.this, comment.id, pkgName);
                }

                @Override
                public void onReplyCountClick(AppComment comment) {
                    openCommentDetail(comment);
                    CommunityTrackHelper.ClickTracker.trackCommentReplyClick(AppDetailFragment.this, comment.id, pkgName);
                    CommunityTrackHelper.DetailContentTracker.reportReview(comment);
                }

                @Override
                public void onContentClick(AppComment comment) {
                    openCommentDetail(comment);
                    CommunityTrackHelper.DetailContentTracker.reportReview(comment);
                }
            });
            evaluationRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            evaluationRecycler.setAdapter(commentAdapter);
        }
        commentAdapter.setComments(comments);
        evaluationView.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores a null comment, a missing appInfo or a finished activity. The host must be an
     * AppDetailActivity, because its source-from and market values are forwarded to the detail
     * screen.
     */
    private void openCommentDetail(AppComment comment) {
        FragmentActivity activity = getActivity();
        if (comment == null || appInfo == null || ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        AppDetailActivity parentActivity = (AppDetailActivity) activity;
        // The reply count comes back in onActivityResult under SUBMIT_COMMENT.
        AppCommentDetailActivity.startForResult(
                this, SUBMIT_COMMENT, comment.id, comment.userId,
                appInfo.getPkgname(), parentActivity.getSourceFrom(), parentActivity.getSourceMarket()
        );
    }

    /**
     * Builds one label per non-empty comma-separated entry; "a,,b" gives two labels. If the item
     * layout cannot be inflated, the method returns early and leaves both views' visibility as it
     * was.
     */
    private void bindCompatibility(String compatibilityStr) {
        String[] compatibilities = null;
        if (!TextUtils.isEmpty(compatibilityStr)) {
            compatibilities = compatibilityStr.split(",");
        }
        if (compatibilities == null || compatibilities.length == 0) {
            compatibilityLabel.setVisibility(View.GONE);
            compatibilityLayout.setVisibility(View.GONE);
        } else {
            // Old labels are removed first, so repeated binds do not pile up.
            compatibilityLayout.removeAllViews();
            for (String compatibility : compatibilities) {
                if (TextUtils.isEmpty(compatibility)) {
                    continue;
                }
                TextView textView = (TextView) ResourceUtil2.inflateLayout(context, "item_app_detail_compatibility");
                if (textView == null) {
                    return;
                }
                textView.setText(compatibility);
                compatibilityLayout.addView(textView);
            }

            compatibilityLabel.setVisibility(View.VISIBLE);
            compatibilityLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the version label, one space, the version, five spaces and the update time, for
     * example "label 1.2     time". An empty version hides the update row.
     */
    private void bindVersion(RankingDetailInfo appInfo) {
        boolean noVersion = StringUtils.isEmpty(appInfo.getVersion());
        if (!noVersion) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.version_label))
                    .append(" ").append(appInfo.getVersion())
                    .append("     ").append(appInfo.getUpdatetime());
            updateVersionText.setText(sb);
        } else {
            updateView.setVisibility(View.GONE);
        }
    }

    /**
     * Each fact row is hidden when its value is empty. The download count is also hidden when it
     * is "0"; otherwise the count string gets the download_count_desc suffix.
     */
    private void bindDownloadInfo(RankingDetailInfo appInfo) {
        String downloadCount = appInfo.getDownload();
        if (StringUtils.isEmpty(downloadCount) || downloadCount.equals("0")) {
            downloadCountGroup.setVisibility(View.GONE);
        } else {
            downloadCountText.setText(downloadCount + ResourceUtil2.getStringByName(context, "download_count_desc"));
        }

        if (!StringUtils.isEmpty(appInfo.getPublisher())) {
            publisherText.setText(appInfo.getPublisher());
        } else {
            publisherGroup.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(appInfo.getDeveloper())) {
            developerText.setText(appInfo.getDeveloper());
        } else {
            developerGroup.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(appInfo.getObbsize())) {
            obbSizeText.setText(appInfo.getObbsize());
        } else {
            obbSizeGroup.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(appInfo.getApksize())) {
            apkSizeText.setText(appInfo.getApksize());
        } else {
            apkSizeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * A successful QQ group submission shows a toast and returns without calling super. A comment
     * result forwards the returned count, 0 when there is no data, to the comment view model
     * before super runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUBMIT_QQ_GROUP && resultCode == Activity.RESULT_OK) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            return;
        } else if (requestCode == SUBMIT_COMMENT) {
            int count = data != null ? data.getIntExtra("", 0) : 0;
            commentViewModel.onCommentResult(count);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A non-empty high-quality value becomes the first tag, with style 2. Each CC1 tag follows,
     * with style 0 for indexes 0 to 10 and style 1 from index 11 on; for example, 13 tags give 11
     * of style 0 and 2 of style 1.
     */
    private static List<HorizontalTagBoxBean> buildTags(RankingDetailInfo appInfo) {
        List<HorizontalTagBoxBean> foods = new ArrayList<>();
        HorizontalTagBoxBean tagItem;
        if (!StringUtils.isEmpty(appInfo.getHighQuality())) {
            tagItem = new HorizontalTagBoxBean();
            tagItem.tag = appInfo.getHighQuality();
            tagItem.tagStyle = 2;
            tagItem.appInfo = appInfo;
            tagItem.mPage = new PageDes("", "" + tagItem.tag);
            foods.add(tagItem);
        }


        if (appInfo.getCc1TagList() != null) {
            for (int i = 0; i < appInfo.getCc1TagList().size(); i++) {
                CC1Tag tag = appInfo.getCc1TagList().get(i);
                tagItem = new HorizontalTagBoxBean();
                tagItem.tag = tag.tag;
                tagItem.tagId = tag.tagId;
                tagItem.appInfo = appInfo;
                tagItem.mPage = new PageDes("", "" + tagItem.tag);
                if (i > 10) {
                    tagItem.tagStyle = 1;
                } else {
                    tagItem.tagStyle = 0;
                }
                foods.add(tagItem);
            }

        }
        return foods;
    }

    /**
     * Returns false for a finished activity. Returns true only for real-name verified users.
     * Otherwise it starts the login flow and returns false, so the caller drops its action.
     */
    private boolean checkLogin() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) {
            return false;
        }
        if (UserInfoHelper.getInstance().isRealNameVerified(activity)) {
            return true;
        }
        RouterServices.accountRouter.invokeLogin(activity);
        return false;
    }


    /**
     * Request codes that onActivityResult matches against the QQ group page and the comment detail
     * screen.
     */
    private static final int SUBMIT_QQ_GROUP = 10002;
    private static final int SUBMIT_COMMENT = 7881;

    private void showCommentDialog(AppComment commentInfo, RankingDetailInfo appbean) {
        ShareCommentDialog.show(this, commentInfo, appbean, false);
    }

    /**
     * Sends a click event whose page field is empty and whose button name comes from the caller.
     */
    private static void reportButtonClick(String button_name) {
        BiEventClick params = new BiEventClick();
        params.current_page = "";
        params.button_name = button_name;
        BiUploadHelper.getInstance().reportClick(params);
    }

    @Override
    public void onExposure() {
        super.onExposure();
        // Tells listeners on the bus, such as the service pager's tracking, that the detail tab is
        // visible.
        RxBus.getInstance().post(AppServiceFragment.EXPOSE_BI_VISIBLE);
    }

    @Override
    public void onExposureEnd() {
        super.onExposureEnd();
        // Exposures with an elapsed time below 250 return here, skipping both the browse report
        // and the EXPOSE_BI_GONE post.
        if (exposureHelper.elapsedTime < 250) {
            return;
        }
        CommunityTrackHelper.BrowsePageTracker.reportPageBrowse(this, exposureHelper.elapsedTime);
        RxBus.getInstance().post(AppServiceFragment.EXPOSE_BI_GONE);
    }

    /**
     * Before opening the video screen, each video bean gets its own parcel copy of the activity's
     * app info, so the beans do not share one object. Nothing opens if the activity has finished;
     * the package name passed on falls back to empty without appInfo.
     */
    private final ItemClickHandler gamerVideoListener = new ItemClickHandler() {
        @Override
        public void onItemClick(int pos, int action) {
            FragmentActivity activity = getActivity();
            if (ActivityUtils.isActivityFinished(activity)) {
                return;
            }
            GaltenorAppInfo appInfo = AppInfoHelper.getAppInfo(activity);
            if (appInfo != null) {
                for (GamerVideoBean bean : gamerVideos) {
                    bean.galtenorAppInfo = (GaltenorAppInfo) AppRepository.copyParcelable(appInfo);
                }
            }
            GamerVideoActivity.start(AppDetailFragment.this.activity, (ArrayList<GamerVideoBean>) gamerVideos, pos,
                    AppDetailFragment.this.appInfo != null ? AppDetailFragment.this.appInfo.getPkgname() : "");
        }
    };
}
