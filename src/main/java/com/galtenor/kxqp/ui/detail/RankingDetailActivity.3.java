package com.galtenor.kxqp.ui.detail;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.mibelor.ab_builder.checker.AbTestChecker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.mibelor.ggspace.main.R.IdRes;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.AppSubscribeHelper;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.event.ImageLoader;
import com.galtenor.kxqp.gs.adapter.GiftPackAdapter;
import com.galtenor.kxqp.gs.adapter.RecommendAppAdapter;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.bean.NativeAppInfo;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.download.DownloadManager;
import com.galtenor.kxqp.gs.bi.BiReporter;
import com.galtenor.kxqp.gs.newappstore.helper.AppGoodsPayHelper;
import com.galtenor.kxqp.gs.newappstore.helper.ColorSchemeUtil;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.search.child.SearchListFragment;
import com.galtenor.kxqp.gs.ui.view.ProgressButton;
import com.galtenor.kxqp.gs.util.AppUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.gs.util.ResUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.google.android.material.appbar.AppBarLayout;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.List;

public class RankingDetailActivity extends DeepBaseActivity implements ShareDialog.ShareListener, DetailContract.RankingDetailView {
    View rootView;
    private View commentView;
    private NiceVideoPlayer videoPlayer;
    private ProgressButton progressButton;

    private ImageView bannerImage;
    private ImageView bannerImage2;
    private CoordinatorLayout coordinatorLayout;
    private ImageView bannerView;
    private Button actionButton;
    private TextView statusText;
    private AppBarLayout appBarLayout;
    private TextView developerText;
    private TextView distributorView;
    private ImageView iconView;
    private ImageView cornerIcon;
    private View contentView;
    private TextView gpScoreText;
    private DownloadProgressButton downloadButton;
    private DownloadProgressButton downloadButtonBackup;
    private TextView countText;
    private TextView generalizeText;
    private ImageView backButton;
    private TextView nameText;
    private TextView appNameText;
    private LinearLayout infoLayout;
    private Button actionButton2;
    private LinearLayout bottomInfoLayout;

    private ImageView secondaryButton;
    private TextView nameView;
    private ImageView closeButton;
    private Button strategyButton;
    private LinearLayout bottomLayout;
    private LinearLayout actionLayout;
    private FrameLayout headerContainer;
    private TextView linkText;
    private View bottomBar;
    private RelativeLayout oldLayout;
    private View emptyView;
    private RecyclerView giftPackList;
    private RecyclerView linkRecycler;
    private TextView giftTitleText;
    private View emptyEntrancesView;
    private LinearLayout buttonLayout;
    private View linkDivider;
    private DownloadProgressButton downloadButton2;
    private LinearLayout detailLayout;
    private TextView detailText;
    private View detailDivider;
    private View playButton;
    public AppGoodsPayHelper newAppStoreHelper;

    private String extraParam;
    private TextView descView;
    private TextView titleText;
    private TextView subtitleText;
    private ViewGroup bindRankInfo;
    private TextView actionText;
    private TextView rankText;
    private TextView rankName;
    private TextView downloadCountText;
    private LinearLayout rankInfoLayout;
    private RankingDetailViewModel viewModel;
    private RecommendAppAdapter recommendAdapter;
    private View recommendContainer;
    private RecyclerView gameListRecycler;

    private ViewGroup detailContainer;
    private ViewGroup bottomContainer;
    private LinearLayout entrancesContainer;
    private boolean downloadable;
    private AppButtonDisplayResult buttonDisplayResult;
    private TextView apkStatusText;
    private DownloadProgressButton bottomDownloadButton;
    private View actionRootLayout;
    private GiftPackAdapter giftPackAdapter;
    private View giftContainer;
    private View rankContainer;
    private ExTextView expandText;
    private Disposable loadDisposable, clickDisposable;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initCurrentPageDes();

        // Each action is prefixed with this app's package name, so only broadcasts using that
        // prefix reach downloadReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
        filter.addAction(mContext.getPackageName() + ".user_login_in");
        filter.addAction(mContext.getPackageName() + ".action_download_game");
        mContext.registerReceiver(downloadReceiver, filter);
        Log.d("RankingDetailActivity", String.format("RankingDetailActivity/onCreate:thread(%s)", Thread.currentThread().getName()));
        // The ViewModel is scoped to this activity and outlives configuration changes. Its
        // repository is set before the LiveData is observed so the data source exists first.
        viewModel = ViewModelProviders.of(this).get(RankingDetailViewModel.class);
        viewModel.setRepository(AppRepository.getInstance(this));
        viewModel.getRecommendApps().observe(this, new Observer() {
            @Override
            public void onChanged(@androidx.annotation.Nullable Object o) {
                // The observer is raw, so the value arrives as Object and is cast to the list type
                // here.
                updateAdapter((List<GaltenorAppInfo>) o);
            }

            public void updateAdapter(List<GaltenorAppInfo> listData) {
                // Updates that arrive before recommendAdapter exists are dropped, not queued.
                if (recommendAdapter != null) recommendAdapter.updateAppList(listData);
            }
        });
        newAppStoreHelper = new AppGoodsPayHelper(mContext);
        observeSubscribeState();
        // sourceFrom is filled in initOther. Until that has run it is null, this test is false,
        // and no package events are observed.
        if ("globalSearch".equals(sourceFrom) && AppUtil.isSearchInstallSyncEnabled(mContext)) {
            observePackageChanges();
        }
        BiReporter.getInstance().init(mContext);
        observeSubscribeSuccess();
    }

    @Override
    public void initCurrentPageDes() {
        mPageDes = new PageDes();
        mPageDes.firstPage = "详情页";
    }

    private Disposable packageChangeDisposable;

    private void observePackageChanges() {
        // Keep packageChangeDisposable so the subscription can be disposed. It stays null when the
        // check in onCreate fails.
        packageChangeDisposable = RxBus.getInstance().toObservable(SearchListFragment.PackageEvent.class)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handlePackageEvent((SearchListFragment.PackageEvent) o);
                    }

                    public void handlePackageEvent(final SearchListFragment.PackageEvent event) throws Exception {
                        // The handler changes views, so the work is moved onto the main thread
                        // whatever thread RxBus delivers on.
                        TaskExecutor.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeAppInfo nativeAppInfo = event.appInfo;
                                // A missing appInfo becomes an empty name, so it cannot match a
                                // real package below.
                                String pkgName = nativeAppInfo != null ? nativeAppInfo.getPkgName() : "";
                                // 只处理当前详情页对应且尚未下载的应用
                                if (appInfo2 != null && TextUtils.equals(appInfo2.appPackageName, pkgName) &&
                                        appInfo2.downloadStatus == 0 &&
                                        !GreenButtonChecker.isGreenApp(appInfo2.getAppPackageName())) {
                                    // Only these two actions change downloadable. Any other action
                                    // leaves the button as it is.
                                    if ("added_package".equals(event.action)) {
                                        downloadable = true;
                                        updateDownloadButton();

                                    } else if ("removed_package".equals(event.action)) {
                                        downloadable = false;
                                        updateDownloadButton();
                                    }
                                }
                            }
                        });
                    }
                });
    }

    private void observeSubscribeState() {
        //注册事件，刷新预约按钮
        loadDisposable = RxBus.getInstance().toObservable(ImageLoader.SubscribeStateEvent.class)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleSubscribeState((ImageLoader.SubscribeStateEvent) o);
                    }

                    public void handleSubscribeState(ImageLoader.SubscribeStateEvent event) {
                        if (appInfo2 != null) {
                            int subscribeState = event.getAppInfo().subscribeState;
                            appInfo2.setSubscribeState(subscribeState);
                            refreshSubscribeButton();
                        }
                    }
                });
    }

    private void observeSubscribeSuccess() {
        //注册事件，刷新预约按钮
        clickDisposable = RxBus.getInstance().toStickyObservable(ImageLoader.SubscribeSuccessEvent.class)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleSubscribeSuccess((ImageLoader.SubscribeSuccessEvent) o);
                    }

                    public void handleSubscribeSuccess(ImageLoader.SubscribeSuccessEvent event) throws Exception {
                        if (appInfo2 != null) {
                            // 1 is the subscribed state. refreshSubscribeButton uses white_view
                            // colours for it.
                            appInfo2.setSubscribeState(1);
                            refreshSubscribeButton();
                            AppSubscribeHelper.onSubscribeSuccess(mContext, appInfo2);
                            // The sticky event is cleared only after a loaded app has consumed it,
                            // so later subscribers do not handle it again. While appInfo2 is null
                            // the event stays sticky.
                            RxBus.getInstance().removeStickyEvent(ImageLoader.SubscribeSuccessEvent.class);
                        }
                    }
                });
    }

    private void refreshSubscribeButton() {
        // Only apps with subscribe == 1 show a subscribe label. Otherwise the buttons are left
        // unchanged.
        if (appInfo2 != null && appInfo2.subscribe == 1) {
            int subscribeState = appInfo2.getSubscribeState();
            //刷新所有的预约
            String stateName = RankingItem.getStateName(mContext, appInfo2, buttonDisplayResult);
            downloadButton2.setCurrentText(stateName);
            downloadButton2.setTextColor(ResUtil.getColor(mContext, subscribeState == 1 ? "white_view" : "new_main_color"));
            downloadButton2.setBackgroundBorderColor(ResUtil.getColor(mContext, subscribeState == 1 ? "white_view" : "new_main_color"));
            // These buttons are looked up in initId under the same A/B checks, so they are only
            // touched in the matching style.
            if (AbTestChecker.isTopDownloadStyle(mContext)) {
                downloadButtonBackup.setCurrentText(stateName);
                downloadButton.setCurrentText(stateName);
            } else if (AbTestChecker.isBottomDownloadStyle(mContext)) {
                bottomDownloadButton.setCurrentText(stateName);
            }
        }
    }

    GaltenorAppInfo appInfo;
    private String appName;
    private String gamePackageName;
    private String fromSource;
    private String sourceFrom;
    private String categoryString;
    private int categoryId;
    private boolean dialogShowing;
    private int loadState;
    private String referrer;
    private String channelId;
    private String actionTag;
    private String extraParams;
    private int position;

    @Override
    protected void initOther() {
        appName = getIntent().getStringExtra("key");
        gamePackageName = getIntent().getStringExtra("pkg");
        fromSource = getIntent().getStringExtra("from");
        sourceFrom = getIntent().getStringExtra("sourceFrom");
        categoryString = getIntent().getStringExtra("categoryString");
        // Defaults to "other" so later string checks always compare against a non-empty value.
        if (TextUtils.isEmpty(sourceFrom)) sourceFrom = "other";
        position = getIntent().getIntExtra("position", 0);
        loadRecordId();
        // extraParam is only set for global search and stays null otherwise.
        if ("globalSearch".equals(sourceFrom)) {
            extraParam = getIntent().getStringExtra("search_word");
        }
        categoryId = getIntent().getIntExtra("sourceFrom_market", 0);
        dialogShowing = getIntent().getBooleanExtra("from_banner", false);
        loadState = getIntent().getIntExtra("max_show_times", 0);
        referrer = getIntent().getStringExtra("sence");
        channelId = getIntent().getStringExtra("sSence");
        actionTag = getIntent().getStringExtra("tencentPosition");
        extraParams = getIntent().getStringExtra("tencentGameId");
    }

    @Override
    protected void initId() {
        headerContainer = findId("fl_header_container");
        // The header must be added before the findId calls below, because these views live inside
        // the inflated layout. With the old header, rankText and the rest of this group stay null.
        if (AppUtil.isNewRankingHeader(mContext)) {
            headerContainer.addView(ResUtil.inflateView(mContext, "header_ranking_content_new"));
            rankText = findId("tv_rank");
            rankName = findId("tv_rank_name");
            downloadCountText = findId("tv_download_count");
            rankInfoLayout = findId("ll_rank_info");
            rankContainer = findId("rl_ranking");
            expandText = findId("tv_edit_content");

            recommendContainer = findId("ll_recommend_container");
            gameListRecycler = findId("recycler_game_list");
            linkDivider = findId("v_line_recommend_app");
            emptyEntrancesView = findId("v_header_line");

        } else {
            headerContainer.addView(ResUtil.inflateView(mContext, "header_ranking_content"));
        }
        commentView = findId("ll_third_link_container");
        // These are searched only inside the header, so a same-id view elsewhere in the activity
        // is not picked up.
        bottomBar = headerContainer.findViewById(IdRes.ll_link_official_container);
        giftContainer = headerContainer.findViewById(IdRes.ll_lol_question_container);
        giftTitleText = headerContainer.findViewById(IdRes.lol_link_content);
        linkRecycler = findId("third_link_recycler");
        emptyView = findId("ll_gift_pack");
        giftPackList = findId("gift_pack_recycler");
        linkText = findId("link_title");
        infoLayout = findId("title_bar_top");
        contentView = findId("fe_group");
        cornerIcon = findId("iv_game");
        bannerImage = findId("iv_follow");
        iconView = findId("iv_game_icon");
        appNameText = findId("tv_app_name");
        distributorView = findId("tv_publisher");
        developerText = findId("tv_developer");
        gpScoreText = findId("tv_gp_score");
        statusText = findId("tv_xs_score");
        coordinatorLayout = findId("coordinatorLayout");
        appBarLayout = findId("appbar");
        generalizeText = findId("tv_generalize");
        videoPlayer = findId("videoPlayer");
        downloadButton2 = findId("pg_download");
        rootView = findId("fl_bottom_layout");
        progressButton = findId("progress_button");
        countText = findId("tv_download_status");
        backButton = findId("iv_back");
        nameText = findId("tv_name");
        bottomInfoLayout = findId("title_bar_top_with_behavior");
        // iv_back and tv_name also exist outside this bar, where backButton and nameText were
        // found. A scoped lookup gets the copies inside the collapsing title bar.
        closeButton = bottomInfoLayout.findViewById(mContext.getResources().getIdentifier("iv_back", "id", getPackageName()));
        nameView = bottomInfoLayout.findViewById(mContext.getResources().getIdentifier("tv_name", "id", getPackageName()));
        secondaryButton = bottomInfoLayout.findViewById(IdRes.btn_share);
        secondaryButton.setVisibility(View.VISIBLE);
        // The tags tell the views apart in this activity's shared click handler. 8 is used by both
        // secondaryButton and bannerView, so both get the same click handling.
        secondaryButton.setTag(8);
        actionButton2 = findIdAndSetTag("btn_follow", 7);
        //攻略
        strategyButton = headerContainer.findViewById(IdRes.btn_strategy);
        actionButton = findIdAndSetTag("btn_download", 6);

        generalizeText.setVisibility(View.GONE);
        downloadButton2.setEnablePause(true);
        actionButton2.setSelected(true);
        secondaryButton.setSelected(true);

        bannerView = findIdAndSetTag("iv_share", 8);
        bannerImage2 = findIdAndSetTag("iv_like", 9);
        actionRootLayout = findId("ll_action_root");

        // The round style uses a 13dp corner radius, for example 39px at density 3.
        if (AbTestChecker.isRoundButtonStyle(mContext)) {
            downloadButton2.setButtonRadius(DensityUtil.dpToPx(mContext, 13f));
        }
        // The simple style shows actionButton inside the bottom layout in place of
        // downloadButton2.
        if (AppUtil.isSimpleDownloadButton(mContext)) {
            actionButton.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            downloadButton2.setVisibility(View.GONE);
            actionButton.setOnClickListener(this);
        }
        bindRankInfo = findId("layout_fix_subscribe");
        actionText = findId("tv_fix_subscribe");
        //QQ群
        detailContainer = findId("layout_qq_group");
        bottomContainer = findId("layout_waiter");
        descView = findId("tv_join_waiter_group");
        titleText = findId("tv_qq_group_num");
        subtitleText = findId("tv_qq_group_operate");
        playButton = findId("ll_play");
        apkStatusText = findId("apk_status_tv");
        // This overrides the visibility set on secondaryButton above. Share and like replace it
        // when enabled.
        if (AppUtil.isShareLikeEnabled(mContext)) {
            secondaryButton.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
            bannerImage2.setVisibility(View.VISIBLE);
            bannerView.setOnClickListener(this);
            bannerImage2.setOnClickListener(this);
        } else {
            secondaryButton.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.GONE);
            bannerImage2.setVisibility(View.GONE);
        }
        setupVideoPlayer();
        initViews();
        setupListeners();
        if (ColorSchemeUtil.isEnabled(mContext)) {
            infoLayout.setBackgroundColor(ColorSchemeUtil.mainColor);
            countText.setTextColor(ColorSchemeUtil.mainColor);
        }
        // These ids are searched across the whole activity, not only inside the header.
        entrancesContainer = findViewById(IdRes.entrances_layout_parent);
        detailText = findViewById(IdRes.ranking);
        detailText.setTag(10);
        detailText.setOnClickListener(this);
        detailLayout = findViewById(IdRes.layout_game_group);
        detailDivider = findViewById(IdRes.iv_game_group);
        //顶部下载按钮
        if (AbTestChecker.isTopDownloadStyle(getContext())) {
            downloadButton2.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);

            downloadButton = bottomInfoLayout.findViewById(IdRes.title_download);
            downloadButton.setButtonRadius(DensityUtil.dpToPx(mContext, 13f));
            downloadButton.setEnablePause(true);
            buttonLayout = headerContainer.findViewById(IdRes.ll_mid_download);
            bottomLayout = headerContainer.findViewById(IdRes.ll_download_state);

            downloadButtonBackup = headerContainer.findViewById(IdRes.mid_download);
            oldLayout = headerContainer.findViewById(IdRes.rl_old_layout);
            oldLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            downloadButtonBackup.setEnablePause(true);

        } else if (AbTestChecker.isBottomDownloadStyle(mContext)) {
            countText.setVisibility(View.GONE);
            downloadButton2.setVisibility(View.GONE);
            bottomLayout = headerContainer.findViewById(IdRes.ll_download_state);
            actionLayout = findId("ll_bottom_download");
            bottomDownloadButton = findId("bottom_download");
            bottomDownloadButton.setEnablePause(true);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads appInfo2 without a null check, so callers must have loaded it first. The buttons show
     * when the status is downloadable or the app takes subscriptions.
     */
    private void updateDownloadButton() {
        if (DownloadManager.getInstance().isDownloadable(appInfo2.buttonStatus) || appInfo2.subscribe == 1) {
            if (AbTestChecker.isTopDownloadStyle(mContext)) {
                buttonLayout.setVisibility(View.VISIBLE);
                // The second assignment wins, so afterwards downloadButton2 refers to the
                // title-bar button.
                downloadButton2 = downloadButtonBackup;
                downloadButton2 = downloadButton;
            } else if (AbTestChecker.isBottomDownloadStyle(mContext)) {
                actionLayout.setVisibility(View.VISIBLE);
                // From here on, updates made through downloadButton2 go to the bottom bar button.
                downloadButton2 = bottomDownloadButton;
                bindActionButtons();
            } else {
                bindActionButtons();
            }
        } else {
            setButtonsVisibility(View.GONE);
        }
    }

    /**
     * Shows the title-bar download button once the mid-header button row has scrolled up past the
     * title bar. For example, at density 3 the anchor is 222px. A row at y=100 with height 100
     * ends at 200, above 222, so the title button is shown.
     */
    private void adjustTitleDownload() {
        int anchorY = DensityUtil.dpToPx(mContext, 74f);//锚点在标题栏下
        int[] location1 = new int[2];
        // buttonLayout is only set in top style, so this does nothing in other styles.
        if (buttonLayout == null) return;
        //当前不可见
        if (buttonLayout.getVisibility() != View.VISIBLE) return;
        buttonLayout.getLocationInWindow(location1);
        if (anchorY > location1[1] + buttonLayout.getHeight()) {
            //超过了锚点，需要显示
            int visibility = downloadButtonBackup.getVisibility();
            // The title button copies the mid button's visibility, so it stays hidden whenever the
            // mid button is hidden.
            downloadButton.setVisibility(visibility);
            // The name is moved left to make room for the title button, and centred again when the
            // button hides.
            nameText.setGravity(Gravity.LEFT);
        } else {
            downloadButton.setVisibility(View.GONE);
            nameText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Imports an already installed app by mapping it rather than copying its APK, then starts it.
     * The work runs through TaskExecutor.
     */
    private class AppImportTask implements Runnable{

        private GaltenorAppInfo appInfo;
        private Context context;

        public AppImportTask(GaltenorAppInfo appInfo, Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        public void submit(){
            TaskExecutor.execute(this);
        }

        @Override
        public void run() {
            AppRepository appRepository = AppRepository.getInstance(context);
            // The flag and state are written before the import starts, so the stored state
            // reflects the import while it runs.
            appRepository.setAppFlag(appInfo.getAppPackageName(), 8);
            VersionManager.getInstance().updateAppState(appInfo.getAppPackageName(), 0, 9);
            //直接映射
            ImportParams importParams = new ImportParams();
            importParams.setPkgs(appInfo.getAppPackageName());
            importParams.setCopyApk(false);
            importParams.setStartApp(true);
            importParams.setPosition(12);
            AppImporter.getInstance(context).importApp(importParams);
        }
    }

    private GaltenorAppInfo appInfo2;
    private BroadcastReceiver downloadReceiver;
}
