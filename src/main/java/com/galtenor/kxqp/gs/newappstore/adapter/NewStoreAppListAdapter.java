/*
 * Shows a scrolling list of apps followed by one footer row that reports the load-more state, and
 * runs each row's actions. Data comes in through setData and addData, and every app row fills
 * either a ranking layout (name, description, stars or tags) or a progress layout (sizes and
 * speed), chosen from the download status and button status. The row button goes to onSwitchClick,
 * which launches, pauses, resumes or updates by status, or builds a download request that passes
 * an Rx pre-check before startDownload runs its interceptor chain. When permissions are missing,
 * the package is stored in pendingPkg and performItemClick replays the tap later. Game actions are
 * broadcast in user mode and handed to RankingListFragment in tourist mode.
 */
package com.galtenor.kxqp.gs.newappstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.download.DownloadCallback;
import com.galtenor.kxqp.gs.download.DownloadFilterFunction;
import com.galtenor.kxqp.gs.download.DownloadDisposableCallback;
import com.galtenor.kxqp.gs.download.DownloadManager;
import com.galtenor.kxqp.gs.download.DownloadManager2;
import com.galtenor.kxqp.bitmap.ui.download.BuyInterceptor;
import com.galtenor.kxqp.gs.download.DownloadStartCallback;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.gs.download.ThirdLinkCallback;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.DownloadPreCheckFunction;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.newappstore.presenter.NewStoreAppListPresenter;
import com.galtenor.kxqp.gs.newappstore.ui.NewStoreAppListActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.ui.feedback.FeedbackAndHelpActivity;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.CommonUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.detail.WarpLinearLayout;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe
 * 全部榜单分装逻辑，接收{@link NewStoreAppListPresenter}数据并处理LoadMore提示ui
 */
public class NewStoreAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "NewStoreAppListAdapter";
    /**
     * 默认状态
     */
    protected static final int FOOTER_STATE_IDLE = 3;
    /**
     * 加载loading
     */
    protected static final int FOOTER_STATE_LOAD_LOADING = 4;
    /**
     * 没有更多
     */
    protected static final int FOOTER_STATE_LOAD_NO_MORE = 1;
    /**
     * 加载失败
     */
    protected static final int FOOTER_STATE_LOAD_FAIL = 2;

    /**
     * 来源页面标识
     */
    private String source;

    /**
     * Passed to every download request and, when source is "listAllPage", to AppDetailActivity as
     * an extra argument.
     */
    private String pageTag;

    /**
     * 上下文
     */
    protected Context context;

    /**
     * 数据加载器
     */
    protected NewStoreAppListPresenter dataLoader;

    /**
     * 数据源
     */
    public List<GaltenorAppInfo> appInfos;

    /**
     * 加载提示用状态值，参考{@link #FOOTER_STATE_LOAD_NO_MORE}
     */
    private int footerState = FOOTER_STATE_IDLE;

    /**
     * Bridges the download flow's loading hooks to this adapter's single LoadingDialog, so a
     * download in progress and the adapter's own calls show and hide the same dialog.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void showLoading(String message, Context baseContext) {
            NewStoreAppListAdapter.this.showLoading(message, baseContext);
        }

        @Override
        public void dismissLoading(Context baseContext) {
            NewStoreAppListAdapter.this.hideLoading(baseContext);
        }
    };
    /**
     * Resolved once in the constructor from the drawable named "default_icon_v1" and used as the
     * placeholder, the error image and the fallback icon for rows whose icon path is not an http
     * URL.
     */
    protected int defaultIconId;
    /**
     * Chooses operateTouristGame over operateUserGame in operateGame; only the five-argument
     * constructor sets it, so it is false otherwise.
     */
    protected boolean touristMode;

    /**
     * Given to BuyInterceptor in startDownload, the first gate a download request passes through.
     */
    private BannerListener.GoodsPayListener appGoodsClickListener;
    private ThirdLinkCallback thirdLinkCallback;
    /**
     * Carried in each download request and called with the app after AppController.prepareDownload
     * has run.
     */
    private DownloadStartCallback<GaltenorAppInfo> downloadStartCallback;
    /**
     * Receives the Rx Disposable of each download request built in onSwitchClick, so the owner can
     * dispose a pending request; when unset, the subscription is not handed out.
     */
    private DownloadDisposableCallback downloadDisposableCallback;
    /**
     * Passed unchanged to BiUploadHelper.trackExposure on every row bind, together with flag and
     * trackerRxBus.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables;

    protected boolean flag;
    private PageDes pageDes;

    private ViewTrackerRxBus trackerRxBus;
    /**
     * appInfos stays null until addData receives a non-empty list, so until then getItemCount
     * returns 0 and not even the footer row is shown.
     */
    public NewStoreAppListAdapter(Context context, String source, NewStoreAppListPresenter dataLoader, String pageTag) {
        this.context = context;
        this.dataLoader = dataLoader;
        this.source = source;
        this.defaultIconId = ResourceHelper.getIdOfDrawable(context, "default_icon_v1");
        this.pageTag = pageTag;
    }

    public void setViewTrackerRxBus(ViewTrackerRxBus bus) {
        this.trackerRxBus = bus;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setDisposables(io.reactivex.disposables.CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    /**
     * pageDes is stamped onto each bound app, put in every download request, and read as
     * pageDes.firstPage when a row of status 1, 5 or 8 is tapped, so it has to be set before those
     * taps.
     */
    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    /**
     * onSwitchClick calls onRequest on this callback when permissions are missing, so it has to be
     * set before any row button can be tapped without them.
     */
    private PermissionUtil.PermissionCallback permissionCallback;

    public void setPermissionCallback(PermissionUtil.PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * Created lazily by the first showLoading with that call's context and reused for every later
     * call.
     */
    private LoadingDialog loadingDialog;
    /**
     * The dialog is only shown when the context is an Activity that is not finishing and the
     * dialog is not already up; with any other context the dialog is still created but stays
     * hidden.
     */
    public void showLoading(String message, Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.showWithMessage(message);
            }
        }
    }

    /**
     * Does nothing if no dialog was ever created, it is not showing, or the activity is finishing.
     */
    public void hideLoading(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Same setup as the four-argument constructor, plus tourist mode for operateGame.
     */
    public NewStoreAppListAdapter(Context context, String source, NewStoreAppListPresenter dataLoader, boolean touristMode, String pageTag) {
        this(context, source, dataLoader, pageTag);
        this.touristMode = touristMode;
    }

    /**
     * View type 0 inflates an app row and 1 inflates the footer; any other type leaves holder
     * null, but getItemViewType only ever returns 0 or 1.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("NewStoreAppListAdapter", String.format("NewStoreAppListAdapter/onCreateViewHolder:thread(%s) viewType(%s)", Thread.currentThread().getName(), viewType));
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceHelper.getLayoutId(context, "item_new_store_download"), parent, false);
                holder = new AppViewHolder(itemView);
                break;
            }
            case 1: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil2.getLayoutId(context, "search_footer"), parent, false);
                holder = new FooterHolder(itemView);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position before the last holds an app and the last position is the footer; with 3
        // apps the count is 4, positions 0 to 2 bind apps and position 3 binds the footer.
        Log.d("NewStoreAppListAdapter", String.format("NewStoreAppListAdapter/onBindViewHolder:thread(%s) position(%s)", Thread.currentThread().getName(), position));
        if (position < getItemCount() - 1) {
            GaltenorAppInfo appInfo = getItem(position);
            if (holder instanceof AppViewHolder) {
                ((AppViewHolder) holder).setData(appInfo, position);
            }
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind();
        }
    }

    /**
     * Must agree with onBindViewHolder: the last position is always the footer type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    /**
     * One row is added for the footer whenever the list exists, even when it is empty, so a
     * cleared list still shows just the footer.
     */
    @Override
    public int getItemCount() {
        return appInfos == null ? 0 : appInfos.size() + 1;
    }

    /**
     * 刷新数据
     */
    public void setData(List<GaltenorAppInfo> list) {
        // The same list object is emptied in place and reused; addData then notifies only the
        // range it appends.
        if (!ListUtil.isEmpty(appInfos)) {
            appInfos.clear();
        }
        addData(list);
    }

    /**
     * A null or empty list is ignored. When the held list is null or empty it is replaced by a new
     * ArrayList before appending.
     */
    public void addData(List<GaltenorAppInfo> list) {
        if (!ListUtil.isEmpty(list)) {
            if (ListUtil.isEmpty(appInfos)) {
                appInfos = new ArrayList<>();
            }
            // Taken before the append, so the new rows are notified as inserted after the old data
            // rows, ahead of the footer. With 10 apps held and 5 added, rows 10 to 14 are inserted.
            // With nothing held, offset is 0.
            int offset = appInfos.size();
            appInfos.addAll(list);
            notifyItemRangeInserted(offset, list.size());
        }
    }

    /**
     * 通过索引获取数据
     *
     * @param index 索引
     * @return : {@link GaltenorAppInfo}
     */
    public GaltenorAppInfo getItem(int index) {
        // Returns null when no list exists yet; positions are data indexes, so the footer position
        // is not a valid argument.
        return appInfos == null ? null : appInfos.get(index);
    }

    /**
     * 通过索引刷新条目
     *
     * @param index 索引
     */
    public void update(int index) {
        // Accepts indexes from 0 up to and including the list size, and the size is the footer
        // position; with 5 apps, update(5) redraws the footer row.
        if (index <= appInfos.size() && index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Act codes in use here: 1 runs the app, 3 pauses (status 2), 4 resumes (status 4), and 2 is
     * sent by the popup's delete entry.
     */
    public void operateGame(Context context, int act, GaltenorAppInfo appInfo) {
        if (!touristMode) {
            operateUserGame(context, act, appInfo);
        } else {
            operateTouristGame(context, act, appInfo);
        }
    }

    /**
     * For act 1 on a gms app in an abnormal environment it shows the type 4 notice and stops.
     * Otherwise it broadcasts the package-scoped ".operate_tourist_game" action with act, pkg and
     * path, and when act is 1 inside NewStoreAppListActivity it opens MainActivity at the store
     * tab and closes the list activity.
     */
    public void operateUserGame(Context context, int act, GaltenorAppInfo appInfo) {
        //GMS异常判断
        if (GSUtil.isEnvironmentAbnormal(this.context, false) && 1 == act && appInfo.gms) {
            Message message = new Message();
            message.what = 4;
            showCustomDialog(context, message);
            return;
        }
        Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", act);
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("path", appInfo.getPath());
        context.sendBroadcast(intent);
        if (context instanceof NewStoreAppListActivity) {
            if (act == 1) {
                MainActivity.launchAtIndex(this.context, MainPageConfig.getStoreTabIndex());
                ((NewStoreAppListActivity)context).finish();
            }
        }
    }

    /**
     * message.what picks the dialog: 3 lets the user pick a region from a Bundle in message.obj
     * holding "pkgName" and "regins", 4 is the environment notice, 5 formats the minimum SDK text
     * with a String in message.obj, 6 is the CPU notice, and any other value gives empty content.
     */
    public void showCustomDialog(Context context, Message message) {
        int act = message.what;
        CommonDialog3 commonDialog = new CommonDialog3(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        commonDialog.setButtonListener(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int id, Message message, int checkedId) {
                //确定
                if (id == 3) {
                    Bundle data = (Bundle) message.obj;
                    String pkgName = data.getString("pkgName");
                    List<CityBean> regins = data.getParcelableArrayList("regins");
                    if (regins != null) {
                        if (checkedId >= 0 && checkedId < regins.size()) {
                            CityBean cityBean = regins.get(checkedId);

                            if (FlowManager.getInstance().showFlowRunOutTipsBasic(NewStoreAppListAdapter.this.context, cityBean.getType())) {
                                return;
                            }
                            downloadWithAccount(context, pkgName, cityBean.getId());
                        }
                    }
                }
            }

            @Override
            public void onNegative(int id, Message message, int checkedId) {

            }

        });
        if (!commonDialog.isShowing()) {
            String sureMsg = ResourceUtil2.getString(context, "dialog_sure");
            String title = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            String content;//act得3：地区对话框，4：框架对话框
            // The title defaults to the legal alert text; only the region dialog replaces it, and
            // only the notice of type 4 replaces the button text.
            if (act == 3) {
                content = ResourceUtil2.getString(context, "google_play_need");
                Bundle data = (Bundle) message.obj;
                List<CityBean> regins = data.getParcelableArrayList("regins");
                LogUtil.d(TAG, "showCustomDialog: " + regins);
                if (regins != null) {
                    LogUtil.d(TAG, "showCustomDialog: " + regins.size());
                }
                title = ResourceUtil2.getString(context, "add_account_select_regin");
                commonDialog.setRegions(regins);
            } else if (act == 4) {
                content = ResourceUtil2.getString(context, "environment_toast");
                sureMsg = ResourceUtil2.getString(context, "i_know");
            } else if (act == 5) {
                String template = ResourceUtil2.getString(context, "game_min_sdk_support");
                content = StringUtils.format(template, new String[]{(String) message.obj});
            } else if (act == 6) {
                content = ResourceUtil2.getString(context, "cpu_support_alert");
            } else {
                content = "";
            }
            commonDialog.show();
            commonDialog.setType(act);
            commonDialog.setDialogMessage(message);
            commonDialog.setContent(content);
            commonDialog.setDialogTitle(title);
            commonDialog.setButtons(true, sureMsg, null);//按钮布局
            // Region selection is switched on only for the region dialog, after its regions were
            // set above.
            if (act == 3) {
                commonDialog.enableRegionSelect();
            }
            if (ThemeColors.isEnabled(context)) {
                commonDialog.applyColorScheme(ThemeColors.SCHEME);
            }
        }
    }

    /**
     * Hands the package and account id to the presenter's startGooglePlay.
     */
    public void downloadWithAccount(Context context, String packageName, String accountId) {
        dataLoader.startGooglePlay(context, packageName, accountId);
    }

    /**
     * 显示加载没有更多
     */
    public void showFooterNoMore() {
        // The footer is the last row, so its index is getItemCount() - 1; with 20 apps that is row
        // 20.
        footerState = FOOTER_STATE_LOAD_NO_MORE;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 显示加载失败
     */
    public void showFooterFail() {
        footerState = FOOTER_STATE_LOAD_FAIL;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 显示加载loading
     */
    public void showFooterLoading() {
        footerState = FOOTER_STATE_LOAD_LOADING;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 重置加载状态，静默重置
     */
    public void resetFooter() {
        // No refresh is sent, so the footer keeps its previous look until it is bound again, for
        // example by the next showFooter call or a scroll.
        footerState = FOOTER_STATE_IDLE;
    }

    /**
     * 缺少权限时记录的包名，获得权限后在{@link #performItemClick()}中继续处理
     */
    private String pendingPkg;

    /**
     * 用于收纳基本列表操作逻辑
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View contentView;
        public ImageView iconView;
        public TextView switchButton;
        public TextView statusText;
        public TextView sumSizeText;
        public RankingHolder rankingHolder;
        public ItemHolder itemHolder;

        /**
         * Each row holds both sub-layouts, the ranking one and the progress one; setData decides
         * which one is visible.
         */
        public AppViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentView = ViewUtils.findView("contentView", itemView);
            iconView = (ImageView) ViewUtils.findView("iv_icon", itemView);
            switchButton = (TextView) ViewUtils.findView("bt_switch", itemView);
            statusText = (TextView) ViewUtils.findView("tv_download_status", itemView);
            sumSizeText = (TextView) ViewUtils.findView("tv_sum_size", itemView);
            rankingHolder = new RankingHolder(rootView);
            itemHolder = new ItemHolder(rootView);
        }

        public void setData(GaltenorAppInfo appInfo, int position) {
            // Stores the page description and this row's position on the app before the exposure
            // tracking and the click event read them.
            appInfo.exchangePageDes(pageDes, position);
            BiUploadHelper.getInstance().trackExposure(rootView, true, flag, trackerRxBus, disposables, appInfo, 0, "详情页");
            //viewTrack轨迹记录
            if (appInfo.getIconPath().toLowerCase().startsWith("http")) {
                // Only icon paths starting with http, in any case, are loaded. Other paths show
                // the default icon.
                Glide.with(context)
                        .load(appInfo.getIconPath())
                        .transform(
                                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                new RoundedCornerTransform(context, 12)
                        )
                        .error(defaultIconId)
                        .placeholder(defaultIconId)
                        .into(iconView);
            } else {
                Glide.with(context).load(defaultIconId).into(iconView);
            }
            LogUtil.d(TAG, "setData: 0 appInfo:" + appInfo);
            // Statuses 2 and 4 fill the progress layout, which is shown only when the button state
            // is downloadable and the app is not restricted; otherwise the ranking layout is made
            // visible. Every other status shows and fills the ranking layout.
            switch (appInfo.getDownloadStatus()) {
                case 2:
                case 4: {
                    if (DownloadManager.getInstance().isDownloadable(appInfo.buttonStatus)
                            && !GSUtil.isRestricted(context)) {
                        LogUtil.d(TAG, "setData: 2 appInfo:" + appInfo);
                        rankingHolder.contentView.setVisibility(View.GONE);
                        itemHolder.contentView.setVisibility(View.VISIBLE);
                    } else {
                        LogUtil.d(TAG, "setData: 1 appInfo:" + appInfo);
                        rankingHolder.contentView.setVisibility(View.VISIBLE);
                        itemHolder.contentView.setVisibility(View.GONE);
                    }
                    itemHolder.setData(appInfo);
                    break;
                }
                default: {
                    LogUtil.d(TAG, "setData: 3 appInfo:" + appInfo);
                    rankingHolder.contentView.setVisibility(View.VISIBLE);
                    itemHolder.contentView.setVisibility(View.GONE);
                    rankingHolder.setData(appInfo);
                    break;
                }
            }

            // Built at bind time from the app's page, area and position, so a later tap reports
            // the values held at bind time.
            BiEventAppButtonClick clickBi = BiUploadHelper.createButtonClick(appInfo, appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
            // Gives the button text plus the hasThird and hasImported flags that onSwitchClick
            // uses.
            AppButtonDisplayResult result = RankingItem.getStateNameResult(context, appInfo);
            LogUtil.d(TAG, String.format("setData:thread(%s) pkg(%s) buttonText(%s) downloadState(%s)", Thread.currentThread().getName(), appInfo.getAppPackageName(), result.text, appInfo.getDownloadStatus()));
            if (AbTestConfig.isNewButtonStyle(context)) {
                ThemeColors.applyBackground(switchButton, ResourceUtil2.getDrawable(context, "bg_btn_to_download_new_store"));
                switchButton.setTextColor(context.getResources().getColor(R.color.dracula_preview_bottom_toolbar_back_text));
            }
            ViewUtils.setText(switchButton, result.text, "");
            switchButton.setVisibility(View.VISIBLE);
            // Size visibility is decided in three passes: here, then inside updateDownloadStatus,
            // then status 1 hides it outright below, so the last matching rule wins.
            if (DownloadManager.getInstance().isDownloadable(appInfo.buttonStatus)
                    && !GSUtil.isRestricted(context)) {
                sumSizeText.setVisibility(View.VISIBLE);
            } else {
                sumSizeText.setVisibility(View.INVISIBLE);
            }
            updateDownloadStatus(appInfo, statusText, sumSizeText);
            final boolean hasThird = result.hasThird;
            switchButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // The listener keeps this bind's app, click event, button result and position;
                    // a recycled row sets a new listener on its next bind.
                    NewStoreAppListAdapter.this.onSwitchClick(appInfo, hasThird, clickBi, result, position);
                }
            });
            if (appInfo.downloadStatus == 1) {
                sumSizeText.setVisibility(View.GONE);
            } else {
                ViewUtils.setText(sumSizeText, FileSizeUtil.formatSizeInEnglish(context, appInfo.getAppSize()), "");
            }
            contentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    NewStoreAppListAdapter.this.enterDetail(appInfo);
                }
            });
            // Returns true so a long press that opens the popup does not also open the detail
            // page.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NewStoreAppListAdapter.this.showPopupMenu(v, appInfo);
                    return true;
                }
            });
        }
    }

    /**
     * A tap on the row button. Button state EMPTY goes through the imported check; all other
     * states need permissions, then act on the download status. When permissions are missing, the
     * package is stored and the tap is replayed later by performItemClick.
     */
    private void onSwitchClick(GaltenorAppInfo appInfo, boolean hasThird, final BiEventAppButtonClick clickBi, AppButtonDisplayResult result, int position) {
        if (AbTestConfig.isRecordClickEnabled(context)) {
            com.galtenor.kxqp.bitmap.bean.ResponseData.saveClickDownloadPkg(context, appInfo.appPackageName, true);
        }
        if (appInfo.buttonStatus == DownloadManager.ButtonState.EMPTY.ordinal()) {
            //未安装状态进入详情
            LogUtil.d(TAG, "switchTextView/onFilterClick: 2 appinfo:" + appInfo + " hasThird:" + hasThird);
            // An imported app that is not restricted is run, except game type "7", which only
            // shows the installing toast; otherwise the detail page opens and the tap is reported
            // as "查看详情".
            if (!GSUtil.isRestricted(context) && result.hasImported) {
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(context, ResourceHelper.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    operateGame(context, 1, appInfo);
                }
            } else {
                enterDetail(appInfo);
                result.appButtonTextFunction.function = "查看详情";
                result.exchangeInfo(clickBi);
                BiUploadHelper.getInstance().reportAppButtonClick(clickBi);
            }
            return;
        }
        // Statuses not listed below (for example 3, 6, 9 or 13) do nothing on tap.
        if (PermissionUtil.hasPermissions(context)) {
            int state = appInfo.getDownloadStatus();
            switch (state) {
                case 1:
                    if ("7".equals(appInfo.getGameType())) {
                        Toast.makeText(context, ResourceHelper.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                    } else {
                        BiUploadHelper.getInstance().reportAppOperate(context, pageDes.firstPage, 1, appInfo);
                        operateGame(context, 1, appInfo);
                    }
                    break;
                case 2: {
                    operateGame(context, 3, appInfo);
                    BiUploadHelper.getInstance().reportPause(context.getApplicationContext(), appInfo);
                    break;
                }
                // Resuming is allowed when expense control is off or the user is a VIP; otherwise
                // the flow-exhausted tips of type 1 are shown and the download stays paused.
                case 4: {
                    if (!FlowManager.isExpenseEnabled() || UserInfoHelper.getInstance().isVip(context)) {
                        operateGame(context, 4, appInfo);
                        BiUploadHelper.getInstance().reportResume(context.getApplicationContext(), appInfo);
                    } else {
                        FlowManager.getInstance().showFlowRunOutTipsBasic(context, 1);
                    }
                    break;
                }
                // An update applies if the app is flagged or the checker reports one. An updatable
                // button whose update apk is not online, or any game of type "1", is turned into a
                // fresh download: status set to 0, needUpdate set, and the tap re-run so it
                // reaches case 0. An online update goes to Google Play instead; everything else
                // just runs the app.
                case 5:
                case 8: {
                    BiUploadHelper.getInstance().reportAppOperate(context, pageDes.firstPage, 1, appInfo);
                    //判断更新情况
                    if (appInfo.needUpdate || AppUpdateChecker.checkApkUpdate(context, appInfo.getAppPackageName()).update) {
                        if (DownloadManager.getInstance().isUpdatable(appInfo.buttonStatus)) {
                            //判断版本是否在线
                            if (!RankingItem.checkUpdateApkIsOnline(context, appInfo)||TextUtils.equals("1",appInfo.getGameType())) {
                                appInfo.downloadStatus = 0;
                                appInfo.needUpdate = true;
                                onSwitchClick(appInfo, hasThird, clickBi, result, position);
                            } else {
                                GooglePlayInterceptor.jumpToGooglePlaySimple(context, appInfo, GSUtil.getGmsState(context));
                            }
                        } else {
                            operateGame(context, 1, appInfo);
                        }
                    } else {
                        operateGame(context, 1, appInfo);
                    }
                    break;
                }
                case 12: {
                    Toast.makeText(context, ResourceHelper.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 11: {
                    Toast.makeText(context, ResourceHelper.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Reports the click, then builds a request from AppRepository.cloneParcelable of
                // the app rather than the row's own object, with a 1-based position (row 0 is sent
                // as 1). The pre-check map runs on the subscribing thread, the filter on the io
                // scheduler, and startDownload on the main thread; errors go to ErrorConsumer. The
                // host context must be a FragmentActivity for the cast in the map step.
                case 0: {
                    result.exchangeInfo(clickBi);
                    BiUploadHelper.getInstance().reportAppButtonClick(clickBi);
                    io.reactivex.disposables.Disposable disposable = io.reactivex.Observable.just(
                            new DownloadManager2.Builder()
                                    .setContext(context)
                                    .setAppInfo((GaltenorAppInfo) AppRepository.cloneParcelable((Parcelable) appInfo))
                                    .setFrom(source)
                                    .setMarketType(getMarketType(appInfo))
                                    .setThirdLinkCallback(thirdLinkCallback)
                                    .setHasThird(hasThird)
                                    .setPageTag(pageTag)
                                    .setStartCallback(downloadStartCallback)
                                    .setDownloadCallback(downloadCallback)
                                    .setPageDes(pageDes)
                                    .setPosition(position + 1)
                                    .build())
                            .map(new DownloadPreCheckFunction((FragmentActivity) context))
                            .observeOn(io.reactivex.schedulers.Schedulers.io())
                            .filter(new DownloadFilterFunction())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(NewStoreAppListAdapter.this::startDownload, new ErrorConsumer());
                    if (downloadDisposableCallback != null) {
                        downloadDisposableCallback.onDisposable(disposable);
                    }
                }
            }
        } else {
            // Only the package name is kept, so performItemClick can find the row again even if
            // its position changed.
            pendingPkg = appInfo.appPackageName;
            permissionCallback.onRequest(PermissionUtil.getPermissions(context, hasThird));
        }
    }

    /**
     * Opens a focusable 99.5 by 90 dp popup over the pressed row with complain, delete and a third
     * entry whose label is set to the feedback text. While it is open a local "show shadow"
     * broadcast is in effect, and the dismiss listener sends the matching "hide shadow" broadcast.
     */
    public void showPopupMenu(View v, GaltenorAppInfo info) {
        View sharePopView = View.inflate(context, ResourceUtil2.getLayoutId(context, "pop_delete"), null);
        int w = DensityUtil.dp2px(context, 99.5f);
        int h = DensityUtil.dp2px(context, 90.0f);
        final PopupWindow popupWindow = new PopupWindow(sharePopView, w, h, true);
        View llComplain = ViewUtils.findView("ll_complain", sharePopView);
        View llDelete = ViewUtils.findView("ll_delete", sharePopView);
        View llShare = ViewUtils.findView("ll_share", sharePopView);
        //隐藏分享
        llShare.setVisibility(View.GONE);
        TextView llThirdTxt = (TextView) ViewUtils.findView("ll_third_txt", sharePopView);
        if (llThirdTxt != null) {
            llThirdTxt.setText(ResourceUtil2.getString(context, "rank_feed_back"));
        }
        ImageView llThirdImg = (ImageView) ViewUtils.findView("ll_third_img", sharePopView);
        if (llThirdImg != null) {
            int id_img = ResourceUtil2.getDrawableId(context, "ic_pop_feed_back");
            if (id_img > 0) {
                llThirdImg.setImageResource(id_img);
            }
        }
        llComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                AdapterHelper.showLauncherDialog(context, info);
                popupWindow.dismiss();
            }
        });
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Status 0 only shows a toast. Any other status sends act 2, and a host Activity
                // other than MainActivity is finished after the popup is dismissed.
                boolean needFinish = false;
                int status = info.getDownloadStatus();
                if (status == 0) {
                    Toast.makeText(context, ResourceUtil2.getString(context, "update_not_installed"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    NewStoreAppListAdapter.this.operateGame(context, 2, info);
                    if (context instanceof Activity && !(context instanceof MainActivity)) {
                        needFinish = true;
                    }
                }
                popupWindow.dismiss();
                if (needFinish) {
                    ((Activity) context).finish();
                }
            }
        });
        if (llShare != null) {
            llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Intent intent;
                    if (GSUtil.useFeedbackAndHelp(context)) {
                        intent = new Intent(context, FeedbackAndHelpActivity.class);
                    } else {
                        intent = new Intent(context, OpinionActivity.class);
                    }
                    intent.putExtra("title", "rank_feed_back");
                    intent.putExtra("gameLib", info.getAppPackageName());
                    intent.putExtra("appName", info.getAppName());
                    context.startActivity(intent);
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopView.measure(AdapterHelper.measureSpecFor(popupWindow.getWidth()),
                AdapterHelper.measureSpecFor(popupWindow.getHeight()));
        // offsetX centres the popup horizontally on the row, and offsetY lifts it so its bottom
        // sits a third of the way down the row. With a 300 by 150 px row and a 200 by 180 px
        // popup, offsetX is 50 and offsetY is 100 + 180 = 280, so the popup spans from 130 px
        // above the row top to 50 px below it, before any adjustment by PopupWindow.
        int offsetX = (v.getWidth() - sharePopView.getMeasuredWidth()) >> 1;
        int offsetY = ((v.getHeight() * 2 / 3) + sharePopView.getMeasuredHeight());
        // The overload that takes a gravity exists only from KitKat on; older platforms use the
        // three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(v, offsetX, -offsetY, Gravity.START);
        } else {
            popupWindow.showAsDropDown(v, offsetX, -offsetY);
        }
        //显示阴影
        Intent intentShow = new Intent("action.show.window.shadow");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intentShow);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //取消阴影
                Intent intentHide = new Intent("action.hide.window.shadow");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.sendBroadcast(intentHide);
            }
        });
    }

    /**
     * Chooses the status label and size visibility from the download status: 1 shows installing
     * only for game type "7", 2 shows downloading, 4 and 6 show paused, 9 and 13 show waiting, and
     * the rest hide the label. A null app leaves both views unchanged.
     */
    private void updateDownloadStatus(GaltenorAppInfo appInfo, TextView statusText, TextView sumSizeText) {
        if (appInfo == null) {
            return;
        }
        switch (appInfo.getDownloadStatus()) {
            case 1: {
                if ("7".equals(appInfo.getGameType())) {
                    statusText.setText(ResourceUtil2.getString(context, "detail_status_installing"));
                    statusText.setVisibility(View.VISIBLE);
                    sumSizeText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.GONE);
                    if (DownloadManager.getInstance().isDownloadable(appInfo.buttonStatus)
                            && !GSUtil.isRestricted(context)) {
                        sumSizeText.setVisibility(View.VISIBLE);
                    } else {
                        sumSizeText.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
            case 2: {
                // The apk label is shown when no obb is missing and either Yalp is off or neither
                // its split nor its delta is missing; any missing piece shows the obb label
                // instead.
                if (!appInfo.loseObb()
                        && (!GSUtil.isYalpEnabled(context) || !appInfo.loseYalpSplit() && !appInfo.loseYalpDelta())) {
                    statusText.setText(ResourceUtil2.getString(context, "detail_status_apk_downloading"));
                } else {
                    statusText.setText(ResourceUtil2.getString(context, "detail_status_obb_downloading"));
                }
                statusText.setVisibility(View.VISIBLE);
                sumSizeText.setVisibility(View.GONE);
                break;
            }
            case 4:
            case 6: {
                statusText.setText(ResourceUtil2.getString(context, "detail_status_paused"));
                statusText.setVisibility(View.VISIBLE);
                sumSizeText.setVisibility(View.GONE);
                break;
            }
            case 9:
            case 13: {
                statusText.setText(ResourceUtil2.getString(context, "detail_status_wait"));
                statusText.setVisibility(View.VISIBLE);
                sumSizeText.setVisibility(View.GONE);
                break;
            }
            default: {
                statusText.setText("");
                statusText.setVisibility(View.GONE);
                if (DownloadManager.getInstance().isDownloadable(appInfo.buttonStatus)
                        && !GSUtil.isRestricted(context)) {
                    sumSizeText.setVisibility(View.VISIBLE);
                } else {
                    sumSizeText.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Only act 1 is checked for the environment; every act is finally handed to
     * RankingListFragment.operateTouristGame, and for act 1 the store tab is selected and
     * MainActivity started with "launch" first.
     */
    public void operateTouristGame(Context context, int act, GaltenorAppInfo appInfo) {
        if (act == 1) {
            //环境判断
            if (GSUtil.isEnvironmentAbnormal(this.context, false) && appInfo.gms) {
                Message message = new Message();
                message.what = 4;
                showTouristDialog(context, message);
            } else {
                //游客模式:运行按钮
                Intent intentJump = new Intent(this.context.getPackageName() + ".action.switch.fragment");
                intentJump.putExtra("index", MainPageConfig.getStoreTabIndex());
                this.context.sendBroadcast(intentJump);
                Intent intent = new Intent(this.context, MainActivity.class);
                intent.putExtra("launch", true);
                this.context.startActivity(intent);
                RankingListFragment.operateTouristGame(this.context, act, appInfo);
            }
        } else {
            RankingListFragment.operateTouristGame(this.context, act, appInfo);
        }
    }

    /**
     * Confirming finishes the list activity when it hosts this adapter, selects the store tab and
     * starts MainActivity, whatever the dialog id is. For type 4 the "to_look" and "i_know" texts
     * are passed in that order to setButtons; any other type gets empty content and a single
     * confirm button.
     */
    public void showTouristDialog(Context context, Message message) {
        int act = message.what;
        CommonDialog3 commonDialog = new CommonDialog3(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        commonDialog.setButtonListener(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int id, Message message, int checkedId) {
                //确定
                if (NewStoreAppListAdapter.this.context instanceof NewStoreAppListActivity) {
                    ((NewStoreAppListActivity) NewStoreAppListAdapter.this.context).finish();
                }
                Intent intentJump = new Intent(NewStoreAppListAdapter.this.context.getPackageName() + ".action.switch.fragment");
                intentJump.putExtra("index", MainPageConfig.getStoreTabIndex());
                NewStoreAppListAdapter.this.context.sendBroadcast(intentJump);
                Intent intentDown = new Intent(NewStoreAppListAdapter.this.context, MainActivity.class);
                NewStoreAppListAdapter.this.context.startActivity(intentDown);
            }

            @Override
            public void onNegative(int id, Message message, int checkedId) {

            }

        });
        if (!commonDialog.isShowing()) {
            String sureMsg = ResourceUtil2.getString(context, "dialog_sure");
            String title = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            String content;
            String back = null;//act得3：地区对话框，4：框架对话框
            if (act == 4) {
                content = ResourceUtil2.getString(context, "ranking_detail_environment_toast");
                sureMsg = ResourceUtil2.getString(context, "i_know");
                back = ResourceUtil2.getString(context, "to_look");
            } else {
                content = "";
            }
            commonDialog.show();
            commonDialog.setType(act);
            commonDialog.setDialogMessage(message);
            commonDialog.setContent(content);
            commonDialog.setDialogTitle(title);
            if (act == 4) {
                commonDialog.setButtons(true, back, sureMsg);//按钮布局
            } else {
                commonDialog.setButtons(true, sureMsg, null);//按钮布局
            }
        }
    }

    public void setAppGoodsClickListener(BannerListener.GoodsPayListener clickListener) {
        appGoodsClickListener = clickListener;
    }

    public void setThirdLinkCallback(ThirdLinkCallback thirdLinkCallback) {
        this.thirdLinkCallback = thirdLinkCallback;
    }

    /**
     * 根据数据跳转详情页
     * @param appInfo
     */
    public void enterDetail(GaltenorAppInfo appInfo) {
        // The exposure is always reported, but only the sources "fromCategory", "listAllPage" and
        // "mainPage" open the detail page, each with its own source argument; any other source
        // only reports.
        LogUtil.d(TAG, " onclick enterDetail:" + appInfo);
        BiUploadHelper.getInstance().reportEnterDetail(appInfo, "详情页");
        if (TextUtils.equals(source, "fromCategory")) {
            //来自于分类页的跳转
            AppDetailActivity.start(context, appInfo.getAppPackageName(), source, "ranking_list");
        } else if ("listAllPage".equals(source)) {
            //来自于全部榜单
            AppDetailActivity.start(context, appInfo.getAppPackageName(), "mainPage", "ranking_list", pageTag);
        } else if (TextUtils.equals(source, "mainPage")) {
            //来自于首页
            AppDetailActivity.start(context, appInfo.getAppPackageName(), "other", "ranking_list");
        }
    }

    /**
     * A market strategy of 1 maps to market type 2; every other value maps to 0.
     */
    private int getMarketType(GaltenorAppInfo appInfo) {
        if (appInfo.market_strategy == 1) {
            return 2;
        }
        return 0;
    }

    /**
     * The progress layout of a row: name, downloaded over total size, and a speed or paused label,
     * with a bar on a 0 to 100 scale.
     */
    public class ItemHolder {
        final View contentView;
        final TextView nameText;
        private TextView sizeText;
        private TextView stateText;
        final DownProgress progress;

        public ItemHolder(View loadMoreView) {
            contentView = ViewUtils.findView("new_store_ranking_item_content2", loadMoreView);
            nameText = (TextView) ViewUtils.findView("tv_name", contentView);
            sizeText = (TextView) ViewUtils.findView("tv_size", contentView);
            stateText = (TextView) ViewUtils.findView("tv_state", contentView);
            progress = (DownProgress) ViewUtils.findView("downPrg", contentView);
        }

        public void setData(GaltenorAppInfo appInfo) {
            ViewUtils.setText(nameText, appInfo.getAppName(), "");
            updateProgress(appInfo);
        }

        /**
         * Status 2 returns the download speed, status 4 the paused label, and every other status
         * an empty string.
         */
        public String getStateText(GaltenorAppInfo appInfo) {
            String ret = "";
            int state = appInfo.getDownloadStatus();
            switch (state){
                case 2:{
                    long now  = System.currentTimeMillis();
                    if (appInfo.downLoadInfo == null) {
                        appInfo.downLoadInfo = new GaltenorAppInfo.DownloadInfo();
                    }
                    // The speed is measured at most once per second and the last value is shown in
                    // between. Example: last sample at 10,000 ms with 2,000,000 bytes, now 11,500
                    // ms with 3,500,000 bytes gives sum 1,500 and speed 1,500,000 × 1000 / 1500 =
                    // 1,000,000 per second.
                    long sum = now - appInfo.downLoadInfo.lastTime;
                    // 每隔至少一秒重新计算一次下载速度
                    if (sum >= 1000L) {
                        // A position that went backwards, as after a restart, resets the baseline;
                        // a zero baseline only records the new sample and leaves the speed
                        // unchanged.
                        if (appInfo.downLoadInfo.lastPosition > appInfo.currnetPos) {
                            appInfo.downLoadInfo.lastPosition = 0L;
                        }
                        if (appInfo.downLoadInfo.lastPosition != 0L) {
                            appInfo.downLoadInfo.speed = (appInfo.currnetPos - appInfo.downLoadInfo.lastPosition) * 1000L / sum;
                        }
                        appInfo.downLoadInfo.lastTime = now;
                        appInfo.downLoadInfo.lastPosition = appInfo.currnetPos;
                    }
                    String speedText = FileSizeUtil.formatSizeInEnglish(context, appInfo.downLoadInfo.speed) + "/s";
                    ret = speedText;
                    break;
                }
                case 4:{
                    ret = ResourceHelper.getString(context, "state_pause1");
                    break;
                }
            }
            return ret;
        }

        public void updateProgress(GaltenorAppInfo appInfo) {
            // The size is divided by 100 before it is multiplied, so the result is rounded down:
            // size 1,050 at 50 percent gives 10 × 50 = 500. The current position replaces it when
            // larger, so the text never shows less than what was actually written.
            long downloadSize = appInfo.getAppSize() / 100 * appInfo.getDownloadProgress();
            if (downloadSize < appInfo.currnetPos) {
                downloadSize = appInfo.currnetPos;
            }
            String downloadSizeText = FileSizeUtil.formatSizeInEnglish(context, downloadSize);
            String totalSizeText = FileSizeUtil.formatSizeInEnglish(context, appInfo.getAppSize());
            ViewUtils.setText(sizeText, downloadSizeText + "/" + totalSizeText, "");
            ViewUtils.setText(stateText, getStateText(appInfo), "");
            LogUtil.d(TAG, "rankingItem:" + appInfo);
            int progressMax = 100;
            progress.setProgress(progressMax, appInfo.getDownloadProgress());
        }
    }

    /**
     * The ranking layout of a row: name, description, and either up to five star icons with a
     * score or a row of tags.
     */
    public class RankingHolder {
        final View contentView;
        final TextView nameText;
        final TextView descText;
        final TextView starsText;

        final ImageView[] stars = new ImageView[5];
        final WarpLinearLayout tagsLayout;

        final View starsContainer;

        /**
         * The star views are looked up as "iv_star0" to "iv_star4" inside the ranking layout.
         */
        public RankingHolder(View loadMoreView) {
            contentView = ViewUtils.findView("new_store_ranking_item_content1", loadMoreView);
            nameText = (TextView) ViewUtils.findView("tv_name", contentView);
            descText = (TextView) ViewUtils.findView("tv_desc", contentView);
            starsText = (TextView) ViewUtils.findView("tv_stars", contentView);
            tagsLayout = (WarpLinearLayout) ViewUtils.findView("feature_tags", contentView);
            starsContainer = ViewUtils.findView("stars_container", contentView);
            for (int i = 0; i < 5; i++) {
                stars[i] = (ImageView) ViewUtils.findView("iv_star" + i, contentView);
            }
        }

        public void setData(final GaltenorAppInfo appInfo) {
            ViewUtils.setText(nameText, appInfo.getAppName(), "");
            // split drops trailing empty parts, so a value such as ",," splits into zero parts and
            // counts as having no tags, just like an empty string.
            boolean showTags = (!StringUtils.isEmpty(appInfo.featureTags) && appInfo.featureTags.split(",").length > 0 && AbTestConfig.isFeatureTagsEnabled()) ||
                    (!StringUtils.isEmpty(appInfo.matchPkgName) && appInfo.matchPkgName.split(",").length > 0 && AbTestConfig.isSimilarTagsEnabled());
            if (showTags) {
                tagsLayout.setVisibility(View.VISIBLE);
                starsContainer.setVisibility(View.GONE);
                String[] tags;
                // Feature tags take priority when the switch is on and tags exist. Otherwise
                // similar-package names are used, each with the "类似" prefix.
                if (AbTestConfig.isFeatureTagsEnabled() && !StringUtils.isEmpty(appInfo.featureTags) && appInfo.featureTags.split(",").length > 0) {
                    tags = appInfo.featureTags.split(",");
                } else {
                    tags = appInfo.matchPkgName.split(",");
                    for (int i = 0; i < tags.length; i++) {
                        tags[i] = "类似" + tags[i];
                    }
                }
                // Rows are recycled, so the tags of the previous app are removed before the new
                // ones are added.
                tagsLayout.removeAllViews();
                if (tags != null) {
                    for (String feature : tags) {
                        TextView textView = (TextView) LayoutInflater.from(tagsLayout.getContext()).inflate(R.layout.tag_green_bg, tagsLayout, false);
                        textView.setText(feature);
                        tagsLayout.addView(textView);
                    }
                }
                // Only the first tag is marked selected and drawn in the main colour.
                if (tagsLayout.getChildCount() > 0) {
                    TextView textView = (TextView) tagsLayout.getChildAt(0);
                    textView.setSelected(true);
                    textView.setTextColor(ContextCompat.getColor(tagsLayout.getContext(), R.color.new_main_color));
                }
                // The number of lines is known only after layout, so the check is posted; when the
                // tags wrap to more than one line the description is hidden.
                tagsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tagsLayout.getLineCount() > 1) {
                            descText.setVisibility(View.GONE);
                        } else {
                            descText.setVisibility(View.VISIBLE);
                            ViewUtils.setText(descText, appInfo.getDesc(), "");
                        }
                    }
                });
            } else {
                tagsLayout.setVisibility(View.GONE);
                starsContainer.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                ViewUtils.setText(descText, appInfo.getDesc(), "");
                ViewUtils.setText(starsText, String.format("%.1f", appInfo.getStar()), "");
                // The score is halved onto five icons, and each icon uses up one point: 6.6
                // becomes 3.3, giving three full icons, one half icon for the 0.3 left, and one
                // empty icon. A remainder of 0.5 or more counts as a full icon, so 7.0 gives four
                // full icons.
                double star = appInfo.getStar() / 2.0;
                for (int i = 0; i < 5; i++) {
                    if (star >= 0.5) {
                        stars[i].setVisibility(View.VISIBLE);
                        stars[i].setImageResource(ResourceUtil2.getDrawableId(context, "new_store_star"));
                    } else if (star > 0.0) {
                        stars[i].setVisibility(View.VISIBLE);
                        stars[i].setImageResource(ResourceUtil2.getDrawableId(context, "new_store_star_half"));
                    } else {
                        if (stars[i] != null) {
                            stars[i].setImageResource(ResourceUtil2.getDrawableId(context, "new_store_no_star"));
                        }
                    }
                    star = star - 1;
                }
            }
        }
    }

    /**
     * 加载更多的ViewHolder
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        private View progressBar;
        private TextView loadingText;

        public FooterHolder(View itemView) {
            super(itemView);
            progressBar = ViewUtils.findView("progressBar", itemView);
            loadingText = (TextView) ViewUtils.findView("loading_text", itemView);
        }

        /**
         * Loading shows the bar with the loading text, no-more hides the bar with its own text,
         * and every other state (idle or fail) shows the bar with the loading text. An empty
         * string from resources leaves the previous text in place.
         */
        public void bind() {
            if (footerState == FOOTER_STATE_LOAD_LOADING) {
                progressBar.setVisibility(View.VISIBLE);
                String loadingText = ResourceUtil2.getString(context, "onloading");
                if (!TextUtils.isEmpty(loadingText)) {
                    this.loadingText.setText(loadingText);
                }
            } else if (footerState == FOOTER_STATE_LOAD_NO_MORE) {
                progressBar.setVisibility(View.GONE);
                String noMoreText = ResourceUtil2.getString(context, "no_more");
                if (!TextUtils.isEmpty(noMoreText)) {
                    loadingText.setText(noMoreText);
                }
            } else {
                progressBar.setVisibility(View.VISIBLE);
                String failText = ResourceUtil2.getString(context, "onloading");
                if (!TextUtils.isEmpty(failText)) {
                    loadingText.setText(failText);
                }
            }
        }
    }

    public void setDownloadStartCallback(DownloadStartCallback<GaltenorAppInfo> downloadStartCallback) {
        this.downloadStartCallback = downloadStartCallback;
    }

    public void setDownloadDisposableCallback(DownloadDisposableCallback callback) {
        this.downloadDisposableCallback = callback;
    }

    /**
     * Empties the list before a refresh; the footer row stays.
     */
    public void clear() {
        // The list stays non-null, so after clearing the count is 1 and only the footer row is
        // drawn.
        if (appInfos != null) {
            appInfos.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Runs a checked download request through the download gates (third-party link, subscribe,
     * purchase) and starts the download; the start callback then updates the row.
     */
    private void startDownload(DownloadManager2 request) {
        // The gates are nested so BuyInterceptor runs first and wraps SubscribeInterceptor, which
        // wraps ThirdPartyInterceptor, which wraps the install step. The install step calls
        // AppController.prepareDownload with the request's source and then the start callback, if
        // one was set.
        final GaltenorAppInfo info = request.getAppInfo();
        Runnable install = new Runnable() {
            @Override
            public void run() {
                AppController.prepareDownload(request.getContext(), info, request.getFrom(), 0);
                if (request.getStartCallback() != null) {
                    request.getStartCallback().onDownloadStart(info);
                }
            }
        };
        ThirdPartyInterceptor task = new ThirdPartyInterceptor(request.getContext(), info, install);
        SubscribeInterceptor task1 = new SubscribeInterceptor(request.getContext(), info, task);
        new BuyInterceptor(request.getContext(), appGoodsClickListener, info, task1).run();
    }

    /**
     * Replays a row button tap that was held back for permissions. It finds the first row whose
     * package matches pendingPkg, clears pendingPkg, rebuilds the button result and click event
     * just as a bind does, and runs onSwitchClick with that row's index. If the package is no
     * longer in the list, pendingPkg is kept.
     */
    public void performItemClick() {
        if (!TextUtils.isEmpty(pendingPkg)) {
            // the last position is the footer, not a data item
            int itemCount = getItemCount() - 1;
            for (int i = 0; i < itemCount; i++) {
                GaltenorAppInfo appInfo = getItem(i);
                if (appInfo != null) {
                    String pkg = appInfo.getAppPackageName();
                    if (TextUtils.equals(pkg, pendingPkg)) {
                        pendingPkg = null;
                        Log.d(TAG, "performItemClick: appInfo::" + appInfo);
                        AppButtonDisplayResult result = RankingItem.getStateNameResult(context, appInfo);
                        final BiEventAppButtonClick clickBi = BiUploadHelper.createButtonClick(appInfo, appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
                        final boolean hasThird = result.hasThird;
                        onSwitchClick(appInfo, hasThird, clickBi, result, i);
                        return;
                    }
                }
            }
        }
    }
}
