/*
 * Binds a paged list of player game videos to RecyclerView rows, each with a video player, like
 * and share controls, and a download or open button for the game tied to the video. ListAdapter
 * keeps the list and diffs it with the callbacks below, while submitList also keeps the raw list
 * in videoList so the first-download callback can patch app info in place. Autoplay happens once
 * per startIndex, guarded by hasStartedAuto, either when the row attaches or when it binds. In
 * demo mode each player is stored by position in playerMap so playAt can select one row and
 * deselect the rest. Download clicks go through a permission request, then either an Rx request
 * chain or the presenter.
 */
package com.galtenor.kxqp.ui.detail.gamervideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.bitmap.ui.imp.GamerVideoRepository;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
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
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.ObbPermissionFunction;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.view.SwipeConstraintLayout;
import com.galtenor.kxqp.gs.view.progressbar.CircleProgressViewV2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.widget.video.GameVideoController;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 玩家实测视频adapter
 */
public class GamerVideoAdapter extends ListAdapter {
    /**
     * Used for inflating, resources, reports and starting activities. Some paths cast it:
     * handleDownloadClick needs a FragmentActivity, swipes finish it when it is a
     * DeepBaseActivity, and loading dialogs need an Activity.
     */
    protected Context activityContext;
    /**
     * The list last passed to submitList, kept so firstDownloadStartCallback can walk the beans.
     * It stays null until the first submitList, which the callback handles through
     * ListUtil.isNotEmpty.
     */
    private List<GamerVideoBean> videoList;
    /**
     * Presenter that receives dispatchAction, shareGame and downloadApp calls from this adapter.
     */
    protected GamerVideoPresenter gamerVideoCallback;
    /**
     * Created lazily by the first showLoading with that call's context, then reused for every
     * later call even when a different context is passed.
     */
    private LoadingDialog loadingDialog;
    /**
     * Adapter position whose video starts by itself. setStartIndex clears hasStartedAuto so the
     * next attach or bind at the new index starts it again.
     */
    private int startIndex = 0;
    /**
     * Set to true only by onViewAttachedToWindow and the non-demo branch of bind. The demo branch
     * reads it but never sets it.
     */
    private boolean hasStartedAuto = false;
    /**
     * Hides the social views and turns on per-position controllers in bind. The holder constructor
     * also reads it, so it must be set before holders are created for the total-time view to be
     * shown.
     */
    private boolean realMachineDemonstration = false;
    /**
     * Passed to every controller through setGameInfo.
     */
    private String pageTag;
    /**
     * Compared with "10" in getDetailMode to pick mode 4, and passed to the detail screen on
     * swipe.
     */
    private String fromPage;
    /**
     * The dialog from the latest share click. shareListener dismisses it before it dispatches the
     * share.
     */
    private ShareDialog shareDialog;
    /**
     * Defaults to 1. A value of 2 makes swipes finish the host activity instead of opening
     * details. It is also sent with every report and as the page index of download requests.
     */
    private int sourceType = 1;
    /**
     * openAppDetail can rewrite this value for the rest of the adapter's life, so later download
     * requests carry the rewritten tag.
     */
    private String fromSource;
    /**
     * Handed to each download request as its third-link listener.
     */
    private ValueCallback2 downloadCallback;
    /**
     * Receives each download subscription so its owner can dispose of it. While it is null, the
     * subscription is not handed anywhere.
     */
    private DisposableCallback disposableManager;

    /**
     * Maps adapter position to player, filled only by demo-mode bind. Before each put, every entry
     * holding the same player is removed, so a player is listed under one position at most.
     */
    Map<Integer, NiceVideoPlayer> playerMap;


    /**
     * Runs when a download starts for an app. It merges the new info into every bean whose app
     * package matches, since several videos can share one game. It then redraws all rows, because
     * in-place changes to beans are not seen by ListAdapter, which only diffs on submitList.
     */
    private ResultCallback<GaltenorAppInfo> firstDownloadStartCallback = new ResultCallback<GaltenorAppInfo>() {
        @Override
        public void onResult(GaltenorAppInfo appInfo) {
            Log.d("GamerVideoAdapter", String.format("FirstDownloadStartCallback/change enter:appInfo(%s)", appInfo));
            if (ListUtil.isNotEmpty(videoList)) {
                for (GamerVideoBean gamerVideoBean : videoList) {
                    // Beans with no app info are skipped. appInfo itself is dereferenced without a
                    // check, so it must be non-null.
                    if (gamerVideoBean.galtenorAppInfo != null && TextUtils.equals(appInfo.getAppPackageName(), gamerVideoBean.galtenorAppInfo.getAppPackageName())) {
                        Log.d("GamerVideoAdapter", String.format("FirstDownloadStartCallback/change:galtenorAppInfo(%s) appInfo(%s)", gamerVideoBean.galtenorAppInfo, appInfo));
                        SecondAppDetailInfo.exchangeSecondAppDetail(gamerVideoBean.galtenorAppInfo, appInfo);
                    }
                }
                // Runs whenever the list is non-empty, even if no bean matched.
                notifyDataSetChanged();
            }
        }
    };


    /**
     * Forwards the download request's dialog show and hide calls to this adapter's single loading
     * dialog.
     */
    private DialogVisibleCallback downloadDialogCallback = new DialogVisibleCallback() {
        @Override
        public void showDialog(String message, Context context) {
            GamerVideoAdapter.this.showLoading(message, context);
        }

        @Override
        public void dismissDialog(Context context) {
            GamerVideoAdapter.this.dismissLoading(context);
        }
    };


    /**
     * Stores the context, source tag and presenter. The demo flag passed here only changes how
     * items are diffed; the realMachineDemonstration field that bind reads is set separately
     * through setRealMachineDemonstration.
     */
    protected GamerVideoAdapter(Context context, String fromSource, GamerVideoPresenter callback, boolean isRealMachineDemonstration) {
        super(new DiffUtil.ItemCallback<GamerVideoBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull GamerVideoBean oldItem, @NonNull GamerVideoBean newItem) {
                return isItemSame(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull GamerVideoBean oldItem, @NonNull GamerVideoBean newItem) {
                return isContentSame(oldItem, newItem);
            }


    // In demo mode, items match on apkPkg, which must be non-null on the old item. Otherwise they
    // match only when video_ids are equal and the old one is non-zero. For example, ids 7 and 7
    // match, but 0 and 0 do not, so id-less rows are always treated as removed and inserted.
    public boolean isItemSame(@NonNull GamerVideoBean oldItem, @NonNull GamerVideoBean newItem) {
        if (isRealMachineDemonstration) {
            return oldItem.apkPkg.equals(newItem.apkPkg);
        }
                if (oldItem.video_id == 0)
                    return false;
                else if (oldItem.video_id == newItem.video_id)
                    return true;
                else return false;
            }

            // In demo mode, the same apkPkg means unchanged content, so like and download changes
            // never cause a rebind through the diff. Otherwise the like state is compared first,
            // then the app info fields.
            public boolean isContentSame(@NonNull GamerVideoBean oldItem, @NonNull GamerVideoBean newItem) {
        if (isRealMachineDemonstration) {
            return oldItem.apkPkg.equals(newItem.apkPkg);
        }
                boolean isLikeTheSame = oldItem.isLike == newItem.isLike;
                boolean isLikeCountTheSame = oldItem.like_count == newItem.like_count;

                // Two beans without app info are compared on likes alone. If only one of them has
                // app info, they always differ.
                if (oldItem.galtenorAppInfo == null && newItem.galtenorAppInfo == null)
                    return isLikeTheSame && isLikeCountTheSame;
                else if (oldItem.galtenorAppInfo == null || newItem.galtenorAppInfo == null)
                    return false;
                else {
                    boolean pkgCheck = oldItem.galtenorAppInfo.getAppPackageName().equals(newItem.galtenorAppInfo.getAppPackageName());
                    boolean statusCheck = oldItem.galtenorAppInfo.downloadStatus == newItem.galtenorAppInfo.downloadStatus;
                    boolean progressCheck = oldItem.galtenorAppInfo.downloadProress == newItem.galtenorAppInfo.downloadProress;
                    boolean typeCheck = oldItem.galtenorAppInfo.gameType.equals(newItem.galtenorAppInfo.gameType);
                    // This is false whenever either side's mainObb is null, so such pairs always
                    // count as changed content. The patch obb check below works the same way.
                    boolean mainObbCheck = (oldItem.galtenorAppInfo.mainObb != null && newItem.galtenorAppInfo.mainObb != null) && oldItem.galtenorAppInfo.mainObb.equals
                            (newItem.galtenorAppInfo.mainObb);
                    boolean patchObbCheck = (oldItem.galtenorAppInfo.patchObb != null && newItem.galtenorAppInfo.patchObb != null) && oldItem.galtenorAppInfo.patchObb.equals
                            (newItem.galtenorAppInfo.patchObb);
                    boolean positionCheck = oldItem.galtenorAppInfo.position == newItem.galtenorAppInfo.position;
                    boolean isbuyCheck = oldItem.galtenorAppInfo.isBuy == newItem.galtenorAppInfo.isBuy;
                    boolean subscribeCheck = oldItem.galtenorAppInfo.subscribeState == newItem.galtenorAppInfo.subscribeState;
                    boolean onlineCheck = oldItem.galtenorAppInfo.getOnline() == newItem.galtenorAppInfo.getOnline();
                    // Every field check and both like checks must hold for the content to count as
                    // the same.
                    return pkgCheck && typeCheck && progressCheck && statusCheck && mainObbCheck && patchObbCheck && positionCheck && isbuyCheck && subscribeCheck && onlineCheck && isLikeTheSame && isLikeCountTheSame;
                }
            }
        });
        this.activityContext = context;
        this.fromSource = fromSource;
        gamerVideoCallback = callback;
        // Starts empty. Only demo-mode bind fills it, and playAt reads it.
        playerMap = new HashMap<>();
    }


    /**
     * The dialog is shown only for an Activity context that is not finishing, and only if it is
     * not already showing. A non-Activity context still creates the dialog on the first call but
     * never shows it.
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
     * Clearing the flag here is what lets autoplay run again at the new index.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        hasStartedAuto = false;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }


    /**
     * Does nothing when no dialog was ever created, when the context is not an Activity, or when
     * the activity is finishing.
     */
    public void dismissLoading(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Later reports, swipe handling and download requests read this value when they run.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setRealMachineDemonstration(boolean isRealMachineDemonstration) {
        this.realMachineDemonstration = isRealMachineDemonstration;
    }


    /**
     * Does something only if a player is stored under index, which happens only for rows bound in
     * demo mode. For example, with players at 0, 1 and 2, playAt(1) selects 1 and deselects 0 and
     * 2, while playAt(5) changes nothing.
     */
    public void playAt(int index) {
        if (playerMap.size() > 0 && playerMap.get(index) != null) {
            for (Map.Entry<Integer, NiceVideoPlayer> entry : playerMap.entrySet()) {
                // The Integer key unboxes against the int, so this compares values.
                if (entry.getKey() == index) {
                    GameVideoController controller = (GameVideoController) entry.getValue().getController();
                    controller.onSelected();
                } else {
                    GameVideoController controller = (GameVideoController) entry.getValue().getController();
                    controller.onDeselected();
                }
            }
        }
    }

    /**
     * On the first attach of the startIndex row, builds a controller that includes the time texts,
     * points it at the row's URL and video id, and marks autoplay done. In demo mode it replaces
     * the controller that bind attached, while playerMap still maps the position to the same
     * player.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (!hasStartedAuto && holder.getAdapterPosition() == startIndex) {
            // The cast holds because onCreateViewHolder only ever returns GamerVideoViewHolder.
            GamerVideoViewHolder videoHolder = (GamerVideoViewHolder) holder;
            GameVideoController controller = new GameVideoController(activityContext, videoHolder.controllerLayout, videoHolder.playIcon, videoHolder.playTimeText, videoHolder
                    .totalTimeText);
            GamerVideoViewHolder gamerVideoViewHolder = videoHolder;
            gamerVideoViewHolder.videoPlayer.setController(controller);
            controller.setGameInfo(pageTag, "");
            controller.setVideoSource(getVideoUrl(holder.getAdapterPosition()));
            controller.setReportInfo(sourceType, getBean(holder.getAdapterPosition()).video_id);
            gamerVideoViewHolder.videoPlayer.continueFromLastPosition(false);
            controller.cancelLongPressCheck();
            hasStartedAuto = true;
        }
    }

    public void setDownloadCallback(ValueCallback2 downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View layout = LayoutInflater.from(activityContext).inflate(R.layout.gamer_video_pager_item, parent, false);
        return new GamerVideoViewHolder(layout);
    }


    /**
     * A marketed app with the jump flag and a non-empty link opens the link in a web view.
     * Otherwise the detail screen opens with the mode from getDetailMode and the app's position,
     * and a detail jump (action 6) is reported. The click in bind passes the video id as pos.
     */
    public void openAppDetail(GaltenorAppInfo appInfo, int pos) {
        if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1 && !StringUtils.isEmpty(appInfo.market_jumplink)) {
            CommonWebViewActivity.start(activityContext, appInfo.market_jumplink, appInfo.appName);
        } else {
            // This rewrite is stored in the field, so it applies to every later detail and
            // download call from this adapter.
            if ("fromRankingActivity".equals(fromSource)) {
                fromSource = "from_ranking_activity_then_enter_detail_activity";
            }
            AppDetailActivity.start(activityContext, appInfo.getAppPackageName(), fromSource,
                    "ranking_list", getDetailMode(appInfo), appInfo.position);
            StatisticsManager2.getInstance().reportGamerVideoAction(activityContext, 6, sourceType, pos, "玩家实测视频相关-从视频跳转详情页");
        }

        // Reported in both branches whenever the app is marketed.
        if (appInfo.market_strategy == 1) {
            StatisticsManager2.getInstance().reportAppEvent(activityContext, 69000,
                    "市场推广应用点击量", appInfo.getAppPackageName(), 2);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        // Guards against a position past the current list size, which skips the bind.
        if (pos < getItemCount()) {
            GamerVideoBean bean = getBean(pos);
            GamerVideoViewHolder holder = (GamerVideoViewHolder) viewHolder;
            holder.bind(bean, pos);
        }
    }

    @Override
    public void submitList(List list) {
        // ListAdapter diffs in the background, so videoList holds the new list before
        // getCurrentList does.
        videoList = list;
        super.submitList(videoList);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public GaltenorAppInfo getAppInfo(int pos) {
        return getBean(pos).galtenorAppInfo;
    }

    public GamerVideoBean getBean(int pos) {
        // ListAdapter reads from its current list, so an out-of-range pos throws.
        return (GamerVideoBean) super.getItem(pos);
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    public String getVideoUrl(int pos) {
        GamerVideoBean bean = getBean(pos);
        return bean.videoUrl;
    }

    public int getVideoId(int pos) {
        GamerVideoBean bean = getBean(pos);
        return bean.video_id;
    }


    /**
     * 点击玩游戏
     *
     * @param context
     * @param type    启动类型，点击玩游戏时传1
     * @param appInfo 游戏信息实例
     */
    public void openTouristGame(Context context, int type, GaltenorAppInfo appInfo) {
        // When the environment check passes, the launch type is 1 and the app is flagged gms, this
        // shows the type-4 status dialog and stops. Otherwise it broadcasts a switch to the main
        // tab, starts MainActivity with the launch extra, and then hands the game to
        // RankingListFragment, in that order.
        if (GSUtil.isPrepareEnvironmentResult(activityContext, false) && 1 == type && appInfo.gms) {
            // Only what is set, and 4 selects the environment message and the "i_know" button in
            // showStatusDialog.
            Message message = new Message();
            message.what = 4;
            showStatusDialog(context, message);
            return;
        }
        //设置广播到达的广播接受者
        Intent discoverIntent = new Intent(activityContext.getPackageName() + ".action.switch.fragment");
        discoverIntent.putExtra("index", MainTabNavigator.getMainTabIndex());
        activityContext.sendBroadcast(discoverIntent);
        final Intent intent = new Intent(activityContext, MainActivity.class);
        intent.putExtra("launch", true);
        activityContext.startActivity(intent);
        RankingListFragment.operateTouristGame(activityContext, type, appInfo);
    }

    /**
     * message.what picks the text. For 3, obj must be a Bundle with "pkgName" and a "regins" list.
     * For 4 it shows the environment text. For 5, obj must be a String that is formatted into the
     * minimum-SDK text. For 6 it shows the CPU text. Any other type shows an empty message. Only
     * type 3 acts on a positive click.
     */
    public void showStatusDialog(final Context context, Message message) {
        final int type = message.what;
        RegionSelectDialog regionSelectDialog = new RegionSelectDialog(context, ResourceUtil2.getStyle(context, "theme_dialog_no_title2"), "account_dialog");
        regionSelectDialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message message, int checkIndex) {
                if (type == 3) {
                    Bundle bundle = (Bundle) message.obj;
                    String gamePkg = bundle.getString("pkgName");
                    ArrayList<CityBean> list = bundle.getParcelableArrayList("regins");
                    // The bounds check also covers a checkIndex of -1, when no region was chosen.
                    if (list != null && checkIndex >= 0 && checkIndex < list.size()) {
                        CityBean cityBean = list.get(checkIndex);
                        // If the flow check for the chosen region's type shows its tips, the
                        // action is dropped.
                        if (FlowManager.getInstance().showFlowRunOutTipsBasic(activityContext, cityBean.getType())) {
                            return;
                        }
                        handleShare(context, gamePkg, cityBean.getId());
                    }

                }
            }

            @Override
            public void onNegative(int type, Message message, int checkIndex) {
            }
        });

        if (!regionSelectDialog.isShowing()) {
            String defaultPositive = ResourceUtil2.getString(context, "dialog_sure");
            // No negative label is set in any branch, so null is always passed for it.
            String defaultNegative = null;
            String defaultMessage = "";

            // This text goes to the subtext, not the button. Type 3 replaces it with the
            // region-selection prompt.
            String positiveText = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            if (type == 3) {
                defaultMessage = ResourceUtil2.getString(context, "google_play_need");
                ArrayList<CityBean> list = ((Bundle) message.obj).getParcelableArrayList("regins");
                LogUtil2.d("GamerVideoAdapter", "showCustomDialog: " + list);
                if (list != null) {
                    LogUtil2.d("GamerVideoAdapter", "showCustomDialog: " + list.size());
                }
                positiveText = ResourceUtil2.getString(context, "add_account_select_regin");
                regionSelectDialog.setCityList(list);
            } else if (type == 4) {
                defaultMessage = ResourceUtil2.getString(context, "environment_toast");
                defaultPositive = ResourceUtil2.getString(context, "i_know");
            } else if (type == 5) {
                defaultMessage = StringUtils.format2(ResourceUtil2.getString(context, "game_min_sdk_support"), new String[]{(String) message.obj});
            } else if (type == 6) {
                defaultMessage = ResourceUtil2.getString(context, "cpu_support_alert");
            }
            // The setters run after show, so they update the dialog while it is visible.
            // populateRadioGroup runs after setCityList so the radio group is built from the list.
            regionSelectDialog.show();
            regionSelectDialog.setType(type);
            regionSelectDialog.setResultMessage(message);
            regionSelectDialog.setMessage(defaultMessage);
            regionSelectDialog.setSubText(positiveText);
            regionSelectDialog.updateDownloadButtons(true, defaultPositive, defaultNegative);
            if (type == 3) {
                regionSelectDialog.populateRadioGroup();
            }
            if (ThemeColors.isNightMode(context)) {
                regionSelectDialog.setTheme(ThemeColors.colors);
            }
        }
    }

    /**
     * Passes the package name and region id to the presenter's dispatchAction and does nothing
     * else.
     */
    public void handleShare(Context context, String gamePkg, String _action) {
        gamerVideoCallback.dispatchAction(context, gamePkg, _action);
    }

    /**
     * Dismisses the current share dialog, then maps the share type code to a target. Codes 4, 2
     * and 32 each need one specific package installed, and 8 and 16 accept either of two packages.
     * A missing package shows a toast instead of sharing. Code 64 shares with no check, and
     * unknown codes are ignored.
     */
    private ShareDialog.OnShareMediaListener shareListener = new ShareDialog.OnShareMediaListener() {
        @Override
        public void onShare(int type, String shareContent) {
            if (shareDialog != null) {
                shareDialog.dismissDialog();
            }


            switch (type) {
                case 4:
                    if (GSUtil.isPackageInstalled(activityContext, "com.tencent.mm")) {
                        gamerVideoCallback.shareGame(shareContent, activityContext, SocializeMedia.WEIXIN);
                    } else {
                        ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 2:
                    if (GSUtil.isPackageInstalled(activityContext, "com.tencent.mm")) {
                        gamerVideoCallback.shareGame(shareContent, activityContext, SocializeMedia.WEIXIN_MONMENT);
                    } else {
                        ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 32:
                    if (GSUtil.isPackageInstalled(activityContext, "com.sina.weibo")) {
                        gamerVideoCallback.shareGame(shareContent, activityContext, SocializeMedia.SINA);
                    } else {
                        ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, "share_sdk_not_install_wb"));
                    }
                    break;
                case 8:
                    if (GSUtil.isPackageInstalled(activityContext, "com.tencent.mobileqq") ||
                            GSUtil.isPackageInstalled(activityContext, "com.tencent.tim")) {
                        gamerVideoCallback.shareGame(shareContent, activityContext, SocializeMedia.QZONE);
                    } else {
                        ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, "share_sdk_not_install_qq"));
                    }
                    break;
                case 16:
                    if (GSUtil.isPackageInstalled(activityContext, "com.tencent.mobileqq") ||
                            GSUtil.isPackageInstalled(activityContext, "com.tencent.tim")) {
                        gamerVideoCallback.shareGame(shareContent, activityContext, SocializeMedia.QQ);
                    } else {
                        ToastUtil.showToast(activityContext, ResourceUtil2.getString(activityContext, "share_sdk_not_install_qq"));
                    }
                    break;
                case 64:
                    gamerVideoCallback.shareGame(shareContent, activityContext, SocializeMedia.MORESHARE);
                    break;
                default:
                    break;

            }
        }
    };


    /**
     * Looks up its views once. bind runs again on every rebind because its listeners capture the
     * bean and position.
     */
    public class GamerVideoViewHolder extends RecyclerView.ViewHolder {
        public NiceVideoPlayer videoPlayer;
        private TextView switchTextView;
        private ImageView switchTopIcon;
        private CircleProgressViewV2 progressBar;
        private TextView statusText;
        private ImageView shareIcon;
        private TextView shareText;
        private TextView likeText;
        private ImageView likeIcon;
        public ConstraintLayout videoInfoLayout;
        public SwipeConstraintLayout swipeLayout;
        public ImageView playIcon;
        public ConstraintLayout controllerLayout;
        private TextView userNameText;
        private TextView descText;
        private ImageView headIcon;
        public TextView playTimeText;
        public TextView totalTimeText;

        public GamerVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoPlayer = itemView.findViewById(R.id.video_player);
            switchTextView = itemView.findViewById(R.id.switch_text_tv);
            switchTopIcon = itemView.findViewById(R.id.switch_top_iv);
            progressBar = itemView.findViewById(R.id.progress_bar);
            shareIcon = itemView.findViewById(R.id.share_iv);
            likeText = itemView.findViewById(R.id.like_tv);
            likeIcon = itemView.findViewById(R.id.like_iv);
            headIcon = itemView.findViewById(R.id.iv_head);
            playIcon = itemView.findViewById(R.id.game_video_play_icon);
            videoInfoLayout = itemView.findViewById(R.id.video_info_cl);
            userNameText = itemView.findViewById(R.id.gamer_user_name);
            descText = itemView.findViewById(R.id.video_desc_tv);
            controllerLayout = itemView.findViewById(R.id.player_controller_cl);
            statusText = itemView.findViewById(R.id.status_text_tv);
            swipeLayout = itemView.findViewById(R.id.swipe_cl);
            shareText = itemView.findViewById(R.id.share_tv);
            playTimeText = itemView.findViewById(R.id.tv_play_time);
            totalTimeText = itemView.findViewById(R.id.tv_total_time);
            // Reads the adapter flag when the holder is created, so holders made before
            // setRealMachineDemonstration keep the layout's default visibility.
            if (realMachineDemonstration) {
                totalTimeText.setVisibility(View.VISIBLE);
                totalTimeText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Order inside: swipe handling, like state, share, texts, video controller, then download
         * state and the click target. Rows without app info skip the last part.
         */
        public void bind(GamerVideoBean bean, int pos) {
            // Both directions behave the same. With source type 2 the hosting DeepBaseActivity is
            // finished. Otherwise, if the bean has app info, its detail screen opens and a detail
            // jump (action 6) is reported.
            swipeLayout.setSwipeListener(new SwipeConstraintLayout.OnSwipeListener() {
                @Override
                public void onLeftSwipe() {
                    if (sourceType == 2) {
                        if (activityContext instanceof DeepBaseActivity) {
                            ((DeepBaseActivity) activityContext).finish();
                        }
                    } else {
                        if (bean.galtenorAppInfo !=null){
                            AppDetailActivity.start(activityContext, bean.galtenorAppInfo.getAppPackageName(), "mainPage",fromPage);
                            StatisticsManager2.getInstance().reportGamerVideoAction(activityContext, 6, sourceType, bean.video_id, "玩家实测视频相关-从视频跳转详情页");
                        }

                    }
                }

                @Override
                public void onRightSwipe() {
                    if (sourceType == 2) {
                        if (activityContext instanceof DeepBaseActivity) {
                            ((DeepBaseActivity) activityContext).finish();
                        }
                    } else {
                        if (bean.galtenorAppInfo !=null){
                            AppDetailActivity.start(activityContext, bean.galtenorAppInfo.getAppPackageName(), "mainPage", fromPage);
                            StatisticsManager2.getInstance().reportGamerVideoAction(activityContext, 6, sourceType, bean.video_id, "玩家实测视频相关-从视频跳转详情页");
                        }

                    }
                }
            });
            // Nothing in bind makes these views visible again, so they stay hidden for this
            // holder.
            if (realMachineDemonstration) {
                likeText.setVisibility(View.GONE);
                likeIcon.setVisibility(View.GONE);
                shareIcon.setVisibility(View.GONE);
                headIcon.setVisibility(View.GONE);
                shareText.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
            }

            // A count of 0 or below shows the default like label instead of a number.
            likeText.setText(bean.like_count > 0 ? String.valueOf(bean.like_count) : activityContext.getResources().getString(R.string.comment_item_like));
            likeIcon.setImageResource(bean.isLike == 1 ? R.drawable.gamer_video_liked : R.drawable.gamer_video_unlike);
            // The bean is captured at bind time and its current position is used for notifyItemChanged.
            likeIcon.setOnClickListener(new LikeClickListener(bean, pos));
            // Each bind replaces the listeners, so the ones from the holder's previous bean are
            // dropped.
            likeText.setOnClickListener(new LikeClickListener(bean, pos));
            ImageLoader.with(activityContext).asBitmap().load(bean.headIcon).placeholder(AvatarManager.getDefaultAvatarRes()).into(headIcon);

            // Does nothing without app info. Each click builds a new dialog and stores it in the
            // shared shareDialog field.
            shareIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (bean.galtenorAppInfo != null) {
                        shareDialog = new ShareDialog(activityContext, bean.galtenorAppInfo.getAppPackageName(), bean.galtenorAppInfo.getAppName());
                        shareDialog.setShareListener(shareListener);
                        shareDialog.buildView();
                        shareDialog.showDialog();
                        StatisticsManager2.getInstance().reportGamerVideoAction(activityContext, 5, sourceType, bean.video_id, "玩家实测视频相关-转发游戏视频");
                    }
                }
            });


            // Reads bean.appinfo, which is separate from galtenorAppInfo, without a null check.
            userNameText.setText(bean.appinfo.name);
            descText.setText(bean.des);
            Log.d("GamerVideoAdapter", "-- setData ----- mIsRealMachineDemonstration = " + realMachineDemonstration + "positon  " + pos);

            // In demo mode every row gets its own controller, created once and stored in playerMap
            // under its position. A rebind into the same holder reuses the stored controller rather
            // than building a new player setup.
            if (realMachineDemonstration) {
                // The stored controller is reused only when this same holder's player is stored
                // under pos. For example, holder A bound at 3 stores A under 3, and rebinding A at
                // 3 reuses it. If holder B is then bound at 3, a new controller is built on B and
                // the map entry for 3 changes to B.
                NiceVideoPlayer player = playerMap.get(pos);
                GameVideoController gameController = null;
                if (player == videoPlayer && player.getController() != null) {
                    gameController = (GameVideoController) player.getController();
                }

                if (gameController == null) {
                    gameController = new GameVideoController(activityContext, controllerLayout, playIcon, playTimeText, totalTimeText);
                    gameController.setGameInfo(pageTag, getBean(pos).apkPkg);
                    videoPlayer.setController(gameController);
                    // Demo rows play at the player's maximum volume.
                    videoPlayer.setVolume(videoPlayer.getMaxVolume());
                    gameController.setVideoSource(bean.videoUrl);
                    gameController.setReportInfo(sourceType, bean.video_id);
                    videoPlayer.continueFromLastPosition(false);
                    // Removes any other position still mapped to this recycled player before the
                    // new mapping is added.
                    playerMap.values().removeAll(Collections.singleton(videoPlayer));
                    playerMap.put(pos, videoPlayer);
                }
                Log.d("GamerVideoAdapter", "!hasStartedAuto && position == startIndex  " + (!hasStartedAuto && pos == startIndex));
                // Demo mode cancels the long-press check here but leaves hasStartedAuto for
                // onViewAttachedToWindow to set.
                if (!hasStartedAuto && pos == startIndex) {
                    gameController.cancelLongPressCheck();
                }
            } else {
                // Only the startIndex row gets a controller here. Bind leaves the players of other
                // rows untouched.
                if (!hasStartedAuto && pos == startIndex) {
                    // This constructor takes no time texts, unlike the ones used in demo mode and
                    // on attach.
                    GameVideoController controller = new GameVideoController(activityContext, controllerLayout, playIcon);
                    controller.setGameInfo(pageTag, getBean(pos).apkPkg);
                    videoPlayer.setController(controller);
                    controller.setVideoSource(bean.videoUrl);
                    controller.setReportInfo(sourceType, bean.video_id);
                    videoPlayer.continueFromLastPosition(false);
                    controller.cancelLongPressCheck();
                    hasStartedAuto = true;
                }
            }

            GaltenorAppInfo appInfo = bean.galtenorAppInfo;
            // Without app info, the download views keep whatever state they had from the holder's
            // previous bind.
            if (appInfo != null) {
                int status = appInfo.getDownloadStatus();
                // For statuses 2 and 4, the progress ring with status 2 replaces the icon only
                // when downloadButtonVisible is 0 and the channel control check is off. Every
                // other case shows the icon.
                if (status == 2 || status == 4) {
                    if (appInfo.downloadButtonVisible != 0 || VivoChannelHelper.isControl2(activityContext)) {
                        progressBar.setVisibility(View.GONE);
                        switchTopIcon.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        switchTopIcon.setVisibility(View.INVISIBLE);
                        progressBar.setStatus(2);
                    }
                } else {
                    switchTopIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                //App支持进度更新
                updateProgress(appInfo);

                //是否导入成功
                boolean needFull = RankingItem.getImportStatus(activityContext, appInfo);
                // Label choice: if the button is visible or the channel control is on, an imported
                // app shows "open", or "look at detail" under control. A non-imported app shows
                // "download" only for a third-domain app without control, and "look at detail"
                // otherwise. All other cases take their name from RankingItem.
                String switchText = "";
                boolean isTh3Download = false;
                if (appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(activityContext)) {
                    if (needFull) {
                        if (!VivoChannelHelper.isControl2(activityContext)) {
                            switchText = activityContext.getResources().getString(R.string.state_open);
                        } else {
                            switchText = activityContext.getResources().getString(R.string.look_app_detail);
                        }
                    } else {
                        isTh3Download = !VivoChannelHelper.isControl2(activityContext) && appInfo.hasThirdDomin == 1;
                        switchText = isTh3Download ?
                                activityContext.getResources().getString(R.string.state_download) :
                                SwipeResourceUtil.getString(activityContext, "look_app_detail");
                    }
                } else {
                    switchText = RankingItem.getStateName(activityContext, appInfo);
                }
                TextViewUtils.setText(switchTextView, switchText, "");

                // The status text is hidden whenever the button path is used.
                if (appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(activityContext)) {
                    statusText.setVisibility(View.INVISIBLE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                }

                // This can override the visibility set just above, so it must run after it.
                updateStatusText(appInfo);
                // The old listener is cleared before the new one is set.
                switchTextView.setOnClickListener(null);
                // Effectively-final copy of the flag for the anonymous listener.
                boolean finalIsTh3Download = isTh3Download;
                // A third-party download, or a hidden download button, without the channel control
                // asks for storage and notification permission, and continues only on grant.
                // Otherwise, control or a non-imported app opens details. An imported app with
                // game type "7" shows an installing toast, and any other imported app launches the
                // game.
                DebouncedClickListener onFilterClick = new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        LogUtil2.d("GamerVideoAdapter", "switchTextView/onFilterClick: 1 appinfo:" + appInfo + " hasThird:" + finalIsTh3Download);
                        if ((finalIsTh3Download || appInfo.downloadButtonVisible != 1) && !VivoChannelHelper.isControl2(activityContext)) {
                            PermissionHelper.requestStorageAndNotification(activityContext, finalIsTh3Download,
                                    new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    handleDownloadClick(appInfo, finalIsTh3Download, bean);
                                }
                            });
                        } else {
                            LogUtil2.d("GamerVideoAdapter", "switchTextView/onFilterClick: 2 appinfo:" + appInfo + " hasThird:" + finalIsTh3Download);
                            if (VivoChannelHelper.isControl2(activityContext) || !needFull) {
                                // The video id is passed as the reported position.
                                openAppDetail(appInfo, bean.video_id);
                            } else {
                                if ("7".equals(appInfo.getGameType())) {
                                    Toast.makeText(activityContext, SwipeResourceUtil.getString(activityContext, "installing_now"), Toast.LENGTH_SHORT).show();
                                } else {
                                    openTouristGame(activityContext, 1, appInfo);
                                }
                            }
                        }
                    }
                };
                // The icon, the label and the progress ring share one listener, so all three act
                // the same.
                switchTopIcon.setOnClickListener(onFilterClick);
                switchTextView.setOnClickListener(onFilterClick);
                progressBar.setOnClickListener(onFilterClick);
            }
        }

        /**
         * Acts on the current download status. 0 starts a new request, 2 and 4 go to the
         * presenter, 1 either shows the installing toast for game type "7" or launches, and 5 and
         * 8 launch. 11 and 12 show obb toasts. Any other status does nothing.
         */
        private void handleDownloadClick(GaltenorAppInfo appInfo, boolean finalIsTh3Download, GamerVideoBean bean) {
            LogUtil2.d("GamerVideoAdapter", "switchTextView/onFilterClick: 3 appinfo:" + appInfo + " hasThird:" + finalIsTh3Download);
            final int dwnItemStatus = appInfo.getDownloadStatus();
            switch (dwnItemStatus) {
                case 0: {
                    // The request gets the result of AppRepository.copyParcelable, not the bean's
                    // own appInfo instance.
                    final GaltenorAppInfo copyAppInfo = (GaltenorAppInfo) AppRepository.copyParcelable(appInfo);
                    // subscribeOn puts the just and flatMap steps on the main thread, where the
                    // obb permission step needs the FragmentActivity. Then NetworkPredicate can
                    // end the stream on the IO thread before the detail request runs. Results and
                    // errors come back on the main thread.
                    Disposable disposable = Observable
                            .just(new SecondAppDetailRequest.Builder()
                                    .setContext(activityContext)
                                    .setAppInfo(copyAppInfo)
                                    .setSourceFrom(fromSource)
                                    .setOrder(getDetailMode(appInfo))
                                    .setThirdLinkListener(downloadCallback)
                                    .setHasThirdLink(finalIsTh3Download)
                                    .setFirstDownloadCallback(firstDownloadStartCallback)
                                    .setDialogCallback(downloadDialogCallback)
                                    .setExtraIndex(bean.video_id)
                                    .setPageIndex(sourceType)
                                    .build())
                            .flatMap(new ObbPermissionFunction((FragmentActivity) activityContext))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(Schedulers.io())
                            .takeWhile(new NetworkPredicate())
                            .map(new RequestSecondAppDetailFunction())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new RequestSecondAppDetailConsumer(), new ErrorConsumer());

                    // Without a manager, the subscription is not handed to anyone who could
                    // dispose of it.
                    if (disposableManager != null) {
                        disposableManager.onSubscribe(disposable);
                    }
                    break;
                }
                case 2:
                case 4: {
                    gamerVideoCallback.downloadApp(appInfo);
                    break;
                }
                case 1: {
                    if ("7".equals(appInfo.getGameType())) {
                        Toast.makeText(activityContext, SwipeResourceUtil.getString(activityContext, "installing_now"), Toast.LENGTH_SHORT).show();
                    } else {
                        openTouristGame(activityContext, 1, appInfo);
                    }
                    break;
                }
                case 5:
                case 8: {
                    openTouristGame(activityContext, 1, appInfo);
                    break;
                }
                case 11: {
                    Toast.makeText(activityContext, SwipeResourceUtil.getString(activityContext, "generating_obb"), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 12: {
                    Toast.makeText(activityContext, SwipeResourceUtil.getString(activityContext, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        private void updateProgress(GaltenorAppInfo appInfo) {
            // The ring is updated for every bound app, even when it is hidden.
            progressBar.setProgress(appInfo.getDownloadProgress());
        }

        private void updateStatusText(GaltenorAppInfo appInfo) {
            if (appInfo == null) {
                return;
            }
            // The button path always hides the status text and shows the label. Otherwise the text
            // depends on the download status; for example, status 13 sets ring status 6 and shows
            // the wait text.
            if (appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(activityContext)) {
                statusText.setVisibility(View.GONE);
                switchTextView.setVisibility(View.VISIBLE);
            } else {
                int downloadStatus = appInfo.getDownloadStatus();
                switch (downloadStatus) {
                    case 0:
                        progressBar.setStatus(-1);
                        statusText.setText("");
                        statusText.setVisibility(View.GONE);
                        switchTextView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // The APK text is shown only when no obb is missing and either the config
                        // flag is off or neither split nor delta is missing. Any other case shows
                        // the obb text.
                        if (!appInfo.loseObb() && (!AppConfig.isYalpEnabled(activityContext) || (!appInfo.loseYalpSplit() && !appInfo.loseYalpDelta()))) {
                            statusText.setText(ResourceUtil2.getString(activityContext, "detail_status_apk_downloading"));
                            statusText.setVisibility(View.VISIBLE);
                            switchTextView.setVisibility(View.INVISIBLE);
                        } else {
                            statusText.setText(ResourceUtil2.getString(activityContext, "detail_status_obb_downloading"));
                            statusText.setVisibility(View.VISIBLE);
                            switchTextView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 4:
                    // Statuses 4 and 6 both set ring status 1 and show the paused text.
                    case 6:
                        progressBar.setStatus(1);
                        statusText.setText(ResourceUtil2.getString(activityContext, "detail_status_paused"));
                        statusText.setVisibility(View.VISIBLE);
                        switchTextView.setVisibility(View.INVISIBLE);
                        break;
                    case 13:
                        progressBar.setStatus(6);
                        statusText.setText(ResourceUtil2.getString(activityContext, "detail_status_wait"));
                        statusText.setVisibility(View.VISIBLE);
                        switchTextView.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        if ("7".equals(appInfo.getGameType())) {
                            statusText.setText(ResourceUtil2.getString(activityContext, "detail_status_installing"));
                            statusText.setVisibility(View.VISIBLE);
                            switchTextView.setVisibility(View.INVISIBLE);
                        } else {
                            switchTextView.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.GONE);
                        }
                        break;
                    case 9:
                        statusText.setText(ResourceUtil2.getString(activityContext, "detail_status_wait"));
                        statusText.setVisibility(View.VISIBLE);
                        switchTextView.setVisibility(View.INVISIBLE);
                        break;
                    case 5:
                        statusText.setText("");
                        statusText.setVisibility(View.GONE);
                        switchTextView.setVisibility(View.VISIBLE);
                        break;
                    // An unknown status clears the text but leaves the label visibility and the
                    // ring status as they were.
                    default:
                        statusText.setText("");
                        statusText.setVisibility(View.GONE);
                        break;
                }
            }
        }

    }


    /**
     * Holds the bean captured at bind time, so its state is read and changed directly.
     */
    class LikeClickListener implements View.OnClickListener {

        private GamerVideoBean bean;
        private int position;

        public LikeClickListener(GamerVideoBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        /**
         * Like and unlike use the same request. Only a code of 1 flips the local flag and count,
         * on the main thread, and then refreshes the bean's current position. Only a like is reported.
         */
        @Override
        public void onClick(View v) {
            // The click is reported to the tracker before the request starts.
            Tracker.onClick(v);
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    GamerVideoRepository repository = GamerVideoRepository.getInstance(activityContext);
                    //点赞和取消点赞用同一个接口
                    if (repository.fetchVideoDetail(bean.video_id).code == 1) {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toggle follows the local flag, not the response. For
                                // example, isLike 0 with a count of 5 becomes 1 and 6 and reports
                                // a like (action 4), while an unlike drops the count without any
                                // report.
                                if (bean.isLike == 0) {
                                    bean.isLike = 1;
                                    bean.like_count++;
                                    StatisticsManager2.getInstance().reportGamerVideoAction(activityContext, 4, sourceType, bean.video_id, "玩家实测视频相关-点赞游戏视频");
                                } else {
                                    bean.isLike = 0;
                                    bean.like_count--;

                                }
                                // The bean was changed in place, which the diff would not see, so
                                // the row is refreshed by hand. If the bean has left the current
                                // list, indexOf returns -1 and nothing is refreshed.
                                int current = getCurrentList().indexOf(bean);
                                if (current >= 0) {
                                    notifyItemChanged(current);
                                }
                            }
                        });
                    }
                }
            });

        }
    }


    /**
     * 详情打开方式
     * <p>
     * 0.默认
     * 2.运营推广
     * 4.玩家实测过来
     */
    private int getDetailMode(GaltenorAppInfo appInfo) {
        // The market strategy wins. For example, market_strategy 1 with fromPage "10" gives 2, not
        // 4.
        if (appInfo.market_strategy == 1) {
            return 2;
        } else if (TextUtils.equals("10", fromPage)) {
            return 4;
        }
        return 0;
    }

    /**
     * Download requests started after this call hand their subscriptions to this manager.
     */
    public void setDisposableManager(DisposableCallback disposableManager) {
        this.disposableManager = disposableManager;
    }
}
