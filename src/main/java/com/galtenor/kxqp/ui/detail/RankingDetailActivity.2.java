package com.galtenor.kxqp.ui.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.mibelor.ggspace.main.AppResources;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.ImageCallback;
import com.galtenor.kxqp.bitmap.ui.helper.ImageLoader;
import com.galtenor.kxqp.gs.adapter.GiftPackAdapter;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.download.DownloadManager;
import com.galtenor.kxqp.gs.bi.BiReporter;
import com.galtenor.kxqp.gs.listener.ThirdLinkClickListener;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.helper.AppGoodsPayHelper;
import com.galtenor.kxqp.gs.task.TaskExecutor;
import com.galtenor.kxqp.gs.router.account.LoginRouter;
import com.galtenor.kxqp.gs.ui.home.AssistantPackageHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.AppUtil;
import com.galtenor.kxqp.gs.util.GmsChecker;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.ResUtil;
import com.galtenor.kxqp.gs.util.StringUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.AssistantStateChecker;
import com.galtenor.kxqp.util.master.MasterHelper;

import io.github.prototypez.service.account.request.LoginRequest;
import java.util.concurrent.CountDownLatch;

/**
 * 排行榜详情
 */
public class RankingDetailActivity extends DeepBaseActivity implements ShareDialog.ShareListener, DetailContract.DetailView {
    private TextView titleText;
    private TextView subtitleText;
    private String gamePackageName;
    View rootView;
    private int buttonStatus;
    private String buttonText;
    private GiftPackAdapter giftPackAdapter;
    private ExTextView expandText;
    /**
     * Set by appSelectListener when login is requested, and used by the .user_login_in handler.
     */
    GaltenorAppInfo appInfo;
    private MasterHelper masterDialog;
    private ImageView bannerView;
    /**
     * This is the object every receiver and observer updates. appInfoObserver replaces it on each
     * non-null delivery.
     */
    private GaltenorAppInfo appInfo2;
    private ImageView iconView;
    private TextView countText;
    private ShareDialog shareDialog;
    private RankingDetailInfo detailInfo = new RankingDetailInfo();
    private final boolean isCompact;
    private String entrySource;
    private int clickCount;
    private int categoryId;
    private boolean dialogShowing;
    private boolean autoRefresh;
    private DownloadTaskManager adapterHelper;
    private boolean hasThirdLink;
    private int recordId;
    private boolean downloadable;
    private BiEventAppButtonClick buttonClickEvent;
    private AppButtonDisplayResult buttonDisplayResult;
    private CountDownLatch loadLatch;
    private int pendingCount;
    private int retryLimit;
    private BroadcastReceiver downloadStateReceiver;
    private BroadcastReceiver downloadReceiver;
    private Observer<GaltenorAppInfo> appInfoObserver;
    private Observer<AppBuyBean> buyObserver;
    private ImageCallback appSelectListener;
    private View.OnClickListener downloadClickListener;
    private View.OnClickListener openClickListener;
    private ShareDialog.Callback dialogCallback;
    private ThirdLinkClickListener itemClickListener;
    private AppGoodsPayHelper.AppGoodsClickListener appGoodsListener;
    private final Object lock;
    private float bestDelayTime;
    private String bestPortServer;
    private boolean stateFlag;
    private boolean resultFlag;
    private int pendingIndex;

    /**
     * Imports one app on a TaskExecutor thread. It first sets repository state 8 and
     * VersionManager state 0→9, then imports without copying the APK, starts the app, and passes
     * position 12.
     */
    private class AppImportTask implements Runnable{
        private GaltenorAppInfo appInfo;
        private Context context;
        public AppImportTask(GaltenorAppInfo appInfo,Context context){
            this.appInfo = appInfo;
            this.context = context;
        }
        public void submit(){
            TaskExecutor.execute(this);
        }

        @Override
        public void run() {
            // The state updates come before importApps, so the new states are recorded before the
            // import starts.
            AppRepository.getInstance(context).updateState(appInfo.getAppPackageName(),8);
            VersionManager.getInstance().updateState(appInfo.getAppPackageName(), 0, 9);
            ImportParams importParams = new ImportParams();
            importParams.setPkgs(appInfo.getAppPackageName());
            importParams.setCopyApk(false);
            importParams.setStartApp(true);
            importParams.setPosition(12);
            AppImporter.getInstance(context).importApps(importParams);
        }
    }

    /**
     * Field defaults and all listeners and receivers are built here, so they exist before any
     * lifecycle callback uses them.
     */
    public RankingDetailActivity() {
        isCompact = false;
        entrySource = "other";
        clickCount = 0;
        categoryId = 0;
        dialogShowing = false;
        autoRefresh = true;
        adapterHelper = DownloadTaskManager.getInstance();
        hasThirdLink = false;
        recordId = 0;
        downloadable = false;
        buttonClickEvent = new BiEventAppButtonClick();
        buttonDisplayResult = new AppButtonDisplayResult();
        loadLatch = null;
        pendingCount = 101;
        retryLimit = 102;

        // Handles the progress and state broadcasts. Both action names carry the app's package
        // name as a prefix, and broadcasts with a null intent or action are ignored.
        downloadStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if (data == null) {
                    return;
                }
                String action = data.getAction();
                if (action == null) return;
                if ((context.getPackageName() + ".download.notify.progress").equals(action)) {
                    Bundle bundle = data.getBundleExtra("bundle");
                    // appInfo2 stays null until appInfoObserver has delivered, so progress
                    // broadcasts that arrive earlier are dropped.
                    if (appInfo2 == null || bundle == null) return;
                    bundle.getInt("index");
                    long size = bundle.getLong("size");
                    String pkg = bundle.getString("pkg");
                    long currnetPos = bundle.getLong("currnetPos");
                    bundle.getString("main");
                    bundle.getString("patch");
                    bundle.getInt("type");
                    Log.i("RankingDetailActivity", "s:"+size+"pkg:"+pkg);
                    // Empty package names and zero sizes are skipped before the division below.
                    if (size==0||StringUtil.isEmpty(pkg)){
                        return;
                    }
                    // The division is done in float, so large byte counts do not overflow.
                    // Example: currnetPos 512 and size 2048 give (512*100.0F)/2048 = 25. A size of
                    // 0 has already returned above.
                    int progress = (int) ((currnetPos*100.0F)/size);
                    // The update only runs when the package matches and the position has moved. A
                    // repeated broadcast with the same position does not redraw the page.
                    if (appInfo2.getAppPackageName().equals(pkg) && appInfo2.currnetPos != currnetPos) {
                        appInfo2.setDownloadProgress(progress);
                        appInfo2.setAppSize(size);
                        appInfo2.currnetPos = currnetPos;
                        LogUtil.d("RankingDetailActivity", "progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus()+" progress2 = "+progress);
                        onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    }
                } else if ((context.getPackageName() + ".download.notify.state").equals(action)) {
                    Log.d("RankingDetailActivity", "onReceive: "+action);
                    Bundle bundle = data.getBundleExtra("bundle");
                    if (bundle == null) return;

                    long size = bundle.getLong("size");
                    bundle.getInt("index");
                    int state = bundle.getInt("state");
                    bundle.getInt("errorCount");
                    String pkg = bundle.getString("pkg");
                    // This uses float division, so a size of 0 throws no exception here. The value
                    // is only written to the log lines in this branch.
                    int progress = (int) ((bundle.getLong("currnetPos")*100.0F)/size);
                    if (StringUtil.isEmpty(pkg)) return;
                    GaltenorAppInfo relAppInfo = null;
                    // Only the app shown on this page is tracked. State broadcasts for any other
                    // package leave relAppInfo null and are ignored.
                    if (appInfo2 != null && appInfo2.getAppPackageName().equals(pkg)){
                        relAppInfo = appInfo2;
                        relAppInfo.setPath(GmsChecker.getApkPath(mContext,pkg));
                    }
                    if (relAppInfo != null) {
                        switch (state) {
                            case 4: {
                                // Status 4 is applied only on a change. Repeated state broadcasts
                                // do not refresh the button or page again.
                                if (relAppInfo.getDownloadStatus() != 4) {
                                    relAppInfo.setDownloadStatus(4);
                                    LogUtil.d("RankingDetailActivity", "progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus()+" progress2 = "+progress);
                                    refreshButtonText();
                                    onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                }
                                break;
                            }
                            case 2: {
                                // The guide check comes before the status guard. So every state-2
                                // broadcast can show the guide, even when the status was already
                                // 2.
                                if (AppUtil.isGuideEnabled(mContext)){
                                    showDownloadGuide(relAppInfo.getAppPackageName());
                                }
                                if (relAppInfo.getDownloadStatus() != 2) {
                                    relAppInfo.setDownloadStatus(2);
                                    LogUtil.d("RankingDetailActivity", "4--progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus()+" progress2 = "+progress);
                                    refreshButtonText();
                                    onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                    // report the first start of a download that was clicked before
                                    if (ResponseData.getClickDownloadPkg(context).contains(relAppInfo.getAppPackageName())
                                            && !ResponseData.getStartDownloadPkg(mContext).contains(relAppInfo.getAppPackageName())) {
                                        ResponseData.saveStartDownloadPkg(mContext, relAppInfo.getAppPackageName(), true);
                                        StatisticsGS.getInstance().uploadUserAction(mContext, 90,
                                                relAppInfo.getAppPackageName());
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // Game type and progress are refreshed from InitialData before the
                                // completion check, so the check does not rely on stale local
                                // values.
                                GaltenorAppInfo latestInfo = InitialData.getInstance(mContext).findApp(-1, 0, pkg);
                                if (latestInfo != null) {
                                    relAppInfo.setGameType(latestInfo.getGameType());
                                    relAppInfo.setDownloadProgress(latestInfo.getDownloadProgress());
                                }
                                // Completion needs progress of at least 100 and no main or patch
                                // OBB pending. Game type "7" then gets status 1, and every other
                                // type gets 5.
                                if (relAppInfo.getDownloadProgress() >= 100 ){
                                    if (TextUtils.isEmpty(relAppInfo.getMainObb()) && TextUtils.isEmpty(relAppInfo.getPatchObb())) {
                                        if("7".equals(relAppInfo.getGameType())) {
                                            relAppInfo.setDownloadStatus(1);
                                        } else {
                                            relAppInfo.setDownloadStatus(5);
                                        }
                                        refreshButtonText();
                                        LogUtil.d("RankingDetailActivity", "progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus()+" progress2 = "+progress);
                                        onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                    }
                                }
                                break;
                            }
                            case 5:
                            case 8: {
                                GaltenorAppInfo latestInfo = InitialData.getInstance(mContext).findApp(-1, 0, pkg);
                                if (latestInfo != null) {
                                    relAppInfo.setGameType(latestInfo.getGameType());
                                    relAppInfo.setDownloadProgress(latestInfo.getDownloadProgress());
                                }
                                // Status 5 is set when progress reaches 100 or the game type is
                                // "5". In this branch the button text and page are not refreshed.
                                if (relAppInfo.getDownloadProgress() >= 100 || TextUtils.equals(relAppInfo.getGameType(), "5")) {
                                    relAppInfo.setDownloadStatus(5);
                                }
                                break;
                            }
                            // State 19 only refreshes the button text. The stored status stays as
                            // it was.
                            case 19: {
                                refreshButtonText();
                                break;
                            }
                            // States 11, 12 and 13 are copied straight into the status, followed
                            // by a button and page refresh.
                            case 11:
                                relAppInfo.setDownloadStatus(11);
                                refreshButtonText();
                                onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                break;
                            case 12:
                                relAppInfo.setDownloadStatus(12);
                                refreshButtonText();
                                onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                break;
                            case 13:
                                relAppInfo.setDownloadStatus(13);
                                refreshButtonText();
                                onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };

        // Handles package install or uninstall, user login and download-request broadcasts. The
        // package-change branch is taken only when appInfo2 is set.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                Log.i("nbox_intent", "action:" + intent.getAction() + "    bundles:" + intent.getExtras());

                String action = intent.getAction();

                if (appInfo2 != null && TextUtils.equals(action, context.getPackageName() + VersionManager.ACTION_PACKAGE_CHANGED)) {
                    Log.d("RankingDetailActivity", "onReceive: " + VersionManager.ACTION_PACKAGE_CHANGED);
                    String installingPackageName = intent.getStringExtra("installingPackageName");
                    String uninstallPackageName = intent.getStringExtra("uninstallPackageName");
                    if (TextUtils.isEmpty(installingPackageName) && StringUtil.isEmpty(uninstallPackageName)) {
                        Log.d("RankingDetailActivity", "onReceive: pkg is empty");
                        return;
                    }
                    // If both extras are set, the uninstall name wins and the event is handled as
                    // an uninstall.
                    boolean installing = StringUtil.isEmpty(uninstallPackageName);
                    String tempName = installing ? installingPackageName : uninstallPackageName;
                    if (appInfo2.getAppPackageName().equals(tempName)) {
                        if (installing) {
                            InitialData initialData = InitialData.getInstance(mContext);
                            GaltenorAppInfo gameInfo = initialData.findApp(-1, 0, installingPackageName);
                            Log.d("RankingDetailActivity", "onReceive: " + gameInfo);
                            if (gameInfo != null) {
                                appInfo2.setDownloadStatus(gameInfo.getDownloadStatus());
                                appInfo2.setPath(gameInfo.getPath());
                                appInfo2.setGameType(gameInfo.getGameType());
                                appInfo2.setDownloadProgress(gameInfo.getDownloadProgress());
                                // needObb defaults to true when the extra is absent. Status is
                                // forced to 5 only if needObb is set, the installed record has no
                                // main or patch OBB, and downloadable is false.
                                boolean needObb = intent.getBooleanExtra("needObb", true);
                                if (needObb && TextUtils.isEmpty(gameInfo.getMainObb()) && TextUtils.isEmpty(gameInfo.getPatchObb()) && !downloadable) {
                                    appInfo2.setDownloadStatus(5);
                                }
                                LogUtil.d("RankingDetailActivity", "5--progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus());
                                refreshButtonText();
                                onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                            }
                        } else {
                            // On uninstall the page returns to its starting values: progress 0,
                            // status 0 and game type "7".
                            appInfo2.setDownloadProgress(0);
                            appInfo2.setDownloadStatus(0);
                            appInfo2.setGameType("7");
                            LogUtil.d("RankingDetailActivity", "6--progress = "+appInfo2.getDownloadProgress()+" statename = "+ RankingItem.getStateName(mContext,appInfo2)+" status = "+appInfo2.getDownloadStatus());
                            refreshButtonText();
                            onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                        }
                    }

                } else if (TextUtils.equals(action, context.getPackageName() + ".user_login_in")) {
                    // Gift packs are reloaded after login only when the list already holds
                    // entries.
                    if (gamePackageName != null && giftPackAdapter != null && giftPackAdapter.getData() != null && giftPackAdapter.getData().size() > 0) {
                        ((RankingDetailPresenter) mPresenter).refreshGiftPack(gamePackageName);
                    }
                    // appInfo is the object stored by appSelectListener before login. Here it is
                    // loaded again now that the login broadcast has arrived.
                    if (appInfo != null) {
                        ImageLoader.load(mContext, appInfo, null, 0);
                    }
                } else if (TextUtils.equals(action, context.getPackageName() + ".action_download_game")) {
                    String dpkg = intent.getStringExtra("GamePkg");
                    GaltenorAppInfo ea = null;
                    if (!TextUtils.isEmpty(dpkg)) {
                        ea = AppRepository.getInstance(context).getApp(dpkg);
                    }
                    if (ea == null) {
                        ea = appInfo2;
                    }
                    String cpkg = ea != null ? ea.getAppPackageName() : "";
                    Log.d("RankingDetailActivity", "onReceive: dpkg " + dpkg + ", cpkg = " + cpkg + ", getDownloadStatus = " + appInfo2.getDownloadStatus() + ", ea.getDownloadStatus=" + (ea != null ? ea.getDownloadStatus() : null));

                    // TextUtils.equals treats null and "" as different. If GamePkg is missing, or
                    // is not found and appInfo2 is used in its place, this only matches when
                    // appInfo2 has exactly that package name. Otherwise the broadcast is dropped.
                    if (TextUtils.equals(dpkg, cpkg)) {
                        // Only statuses 0, 4 and 9 may start a download. Any other status is
                        // treated as already in progress and is only logged.
                        if (ea.getDownloadStatus() != 0 && ea.getDownloadStatus() != 4 && ea.getDownloadStatus() != 9) {
                            Log.d("RankingDetailActivity", "onReceive: dpkg already ongoing" + dpkg + ", cpkg = " + cpkg + ", getDownloadStatus = " + appInfo2.getDownloadStatus());
                        } else {
                            boolean isNpc = AssistantPackageHelper.getInstance(context).isEnabled();
                            // && binds tighter than ||, so this reads (assistant enabled and cpu
                            // 1) or (assistant disabled and cpu 2). Only in those two cases, and
                            // only while the assistant is not installed, is the MasterHelper
                            // dialog shown instead of starting the download.
                            if ((isNpc && ea.cpu == 1 || !isNpc && ea.cpu == 2) && !AssistantStateChecker.isInstalled(context)) {
                                // The dialog is created once and reused for later broadcasts.
                                if (masterDialog == null) {
                                    masterDialog = new MasterHelper(context, true);
                                }
                                masterDialog.show();
                            } else {
                                // The "downloading" toast appears only for status 0. Statuses 4
                                // and 9 continue without it.
                                if (ea.getDownloadStatus() == 0) {
                                    ToastUtil.show(context, String.format(context.getString(AppResources.StringRes.app_downloading), appInfo2.getAppName()));
                                }

                                PageDes pageDes = new PageDes();
                                pageDes.firstPage = "云游戏内";
                                pageDes.secondArea = "悬浮球";
                                appInfo2.fromPageAreaPlacement = "悬浮球下载icon";
                                appInfo2.exchangePageDes(pageDes, -1);
                                checkStoragePermission();
                            }
                        }
                    }
                }
            }
        };

        appInfoObserver = new Observer<GaltenorAppInfo>() {
            @Override
            public void onChanged(GaltenorAppInfo mDAppInfo) {
                Log.d("RankingDetailActivity", String.format("RankingDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
                if (mDAppInfo != null) {
                    // Purchase state is worked out again only for apps that are not green-button
                    // apps. Green-button apps keep whatever isBuy value they arrived with.
                    boolean isGreenButton = GreenButtonChecker.isGreenButton(mDAppInfo.appPackageName);
                    if (!isGreenButton) {
                        AppBuyBean appBuyBean = AppRepository.getInstance(RankingDetailActivity.this.mContext).getAppBuyBean(mDAppInfo.getAppPackageName());
                        if (appBuyBean != null) {
                            appBuyBean.initData();
                            mDAppInfo.isBuy = appBuyBean.isBuy(RankingDetailActivity.this.mContext) ? 1 : 0;
                        }
                    }

                    // update playable
                    int playable = mDAppInfo.playable;
                    // An earlier appInfo2 keeps its playable value over the one on the incoming
                    // object. Only the first delivery uses the incoming value.
                    if (appInfo2 != null) {
                        playable = appInfo2.playable;
                    }

                    appInfo2 = mDAppInfo;
                    appInfo2.playable = playable;
                    // The observer swaps in a new object each time, so the page's button status
                    // and text must be copied onto it again. Otherwise the download receivers
                    // would work on an object without them.
                    appInfo2.buttonStatus=buttonStatus;
                    appInfo2.buttonText=buttonText;
                    applyClickToInfo(appInfo2, buttonClickEvent);
                    onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    if (appInfo2.getDownloadStatus() == 2) {
                       if (AppUtil.isGuideEnabled(mContext)){
                           showDownloadGuide(mDAppInfo.getAppPackageName());
                       }
                    }
                } else {
                    Log.d("RankingDetailActivity", " 0 mAppInfo" + appInfo2);
                    Log.d("RankingDetailActivity", String.format("no RankingDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
                    // A null delivery leaves appInfo2 as it is and falls back to the local app
                    // status.
                    updateLocalAppStatus();
                }
            }
        };

        buyObserver = new Observer<AppBuyBean>() {
            @Override
            public void onChanged(AppBuyBean appBuyBean) {
                Log.d("RankingDetailActivity", String.format("onChanged RankingDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
                if (appBuyBean != null) {
                    LogUtil.d("RankingDetailActivity", "onChanged  mDAppBuyBean:" + appBuyBean);
                    if (appInfo2 != null) {
                        appBuyBean.initData();
                        LogUtil.d("RankingDetailActivity", "onChanged 2  mDAppBuyBean:" + appBuyBean);
                        appInfo2.isBuy = (appBuyBean.isBuy(RankingDetailActivity.this.mContext) ? 1 : 0);
                        onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    }
                } else {
                    // A missing buy bean is treated as not bought.
                    if (appInfo2 != null) {
                        appInfo2.isBuy = 0;
                        onPageSizeChanged(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
                    }
                }
            }
        };

        appSelectListener = new ImageCallback() {
            @Override
            public void onCallback(GaltenorAppInfo appInfo) {
                // The selected app is kept so the .user_login_in handler can load it once login
                // completes.
                RankingDetailActivity.this.appInfo = appInfo;
                LoginRequest request = new LoginRequest.Builder(RankingDetailActivity.this)
                        .build();
                LoginRouter.accountService.invokeLogin(request);
            }
        };

        downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                beforeButtonClick();
                // The display result is copied into the event before reporting, so the report
                // carries the current button state.
                buttonDisplayResult.exchangeInfo(buttonClickEvent);
                BiReporter.getInstance().reportClick(buttonClickEvent);

                Runnable aimRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(PermissionUtil.hasPermission(mContext, true)) {
                            showThirdLinkDialog();
                        } else {
                            final boolean forceRequest = PermissionUtil.shouldForceRequest(mContext, true);
                            Runnable aimRunnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    int requestCode;
                                    // The request code records whether the forced path was taken:
                                    // 4 when forced, 1 otherwise.
                                    if(forceRequest) {
                                        requestCode = 4;
                                    } else {
                                        requestCode = 1;
                                    }
                                    ActivityCompat.requestPermissions(RankingDetailActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                                }
                            };
                            PermissionUtil.requestPermission(mContext, aimRunnable2, forceRequest);
                        }
                    }
                };
                // The permission check and the third-link dialog run inside aimRunnable, which is
                // passed to checkBeforeDownload rather than run here.
                DownloadManager.getInstance().checkBeforeDownload(detailInfo.getAppInfo(), mContext, aimRunnable);
            }
        };

        openClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                beforeButtonClick();
                launchGame(mContext, 1, appInfo2);

                BiReporter.getInstance().reportStart(mContext, mPageDes.firstPage, 1, appInfo2);
            }
        };

        dialogCallback = new ShareDialog.Callback() {
            @Override
            public void onShare(int action, String description) {
                // The dialog is dismissed first, even for action codes that match no case below.
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                // curAction stays 0 when the target app is missing or the action is unknown. In
                // that case no statistic is uploaded. Mapping: 64→6, 32→5, 16→4, 8→3, 4→2, 2→1.
                int curAction = 0;
                switch (action) {
                    case 64: {
                        curAction = 6;
                        ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.MORESHARE, RankingDetailActivity.this);
                        break;
                    }
                    case 32: {
                        if (GmsChecker.isInstalled(mContext, "com.sina.weibo")) {
                            curAction = 5;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.SINA, RankingDetailActivity.this);
                        } else {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResUtil.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_wb"));
                        }
                        break;
                    }
                    case 16: {
                        // QQ and QZone sharing accept either the QQ or the TIM package being
                        // installed.
                        if (!GmsChecker.isInstalled(mContext, "com.tencent.mobileqq") && !GmsChecker.isInstalled(mContext, "com.tencent.tim")) {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResUtil.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_qq"));
                        } else {
                            curAction = 4;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.QQ, RankingDetailActivity.this);
                        }
                        break;
                    }
                    case 8: {
                        if (!GmsChecker.isInstalled(mContext, "com.tencent.mobileqq") && !GmsChecker.isInstalled(mContext, "com.tencent.tim")) {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResUtil.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_qq"));
                        } else {
                            curAction = 3;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.QZONE, RankingDetailActivity.this);
                        }
                        break;
                    }
                    case 4: {
                        if (GmsChecker.isInstalled(mContext, "com.tencent.mm")) {
                            curAction = 2;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.WEIXIN, RankingDetailActivity.this);
                        } else {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResUtil.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_wechat"));
                        }
                        break;
                    }
                    case 2: {
                        if (GmsChecker.isInstalled(mContext, "com.tencent.mm")) {
                            curAction = 1;
                            ((RankingDetailPresenter) mPresenter).share(description, mContext, SocializeMedia.WEIXIN_MONMENT, RankingDetailActivity.this);
                        } else {
                            ToastUtil.show(RankingDetailActivity.this.mContext, ResUtil.getString(RankingDetailActivity.this.mContext,
                                    "share_sdk_not_install_wechat"));
                        }
                        break;
                    }
                }
                if (curAction != 0) {
                    StatisticsGS.getInstance().uploadUserAction(mContext, 101, curAction, description);
                }
            }
        };

        itemClickListener = new ThirdLinkClickListener() {
            @Override
            public void onItemClick(View view, Object tag, int position) {
                onThirdLinkClick(tag);
            }
        };

        appGoodsListener = new AppGoodsPayHelper.AppGoodsClickListener() {
            @Override
            public void onGoodsClick(GaltenorAppInfo info) {
                AppGoodsBean appGoodsBean = new AppGoodsBean();
                appGoodsBean.packageName = info.getAppPackageName();
                appGoodsBean.appName = info.appName;
                appGoodsBean.iconPath = info.getAppIconPath();
                showPayDialog(appGoodsBean, info);
            }
        };

        lock = new Object();
        // Starts at 10 * 1000 = 10000.0f.
        bestDelayTime = 10 * 1000.0f;
        bestPortServer = null;
        stateFlag = false;
        resultFlag = false;
        pendingIndex = -1;
    }
}
