/*
 * Lists the apps installed on the device, lets the user pick some, and imports them through a
 * background service, then closes the host activity with a result once every picked package has
 * been checked. Scanning starts in setupViewModels, either at once or after polling for an
 * app-list resource, and the presenter hands the list back through onGamesLoaded. Tapping import
 * runs checkLimitAndStart and startInputGames, which marks each package pending in pkgStatusMap,
 * starts the service and arms a 20-second watchdog. The service answers through broadcasts caught
 * by importReceiver: check.type.finished marks packages done, and addList.done starts a
 * MSG_FINISH_ACTIVITY poll on the main-thread handler that waits until no package is still
 * pending.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.background_resident.GuidelineDialogUtil;
import com.galtenor.kxqp.background_resident.ShowDialogFragment;
import com.galtenor.kxqp.background_resident.phone.AppInfo2;
import com.galtenor.kxqp.background_resident.phone.DeviceBrand;
import com.galtenor.kxqp.background_resident.phone.DeviceProfile;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.add.installed.InstalledAppManager;
import com.galtenor.kxqp.gs.ui.add.installed.item.InstalledAppCard;
import com.galtenor.kxqp.gs.ui.component.searchresult.DownloadButtonHelper;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchItemCallback;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchResultHost;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PermissionHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.other.PopupHelper;
import com.galtenor.kxqp.gs.vip.UnlimitedCountPrivilege;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.AppListHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInstalledGameFragment extends BaseLazyFragment
        implements ShowDialogFragment.DismissCallback, SearchView.OnSearchContentChangeListener, InstalledAppCard.SelectionCallback, AddGameContract.View2, DownloadButtonHelper.DownloadActionListener, SearchResultHost {

    private static final String TAG = "AddInstalledFragment";

    /**
     * Message codes for the main-thread handler; each code selects one branch of handleMessage,
     * and several of them re-post themselves to poll.
     */
    private static final int MSG_WAIT_FOR_ADDING_COMPLETE = 0;
    private static final int MSG_FINISH_ACTIVITY = 1;
    private static final int MSG_WAIT_FOR_APPLIST = 2;
    private static final int MSG_SCAN_GAMES = 3;
    private static final int MSG_LOADING = 4;
    private static final int MSG_SEARCH = 8;
    /**
     * Delay in milliseconds before a typed keyword becomes a server search, so that quick typing
     * sends only the last text.
     */
    private static final long SEARCH_REGION_CHANGE_DELAY = 1000;
    /**
     * Guards against starting a second scan: setupViewModels sets it and returns early while it is
     * true, and onGamesLoaded clears it.
     */
    private boolean scanningGame = false;

    /**
     * Keyword of the last search sent from MSG_SEARCH; it suppresses repeat searches and lets
     * onSearchResult drop results for older keywords.
     */
    private String searchText;

    /**
     * Size of the first loaded list after filtering; later loads leave it unchanged because it is
     * only written while still zero.
     */
    private int totalGameCount;

    private InstalledAppManager adapter;
    private TextView addAllView;
    private TextView topTipView;
    private CheckBox copyApkCheckBox;
    private View addMoreView;
    private ViewFinder viewFinder;
    private SearchView searchView;
    /**
     * Packages selected when the import button was tapped; startInputGames reads it again whenever
     * the watchdog restarts the import.
     */
    private List<String> selectedPkgs;
    /**
     * Semicolon-joined selected packages, such as "a;b", rebuilt on each import start; while it is
     * still null, finishWithResult closes the activity without setting a result.
     */
    private StringBuilder pkgListBuilder;

    private LoadingDialog loadingDialog;

    /**
     * Time spent so far polling for the app-list directory, grown by 1000 per poll in
     * waitForAppList and compared against the 30-second limit below.
     */
    long waitedMillis = 0L;
    final long maxWaitMillis = 30 * 1000L;

    private SwitchConfig complianceManager;

    private long resumeTime;

    /**
     * importing is set on the import tap and cleared by addList.done; addListDone records that the
     * service reported the list as added, which onGamesLoaded checks before closing the dialog.
     */
    private boolean importing = false;
    private boolean addListDone = false;
    /**
     * Set once a MSG_FINISH_ACTIVITY check finds nothing pending; after that, each
     * check.type.finished broadcast closes the activity straight away.
     */
    private boolean typeCheckFinished = false;
    /**
     * Per-package import state: false while pending, true once the type check finished or the APK
     * failed to parse. Both finish checks treat an empty map as done, and this class never removes
     * entries.
     */
    private Map<String, Boolean> pkgStatusMap = new ConcurrentHashMap<>();

    /**
     * Runs on the main looper, so every branch below can touch views; blocking work is handed to
     * ThreadPool.io.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_WAIT_FOR_ADDING_COMPLETE: {
                    // The service query runs on an IO thread and scans up to 400 running services
                    // for the import service's class name.
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            boolean hasServer = false;
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(400);
                            if (serviceList != null) {
                                int size = serviceList.size();
                                LogUtil2.d(TAG, "serviceList size = " + size);
                                for (int i = 0; i < size; i++) {
                                    LogUtil2.d(TAG, "serviceList[" + i + "] = " + serviceList.get(i).service.getClassName());
                                    if ("com.galtenor.kxqp.SmtServService".equals(serviceList.get(i).service.getClassName())) {
                                        hasServer = true;
                                        break;
                                    }
                                }
                            }
                            if (!hasServer) {
                            	// The restart is posted to the main thread. It resets every
                            	// selected package to pending (false) in pkgStatusMap and sends
                            	// the import request again.
                            	handler.post(new Runnable() {
                            	    @Override
                            	    public void run() {
                            	        startInputGames();
                            	    }
                            	});
                            } else {
                                //20s 后再检查服务是否仍存活
                                handler.removeMessages(MSG_WAIT_FOR_ADDING_COMPLETE);
                                Message msgToSend = handler.obtainMessage(MSG_WAIT_FOR_ADDING_COMPLETE);
                                handler.sendMessageDelayed(msgToSend, 20 * 1000);
                            }
                        }
                    });
                }
                break;

                case MSG_FINISH_ACTIVITY: {
                    // Done only when no entry is false. For example, {a=true, b=false} keeps
                    // polling, and {a=true, b=true} proceeds.
                    boolean checkTypeFinished = true;
                    for (Map.Entry<String, Boolean> entry : pkgStatusMap.entrySet()) {
                        Boolean status = entry.getValue();
                        if (status != null && !status) {
                            checkTypeFinished = false;
                            break;
                        }
                    }

                    LogUtil2.d(TAG, String.format("handleMessage:thread(%s) MSG_FINISH_ACTIVITY checkTypeFinished(%s)", Thread.currentThread().getName(), checkTypeFinished));
                    if (checkTypeFinished) {
                        // Tells the app to refresh its views through a package-prefixed action,
                        // then closes the loading dialog and starts an update query off the main
                        // thread.
                        Intent freshBitmapIntent = new Intent(context.getPackageName() + VersionManager.REFRESH_ACTION_SUFFIX);
                        context.sendBroadcast(freshBitmapIntent);

                        if (loadingDialog != null && loadingDialog.isAttached()) {
                            loadingDialog.dismiss();
                        }

                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                AppUpdateChecker.queryUpdateData(context, true);
                            }
                        });
                        // Later check.type.finished broadcasts see this flag and call
                        // finishWithResult directly instead of waiting for another poll.
                        typeCheckFinished = true;

                        Bundle data = msg.getData();
                        if (data != null) {
                            // The position comes from the addList.done broadcast extra. Only 1
                            // closes the activity here; any other value leaves the page open with
                            // the result not set.
                            int position = data.getInt("position", 0);
                            if (position == 1) {
                                finishWithResult();
                            }
                        }
                        return;
                    }

                    //继续等待检测完成
                    handler.removeMessages(MSG_FINISH_ACTIVITY);
                    // Polls every 500 ms until every package is marked done, keeping the same obj
                    // and position for the next round.
                    Message msgToSend = handler.obtainMessage(MSG_FINISH_ACTIVITY);
                    // The re-sent message copies obj and the Bundle carrying the position.
                    msgToSend.obj = msg.obj;
                    msgToSend.setData(msg.getData());
                    handler.sendMessageDelayed(msgToSend, 500);
                }
                break;

                case MSG_WAIT_FOR_APPLIST:
                    waitForAppList();
                    break;

                case MSG_SCAN_GAMES:
                    ((AddGamePresenter) presenter).scanGames();
                    break;

                // Clears duplicates first, so at most one loading poll is queued at any moment.
                case MSG_LOADING:
                    removeMessages(MSG_LOADING);

                    //列表为空且仍在扫描时显示加载框并继续轮询，否则隐藏加载相关的UI
                    if (adapter == null || adapter.getItemCount() > 0 || presenter == null || !((AddGamePresenter) presenter).isBusy()) {
                        addMoreView.setVisibility(View.GONE);
                        // The loading dialog is closed here only when the activity is finishing;
                        // otherwise it stays up for whatever is still running.
                        if (isActivityFinishing()) {
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                        break;
                    }

                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        onLoadingState(AddGamePresenter.STATE_LOADING);
                    }

                    // Keeps polling every 166 ms while the list is empty and the presenter is
                    // busy, so the dialog closes soon after items appear.
                    handler.sendEmptyMessageDelayed(MSG_LOADING, 166L);
                    break;

                // Debounced search. The text is stored even when unchanged, but a server search
                // only runs for a new, non-empty keyword and only when server search is enabled.
                case MSG_SEARCH: {
                    String search = msg.obj.toString();
                    boolean sameSearch = TextUtils.equals(search, searchText);
                    searchText = search;
                    if (presenter != null && !sameSearch) {
                        if (GSUtil.isServerSearchEnabled(context) && !TextUtils.isEmpty(searchText)) {
                            ((AddGamePresenter) presenter).searchGames(searchText);
                            adapter.showSearchResults(searchText);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    private ArrayList<String> illegalSellingPkgs = new ArrayList<>();

    /**
     * Splits the semicolon list and keeps each package for which isNetworkProxyEnabled is true.
     * For "a;b" with only b flagged, b is appended. Repeated broadcasts can add the same package
     * more than once.
     */
    private void recordIllegalSellingPkgs(String pkgs) {
        LogUtil2.d(TAG, String.format("onCheckFinished:thread(%s) pkgs(%s)", Thread.currentThread().getName(), pkgs));
        if (TextUtils.isEmpty(pkgs)) {
            return;
        }

        String[] pkgArray = pkgs.split(";");
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        for (String pkg : pkgArray) {
            boolean isIllegal = gameTypeHelper.isNetworkProxyEnabled(pkg);
            if (isIllegal) {
                illegalSellingPkgs.add(pkg);
            }
        }
    }

    /**
     * Marks every reported package as checked so that the MSG_FINISH_ACTIVITY poll can finish. If
     * an earlier poll already found everything done, it closes the activity at once.
     */
    private void showAppTypeTips(String pkgs) {
        LogUtil2.d(TAG, String.format("showAppTypeTips:thread(%s) pkgs(%s)", Thread.currentThread().getName(), pkgs));
        LogUtil2.d(TAG, "pkgs:" + pkgs);
        if (TextUtils.isEmpty(pkgs)) {
            return;
        }

        String[] pkgArray = pkgs.split(";");
        if (pkgArray == null || pkgArray.length == 0) {
            return;
        }
        for (String pkg : pkgArray) {
            pkgStatusMap.put(pkg, true);
        }

        if (typeCheckFinished) {
            finishWithResult();
        }
    }

    /**
     * The result carries the imported package string, the danger-app list and the flagged list.
     * Without a started import, pkgListBuilder is null, and the activity finishes without setting
     * RESULT_OK.
     */
    private void finishWithResult() {
        if (pkgListBuilder != null) {
            Intent data = new Intent();
            data.putExtra("pkgList", pkgListBuilder.toString());
            data.putStringArrayListExtra("dangerAppList", dangerAppList);
            data.putStringArrayListExtra("illegalSellingPkgs", illegalSellingPkgs);
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
            }
        }
        finishActivity();
    }

    /**
     * Packages reported by local danger-app broadcasts, collected for the result intent; entries
     * are appended in arrival order and never cleared.
     */
    private ArrayList<String> dangerAppList = new ArrayList<>();
    private BroadcastReceiver dangerAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Log.d(TAG, "onReceive action : " + action);
            switch (action) {
                // The action has no package prefix and arrives through LocalBroadcastManager, not
                // through the system-wide receiver.
                case ".action.imported.danger.app.dialog": {
                    String pkgName = intent.getStringExtra("pkgName");
                    dangerAppList.add(pkgName);
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter dangerAppFilter = new IntentFilter(".action.imported.danger.app.dialog");
        // Registered with the local broadcast manager here and unregistered from it in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(dangerAppReceiver, dangerAppFilter);
        BiUploadHelper.getInstance().reportPageOpenFromDes(mPageDes);
    }

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Handles the three package-prefixed import actions that setupView registers.
     */
    private BroadcastReceiver importReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.d(TAG, "onReceive ------action："+action);
            String packageName = context.getPackageName();
            if (TextUtils.equals(action, packageName + ".action.addList.done")) {
                addListDone = true;
                importing = false;

                String pkg = intent.getStringExtra("pkg");
                int position = intent.getIntExtra("position", 0);

                // Asks CustomIntentService to drop its cached native app info for the imported
                // packages before the results are checked.
                Intent deleteIntent = new Intent();
                deleteIntent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
                deleteIntent.setAction(context.getPackageName() + ".delete.cache.native.app.info");
                deleteIntent.putExtra("pkg", pkg);
                context.startService(deleteIntent);

                // Cancels any pending finish poll so that only the chain scheduled from this
                // broadcast keeps running.
                handler.removeMessages(MSG_FINISH_ACTIVITY);
                // With no usable package list, there is nothing to warn about, so the finish poll
                // is scheduled directly. A string made only of separators, such as ";", splits
                // into zero parts.
                if (TextUtils.isEmpty(pkg) || pkg.split(";").length <= 0) {
                    sendCheckFinishedMessage(pkg, position);
                    return;
                }

                String[] pkgArrays = pkg.split(";");
                // Indexes the stored extras and app records by package name, so each imported
                // package is looked up once instead of by scanning both lists.
                List<AppExtraBean> appExtras = AppRepository.getInstance(AddInstalledGameFragment.this.context).getAllAppExtras();
                List<GaltenorAppInfo> allApps = AppRepository.getInstance(AddInstalledGameFragment.this.context).getAllApps();
                Map<String, AppExtraBean> mapAppExtras = new HashMap<>();
                Map<String, GaltenorAppInfo> mapAppInfos = new HashMap<>();

                for (AppExtraBean appExtra : appExtras) {
                    mapAppExtras.put(appExtra.getPackageName(), appExtra);
                }

                for (GaltenorAppInfo appInfo : allApps) {
                    mapAppInfos.put(appInfo.getAppPackageName(), appInfo);
                }

                JSONObject pirateController = null;
                StringBuilder appNameBuilder = new StringBuilder();
                String dialogContent = "";
                // Only packages that have both records and a non-empty piracy controller take
                // part. The dialog text comes from the first controller that parses, and the names
                // of all such packages are collected.
                for (String pkgArray : pkgArrays) {
                    AppExtraBean extraBean = mapAppExtras.get(pkgArray);
                    GaltenorAppInfo appInfo = mapAppInfos.get(pkgArray);
                    if (extraBean == null || appInfo == null || TextUtils.isEmpty(extraBean.getPiracyController())) {
                        continue;
                    }

                    if (TextUtils.isEmpty(dialogContent)) {
                        try {
                            pirateController = new JSONObject(extraBean.getPiracyController());
                            dialogContent = pirateController.optString("dialogContent");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Names are joined with "、". The trailing separator is removed afterwards, so
                    // "A、B、" becomes "A、B".
                    appNameBuilder.append(appInfo.getAppName()).append("、");
                }

                if (appNameBuilder.length() > 0) {
                    appNameBuilder.deleteCharAt(appNameBuilder.length() - 1);
                }

                // pirateController is set whenever dialogContent is non-empty, because both come
                // from the same successful parse. The finish poll starts only after the user
                // confirms, so closing waits on the dialog.
                if (!TextUtils.isEmpty(dialogContent)) {
                    String title = pirateController.optString("dialogTitle");
                    if (TextUtils.isEmpty(title)) {
                        title = getString(R.string.piracy_tips);
                    }
                    new ContainerDialog.Builder()
                            .setTitle(title)
                            .setHtmlMessage(dialogContent.replace("__NAME__", appNameBuilder.toString()))
                            .setRightText(getString(R.string.dialog_sure))
                            .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog) {
                                    dialog.dismissAllowingStateLoss();
                                    sendCheckFinishedMessage(pkg, position);
                                }
                            })
                            .build()
                            .show(getChildFragmentManager(), TAG);
                } else {
                    sendCheckFinishedMessage(pkg, position);
                }

            } else if (TextUtils.equals(action, packageName + ".action.check.type.finished")) {
                String pkgs = intent.getStringExtra("pkgs");
                recordIllegalSellingPkgs(pkgs);
                showAppTypeTips(pkgs);
            } else if (TextUtils.equals(action, packageName + "action.install.apk.from.sd.fail")) {//导入apk失败
                LogUtil2.d(TAG, "import apk from sd fail: action:action.install.apk.from.sd.fail");
                String pkg = intent.getStringExtra("pkg");
                if (!StringUtils.isEmpty(pkg)) {
                    LogUtil2.d(TAG, "import apk from sd fail: pkg:" + pkg);
                    //解析apk失败的应用也视为检测完成
                    pkgStatusMap.put(pkg, true);
                    // 标识是否已没有未完成的应用
                    boolean allFail = true;
                    for (Map.Entry<String, Boolean> entry : pkgStatusMap.entrySet()) {
                        Boolean status = entry.getValue();
                        if (status != null && !status) {
                            allFail = false;
                            break;
                        }
                    }

                    //全部处理完成时关闭加载框
                    if (allFail) {
                        onDownloadCancelled();
                    }
                }
                // The toast is shown for every failure broadcast, including one without a package
                // name.
                ToastUtil.showToast(AddInstalledGameFragment.this.context, AddInstalledGameFragment.this.context.getString(R.string.parse_apk_error));
            }
        }
    };

    /**
     * Packs the package list into obj and the position into a Bundle, because the
     * MSG_FINISH_ACTIVITY branch copies both when it re-posts and reads the position when it
     * finishes.
     */
    private void sendCheckFinishedMessage(String pkg, int position) {
        //如果没有收到检测完成的消息不能进行自动跳转
        Message msgToSend = handler.obtainMessage(MSG_FINISH_ACTIVITY);
        msgToSend.obj = pkg;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        msgToSend.setData(bundle);
        handler.sendMessageDelayed(msgToSend, 500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_installed;
    }

    /**
     * initComplianceNotice runs first because updateTopTip below reads complianceManager. The
     * entry counter is only increased while the plugin is available.
     */
    @Override
    protected void setupView() {
        initComplianceNotice();


        int importCount = SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").getInt("sp_common_disposable_key_enter_import_local_count", 0);
        if (!PluginUtil.isPluginUnavailable(context)) {
            SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").putInt2("sp_common_disposable_key_enter_import_local_count", importCount + 1);
        }
        SharedPrefsHelper.open(context, "sp_add_native_game_dialog").putBoolean2("sp_add_native_game_dialog", true);

        viewFinder = ViewFinder.getInstance(context);
        // The tags 2, 3 and 5 set here are the values singleClick switches on.
        topTipView = (TextView) viewFinder.findViewByName("tv_import_top_tip", rootView);
        addMoreView = viewFinder.findViewByNameAndSetTag(rootView, "add_more_game", 2);
        addMoreView.setOnClickListener(this);
        addAllView = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "add_all", 3);
        addAllView.setOnClickListener(this);

        copyApkCheckBox = (CheckBox) viewFinder.findViewByName("copyapk", rootView);
        searchView = (SearchView) viewFinder.findViewByName("search_view", rootView);

        View noticeQa = viewFinder.findViewByNameAndSetTag(rootView, "notice_qa", 5);
        if (noticeQa != null) {
            noticeQa.setOnClickListener(this);
        }

        updateTopTip();

        IntentFilter importFilter = new IntentFilter();
        importFilter.addAction(context.getPackageName() + ".action.addList.done");
        importFilter.addAction(context.getPackageName() + ".action.check.type.finished");
        importFilter.addAction(context.getPackageName() + "action.install.apk.from.sd.fail");
        // Not exported, so only broadcasts from inside the app reach it; onDestroy unregisters it.
        ContextCompat.registerReceiver(context, importReceiver, importFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        addMoreView.setVisibility(View.VISIBLE);
        topTipView.setVisibility(View.VISIBLE);
        // The adapter is created last. onResume, onGamesLoaded, onDestroy and the selection
        // callbacks all use it without a null check.
        adapter = new InstalledAppManager(this, rootView);
    }

    /**
     * On vivo devices below the app-count limit, shows a tip whose tail is a link to the guide
     * page; otherwise, shows the compliance notice or the default notice.
     */
    public void updateTopTip() {
        if (topTipView == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (DeviceUtil.isVivo() && !PermissionHelper.isUserAppCountExceeded(context)) {
            String vivoTip = getContext().getResources().getString(R.string.vivo_user_read_tip);
            SpannableStringBuilder vivoTipStringBuilder = new SpannableStringBuilder(vivoTip);

            // The link starts at index 31, or at 99 when the text is longer than 99 characters,
            // and runs to the end. A 120-character tip is therefore linked from 99 to 120.
            int spanStart = 31;
            if (!StringUtils.isEmpty(vivoTip)) {
                if (vivoTip.length() > 99) {
                    spanStart = 99;
                }
            }
            vivoTipStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    CommonWebViewActivity.startActivity(getContext(), ServerUrls.vivoGuideUrl);
                    BiUploadHelper.getInstance().reportPageClick("导入页", "vivo升级问题点我解决按钮");
                }
            }, spanStart, vivoTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vivoTipStringBuilder.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getContext().getResources().getColor(R.color.new_main_color));
                }
            }, spanStart, vivoTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            topTipView.setMovementMethod(LinkMovementMethod.getInstance());
            topTipView.setText(vivoTipStringBuilder);

            BiEventFeatureDisplay biEventFeatureDisplay = new BiEventFeatureDisplay();
            biEventFeatureDisplay.setFunction_name("vivo升级问题点我解决");
            biEventFeatureDisplay.current_page = "导入页";
            BiUploadHelper.getInstance().reportFeatureDisplay(biEventFeatureDisplay);
        } else {
            // Same choice as refreshNoticeText, which repeats it whenever the compliance switch
            // changes.
            if (complianceManager.isDeleteImportEnabled()) {
                topTipView.setText(context.getString(R.string.priv_attention) + ":" + context.getString(R.string.compliance_import_notice_text));
            } else {
                topTipView.setText(context.getString(R.string.add_notice_4));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewModels();
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * A detached fragment counts as finishing, so callers skip UI work once getActivity returns
     * null.
     */
    public boolean isActivityFinishing() {
        if (getActivity() == null) {
            return true;
        }
        return getActivity().isFinishing();
    }

    @Override
    public void singleClick(View v) {
        // Every clickable view must carry a numeric tag, because it is parsed with
        // Integer.valueOf.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 2:
                // Starts the MSG_LOADING poll at once, which shows the loading dialog while the
                // scan is still busy.
                handler.sendEmptyMessageDelayed(MSG_LOADING, 0);
                break;

            case 3:
                StatisticsManager2.getInstance().reportEvent(context, 95000, "导入列表点击导入");
                // The selection is taken as a snapshot at tap time; the click is reported before
                // the import starts.
                importing = true;
                selectedPkgs = adapter.getSelectedPackages();
                reportImportClick();
                startImportIfAny();
                break;

            case 5:
                PopupHelper helper = PopupHelper.getInstance();
                helper.show(v, appContext);
                helper.showAsDropDown(appContext, Gravity.START);
                break;

            default:
                break;
        }
    }

    private void reportImportClick() {
        if (selectedPkgs != null) {
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.current_page = mPageDes.firstPage;
            biEventClick.button_function = "导入应用";
            biEventClick.button_name = "导入";
            biEventClick.import_count = "" + selectedPkgs.size();
            biEventClick.page_type = "主页";
            BiUploadHelper.getInstance().reportClick(biEventClick);
        }
    }

    /*
     * 批量导入
     * */
    private void startImportIfAny() {
        // An empty selection does nothing, so no dialog or watchdog is started.
        if (selectedPkgs.size() > 0) {
            checkLimitAndStart();
        }
    }

    /**
     * The privilege check runs on the number of selected packages and stops the import when
     * runStep returns false.
     */
    private void checkLimitAndStart() {
        UnlimitedCountPrivilege unlimitedCountPrivilege = new UnlimitedCountPrivilege(context, selectedPkgs.size());
        boolean checkResult = unlimitedCountPrivilege.runStep();
        if (!checkResult) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedPkgs.size(); i++) {
            String pkg = selectedPkgs.get(i);
            if (i > 0) {
                builder.append(",");
            }
            builder.append(pkg);
        }

        // Any state other than STATE_LOADING shows the "adding" text in the loading dialog.
        onLoadingState(AddGamePresenter.STATE_LOADED);
        startInputGames();
    }

    /**
     * Clears the presenter's busy flag so that the loading poll stops. It rebuilds the package
     * string, marks each package pending (for [a, b]: "a;b", a=false, b=false), starts the service
     * and re-arms a single 20-second watchdog. The watchdog runs this method again if the service
     * disappears.
     */
    private void startInputGames() {
        final boolean refreshing = ((AddGamePresenter) presenter).isBusy();
        LogUtil2.i(TAG, "startInputGames ----- refreshing: " + refreshing);
        if (refreshing) {
            ((AddGamePresenter) presenter).clearBusy();
        }
        pkgListBuilder = new StringBuilder();
        for (int i = 0; i < selectedPkgs.size(); i++) {
            String pkg = selectedPkgs.get(i);
            pkgStatusMap.put(pkg, false);
            if (i == selectedPkgs.size() - 1) {
                pkgListBuilder.append(pkg);
            } else {
                pkgListBuilder.append(pkg).append(";");
            }
        }

        if (pkgListBuilder.length() > 0 && selectedPkgs.size() > 0) {
            startImportGames(context, pkgListBuilder.toString(),
                    copyApkCheckBox != null && copyApkCheckBox.isChecked(), 1, searchText);

            handler.removeMessages(MSG_WAIT_FOR_ADDING_COMPLETE);
            Message msgToSend = handler.obtainMessage(MSG_WAIT_FOR_ADDING_COMPLETE);
            handler.sendMessageDelayed(msgToSend, 20 * 1000);
        }
    }

    /**
     * Builds the import parameters on an IO thread and starts the import service with them; any
     * exception is only logged, so the caller gets no failure signal.
     */
    public static void startImportGames(final Context context, final String pkgs, final boolean copyApk, final int position, final String extraInfo) {
        Log.d(TAG, String.format("startImportGames:thread(%s) pkgs(%s)", Thread.currentThread().getName(), pkgs));
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Boolean> copyApkMap = ImportParams.createCopyApkMap(context, pkgs, copyApk);
                    Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
                    intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                    ImportParams params = new ImportParams();
                    params.setPkgs(pkgs);
                    params.setPosition(position);
                    params.setExtraInfo(extraInfo);
                    params.setStartApp(true);
                    params.setCopyApkMap(copyApkMap);
                    intent.putExtra("importParams", params);
                    context.startService(intent);
                } catch (Exception e) {
                    LogUtil2.e(TAG, "startImportGames/ex:" + e);
                }
            }
        });
    }

    public AddGamePresenter buildPresenter() {
        return new AddGamePresenter(this, context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cached-load flag from the presenter triggers a fresh scan on return and is then
        // cleared, so each flag causes one rescan.
        boolean enterGuide = ((AddGamePresenter) presenter).isCacheLoaded();
        LogUtil2.d(TAG, "onResume enterGuide : " + enterGuide);
        if (enterGuide) {
            setupViewModels();
            ((AddGamePresenter) presenter).setCacheLoaded(false);
        }

        //记录进入时间
        resumeTime = SystemClock.elapsedRealtime();

        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        biEventPageOpen.current_page = "导入页";
        biEventPageOpen.expose_banner_area = "导入页_本机应用";
        BiUploadHelper.getInstance().reportPageOpenEvent(biEventPageOpen);
        // Resumes adapter downloads; onDestroy pauses them.
        adapter.resumeDownloads();
    }

    /**
     * Scans at once when the app list is readable. Otherwise it falls back to polling for the
     * device's app-list resource.
     */
    private void setupViewModels() {
        LogUtil2.i(TAG, "initAfterPresenter: ----scanningGameNow: " + scanningGame);
        if (scanningGame) {
            return;
        }
        scanningGame = true;
        boolean canReadAppListNow = AppListHelper.canReadAppList(context, false, null);
        LogUtil2.i(TAG, "initAfterPresenter: ----canReadAppList: " + canReadAppListNow);
        if (canReadAppListNow) {
            ((AddGamePresenter) presenter).scanGames();
        } else {
            waitForAppList();
        }
    }

    /**
     * Gives up once waitedMillis exceeds 30000. Because the check uses >, there are 31 one-second
     * waits: the call that sees 30000 still polls, and the next call times out. On timeout it may
     * request the resource download, then scans anyway through onDismiss.
     */
    private void waitForAppList() {
        if (waitedMillis > maxWaitMillis) {
            if (!TextUtils.isEmpty(AppListHelper.getPhoneResUrl(context))) {
                AppListHelper.sendPhoneResDownloadBroadcast(context);
            }
            onDismiss();
            return;
        }
        String appListPath = GuidelineDialogUtil.getGameResDir(context) + AppListHelper.getManufacturerKey(context, "_applist");
        File file = new File(appListPath);
        // When the brand's resource directory exists, the first matching device profile provides
        // the guide dialog target, and polling stops here.
        if (file.exists() && file.isDirectory()) {
            String brand = DeviceBrand.getBrand(context);
            ArrayList<DeviceProfile> deviceProfiles = DeviceProfile.getProfilesByManufacturer(brand);
            if (deviceProfiles != null && !deviceProfiles.isEmpty()) {
                AppInfo2 appInfo = deviceProfiles.get(0).getAppInfo(3);
                if (appInfo != null) {
                    FragmentActivity activity = getActivity();
                    GuidelineDialogUtil.showDialogFragment(brand, appListPath, appInfo.getPackageName(), appInfo.getActivityName(), activity, 0, false, appInfo.getHint(context), appInfo.getKeyOfNoProp());
                }
            }
        } else {
            LogUtil2.e(TAG, file.getAbsolutePath() + "----- is not exists -------");
            // Without a resource URL there is nothing to wait for, so it scans right away.
            // Otherwise it shows loading and checks again in one second.
            if (TextUtils.isEmpty(AppListHelper.getPhoneResUrl(context))) {
                onDismiss();
            } else {
                onLoadingState(AddGamePresenter.STATE_LOADING);
                handler.sendEmptyMessageDelayed(MSG_WAIT_FOR_APPLIST, 1000);
                waitedMillis = waitedMillis + 1000;
            }
        }
    }

    /**
     * Runs when the guide dialog closes and when the app-list wait ends. It pauses the presenter
     * and posts the scan instead of running it inline.
     */
    @Override
    public void onDismiss() {
        LogUtil2.i(TAG, "whenRefused");
        ((AddGamePresenter) presenter).setPaused(true);
        handler.removeMessages(MSG_SCAN_GAMES);
        handler.sendEmptyMessageDelayed(MSG_SCAN_GAMES, 0);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BiEventBrowsePage biEventBrowsePage = new BiEventBrowsePage();
        biEventBrowsePage.current_page = "导入页";
        biEventBrowsePage.expose_banner_area = "导入页_本机应用";
        // Reports the duration in whole seconds; for example, 65400 ms gives "65". Resetting
        // resumeTime keeps a second pause without a resume from reporting a duration again.
        if (resumeTime > 0) {
            long resumeDuration = SystemClock.elapsedRealtime() - resumeTime;
            biEventBrowsePage.pageview_duration = String.valueOf(resumeDuration / 1000);
            //记录停留时间
            resumeTime = 0;
        }
        BiUploadHelper.getInstance().reportBrowsePage(biEventBrowsePage);
    }

    /**
     * Can be called from any thread; all work is moved to the main thread and skipped once the
     * activity is finishing.
     */
    @Override
    public void onGamesLoaded(List<AddGameBean> list) {
        LogUtil2.i(TAG, "initView() called with: thread = 【" + Thread.currentThread() + "】, list = 【" + list + "】");
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinishing()) {
                    return;
                }
                if (searchView != null) {
                    searchView.setOnSearchContentChangeListener(AddInstalledGameFragment.this);
                }
                // During an import, the dialog is closed only after addList.done has arrived, so a
                // list refresh in the middle does not hide the import progress.
                if (importing) {
                    if (addListDone && loadingDialog != null && loadingDialog.attached) {
                        loadingDialog.dismiss();
                        importing = false;
                    }
                } else if (loadingDialog != null && loadingDialog.attached) {
                    loadingDialog.dismiss();
                }
                if (list == null) {
                    return;
                }

                GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
                // Removes packages that carry either 16384 flag from the caller's list in place,
                // so the list must allow removal.
                for (Iterator<AddGameBean> iterator = list.iterator(); iterator.hasNext(); ) {
                    AddGameBean bean = iterator.next();
                    boolean remove = gameTypeHelper.isNativeFlag16384(bean.packageName) || gameTypeHelper.isFlag16384(bean.packageName);
                    if (remove) {
                        iterator.remove();
                        continue;
                    }
                }

                for (Iterator<AddGameBean> iterator = list.iterator(); iterator.hasNext(); ) {
                    AddGameBean bean = iterator.next();
                    LogUtil2.i(TAG, "run ----bean: " + bean);
                }

                if (totalGameCount == 0) {
                    totalGameCount = list.size();
                }
                adapter.showInstalledApps(list);
                addMoreView.setVisibility(View.GONE);
                // Clearing this lets the next setupViewModels call start a new scan.
                scanningGame = false;
            }
        });
    }

    @Override
    public void onLoadingState(int state) {
        // Only STATE_LOADING selects the loading text; every other state shows the adding text.
        int strResId = state == AddGamePresenter.STATE_LOADING ? R.string.loading_game : R.string.adding_now;
        onPackageInstalled(context.getString(strResId));
    }

    @Override
    public void onSearchResult(SearchResult result) {
        if (result == null) {
            return;
        }
        // Results are shown only for the current keyword, so a late reply to an older search
        // cannot replace newer results; it is still reported.
        if (!TextUtils.isEmpty(result.keyword)) {
            if (TextUtils.equals(searchText, result.keyword)) {
                adapter.showAppList(result.searchResults);
            }
        }
        if (!TextUtils.isEmpty(result.keyword)) {
            reportSearchEvent(result.searchResults, result.keyword);
        }
    }

    @Override
    public void onSearchContentChanged(String content) {
        sendSearchMessage(content, false);
    }

    /**
     * Applies the local filter at once, and debounces the server search by one second unless the
     * caller asks for it immediately. The same text as the last search queues nothing, after
     * cancelling any pending message.
     */
    private void sendSearchMessage(String content, boolean immediately) {
        if (addMoreView != null && addMoreView.getVisibility() != View.GONE) {
            addMoreView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.showSearchResults(content);
        }
        handler.removeMessages(MSG_SEARCH);
        if (TextUtils.equals(content, searchText)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_SEARCH;
        msg.obj = content;
        long delay = immediately ? 0 : SEARCH_REGION_CHANGE_DELAY;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Registers the switch listener, which onDestroy removes.
     */
    private void initComplianceNotice() {
        complianceManager = SwitchConfig.getInstance(context);
        complianceManager.addSwitchListener(complianceListener);
        refreshNoticeText();
    }

    /**
     * On the first call from setupView, topTipView is still null, so it returns and updateTopTip
     * sets the first text. Later switch changes overwrite the tip, including the vivo link.
     */
    private void refreshNoticeText() {
        if (topTipView == null || context == null) {
            return;
        }
        if (complianceManager.isDeleteImportEnabled()) {
            topTipView.setText(ResourceUtil2.getString(context, "priv_attention") + ":" + ResourceUtil2.getString(context, "compliance_import_notice_text"));
        } else {
            topTipView.setText(ResourceUtil2.getString(context, "add_notice_4"));
        }
    }

    private void reportSearchEvent(List<AddGameBean> searchResults, String searchKeyword) {
        // A null list reports the search as failed and empty; an empty list reports it as
        // successful but empty.
        String searchSuccess = searchResults == null ? "否" : "是";
        String searchNoResult = searchResults != null && searchResults.size() != 0 ? "否" : "是";
        BiUploadHelper.getInstance().reportSearch(mPageDes.firstPage, searchKeyword, "直接搜索", searchSuccess, searchNoResult);
    }

    /**
     * Unregisters both receivers and drops all pending handler messages first, so no poll or
     * watchdog runs against the torn-down presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(importReceiver);
        handler.removeCallbacksAndMessages(null);
        ((AddGamePresenter) presenter).clearBusy();
        ((AddGamePresenter) presenter).destroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dangerAppReceiver);
        complianceManager.removeSwitchListener(complianceListener);
        adapter.pauseDownloads();
    }

    private SwitchConfig.SwitchChangeListener complianceListener = new SwitchConfig.SwitchChangeListener() {
        @Override
        public void onSwitchChanged() {
            refreshNoticeText();
        }
    };

    /**
     * The import button is enabled only while at least one app is selected, and its label comes
     * from the adapter's selection title.
     */
    @Override
    public void onSelectionChanged(String picked, boolean checked) {
        int selectCount = adapter.setAppSelected(picked, checked);
        addAllView.setEnabled(selectCount > 0);
        String title = adapter.getSelectionTitle(context);
        addAllView.setText(title);
    }

    @Override
    public void reportGameExposure(View v, StoreLayoutMap.AppModel appModel) {
        BiUploadHelper.getInstance()
                .bindTrackerViewStoreApp(v, true, visible, trackRxBus,
                        mCompositeDisposable, appModel, 0,
                        "导入页游戏选择");
    }

    /**
     * Creates the dialog on first use. A dialog that is already showing keeps its current text,
     * because the message is applied only when it is opened.
     */
    @Override
    public void onPackageInstalled(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(message);
        }
    }

    @Override
    public void onDownloadCancelled() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onAppClick(View v, GaltenorAppInfo info) {
        // Fills in the source area only when none is set and page data is present, before binding
        // search tracking.
        if (info != null && StringUtils.isEmpty(info.fromPageArea)) {
            if (mPageDes != null) {
                info.fromPageArea = mPageDes.secondArea;
            }
        }
        BiUploadHelper.getInstance()
                .bindTrackerViewSearch(v, true, visible, trackRxBus,
                        mCompositeDisposable, info, 0, searchText, adapter.getTotalCount());
    }

    @Override
    public void onDownloadRequested(GaltenorAppInfo info) {
        // Download requests open the app detail page instead of downloading from this list.
        AppDetailActivity.start(context, info.getAppPackageName(), "ranking", "ranking_list", 0);
    }

    @Override
    public void onAppUpdated(GaltenorAppInfo appInfo) {
        adapter.syncAppInfo(appInfo);
    }

    @Override
    public void onStatusUpdated(String packageName, GaltenorAppInfo appInfo) {
        adapter.updateAppInfo(packageName, appInfo);
    }

    @Override
    public void onPackageRemoved(String packageName) {
        adapter.subscribeApp(packageName);
    }

    /**
     * Search items call back into the adapter's download-button helper.
     */
    @Override
    public SearchItemCallback getItemCallback() {
        return adapter.getDownloadButtonHelper();
    }
}
