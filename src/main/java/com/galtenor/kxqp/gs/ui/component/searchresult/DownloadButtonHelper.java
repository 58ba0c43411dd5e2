/*
 * Connects search-result item callbacks to permission checks, download requests, launch
 * broadcasts, imports and per-package status updates. A tap arrives through onItemDownload, which
 * asks for storage and notification permission and then lets handleDownloadStatus branch on the
 * app's download status: status 0 builds a SecondAppDetailRequest and runs it through an Rx chain,
 * while other statuses send actions through onItemAction or show a toast. LiveData observers kept
 * in statusObservers, plus three RxBus subscriptions made in the constructor, forward changes to
 * the DownloadActionListener. Observers are bound to the fragment's lifecycle, and release
 * (reached from onDestroy) detaches the observers and disposes the subscriptions.
 */
package com.galtenor.kxqp.gs.ui.component.searchresult;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ApiCall;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.SubscribeDialogHelper;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.LifecycleFragment;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DialogVisibleCallback;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.download.NetworkPredicate;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailConsumer;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailFunction;
import com.galtenor.kxqp.gs.download.ResultCallback;
import com.galtenor.kxqp.gs.download.SecondAppDetailRequest;
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.ObbPermissionFunction;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.AppUpdateEvent2;
import com.galtenor.kxqp.gs.ui.medal.ContextUtils;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.install.InstallClient;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.ThirdLinkJumper;
import com.zero.support.core.AppContext;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;

/** @noinspection ALL*/
public class DownloadButtonHelper implements SearchItemCallback {
    /**
     * Passed to each SecondAppDetailRequest as its source; the two-argument constructor sets it to
     * "globalSearch".
     */
    private String source;
    /**
     * Read only by resolveMarketStrategy, where a null or empty channel always yields order 0.
     */
    private String channel;
    /**
     * Search keyword from setKeyword; it is copied into upload info, third-link info and import
     * extra info, and getButtonName returns it.
     */
    private String keyword;
    private PageDes pageDes;
    private LifecycleFragment fragment;
    private StatusRefreshListener statusRefreshListener;
    /**
     * Copied onto an app's entrance_from only when that app has subscribe == 1 and a fresh
     * download request is built.
     */
    private int entranceFrom;
    /**
     * Captured once in the constructor from fragment.getContext(), which is null if the fragment
     * is not attached at that moment.
     */
    private Context context;
    private DownloadActionListener listener;
    /**
     * One observer per package name; it is the only record used to detach observers from the
     * repository LiveData later.
     */
    private Map<String, DownloadStatusObserver> statusObservers;
    /**
     * These three subscriptions are made in subscribeEvents and disposed in release.
     */
    private Disposable appInfoDisposable;
    private Disposable downloadEventDisposable;
    private Disposable updateEventDisposable;
    /**
     * Third-link dialog that is currently shown, or null once it has been dismissed.
     */
    private ThirdLinkDialog dialog;

    /**
     * Given to each request as its third-link listener; each result builds and shows a new
     * ThirdLinkDialog.
     */
    private ValueCallback2<List<ThirdLink>> thirdLinkCallback = new ValueCallback2<List<ThirdLink>>() {
        @Override
        public void onResult(List<ThirdLink> value) {
            dialog = new ThirdLinkDialog(context, value, itemClickListener);
            // The dismiss listener's parameter shadows the field, so the qualified this is needed
            // to clear the field.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DownloadButtonHelper.this.dialog = null;
                }
            });
            dialog.show();
        }
    };
    /**
     * Handles a tap on a third-link entry: it closes the dialog, then jumps to the link, either
     * directly or through TimeErrorInterceptor.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, Object data, int position) {
            LogUtil2.d("DownloadButtonHelper", "onClick position : " + position + " data :" + data);
            // Dismissing first also fires the dismiss listener, which clears the dialog field.
            if (dialog != null) {
                dialog.dismiss();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Taps whose data is not a ThirdLink do nothing.
                    if (!(data instanceof ThirdLink)) {
                        return;
                    }
                    ThirdLink thirdLink = (ThirdLink) data;
                    LogUtil2.d("DownloadButtonHelper", "onClick position : " + position + " thirdLink : " + thirdLink);
                    BiAppUploadInfo biAppUploadInfo = thirdLink.mBiAppUploadInfo;
                    if (biAppUploadInfo != null) {
                        biAppUploadInfo.keyword_search = keyword;
                    }
                    // The click is reported only when the link has a package name; the 0-based
                    // position is sent as a 1-based rank, so position 0 is reported as 1.
                    if (!TextUtils.isEmpty(thirdLink.pkgName)) {
                        StatisticsManager2.getInstance().reportDownloadClick(context, thirdLink.pkgName,
                                thirdLink.sourceFromMarket, null, position + 1, 1);
                    }
                    ThirdLinkJumper.jumpThirdLink(thirdLink, context, "DownloadButtonHelper");
                }
            };

            // The jump runs directly when the stored flag is set, when TimeUtil reports the time
            // as invalid, or when there is no network; only when none of these holds does
            // TimeErrorInterceptor wrap the runnable.
            boolean isTimeErrorNotShowDialog = SharedPrefsHelper.open(context, "global_config")
                    .getBoolean("sp_disable_time_error_not_notice", false);
            if (isTimeErrorNotShowDialog || TimeUtil.isTimeInvalid(context) || !NetworkStateUtils.isNetworkConnected(context)) {
                runnable.run();
                return;
            }

            TimeErrorInterceptor interceptor = new TimeErrorInterceptor(context, runnable);
            interceptor.run();
        }
    };
    /**
     * Given to requests as the dialog callback: showDialog is forwarded as onPackageInstalled and
     * dismissDialog as onDownloadCancelled.
     */
    private DialogVisibleCallback downloadListener = new DialogVisibleCallback() {
        @Override
        public void showDialog(String pkgName, Context context) {
            if (listener != null) {
                listener.onPackageInstalled(pkgName);
            }
        }

        @Override
        public void dismissDialog(Context context) {
            if (listener != null) {
                listener.onDownloadCancelled();
            }
        }
    };

    /**
     * Given to requests as the first-download callback; each result goes to listener.onAppUpdated.
     */
    private ResultCallback<GaltenorAppInfo> appInfoListener = new ResultCallback<GaltenorAppInfo>() {
        @Override
        public void onResult(GaltenorAppInfo appInfo) {
            if (listener != null) {
                listener.onAppUpdated(appInfo);
            }
        }
    };

    /**
     * 订阅观察存在的
     *
     * @param packageName 包名
     */
    public void observeApp(String packageName) {
        if (StringUtils.isEmpty(packageName)) return;
        // Removing any earlier observer first keeps at most one registered observer per package in
        // this map.
        removeObserver2(packageName);
        DownloadStatusObserver observer = new DownloadStatusObserver();
        observer.packageName = packageName;
        statusObservers.put(packageName, observer);
        // Observing with the fragment as lifecycle owner lets LiveData drop the observer when the
        // fragment is destroyed.
        AppRepository.getInstance(context).observeApp(packageName).observe(fragment, observer);
        statusObservers.put(packageName, observer);
    }

    /**
     * Replaces every current observer with one per listed package instead of merging; an empty or
     * null list returns early and keeps the existing ones.
     */
    public void observeApps(List<String> packageNames) {
        if (ListUtil.isEmpty(packageNames)) return;
        removeAllObservers();
        Map<String, DownloadStatusObserver> map = new HashMap<>();
        DownloadStatusObserver observer;
        for (String packageName : packageNames) {
            observer = new DownloadStatusObserver();
            observer.packageName = packageName;
            map.put(packageName, observer);
            AppRepository.getInstance(context).observeApp(packageName).observe(fragment, observer);
        }
        statusObservers.putAll(map);
    }

    /**
     * 移除订阅
     */
    private void removeAllObservers() {
        // Each stored observer is removed from the same repository LiveData it was added to, keyed
        // by its package name.
        for (Map.Entry<String, DownloadStatusObserver> entry : statusObservers.entrySet()) {
            String packageName = entry.getKey();
            DownloadStatusObserver observer = entry.getValue();
            AppRepository.getInstance(context).observeApp(packageName).removeObserver(observer);
        }
        statusObservers.clear();
    }

    /**
     * 移除指定订阅
     */
    public void removeObserver2(String packageName) {
        // Does nothing when no observer is stored for the package.
        DownloadStatusObserver observer = statusObservers.remove(packageName);
        if (observer != null) {
            AppRepository.getInstance(context).observeApp(packageName).removeObserver(observer);
        }
    }

    /**
     * Uses "globalSearch" as the source, no channel, and the fragment's own PageDes.
     */
    public DownloadButtonHelper(BaseLazyFragment fragment, DownloadActionListener listener) {
        this(fragment, "globalSearch", null, fragment.getPageDes(), listener);
    }

    public DownloadButtonHelper(LifecycleFragment fragment, String source, String channel,
                                PageDes pageDes, DownloadActionListener listener) {
        statusObservers = new HashMap<>();
        this.fragment = fragment;
        this.listener = listener;
        this.context = fragment.getContext();
        this.source = source;
        this.channel = channel;
        this.pageDes = pageDes;
        // Runs last because StatusRefreshListener is built from pageDes, which must already be
        // assigned.
        subscribeEvents(fragment);
    }

    public void setEntranceFrom(int from){
        entranceFrom = from;
    }

    @Override
    public String getButtonName() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Forwards the bound item to listener.onAppClick.
     */
    @Override
    public void onItemBound(View itemView, GaltenorAppInfo appInfo) {
        if (listener != null) {
            listener.onAppClick(itemView, appInfo);
        }
    }

    /**
     * Shows the processing dialog again if the stored flag asks for it.
     */
    public void onResume() {
        restoreMiniProgramIfNeeded();
    }

    /**
     * Any exception thrown by release is swallowed, so teardown never fails here.
     */
    public void onDestroy() {
        try {
            release();
        } catch (Exception e) {
        }
    }

    private void restoreMiniProgramIfNeeded() {
        // The flag is only read here and is not cleared, so every resume shows the dialog while
        // the flag stays true.
        if (SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_is_back_from_add_friends_mini_program",
                false)) {
            SubscribeDialogHelper.showProcessingDialog(context);
        }
    }

    @Override
    public void onItemDownload(GaltenorAppInfo appInfo, AppButtonDisplayResult result, int position) {
        // 触发下载/打开/停止动作后，先对其进行权限判断
        Activity activity = ContextUtils.toActivity(context);
        // If the activity is finished, no permission is requested and nothing happens.
        if (ContextUtils.isActivityFinished(activity)) return;
        // handleDownloadStatus runs only from onGranted; this callback does nothing when
        // permission is denied.
        PermissionHelper.requestStorageAndNotification(activity, result.hasThird, new PermissionCallback() {
            @Override
            public void onGranted() {
                handleDownloadStatus(appInfo, result, position);
            }
        });
    }

    private void handleDownloadStatus(GaltenorAppInfo appInfo, AppButtonDisplayResult result, int position) {
        Log.d("DownloadButtonHelper", "download name : " + appInfo.getAppName() + " status : " + appInfo.getDownloadStatus());
        BiAppUploadInfo biAppUploadInfo = BiUploadHelper.buildUploadInfo(appInfo);
        biAppUploadInfo.keyword_search = keyword;
        int downloadStatus = appInfo.getDownloadStatus(); //下载状态
        switch (downloadStatus) {
            // Status 0 starts a new request for detail and download.
            case 0:
                if (appInfo.subscribe == 1) {
                    appInfo.entrance_from = entranceFrom;
                }
                // The request gets the result of AppRepository.copyParcelable instead of appInfo
                // itself, and its exposure order is position + 1.
                SecondAppDetailRequest request = new SecondAppDetailRequest.Builder()
                        .setContext(context)
                        .setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) appInfo))
                        .setSourceFrom(source)
                        .setHasThirdLink(result.hasThird)
                        .setThirdLinkListener(thirdLinkCallback)
                        .setOrder(resolveMarketStrategy(appInfo))
                        .setFirstDownloadCallback(appInfoListener)
                        .setDialogCallback(downloadListener)
                        .setPageDes(pageDes)
                        .setExposureOrder(position + 1)
                        .setSearchKey(keyword)
                        .build();
                // ObbPermissionFunction runs on the main thread, the NetworkPredicate on io, and
                // takeWhile completes the stream without sending anything when it returns false;
                // the detail request runs on io and its result is consumed on the main thread. The
                // cast requires context to be a FragmentActivity.
                addDisposable(Observable.just(request)
                        .flatMap(new ObbPermissionFunction((FragmentActivity)context))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .takeWhile(new NetworkPredicate())
                        .observeOn(Schedulers.io())
                        .map(new RequestSecondAppDetailFunction())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RequestSecondAppDetailConsumer(), new ErrorConsumer()));
                break;
            // Sends action 4 and sets status 4, so a later tap reaches case 4, which sends action
            // 3 and sets status back to 2.
            case 2:
                onItemAction(context, 4, appInfo);
                appInfo.setDownloadStatus(4);
                BiUploadHelper.getInstance().onAppDownloadPause(context.getApplicationContext(), appInfo);
                break;
            case 4:
                onItemAction(context, 3, appInfo);
                appInfo.setDownloadStatus(2);
                BiUploadHelper.getInstance().onAppResume(context.getApplicationContext(), appInfo);
                break;
            case 5:
            case 8:
                // needUpdate short-circuits the check, so AppUpdateChecker runs only when the flag
                // is false.
                if (appInfo.needUpdate || AppUpdateChecker.checkApkUpdate(context, appInfo.getAppPackageName()).update) { //有更新
                    //先检查可不可以更新
                    if (DownButtonHandler.getInstance().isDownNow(appInfo.buttonStatus)) {
                        // Apps listed as online (online == 3) whose game type is not "1" go to the
                        // store page; others are reset to status 0 with needUpdate set and
                        // re-enter onItemDownload, which asks permission again and then takes the
                        // case 0 path.
                        if (isListedOnline(appInfo) && !TextUtils.equals("1", appInfo.getGameType())) {
                            GooglePlayInterceptor.jumpToGooglePlaySimple(context, appInfo, GSUtil.hasAppToKill(context));
                        } else {
                            appInfo.downloadStatus = 0;
                            appInfo.needUpdate = true;
                            onItemDownload(appInfo, result, position);
                        }
                    } else {
                        // Without a downloadable button state the update is skipped and the app is
                        // launched with action 1.
                        onItemAction(context, 1, appInfo);
                        BiUploadHelper.getInstance().reportAppLaunchWithArea(context, pageDes.firstPage,
                                1, appInfo);
                    }
                } else {
                    onItemAction(context, 1, appInfo);
                    BiUploadHelper.getInstance().reportAppLaunchWithArea(context, pageDes.firstPage,
                            1, appInfo);
                }
                break;
            case 1:
                // Game type "7" only shows a toast; any other type is reported and then launched
                // with action 1.
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(context, SwipeResourceUtil.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    BiUploadHelper.getInstance().reportAppLaunchWithArea(context, pageDes.firstPage,
                            1, appInfo);
                    onItemAction(context, 1, appInfo);
                }
                break;
            // Statuses 11 and 12 only show a toast; statuses not listed do nothing.
            case 12:
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 11:
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * An empty channel gives 0 whatever the app is; otherwise market_strategy 1 gives 2 before
     * channel "10" is checked, so channel "10" with market_strategy 1 yields 2, and with another
     * strategy yields 4.
     */
    private int resolveMarketStrategy(GaltenorAppInfo appInfo) {
        if (TextUtils.isEmpty(channel)) {
            return 0;
        }
        if (appInfo.market_strategy == 1) {
            return 2;
        }
        if (TextUtils.equals("10", channel)) {
            return 4;
        }
        return 0;
    }

    @Override
    public void onItemAction(Context context, int action, GaltenorAppInfo appInfo) {
        // The package name and the final broadcast use the context parameter, while the tab-switch
        // broadcast and the activity start use the helper's own context.
        String packageName = context.getPackageName();
        // Action 1 first broadcasts a tab switch with the main tab index and starts MainActivity
        // with launch set to true.
        if (1 == action) {
            Intent intent = new Intent(packageName + ".action.switch.fragment");
            int tabIndex = MainTabNavigator.getMainTabIndex();
            intent.putExtra("index", tabIndex);
            this.context.sendBroadcast(intent);
            Intent launchIntent = new Intent(this.context, MainActivity.class);
            launchIntent.putExtra("launch", true);
            this.context.startActivity(launchIntent);
            // When the environment check passes and the app needs gms, a type 4 dialog is shown
            // and the method returns without sending the operate broadcast.
            if (GSUtil.isPrepareEnvironmentResult(this.context, false)) {
                if (appInfo.gms) {
                    Message message = new Message();
                    message.what = 4;
                    showCustomDialog(context, message);
                    return;
                }
            }
        }
        // Reached for every action except the early return above; it carries the action, package,
        // path and first page.
        Intent intent = new Intent(packageName + ".operate_tourist_game");
        intent.putExtra("act", action);
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("path", appInfo.getPath());
        intent.putExtra("page", pageDes.firstPage);
        context.sendBroadcast(intent);
    }

    @Override
    public void onItemImport(GaltenorAppInfo app) {
        // A null app is ignored; all import work runs on an io thread.
        if (app == null) return;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String pkg = app.getAppPackageName();
                // The app's status is set to 8 and it is added as a local package before
                // InstallClient starts the import with startApp and the search keyword.
                AppRepository.getInstance(context).updateImportWhiteGameStatus(pkg, 8);
                VersionManager.getInstance().addLocalPkg(pkg, 0, 9);
                ImportParams params = new ImportParams();
                params.setPkgs(pkg);
                params.setStartApp(true);
                params.setExtraInfo(keyword);
                params.setPosition(13);
                InstallClient.create(context).addApps(params);
            }
        });
    }

    @Override
    public void onItemOpen(GaltenorAppInfo app) {
        // Forwards to onDownloadRequested only when both the listener and the app are non-null.
        if (listener != null && app != null) {
            listener.onDownloadRequested(app);
        }
    }

    /**
     * 显示弹窗（地区选择功能）
     */
    private void showCustomDialog(final Context context, final Message message) {
        // message.what selects the dialog type; this class only calls it with type 4, from
        // onItemAction.
        int type = message.what;
        RegionSelectDialog dialog = new RegionSelectDialog(context, R.style.theme_dialog_no_title2, "account_dialog");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onNegative(int resId, Message message, int position) {
            }

            @Override
            public void onPositive(int resId, Message message, int position) {
                // A negative position means nothing was chosen, so the tap is ignored.
                if (position < 0) {
                    return;
                }

                // For resId 3 the message must carry a Bundle with a "pkgName" string and a
                // "regins" list; a missing list or an out-of-range position returns quietly.
                if (resId == 3) {
                    Bundle bundle = (Bundle) message.obj;
                    String pkgName = bundle.getString("pkgName");
                    ArrayList<CityBean> list = bundle.getParcelableArrayList("regins");

                    if (list == null || position >= list.size()) {
                        return;
                    }

                    CityBean bean = list.get(position);
                    // When flow tips are shown for the chosen region type, the region switch is
                    // not started.
                    if (FlowManager.getInstance().showFlowRunOutTipsBasic(DownloadButtonHelper.this.context, bean.getType())) {
                        return;
                    }

                    reportDownloadAction(context, pkgName, bean.getId());
                }
            }
        });

        // Defaults: the sure button text, the legal title as subtext, and empty body text; types 5
        // and 6 change only the text, and types not listed keep it empty.
        String negative = context.getString(R.string.dialog_sure);
        String subText = context.getString(R.string.legal_alert_dialog_title);
        String text = "";

        switch (type) {
            case 3: {
                text = context.getString(R.string.google_play_need);
                ArrayList<CityBean> list = ((Bundle) message.obj).getParcelableArrayList("regins");
                LogUtil2.d("DownloadButtonHelper", "showCustomDialog: " + list);
                if (list != null) {
                    LogUtil2.d("DownloadButtonHelper", "showCustomDialog: " + list.size());
                }
                subText = context.getString(R.string.add_account_select_regin);
                dialog.setCityList(list);
                break;
            }
            case 4: {
                // Type 4 replaces both the body text and the button text.
                text = context.getString(R.string.environment_toast);
                negative = context.getString(R.string.i_know);
                break;
            }
            case 5: {
                String gameName = (String) message.obj;
                text = StringUtils.format2(context.getString(R.string.game_min_sdk_support), new String[]{gameName});
                break;
            }
            case 6: {
                text = context.getString(R.string.cpu_support_alert);
                break;
            }
        }
        // The content setters run after show(); type 3 also fills its radio group from the city
        // list set above.
        dialog.show();
        dialog.setType(type);
        dialog.setResultMessage(message);
        dialog.setMessage(text);
        dialog.setSubText(subText);
        boolean canCancel = true;
        dialog.updateDownloadButtons(canCancel, negative, null);
        if (type == 3) {
            dialog.populateRadioGroup();
        }
        dialog.setNegativeIconTint(ThemeColors.defaultTint);
    }

    /**
     * 修改国际账号所在地
     *
     * @param context Context
     * @param packageName 要[操作]的应用包名
     * @param targetCountryCode 修改目标地区
     */
    private void reportDownloadAction(final Context context,
                                      final String packageName, final String targetCountryCode) {
        // Runs switchRegionAndOpenStore on an io thread with the chosen country code; this method
        // reports nothing itself.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GoogleAccountHelper.switchRegionAndOpenStore(context, targetCountryCode, packageName, "DownloadButtonHelper");
            }
        });
    }

    private void addDisposable(Disposable disposable) {
        // The fragment owns the subscription and disposes of it; with no fragment nothing keeps
        // the Disposable.
        if (fragment != null) {
            fragment.addDisposable(disposable);
        }
    }

    /**
     * Parses the update data from ResponseData on every call; the first entry with the same
     * package decides, true only when its online value is 3, and a package not found gives false.
     */
    private boolean isListedOnline(GaltenorAppInfo appInfo) {
        JSONArray json = ResponseData.getUpdateData(context);
        List<GaltenorAppInfo> appInfos = RankingItem.pareseRankingItems(context, json, true);
        for (GaltenorAppInfo item : appInfos) {
            if (item.appPackageName.equals(appInfo.appPackageName)) {
                return item.getOnline() == 3;
            }
        }
        return false;
    }

    /**
     * Rebuilds the button result from the app's current state and re-enters onItemDownload with
     * appInfo.position, so permission is requested again.
     */
    public void onStoragePermissionGranted(GaltenorAppInfo appInfo) {
        if (appInfo == null) return;
        Log.d("DownloadButtonHelper", "onStoragePermissionGranted appInfo : " + appInfo);
        AppButtonDisplayResult result = RankingItem.getStateNameResult(context, appInfo);
        onItemDownload(appInfo, result, appInfo.position);
    }

    private void subscribeEvents(Fragment fragment) {
        // A new StatusRefreshListener is made on each call; subscribing is skipped only when both
        // the download and the app-info subscriptions already exist.
        statusRefreshListener = new StatusRefreshListener(fragment, pageDes);
        if (downloadEventDisposable != null && appInfoDisposable != null) {
            return;
        }
        // Package names from StringHolder events go to onPackageRemoved; null holders and empty
        // names are ignored.
        downloadEventDisposable = RxBus.getInstance().toObservableSticky(SubscribeInterceptor.StringHolder.class)
                .subscribe(new Consumer<SubscribeInterceptor.StringHolder>() {
                    @Override
                    public void accept(SubscribeInterceptor.StringHolder holder) throws Exception {
                        String packageName = holder != null ? holder.getValue() : null;
                        if (listener != null && !StringUtils.isEmpty(packageName)) {
                            listener.onPackageRemoved(packageName);
                        }
                    }
                });
        // AppInfoHolder events with a non-null app go to onAppUpdated.
        appInfoDisposable = RxBus.getInstance().toObservable(SubscribeInterceptor.AppInfoHolder.class)
                .subscribe(new Consumer<SubscribeInterceptor.AppInfoHolder>() {
                    @Override
                    public void accept(SubscribeInterceptor.AppInfoHolder holder) throws Exception {
                        GaltenorAppInfo appInfo = holder != null ? holder.getInfo() : null;
                        if (listener != null && appInfo != null) {
                            listener.onAppUpdated(appInfo);
                        }
                    }
                });
        // For update events, the app's downloadStatus is reset to 0 on the main thread before
        // onAppUpdated, which changes the event's own object.
        updateEventDisposable = RxBus.getInstance().toObservable(AppUpdateEvent2.class)
                .subscribe(new Consumer<AppUpdateEvent2>() {
                    @Override
                    public void accept(AppUpdateEvent2 event) throws Exception {
                        GaltenorAppInfo appInfo = event != null ? event.getAppInfo() : null;
                        if (listener != null && appInfo != null) {
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    appInfo.downloadStatus = 0;
                                    listener.onAppUpdated(appInfo);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Each step checks for null, so release works even if a subscription was never made.
     */
    public void release() {
        removeAllObservers();
        if (statusRefreshListener != null) {
            statusRefreshListener.unregister();
        }
        if (appInfoDisposable != null) {
            appInfoDisposable.dispose();
        }
        if (downloadEventDisposable != null) {
            downloadEventDisposable.dispose();
        }
        if (updateEventDisposable != null) {
            updateEventDisposable.dispose();
        }
    }

    /**
     * On an io thread, posts the package as "apkpkg" with 15-second timeouts and copies the
     * returned online value onto the app.
     */
    public void refreshOnlineStatus(final GaltenorAppInfo app) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody body = new FormBody.Builder()
                            .add("apkpkg", app.getAppPackageName())
                            .build();
                    ApiCall<SecondAppDetailInfo> call = new ApiCall<>(AppContext.getApplication());
                    call.setCall(ApiManager.getInstance().createCustomApi(AppContext.getApplication(), 15000L, 15000L, "https://api.appstore.example/").post(body));
                    com.galtenor.kxqp.gs.appstore.model.ResponseData<SecondAppDetailInfo> responseData = call.execute2();
                    SecondAppDetailInfo remote = responseData.data;
                    if (responseData != null && responseData.data != null){
                        app.setOnline(responseData.data.online);
                    }
                    Log.e("DownloadButtonHelper", "showSubscribeDialogIfNeedOnline responseData " + responseData + " online " + app.getOnline());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // handleClick always runs afterwards on the main thread, whether or not the
                // request succeeded.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        statusRefreshListener.handleClick(app);
                    }
                });
            }
        });
    }

    /**
     * Callbacks through which this helper reports status changes, dialog events and taps to its
     * owner.
     */
    public interface DownloadActionListener {
        void onStatusUpdated(String packageName, GaltenorAppInfo info);
        void onAppUpdated(GaltenorAppInfo appInfo);
        void onPackageInstalled(String packageName);
        void onPackageRemoved(String packageName);
        void onDownloadCancelled();
        void onDownloadRequested(GaltenorAppInfo app);
        void onAppClick(View itemView, GaltenorAppInfo appInfo);
    }

    /**
     * Registered per package by observeApp and observeApps; each change is posted through
     * ThreadPool.mainThread to listener.onStatusUpdated.
     */
    public class DownloadStatusObserver implements Observer<GaltenorAppInfo> {
        /**
         * Set before the observer is registered, so every dispatch is tagged with the package it
         * was registered for.
         */
        public String packageName;

        @Override
        public void onChanged(GaltenorAppInfo status) {
            dispatchStatus(status);
        }

        /**
         * The listener is checked when the posted runnable runs, not when the change arrives.
         */
        public void dispatchStatus(final GaltenorAppInfo status) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStatusUpdated(packageName, status);
                    }
                }
            });
        }
    }
}
