/*
 * Keeps the download buttons of banner apps in step with download and install state, and runs the
 * matching action when such a button is tapped. The host gives it a package-to-app map through
 * updateAppInfoMap, and it observes a view-model entry for each package. Progress or status
 * changes, install broadcasts and sticky RxBus app holders all update the shared map entries and
 * then call refreshButtonText. That method recomputes the label and passes the app back through
 * AppInfoCallback. Taps go through onAppButtonClick, then the permission request, then
 * dispatchDownloadStatus, which picks the action from the download status. Setup runs from the
 * constructor, so it always exists before use. release must be called to drop the observers, the
 * subscriptions, the receiver and the worker thread.
 */
package com.galtenor.kxqp.gs.ui.component.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.download.NetworkPredicate;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailConsumer;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailFunction;
import com.galtenor.kxqp.gs.download.SecondAppDetailRequest;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.ObbPermissionFunction;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.RankingDetailViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BannerDownloadManager {

    /**
     * Every use of the activity depends on this: the view-model scope, registering and
     * unregistering the receiver, and owning the lifecycle of the observers.
     */
    private FragmentActivity activity;
    private RankingDetailViewModel viewModel;
    private AppInfoCallback callback;
    private PageDes pageDes;

    /**
     * This flag is false when the constructor runs, so setup always runs there. The check in
     * updateAppInfoMap then finds it true and does not repeat setup.
     */
    private boolean initialized;
    /**
     * Runs on its own background HandlerThread, which is started in setup and quit in release.
     * Region switching and download status changes are posted here so they stay off the main
     * thread.
     */
    private Handler workerHandler;
    /**
     * Holds the app objects that every update path changes in place. Its keys decide which
     * packages are observed and which install broadcasts are handled.
     */
    private Map<String, GaltenorAppInfo> appInfoMap = new HashMap<>();
    private Disposable downloadSubscription;
    private Disposable rxSubscription;

    public BannerDownloadManager(Fragment fragment, PageDes pageDes, AppInfoCallback callback) {
        activity = fragment.getActivity();
        this.callback = callback;
        this.pageDes = pageDes;
        if(!initialized) {
            setup();
        }
    }

    /**
     * Observers must be removed while the old keys are still in the map, because
     * removeAppObservers walks the map. Clearing first would leave the old packages observed. A
     * null map leaves the manager empty with nothing observed.
     */
    public void updateAppInfoMap(Map<String, GaltenorAppInfo> appInfoMap) {
        if(!initialized) {
            setup();
        }
        removeAppObservers();
        this.appInfoMap.clear();
        if (appInfoMap != null) {
            this.appInfoMap.putAll(appInfoMap);
            observeAppInfos();
        }
    }

    /**
     * Sets the flag first and then gets the view model in the activity scope. It starts the worker
     * thread and registers the install receiver. The filter also lists the uninstall action, but
     * the receiver only acts on the install one.
     */
    private void setup() {
        initialized = true;
        viewModel = ViewModelProviders.of(activity).get(RankingDetailViewModel.class);
        viewModel.setRepository(AppRepository.getInstance(activity));
        HandlerThread thread = new HandlerThread("BannerDownloadManager", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();  //start thread
        workerHandler = new Handler(thread.getLooper());
        String packageName = activity.getPackageName();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(packageName + VersionManager.ACTION_INSTALL_SUFFIX);
        intentFilter.addAction(packageName + VersionManager.ACTION_UNINSTALL_SUFFIX);
        activity.registerReceiver(installReceiver, intentFilter);

        // The subscription is sticky, so a holder posted before setup is still delivered here.
        // Removing the sticky event after it is handled keeps later sticky subscribers from
        // getting the same holder again.
        rxSubscription = RxBus.getInstance().toObservableSticky(SubscribeInterceptor.AppInfoHolder.class)
                .subscribe(new Consumer<SubscribeInterceptor.AppInfoHolder>() {
                    @Override
                    public void accept(SubscribeInterceptor.AppInfoHolder appInfoHolder) throws Exception {
                        GaltenorAppInfo app = appInfoHolder.getInfo();
                        if (app == null) {
                            return;
                        }
                        appInfoMap.put(app.appPackageName, app);
                        refreshButtonText(app);
                        RxBus.getInstance().removeSticky(SubscribeInterceptor.AppInfoHolder.class);
                    }
                });
    }

    /**
     * Each package gets the same shared observer; LiveData ties it to the activity lifecycle and
     * stops delivering once the activity is destroyed.
     */
    private void observeAppInfos() {
        for (Map.Entry<String, GaltenorAppInfo> entry : appInfoMap.entrySet()) {
            String pkg = entry.getKey();
            //注册监听
            viewModel.getAppInfo(pkg).observe(activity, appInfoObserver);
        }
    }

    private void removeAppObservers() {
        for (Map.Entry<String, GaltenorAppInfo> entry : appInfoMap.entrySet()) {
            String pkg = entry.getKey();
            //移除监听
            viewModel.getAppInfo(pkg).removeObserver(appInfoObserver);
        }
    }

    /**
     * A null or empty package gives null, so callers skip apps this manager does not track.
     */
    private GaltenorAppInfo findAppInfo(String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            return null;
        }
        return appInfoMap.get(pkg);
    }

    /**
     * The incoming object is never stored. Only its progress and status are copied into the map
     * entry, so the map keeps the instances the host already holds. A refresh happens only when
     * one of the two values changes.
     */
    private Observer<GaltenorAppInfo> appInfoObserver = new Observer<GaltenorAppInfo>() {
        @Override
        public void onChanged(GaltenorAppInfo app) {
            Log.d("BannerDownloadManager",
                    String.format("onChanged:thread(%s)", Thread.currentThread().getName()));
            if (app != null) {
                GaltenorAppInfo currentInfo = findAppInfo(app.appPackageName);
                if (currentInfo == null) {
                    return;
                }
                boolean needRefresh = false;

                if (currentInfo.downloadProress != app.downloadProress) {
                    needRefresh = true;
                    currentInfo.downloadProress = app.downloadProress;
                }

                // An incoming status of 5 is never copied, so the stored status stays as it was,
                // while a progress change in the same update is still applied.
                if(app.downloadStatus != 5 && currentInfo.downloadStatus != app.downloadStatus) {
                    //update status
                    needRefresh = true;
                    currentInfo.downloadStatus = app.downloadStatus;

                }

                if(needRefresh) {
                    refreshButtonText(currentInfo);
                }
            } else {
                //refresh appInfoMap
                refreshAppInfos();
            }
        }
    };

    /**
     * Handles the install action only, for packages in the map. The database read runs on the IO
     * pool and the copy onto the map entry runs on the main thread, so the shared app object is
     * only changed on the main thread.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = VersionManager.ACTION_INSTALL_SUFFIX;
            String fullAction = context.getPackageName() + action;
            if (intent != null && fullAction.equals(intent.getAction())) {
                final String pkgName = intent.getStringExtra("installingPackageName");
                if (TextUtils.isEmpty(pkgName)) {
                    return;
                }
                GaltenorAppInfo app = findAppInfo(pkgName);
                if(app == null) {
                    return;
                }
                // When the extra is absent it counts as true. In that case, if the stored record
                // has neither a main nor a patch obb, the status is forced to 5 after the database
                // values are copied.
                final boolean needObb = intent.getBooleanExtra("needObb", true);
                //sync app info from database to current local app info
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(pkgName);
                        if (info == null) {
                            return;
                        }
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                app.setDownloadStatus(info.getDownloadStatus());
                                app.setPath(info.getPath());
                                app.setGameType(info.getGameType());
                                app.setDownloadProgress(info.getDownloadProgress());
                                if (needObb) {
                                    if (TextUtils.isEmpty(info.getMainObb()) && TextUtils.isEmpty(info.getPatchObb())) {
                                        app.setDownloadStatus(5);
                                    }
                                }
                                refreshButtonText(app);
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * 是否在排行榜中付费(仅符合在线排行中结算)
     */
    private boolean isOnlineInRanking(Context mContext, GaltenorAppInfo appInfo) {
        // Reparses the stored ranking data on each call. It returns true only when an entry has
        // the same package and getOnline() returns 3.
        JSONArray jsarray = ResponseData.getUpdateData(mContext);
        List<GaltenorAppInfo> onlineRankInfoList = RankingItem.pareseRankingItems(mContext, jsarray, true);
        for (GaltenorAppInfo info : onlineRankInfoList) {
            if (info.appPackageName.equals(appInfo.appPackageName)
                    && info.getOnline() == 3) {
                return true;
            }
        }
        return false;
    }

    private void openAppDetail(Context mActivity, GaltenorAppInfo appInfo) {
        AppDetailActivity.start(mActivity, appInfo.appPackageName, "banner", true);
    }

    /**
     * When the environment check passes, the action is 1 and the app is flagged gms, a dialog
     * built with what 4 is shown and nothing is broadcast. Otherwise an operate broadcast carrying
     * the act, the package and the path is sent to the app's own package action.
     */
    public void sendOperateTouristGame(Context mActivity, int id, GaltenorAppInfo appInfo) {
        boolean resultOk = GSUtil.isPrepareEnvironmentResult(mActivity, false);
        if (resultOk && 1 == id && appInfo.gms) {
            Message message = new Message();
            message.what = 4;
            showGooglePlayDialog(mActivity, message);
            return;
        }

        String packageName = mActivity.getPackageName();
        final Intent intent = new Intent(packageName + ".operate_tourist_game");
        intent.putExtra("act", id);
        intent.putExtra("pkg", appInfo.appPackageName);
        intent.putExtra("path", appInfo.getPath());
        mActivity.sendBroadcast(intent);
    }

    /**
     * Sets the dialog text from msg.what: 3 is region selection and needs a Bundle with a "regins"
     * list in msg.obj, 4 is the environment tip, 5 formats msg.obj as a String into the min-SDK
     * text, and 6 is the CPU alert. Any other value keeps the default title and button with empty
     * tips.
     */
    private void showGooglePlayDialog(final Context mActivity, Message msg) {
        final RegionSelectDialog selectDialog = new RegionSelectDialog(mActivity, R.style.theme_dialog_no_title2, "account_dialog");
        selectDialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message reslutMessageInfo, int tag) {
                // Only type 3 acts on confirm. The tag is the index of the chosen region and is
                // bounds-checked against the list. For example, tag 2 with three regions picks the
                // third. The region switch itself is posted to the worker thread.
                if (type == 3) {
                    Bundle bundle = (Bundle) (reslutMessageInfo.obj);
                    List<CityBean> cityBeans = bundle.getParcelableArrayList("regins");
                    if (cityBeans == null || tag < 0 || tag >= cityBeans.size()) {
                        return;
                    }
                    CityBean cityBean = cityBeans.get(tag);
                    if (FlowManager.getInstance().showFlowRunOutTipsBasic(mActivity, cityBean.getType())) {
                        //流量耗尽时不切换地区
                        return;
                    }
                    final String pkgName = bundle.getString("pkgName");
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GoogleAccountHelper.switchRegionAndOpenStore(mActivity, cityBean.getId(), pkgName, "");
                        }
                    });
                }
            }

            @Override
            public void onNegative(int type, Message reslutMessageInfo, int tag) {

            }
        });

        // 需要起用dialog通知用户。
        String tips = "";
        String ok = mActivity.getString(R.string.dialog_sure);
        String title = mActivity.getString(R.string.legal_alert_dialog_title);
        int type_i = msg.what;
        switch (type_i) {
            case 3:// 去google play得提示，再加区域选择，所以多了一个选择框
                tips = mActivity.getString(R.string.google_play_need);
                title = mActivity.getString(R.string.add_account_select_regin);
                ok = mActivity.getString(R.string.dialog_sure);
                Bundle bundle = (Bundle) (msg.obj);
                List<CityBean> cityBeans = bundle.getParcelableArrayList("regins");
                selectDialog.setCityList(cityBeans);
                break;
            case 4://环境安装提示
                ok = mActivity.getString(R.string.i_know);
                tips = mActivity.getString(R.string.environment_toast);
                break;

            case 5:
                tips = StringUtils.format2(
                        mActivity.getString(R.string.game_min_sdk_support),
                        new String[]{(String) msg.obj});
                break;

            case 6:
                tips = mActivity.getString(R.string.cpu_support_alert);
                break;

            default:
                break;
        }

        selectDialog.show();
        selectDialog.setType(type_i);
        selectDialog.setResultMessage(msg);
        selectDialog.setMessage(tips);
        selectDialog.setSubText(title);
        selectDialog.updateDownloadButtons(true, ok, null);
        //需要选择地区的需要生成多少个radioButton
        if (type_i == 3) {
            selectDialog.populateRadioGroup();
        }

        if (ThemeColors.isNightMode(mActivity)) {
            selectDialog.setThemeColor(ThemeColors.NIGHT);
        }
    }

    /**
     * Posting to the worker thread keeps the status change off the caller's thread. After release
     * has quit the looper, the post is dropped and the status change does not run.
     */
    private void postToMultiDown(Context context, final GaltenorAppInfo appInfo) {
        //避免主线程耗时
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final DownManager downloadService = DownManager.getInstance(context);
                if (downloadService != null) {
                    downloadService.changeDownloadStatus(appInfo);
                }
            }
        });
    }

    /**
     * The package names are copied on the calling thread before the IO task starts, so the task
     * never walks the shared map off the main thread.
     */
    private void refreshAppInfos() {
        //根据app package获取最新的app信息
        if (appInfoMap.size() <= 0) {
            return;
        }
        final List<String> pkgNames = new ArrayList<>();
        for (Map.Entry<String, GaltenorAppInfo> entry : appInfoMap.entrySet()) {
            pkgNames.add(entry.getKey());
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Walks backward so that remove(i) only shifts items already visited. For example,
                // with [a, b, c] and c found in the repository, removing index 2 leaves a and b
                // still to check. Packages that are found are dropped, and only those missing from
                // the repository go on to loadAppInfos.
                for(int i=pkgNames.size()-1;i>=0;i--) {
                    String pkg = pkgNames.get(i);
                    GaltenorAppInfo appInfo = AppRepository.getInstance(activity).getAppByPackage(pkg);
                    if(appInfo != null) {
                        pkgNames.remove(i);
                        continue;
                    }
                }
                loadAppInfos(pkgNames);
            }
        });
    }

    /**
     * Returns at once when every package was found. Otherwise it asks the host on the main thread
     * for each missing package and stores whatever the host returns under that key.
     */
    private void loadAppInfos(final List<String> pkgNames) {
        if (pkgNames.size() <= 0) {
            return;
        }
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }

                for (String pkg : pkgNames) {
                    GaltenorAppInfo info = callback.getAppInfo(pkg);
                    appInfoMap.put(pkg, info);
                }
            }
        });
    }

    /**
     * The label is replaced only when the computed text is non-empty, but the host is notified in
     * either case. Without a callback, nothing happens, not even the label change.
     */
    private void refreshButtonText(GaltenorAppInfo app) {
        if(app == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        AppButtonDisplayResult result = RankingItem.getStateNameResult(activity, app);
        if(result != null && !TextUtils.isEmpty(result.text)) {
            app.buttonText = result.text;
        }
        callback.updateAppInfo(app);
    }

    /**
     * The unregister call is wrapped so that release does not throw when the receiver is no longer
     * registered, which Android reports as an exception. Quitting the looper ends the worker
     * thread, and later posts to it are dropped.
     */
    public void release() {
        for (Map.Entry<String, GaltenorAppInfo> entry : appInfoMap.entrySet()) {
            String pkg = entry.getKey();
            viewModel.getAppInfo(pkg).removeObserver(appInfoObserver);
        }
        if (downloadSubscription != null && !downloadSubscription.isDisposed()) {
            downloadSubscription.dispose();
        }
        if (rxSubscription != null && !rxSubscription.isDisposed()) {
            rxSubscription.dispose();
        }
        try {
            activity.unregisterReceiver(installReceiver);
        } catch (Exception e) {

        }

        if (workerHandler != null && workerHandler.getLooper() != null) {
            workerHandler.getLooper().quit();   //quit worker thread
        }
    }

    /**
     * handle app button click event
     */
    public void onAppButtonClick(final View view, final BannerItemBean.AppInfo appinfo) {
        if (appinfo == null || appinfo.excAppInfo == null) {
            return;
        }
        AppButtonDisplayResult result = RankingItem.getStateNameResult(activity, appinfo.excAppInfo);
        if(result == null) {
            return;
        }
        handleAppButtonClick(appinfo, result);
    }

    /**
     * Sends the tap to one of two paths. A non-empty button status without the channel control
     * flag goes through the permission request to dispatchDownloadStatus. Otherwise an installed
     * app is launched, or the install toast is shown for game type "7", and a not-installed app
     * opens its detail page. When the channel flag is set, installed is forced to false, so the
     * detail page always opens.
     */
    private void handleAppButtonClick(final BannerItemBean.AppInfo appinfo, final AppButtonDisplayResult result) {
        Context context = activity;
        GaltenorAppInfo app = appinfo.excAppInfo;
        boolean hasThird = result.hasThird;
        //按钮状态文字不为空，需要依次进行按钮事件处理
        boolean empty = !DownButtonHandler.getInstance().isNotEmpty(app.buttonStatus);
        boolean jumpGp = VivoChannelHelper.isControl2(context);
        if (!empty && !jumpGp) {
            // request permission.
            PermissionHelper.requestStorageAndNotification(activity, hasThird, new PermissionCallback() {
                @Override
                public void onGranted() {
                    dispatchDownloadStatus(appinfo, result);
                }
            });
            return;
        }
        // 之前是否已安装
        boolean installed = !jumpGp && result.hasImported;
        if (installed) {
            if (String.valueOf(7).equals(app.getGameType())) {
                Toast.makeText(context, R.string.installing_now, Toast.LENGTH_SHORT).show();
            } else {
                sendOperateTouristGame(context, 1, app);
            }
        } else {
            openAppDetail(context, app);
        }
    }

    /**
     * Chooses the action by download status. 0 starts a download request. 1 launches the app or
     * shows the install toast for game type "7". 2 and 4 go to the download manager. 11 and 12
     * show obb toasts. 19 shows a toast only while a rollback is pending. 5 and 8 launch the app
     * or start an update. Any other status does nothing.
     */
    private void dispatchDownloadStatus(BannerItemBean.AppInfo appInfo, AppButtonDisplayResult result) {
        Context context = activity;
        GaltenorAppInfo app = appInfo.excAppInfo;
        boolean hasThird = result.hasThird;
        int downloadStatus = app.getDownloadStatus();


        switch (downloadStatus) {
            case 0:
                //未下载：调用下载服务进行下载
                downloadSubscription = Observable.just(new SecondAppDetailRequest.Builder()
                        .setContext(activity)
                        .setSourceFrom("banner")
                        .setAppInfo(app)
                        .setPageDes(pageDes)
                        .setExposureOrder(app.position + 1)
                        .setHasThirdLink(hasThird)
                        .build())
                        .flatMap(new ObbPermissionFunction(activity))
                        .subscribeOn(AndroidSchedulers.mainThread()) // 指定上游事件处理逻辑在哪个线程类型上执行
                        .observeOn(Schedulers.io())
                        .takeWhile(new NetworkPredicate())
                        .map(new RequestSecondAppDetailFunction())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RequestSecondAppDetailConsumer(app), new ErrorConsumer());
                break;
            case 1:
                if (String.valueOf(7).equals(app.getGameType())) {
                    Toast.makeText(context, R.string.installing_now, Toast.LENGTH_SHORT).show();
                }
                else {
                    sendOperateTouristGame(context, 1, app);
                }
                break;
            case 2:
                //执行下载
                postToMultiDown(context, app);
                break;
            case 4:
                postToMultiDown(context, app);
                break;
            case 11:
                //需要等待obb解压的结果。
                Toast.makeText(context, R.string.generating_obb, Toast.LENGTH_SHORT).show();
                break;
            case 19:
                if(RollBackManager.getInstance().isRollBackPending(appInfo.excAppInfo.appPackageName)) {
                    Toast.makeText(context, R.string.cancel_updating, Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
            case 8:
                if (!app.needUpdate && !AppUpdateChecker.checkApkUpdate(context, app.appPackageName).update) {
                    sendOperateTouristGame(context, 1, app);
                } else {
                    // 已安装、待更新：在线排行中付费游戏跳转到谷歌商店
                    if (isOnlineInRanking(context, app) && !TextUtils.equals("1", app.getGameType())) {
                        boolean hasScreenGame = GSUtil.hasAppToKill(context);
                        GooglePlayInterceptor.jumpToGooglePlaySimple(context, app, hasScreenGame);
                    } else {
                        // Resetting the status to 0 and then replaying the tap sends it back
                        // through handleAppButtonClick. On the permission path this reaches case 0
                        // and starts a fresh download request flagged as an update.
                        app.downloadStatus = 0;
                        app.needUpdate = true;
                        //重复调用onClick，进行一次click点击
                        handleAppButtonClick(appInfo, result);
                    }
                }
                break;
            case 12:
                Toast.makeText(context, R.string.generating_obb_error, Toast.LENGTH_SHORT).show();
                break;

            //其他默认不处理
        }
    }

    /**
     * getAppInfo supplies objects for packages the repository lacks and is read on the main
     * thread. updateAppInfo receives each app after its label has been recomputed.
     */
    public interface AppInfoCallback {
        GaltenorAppInfo getAppInfo(String pkgName);

        void updateAppInfo(GaltenorAppInfo appInfo);
    }
}
