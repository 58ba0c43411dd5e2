/*
 * Lists installed apps that have pending updates, lets the user update or ignore them all at once,
 * and keeps each row's download state in step with broadcasts from the download and install code.
 * The presenter loads the data and hands it to setAppList, either directly or as message 0 on
 * uiHandler. setAppList replaces the shared appList field, updates the tip count and decides which
 * of the list, header, empty, "more" and "ignored" layouts are shown. Four receivers are
 * registered in onViewCreated and unregistered in onDestroyView; they change entries of appList in
 * place and then either refresh the adapter or ask the presenter to reload. The adapter reads
 * appList directly, shows at most maxCount rows (5 until "more" is tapped), and holds back
 * refreshes while the list is being touched.
 */
package com.galtenor.kxqp.gs.ui.update.space;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.GlideApp;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.download.DataFlowInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.util.DownBeanFactory;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.multi.down.ViewVisibilityUtil;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.update.IgnoredUpdateAppActivity;
import com.galtenor.kxqp.gs.ui.update.UpdateAppActivity;
import com.galtenor.kxqp.gs.ui.update.UpdateManager;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.ui.view.TouchHelper;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment for the update list. Rows are plain GaltenorAppInfo entries whose downloadStatus and
 * progress are rewritten by the receivers and click handlers below, and then redrawn through the
 * adapter.
 */
public class SpaceUpdateFragment extends BaseLazyFragment<AppUpdatePresenter> {

    /**
     * Created once in onViewCreated and kept when the view is recreated. Update-all, downloadApp
     * and operateTouristGame all queue or toggle downloads through it.
     */
    public DownloadHelper downloadHelper;
    private TextView tipText;
    private TextView updateAllButton;
    private TextView ignoreAllButton;
    private ViewGroup headerLayout;

    private ViewGroup moreUpdateLayout;
    private ViewGroup ignoredUpdateLayout;
    private ViewGroup emptyLayout;
    private TextView ignoredUpdatesText;
    public boolean initialized = false;

    /**
     * Becomes non-null only after installReceiver has been registered. onDestroyView unregisters
     * that receiver only when this is set, so a view that never registered it does not try to
     * unregister it.
     */
    private String registeredTag;

    private ListView listView;
    /**
     * The list shared by the adapter, the receivers and the click handlers. setAppList replaces it
     * as a whole, while the receivers change its entries in place. It stays null until the first
     * setAppList call, and every reader checks for that.
     */
    private ArrayList<GaltenorAppInfo> appList;

    private SpaceAppAdapter adapter = new SpaceAppAdapter();
    /**
     * Attached in onViewCreated to the touchLiner view when that view accepts a listener. The
     * adapter asks it whether a touch is in progress before it redraws.
     */
    private TouchHelper touchHelper = new TouchHelper();
    /**
     * Registered with LocalBroadcastManager for the package-prefixed progress and state actions.
     * Each intent carries a bundle keyed by "pkg". The receiver updates the first appList entry
     * with that package and redraws.
     */
    private BroadcastReceiver downloadStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Progress update. It needs a non-empty package, a non-zero total size and a
                // loaded list.
                if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                    Bundle bundle = intent.getBundleExtra("bundle");
                    if (adapter == null || bundle == null||appList==null) {
                        return;
                    }
                    int index = bundle.getInt("index");
                    long size = bundle.getLong("size");
                    String packageName = bundle.getString("pkg");
                    long currnetPos = bundle.getLong("currnetPos");
                    String s_main = bundle.getString("main");
                    String s_patch = bundle.getString("patch");
                    int changePos = bundle.getInt("type");

                    Log.i("UpdateListFragment", "s:" + size + "pkg:" + packageName);
                    // A size of 0 would make the percentage below divide by zero, so such updates
                    // are dropped without touching the row.
                    if (size == 0 || StringUtils.isEmpty(packageName)) {
                        return;
                    }
                    // The percentage is computed in float, so integer division does not cut it to
                    // zero early. For example, currnetPos 250 and size 1000 give 25000f / 1000 =
                    // 25.0, stored as 25.
                    int progress = (int) ((currnetPos * 100f) / size);
                    // Only the first entry with a matching package is updated. Any later
                    // duplicates keep their old progress.
                    for (GaltenorAppInfo downAppInfo : appList) {
                        if (downAppInfo.getAppPackageName().equals(packageName)) {
                            downAppInfo.setDownloadProgress(progress);
                            downAppInfo.currnetPos = currnetPos;
                            downAppInfo.setAppSize(size);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }else if((context.getPackageName() + ".download.notify.state").equals(action)){
                    Bundle bundle = intent.getBundleExtra("bundle");
                    if(bundle == null){
                        return;
                    }
                    int index = bundle.getInt("index");
                    int state = bundle.getInt("state");
                    int errorCount = bundle.getInt("errorCount");
                    String packageName = bundle.getString("pkg");
                    long currnetPos = bundle.getLong("currnetPos");
                    if(StringUtils.isEmpty(packageName)){
                        return;
                    }
                    GaltenorAppInfo target = null;
                    if(appList!=null){
                        for (GaltenorAppInfo appInfo : appList) {
                            if (appInfo.getAppPackageName().equals(packageName)) {
                                target = appInfo;
                                break;
                            }
                        }
                    }

                    if(target==null||adapter==null){
                        return;
                    }
                    // Only the state codes listed here change the row; any other code is ignored.
                    // The row status is set from the broadcast state, in some cases only after
                    // checking InitialData.
                    switch (state) {
                        case 0:
                            target.setDownloadStatus(0);
                            adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            // The adapter is notified only when the status actually changes, so
                            // repeated state-2 broadcasts do not redraw the list each time.
                            if (target.getDownloadStatus() != 2) {
                                target.setDownloadStatus(2);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 1:
                            // target is assigned more than once, so the anonymous Runnable cannot
                            // capture it. This single-assignment copy is what the delayed code
                            // reads.
                            GaltenorAppInfo copy = target;
                            // Posting with a delay of 0 runs the check after the current broadcast
                            // has been handled, on the main looper. onDestroyView clears it with
                            // removeCallbacksAndMessages if the view goes away first.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GaltenorAppInfo findAppInfo = InitialData.getInstance(SpaceUpdateFragment.this.context).findAppInfo(-1, 0, packageName);
                                    if (findAppInfo != null) {
                                        copy.setGameType(findAppInfo.getGameType());
                                        copy.setDownloadProgress(findAppInfo.getDownloadProgress());
                                    }
                                    // The row changes only once the progress from InitialData
                                    // reaches 100. Game type "7" gives status 1 and any other type
                                    // gives status 5. Below 100 the row keeps its current status.
                                    if (copy.getDownloadProgress() >= 100) {
                                        if ("7".equals(copy.getGameType())) {
                                            copy.setDownloadStatus(1);
                                        } else {
                                            copy.setDownloadStatus(5);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }, 0L);
                            break;
                        case 4:
                        // States 4 and 16 both show the row as status 4, with a redraw only when
                        // the row is not already 4.
                        case 16:
                            if (target.getDownloadStatus() != 4) {
                                target.setDownloadStatus(4);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 5:
                        case 8:
                            // For states 5 and 8 the row becomes 5 only when InitialData has the
                            // package, its progress is at least 100 or its game type is "5", and
                            // its version code equals the row's version code. Otherwise only the
                            // game type and progress are copied over.
                            GaltenorAppInfo findAppInfo = InitialData.getInstance(SpaceUpdateFragment.this.context).findAppInfo(-1, 0, packageName);
                            if (findAppInfo != null) {
                                target.setGameType(findAppInfo.getGameType());
                                target.setDownloadProgress(findAppInfo.getDownloadProgress());
                                if (target.getDownloadProgress() >= 100||TextUtils.equals(target.getGameType(),"5")) {
                                    if(target.getVersionCode() == findAppInfo.getVersionCode()){
                                        target.setDownloadStatus(5);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        // State 11 takes effect only when AppConfig.isFlagJ is true. The delta
                        // info is copied from the InitialData record found by uid and package, and
                        // the row becomes 11 only if loseYalpDelta then reports true.
                        case 11:
                            LogUtil2.d("UpdateListFragment", "onReceive: STATE_GENERATE   " + target.getDownloadStatus());
                            boolean isFlagJ = AppConfig.isFlagJ(SpaceUpdateFragment.this.context);
                            GaltenorAppInfo findAppInfo2 = InitialData.getInstance(SpaceUpdateFragment.this.context).findAppInfo(-1, target.getUid(), target.getAppPackageName());
                            if (isFlagJ && (findAppInfo2 != null)) {
                                target.copyDeltaInfoFrom(findAppInfo2);
                            }

                            if (isFlagJ && target.loseYalpDelta()) {
                                target.setDownloadStatus(11);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Registered with context.registerReceiver, not the local manager, so it gets broadcasts sent
     * with context.sendBroadcast, including the one downloadApp sends. It handles an
     * install/uninstall notice and a request to reload.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // While appList is null, every action, including the reload request, is ignored.
                if (appList != null) {
                    if (TextUtils.equals(action, context.getPackageName() + VersionManager.codeA)) {
                        String installingPackageName = intent.getStringExtra("installingPackageName");
                        String uninstallPackageName = intent.getStringExtra("uninstallPackageName");

                        // A broadcast with neither extra, such as the bare intent sent from
                        // downloadApp, stops here without changing any row.
                        if (TextUtils.isEmpty(installingPackageName) && StringUtils.isEmpty(uninstallPackageName)) {
                            return;
                        }

                        // isUninstall is true when no uninstallPackageName was given. In that case
                        // the true branch works on installingPackageName, and the false branch
                        // works on the uninstalled package.
                        final boolean isUninstall = StringUtils.isEmpty(uninstallPackageName);
                        // 应用安装后刷新item，卸载后回到初始未下载状态
                        String packageName = isUninstall ? installingPackageName : uninstallPackageName;
                        for (GaltenorAppInfo appInfo : appList) {
                            if (appInfo.getAppPackageName().equals(packageName)) {
                                // For the installing package, the game type and progress are
                                // refreshed from InitialData. The row is marked 5 and passed to
                                // presenter.onAppUpdated only when the version codes match. The
                                // method returns after the first match without notifying the
                                // adapter itself.
                                if (isUninstall) {
                                    GaltenorAppInfo findAppInfo = InitialData.getInstance(SpaceUpdateFragment.this.context).findAppInfo(-1, 0, installingPackageName);
                                    if (findAppInfo != null) {
                                        appInfo.setGameType(findAppInfo.getGameType());
                                        appInfo.setDownloadProgress(findAppInfo.getDownloadProgress());
                                    }
                                    if(findAppInfo != null && appInfo.getVersionCode() == findAppInfo.getVersionCode()){
                                        appInfo.setDownloadStatus(5);
                                        presenter.onAppUpdated(appInfo);
                                    }
                                    return;
                                }
                                // For the uninstalled package, the row goes back to progress 0,
                                // status 0 and game type "7". The loop keeps going, so every entry
                                // with that package is reset before one redraw per match.
                                appInfo.setDownloadProgress(0);
                                appInfo.setDownloadStatus(0);
                                appInfo.setGameType("7");
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (TextUtils.equals(action, context.getPackageName() + "refresh_updatedata_yalp")) {
                        // The reload request goes through the presenter, which brings new data
                        // back through setAppList.
                        if (presenter != null) {
                            presenter.initData();
                        }
                    }
                }
            }
        }
    };

    /**
     * Local receiver that reloads the list when an ignored update is restored, so the restored app
     * shows up again here.
     */
    private BroadcastReceiver ignoreCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("ACTION_CANCEL_IGNORE_UPDATE_SPACE".equals(action)) {
                    presenter.initData();
                }
            }
        }
    };

    /**
     * Registered on the activity for both actions. Either one makes the presenter reload the list.
     */
    private BroadcastReceiver installFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.install.finish") || "SPACEUPDATEFRAGMENT_ACTION_REFRESH_UPDATE_APP_LIST".equals(action)) {
                presenter.initData();
            }
        }
    };

    /**
     * Runs on the main looper. Message 0 carries a new list for setAppList. Message 1 is the
     * delayed redraw that the adapter schedules while the list is being touched.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Message 0 must carry an ArrayList of GaltenorAppInfo in obj; it is cast
                    // without a check. A null obj gives an empty list in setAppList.
                    ArrayList<GaltenorAppInfo> list = (ArrayList<GaltenorAppInfo>) msg.obj;
                    setAppList(list);
                    break;
                }
                // This goes back through the adapter's notifyDataSetChanged, which checks touch
                // again. A touch that is still going on reschedules message 1, so the redraw is
                // retried every 100 ms until the finger lifts.
                case 1: {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    public boolean isDataReloadable() {
        // Always returns false.
        return false;
    }

    @Override
    public AppUpdatePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Marks the prompt as shown, with argument 1, only once the view exists, so a visibility
        // callback before inflation changes nothing.
        if (rootView != null) {
            UpdateManager.getInstance(context).markPrompted(context, 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load. onResume also calls initData, so the presenter is asked to load on both
        // callbacks when the fragment first appears.
        presenter.initData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // List and touch wiring must come before any setAppList call, because setAppList uses
            // listView without a null check.
            listView = (ListView) TextViewUtils.findView("lv_update", view);
            View touchLiner = TextViewUtils.findView("touchLiner", view);
            if (touchLiner instanceof TouchHelper.TouchListener) {
                ((TouchHelper.TouchListener) touchLiner).setTouchListener(touchHelper);
            }
            // Starts capped at five rows. showAllUpdates lifts the cap to Integer.MAX_VALUE.
            adapter.setMaxCount(5);
            listView.setAdapter(adapter);
            // Any non-null value works; it only tells onDestroyView that installReceiver was
            // registered.
            registeredTag = "ddd";
            IntentFilter filter = new IntentFilter();
            filter.addAction(context.getPackageName() + VersionManager.codeA);
            filter.addAction(context.getPackageName() + ".ACTION_GUIDE_IMPORT_STATE_UPDATE");
            filter.addAction(context.getPackageName() + "refresh_updatedata_yalp");
            // Registered on the context and unregistered on the same context in onDestroyView.
            // Both calls must use the same object.
            context.registerReceiver(installReceiver, filter);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + ".download.notify.state");
            intentFilter.addAction(context.getPackageName() + ".download.notify.progress");
            // Progress and state broadcasts come through the local manager. They are unregistered
            // from the same manager in onDestroyView.
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadStateReceiver, intentFilter);
            IntentFilter filterIgnore = new IntentFilter("ACTION_CANCEL_IGNORE_UPDATE_SPACE");
            IntentFilter installFinishFilter = new IntentFilter("action.install.finish");
            installFinishFilter.addAction("SPACEUPDATEFRAGMENT_ACTION_REFRESH_UPDATE_APP_LIST");
            LocalBroadcastManager.getInstance(context).registerReceiver(ignoreCancelReceiver, filterIgnore);
            // Registered on the activity, not on context, and onDestroyView unregisters it from
            // getActivity(). The two calls must stay paired.
            getActivity().registerReceiver(installFinishReceiver, installFinishFilter);
        }
        // Created only once. A recreated view reuses the helper and any state it holds.
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper(null, context);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending message 1 redraws and the delayed state-1 runnables, so they do not touch
        // views after this point.
        uiHandler.removeCallbacksAndMessages(null);
        if (registeredTag != null) {
            context.unregisterReceiver(installReceiver);
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadStateReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(ignoreCancelReceiver);
        getActivity().unregisterReceiver(installFinishReceiver);
        // The presenter is released and set to null here. Code that still runs after this, such as
        // a receiver or onResume, would find no presenter, so it must stay unregistered or not be
        // reached.
        presenter.release();
        presenter = null;
    }

    @Override
    protected void setupView() {
        tipText = (TextView) TextViewUtils.findView("tv_update_tip", rootView);
        // Shows a count of 0 until setAppList supplies the real size.
        TextViewUtils.setText(tipText, String.format(SwipeResourceUtil.getString(context, "update_prop2"), 0), "update_prop");
        updateAllButton = (TextView) TextViewUtils.findView("tv_update_all", rootView);
        updateAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The update-all work is wrapped in a Runnable and handed to
                // DataFlowInterceptor.run, which receives it with the context.
                Runnable clickEvent = new Runnable() {
                    @Override
                    public void run() {
                        if (appList != null && appList.size() != 0) {
                            boolean hasGoogleOnly = false;
                            // Each entry is handled by its state. Online value 3 is skipped and
                            // only noted for one toast after the loop. Status 0 starts a download,
                            // status 4 is toggled through the helper, and any other status is left
                            // alone. For example, entries with status 0, 4 and 2 start, toggle and
                            // skip in turn.
                            for (GaltenorAppInfo info : appList) {
                                if (info.getOnline() == 3) {
                                    hasGoogleOnly = true;
                                } else if (info.getDownloadStatus() == 0) {
                                    downloadApp(info);
                                } else if (info.getDownloadStatus() == 4) {
                                    downloadHelper.toggleDownload(info);
                                }
                            }
                            if (hasGoogleOnly) {
                                Toast.makeText(context, ResourceUtil2.getString(context, "update_manually_download_to_gp_app"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                new DataFlowInterceptor(context, clickEvent).run();
            }
        });
        ignoreAllButton = (TextView) TextViewUtils.findView("tv_ignore_all", rootView);
        ignoreAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A null or empty list makes the button do nothing.
                if (appList == null) {
                    return;
                }

                if (appList.size() == 0) {
                    return;
                }
                // Ignoring is refused if any entry has status 2. One toast is shown and no dialog
                // opens.
                for (GaltenorAppInfo info : appList) {
                    if (info.getDownloadStatus() == 2) {
                        Toast.makeText(context, ResourceUtil2.getString(context, "please_stop_downloading"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The dialog title uses the list size at click time.
                String title = String.format(SwipeResourceUtil.getString(context, "update_ignore_nums"), appList.size());
                Dialog dialog = DialogUtil2.createConfirmDialog(getActivity(), title,
                    false, SwipeResourceUtil.getString(context, "cancel"), SwipeResourceUtil.getString(context, "confirm"), new DialogUtil2.ConfirmCallback() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(Dialog dialog) {
                                // Checked again on confirm, because setAppList can replace the
                                // list while the dialog is open.
                                if (SpaceUpdateFragment.this.appList != null && appList.size() != 0) {
                                    // The set is a snapshot of the current entries, so the
                                    // presenter is not affected if appList changes later. Entries
                                    // that are equal collapse into one.
                                    Set<GaltenorAppInfo> ignoredApps = new HashSet<>(appList);
                                    ignoreApps(ignoredApps);
                                }
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });

        headerLayout = (ViewGroup) TextViewUtils.findView("layout_update_header", rootView);
        moreUpdateLayout = (ViewGroup) TextViewUtils.findView("layout_more_update", rootView);
        // The fragment itself is the click listener for both layouts. singleClick below tells them
        // apart by view id.
        moreUpdateLayout.setOnClickListener(this);

        ignoredUpdateLayout = (ViewGroup) TextViewUtils.findView("layout_ignored_update", rootView);
        ignoredUpdateLayout.setOnClickListener(this);
        emptyLayout = (ViewGroup) TextViewUtils.findView("layout_empty", rootView);
        ignoredUpdatesText = (TextView) TextViewUtils.findView("tv_ignored_updates", rootView);
        // In the new store theme, both header buttons and the load-more text use the theme colour.
        if (ThemeColors.isNewStoreTheme(context)) {
            int textColor = ThemeColors.themeColor;
            ignoreAllButton.setTextColor(textColor);
            updateAllButton.setTextColor(textColor);
            ((TextView)TextViewUtils.findView("load_more_tv", rootView)).setTextColor(textColor);
        }
    }

    @Override
    protected int getLayoutId() {
        return SwipeResourceUtil.getResourceId(context, "fragment_update_space");
    }

    public AppUpdatePresenter buildPresenter() {
        return new AppUpdatePresenter(this, context);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void singleClick(View v) {
        // Compares ids rather than view objects. Clicks on any other view with a listener set to
        // this fragment do nothing.
        if (v.getId() == moreUpdateLayout.getId()) {
            showAllUpdates();
        } else if (v.getId() == ignoredUpdateLayout.getId()) {
            openIgnoredUpdates();
        }
    }

    /**
     * 忽略列表中的app
     */
    private void ignoreApps(Set<GaltenorAppInfo> apps) {
        // A null or empty set never reaches the presenter.
        if (apps == null||apps.size()==0) {
            return;
        }
        presenter.ignoreUpdates(apps);
    }

    private void showAllUpdates() {
        // Lifting the cap and running setAppList again with the same list works out visibility
        // again. The size can no longer be above the cap, so the else branch runs, which also
        // reloads the ignored-count label.
        adapter.setMaxCount(Integer.MAX_VALUE);
        moreUpdateLayout.setVisibility(View.GONE);
        setAppList(appList);
    }

    private void openIgnoredUpdates() {
        // The tab extra tells the ignored-updates screen which list to open.
        Intent intent = new Intent(context, IgnoredUpdateAppActivity.class);
        intent.putExtra("KEY_TAB_NAME", "TAB_SPACE");
        startActivity(intent);
    }

    private void downloadApp(GaltenorAppInfo appInfo) {
        // Apps already in MainHelper.installedApps are not downloaded; a toast with the app name
        // is shown instead.
        if (MainHelper.installedApps.containsKey(appInfo.getAppPackageName())) {
            ToastUtil.showToast(context, appInfo.getAppName() + SwipeResourceUtil.getString(context, "install_b64_notice"), Toast.LENGTH_SHORT);
            return;
        }

        int status = appInfo.getDownloadStatus();
        // Only status 0 goes past this point, so the status check a few lines below always passes.
        if (status != 0) {
            return;
        }

        if (!GameUtil.getIntance().isNetworkConnected(context)) {
            Toast.makeText(context, "" + SwipeResourceUtil.getString(context, "network_unavailable"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (appInfo.getDownloadStatus() == 0) {
            // The app is marked as a game, then a bare codeA broadcast is sent. installReceiver
            // gets it too but returns early, because the intent has no package extras.
            VersionManager.markAsGame(context, appInfo);
            Intent intent1 = new Intent(context.getPackageName() + VersionManager.codeA);
            context.sendBroadcast(intent1);
        }
        // The stored InitialData record is used after the download is queued, to copy game type,
        // progress and OBB versions onto the row.
        GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context).findAppInfo(-1, 0, appInfo.getAppPackageName());
        if (galtenorAppInfo != null) {
            LogUtil2.d("UpdateListFragment", "update pathParent:" + PathUtil.getApkPathParent(context, galtenorAppInfo));
        }
        LogUtil2.d("UpdateListFragment", "update galtenorAppInfo:" + galtenorAppInfo);

        // There are three cases. With flag J and a non-zero appId, the download database is
        // queried; a found row builds the DownBean and persists its yalp fields. With flag J but
        // no row, or an appId of 0, the stored yalp fields are cleared to 0 and empty. Without
        // flag J, nothing is written.
        boolean isFlagJ = AppConfig.isFlagJ(context);
        YAppInfo findAppInfo = null;
        DownBean mDownload = null;
        if (isFlagJ && appInfo.appId != 0) {
            findAppInfo = DownloadDbQuery.getInstance().query(context, "appId", "" + appInfo.appId);
            if (findAppInfo != null) {
                Map<String, String> properties = new HashMap<>();
                properties.put("appId", findAppInfo.appId + "");
                // This DownBean becomes the only entry queued below. yalp_type 3 also sets
                // yalpDelta to "has" on the row.
                mDownload = DownBeanFactory.create(findAppInfo, context);
                LogUtil2.d("UpdateListFragment", "downloadApk downBean: " + mDownload);
                properties.put("yalpType", mDownload.yalp_type + "");
                appInfo.yalp_type = mDownload.yalp_type;
                if (mDownload.yalp_type == 3) {
                    properties.put("yalpDelta", "has");
                    appInfo.yalpDelta = "has";
                }
                // The stored app is read by package and appId, yalp_type and yalpDelta are written
                // back inside one database transaction, so the stored record matches the in-memory
                // row.
                AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        //将yalp相关数据存入数据库
                        GaltenorAppInfo appByPackage = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                        appByPackage.appId = appInfo.appId;
                        appByPackage.yalp_type = appInfo.yalp_type;
                        appByPackage.yalpDelta = appInfo.yalpDelta;
                        AppRepository.getInstance(context).updateApp(appByPackage);
                    }
                });

            } else {
                Map<String, String> properties = new HashMap<>();
                properties.put("appId", "");
                properties.put("yalpType", "");
                properties.put("yalpDelta", "");
                properties.put("yalpSplit", "");
                AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        //将yalp相关数据存入数据库
                        GaltenorAppInfo appByPackage = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                        // Clearing these fields means the stored record carries no appId or yalp
                        // data for this package.
                        appByPackage.appId = 0;
                        appByPackage.yalp_type = 0;
                        appByPackage.yalpDelta = "";
                        appByPackage.yalpSplit = "";
                        AppRepository.getInstance(context).updateApp(appByPackage);
                    }
                });
            }
        } else if (isFlagJ) {
            Map<String, String> properties = new HashMap<>();
            properties.put("appId", "");
            properties.put("yalpType", "");
            properties.put("yalpDelta", "");
            properties.put("yalpSplit", "");
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    //将yalp相关数据存入数据库
                    GaltenorAppInfo appByPackage = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                    appByPackage.appId = 0;
                    appByPackage.yalp_type = 0;
                    appByPackage.yalpDelta = "";
                    appByPackage.yalpSplit = "";
                    AppRepository.getInstance(context).updateApp(appByPackage);
                }
            });
        }

        // Download cache for the package is cleared before the new download is queued. findAppInfo
        // is null unless the flag J database lookup found a row.
        startDownload(findAppInfo, appInfo);

        final List<DownBean> mDownLoadList = new ArrayList<>();
        // When a DownBean was built from the database row, only that one is queued. Otherwise,
        // including flag J with no row, a DownBean is created from the package name.
        if (mDownload != null) {
            if (mDownload != null) {
                mDownLoadList.add(mDownload);
            }
        } else {
            DownBean downBean = downloadHelper.createDownBean(appInfo.getAppName(), appInfo.getAppPackageName(), 3);
            Log.d("UpdateListFragment", "mDownload   " + downBean.toString());
            mDownLoadList.add(downBean);
        }
        // Starts the queued list with an empty map as the second argument.
        downloadHelper.startDownloads(mDownLoadList, new HashMap<String, List<DownBean>>());

        if (galtenorAppInfo != null) {
            appInfo.setGameType(galtenorAppInfo.getGameType());
            appInfo.setDownloadProgress(galtenorAppInfo.getDownloadProgress());
            // OBB versions are copied only when they differ from the stored record's values.
            // Either way they end equal.
            if (galtenorAppInfo.mainObbVer != appInfo.mainObbVer) {
                appInfo.mainObbVer = galtenorAppInfo.mainObbVer;
            }
            if (galtenorAppInfo.patchObbVer != appInfo.patchObbVer) {
                appInfo.patchObbVer = galtenorAppInfo.patchObbVer;
            }
        }
        // Right after queuing, one package is marked 5 and every other app is marked 9. A status-9
        // row ignores later switch taps, because downloadApp returns at its status check.
        if (TextUtils.equals("com.google.android.play.games", appInfo.getAppPackageName())) {
            appInfo.setDownloadStatus(5);
        } else {
            appInfo.setDownloadStatus(9);
        }
    }

    private void operateTouristGame(int operate, final GaltenorAppInfo appInfo) {
        // Operations 3 and 4 both toggle the download. Operations 1 and 2, which callers also
        // pass, reach only the log line.
        switch (operate) {
            case 3: {
                downloadHelper.toggleDownload(appInfo);
                break;
            }
            case 4: {
                downloadHelper.toggleDownload(appInfo);
                break;
            }
            default: {
                break;
            }
        }
        LogUtil2.d("UpdateListFragment", "operateTouristGame: " + operate + "\t" + appInfo.getAppPackageName());
    }

    public void setAppList(ArrayList<GaltenorAppInfo> appList) {
        // A null list is replaced by an empty one, so the rest of the method and the adapter
        // always have a list.
        if (appList == null) {
            appList = new ArrayList<>();
        }
        this.appList = appList;
        // this.appList is never null at this point, so the count is always the list size.
        TextViewUtils.setText(tipText, String.format(SwipeResourceUtil.getString(context, "update_prop2"), this.appList == null ? 0 : this.appList.size()), "update_prop");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // With the default cap of 5, seven apps show the list, header and "more" row and hide the
        // ignored row. Three apps show the list without "more", and zero apps show only the empty
        // layout.
        if (appList.size() > adapter.getMaxCount()) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            moreUpdateLayout.setVisibility(View.VISIBLE);
            ignoredUpdateLayout.setVisibility(View.GONE);
        } else {
            if (appList.size() == 0) {
                headerLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

            }

            moreUpdateLayout.setVisibility(View.GONE);
            // The presenter is captured in a local, so the background task still has it if
            // onDestroyView sets the field to null meanwhile.
            final AppUpdatePresenter currentPresenter = presenter;
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // Runs on the IO pool. The count decides which main-thread task is posted.
                    // When it is above zero, the label asks the presenter again for the number it
                    // shows.
                    int ignoredAppCount = currentPresenter.getIgnoredCount(context);

                    if (ignoredAppCount > 0) {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                ignoredUpdateLayout.setVisibility(View.VISIBLE);
                                String format = ResourceUtil2.getString(context, "view_ignored_updates");
                                if (!TextUtils.isEmpty(format)) {
                                    // Text is set only when the format resource is non-empty, but
                                    // the layout is already visible either way.
                                    ignoredUpdatesText.setText(String.format(format, currentPresenter.getIgnoredCount(context)));
                                }
                            }
                        });
                    } else {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                ignoredUpdateLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
    }

    public void startDownload(YAppInfo findAppInfo, GaltenorAppInfo appInfo) {
        AppDownLoadInfoBean downLoadInfoBean = null;
        // The stored download-info row is looked up only when split APKs come from the server and
        // the app has no appId. Otherwise null is passed on.
        if (SplitApkHelper.fromServer && appInfo.appId == 0) {
            downLoadInfoBean = AppDownLoadInfoDbUtil.getInstance().queryItem(context, appInfo.getAppPackageName());
        }
        GSUtil.clearDownloadCache(context, appInfo.getAppPackageName(), findAppInfo, downLoadInfoBean);
    }

    private void refreshAppInfo(String packageName) {
        // When RollBackManager parses a new version, it replaces the first entry with the same
        // package at the same index. The new entry keeps status 19 if the old one had it and gets
        // 0 otherwise. With no parsed version, the list is only redrawn.
        GaltenorAppInfo newParseApp = RollBackManager.getInstance().parseNewVersion(packageName);
        if (newParseApp != null) {
            //刷新
            int mInstalledSize = appList.size();
            for (int i = 0; i < mInstalledSize; i++) {
                GaltenorAppInfo info = appList.get(i);
                if (info.getAppPackageName().equals(newParseApp.getAppPackageName())) {
                    appList.remove(i);
                    if (info.getDownloadStatus() == 19) {
                        newParseApp.setDownloadStatus(19);
                    } else {
                        newParseApp.setDownloadStatus(0);
                    }
                    appList.add(i, newParseApp);
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class SpaceAppAdapter extends BaseAdapter {
        /**
         * Defaults to unlimited. onViewCreated sets it to 5 before the adapter is attached.
         */
        private int maxCount = Integer.MAX_VALUE;

        @Override
        public int getCount() {
            // Shows min(maxCount, size) rows, so 12 apps with a cap of 5 give 5 rows, and 3 apps
            // give 3.
            return appList == null ? 0 : Math.min(maxCount, appList.size());
        }

        @Override
        public void notifyDataSetChanged() {
            // 触摸期间延迟刷新列表
            if (!touchHelper.isTouching()) {
                // Removing any pending message 1 first lets one direct redraw replace a delayed
                // one. During a touch, the redraw is pushed back so that only one delayed message
                // is ever pending.
                uiHandler.removeMessages(1);
                super.notifyDataSetChanged();
            } else {
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessageDelayed(1, 100);
            }
        }

        @Override
        public Object getItem(int position) {
            // Reads appList directly. It is only reached for positions below getCount, which
            // returns 0 while the list is null.
            return appList.get(position);
        }

        public void setMaxCount(int maxCount) {
            // Changing the cap redraws at once, because getCount depends on it.
            this.maxCount = maxCount;
            notifyDataSetChanged();
        }
        public int getMaxCount(){
            return this.maxCount;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder2 holder;
            // A new row is inflated only when there is no convertView. A reused row gets its
            // holder back from the tag set here, and the method always returns the holder's swipe
            // layout.
            if (convertView == null) {
                holder = new ItemViewHolder2();
                holder.swipeLayout = (SwipeMenuLayout) SwipeResourceUtil.getLayout(context, "update_list_item");
                holder.swipeLayout.setTag(holder);
                holder.contentRoot = TextViewUtils.findView("contentView", holder.swipeLayout);
                holder.dividerView = TextViewUtils.findView("list_header_divider", holder.swipeLayout);
                holder.iconView = (ImageView) TextViewUtils.findView("iv_icon", holder.swipeLayout);
                holder.fastDownloadView = (ImageView) TextViewUtils.findView("iv_fast_download", holder.swipeLayout);
                holder.switchButton = (Button) TextViewUtils.findView("bt_switch", holder.swipeLayout);
                holder.ignoreButton = (Button) TextViewUtils.findView("bt_ignore", holder.swipeLayout);
                holder.deleteButton = (Button) TextViewUtils.findView("btnDel", holder.swipeLayout);
            } else {
                holder = (ItemViewHolder2) convertView.getTag();
            }
            final SwipeMenuLayout layout = holder.swipeLayout;
            // The row reads the live entry from appList, so the click handlers below act on the
            // same object the receivers change.
            final GaltenorAppInfo app = appList.get(position);

            if (!TextUtils.isEmpty(app.getIconPath())) {
                GlideApp.with(SpaceUpdateFragment.this).load(new File(app.getIconPath())).into(holder.iconView);
            }
            // The listener is replaced on every bind. Tapping it closes the host activity when it
            // is UpdateAppActivity and then opens the VIP page.
            holder.fastDownloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (context instanceof UpdateAppActivity){
                        ((UpdateAppActivity)context).finish();
                    }
                    VipUtil.openGameMallVip(context);
                }
            });
            // Both sub-holders are looked up again on every bind, not kept from inflation.
            holder.infoHolder = new InfoViewHolder(holder.swipeLayout);
            holder.downloadHolder = new DownloadViewHolder(holder.swipeLayout);
            // The divider is hidden only on the first row.
            holder.dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            int downloadStatus = app.getDownloadStatus();
            // Statuses 2 and 4 show the progress layout and let ViewVisibilityUtil decide about
            // the fast-download icon. All other statuses show the info layout with the icon
            // hidden.
            if (downloadStatus == 2 || downloadStatus == 4) {
                holder.downloadHolder.contentView.setVisibility(View.VISIBLE);
                holder.infoHolder.contentView.setVisibility(View.GONE);
                holder.downloadHolder.bindInfo(app);
                ViewVisibilityUtil.hide(context, holder.fastDownloadView, app.getAppPackageName());
            } else {
                holder.infoHolder.contentView.setVisibility(View.VISIBLE);
                holder.downloadHolder.contentView.setVisibility(View.GONE);
                holder.infoHolder.bindInfo(app);
                holder.fastDownloadView.setVisibility(View.GONE);
            }

            // Swiping is turned off for every row.
            layout.setSwipeEnable(false);
            // 按钮文字按已安装状态取，之后恢复原状态
            int tempDownloadState = app.getDownloadStatus();
            // The shared entry is set to 5 only for the label lookup and put back on the next
            // line. Nothing in between may read the status.
            app.setDownloadStatus(5);
            TextViewUtils.setText(holder.switchButton, RankingItem.getStateNameResult(context, app).text, "");
            app.setDownloadStatus(tempDownloadState);
            // The ignore button ends hidden in both branches.
            if (holder.switchButton.getText().toString().equals(context.getString(R.string.state_update))
                || holder.switchButton.getText().toString().equals(context.getString(R.string.in_cancel_updating))) {
                holder.ignoreButton.setVisibility(View.GONE);
            } else {
                holder.ignoreButton.setVisibility(View.GONE);
            }
            // Starts a rollback for the package, resets the row to status 0, reports the click,
            // then replaces the row through refreshAppInfo with a freshly parsed version.
            holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    RollBackManager.getInstance().startRollBack(app.appPackageName);
                    app.downloadStatus = 0;
                    adapter.notifyDataSetChanged();
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "应用更新页";
                    biEventClick.button_name = "更新管理-取消更新按钮";
                    biEventClick.game_packagename = app.appPackageName;
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                    refreshAppInfo(app.appPackageName);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Any non-zero status calls operateTouristGame with 2, which only logs. Status
                    // 0 shows a not-installed toast. The swipe layout's c() is called either way.
                    if (app.getDownloadStatus() != 0) {
                        operateTouristGame(2, app);
                    } else {
                        Toast.makeText(context, SwipeResourceUtil.getString(context, "update_not_installed"), Toast.LENGTH_SHORT).show();
                    }
                    holder.swipeLayout.c();
                }
            });

            if (ThemeColors.isNewStoreTheme(context)) {
                // The new store theme restyles the switch button's background and text colour on
                // each bind.
                ThemeColors.applyBackground(holder.switchButton, ResourceUtil2.getDrawable(context, "ranking_bt_switch_bg_new_store"));
                holder.switchButton.setTextColor(ThemeColors.themeColor);
            }

            holder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    int downloadStatus = app.getDownloadStatus();
                    // Statuses 0 and 9 break out of the switch to the download path; every other
                    // case returns here. Status 1 with game type "7" only shows an installing
                    // toast. Statuses 2 and 4 toggle the download, and status 11 shows a toast.
                    // Status 19 shows a toast only while a rollback is pending.
                    switch (downloadStatus) {
                        case 0:
                        case 9: {
                            break;
                        }
                        case 1: {
                            if ("7".equals(app.getGameType())) {
                                Toast.makeText(context, SwipeResourceUtil.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            operateTouristGame(1, app);
                            return;
                        }
                        case 2: {
                            operateTouristGame(4, app);
                            return;
                        }
                        case 4: {
                            operateTouristGame(3, app);
                            return;
                        }
                        case 5:
                        case 8: {
                            operateTouristGame(1, app);
                            return;
                        }
                        case 11: {
                            Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        case 19: {
                            if (RollBackManager.getInstance().isRollBackPending(app.appPackageName)) {
                                ToastUtil.showToast(context, context.getString(R.string.cancel_updating));
                            }
                            return;
                        }
                        default: {
                            return;
                        }
                    }

                    // Only statuses 0 and 9 get this far. That makes the first half of the
                    // condition true, so every entry with online value 3 goes to Google Play and
                    // never reaches downloadApp.
                    if (app.getOnline() == 3) {
                        int downloadStatus2 = app.getDownloadStatus();
                        if (downloadStatus2 != 1 && downloadStatus2 != 8 || !TextUtils.equals("1", app.getGameType())) {
                            GooglePlayInterceptor.jumpToGooglePlay(context, app, GSUtil.findLauncherAuthorities(context), true);
                            return;
                        }
                    }

                    // For status 9, downloadApp returns at its status check, so the tap only
                    // redraws. Only status 0 starts a download.
                    Runnable clickEvent = new Runnable() {
                        @Override
                        public void run() {
                            downloadApp(app);
                            adapter.notifyDataSetChanged();
                        }
                    };
                    new DataFlowInterceptor(context, clickEvent).run();
                }
            });

            return layout;
        }

        /**
         * 下载中状态的布局
         */
        public class DownloadViewHolder {
            /**
             * Views of the progress layout, found inside ranking_item_content2 of the row.
             */
            final View contentView;
            final TextView nameView;
            private TextView sizeView;
            private TextView stateView;
            final DownProgress progressBar;

            public DownloadViewHolder(View contentView) {
                this.contentView = TextViewUtils.findView("ranking_item_content2", contentView);
                this.nameView = (TextView) TextViewUtils.findView("tv_name", this.contentView);
                this.sizeView = (TextView) TextViewUtils.findView("tv_size", this.contentView);
                this.stateView = (TextView) TextViewUtils.findView("tv_state", this.contentView);
                this.progressBar = (DownProgress) TextViewUtils.findView("downPrg", this.contentView);
            }

            public void bindInfo(GaltenorAppInfo info) {
                TextViewUtils.setText(nameView, info.getAppName(), "");
                updateProgress(info);
            }

            public String getStateText(GaltenorAppInfo info) {
                int status = info.getDownloadStatus();
                switch (status) {
                    case 2:
                        // Picks the resource whose name ends in "2" when loseObb is true and in
                        // "1" otherwise.
                        return SwipeResourceUtil.getString(context, "state_downing" + (info.loseObb() ? "2" : "1"));
                    case 4:
                        return SwipeResourceUtil.getString(context, "state_pause1");
                    default:
                        return "";
                }
            }

            public void updateProgress(GaltenorAppInfo info) {
                // Integer division happens first. For example, size 1050 at 40 percent gives 10 *
                // 40 = 400. A larger currnetPos such as 420 replaces it, so the shown amount never
                // falls behind the last reported position.
                long shownCurrentPos = info.getAppSize() / 100 * info.getDownloadProgress();
                if (shownCurrentPos < info.currnetPos) {
                    shownCurrentPos = info.currnetPos;
                }
                TextViewUtils.setText(sizeView, FileSizeUtil.formatSizeInEnglish(context, shownCurrentPos) + "/" + FileSizeUtil.formatSizeInEnglish(context, info.getAppSize()), "");
                TextViewUtils.setText(stateView, getStateText(info), "");
                // The bar uses 100 as its maximum and the stored percentage as its value.
                progressBar.setProgress(100, info.getDownloadProgress());
            }
        }

        /**
         * 非下载中状态的布局
         */
        public class InfoViewHolder {
            /**
             * Views of the idle layout, found inside ranking_item_content1. It shows name,
             * description and total size.
             */
            final View contentView;
            final TextView nameView;
            final TextView descView;
            final TextView sizeView;

            public InfoViewHolder(View contentView) {
                this.contentView = TextViewUtils.findView("ranking_item_content1", contentView);
                this.nameView = (TextView) TextViewUtils.findView("tv_name", this.contentView);
                this.descView = (TextView) TextViewUtils.findView("tv_desc", this.contentView);
                this.sizeView = (TextView) TextViewUtils.findView("tv_size", this.contentView);
            }

            public void bindInfo(GaltenorAppInfo info) {
                TextViewUtils.setText(nameView, info.getAppName(), "");
                TextViewUtils.setText(descView, info.getDesc(), "");
                TextViewUtils.setText(sizeView, FileSizeUtil.formatSizeInEnglish(context, info.getAppSize()), "");
            }
        }

        /**
         * Stored as the swipe layout's tag, so a reused convertView gives back its views without
         * looking them up again.
         */
        public class ItemViewHolder2 {
            public SwipeMenuLayout swipeLayout;
            public ImageView iconView;
            public ImageView fastDownloadView;
            public View dividerView;
            public Button switchButton;
            public Button ignoreButton;
            public Button deleteButton;
            public InfoViewHolder infoHolder;
            public DownloadViewHolder downloadHolder;
            public View contentRoot;
        }
    }
}
