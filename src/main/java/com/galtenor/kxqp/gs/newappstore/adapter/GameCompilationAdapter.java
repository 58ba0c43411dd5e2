/*
 * Shows a list of games as ranking rows in a RecyclerView, followed by one footer row that reports
 * loading or the end of the list. submitList appends a blank entry so the last adapter position is
 * always the footer, and getItemViewType, onBindViewHolder and the footer holder all depend on
 * that. Each ranking row binds through RankingViewHolder, which picks between a download-progress
 * block and a details block by download status. Button taps become download requests, presenter
 * calls, a broadcast that operates the game, or the detail screen. Loading, share and region
 * dialogs, and the long-press popup menu, are built on demand from the shared context.
 */
package com.galtenor.kxqp.gs.newappstore.adapter;

import com.android.app.util.resource.ViewUtils;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.base.CommonDialog;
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
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.multi.down.ViewVisibilityUtil;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.newappstore.presenter.CompilationPresenter;
import com.galtenor.kxqp.gs.ui.feedback.FeedbackAndHelpActivity;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.gs.ui.search.widget.StarScoreBox;
import com.galtenor.kxqp.gs.ui.search.widget.TagLabelBox;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏合集适配器
 */
public class GameCompilationAdapter extends ListAdapter<GaltenorAppInfo, RecyclerView.ViewHolder> {

    /**
     * Context given at construction and used for string lookups, image loading, popup inflation,
     * dialogs and broadcasts throughout the adapter.
     */
    protected Context context;
    /**
     * Placeholder while a remote icon loads, and the icon itself when the item's icon path does
     * not start with "http".
     */
    protected int defaultIconRes;
    private String pageName;
    /**
     * Passed as the source of each download request built when a row with download status 0 is
     * tapped.
     */
    private String pageSource;
    public boolean showDetails = true;

    /* 是否正在加载 */
    public boolean loading;
    public boolean showShareButton = true;
    private boolean showRankNumber = false; //显示数字排名

    /**
     * Last list handed to submitList, footer entry included, or null; firstDownloadStartCallback
     * walks it to patch items in place.
     */
    private List<GaltenorAppInfo> itemList;

    /**
     * Created on the first showLoadingDialog call and reused afterwards, so one dialog serves
     * every download request started from this adapter.
     */
    private LoadingDialog loadingDialog;
    /**
     * Presenter that shares, selects regions and toggles downloads for rows; it must be non-null
     * because shareListener, shareContent and the status 2/4 tap branch call it without a check.
     */
    protected CompilationPresenter shareManager;
    /**
     * Dialog from the latest share tap; it is replaced on each tap and dismissed by shareListener
     * before the chosen share runs.
     */
    private ShareDialog shareDialog;
    /**
     * Handed to each download request as its third-link listener at the moment the request is
     * built.
     */
    private ValueCallback2 downloadCallback;
    /**
     * Receives the Disposable of every download request subscription, so the owner can cancel
     * requests still in flight.
     */
    private DisposableCallback disposableCallback;
    private BannerListener.GoodsPayListener itemListener;


    /**
     * Maps the media code chosen in the share dialog to a SocializeMedia target and shares through
     * shareManager. Except for code 64, a target is used only when its app is installed (for two
     * codes either of two packages will do); otherwise a toast names the missing app. Unknown
     * codes do nothing. The dialog is dismissed first in every case.
     */
    private ShareDialog.OnShareMediaListener shareListener = new ShareDialog.OnShareMediaListener() {
        @Override
        public void onShare(int media, String shareId) {
            if (shareDialog != null) {
                shareDialog.dismissDialog();
            }
            switch (media){
                case 32:
                    if (GSUtil.isAppInstalled(context, "com.sina.weibo")) {
                        shareManager.share(shareId, context, SocializeMedia.SINA);
                    } else {
                        ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_wb));
                    }
                    break;
                case 16:
                    if (!GSUtil.isAppInstalled(context, "com.tencent.mobileqq") && !GSUtil.isAppInstalled(context, "com.tencent.tim")) {
                        ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_qq));
                    } else {
                        shareManager.share(shareId, context, SocializeMedia.QQ);
                    }
                    break;
                case 4:
                    if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                        shareManager.share(shareId, context, SocializeMedia.WEIXIN);
                    } else {
                        ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_wechat));
                    }
                    break;
                case 2:
                    if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                        shareManager.share(shareId, context, SocializeMedia.WEIXIN_MONMENT);
                    } else {
                        ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_wechat));
                    }
                    break;
                case 8:
                    if (!GSUtil.isAppInstalled(context, "com.tencent.mobileqq") && !GSUtil.isAppInstalled(context, "com.tencent.tim")) {
                        ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_qq));
                    } else {
                        shareManager.share(shareId, context, SocializeMedia.QZONE);
                    }
                    break;
                case 64:
                    shareManager.share(shareId, context, SocializeMedia.MORESHARE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Shows the shared loading dialog with the message and creates it on first use; it is not
     * shown again while already visible or when the host activity is finishing.
     */
    public void showLoadingDialog(String message, Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (this.context instanceof Activity && !loadingDialog.isShowing()
                && !((Activity) context).isFinishing()) {
            loadingDialog.showWithMessage(message);
        }
    }

    /**
     * Dismisses the loading dialog only if it exists and is showing and the given context is an
     * Activity that is not finishing; in every other case the call does nothing.
     */
    public void dismissLoadingDialog(Context context) {
        if (context instanceof Activity && loadingDialog != null && loadingDialog.isShowing()
                && !((Activity) context).isFinishing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Bridge handed to each download request so the request can show and hide this adapter's
     * loading dialog.
     */
    private DialogVisibleCallback downloadListener = new DialogVisibleCallback() {

        @Override
        public void showDialog(String message, Context context) {
            showLoadingDialog(message, context);
        }

        @Override
        public void dismissDialog(Context context) {
            dismissLoadingDialog(context);
        }
    };

    /**
     * Sets up the DiffUtil callbacks that decide how each newly submitted list is matched against
     * the previous one.
     */
    public GameCompilationAdapter(Context context, String pageSource, CompilationPresenter shareManager) {
        super(new DiffUtil.ItemCallback<GaltenorAppInfo>() {
            @Override
            public boolean areItemsTheSame(@NonNull GaltenorAppInfo oldItem, @NonNull GaltenorAppInfo newItem) {
                // An old item whose package name is null never matches, so DiffUtil treats it as
                // removed and a new one as inserted instead of updating it in place.
                if(oldItem.getAppPackageName() == null){
                    return false;
                }
                return oldItem.getAppPackageName().equals(newItem.getAppPackageName());
            }

            // Only reached for items already matched by package name. Any difference in game type,
            // download status or progress, mainObb, patchObb, position or the bought flag makes
            // DiffUtil rebind the row, which is how download progress reaches the screen.
            @Override
            public boolean areContentsTheSame(@NonNull GaltenorAppInfo oldItem, @NonNull GaltenorAppInfo newItem) {
                LogUtil2.d("GameCompilationAdapter", "areContentsTheSame oldItem:" + oldItem);
                LogUtil2.d("GameCompilationAdapter", "areContentsTheSame newItem:" + newItem);
                boolean samePackage = oldItem.getAppPackageName().equals(newItem.getAppPackageName());
                boolean sameStatus = oldItem.downloadStatus == newItem.downloadStatus;
                boolean sameProgress = oldItem.downloadProress == newItem.downloadProress;
                boolean sameGameType = oldItem.gameType.equals(newItem.gameType);
                boolean sameMainObb = oldItem.mainObb != null && newItem.mainObb != null && oldItem.mainObb.equals(newItem.mainObb);
                boolean samePatchObb = oldItem.patchObb != null && newItem.patchObb != null && oldItem.patchObb.equals(newItem.patchObb);
                boolean samePosition = oldItem.position == newItem.position;
                boolean sameBuy = oldItem.isBuy == newItem.isBuy;
                return samePackage
                        && sameGameType
                        && sameProgress
                        && sameStatus
                        && sameMainObb
                        && samePatchObb
                        && samePosition
                        && sameBuy;
            }
        });
        this.context = context;
        this.shareManager = shareManager;
        this.pageSource = pageSource;
        defaultIconRes = R.drawable.default_icon;
    }

    /**
     * Inflates the footer layout for view type 1 and the ranking row layout for type 0, matching
     * getItemViewType; any other type leaves holder null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LogUtil2.d("GameCompilationAdapter", String.format("GameCompilationAdapter/onCreateViewHolder:thread(%s) viewType(%s)",
                Thread.currentThread().getName(), viewType));
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_footer, parent, false);
                holder = new FooterViewHolder(view);
                break;
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ranking_list_view_item_cc1, parent, false);
                holder = new RankingViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Binds every position but the last as a ranking row, using the position as its rank, and
     * binds the last as the footer with the current loading flag; the instanceof checks skip a
     * holder of the other kind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogUtil2.d("GameCompilationAdapter", String.format("GameCompilationAdapter/onBindViewHolder:thread(%s) position(%s)",
                Thread.currentThread().getName(), position));
        if (position < getItemCount() - 1) {
            GaltenorAppInfo data = getItem(position);
            if (holder instanceof RankingViewHolder) {
                RankingViewHolder rankingViewHolder = (RankingViewHolder) holder;
                rankingViewHolder.bindData(data, position);
            }
        } else {
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).setLoadingState(loading);
            }
        }
    }

    /**
     * The last position is the footer (type 1) and every earlier one a ranking row (type 0). With
     * three games submitted, submitList makes four entries, so positions 0 to 2 return 0 and
     * position 3 returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < getItemCount() - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Keeps the list for firstDownloadStartCallback and forwards it to ListAdapter; null clears
     * the list and no footer is added.
     */
    @Override
    public void submitList(@Nullable List<GaltenorAppInfo> list) {
        if (list == null) {
            itemList = list;
            super.submitList(list);
        } else {
            // Adds a blank GaltenorAppInfo as the footer row, so a non-null list always ends
            // with one entry that is not a game. This changes the caller's list, and the list must
            // be mutable. A list that already carries a footer gains a second one if it is
            // submitted again.
            list.add(new GaltenorAppInfo());
            itemList = list;
            super.submitList(list);
        }

    }

    /**
     * Requests built after this call use the new callback; requests built earlier keep the one
     * they were given.
     */
    public void setDownloadCallback(ValueCallback2 downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Asks for an action on a game with a global broadcast whose action is this app's package name
     * plus ".operate_tourist_game", carrying act, the package and the path. When
     * GSUtil.isPrepareEnvironmentResult(context, false) is true, act is 1 and the item's gms flag
     * is set, dialog 4 is shown instead and nothing is broadcast.
     */
    public void operateTouristGame(Context context, int act, GaltenorAppInfo appInfo) {
        if (GSUtil.isPrepareEnvironmentResult(context , false) && act == 1 && appInfo.gms) {
            Message msg = new Message();
            msg.what = 4;
            showCustomDialog(context, msg);
            return;
        }
        Intent intentToTourist = new Intent(context.getPackageName() + ".operate_tourist_game");
        intentToTourist.putExtra("act", act);
        intentToTourist.putExtra("pkg", appInfo.getAppPackageName());
        intentToTourist.putExtra("path", appInfo.getPath());
        context.sendBroadcast(intentToTourist);
    }

    /**
     * Builds a new RegionSelectDialog for msg.what and shows it. Only ids 3 to 6 set a message;
     * any other id keeps the generic title, sure button and empty text. For id 3, msg.obj must be
     * a Bundle holding "regins", plus "pkgName" for the positive click; for id 5 it must be a
     * String. The dialog is shown before its id, message, text and buttons are set.
     */
    public void showCustomDialog(Context context, Message msg) {
        final int id = msg.what;
        CommonDialog.CallbackPlus callbackPlus;
        final RegionSelectDialog dialog = new RegionSelectDialog(context, R.style.theme_dialog_no_title2, "account_dialog");
        callbackPlus = new CommonDialog.CallbackPlus() {
            @Override
            public void onPositive(int dialogId, Message msg, int which) {
                if (dialogId == 3) {
                    Bundle bd = (Bundle) msg.obj;
                    String pkg = bd.getString("pkgName");
                    ArrayList<CityBean> regins = bd.getParcelableArrayList("regins");
                    // The index comes from the dialog, so a negative or past-the-end index, or a
                    // missing region list, ends the click without any effect.
                    if (regins == null || which < 0 || which >= regins.size()) {
                        return;
                    }
                    CityBean cityBean = regins.get(which);

                    if (FlowManager.getInstance().shouldIntercept(GameCompilationAdapter.this.context, cityBean.getType())) {
                        return;
                    }
                    shareContent(context, pkg, cityBean.getId());
                }
            }

            @Override
            public void onNegative(int dialogId, Message msg, int which) {
            }
        };

        dialog.setCallback(callbackPlus);

        if (!dialog.isShowing()) {
            String title = GameCompilationAdapter.this.context.getString(R.string.legal_alert_dialog_title);
            String msgs = "";
            String btn = GameCompilationAdapter.this.context.getString(R.string.dialog_sure);

            // Id 3 switches to the region title and gives the dialog the regions from msg.obj; the
            // region count is only logged.
            if (id == 3) {
                msgs = GameCompilationAdapter.this.context.getString(R.string.google_play_need);
                Bundle bd = (Bundle) msg.obj;
                List<CityBean> regins = bd.getParcelableArrayList("regins");
                LogUtil2.d("GameCompilationAdapter", "showCustomDialog: " + regins);
                if (regins != null) {
                    LogUtil2.d("GameCompilationAdapter", "showCustomDialog: " + regins.size());
                }
                title = GameCompilationAdapter.this.context.getString(R.string.add_account_select_regin);
                dialog.setRegions(regins);
            } else if (id == 4) {
                msgs = GameCompilationAdapter.this.context.getString(R.string.environment_toast);
                btn = GameCompilationAdapter.this.context.getString(R.string.i_know);
            } else if (id == 5) {
                // The String in msg.obj fills the placeholder of the minimum-SDK message.
                String min_sdk_str = (String) msg.obj;
                msgs = StringUtils.format2(GameCompilationAdapter.this.context.getString(R.string.game_min_sdk_support), new String[]{min_sdk_str});
            } else if (id == 6) {
                msgs = GameCompilationAdapter.this.context.getString(R.string.cpu_support_alert);
            }
            dialog.show();
            dialog.setDialogId(id);
            dialog.setResultMessage(msg);
            dialog.setContent(msgs);
            dialog.setTitle(title);
            dialog.setButtons(true, btn, null);
            // The region list is shown only for id 3, the one case that passed regions in.
            if (id == 3) {
                dialog.showRegionList();
            }
            // Recolors the dialog with the theme color when the new store theme is on.
            if (ThemeColors.isNewStoreTheme(context)) {
                dialog.setThemeColor(ThemeColors.themeColor);
            }
        }
    }


    /**
     * Forwards the package and the chosen region id to the presenter's selectRegion; called from
     * dialog 3's positive click.
     */
    public void shareContent(Context context, String pkg, String id) {
        shareManager.selectRegion(context, pkg, id);
    }


    /**
     * Only clears the flag the footer reads; the footer text changes when that row is next bound,
     * so callers must cause that rebind themselves.
     */
    public void stopLoading() {
        loading = false;
    }

    /**
     * Sets the flag that makes the footer show its progress bar and loading text on its next bind.
     */
    public void startLoading() {
        loading = true;
    }

    /**
     * Long-press popup for a row, offering a launcher dialog for the item, removal of a game that
     * has a download status, and a feedback screen. The popup is 99.5 by 90 dp, measured at that
     * size, centered over the row and lifted so its bottom sits one third of the way down the row.
     * A local broadcast asks for a shadow when it opens and another removes it on dismiss.
     */
    public void showItemMenu(View parent, GaltenorAppInfo item) {
        final View shareLayout = View.inflate(context, R.layout.pop_delete, null);
        final PopupWindow window = new PopupWindow(shareLayout, DensityUtil.dip2px(context, 99.5f), DensityUtil.dip2px(context, 90f), true);

        View ll_complain = shareLayout.findViewById(R.id.ll_complain);
        final View ll_delete = shareLayout.findViewById(R.id.ll_delete);
        final View ll_share = shareLayout.findViewById(R.id.ll_share);
        ll_share.setVisibility(View.GONE);

        TextView desc = shareLayout.findViewById(R.id.ll_third_txt);
        if (desc != null) {
            desc.setText(context.getString(R.string.rank_feed_back));
        }

        ImageView icon = shareLayout.findViewById(R.id.ll_third_img);
        if (icon != null) {
            int res = R.drawable.ic_pop_feed_back;
            if (res > 0) {
                icon.setImageResource(res);
            }
        }

        ll_complain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                AdapterHelper.showLauncherDialog(context, item);
                window.dismiss();
            }
        });
        // Items whose download status is 0 only get a toast. For others operateTouristGame runs
        // with act 2, and when the host is an Activity other than MainActivity it is finished
        // after the popup closes.
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                boolean finish = false;
                if (item.getDownloadStatus() != 0) {
                    operateTouristGame(context, 2, item);
                    if (context instanceof Activity && !(context instanceof MainActivity)) {
                        finish = true;
                    }
                } else {
                    Toast.makeText(context, ResourceUtil2.getString(context, "update_not_installed"), Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
                if (finish) {
                    ((Activity) context).finish();
                }
            }
        });

        if (ll_share != null) {
            // Opens FeedbackAndHelpActivity, or OpinionActivity when AppConfig reports
            // feedback-help disabled, passing the item's package and name.
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Class<?> clazz;
                    if (AppConfig.isFeedbackHelpEnabled(context)) {
                        clazz = FeedbackAndHelpActivity.class;
                    } else {
                        clazz = OpinionActivity.class;
                    }
                    Intent intent = new Intent(context, clazz);
                    intent.putExtra("title", "rank_feed_back");
                    intent.putExtra("gameLib", item.getAppPackageName());
                    intent.putExtra("appName", item.getAppName());
                    context.startActivity(intent);
                    window.dismiss();
                }
            });
        }
        window.setBackgroundDrawable(new BitmapDrawable());
        shareLayout.measure(AdapterHelper.measureSpecFor(window.getWidth()), AdapterHelper.measureSpecFor(window.getHeight()));
        int mDropDownHorizontalOffset;
        // Example: a row 300 px high and a popup measured at 270 px give 200 + 270 = 470, so the
        // popup moves 470 px up from the row's bottom edge and its bottom lands 100 px below the
        // row's top.
        int mDropDownVerticalOffset = parent.getHeight() * 2 / 3 + shareLayout.getMeasuredHeight();
        // Half the spare width, by shift: a 1080 px row and a 300 px popup give (1080 - 300) >> 1
        // = 390.
        mDropDownHorizontalOffset = (parent.getWidth() - shareLayout.getMeasuredWidth()) >> 1;

        // The showAsDropDown overload with a gravity argument exists from API 19 on; older
        // releases use the three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.showAsDropDown(parent, mDropDownHorizontalOffset, -mDropDownVerticalOffset, Gravity.START);
        } else {
            window.showAsDropDown(parent, mDropDownHorizontalOffset, -mDropDownVerticalOffset);
        }
        Intent intentShowShadow = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentShowShadow);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intentHideShadow = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentHideShadow);
            }
        });
    }


    /**
     * Sets the status text next to the row's button from the item's download status, or hides it
     * when downloadButtonVisible is 1 or isControl2 holds. For a DetailViewHolder it also shows
     * the second size view only while the status is 0.
     */
    private void updateDownloadButton(GaltenorAppInfo rankingItem, TextView textView, ContentViewHolder holder) {
        if (rankingItem == null){
            return;
        }
        if (rankingItem.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(context)) {
            textView.setVisibility(View.GONE);
        } else {
            String text = null;
            if (holder instanceof DetailViewHolder) {
                ((DetailViewHolder) holder).setSizeVisible(rankingItem.getDownloadStatus() == 0);
            }
            // Status 2 picks the obb string when loseObb is true, or when AppConfig enables split
            // support and either split check fails, and the apk string otherwise. Statuses 4 and 6
            // share one text and 9 and 13 another; every other status hides the view.
            switch (rankingItem.getDownloadStatus()) {
                case 2:
                    if(rankingItem.loseObb() || (AppConfig.isYalpSplitEnabled(context) && (rankingItem.loseYalpSplit() || rankingItem.loseYalpDelta()))){
                        text = context.getString(R.string.detail_status_obb_downloading);
                    } else {
                        text = context.getString(R.string.detail_status_apk_downloading);
                    }
                    textView.setText(text);
                    textView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                case 6:
                    text = context.getString(R.string.detail_status_paused);
                    textView.setText(text);
                    textView.setVisibility(View.VISIBLE);
                    break;
                case 9:
                case 13:
                    text = context.getString(R.string.detail_status_wait);
                    textView.setText(text);
                    textView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // For status 1 only game type "7" shows a text; other types hide the view.
                    if("7".equals(rankingItem.getGameType())){
                        text = context.getString(R.string.detail_status_installing);
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                        break;
                    }
                    textView.setVisibility(View.GONE);
                    break;
                default:
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Footer row with a progress bar and a text; it reflects only the flag passed in when it is
     * bound.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private View progressBar;
        private TextView loadingText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            loadingText = itemView.findViewById(R.id.loading_text);
        }

        public void setLoadingState(boolean isLoading) {
            // A count of 1 means the list holds only the footer entry, so both views are hidden
            // instead of showing a loading or end text.
            if (getItemCount() == 1) {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                return;
            }

            // While loading, the bar and the loading string show; otherwise the bar hides and the
            // end-of-list string shows. Either text is applied only when its resource is
            // non-empty; an empty string leaves the text view as it was.
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
                String str = context.getString(R.string.onloading);
                if (!TextUtils.isEmpty(str)) {
                    loadingText.setText(str);
                    loadingText.setVisibility(View.VISIBLE);
                }
            } else {
                //没有更多了
                progressBar.setVisibility(View.GONE);
                String str = context.getString(R.string.no_more);
                if (!TextUtils.isEmpty(str)) {
                    loadingText.setText(str);
                    loadingText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setItemListener(BannerListener.GoodsPayListener itemListener) {
        this.itemListener = itemListener;
    }


    /**
     * Holds one game row's views and two sub-holders over the same item view: downloadHolder for
     * the progress block and contentHolder, a DetailViewHolder, for the details block. bindData
     * shows exactly one of the two blocks and sets every click listener again on each bind, so a
     * recycled row acts on the item bound last.
     */
    class RankingViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public View contentView;
        public TextView rankView;
        public ImageView iconView;
        public TextView switchButton;
        public ViewGroup downloadLayout;
        public ImageView fastDownloadButton;
        public TextView downloadStatusView;
        public View shareButton;
        public DownloadViewHolder downloadHolder;
        public ContentViewHolder contentHolder;
        public RankingViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            contentView = itemView.findViewById(R.id.contentView);
            rankView = itemView.findViewById(R.id.ranking);
            iconView = itemView.findViewById(R.id.iv_icon);

            downloadLayout = itemView.findViewById(R.id.layout_download);
            switchButton = itemView.findViewById(R.id.bt_switch);
            shareButton = itemView.findViewById(R.id.btn_share);
            fastDownloadButton = itemView.findViewById(R.id.btn_fast_download);
            downloadStatusView = itemView.findViewById(R.id.tv_download_status);

            contentHolder = new DetailViewHolder(this.itemView);
            // fastDownloadButton doubles as the download holder's icon, so its click opens the VIP
            // mall and its visibility is set both here and by ViewVisibilityUtil.
            downloadHolder = new DownloadViewHolder(this.itemView, fastDownloadButton);
        }

        public void bindData(GaltenorAppInfo rankingItem, int position) {
            // Remote icons load only for paths starting with "http" in any letter case; null or
            // other paths fall back to the default icon.
            if (rankingItem.getIconPath() != null && rankingItem.getIconPath().toLowerCase().startsWith("http")) {
                ImageLoader.with(context).load(rankingItem.getIconPath()).roundedCorners(12).placeholder(defaultIconRes).into(iconView);
            } else {
                ImageLoader.with(context).load(defaultIconRes).into(iconView);
            }
            // Position is zero-based while the shown rank is position + 1, so positions 0 to 2
            // (ranks 1 to 3) get the first color.
            if(position < 3) {
                TextViewUtils.setTextColor(rankView, 0xFFFF2946, "");
            }else{
                TextViewUtils.setTextColor(rankView, 0xFF223547, "");
            }

            // Longer ranks get smaller text: positions 0 to 8 show ranks 1 to 9 at 14sp, positions
            // 9 to 98 show ranks 10 to 99 at 12sp, and later rows show three or more digits at
            // 10sp.
            if(position < 9) {
                rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }else if(position < 99) {
                rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }else {
                rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
            TextViewUtils.setText(rankView, "" + (position + 1), "");
            //单独处理下载数据模块
            switch (rankingItem.getDownloadStatus()) {
                // For statuses 2 and 4 the progress block replaces the details block only when
                // downloadButtonVisible is 0 and isControl2 is false; the download holder is bound
                // in both cases.
                case 2:
                case 4:
                    if(rankingItem.downloadButtonVisible == 0 && !VivoChannelHelper.isControl2(context)){
                        downloadHolder.contentView.setVisibility(View.VISIBLE);
                        contentHolder.contentView.setVisibility(View.GONE);
                    }else{
                        downloadHolder.contentView.setVisibility(View.GONE);
                        contentHolder.contentView.setVisibility(View.VISIBLE);
                    }
                    downloadHolder.bindData(rankingItem);
                    break;
                default:
                    //设置为自定义布局
                    contentHolder.contentView.setVisibility(View.VISIBLE);
                    downloadHolder.contentView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    fastDownloadButton.setVisibility(View.INVISIBLE);
                    contentHolder.bindData(rankingItem);
                    break;
            }

            //游戏是否已导入
            boolean importStatus = RankingItem.getImportStatus(context, rankingItem);
            //最终显示的状态
            String buttonText;
            //是否有第三方下载方式
            boolean extraDownload = false;
            // When downloadButtonVisible is 1 or isControl2 holds, an imported game shows the open
            // label (the detail label under isControl2). A game not imported shows the download
            // label only when hasThirdDomin is 1 and isControl2 is false, which also marks the row
            // for extra download; otherwise it shows the detail label. In every other case
            // RankingItem.getStateName supplies the label.
            if(rankingItem.downloadButtonVisible == 1|| VivoChannelHelper.isControl2(context)){
                //已经安装之后的为完成
                if(importStatus){
                    if(!VivoChannelHelper.isControl2(context)){
                        buttonText = context.getResources().getString(R.string.state_open);
                    }else{
                        buttonText = context.getResources().getString(R.string.look_app_detail);
                    }

                }else {
                    if(!VivoChannelHelper.isControl2(context) && rankingItem.hasThirdDomin == 1){
                        extraDownload = true;
                        buttonText = context.getResources().getString(R.string.state_download);
                    }else{
                        buttonText = SwipeResourceUtil.getString(context, "look_app_detail");
                    }
                }
            }else{
                //没有第三方下载直接下载
                buttonText = RankingItem.getStateName(context, rankingItem);
            }
            LogUtil2.d("GameCompilationAdapter", String.format("RankingViewHolder/setData:thread(%s) pkg(%s) " +
                            "buttonText(%s) downloadState(%s)",
                    Thread.currentThread().getName(), rankingItem.getAppPackageName() , buttonText, rankingItem.getDownloadStatus()));

            downloadLayout.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            if(rankingItem.downloadButtonVisible == 1|| VivoChannelHelper.isControl2(context)){
                downloadStatusView.setVisibility(View.INVISIBLE);
            }else{
                downloadStatusView.setVisibility(View.VISIBLE);
            }
            TextViewUtils.setText(switchButton, buttonText, "");
            //设置下载状态
            updateDownloadButton(rankingItem, downloadStatusView, contentHolder);
            shareButton.setVisibility(showShareButton ? View.VISIBLE : View.GONE);
            rankView.setVisibility(showRankNumber ? View.VISIBLE : View.GONE);

            // Each tap builds a fresh ShareDialog for this item and stores it in shareDialog so
            // shareListener can dismiss it.
            shareButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    shareDialog = new ShareDialog(context, rankingItem.getAppPackageName(), rankingItem.getAppName());
                    shareDialog.setShareListener(shareListener);
                    shareDialog.buildView();
                    shareDialog.showDialog();
                }
            });
            shareButton.setVisibility(View.GONE);

            // In the new store theme the switch button and status text take the theme color,
            // replacing the green set by DetailViewHolder's constructor.
            if (ThemeColors.isNewStoreTheme(context)) {
                ThemeColors.setBackground(switchButton, context.getResources().getDrawable(R.drawable.ranking_bt_switch_bg_new_store));
                switchButton.setTextColor(ThemeColors.themeColor);
                downloadStatusView.setTextColor(ThemeColors.themeColor);
            }

            // Final copy so the click listener can read the extra-download decision made above.
            final boolean hasThirdLink = extraDownload;
            // On tap, isControl2 always opens the detail screen. Rows with an extra-download link,
            // or whose downloadButtonVisible is not 1, act by download status. The rest operate
            // the game when imported (game type "7" gets an installing toast instead) and open the
            // detail screen otherwise.
            switchButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {

                    if (VivoChannelHelper.isControl2(context)) {
                        openDetail(rankingItem);
                        return;
                    }



                    //有第三方下载链接，直接调用第三方下载
                    if (hasThirdLink || rankingItem.downloadButtonVisible != 1){
                        switch (rankingItem.getDownloadStatus()){
                            case 0:
                                // Status 0 builds a download request from
                                // AppRepository.copyParcelable of the item. takeWhile drops the
                                // request when NetworkPredicate rejects it, the detail lookup runs
                                // on the IO scheduler, and the result and any error are handled on
                                // the main thread.
                                Disposable disposable = Observable.just(new SecondAppDetailRequest.Builder().setContext(context)
                                                .setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) rankingItem))
                                                .setSourceFrom(pageSource)
                                                .setOrder(0)
                                                .setThirdLinkListener(downloadCallback)
                                                .setHasThirdLink(hasThirdLink)
                                                .setFirstDownloadCallback(firstDownloadStartCallback)
                                                .setDialogCallback(downloadListener)
                                                .build())
                                        .takeWhile(new NetworkPredicate())
                                        //在IO线程进行耗时操作
                                        .observeOn(Schedulers.io())
                                        .map(new RequestSecondAppDetailFunction())
                                        //在主线程处理运行结果
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new RequestSecondAppDetailConsumer(), new ErrorConsumer());
                                // The owner receives the Disposable so it can cancel the request.
                                if (disposableCallback != null) {
                                    disposableCallback.onSubscribe(disposable);
                                }
                                break;
                            case 2:
                            case 4:
                                shareManager.toggleDownload(rankingItem);
                                break;
                            case 12:
                                Toast.makeText(context, context.getString(R.string.generating_obb_error), Toast.LENGTH_SHORT).show();
                                break;
                            case 11:
                                Toast.makeText(context, context.getString(R.string.generating_obb), Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                if("7".equals(rankingItem.getGameType())){
                                    //轻游正在安装中
                                    Toast.makeText(context, context.getString(R.string.installing_now), Toast.LENGTH_SHORT).show();
                                }else{
                                    operateTouristGame(context, 1, rankingItem);
                                }
                                break;
                            case 5:
                            case 8:
                                operateTouristGame(context, 1, rankingItem);
                                break;
                            default:
                                break;
                        }
                        return;
                    }

                    if (importStatus) {
                        if(!VivoChannelHelper.isControl2(context)){
                            if("7".equals(rankingItem.getGameType())){
                                //轻游正在安装中
                                Toast.makeText(context, SwipeResourceUtil.getString(context,"installing_now"), Toast.LENGTH_SHORT).show();
                            }else{
                                operateTouristGame(context, 1, rankingItem);
                            }
                        }else{
                            openDetail(rankingItem);
                        }
                    } else {

                        openDetail(rankingItem);
                    }
                }
            });

            // A tap anywhere on the row opens the detail screen; a long press opens the item menu
            // and returns true, which consumes the event so no tap follows it.
            contentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    openDetail(rankingItem);
                }
            });

            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(v, rankingItem);
                    return true;
                }
            });
        }
    }

    /**
     * Opens the detail screen for the item's package with the source tag "fromGameCompilation",
     * then records the click.
     */
    public void openDetail(GaltenorAppInfo rankingItem) {
        AppDetailActivity.start(context, rankingItem.getAppPackageName(), "fromGameCompilation");
        // pageName is the banner id GameCompilationFragment passes to setPageName (null until then),
        // reported the way BannerDetailActivity reports its "gamedetail" click.
        StatisticsManager2.getInstance().reportBannerClick(context, pageName, "gamedetail", null);
    }

    /**
     * Progress block of a row, looked up inside ranking_item_content2: name, downloaded and total
     * size, speed or pause text, and a progress bar.
     */
    public class DownloadViewHolder {
        final View contentView;
        final DownProgress progressBar;
        final TextView nameView;

        private TextView sizeView;
        private TextView stateView;
        public ImageView iconView;

        public DownloadViewHolder(View itemView, ImageView iconView) {
            contentView = itemView.findViewById(R.id.ranking_item_content2);
            nameView = contentView.findViewById(R.id.tv_name);
            sizeView = contentView.findViewById(R.id.tv_size);
            stateView = contentView.findViewById(R.id.tv_state);

            progressBar = contentView.findViewById(R.id.downPrg);
            this.iconView = iconView;
            this.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VipUtil.openGameMallVip(context);
                }
            });
        }

        /**
         * After drawing the progress, ViewVisibilityUtil decides the icon's visibility for this
         * package.
         */
        public void bindData(GaltenorAppInfo rankingItem) {
            TextViewUtils.setText(nameView, rankingItem.getAppName(), "");
            updateProgress(rankingItem);
            ViewVisibilityUtil.hide(context, iconView, rankingItem.getAppPackageName());
        }

        /**
         * Status 2 shows the formatted speed per second, or an empty string when downLoadInfo is
         * null; status 4 shows the pause text; any other status gives an empty string.
         */
        public String getSpeedText(GaltenorAppInfo rankingItem) {
            switch (rankingItem.getDownloadStatus()) {
                case 2:
                    GaltenorAppInfo.DownloadInfo downloadInfo = rankingItem.downLoadInfo;
                    if (downloadInfo != null) {
                        return FileSizeUtil.formatSizeInEnglish(context, downloadInfo.speed) + "/s";
                    } else {
                        return "";
                    }
                case 4:
                    return context.getString(R.string.state_pause1);
                default:
                    return "";
            }
        }

        public void updateProgress(GaltenorAppInfo rankingItem) {
            // Downloaded bytes estimated from size and percent, dividing first: a 1050-byte app at
            // 40 percent gives 1050 / 100 = 10, times 40 = 400. currnetPos replaces the estimate
            // when it is larger.
            long downPrg = rankingItem.getAppSize() / 100 * rankingItem.getDownloadProgress();
            if (downPrg < rankingItem.currnetPos) {
                downPrg = rankingItem.currnetPos;
            }
            String sizeText = FileSizeUtil.formatSizeInEnglish(context, downPrg) + "/" + FileSizeUtil.formatSizeInEnglish(context, rankingItem.getAppSize());
            TextViewUtils.setText(sizeView, sizeText, "");
            TextViewUtils.setText(stateView, getSpeedText(rankingItem), "");

            LogUtil2.d("GameCompilationAdapter", "rankingItem:" + rankingItem);

            // The bar takes 100 as its maximum and the percent as its current value.
            progressBar.setProgress(100, rankingItem.getDownloadProgress());
        }
    }

    /**
     * Details block of a row, looked up inside ranking_item_content1: name, description, rating
     * text, size and five star images named iv_star0 to iv_star4.
     */
    public class ContentViewHolder {
        final View contentView;
        final TextView nameView;
        final TextView descView;
        final TextView starCountView;
        final TextView sizeView;

        final ImageView[] starViews = new ImageView[5];

        public ContentViewHolder(View itemView) {
            contentView = itemView.findViewById(R.id.ranking_item_content1);
            nameView = contentView.findViewById(R.id.tv_name);
            descView = contentView.findViewById(R.id.tv_desc);
            starCountView = contentView.findViewById(R.id.tv_stars);
            sizeView = contentView.findViewById(R.id.tv_size);
            for (int i = 0; i < 5; i++) {
                starViews[i] = (ImageView) ViewUtils.findView("iv_star" + i, contentView);
            }
        }

        public void bindData(GaltenorAppInfo rankingItem) {
            TextViewUtils.setText(nameView, rankingItem.getAppName(), "");
            TextViewUtils.setText(descView, rankingItem.getDesc(), "");
            TextViewUtils.setText(starCountView, String.format("%.1f", rankingItem.getStar()), "");
            // The size is hidden for status 1 and shown for every other status.
            if (rankingItem.downloadStatus == 1) {
                sizeView.setVisibility(View.GONE);
            } else {
                TextViewUtils.setText(sizeView, FileSizeUtil.formatSizeInEnglish(context, rankingItem.getAppSize()), "");
                sizeView.setVisibility(View.VISIBLE);
            }

            // Each star uses up one point of the rating: at least 0.5 left gives star1, above 0
            // gives star2, nothing left hides it. A rating of 2.3 gives star1, star1, star2,
            // hidden, hidden; 3.7 gives four star1 images, since 0.7 counts as a full point.
            double star = rankingItem.getStar();
            for (int i = 0; i < 5; i++) {
                if (star >= 0.5) {
                    starViews[i].setVisibility(View.VISIBLE);
                    starViews[i].setImageResource(R.drawable.star1);
                } else if (star > 0) {
                    starViews[i].setVisibility(View.VISIBLE);
                    starViews[i].setImageResource(R.drawable.star2);
                } else if (starViews[i] != null) {
                    starViews[i].setVisibility(View.INVISIBLE);
                }
                star = star - 1;
            }
        }
    }

    /**
     * Details block used by every ranking row. It adds a second size view, a star box, tag labels
     * and the row's switch button, all found in the whole item view rather than the content block.
     */
    public class DetailViewHolder extends ContentViewHolder {
        final TextView sizeView2;
        final StarScoreBox starBox;
        final TagLabelBox tagBox;
        final TextView switchButton;

        public DetailViewHolder(View itemView) {
            super(itemView);
            sizeView2 = itemView.findViewById(R.id.tv_app_size);
            starBox = itemView.findViewById(R.id.start_box);
            tagBox = itemView.findViewById(R.id.tag_label_box);
            switchButton = itemView.findViewById(R.id.bt_switch);

            // Default green text and background for the switch button; RankingViewHolder.bindData
            // overrides the text color in the new store theme.
            switchButton.setTextColor(Color.parseColor("#249D57"));
            switchButton.setBackgroundResource(R.drawable.ranking_bt_switch_bg_cc1);
        }

        /**
         * Does not call the base bindData, so only name, second size, star box and tags are
         * filled; description, rating text, base size and star images stay as last set.
         */
        @Override
        public void bindData(GaltenorAppInfo rankingItem) {
            TextViewUtils.setText(nameView, rankingItem.getAppName(), "");
            TextViewUtils.setText(sizeView2, FileSizeUtil.formatSizeInEnglish(context, rankingItem.getAppSize()), "");
            if (starBox != null) {
                starBox.setStars(rankingItem.getStar());
            }
            if (tagBox != null) {
                tagBox.setUnit(rankingItem.country).setTags(rankingItem.tag);
            }
        }

        /**
         * Hiding a view that is already GONE returns early; every other call sets the visibility.
         */
        void setSizeVisible(boolean visible){
            if(!visible && sizeView2.getVisibility() == View.GONE){
                return;
            }else{
                sizeView2.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /** 首次开始下载时，用返回的详情更新列表中同包名的数据 */
    private ResultCallback<GaltenorAppInfo> firstDownloadStartCallback = new ResultCallback<GaltenorAppInfo>() {
        // Runs when a download first starts, receiving the fetched detail. Every entry in the last
        // submitted list with the same package name gets its detail fields exchanged in place. The
        // whole list is then redrawn, because changing items in place gives DiffUtil no new list
        // to compare.
        @Override
        public void onResult(GaltenorAppInfo appInfo) {
            Log.d("GameCompilationAdapter", String.format("FirstDownloadStartCallback/change enter:appInfo(%s)"
                    , appInfo));
            // A null or empty list skips both the patch and the redraw.
            if(ListUtil.isNotEmpty(itemList)){
                for (GaltenorAppInfo galtenorAppInfo : itemList) {
                    if(TextUtils.equals(appInfo.getAppPackageName(), galtenorAppInfo.getAppPackageName())){
                        Log.d("GameCompilationAdapter", String.format("FirstDownloadStartCallback/change:galtenorAppInfo(%s) appInfo(%s)"
                                , galtenorAppInfo, appInfo));
                        SecondAppDetailInfo.exchangeSecondAppDetail(galtenorAppInfo, appInfo);
                    }
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Later download taps hand their subscriptions to this callback; taps made before it is set
     * were not handed to any callback.
     */
    public void setDisposableCallback(DisposableCallback disposableCallback) {
        this.disposableCallback = disposableCallback;
    }
}
