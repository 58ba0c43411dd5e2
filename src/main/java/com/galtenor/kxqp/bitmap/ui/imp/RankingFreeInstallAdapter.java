/*
 * Shows a ranked list of free-install games. setAppList replaces the rows and refreshes the list.
 * getCount adds one trailing footer row whenever the list is non-empty, and getView either returns
 * that shared footer or fills a recycled, swipe-disabled row through ViewHolder2. The holder binds
 * the rank, the name, the description, a screenshot or icon, an optional muted preview video
 * cached on Wi-Fi, and a download progress button. Clicks on the button or its text go through
 * handleDownloadClick or handleDownloadStatus, which start a download, send an operate broadcast
 * or show a toast, then redraw the button with refreshProgress. A long press opens a popup menu,
 * and showOperateDialog builds the region, environment, minimum-version and CPU dialogs.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.app.network.multi.down.model.DownloadInfo;
import com.android.app.network.multi.down.model.DownloadRecord;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.appstore.keynote.FreeInstallGameAdapter;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.multi.down.decorate.ResourceDecorate;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.feedback.FeedbackAndHelpActivity;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingFreeInstallAdapter extends RankingListAdapter {
    /**
     * One footer view shared by every footer row. It stays null until getView reaches the footer
     * position or a loading or no-more method calls ensureFooterView, so hideFooter and showFooter
     * do nothing before then.
     */
    private View footerView2;
    /**
     * Row data. It starts empty and setAppList replaces the reference, so it must never be null
     * because getCount and getView read its size.
     */
    private List<GaltenorAppInfo> appInfos = new ArrayList<>();
    /**
     * Rounded grey placeholder, built once in the constructor and shared by all rows while their
     * screenshots load.
     */
    private final RoundedBitmapDrawable placeholderDrawable;
    protected CompositeDisposable compositeDisposable;
    protected boolean loading;
    private ViewTrackerRxBus trackerRxBus;

    public RankingFreeInstallAdapter(Context context, RankingListPresenter presenter, String page) {
        super(context, page, presenter);
        final RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(
                context.getResources(), ResourceHelper.getBitmap(context, "img_grey"));
        placeholderDrawable = bitmapDrawable;
    }

    @Override
    public void setTrackerBus(ViewTrackerRxBus rxBus) {
        this.trackerRxBus = rxBus;
    }


    @Override
    public void setAllowExposure(boolean loading) {
        // Stores the flag in loading.
        this.loading = loading;
    }

    @Override
    public void setDisposable(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void setAppList(List<GaltenorAppInfo> list) {
        // The caller's list is kept as is, not copied, so later changes by the caller appear after
        // the next notifyDataSetChanged.
        this.appInfos = list;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Positions below the list size are app rows (type 0), and the position equal to the size
        // is the footer (type 1). With 3 apps, positions 0 to 2 are type 0 and position 3 is type
        // 1.
        return position < appInfos.size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public int getCount() {
        // An empty list shows no rows, not even the footer. Otherwise one row is added for the
        // footer, so 10 apps give a count of 11.
        return appInfos.size() == 0 ? 0 : appInfos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for app positions, because the footer position lies outside appInfos.
        return appInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The footer ignores convertView and always returns the single shared footerView2. It
        // inflates the same search_footer layout as ensureFooterView, so whichever runs first
        // creates the only footer.
        if (appInfos.size() != 0 && position == appInfos.size()) {
            if (footerView2 == null) {
                footerView2 = View.inflate(context, ResourceUtil2.getLayoutId(context, "search_footer"), null);
            }
            return footerView2;
        }
        final GaltenorAppInfo info = appInfos.get(position);
        final int type = getItemViewType(position);
        ViewHolder2 holder = null;
        // A new row is inflated with swiping switched off and tagged with its holder. A recycled
        // row gets its holder back from the tag.
        if (convertView == null) {
            if (type == 0) {
                convertView = SwipeResourceUtil.getLayout(context, "ranking_free_install_list_view_item");
                ((SwipeMenuLayout) convertView).setSwipeEnable(false);
                holder = new ViewHolder2(convertView);
                convertView.setTag(holder);
            }
        } else if (type == 0) {
            holder = (ViewHolder2) convertView.getTag();
        }

        if (holder != null) {
            // Binding runs on every call, so recycled rows are fully refreshed for the new
            // position.
            holder.bind(info, position);
        }
        return convertView;
    }

    @Override
    public void sendTouristBroadcast(Context ctx, int act, GaltenorAppInfo appInfo) {
        // If the prepare-environment check passes, act 1 on an app flagged gms becomes the type-4
        // environment dialog instead of a broadcast.
        if (GSUtil.isPrepareEnvironmentResult(context, false) && act == 1 && appInfo.gms) {
            final Message message = new Message();
            message.what = 4;
            showOperateDialog(ctx, message);
            return;
        }
        // The action is the caller's package name plus .operate_tourist_game. The act values used
        // in this adapter are 1 (start from a status click), 2 (popup menu), 3 (status 4) and 4
        // (status 2).
        Intent intent = new Intent(ctx.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", act);
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("path", appInfo.getPath());
        ctx.sendBroadcast(intent);
    }

    @Override
    public void showOperateDialog(Context context, Message message) {
        // message.what picks the dialog. Type 3 lists the regions stored under regins in the
        // Bundle in message.obj, type 4 shows the environment notice, type 5 formats the minimum
        // Android version string from message.obj, and type 6 shows the CPU notice.
        int type = message.what;
        RegionSelectDialog dialog = new RegionSelectDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        // The positive label and sub text start as the sure and legal-title strings, and types 4
        // and 3 override them below.
        String pos = ResourceUtil2.getString(context, "dialog_sure");
        String subText = ResourceUtil2.getString(context, "legal_alert_dialog_title");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onNegative(int type, Message message, int checkPos) {
            }

            @Override
            public void onPositive(int type, Message message, int checkPos) {
                // Only type 3 (region selection) acts on confirm. checkPos is bounds-checked
                // against the region list before use.
                if (type == 3) {
                    Bundle bundle = (Bundle) message.obj;
                    String packageName = bundle.getString("pkgName");
                    ArrayList<CityBean> cityBeans = bundle.getParcelableArrayList("regins");
                    if (cityBeans != null && checkPos >= 0 && checkPos < cityBeans.size()) {
                        CityBean cityBean = cityBeans.get(checkPos);
                        // When the flow manager shows its run-out tip for the chosen region's
                        // type, the store is not opened.
                        if (FlowManager.getInstance().showFlowRunOutTipsBasic(RankingFreeInstallAdapter.this.context, cityBean.getType())) {
                            return;
                        }
                        // The country passed on is the chosen CityBean's id.
                        startGooglePlay(context, packageName, cityBean.getId());
                    }
                }
            }
        });
        if (!dialog.isShowing()) {
            String highLightMsg = "";
            if (type == 3) {
                highLightMsg = ResourceUtil2.getString(context, "google_play_need");
                Bundle bundle = (Bundle) message.obj;
                ArrayList<CityBean> cityBeans = bundle.getParcelableArrayList("regins");
                LogUtil2.d("RankingFreeInstallListA", "showCustomDialog: " + cityBeans);
                if (cityBeans != null) {
                    LogUtil2.d("RankingFreeInstallListA", "showCustomDialog: " + cityBeans.size());
                }
                subText = ResourceUtil2.getString(context, "add_account_select_regin");
                // The city list is set before populateRadioGroup runs below, because that call
                // fills the radio buttons only for type 3.
                dialog.setCityList(cityBeans);
            } else if (type == 4) {
                highLightMsg = ResourceUtil2.getString(context, "environment_toast");
                pos = ResourceUtil2.getString(context, "i_know");
            } else if (type == 5) {
                // 显示游戏最小支持的安卓版本
                String minSdk = (String) message.obj;
                highLightMsg = StringUtils.format2(ResourceUtil2.getString(context, "game_min_sdk_support"), new String[]{minSdk});
            } else if (type == 6) {
                highLightMsg = ResourceUtil2.getString(context, "cpu_support_alert");
            }
            // The dialog is shown first, and then its type, result message, texts and button label
            // are applied.
            dialog.show();
            dialog.setType(type);
            dialog.setResultMessage(message);
            dialog.setMessage(highLightMsg);
            dialog.setSubText(subText);
            dialog.updateDownloadButtons(true, pos, null);
            if (type == 3) {
                dialog.populateRadioGroup();
            }
            if (ThemeColors.isCustomTheme(context)) {
                // Only the positive text is recolored, and only under a custom theme.
                dialog.setPositiveTextColor(ThemeColors.customTextColor);
            }
        }
    }

    @Override
    public void startGooglePlay(Context ctx, String packageName, String country) {
        // Delegates to the static helper, which toasts when Play is not ready.
        RankingGroupPresenter.startGooglePlay(ctx, packageName, country);
    }

    @Override
    public void hideFooter() {
        // Only toggles visibility and does nothing before the footer exists.
        if (footerView2 != null) {
            footerView2.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFooter() {
        if (footerView2 != null) {
            footerView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNoMoreFooter() {
        // Creates the footer if needed, hides the progressBar and sets loading_text to the no_more
        // string. Each step is skipped when the resource id resolves to 0, the view is missing or
        // the string is empty, which leaves that part as it was.
        ensureFooterView();
        if (footerView2 == null) {
            return;
        }

        int id = ResourceUtil2.getId(context, "progressBar");
        if (id != 0) {
            View view = footerView2.findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        id = ResourceUtil2.getId(context, "loading_text");
        if (id != 0) {
            TextView view = footerView2.findViewById(id);
            if (view != null) {
                String nomore = ResourceUtil2.getString(context, "no_more");
                if (!TextUtils.isEmpty(nomore)) {
                    view.setText(nomore);
                }
            }
        }
    }

    private void ensureFooterView() {
        if (footerView2 == null) {
            footerView2 = View.inflate(context, ResourceUtil2.getLayoutId(context, "search_footer"), null);
        }
    }

    @Override
    public void showLoadingFooter() {
        // The reverse of showNoMoreFooter: it shows the progressBar and sets the onloading text,
        // with the same skips for a 0 id, a missing view or an empty string.
        ensureFooterView();
        if (footerView2 == null) {
            return;
        }

        int id = ResourceUtil2.getId(context, "progressBar");
        if (id != 0) {
            View view = footerView2.findViewById(id);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        id = ResourceUtil2.getId(context, "loading_text");
        if (id != 0) {
            TextView view = footerView2.findViewById(id);
            if (view != null) {
                String loading = ResourceUtil2.getString(context, "onloading");
                if (!TextUtils.isEmpty(loading)) {
                    view.setText(loading);
                }
            }
        }
    }

    @Override
    public void showItemMenu(View view, GaltenorAppInfo appInfo) {
        View contentView = View.inflate(context, ResourceUtil2.getLayoutId(context, "pop_delete"), null);
        // A focusable popup with a fixed size of 99.5 by 90 dp.
        final PopupWindow popupWindow = new PopupWindow(contentView, DensityUtil.dip2px(context, 99.5f), DensityUtil.dip2px(context, 90.0f), true);
        // ll_complain opens the launcher dialog, and ll_delete sends act 2. ll_share is hidden
        // just below but still gets the feedback listener.
        View delete = TextViewUtils.findView("ll_complain", contentView);
        View moveToOtherShip = TextViewUtils.findView("ll_delete", contentView);
        View shortcut = TextViewUtils.findView("ll_share", contentView);
        shortcut.setVisibility(View.GONE);

        // The third slot is relabeled for ranking feedback. Its icon is replaced only when the
        // drawable id resolves to a positive value.
        TextView thirdTxt = (TextView) TextViewUtils.findView("ll_third_txt", contentView);
        if (thirdTxt != null) {
            thirdTxt.setText(ResourceUtil2.getString(context, "rank_feed_back"));
        }
        ImageView thirdImg = (ImageView) TextViewUtils.findView("ll_third_img", contentView);
        if (thirdImg != null) {
            int resId = ResourceUtil2.getDrawableId(context, "ic_pop_feed_back");
            if (resId > 0) {
                thirdImg.setImageResource(resId);
            }
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                AdapterHelper.showLauncherDialog(context, appInfo);
                popupWindow.dismiss();
            }
        });
        moveToOtherShip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                boolean finish = false;
                // Act 2 is sent only for a non-zero status. Status 0 shows the
                // update_not_installed toast instead.
                if (appInfo.getDownloadStatus() != 0) {
                    sendTouristBroadcast(context, 2, appInfo);
                    // A host Activity other than MainActivity is finished, and only after the
                    // popup has been dismissed.
                    if ((context instanceof Activity) && !(context instanceof MainActivity)) {
                        finish = true;
                    }
                } else {
                    Toast.makeText(context, ResourceUtil2.getString(context, "update_not_installed"), Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
                if (finish) {
                    ((Activity) context).finish();
                }
            }
        });
        if (shortcut != null) {
            shortcut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Feedback opens FeedbackAndHelpActivity when the config enables it, and
                    // OpinionActivity otherwise. Both receive the package and app name.
                    Intent intent = new Intent(context, AppConfig.isFeedbackAndHelpEnabled(context) ? FeedbackAndHelpActivity.class : OpinionActivity.class);
                    intent.putExtra("title", "rank_feed_back");
                    intent.putExtra("gameLib", appInfo.getAppPackageName());
                    intent.putExtra("appName", appInfo.getAppName());
                    context.startActivity(intent);
                    popupWindow.dismiss();
                }
            });
        }

        // A non-null background lets older platform releases close the popup on an outside touch
        // or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The content is measured at the popup's fixed size, so its measured width and height are
        // ready for the offsets below.
        contentView.measure(
                AdapterHelper.measureSpecFor(popupWindow.getWidth()),
                AdapterHelper.measureSpecFor(popupWindow.getHeight()));

        // The popup is centered over the anchor, with its bottom one third of the way down the
        // anchor. Example with a 300 by 150 px anchor and a 200 by 180 px popup: xoff = (300 -
        // 200) >> 1 = 50 and yoff = 180 + 300 / 3 = 280. The top then sits 130 px above the
        // anchor's top and the bottom 50 px below it.
        final int xoff = (view.getWidth() - contentView.getMeasuredWidth()) >> 1;
        final int yoff = contentView.getMeasuredHeight() + (view.getHeight() << 1) / 3;
        // The gravity overload needs API 19 or later. Older releases use the overload without
        // gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(view, xoff, -yoff, Gravity.START);
        } else {
            popupWindow.showAsDropDown(view, xoff, -yoff);
        }

        // 背景阴影
        Intent intent = new Intent("action.show.window.shadow");
        // A local broadcast shows the shadow when the popup opens, and the dismiss listener sends
        // the matching hide broadcast, so every dismissal path removes the shadow.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(RankingFreeInstallAdapter.this.context).sendBroadcast(intent);
            }
        });
    }

    // 这个逻辑用于启动下载
    private void handleDownloadClick(DownloadProgressButton downloadButton, GaltenorAppInfo info) {
        // Only status 0 or 9 starts a download from the text, with "ranking" as the source for
        // both statistics and the controller. Any other status ignores the click.
        final int downloadStatus = info.getDownloadStatus();
        if (downloadStatus == 0 || downloadStatus == 9) {
            StatisticsManager2.getInstance().trackDownload(context, info.getAppPackageName(), "ranking", 0);
            AppController.prepareDownload(context, info, "ranking", 0);
            refreshProgress(downloadButton, info);
        }
    }

    // Reacts to a click on the progress button according to the current download state
    private void handleDownloadStatus(DownloadProgressButton downloadButton, GaltenorAppInfo appInfo) {
        // Decides by the current status, not by which button callback fired. Status 1 toasts for
        // game type 7 and otherwise sends act 1. Statuses 5 and 8 send act 1, and 11 and 12 only
        // toast the OBB progress or error. Status 0 opens the detail page unless the game type is
        // 1 or 5, while 9 does nothing because the inner check needs status 0. Statuses 4 and 2
        // toggle with acts 3 and 4. Any other status is ignored.
        final int downloadStatus = appInfo.getDownloadStatus();
        switch (downloadStatus) {
            case 1:
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(context, SwipeResourceUtil.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    sendTouristBroadcast(context, 1, appInfo);
                }
                break;
            case 5:
            case 8:
                sendTouristBroadcast(context, 1, appInfo);
                break;
            case 11:
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
            case 0:
            case 9:
                if (appInfo.getDownloadStatus() == 0 && !TextUtils.equals(appInfo.getGameType(), "1") && !TextUtils.equals(appInfo.getGameType(), "5")) {
                    FreeInstallGameAdapter.startDetailPage(context, appInfo);
                }
                break;
            case 4:
                sendTouristBroadcast(context, 3, appInfo);
                // The status is flipped locally (4 becomes 2, and 2 becomes 4 below), so the
                // button is redrawn right away.
                appInfo.setDownloadStatus(2);
                refreshProgress(downloadButton, appInfo);
                break;
            case 2:
                sendTouristBroadcast(context, 4, appInfo);
                appInfo.setDownloadStatus(4);
                refreshProgress(downloadButton, appInfo);
                break;
        }
    }

    private void refreshProgress(DownloadProgressButton downloadButton, GaltenorAppInfo info) {
        Log.d("RankingFreeInstallListA", "refreshProgress: " + info.getDownloadProgress());
        // Status 0 uses a fixed start-game label, and every other status gets its label from
        // RankingItem.getStateName.
        String text = info.getDownloadStatus() == 0 ? "开始游戏" :
                RankingItem.getStateName(context, info);
        // The integer progress is widened to float and passed with the status and isBuy.
        downloadButton.updateState(info.getDownloadProgress() * 1.0f, text, info.getDownloadStatus(), info.isBuy);
    }

    @Override
    public void bindDownloadItem(View view, GaltenorAppInfo appInfo) {
        // Refreshes one visible row outside getView. A view without a ViewHolder2 tag, such as the
        // footer, has a null tag and is skipped.
        ViewHolder2 holder2 = (ViewHolder2) view.getTag();
        Log.d("RankingFreeInstallListA", "updateProress: " + holder2);
        if (holder2 != null) {
            refreshProgress(holder2.downloadButton, appInfo);
        }
    }

    /**
     * Made only when a row is inflated, then reused for every position the row is recycled to. The
     * video state below therefore belongs to the row, not to any one app.
     */
    public class ViewHolder2 {
        public View itemView;
        public TextView rankingView;
        public ImageView iconView;
        public DownloadProgressButton downloadButton;
        public TextView downloadText;
        public View contentView;
        public TextView nameView;
        public TextView descView;
        public LinearLayout headerLayout;
        private final VideoView videoView;

        public ViewHolder2(View itemView2) {
            itemView = itemView2;
            contentView = TextViewUtils.findView("contentView", itemView);
            rankingView = (TextView) TextViewUtils.findView("ranking", itemView);
            iconView = (ImageView) TextViewUtils.findView("iv_icon", itemView);
            // Pausing is switched on, so the button can report pause and resume clicks.
            downloadButton = (DownloadProgressButton) TextViewUtils.findView("pg_download", itemView);
            // need to enable pause
            downloadButton.setEnablePause(true);
            downloadText = (TextView) TextViewUtils.findView("tv_download", itemView);
            nameView = (TextView) TextViewUtils.findView("tv_name", itemView);
            descView = (TextView) TextViewUtils.findView("tv_desc", itemView);
            headerLayout = (LinearLayout) TextViewUtils.findView("game_item_header_layout", itemView);
            videoView = (VideoView) TextViewUtils.findView("video", itemView);
        }

        /**
         * URLs whose playback raised an error, appended by the error listener. Duplicates are
         * kept.
         */
        public final ArrayList<String> failedUrls = new ArrayList<>();
        /**
         * Maps a cache path to the value returned by DownloadInfo.start(). A non-empty entry
         * blocks a second download of the same path, and new downloads stop once 5 entries exist.
         * An entry is removed when its file is found at bind time.
         */
        public Map<String, String> pendingDownloads = new HashMap<>();

        private void playVideo(GaltenorAppInfo appInfo, ImageView iconView, VideoView videoView, String videoUrl) {
            String videoPath = videoUrl == null ? null : PathUtil.getVideoCachePath(context, appInfo.getAppPackageName() + videoUrl.replaceAll(".*/(?=[^/]*)", "-"));
            final boolean fileExists = FreeInstallGameAdapter.fileExists(videoPath);
            // The row's video view is tagged with the current path, and the error listener clears
            // the tag.
            videoView.setTag(videoPath);
            // A cached file plays muted. The icon is hidden once playback starts and comes back
            // when the video completes or fails.
            if (fileExists) {
                pendingDownloads.remove(videoPath);
                videoView.setVideoPath(videoPath);
                videoView.setEnabled(false);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(0, 0);
                        videoView.start();
                        iconView.setVisibility(View.GONE);
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("RankingFreeInstallListA", "onError: " + videoUrl);
                        videoView.stopPlayback();
                        videoView.setTag(null);
                        failedUrls.add(videoUrl);
                        iconView.setVisibility(View.VISIBLE);
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and the completion listener is not called.
                        return true;
                    }
                });
                videoView.setVisibility(View.VISIBLE);
            } else {
                // Without a cached file, the row falls back to the icon and stops any playback
                // left from the previous app. A download starts only for a non-empty URL.
                videoView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                videoView.stopPlayback();

                if (!TextUtils.isEmpty(videoUrl)) {
                    startVideoDownload(appInfo, videoUrl, videoPath);
                }
            }
        }

        private void startVideoDownload(GaltenorAppInfo appInfo, String videoUrl, String videoPath) {
            boolean needDownloadWifi = ApkInfo.isWifiConnected(context);
            // Downloads run only on Wi-Fi. Off Wi-Fi, nothing is fetched and the icon stays.
            if (!needDownloadWifi) {
                return;
            }
            final String targetUrl = pendingDownloads.get(videoPath);
            final int size = pendingDownloads.size();
            // Example: with 4 entries and none for this path, the download starts. With 5 entries,
            // or an existing non-empty entry for this path, nothing starts.
            final boolean load = TextUtils.isEmpty(targetUrl) && size < 5;
            if (load) {
                final DownloadRecord videoPackage =
                        new ResourceDecorate.ResourceRecord();
                // A resumable download from offset 0 that saves to the cache path, so a later bind
                // finds the file and plays it.
                videoPackage.resumable = true;
                videoPackage.url = videoUrl;
                videoPackage.savePath = videoPath;
                videoPackage.startOffset = 0L;
                videoPackage.extra = "";
                videoPackage.packageName = appInfo.getAppPackageName();
                DownloadInfo task = new DownloadInfo(videoPackage);
                pendingDownloads.put(videoPackage.savePath, task.start());
            }
        }

        public void bind(final GaltenorAppInfo appInfo, final int pos) {
            if (ThemeColors.isCustomTheme(context)) {
                downloadText.setTextColor(ThemeColors.customTextColor);
            }
            // Screenshots win over the icon path. The "" + prefix turns null into "null", which
            // fails the http check instead of throwing, so only strings starting with http (any
            // case) are loaded.
            String screenshots = TextUtils.isEmpty(appInfo.getScreenshots()) ?
                    appInfo.getIconDownloadPath() : appInfo.getScreenshots();
            if (("" + screenshots).toLowerCase().startsWith("http")) {
                ImageLoader.with(context).load(screenshots).priority(2)
                        .placeholder(placeholderDrawable).into(iconView);
            }
            String videoUrl = appInfo.getVideo_url();
            // Called on every bind, so a recycled row swaps to this app's video or back to the
            // icon.
            playVideo(appInfo, iconView, videoView, videoUrl);
            // Positions 0 to 2, the top three ranks, use 0xFFFF2946, and all others use
            // 0xFF223547.
            if (pos < 3) {
                TextViewUtils.setTextColor(rankingView, 0xFFFF2946, "");
            } else {
                TextViewUtils.setTextColor(rankingView, 0xFF223547, "");
            }
            // The size shrinks as the rank gains digits. Positions 0 to 8 (ranks 1 to 9) use 14sp,
            // positions 9 to 98 (ranks 10 to 99) use 12sp, and position 99 (rank 100) onward uses
            // 10sp.
            if (pos < 9) {
                rankingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (pos < 99) {
                rankingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                rankingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
            // The displayed rank is one-based.
            TextViewUtils.setText(rankingView, (pos + 1) + "", "");
            TextViewUtils.setText(nameView, appInfo.getAppName(), "");
            TextViewUtils.setText(descView, appInfo.getDesc(), "");
            refreshProgress(downloadButton, appInfo);
            // A value of 1 hides the button and its text but keeps their space, because INVISIBLE
            // is used rather than GONE.
            if (appInfo.downloadButtonVisible == 1) {
                downloadButton.setVisibility(View.INVISIBLE);
                downloadText.setVisibility(View.INVISIBLE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                downloadText.setVisibility(View.VISIBLE);
            }
            // 直接下载
            downloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    handleDownloadClick(downloadButton, appInfo);
                }
            });
            // The listeners are set again on each bind, so they capture this position's appInfo
            // rather than one from a recycled row.
            downloadButton.setOnDownLoadClickListener(new DownloadProgressButton.DownloadClickListener() {
                @Override
                public void clickDownload() {
                    handleDownloadStatus(downloadButton, appInfo);
                }

                @Override
                public void clickPause() {
                    handleDownloadStatus(downloadButton, appInfo);
                }

                @Override
                public void clickResume() {
                    handleDownloadStatus(downloadButton, appInfo);
                }

                @Override
                public void clickFinish() {
                    handleDownloadStatus(downloadButton, appInfo);
                }
            });
            // The content view is tagged with its position.
            contentView.setTag(pos);
            // 跳转详情
            contentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The detail screen opens through a debounced listener, with this adapter's
                    // page name and "ranking_list" as the source.
                    AppDetailActivity.start(context, appInfo.getAppPackageName(),
                            getPageName(), "ranking_list");
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(v, appInfo);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }
}
