/*
 * Shows a ranked list of games in a RecyclerView and drives what happens when each row is tapped.
 * ListAdapter diffs each submitted list, and submitList appends an empty item that is bound as a
 * loading or no-more footer. Each game row is bound either to a detail layout (stars, tags,
 * description) or to a progress layout (bytes, speed, bar), depending on download status and
 * buttonStatus. Clicks on the row button go to handleButtonClick, which chooses by status: launch,
 * pause, resume, update, start a download through DownloadManager2 and AppController, show a
 * dialog, or open the detail page. The adapter keeps shared state for this: the submitted list, a
 * package parked while permissions are requested and replayed by performPendingClick, the footer's
 * loading flag, and the fromPage that openAppDetail can rewrite.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.download.DownloadCallback;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.DownloadManager;
import com.galtenor.kxqp.gs.download.DownloadManager2;
import com.galtenor.kxqp.gs.download.DownloadStartCallback;
import com.galtenor.kxqp.gs.download.DownloadStateListener;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.multi.down.ViewVisibilityUtil;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.newappstore.ui.NewStoreAppListActivity;
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.vip.UnlimitedCountPrivilege;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil.PermissionCallback;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.InfoRepository;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.detail.WarpLinearLayout;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 游戏列表adapter
 */
public class RankingRecyclerAdapter extends ListAdapter<GaltenorAppInfo, RecyclerView.ViewHolder> {
    /**
     * Host context for resources, dialogs, broadcasts and activity starts; several paths cast it
     * to Activity or test it against activity classes before acting.
     */
    protected Context context;
    /**
     * Receives the share, shareApp, toggleDownload and isReportEnabled calls made by the share
     * listener and handleButtonClick.
     */
    protected GameIconLoader actionHandler;
    /**
     * Drawable id looked up by name in the constructor and used as both placeholder and fallback
     * when a row has no http icon path.
     */
    protected int defaultIconId;
    /**
     * Passed to every bindTrackerViewAppInfo call so exposure tracking knows the list layout.
     */
    protected boolean gridMode;
    /**
     * Read only when the footer is bound; markLoading and markLoadingDone flip it without
     * notifying, so the footer shows a change the next time it is rebound.
     */
    public boolean isLoading; //正在加载中
    /**
     * Handed to the view tracker binding for each row; it is whatever the caller passed to
     * setDisposable.
     */
    protected io.reactivex.disposables.CompositeDisposable disposable;
    /**
     * handleButtonClick calls this with no null check when permissions are missing, so it has to
     * be set before any row button can be pressed in that state.
     */
    private PermissionCallback permissionCallback;
    /**
     * Replaced on every share click, and kept so shareListener can dismiss the dialog that opened
     * it.
     */
    private ShareDialog shareDialog;
    private boolean showShare = true;
    public boolean showEntryIcon = true;
    private boolean showRankNumber = true;//是否显示排行
    private boolean hideSize = false;//是否隐藏游戏大小

    private boolean hideHeaderDivider = false;//第一行item隐藏分割线
    private ViewTrackerRxBus viewTracker;
    private boolean showPlayCount;
    /**
     * Passed to the download builder and the detail page; openAppDetail may rewrite it once, and
     * the rewrite then holds for every later row and download.
     */
    private String fromPage;
    private boolean isSecondPage;
    /**
     * Only the value "10" matters here: getDetailSource maps it to source 4 when the item is not a
     * market item.
     */
    private String rankType;

    /**
     * Supplies firstPage and secondArea for broadcasts, reporting and the download request, so it
     * must be non-null before rows are clicked.
     */
    private PageDes pageDes;

    /**
     * Package name parked while permissions are requested or a subscribe dialog is shown;
     * performPendingClick finds the row by this name, clears it and replays the click.
     */
    private String pendingPackage;//存储待执行的下载的包名

    /**
     * Maps the share dialog's platform code (2, 4, 8, 16, 32, 64) to a SocializeMedia target. Each
     * branch except 64 first checks that the client package is installed and shows a not-installed
     * toast otherwise. The user action 101 is uploaded only when a share was actually started.
     */
    private ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {
        @Override
        public void onShare(int platform, String content) {
            if (shareDialog != null) {
                shareDialog.dismissDialog();
            }
            // Stays 0 when the client app is missing or the platform code is unknown, which
            // suppresses the upload at the end.
            int shareType = 0;
            switch (platform) {
                case 2:
                    if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                        shareType = 1;
                        actionHandler.share(content, context, SocializeMedia.WEIXIN_MONMENT);
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 4:
                    if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                        actionHandler.share(content, context, SocializeMedia.WEIXIN);
                        shareType = 2;
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 8:
                    // Either of the two packages counts as having the client installed for this
                    // target.
                    if (GSUtil.isAppInstalled(context, "com.tencent.mobileqq")
                            || GSUtil.isAppInstalled(context, "com.tencent.tim")) {
                        shareType = 3;
                        actionHandler.share(content, context, SocializeMedia.QZONE);
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                    }
                    break;
                case 16:
                    if (GSUtil.isAppInstalled(context, "com.tencent.mobileqq")
                            || GSUtil.isAppInstalled(context, "com.tencent.tim")) {
                        actionHandler.share(content, context, SocializeMedia.QQ);
                        shareType = 4;
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                    }
                    break;
                case 32:
                    if (GSUtil.isAppInstalled(context, "com.sina.weibo")) {
                        shareType = 5;
                        actionHandler.share(content, context, SocializeMedia.SINA);
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wb"));
                    }
                    break;
                // Code 64 is the system-wide share target, so it needs no installed-client check.
                case 64:
                    shareType = 6;
                    actionHandler.share(content, context, SocializeMedia.MORESHARE);
                    break;
            }
            if (shareType != 0) {
                StatisticsGS.getInstance().uploadUserAction(context, 101);
            }
        }
    };

    /**
     * The DiffUtil callback decides which rows ListAdapter rebinds when a new list is submitted,
     * so any field that affects what a row shows has to be in isSameContent.
     */
    public RankingRecyclerAdapter(Context context, String fromPage, GameIconLoader actionHandler, PageDes pageDes) {
        super(new DiffUtil.ItemCallback<GaltenorAppInfo>() {
            @Override
            public boolean areItemsTheSame(@NonNull GaltenorAppInfo oldItem, @NonNull GaltenorAppInfo newItem) {
                return isSameItem(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull GaltenorAppInfo oldItem, @NonNull GaltenorAppInfo newItem) {
                return isSameContent(oldItem, newItem);
            }

            private boolean isSameItem(GaltenorAppInfo oldItem, GaltenorAppInfo newItem) {
                // A null package on the old item never matches, so such items are treated as
                // removed and inserted on every diff instead of being rebound in place.
                if (oldItem.getAppPackageName() == null) return false;
                return oldItem.getAppPackageName().equals(newItem.getAppPackageName());
            }

            // DiffUtil only calls this after isSameItem returned true, so the old package name is
            // non-null here. Every listed field has to be equal for the row to be skipped; a
            // single changed progress value or timestamp makes it rebind.
            private boolean isSameContent(GaltenorAppInfo oldItem, GaltenorAppInfo newItem) {
                boolean samePkg = oldItem.getAppPackageName().equals(newItem.getAppPackageName());
                boolean sameDownState = oldItem.downloadStatus == newItem.downloadStatus;
                boolean sameDownProgress = oldItem.downloadProress == newItem.downloadProress;
                boolean sameGameType = oldItem.gameType.equals(newItem.gameType);
                // A null obb on either side counts as different, so items without a main or patch
                // obb report changed contents on every diff and are always rebound.
                boolean sameMainObb = oldItem.mainObb != null && newItem.mainObb != null && oldItem.mainObb.equals(newItem.mainObb);
                boolean samePatchObb = oldItem.patchObb != null && newItem.patchObb != null && oldItem.patchObb.equals(newItem.patchObb);
                boolean samePostion = oldItem.position == newItem.position;
                boolean sameBuy = oldItem.isBuy == newItem.isBuy;
                boolean sameSubscribeState = oldItem.subscribeState == newItem.subscribeState;
                boolean sameOnline = oldItem.getOnline() == newItem.getOnline();
                // Despite their names these two flags are true when the timestamps are equal,
                // which is what the AND below needs.
                boolean lastDownloadTimeChanged = oldItem.lastDownloadTime == newItem.lastDownloadTime;
                boolean lastPauseTimeChanged = oldItem.lastPauseTime == newItem.lastPauseTime;
                boolean sameButtonStatus = oldItem.buttonStatus == newItem.buttonStatus;
                // An empty or null old buttonText counts as different, so such rows are always
                // rebound.
                boolean sameButtonText = StringUtils.isEmpty(oldItem.buttonText) ? false : oldItem.buttonText.equals(newItem.buttonText);
                return samePkg
                        && sameGameType
                        && sameDownProgress
                        && sameDownState
                        && sameMainObb
                        && samePatchObb
                        && samePostion
                        && sameBuy
                        && sameSubscribeState
                        && sameOnline
                        && lastDownloadTimeChanged
                        && lastPauseTimeChanged
                        && sameButtonStatus
                        && sameButtonText;
            }
        });
        this.context = context;
        this.actionHandler = actionHandler;
        this.fromPage = fromPage;
        // Looked up by name rather than by R constant, so the drawable has to exist under this
        // exact name or the placeholder is missing.
        defaultIconId = ResourceHelper.getIdOfDrawable(context, "default_icon_v1");
        this.pageDes = pageDes;
    }

    //为RecyclerView设置ViewTracker
    public void setViewTracker(ViewTrackerRxBus viewTracker) {
        this.viewTracker = viewTracker;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    /**
     * 记录上一层的disposable
     */
    public void setDisposable(io.reactivex.disposables.CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    private LoadingDialog loadingDialog;

    /**
     * The dialog is created once with the first context passed and reused afterwards. It is shown
     * only when it is not already up and the activity is not finishing, so repeated calls do not
     * stack dialogs.
     */
    public void showLoadingDialog(String message, Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (this.context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.showWithMessage(message);
            }
        }
    }

    /**
     * Does nothing when the context is not an Activity, the dialog was never created, or the
     * activity is finishing.
     */
    public void dismissLoadingDialog(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("RankingRecyclerAdapter", String.format("RankingRecyclerAdapter/onCreateViewHolder:thread(%s) viewType(%s)",
                Thread.currentThread().getName(), viewType));
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(parent.getContext()).inflate(ResourceHelper.getLayoutId(context, "ranking_list_view_item"), parent, false);
                viewHolder = new ItemViewHolder(v);
                break;
            case 1:
                View loadIndicate = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil2.getLayoutId(context, "search_footer"),
                        parent, false);
                viewHolder = new FooterHolder(loadIndicate);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d("RankingRecyclerAdapter", String.format("RankingRecyclerAdapter/onBindViewHolder:thread(%s) position(%s)",
                Thread.currentThread().getName(), position));
        // The last position is always treated as the footer. With 21 items, positions 0–19 bind
        // game rows and position 20 binds the footer; holders of the wrong class are skipped.
        if (position < getItemCount() - 1) {
            GaltenorAppInfo rankingItem = getItem(position);
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.bind(rankingItem, position);
            }
        } else {
            if (holder instanceof FooterHolder) {
                FooterHolder footerHolder = (FooterHolder) holder;
                footerHolder.bindFooter(isLoading);
            }
        }
    }

    public GaltenorAppInfo getItemAt(int position) {
        return getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The same split as in onBindViewHolder: only the last position is the footer, so a
        // one-item list shows only the footer.
        if (position < getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    /**
     * The adapter always shows one footer row at the end of the list. It is an empty
     * GaltenorAppInfo appended to the submitted list itself, so the list passed in must be
     * mutable. A null list is passed through with no footer.
     */
    @Override
    public void submitList(List<GaltenorAppInfo> list) {
        //末尾添加空item作为footer
        if (list == null) {
            appList = list;
            super.submitList(list);
        } else {
            if (list.size() > 0) {
                // The footer is added only when the last item has a non-empty package name, so
                // submitting a list that already ends with the footer does not add a second one.
                // An empty list gets no footer.
                if (!StringUtils.isEmpty(list.get(list.size() - 1).appPackageName)) {
                    list.add(new GaltenorAppInfo());
                }
            }
            // The same list object, footer included, is kept so firstDownloadStartCallback can
            // update entries in place.
            appList = list;
            super.submitList(list);
        }

    }

    /**
     * The list last passed to submitList, footer included; firstDownloadStartCallback edits its
     * items directly.
     */
    private List<GaltenorAppInfo> appList;
    public interface ThirdLinkCallback {
        public void onLinksLoaded(List<ThirdLink> links);
    }

    /**
     * Passed to each DownloadManager2 request as its state listener; it is null until
     * setDownloadManager is called.
     */
    private DownloadStateListener downloadManager;

    public void setDownloadManager(DownloadStateListener downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Includes the footer item, so callers that loop over getItemCount also visit the trailing
     * empty entry.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * The progress half of a game row, shown while a download is running or paused and
     * buttonStatus allows downloading; it shares the root view with DetailItemHolder.
     */
    public class RankingItemHolder {
        final View contentView;
        final TextView nameText;
        private TextView sizeText;
        private TextView stateText;
        final DownProgress progress;
        public ImageView downloadButton;

        public RankingItemHolder(View rootView, ImageView downloadButton) {
            contentView = ViewUtils.findView("ranking_item_content2", rootView);
            nameText = ViewUtils.findView("tv_name", contentView);
            sizeText = ViewUtils.findView("tv_size", contentView);
            stateText = ViewUtils.findView("tv_state", contentView);
            progress = ViewUtils.findView("downPrg", contentView);
            // The fast-download button is shared with ItemViewHolder, which also changes its
            // visibility.
            this.downloadButton = downloadButton;
            // The fast-download button is wired once per holder and not per bind. It always opens
            // the VIP page (fast download is a VIP perk) with the adapter's context.
            this.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VipUtil.openGameMallVip(context);
                }
            });
        }

        /**
         * Sets the name and progress, then lets ViewVisibilityUtil decide, per package, whether
         * the fast-download button stays visible.
         */
        public void bind(GaltenorAppInfo rankingItem) {
            ViewUtils.setText(nameText, rankingItem.getAppName(), "");
            updateProgress(rankingItem);
            ViewVisibilityUtil.hide(context, downloadButton, rankingItem.getAppPackageName());
        }

        /**
         * Status 4 gives the paused label and status 2 the current speed with "/s" appended; any
         * other status, or status 2 without downLoadInfo, gives an empty string.
         */
        public String getStatusText(GaltenorAppInfo rankingItem) {
            String stateText = "";
            switch (rankingItem.getDownloadStatus()) {
                case 4:
                    stateText = ResourceHelper.getString(context, "state_pause1");
                    break;
                case 2:
                    if (rankingItem.downLoadInfo != null)
                        stateText = FileSizeUtil.formatSizeInEnglish(context, rankingItem.downLoadInfo.speed) + "/s";
                    break;
            }
            return stateText;
        }

        /**
         * Downloaded bytes are estimated as size / 100 × percent, with the integer division done
         * first. For a size of 1,050 and 50% this gives 10 × 50 = 500, not 525.
         */
        public void updateProgress(GaltenorAppInfo rankingItem) {
            long downPos = rankingItem.getAppSize() / 100
                    * rankingItem.getDownloadProgress();
            // The recorded byte position is used when it is ahead of the estimate, so the figure
            // shown never falls below what was already recorded.
            downPos = downPos < rankingItem.currnetPos ? rankingItem.currnetPos : downPos;
            final String downloadStr = FileSizeUtil.formatSizeInEnglish(context, downPos);
            final String totalStr = FileSizeUtil.formatSizeInEnglish(context, rankingItem.getAppSize());
            ViewUtils.setText(sizeText, downloadStr + "/" + totalStr, "");
            ViewUtils.setText(stateText, getStatusText(rankingItem), "");
            LogUtil.d("RankingRecyclerAdapter", "rankingItem:" + rankingItem);
            final int progressInt = rankingItem.getDownloadProgress();
            // The bar always has a maximum of 100, matching the percent value from
            // getDownloadProgress.
            progress.setProgress(100, progressInt);
            // apkFrom 2 hides the size but keeps its space (INVISIBLE); hideSize is checked after
            // it and removes the view entirely (GONE).
            if (rankingItem.apkFrom == 2) {
                sizeText.setVisibility(View.INVISIBLE);
            } else {
                sizeText.setVisibility(View.VISIBLE);
            }
            if (hideSize) {
                sizeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the trailing footer item; the text strings are looked up by name on every bind.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        private View progressBar;
        private TextView loadingText;

        public FooterHolder(View itemView) {
            super(itemView);
            progressBar = ViewUtils.findView("progressBar", itemView);
            loadingText = ViewUtils.findView("loading_text", itemView);
        }

        public void bindFooter(boolean isLoading) {
            // When the footer is the only item, nothing is shown, so an empty list does not
            // display loading or no-more text.
            if (getItemCount() == 1) {//仅有footer item, 隐藏读取中
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
            } else if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
                String text = ResourceUtil2.getString(context, "onloading");
                if (!TextUtils.isEmpty(text)) {
                    loadingText.setText(text);
                    loadingText.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                String text = ResourceUtil2.getString(context, "no_more");
                if (!TextUtils.isEmpty(text)) {
                    loadingText.setText(text);
                    loadingText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds one game row. It looks up every view once and builds both sub-holders from the same
     * root, so bind only toggles which half is visible.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View contentView;
        public TextView rankText;
        public ImageView iconView;
        public ImageView friendIconView;
        public ViewGroup downloadLayout;
        public TextView switchButton;
        public View shareButton;
        public DetailItemHolder detailHolder;
        public RankingItemHolder rankingHolder;
        public ImageView fastDownloadButton;
        public TextView downloadStatusText;
        public View headerDivider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentView = ViewUtils.findView("contentView", itemView);
            rankText = ViewUtils.findView("ranking", itemView);
            iconView = ViewUtils.findView("iv_icon", itemView);
            friendIconView = ViewUtils.findView("iv_icon_friend_ship", itemView);
            downloadLayout = ViewUtils.findView("layout_download", itemView);
            switchButton = ViewUtils.findView("bt_switch", itemView);
            shareButton = ViewUtils.findView("btn_share", itemView);
            fastDownloadButton = ViewUtils.findView("btn_fast_download", itemView);
            downloadStatusText = ViewUtils.findView("tv_download_status", itemView);
            headerDivider = ViewUtils.findView("list_header_divider", itemView);

            detailHolder = new DetailItemHolder(rootView);
            // RankingItemHolder gets the fast-download button and wires its click in its
            // constructor, once per holder.
            rankingHolder = new RankingItemHolder(rootView, fastDownloadButton);
        }

        //适用于列表的单个item的展示
        public void bind(GaltenorAppInfo rankingItem, int position) {
            //设置位置等信息
            rankingItem.exchangePageDes(pageDes, position);
            // Called after exchangePageDes so the exposure data attached to the row already
            // carries this position.
            BiUploadHelper.getInstance().bindTrackerViewAppInfo(rootView, true, gridMode, viewTracker, disposable, rankingItem, 0, null);

            // Market items (strategy 1, show 1 or 3, with a gif url) load the gif as the icon
            // without rounding or placeholder; show 3 also shows the friend badge.
            if (rankingItem.market_strategy == 1 && (rankingItem.market_show == 1
                    || rankingItem.market_show == 3) && !StringUtils.isEmpty(rankingItem.gif_image_url)) {//市场推广
                if (rankingItem.gif_image_url.toLowerCase().startsWith("http")) {
                    com.mibelor.glide.ImageLoader.with(context)
                            .load(rankingItem.gif_image_url)
                            .into(iconView);
                }
                if (rankingItem.market_show == 3) {
                    friendIconView.setVisibility(View.VISIBLE);
                } else {
                    friendIconView.setVisibility(View.GONE);
                }
            } else {
                // Market show 2 shows the friend badge but keeps the normal icon path below.
                if (rankingItem.market_strategy == 1 && rankingItem.market_show == 2) {
                    friendIconView.setVisibility(View.VISIBLE);
                } else {
                    friendIconView.setVisibility(View.GONE);
                }
                // Only paths starting with "http" (any case) are loaded with rounded corners;
                // anything else, including null, loads the default icon.
                if (rankingItem.getIconPath() != null && rankingItem.getIconPath().toLowerCase().startsWith("http")) {
                    com.mibelor.glide.ImageLoader.with(context)
                            .load(rankingItem.getIconPath())
                            .roundedCorners(12)
                            .placeholderAndError(defaultIconId)
                            .into(iconView);
                } else {
                    com.mibelor.glide.ImageLoader.with(context).load(defaultIconId).into(iconView);
                }
            }
            // The first three rows (positions 0–2) get the first colour and all other rows the
            // second.
            if (position < 3) {
                ViewUtils.setTextColor(rankText, -54970, "");
            } else {
                ViewUtils.setTextColor(rankText, -14535353, "");

            }
            //0~3位数范围设置不同字体大小
            if (position < 9) {
                // Position is zero-based while the number shown is position + 1, so position < 9
                // covers ranks 1–9 (one digit), < 99 covers ranks 10–99, and larger ranks get the
                // smallest size.
                rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (position < 99) {
                rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
            // The shown rank is one-based.
            ViewUtils.setText(rankText, (position + 1) + "", "");
            // Subscribe items are tagged with entrance_from 2 on every bind, before any click can
            // read it.
            if (rankingItem.subscribe == 1) {
                rankingItem.entrance_from = 2;
            }
            // 根据下载状态而定显示
            final int status = rankingItem.getDownloadStatus();
            // Running (2) or paused (4) downloads show the progress half only when buttonStatus
            // allows downloading; otherwise the detail half shows, but the progress holder is
            // still bound.
            boolean isDownloadState = status == 2
                    || status == 4;
            if (isDownloadState) {
                if (DownloadManager.getInstance().canDownload(rankingItem.buttonStatus)) {
                    rankingHolder.contentView.setVisibility(View.VISIBLE);
                    detailHolder.contentView.setVisibility(View.GONE);
                } else {
                    rankingHolder.contentView.setVisibility(View.GONE);
                    detailHolder.contentView.setVisibility(View.VISIBLE);
                }
                rankingHolder.bind(rankingItem);
            } else {
                detailHolder.contentView.setVisibility(View.VISIBLE);
                rankingHolder.contentView.setVisibility(View.GONE);
                // Outside these two states the fast-download button is made INVISIBLE, so it keeps
                // its space in the layout.
                fastDownloadButton.setVisibility(View.INVISIBLE);
                detailHolder.bind(rankingItem);
            }

            // Built from the item's own page fields; handleButtonClick may replace it with one
            // built from pageDes.
            BiEventAppButtonClick details = BiUploadHelper.createButtonClickEvent(rankingItem, rankingItem.fromPageAreaPosition, rankingItem.fromPage, rankingItem.fromPageArea);

            // Supplies the button text plus the hasThird and hasImported flags that the click
            // handler uses later.
            AppButtonDisplayResult appButtonDisplayResult = RankingItem.getStateNameResult(context, rankingItem);
            LogUtil.d("RankingRecyclerAdapter", "RankingViewHolder/setData appButtonDisplayResult:" + appButtonDisplayResult);

            LogUtil.d("RankingRecyclerAdapter", String.format("RankingViewHolder/setData:thread(%s) pkg(%s) buttonText(%s) downloadState(%s)",
                    Thread.currentThread().getName(), rankingItem.getAppPackageName(), appButtonDisplayResult.text, rankingItem.getDownloadStatus()));
            downloadLayout.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            ViewUtils.setText(switchButton, appButtonDisplayResult.text, "");
            // Visibility is set here first, and updateStatusText may then hide the text again
            // depending on status.
            if (DownloadManager.getInstance().canDownload(rankingItem.buttonStatus) && !VivoChannelHelper.isControl2(context)) {
                downloadStatusText.setVisibility(View.VISIBLE);
            } else {
                downloadStatusText.setVisibility(View.INVISIBLE);
            }
            updateStatusText(rankingItem, downloadStatusText);

            shareButton.setVisibility(showShare ? View.VISIBLE : View.GONE);

            rankText.setVisibility(showRankNumber ? View.VISIBLE : View.GONE);
            //设置监听
            shareButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    StatisticsGS.getInstance().uploadUserAction(context, 100, 2, rankingItem.getAppPackageName());
                    shareDialog = new ShareDialog(context, rankingItem.getAppPackageName(), rankingItem.getAppName());
                    shareDialog.setShareListener(shareListener);

                    shareDialog.init();
                    shareDialog.showDialog();
                }
            });
            shareButton.setVisibility(View.GONE);
            // The subscribe block below sets switchButton's background and text colour in every
            // branch, so from this block only downloadStatusText's colour is kept.
            if (ThemeColors.isNewStore(context)) {
                if (AbTestConfig.isNewButtonStyle(context)) {
                    ThemeColors.setBackground(switchButton, ResourceUtil2.getDrawable(context, "bg_btn_to_download_new_store"));
                    switchButton.setTextColor(context.getResources().getColor(R.color.dracula_preview_bottom_toolbar_back_text));
                } else {
                    ThemeColors.setBackground(switchButton, ResourceUtil2.getDrawable(context, "ranking_bt_switch_bg_new_store"));
                    switchButton.setTextColor(ThemeColors.mainColor);
                }
                downloadStatusText.setTextColor(ThemeColors.mainColor);
            }
            // Subscribe items not yet subscribed (state 0) get the normal download style; any
            // other subscribe state gets the subscribed background with white text.
            if (rankingItem.subscribe == 1) {
                if (rankingItem.getSubscribeState() == 0) {
                    if (AbTestConfig.isNewButtonStyle(context)) {
                        ThemeColors.setBackground(switchButton, ResourceUtil2.getDrawable(context, "bg_btn_to_download_new_store"));
                        switchButton.setTextColor(context.getResources().getColor(R.color.dracula_preview_bottom_toolbar_back_text));
                    } else {
                        ThemeColors.setBackground(switchButton, ResourceUtil2.getDrawable(context, "ranking_bt_switch_bg_new_store"));
                        switchButton.setTextColor(ThemeColors.mainColor);
                    }
                } else {
                    ThemeColors.setBackground(switchButton, ResourceUtil2.getDrawable(context, "ranking_bt_subscribed_bg"));
                    switchButton.setTextColor(ResourceUtil2.getColor(context, "white_view"));
                }
            } else {
                if (AbTestConfig.isNewButtonStyle(context)) {
                    ThemeColors.setBackground(switchButton, ResourceUtil2.getDrawable(context, "bg_btn_to_download_new_store"));
                    switchButton.setTextColor(context.getResources().getColor(R.color.dracula_preview_bottom_toolbar_back_text));
                } else {
                    ThemeColors.setBackground(switchButton, ResourceUtil2.getDrawable(context, "ranking_bt_switch_bg_new_store"));
                    switchButton.setTextColor(ThemeColors.mainColor);
                }
            }
            // Holders are recycled, so the old listener is cleared before the new one captures
            // this bind's item, display result and position.
            switchButton.setOnClickListener(null);
            boolean hasThird = appButtonDisplayResult.hasThird;//是否存在第三方链接
            LogUtil.d("RankingRecyclerAdapter", "switchTextView/onFilterClick: 0 appinfo:" + rankingItem + " hasThird:" + hasThird);
            // The click uses the values captured at bind time; a row whose data changed without a
            // rebind acts on the older values.
            switchButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    handleButtonClick(rankingItem, hasThird, details, appButtonDisplayResult, position);
                }
            });
            contentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    openAppDetail(rankingItem);
                }
            });
            // Returning true consumes the long press, so the short-click detail opening does not
            // also fire.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemPopupMenu(v, rankingItem);
                    return true;
                }
            });
            // Reset on every bind because holders are recycled; only position 0 can hide the
            // divider, and only when hideHeaderDivider is set.
            headerDivider.setVisibility(View.VISIBLE);
            if (position == 0) {
                if (hideHeaderDivider) {
                    headerDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    private BannerListener.GoodsPayListener newStoreStyle;

    public void setNewStoreStyle(BannerListener.GoodsPayListener newStoreStyle) {
        this.newStoreStyle = newStoreStyle;
    }

    /**
     * 偏向列表样式的展示item
     */
    public class DetailItemHolder {
        final View contentView;
        final TextView nameText;
        final TextView descText;
        final TextView playCountText;
        final TextView starsText;
        final TextView cw1StarsText;
        final LinearLayout cw1StarLayout;
        final ImageView[] stars = new ImageView[5];
        final TextView sizeText;

        final LinearLayout defaultStarLayout;
        final WarpLinearLayout featureTagsLayout;

        /**
         * Star icons are found by the names iv_star0 to iv_star4 inside the detail content; the
         * play-count and tag views are looked up by R id from the whole row.
         */
        public DetailItemHolder(View rootView) {
            contentView = ViewUtils.findView("ranking_item_content1", rootView);
            nameText = ViewUtils.findView("tv_name", contentView);
            descText = ViewUtils.findView("tv_desc", contentView);
            starsText = ViewUtils.findView("tv_stars", contentView);
            sizeText = ViewUtils.findView("tv_size", contentView);
            for (int i = 0; i < 5; ++i) {
                stars[i] = ViewUtils.findView("iv_star" + i, contentView);
            }
            defaultStarLayout = rootView.findViewById(R.id.star_ll_default);
            cw1StarLayout = rootView.findViewById(R.id.star_ll_cw1);
            cw1StarsText = rootView.findViewById(R.id.tv_stars_cw1);
            playCountText = rootView.findViewById(R.id.tv_count_play);
            featureTagsLayout = rootView.findViewById(R.id.feature_tags);
        }

        public void bind(final GaltenorAppInfo rankingItem) {
            // In play-count mode the score and play count replace the default star layout; this
            // choice is made again in the tag branch below.
            if (GSUtil.isPlayCountEnabled(context) && showPlayCount) {
                defaultStarLayout.setVisibility(View.GONE);
                cw1StarLayout.setVisibility(View.VISIBLE);
                cw1StarsText.setText(rankingItem.getStar() + context.getString(R.string.rank_item_score));
                playCountText.setText(rankingItem.playCount + context.getString(R.string.rank_item_play));
            } else {
                defaultStarLayout.setVisibility(View.VISIBLE);
                cw1StarLayout.setVisibility(View.GONE);
            }
            ViewUtils.setText(nameText, rankingItem.getAppName(), "");
            // Status 1 hides the size; apkFrom 2 and hideSize then hide it whatever the status.
            if (rankingItem.downloadStatus == 1) {
                sizeText.setVisibility(View.GONE);
            } else {
                ViewUtils.setText(sizeText, FileSizeUtil.formatSizeInEnglish(context, rankingItem.getAppSize()), "");
                sizeText.setVisibility(View.VISIBLE);
            }
            if (rankingItem.apkFrom == 2) {
                sizeText.setVisibility(View.GONE);
            }

            if (hideSize) {
                sizeText.setVisibility(View.GONE);
            }

            // The tag row shows when feature tags are enabled and present, or similar-game names
            // are enabled and present. The length check matters: a string of only commas such as
            // ",," splits to zero elements and fails it.
            if ((!StringUtils.isEmpty(rankingItem.featureTags) && rankingItem.featureTags.split(",").length > 0 && AbTestConfig.isFeatureTagsEnabled())
                    || (!StringUtils.isEmpty(rankingItem.matchPkgName) && rankingItem.matchPkgName.split(",").length > 0 && AbTestConfig.isSimilarGamesEnabled())) {
                // Old tag views are removed first because the row is recycled; otherwise tags from
                // an earlier item would stay.
                featureTagsLayout.setVisibility(View.VISIBLE);
                featureTagsLayout.removeAllViews();
                defaultStarLayout.setVisibility(View.GONE);
                String[] tags;
                // Feature tags take priority when the switch is on and tags exist. Otherwise
                // similar-game names are used, each with the "类似" prefix.
                if(AbTestConfig.isFeatureTagsEnabled() && !StringUtils.isEmpty(rankingItem.featureTags) && rankingItem.featureTags.split(",").length > 0) {
                    tags = rankingItem.featureTags.split(",");
                } else {
                    tags = rankingItem.matchPkgName.split(",");
                    // Each similar-game name gets the prefix in place, so the split array is
                    // changed before views are inflated.
                    for (int i=0; i< tags.length; i++) {
                        tags[i] = "类似" + tags[i];
                    }
                }
                if(tags !=null){
                for (String tag : tags){
                    TextView tagTv = (TextView) LayoutInflater.from(featureTagsLayout.getContext()).inflate(R.layout.tag_green_bg,featureTagsLayout,false);
                    tagTv.setText(tag);
                    featureTagsLayout.addView(tagTv);
                }}
                // Only the first tag is marked selected and given the main colour.
                if (featureTagsLayout.getChildCount()>0){
                    TextView tagTv = (TextView) featureTagsLayout.getChildAt(0);
                    tagTv.setSelected(true);
                    tagTv.setTextColor(ContextCompat.getColor(featureTagsLayout.getContext(), R.color.new_main_color));
                }
                // Posting waits for layout so getLineCount reflects how the tags wrapped. More
                // than one line hides the description; one line shows it with no bottom margin.
                featureTagsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if(featureTagsLayout.getLineCount()> 1){
                            descText.setVisibility(View.GONE);
                            return;
                        }
                        descText.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) descText.getLayoutParams();
                        marginLayoutParams.bottomMargin = 0;
                        descText.setLayoutParams(marginLayoutParams);
                        ViewUtils.setText(descText, rankingItem.getDesc(), "");
                    }
                });
            } else {
                featureTagsLayout.setVisibility(View.GONE);
                // The default stars show only when the play-count layout is hidden, so the two
                // star layouts never show together.
                defaultStarLayout.setVisibility(cw1StarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) descText.getLayoutParams();
                // Restores the 4dp bottom margin that the tag branch sets to zero on a recycled
                // holder.
                marginLayoutParams.bottomMargin = DensityUtil.dip2px(descText.getContext(),4);
                descText.setLayoutParams(marginLayoutParams);
                ViewUtils.setText(descText, rankingItem.getDesc(), "");
                // The score is shown with one decimal, e.g. 6.6 as "6.6".
                ViewUtils.setText(starsText, String.format("%.1f", rankingItem.getStar()), "");

                // The score is halved onto five icons, and each icon uses up one unit. For 6.6 the
                // running value is 3.3, 2.3, 1.3, 0.3, −0.7: the first three icons get star1, the
                // fourth star2, and the fifth is hidden.
                double star = rankingItem.getStar() / 2;
                for (int i = 0; i < 5; ++i) {
                    if (star >= 0.5) {
                        stars[i].setVisibility(View.VISIBLE);
                        stars[i].setImageResource(ResourceUtil2.getDrawableId(context, "star1"));
                    } else if (star > 0) {
                        stars[i].setVisibility(View.VISIBLE);
                        stars[i].setImageResource(ResourceUtil2.getDrawableId(context, "star2"));
                    } else if (stars[i] != null) {
                        stars[i].setVisibility(View.INVISIBLE);
                    }
                    star -= 1;
                }
            }
        }
    }

    /**
     * When a download starts, every appList entry with the same package takes the new details,
     * then the whole list is redrawn. An empty or null appList skips both steps.
     */
    private DownloadStartCallback<GaltenorAppInfo> firstDownloadStartCallback = new DownloadStartCallback<GaltenorAppInfo>() {
        @Override
        public void onDownloadStart(GaltenorAppInfo exchangeAppInfo) {
            Log.d("RankingRecyclerAdapter", String.format("FirstDownloadStartCallback/change enter:appInfo(%s)", exchangeAppInfo));
            //新数据进行更新
            if (!ListUtil.isEmpty(appList)) {
                for (GaltenorAppInfo appInfo : appList) {
                    if (TextUtils.equals(exchangeAppInfo.getAppPackageName(), appInfo.getAppPackageName())) {
                        Log.d("RankingRecyclerAdapter", String.format("FirstDownloadStartCallback/change:galtenorAppInfo(%s) appInfo(%s)", appInfo, exchangeAppInfo));
                        SecondAppDetailInfo.exchangeSecondAppDetail(appInfo, exchangeAppInfo);
                    }
                }
                // A full refresh is used because the entries were changed in place, so a diff
                // against the same objects would find nothing to update.
                notifyDataSetChanged();
            }
        }
    };

    /**
     * First-level pages send a broadcast; second-level pages navigate to the game tab themselves
     * before acting.
     */
    public void operateTouristGameApp(Context context, int act, GaltenorAppInfo appInfo) {
        Log.d("RankingRecyclerAdapter", String.format("operateTouristGameApp:thread(%s) isSecond(%s)",
                Thread.currentThread().getName(), isSecondPage));
        if (!isSecondPage) {
            operateTouristGameBroadcast(context, act, appInfo);
        } else {
            operateTouristGameForeground(context, act, appInfo);
        }
    }

    /**
     * Launching (act 1) a gms app when checkGms reports a problem shows the dialog with what 4
     * instead of broadcasting. Otherwise act, page, package and path go out in the package-scoped
     * operate_tourist_game broadcast.
     */
    public void operateTouristGameBroadcast(Context context, int act, GaltenorAppInfo appInfo) {
        if (GSUtil.checkGms(this.context , false) && act == 1 && appInfo.gms) {
            Message message = new Message();
            message.what = 4;
            showRegionDialog(context, message);
            return;
        }

        Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", act);
        intent.putExtra("page", pageDes.firstPage);
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("path", appInfo.getPath());
        context.sendBroadcast(intent);
    }

    /**
     * For act 1 this switches the main screen to the game tab and starts MainActivity with launch
     * set before operating the game. Other acts skip navigation and call the two-argument overload
     * without a page.
     */
    public void operateTouristGameForeground(Context context, int act, GaltenorAppInfo appInfo) {
        if (act == 1) {
            if (GSUtil.checkGms(this.context , false) && appInfo.gms) {
                Message message = new Message();
                message.what = 4;
                showEnvironmentDialog(context, message);
                return;
            }

            //切换到游戏页
            Intent intent = new Intent(this.context.getPackageName() + ".action.switch.fragment");
            intent.putExtra("index", MainPageConfig.getGameTabIndex());
            this.context.sendBroadcast(intent);
            Intent mainIntent = new Intent(this.context, MainActivity.class);
            mainIntent.putExtra("launch", true);
            this.context.startActivity(mainIntent);
            RankingListFragment.operateTouristGame(this.context, act, pageDes.firstPage, appInfo);
        } else {
            RankingListFragment.operateTouristGame(this.context, act, appInfo);
        }
    }

    /**
     * The positive action closes a NewStoreAppListActivity host, switches the main screen to the
     * game tab and opens MainActivity. The negative action does nothing.
     */
    public void showEnvironmentDialog(final Context context, Message mMessage) {
        final int what = mMessage.what;

        final CommonDialog3 dialog = new CommonDialog3(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        dialog.setButtonListener(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message msg, int index) {
                if (RankingRecyclerAdapter.this.context instanceof NewStoreAppListActivity) {
                    ((NewStoreAppListActivity) RankingRecyclerAdapter.this.context).finish();
                }
                Intent intent = new Intent(RankingRecyclerAdapter.this.context.getPackageName() + ".action.switch.fragment");
                intent.putExtra("index", MainPageConfig.getGameTabIndex());
                RankingRecyclerAdapter.this.context.sendBroadcast(intent);
                Intent mainIntent = new Intent(RankingRecyclerAdapter.this.context, MainActivity.class);
                RankingRecyclerAdapter.this.context.startActivity(mainIntent);
            }

            @Override
            public void onNegative(int type, Message msg, int index) {
            }
        });

        if (!dialog.isShowing()) {
            String cancel = null;
            String title = ResourceUtil2.getString(context, "legal_alert_dialog_title");//弹出框标题
            String message = "";//弹出框具体内容
            String button;
            //弹出不同内容的对话框
            button = ResourceUtil2.getString(context, "dialog_sure");//确定
            cancel = null;
            // Only what 4 gets its own message and a second button; any other value shows an empty
            // message with a single confirm text.
            if (what == 4) {
                message = ResourceUtil2.getString(context, "ranking_detail_environment_toast");
                button = ResourceUtil2.getString(context, "i_know");
                cancel = ResourceUtil2.getString(context, "to_look");
            }

            dialog.show();
            dialog.setWhat(what);
            dialog.setMessage(mMessage);
            dialog.setContentText(message);
            dialog.setDialogTitle(title);
            // For what 4 the two button texts are passed in the opposite order from every other
            // value.
            if (what == 4) {
                dialog.setButtons(true, cancel, button);//按钮显示，及其文字
            } else {
                dialog.setButtons(true, button, cancel);//按钮显示，及其文字
            }
        }
    }

    /**
     * The dialog content depends on what: 3 lists regions from a Bundle in msg.obj, 4 shows the
     * environment notice, 5 formats a minimum-SDK notice with a String in msg.obj, and 6 shows the
     * CPU notice. Only a type 3 positive result does anything.
     */
    public void showRegionDialog(final Context context, Message mMessage) {
        final int what = mMessage.what;

        //谷歌安装提示框
        final CommonDialog3 dialog = new CommonDialog3(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        dialog.setButtonListener(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message msg, int index) {
                // Type 3 is the region pick. msg.obj must be a Bundle holding "pkgName" and a
                // "regins" list.
                if (type == 3) {//用户选择地区
                    Bundle bundle = (Bundle) msg.obj;
                    String pkgName = bundle.getString("pkgName");
                    ArrayList<CityBean> regins = bundle.getParcelableArrayList("regins");
                    // The index has to fall inside the region list. A city whose type triggers the
                    // flow run-out tip stops here; otherwise the app is shared with the chosen
                    // city id.
                    if (regins != null && index >= 0 && index < regins.size()) {
                        CityBean targetCityBean = regins.get(index);
                        if (FlowManager.getInstance().showFlowRunOutTipsBasic(RankingRecyclerAdapter.this.context, targetCityBean.getType())) {
                            return;
                        }
                        shareApp(context, pkgName, targetCityBean.getId());
                    }
                }

            }

            @Override
            public void onNegative(int type, Message msg, int index) {
            }
        });

        if (!dialog.isShowing()) {
            String cancel = null;
            String title = ResourceUtil2.getString(context, "legal_alert_dialog_title");//弹出框标题
            String message = "";//弹出框具体内容
            String button;
            //弹出不同内容的对话框
            button = ResourceUtil2.getString(context, "dialog_sure");//确定
            cancel = null;
            if (what == 3) {//谷歌安装
                //选择地区
                message = ResourceUtil2.getString(context, "google_play_need");
                // For what 3, msg.obj has to be a Bundle, or this cast throws.
                ArrayList<CityBean> regins = ((Bundle) mMessage.obj).getParcelableArrayList("regins");
                LogUtil.d("RankingRecyclerAdapter", "showCustomDialog: " + regins);
                if (regins != null) {
                    LogUtil.d("RankingRecyclerAdapter", "showCustomDialog: " + regins.size());
                }
                title = ResourceUtil2.getString(context, "add_account_select_regin");
                dialog.setRegionList(regins);
            } else if (what == 4) {
                message = ResourceUtil2.getString(context, "environment_toast");
                button = ResourceUtil2.getString(context, "i_know");//我知道了
            } else if (what == 5) {
                message = ResourceUtil2.getString(context, "game_min_sdk_support");
                // For what 5, msg.obj has to be the String placed into the message.
                message = StringUtils.format(message, new String[]{(String) mMessage.obj});
            } else if (what == 6) {
                message = ResourceUtil2.getString(context, "cpu_support_alert");//cpu不支持时提示
            }

            dialog.show();
            dialog.setWhat(what);
            dialog.setMessage(mMessage);
            dialog.setContentText(message);
            dialog.setDialogTitle(title);
            dialog.setButtons(true, button, cancel);//按钮显示，及其文字
            // The region list is shown only after show() and the setters, so it is filled with the
            // list passed to setRegionList.
            if (what == 3) {
                dialog.showRegionList();
            }
            //新商店配色
            if (ThemeColors.isNewStore(context)) {
                dialog.setThemeColor(ThemeColors.mainColor);
            }
        }
    }

    /**
     * Lets a download request open and close the adapter's shared loading dialog with the context
     * it supplies.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void showLoading(String text, Context context ) {
            showLoadingDialog(text, context);
        }

        @Override
        public void dismissLoading(Context context) {
            dismissLoadingDialog(context);
        }
    };

    public void shareApp(Context context, String pkgName, String channelId) {
        actionHandler.shareApp(context, pkgName, channelId);

    }

    public void markLoadingDone() {
        isLoading = false;
    }

    public void markLoading() {
        isLoading = true;
    }

    private DisposableCallback downloadObserver;

    public void setDownloadObserver(DisposableCallback downloadObserver) {
        this.downloadObserver = downloadObserver;
    }

    /**
     * Replays a click that was parked while permissions were requested. Rows are scanned in order,
     * and the first one whose package matches pendingPackage is replayed with a freshly computed
     * display result and click event. If no row matches, the package stays parked.
     */
    public void performPendingClick() {
        //获取最新的信息
        if (!TextUtils.isEmpty(pendingPackage)) {
            int totalCount = getItemCount();
            for (int i = 0; i < totalCount; i++) {
                GaltenorAppInfo appInfo = getItemAt(i);
                if (appInfo != null
                        && TextUtils.equals(appInfo.getAppPackageName(), pendingPackage)) {
                    // Cleared before the replay so that, if permissions are still missing,
                    // handleButtonClick can park the package again.
                    pendingPackage = null;
                    Log.d("RankingRecyclerAdapter", "performItemClick: appInfo::" + appInfo);
                    AppButtonDisplayResult stateNameResult = RankingItem.getStateNameResult(context, appInfo);
                    BiEventAppButtonClick details = BiUploadHelper.createButtonClickEvent(appInfo, appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
                    handleButtonClick(appInfo, stateNameResult.hasThird, details, stateNameResult, i);
                    return;
                }
            }
        }
    }

    public void setHideHeaderDivider(boolean hideHeaderDivider) {
        this.hideHeaderDivider = hideHeaderDivider;
    }

    public void setShowRankNumber(boolean showRankNumber) {
        this.showRankNumber = showRankNumber;
    }

    public void setSecondPage(boolean secondPage) {
        isSecondPage = secondPage;
    }

    /**
     * Dispatches a row button press. When downloads are allowed (not isControl2, and buttonStatus
     * allows download or it is a subscribe app) and permissions are granted, the action depends on
     * download status. Without permissions the package is parked. When downloads are not allowed,
     * the row launches an imported game, shows a subscribe dialog or opens the detail page.
     */
    private void handleButtonClick(GaltenorAppInfo rankingItem, boolean hasThird, BiEventAppButtonClick details, AppButtonDisplayResult appButtonDisplayResult, int position) {
        if (AbTestConfig.isRepositoryEnabled(context)) {
            InfoRepository.getInstance(context).recordLaunchRequest(rankingItem.appPackageName);
        }
        // With new BI and reporting enabled, a fresh event is built from pageDes's first page and
        // second area; otherwise the event built at bind time is used.
        BiEventAppButtonClick details1 = AbTestConfig.isNewBiEnabled(context) && actionHandler.isReportEnabled() ? BiUploadHelper.createButtonClickEvent(rankingItem, rankingItem.fromPageAreaPosition, pageDes.firstPage, pageDes.secondArea) : details;
        LogUtil.d("RankingRecyclerAdapter", "switchTextView/onFilterClick: 1 appinfo:" + rankingItem + " hasThird:" + hasThird);
        if (!VivoChannelHelper.isControl2(context) && (DownloadManager.getInstance().canDownload(rankingItem.buttonStatus) || rankingItem.isSubscribeApp())
        ) {//未授权不执行下载
            if (PermissionUtil.hasPermissions(context)) {
                LogUtil.d("RankingRecyclerAdapter", "switchTextView/onFilterClick: 3 appinfo:" + rankingItem + " hasThird:" + hasThird);
                int flag = rankingItem.getDownloadStatus();
                // Statuses not listed here, such as 6, 9 or 13, do nothing on click.
                switch (flag) {
                    case 1:
                        // Game type "7" only shows the installing toast; any other type launches
                        // the game and reports the operation.
                        if ("7".equals(rankingItem.getGameType())) {
                            //"正在安装中"
                            Toast.makeText(context, ResourceHelper.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                        } else {
                            operateTouristGameApp(context, 1, rankingItem);
                            BiUploadHelper.getInstance().reportOperate(context, pageDes.firstPage, 1, rankingItem);
                        }
                        break;
                    case 2:
                        // Status 2 toggles the running download to paused; page fields are moved
                        // to pageDes before the pause is reported so the event carries them.
                        actionHandler.toggleDownload(rankingItem);
                        if (AbTestConfig.isNewBiEnabled(context) && actionHandler.isReportEnabled()) {
                            rankingItem.fromPage = pageDes.firstPage;
                            rankingItem.fromPageArea = pageDes.secondArea;
                        }
                        BiUploadHelper.getInstance().reportPause(context.getApplicationContext(), rankingItem);
                        break;
                    case 4:
                        // Resuming is allowed only when the download-limit step passes (VIP, or
                        // under the game cap). Otherwise the step shows the limit dialog and the
                        // download stays paused.
                        if (!new UnlimitedCountPrivilege(context, 0).runStep()) {
                            LogUtil.d("RankingRecyclerAdapter", "resume stopped by the download limit: " + rankingItem);
                        } else {
                            actionHandler.toggleDownload(rankingItem);
                            if (AbTestConfig.isNewBiEnabled(context) && actionHandler.isReportEnabled()) {
                                rankingItem.fromPage = pageDes.firstPage;
                                rankingItem.fromPageArea = pageDes.secondArea;
                            }
                            BiUploadHelper.getInstance().reportResume(context.getApplicationContext(), rankingItem);
                        }
                        break;
                    // Statuses 5 and 8 check for an update, either flagged on the item or found by
                    // AppUpdateChecker, that buttonStatus allows. When none applies, the game is
                    // launched and both the click and the operation are reported.
                    case 5:
                    case 8:
                        if ((rankingItem.needUpdate || AppUpdateChecker.checkApkUpdate(context, rankingItem.getAppPackageName()).update)
                                && DownloadManager.getInstance().canUpdate(rankingItem.buttonStatus)) {
                            // An update marked online in the update list, for a game type other
                            // than "1", goes to jumpToGooglePlaySimple instead of downloading.
                            if (isUpdateOnline(rankingItem) && !TextUtils.equals("1", rankingItem.getGameType())) {//下载更新文件
                                GooglePlayInterceptor.jumpToGooglePlaySimple(context, rankingItem, GSUtil.hasAppToKill(context));
                            } else {
                                // Status becomes 0 and needUpdate is set, so the recursive call
                                // lands in case 0 and starts a download. For example, status 5
                                // with an update becomes 0 and then a download.
                                rankingItem.downloadStatus = 0;
                                rankingItem.needUpdate = true;
                                // The recursion passes details1, so the page fields chosen above
                                // are kept.
                                handleButtonClick(rankingItem, hasThird, details1, appButtonDisplayResult, position);
                            }
                        } else {
                            operateTouristGameApp(context, 1, rankingItem);
                            appButtonDisplayResult.exchangeInfo(details1);
                            BiUploadHelper.getInstance().reportButtonClick(details1);
                            BiUploadHelper.getInstance().reportOperate(context, pageDes.firstPage, 1, rankingItem);
                        }
                        break;
                    case 11:
                        Toast.makeText(context, ResourceHelper.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                        break;
                    case 12:
                        Toast.makeText(context, ResourceHelper.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                        break;
                    case 19:
                        // While the update of this package is being rolled back, the click only
                        // shows the cancel-updating toast.
                        if (RollBackManager.getInstance().isRollBackPending(rankingItem.appPackageName)) {
                            ToastUtil.show(context, context.getString(R.string.cancel_updating));
                            return;
                        }
                        break;
                    // Statuses 0 and 16 start a download: the DownloadManager2 request goes to
                    // AppController.prepareDownload, which runs the download checks first. The
                    // position passed on is one-based.
                    case 0:
                    case 16: {
                        // 开始下载
                        io.reactivex.disposables.Disposable downloadDisposable = io.reactivex.Observable.just(new DownloadManager2.Builder()
                                        .setContext(context)
                                        .setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) rankingItem))
                                        .setFromPage(fromPage)
                                        .setDetailSource(getDetailSource(rankingItem))
                                        .setDownloadStateListener(downloadManager)
                                        .setHasThird(hasThird)
                                        .setStartCallback(firstDownloadStartCallback)
                                        .setDownloadCallback(downloadCallback)
                                        .setPageDes(pageDes)
                                        .setPosition(position + 1)
                                        .build())
                                .subscribe(new io.reactivex.functions.Consumer<DownloadManager2>() {
                                    // Observable.just with no scheduler emits as soon as it is
                                    // subscribed, so prepareDownload runs on this thread before
                                    // subscribe returns; failures go to ErrorConsumer.
                                    @Override
                                    public void accept(DownloadManager2 request) throws Exception {
                                        AppController.prepareDownload(request.getContext(), request.getAppInfo(), request.getFromPage(), request.getSource());
                                    }
                                }, new ErrorConsumer());
                        // The disposable is handed to the caller's observer when one is set, so it
                        // can be disposed with the page.
                        if (downloadObserver != null) {
                            downloadObserver.onSubscribe(downloadDisposable);
                        }
                        break;
                    }
                }
            } else {
                // The package is parked before permissions are requested; performPendingClick
                // later finds the row by this name and replays the click.
                pendingPackage = rankingItem.appPackageName;
                permissionCallback.requestPermissions(PermissionUtil.getRequiredPermissions(context, hasThird));
            }
        } else {
            LogUtil.d("RankingRecyclerAdapter", "switchTextView/onFilterClick: 2 appinfo:" + rankingItem + " hasThird:" + hasThird);
            // Imported games are launched, except game type "7", which only shows the installing
            // toast.
            if (!VivoChannelHelper.isControl2(context) && appButtonDisplayResult.hasImported) {
                if ("7".equals(rankingItem.getGameType())) {
                    //"正在安装中"
                    Toast.makeText(context, ResourceHelper.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    operateTouristGameApp(context, 1, rankingItem);
                }
            } else {
                // Subscribe apps also park the package before the subscribe dialog is shown.
                if (rankingItem.subscribe == 1) {
                    // Subscribing also parks the package. The inner check always holds, so
                    // the subscribe reminder is the only call made.
                    pendingPackage = rankingItem.appPackageName;
                    SubscribeInterceptor imageLoader = new SubscribeInterceptor(context);
                    if (rankingItem.subscribe == 1) {
                        imageLoader.showSubscribeDialog(rankingItem, null);
                    } else {
                        final Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);
                        dialog.setContentView(R.layout.download_game_first_dialog);

                        Window dialogWindow = dialog.getWindow();
                        if (dialogWindow != null) {
                            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            lp.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 60);
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        }
                        dialog.show();

                        dialog.findViewById(R.id.i_know_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Tracker.onClick(view);
                                dialog.dismiss();
                            }
                        });
                    }
                } else {
                    // Any other row opens the detail page and reports a detail click with the
                    // function text set to view details.
                    openAppDetail(rankingItem);
                    appButtonDisplayResult.appButtonTextFunction.function = "查看详情";
                    appButtonDisplayResult.exchangeInfo(details1);
                    BiUploadHelper.getInstance().reportDetailClick(details1);
                }
            }
        }
    }

    /**
     * Parses the cached update list on every call; the first entry with the same package decides,
     * and the update is online only when its online value is 3. A package missing from the list
     * gives false.
     */
    private boolean isUpdateOnline(GaltenorAppInfo item) {
        JSONArray array = ResponseData.getUpdateData(context);
        for (GaltenorAppInfo rankIterator : RankingItem.pareseRankingItems(context, array, true)) {
            if (rankIterator.appPackageName.equals(item.appPackageName)) {//如果在更新列表中遍历到当前游戏
                return rankIterator.getOnline() == 3;
            }
        }
        return false;
    }

    /**
     * Maps download status to a label. 1 shows installing only for game type "7", 2 shows obb or
     * apk downloading, 4 and 6 paused, 9 and 13 waiting, and any other status hides the label.
     * Rows that cannot download, or isControl2 channels, never show it.
     */
    private void updateStatusText(GaltenorAppInfo appInfo, TextView downloadStatusText) {
        if (appInfo == null) {
            return;
        }
        //buttonStatus控制, 第三方控制, 下载状态控制以及下载中修饰
        if (DownloadManager.getInstance().canDownload(appInfo.buttonStatus) && !VivoChannelHelper.isControl2(context)) {
            switch (appInfo.getDownloadStatus()) {
                case 1:
                    if ("7".equals(appInfo.getGameType())) {
                        downloadStatusText.setText(ResourceUtil2.getString(context, "detail_status_installing"));
                        downloadStatusText.setVisibility(View.VISIBLE);
                    } else {
                        downloadStatusText.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // && binds tighter than ||, so a missing obb alone gives the obb label, while
                    // the split and delta checks count only when split downloads are enabled.
                    if (appInfo.loseObb() || GSUtil.isYalpSplitEnabled(context) && (appInfo.loseYalpSplit() || appInfo.loseYalpDelta())) {
                        downloadStatusText.setText(ResourceUtil2.getString(context, "detail_status_obb_downloading"));
                        downloadStatusText.setVisibility(View.VISIBLE);
                    } else {
                        downloadStatusText.setText(ResourceUtil2.getString(context, "detail_status_apk_downloading"));
                        downloadStatusText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                case 6:
                    downloadStatusText.setText(ResourceUtil2.getString(context, "detail_status_paused"));
                    downloadStatusText.setVisibility(View.VISIBLE);
                    break;
                case 9:
                case 13:
                    downloadStatusText.setText(ResourceUtil2.getString(context, "detail_status_wait"));
                    downloadStatusText.setVisibility(View.VISIBLE);
                    break;
                default:
                    downloadStatusText.setText("");
                    downloadStatusText.setVisibility(View.GONE);
                    break;
            }
        } else {
            //第三方应用或者为无权限下载 不显示状态
            downloadStatusText.setVisibility(View.GONE);
        }
    }


    /**
     * Market items always give 2, ahead of the rank type; rank type "10" gives 4; anything else
     * gives 0.
     */
    private int getDetailSource(GaltenorAppInfo item) {
        if (item.market_strategy == 1) {
            return 2;
        }
        if (TextUtils.equals("10", rankType)) {
            return 4;
        }
        return 0;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    /**
     * Builds a long-press popup with complaint and delete entries. The share entry is hidden, and
     * the third entry is relabelled as feedback with its icon set when the drawable id is
     * positive.
     */
    public void showItemPopupMenu(View anchorView, final GaltenorAppInfo appInfo) {
        View contentView = View.inflate(context, ResourceUtil2.getLayoutId(context, "pop_delete"), null);
        final PopupWindow popupWindow = new PopupWindow(contentView, DensityUtil.dip2px(context, 99.5f), DensityUtil.dip2px(context, 90f), true);
        View llComplain = ViewUtils.findView("ll_complain", contentView);
        View llDelete = ViewUtils.findView("ll_delete", contentView);
        View llShare = ViewUtils.findView("ll_share", contentView);
        llShare.setVisibility(View.GONE);
        TextView llThirdTxt = ViewUtils.findView("ll_third_txt", contentView);
        if (llThirdTxt != null) {
            llThirdTxt.setText(ResourceUtil2.getString(context, "rank_feed_back"));
        }
        ImageView llThirdIcon = ViewUtils.findView("ll_third_img", contentView);
        if (llThirdIcon != null) {
            int resourceId = ResourceUtil2.getDrawableId(context, "ic_pop_feed_back");
            if (resourceId > 0) {
                llThirdIcon.setImageResource(resourceId);
            }
        }

        llComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                AdapterHelper.showLauncherDialog(context, appInfo);
                popupWindow.dismiss();
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                boolean finishActivity = false;
                int status = appInfo.getDownloadStatus();
                // Status 0 means nothing is installed, so only a toast is shown. Other statuses
                // send act 2 and, when the host is an Activity other than MainActivity, close that
                // host.
                if (status != 0) {
                    operateTouristGameApp(context, 2, appInfo);
                    if (context instanceof Activity && !(context instanceof MainActivity)) {
                        finishActivity = true;
                    }
                } else {
                    Toast.makeText(context, ResourceUtil2.getString(context, "update_not_installed"), Toast.LENGTH_SHORT).show();
                }
                // The popup is dismissed before the host activity finishes.
                popupWindow.dismiss();
                if (finishActivity) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });

        // The share entry is hidden above, but its click still opens the feedback questions
        // screen.
        if (llShare != null) {
            llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    ActivityFeedbackQuestions.start(context);
                    popupWindow.dismiss();
                }
            });
        }

        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        // The content is measured first so the offsets can use its size before it is shown.
        contentView.measure(AdapterHelper.measureSpecFor(popupWindow.getWidth()),
                AdapterHelper.measureSpecFor(popupWindow.getHeight()));
        // offsetX centres the popup on the anchor: (anchor width − popup width) / 2, e.g. (300 −
        // 100) / 2 = 100.
        int offsetX = (anchorView.getWidth() - contentView.getMeasuredWidth()) >> 1;
        // offsetY is two thirds of the anchor height plus the popup height, negated below to lift
        // the popup. For a 120 px anchor and a 90 px popup this is 80 + 90 = 170, so the popup
        // ends 40 px below the anchor's top.
        int offsetY = ((anchorView.getHeight() << 1) / 3) + contentView.getMeasuredHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(anchorView, offsetX, -offsetY, Gravity.START);
        } else {
            popupWindow.showAsDropDown(anchorView, offsetX, -offsetY);
        }

        // A shadow-show broadcast goes out when the popup opens and the matching hide broadcast
        // when it is dismissed, so the two always come in pairs.
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    /**
     * Reports the detail open first. Market items with jump enabled and a link open a web page;
     * all others open the app detail page with the detail source and item position.
     */
    public void openAppDetail(GaltenorAppInfo appInfo) {

        BiUploadHelper.getInstance().reportOpenDetail(appInfo);
        if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1 && !StringUtils.isEmpty(appInfo.market_jumplink)) {//跳转到指定链接
            CommonWebViewActivity.start(context, appInfo.market_jumplink, appInfo.appName);
        } else {
            // The rewrite changes the adapter field itself, so every later detail open and
            // download from this adapter uses the new fromPage.
            if (TextUtils.equals("fromRankingActivity", this.fromPage)) {
                this.fromPage = "from_ranking_activity_then_enter_detail_activity";
            }
            AppDetailActivity.start(context,
                    appInfo.getAppPackageName(), this.fromPage, "ranking_list", getDetailSource(appInfo), appInfo.position);
        }
        //市场推广打开详情埋点
        if (appInfo.market_strategy == 1) {
            // Market items are reported here whether they opened a link or the detail page.
            StatisticsManager2.getInstance().reportEvent(context, 69000, "市场推广应用点击量", appInfo.getAppPackageName(), 2);
        }
    }

    public void setShowPlayCount(boolean showPlayCount) {
        this.showPlayCount = showPlayCount;
    }


    public void setHideSize(boolean hideSize) {
        this.hideSize = hideSize;
    }
}
