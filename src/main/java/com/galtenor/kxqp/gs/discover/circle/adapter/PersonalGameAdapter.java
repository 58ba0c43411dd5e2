/*
 * Shows a list of app entries in a RecyclerView, each row with an icon, a name with tags or
 * download progress, and an action button, followed by one footer row for load-more state.
 * submitList appends an empty entry so that the last position is the footer, and getItemViewType,
 * onBindViewHolder and the footer methods all depend on that layout. A click on a row's button
 * acts on the entry's download status: it can start a download through an Rx chain that ends in
 * startDownload, toggle a running or paused download, or send an operate broadcast through
 * operateTouristGame. The adapter keeps the submitted list for firstDownloadCallback, one lazily
 * created loading dialog, and footerState, which FooterViewHolder reads on each bind.
 */
package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.bitmap.ui.imp.GameIconLoader;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.download.DownloadCallback;
import com.galtenor.kxqp.gs.download.DownloadDisposableCallback;
import com.galtenor.kxqp.gs.download.DownloadFilterFunction;
import com.galtenor.kxqp.gs.download.DownloadManager2;
import com.galtenor.kxqp.bitmap.ui.download.BuyInterceptor;
import com.galtenor.kxqp.gs.download.DownloadStartCallback;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.community.helper.PayHandlerHelper;
import com.galtenor.kxqp.gs.download.ThirdLinkCallback;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.DownloadPreCheckFunction;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.multi.down.ViewVisibilityUtil;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.newappstore.ui.NewStoreAppListActivity;
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.search.widget.TagLabelBox;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.AccountUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.CommonUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.repository.InfoRepository;
import com.galtenor.kxqp.gs.ui.home.HomeHelper;
import com.galtenor.kxqp.gs.helper.BiMainJarUploadHelper;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

public class PersonalGameAdapter extends ListAdapter<GaltenorAppInfo, RecyclerView.ViewHolder> {
    /**
     * Row types produced by getItemViewType. Every position before the last is an item and the
     * last position is the footer.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    // footer状态：100 加载中，101 隐藏，102 没有更多
    public int footerState = 101;
    /**
     * Used for resources, image loads and broadcasts. The download path casts it to
     * FragmentActivity, and several click paths finish it when it is an Activity.
     */
    protected Context context;
    /**
     * Shared helper behind sharing, region switching, download toggling and the isReportEnabled
     * check that decides which page fields go into click reports.
     */
    protected GameIconLoader imageLoader;
    /**
     * Passed to download requests and to AppDetailActivity. openAppDetail can overwrite it, and
     * the new value then stays in effect for every later call on this adapter.
     */
    private String fromPage;
    /**
     * Resolved once in the constructor. It serves as the placeholder, the error image and the
     * fallback icon when an entry has no http icon path.
     */
    protected int defaultIconId;
    /**
     * Stamped onto each entry in bind. Its firstPage and secondArea fields feed click, start,
     * resume and install reports.
     */
    private final PageDes pageDes;
    private boolean showShareButton = true;
    /**
     * When true, updateProgress sets the size text to GONE, overriding the visibility that apkFrom
     * chose.
     */
    private boolean hideSize = false;
    /**
     * Created on the first showLoadingDialog call with that call's context, then reused by later
     * calls and by dismissLoadingDialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Package of the entry whose button click was stopped because the storage permission check
     * failed.
     */
    private String lastPackageName;
    private ViewTrackerRxBus viewTracker;
    /**
     * Gets the permission tip when a click fails the storage check. It must be set before such a
     * click happens, because it is called without a null check.
     */
    private PermissionUtil.PermissionCallback statusCallback;
    /**
     * Passed on to the view tracker binding for each row, along with exposure and viewTracker.
     */
    protected boolean isTopList;
    protected io.reactivex.disposables.CompositeDisposable compositeDisposable;
    /**
     * Holds the most recent dialog created by a share click, so that shareListener can dismiss it
     * once a target is picked.
     */
    private ShareDialog shareDialog;
    /**
     * Compared with "10" in getDetailSource to choose detail source 4.
     */
    private String rankType;
    /**
     * Picks the dialog that operateTouristGame shows for entries flagged gms: true gives
     * showEnvironmentDialog, false gives showRegionDialog.
     */
    private boolean isSecond;
    /**
     * The same list object last passed to submitList, footer entry included. firstDownloadCallback
     * scans it by package name.
     */
    private List<GaltenorAppInfo> appInfoList;

    /**
     * Handed to every download request as its third-link callback.
     */
    private ThirdLinkCallback downloadListener;

    /**
     * Optional. When set, it receives the Disposable of each download chain so that its owner can
     * cancel pending work.
     */
    private DownloadDisposableCallback downloadDisposer;

    /**
     * Handed to each download request. When a download starts, it merges the started app's detail
     * into every list entry with the same package name; TextUtils.equals treats two null names as
     * equal. The entries are changed in place, so the diff has no older copy to compare against,
     * and notifyDataSetChanged forces every row to rebind.
     */
    private DownloadStartCallback<GaltenorAppInfo> firstDownloadCallback = new DownloadStartCallback<GaltenorAppInfo>() {
        @Override
        public void onDownloadStart(GaltenorAppInfo appInfo) {
            Log.d("PersonalGameAdapter", String.format("FirstDownloadStartCallback/change enter:appInfo(%s)", appInfo));
            // No list submitted yet, or submitList(null) was called: there is nothing to merge and
            // nothing to redraw.
            if (ListUtil.isEmpty(appInfoList)) return;
            for (GaltenorAppInfo info : appInfoList) {
                if (TextUtils.equals(appInfo.getAppPackageName(), info.getAppPackageName())) {
                    Log.d("PersonalGameAdapter", String.format("FirstDownloadStartCallback/change:galtenorAppInfo(%s) appInfo(%s)", info, appInfo));
                    SecondAppDetailInfo.exchangeSecondAppDetail(info, appInfo);
                }
            }
            notifyDataSetChanged();
        }
    };
    /**
     * Sends the download pipeline's loading requests to this adapter's single loading dialog, so
     * repeated starts share one dialog.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {

        @Override
        public void showLoading(String loadingMsg, Context context) {
            PersonalGameAdapter.this.showLoadingDialog(loadingMsg, context);
        }

        @Override
        public void dismissLoading(Context context) {
            PersonalGameAdapter.this.dismissLoadingDialog(context);
        }

    };
    /**
     * Maps the share flag to a target. Each case needs the matching app to be installed, except
     * 64, which opens the general share sheet. type stays 0 when the app is missing or the flag
     * matches no case. For example, a combined value such as 6 falls through the switch, and
     * nothing is shared or counted.
     */
    private final ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {
        @Override
        public void onShare(int flag, String iconPath) {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            // Records which target was used. Only whether it is non-zero matters below.
            int type = 0;
            switch (flag) {
                case 2:
                    if (GSUtil.isInstalled(context, "com.tencent.mm")) {
                        type = 1;
                        imageLoader.share(iconPath, context, SocializeMedia.WEIXIN_MONMENT);
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 4:
                    if (GSUtil.isInstalled(context, "com.tencent.mm")) {
                        imageLoader.share(iconPath, context, SocializeMedia.WEIXIN);
                        type = 2;
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 8:
                    if (GSUtil.isInstalled(context, "com.tencent.mobileqq") || GSUtil.isInstalled(context, "com.tencent.tim")) {
                        type = 3;
                        imageLoader.share(iconPath, context, SocializeMedia.QZONE);
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                    }
                    break;
                case 16:
                    if (GSUtil.isInstalled(context, "com.tencent.mobileqq") || GSUtil.isInstalled(context, "com.tencent.tim")) {
                        imageLoader.share(iconPath, context, SocializeMedia.QQ);
                        type = 4;
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                    }
                    break;
                case 32:
                    if (GSUtil.isInstalled(context, "com.sina.weibo")) {
                        type = 5;
                        imageLoader.share(iconPath, context, SocializeMedia.SINA);
                    } else {
                        ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wb"));
                    }
                    break;
                case 64:
                    type = 6;
                    imageLoader.share(iconPath, context, SocializeMedia.MORESHARE);
                    break;
            }
            // Action 101 is uploaded once per share that was actually sent. A missing app only
            // shows a toast.
            if (type != 0) {
                StatisticsGS.getInstance().uploadUserAction(context, 101);
            }
        }
    };

    public PersonalGameAdapter(Context context, String fromPage, GameIconLoader imageLoader, PageDes pageDes) {
        // Rows are the same item when their package names match, two nulls included. Contents
        // match only when the old package is non-null and every listed download, obb, position,
        // buy, subscribe, online and timing field is equal. Because of this, any progress tick
        // produces a change and a rebind.
        super(new LoadingStateAdapter.PayloadItemCallback() {
            @Override
            public boolean areContentsTheSame(Object oldItem, Object newItem) {
                return sameContent((GaltenorAppInfo) oldItem, (GaltenorAppInfo) newItem);
            }

            @Override
            public boolean areItemsTheSame(Object oldItem, Object newItem) {
                return sameItem((GaltenorAppInfo) oldItem, (GaltenorAppInfo) newItem);
            }

            public boolean sameItem(GaltenorAppInfo oldItem, GaltenorAppInfo newItem) {
                return oldItem.getAppPackageName() == null ? newItem.getAppPackageName() == null :
                        oldItem.getAppPackageName().equals(
                                newItem.getAppPackageName()
                        );
            }

            public boolean sameContent(GaltenorAppInfo oldItem,
                                       GaltenorAppInfo newItem) {
                // An entry with a null package never counts as the same content, so it is rebound
                // on every diff.
                if (oldItem.getAppPackageName() == null) return false;
                boolean samePkg = oldItem.getAppPackageName().equals(
                        newItem.getAppPackageName()
                );
                boolean sameStatus = oldItem.downloadStatus == newItem.downloadStatus;
                boolean sameProgress = oldItem.downloadProress == newItem.downloadProress;
                // The old entry's gameType must be non-null here, since equals is called on it
                // directly.
                boolean sameGameType = oldItem.gameType.equals(newItem.gameType);
                // If either side's obb is null, the entries count as different. Entries without a
                // main or patch obb are therefore rebound on every diff.
                boolean sameMainObb = oldItem.mainObb != null && newItem.mainObb != null
                        && oldItem.mainObb.equals(newItem.mainObb);
                boolean samePatchObb = oldItem.patchObb != null && newItem.patchObb != null
                        && oldItem.patchObb.equals(newItem.patchObb);
                boolean samePosition = oldItem.position == newItem.position;
                boolean sameBuy = oldItem.isBuy == newItem.isBuy;
                boolean sameSubscribeState = oldItem.subscribeState == newItem.subscribeState;
                boolean sameOnline = oldItem.getOnline() == newItem.getOnline();
                boolean sameLastDownloadTime = oldItem.lastDownloadTime == newItem.lastDownloadTime;
                boolean sameLastPauseTime = oldItem.lastPauseTime == newItem.lastPauseTime;
                return samePkg && sameGameType && sameProgress
                        && sameStatus && sameMainObb && samePatchObb
                        && samePosition && sameBuy && sameSubscribeState
                        && sameOnline && sameLastDownloadTime && sameLastPauseTime;
            }
        });
        this.context = context;
        this.imageLoader = imageLoader;
        this.fromPage = fromPage;
        // Looked up by name at run time rather than through R, once per adapter.
        defaultIconId = ResourceHelper.getIdOfDrawable(context, "default_icon_v1");
        this.pageDes = pageDes;
    }

    /** Whether the page is exposed: rows report their show only then. */
    private boolean exposure;

    /**
     * Read by each row's bind when it registers with the view tracker, so a change affects only
     * rows bound afterwards.
     */
    public void setExposure(boolean exposure) {
        this.exposure = exposure;
    }

    public void setViewTracker(ViewTrackerRxBus viewTracker) {
        this.viewTracker = viewTracker;
    }

    public void setTopList(boolean topList) {
        isTopList = topList;
    }

    public void setCompositeDisposable(io.reactivex.disposables.CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    public void setStatusCallback(PermissionUtil.PermissionCallback callback) {
        statusCallback = callback;
    }

    /**
     * Shows the dialog only when the adapter's own context is an Activity, the dialog is not
     * already showing, and the passed activity is not finishing. On that path the passed context
     * must also be an Activity, because it is cast directly.
     */
    public void showLoadingDialog(String loadingMsg, Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (this.context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.showWithMessage(loadingMsg);
            }
        }
    }

    /**
     * Does nothing when the passed context is not an Activity or is finishing, so in that case a
     * showing dialog stays up.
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
     * Any viewType other than the two constants returns null. getItemViewType produces only those
     * two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("PersonalGameAdapter", String.format("PersonalGameAdapter/onCreateViewHolder:thread(%s) viewType(%s)", Thread.currentThread().getName(), viewType));
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(ResourceHelper.getLayoutId(context, "item_personal_game"), parent, false);
                holder = new ItemViewHolder(itemView);
                break;
            case VIEW_TYPE_FOOTER:
                View progressView = LayoutInflater.from(parent.getContext())
                        .inflate(ResourceUtil2.getLayoutId(context, "search_footer"), parent, false);
                holder = new FooterViewHolder(progressView);
                break;
        }
        return holder;
    }

    /**
     * The footer is bound straight from footerState. Item payload binds go to the default path,
     * which calls the two-argument onBindViewHolder, so payload contents are not used for items.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.setState(footerState);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Positions below the last hold real entries. The last position is the appended footer entry,
     * which is never bound as an item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("PersonalGameAdapter", String.format("PersonalGameAdapter/onBindViewHolder:thread(%s) position(%s)", Thread.currentThread().getName(), position));
        if (position < getItemCount() - 1) {
            GaltenorAppInfo galtenorAppInfo = getItem(position);
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.bind(galtenorAppInfo, position);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.setState(footerState);
        }
    }

    /**
     * Example: submitting three apps makes the list four long, so positions 0 to 2 are items and
     * position 3 is the footer. An empty list becomes one footer row, and FooterViewHolder hides
     * that row completely.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position < getItemCount() - 1) {
            viewType = VIEW_TYPE_ITEM;
        } else {
            //此处是position == getItemCount() - 1的情况
            viewType = VIEW_TYPE_FOOTER;
        }
        return viewType;
    }


    @Override
    public void submitList(List<GaltenorAppInfo> list) {
        if (list != null) {
            // Appends an empty GaltenorAppInfo as the footer row, so the last position is
            // always the footer. This changes the caller's list, so that list must be mutable. A
            // null list gets no footer, and the item count becomes 0.
            list.add(new GaltenorAppInfo());
        }
        // Kept as the same list object, footer entry included, for firstDownloadCallback.
        appInfoList = list;
        super.submitList(list);
    }

    public void setDownloadListener(ThirdLinkCallback listener) {
        this.downloadListener = listener;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Action 1 (launch) is used by button clicks and action 2 by the popup's delete. When GMS is
     * enabled, a launch of an entry flagged gms shows a dialog with message code 4 and stops
     * there. Otherwise it broadcasts the action, package and path under an action name built from
     * the app's package name, then finishes the adapter's context if that context is an Activity.
     */
    public void operateTouristGame(Context context, int action, GaltenorAppInfo appInfo) {
        Log.d("PersonalGameAdapter", String.format("operateTouristGameApp:thread(%s) isSecond(%s)", Thread.currentThread().getName(), isSecond));
        boolean gmsEnabled = GSUtil.isGmsEnabled(this.context, false);
        if (gmsEnabled && 1 == action) {
            if (appInfo.gms) {
                Message msg = new Message();
                msg.what = 4;
                if (isSecond) {
                    showEnvironmentDialog(context, msg);
                } else {
                    showRegionDialog(context, msg);
                }
                return;
            }
        }
        // Runs before the broadcast, using the adapter's context rather than the passed one.
        HomeHelper.prepare(this.context);
        Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", action);
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("path", appInfo.getPath());
        context.sendBroadcast(intent);
        if (this.context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }

    /**
     * 提示环境设置的对话框
     *
     * @param msg 提示信息包装对象
     */
    public void showEnvironmentDialog(final Context ctx, Message msg) {
        // Type 4 is the only code operateTouristGame sends here. Any other type gets empty content
        // and a single confirm button.
        final int type = msg.what;
        boolean isCancelable = true;
        CommonDialog3 dialog = new CommonDialog3(ctx, ResourceUtil2.getStyle(ctx, "theme_dialog_no_title2"), "account_dialog");
        dialog.setButtonListener(new BaseDialog.DialogCallback() {

            @Override
            public void onPositive(int which, Message msg, int tag) {
                // The positive button leaves this screen: it finishes a NewStoreAppListActivity
                // host, asks the main page to switch to its configured index, and starts
                // MainActivity. The negative button does nothing.
                if (PersonalGameAdapter.this.context instanceof NewStoreAppListActivity) {
                    ((NewStoreAppListActivity) PersonalGameAdapter.this.context).finish();
                }
                Intent intent = new Intent(PersonalGameAdapter.this.context.getPackageName() + ".action.switch.fragment");
                intent.putExtra("index", MainPageConfig.getPageIndex());
                PersonalGameAdapter.this.context.sendBroadcast(intent);
                Intent intent2 = new Intent(PersonalGameAdapter.this.context, MainActivity.class);
                PersonalGameAdapter.this.context.startActivity(intent2);
            }

            @Override
            public void onNegative(int which, Message msg, int tag) {
            }
        });
        if (!dialog.isShowing()) {
            String btn = ResourceUtil2.getString(ctx, "dialog_sure");
            String title = ResourceUtil2.getString(ctx, "legal_alert_dialog_title");
            String content = "";
            String leftbtn = null;
            // For type 4 the dialog has two buttons, "to_look" on the left and "i_know" on the
            // right. The left/right order is set by the setButtons call further down.
            if (type == 4) {
                content = ResourceUtil2.getString(ctx, "ranking_detail_environment_toast");
                btn = ResourceUtil2.getString(ctx, "i_know");
                leftbtn = ResourceUtil2.getString(ctx, "to_look");
            }
            dialog.show();
            dialog.setType(type);
            dialog.setMessageData(msg);
            dialog.setContent(content);
            dialog.setTitle(title);
            if (type == 4) {
                dialog.setButtons(isCancelable, leftbtn, btn);
            } else {
                dialog.setButtons(isCancelable, btn, null);
            }
        }
    }

    /**
     * 提示国家被墙，区域设置的对话框
     *
     * @param msg 提示信息包装对象
     */
    public void showRegionDialog(final Context ctx, Message msg) {
        // msg.obj depends on the type. Type 3 needs a Bundle with "pkgName" and a parcelable list
        // under "regins", type 5 needs the minimum SDK as a String, and types 4 and 6 use fixed
        // text. From this adapter only type 4 arrives.
        final int type = msg.what;
        String content = "";
        ArrayList<CityBean> listCity = null;
        boolean cancelable = true;
        CommonDialog3 dialog = new CommonDialog3(ctx, ResourceUtil2.getStyle(ctx, "theme_dialog_no_title2"), "account_dialog");
        dialog.setButtonListener(new BaseDialog.DialogCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onPositive(int which, Message msg, int pos) {
                // Only the region picker (which == 3) acts. It reads the package and region list
                // back from the message Bundle and uses pos as an index into that list.
                if (which == 3) {
                    Bundle bundle = (Bundle) msg.obj;
                    String pkgName = bundle.getString("pkgName");
                    ArrayList<CityBean> list = bundle.getParcelableArrayList("regins");
                    // A missing list, or a pos outside 0 to size-1, is ignored, so no region
                    // switch happens.
                    if (list != null && pos >= 0 && pos < list.size()) {
                        CityBean cb = list.get(pos);
                        // The flow check gets the chosen region's type. When it reports true, it
                        // has handled the case itself and the switch is skipped.
                        if (FlowManager.getInstance().showFlowRunOutTipsBasic(PersonalGameAdapter.this.context, cb.getType())) {
                            return;
                        }
                        switchRegion(ctx, pkgName, cb.getId());
                    }
                }
            }

            @Override
            public void onNegative(int which, Message msg, int tag) {
            }
        });
        if (!dialog.isShowing()) {
            String title = ResourceUtil2.getString(ctx, "legal_alert_dialog_title");
            String btn = ResourceUtil2.getString(ctx, "dialog_sure");
            if (type == 3) {
                content = ResourceUtil2.getString(ctx, "google_play_need");
                Bundle bundle = (Bundle) msg.obj;
                listCity = bundle.getParcelableArrayList("regins");
                LogUtil.d("PersonalGameAdapter", "showCustomDialog: " + listCity);
                if (listCity != null) {
                    LogUtil.d("PersonalGameAdapter", "showCustomDialog: " + listCity.size());
                }
                title = ResourceUtil2.getString(ctx, "add_account_select_regin");
                dialog.setRegions(listCity);
            } else if (type == 4) {
                content = ResourceUtil2.getString(ctx, "environment_toast");
                btn = ResourceUtil2.getString(ctx, "i_know");
            } else if (type == 5) {
                String min_sdk = (String) msg.obj;
                content = StringUtils.format(ResourceUtil2.getString(ctx, "game_min_sdk_support"), new String[]{min_sdk});
            } else if (type == 6) {
                content = ResourceUtil2.getString(ctx, "cpu_support_alert");
            }
            dialog.show();
            dialog.setType(type);
            dialog.setMessageData(msg);
            dialog.setContent(content);
            dialog.setTitle(title);
            // Every type gets a single button here. For type 3 the region layout is applied after
            // the buttons are set.
            dialog.setButtons(cancelable, btn, null);
            if (type == 3) {
                dialog.applyRegionLayout();
            }
            // With the new store theme, the button colour is replaced by the theme colour after
            // the dialog is shown.
            if (ThemeColors.isNewStoreEnabled(ctx)) {
                dialog.setButtonColor(ThemeColors.themeColor);
            }
        }
    }

    /**
     * Hands the package and target region id to the image loader's shareApp.
     */
    public void switchRegion(Context context, String pkgName, String targetRegionId) {
        imageLoader.shareApp(context, pkgName, targetRegionId);
    }

    /**
     * getItemCount() - 1 is the footer position only while a non-null list has been submitted.
     * This applies to all three footer methods.
     */
    public void showFooterNoMore() {
        footerState = 102;
        notifyItemChanged(getItemCount() - 1);
    }

    public void showFooterLoading() {
        footerState = 100;
        notifyItemChanged(getItemCount() - 1);
    }

    public void hideFooter() {
        footerState = 101;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Holds the views of one item row, looked up by resource name, except the play-time text,
     * which uses a generated id.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public View contentView;
        public DownloadViewHolder downloadHolder;
        public TagViewHolder tagHolder;
        public ImageView iconView;
        public ImageView frameIcon;
        public ImageView friendshipIcon;
        public ViewGroup downloadLayout;
        public TextView switchButton;
        public ImageView fastDownloadButton;
        public TextView downloadStatusText;
        public View shareButton;
        public TextView playTimeText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            contentView = ViewUtils.findView("contentView", itemView);
            iconView = (ImageView) ViewUtils.findView("iv_icon", itemView);
            friendshipIcon = (ImageView) ViewUtils.findView("iv_icon_friend_ship", itemView);
            downloadLayout = (ViewGroup) ViewUtils.findView("layout_download", itemView);
            switchButton = (TextView) ViewUtils.findView("bt_switch", itemView);
            shareButton = ViewUtils.findView("btn_share", itemView);
            fastDownloadButton = (ImageView) ViewUtils.findView("btn_fast_download", itemView);
            downloadStatusText = (TextView) ViewUtils.findView("tv_download_status", itemView);
            tagHolder = new TagViewHolder(this.itemView);
            // The fast-download button is passed in as the download holder's icon, and the
            // download holder wires that icon's click once per holder.
            downloadHolder = new DownloadViewHolder(this.itemView, fastDownloadButton);
            this.frameIcon = (ImageView) ViewUtils.findView("iv_frame", itemView);
            playTimeText = (TextView) itemView.findViewById(R.id.tv_play_game_time);
        }

        /**
         * Rebinds every view of a recycled row, so each visibility and text it sets must be set on
         * every path. The entry is first stamped with pageDes and its position, because the
         * tracker binding and later click reports read those fields from the entry.
         */
        public void bind(GaltenorAppInfo info, int position) {
            info.exchangePageDes(pageDes,position);
            BiMainJarUploadHelper.getInstance().bindViewTrackerRankData(itemView, exposure, isTopList, viewTracker, compositeDisposable, info, 0);
            // GIF icons apply only when market_strategy is 1, market_show is 1 or 3, and a GIF URL
            // exists. Examples: strategy 1, show 3 and an https GIF give an animated icon and the
            // friendship badge; strategy 1 with show 2 gives a static icon with the badge;
            // strategy 0 gives a static icon without it.
            if ((info.market_strategy == 1 && (info.market_show == 1 || info.market_show == 3))
                    && !StringUtils.isEmpty(info.gif_image_url)) {
                if (info.gif_image_url.toLowerCase().startsWith("http")) {
                    com.bumptech.glide.Glide.with(context).asGif().load(info.gif_image_url).into(iconView);
                }
                if (info.market_show == 3) {
                    friendshipIcon.setVisibility(View.VISIBLE);
                } else {
                    friendshipIcon.setVisibility(View.GONE);
                }
            } else {
                if (info.market_strategy == 1 && info.market_show == 2) {
                    friendshipIcon.setVisibility(View.VISIBLE);
                } else {
                    friendshipIcon.setVisibility(View.GONE);
                }
                // A static icon is loaded only when the path starts with http in any letter case.
                // It is center-cropped with 12 as the rounded-corner value. Any other path shows
                // the default drawable.
                if (info.getIconPath() != null && info.getIconPath().toLowerCase().startsWith("http")) {
                    com.bumptech.glide.Glide.with(context).load(info.getIconPath())
                            .transform(
                                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                    new RoundedCornerTransform(context, 12)
                            )
                            .placeholder(defaultIconId)
                            .error(defaultIconId)
                            .into(iconView);
                } else {
                    com.bumptech.glide.Glide.with(context).load(defaultIconId).into(iconView);
                }
            }
            // The frame image is loaded only when the layout has a frame view and the entry has a
            // frame URL.
            if (frameIcon != null && !TextUtils.isEmpty(info.avatarFrame)) {
                com.bumptech.glide.Glide.with(context).load(info.avatarFrame)
                        .into(frameIcon);
            }
            // Changes the entry itself, so every later report built from it carries entrance_from
            // 2.
            if (info.subscribe == 1) {
                info.entrance_from = 2;
            }
            int state = info.getDownloadStatus();
            // Status 2 or 4 binds the download holder. The progress layout is shown only when
            // downloadButtonVisible is 0 and isControl2 is false; otherwise the tag layout is
            // shown over it. Other statuses show the tag layout and make the fast-download button
            // invisible.
            boolean needBindDownload = state == 2 || state == 4;
            if (needBindDownload) {
                if (info.downloadButtonVisible != 0 || VivoChannelHelper.isControl2(context)) {
                    downloadHolder.contentView.setVisibility(View.GONE);
                    tagHolder.contentView.setVisibility(View.VISIBLE);
                } else {
                    downloadHolder.contentView.setVisibility(View.VISIBLE);
                    tagHolder.contentView.setVisibility(View.GONE);
                }
                downloadHolder.bind(info);
            } else {
                tagHolder.contentView.setVisibility(View.VISIBLE);
                downloadHolder.contentView.setVisibility(View.GONE);
                fastDownloadButton.setVisibility(View.INVISIBLE);
                tagHolder.bind(info);
            }

            // Built at bind time from the entry's own page fields. The click handler may replace
            // it with one built from pageDes.
            BiEventAppButtonClick biEvent = BiUploadHelper.buildButtonClick(info, info.fromPageAreaPosition, info.fromPage, info.fromPageArea);
            // Computed once per bind. The click listener captures this result, so a click acts on
            // the button state as of the last bind.
            AppButtonDisplayResult appButtonDisplayResult = RankingItem.getStateNameResult(context, info);
            LogUtil.d("PersonalGameAdapter", "RankingViewHolder/setData appButtonDisplayResult:" + appButtonDisplayResult);
            LogUtil.d("PersonalGameAdapter", String.format("RankingViewHolder/setData:thread(%s) pkg(%s) buttonText(%s) downloadState(%s)", Thread.currentThread().getName(), info.getAppPackageName(), appButtonDisplayResult.text, info.getDownloadStatus()));
            downloadLayout.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            ViewUtils.setText(switchButton, appButtonDisplayResult.text, "");
            // Same rule as the start of updateStatusText. That method may still hide the text for
            // statuses that have no label.
            if (info.downloadButtonVisible != 1 && !VivoChannelHelper.isControl2(context)) {
                downloadStatusText.setVisibility(View.VISIBLE);
            } else {
                downloadStatusText.setVisibility(View.INVISIBLE);
            }
            updateStatusText(info, downloadStatusText);
            shareButton.setVisibility((showShareButton ? View.VISIBLE : View.GONE));
            // A share click uploads action 100 and builds a new dialog for this entry, kept in
            // shareDialog so that shareListener can close it.
            shareButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    StatisticsGS.getInstance().uploadUserAction(context, 100, 2, info.getAppPackageName());
                    shareDialog = new ShareDialog(context, info.getAppPackageName(), info.getAppName());
                    shareDialog.setShareListener(shareListener);
                    shareDialog.init();
                    shareDialog.show();
                }
            });
            shareButton.setVisibility(View.GONE);
            // Only the status text colour set here survives. Each branch of the next block sets
            // the button's background and text colour again.
            if (ThemeColors.isNewStoreEnabled(context)) {
                if (AbTestConfig.isNewButtonStyleEnabled(context)) {
                    ThemeColors.applyBackground(switchButton,
                            ResourceUtil2.getDrawable(context, "bg_btn_to_download_new_store"));
                    switchButton.setTextColor(context.getResources().getColor(R.color.dracula_preview_bottom_toolbar_back_text));
                } else {
                    ThemeColors.applyBackground(switchButton,
                            ResourceUtil2.getDrawable(context, "ranking_bt_switch_bg_new_store"));
                    switchButton.setTextColor(ThemeColors.themeColor);
                }
                downloadStatusText.setTextColor(ThemeColors.themeColor);
            }
            // A subscribable entry whose subscribe state is not 0 gets the subscribed background
            // with white text. Every other case gets the style chosen by the new-button A/B flag.
            if (info.subscribe == 1) {
                if (info.getSubscribeState() == 0) {
                    if (AbTestConfig.isNewButtonStyleEnabled(context)) {
                        ThemeColors.applyBackground(switchButton,
                                ResourceUtil2.getDrawable(context, "bg_btn_to_download_new_store"));
                        switchButton.setTextColor(context.getResources().getColor(R.color.dracula_preview_bottom_toolbar_back_text));
                    } else {
                        ThemeColors.applyBackground(switchButton,
                                ResourceUtil2.getDrawable(context, "ranking_bt_switch_bg_new_store"));
                        switchButton.setTextColor(ThemeColors.themeColor);
                    }
                } else {
                    ThemeColors.applyBackground(switchButton,
                            ResourceUtil2.getDrawable(context, "ranking_bt_subscribed_bg"));
                    switchButton.setTextColor(ResourceUtil2.getColorId(context, "white_view"));
                }
            } else {
                if (AbTestConfig.isNewButtonStyleEnabled(context)) {
                    ThemeColors.applyBackground(switchButton,
                            ResourceUtil2.getDrawable(context, "bg_btn_to_download_new_store"));
                    switchButton.setTextColor(context.getResources().getColor(R.color.dracula_preview_bottom_toolbar_back_text));
                } else {
                    ThemeColors.applyBackground(switchButton,
                            ResourceUtil2.getDrawable(context, "ranking_bt_switch_bg_new_store"));
                    switchButton.setTextColor(ThemeColors.themeColor);
                }
            }
            final boolean hasThird = appButtonDisplayResult.hasThird;
            switchButton.setOnClickListener(null);
            LogUtil.d("PersonalGameAdapter", "switchTextView/onFilterClick: 0 appinfo:" + info + " hasThird:" + hasThird);
            // Because of operator precedence, the first branch runs when (no third-party link and
            // downloadButtonVisible is 1) or isControl2 is true. Example: hasThird is true,
            // downloadButtonVisible is 1 and isControl2 is false, so the click skips that branch
            // and goes to the permission check.
            switchButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    BiEventAppButtonClick clickEvent = biEvent;
                    if (AbTestConfig.isRecordPackageEnabled(context)) {
                        InfoRepository.getInstance(context).recordLaunchRequest(info.appPackageName);
                    }
                    // With BI pages and reporting on, the click event is rebuilt from pageDes
                    // instead of the entry's own page fields.
                    if (AbTestConfig.isBiPageEnabled(context) && imageLoader.isReportEnabled()) {
                        clickEvent = BiUploadHelper.buildButtonClick(info, info.fromPageAreaPosition, pageDes.firstPage, pageDes.secondArea);
                    }
                    LogUtil.d("PersonalGameAdapter", "switchTextView/onFilterClick: 1 appinfo:" + info + " hasThird:" + hasThird);
                    if (!hasThird && info.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(context)) {
                        LogUtil.d("PersonalGameAdapter", "switchTextView/onFilterClick: 2 appinfo:" + info + " hasThird:" + hasThird);
                        // An imported app is launched, except game type "7", which only gets an
                        // installing toast. Otherwise the detail page opens and the report's
                        // function text is set to the detail label.
                        if (!VivoChannelHelper.isControl2(context) && appButtonDisplayResult.hasImported) {
                            if ("7".equals(info.getGameType())) {
                                Toast.makeText(context, ResourceHelper.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                            } else {
                                operateTouristGame(context, 1, info);
                            }
                        } else {
                            openAppDetail(info);
                            appButtonDisplayResult.appButtonTextFunction.function = "查看详情";
                            appButtonDisplayResult.exchangeInfo(clickEvent);
                            BiUploadHelper.getInstance().reportAppButtonClick(clickEvent);
                        }
                        //需要有存储权限
                    } else if (PermissionUtil.checkStoragePermission(context, hasThird)) {
                        // Reached only after the storage permission check, which also receives
                        // hasThird, has passed. The entry's current download status picks the
                        // action.
                        LogUtil.d("PersonalGameAdapter", "switchTextView/onFilterClick: 3 appinfo:" + info + " hasThird:" + hasThird);
                        int downloadState = info.getDownloadStatus();
                        switch (downloadState) {
                            // Status 0 reports the click and then starts a download chain. The
                            // pre-check runs on the thread that subscribes, the filter runs on the
                            // io scheduler, and startDownload runs on the main thread. Errors go
                            // to ErrorConsumer. The context must be a FragmentActivity, and the
                            // request position is one-based.
                            case 0:
                                appButtonDisplayResult.exchangeInfo(clickEvent);
                                BiUploadHelper.getInstance().reportAppButtonClick(clickEvent);
                                io.reactivex.disposables.Disposable downloadDisposable = io.reactivex.Observable.just(
                                        new DownloadManager2.Builder().setContext(context)
                                                .setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) info))
                                                .setFromPage(fromPage)
                                                .setSource(getDetailSource(info))
                                                .setThirdLinkCallback(downloadListener)
                                                .setHasThird(hasThird)
                                                .setFirstDownloadCallback(firstDownloadCallback)
                                                .setDownloadCallback(downloadCallback)
                                                .setPageDes(pageDes)
                                                .setPosition(position + 1)
                                                .build())
                                        .map(new DownloadPreCheckFunction((FragmentActivity) context))
                                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                                        .filter(new DownloadFilterFunction())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(PersonalGameAdapter.this::startDownload, new ErrorConsumer());
                                // Without a disposer, the subscription is not handed anywhere and
                                // runs until it completes.
                                if (downloadDisposer != null) {
                                    downloadDisposer.onDisposable(downloadDisposable);
                                }
                                break;
                            // Game type "7" only shows an installing toast. Any other type
                            // launches through operateTouristGame and reports an install.
                            case 1:
                                if ("7".equals(info.getGameType())) {
                                    Toast.makeText(context, ResourceHelper.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                                } else {
                                    operateTouristGame(context, 1, info);
                                    BiUploadHelper.getInstance().reportInstall(context, pageDes.firstPage, 1, info);
                                }
                                break;
                            // Status 2 toggles the download through the image loader and reports a
                            // start. The branch only decides whether the entry's page fields are
                            // first replaced with pageDes values.
                            case 2:
                                imageLoader.toggleDownload(info);
                                if (AbTestConfig.isBiPageEnabled(context) && imageLoader.isReportEnabled()) {
                                    info.fromPage = pageDes.firstPage;
                                    info.fromPageArea = pageDes.secondArea;
                                    BiUploadHelper.getInstance().reportStart(context.getApplicationContext(), info);
                                } else {
                                    BiUploadHelper.getInstance().reportStart(context.getApplicationContext(), info);
                                }
                                break;
                            // Status 4 resumes the download. If the domestic config is on and the
                            // user is not logged in, has no account and is not real-name verified,
                            // the login flow opens instead.
                            case 4:
                                //非前台状态,点击启动则继续下载.
                                if (AppConfig.isDomestic(context)
                                        && !UserInfoHelper.getInstance().isLogin(context)
                                        && !AccountUtil.hasAccount(context)
                                        && !UserInfoHelper.getInstance().isRealNameVerified(context)) {
                                    RouterServices.accountRouter.invokeLogin(context);
                                } else {
                                    imageLoader.toggleDownload(info);
                                    if (AbTestConfig.isBiPageEnabled(context) && imageLoader.isReportEnabled()) {
                                        info.fromPage = pageDes.firstPage;
                                        info.fromPageArea = pageDes.secondArea;
                                        BiUploadHelper.getInstance().reportResume(context.getApplicationContext(), info);
                                    } else {
                                        BiUploadHelper.getInstance().reportResume(context.getApplicationContext(), info);
                                    }
                                }
                                break;
                            // Statuses 5 and 8 launch the app, then report a launch click and an
                            // install.
                            case 5:
                            case 8:
                                operateTouristGame(context, 1, info);
                                appButtonDisplayResult.exchangeInfo(clickEvent);
                                BiUploadHelper.getInstance().reportLaunchClick(clickEvent);
                                BiUploadHelper.getInstance().reportInstall(context, pageDes.firstPage, 1, info);
                                break;
                            case 11:
                                Toast.makeText(context, ResourceHelper.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                                break;
                            case 12:
                                Toast.makeText(context, ResourceHelper.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // The permission check failed. The package is remembered, and
                        // statusCallback shows a tip chosen by hasThird.
                        lastPackageName = info.appPackageName;
                        statusCallback.showTip(PermissionUtil.getTip(context, hasThird));
                    }
                }
            });
            contentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    openAppDetail(info);
                }
            });
            // Returning true consumes the long press, so no click follows it.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemPopup(v, info);
                    return true;
                }
            });
            // The text is cleared when empty so that a recycled row does not keep the previous
            // entry's play time.
            if (TextUtils.isEmpty(info.playGameTime)) {
                playTimeText.setText("");
            } else {
                playTimeText.setText(String.format(context.getString(R.string.play_game_time), info.playGameTime));
            }
        }


    }

    /**
     * Shows the footer row's spinner and text according to footerState.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View progressBar;
        private final TextView loadingText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = ViewUtils.findView("progressBar", itemView);
            loadingText = (TextView) ViewUtils.findView("loading_text", itemView);
        }

        public void setState(int state) {
            // A count of 1 means only the footer entry exists, so both views are hidden whatever
            // the state is.
            if (getItemCount() == 1) {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
            } else {
                // State 100 shows the loading text, if the resource is non-empty, and the spinner.
                // 101 hides both. 102 hides the spinner and shows the no-more text. Any other
                // value leaves the views unchanged.
                if (state == 100) {
                    String str = ResourceUtil2.getString(context, "onloading");
                    if (!TextUtils.isEmpty(str)) {
                        loadingText.setText(str);
                        loadingText.setVisibility(View.VISIBLE);
                    }
                    if (progressBar.getVisibility() == View.VISIBLE) return;
                    progressBar.setVisibility(View.VISIBLE);
                } else if (state == 101) {
                    if (loadingText.getVisibility() != View.GONE) {
                        loadingText.setVisibility(View.GONE);
                    }
                    if (progressBar.getVisibility() != View.GONE) {
                        progressBar.setVisibility(View.GONE);
                    }

                } else if (state == 102) {
                    if (progressBar.getVisibility() != View.GONE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    String str = ResourceUtil2.getString(context, "no_more");
                    if (!TextUtils.isEmpty(str)) {
                        loadingText.setText(str);
                        loadingText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * tag标签布局为：
     * (1) 标题
     * (2) 标签容器
     */
    public static class TagViewHolder {
        /**
         * Both child views are looked up inside this container, not across the whole row.
         */
        final View contentView;
        final TextView nameText;
        final TagLabelBox tagLabelBox;

        public TagViewHolder(View view) {
            contentView = ViewUtils.findView("ranking_item_content1", view);
            nameText = (TextView) ViewUtils.findView("tv_name", contentView);
            tagLabelBox = (TagLabelBox) ViewUtils.findView("tag_label_box", contentView);
        }

        /**
         * Sets the name and hands the entry's tag data straight to the label box.
         */
        public void bind(GaltenorAppInfo appInfo) {
            ViewUtils.setText(nameText, appInfo.getAppName(), "");
            tagLabelBox.setTags(appInfo.tag);
        }
    }

    /**
     * download布局为：
     * (1)　标题
     * (2)　下载大小/已下载大小
     * (3)　下载进度条
     */
    public class DownloadViewHolder {
        /**
         * Inner, non-static class, because it needs the adapter's context for formatting and
         * resources.
         */
        final TextView nameText;
        final TextView sizeText;
        final TextView stateText;
        final View contentView;
        final DownProgress progressBar;
        public ImageView iconView;

        public DownloadViewHolder(View view, ImageView iconView) {
            contentView = ViewUtils.findView("ranking_item_content2", view);
            nameText = (TextView) ViewUtils.findView("tv_name", contentView);
            sizeText = (TextView) ViewUtils.findView("tv_size", contentView);
            stateText = (TextView) ViewUtils.findView("tv_state", contentView);
            progressBar = (DownProgress) ViewUtils.findView("downPrg", contentView);
            this.iconView = iconView;
            // Wired once per holder, not on each bind. A tap opens the VIP game mall with the
            // adapter's context.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VipUtil.openGameMallVip(context);
                }
            });
        }

        /**
         * The icon passed in is the row's fast-download button, so its visibility here is decided
         * per package by ViewVisibilityUtil.
         */
        public void bind(GaltenorAppInfo appInfo) {
            ViewUtils.setText(nameText, appInfo.getAppName(), "");
            updateProgress(appInfo);

            ViewVisibilityUtil.hide(context, iconView, appInfo.getAppPackageName());
        }

        /**
         * Status 4 returns the paused label. Status 2 with download info returns the formatted
         * speed plus "/s". Status 2 without download info falls through to the default and returns
         * an empty string, as every other status does.
         */
        public String getStatusText(GaltenorAppInfo appInfo) {
            switch (appInfo.getDownloadStatus()) {
                case 4:
                    return ResourceHelper.getString(context, "state_pause1");
                case 2:
                    GaltenorAppInfo.DownloadInfo downLoadInfo = appInfo.downLoadInfo;
                    if (downLoadInfo != null) {
                        String size = Formatter.formatFileSize(context, downLoadInfo.speed);
                        return size + "/s";
                    }
                default:
                    break;
            }
            return "";
        }

        /**
         * The downloaded size is the progress percentage times appSize divided by 100, with the
         * division done first in integer math. It is then raised to currnetPos if that is larger.
         * Example: appSize 250 and progress 50 give (250 / 100) * 50 = 100, not 125. If currnetPos
         * is 130, then 130 is shown over 250.
         */
        public void updateProgress(GaltenorAppInfo appInfo) {
            long appSize = appInfo.getAppSize();
            long currentSize = (appSize / 100) * appInfo.getDownloadProgress();
            if (currentSize < appInfo.currnetPos) {
                currentSize = appInfo.currnetPos;
            }
            String currentSizeStr = Formatter.formatFileSize(context, currentSize);
            String sizeSizeStr = Formatter.formatFileSize(context, appSize);
            ViewUtils.setText(sizeText, currentSizeStr + "/" + sizeSizeStr, "");
            ViewUtils.setText(stateText, getStatusText(appInfo), "");
            LogUtil.d("PersonalGameAdapter", "appInfo:" + appInfo);
            progressBar.setProgress(100, appInfo.getDownloadProgress());
            // apkFrom 2 keeps the size text's space but hides it. hideSize then removes the text
            // from the layout entirely.
            if (appInfo.apkFrom == 2) {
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
     * 根据下载状态切换状态文本
     */
    private void updateStatusText(GaltenorAppInfo appInfo, TextView statusTextView) {
        // A null entry leaves the view as it is. When the button is hidden (downloadButtonVisible
        // 1 or isControl2), the status text is removed.
        if (appInfo == null) {
            return;
        } else if (appInfo.downloadButtonVisible == 1 ||
                VivoChannelHelper.isControl2(context)) {
            statusTextView.setVisibility(View.GONE);
            return;
        }
        switch (appInfo.getDownloadStatus()) {
            // Status 1 shows the installing text only for game type "7". Statuses 0, 5 and any
            // unlisted status clear and hide the text.
            case 0:
            case 5:
                statusTextView.setText("");
                statusTextView.setVisibility(View.GONE);
                break;
            case 1:
                if ("7".equals(appInfo.getGameType())) {
                    statusTextView.setText(ResourceUtil2.getString(context, "detail_status_installing"));
                    statusTextView.setVisibility(View.VISIBLE);
                    break;
                }
                statusTextView.setVisibility(View.GONE);
                break;
            // Status 2 shows the obb-downloading text when the obb is missing, or when split
            // downloads are supported and a split or delta part is missing. Otherwise it shows the
            // apk-downloading text. Example: no missing obb, splits supported and a missing split
            // part give the obb text.
            case 2:
                if (appInfo.loseObb()) {
                    statusTextView.setText(ResourceUtil2.getString(context, "detail_status_obb_downloading"));
                } else if (GSUtil.supportsSplitDownload(context)
                        && (appInfo.loseYalpSplit() || appInfo.loseYalpDelta())) {
                    statusTextView.setText(ResourceUtil2.getString(context, "detail_status_obb_downloading"));
                } else {
                    statusTextView.setText(ResourceUtil2.getString(context, "detail_status_apk_downloading"));
                }
                statusTextView.setVisibility(View.VISIBLE);
                break;
            case 4:
                statusTextView.setText(ResourceUtil2.getString(context, "detail_status_paused"));
                statusTextView.setVisibility(View.VISIBLE);
                break;
            case 9:
            case 13:
                statusTextView.setText(ResourceUtil2.getString(context, "detail_status_wait"));
                statusTextView.setVisibility(View.VISIBLE);
                break;
            case 6:
                statusTextView.setText(ResourceUtil2.getString(context, "detail_status_paused"));
                statusTextView.setVisibility(View.VISIBLE);
                break;
            default:
                statusTextView.setText("");
                statusTextView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reports the detail view first. It then opens the entry's web link when market_strategy and
     * market_isjump are both 1 and the link is non-empty; otherwise it opens AppDetailActivity.
     * Any market_strategy 1 entry also reports a promotion statistic, whichever page opened.
     */
    public void openAppDetail(GaltenorAppInfo appInfo) {
        BiUploadHelper.getInstance().reportDetail(appInfo);
        if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1
                && !StringUtils.isEmpty(appInfo.market_jumplink)) {
            CommonWebViewActivity.start(context, appInfo.market_jumplink, appInfo.appName);
        } else {
            // This rewrite is stored in fromPage, so later detail opens and downloads from this
            // adapter use the new value too.
            if ("fromRankingActivity".equals(fromPage)) {
                fromPage = "from_ranking_activity_then_enter_detail_activity";
            }
            AppDetailActivity.start(context, appInfo.getAppPackageName(), fromPage, "ranking_list",
                    getDetailSource(appInfo), appInfo.position);
        }
        if (appInfo.market_strategy == 1) {
            StatisticsManager2.getInstance().report(context, 69000, "市场推广应用点击量", appInfo.getAppPackageName(), 2);
        }
    }

    /**
     * Checks are made in order. Example: an entry with market_strategy 1 on a list whose rankType
     * is "10" returns 2, because the market check comes first.
     */
    private int getDetailSource(GaltenorAppInfo appInfo) {
        if (appInfo.market_strategy == 1) {
            return 2;
        } else if (TextUtils.equals("10", rankType)) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Shows a focusable popup of 99.5 by 135 dp over the long-pressed row, with complain, delete
     * and feedback actions. The complain and delete views must exist in the layout. The third view
     * and its label and icon are optional, and a missing drawable id of 0 keeps the layout's
     * image.
     */
    public void showItemPopup(final View view, final GaltenorAppInfo info) {
        View popView = View.inflate(context, ResourceUtil2.getLayoutId(context, "pop_delete"), null);
        final PopupWindow popupWindow = new PopupWindow(popView,
                DensityUtil.dpToPx(context, 99.5f),
                DensityUtil.dpToPx(context, 135f),
                true);

        View complainButton = ViewUtils.findView("ll_complain", popView);
        View deleteButton = ViewUtils.findView("ll_delete", popView);
        View feedBackButton = ViewUtils.findView("ll_share", popView);
        TextView tvFeedBackTxt = (TextView) ViewUtils.findView("ll_third_txt", popView);
        if (tvFeedBackTxt != null) {
            tvFeedBackTxt.setText(ResourceUtil2.getString(context, "rank_feed_back"));
        }
        ImageView ivbackImg = (ImageView) ViewUtils.findView("ll_third_img", popView);
        if (ivbackImg != null) {
            int id = ResourceUtil2.getDrawableId(context, "ic_pop_feed_back");
            if (id > 0) {
                ivbackImg.setImageResource(id);
            }
        }
        complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                AdapterHelper.showLauncherDialog(context, info);
                popupWindow.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Delete sends the action 2 broadcast only when status is not 0; status 0 gets a
                // not-installed toast. The host is finished after the popup is dismissed, and only
                // when it is an Activity other than MainActivity.
                boolean needFinish = false;
                //如果没有安装改为toast提示
                if (info.getDownloadStatus() != 0) {
                    operateTouristGame(context, 2, info);
                    needFinish = context instanceof Activity
                            && !(context instanceof MainActivity);
                } else {
                    Toast.makeText(context, ResourceUtil2.getString(context, "update_not_installed"), Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
                if (needFinish) {
                    ((Activity) context).finish();
                }
            }
        });
        if (feedBackButton != null) {
            feedBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    ActivityFeedbackQuestions.start(context);
                    popupWindow.dismiss();
                }
            });
        }

        //代表PopupWindow弹出后点击别的区域，PopupWindow消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The content is measured at the popup's fixed size so that its measured width and height
        // are known before it is placed.
        popView.measure(AdapterHelper.measureSpecFor(popupWindow.getWidth()), AdapterHelper.measureSpecFor(popupWindow.getHeight()));
        // Horizontally centred over the anchor, and shifted up so that its bottom edge sits one
        // third of the way down the anchor. Example: anchor 900 by 300 and popup 300 by 400 give
        // xoff 300 and y 200 + 400 = 600. The popup top is then 600 above the anchor's bottom, and
        // its bottom is 100 below the anchor's top.
        int xoff = (view.getWidth() - popView.getMeasuredWidth()) >> 1;
        int y = view.getHeight() * 2 / 3 + popView.getMeasuredHeight();
        // The gravity overload of showAsDropDown exists only from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            popupWindow.showAsDropDown(view, xoff, -y, Gravity.START);
        } else {
            popupWindow.showAsDropDown(view, xoff, -y);
        }
        // Window shadow broadcasts are paired: show when the popup opens and hide in the dismiss
        // listener, both sent locally.
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(PersonalGameAdapter.this.context).sendBroadcast(intent);
            }
        });
    }

    /**
     * Runs a checked download request through the download gates (third-party link, subscribe,
     * purchase) and starts the download.
     */
    private void startDownload(DownloadManager2 request) {
        // The entry comes from the request built by the click handler, not from the bound list
        // entry.
        final GaltenorAppInfo info = request.getAppInfo();
        // The last step: prepare the download, then notify the request's start callback if it has
        // one.
        Runnable install = new Runnable() {
            @Override
            public void run() {
                AppController.prepareDownload(request.getContext(), info, request.getFromPage(), 0);
                if (request.getStartCallback() != null) {
                    request.getStartCallback().onDownloadStart(info);
                }
            }
        };
        // Each gate receives the next step as its follow-up task. The purchase gate is the one
        // run, with subscribe, then third-party, then the install runnable chained behind it.
        ThirdPartyInterceptor task = new ThirdPartyInterceptor(request.getContext(), info, install);
        SubscribeInterceptor task1 = new SubscribeInterceptor(request.getContext(), info, task);
        new BuyInterceptor(request.getContext(), PayHandlerHelper.getPayListener(request.getContext()), info, task1).run();
    }

    /**
     * Set by the owner to collect download subscriptions. Clicks made before this is set do not
     * hand theirs over.
     */
    public void setDownloadDisposer(DownloadDisposableCallback downloadDisposer) {
        this.downloadDisposer = downloadDisposer;
    }

}
