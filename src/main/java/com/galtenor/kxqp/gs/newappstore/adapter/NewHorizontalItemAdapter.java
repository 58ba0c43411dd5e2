/*
 * Binds one horizontal row of app-store cards in a RecyclerView, picking a card layout from each
 * model's style and wiring tracking, images, text and click handling for it. bindItem dispatches
 * on the view type; the download-style cards then pass through bindDownloadState, bindSizeText and
 * RankingItem results, and a button tap goes through handleButtonClick to handleDownloadAction.
 * Download actions either start a reactive detail request or send an operate broadcast that
 * carries an act code. Video cards share the videoPlayers list and currentPlayer, which autoplay
 * in bindItem and switchVideoPlayer both read and replace. Dialogs for region choice, third-party
 * links and loading state are created on demand and kept in fields, so only one of each is
 * referenced at a time.
 */
package com.galtenor.kxqp.gs.newappstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventPlayVideo;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BaseMultiRecyclerAdapter;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.callback3.ItemResolver;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DialogVisibleCallback;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.NetworkPredicate;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailConsumer;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailFunction;
import com.galtenor.kxqp.gs.download.ResultCallback;
import com.galtenor.kxqp.gs.download.SecondAppDetailRequest;
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.newappstore.presenter.LoadMoreDataSource;
import com.galtenor.kxqp.gs.newappstore.presenter.LoadMorePresenter;
import com.galtenor.kxqp.gs.newappstore.listener.ActionListener;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.newappstore.ui.BannerDetailActivity;
import com.galtenor.kxqp.gs.newappstore.ui.NewStoreAppListActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.search.widget.StarScoreBox;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.util.ThirdLinkJumper;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.widget.video.ScrollVideoPlayer2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Each card's view type is the layout resource ID held in its model, so a new card kind needs a
 * matching branch in bindItem.
 */
public class NewHorizontalItemAdapter extends BaseMultiRecyclerAdapter<StoreLayoutMap.AppModel> {
    private static final String TAG = "NewHorizontalItemAdapter";
    /**
     * Passed as the tracking flag to each tracker binding in bindItem, except in the flag-detail
     * branch, which passes false.
     */
    protected boolean trackingEnabled;

    /**
     * Forwarded as the last argument of AppDetailActivity.start, as the extra key of the status-0
     * download request, and to the statistics report of a third-link click.
     */
    private String fromPage;

    /**
     * jumpToStore delegates to this, so it has to be set before a region is picked in the type-3
     * dialog.
     */
    protected LoadMoreDataSource storeHelper;

    /**
     * Sent as the source field of the detail request built in handleDownloadAction.
     */
    private String pageSource = "storePage";
    /**
     * Handed to every tracker binding, which receives it with the view and model.
     */
    protected CompositeDisposable disposables;

    /**
     * Handed to the tracker bindings together with disposables.
     */
    private ViewTrackerRxBus viewTracker;

    /**
     * Players created for video items, stored at their item's position, so switchVideoPlayer can
     * index them by position.
     */
    private List<NiceVideoPlayer> videoPlayers;
    /**
     * The player most recently started by position-0 autoplay or by switchVideoPlayer; both
     * switchVideoPlayer and each controller's release listener destroy it.
     */
    private NiceVideoPlayer currentPlayer;

    /**
     * The player list starts empty and is grown by bindItem as video cards at higher positions are
     * bound.
     */
    public NewHorizontalItemAdapter(Context context, List<StoreLayoutMap.AppModel> itemList, String fromPage) {
        super(context, itemList, new ItemKeyProvider());
        this.fromPage = fromPage;
        videoPlayers = new ArrayList<>();
    }

    /**
     * These setters only store references that bindItem reads on each bind, so a value set after
     * some cards are bound only affects cards bound later.
     */
    public void setViewTracker(ViewTrackerRxBus viewTracker) {
        this.viewTracker = viewTracker;
    }

    public void setTrackingEnabled(boolean enable) {
        this.trackingEnabled = enable;
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    /**
     * Every branch rebinds all click listeners on each call, so a recycled holder's listeners
     * always capture the model at its current position. A view type that matches no branch gets
     * only setPageSource.
     */
    @Override
    protected void bindItem(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        final StoreLayoutMap.AppModel appModel = getItem(position);
        // Runs for every view type before any branch, so the page fields are stamped with this
        // position even when no branch matches.
        appModel.setPageSource(pageDes, position);
        // Editor-recommend and current-hot cards share one binding; they differ only in the
        // tracker label and in where a tap leads.
        if (viewType == R.layout.item_horizontal_editor_recommend
                || viewType == R.layout.item_horizontal_current_hot) {
            // Set before appModel is handed to the tracker binding, so the model carries the
            // tag-prefixed area name when it is tracked.
            appModel.fromPageArea = BiLabels.StorePageLabels.hotTagPrefix + appModel.name;
            // The last argument is a fixed label picked by view type; the recommend layout gets a
            // different one from current-hot.
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(holder.itemView,
                    true, trackingEnabled, viewTracker, disposables, appModel, 0,
                    viewType == R.layout.item_horizontal_editor_recommend ? "BANNER详情页" : "详情页");
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            holder.setText(R.id.tv_name, appModel.name);
            ImageLoader.with(context)
                    .load(appModel.icon)
                    .load(6)
                    .placeholder(R.drawable.default_banner_ic)
                    .into(iv_icon);
            // Current-hot cards open the app detail screen by package, while editor-recommend
            // cards open BannerDetailActivity with the model's jumplink.
            if (viewType == R.layout.item_horizontal_current_hot) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BiUploadHelper.getInstance().reportAppModelClick(appModel, "详情页");
                        AppDetailActivity.start(context, appModel.pkg, "mainPage", fromPage);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BiUploadHelper.getInstance().reportAppModelClick(appModel, "BANNER详情页");
                        BannerDetailActivity.start(context, appModel.jumplink, "mainPage", appModel.pkg);
                    }
                });
            }
        } else if (viewType == R.layout.item_new_store_horizontal_app || viewType == R.layout.item_new_store_horizontal_app_style_v2) {
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(holder.itemView,
                    true, trackingEnabled, viewTracker, disposables, appModel, 0, "详情页");
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            TextView tv_name = holder.findView(R.id.tv_name);
            String name = appModel.name;
            // Names longer than four characters break after the fourth; for example "Abcdefg"
            // shows as "Abcd" over "efg". name must be non-null or length() throws.
            if (name.length() <= 4) {
                tv_name.setText(name);
            } else {
                tv_name.setText(String.format("%s\n%s", name.substring(0, 4), name.substring(4)));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BiUploadHelper.getInstance().reportAppModelClick(appModel, "详情页");
                    AppDetailActivity.start(context, appModel.pkg, "mainPage", fromPage);
                }
            });
            ImageLoader.with(context)
                    .load(appModel.icon)
                    .load(12)
                    .placeholder(R.drawable.default_icon_v1)
                    .into(iv_icon);
            // The badge view exists only in some of these layouts, so a null lookup just skips the
            // badge.
            ImageView previewImage = holder.findView(R.id.iv_icon_cloud_game);
            if (previewImage != null) {
                // Only playable == 1 shows the badge; any other value hides it, which also clears
                // a badge left on a recycled holder.
                if (appModel.playable == 1) {
                    previewImage.setVisibility(View.VISIBLE);
                    ImageLoader.with(context)
                            .load(Integer.valueOf(R.drawable.new_store_discover_cloud_game_ic))
                            .load(12)
                            .into(previewImage);
                } else {
                    previewImage.setVisibility(View.GONE);
                }
            }
        } else if (viewType == R.layout.item_new_store_horizontal_app_style_with_download) {
            // The with-download style binds like the plain styles here; its download button is not
            // wired in this branch.
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(holder.itemView,
                    true, trackingEnabled, viewTracker, disposables, appModel, 0, "详情页");
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            TextView tv_name = holder.findView(R.id.tv_name);
            String name = appModel.name;
            if (name.length() <= 4) {
                tv_name.setText(name);
            } else {
                tv_name.setText(String.format("%s\n%s", name.substring(0, 4), name.substring(4)));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BiUploadHelper.getInstance().reportAppModelClick(appModel, "详情页");
                    AppDetailActivity.start(context, appModel.pkg, "mainPage", fromPage);
                }
            });
            ImageLoader.with(context)
                    .load(appModel.icon)
                    .load(12)
                    .placeholder(R.drawable.default_icon_v1)
                    .into(iv_icon);
            ImageView previewImage = holder.findView(R.id.iv_icon_cloud_game);
            if (previewImage != null) {
                if (appModel.playable == 1) {
                    previewImage.setVisibility(View.VISIBLE);
                    ImageLoader.with(context)
                            .load(Integer.valueOf(R.drawable.new_store_discover_cloud_game_ic))
                            .load(12)
                            .into(previewImage);
                } else {
                    previewImage.setVisibility(View.GONE);
                }
            }
        } else if (viewType == R.layout.item_new_store_discover_download) {
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(holder.itemView,
                    true, trackingEnabled, viewTracker, disposables, appModel, 0, "详情页");
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            // content1 and content2 are two alternative panes; bindDownloadState makes one visible
            // and hides the other.
            View downloading = holder.findView(R.id.item_new_store_discover_download_content1);
            View downloaded = holder.findView(R.id.item_new_store_discover_download_content2);
            TextView tv_bt_switch = holder.findView(R.id.bt_switch);
            TextView tv_sum_size = holder.findView(R.id.tv_sum_size);
            ImageView iv_icon_rank = holder.findView(R.id.iv_icon_rank);
            TextView tv_icon_rank = holder.findView(R.id.tv_icon_rank);
            View list_header_divider = holder.findView(R.id.list_header_divider);

            // The icon comes from the app info's icon path, not from appModel.icon as in the other
            // branches.
            loadIcon(appModel, iv_icon);
            // Passes the position so the rank badge, the 1-based number and the divider follow the
            // card's place in the list.
            setRankView(iv_icon_rank, tv_icon_rank, position, list_header_divider);
            GaltenorAppInfo appInfo = appModel.mGaltenorAppInfo;
            // Done before buildAppButtonClick, which reads fromPageAreaPosition, fromPage and
            // fromPageArea from this same appInfo.
            appInfo.exchangePageDes(pageDes, position);
            bindDownloadState(appInfo, downloading, downloaded, viewType);
            BiEventAppButtonClick click = BiUploadHelper.buildAppButtonClick(appInfo,
                    appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
            // The result supplies the button text and decides below whether a tap broadcasts
            // directly or goes through handleButtonClick.
            AppButtonDisplayResult result = RankingItem.getStateNameResult(context, appInfo);
            TextViewUtils.setText(tv_bt_switch, result.text, "");
            // On a non-control channel with an imported app, the button sends an operate broadcast
            // with act 1 and skips the permission and download path.
            if (!VivoChannelHelper.isControl2(context) && result.hasImported) {
                tv_bt_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendOperateBroadcast(context, 1, appModel.mGaltenorAppInfo);
                    }
                });
            } else {
                bindButtonClick(tv_bt_switch, appInfo, result, click, viewType, position);
            }
            // Size text is bound after the state panes, using the same download status check as
            // bindDownloadState.
            bindSizeText(appModel.mGaltenorAppInfo, tv_sum_size);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BiUploadHelper.getInstance().reportAppModelClick(appModel, "详情页");
                    AppDetailActivity.start(context, appModel.pkg, "mainPage", fromPage);
                }
            });
        } else if (viewType == R.layout.item_new_store_flag_detail) {
            // Flag cards prefix the name with the hot-tag label and always pass false as the
            // tracking flag, whatever setTrackingEnabled stored.
            appModel.fromPageArea = BiLabels.StorePageLabels.hotTagPrefix + appModel.name;
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(holder.itemView,
                    true, false, viewTracker, disposables, appModel, 0, "热门标签");
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            TextView tv_flag_name = holder.findView(R.id.tv_flag_name);
            // The flag name text is hidden on every bind; the card shows only its icon.
            tv_flag_name.setVisibility(View.GONE);

            ImageLoader.with(context)
                    .load(appModel.icon)
                    .placeholder(R.drawable.default_icon_v1)
                    .into(iv_icon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list screen is opened with the model's id and name plus the page's first
                    // page and the area label set above.
                    String firstArea = pageDes.firstPage;
                    String areaLabel = appModel.fromPageArea;
                    NewStoreAppListActivity.start(context, appModel.id, appModel.name, 5, 0, firstArea, areaLabel);
                    BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage, pageDes.secondArea,
                            "主页", appModel.name, "去" + appModel.name + "页面");
                }
            });
        } else if (viewType == R.layout.item_new_store_flag_list_item) {
            // Category cards use the store-page prefix and bind a button tracker instead of an app
            // tracker.
            appModel.fromPageArea = BiLabels.StorePageLabels.storePagePrefix + appModel.name;
            BiUploadHelper.getInstance().bindTrackerViewStoreButton(holder.itemView,
                    true, trackingEnabled, viewTracker, disposables, appModel, 0, "分类页面");
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            holder.setText(R.id.tv_name, appModel.name);
            // Only icons starting with "https" load as URLs; anything else, a plain http URL
            // included, is treated as a drawable resource name and resolved through ResourceUtil2.
            if (appModel.icon.startsWith("https")) {
                ImageLoader.with(context)
                        .load(appModel.icon)
                        .placeholder(R.drawable.default_icon_v1)
                        .into(iv_icon);
            } else {
                int iconId = ResourceUtil2.getDrawableId(context, appModel.icon);
                ImageLoader.with(context)
                        .load(Integer.valueOf(iconId))
                        .placeholder(R.drawable.default_icon_v1)
                        .into(iv_icon);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated fast taps on the same view are dropped before any intent is built
                    // or reported.
                    if (ClickGuard.isFastClick(v)) {
                        return;
                    }
                    // The category id travels in a bundle under "notifi_action"; the receiver of
                    // categoryListener reads it from there.
                    Intent intentNoti = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("tag_store_page_fragment_category", "tag_category");
                    bundle.putString("category_id", appModel.id);
                    intentNoti.putExtra("notifi_action", bundle);
                    // With no category listener the tap still reports its statistics, but nothing
                    // navigates.
                    if (categoryListener != null) {
                        categoryListener.onAction(intentNoti);
                    }
                    StatisticsManager2.getInstance().reportEvent(context, 119000, "DR1分支点击发现页tag进入分类");
                    BiUploadHelper.getInstance().reportAppModelClickSilently(appModel, "分类页面");
                }
            });
        } else if (viewType == R.layout.item_app_grid_new_child) {
            LogUtil2.d(TAG, "bindView appModel:" + appModel + " position:" + position);
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(holder.itemView,
                    true, trackingEnabled, viewTracker, disposables, appModel, 0, "详情页");
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            View downloading = holder.findView(R.id.item_new_store_discover_download_content1);
            View downloaded = holder.findView(R.id.item_new_store_discover_download_content2);
            TextView tv_bt_switch = holder.findView(R.id.bt_switch);
            View list_header_divider = holder.findView(R.id.list_header_divider);
            loadIcon(appModel, iv_icon);
            // Every third card hides its divider; positions 2, 5 and 8 give (position + 1) % 3 ==
            // 0, so grid rows of three end without one.
            if ((position + 1) % 3 == 0) {
                if (list_header_divider != null) {
                    list_header_divider.setVisibility(View.GONE);
                }
            } else {
                if (list_header_divider != null) {
                    list_header_divider.setVisibility(View.VISIBLE);
                }
                RelativeLayout parentLayout = holder.findView(R.id.parent_layout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parentLayout.getLayoutParams());
                layoutParams.bottomMargin = DensityUtil.dpToPx(context, 16f);
            }
            // Same page stamping and click building as the discover-download branch, but this
            // branch does not call bindSizeText or setRankView.
            GaltenorAppInfo appInfo = appModel.mGaltenorAppInfo;
            appInfo.exchangePageDes(pageDes, position);
            bindDownloadState(appInfo, downloading, downloaded, viewType);
            BiEventAppButtonClick click = BiUploadHelper.buildAppButtonClick(appInfo,
                    appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
            AppButtonDisplayResult result = RankingItem.getStateNameResult(context, appInfo);
            TextViewUtils.setText(tv_bt_switch, result.text, "");
            // Unlike the discover-download branch, the direct broadcast here also reports the
            // button click.
            if (!VivoChannelHelper.isControl2(context) && result.hasImported) {
                tv_bt_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendOperateBroadcast(context, 1, appModel.mGaltenorAppInfo);
                        BiUploadHelper.getInstance().reportAppButtonClick(click);
                    }
                });
            } else {
                bindButtonClick(tv_bt_switch, appInfo, result, click, viewType, position);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BiUploadHelper.getInstance().reportAppModelClick(appModel, "详情页");
                    AppDetailActivity.start(context, appModel.pkg, "mainPage", fromPage);
                }
            });
        } else if (viewType == R.layout.item_video_play_child_layout) {
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(holder.itemView,
                    true, trackingEnabled, viewTracker, disposables, appModel, 0, "详情页");
            NiceVideoPlayer videoPlayer = holder.findView(R.id.video_player);
            // The video branch builds a fresh controller on every bind and attaches the model, so
            // a recycled player always shows this card's video and cover.
            videoPlayer.setBackgroundResource(R.drawable.bg_corner12_black_solid);
            ConstraintLayout controller = holder.findView(R.id.player_controller_cl);
            ImageView gameVideoPlayIcon = holder.findView(R.id.game_video_play_icon);

            GaltenorAppInfo appInfo = appModel.mGaltenorAppInfo;

            // The controller gets the cover area and play icon views, and below it gets the
            // package, position, source and cover URL.
            ScrollVideoPlayer2 playerController = new ScrollVideoPlayer2(context, controller, gameVideoPlayIcon);
            videoPlayer.setController(playerController);
            videoPlayer.setAppModel(appModel);
            // Volume 0 makes video cards start muted.
            videoPlayer.setVolume(0);
            playerController.setPackageName(appModel.pkg);
            playerController.setPosition(position);
            playerController.setGameInfo(appInfo.fromPage, appInfo.appPackageName);
            playerController.setRoundImage(true);
            playerController.setVideoSource(appModel.videoUrl);
            playerController.setImage2(appModel.videoCoverUrl);
            // A release request from any controller destroys whichever player is current at that
            // moment, not necessarily this card's own player.
            playerController.setReleasePlayerListener(new ScrollVideoPlayer2.ReleaseListener() {
                @Override
                public void onRelease() {
                    if (currentPlayer != null) {
                        currentPlayer.destroy();
                    }
                }
            });
            // Seek-on-start is turned off before any start call in this bind.
            videoPlayer.setSeekOnStart(false);
            // Only the card at position 0 autoplays, and only on Wi-Fi; other cards start through
            // switchVideoPlayer.
            if (position == 0 && NetworkStateUtils.isWifiConnected(context)) {
                videoPlayer.start();
                currentPlayer = videoPlayer;
            }
            // A recycled player is first cleared from the slot of its old position, so one player
            // is never listed at two positions.
            int oldIndex = videoPlayers.indexOf(videoPlayer);
            if (oldIndex >= 0) {
                videoPlayers.set(oldIndex, null);
            }
            // Pads with nulls up to this position; binding position 3 into an empty list adds four
            // entries, then slot 3 gets the player.
            while (videoPlayers.size() <= position) {
                videoPlayers.add(null);
            }
            videoPlayers.set(position, videoPlayer);

            TextView appName = holder.findView(R.id.app_name_tv);
            appName.setText(appModel.name);

            DownloadProgressButton downloadButton = holder.findView(R.id.pg_download);
            AppButtonDisplayResult result = RankingItem.getStateNameResult(context, appInfo);
            downloadButton.setCurrentText(result.text);
            BiEventAppButtonClick click = BiUploadHelper.buildAppButtonClick(appInfo,
                    appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
            // On a control channel or for an app that is not imported, an installed app shows the
            // open text and a tap sends the start-app broadcast; otherwise the tap goes through
            // handleButtonClick.
            if (VivoChannelHelper.isControl2(context) || !result.hasImported) {
                if (!appModel.hasInstalled) {
                    bindButtonClick(downloadButton, appInfo, result, click, viewType, position);
                } else {
                    downloadButton.setCurrentText(context.getResources().getString(R.string.state_open));
                    downloadButton.setOnDownLoadClickListener(null);
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendStartAppBroadcast(appModel);
                        }
                    });
                }
            } else {
                if (appModel.hasInstalled) {
                    downloadButton.setCurrentText(context.getResources().getString(R.string.state_open));
                    downloadButton.setOnDownLoadClickListener(null);
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendStartAppBroadcast(appModel);
                        }
                    });
                }
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOperateBroadcast(context, 1, appModel.mGaltenorAppInfo);
                    }
                });
            }
            int downloadStatus = appInfo.getDownloadStatus();
            // Progress is drawn only for status 2 and 4, the two statuses formatDownloadStatus
            // gives text for; the int progress is widened to float.
            if (downloadStatus == 2 || downloadStatus == 4) {
                downloadButton.updateProgress(appInfo.getDownloadProgress() * 1.0f, RankingItem.getStateName(context, appInfo, result), appInfo.getDownloadStatus(), appInfo.isBuy);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BiUploadHelper.getInstance().reportAppModelClick(appModel, "详情页");
                    AppDetailActivity.start(context, appModel.pkg, "mainPage", fromPage);
                }
            });
        } else if (viewType == R.layout.item_tencent_game_list) {
            // The game-list card splits the name like the plain styles but reports content
            // exposure rather than an app-model click.
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(holder.itemView,
                    true, trackingEnabled, viewTracker, disposables, appModel, 0, "详情页");
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            TextView tv_name = holder.findView(R.id.tv_name);
            String name = appModel.name;
            if (name.length() <= 4) {
                tv_name.setText(name);
            } else {
                tv_name.setText(String.format("%s\n%s", name.substring(0, 4), name.substring(4)));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This card opens the detail screen through a different start overload that
                    // takes fixed arguments and the model id.
                    AppDetailActivity.start(context, appModel.pkg, "201", "0", "1", appModel.id);
                    BiEventContent content = new BiEventContent();
                    content.current_page = pageDes.firstPage;
                    content.expose_banner_area = pageDes.secondArea;
                    // The order is 1-based; a card at position 3 reports "4".
                    content.expose_banner_order = position + 1 + "";
                    content.set__items("game", appModel.pkg);
                    content.game_packagename = appModel.pkg;
                    BiUploadHelper.getInstance().reportContent(content);
                }
            });
            ImageLoader.with(context)
                    .load(appModel.icon)
                    .load(12)
                    .placeholder(R.drawable.default_icon_v1)
                    .into(iv_icon);
        } else if (viewType == R.layout.item_new_store_horizontal_app_style_with_download) {
            BiUploadHelper.getInstance().bindTrackerViewStoreApp(holder.itemView,
                    true, trackingEnabled, viewTracker, disposables, appModel, 0, "详情页");
            ImageView iv_icon = holder.findView(R.id.iv_icon);
            TextView tv_name = holder.findView(R.id.tv_name);
            TextView tv_bt_switch = holder.findView(R.id.bt_switch);
            String name = appModel.name;
            if (name.length() <= 4) {
                tv_name.setText(name);
            } else {
                tv_name.setText(String.format("%s\n%s", name.substring(0, 4), name.substring(4)));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BiUploadHelper.getInstance().reportAppModelClick(appModel, "详情页");
                    AppDetailActivity.start(context, appModel.pkg, "mainPage", fromPage);
                }
            });
            ImageLoader.with(context)
                    .load(appModel.icon)
                    .load(12)
                    .placeholder(R.drawable.default_icon_v1)
                    .into(iv_icon);
            ImageView previewImage = holder.findView(R.id.iv_icon_cloud_game);
            if (previewImage != null) {
                if (appModel.playable == 1) {
                    previewImage.setVisibility(View.VISIBLE);
                    ImageLoader.with(context)
                            .load(Integer.valueOf(R.drawable.new_store_discover_cloud_game_ic))
                            .load(12)
                            .into(previewImage);
                } else {
                    previewImage.setVisibility(View.GONE);
                }
            }
            GaltenorAppInfo appInfo = appModel.mGaltenorAppInfo;
            appInfo.exchangePageDes(pageDes, position);
            BiEventAppButtonClick click = BiUploadHelper.buildAppButtonClick(appInfo,
                    appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
            AppButtonDisplayResult result = RankingItem.getStateNameResult(context, appInfo);
            TextViewUtils.setText(tv_bt_switch, result.text, "");
            if (!VivoChannelHelper.isControl2(context) && result.hasImported) {
                tv_bt_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendOperateBroadcast(context, 1, appModel.mGaltenorAppInfo);
                        BiUploadHelper.getInstance().reportAppButtonClick(click);
                    }
                });
            } else {
                bindButtonClick(tv_bt_switch, appInfo, result, click, viewType, position);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BiUploadHelper.getInstance().reportAppModelClick(appModel, "详情页");
                    AppDetailActivity.start(context, appModel.pkg, "mainPage", fromPage);
                }
            });
        }
    }

    /**
     * The action is the host package name plus a fixed suffix; for package "com.example" it is
     * "com.example.action.main.start.app.direct", carrying the target package as "pkg".
     */
    public void sendStartAppBroadcast(StoreLayoutMap.AppModel appModel) {
        Intent intent = new Intent(context.getPackageName() + ".action.main.start.app.direct");
        intent.putExtra("pkg", appModel.pkg);
        context.sendBroadcast(intent);
    }

    /**
     * Stops the current player if it is playing, reports how long it played, then starts the
     * player stored for the given position.
     */
    public void switchVideoPlayer(int position) {
        BiEventPlayVideo biEventPlayVideo = new BiEventPlayVideo();
        // A current player that is not playing is neither destroyed nor reported, but the player
        // for the new position is still started.
        if (currentPlayer != null && currentPlayer.isPlaying()) {
            // The duration is read before destroy() so the report gets the value from before the
            // player is torn down.
            long duration = currentPlayer.getDuration();
            currentPlayer.destroy();
            StoreLayoutMap.AppModel appModel = currentPlayer.getAppModel();
            if (appModel != null) {
                biEventPlayVideo.video_url = appModel.videoUrl;
                biEventPlayVideo.game_packagename = appModel.pkg;
                biEventPlayVideo.play_is_finished = "未完成";
                if (appModel.mGaltenorAppInfo != null) {
                    biEventPlayVideo.current_page = appModel.mGaltenorAppInfo.fromPage;
                }
                biEventPlayVideo.is_start = "否";
                // Integer division drops the milliseconds before the float cast; 12,345 ms is
                // reported as "12.0".
                biEventPlayVideo.play_duration = (float) (duration / 1000) + "";
                BiUploadHelper.getInstance().reportPlayVideo(biEventPlayVideo);
            }
        }
        // Players are looked up by list index, which is the position they were last bound at.
        // position must be below the highest bound position plus one, or get() throws. A rebound
        // player is moved to its new position.
        NiceVideoPlayer videoPlayer = videoPlayers.get(position);
        // A null slot, one that was padded or cleared by a rebind, leaves currentPlayer unchanged
        // and starts nothing.
        if (videoPlayer != null) {
            videoPlayer.start();
            biEventPlayVideo.is_start = "是";
            currentPlayer = videoPlayer;
        }
    }

    @Override
    protected int getLoadMoreLayoutId() {
        return R.layout.item_store_load_more;
    }

    private BannerListener.GoodsPayListener dataListener;

    public void setDataListener(BannerListener.GoodsPayListener dataListener) {
        this.dataListener = dataListener;
    }

    private ActionListener categoryListener;

    /**
     * Receives the intent built by a category-card tap; without one, those taps only report.
     */
    public void setCategoryListener(ActionListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    /** The row's next page is asked as soon as the load-more footer comes into view. */
    public void setPresenter(LoadMorePresenter presenter) {
        setOnLoadMoreListener(presenter::loadMore);
    }

    /**
     * 加载游戏图片
     */
    private void loadIcon(StoreLayoutMap.AppModel appModel, ImageView iv_icon) {
        // galtenorAppInfo must be non-null, because it is read before the checks. With an empty
        // path the view keeps the image it already had, which matters for recycled holders.
        String iconPath = appModel.mGaltenorAppInfo.getIconPath();
        if (iv_icon == null || TextUtils.isEmpty(iconPath)) {
            return;
        }
        ImageLoader.with(context)
                .load(iconPath)
                .load(12)
                .placeholder(R.drawable.default_icon_v1)
                .into(iv_icon);
    }

    /**
     * 设置发现页排名
     */
    private void setRankView(ImageView iv_icon_rank, TextView tv_icon_rank, int position, View list_header_divider) {
        // Positions 0, 1 and 2 get their own badge images; every later position shares the common
        // one.
        if (position == 0) {
            iv_icon_rank.setImageResource(R.drawable.new_store_discover_rank_first_ic);
            tv_icon_rank.setText((position + 1) + "");
        } else if (position == 1) {
            iv_icon_rank.setImageResource(R.drawable.new_store_discover_rank_second_ic);
        } else if (position == 2) {
            iv_icon_rank.setImageResource(R.drawable.new_store_discover_rank_third_ic);
        } else {
            iv_icon_rank.setImageResource(R.drawable.new_store_discover_rank_common_ic);
        }
        // The badge number is 1-based, so position 0 shows "1".
        tv_icon_rank.setText((position + 1) + "");
        // Even positions other than 0 hide the divider (positions 2 and 4, for example), while
        // positions 0, 1 and 3 leave it as the layout had it.
        if (position != 0 && position % 2 == 0 && list_header_divider != null) {
            list_header_divider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 处理不同下载状态的展示绑定
     */
    private void bindDownloadState(GaltenorAppInfo appInfo, View downloading, View downloaded, int viewType) {
        // Status 2 and 4 are the statuses that show progress; all others show the name,
        // description and score pane.
        int downloadStatus = appInfo.getDownloadStatus();
        if (downloadStatus == 2 || downloadStatus == 4) {
            // With a download button flag other than 0, or on a control channel, content1 stays
            // visible even during a download; otherwise content2 shows instead.
            if (appInfo.downloadButtonVisible != 0 || VivoChannelHelper.isControl2(context)) {
                downloaded.setVisibility(View.GONE);
                downloading.setVisibility(View.VISIBLE);
            } else {
                downloading.setVisibility(View.GONE);
                downloaded.setVisibility(View.VISIBLE);
            }
            // The progress texts are written into content2, the view passed here as downloaded,
            // even when content1 is the one left visible.
            bindDownloadingView(appInfo, downloaded);
        } else {
            downloading.setVisibility(View.VISIBLE);
            downloaded.setVisibility(View.GONE);
            if (viewType == R.layout.item_app_grid_new_child) {
                // Grid cards fill only name and description; the star row is hidden rather than
                // bound.
                TextView name = (TextView) TextViewUtils.findView("tv_name", downloading);
                TextView desc = (TextView) TextViewUtils.findView("tv_desc", downloading);
                TextViewUtils.setText(name, appInfo.getAppName(), "");
                // A non-empty actUser replaces the description with a player-count text built from
                // it.
                if (!TextUtils.isEmpty(appInfo.actUser)) {
                    TextViewUtils.setText(desc, String.format("%s人在玩", appInfo.actUser), "");
                } else {
                    // Only the first CRLF line of the description is shown; "Line A\r\nLine B"
                    // shows "Line A". getDesc() must be non-null here.
                    TextViewUtils.setText(desc, appInfo.getDesc().split("\r\n")[0], "");
                }
                TextViewUtils.findView("star_layout", downloading).setVisibility(View.GONE);
            } else {
                bindStarScore(appInfo, downloading);
            }
        }
    }

    /**
     * 处理sizeText展示
     */
    private void bindSizeText(GaltenorAppInfo appInfo, TextView tv_sum_size) {
        // While status is 2 or 4 the size is hidden and its text is not rewritten.
        int downloadStatus = appInfo.getDownloadStatus();
        if (downloadStatus == 2 || downloadStatus == 4) {
            tv_sum_size.setVisibility(View.INVISIBLE);
        } else {
            // The size is visible only when the button flag is not 1 and the channel is not a
            // control channel, but its text is set in both cases.
            if (appInfo.downloadButtonVisible != 1 && !VivoChannelHelper.isControl2(context)) {
                tv_sum_size.setVisibility(View.VISIBLE);
            } else {
                tv_sum_size.setVisibility(View.INVISIBLE);
            }
            String size = FileSizeUtil.formatSizeInEnglish(context, appInfo.getAppSize());
            TextViewUtils.setText(tv_sum_size, size, "");
        }
        // Checked last, so apkFrom == 2 hides the size in every status, overriding the visibility
        // set above.
        if (appInfo.apkFrom == 2) {
            tv_sum_size.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 绑定名称、描述和星级
     */
    private void bindStarScore(GaltenorAppInfo appInfo, View downloading) {
        // Views are looked up by name inside the given pane, not by ID, so the pane's layout must
        // define these names.
        TextView name = (TextView) TextViewUtils.findView("tv_name", downloading);
        TextView desc = (TextView) TextViewUtils.findView("tv_desc", downloading);
        TextView stars = (TextView) TextViewUtils.findView("tv_stars", downloading);
        ImageView[] ivStars = new ImageView[5];
        // Collects iv_star0 through iv_star4 so StarScoreBox can fill all five from one score.
        for (int i = 0; i < 5; i++) {
            String viewTag = "iv_star" + i;
            ImageView star = (ImageView) TextViewUtils.findView(viewTag, downloading);
            ivStars[i] = star;
        }
        TextViewUtils.setText(name, appInfo.getAppName(), "");
        TextViewUtils.setText(desc, appInfo.getDesc(), "");
        // One decimal place, rounded half-up; a score of 3.86 shows "3.9".
        TextViewUtils.setText(stars, String.format("%.1f", appInfo.getStar()), "");
        StarScoreBox.setStarImages(ivStars, appInfo.getStar());
    }

    /**
     * 处理正在下载时Progress
     */
    private void bindDownloadingView(GaltenorAppInfo appInfo, View downloading) {
        // Returns early on a null pane, so layouts without a progress pane skip this step.
        if (downloading == null) {
            return;
        }
        TextView tv_name = (TextView) TextViewUtils.findView("tv_name", downloading);
        TextView tv_size = (TextView) TextViewUtils.findView("tv_size", downloading);
        TextView tv_state = (TextView) TextViewUtils.findView("tv_state", downloading);
        DownProgress dp = (DownProgress) TextViewUtils.findView("downPrg", downloading);

        tv_name.setText(appInfo.getAppName());

        // Divides first and multiplies second, so small sizes lose precision: 1,050 bytes at 37
        // percent gives 1050 / 100 = 10, times 37 = 370.
        long downSize = appInfo.getAppSize() / 100 * appInfo.getDownloadProgress();
        // The reported current position wins when it is larger, so the shown amount never falls
        // below the bytes actually received.
        if (downSize < appInfo.currnetPos) {
            downSize = appInfo.currnetPos;
        }

        // Shown as "done/total", both parts formatted the same way.
        TextViewUtils.setText(tv_size,
                FileSizeUtil.formatSizeInEnglish(context, downSize) + "/" + FileSizeUtil.formatSizeInEnglish(context, appInfo.getAppSize())
                , "");
        TextViewUtils.setText(tv_state, formatDownloadStatus(appInfo), "");
        LogUtil2.d(TAG, "setDownloadingViewStatus appInfo:" + appInfo);
        // The progress bar's maximum is fixed at 100, matching the percent-style progress used
        // above.
        dp.setProgress(100, appInfo.getDownloadProgress());
        // Same rule as bindSizeText: apkFrom == 2 hides the size line.
        if (appInfo.apkFrom == 2) {
            tv_size.setVisibility(View.INVISIBLE);
        } else {
            tv_size.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 格式化下载状态
     */
    public String formatDownloadStatus(GaltenorAppInfo appInfo) {
        // Reads and updates the sampling state stored on appInfo, so each call for status 2 can
        // change the speed it shows.
        String ret = "";
        switch (appInfo.getDownloadStatus()) {
            case 2:
                long currentTime = System.currentTimeMillis();
                // The sampling record is created on first use, so status 2 works even for app
                // infos that never had one.
                if (appInfo.downLoadInfo == null) {
                    appInfo.downLoadInfo = new GaltenorAppInfo.DownloadInfo();
                }
                long dif = currentTime - appInfo.downLoadInfo.lastTime;
                // A new sample is taken only once at least a second has passed; calls in between
                // show the last computed speed.
                if (dif >= 1000) {
                    // A stored position beyond the current one means the counter restarted, so
                    // sampling starts over from zero.
                    if (appInfo.downLoadInfo.lastPosition > appInfo.currnetPos) {
                        appInfo.downLoadInfo.lastPosition = 0;
                    }

                    // Right after a reset or on the first sample no speed is computed; the
                    // previous speed value stays in place.
                    if (appInfo.downLoadInfo.lastPosition != 0) {
                        // Bytes gained per elapsed millisecond, scaled to a second: 2,000,000
                        // bytes over 2,000 ms gives 1,000,000 per second.
                        appInfo.downLoadInfo.speed = ((appInfo.currnetPos - appInfo.downLoadInfo.lastPosition) * 1000) / dif;
                    }
                    appInfo.downLoadInfo.lastTime = currentTime;
                    appInfo.downLoadInfo.lastPosition = appInfo.currnetPos;
                }
                // The speed text is built on every status-2 call, whether or not a new sample was
                // taken.
                ret = FileSizeUtil.formatSizeInEnglish(context, appInfo.downLoadInfo.speed) + "/s";
                break;
            // Status 4 shows the pause string; every other status returns an empty string.
            case 4:
                ret = SwipeResourceUtil.getString(context, "state_pause1");
                break;
        }
        return ret;
    }

    /**
     * The debounced listener drops repeated taps before handleButtonClick runs.
     */
    private void bindButtonClick(TextView textView, GaltenorAppInfo appInfo, AppButtonDisplayResult result, BiEventAppButtonClick click, int type, int position) {
        textView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                handleButtonClick(appInfo, result, click);
            }
        });
    }

    /**
     * Act codes seen in this class: 1 for launch or open, 3 after a status-4 tap and 4 after a
     * status-2 tap.
     */
    public void sendOperateBroadcast(Context context, int act, GaltenorAppInfo info) {
        // When the environment check passes and a launch is asked for an app that needs gms, a
        // type-4 dialog is shown instead and no broadcast is sent.
        if (GSUtil.isPrepareEnvironmentResult(this.context, false)) {
            if (1 == act && info.gms) {
                Message message = new Message();
                message.what = 4;
                showCustomDialog(context, message);
                return;
            }
        }
        // The action is the package name of the passed context plus a fixed suffix; the receiver
        // gets act, package and path as extras.
        Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", act);
        intent.putExtra("pkg", info.getAppPackageName());
        intent.putExtra("path", info.getPath());
        context.sendBroadcast(intent);
    }

    /**
     * Builds a region-select dialog and fills its message and titles from msg.what; only type 3
     * supports picking a region.
     */
    public void showCustomDialog(Context context, Message msg) {
        int type = msg.what;
        // A new dialog is built on every call, so the isShowing check below is made on this new
        // instance.
        RegionSelectDialog callback = new RegionSelectDialog(context, R.style.theme_dialog_no_title2, "account_dialog");
        callback.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message msg, int which) {
                // A positive answer to a type-3 dialog reads the package and region list from the
                // message's bundle.
                if (type == 3) {
                    Bundle appBundle = (Bundle) msg.obj;
                    String appPkgName = appBundle.getString("pkgName");
                    ArrayList<CityBean> regins = appBundle.getParcelableArrayList("regins");
                    // An out-of-range choice or a missing list ends the handler without
                    // navigating.
                    if (regins == null || which < 0 || which >= regins.size()) {
                        return;
                    }
                    CityBean selectRegion = regins.get(which);
                    // When the flow helper shows its tips for the chosen region's type, navigation
                    // stops there.
                    if (FlowManager.getInstance().showFlowRunOutTipsBasic(NewHorizontalItemAdapter.this.context,
                            selectRegion.getType())) {
                        return;
                    }
                    jumpToStore(context, appPkgName, selectRegion.getId());
                }
            }

            @Override
            public void onNegative(int type, Message msg, int which) {

            }
        });
        // The default button text is dialog_sure; type 4 replaces it with the i_know text.
        if (!callback.isShowing()) {
            String emailBtn = this.context.getString(R.string.dialog_sure);
            String sub = this.context.getString(R.string.legal_alert_dialog_title);
            String message;
            // Type 3 also swaps the title for the region prompt and hands the region list to the
            // dialog.
            if (type == 3) {
                message = this.context.getString(R.string.google_play_need);
                Bundle args = (Bundle) msg.obj;
                ArrayList<CityBean> regins = args.getParcelableArrayList("regins");
                LogUtil2.d(TAG, "showCustomDialog: " + regins);
                if (regins != null) {
                    LogUtil2.d(TAG, "showCustomDialog: " + regins.size());
                }
                sub = this.context.getString(R.string.add_account_select_regin);
                callback.setCityList(regins);
            } else if (type == 4) {
                message = this.context.getString(R.string.environment_toast);
                emailBtn = this.context.getString(R.string.i_know);
            } else if (type == 5) {
                message = this.context.getString(R.string.game_min_sdk_support);
                // Type 5 expects msg.obj to be a String, which is inserted into the minimum-SDK
                // message.
                message = StringUtils.format2(message, new String[]{(String) msg.obj});
            } else if (type == 6) {
                message = this.context.getString(R.string.cpu_support_alert);
            } else {
                message = "";
            }
            callback.show();
            callback.setType(type);
            callback.setResultMessage(msg);
            callback.setMessage(message);
            callback.setSubText(sub);
            callback.updateDownloadButtons(true, emailBtn, null);
            // Only type 3 builds the radio group, after the region list was set above.
            if (type == 3) {
                callback.populateRadioGroup();
            }
            // With a theme active, the themed message replaces whatever text the type chose.
            if(ThemeColors.isThemeEnabled(context)){
                callback.setMessage(ThemeColors.themeMessage);
            }
        }
    }

    /**
     * Delegates to storeHelper with the package and region id from the dialog.
     */
    public void jumpToStore(Context context, String url, String cloudRegion) {
        storeHelper.openStore(context, url, cloudRegion);
    }

    private DisposableCallback downloadTaskHolder;

    /**
     * Receives the disposable of each status-0 detail request, so its owner can cancel it.
     */
    public void setDownloadTaskHolder(DisposableCallback holder) {
        downloadTaskHolder = holder;
    }

    private ResultCallback<GaltenorAppInfo> downloadListener;

    /**
     * Passed as the first-download callback of each status-0 request.
     */
    public void setDownloadListener(ResultCallback<GaltenorAppInfo> downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Given to each status-0 request as its third-link listener; when called it opens a dialog
     * listing the links.
     */
    private ValueCallback2<List<ThirdLink>> thirdLinkCallback = new ValueCallback2<List<ThirdLink>>() {
        @Override
        public void onResult(List<ThirdLink> thirdLinkList) {
            LogUtil2.d(TAG, "PermissionUtil.allPermissionGranted(mContext, true)) onClick");
            thirdLinkDialog = new ThirdLinkDialog(context, thirdLinkList, thirdLinkClickListener);
            thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the field on dismiss lets the click listener skip dismissing a
                    // dialog that is already gone.
                    thirdLinkDialog = null;
                }
            });
            thirdLinkDialog.show();
        }
    };

    /**
     * Handles a tap on one third link: the dialog closes first, then the jump runs now or is
     * handed to the time check.
     */
    private ItemClickListener thirdLinkClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, Object data, int position) {
            LogUtil2.d(TAG, "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if (data != null) {
                LogUtil2.d(TAG, "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
            UserInfoHelper.getInstance().isRealNameVerified(context);
            if (thirdLinkDialog != null) {
                thirdLinkDialog.dismiss();
            }

            // The jump needs a ThirdLink with a non-empty URL; other data, null included, does
            // nothing.
            Runnable jumper = new Runnable() {
                @Override
                public void run() {
                    if (data != null && data instanceof ThirdLink) {
                        ThirdLink thirdLinkData = (ThirdLink) data;
                        LogUtil2.d(TAG, "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLinkData);
                        // A statistics report is sent only when the link also names a package; the
                        // position is reported 1-based.
                        if (!StringUtils.isEmpty(thirdLinkData.url)) {
                            if (!TextUtils.isEmpty(thirdLinkData.pkgName)) {
                                StatisticsManager2.getInstance().reportAppClick(context, thirdLinkData.pkgName,
                                        thirdLinkData.sourceFromMarket, null, position + 1, 8, fromPage);
                            }
                            ThirdLinkJumper.jumpThirdLink(thirdLinkData, context, TAG);
                        }
                    }
                }
            };
            // When the device time is wrong, the network is up and the notice is not turned off,
            // the jump is handed to TimeErrorInterceptor instead of running here.
            if (!TimeUtil.isTimeCorrect(context)) {
                boolean disableNotice = SharedPrefsHelper.open(context, "global_config").getBoolean("sp_disable_time_error_not_notice",
                        false);
                if (NetworkStateUtils.isNetworkConnected(context) && !disableNotice) {
                    TimeErrorInterceptor timeInterceptor = new TimeErrorInterceptor(context, jumper);
                    timeInterceptor.run();
                    return;
                }
            }
            // Runs directly when the time is correct, when offline, or when the notice is
            // disabled.
            jumper.run();
        }
    };

    private ThirdLinkDialog thirdLinkDialog;
    private LoadingDialog loadingDialog;

    /**
     * The dialog is created once with the first context given and reused afterwards, even if a
     * later call passes another context.
     */
    public void showLoadingDialog(String text, Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        // Nothing is shown for a non-Activity context or an Activity that is finishing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.showWithMessage(text);
            }
        }
    }

    /**
     * Dismisses only when the dialog exists, is showing and the context is an Activity that is not
     * finishing.
     */
    public void dismissLoadingDialog(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Passed to status-0 requests so the request flow can show and hide this adapter's loading
     * dialog.
     */
    private DialogVisibleCallback downloadEventListener = new DialogVisibleCallback() {
        @Override
        public void showDialog(String text, Context context) {
            NewHorizontalItemAdapter.this.showLoadingDialog(text, context);
        }

        @Override
        public void dismissDialog(Context context) {
            NewHorizontalItemAdapter.this.dismissLoadingDialog(context);
        }
    };

    /**
     * 点击按钮处理点击事件
     */
    private void handleButtonClick(GaltenorAppInfo appInfo, AppButtonDisplayResult result,
                                   BiEventAppButtonClick click) {
        // On a control channel every button tap is reported as a detail view and opens the detail
        // screen, whatever the download status.
        if (VivoChannelHelper.isControl2(context)) {
            result.appButtonTextFunction.function = "查看详情";
            result.exchangeInfo(click);
            BiUploadHelper.getInstance().reportAppButtonClick(click);
            AppDetailActivity.start(context, appInfo.getAppPackageName(), "mainPage", fromPage);
        } else if (result.hasThird || appInfo.downloadButtonVisible != 1) {
            Activity activity = ActivityUtils.toActivity(context);
            // If the context does not resolve to an Activity, the tap does nothing.
            if (activity != null) {
                PermissionHelper.requestStorageAndNotification(activity, result.hasThird,
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                handleDownloadAction(appInfo, result, click);
                            }
                        });
            }
        } else {
            // The remaining case, no third link and a button flag of 1, reports a detail view and
            // opens the detail screen.
            result.appButtonTextFunction.function = "查看详情";
            result.exchangeInfo(click);
            BiUploadHelper.getInstance().reportAppButtonClick(click);
            AppDetailActivity.start(context, appInfo.getAppPackageName(), "mainPage", fromPage);
        }
    }

    /**
     * 根据下载状态处理事件
     */
    private void handleDownloadAction(GaltenorAppInfo appInfo, AppButtonDisplayResult result,
                                      BiEventAppButtonClick click) {
        // Acts on the app info's current status; statuses with no case do nothing.
        int status = appInfo.getDownloadStatus();

        switch (status) {
            // Status 0 reports the click, then runs a detail request: the network predicate can
            // end it before the I/O-thread map, and the result is consumed on the main thread.
            case 0:
                result.exchangeInfo(click);
                BiUploadHelper.getInstance().reportAppButtonClick(click);
                // The request gets the result of copyParcelable on appInfo, together with the
                // third-link callback, the first-download callback, the loading-dialog callback
                // and the page fields.
                Disposable disposable = Observable.just(new SecondAppDetailRequest.Builder().setContext(context)
                                .setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) appInfo)).setSourceFrom(pageSource).setOrder(0)
                                .setThirdLinkListener(thirdLinkCallback).setHasThirdLink(result.hasThird).setExtraKey(fromPage).setFirstDownloadCallback(downloadListener)
                                .setDialogCallback(downloadEventListener).setPageDes(pageDes).build())
                        .takeWhile(new NetworkPredicate())
                        .observeOn(Schedulers.io())
                        .map(new RequestSecondAppDetailFunction())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RequestSecondAppDetailConsumer(), new ErrorConsumer());
                // Without a holder the subscription is still active but nobody keeps it for
                // cancelling.
                if (downloadTaskHolder != null) {
                    downloadTaskHolder.onSubscribe(disposable);
                }
                break;
            // Status 2 sends act 4, moves the local status to 4 at once and reports a pause, so a
            // redraw shows the paused state before any reply arrives.
            case 2:
                sendOperateBroadcast(context, 4, appInfo);
                appInfo.setDownloadStatus(4);
                BiUploadHelper.getInstance().onAppDownloadPause(context.getApplicationContext(),
                        appInfo);
                break;
            // Status 4 sends act 3, moves the local status back to 2 and reports a resume.
            case 4:
                sendOperateBroadcast(context, 3, appInfo);
                appInfo.setDownloadStatus(2);
                BiUploadHelper.getInstance().onAppResume(context.getApplicationContext(),
                        appInfo);
                break;
            // Statuses 5 and 8 launch the app with act 1 and report the launch under the page's
            // first page.
            case 5:
            case 8:
                sendOperateBroadcast(context, 1, appInfo);
                BiUploadHelper.getInstance().reportAppLaunchWithArea(context, pageDes.firstPage, 1, appInfo);
                break;
            // For status 1 a game type of "7" only shows the installing toast; other types launch
            // like status 5.
            case 1:
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(context, SwipeResourceUtil.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    sendOperateBroadcast(context, 1, appInfo);
                    BiUploadHelper.getInstance().reportAppLaunchWithArea(context, pageDes.firstPage, 1, appInfo);
                }
                break;
            // Statuses 11 and 12 only show a toast and send no broadcast.
            case 11:
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Supplies view types to the base adapter: a card's type is its model's style.
     */
    public static class ItemKeyProvider implements ItemResolver<StoreLayoutMap.AppModel> {

        @Override
        public int getViewTypeFor(StoreLayoutMap.AppModel model, int position) {
            // The position is ignored; two models with the same style always get the same layout.
            return model.style;
        }

        @Override
        public int getViewType(int item) {
            // The identity mapping means a view type doubles as its layout resource ID.
            return item;
        }
    }

}
