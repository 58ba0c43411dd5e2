/*
 * Backs a scrollable ranking of apps, with one row per app and an optional trailing footer row
 * that shows either a loading state or a "no more" state. The caller passes rows in through
 * setAppList. getView inflates one of two row layouts, chosen by whether the context is a
 * CategoryListActivity, and caches a RankingViewHolder in the view's tag. Binding is posted
 * through ThreadPool.mainThread. Each RankingViewHolder joins an info part (StarItemHolder or
 * TagItemHolder) to a DownloadItemHolder and shows one or the other based on the download status.
 * Row clicks start a detail-request pipeline, send operate broadcasts, open share and menu popups,
 * or hand region choices to the RankingListPresenter. The setters for the tracker bus, disposable,
 * page description and callbacks are read when rows bind or are clicked, so they should be set
 * before then.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.SubscribeDialog;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.download.DialogVisibleCallback;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.NetworkPredicate;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailConsumer;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailFunction;
import com.galtenor.kxqp.gs.download.ResultCallback;
import com.galtenor.kxqp.gs.download.SecondAppDetailRequest;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.multi.down.ViewVisibilityUtil;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener.GoodsPayListener;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.feedback.FeedbackAndHelpActivity;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.gs.ui.search.widget.StarScoreBox;
import com.galtenor.kxqp.gs.ui.search.widget.TagLabelBox;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.detail.category.CategoryListActivity;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RankingListAdapter extends BaseAdapter {
    /**
     * Read in bindData; the rank number is also hidden on category pages whatever this flag says.
     */
    private boolean showRankingNumber = true;
    /**
     * Passed to the exposure tracker for every bound row; it stays null until setDisposable is
     * called.
     */
    protected CompositeDisposable disposable;
    /**
     * Forwarded to BiUploadHelper when each row binds, together with trackerBus and pageDes.
     */
    protected boolean allowExposure;
    protected PageDes pageDes;
    /**
     * Receives the Disposable of each status-0 download pipeline, so the owner can cancel pending
     * requests.
     */
    private DisposableCallback downloadTaskListener;
    private ViewTrackerRxBus trackerBus;
    private LoadingDialog loadingDialog;
    private ShareDialog shareDialog;
    protected int defaultIconId;
    /**
     * Starts empty so getCount returns 0 before any data arrives; setAppList later replaces this
     * reference with the caller's list.
     */
    private List<GaltenorAppInfo> appList = new ArrayList();
    private ResultCallback<GaltenorAppInfo> downloadCallback;
    /**
     * Created on first use in showDownloadDialog and reused afterwards, so it stays bound to the
     * context it was first built with.
     */
    private LoadingDialog downloadDialog;
    private boolean showShareButton = true;
    /**
     * A single footer view, inflated lazily from "search_footer" and returned for the footer
     * position every time.
     */
    private View footerView;
    /**
     * Maps share type codes to share media. Codes 2 and 4 need one package installed, 16 and 8
     * accept either of two packages, and 32 needs a third. Code 64 has no install check, and any
     * other code only closes the dialog. A missing package shows a toast instead of sharing.
     */
    private ShareDialog.OnShareMediaListener shareListener = new ShareDialog.OnShareMediaListener() {
        @Override
        public void onShare(int type, String path) {
            // Runs before the switch, so the dialog closes for every code, including unknown ones
            // and ones that only show a toast.
            if (shareDialog != null) {
                shareDialog.dismissDialog();
            }
            switch (type) {
                case 2:
                    if (GSUtil.isPackageInstalled(context, "com.tencent.mm")) {
                        handler.getShareInfo(path, context, SocializeMedia.WEIXIN_MONMENT);
                    } else {
                        ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 4:
                    if (GSUtil.isPackageInstalled(context, "com.tencent.mm")) {
                        handler.getShareInfo(path, context, SocializeMedia.WEIXIN);
                    } else {
                        ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 16:
                    if (GSUtil.isPackageInstalled(context, "com.tencent.mobileqq") ||
                            GSUtil.isPackageInstalled(context, "com.tencent.tim")) {
                        handler.getShareInfo(path, context, SocializeMedia.QQ);
                    } else {
                        ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                    }
                    break;
                case 8:
                    if (GSUtil.isPackageInstalled(context, "com.tencent.mobileqq") ||
                            GSUtil.isPackageInstalled(context, "com.tencent.tim")) {
                        handler.getShareInfo(path, context, SocializeMedia.QZONE);
                    } else {
                        ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                    }
                    break;
                case 32:
                    if (GSUtil.isPackageInstalled(context, "com.sina.weibo")) {
                        handler.getShareInfo(path, context, SocializeMedia.SINA);
                    } else {
                        ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wb"));
                    }
                    break;
                // The only branch that reaches the presenter without checking for an installed
                // package.
                case 64:
                    handler.getShareInfo(path, context, SocializeMedia.MORESHARE);
                    break;
            }
        }
    };
    /**
     * Only ever dismissed here, in dismissAllDialogs.
     */
    private SubscribeDialog progressPopup;
    /**
     * When true and the list is non-empty, getCount adds one extra row for the footer.
     */
    public boolean footerEnabled = true;
    protected Context context;
    /**
     * Receives share requests from shareListener and region-selected store launches from
     * startGooglePlay.
     */
    protected RankingListPresenter handler;
    private String pageName;
    private GoodsPayListener storeListener;

    public void setShowRankingNumber(boolean showRank) {
        this.showRankingNumber = showRank;
    }

    public void setTrackerBus(ViewTrackerRxBus bus) {
        this.trackerBus = bus;
    }

    public void setAllowExposure(boolean allow) {
        this.allowExposure = allow;
    }

    public void setDisposable(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    /**
     * Looks up the placeholder drawable id once; bindData reuses it for every icon load.
     */
    public RankingListAdapter(Context context, String pageName, RankingListPresenter handler) {
        this.context = context;
        this.handler = handler;
        this.pageName = pageName;
        defaultIconId =
            SwipeResourceUtil.getIdOfDrawable(context, "default_icon_v1");
    }

    /**
     * Passed to every status-0 SecondAppDetailRequest so the pipeline can show and dismiss this
     * adapter's download dialog.
     */
    private DialogVisibleCallback downloadDialogListener = new DialogVisibleCallback() {
        @Override
        public void showDialog(String currentPkgName, Context context) {
            RankingListAdapter.this.showDownloadDialog(currentPkgName, context);
        }

        @Override
        public void dismissDialog(Context context) {
            RankingListAdapter.this.dismissDownloadDialog(context);
        }
    };

    /**
     * Shows only when the context is an Activity that is not finishing and the dialog is not
     * already up. With any other context the dialog is still created but never shown.
     */
    public void showDownloadDialog(String currentPkgName, Context context) {
        if (downloadDialog == null) {
            downloadDialog = new LoadingDialog(context);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!downloadDialog.isShowing() && !activity.isFinishing()) {
                downloadDialog.showWithMessage(currentPkgName);
            }
        }
    }

    /**
     * Does nothing when the dialog was never created, is already hidden, or the Activity is
     * finishing.
     */
    public void dismissDownloadDialog(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (downloadDialog != null && downloadDialog.isShowing() && !activity.isFinishing()) {
                downloadDialog.dismiss();
            }
        }
    }

    /**
     * Keeps the given list itself and refreshes the rows. If the caller edits that same list
     * later, it must call notifyDataSetChanged again.
     */
    public void setAppList(List<GaltenorAppInfo> appList) {
        this.appList = appList;
        notifyDataSetChanged();
    }

    public String getPageName() {
        return this.pageName;
    }

    /**
     * Type 0 is an app row and type 1 is the footer. The two are kept separate so a footer view is
     * never handed back as a convertView for an app row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Any position at or beyond the list size counts as the footer; with 20 apps, position 20
     * returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < appList.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * An empty list gives 0 even when the footer is enabled, so a footer never appears on its own.
     * With 20 apps and the footer on, the count is 21.
     */
    @Override
    public int getCount() {
        if (appList.size() == 0) {
            return 0;
        } else {
            return appList.size() + (footerEnabled ? 1 : 0);
        }
    }

    /**
     * Valid only for app positions; the footer position has no backing item.
     */
    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    /**
     * Every row reports id 0, so row ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The footer check comes first. Otherwise a layout is inflated or recycled through its tag,
     * and binding is queued on the main thread rather than done inline.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Returning here keeps appList.get from being called with position == size, which would be
        // out of range.
        if (appList.size() != 0 && position == appList.size()) {
            if (footerView == null) {
                footerView = View.inflate(context, ResourceUtil2.getLayoutId(context, "search_footer"), null);
            }
            return footerView;
        }

        final GaltenorAppInfo appInfo = appList.get(position);
        int type = getItemViewType(position);
        RankingViewHolder holder = null;
        // The layout is picked when the view is inflated. The context never changes for an
        // adapter, so recycled views always match the current page type.
        if (convertView == null) {
            if (type == 0) {
                if (isCategoryPage()) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil2.getLayoutId(context, "ranking_list_view_item_cc1"), parent, false);
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil2.getLayoutId(context, "ranking_list_view_item"), parent, false);
                }
                holder = new RankingViewHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            if (type == 0) {
                holder = (RankingViewHolder) convertView.getTag();
            }
        }

        // Holder is null only for type 1, which cannot reach this point because the footer has
        // already returned.
        if (holder != null) {
            final RankingViewHolder finalHolder = holder;
            // Binding is posted instead of run directly; appInfo and position are captured as
            // finals so the task binds the row it was queued for.
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    finalHolder.bindData(appInfo, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Decides three things: the cc1 layout, TagItemHolder in place of StarItemHolder, and hiding
     * the rank number.
     */
    protected boolean isCategoryPage() {
        return context instanceof CategoryListActivity;
    }

    /**
     * Fills the small status label under a row. It is hidden entirely when the download button is
     * hidden or the control2 channel check is true. Otherwise the text follows the download
     * status, as the switch below describes.
     */
    private void updateStatusText(GaltenorAppInfo appInfo, TextView tvStatus, StarItemHolder itemHolder) {
        if (appInfo == null) {
            return;
        }
        // This is the same condition bindData uses to make the download area invisible, so the
        // label and the button stay in step.
        if (((appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(context)))) {
            tvStatus.setVisibility(View.GONE);
            return;
        }
        // On category rows the size text shows only in status 0 and is gone in every other status.
        if (itemHolder instanceof RankingListAdapter.TagItemHolder) {
            ((TagItemHolder) itemHolder).setSwitchVisible(appInfo.getDownloadStatus() == 0);
        }
        // Statuses 0 and 5 and any unlisted status hide the text. Status 1 shows text only
        // for game type "7"; for other types the text is hidden.
        switch (appInfo.getDownloadStatus()) {
            case 0:
            case 5:
                tvStatus.setText("");
                tvStatus.setVisibility(View.GONE);
                break;
            // Status 2 shows the OBB-downloading text when an OBB is missing, or when split
            // support is on and a split or delta part is missing. Otherwise it shows the
            // APK-downloading text.
            case 2:
                if (appInfo.loseObb() || (AppConfig.isYalpSplitEnabled(context) && (appInfo.loseYalpSplit() || appInfo.loseYalpDelta()))) {
                    tvStatus.setText(ResourceUtil2.getString(context, "detail_status_obb_downloading"));
                    tvStatus.setVisibility(View.VISIBLE);
                    break;
                }
                tvStatus.setText(ResourceUtil2.getString(context, "detail_status_apk_downloading"));
                tvStatus.setVisibility(View.VISIBLE);
                break;
            case 4:
            case 6:
                tvStatus.setText(ResourceUtil2.getString(context, "detail_status_paused"));
                tvStatus.setVisibility(View.VISIBLE);
                break;
            case 1:
                if ("7".equals(appInfo.getGameType())) {
                    tvStatus.setText(ResourceUtil2.getString(context, "detail_status_installing"));
                    tvStatus.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setText("");
                    tvStatus.setVisibility(View.GONE);
                }
                break;
            case 9:
            case 13:
                tvStatus.setText(ResourceUtil2.getString(context, "detail_status_wait"));
                tvStatus.setVisibility(View.VISIBLE);
                break;
            default:
                tvStatus.setText("");
                tvStatus.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the package, by broadcast, to act on a game; option is sent as "act" along with the
     * package name and path. This adapter sends 1 for statuses 5, 8 and some 1 cases, 2 from the
     * menu's delete item, 3 when resuming and 4 when pausing.
     */
    public void sendTouristBroadcast(Context context, int option, GaltenorAppInfo bean) {
        // For option 1 on a gms app, when the environment check passes, dialog code 4 is shown
        // instead and no broadcast is sent. The check uses the adapter's context, while the
        // broadcast uses the parameter.
        if (GSUtil.isPrepareEnvironmentResult(this.context, false) &&
                1 == option &&
                bean.gms) {
            Message message = new Message();
            message.what = 4;
            showOperateDialog(context, message);
            return;
        }

        // The action name is the caller's package name plus ".operate_tourist_game", so only
        // receivers registered for that exact action get it.
        final Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", option);
        intent.putExtra("pkg", bean.getAppPackageName());
        intent.putExtra("path", bean.getPath());
        context.sendBroadcast(intent);
    }

    /**
     * Builds a new region-select dialog whose content depends on msg.what. Code 3 is region
     * selection with a Bundle holding "regins" and "pkgName" in msg.obj. Code 4 is an environment
     * notice. Code 5 is a minimum-SDK notice with a String in msg.obj. Code 6 is a CPU notice. Any
     * other code keeps an empty message.
     */
    public void showOperateDialog(Context context, final Message msg) {
        int resultCode = msg.what;
        String message = "";
        final RegionSelectDialog addAccountDialog = new RegionSelectDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        addAccountDialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int dialogType, Message msg, int which) {
                // Only the region-selection dialog acts on the positive button. The other codes
                // only show information.
                if (dialogType == 3) {
                    Bundle data = (Bundle) msg.obj;
                    String pkgName = data.getString("pkgName");
                    ArrayList<CityBean> cityList = data.getParcelableArrayList("regins");
                    if (cityList != null) {
                        // which is the index of the selected radio entry; out-of-range values,
                        // including -1 for no choice, do nothing.
                        if (which >= 0 && which < cityList.size()) {
                            CityBean cityBean = cityList.get(which);
                            // If the flow check shows its run-out tip for this region type, the
                            // store launch is cancelled.
                            if (FlowManager.getInstance().showFlowRunOutTipsBasic(RankingListAdapter.this.context, cityBean.getType())) {
                                return;
                            }

                            startGooglePlay(context, pkgName, cityBean.getId());
                        }
                    }
                }
            }

            @Override
            public void onNegative(int dialogType, Message msg, int which) {

            }
        });
        if (!addAccountDialog.isShowing()) {
            String positiveButtonText = ResourceUtil2.getString(context, "dialog_sure");
            String title = ResourceUtil2.getString(context, "legal_alert_dialog_title");

            // This branch casts msg.obj to a Bundle, so a message with code 3 must carry one.
            if (resultCode == 3) {
                message = ResourceUtil2.getString(context, "google_play_need");
                Bundle data = (Bundle) msg.obj;
                ArrayList<CityBean> selectedCountry = data.getParcelableArrayList("regins");
                LogUtil2.d("RankingListAdapter", "showCustomDialog: " + selectedCountry);
                if (selectedCountry != null) {
                    LogUtil2.d("RankingListAdapter", "showCustomDialog: " + selectedCountry.size());
                }
                title = ResourceUtil2.getString(context, "add_account_select_regin");
                addAccountDialog.setCityList(selectedCountry);
            } else if (resultCode == 4) {
                // The environment notice swaps the default positive label for an acknowledge
                // label.
                message = ResourceUtil2.getString(context, "environment_toast");
                positiveButtonText = ResourceUtil2.getString(context, "i_know");
            } else if (resultCode == 5) {
                // Code 5 expects msg.obj to be the minimum SDK string, which is put into the
                // format text.
                String minSdkStr = (String) msg.obj;
                String temp = ResourceUtil2.getString(context, "game_min_sdk_support");
                message = StringUtils.format2(temp, new String[]{minSdkStr});
            } else if (resultCode == 6) {
                message = ResourceUtil2.getString(context, "cpu_support_alert");
            }
            // The dialog is shown first and then filled; type, message, title and buttons are all
            // set on the visible dialog.
            addAccountDialog.show();
            addAccountDialog.setType(resultCode);
            addAccountDialog.setResultMessage(msg);
            addAccountDialog.setMessage(message);
            addAccountDialog.setSubText(title);
            addAccountDialog.updateDownloadButtons(true, positiveButtonText, null);
            // The radio group is built only for region selection, after setCityList supplied its
            // entries.
            if (resultCode == 3) {
                addAccountDialog.populateRadioGroup();
            }
            if (ThemeColors.isNewStore(context)) {
                addAccountDialog.setPositiveTextColor(ThemeColors.textColor);
            }
        }
    }

    /**
     * Hands the chosen package and region id to the presenter, which performs the launch.
     */
    public void startGooglePlay(Context context, String pkgName, String googlePlayLibId) {

        handler.startGooglePlay(context, pkgName, googlePlayLibId);
    }

    /**
     * Closes the loading dialog, if one is showing, and the subscribe popup, if one exists.
     */
    public void dismissAllDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (progressPopup != null) {
            progressPopup.dismiss();
        }
    }

    /**
     * Does nothing until the footer has been inflated by getView or one of the footer-state
     * methods.
     */
    public void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Like hideFooter, this has no effect before the footer view exists.
     */
    public void showFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the footer if needed, hides its progress bar and sets the "no more" text. Each
     * lookup is skipped when the resource id is 0 or the view is missing, and an empty string
     * keeps the old text.
     */
    public void showNoMoreFooter() {
        ensureFooterView();
        if (footerView != null) {
            int viewId = ResourceUtil2.getViewId(context, "progressBar");
            if (viewId != 0) {
                View progressBar = footerView.findViewById(viewId);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            viewId = ResourceUtil2.getViewId(context, "loading_text");
            if (viewId != 0) {
                TextView textView = (TextView) footerView.findViewById(viewId);
                if (textView != null) {
                    String text = ResourceUtil2.getString(context, "no_more");
                    if (!TextUtils.isEmpty(text)) {
                        textView.setText(text);
                    }
                }
            }
        }
    }

    /**
     * Uses the same layout as getView, so both paths share one footer instance.
     */
    private void ensureFooterView() {
        if (footerView == null) {
            footerView = View.inflate(context, ResourceUtil2.getLayoutId(context, "search_footer"), null);
        }
    }

    /**
     * The reverse of showNoMoreFooter: it shows the progress bar and sets the loading text, with
     * the same guards.
     */
    public void showLoadingFooter() {
        ensureFooterView();
        if (footerView != null) {
            int viewId = ResourceUtil2.getViewId(context, "progressBar");
            if (viewId != 0) {
                View progressBar = footerView.findViewById(viewId);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            viewId = ResourceUtil2.getViewId(context, "loading_text");
            if (viewId != 0) {
                TextView textView = (TextView) footerView.findViewById(viewId);
                if (textView != null) {
                    String text = ResourceUtil2.getString(context, "onloading");
                    if (!TextUtils.isEmpty(text)) {
                        textView.setText(text);
                    }
                }
            }
        }
    }


    /**
     * Refreshes only the download part of an already bound row, for example for progress updates.
     * The footer view has no tag, so passing it does nothing.
     */
    public void bindDownloadItem(View parent, GaltenorAppInfo info) {
        RankingViewHolder holder = (RankingViewHolder) parent.getTag();
        if (holder != null) {
            holder.downloadHolder.bindItem(info);
        }
    }

    public void setShowShareButton(boolean show) {
        this.showShareButton = show;
    }

    /**
     * Shows a small focusable popup above the pressed row with complain, delete and a third item.
     * That third item is relabelled as feedback and then hidden. While the popup is open a local
     * broadcast asks for a window shadow, and closing the popup asks for it to be removed.
     */
    public void showItemMenu(View view, GaltenorAppInfo appInfo) {
        View rootView = View.inflate(context, ResourceUtil2.getLayoutId(context, "pop_delete"), null);
        // Fixed size of 99.5 by 90 dp, converted to pixels; the last argument makes the popup
        // focusable.
        final PopupWindow popup = new PopupWindow(rootView, DensityUtil.dpToPx(context, 99.5f), DensityUtil.dpToPx(context, 90.0f), true);
        View complainView = TextViewUtils.findView("ll_complain", rootView);
        View deleteView = TextViewUtils.findView("ll_delete", rootView);
        View shareView = TextViewUtils.findView("ll_share", rootView);
        // The view is hidden here, but its click listener is still attached further down.
        shareView.setVisibility(View.GONE);
        TextView shareText = TextViewUtils.findView("ll_third_txt", rootView);
        if (shareText != null) {
            shareText.setText(ResourceUtil2.getString(context, "rank_feed_back"));
        }
        ImageView shareIcon = TextViewUtils.findView("ll_third_img", rootView);
        if (shareIcon != null) {
            int id = ResourceUtil2.getDrawableId(context, "ic_pop_feed_back");
            if (id > 0) {
                shareIcon.setImageResource(id);
            }
        }

        // Shows the launcher dialog for this app, then closes the popup.
        complainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                AdapterHelper.showLauncherDialog(context, appInfo);
                popup.dismiss();
            }
        });
        // Any status other than 0 sends operate option 2. When the context is an Activity other
        // than MainActivity, that Activity is then finished. Status 0 only shows a toast.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                boolean shouldFinish = false;
                boolean installed = (appInfo.getDownloadStatus() != 0);
                if (installed) {
                    sendTouristBroadcast(context, 2, appInfo);
                    shouldFinish = (context instanceof Activity) && !(context instanceof MainActivity);
                } else {
                    Toast.makeText(context, ResourceUtil2.getString(context, "update_not_installed"), Toast.LENGTH_SHORT).show();
                }
                popup.dismiss();
                // Finishing comes after the popup is dismissed, so the popup is gone before its
                // host Activity closes.
                if (shouldFinish) {
                    ((Activity) context).finish();
                }
            }
        });
        if (shareView != null) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Class<? extends Activity> feedbackClass = AppConfig.useFeedbackAndHelp(context) ? FeedbackAndHelpActivity.class : OpinionActivity.class;
                    Intent intent = new Intent(context, feedbackClass);
                    intent.putExtra("title", "rank_feed_back");
                    intent.putExtra("gameLib", appInfo.getAppPackageName());
                    intent.putExtra("appName", appInfo.getAppName());
                    context.startActivity(intent);
                    popup.dismiss();
                }
            });
        }

        // Gives the popup a non-null background; PopupWindow needs one for touches outside to
        // dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Measures the content at the popup's fixed size so the offsets below can use the measured
        // width and height.
        rootView.measure(AdapterHelper.measureSpecFor(popup.getWidth()),
                AdapterHelper.measureSpecFor(popup.getHeight()));
        // Centres the popup horizontally over the anchor. With an anchor 300 px wide and a popup
        // 200 px wide, x is (300-200)>>1 = 50.
        int popupX = (view.getWidth() - rootView.getMeasuredWidth()) >> 1;
        // A drop-down normally sits under the anchor, so this amount is subtracted. With an anchor
        // 90 px tall and a popup 180 px tall, y = 60+180 = 240, which puts the popup's bottom one
        // third of the way down the anchor.
        int popupY = (view.getHeight() * 2 / 3) + rootView.getMeasuredHeight();
        // The overload with a gravity argument exists only from KITKAT on; older versions use the
        // form without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popup.showAsDropDown(view, popupX, -popupY, Gravity.START);
        } else {
            popup.showAsDropDown(view, popupX, -popupY);
        }

        // The show broadcast is paired with the hide broadcast in the dismiss listener, whichever
        // way the popup closes.
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    /**
     * Info part for regular ranking rows. It looks up its views under "ranking_item_content1",
     * including five star images named iv_star0 to iv_star4.
     */
    public class StarItemHolder {
        public StarItemHolder(View convertView) {
            contentView = TextViewUtils.findView("ranking_item_content1", convertView);
            nameView = TextViewUtils.findView("tv_name", contentView);
            descView = TextViewUtils.findView("tv_desc", contentView);
            starsView = TextViewUtils.findView("tv_stars", contentView);
            sizeView = TextViewUtils.findView("tv_size", contentView);
            // The star images are always looked up by index 0 through 4, so the array holds
            // exactly five entries.
            for (int i = 0; i < 5; i++) {
                starViews[i] = TextViewUtils.findView("iv_star" + i, contentView);
            }
        }

        /**
         * Fills the name, description, score text and size. Each star slot is then drawn by
         * comparing what remains of the score with that slot.
         */
        public void bindItem(GaltenorAppInfo info) {
            TextViewUtils.setText(nameView, info.getAppName(), "");
            TextViewUtils.setText(descView, info.getDesc(), "");
            // The score is shown with one decimal place, so 3.75 becomes "3.8".
            TextViewUtils.setText(starsView, String.format("%.1f", info.getStar()), "");
            TextViewUtils.setText(sizeView, FileSizeUtil.formatSizeInEnglish(context, info.getAppSize()), "");

            // Each pass takes one off the remaining score. With 3.3, slots 0 to 2 get full stars
            // (3.3, 2.3, 1.3), slot 3 gets a half star (0.3) and slot 4 is invisible (-0.7).
            double star = info.getStar();
            for (int i = 0; i < 5; i++) {
                // A remainder of 0.5 or more counts as a full star; so with 3.7, slot 3 has 0.7
                // left and is drawn full.
                if (star >= 0.5) {
                    starViews[i].setVisibility(View.VISIBLE);
                    starViews[i].setImageResource(ResourceUtil2.getDrawableId(context, "star1"));
                } else if (star > 0.0) {
                    starViews[i].setVisibility(View.VISIBLE);
                    starViews[i].setImageResource(ResourceUtil2.getDrawableId(context, "star2"));
                } else if (starViews[i] != null) {
                    starViews[i].setVisibility(View.INVISIBLE);
                }
                // The decrement comes after the checks, so the next slot is tested against what
                // remains.
                star -= 1.0;
            }
        }

        final View contentView;
        final TextView nameView;
        final TextView sizeView;
        final TextView descView;
        final TextView starsView;
        final ImageView[] starViews = new ImageView[5];
    }

    /**
     * Info part for category rows. It shows size text, a star box and tag labels from the cc1
     * layout.
     */
    public class TagItemHolder extends StarItemHolder {
        final TextView sizeTextView;
        final StarScoreBox starScoreBox;
        final TagLabelBox tagBox;
        final TextView switchButton;

        /**
         * The base constructor runs first, so the inherited views are also looked up under
         * "ranking_item_content1" in the cc1 layout.
         */
        public TagItemHolder(View convertView) {
            super(convertView);
            sizeTextView = TextViewUtils.findView("tv_app_size", convertView);
            starScoreBox = TextViewUtils.findView("start_box", convertView);
            tagBox = TextViewUtils.findView("tag_label_box", convertView);
            switchButton = TextViewUtils.findView("bt_switch", convertView);
            switchButton.setTextColor(Color.parseColor("#249D57"));
            switchButton.setBackgroundResource(ResourceUtil2.getDrawableId(convertView.getContext(), "ranking_bt_switch_bg_cc1"));
        }

        /**
         * Sets only the name, size, stars and tags; the inherited description and star images are
         * left untouched on category rows.
         */
        @Override
        public void bindItem(GaltenorAppInfo info) {
            TextViewUtils.setText(nameView, info.getAppName(), "");
            TextViewUtils.setText(sizeTextView, FileSizeUtil.formatSizeInEnglish(context, info.getAppSize()), "");
            if (starScoreBox != null) {
                starScoreBox.setStars(info.getStar());
            }
            if (tagBox != null) {
                tagBox.setUnit(info.country).setTags(info.tag);
            }
        }

        /**
         * Despite its name, this toggles sizeTextView, not switchButton. true makes it VISIBLE;
         * false makes it GONE.
         */
        void setSwitchVisible(boolean visible) {
            // When asked to hide a view that is already GONE, no call is made.
            if (visible || sizeTextView.getVisibility() != View.GONE) {
                sizeTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Download part of a row. It shows the name, downloaded-of-total size, speed or pause text,
     * and a progress bar.
     */
    public class DownloadItemHolder {
        final View contentView;
        final TextView nameView;
        private TextView sizeView;
        private TextView stateView;
        final DownProgress progressBar;
        public ImageView downloadButton;

        /**
         * The fast-download button comes from the enclosing row; clicking it opens the VIP mall
         * instead of starting a download.
         */
        public DownloadItemHolder(View convertView, ImageView imageButton) {
            contentView = TextViewUtils.findView("ranking_item_content2", convertView);
            nameView = TextViewUtils.findView("tv_name", contentView);
            sizeView = TextViewUtils.findView("tv_size", contentView);
            stateView = TextViewUtils.findView("tv_state", contentView);
            progressBar = TextViewUtils.findView("downPrg", contentView);
            downloadButton = imageButton;
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VipUtil.openGameMallVip(context);
                }
            });
        }

        /**
         * Sets the name and progress, then passes the package name to ViewVisibilityUtil.hide for
         * the download button.
         */
        public void bindItem(GaltenorAppInfo info) {
            TextViewUtils.setText(nameView, info.getAppName(), "");
            updateProgress(info);
            // Runs after updateProgress.
            ViewVisibilityUtil.hide(context, downloadButton, info.getAppPackageName());
        }

        /**
         * Status 2 gives a speed such as "1.0 MB/s", status 4 gives the pause text, and every
         * other status returns an empty string.
         */
        public String getStateText(GaltenorAppInfo info) {
            String state = "";
            switch (info.getDownloadStatus()) {
                case 2: {
                    // The timing state is kept on the app info object itself, so it carries over
                    // between rebinds and between calls to updateProgress.
                    long nowTime = System.currentTimeMillis();
                    if (info.downLoadInfo == null) {
                        info.downLoadInfo = new GaltenorAppInfo.DownloadInfo();
                    }
                    GaltenorAppInfo.DownloadInfo downloadInfo = info.downLoadInfo;
                    // For a newly created DownloadInfo the first difference is measured from its
                    // initial startTime.
                    long deltaTime = nowTime - downloadInfo.startTime;
                    // The speed is recomputed at most once per second. Calls in between show the
                    // last computed speed.
                    if (deltaTime >= 1000) {
                        if (downloadInfo.lastPos > info.currnetPos) {//重新下载，让lastPos=0
                            downloadInfo.lastPos = 0;
                        }

                        long delta = info.currnetPos - downloadInfo.lastPos;
                        // A lastPos of 0 means there is no earlier sample, so this pass only
                        // records one. With lastPos 1,000,000, currnetPos 3,000,000 and 2000 ms
                        // elapsed, speed is 2,000,000*1000/2000 = 1,000,000 per second.
                        if (downloadInfo.lastPos != 0) {
                            downloadInfo.speed = delta * 1000 / deltaTime;
                        }

                        // Both values are updated even when no speed was computed, so the next
                        // interval starts from now.
                        downloadInfo.startTime = nowTime;
                        downloadInfo.lastPos = info.currnetPos;
                    }
                    // The byte-per-second value uses the same size formatter as the rest of the
                    // row, with "/s" added.
                    String speed = FileSizeUtil.formatSizeInEnglish(context, downloadInfo.speed);
                    state = speed + "/s";
                    break;
                }
                case 4: {
                    state = SwipeResourceUtil.getString(context, "state_pause1");
                    break;
                }
            }
            return state;
        }

        /**
         * Fills the "current/total" size text, the state text and the progress bar for one app.
         */
        public void updateProgress(GaltenorAppInfo info) {
            // The size is divided by 100 before multiplying, so any remainder is dropped. With a
            // size of 1,050 and progress 50, this gives 10*50 = 500.
            long currentSize = info.getAppSize() / 100 * info.getDownloadProgress();
            // The reported byte position replaces the estimate whenever it is larger, so the shown
            // size does not fall behind the real position.
            if (currentSize < info.currnetPos) {
                currentSize = info.currnetPos;
            }
            String currentSizeText = FileSizeUtil.formatSizeInEnglish(context, currentSize);
            String totalSizeText = FileSizeUtil.formatSizeInEnglish(context, info.getAppSize());
            TextViewUtils.setText(sizeView, currentSizeText + "/" + totalSizeText, "");
            TextViewUtils.setText(stateView, getStateText(info), "");
            LogUtil2.d("RankingListAdapter", "rankingItem:" + info);
            // Progress is given on a fixed scale of 100 using the app's progress value.
            progressBar.setProgress(100, info.getDownloadProgress());
        }
    }

    /**
     * One per inflated app row, stored as that row's tag. It holds the shared row views plus the
     * info and download parts.
     */
    public class RankingViewHolder {
        public ImageView fastDownloadButton;
        public View contentView;
        public ImageView iconView;
        public TextView rankingView;
        public TextView switchButton;
        public ViewGroup downloadLayout;
        public View shareButton;
        public View itemView;
        public StarItemHolder infoHolder;
        public DownloadItemHolder downloadHolder;
        public TextView statusView;

        /**
         * Chooses the info part with the same isCategoryPage test used for the layout, so
         * TagItemHolder always meets its cc1 views.
         */
        public RankingViewHolder(View convertView) {
            itemView = convertView;
            contentView = TextViewUtils.findView("contentView", convertView);
            rankingView = TextViewUtils.findView("ranking", convertView);
            iconView = TextViewUtils.findView("iv_icon", convertView);
            switchButton = TextViewUtils.findView("bt_switch", convertView);
            downloadLayout = TextViewUtils.findView("layout_download", convertView);
            shareButton = TextViewUtils.findView("btn_share", convertView);
            fastDownloadButton = TextViewUtils.findView("btn_fast_download", convertView);
            statusView = TextViewUtils.findView("tv_download_status", convertView);
            // Both parts are built from the row root, and each finds its own content container
            // inside it.
            infoHolder = isCategoryPage() ? new RankingListAdapter.TagItemHolder(itemView) : new RankingListAdapter.StarItemHolder(itemView);
            downloadHolder = new RankingListAdapter.DownloadItemHolder(itemView, fastDownloadButton);
        }

        /**
         * Binds one app to the row. It covers tracking, icon, rank styling, which part is visible,
         * button labels and status, visibility rules, and click listeners that read appInfo when
         * clicked.
         */
        public void bindData(final GaltenorAppInfo appInfo, final int position) {
            // Skip binding when there is no context or the hosting activity is already destroyed
            boolean isDestroy = context == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed());
            if (isDestroy) {
                return;
            }

            // Registers exposure tracking for this row with its position, using the tracker bus,
            // disposable and page description set on the adapter.
            BiUploadHelper.getInstance().bindTrackerViewAppInfoPage(itemView,
                    true, allowExposure, trackerBus, disposable, appInfo, 0, "详情页", pageDes, position);

            // The icon is loaded only when a path exists. It has 12 rounded corners and shows the
            // default icon while loading.
            String iconPath = appInfo.getIconDownloadPath();
            if (iconPath != null) {
                ImageLoader.with(context).load(iconPath).roundedCorners(12).placeholder(defaultIconId).into(iconView);
            }

            // Positions 0 to 2, shown as ranks 1 to 3, get one text colour and all later ranks
            // another.
            if (position < 3) {
                TextViewUtils.setTextColor(rankingView, 0xFFFF2946, "");
            } else {
                TextViewUtils.setTextColor(rankingView, 0xFF223547, "");
            }

            // The text shrinks as the rank gets more digits. Position 8 (rank 9) uses 14sp,
            // position 9 (rank 10) uses 12sp, and position 99 (rank 100) uses 10sp.
            if (position < 9) {
                rankingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (position < 99) {
                rankingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                rankingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }

            // The rank shown is one-based, so position 0 shows "1".
            TextViewUtils.setText(rankingView, "" + (position + 1), "");
            // Downloading (2) and paused (4) rows show the download part unless the download
            // button is hidden or the control2 check is true. The download part is bound in these
            // statuses even when it is not visible.
            int status = appInfo.getDownloadStatus();
            if (status == 2 || status == 4) {
                if (appInfo.downloadButtonVisible == 0 && !VivoChannelHelper.isControl2(context)) {
                    downloadHolder.contentView.setVisibility(View.VISIBLE);
                    infoHolder.contentView.setVisibility(View.GONE);
                } else {
                    downloadHolder.contentView.setVisibility(View.GONE);
                    infoHolder.contentView.setVisibility(View.VISIBLE);
                    infoHolder.bindItem(appInfo);
                }
                downloadHolder.bindItem(appInfo);
            } else {
                // In all other statuses the info part is shown and the fast-download button is
                // made invisible.
                infoHolder.contentView.setVisibility(View.VISIBLE);
                downloadHolder.contentView.setVisibility(View.GONE);
                fastDownloadButton.setVisibility(View.INVISIBLE);
                infoHolder.bindItem(appInfo);
            }

            // The new-store theme restyles the switch button and recolours the status text on each
            // bind.
            if (ThemeColors.isNewStore(context)) {
                int drawableId = ResourceUtil2.getBackgroundId(context, "ranking_bt_switch_bg_new_store");
                ThemeColors.applyStyle(switchButton, drawableId);
                switchButton.setTextColor(ThemeColors.textColor);
                statusView.setTextColor(ThemeColors.textColor);
            }
            // The label comes from RankingItem's state name for the status. When the download
            // button is hidden or the control2 check is true, it reads as a view-details label
            // instead.
            String stateText = appInfo.downloadButtonVisible != 1 && !VivoChannelHelper.isControl2(context) ? RankingItem.getStateName(context, appInfo) :
                    SwipeResourceUtil.getString(context, "look_app_detail");
            TextViewUtils.setText(switchButton, stateText, "");
            // Also toggles the size text on category rows through setSwitchVisible.
            updateStatusText(appInfo, statusView, infoHolder);

            shareButton.setVisibility(showShareButton ? View.VISIBLE : View.GONE);
            rankingView.setVisibility(showRankingNumber && !isCategoryPage() ? View.VISIBLE : View.GONE);
            // Each share click builds a new ShareDialog and stores it in shareDialog, so
            // shareListener can dismiss the one currently open.
            shareButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    shareDialog = new ShareDialog(context, appInfo.getAppPackageName(), appInfo.getAppName());
                    shareDialog.setShareListener(shareListener);
                    shareDialog.buildView();
                    shareDialog.showDialog();
                }
            });
            shareButton.setVisibility(View.GONE);

            // INVISIBLE, not GONE, so the row keeps its width whether or not the button area
            // shows.
            if (appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(context)) {
                downloadLayout.setVisibility(View.INVISIBLE);
                switchButton.setVisibility(View.INVISIBLE);
            } else {
                downloadLayout.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            }

            // The action depends on the status at click time, not at bind time. Statuses without a
            // case here, such as 6, 9 and 13, do nothing.
            downloadLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    switch (appInfo.getDownloadStatus()) {
                        // Status 0 builds a detail request for the app and passes the download and
                        // dialog callbacks. takeWhile with NetworkPredicate can end the chain
                        // before any request is made. The request runs on the io scheduler and the
                        // result is consumed on the main thread.
                        case 0: {
                            Disposable disposable = Observable.just(new SecondAppDetailRequest.Builder()
                                    .setContext(context)
                                    .setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) appInfo))
                                    .setSourceFrom(pageName)
                                    .setOrder(0)
                                    .setFirstDownloadCallback(downloadCallback)
                                    .setDialogCallback(downloadDialogListener)
                                    .build())
                                    .takeWhile(new NetworkPredicate())
                                    .observeOn(Schedulers.io())
                                    .map(new RequestSecondAppDetailFunction())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new RequestSecondAppDetailConsumer(), new ErrorConsumer());
                            // The subscription is reported only when a listener has been set;
                            // otherwise nothing outside the pipeline holds it.
                            if (downloadTaskListener != null) {
                                downloadTaskListener.onSubscribe(disposable);
                            }
                            break;
                        }
                        // Pausing sends option 4 and sets status 4 locally. The label and download
                        // part are refreshed at once, without waiting for a data change.
                        case 2: {
                            sendTouristBroadcast(context, 4, appInfo);
                            appInfo.setDownloadStatus(4);
                            TextViewUtils.setText(switchButton, RankingItem.getStateName(context, appInfo), "");
                            downloadHolder.bindItem(appInfo);
                            break;
                        }
                        // Resuming is the reverse: it sends option 3, sets status 2 locally and
                        // refreshes the same views.
                        case 4: {
                            sendTouristBroadcast(context, 3, appInfo);
                            appInfo.setDownloadStatus(2);
                            TextViewUtils.setText(switchButton, RankingItem.getStateName(context, appInfo), "");
                            downloadHolder.bindItem(appInfo);
                            break;
                        }
                        // Statuses 5 and 8 both send option 1.
                        case 5:
                        case 8: {
                            sendTouristBroadcast(context, 1, appInfo);
                            break;
                        }
                        // Status 1 sends option 1 too, except for game type "7", which only shows
                        // an installing toast.
                        case 1:
                            if ("7".equals(appInfo.getGameType())) {
                                Toast.makeText(context,
                                        SwipeResourceUtil.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                                break;
                            } else {
                                sendTouristBroadcast(context, 1, appInfo);
                                break;
                            }
                        // Statuses 11 and 12 only show a toast about OBB generation or its
                        // failure.
                        case 11:
                            Toast.makeText(context,
                                    SwipeResourceUtil.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                            break;
                        case 12:
                            Toast.makeText(context,
                                    SwipeResourceUtil.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });

            // A tap on the content area opens the app detail screen, tagged with this page name
            // and "ranking_list".
            contentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    AppDetailActivity.start(context, appInfo.getAppPackageName(), pageName, "ranking_list");
                }
            });
            // Returning true consumes the long press, so the tap listener does not also fire.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(v, appInfo);
                    return true;
                }
            });
        }
    }

    /**
     * Returns the list the adapter currently holds, not a copy.
     */
    public List<GaltenorAppInfo> getAppList() {
        return appList;
    }

    /**
     * Stored only; no code here reads it.
     */
    public void setStoreListener(GoodsPayListener storeListener) {
        this.storeListener = storeListener;
    }

    /**
     * Read when a status-0 download is clicked, so setting it after the rows are bound still takes
     * effect on later clicks.
     */
    public void setDownloadCallback(ResultCallback<GaltenorAppInfo> downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * Like downloadCallback, this is read at click time and may stay null, in which case pipeline
     * subscriptions are not reported.
     */
    public void setDownloadTaskListener(DisposableCallback downloadTaskListener) {
        this.downloadTaskListener = downloadTaskListener;
    }
}
