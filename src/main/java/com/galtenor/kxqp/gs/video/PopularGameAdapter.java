/*
 * Shows a list of game videos, one page per row. Each row has a video player, the author's name, a
 * description, and a download/open button driven by the game's app info. setVideoBeans fills the
 * list. onCreateViewHolder inflates each row and onBindViewHolder hands it to the holder's
 * bindData. bindData registers the row's player in playerMap by position, and switchPlayingIndex
 * and pauseAllVideos then drive playback through those players' controllers. A button click leads
 * to handleDownloadClick, openGameDetail or handleGameLaunch. The download request carries
 * firstDownloadStartCallback and installCallback, which write results back into the list and show
 * or hide the loading dialog.
 */
package com.galtenor.kxqp.gs.video;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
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
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.view.SwipeConstraintLayout;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopularGameAdapter extends RecyclerView.Adapter {
    /**
     * Shared tag for every Log and LogUtil2 call in the adapter and its holders.
     */
    private static String logTag = "PopularGameAdapter";
    /**
     * Passed as the third-link listener into every download request built in handleDownloadClick;
     * stays null until setDownloadListener is called.
     */
    private ValueCallback2 downloadListener;
    /**
     * Created lazily on the first showLoadingDialog call, using the context given then, and reused
     * for later calls even when a different context is passed.
     */
    private LoadingDialog loadingDialog;
    /**
     * Defaults to 0, so the first row starts playing when bound unless setStartIndex chooses
     * another position.
     */
    private int startIndex;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PopularGameVideoViewHolder
        // instances.
        bindVideoViewHolder((PopularGameVideoViewHolder) holder, position);
    }

    /**
     * Used to inflate rows, build controllers, read resources and start activities. Download
     * clicks cast it to FragmentActivity, so those clicks need an activity of that type here.
     */
    private Context context;
    /**
     * The adapter's own list. setVideoBeans copies entries into it, so a later change to the
     * caller's list object does not change this one.
     */
    private List<GamerVideoBean> videoBeans = new ArrayList<>();
    /**
     * Receives the Disposable of each download chain started in handleDownloadClick; while null,
     * those chains are not handed to anyone.
     */
    private DisposableCallback downloadController;
    /**
     * Forwarded as the source tag to AppDetailActivity.start in openGameDetail.
     */
    private String fromTag;

    /**
     * Stores the context; the list stays empty until setVideoBeans.
     */
    protected PopularGameAdapter(Context context) {
        this.context = context;
    }


    public PopularGameVideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is only used
        // for layout params.
        View inflate = LayoutInflater.from(context).inflate(R.layout.new_game_video_pager_item, parent, false);
        return new PopularGameVideoViewHolder(inflate);
    }

    public void bindVideoViewHolder(PopularGameVideoViewHolder holder, int position) {
        // position comes from RecyclerView within getItemCount, so the get stays in range.
        holder.bindData(videoBeans.get(position), position);
    }

    @Override
    public int getItemCount() {
        return videoBeans.size();
    }

    public void setDownloadListener(ValueCallback2 downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Players are keyed by adapter position, not by holder. An entry is added when a position is
     * bound to a holder whose own player is not registered there with a controller. A player's
     * older entry is removed then.
     */
    Map<Integer, NiceVideoPlayer> playerMap = new HashMap<>();

    /**
     * Does nothing unless a player is registered at index. For the entry at index, a paused or
     * buffering-paused player gets resume and any other state gets startPlay.
     * Every other registered player gets pause.
     */
    public void switchPlayingIndex(int index) {
        Log.d(logTag, "一共有   " +  playerMap.size() + " 个游戏。。。播放  index =  "+index);
        // If index has no registered player, nothing changes at all, and other players keep
        // playing. Example: with players at 0 and 1, switchPlayingIndex(5) does nothing.
        if (playerMap.size() > 0 && playerMap.get(index) != null) {
            for (Map.Entry<Integer, NiceVideoPlayer> entry : playerMap.entrySet()) {
                // The Integer key is unboxed for the comparison, so this compares values, not
                // references.
                if (entry.getKey() == index) {
                        if (entry.getValue().isPaused() || entry.getValue().isBufferingPaused()) {
                            Log.d(logTag, "恢复播放。。。。 index "+index);
                            ((GameVideoController) entry.getValue().getController()).resume();
                        } else {
                            Log.d(logTag, "重新播放。。。。 index "+index);
                            ((GameVideoController) entry.getValue().getController()).startPlay();
                        }
                } else {
                    ((GameVideoController) entry.getValue().getController()).pause();
                }
            }
        }
    }

    /**
     * Returns null when no player is registered at index.
     */
    public NiceVideoPlayer getPlayer(int index) {
            return playerMap.get(index);
    }

    /**
     * Sends every registered player the same pause call that switchPlayingIndex sends to
     * the non-current rows.
     */
    public void pauseAllVideos() {
        // Each entry's controller is cast to GameVideoController, which holds because bindData
        // installs only that type.
        if (playerMap.size() > 0) {
            for (Map.Entry<Integer, NiceVideoPlayer> entry : playerMap.entrySet()) {
                    ((GameVideoController) entry.getValue().getController()).pause();
            }
        }
    }

    /**
     * Position that gets startPlay when it is bound, which is the same call
     * switchPlayingIndex makes for a current item that is not paused.
     */
    public void setStartIndex(int startIndex) {
        // Only read in bindData, so a row that is already bound does not start until it is bound
        // again or switchPlayingIndex is called.
        this.startIndex = startIndex;
    }

    public class PopularGameVideoViewHolder extends RecyclerView.ViewHolder {
        private TextView switchTextView;
        private ImageView switchTopIcon;
        public ImageView playIcon;
        public ConstraintLayout videoInfoLayout;
        private TextView userNameText;
        private TextView descText;
        public ConstraintLayout controllerLayout;
        private TextView statusText;
        public NiceVideoPlayer videoPlayer;
        public SwipeConstraintLayout swipeLayout;

        public TextView playTimeText;
        public TextView totalTimeText;

        public PopularGameVideoViewHolder(View itemView) {
            // Looks up every child view once so that bindData can reuse them on each rebind.
            super(itemView);
            videoPlayer = (NiceVideoPlayer) itemView.findViewById(R.id.video_player);
            switchTextView = (TextView) itemView.findViewById(R.id.switch_text_tv);
            switchTopIcon = (ImageView) itemView.findViewById(R.id.switch_top_iv);
            playIcon = (ImageView) itemView.findViewById(R.id.game_video_play_icon);
            videoInfoLayout = (ConstraintLayout) itemView.findViewById(R.id.video_info_cl);
            userNameText = (TextView) itemView.findViewById(R.id.gamer_user_name);
            descText = (TextView) itemView.findViewById(R.id.video_desc_tv);
            controllerLayout = (ConstraintLayout) itemView.findViewById(R.id.player_controller_cl);
            statusText = (TextView) itemView.findViewById(R.id.status_text_tv);
            swipeLayout = (SwipeConstraintLayout) itemView.findViewById(R.id.swipe_cl);

            playTimeText = (TextView) itemView.findViewById(R.id.tv_play_time);
            totalTimeText = (TextView) itemView.findViewById(R.id.tv_total_time);

        }

        /**
         * Binds the texts, sets up the player once per position, and sets the button text, status
         * line and click handling from the linked app info. If galtenorAppInfo is null, the
         * texts and player are updated and the button text and click handling are cleared.
         */
        public void bindData(GamerVideoBean videoBean, int position) {
            Log.d(logTag, "setData   ");
            // A new listener replaces the earlier one on each bind; both callbacks only log.
            swipeLayout.setSwipeListener(new SwipeConstraintLayout.OnSwipeListener() {
                @Override
                public void onLeftSwipe() {
                    Log.d(logTag, "onLeftSwipe");
                }

                @Override
                public void onRightSwipe() {
                    Log.d(logTag, "onLeftSwipe");
                }
            });
            // videoBean.appinfo is dereferenced without a check, unlike galtenorAppInfo further
            // down, so every bean must carry one.
            userNameText.setText(videoBean.appinfo.name);
            descText.setText(videoBean.des);
            Log.d(logTag, "--!hasStartedAuto && position == startIndex " + startIndex + " position = " + position + " list size " + playerMap.size());
            // The controller registered for this position is reused only when it belongs to this
            // holder's own player. Otherwise a new one is built for this holder's player.
            NiceVideoPlayer player = playerMap.get(position);
            // Example: holder A bound at position 3 registers its player at 3. Rebinding A to 3
            // reuses its controller and skips setup. If holder B is later bound to 3, the map
            // still points at A's player, so B gets a new controller and replaces A at 3.
            GameVideoController controller = (player == videoPlayer && player.getController() != null) ? (GameVideoController) player.getController() : null;
            Log.d(logTag, "controller == null"+(controller == null));
            if (controller == null) {
                controller = new GameVideoController(context, controllerLayout, playIcon,
                        playTimeText, totalTimeText);
                // Reads the same entry as videoBean, because bindVideoViewHolder passes
                // videoBeans.get(position).
                controller.setGameInfo("实机演示视频流页", videoBeans.get(position).apkPkg);
                videoPlayer.setController(controller);
                videoPlayer.setVolume(videoPlayer.getMaxVolume());
                controller.setVideoSource(videoBean.videoUrl);
                controller.setTrackIds(0, videoBean.video_id);
                videoPlayer.setSeekOnStart(false);
                // Drops this player's older position before re-registering it. Because each put
                // follows this removal, a player appears under at most one key.
                playerMap.values().remove(videoPlayer);
                // Any player already stored at this position is replaced in the map.
                playerMap.put(position, videoPlayer);
            }
            // Runs on every bind of startIndex, including rebinds that reused the controller, so
            // scrolling back to that row calls startPlay again.
            if (position == startIndex) {
                controller.startPlay();
            }
            GaltenorAppInfo galtenorAppInfo = videoBean.galtenorAppInfo;
            if (galtenorAppInfo != null) {
                int downloadStatus = galtenorAppInfo.getDownloadStatus();
                // Statuses 2 and 4 are the ones updateStatusText shows as downloading and paused.
                // Only these can hide the top icon, and only when the button is flagged hidden and
                // isControl2 is false.
                if ((downloadStatus != 2 && downloadStatus != 4)) {
                    switchTopIcon.setVisibility(View.VISIBLE);
                } else {
                    if (galtenorAppInfo.downloadButtonVisible == 0 && !VivoChannelHelper.isControl2(context)) {
                        switchTopIcon.setVisibility(View.INVISIBLE);
                    } else {
                        switchTopIcon.setVisibility(View.VISIBLE);
                    }
                }
                // Read once per bind; the click listener below uses this captured value, not a
                // fresh one.
                boolean importStatus = RankingItem.getImportStatus(context, galtenorAppInfo);
                String buttonText = null;
                boolean hasThirdDomin = false;
                // Button text: visible button or isControl2 and not imported gives download (third
                // link) or view details; imported gives view details under isControl2, otherwise
                // open. Example: downloadButtonVisible 1, not imported, hasThirdDomin 1,
                // isControl2 false gives state_download. Any other case takes the state name from
                // RankingItem.
                if (galtenorAppInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(context)) {
                    if (!importStatus) {
                        hasThirdDomin = !VivoChannelHelper.isControl2(context) && galtenorAppInfo.hasThirdDomin == 1;
                        buttonText = hasThirdDomin ? context.getResources().getString(R.string.state_download) : SwipeResourceUtil.getString(context, "look_app_detail");
                    } else {
                        buttonText = VivoChannelHelper.isControl2(context) ? context.getResources().getString(R.string.look_app_detail) : context.getResources().getString(R.string.state_open);
                    }
                } else {
                    buttonText = RankingItem.getStateName(context, galtenorAppInfo);
                }
                TextViewUtils.setText(switchTextView, buttonText, "");
                // This visibility is provisional: updateStatusText sets the final state and hides
                // the status line as GONE in this same case.
                if (galtenorAppInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(context)) {
                    statusText.setVisibility(View.INVISIBLE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                }
                updateStatusText(galtenorAppInfo);
                // Clears the listener from the previous bind before a new one is set.
                switchTextView.setOnClickListener(null);
                LogUtil2.d(logTag, "switchTextView/onFilterClick: 0 appinfo:" + galtenorAppInfo + " hasThird:" + hasThirdDomin);
                // Final copy so the anonymous listener can capture it.
                final boolean hasThirdLink = hasThirdDomin;
                View.OnClickListener onClickListener = new DebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v) {
                        LogUtil2.d(logTag, "switchTextView/onFilterClick: 1 appinfo:" + galtenorAppInfo + " hasThird:" + hasThirdLink);
                        // Permission path: taken when there is a third link or the button is
                        // flagged hidden, and isControl2 is false. handleDownloadClick then runs
                        // only after permissions are granted.
                        if ((hasThirdLink || galtenorAppInfo.downloadButtonVisible != 1) && !VivoChannelHelper.isControl2(context)) {
                            PermissionHelper.requestPermissions(context, hasThirdLink, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    handleDownloadClick(galtenorAppInfo, hasThirdLink, videoBean);
                                }
                            });
                        } else {
                            LogUtil2.d(logTag, "switchTextView/onFilterClick: 2 appinfo:" + galtenorAppInfo + " hasThird:" + hasThirdLink);
                            // The else branch is reached only when isControl2 is true or the
                            // button is visible without a third link. In the second case this test
                            // reduces to !importStatus. Example: visible, not imported opens
                            // details; visible and imported launches the game.
                            if (VivoChannelHelper.isControl2(context) ||
                                    galtenorAppInfo.downloadButtonVisible != 1 || !importStatus) {
                                openGameDetail(galtenorAppInfo, videoBean.video_id);
                            } else {
                                // Game type "7" shows the installing toast instead of a launch,
                                // the same as download status 1 in handleDownloadClick.
                                if ("7".equals(galtenorAppInfo.getGameType())) {
                                    String string = SwipeResourceUtil.getString(context, "installing_now");
                                    Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
                                } else {
                                    handleGameLaunch(context, 1, galtenorAppInfo);
                                }
                            }
                        }
                    }
                };
                // Both views share one listener instance, so a click on either counts toward the
                // same debounce.
                switchTopIcon.setOnClickListener(onClickListener);
                switchTextView.setOnClickListener(onClickListener);
            } else {
                // Without app info the button has no text and neither view reacts to clicks, but
                // the top icon's visibility is left as the last bind set it.
                switchTextView.setText("");
                switchTextView.setOnClickListener(null);
                switchTopIcon.setOnClickListener(null);
            }
        }

        private void handleDownloadClick(GaltenorAppInfo appInfo, boolean hasThirdDomin, GamerVideoBean bean) {
            LogUtil2.d(logTag, "switchTextView/onFilterClick: 3 appinfo:" + appInfo + " hasThird:" + hasThirdDomin);
            // Only statuses 0, 1, 11 and 12 act; any other status makes the click do nothing.
            int statusX = appInfo.getDownloadStatus();
            switch (statusX) {
                case 0:
                    // Builds one detail request from a copyParcelable result of appInfo, with the
                    // listener, callbacks and video id. The chain runs ObbPermissionFunction on
                    // the main thread, then the network check and the detail request on an io
                    // thread, then hands the result to RequestSecondAppDetailConsumer on the main
                    // thread. takeWhile ends the chain when NetworkPredicate returns false, and
                    // errors go to ErrorConsumer.
                    Disposable disposable = Observable.just((new SecondAppDetailRequest.Builder()).setContext(context).setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable(appInfo)).setThirdLinkListener(downloadListener).setHasThirdLink(hasThirdDomin).setFirstDownloadCallback(firstDownloadStartCallback).setDialogCallback(installCallback).setExtraIndex(bean.video_id).build()).flatMap(new ObbPermissionFunction(((FragmentActivity) context))).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).takeWhile(new NetworkPredicate()).map(new RequestSecondAppDetailFunction()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RequestSecondAppDetailConsumer(), new ErrorConsumer());
                    // Hands the subscription to the controller so that it can be disposed from
                    // outside this adapter.
                    if (downloadController != null)
                        downloadController.onSubscribe(disposable);
                    break;
                case 1:
                    // For status 1, only game type "7" gives feedback; other types do nothing.
                    if ("7".equals(appInfo.getGameType())) {
                        String string = SwipeResourceUtil.getString(context, "installing_now");
                        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 11:
                    String generateText = SwipeResourceUtil.getString(context, "generating_obb");
                    Toast.makeText(context, generateText, Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    generateText = SwipeResourceUtil.getString(context, "generating_obb_error");
                    Toast.makeText(context, generateText, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        private void updateStatusText(GaltenorAppInfo galtenorAppInfo) {
            // bindData always passes a non-null value; the check covers other callers.
            if (galtenorAppInfo == null) {
                return;
            }
            // When the button itself is shown, the status line is removed from layout entirely and
            // the button stays visible, whatever the download status.
            if (galtenorAppInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(context)) {
                statusText.setVisibility(View.GONE);
                switchTextView.setVisibility(View.VISIBLE);
                return;
            }
            // Each case sets both views: 0, 5 and non-"7" status 1 show the button; 2, 4, 6, 9, 13
            // and "7" status 1 show a status text and hide the button as INVISIBLE, keeping its
            // space.
            switch (galtenorAppInfo.getDownloadStatus()) {
                case 0:
                    statusText.setText("");
                    statusText.setVisibility(View.GONE);
                    switchTextView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    if ("7".equals(galtenorAppInfo.getGameType())) {
                        statusText.setText(ResourceUtil2.getString(context, "detail_status_installing"));
                        statusText.setVisibility(View.VISIBLE);
                        switchTextView.setVisibility(View.INVISIBLE);
                    } else {
                        switchTextView.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                    }
                    break;
                case 2://下载中
                    // The text says OBB downloading when the OBB is missing, or when split
                    // download is enabled and a split or delta part is missing. Otherwise it says
                    // APK downloading.
                    if (galtenorAppInfo.loseObb() || (AppConfig.isSplitDownloadEnabled(context) && (galtenorAppInfo.loseYalpSplit() || galtenorAppInfo.loseYalpDelta()))) {
                        statusText.setText(ResourceUtil2.getString(context, "detail_status_obb_downloading"));
                        statusText.setVisibility(View.VISIBLE);
                        switchTextView.setVisibility(View.INVISIBLE);
                    } else {
                        statusText.setText(ResourceUtil2.getString(context, "detail_status_apk_downloading"));
                        statusText.setVisibility(View.VISIBLE);
                        switchTextView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    statusText.setText(ResourceUtil2.getString(context, "detail_status_paused"));
                    statusText.setVisibility(View.VISIBLE);
                    switchTextView.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    statusText.setText("");
                    statusText.setVisibility(View.GONE);
                    switchTextView.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    statusText.setText(ResourceUtil2.getString(context, "detail_status_paused"));
                    statusText.setVisibility(View.VISIBLE);
                    switchTextView.setVisibility(View.INVISIBLE);
                    break;
                case 9:
                    statusText.setText(ResourceUtil2.getString(context, "detail_status_wait"));
                    statusText.setVisibility(View.VISIBLE);
                    switchTextView.setVisibility(View.INVISIBLE);
                    break;
                case 13:
                    statusText.setText(ResourceUtil2.getString(context, "detail_status_wait"));
                    statusText.setVisibility(View.VISIBLE);
                    switchTextView.setVisibility(View.INVISIBLE);
                    break;
                // Unknown statuses hide the status line but leave the button's visibility as it
                // was last set on this holder.
                default:
                    statusText.setText("");
                    statusText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public GamerVideoBean getVideoBean(int position) {
        // Positions at or past the end give null; a negative position still reaches get and
        // throws.
        if (videoBeans.size() > position) {
            return videoBeans.get(position);
        }
        return null;
    }

    public void setVideoBeans(List<GamerVideoBean> videos) {
        // Clears before copying, so passing null leaves the list empty and then throws from
        // addAll. This method does not notify the adapter, so a redraw needs a separate notify
        // call.
        videoBeans.clear();
        videoBeans.addAll(videos);
    }

    public void showLoadingDialog(String message, Context context) {
        // The dialog keeps the context it was first created with.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        // Non-Activity contexts never show the dialog. A dialog already showing is not shown
        // again, so the first message stays.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.showWithMessage(message);
            }
        }
    }

    public void dismissLoadingDialog(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                // A finishing activity is left alone, so the dialog is not dismissed in that case.
                if (!activity.isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Passed as the dialog callback of each download request, so the request can show and hide
     * this adapter's loading dialog.
     */
    private DialogVisibleCallback installCallback = new DialogVisibleCallback() {
        @Override
        public void showDialog(String message, Context context) {
            showLoadingDialog(message, context);
        }

        @Override
        public void dismissDialog(Context context) {
            dismissLoadingDialog(context);
        }
    };

    public void openGameDetail(GaltenorAppInfo appInfo, int index) {
        // A web page opens only when market_strategy and market_isjump are both 1 and a jump link
        // is present; otherwise the app detail page opens.
        if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1 && !StringUtils.isEmpty(appInfo.market_jumplink)) {
            CommonWebViewActivity.startActivityWithTitle(context, appInfo.market_jumplink,  appInfo.appName);
        } else {
            // The detail page gets the package name, fromTag, a fixed "ranking_list" label, the
            // source code from getDetailSource, and the app's position.
            AppDetailActivity.start(context, appInfo.getAppPackageName(), fromTag, "ranking_list", getDetailSource(appInfo), appInfo.position);
        }
    }

    private int getDetailSource(GaltenorAppInfo info) {
        // Example: market_strategy 1 gives 2; any other value gives 0.
        return info.market_strategy == 1 ? 2 : 0;
    }

    public void handleGameLaunch(Context context, int launchType, GaltenorAppInfo appInfo) {
        // When the environment check passes, the launch type is 1 and the game needs gms, an
        // environment hint dialog is shown instead of a launch. The check reads the adapter's
        // context, while the dialog uses the argument.
        if (GSUtil.isPrepareEnvironmentResult(this.context, false) && 1 == launchType &&
                appInfo.gms) {
            Message message = new Message();
            // Type 4 selects the environment hint text and the i_know button in showCustomDialog.
            message.what = 4;
            showCustomDialog(context, message);
        } else {
            // In order: broadcasts a tab switch to the main tab index, brings MainActivity up with
            // the launch flag, then hands the game to RankingListFragment.operateTouristGame.
            Intent intent = new Intent(this.context.getPackageName() + ".action.switch.fragment");
            intent.putExtra("index", MainTabNavigator.getMainTabIndex());
            this.context.sendBroadcast(intent);

            Intent launchIntent = new Intent(this.context, MainActivity.class);
            launchIntent.putExtra("launch", true);
            this.context.startActivity(launchIntent);

            RankingListFragment.operateTouristGame(this.context, launchType, appInfo);
        }
    }

    // Message types: 3 region selection, 4 environment hint, 5 minimum SDK, 6 CPU support
    public void showCustomDialog(final Context context, Message msg) {
        // Copied to a final local for the dialog setup below; the callback's own arguments carry
        // the type back as callback.
        final int type = msg.what;
        // A new dialog is built on each call, with a theme style and an "account_dialog" tag.
        RegionSelectDialog regionSelectDialog = new RegionSelectDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        regionSelectDialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int callback, Message msg, int code) {
                // Only region selection (3) acts on a positive click. code is the chosen index and
                // is bounds-checked against the region list from the message bundle. The result of
                // selectRegion is not used.
                if (callback == 3) {
                    Bundle bundle = (Bundle) msg.obj;
                    String pkg = bundle.getString("pkgName");
                    ArrayList<? extends CityBean> list = bundle.getParcelableArrayList("regins");
                    if (list != null && code >= 0 && code < list.size()) {
                        int type = list.get(code).getType();
                        if (FlowManager.getInstance().selectRegion(PopularGameAdapter.this.context, type)) {

                        }

                    }
                }
            }

            @Override
            public void onNegative(int callback, Message msg, int code) {

            }

        });
        // The dialog was just created, so this check only guards against a constructor that
        // already shows it.
        if (!regionSelectDialog.isShowing()) {
            // Defaults for types with no case below: empty content, dialog_sure on the button, and
            // the legal alert title as subtext.
            String content = "";
            String right = ResourceUtil2.getString(context, "dialog_sure");
            String city = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            if (type == 3) {
                content = ResourceUtil2.getString(context, "google_play_need");
                // Type 3 expects msg.obj to be a Bundle holding the region list under "regins".
                List<CityBean> arrayList = ((Bundle) msg.obj).getParcelableArrayList("regins");
                LogUtil2.d(logTag, "showCustomDialog: " + arrayList);
                if (arrayList != null) {
                    LogUtil2.d(logTag, "showCustomDialog: " + arrayList.size());
                }
                city = ResourceUtil2.getString(context, "add_account_select_regin");
                regionSelectDialog.setCityList(arrayList);
            } else if (type == 4) {
                content = ResourceUtil2.getString(context, "environment_toast");
                right = ResourceUtil2.getString(context, "i_know");
            } else if (type == 5) {
                // Type 5 expects msg.obj to be a String, which is formatted into the min-SDK text.
                content = StringUtils.format2(ResourceUtil2.getString(context, "game_min_sdk_support"), new String[]{(String) msg.obj});
            } else if (type == 6) {
                content = ResourceUtil2.getString(context, "cpu_support_alert");
            }

            // The setters run after show, each on the dialog that is already visible.
            regionSelectDialog.show();
            regionSelectDialog.setType(type);
            regionSelectDialog.setResultMessage(msg);
            regionSelectDialog.setMessage(content);
            regionSelectDialog.setSubText(city);
            regionSelectDialog.updateDownloadButtons(true, right, null);
            if (type == 3) {
                // Radio options are built only for region selection, from the list set via
                // setCityList.
                regionSelectDialog.populateRadioGroup();
            }
            // The positive button gets the theme color only when a theme is active.
            if (ThemeColors.isThemed(context)) {
                regionSelectDialog.setPositiveIcon(ThemeColors.themeColor);
            }
        }


    }

    /**
     * After a first download starts, the returned details are merged into every video whose game
     * has the same package name, including duplicates, and the list is redrawn. Videos without
     * a galtenorAppInfo are skipped.
     */
    private ResultCallback<GaltenorAppInfo> firstDownloadStartCallback = new ResultCallback<GaltenorAppInfo>() {
        @Override
        public void onResult(GaltenorAppInfo appInfo) {
            Log.d(logTag, String.format("FirstDownloadStartCallback/change enter:appInfo(%s)", appInfo));
            // An empty list skips both the merge and the redraw.
            if (ListUtil.isNotEmpty(videoBeans)) {
                for (GamerVideoBean videoBean : videoBeans) {
                    // TextUtils.equals treats two null package names as equal, so such entries are
                    // merged as well.
                    if (videoBean.galtenorAppInfo != null && TextUtils.equals(appInfo.getAppPackageName(),
                            videoBean.galtenorAppInfo.getAppPackageName())
                    ) {
                        Log.d(logTag, String.format("FirstDownloadStartCallback/change:galtenorAppInfo(%s) appInfo(%s)",
                                videoBean.galtenorAppInfo, appInfo));
                        SecondAppDetailInfo.exchangeSecondAppDetail(videoBean.galtenorAppInfo, appInfo);
                    }
                }
                // Redraws the whole list once after the loop, even when no entry matched.
                notifyDataSetChanged();
            }
        }
    };

    public void setDownloadController(DisposableCallback downloadController) {
        // Set before any download click so that the click's subscription can be handed over.
        this.downloadController = downloadController;
    }
}
