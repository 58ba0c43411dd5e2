package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.i_2;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.ImageCallback;
import com.galtenor.kxqp.bitmap.ui.loader.ImageLoader;
import com.galtenor.kxqp.gs.adapter.GiftPackAdapter;
import com.galtenor.kxqp.gs.addgame.AddGameManager;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.download.DownloadManager;
import com.galtenor.kxqp.gs.helper.BiReporter;
import com.galtenor.kxqp.gs.helper.DownloadPermission;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.AppUtil;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkUtil;
import com.galtenor.kxqp.gs.util.ResUtil;
import com.galtenor.kxqp.gs.util.StringUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.comment.CommentFragment;
import com.galtenor.kxqp.ui.detail.strategy.StrategyDetailActivity;
import com.galtenor.kxqp.ui.detail.strategy.StrategyInfo;
import com.galtenor.kxqp.ui.util.ViewFinder;
import com.galtenor.kxqp.widget.RoundedCornerTransform;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.widget.video.PlayerController;
import java.util.List;

public class RankingDetailActivity extends DeepBaseActivity implements ShareDialog.ShareListener, DetailContract.DetailView {
    private ViewGroup contentContainer;
    private ViewGroup footerContainer;
    private TextView descView;
    private LinearLayout infoLayout;
    private ImageView cornerIcon;
    private String[] tabTitles;
    private View contentView;
    private String appId;
    private String gamePackageName;
    private String fromSource;
    View rootView;
    private int buttonStatus;
    private String buttonText;
    private GaltenorAppInfo currentAppInfo;
    private Button strategyButton;
    private GiftPackAdapter giftPackAdapter;
    private DownloadProgressButton downloadButton;
    private DownloadProgressButton downloadButtonBackup;
    private ExTextView expandText;
    private View descriptionView;
    private TextView nameText;
    private LinearLayout bottomInfoLayout;
    private TextView nameView;
    GaltenorAppInfo selectedAppInfo;
    private boolean hasImported;
    private int position;
    private ImageLoader imageLoader;
    private CommentFragment commentFragment;
    private DownloadProgressButton downloadButton2;
    private TextView statusText;
    private TextView gpScoreText;
    private TextView developerText;
    private TextView distributorView;
    private TextView appNameText;
    private ImageView iconView;
    private NiceVideoPlayer videoPlayer;
    private PlayerController videoController;
    private GaltenorAppInfo appInfo2;
    private Button actionButton;
    private ImageView bannerView;
    private CoordinatorLayout coordinatorLayout;
    private ViewGroup header;
    private TextView actionText;
    /**
     * Starts as an empty, non-null object; the first non-null handleLoadData result replaces it.
     */
    private RankingDetailInfo detailInfo = new RankingDetailInfo();
    private boolean hasVideoLayout = false;
    private String entrySource;
    private boolean dialogShowing;
    private boolean autoRefresh;
    private boolean hasThirdLink;
    private boolean downloadable;
    private BiEventAppButtonClick buttonClickEvent;
    private ImageCallback appSelectListener;


    /**
     * Imports the single package of appInfo without copying its APK and starts it afterwards.
     * submit() hands the task to TaskExecutor instead of running it on the caller's thread.
     */
    private class AppImportTask implements Runnable {
        private GaltenorAppInfo appInfo;
        private Context context;

        public AppImportTask(GaltenorAppInfo appInfo, Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        public void submit() {
            TaskExecutor.execute(this);
        }

        @Override
        public void run() {
            // Both state updates happen before importApps is called, so they are already in place
            // while the import runs and stay set if it throws.
            AppRepository.getInstance(context).updateStatus(appInfo.getAppPackageName(), 8);
            VersionManager.getInstance().updateAppState(appInfo.getAppPackageName(), 0, 9);
            com.galtenor.kxqp.gs.bean.ImportParams params = new com.galtenor.kxqp.gs.bean.ImportParams();
            params.setPkgs(appInfo.getAppPackageName());
            params.setCopyApk(false);
            params.setStartApp(true);
            params.setPosition(12);
            AppImporter.getInstance(context).importApps(params);
        }

    }

    /**
     * Applies a loaded detail to the screen. Null is ignored and the previous detail stays. Any
     * non-null detail replaces detailInfo, and every call triggers the comment and recommend loads
     * again.
     */
    private void handleLoadData(RankingDetailInfo rankingDetailInfo) {
        if (rankingDetailInfo == null) {
            return;
        }
        LogUtil.i("RankingDetailActivity", "handleLoadData isLy:" + rankingDetailInfo.isOpLy);
        detailInfo = rankingDetailInfo;
        // Only the first load sets appInfo2 and currentAppInfo. Later loads keep the same appInfo2
        // object and just overwrite the fields below. currentAppInfo is built by
        // AppRepository.copy, while appInfo2 is the detail's own object.
        if (appInfo2 == null) {
            currentAppInfo = (GaltenorAppInfo) AppRepository.copy((Parcelable) rankingDetailInfo.getAppInfo());
            appInfo2 = rankingDetailInfo.getAppInfo();
            LogUtil.i("RankingDetailActivity", "handleLoadData appinfo isLy:" + appInfo2.isLy);
        }
        // This merges the newest detail into appInfo2. isLy comes from detailInfo.isOpLy rather
        // than from the app info, and autoRefresh follows the free flag. The activity's
        // buttonStatus and buttonText are kept equal to appInfo2's.
        if (detailInfo.getAppInfo() != null) {
            appInfo2.setFree(detailInfo.getAppInfo().free);
            appInfo2.apkFrom = detailInfo.getAppInfo().apkFrom;
            appInfo2.isWhite = detailInfo.getAppInfo().isWhite;
            appInfo2.isLy = detailInfo.isOpLy;
            appInfo2.downloadButtonVisible = detailInfo.getAppInfo().downloadButtonVisible;
            autoRefresh = rankingDetailInfo.getAppInfo().free;
            appInfo2.buttonStatus = detailInfo.buttonStatus;
            appInfo2.buttonText = detailInfo.buttonText;
            appInfo2.webUrl = detailInfo.webUrl;
            appInfo2.noDLAntiAddiction = detailInfo.noDLAntiAddiction;
            appInfo2.qrcode = detailInfo.qrcode;
            appInfo2.position = position;
            appInfo2.buttonStatus = detailInfo.buttonStatus;
            appInfo2.buttonText = detailInfo.buttonText;
            buttonStatus = detailInfo.buttonStatus;
            buttonText = detailInfo.buttonText;
        }

        // This runs after the merge so the click event sees this load's button status and text.
        updateClickEvent(appInfo2, buttonClickEvent, detailInfo);

        // downloadable is only ever set to true here and is never reset by a later load. It needs
        // all of these: the package is not excluded, global-search add is enabled, downloadStatus
        // is 0, the entry source is "globalSearch", and the package is in the add-game list. The
        // loop stops at the first match.
        if (!GreenButtonChecker.isExcluded(appInfo2.getAppPackageName())) {
            if (AppUtil.isGlobalSearchAddEnabled(mContext) && appInfo2.downloadStatus == 0 && "globalSearch".equals(entrySource)) {
                for (AddGameBean addGameBean : AddGameManager.getInstance(mContext).getAddGames()) {
                    if (addGameBean.packageName.equals(appInfo2.appPackageName)) {
                        downloadable = true;
                        break;
                    }
                }
            }
        }
        // refreshButtonState must run after the downloadable check above. hasImported is then
        // reset and recomputed only when download permission is not controlled, so under control
        // it stays false.
        refreshButtonState();
        hasImported = false;
        if (mContext != null) {
            i_2.b(mContext.getApplicationContext()).a(rankingDetailInfo.getIcon()).a(new com.bumptech.glide.d.d.a.d[]{
                    new com.bumptech.glide.d.d.a.e(mContext)
                    , new RoundedCornerTransform(mContext, 12)
            }).e(ResUtil.getDrawableId(mContext, "icon_default")).b(ResUtil.getDrawableId(mContext, "icon_default")).a(iconView);
        }

        setGiftPacks(rankingDetailInfo.mGiftPackBeanList);
        // applyChannelControl runs whenever download permission is controlled, whatever the button
        // status. The else branch is reached only for an uncontrolled third-link status with at
        // least one link, and it only logs.
        if (!DownloadManager.getInstance().isThirdLinkStatus(rankingDetailInfo.buttonStatus) || rankingDetailInfo.thirdLink == null || rankingDetailInfo.thirdLink.size() <= 0 || DownloadPermission.isControlled(mContext)) {
            if (DownloadPermission.isControlled(mContext)) {
                applyChannelControl();
            }
        } else {
            LogUtil.d("RankingDetailActivity", String.format("VIVOChannelControlHelper/isControl:thirdLink", Thread.currentThread().getName()));
        }
        reportPageOpen(detailInfo);
        if (!DownloadPermission.isControlled(mContext)) {
            hasImported = RankingItem.getImportStatus(mContext, appInfo2);
        }
        // The button is shown only when strategy is enabled and hasOnlineStrategy is exactly 1.
        // The listener reads appInfo2 and detailInfo when clicked, so it uses the latest load, not
        // the one that attached it.
        if (AppUtil.isStrategyEnabled(mContext) && detailInfo.hasOnlineStrategy == 1) {
            strategyButton.setVisibility(View.VISIBLE);
            strategyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    StrategyInfo info = new StrategyInfo();
                    info.apkIcon = appInfo2.getAppIconPath();
                    info.name = appInfo2.appName;
                    info.newsLink = detailInfo.newsLink;
                    info.star = appInfo2.getStar();
                    info.title = detailInfo.getDesc();
                    info.video = detailInfo.strategyVideo;
                    info.videoSize = detailInfo.getStrategyVideosize();
                    info.titlePic = detailInfo.strategyTitlePic;
                    info.pkgName = appInfo2.getAppPackageName();
                    StrategyDetailActivity.start(mContext, info, 2);
                }
            });
        } else {
            strategyButton.setVisibility(View.GONE);
        }
        setUpRankLabel();
        setUpQqGroup();
        setUpAgentRechargeEntrances();
        setUpWxMiniGroup();
        setOfficialDownloadClick();
        {
            if (AppUtil.isNewDetailUi(mContext)) {
                ViewFinder.setDescText(expandText, detailInfo.getDesc(), mContext, detailInfo, true);
                // Exposure tracking is attached only under the new UI and only when the
                // description contains that marker text.
                if (!TextUtils.isEmpty(detailInfo.getDesc()) && detailInfo.getDesc().contains("小编推荐")) {
                    BiReporter.getInstance().trackExposure(expandText, true, exposure, mViewTrackerRxBus, mCompositeDisposable, detailInfo.getAppInfo(), 0, "文章");
                    expandText.manualAttachTrackHandler();
                }
            }
            nameText.setText(rankingDetailInfo.getName());
            nameView.setText(rankingDetailInfo.getName());
            appNameText.setText(rankingDetailInfo.getName());

            Log.d("RankingDetailActivity", "handleLoadData: mAppInfo.downloadButtonVisible:" + appInfo2.downloadButtonVisible +
                    ",hasThirdLink:" + hasThirdLink +
                    ",hasImported:" + hasImported + ",status:" + appInfo2.downloadStatus
            );
            updateDownloadButton();

            distributorView.setText(ResUtil.getString(mContext, "ranking_detail_distributors_name_tv") + rankingDetailInfo.getPublisher());
            developerText.setText(ResUtil.getString(mContext, "ranking_detail_developers_name_tv") + rankingDetailInfo.getDeveloper());
            if (AppUtil.isNewDetailUi(mContext)) {
                // The new UI shows the score out of five, e.g. "4.2/5.0".
                gpScoreText.setText(rankingDetailInfo.getGp_score() + "/" + 5.0);
            } else {
                gpScoreText.setText("GP:" + rankingDetailInfo.getGp_score());
                statusText.setText("XS:" + rankingDetailInfo.getXs_score());
            }
            // This prefers the XS score when it is positive, otherwise GP, and doubles it onto a
            // ten-point scale, e.g. 4.5 becomes 9.0. It overwrites the score text set just above.
            if (AppUtil.isTenPointScore(mContext)) {
                float score = rankingDetailInfo.getXs_score() > 0 ? rankingDetailInfo.getXs_score() : rankingDetailInfo.getGp_score();
                score = 2 * score;
                if (AppUtil.isNewDetailUi(mContext)) {
                    ((TextView) findId("tv_gp_label")).setText("评分");
                    gpScoreText.setText(String.valueOf(score));
                } else {
                    gpScoreText.setText("评分:" + score);
                }
            }
            // The local broadcast stays inside this process. Its action is prefixed with the
            // package name, and it carries the whole detail plus gamePackageName.
            Intent intent = new Intent(mContext.getPackageName() + ".action_ranking_detail_refresh_ranking_info");
            intent.putExtra("appInfo", rankingDetailInfo);
            intent.putExtra("gamePackageName", gamePackageName);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        // appId is replaced only by a non-empty id, so an earlier value survives an empty one. The
        // action button is hidden while appId is empty and is never shown again here.
        if (!StringUtil.isEmpty(rankingDetailInfo.getId())) {
            appId = rankingDetailInfo.getId();
            Log.d("RankingDetailActivity", "appid = " + appId);
        }
        if (TextUtils.isEmpty(appId)) {
            actionButton.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(rankingDetailInfo.getVideoUrl())) {
            videoController.setVideoSource(rankingDetailInfo.getVideoUrl());
        }

        String imageSize = rankingDetailInfo.getImageSize();
        // INVISIBLE keeps the player's space in the layout when there is no video URL.
        videoPlayer.setVisibility(StringUtil.isEmpty(rankingDetailInfo.getVideoUrl()) ? View.INVISIBLE : View.VISIBLE);
        // There are three cases. On Wi-Fi with a video, playback starts muted. On another
        // connection with a video, the cover is set but nothing is started here. Otherwise the
        // branch acts only when there is no video URL, so offline with a video URL leaves the
        // layout as it is.
        if (NetworkUtil.isWifi(mContext) && !StringUtil.isEmpty(rankingDetailInfo.getVideoUrl())) {
            hasVideoLayout = true;
            infoLayout.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(rankingDetailInfo.getTitlepic())) {
                if (mContext != null) {
                    i_2.b(mContext.getApplicationContext()).a(rankingDetailInfo.getTitlepic()).b(ResUtil.getDrawableId(mContext, "ic_ranking_temp"))
                            .e(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).a(cornerIcon);
                }
                videoController.startPlay();
                videoPlayer.setVolume(0);
            } else if (!StringUtil.isEmpty(rankingDetailInfo.getImglist())) {
                // imageSize is comma separated and only its first entry is used. A portrait first
                // entry (width less than height) makes the first imglist image the cover. A
                // landscape one leaves cornerIcon unchanged. Without imageSize, the whole imglist
                // goes to loadImages.
                if (!StringUtil.isEmpty(imageSize)) {
                    List<ImageSize> entries = parseEntries(imageSize.split(","));
                    if (entries.get(0) != null) {
                        ImageSize imageSize1 = entries.get(0);
                        if (imageSize1.getWidth() < imageSize1.getHeight()) {
                            String[] split = rankingDetailInfo.getImglist().split(",");
                            if (mContext != null) {
                                i_2.b(mContext.getApplicationContext()).a(split[0])
                                        .b(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).e(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).a(cornerIcon);
                            }
                        }
                    }
                    // On Wi-Fi, playback starts muted whether or not the first image was portrait.
                    videoController.startPlay();
                    videoPlayer.setVolume(0);
                } else {
                    String[] split = rankingDetailInfo.getImglist().split(",");
                    tabTitles = split;
                    // split drops trailing empty strings. "a.png,b.png" gives 2 images, but ",,"
                    // gives an empty array, so nothing is loaded.
                    if (split.length > 0) {
                        loadImages(tabTitles);
                    }
                }
            }
        } else if (NetworkUtil.isNetworkConnected(mContext) && !StringUtil.isEmpty(rankingDetailInfo.getVideoUrl())) {
            hasVideoLayout = true;
            infoLayout.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(rankingDetailInfo.getTitlepic())) {
                if (mContext != null) {
                    i_2.b(mContext.getApplicationContext()).a(rankingDetailInfo.getTitlepic())
                            .b(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).e(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).a(cornerIcon);
                }
            } else if (!StringUtil.isEmpty(rankingDetailInfo.getImglist())) {
                if (!StringUtil.isEmpty(imageSize)) {
                    List<ImageSize> entries = parseEntries(imageSize.split(","));
                    if (entries.get(0) != null) {
                        ImageSize imageSize1 = entries.get(0);
                        if (imageSize1.getWidth() < imageSize1.getHeight()) {
                            String[] split = rankingDetailInfo.getImglist().split(",");
                            if (mContext != null) {
                                i_2.b(mContext.getApplicationContext()).a(split[0])
                                        .b(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).e(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).a(cornerIcon);
                            }
                        }
                    }

                } else {
                    String[] split = rankingDetailInfo.getImglist().split(",");
                    tabTitles = split;
                    if (split.length > 0) {
                        loadImages(tabTitles);
                    }
                }
            }
        } else {
            if (StringUtil.isEmpty(rankingDetailInfo.getVideoUrl())) {
                if (!StringUtil.isEmpty(rankingDetailInfo.getTitlepic())) {
                    infoLayout.setVisibility(View.GONE);
                    if (mContext != null) {
                        i_2.b(mContext.getApplicationContext()).a(rankingDetailInfo.getTitlepic())
                                .b(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).e(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).a(cornerIcon);
                    }
                } else if (!StringUtil.isEmpty(rankingDetailInfo.getImglist())) {
                    if (!StringUtil.isEmpty(imageSize)) {
                        List<ImageSize> entries = parseEntries(imageSize.split(","));
                        // Only this offline branch checks that the list is non-empty. A landscape
                        // first entry here hides the content and bottom info and shows infoLayout
                        // instead.
                        if (entries != null && entries.size() > 0 && entries.get(0) != null) {
                            ImageSize imageSize1 = entries.get(0);
                            if (imageSize1.getWidth() < imageSize1.getHeight()) {
                                infoLayout.setVisibility(View.GONE);
                                String[] split = rankingDetailInfo.getImglist().split(",");
                                if (mContext != null) {
                                    i_2.b(mContext.getApplicationContext()).a(split[0])
                                            .b(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).e(ResUtil.getDrawableId(mContext, "ic_ranking_temp")).a(cornerIcon);
                                }

                            } else {
                                contentView.setVisibility(View.GONE);
                                bottomInfoLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String[] split = rankingDetailInfo.getImglist().split(",");
                            tabTitles = split;
                            if (split != null && split.length > 0) {
                                loadImages(tabTitles);
                            } else {
                                infoLayout.setVisibility(View.VISIBLE);
                                contentView.setVisibility(View.GONE);
                                bottomInfoLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        String[] split = rankingDetailInfo.getImglist().split(",");
                        tabTitles = split;
                        if (split != null && split.length > 0) {
                            loadImages(tabTitles);
                        } else {
                            infoLayout.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);
                            bottomInfoLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    infoLayout.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    bottomInfoLayout.setVisibility(View.GONE);
                }
            }
        }
        ((DetailPresenter) mPresenter).loadCommentInfo(rankingDetailInfo.getPkgname());
        ((DetailPresenter) mPresenter).loadRecommendInfo();

        if (commentFragment != null) {
            commentFragment.updateDetailInfo(rankingDetailInfo);
        }

        // This runs only when returning from the GP subscribe flow. entrance_from is set before
        // loading, and each call creates a new ImageLoader.
        if ("back_from_gp_subscribe".equals(fromSource) && appInfo2 != null) {
            appInfo2.entrance_from = 3;
            imageLoader = new ImageLoader(mContext);
            imageLoader.load(appInfo2, appSelectListener);
        }
    }

    /**
     * Gives all three download buttons the same visibility. Unbound (null) buttons are skipped, so
     * this can be called before every button is set.
     */
    private void setButtonsVisibility(int visibility) {
        if (downloadButton2 != null) {
            downloadButton2.setVisibility(visibility);
        }
        if (downloadButtonBackup != null) {
            downloadButtonBackup.setVisibility(visibility);
        }
        if (downloadButton != null) {
            downloadButton.setVisibility(visibility);
        }
    }

}
