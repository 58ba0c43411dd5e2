/*
 * Feeds a RecyclerView of featured games: each row shows a name, a state-dependent action button
 * and an image carousel, and button taps become download, pause, resume, launch or detail-page
 * actions. Carousels are not bound at first: rows bound before row 0 has scrolled into view are
 * parked in itemViews, and a scroll listener on row 0 binds all parked carousels once row 0 has
 * visible area, after which rows bind their carousels directly. A tap without storage permission
 * stores the package name, asks checkCallback for permission and replays the tap when
 * performPendingAction is called. Outside code pushes state changes in through updateAppState and
 * refreshAppInfos, which edit each row's app info in place and redraw.
 */
package com.galtenor.kxqp.gs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.model.MultipleIconsInfo;
import com.galtenor.kxqp.bitmap.ui.imp.ViewClickListener;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.anim.BannerPageTransformer;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.GameChosenBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.MessageDialog;
import com.galtenor.kxqp.gs.download.AppButton;
import com.galtenor.kxqp.gs.download.DownloadListener;
import com.galtenor.kxqp.gs.download.DownloadObserver;
import com.galtenor.kxqp.gs.download.DownloadPermissionCallback;
import com.galtenor.kxqp.gs.download.DownloadPromptListener;
import com.galtenor.kxqp.gs.download.DownloadResultMapper;
import com.galtenor.kxqp.gs.download.DownloadStatusMapper;
import com.galtenor.kxqp.gs.download.DownloadSuccessAction;
import com.galtenor.kxqp.gs.download.DownloadTaskCallback;
import com.galtenor.kxqp.gs.download.DownloadTaskRequest;
import com.galtenor.kxqp.gs.download.PendingActionHandler;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.ButtonModeHelper;
import com.galtenor.kxqp.gs.launch.DownloadErrorAction;
import com.galtenor.kxqp.gs.launch.function.LaunchCheckFunction;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.home.HomeActionHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DownloadHelper;
import com.galtenor.kxqp.gs.util.FlowFormatter;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsReporter;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.zmbanner.Banner;
import com.galtenor.kxqp.gs.view.zmbanner.BannerClickListener;
import com.galtenor.kxqp.gs.view.zmbanner.bean.BannerItem;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppClickRecorder;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The setters below feed paths that read them later. checkCallback is needed before a tap can
 * reach the permission branch of handleButtonClick. The tracker bus, select mode and disposables
 * are read by exposure tracking in bindAppInfo, so only rows bound after a setter call see its
 * value.
 */
public class GameChosenAdapter extends RecyclerView.Adapter<GameChosenAdapter.MyViewHolder> implements PendingActionHandler {
    private static final String TAG = "GameChosenAdapter";
    private Context context;
    private List<GameChosenBean> gameChosenBeans;
    private ViewTrackerRxBus trackerRxBus;
    protected boolean isSelectMode;
    /**
     * Handed to exposure tracking in bindAppInfo; download subscriptions go to downloadHolder
     * instead.
     */
    protected io.reactivex.b.a_2 disposables;
    /**
     * Carries out pause and resume through toggleDownload, and region-aware launches through
     * startGameWithRegion.
     */
    protected HomeActionHelper homeHelper;
    private PageDes pageDes;
    /**
     * Created on the first showDownloadDialog call and reused afterwards, so it stays built on the
     * context of that first call.
     */
    private LoadingDialog dialog;
    private ScrollVisibilityListener scrollListener;
    /**
     * Asked for storage permission when a tap arrives without it; handleButtonClick calls it
     * directly on that path.
     */
    private DownloadHelper.PermissionRequestCallback checkCallback;
    /**
     * Package whose tap waits for permission; set in handleButtonClick and cleared by
     * performPendingClick only when that package is found in the list.
     */
    private String pendingPackageName;

    public GameChosenAdapter(Context context, List<GameChosenBean> gameChosenBeans,
                             HomeActionHelper homeHelpers,
                             PageDes pageDes) {
        this.context = context;
        this.gameChosenBeans = gameChosenBeans;
        this.homeHelper = homeHelpers;
        this.pageDes = pageDes;
    }

    public void setTrackerRxBus(ViewTrackerRxBus trackerRxBus) {
        this.trackerRxBus = trackerRxBus;
    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
    }

    public void setDisposables(io.reactivex.b.a_2 disposables) {
        this.disposables = disposables;
    }

    public void setCheckCallback(DownloadHelper.PermissionRequestCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    //dialog的监听 ---------开始---------
    public void showDownloadDialog(String permissionMessage, Context context) {
        // Shows the loading dialog only when it is not already showing and the activity is not
        // finishing, so repeated calls during one download do not stack dialogs.
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        if (this.context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!dialog.isShowing() && !activity.isFinishing()) {
                dialog.showWithMessage(permissionMessage);
            }
        }
    }

    public void dismissDownloadDialog(Context context) {
        // Dismisses only when the argument is an Activity that is not finishing and the dialog
        // exists and is showing; any other context makes this a no-op.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Passed into each download request built at status 0, so the download code can show and hide
     * this adapter's single loading dialog.
     */
    private DownloadPromptListener dialogListener = new DownloadPromptListener() {
        @Override
        public void onShowDialog(String msg, Context context) {
            showDownloadDialog(msg, context);
        }

        @Override
        public void onDismissDialog(Context context) {
            dismissDownloadDialog(context);
        }
    };
    //dialog的监听 ---------结束---------

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public Banner banner;
        public TextView nameView;
        public TextView detailButton;

        /**
         * Looks the three views up once per holder; the layout inflated in createItemViewHolder
         * must contain tv_name, bt_detail and banner, or the matching field stays null.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            detailButton = (TextView) itemView.findViewById(R.id.bt_detail);
            banner = itemView.findViewById(R.id.banner);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The layout id is resolved by name at runtime through ResourceUtil2 rather than through
        // R.
        View view = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "main_page_game_carefully_chosen_item"), parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull MyViewHolder holder) {
        // Resumes carousel auto-play whenever a row comes back on screen; restartBanner also
        // forwards to the superclass callback.
        restartBanner(holder);
    }

    //列表滑走后会释放Banner的引用
    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        // Stops auto-play so an off-screen carousel does not keep cycling; restartBanner starts it
        // again on reattach.
        releaseBanner(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    //首个条目滚动到可见区域后置为true
    private boolean viewVisible;

    /**
     * The image source is picked in order: the multi-icon list if non-empty, else the single big
     * icon wrapped as a one-item list, else no carousel is bound. In both image cases the carousel
     * is bound now only once viewVisible is set; before that the row view is parked under its
     * position for dispatchVisibilityChange.
     */
    public void bindItemView(@NonNull MyViewHolder holder, int position) {
        GameChosenBean bean = gameChosenBeans.get(position);
        GaltenorAppInfo appInfo = bean.mGaltenorAppInfo;
        LogUtil2.d(TAG, "onBindViewHolder: " + appInfo);
        if (!ListUtil.isEmpty(bean.mMultipleIconsInfos)) {
            if (viewVisible) {
                bindBanner(holder.banner, bean, bean.mMultipleIconsInfos);
            } else {
                LogUtil2.d(TAG, "onBindViewHolder: multi " + position + ", itemView = " + holder.itemView);
                // Keyed by adapter position so dispatchVisibilityChange can fetch the bean again;
                // rebinding the same position replaces the stored view.
                itemViews.put(position, holder.itemView);
                if (position == 0 && bean != null) {
                    // Only row 0 installs the scroll listener, since visibility is judged on row 0
                    // alone.
                    registerScrollListener();
                }
            }
        } else if (!TextUtils.isEmpty(bean.gameChosenBigIcon)) {
            // A one-element list lets the single big icon go through the same carousel path as
            // multi-icon rows.
            MultipleIconsInfo multipleIconsInfo = new MultipleIconsInfo();
            multipleIconsInfo.iconUrl = bean.gameChosenBigIcon;
            List<MultipleIconsInfo> multipleIconsInfos = new ArrayList<>();
            multipleIconsInfos.add(multipleIconsInfo);
            if (viewVisible) {
                bindBanner(holder.banner, bean, multipleIconsInfos);
            } else {
                itemViews.put(position, holder.itemView);
                LogUtil2.d(TAG, "onBindViewHolder: " + position + ", itemView = " + holder.itemView);
                if (position == 0 && bean != null) {
                    registerScrollListener();
                }
            }
        }

        // Runs for every row, with or without an image, so text, button and click handlers are set
        // on each bind.
        bindAppInfo(appInfo, holder.itemView, holder.nameView, holder.detailButton, position);
    }

    public void bindAppInfo(
            GaltenorAppInfo appInfo,
            View itemView,
            TextView nameView,
            TextView buttonView,
            int position) {
        // Runs first so the page descriptor and position are applied before exposure tracking and
        // before fromPage, fromPageArea and fromPageAreaPosition are read into clickBi below.
        appInfo.exchangePageDes(pageDes, position);
        BiUploadHelper.getInstance()
                .trackExposure(itemView, true, isSelectMode, trackerRxBus, disposables, appInfo, 0, "详情页");
        nameView.setText(appInfo.appName);
        BiEventAppButtonClick clickBi = BiUploadHelper.buildButtonClick(appInfo, appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
        // Button label and flags come from the app state at bind time; the click handler captures
        // this result and clickBi, so a state change reaches the handler only after the row is
        // rebound, for example through update or refreshAppInfos.
        AppButtonDisplayResult result = RankingItem.getStateNameResult(context, appInfo);
        LogUtil2.d(TAG, String.format(
                "setData:thread(%s) pkg(%s) buttonText(%s) downloadState(%s)",
                Thread.currentThread().getName(), appInfo.getAppPackageName(), result.text, appInfo.getDownloadStatus()
        ));
        ViewUtils.setText(buttonView, result.text, "");
        // The new-store style swaps the button background and text color; otherwise the layout's
        // own styling stays.
        if(AbTestConfig.isNewStoreStyle(context)){
            ThemeColors.applyButtonBackground(buttonView, ResourceUtil2.getDrawableId(context, "bg_btn_to_download_new_store"));
            buttonView.setTextColor(context.getResources().getColor(R.color.dracula_preview_bottom_toolbar_back_text));
        }
        // Drops the handler left on a recycled view before this row's handler is attached.
        buttonView.setOnClickListener(null);
        final boolean hasThird = result.hasThird;
        LogUtil2.d(TAG, "onFilterClick: 0 appinfo:" + appInfo + " hasThird:" + hasThird);
        buttonView.setOnClickListener(new ViewClickListener() {

            @Override
            public void onViewClick(View v) {
                // hasThird, clickBi and result were all fixed when the row was bound.
                handleButtonClick(appInfo, hasThird, clickBi, result);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Opens the detail page with source "other" and reports two events; the second
                // carries position + 401, so row 0 reports 401 and row 2 reports 403.
                AppDetailActivity.start(context, appInfo.getAppPackageName(), "other");
                StatisticsReporter.getInstance().report(context, 78000, "点击游戏精选");
                StatisticsReporter.getInstance().reportWithPosition(context, 124000, position + 401, "主页点击游戏精选");
                BiUploadHelper.getInstance().reportItemClick(appInfo, "详情页");
            }
        });
    }

    /**
     * When set, asked in handleButtonClick to register this adapter for a later
     * performPendingAction call; a null value skips registration.
     */
    private DownloadPermissionCallback itemClickListener;
    @Override
    public int getItemCount() {
        // Reads the live list, which appendData may replace with a new ArrayList.
        return gameChosenBeans.size();
    }

    public void restartBanner(MyViewHolder holder) {
        // A null holder.banner, as from a layout without the banner id, is skipped; the superclass
        // attach callback still runs.
        Banner banner = holder.banner;
        if (banner != null && banner instanceof Banner) {
            LogUtil2.d(TAG, "onViewAttachedToWindow: restart~");
            Banner banner1 = (Banner) banner;
            banner1.startAutoPlay();
        }
        super.onViewAttachedToWindow(holder);
    }

    public void releaseBanner(MyViewHolder holder) {
        // Mirrors restartBanner: stops auto-play if a carousel exists, then runs the superclass
        // detach callback.
        Banner banner = holder.banner;
        if (banner != null && banner instanceof Banner) {
            LogUtil2.d(TAG, "onViewDetachedFromWindow: 释放Banner~");
            Banner banner1 = (Banner) banner;
            banner1.stopAutoPlay();
        }
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Used by the button in detail-only mode or before import; unlike the row click it reports
     * only event 78000.
     */
    public void openAppDetail(GaltenorAppInfo appInfo) {
        AppDetailActivity.start(context, appInfo.getAppPackageName(), "other");
        StatisticsReporter.getInstance().report(context, 78000, "点击游戏精选");
    }

    public void setData(List<GameChosenBean> gameChosenBeans) {
        // Clears the current list in place before appending, so a list passed to the constructor
        // is emptied too; appendData then finds it empty and replaces it with a new ArrayList
        // owned by the adapter.
        if (!ListUtil.isEmpty(this.gameChosenBeans)) {
            this.gameChosenBeans.clear();
        }
        appendData(gameChosenBeans);
    }

    public void appendData(List<GameChosenBean> gameChosenBeans) {
        // Null or empty input returns before any change or notify call.
        if (ListUtil.isEmpty(gameChosenBeans)) {
            return;
        }
        if (ListUtil.isEmpty(this.gameChosenBeans)) {
            this.gameChosenBeans = new ArrayList<>();
        }
        int startPosition = this.gameChosenBeans.size() - 1;

        this.gameChosenBeans.addAll(gameChosenBeans);
        int count = gameChosenBeans.size();
        notifyItemRangeChanged(startPosition, count);
    }

    /**
     * 绑定banner 绑定数据监听
     *
     * @param multipleIconsInfos
     */
    private void bindBanner(Banner banner, final GameChosenBean bean, List<MultipleIconsInfo> multipleIconsInfos) {
        // Called from bindItemView and dispatchVisibilityChange; init runs on each call, before
        // this bean's listener and pages are set.
        banner.init(context);

        if (!ListUtil.isEmpty(multipleIconsInfos)) {
            // Lifts the page dots 41dp above the bottom edge.
            banner.getIndicatorLayout().
                    setPadding(0, 0, 0, DensityUtil.dip2px(context, 41));
            //轮播图设置点击监听
            banner.setListener(new BannerClickListener() {

                @Override
                public void onBannerClick(int position) {
                    // position here is the carousel page index, not the list position, so the
                    // reported value is page index + 401; the opened package is bean.pkg, not the
                    // app info's package.
                    AppDetailActivity.start(context, bean.pkg, "other");
                    StatisticsReporter.getInstance().report(context, 78000, "点击游戏精选");
                    StatisticsReporter.getInstance().reportWithPosition(context, 124000, position + 401, "主页点击游戏精选");
                }
            });

            ArrayList<BannerItem> resultBeans = new ArrayList<>();
            // Each icon becomes one page that carries only its image URL.
            BannerItemConverter itemConverter = new BannerItemConverter();
            for (MultipleIconsInfo multipleIconsInfo : multipleIconsInfos) {
                BannerItem resultBean = itemConverter.convert(multipleIconsInfo);
                resultBeans.add(resultBean);
            }
            ArrayList<BannerItem> data = new ArrayList<>();
            data.addAll(resultBeans);
            // Pages switch every 6 seconds with a 0.3 aspect ratio and transformer setting 4;
            // start is called last, after every setting is applied.
            banner.setData(resultBeans)//设置数据源
                    .setIndicatorSpace(3)//选择圆点的间距
                    .setDelaySeconds(6) //设置切换的时间(以秒为单位)
                    .setSelectedIndicator(R.drawable.indicator_white_radius) //设置圆点选中时的图
                    .setUnselectedIndicator(R.drawable.indicator_black_radius) // 设置圆点未选中时的图
                    .setIndicatorHorizontalPadding(DensityUtil.dip2px(context, 5))// 设置圆点左右内边距
                    .setIndicatorTopPadding(DensityUtil.dip2px(context, 5))// 设置圆点上内边距
                    .setIndicatorBottomPadding(DensityUtil.dip2px(context, 5))// 设置圆点下内边距
                    .setAspectRatio(0.3F) //设置banner的宽高比例
                    .setPageTransformer(new BannerPageTransformer(4)) //切换动画
                    .start();//启动
        }
    }

    public void sendOperateBroadcast(Context context, int act, GaltenorAppInfo appInfo) {
        // Act 1 for an app flagged gms is stopped when GSUtil reports the environment unavailable
        // for the adapter's own context: a what 4 message dialog is shown and no broadcast is
        // sent. Any act other than 1 goes straight to the broadcast.
        if (GSUtil.isEnvUnavailable(this.context, false) && 1 == act && appInfo.gms) {
            Message msg = new Message();
            msg.what = 4;
            showMessageDialog(context, msg);
            return;
        }
        // The action string is the given context's package name plus a fixed suffix; extras carry
        // act, package name and path.
        Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", act);
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("path", appInfo.getPath());
        context.sendBroadcast(intent);
    }

    public void showMessageDialog(final Context context, final Message msg) {
        // msg.what picks the dialog: 3 is a region picker fed by a Bundle in msg.obj, 4 an
        // environment notice with an "i know" button, 5 a minimum-SDK notice built from a String
        // in msg.obj, 6 a CPU notice; other values keep empty content with the default title and
        // button.
        final int which = msg.what;
        MessageDialog dialog = new MessageDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int which, Message msg, int result) {
                // Only the region picker acts on confirm; result is the chosen row index and is
                // checked against the region list, so a null list or a negative or out-of-range
                // index returns without launching.
                if (which == 3) {
                    Bundle bundle = (Bundle) msg.obj;
                    String packageName = bundle.getString("pkgName");
                    List<CityBean> regins = bundle.getParcelableArrayList("regins");
                    if (regins == null || result < 0 || result >= regins.size()) {
                        return;
                    }
                    CityBean cityBean = regins.get(result);
                    // A region that FlowFormatter.interceptRegion rejects stops the launch.
                    if (FlowFormatter.getInstance().interceptRegion(GameChosenAdapter.this.context, cityBean.getType())) {
                        return;
                    }
                    launchGame(context, packageName, cityBean.getId());
                }
            }

            @Override
            public void onNegative(int which, Message msg, int result) {

            }
        });
        if (!dialog.isShowing()) {
            String content = "";
            String button = ResourceUtil2.getString(context, "dialog_sure");
            String title = ResourceUtil2.getString(context, "legal_alert_dialog_title");

            if (which == 3) {
                content = ResourceUtil2.getString(context, "google_play_need");
                Bundle bundle = (Bundle) msg.obj;
                List<CityBean> regins = bundle.getParcelableArrayList("regins");
                LogUtil2.d(TAG, "showCustomDialog: " + regins);
                if (regins != null) {
                    LogUtil2.d(TAG, "showCustomDialog: " + regins.size());
                }
                title = ResourceUtil2.getString(context, "add_account_select_regin");
                dialog.setRegions(regins);
            } else if (which == 4) {
                content = ResourceUtil2.getString(context, "environment_toast");
                button = ResourceUtil2.getString(context, "i_know");
            } else if (which == 5) {
                // For 5, msg.obj must be a String; it is placed into the game_min_sdk_support
                // template.
                content = (String) msg.obj;
                String message = ResourceUtil2.getString(context, "game_min_sdk_support");
                content = StringUtils.format(message, new String[]{content});
            } else if (which == 6) {
                content = ResourceUtil2.getString(context, "cpu_support_alert");
            }

            // The dialog is shown before its content is set; for 3 the regions were given through
            // setRegions above and are displayed by showRegionList after the setters.
            dialog.show();
            dialog.setWhat(which);
            dialog.setMessage(msg);
            dialog.setContent(content);
            dialog.setTitle(title);
            dialog.setButtons(true, button, null);
            if (which == 3) {
                dialog.showRegionList();
            }
            if (ThemeColors.isEnabled(context)) {
                dialog.applyStyle(ThemeColors.dialogStyle);
            }
        }
    }

    public void launchGame(Context context, String pkg, String result) {
        // Delegates to homeHelper with the id of the chosen region.
        homeHelper.startGameWithRegion(context, pkg, result);
    }

    /**
     * Attached as the observer of each download request built at status 0.
     */
    private DownloadObserver downloadListener;

    public void setDownloadListener(DownloadObserver downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * When set, collects the disposable of each download started from a tap.
     */
    private DownloadTaskCallback downloadHolder;

    public void setDownloadHolder(DownloadTaskCallback holder) {
        this.downloadHolder = holder;
    }

    /**
     * Passed as the listener of each download request built at status 0.
     */
    private DownloadListener<GaltenorAppInfo> appInfoCallback;

    public void setAppInfoCallback(DownloadListener<GaltenorAppInfo> appInfoCallback) {
        this.appInfoCallback = appInfoCallback;
    }

    public List<GameChosenBean> getGameChosenBeans() {
        // Returns the live list, not a copy; changes made through it skip adapter notifications.
        return gameChosenBeans;
    }

    public void update(int position) {
        // Negative positions are ignored.
        if (position <= gameChosenBeans.size() && position >= 0) {
            notifyItemChanged(position);
        }
    }


    public void updateAppState(GaltenorAppInfo appInfoChange) {
        // Matches on bean.pkg and takes the first hit; the status is written into that bean's own
        // app info, not kept from appInfoChange.
        if (appInfoChange == null) {
            return;
        }
        if (ListUtil.isEmpty(gameChosenBeans)) {
            return;
        }
        int position = -1;
        int index = 0;
        GaltenorAppInfo appInfoCache = null;
        for (GameChosenBean gameChosenBean : gameChosenBeans) {
            if (TextUtils.equals(gameChosenBean.pkg, appInfoChange.getAppPackageName())) {
                appInfoCache = gameChosenBean.mGaltenorAppInfo;
                position = index;
                break;
            }
            index++;
        }
        //在游戏精选中 更新
        if (position > -1) {
            LogUtil2.d("GameChosenAdapterupdateGameChosenAppStateWaitSate", " appInfoChange:" + appInfoChange + " appInfoCache:" + appInfoCache);
            // Looks the package up in InitialData; the new status is applied and the row redrawn
            // only when that lookup finds nothing or finds download status 0, otherwise the row
            // keeps its cached status.
            GaltenorAppInfo tryGetWaitState = InitialData.getInstance(context)
                    .findAppInfo(-1, 0, appInfoChange.getAppPackageName());
            if (tryGetWaitState == null || tryGetWaitState.downloadStatus == 0) {
                appInfoCache.setDownloadStatus(appInfoChange.getDownloadStatus());
                update(position);
            }
        }
    }

    /**
     * Every bean's app info is reset first, then filled from matching entries in
     * appInfoListDriver, so a package missing from that list ends with its download fields
     * cleared. Example: beans [a, b] and a list [b, c] with togp 0 on b leave a reset, b copied
     * and c ignored.
     */
    public void refreshAppInfos(List<GaltenorAppInfo> appInfoListDriver) {
        if (ListUtil.isEmpty(gameChosenBeans)) {
            return;
        }
        Map<String, Integer> positionMap = new HashMap<>();
        int index = -1;
        for (GameChosenBean gameChosenBean : gameChosenBeans) {
            index++;
            // A package listed twice maps to its last index, so only that row receives copied
            // state, though every row is reset.
            positionMap.put(gameChosenBean.pkg, index);
            resetAppInfo(gameChosenBean.mGaltenorAppInfo);
        }
        for (GaltenorAppInfo driverInfo : appInfoListDriver) {
            Integer localPosition = positionMap.get(driverInfo.getAppPackageName());
            if (localPosition == null) {
                continue;
            }

            // Entries with togp other than 0 are skipped and leave the row in its reset state.
            if (driverInfo.getTogp() == 0) {
                copyAppInfo(
                        gameChosenBeans.get(localPosition).mGaltenorAppInfo,
                        driverInfo);
            }

        }
        //list直接刷新
        notifyDataSetChanged();
    }

    /**
     * Clears download and OBB fields; size and path keep their values, and copyAppInfo overwrites
     * them only for matched rows.
     */
    private void resetAppInfo(GaltenorAppInfo clone) {
        clone.gameType = "";
        clone.downloadProress = 0;
        clone.downloadStatus = 0;
        clone.currnetPos = 0;
        clone.mainObb = "";
        clone.mainObbVer = 0;
        clone.patchObb = "";
        clone.patchObbVer = 0;
    }

    /**
     * Copies the download, OBB, size and path fields from app into target; other fields of target
     * keep their values.
     */
    private void copyAppInfo(GaltenorAppInfo target, GaltenorAppInfo app) {
        target.gameType = app.gameType;
        target.downloadProress = app.downloadProress;
        target.downloadStatus = app.downloadStatus;
        target.currnetPos = app.currnetPos;
        target.size = app.size;
        target.mainObb = app.mainObb;
        target.mainObbVer = app.mainObbVer;
        target.patchObb = app.patchObb;
        target.patchObbVer = app.patchObbVer;
        target.path = app.path;
    }

    /**
     * Replays the stored tap: finds the first app info with the pending package, clears the
     * pending name and rebuilds the button result and click event from the current state before
     * calling handleButtonClick. If the package is no longer in the list, nothing runs and the
     * name stays pending.
     */
    public void performPendingClick() {
        if (!TextUtils.isEmpty(pendingPackageName)) {
            GaltenorAppInfo appInfo = null;
            List<GameChosenBean> gameChosenBeans = getGameChosenBeans();
            for (GameChosenBean bean : gameChosenBeans) {
                GaltenorAppInfo info = bean.mGaltenorAppInfo;
                if (info != null && TextUtils.equals(info.getAppPackageName(), pendingPackageName)) {
                    appInfo = info;
                    break;
                }
            }
            if (appInfo == null) {
                return;
            }
            pendingPackageName = null;
            Log.d("GameChosenAdapter", "performItemClick: appInfo::" + appInfo);
            AppButtonDisplayResult result = RankingItem.getStateNameResult(context, appInfo);
            BiEventAppButtonClick clickBi = BiUploadHelper.buildButtonClick(appInfo, appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
            final boolean hasThird = result.hasThird;
            handleButtonClick(appInfo, hasThird, clickBi, result);
        }
    }

    /**
     * Branches in order: detail-only mode opens details; an EMPTY button status opens details
     * unless the app is imported, where game type "7" shows an installing toast and anything else
     * sends act 1; otherwise, with storage permission, the download status picks the action;
     * without it the tap is parked for replay.
     */
    private void handleButtonClick(final GaltenorAppInfo appInfo, final boolean hasThird, BiEventAppButtonClick clickBi, AppButtonDisplayResult result) {
        if (AbTestConfig.isClickRecordEnabled(context)) {
            // Records the tap by package when the flag is on, before any branch runs.
            AppClickRecorder.getInstance(context).record(appInfo.appPackageName);
        }
        LogUtil2.d(TAG, "switchTextView/onFilterClick: 1 appinfo:" + appInfo + " hasThird:" + hasThird);
        if (ButtonModeHelper.isDetailOnly(context)) {
            openAppDetail(appInfo);
            // The reported function is set to the detail label so the event matches the detail
            // page opened here, whatever text the button showed.
            result.appButtonTextFunction.function = "查看详情";
            result.exchangeInfo(clickBi);
            BiUploadHelper.getInstance().reportButtonClick(clickBi);
        } else if (appInfo.buttonStatus == AppButton.Status.EMPTY.ordinal()) {
            LogUtil2.d(TAG, "switchTextView/onFilterClick: 2 appinfo:" + appInfo + " hasThird:" + hasThird);
            if (ButtonModeHelper.isDetailOnly(context) || !result.hasImported) {
                openAppDetail(appInfo);
                result.appButtonTextFunction.function = "查看详情";
                result.exchangeInfo(clickBi);
                BiUploadHelper.getInstance().reportButtonClick(clickBi);
            } else {
                if ("7".equals(appInfo.getGameType())
                ) {
                    Toast.makeText(context,
                            ResourceHelper.getString(context, "installing_now"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    sendOperateBroadcast(context, 1, appInfo);
                }
            }
        } else if (DownloadHelper.hasStoragePermission(context)) {
            LogUtil2.d(TAG, "switchTextView/onFilterClick: 3 appinfo:" + appInfo + " hasThird:" + hasThird);
            int downloadStatus = appInfo.getDownloadStatus();
            // Status codes not listed below match no case, so the tap does nothing.
            switch (downloadStatus) {
                case 1:
                    if ("7".equals(appInfo.getGameType())
                    ) {
                        Toast.makeText(context,
                                ResourceHelper.getString(context, "installing_now"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        sendOperateBroadcast(context, 1, appInfo);
                    }
                    break;

                case 5:
                case 8:
                    sendOperateBroadcast(context, 1, appInfo);
                    break;

                case 4:
                    // Resuming needs any one of unlimited flow, a download privilege, a flow
                    // package or free flow; with none, the flow dialog is shown and the download
                    // is left as it is.
                    if (!FlowFormatter.isUnlimited() && !UserInfoHelper.getInstance().hasDownloadPrivilege(context)
                            && !FlowFormatter.getInstance().hasFlowPackage()
                            && !FlowFormatter.getInstance().hasFreeFlow()) {
                        FlowFormatter.getInstance().showFlowDialog(context);
                        break;
                    }
                    // The same toggleDownload call serves resume here and pause under status 2;
                    // only the reported event differs.
                    homeHelper.toggleDownload(appInfo);
                    BiUploadHelper.getInstance().reportResumeClick(context.getApplicationContext(), appInfo);
                    break;

                case 2:
                    homeHelper.toggleDownload(appInfo);
                    BiUploadHelper.getInstance().reportPauseClick(context.getApplicationContext(), appInfo);
                    break;

                case 11:
                    Toast.makeText(context,
                            ResourceHelper.getString(context, "generating_obb"),
                            Toast.LENGTH_SHORT).show();
                    break;

                case 12:
                    Toast.makeText(context,
                            ResourceHelper.getString(context, "generating_obb_error"),
                            Toast.LENGTH_SHORT).show();
                    break;

                //下载
                case 0:
                    result.exchangeInfo(clickBi);
                    BiUploadHelper.getInstance().reportButtonClick(clickBi);
                    // Status 0 starts a new download: the click event is reported first, then a
                    // request is built with the adapter's observer, listener, loading-dialog
                    // listener and page descriptor and handed to a chain that uses
                    // DownloadStatusMapper, LaunchCheckFunction, DownloadResultMapper,
                    // DownloadSuccessAction and DownloadErrorAction. LaunchCheckFunction gets the
                    // context cast to FragmentActivity, so this path needs the adapter's context
                    // to be one.
                    io.reactivex.b.b_2 disposable = io.reactivex.i.b(new DownloadTaskRequest.Builder()
                            .context(context)
                            .appInfo((GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) appInfo)).from("other")
                            .observer(downloadListener)
                            .hasThird(hasThird)
                            .listener(appInfoCallback)
                            .promptListener(dialogListener)
                            .pageDes(pageDes)
                            .build())
                            .c(new DownloadStatusMapper())
                            .a(new LaunchCheckFunction((FragmentActivity) context))
                            .a(io.reactivex.g.a_2.b())
                            .b(new DownloadResultMapper())
                            .a(io.reactivex.a.b.a_2.a()).a(new DownloadSuccessAction(), new DownloadErrorAction());
                    if (downloadHolder != null) {
                        downloadHolder.addDisposable(disposable);
                    }
                    break;
            }
        } else { //先请求权限, 之后再执行这次点击
            // The package is kept so performPendingClick can find the row again, and the adapter
            // registers itself so the listener can call performPendingAction later.
            pendingPackageName = appInfo.appPackageName;
            if (itemClickListener != null) {
                itemClickListener.register(GameChosenAdapter.this);
            }
            checkCallback.request(DownloadHelper.buildPermissionRequest(context, hasThird));
        }
    }

    /**
     * Row views parked by position until row 0 first shows on screen; cleared in
     * dispatchVisibilityChange once their carousels are bound.
     */
    private Map<Integer, View> itemViews = new ConcurrentHashMap<>();

    private void registerScrollListener() {
        // Attaches to row 0's ViewTreeObserver only if row 0 has been parked; the listener object
        // is created once and reused.
        if (itemViews != null && itemViews.size() > 0) {
            if (scrollListener == null) {
                scrollListener = new ScrollVisibilityListener();
            }
            if (itemViews.get(0) != null) {
                itemViews.get(0).getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }
        }
    }

    private boolean isFirstItemVisible() {
        // Checks only row 0's visibility flag; on-screen area is measured in onScrollChanged. Once
        // itemViews is cleared this returns false.
        return itemViews != null && itemViews.size() > 0 && itemViews.get(0) != null && itemViews.get(0).getVisibility() == View.VISIBLE;
    }

    /**
     * Judges on each scroll whether row 0 has any on-screen area. Example: a 1080 by 400 row whose
     * visible rect is 1080 by 120 gives areas 432000 and 129600, both above zero, so it counts as
     * visible; any partial exposure is enough.
     */
    private class ScrollVisibilityListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            float viewArea;
            float visibleViewArea;
            if (!isFirstItemVisible()) {
                return;
            }
            if (itemViews.size() <= 0 || itemViews.get(0) == null) {
                return;
            }
            Rect scrollBounds = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is visible, and fills
            // scrollBounds with the visible part otherwise.
            boolean visibleAdjust = itemViews.get(0).getGlobalVisibleRect(scrollBounds);
            int width = itemViews.get(0).getWidth();
            int height = itemViews.get(0).getHeight();
            viewArea = multiplyArea(width, height);
            int visibleWidth = scrollBounds.width();
            int visibleHeight = scrollBounds.height();
            visibleViewArea = visibleWidth * visibleHeight;

            LogUtil2.d(TAG, " onScrollChanged: visibleAdjust = " + visibleAdjust
                    + ",viewArea = " + viewArea + ", visibleViewArea = " + visibleViewArea + ", mViewVisible = " + viewVisible);
            if (visibleAdjust && viewArea > 0 && visibleViewArea > 0) {
                // Dispatches only on a change, so further scrolling with row 0 in view does not
                // rebind.
                if (!viewVisible) {
                    boolean visible = true;
                    dispatchVisibilityChange(visible);
                }
            } else {
                if (viewVisible) {
                    boolean visible = false;
                    dispatchVisibilityChange(visible);
                }
            }
        }
    }

    /**
     * The product is computed in int and then widened to float.
     */
    private float multiplyArea(int width, int height) {
        return width * height;
    }

    /**
     * Only the true case does work: it sets viewVisible, binds a carousel into each parked row
     * whose key is still inside the list, using the same image choice as bindItemView, then clears
     * the map, after which the scroll listener returns at its first check. A false value changes
     * nothing, so viewVisible stays true once set.
     */
    private void dispatchVisibilityChange(boolean visible) {
        LogUtil2.d(TAG, " visibleScrollChange: visible = " + visible + ", mViewVisible = " + viewVisible);
        if (visible) {
            viewVisible = true;
            int size = itemViews.size();
            Set<Map.Entry<Integer, View>> entries = itemViews.entrySet();
            Iterator<Map.Entry<Integer, View>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                final Map.Entry<Integer, View> next = iterator.next();
                Integer key = next.getKey();
                View value = next.getValue();
                if (value != null) {
                    // The carousel is found on the parked view itself, since holders are not
                    // stored.
                    Banner banner = value.findViewById(R.id.banner);
                    LogUtil2.d(TAG, " gamechosen visibleScrollChange: " + key + ",size = " + size
                            + ", mGameChosenBeans size = " + (gameChosenBeans != null ? gameChosenBeans.size() : -1)
                            + ",banner = " + banner + ", itemView = " + value);
                    // Keys at or past the list size are skipped, as the list may have shrunk since
                    // the view was parked.
                    if (banner != null && gameChosenBeans != null && key < gameChosenBeans.size()) {
                        final GameChosenBean bean = gameChosenBeans.get(key);
                        GaltenorAppInfo appInfo = bean.mGaltenorAppInfo;
                        if (!ListUtil.isEmpty(bean.mMultipleIconsInfos)) {
                            bindBanner(banner, bean, bean.mMultipleIconsInfos);
                        } else if (!TextUtils.isEmpty(bean.gameChosenBigIcon)) {
                            MultipleIconsInfo multipleIconsInfo = new MultipleIconsInfo();
                            multipleIconsInfo.iconUrl = bean.gameChosenBigIcon;
                            List<MultipleIconsInfo> multipleIconsInfos = new ArrayList<>();
                            multipleIconsInfos.add(multipleIconsInfo);
                            bindBanner(banner, bean, multipleIconsInfos);
                        }
                    }
                }
            }
            // Cleared after the loop, so rows bound later go straight to bindBanner through
            // bindItemView.
            itemViews.clear();
        }
    }

    @Override
    public void performPendingAction() {
        performPendingClick();
    }

    public void setItemClickListener(DownloadPermissionCallback listener) {
        this.itemClickListener = listener;
    }

    /**
     * Maps an icon entry to a carousel page; only the image URL is carried over.
     */
    public static class BannerItemConverter  {


        public BannerItem convert(MultipleIconsInfo item) {
            BannerItem bannerBean = new BannerItem();
            bannerBean.imageUrl = item.iconUrl;
            return bannerBean;
        }


    }

}
