/*
 * Renders a game's detail page as a scrollable header: setupView inflates one of two header
 * layouts, looks up every section view, and hosts the header as the only row of a vertical
 * RecyclerView inside fl_content. Data arrives in two ways: onViewCreated pulls initial detail
 * info and gamer videos from a hosting RankingDetailActivity, and a local broadcast receiver
 * pushes later updates matched by game package name. showDetail fills or hides each section,
 * showGamerVideos fills the horizontal video strip, and showRecommendApps fills the recommend
 * strip through a ViewModel observer. showDetail does nothing until setupView has set viewsReady,
 * and showRecommendApps does nothing unless the summary-fold branch of setupView created the
 * ViewModel. The receiver registered in onViewCreated is unregistered in onDestroyView.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bitmap.ui.imp.AppInfoConverter;
import com.galtenor.kxqp.gs.adapter.RecommendAppAdapter;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.mibelor.glide.transformation.BlurTransformation;
import com.galtenor.kxqp.gs.newappstore.adapter.GamerVideoHorizontalAdapter;
import com.galtenor.kxqp.gs.newappstore.listener.OnVideoClickListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.view.other.LoadingDrawable;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.repository.GameInfoRepository;
import com.galtenor.kxqp.ui.detail.category.CC1Tag;
import com.galtenor.kxqp.ui.detail.category.HorizontalTagBoxBean;
import com.galtenor.kxqp.ui.detail.gamervideo.GamerVideoActivity;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

public class RankingDetailFragment extends BaseLazyFragment {
    private TextView recommendContent;
    private TextView recommendContentTitle;
    private View recommendContainer;
    private RecyclerView gameListRecycler;
    private FrameLayout contentFrame;
    private String rankingType;
    private TextView publisherText;
    private TextView developerText;
    private TextView updateTimeText;
    private TextView downloadCount;
    private LinearLayout downloadCountGroup;
    private TextView obbSizeText;
    private TextView apkSizeText;
    private TextView currentVersion;
    private LinearLayout developerGroup;
    private LinearLayout publisherGroup;
    private LinearLayout updateTimeGroup;
    private LinearLayout obbSizeGroup;
    private LinearLayout apkSizeGroup;
    private LinearLayout currentVersionGroup;
    private TextView gameSummaryDesc;
    private TextView gameSummaryDescMore;
    private TextView gameSummary;
    private TextView shotScreenText;
    private TextView gameLabel;
    private LinearLayout imageShotContainer;
    private WarpLinearLayout gameLabelContainer;
    private TextView compatibilityLabel;
    private WarpLinearLayout compatibilityContainer;
    private View gameSummaryBottom;
    private View gameLabelBottom;
    private View compatibilityBottom;
    private View shotScreenGroup; //截屏
    private View shotScreenBottom;
    private View recommendContentBottom;
    private HorizontalTagBox tagBox;
    /**
     * Last info passed to showDetail, kept even when the views are not ready; the video click
     * listener also reads its package name.
     */
    private RankingDetailInfo detailInfo;
    /**
     * Becomes true only after the header is built and attached, so showDetail never touches views
     * that are still null.
     */
    private boolean viewsReady = false;
    private TextView permissionsInfoText;
    private TextView privacyPolicyText;
    public String logTag = "RankingDetailFragment";

    /**
     * The displayed summary including its indent prefix, kept so collapsing the fold can restore
     * the text.
     */
    private String fullSummary;

    /**
     * Handles three actions, each prefixed with the host package name; the detail and video
     * actions are applied only when the gamePackageName extra equals this fragment's package.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), RankingDetailFragment.this.context.getPackageName() + ".action_ranking_detail_refresh_ranking_info")) {
                if (TextUtils.equals(intent.getStringExtra("gamePackageName"), gamePackageName)) {
                    RankingDetailInfo appInfo = (RankingDetailInfo) intent.getSerializableExtra("appInfo");
                    showDetail(appInfo);
                }
            } else if (TextUtils.equals(intent.getAction(), RankingDetailFragment.this.context.getPackageName() + ".action_ranking_detail_refresh_gamer_video_list")) {
                if (TextUtils.equals(intent.getStringExtra("gamePackageName"), gamePackageName)) {
                    ArrayList<GamerVideoBean> videoList = intent.getParcelableArrayListExtra("videoList");
                    showGamerVideos(videoList);
                }
            }else if (TextUtils.equals(intent.getAction(),RankingDetailFragment.this.context.getPackageName() + ".action_recommend_game")){
                // The field is replaced before any check, so a recommend broadcast for a different
                // package still overwrites recommendApps.
                recommendApps = intent.getParcelableArrayListExtra("appList");
                String gamePackage = intent.getStringExtra("pkgName");
                if(recommendApps!=null && recommendApps.size()>0){
                    if(repository!=null){
                        // Caches a shallow ArrayList copy whether or not the package matches;
                        // repository is non-null only when setupView took the summary-fold branch.
                        repository.put("appList",(List)recommendApps.clone());
                    }
                    // Only a broadcast for this fragment's own package is rendered.
                    if(!StringUtils.isEmpty(gamePackage) && gamePackage.equals(gamePackageName)){
                        showRecommendApps(recommendApps);
                    }
                }
            }
        }
    };

    /**
     * Read from the fragment arguments; it is the key that every package-filtered broadcast is
     * compared against.
     */
    private String gamePackageName;
    private RankingDetailViewModel viewModel;

    /**
     * Assigned only in the summary-fold branch of setupView, so it stays null when that config is
     * off.
     */
    GameInfoRepository repository;
    private TextView recommendText;
    /**
     * Created once by showRecommendApps and reused; the adapter showDetail builds from the detail
     * info is a separate instance not stored here.
     */
    RecommendAppAdapter recommendAdapter;
    private ArrayList<GaltenorAppInfo> recommendApps;
    private View gamerVideoLayout;
    private RecyclerView gamerVideoRecycler;
    /**
     * The list last passed to showGamerVideos; the video click listener iterates it to attach app
     * info.
     */
    private ArrayList<GamerVideoBean> gamerVideos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both rankingType and gamePackageName stay null, so no broadcast with a
        // package extra will match.
        if (getArguments() != null) {
            rankingType = getArguments().getString("key_type", null);
            gamePackageName = getArguments().getString("gamePackageName");
        }
        // When the recommend cache is enabled, the shared repository is told which game this page
        // shows before any view exists.
        if(AbTestConfig.isRecommendCacheEnabled(context)){
            GameInfoRepository.getInstance(context).setGamePackage(gamePackageName);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_ranking_detail");
    }

    /**
     * No presenter is used by this fragment.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void setupView() {
        View headerView;
        // The cc1 style uses its own header layout, and only that layout is searched for the
        // horizontal tag box below.
        if (GSUtil.isCc1Style(context)) {
            headerView = ResourceUtil2.inflateLayout(context, "header_ranking_detail_cc1");
        } else {
            headerView = ResourceUtil2.inflateLayout(context, "header_ranking_detail");
        }
        recommendContent = (TextView) findViewByName("tv_recommend_content", headerView);
        recommendContentTitle = (TextView) findViewByName("tv_recommend_content_title", headerView);
        recommendContentBottom = findViewByName("tv_recommend_content_bottom", headerView);

        developerText = (TextView) findViewByName("tv_developer", headerView);
        developerGroup = (LinearLayout) findViewByName("ll_developer_group", headerView);
        publisherText = (TextView) findViewByName("tv_publisher", headerView);
        publisherGroup = (LinearLayout) findViewByName("ll_publisher_group", headerView);
        updateTimeText = (TextView) findViewByName("tv_update_time", headerView);
        updateTimeGroup = (LinearLayout) findViewByName("ll_update_time", headerView);
        obbSizeText = (TextView) findViewByName("tv_obb_size", headerView);
        obbSizeGroup = (LinearLayout) findViewByName("ll_obb_size_group", headerView);
        apkSizeText = (TextView) findViewByName("tv_apk_size", headerView);
        apkSizeGroup = (LinearLayout) findViewByName("ll_apk_size_group", headerView);
        currentVersion = (TextView) findViewByName("tv_current_version", headerView);
        currentVersionGroup = (LinearLayout) findViewByName("ll_current_version_group", headerView);
        downloadCount = (TextView) findViewByName("tv_download_count", headerView);
        downloadCountGroup = (LinearLayout) findViewByName("ll_download_count_group", headerView);
        gameSummaryDesc = (TextView) findViewByName("tv_game_summary_desc", headerView);
        gameSummaryDescMore = (TextView) findViewByName("tv_game_summary_desc_more", headerView);
        gameSummary = (TextView) findViewByName("tv_game_summary", headerView);
        gameSummaryBottom = findViewByName("view_game_summary_bottom", headerView);
        gameLabel = (TextView) findViewByName("tv_game_label", headerView);
        gameLabelBottom = findViewByName("fm_game_label_bottom", headerView);
        shotScreenText = (TextView) findViewByName("shot_screen_tv", headerView);
        // For either of the two game types named by string resources, the summary, label and
        // screenshot titles are replaced with those types' texts.
        if(TextUtils.equals(ResourceUtil2.getString(context,"app_game_type1"),rankingType) ||
                TextUtils.equals(ResourceUtil2.getString(context,"app_game_type2"),rankingType)){
            gameSummary.setText(ResourceUtil2.getString(context,"game_summary"));
            gameLabel.setText(ResourceUtil2.getString(context,"game_label"));
            shotScreenText.setText(ResourceUtil2.getString(context,"game_screencap"));
        }
        imageShotContainer = (LinearLayout) findViewByName("ll_image_shot", headerView);
        shotScreenGroup = findViewByName("shot_screen_hs_group", headerView);
        shotScreenBottom = findViewByName("shot_screen_bottom", headerView);
        gameLabelContainer = (WarpLinearLayout) findViewByName("ll_game_label", headerView);
        compatibilityLabel = (TextView) findViewByName("tv_compatibility_label", headerView);
        compatibilityContainer = (WarpLinearLayout) findViewByName("ll_compatibility_label", headerView);
        compatibilityBottom = findViewByName("view_compatibility_label_bottom", headerView);

        // Recommend views are looked up here only when the recommend list is enabled; otherwise
        // they stay null unless the summary-fold branch looks them up.
        if (GSUtil.isRecommendListEnabled(context)) {
            recommendContainer = findViewByName("ll_recommend_container", headerView);
            gameListRecycler = (RecyclerView) findViewByName("recycler_game_list", headerView);
        }

        // In the new detail style the short recommend text is hidden up front; showDetail only
        // ever sets its text or hides it, so it stays hidden.
        if (GSUtil.isNewDetailStyle(context)) {
            recommendContent.setVisibility(View.GONE);
            recommendContentTitle.setVisibility(View.GONE);
            recommendContentBottom.setVisibility(View.GONE);
        }

        if (GSUtil.isCc1Style(context)) {
            tagBox = (HorizontalTagBox) findViewByName("horizontal_tag_box", headerView);
        }

        // The only lookup here made without headerView, so the frame comes from the fragment's own
        // layout rather than the header.
        contentFrame = (FrameLayout) findViewByName("fl_content");

        if (ThemeColors.isEnabled(context)) {
            downloadCount.setTextColor(ThemeColors.textColor);
            currentVersion.setTextColor(ThemeColors.textColor);
            publisherText.setTextColor(ThemeColors.textColor);
            developerText.setTextColor(ThemeColors.textColor);
            obbSizeText.setTextColor(ThemeColors.textColor);
            apkSizeText.setTextColor(ThemeColors.textColor);
        }

        gamerVideoLayout = findViewByName("gamer_video_cl",headerView);
        // The video section starts hidden and is revealed only by showGamerVideos.
        gamerVideoLayout.setVisibility(View.GONE);
        gamerVideoRecycler = (RecyclerView) findViewByName("gamer_video_rv",headerView);

        // the header is shown as the single item of a vertical list
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Every holder wraps the same headerView instance; with a count of 1 only one holder is
        // needed, and binding is empty because the header's views are filled directly by
        // showDetail.
        recyclerView.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return ViewHolder.of(context, headerView);
            }

            @Override
            public int getItemCount() {
                return 1;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        });
        // -1 is MATCH_PARENT, so the list fills the frame in both directions.
        contentFrame.addView(recyclerView, new FrameLayout.LayoutParams(-1, -1));
        // Set once the header is attached; the permission and privacy views below are found right
        // after, still within this call, before showDetail can run with viewsReady true.
        viewsReady = true;
        permissionsInfoText = (TextView) headerView.findViewById(R.id.permissions_info_tv);
        privacyPolicyText = (TextView) headerView.findViewById(R.id.privacy_policy_tv);
        // This branch also builds the ViewModel and repository that showRecommendApps and the
        // recommend receiver depend on, so with fold disabled the recommend strip never shows
        // through that path.
        if(AbTestConfig.isSummaryFoldEnabled(context)){
            gameSummaryDescMore.setVisibility(View.VISIBLE);
            gameSummaryDescMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // A max of 500 lines marks the expanded state; for example, after showDetail
                    // folded an 8-line summary to 5 lines, the first click takes the else branch
                    // and expands it to 500.
                    if(gameSummaryDesc.getMaxLines() == 500){
                        gameSummaryDesc.setMaxLines(5);
                        gameSummaryDescMore.setText(getContext().getString(R.string.more));
                        // Collapsing resets the text to the stored full summary while limiting it
                        // to 5 lines.
                        gameSummaryDesc.setText(fullSummary);

                        // Reports the collapse as a click event carrying button name, function and
                        // page labels.
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.button_name = "简介更多按钮";
                        biEventClick.button_function = "收起简介";
                        biEventClick.current_page = "游戏详情页";
                        BiUploadHelper.getInstance().report(biEventClick);

                    }else{
                        gameSummaryDesc.setMaxLines(500);
                        gameSummaryDescMore.setText(getContext().getString(R.string.fold));
                        // Reports the expand click with the same button and page labels but the
                        // expand function label.
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.button_name = "简介更多按钮";
                        biEventClick.current_page = "游戏详情页";
                        biEventClick.button_function = "展开简介";
                        BiUploadHelper.getInstance().report(biEventClick);
                    }
                }
            });

            // Looked up again even if the recommend-list branch above already did, so these views
            // exist whenever fold is enabled.
            recommendContainer = findViewByName("ll_recommend_container", headerView);
            recommendText = (TextView) findViewByName("recomment_text",headerView);
            recommendText.setText(context.getString(R.string.gsplay_test_title));
            gameListRecycler = (RecyclerView) findViewByName("recycler_game_list", headerView);
            // The ViewModel is scoped to this fragment and backed by the shared AppRepository.
            viewModel = ViewModelProviders.of(this).get(RankingDetailViewModel.class);
            viewModel.setRepository(AppRepository.getInstance(getActivity()));
            repository = GameInfoRepository.getInstance(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter(context.getPackageName() +
                ".action_ranking_detail_refresh_ranking_info");
        filter.addAction(context.getPackageName() +
                ".action_ranking_detail_refresh_gamer_video_list");
        filter.addAction(context.getPackageName() +
                ".action_recommend_game");
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, filter);

        // Only a RankingDetailActivity host supplies initial data; other hosts depend entirely on
        // broadcasts.
        if (getActivity() instanceof RankingDetailActivity) {
            RankingDetailInfo appInfo = ((RankingDetailActivity) getActivity()).getDetailInfo();
            // A null or empty info is skipped, leaving every section in its layout default until a
            // broadcast arrives.
            if (appInfo != null && !appInfo.isEmpty()) {
                showDetail(appInfo);
            }

            // This flag gates only the initial pull; videos delivered by broadcast are shown
            // without checking it.
            if(GSUtil.isGamerVideoEnabled(context)){
                ArrayList<GamerVideoBean> gamerVideos = ((RankingDetailActivity) getActivity()).getGamerVideos();
                if (gamerVideos != null && gamerVideos.size() > 0) {
                    showGamerVideos(gamerVideos);
                }
            }
        }
    }

    /**
     * Each call reveals the section, rebuilds the horizontal layout manager and a new adapter, and
     * replaces the stored list.
     */
    public void showGamerVideos(ArrayList<GamerVideoBean> gamerVideos){
        gamerVideoLayout.setVisibility(View.VISIBLE);
        gamerVideoLayout.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The "more" link opens the video page at position 0 through the same listener the
                // items use.
                gamerVideoClickListener.onVideoClick(0,0);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        gamerVideoRecycler.setLayoutManager(layoutManager);
        this.gamerVideos = gamerVideos;
        GamerVideoHorizontalAdapter graphicVideoAdapter = new GamerVideoHorizontalAdapter(gamerVideos, context);
        graphicVideoAdapter.setOnVideoClickListener(gamerVideoClickListener);
        gamerVideoRecycler.setAdapter(graphicVideoAdapter);
    }

    /** Storage may now be written: the recommend rows redraw so their download buttons can act. */
    public void onStoragePermissionGranted() {
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    public void showRecommendApps(List<GaltenorAppInfo> infoList){
        // viewModel exists only when the summary-fold config was on during setupView.
        if (viewModel == null) {
            return;
        }
        recommendContainer.setVisibility(View.VISIBLE);
        gameListRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The list passed in seeds the adapter only on the first call; later data reaches the
        // existing adapter through the observer below.
        if(recommendAdapter == null){
            recommendAdapter = new RecommendAppAdapter(context,infoList);
            PageDes pageDes = new PageDes();
            pageDes.firstPage = "详情页";
            pageDes.secondArea = "游戏详情页_为您推荐";
            recommendAdapter.setPageDes(pageDes);
            recommendAdapter.setCompositeDisposable(mCompositeDisposable);
            gameListRecycler.setAdapter(recommendAdapter);
        }

        // The fragment is the lifecycle owner, so updates are delivered only while it is active.
        viewModel.getAppList().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if(recommendAdapter != null){
                    List<GaltenorAppInfo> appList = (List<GaltenorAppInfo>) o;
                    recommendAdapter.updateData(appList);
                    if(appList != null && appList.size() > 0){
                        for(GaltenorAppInfo appInfo: appList){
                            // Rows with a progress strictly between 0 and 100 are redrawn
                            // individually after updateData; for example, progress 45 is refreshed
                            // while 0 and 100 are not. indexOf returns the first equal element.
                            if(appInfo.downloadProress > 0 && appInfo.downloadProress <100){
                                recommendAdapter.notifyItemChanged(appList.indexOf(appInfo));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Releases only the adapter created by showRecommendApps.
     */
    public void releaseRecommendAdapter(){
        if(recommendAdapter != null){
            recommendAdapter.release();
        }
    }

    /**
     * The single-row groups (publisher, developer, sizes, version, downloads) follow each call;
     * the other sections are only hidden here, never made visible again, so a second call with a
     * filled field does not restore one an earlier call hid. A null info clears detailInfo before
     * returning.
     */
    public void showDetail(RankingDetailInfo appInfo) {
        // Stored before the readiness check, so an early call still records the info for the video
        // listener.
        detailInfo = appInfo;
        if (detailInfo == null) {
            return;
        }

        if (!viewsReady) {
            return;
        }

        // A recommend list carried in the detail info takes precedence; the cc1 tag box is filled
        // only when that list is absent or disabled.
        if (GSUtil.isRecommendListEnabled(context) && !ListUtil.isEmpty(detailInfo.getRecommendList())) {
            recommendContainer.setVisibility(View.VISIBLE);
            gameListRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // A fresh adapter is built from the converted list on every call.
            gameListRecycler.setAdapter(new RecommendAppAdapter(context, AppInfoConverter.getInstance(context).convert(detailInfo.getRecommendList())));
        } else if (GSUtil.isCc1Style(context) && tagBox != null) {
            tagBox.setTags(buildTags(appInfo));
        }
        if (!StringUtils.isEmpty(appInfo.getDesc())) {
            recommendContent.setText(appInfo.getDesc());
        } else {
            // Section 1 is the short recommend text with its title and divider.
            hideSection(1);
        }

        if (!StringUtils.isEmpty(appInfo.getPublisher())) {
            publisherText.setText(appInfo.getPublisher());
            publisherGroup.setVisibility(View.VISIBLE);
        } else {
            publisherGroup.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(appInfo.getDeveloper())) {
            developerText.setText(appInfo.getDeveloper());
            developerGroup.setVisibility(View.VISIBLE);
        } else {
            developerGroup.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(appInfo.getUpdatetime())) {
            updateTimeText.setText(appInfo.getUpdatetime());
            updateTimeGroup.setVisibility(View.VISIBLE);
        } else {
            updateTimeGroup.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(appInfo.getObbsize())) {
            obbSizeText.setText(appInfo.getObbsize());
            obbSizeGroup.setVisibility(View.VISIBLE);
        } else {
            obbSizeGroup.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(appInfo.getApksize())) {
            apkSizeText.setText(appInfo.getApksize());
            apkSizeGroup.setVisibility(View.VISIBLE);
        } else {
            apkSizeGroup.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(appInfo.getVersion())) {
            currentVersion.setText(appInfo.getVersion());
            currentVersionGroup.setVisibility(View.VISIBLE);
        } else {
            currentVersionGroup.setVisibility(View.GONE);
        }

        String download = appInfo.getDownload();
        LogUtil.d("devlog", "download = " + download);
        // A count of "0" is treated as missing; "1200" is shown as "1200" followed by the
        // download-count suffix.
        if (!StringUtils.isEmpty(download) && !download.equals("0")) {
            downloadCount.setText(download + ResourceUtil2.getString(context, "download_count_desc"));
            downloadCountGroup.setVisibility(View.VISIBLE);
        } else {
            downloadCountGroup.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(appInfo.getContent())) {//content
            // Two ideographic spaces indent the first line of the summary.
            fullSummary = "\u3000\u3000" + appInfo.getContent();
            gameSummaryDesc.setText(fullSummary);
            // Folding applies only when fold is enabled and the text spans more than 5 lines, for
            // example 8 lines fold to 5 and reveal the toggle.
            if(AbTestConfig.isSummaryFoldEnabled(context) && gameSummaryDesc.getLineCount()>5){
                gameSummaryDesc.setMaxLines(5);
                gameSummaryDescMore.setVisibility(View.VISIBLE);
            }
        } else {
            // Section 6 is the summary title, text and divider.
            hideSection(6);
        }
        Log.d(logTag, "refreshData: " + appInfo.getImglist());
        // Sizes are a comma-separated list matched to the image URLs by index.
        String size = appInfo.getImageSize();
        if (TextUtils.isEmpty(size)) {
            size = "";
        }
        if(!TextUtils.isEmpty(appInfo.getImglist()) && imageShotContainer!=null){
            final String[] images = appInfo.getImglist().split(",");
            String[] sizes = size.split(",");
            // An empty size string yields an empty list, and a malformed one yields null from
            // parseImageSizes; both fall back to per-image measuring.
            final List<ImageItem> imageSizes = !TextUtils.isEmpty(size) ? parseImageSizes(sizes) : new ArrayList<>();
            // Splitting a non-empty string can still give zero entries: ",,," drops all trailing
            // empty strings, so the section is hidden.
            if (images.length > 0) {
                imageShotContainer.removeAllViews();
                for (int i = 0; i < images.length; i++) {
                    final String image = images[i];
                    // True when no parsed size exists for this index; for example, with 3 images
                    // and 2 sizes the third image has none.
                    boolean getNull = imageSizes == null || imageSizes.size() <= i;
                    ImageItem imageSize = getNull ? null : imageSizes.get(i);
                    // A known size is scaled by createShotLayoutParams; otherwise a 150dp square
                    // is used until the loaded image supplies its own dimensions.
                    LinearLayout.LayoutParams layoutParams = imageSize != null ? createShotLayoutParams(imageSize) :
                            new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 150), DensityUtil.dip2px(context, 150));

                    ImageView imageView = null;
                    // If the item layout cannot be inflated as an ImageView, a plain ImageView is
                    // created instead.
                    try {
                        imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_app_shot, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, "RankingDetailFragment/refreshData:" + e.toString());
                    }
                    if (imageView == null) {
                        imageView = new ImageView(context);
                    }
                    final int index = i;
                    // Opens a preview seeded with a snapshot of the tapped view, starting at this
                    // image's index, with all sizes and URLs.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tracker.onClick(view);
                            ImageView v = (ImageView) view;
                            v.setDrawingCacheEnabled(true);
                            Bitmap drawingCache = v.getDrawingCache();
                            if (drawingCache != null) {
                                Bitmap cropDrawCache = Bitmap.createBitmap(drawingCache);
                                LogUtil.d(logTag, "onClick: " + cropDrawCache);
                                if (cropDrawCache != null) {
                                    ImagePreviewDialog receivePresenter = new ImagePreviewDialog(getActivity(), cropDrawCache, null);
                                    receivePresenter.setStartIndex(index);
                                    receivePresenter.setImages(imageSizes);
                                    receivePresenter.setImageUrls(images);
                                    receivePresenter.show();
                                }
                            }
                            // The drawing cache is enabled only for the duration of the snapshot.
                            v.setDrawingCacheEnabled(false);
                        }
                    });
                    final ImageView finalImageView = imageView;
                    if (context != null) {
                        // Measuring with 0 specs means unspecified in both directions.
                        finalImageView.measure(0, 0);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The loading drawable matches the slot size and serves both as
                        // placeholder and error image.
                        LoadingDrawable target = new LoadingDrawable(context, layoutParams.width, layoutParams.height);
                        // New style rounds corners by 6dp, cc1 style center-crops and blurs with
                        // radius 20, and other styles load plain; all three share the same resize
                        // listener.
                        if (GSUtil.isNewDetailStyle(context)) {
                            Glide.with(context.getApplicationContext())
                                    .load(image)
                                    .transform(new RoundedCornerTransform(context, DensityUtil.dip2px(context, 6)))
                                    .placeholder(target)
                                    .error(target)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            Drawable drawable = resource;
                                            ImageItem imgSize = new ImageItem();
                                            imgSize.setWidth(drawable.getIntrinsicWidth());
                                            imgSize.setHeight(drawable.getIntrinsicHeight());
                                            // Only images without a server-supplied size are
                                            // resized, using the decoded drawable's intrinsic
                                            // dimensions.
                                            if (getNull && drawable != null) {
                                                finalImageView.setLayoutParams(createShotLayoutParams(imgSize));
                                            }
                                            Log.d(logTag, "onResourceReady: " + imgSize);
                                            // Returning false lets Glide place the drawable into
                                            // the view itself.
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(finalImageView);
                        } else if (GSUtil.isCc1Style(context)) {
                            Glide.with(context.getApplicationContext())
                                    .load(image)
                                    .placeholder(target)
                                    .error(target)
                                    .transform(new CenterCrop(), new BlurTransformation(20))
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            Drawable drawable = resource;
                                            ImageItem imgSize = new ImageItem();
                                            imgSize.setWidth(drawable.getIntrinsicWidth());
                                            imgSize.setHeight(drawable.getIntrinsicHeight());
                                            if (getNull && drawable != null) {
                                                finalImageView.setLayoutParams(createShotLayoutParams(imgSize));
                                            }
                                            Log.d(logTag, "onResourceReady: " + imgSize);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(finalImageView);
                        } else {
                            Glide.with(context.getApplicationContext())
                                    .load(image)
                                    .placeholder(target)
                                    .error(target)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            Drawable drawable = resource;
                                            ImageItem imgSize = new ImageItem();
                                            imgSize.setWidth(drawable.getIntrinsicWidth());
                                            imgSize.setHeight(drawable.getIntrinsicHeight());
                                            if (getNull && drawable != null) {
                                                finalImageView.setLayoutParams(createShotLayoutParams(imgSize));
                                            }
                                            Log.d(logTag, "onResourceReady: " + imgSize);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(finalImageView);
                        }
                    }
                    // Added with the size-based or 150dp params; the listener may replace them
                    // once loading completes.
                    imageShotContainer.addView(imageView, layoutParams);
                }
            } else {
                hideSection(4);
            }
        }else{
            // Section 4 is the screenshot title, scroller and divider.
            hideSection(4);
        }

        // Each comma-separated tag becomes one label view; the container is cleared first so
        // repeated calls do not duplicate labels.
        if (!TextUtils.isEmpty(appInfo.getTag()) && gameLabelContainer != null) {//专属标签
            String tags = appInfo.getTag();
            String[] tagArray = tags.split(",");
            gameLabelContainer.removeAllViews();
            for (String tag : tagArray) {
                TextView textView = (TextView) ResourceUtil2.inflateLayout(context, "item_detail_label");
                if (GSUtil.isNewDetailStyle(context)) {
                    // The new detail style uses a gray background with dark text for labels.
                    textView.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_rank_detail_label_gray"));
                    textView.setTextColor(Color.parseColor("#333333"));
                }
                textView.setSelected(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 10dp right margin separates neighbouring labels.
                params.setMargins(0, 0, DensityUtil.dip2px(context, 10), 0);

                textView.setText(tag);
                gameLabelContainer.addView(textView, params);
            }
        } else {
            hideSection(3);
        }

        // Compatibility entries are rendered exactly like the tag labels, into their own
        // container.
        if (!TextUtils.isEmpty(appInfo.getCompatibility()) && compatibilityContainer != null) {//兼容性
            String compat = appInfo.getCompatibility();
            String[] tagArray = compat.split(",");
            compatibilityContainer.removeAllViews();
            for (String tag : tagArray) {
                TextView textView = (TextView) ResourceUtil2.inflateLayout(context, "item_detail_label");
                if (GSUtil.isNewDetailStyle(context)) {
                    textView.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_rank_detail_label_gray"));
                    textView.setTextColor(Color.parseColor("#333333"));
                }
                textView.setSelected(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, DensityUtil.dip2px(context, 10), 0);

                textView.setText(tag);
                compatibilityContainer.addView(textView, params);
            }
        } else {
            // Section 5 is the compatibility title, labels and divider.
            hideSection(5);
        }

        String privacy = appInfo.privacy;
        // A non-empty privacy link is shown and opens in WebNoVideoActivity; an empty one hides
        // the entry.
        if (!TextUtils.isEmpty(privacy)) {
            privacyPolicyText.setVisibility(View.VISIBLE);
            privacyPolicyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    WebNoVideoActivity.startActivity(context, privacy);
                }
            });
        } else {
            privacyPolicyText.setVisibility(View.GONE);
        }

        String permission = appInfo.permission;
        // The permission link follows the same show-or-hide rule as the privacy link.
        if (!TextUtils.isEmpty(permission)) {
            permissionsInfoText.setVisibility(View.VISIBLE);
            permissionsInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    WebNoVideoActivity.startActivity(context, permission);
                }
            });
        } else {
            permissionsInfoText.setVisibility(View.GONE);
        }

    }


    /**
     * Portrait images get a fixed 100dp width and scaled height; others get a fixed 150dp height
     * and scaled width. At density 3, 1080x1920 gives ratio 1080/300 = 3.6 and height 533px, while
     * 1920x1080 gives ratio 1080/450 = 2.4 and width 800px.
     */
    private LinearLayout.LayoutParams createShotLayoutParams(ImageItem imgSize) {
        int w;
        int h;
        if (imgSize.getHeight() > imgSize.getWidth()) {
            float ratio = imgSize.getWidth() / (1.0f * DensityUtil.dip2px(context, 100));
            h = (int) (imgSize.getHeight() / ratio);
            w = DensityUtil.dip2px(context, 100);
        } else {
            float ratio = imgSize.getHeight() / (1.0f * DensityUtil.dip2px(context, 150));
            w = (int) (imgSize.getWidth() / ratio);
            h = DensityUtil.dip2px(context, 150);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        // The same 10dp right margin spaces screenshots apart.
        layoutParams.setMargins(0, 0, DensityUtil.dip2px(context, 10), 0);
        return layoutParams;
    }

    /**
     * Codes 1, 3, 4, 5 and 6 each hide a section's title, content and bottom divider; any other
     * code only logs.
     */
    private void hideSection(int tag) {
        LogUtil.d("devlog_ranking", "tag: " + tag);
        switch (tag) {
            case 1: {
                recommendContentTitle.setVisibility(View.GONE);
                recommendContent.setVisibility(View.GONE);
                recommendContentBottom.setVisibility(View.GONE);
                break;
            }
            case 3: {
                gameLabel.setVisibility(View.GONE);
                gameLabelContainer.setVisibility(View.GONE);
                gameLabelBottom.setVisibility(View.GONE);
                break;
            }
            case 4: {
                shotScreenText.setVisibility(View.GONE);
                shotScreenGroup.setVisibility(View.GONE);
                shotScreenBottom.setVisibility(View.GONE);
                break;
            }
            case 5: {
                compatibilityLabel.setVisibility(View.GONE);
                compatibilityContainer.setVisibility(View.GONE);
                compatibilityBottom.setVisibility(View.GONE);
                break;
            }
            case 6: {
                gameSummary.setVisibility(View.GONE);
                gameSummaryDesc.setVisibility(View.GONE);
                gameSummaryBottom.setVisibility(View.GONE);
                break;
            }
        }
    }

    // entries have the form "width*height"; returns null if one is malformed
    private List<ImageItem> parseImageSizes(String[] sizes) {
        List<ImageItem> result = new ArrayList<>();
        // An empty array returns an empty list. "720*1280" parses to width 720 and height 1280,
        // while "720x1280" splits into one part and makes the whole result null.
        if (sizes.length > 0) {
            for (int i = 0; i < sizes.length; i++) {
                String txt = sizes[i];
                String[] wh = txt.split("\\*");
                if (wh.length != 2) {
                    // One bad entry discards every size, so all images fall back to measuring
                    // after load.
                    return null;
                }
                ImageItem size = new ImageItem();
                // A part that is not a number, like "abc", also counts as malformed.
                try {
                    size.setWidth(Integer.valueOf(wh[0]));
                    size.setHeight(Integer.valueOf(wh[1]));
                } catch (NumberFormatException e) {
                    return null;
                }
                result.add(size);
            }
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so no broadcast reaches views of a
        // destroyed layout.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    /**
     * A high-quality tag, when present, comes first with style 2; cc1 tags at indices 0 to 10 get
     * style 0 and later ones style 1, so 13 tags yield 11 of style 0 and 2 of style 1.
     */
    private List<HorizontalTagBoxBean> buildTags(RankingDetailInfo appInfo) {
        List<HorizontalTagBoxBean> tags = new ArrayList<>();
        if (!StringUtils.isEmpty(appInfo.getHighQuality())) {
            HorizontalTagBoxBean tag = new HorizontalTagBoxBean();
            tag.tag = appInfo.getHighQuality();
            tag.tagStyle = 2;
            tags.add(tag);
        }

        if (appInfo.getCc1TagList() != null) {
            for (int i = 0; i < appInfo.getCc1TagList().size(); i++) {
                // Each list element is cast to CC1Tag, so the list must hold only that type.
                CC1Tag cc1Tag = (CC1Tag) appInfo.getCc1TagList().get(i);
                HorizontalTagBoxBean tag = new HorizontalTagBoxBean();
                tag.tag = cc1Tag.tag;
                tag.tagId = cc1Tag.tagId;
                if (i > 10) {
                    tag.tagStyle = 1;
                } else {
                    tag.tagStyle = 0;
                }
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Before launching the video page, each stored video receives its own parcel copy of the host
     * activity's app info; the host must be a RankingDetailActivity.
     */
    private final OnVideoClickListener gamerVideoClickListener = new OnVideoClickListener() {
        @Override
        public void onVideoClick(int position, int subPosition) {
            if (getActivity() != null) {
                GaltenorAppInfo galtenorAppInfo = ((RankingDetailActivity) getActivity()).getAppInfo();
                if (galtenorAppInfo != null){
                    for(GamerVideoBean gamerVideo: gamerVideos){
                        gamerVideo.galtenorAppInfo = (GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) galtenorAppInfo);
                    }
                }
            }
            // A missing detail info passes an empty package name to the video page.
            GamerVideoActivity.start(context,gamerVideos,position,detailInfo!=null ? detailInfo.getPkgname() : "");
        }
    };
}
