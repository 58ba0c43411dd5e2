/*
 * Lists games and apps found on the device, lets the user pick some, and imports them into this
 * app's own space by handing a semicolon-joined package list to a background service through an
 * explicit intent. It can also import APK, split and XAPK files picked from storage in a second
 * activity: the files are copied to a per-package destination and the same service is asked to
 * install them. A main-looper Handler drives every timed step: a 20-second service check, a 500 ms
 * poll that waits for imports to finish, a one-second search debounce and popup auto-hide.
 * Broadcast receivers feed the shared pkgImportStatus map, where false means pending and true
 * means done. The activity finishes with a result once nothing is pending and any XAPK cleanup
 * dialog has been confirmed.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.background_resident.ShowDialogFragment;
import com.galtenor.kxqp.background_resident.ScanPathUtil;
import com.galtenor.kxqp.background_resident.scan.ScanEntry;
import com.galtenor.kxqp.background_resident.scan.ScanRecord;
import com.galtenor.kxqp.background_resident.scan.ScanRecordUtil;
import com.galtenor.kxqp.bitmap.cache.CacheManager;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRecyclerAdapter;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.AddGamesAdapter;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.CommonDialog2;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.GameDependencyChecker;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.ui.folder.ImportFromSDCardActivity;
import com.galtenor.kxqp.gs.ui.folder.apk.ApkItem;
import com.galtenor.kxqp.gs.ui.search.v2.SearchActivityWithDiscover;
import com.galtenor.kxqp.gs.util.AppFilter;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ApkPathResolver;
import com.galtenor.kxqp.gs.util.ChannelUtil;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.other.PopupHelper;
import com.galtenor.kxqp.gs.vip.UnlimitedCountPrivilege;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.ScanStateUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ThirdLinkJumper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：选择要从原机导入的游戏列表
 */
public class AddGamesActivity extends GSBaseActivity implements AdapterView.OnItemClickListener, ShowDialogFragment.DialogFragmentCallback,
        SearchView.OnSearchContentChangeListener, ImportCallbacks.ImportCallback {

    private static final String TAG = "AddGamesActivity";

    /**
     * Message codes for uiHandler. Code 3 has no constant: whenRefused and the handler use the
     * bare literal to make the presenter reload its data.
     */
    private static final int MSG_WAIT_RESET_SERVICE = 0;
    private static final int MSG_FINISH_ACTIVITY = 1;
    private static final int MSG_REFRESH_APP_LIST = 2;
    private static final int MSG_ADDMORE_GAME = 4;
    private static final int MSG_STARTSCAN = 5;
    private static final int MSG_HIDE_SELECT_LIST_POPUP = 6;
    private static final int MSG_HIDE_NATIVE_APP_POPUP = 7;
    private static final int MSG_KEYWORD_CHANGED = 8;

    /**
     * Compared against the result code, not the request code, in onActivityResult: a result code
     * of 10010 carries one picked ApkItem.
     */
    private int apkRequestCode = 10010;
    private View rootView;
    private ListView gameListView;
    private ViewFinder viewFinder;
    private TextView importTipText;

    private View backView;

    private View refreshView;

    private View addMoreView;

    private View addAllView;
    private CheckBox copyApkCheckBox;

    private LinearLayout searchLayout;
    private SearchView searchView;
    private String searchKeyword;

    private AddGamesAdapter gameAdapter;

    private LoadingDialog loadingDialog;

    private ThirdLinkDialog thirdLinkDialog;

    /**
     * Guards initAfterPresenter against starting a second load. It is cleared at the end of
     * initView2 or through setScanningGameNow.
     */
    private boolean scanningGameNow = false;

    /**
     * Not a timestamp. It holds the wait so far in milliseconds and grows by 1000 on each retry in
     * loadAppList, which compares it against scanTimeoutMs.
     */
    long scanStartTime = 0;

    /** 扫描超时时间 */
    final long scanTimeoutMs = 30 * 1000;

    /**
     * 选择列表提示弹出框
     */
    private PopupWindow selectListTipPopup;

    /**
     * 导入进行中标志
     */
    private boolean importInProgress;

    /**
     * 第一次进入引导页面的导入apk导航
     */
    private PopupWindow importApkTipPopup;

    /**
     * 进入引导页面的导入原生应用导航
     */
    private PopupWindow nativeAppTipPopup;

    /**
     * Set by the addList.done broadcast. While an import is in progress, initView2 dismisses the
     * loading dialog only after this is true.
     */
    private boolean addListDone;

    /**
     * Semicolon-joined list of the packages sent to the service. It stays null until
     * startInputGames runs, and finishWithResult sets a result only when it is non-null.
     */
    private StringBuilder pkgListBuilder;

    /**
     * Set once the finish poll sees no pending package. showAppTypeTips and
     * dismissDialogAndMaybeFinish finish the activity only after this is true.
     */
    private boolean importFinished;
    /**
     * Per-package import state: false while pending, true when done, and the entry is removed when
     * a storage import fails to start. Worker tasks write to it as well as the main thread. Only
     * an entry that is false blocks finishing.
     */
    private Map<String, Boolean> pkgImportStatus = new ConcurrentHashMap();

    /**
     * 来源
     */
    private int fromSource = 0;

    /**
     * Sent as the sourceType value in every install bundle built by startInstallFromSD.
     */
    public static int defaultSourceType = 100;
    /**
     * Captured from the first list that initView2 shows while it is still 0, and exposed to the
     * adapter through adapterStateProvider.
     */
    private int totalGameCount;

    /**
     * Filled by the presenter when the import button is tapped. checkLoginThenImport, startImport
     * and startInputGames all read it and expect it to be set.
     */
    private List<String> selectedPkgs;
    /**
     * Gives the adapter live reads of the current search keyword and total count instead of
     * copies.
     */
    private AddGamesAdapter.AdapterStateProvider adapterStateProvider = new AddGamesAdapter.AdapterStateProvider() {
        @Override
        public String getSearchKeyword() {
            return searchKeyword;
        }

        @Override
        public int getTotalCount() {
            return totalGameCount;
        }
    };
    /**
     * All delayed work runs on the main looper, so field updates made inside handleMessage do not
     * race with click handlers.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Service check, armed for 20 s after each import request. A worker thread scans
                // up to 400 running services. If the import service is missing, the import is sent
                // again through startInputGames on the main thread. If it is still running, the
                // same check is re-armed for another 20 s.
                case MSG_WAIT_RESET_SERVICE:
                    TaskExecutor.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSrvReady = false;
                            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(400);//最近启动过的
                            if (serviceList != null) {
                                int size = serviceList.size();
                                LogUtil.d(TAG, "serviceList size = " + size);
                                for (int i = 0; i < size; i++) {
                                    LogUtil.d(TAG, "serviceList[" + i + "] = " + serviceList.get(i).service.getClassName());
                                    if ("com.galtenor.kxqp.SmtServService".equals(serviceList.get(i).service.getClassName())) {
                                        isSrvReady = true;
                                        break;
                                    }
                                }
                            }
                            if (!isSrvReady) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startInputGames();
                                    }
                                });
                            } else {
                                // Removing any queued check first keeps a single pending check,
                                // even when this branch and startInputGames both arm one.
                                uiHandler.removeMessages(MSG_WAIT_RESET_SERVICE);
                                Message msg = uiHandler.obtainMessage(MSG_WAIT_RESET_SERVICE);
                                uiHandler.sendMessageDelayed(msg, 20 * 1000);
                            }
                        }
                    });

                    break;
                // Finish poll. It succeeds only when no entry in pkgImportStatus is false; null
                // and true both count as done. Example: {a=true, b=false} re-posts itself in 500
                // ms with the same obj. Once b becomes true, it broadcasts completion, closes the
                // loading dialog, refreshes the cache off the main thread and marks
                // importFinished.
                case MSG_FINISH_ACTIVITY:
                    boolean checkTypeFinished = true;
                    Set<Map.Entry<String, Boolean>> entries = pkgImportStatus.entrySet();
                    for (Map.Entry<String, Boolean> entry : entries) {
                        Boolean importSuccess = entry.getValue();
                        if (importSuccess == null || importSuccess) {
                            continue;
                        }
                        checkTypeFinished = false;
                        break;
                    }
                    LogUtil.d(TAG, String.format("AddGamesActivity/handleMessage:thread(%s) MSG_FINISH_ACTIVITY checkTypeFinished(%s)", Thread.currentThread().getName(), checkTypeFinished));
                    if (!checkTypeFinished) {
                        uiHandler.removeMessages(msg.what);
                        Message msgNew = uiHandler.obtainMessage(MSG_FINISH_ACTIVITY);
                        msgNew.obj = msg.obj;
                        uiHandler.sendMessageDelayed(msgNew, 500);
                    } else {
                        Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_IMPORT_FINISHED);
                        mContext.sendBroadcast(intent);
                        if (loadingDialog != null && loadingDialog.isDisplayed()) {
                            loadingDialog.dismiss();
                        }
                        TaskExecutor.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                CacheManager.refresh(mContext, true);
                            }
                        });
                        importFinished = true;

                        // With no installed XAPK items, the activity goes straight to the finish
                        // check. Otherwise the cleanup dialog is reported and shown, and
                        // deleteDialogShown keeps later polls from showing it again.
                        if (installedXapkItems == null || installedXapkItems.size() == 0) {
                            dismissDialogAndMaybeFinish(null);
                        } else if (!deleteDialogShown) {
                            reportApkImport(installedXapkItems, 82000);
                            checkDeleteAndFinish();
                            deleteDialogShown = true;
                        }
                    }
                    break;
                case MSG_REFRESH_APP_LIST:
                    loadAppList();
                    break;
                // Reload requested by whenRefused.
                case 3:
                    ((AddGamePresenter) mPresenter).loadData();
                    break;
                // Polls about every 166 ms (1000 / 6 in integer math) while the presenter is still
                // refreshing and the adapter shows every item it holds, or none. The loading
                // dialog stays up during the poll. When the poll ends, a user action is uploaded,
                // 71 when the page was opened with from=1 and 13 otherwise, then the button is
                // hidden and the dialog dismissed.
                case MSG_ADDMORE_GAME:
                    removeMessages(MSG_ADDMORE_GAME);
                    if (gameAdapter != null && (gameAdapter.getCount() == 0
                            || gameAdapter.getAllItems().size() <= gameAdapter.getCount())
                            && mPresenter != null && ((AddGamePresenter) mPresenter).isRefreshing()) {
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            showProgress2(AddGamePresenter.TYPE_LOADING);
                        }
                        uiHandler.sendEmptyMessageDelayed(MSG_ADDMORE_GAME, 1000 / 6);
                    } else {
                        if (fromSource == 1) {
                            StatisticsGS.getInstance().uploadUserAction(mContext, 71);
                        } else {
                            StatisticsGS.getInstance().uploadUserAction(mContext, 13);
                        }

                        addMoreView.setVisibility(View.GONE);
                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                // Sent one second after the refresh button, so the loading dialog shows before the
                // presenter starts scanning.
                case MSG_STARTSCAN:
                    ((AddGamePresenter) mPresenter).loadData();
                    break;
                // Posted five seconds after a guide popup opens, so these hints close on their
                // own.
                case MSG_HIDE_SELECT_LIST_POPUP:
                    if (selectListTipPopup != null && selectListTipPopup.isShowing()) {
                        selectListTipPopup.dismiss();
                    }
                    break;
                case MSG_HIDE_NATIVE_APP_POPUP:
                    if (nativeAppTipPopup != null && nativeAppTipPopup.isShowing()) {
                        nativeAppTipPopup.dismiss();
                    }
                    break;
                // Debounced online search. It runs only when online search is enabled, the
                // connection is compliant, and the keyword is non-empty and differs from the last
                // one searched. searchKeyword changes only here, so the local filter in
                // onSearchContentChanged does not update it.
                case MSG_KEYWORD_CHANGED:
                    String keyword = msg.obj.toString();
                    boolean sameKeyword = TextUtils.equals(keyword, searchKeyword);
                    if (mPresenter != null && GSUtil.isOnlineSearchEnabled(mContext) && !sameKeyword
                            && connectionMonitor.isCompliant() && !TextUtils.isEmpty(keyword)) {
                        searchKeyword = keyword;
                        ((AddGamePresenter) mPresenter).searchApps(keyword);
                    }
                    break;
            }
        }

    };

    /** 提示框 */
    private ArrayList<Dialog> dialogQueue = new ArrayList<Dialog>();

    /**
     * Packages that AppFilter flags as illegal for selling. They are returned to the caller under
     * illegalSellingPkgs. Each call to collectIllegalSellingPkgs appends, so repeated broadcasts
     * can add duplicates.
     */
    private ArrayList<String> illegalSellingPkgs = new ArrayList<>();

    /**
     * Set at the start of initId. Click handlers, the keyword search and the guide popups all read
     * it, so it must be set before any of them runs.
     */
    private ComplianceManager connectionMonitor;

    @Override
    public BasePresenter initPresenter() {
        // The base class keeps this as mPresenter, which the rest of the activity casts to
        // AddGamePresenter.
        return createPresenter();
    }

    /**
     * Find the apps which are illegal for selling
     */
    private void collectIllegalSellingPkgs(final String pkgs) {
        // Splits the semicolon-joined list and appends each package that AppFilter flags. Example:
        // "a;b" with only b flagged adds b. Empty or null input adds nothing.
        LogUtil.d(TAG, String.format("AddGamesActivity/onCheckFinished:thread(%s) pkgs(%s)", Thread.currentThread().getName(), pkgs));
        if (TextUtils.isEmpty(pkgs)) {
            return;
        }
        String[] pkgArray = pkgs.split(";");
        final AppFilter filter = AppFilter.getInstance();
        for (String pkg : pkgArray) {
            if (filter.isIllegalSelling(pkg)) {
                illegalSellingPkgs.add(pkg);
            }
        }
    }

    @Override
    public void initCurrentPageDes() {
        mPageDes.firstPage = "导入页";
    }

    /**
     * Marks every listed package as done so the finish poll is not held back by them. If the
     * finish poll has already set importFinished and no dialogs are queued, the activity finishes
     * here directly.
     */
    private void showAppTypeTips(final String pkgs) {
        LogUtil.d(TAG, String.format("AddGamesActivity/showAppTypeTips:thread(%s) pkgs(%s)", Thread.currentThread().getName(), pkgs));
        LogUtil.d(TAG, "pkgs:" + pkgs);
        if (TextUtils.isEmpty(pkgs)) {
            return;
        }
        String[] pkgArray = pkgs.split(";");
        if (pkgArray == null || pkgArray.length == 0) {
            return;
        }
        int length = pkgArray.length;
        for (int i = 0; i < length; i++) {
            String pkg = pkgArray[i];
            pkgImportStatus.put(pkg, true);
        }
        if ((dialogQueue == null || dialogQueue.size() == 0) && importFinished) {
            finishWithResult();
        }
    }

    /**
     * A result is set only after an import was sent, meaning pkgListBuilder exists. Otherwise the
     * activity finishes with no result set. The extras carry the package list, the danger packages
     * and the illegal-selling packages.
     */
    private void finishWithResult() {
        if (pkgListBuilder != null) {
            Intent data = new Intent();
            data.putExtra("pkgList", pkgListBuilder.toString());
            data.putStringArrayListExtra("dangerAppList", dangerPkgs);
            data.putStringArrayListExtra("illegalSellingPkgs", illegalSellingPkgs);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    /**
     * Accepts null: dialogQueue.remove(null) changes nothing, so a null call just runs the finish
     * check. The activity finishes only when the queue is empty and the finish poll has set
     * importFinished.
     */
    private void dismissDialogAndMaybeFinish(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (dialogQueue != null) {
            dialogQueue.remove(dialog);
            if(dialogQueue.size() < 1 && importFinished){
                finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A from value of 1 switches the upload codes to 58 on back and 71 after loading more. Any
        // other value, including a missing extra, uses the defaults.
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            fromSource = getIntent().getIntExtra("from", 0);
        }
        // This action has no package-name prefix, unlike the global receiver's actions. The local
        // receiver registered here is removed in onDestroy.
        IntentFilter dangerAppFilter = new IntentFilter(".action.imported.danger.app.dialog");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(dangerAppReceiver, dangerAppFilter);
        BiUploadHelper.getInstance().onPageCreate(mPageDes);
    }

    @Override
    public void onBackPressed() {
        // Leaving with back reports the same code, 58, as the back button in singleClick.
        if (fromSource == 1) {
            StatisticsGS.getInstance().uploadUserAction(mContext, 58);
        }
        super.onBackPressed();
    }

    @Override
    protected View getLayout() {
        // initId looks up every view inside rootView, so this inflation must happen before initId
        // runs.
        rootView = ResourceUtil2.inflateLayout(this,"activity_add");
        return rootView;
    }

    @Override
    protected void initId() {
        // At this point importTipText is still null, so the refreshNoticeText call inside returns
        // without doing anything. Only the listener registration takes effect.
        initConnectionMonitor();
        //我要导入游戏总次数
        SharedPrefsHelper spEnterImportLocal = SharedPrefsHelper.getHelper(mContext, ".sp.common.disposable.flag.info");
        // Persistent count of visits to this page, increased only when GreenButtonChecker is
        // disabled. Further down, a count above 3 hides the import label and shows the plain tip
        // instead.
        int kxqpEnterImportLocalCount = spEnterImportLocal.getInt("sp_common_disposable_key_enter_import_local_count", 0);
        if (!GreenButtonChecker.isEnabled(mContext)) {
            kxqpEnterImportLocalCount++;
            SharedPrefsHelper.getHelper(mContext, ".sp.common.disposable.flag.info")
                    .put("sp_common_disposable_key_enter_import_local_count", kxqpEnterImportLocalCount);
        }

        SharedPrefsHelper spAddNativeGameDialog = SharedPrefsHelper.getHelper(mContext, "sp_add_native_game_dialog");
        spAddNativeGameDialog.putBoolean("sp_add_native_game_dialog", true);

        viewFinder = ViewFinder.from(mContext);
        gameListView = (ListView) viewFinder.findViewByName("listview", rootView);
        importTipText = (TextView) viewFinder.findViewByName("tv_import_top_tip", rootView);

        // The integer tags set here (1 to 6) are the cases that singleClick switches on. Tag 7 is
        // set by hand on the label arrow.
        backView = viewFinder.findViewByNameAndSetTag(rootView,"back", 1);
        backView.setOnClickListener(this);

        refreshView = viewFinder.findViewByNameAndSetTag(rootView,"refresh", 4);
        refreshView.setOnClickListener(this);

        addMoreView = viewFinder.findViewByNameAndSetTag(rootView,"add_more_game", 2);
        addMoreView.setOnClickListener(this);

        addAllView = viewFinder.findViewByNameAndSetTag(rootView,"add_all", 3);
        addAllView.setOnClickListener(this);
        copyApkCheckBox = (CheckBox) viewFinder.findViewByName("copyapk", rootView);
        if (GSUtil.isNativeAppImport(mContext)) {//导入原生应用，文字修改为前往安装原生应用目录
            copyApkCheckBox.setText(mContext.getString(R.string.first_guide_import_native_app_copy_install_dir_text));
        }

        // 导航界面隐藏搜索
        searchLayout = (LinearLayout) viewFinder.findViewByName("ll_search", rootView);
        if (GSUtil.hideImportSearch(mContext)){
            searchLayout.setVisibility(View.GONE);
        }
        searchView = (SearchView) viewFinder.findViewByName("search_view", rootView);
        View queryView = viewFinder.findViewByNameAndSetTag(rootView,"notice_qa", 5);
        if (queryView != null) {
            queryView.setOnClickListener(this);
        }

        openFolderView = viewFinder.findViewByNameAndSetTag(rootView,"open_folder", 6);
        if (openFolderView != null) {
            openFolderView.setOnClickListener(this);
        }
        // In compliance mode the tip shows the privacy notice or the default text, using the same
        // choice as refreshNoticeText.
        if (GSUtil.isComplianceMode(mContext)) {
            importTipText.setText(connectionMonitor.shouldShowPrivacyNotice()
                    ? ResourceUtil2.getString(mContext,"priv_attention") + ":" + ResourceUtil2.getString(mContext,"compliance_import_notice_text")
                    : ResourceUtil2.getString(mContext,"add_notice_4"));
        }

        // The storage-failure action joins the package name and the action with no dot between
        // them. importResultReceiver builds the string the same way, so the two match.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.addList.done");
        filter.addAction(getPackageName() + ".action.check.type.finished");
        filter.addAction(getPackageName() + "action.install.apk.from.sd.fail");
        filter.addAction("gspace.intent.action.PACKAGE_ADDED");
        registerReceiver(importResultReceiver, filter);
        addMoreView.setVisibility(View.VISIBLE);
        // The adapter starts empty and is filled later by initView2, which calls setData instead
        // of creating a second adapter.
        gameAdapter = new AddGamesAdapter(mContext, new ArrayList<AddGameBean>());
        gameAdapter.setPresenter((AddGamePresenter) this.mPresenter);
        gameAdapter.setThirdLinkCallback(thirdLinkListener);
        gameAdapter.setSearchClickListener(searchClickListener);
        gameAdapter.setPageDes(mPageDes);
        gameAdapter.setCompositeDisposable(mCompositeDisposable);
        gameAdapter.setStateProvider(adapterStateProvider);
        gameAdapter.setExposure(exposure);
        gameAdapter.setViewTracker(mViewTrackerRxBus);
        gameListView.setAdapter(gameAdapter);
        gameListView.setOnItemClickListener(this);

        //导入原生游戏 我要导入拉长线
        Context channelContext = mContext;
        // When the label is enabled, the visit count decides what shows. Example: count 4 hides
        // the label and shows the tip text, while count 2 shows the label and hides the tip.
        boolean showImportLabel = !GreenButtonChecker.isEnabled(channelContext) && GSUtil.isImportLabelEnabled(mContext);
        if (showImportLabel) {
            View layoutImportLabel = findViewById(R.id.layout_import_label);
            View llLabel = findViewById(R.id.fl_label_arrow);
            labelLineView = findViewById(R.id.view_line_label);
            labelDescView = findViewById(R.id.tv_label_desc_content);
            labelArrowView = (ImageView) findViewById(R.id.iv_import_label_arrow);
            labelArrowView.setSelected(true);
            llLabel.setTag(Integer.valueOf(7));
            llLabel.setOnClickListener(this);
            layoutImportLabel.setVisibility(kxqpEnterImportLocalCount > 3 ? View.GONE : View.VISIBLE);
            importTipText.setVisibility(kxqpEnterImportLocalCount > 3 ? View.VISIBLE : View.GONE);
        }else {
            View layoutImportLabel = findViewById(R.id.layout_import_label);
            layoutImportLabel.setVisibility(View.GONE);
            importTipText.setVisibility(View.VISIBLE);
        }

        if (ThemeColors.isNewStoreStyle(mContext)) {
            viewFinder.findViewByName("fl_top", rootView).setBackgroundColor(ThemeColors.themeColor);
            ThemeColors.applyButtonStyle(addAllView, ResourceUtil2.getDrawable(mContext, "bg_custom_dialog_button2_new_store"));

            TextView tvMore = (TextView) viewFinder.findViewByName("tv_more", rootView);
            tvMore.setTextColor(ThemeColors.themeColor);
        }
    }

    @Override
    public void singleClick(View v) {
        // Every clickable view here carries an integer tag that selects the switch case below.
        int id = Integer.valueOf(v.getTag().toString());
        int viewId = id;
        switch (viewId) {

            // Toggles the label's expanded state. When selected, it shows the downward arrow, the
            // description and the divider line. When not selected, all three collapse.
            case 7: // 标签箭头
                labelArrowView.setSelected(!labelArrowView.isSelected());
                labelArrowView.setImageResource(labelArrowView.isSelected() ? R.drawable.ic_import_arrow_bottom : R.drawable.ic_import_label_arrow_right);
                labelDescView.setVisibility(labelArrowView.isSelected() ? View.VISIBLE : View.GONE);
                labelLineView.setVisibility(!labelArrowView.isSelected() ? View.GONE : View.VISIBLE);
                break;
            case 1: // 返回
                //点击返回回到导航页面,上传状态为58
                if (fromSource == 1) {
                    StatisticsGS.getInstance().uploadUserAction(mContext, 58);
                }

                finish();
                break;

            // Posts the load-more poll right away, instead of handling it here, so the handler's
            // single-message rule applies.
            case 2: // 加载更多游戏
                uiHandler.sendEmptyMessageDelayed(MSG_ADDMORE_GAME, 0);
                break;
            // Shows the loading dialog first, then asks the presenter to rescan one second later.
            case 4: // 刷新
                showProgress2(AddGamePresenter.TYPE_LOADING);
                uiHandler.sendEmptyMessageDelayed(MSG_STARTSCAN, 1000);
                break;
            // Import tap. It collects the checked packages and reports the click. On first use
            // outside compliance mode it shows a notice: confirm continues, cancel stops. Ticking
            // the box saves false, so the notice is not shown again.
            case 3: // 全部导入
                StatisticsManager2.getInstance().trackEvent(mContext, 95000, "导入列表点击导入");
                importInProgress = true;
                selectedPkgs = ((AddGamePresenter) mPresenter).collectSelected(gameAdapter);
                showImportClickStatistics();

                final SharedPrefsHelper spHelper = SharedPrefsHelper.getHelper(mContext, "sp_total_info");
                boolean isNaInfirstGuideFlag = spHelper
                        .getBoolean("sp_key_native_import_not_save_data_notice", true);
                if (isNaInfirstGuideFlag && !GSUtil.isComplianceMode(mContext)) {
                    String message = ResourceUtil2.getString(mContext, "native_import_not_save_notice");
                    Dialog dialogFirstGuide = DialogHelper.showConfirmDialog(mContext, message, true,
                            ResourceUtil2.getString(mContext, "exit_dialog_no"),
                            ResourceUtil2.getString(mContext, "exit_dialog_yes"),
                            new DialogHelper.DialogButtonListener() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();
                                    checkLoginThenImport();
                                }
                            }, true, new DialogHelper.DialogCheckListener() {
                                @Override
                                public void onCheckChanged(boolean isCheck) {
                                    spHelper.putBoolean("sp_key_native_import_not_save_data_notice",
                                            !isCheck);
                                }
                            });
                    if (dialogFirstGuide != null) {
                        dialogFirstGuide.show();
                    }
                } else {
                    checkLoginThenImport();
                }
                break;
            case 5: // 问题说明
                PopupHelper pp = PopupHelper.getInstance();
                pp.show(v, getApplicationContext());
                pp.showAsDropDown(getApplicationContext(), Gravity.START);
                break;
            // The picker's answer comes back through onActivityResult and is routed by result
            // code. Request code 0 is not checked there.
            case 6: // 打开文件夹
                Intent intent = new Intent(this, ImportFromSDCardActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition();
                break;
        }

    }

    /**
     * Reports the number of selected packages. Nothing is sent when no selection was collected.
     */
    private void showImportClickStatistics() {
        if (selectedPkgs != null) {
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.current_page = mPageDes.firstPage;
            biEventClick.button_function = "导入应用";
            biEventClick.button_name = "导入";
            biEventClick.import_count = selectedPkgs.size() + "";
            biEventClick.page_type = "主页";
            BiUploadHelper.getInstance().reportClick(biEventClick);
        }
    }

    /**
     * Does nothing when the selection is empty. When the inner-login option is on and
     * GameDependencyChecker finds a dependency, the dialog is shown while the stored count is 0,
     * and it runs the import itself. Otherwise the import starts at once. The count is not written
     * anywhere in this activity.
     */
    private void checkLoginThenImport() {
        if (selectedPkgs.size() > 0) {
            Runnable importApp = new Runnable() {
                @Override
                public void run() {
                    startImport();
                }
            };
            if (GSUtil.isInnerLoginDialogEnabled(mContext) && GameDependencyChecker.hasDependency(selectedPkgs)) {
                SharedPrefsHelper spHelper = SharedPrefsHelper.getHelper(mContext, "global_config");
                int showCount = spHelper.getInt("show_key_game_inner_login_waycom.tencent.ig", 0);
                if (showCount == 0) {
                    InnerLoginWayDialog loginWayDialog = new InnerLoginWayDialog(mContext, "com.tencent.ig", importApp);
                    loginWayDialog.show();
                } else {
                    importApp.run();
                }
            } else {
                importApp.run();
            }
        }
    }

    /**
     * Anchor for the first-run guide popup shown from initView2. It stays null when the layout has
     * no open_folder view.
     */
    View openFolderView;
    private ImageView labelArrowView;
    private View labelLineView;
    private View labelDescView;

    private void startImport() {

        // The privilege step can stop the import before anything is sent.
        if (!new UnlimitedCountPrivilege(mContext, selectedPkgs.size()).runStep()) {
            return;
        }

        // Joins packages with commas for the statistics upload only. Example: [a, b] becomes "a,b"
        // here, while the service receives "a;b".
        StringBuilder pkgs = new StringBuilder();
        for (int i = 0; i < selectedPkgs.size(); i++) {
            String pkg = selectedPkgs.get(i);
            if (i > 0) {
                pkgs.append(",");
            }
            pkgs.append(pkg);
        }
        StatisticsGS.getInstance().uploadUserAction(mContext, 14, pkgs.toString());
        showProgress2(AddGamePresenter.TYPE_ADDING);
        startInputGames();
    }

    private void startInputGames() {
        // Runs on first import and again from the service check, so each call rebuilds the package
        // list and resets every selected package to pending.
        boolean refreshing = ((AddGamePresenter) mPresenter).isRefreshing();
        LogUtil.i(TAG, "startInputGames ----- refreshing: " + refreshing);
        {
            //当需要刷新列表的时候清除游戏
            if (refreshing) {
                ((AddGamePresenter) mPresenter).clearCache();
            }
        }

        String separator = ";";
        pkgListBuilder = new StringBuilder();
        for (int i = 0; i < selectedPkgs.size(); i++) {
            String pkg = selectedPkgs.get(i);
            pkgImportStatus.put(pkg, false);
            // Only the last package goes without a separator. Example: [a, b, c] gives "a;b;c".
            if (i == selectedPkgs.size() - 1) {
                pkgListBuilder.append(pkg);
            }else {
                pkgListBuilder.append(pkg).append(separator);
            }

        }

        // Sends the list to the service, then arms the 20-second check that re-sends it if the
        // service is not running.
        if (pkgListBuilder.length() > 0
                && selectedPkgs.size() > 0) {
            startImportGames(mContext, pkgListBuilder.toString(),
                    copyApkCheckBox != null && copyApkCheckBox.isChecked(), 1, searchKeyword);
            uiHandler.removeMessages(MSG_WAIT_RESET_SERVICE);
            Message msg = uiHandler.obtainMessage(MSG_WAIT_RESET_SERVICE);
            uiHandler.sendMessageDelayed(msg, 20 * 1000);
        }
    }

    /**
     * Builds an explicit intent for the import service and carries everything in one ImportParams
     * extra: packages, the copy-APK flag, position i, the search keyword as extra info, and the
     * start-app flag. Any exception from startService is logged and dropped, so callers get no
     * failure signal. In that case only the service check in uiHandler retries.
     */
    public static void startImportGames(Context context, String pkgs, boolean copyapk, int i, String searchBy) {
        Log.d(TAG, String.format("AddGamesActivity/startImportGames:thread(%s) pkgs(%s)", Thread.currentThread().getName(), pkgs));
        try {
            Intent intentSrv = new Intent("com.galtenor.kxqp.action.addApps");
            ComponentName componentName = new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService");
            intentSrv.setComponent(componentName);

            ImportParams params = new ImportParams();
            params.setPkgs(pkgs);
            params.setCopyApk(copyapk);
            params.setPosition(i);
            params.setExtraInfo(searchBy);
            params.setStartApp(true);

            intentSrv.putExtra("importParams", params);
            context.startService(intentSrv);
        } catch (Exception e) {
            LogUtil.e(TAG, "startImportGames/ex:" + e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // View type 1 is a local entry to toggle, type 2 a search result that opens its detail
        // page. Other types are ignored.
        AddGameBean bean = gameAdapter.getItemAt(position);
        if (bean.getViewType() == 1) {
            CheckBox checkBox = (CheckBox) view.findViewById(ResourceUtil2.getId(mContext, "check_box"));
            boolean isChecked = checkBox.isChecked();
            // The checkbox and the adapter's checked state are changed together, so the button
            // text built from the adapter shows the new count.
            checkBox.setChecked(!isChecked);
            gameAdapter.setItemChecked(position, !isChecked);
            if (addAllView instanceof TextView) {
                ((TextView) addAllView).setText(((AddGamePresenter) mPresenter).buildTipText(mContext, gameAdapter));
            }

            if (GSUtil.isNativeAppImport(mContext) && connectionMonitor.isCompliant()) {
                showNativeAppTip(view);
            }
            return;
        }
        if (bean.getViewType() == 2) {
            GaltenorAppInfo appInfo = bean.getSearchBean().getAppInfo(mContext);
            openAppDetail(appInfo);
        }
    }

    public AddGamePresenter createPresenter() {
        return new AddGamePresenter(this);
    }

    @Override
    public void showProgress2(int type) {
        // Reuses one LoadingDialog and only swaps its message: TYPE_LOADING shows loading text,
        // any other type shows adding text. Nothing is shown once the activity is finishing.
        LogUtil.i(TAG, "AddGamesActivity/showProgress() called with: thread = 【" + Thread.currentThread() + "】, type = 【" + type + "】");
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        String msg = ResourceUtil2.getString(mContext, type == AddGamePresenter.TYPE_LOADING ? "loading_game" : "adding_now");
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initAfterPresenter() {
        // Runs once per load while scanningGameNow is set. When the app list can be read directly,
        // the presenter loads it. Otherwise the list comes from the scan directory through
        // loadAppList.
        LogUtil.i(TAG, "initAfterPresenter: ----scanningGameNow: " + scanningGameNow);
        if (scanningGameNow) {
            return;
        }
        scanningGameNow = true;
        boolean canReadAppList = ScanStateUtil.canReadAppList(mContext, Boolean.valueOf(false), null);
        LogUtil.i(TAG, "initAfterPresenter: ----canReadAppList: " + canReadAppList);
        if (canReadAppList) {
            ((AddGamePresenter) mPresenter).loadData();
        } else {
            loadAppList();
        }
    }

    /**
     * Waits for scan output. The timeout triggers once the accumulated wait exceeds 30000: it is
     * checked at 0, 1000 … 30000, so the 32nd call (31000) gives up after 31 one-second retries.
     * If the directory exists, the first scan record's entry 3 starts the scan. With no directory
     * and no saved scan state, it falls back to whenRefused.
     */
    private void loadAppList() {
        if (scanStartTime > scanTimeoutMs) {
            //超时
            if (!TextUtils.isEmpty(ScanStateUtil.getScanState(this))) {
                ScanStateUtil.clearScanState(this);
            }
            whenRefused();
            return;
        }
        String basePath = ScanPathUtil.getBasePath(this) + ScanStateUtil.getDirName(this, "_applist");
        File file = new File(basePath);
        if (file.exists() && file.isDirectory()) {
            String path = ScanRecordUtil.getRecordPath(this);
            ArrayList<ScanRecord> scanRecords = ScanRecord.parse(path);
            if (scanRecords != null && !scanRecords.isEmpty()) {
                ScanRecord scanRecord = scanRecords.get(0);
                ScanEntry scanEntry = scanRecord.getEntry(3);
                if (scanEntry != null) {
                    ScanPathUtil.startScan(path, basePath, scanEntry.getRootPath(),
                            scanEntry.getTargetPath(), this, 0, false, scanEntry.getLabel(this),
                            scanEntry.getFlag());
                }
            }
        } else {
            LogUtil.e(TAG, file.getAbsolutePath() + "----- is not exists -------");
            if (TextUtils.isEmpty(ScanStateUtil.getScanState(this))) {
                whenRefused();
            } else {
                showProgress2(AddGamePresenter.TYPE_LOADING);
                uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_APP_LIST, 1000);
                scanStartTime += 1000;
            }
        }
    }

    @Override
    public void whenRefused() {
        LogUtil.i(TAG, "whenRefused: ----------------");
        ((AddGamePresenter) mPresenter).markRefused(true);
        uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessageDelayed(3, 0);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void doOnResume() {
        // The stored guide flag starts the load once and is then cleared, so later resumes do not
        // rescan.
        boolean isEnterGuide = ((AddGamePresenter) mPresenter).isEnterGuide();
        LogUtil.i(TAG, "doOnResume: ----------enterGuide: " + isEnterGuide);
        if (isEnterGuide) {
            initAfterPresenter();
            ((AddGamePresenter) mPresenter).saveEnterGuide(false);
        }
    }

    public void setScanningGameNow(boolean scanningGameNow) {
        this.scanningGameNow = scanningGameNow;
    }

    /**
     * May be called from any thread, so all work is posted to the UI thread.
     */
    @Override
    public void initView2(List<AddGameBean> beanList) {
        LogUtil.i(TAG, "AddGamesActivity/initView() called with: thread = 【" + Thread.currentThread() + "】, list = 【" + beanList + "】");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (searchView != null) {
                    searchView.setOnSearchContentChangeListener(AddGamesActivity.this);
                }

                // During an import, the loading dialog stays up until addListDone. Without an
                // import, dismissing it also offers the first-run guide popup anchored on the
                // open-folder view.
                if (importInProgress) {
                    if (addListDone && loadingDialog != null
                            && loadingDialog.showing) {
                        loadingDialog.dismiss();
                        importInProgress = false;
                    }
                } else {
                    if (loadingDialog != null && loadingDialog.showing) {
                        loadingDialog.dismiss();
                        prepareGuideImportApkStar(openFolderView);
                    }
                }
                // A null list returns here, after the dialog handling and before scanningGameNow
                // is reset.
                if (beanList == null) {
                    return;
                }

                final AppFilter filter = AppFilter.getInstance();
                // Removes filtered and blocked packages in place, so the caller's list is changed
                // as well.
                for (final Iterator<AddGameBean> iterator = beanList.iterator(); iterator.hasNext(); ) {
                    final AddGameBean bean = iterator.next();
                    if (filter.isFiltered(bean.packageName) || filter.isBlocked(bean.packageName)) {
                        iterator.remove();
                    }
                }
                for (final Iterator<AddGameBean> iterator = beanList.iterator(); iterator.hasNext(); ) {
                    final AddGameBean bean = iterator.next();
                    LogUtil.i(TAG, "run ----bean: " + bean);

                }

                // Pre-checks at most the first five entries. Example: a list of 3 checks all 3.
                if (GSUtil.isAutoCheckTopGames(mContext)) {
                    for (int i = 0; i < beanList.size() && i < 5; i++) {
                        beanList.get(i).checked = true;
                    }
                }

                if (totalGameCount == 0) {
                    totalGameCount = beanList.size();
                }
                // The adapter normally already exists from initId, so setData is the usual path.
                // The full setup is repeated only if it is missing.
                if (gameAdapter == null) {
                    addMoreView.setVisibility(View.VISIBLE);
                    gameAdapter = new AddGamesAdapter(mContext, beanList);
                    gameAdapter.setPresenter((AddGamePresenter) mPresenter);
                    gameAdapter.setThirdLinkCallback(thirdLinkListener);
                    gameAdapter.setSearchClickListener(searchClickListener);
                    gameAdapter.setPageDes(mPageDes);
                    gameAdapter.setCompositeDisposable(mCompositeDisposable);
                    gameAdapter.setStateProvider(adapterStateProvider);
                    gameAdapter.setExposure(exposure);
                    gameAdapter.setViewTracker(mViewTrackerRxBus);
                    gameListView.setAdapter(gameAdapter);
                    gameListView.setOnItemClickListener(AddGamesActivity.this);
                } else {
                    gameAdapter.setData(beanList);
                }
                addMoreView.setVisibility(View.GONE);
                scanningGameNow = false;
            }
        });
    }

    /**
     * Opens the global search with the current keyword. It does nothing until a debounced search
     * has set searchKeyword.
     */
    private AddGamesAdapter.AdapterItemClickListener searchClickListener = new AddGamesAdapter.AdapterItemClickListener() {
        @Override
        public void onClick() {
            if (!TextUtils.isEmpty(searchKeyword)) {
                StatisticsManager2.getInstance().trackEvent(mContext, 123000, "导入页面搜索去服务端搜索");
                StatisticsManager2.getInstance().trackEvent(mContext, 63000, "点击全局搜索", 4);
                BiUploadHelper.getInstance().reportSearchBar(mPageDes.firstPage, "搜索栏",
                        null, null);
                SearchActivityWithDiscover.start(mContext, searchKeyword, 1);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops delayed polls and checks from running against a
        // destroyed activity. Both receivers and the connection listener are removed here,
        // matching their registration.
        uiHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(importResultReceiver);
        ((AddGamePresenter) mPresenter).clearCache();
        ((AddGamePresenter) mPresenter).release();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(dangerAppReceiver);
        connectionMonitor.removeConnectionListener(connectionListener);
    }

    private RankingRecyclerAdapter.ThirdLinkCallback thirdLinkListener = new RankingRecyclerAdapter.ThirdLinkCallback() {
        @Override
        public void onLinksLoaded(List<ThirdLink> links) {
            // The dismiss listener clears thirdLinkDialog, so thirdLinkClickListener only
            // dismisses a dialog that is still open.
            thirdLinkDialog = new ThirdLinkDialog(mContext, links, thirdLinkClickListener);
            thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    thirdLinkDialog = null;
                }
            });
            thirdLinkDialog.show();
        }
    };

    /**
     * The session is cleared and the link dialog closed before the jump. When the time check fails
     * and the ignore flag is off, the jump goes through TimeErrorInterceptor instead of running
     * directly. The statistics position is one-based (position + 1).
     */
    private ItemClickListener thirdLinkClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, final Object data, final int position) {
            LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if (data != null) {
                LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }

            SharedPrefsHelper appSp = SharedPrefsHelper.getHelper(mContext, "sp_config");
            boolean antiAddictionSystemSwitch = appSp.getBoolean("sp_key_anti_addiction_system_switch", false);
            UserInfoHelper.getInstance().clearSession(mContext);

            if (thirdLinkDialog != null) {
                thirdLinkDialog.dismiss();
            }

            Runnable jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    // Click tracking needs a package name and the jump needs a URL. Each is
                    // skipped on its own when its value is empty.
                    if (data != null && data instanceof ThirdLink) {
                        ThirdLink thirdLink = (ThirdLink) data;
                        LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLink);
                        if (!TextUtils.isEmpty(thirdLink.pkgName)) {
                            StatisticsManager2.getInstance().trackAppClick(mContext, thirdLink.pkgName, thirdLink.sourceFromMarket, null,
                                    position + 1, 7);
                        }

                        if (!StringUtils.isEmpty(thirdLink.url)) {
                            ThirdLinkJumper.openLink(thirdLink, mContext, TAG);
                        }
                    }
                }
            };

            if (ChannelUtil.isTimeCorrect(mContext) || SharedPrefsHelper.getHelper(mContext, "global_config")
                    .getBoolean("sp_disable_time_error_not_notice", false)) {
                jumpRunnable.run();
            } else {
                TimeErrorInterceptor timeErrorInterceptor = new TimeErrorInterceptor(mContext, jumpRunnable);
                timeErrorInterceptor.run();
            }
        }
    };

    /**
     * Runs on a worker thread. If any package depends on the services that dependsOnGms checks, it
     * polls GSUtil.checkGmsReady at most ten times, one second apart (about ten seconds at most),
     * stopping on the first false result. It then goes back to the main thread to collect
     * illegal-selling packages and finish. Package statuses are not updated on this path.
     */
    private void waitForGmsThenFinish(final String pkgs) {
        TaskExecutor.runAsync(new Runnable() {
            @Override
            public void run() {

                if (dependsOnGms(pkgs)) {
                    LogUtil.i(TAG, "depend on GMS");
                    for (int i = 0; i < 10; i++) {
                        if (!GSUtil.checkGmsReady(AddGamesActivity.this, true)) {
                            LogUtil.i(TAG, " GMS ready " + i);
                            break;
                        }

                        SystemClock.sleep(1000);
                        LogUtil.i(TAG, "sleep: " + i);
                    }
                } else {
                    LogUtil.i(TAG, "not depend on GMS");
                }

                TaskExecutor.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        collectIllegalSellingPkgs(pkgs);
                        finishWithResult();
                    }
                });
            }
        });
    }

    private boolean dependsOnGms(String pkgs) {
        // Returns true on the first package whose app info is found and flagged. Packages with no
        // app info are skipped.
        final String[] split = pkgs.split(";");
        for (String pkg : split) {
            GaltenorAppInfo appInfo = InitialData.getInstance(this).findAppInfo(-1, 0, pkg);
            if (appInfo == null) {
                continue;
            }
            if (GameAttributesHelper.hasDependGms(this, appInfo)) {
                Log.d(TAG, String.format("%s hasDependGMS: ", appInfo.appPackageName));
                return true;
            }
        }
        return false;
    }

    public void setEnterGuide(boolean enterGuide) {
        ((AddGamePresenter) mPresenter).saveEnterGuide(enterGuide);
        LogUtil.d(TAG, "enterGuide: " + enterGuide);
    }

    /**
     * Filled from the local danger-app broadcast and returned as dangerAppList. A missing pkgName
     * extra is still added as null.
     */
    private ArrayList<String> dangerPkgs = new ArrayList<>();
    /**
     * Ensures the XAPK cleanup dialog is shown at most once per activity.
     */
    private boolean deleteDialogShown = false;
    /**
     * 接收危险应用广播
     */
    private BroadcastReceiver dangerAppReceiver = new BroadcastReceiver() {
        // Only the danger-app action is handled. Any other action, or a null action, is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("导入", "接收广播");
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case ".action.imported.danger.app.dialog": {
                    String pkg = intent.getStringExtra("pkgName");
                    dangerPkgs.add(pkg);
                    break;
                }
            }
        }
    };
    /**
     * Handles four service broadcasts: list done, type check finished, storage install failure,
     * and package added.
     */
    private BroadcastReceiver importResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "onReceive ------action：" + action);
            String pkgName = context.getPackageName();
            if (TextUtils.equals(action, pkgName + ".action.addList.done")) {
                // List done: the import state flags are updated, the cache service is told to drop
                // stale native-app info for the package, and the finish poll is restarted 500 ms
                // later with the package attached.
                addListDone = true;
                importInProgress = false;
                String importedPackageName = intent.getStringExtra("pkg");
                //当导入之后刷新列表的时候，通知CustomIntentService去更新缓存应用信息
                Intent widgetIntent = new Intent();
                ComponentName componentName = new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService");
                widgetIntent.setComponent(componentName);
                widgetIntent.setAction(context.getPackageName() + ".delete.cache.native.app.info");
                widgetIntent.putExtra("pkg", importedPackageName);
                context.startService(widgetIntent);

                uiHandler.removeMessages(MSG_FINISH_ACTIVITY);
                Message msg = uiHandler.obtainMessage(MSG_FINISH_ACTIVITY);
                msg.obj = importedPackageName;
                uiHandler.sendMessageDelayed(msg, 500);

            } else if (TextUtils.equals(action, pkgName + ".action.check.type.finished")) {
                // Either waits for the service dependency before finishing, or marks every listed
                // package done and lets the finish poll or showAppTypeTips end the page.
                final String pkgs = intent.getStringExtra("pkgs");
                if (GSUtil.needWaitGmsOnImport(mContext)) {
                    //需要检验是否依赖GMS
                    waitForGmsThenFinish(pkgs);
                } else {
                    collectIllegalSellingPkgs(pkgs);
                    showAppTypeTips(pkgs);
                }
            } else if (TextUtils.equals(action, pkgName + "action.install.apk.from.sd.fail")) {
                LogUtil.d(TAG, "import apk from sd fail: action:action.install.apk.from.sd.fail");
                // A failed storage install marks the package as done so it does not block the
                // finish poll. The loading dialog closes once nothing is pending. The error toast
                // shows even when no package was given.
                String pkg = intent.getStringExtra("pkg");
                if (!StringUtils.isEmpty(pkg)) {
                    LogUtil.d(TAG, "import apk from sd fail: pkg:" + pkg);
                    pkgImportStatus.put(pkg, true);
                    Set<Map.Entry<String, Boolean>> entries = pkgImportStatus.entrySet();
                    // This local importFinished shadows the field of the same name. The field is
                    // not changed here.
                    boolean importFinished = true;
                    for (Map.Entry<String, Boolean> entry : entries) {
                        Boolean importStatus = entry.getValue();
                        if (importStatus == null || importStatus) {
                            continue;
                        }
                        importFinished = false;
                        break;
                    }
                    if (importFinished) {
                        dismissLoadingDialog();
                    }
                }
                ToastUtil.showToast(mContext, mContext.getString(R.string.parse_apk_error));
            } else if ("gspace.intent.action.PACKAGE_ADDED".equals(action)) {
                // Records successful XAPK installs for the cleanup dialog.
                handleInstallResult(intent);
            }
        }
    };

    /**
     * Keeps only type 2 items (XAPK) and reports them with code 81000. installedXapkItems is
     * created only when there is at least one, so the finish poll can tell whether a cleanup
     * dialog is needed.
     */
    private void storeXapkList(ArrayList<ApkItem> apkItems) {
        LogUtil.d(TAG, String.format("AddGamesActivity/storeXapkList:thread(%s) apkItems(%s)", Thread.currentThread().getName(), apkItems));
        xapkItems = new ArrayList<>();
        for (ApkItem apkItem : apkItems) {
            if (apkItem.type == 2) {
                xapkItems.add(apkItem);
            }
        }
        reportApkImport(xapkItems, 81000);
        if (xapkItems.size() > 0) {
            installedXapkItems = new ArrayList<>();
        }
    }

    private void reportApkImport(List<ApkItem> itemList, int type) {
        // Builds {"pkg":[names…]} and sends it at once. The code is 81000 when files are picked
        // and 82000 after they are installed.
        JSONArray apkItemArray = new JSONArray();
        for (ApkItem apkItem : itemList) {
            apkItemArray.put(apkItem.packageName);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("pkg", apkItemArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StatisticsBuilder.getInstance().builder()
                .setDescription("从导入界面安装xapk文件")
                .setPriKey1(type)
                .setStringKey1(object.toString())
                .buildImmediate(mContext);
    }

    /**
     * All picked XAPK items. installedXapkItems holds the subset reported as installed.
     */
    private List<ApkItem> xapkItems;
    private List<ApkItem> installedXapkItems;
    private ComplianceManager.ConnectionListener connectionListener = new ComplianceManager.ConnectionListener() {

        // Rewrites the tip text whenever the compliance connection changes.
        @Override
        public void onConnectionChanged() {
            refreshNoticeText();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but showDescDialog's saved flag limits it to one showing.
        showDescDialog();
    }

    /**
     * Show desc dialog if need
     */
    private void showDescDialog() {
        // The flag is written when the dialog shows, not when it is confirmed, so closing it any
        // way still counts as seen.
        if (!GreenButtonChecker.isEnabled(mContext)
                && GSUtil.isAddGamesDescEnabled(mContext)
                && !SharedPrefsHelper.getHelper(mContext, "global_config")
                .getBoolean("sp_key_add_games_desc_dialog_show", false)) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_games_desc, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_game_service);
            textView.setText("1.谷歌服务支持");
            CommonDialog2 dialog = new CommonDialog2.CommonDialogBuilder(mContext)
                    .setTitle(ResourceUtil2.getString(mContext, "title"))
                    .setPositiveText(ResourceUtil2.getString(mContext, "confirm"))
                    .setContentView(view)
                    .setPositiveListener(new CommonDialog2.CommonDialogListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).build();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    SharedPrefsHelper.getHelper(mContext, "global_config")
                            .putBoolean("sp_key_add_games_desc_dialog_show", true);
                }
            });
            dialog.show();
        }
    }

    private void initConnectionMonitor() {
        // Registers the listener that onDestroy removes.
        connectionMonitor = ComplianceManager.getInstance(mContext);
        connectionMonitor.addConnectionListener(connectionListener);
        refreshNoticeText();
    }

    private void refreshNoticeText() {
        // Returns early before initId has found the tip view.
        if (importTipText == null || mContext == null) {
            return;
        }
        importTipText.setText(connectionMonitor.shouldShowPrivacyNotice()
                ? ResourceUtil2.getString(mContext,"priv_attention") + ":" + ResourceUtil2.getString(mContext,"compliance_import_notice_text")
                : ResourceUtil2.getString(mContext,"add_notice_4"));
    }

    /**
     * 搜索内容变化
     */
    @Override
    public void onSearchContentChanged(String newText) {
        // Filters the local list at once but debounces the online search. Each change cancels the
        // pending search and schedules a new one in one second. Example: typing "a" then "ab"
        // quickly searches only "ab".
        if(addMoreView != null && addMoreView.getVisibility() != View.GONE){
            addMoreView.setVisibility(View.GONE);
        }
        if (gameAdapter != null) {
            gameAdapter.filter(newText);
        }
        Message message = Message.obtain();
        message.what = MSG_KEYWORD_CHANGED;
        message.obj = newText;
        uiHandler.removeMessages(MSG_KEYWORD_CHANGED);
        uiHandler.sendMessageDelayed(message, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "Fuck onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        //扫描选择的apk
        if (resultCode == apkRequestCode && data != null) {
            ApkItem apkItem = (ApkItem) data.getParcelableExtra("key_apk");
            List<ApkItem> items = new ArrayList<>();
            items.add(apkItem);
            handleImportApk(items, 4);
        } else if (resultCode == 10013 && data != null) {//扫描完成返回
            try {
                ArrayList<ApkItem> apkItems = data.getParcelableArrayListExtra("apks");
                if (apkItems != null && apkItems.size() > 0) {
                    storeXapkList(apkItems);
                    handleImportApk(apkItems, 5);
                } else {
                    LogUtil.d(TAG,String.format("onActivityResult:thread(%s) apkItem is null", Thread.currentThread().getName()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG,String.format("onActivityResult:thread(%s) exception(%s) startImportFromSD fail", Thread.currentThread().getName(), e.toString()));
            }
        }
    }

    /**
     * Copying and installing run on a worker thread. Failed items are removed from
     * pkgImportStatus. If none started, the dialog closes and the activity finishes on the main
     * thread. Otherwise the service broadcasts drive completion.
     */
    private void handleImportApk(final List<ApkItem> items, final int resourceFrom) {
        LogUtil.d(TAG, String.format("handleImprotApk:thread(%s)  enter", Thread.currentThread().getName()));
        showProgress2(AddGamePresenter.TYPE_ADDING);
        TaskExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                int importCount = 0;
                for (ApkItem apkItem : items) {
                    // Type 2 (XAPK) always uses position 10 and keeps its own import, extract and
                    // flag values. Types 1 and 3 use the caller's source code and the file path
                    // for all three paths.
                    if (apkItem.type == 2) {
                        ImportApkInfo importApkInfo = new ImportApkInfo();
                        importApkInfo.packageName = apkItem.packageName;
                        importApkInfo.sourcePath = apkItem.filePath;
                        importApkInfo.importPath = apkItem.importPath;
                        importApkInfo.extractPath = apkItem.extractPath;
                        importApkInfo.versionCode = apkItem.versionCode;
                        importApkInfo.apkType = apkItem.type;
                        importApkInfo.xapkFlag = apkItem.xapkFlag;
                        boolean importResult = startImportFromSD(importApkInfo, 10);
                        if (!importResult) {
                            if (importApkInfo.packageName != null) {
                                pkgImportStatus.remove(importApkInfo.packageName);
                            }
                            continue;
                        }
                        importCount++;
                    } else if (apkItem.type == 1) {

                        ImportApkInfo importApkInfo = new ImportApkInfo();
                        importApkInfo.packageName = apkItem.packageName;
                        importApkInfo.sourcePath = apkItem.filePath;
                        importApkInfo.importPath = apkItem.filePath;
                        importApkInfo.extractPath = apkItem.filePath;
                        importApkInfo.versionCode = apkItem.versionCode;
                        importApkInfo.apkType = apkItem.type;
                        importApkInfo.xapkFlag = false;
                        boolean importResult = startImportFromSD(importApkInfo, resourceFrom);
                        if (!importResult) {
                            if (importApkInfo.packageName != null) {
                                pkgImportStatus.remove(importApkInfo.packageName);
                            }
                            continue;
                        }
                        importCount++;
                    } else if (apkItem.type == 3) {
                        ImportApkInfo importApkInfo = new ImportApkInfo();
                        importApkInfo.packageName = apkItem.packageName;
                        importApkInfo.sourcePath = apkItem.filePath;
                        importApkInfo.importPath = apkItem.filePath;
                        importApkInfo.extractPath = apkItem.filePath;
                        importApkInfo.versionCode = apkItem.versionCode;
                        importApkInfo.apkType = apkItem.type;
                        // Type 3 also carries the base split path, which startImportFromSD uses to
                        // rename the base file.
                        importApkInfo.baseApkPath = apkItem.baseApkPath;
                        importApkInfo.xapkFlag = false;
                        boolean importResult = startImportFromSD(importApkInfo, resourceFrom);
                        if (!importResult) {
                            if (importApkInfo.packageName != null) {
                                pkgImportStatus.remove(importApkInfo.packageName);
                            }
                            continue;
                        }
                        importCount++;
                    }
                }

                if (importCount == 0) {
                    TaskExecutor.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            finishWithResult();
                        }
                    });
                }
            }
        });

    }

    /**
     * Registers the package with AppFilter on a worker thread. Empty package names are skipped.
     */
    private void cacheAddGameBean(String pkg) {
        final List<AddGameBean> addGameBeans = new ArrayList<>();
        if (!StringUtils.isEmpty(pkg)) {
            addGameBeans.add(new AddGameBean(0, null, 0, pkg, null, null));
            TaskExecutor.runAsync(new Runnable() {
                @Override
                public void run() {
                    AppFilter.getInstance().addApps(mContext.getApplicationContext(), addGameBeans);
                }
            });
        }
    }

    /**
     * Returns true only when the install request was sent. That requires an existing import path,
     * a destination present after copying, and a versionCode above 0. Otherwise it logs and
     * returns false.
     */
    private boolean startImportFromSD(final ImportApkInfo sdImportApkInfoBean, int resourceFrom) {
        boolean result = false;
        LogUtil.d(TAG, String.format("startImportFromSD:thread(%s) sdImportApkInfoBean(%s) enter", Thread.currentThread().getName(), sdImportApkInfoBean.toString()));
        cacheAddGameBean(sdImportApkInfoBean.packageName);
        if (new File(sdImportApkInfoBean.importPath).exists()) {
            //拷贝
            String newPath = ApkPathResolver.resolve(mContext, sdImportApkInfoBean.packageName);
            //如果是目录的情况,则需要将目录下的所有文件转移到新的目录下
            if (new File(sdImportApkInfoBean.importPath).isDirectory()) {
                // For a folder import, files land in the parent folder of the resolved APK path
                // rather than at that path.
                newPath = new File(newPath).getParent();
                List<String> fileNames = FileUtil.listFiles(sdImportApkInfoBean.importPath);
                List<String> fileList = FileUtil.listFiles(sdImportApkInfoBean.importPath);
                ArrayList<String> sourcePathList = new ArrayList<>();
                FileUtil.collectFiles(fileList, sourcePathList, newPath);
                FileUtil.filterFiles(fileList, sourcePathList);

                // For type 3, the base split is renamed to base.apk inside the target folder. If
                // the rename succeeded but left the old file behind, that file is deleted.
                if (sdImportApkInfoBean.apkType == 3
                        && !new File(sdImportApkInfoBean.baseApkPath).getName().equals("base.apk")) {
                    //需要将文件名称改为base.apk
                    String originName = new File(sdImportApkInfoBean.baseApkPath).getName();
                    File originApkFile = new File(newPath + File.separator + originName);
                    boolean renamed = originApkFile.renameTo(new File(newPath + File.separator + "base.apk"));
                    if (renamed && originApkFile.exists()) {
                        originApkFile.delete();
                    }
                }
            } else {
                FileUtil.copyFile(sdImportApkInfoBean.importPath, newPath);
            }

            //若为xapk，删除解压文件
            if (sdImportApkInfoBean.apkType == 2) {
                File f = new File(sdImportApkInfoBean.extractPath);
                if (f.exists()) {
                    try {
                        FileUtils.e(f);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            if (new File(newPath).exists()) {
                if (sdImportApkInfoBean.versionCode > 0) {
                    result = startInstallFromSD(sdImportApkInfoBean, newPath, resourceFrom);
                } else {
                    LogUtil.d(TAG, String.format("startImportFromSD:thread(%s) sdImportApkInfoBean(%s) versioncode <= 0", Thread.currentThread().getName(), sdImportApkInfoBean.toString()));

                }
            } else {
                LogUtil.d(TAG, String.format("startImportFromSD:thread(%s) sdImportApkInfoBean(%s) newPathFile no exist", Thread.currentThread().getName(), sdImportApkInfoBean.toString()));

            }

        } else {
            LogUtil.d(TAG, String.format("startImportFromSD:thread(%s) sdImportApkInfoBean(%s) copyFile no exist", Thread.currentThread().getName(), sdImportApkInfoBean.toString()));
        }
        return result;
    }

    /**
     * Marks the package pending, then asks the service to install from the copied path with
     * install type 1. When AppRepository has no record of the package, the cache service is also
     * asked to check for OBB data. It returns true if no exception was thrown.
     */
    private boolean startInstallFromSD(final ImportApkInfo sdImportApkInfoBean, String newPath, int resourceFrom) {
        boolean result = false;
        LogUtil.d(TAG, String.format("startInstallActionFromSD:thread(%s) sdImportApkInfoBean(%s) enter import app success ", Thread.currentThread().getName(), sdImportApkInfoBean.toString()));
        try {
            pkgImportStatus.put(sdImportApkInfoBean.packageName, false);

            Intent intentSrv = new Intent("com.galtenor.kxqp.action.installDownApps");
            intentSrv.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));

            Bundle bundle = new Bundle();
            bundle.putString("pkg", sdImportApkInfoBean.packageName);
            bundle.putString("apkPath", newPath);
            bundle.putInt("installType", 1);
            bundle.putInt("sourceType", defaultSourceType);
            bundle.putInt("position", resourceFrom);
            intentSrv.putExtra("bundle", bundle);
            mContext.startService(intentSrv);

            if (AppRepository.getInstance(mContext).findByPkg(sdImportApkInfoBean.packageName) == null) {
                Intent intentObb = new Intent();
                intentObb.putExtra("version", sdImportApkInfoBean.versionCode);
                intentObb.putExtra("libName", sdImportApkInfoBean.packageName);
                intentObb.setAction(mContext.getPackageName() + ".download.check.check.obb");

                ComponentName componentName = new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService");
                intentObb.setComponent(componentName);
                mContext.startService(intentObb);
            }
            LogUtil.d(TAG, String.format("startInstallActionFromSD:thread(%s) sdImportApkInfoBean(%s) start import app success ", Thread.currentThread().getName(), sdImportApkInfoBean.toString()));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, String.format("startInstallActionFromSD:thread(%s) sdImportApkInfoBean(%s) start Exception(%s) ", Thread.currentThread().getName(), sdImportApkInfoBean.toString(), e.toString()));
        }
        return result;
    }

    public void prepareGuideImportApkStar(View view) {
        // With native-app import, the list tip shows only on a compliant connection. Otherwise the
        // folder tip shows on first visit when the import label is disabled.
        Boolean isGuideImportStar = SharedPrefsHelper.getHelper(mContext, "global_config")
                .getBoolean("key_first_guide_import_apk_add_view", false);
        if (GSUtil.isNativeAppImport(mContext)) {
            if (connectionMonitor.isCompliant()) { //弹出可以选择列表的
                showSelectListTip(view);
            }
        } else {
            if (!isGuideImportStar && !GSUtil.isImportLabelEnabled(mContext)) {
                showImportApkTip(view);
            }
        }
    }

    /**
     * 显示导入apk文件夹引导
     */
    private void showImportApkTip(View view) {
        // Shown at most once per activity and recorded as seen. Unlike the other two popups, this
        // one is not auto-hidden. Offset example: a 200 px anchor and 12 dp at density 2 give x =
        // -100 + 24 = -76.
        if (importApkTipPopup != null) {
            return;
        }
        importApkTipPopup = new PopupWindow(mContext);
        Button button = new Button(mContext);
        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dpToPx(mContext, 7);
        frameLayout.addView(button, layoutParams);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(R.string.import_native_apk_pop_notice);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        importApkTipPopup.setContentView(frameLayout);
        importApkTipPopup.setBackgroundDrawable(ResourceUtil2.getDrawable(mContext, "down_top"));
        importApkTipPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        importApkTipPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        importApkTipPopup.setOutsideTouchable(!GSUtil.isGuidePopupModal(mContext));
        int x = -view.getWidth() / 2 + DensityUtil.dpToPx(mContext, 12);
        importApkTipPopup.showAsDropDown(view, x, 0);
        SharedPrefsHelper.getHelper(mContext, "global_config")
                .putBoolean("key_first_guide_import_apk_add_view", true);
    }

    /**
     * 弹出提示可以选择导入应用列表的
     */
    private void showSelectListTip(View view) {
        // The saved flag and the existing popup both block a second showing. The popup closes
        // itself after five seconds.
        boolean isGuideList = SharedPrefsHelper.getHelper(mContext, "global_config")
                .getBoolean("key_first_guide_import_select_native_app_list_view", false);
        if (selectListTipPopup != null || isGuideList) {
            return;
        }
        selectListTipPopup = new PopupWindow(mContext);
        Button button = new Button(mContext);
        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dpToPx(mContext, 7);
        frameLayout.addView(button, layoutParams);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(R.string.first_guide_import_select_native_app_list_text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        selectListTipPopup.setContentView(frameLayout);
        selectListTipPopup.setBackgroundDrawable(ResourceUtil2.getDrawable(mContext, "down_top"));
        selectListTipPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        selectListTipPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        selectListTipPopup.setOutsideTouchable(!GSUtil.isGuidePopupModal(mContext));
        int x = -view.getWidth() / 2 + DensityUtil.dpToPx(mContext, 12);
        selectListTipPopup.showAsDropDown(view, x, 0);
        SharedPrefsHelper.getHelper(mContext, "global_config")
                .putBoolean("key_first_guide_import_select_native_app_list_view", true);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_SELECT_LIST_POPUP, 5000);
    }

    /**
     * 弹出提示导入原生应用的
     */
    private void showNativeAppTip(View view) {
        // Shown the first time an item is toggled in native-app import mode, and closed after five
        // seconds.
        boolean isGuideList = SharedPrefsHelper.getHelper(mContext, "global_config")
                .getBoolean("key_first_guide_import_native_app_view", false);
        if (nativeAppTipPopup != null || isGuideList) {
            return;
        }
        nativeAppTipPopup = new PopupWindow(mContext);
        Button button = new Button(mContext);
        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dpToPx(mContext, 7);
        frameLayout.addView(button, layoutParams);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(R.string.first_guide_import_native_app_text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nativeAppTipPopup.setContentView(frameLayout);
        nativeAppTipPopup.setBackgroundDrawable(ResourceUtil2.getDrawable(mContext, "down_top"));
        nativeAppTipPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeAppTipPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeAppTipPopup.setOutsideTouchable(!GSUtil.isGuidePopupModal(mContext));
        int x = -view.getWidth() / 2 + DensityUtil.dpToPx(mContext, 12);
        nativeAppTipPopup.showAsDropDown(view, x, 0);
        SharedPrefsHelper.getHelper(mContext, "global_config")
                .putBoolean("key_first_guide_import_native_app_view", true);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_NATIVE_APP_POPUP, 5000);
    }

    private void checkDeleteAndFinish() {
        LogUtil.d(TAG, String.format("AddGamesActivity/checkDeleteAndFinish:thread(%s)", Thread.currentThread().getName()));
        // Shows the cleanup dialog. The activity finishes only after it is confirmed.
        showDeleteConfirmDialog();
    }

    private void showDeleteConfirmDialog() {
        // Sums the sizes of the installed XAPK files for the message. commons-io rounds down to
        // whole units: 1,536,000 bytes shows as "1 MB". The dialog cannot be cancelled, so
        // confirming is the only way on to finishing.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(com.mibelor.xapk.R.layout.common_checkbox_textview, null, false);
        final SharedPreferences autoDeleteSp = mContext.getSharedPreferences("auto_delete", Context.MODE_PRIVATE);
        boolean autoDelete = autoDeleteSp.getBoolean("auto_delete", true);
        CheckBox checkBox = (CheckBox) view.findViewById(com.mibelor.xapk.R.id.checkbox);
        TextView tv = (TextView) view.findViewById(com.mibelor.xapk.R.id.tv_descripte);
        String size = null;
        if (installedXapkItems != null) {
            long length = 0;
            for (ApkItem apkItem : installedXapkItems) {
                if (!TextUtils.isEmpty(apkItem.filePath)) {
                    length += new File(apkItem.filePath).length();
                }
            }
            size = FileUtils.byteCountToDisplaySize(length);
        }

        tv.setText(String.format(ResourceUtil2.getString(mContext, "add_games_tips1"), size));
        checkBox.setChecked(autoDelete);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                // The checkbox writes the preference straight away. deleteXapkFiles reads it again
                // at confirm time.
                autoDeleteSp.edit().putBoolean("auto_delete", isChecked).apply();
            }
        });
        ContainerDialog dialog = new ContainerDialog.Builder()
                .setTitle(ResourceUtil2.getString(mContext, "add_games_success"))
                .setContentView(view)
                .setPositiveText(ResourceUtil2.getString(mContext, "task_complete"))
                .setCancelable(false)
                .setPositiveListener(new ContainerDialog.ClickListener() {
                    @Override
                    public void onClick(DialogFragment dialogFragment) {
                        deleteXapkFiles(autoDeleteSp);
                        dismissDialogAndMaybeFinish(null);
                    }
                })
                .build();

        dialog.show(getSupportFragmentManager(), "ContainerDialog");
    }

    private void deleteXapkFiles(SharedPreferences autoDeleteSp) {
        // Deletes the original XAPK files of installed items only when auto-delete is on, which is
        // the default.
        boolean autoDelete = autoDeleteSp.getBoolean("auto_delete", true);
        if (autoDelete && installedXapkItems != null) {
            for (ApkItem apkItem : installedXapkItems) {
                if (!TextUtils.isEmpty(apkItem.filePath)) {
                    new File(apkItem.filePath).delete();
                }
            }
        }
    }

    private void handleInstallResult(Intent intent) {
        // Works only when XAPK items were picked. installedXapkItems is created under the same
        // condition, so the add below has a list to write to.
        if (xapkItems == null || xapkItems.size() == 0) {
            return;
        }

        String packageName = intent.getStringExtra("key_package_name");
        int resultCode = intent.getIntExtra("result_code", 0);
        // Only result code 1 counts. Each matching package is added once per broadcast, stopping
        // at the first match.
        if (resultCode == 1) {
            for (ApkItem item : xapkItems) {
                if (packageName.equals(item.packageName)) {
                    LogUtil.d(TAG, String.format("AddGamesActivity/handleInstallResult:thread(%s) packageName(%s)", Thread.currentThread().getName(), packageName));
                    installedXapkItems.add(item);
                    return;
                }
            }
        }
    }


    @Override
    public void onSearchEvent(AddGameSearchEvent searchEvent) {
        if (searchEvent != null && !ListUtil.isEmpty(searchEvent.searchResults)
                && !TextUtils.isEmpty(searchEvent.keyword)
                && gameListView != null && gameAdapter != null) {
            // Results are applied only when their keyword matches the current searchKeyword, so
            // late answers for older keywords are dropped.
            if (TextUtils.equals(searchKeyword, searchEvent.keyword)) {
                gameAdapter.updateSearchResult(searchEvent.searchResults);
            }
        }

        // Search statistics are sent for any non-empty keyword, including when there are no
        // results.
        if (searchEvent != null && !TextUtils.isEmpty(searchEvent.keyword)) {
            List<AddGameBean> list = searchEvent.searchResults;
            reportSearchStatistics(list, searchEvent.keyword);
        }
    }

    private void reportSearchStatistics(List<AddGameBean> list, String key) {
        // The first flag is "是" for any non-null list, the second only for a non-empty one.
        // Example: an empty list reports "是" then "否".
        String emptyLocal = list == null ? "否" : "是";
        String emptyServer = list == null || list.size() == 0 ? "否" : "是";
        BiUploadHelper.getInstance().reportSearchResult(mPageDes.firstPage, key, "直接搜索", emptyLocal, emptyServer);
    }

    public void openAppDetail(GaltenorAppInfo appInfo) {
        // Opens the package's detail page with fixed ranking-list source labels.
        AppDetailActivity.start(mContext, appInfo.getAppPackageName(), "ranking", "ranking_list", 0);
    }

    @Override
    public void disExposure() {
        // Passes the base class's current exposure state to the adapter, so list items follow page
        // visibility.
        super.disExposure();
        if (gameAdapter != null) {
            gameAdapter.setExposure(exposure);
        }
    }

    @Override
    public void exposure() {
        super.exposure();
        if (gameAdapter != null) {
            gameAdapter.setExposure(exposure);
        }
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

}
