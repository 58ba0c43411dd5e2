/*
 * Runs the app's start-up work when a lifecycle owner reaches ON_CREATE. A few calls run on the
 * calling thread. Most steps are wrapped in Runnables and posted to one private background
 * HandlerThread, so they run one at a time in the order initWork posts them. Some steps go to
 * ThreadPool queues instead and so run alongside that queue. Steps pass results to each other
 * mainly through SharedPreferences files such as sp_total_info, sp_config and
 * SP_UNPRESTART_GAME_LIST, and through AppRepository. ON_DESTROY quits the thread's looper, which
 * drops any steps still queued.
 */
package com.galtenor.kxqp.gs.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.app.content.ads.AdControlManager;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.background_resident.phone.DeviceBrand;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.DrawCouponBean;
import com.galtenor.kxqp.gs.bean.InitialGameBean;
import com.galtenor.kxqp.gs.bean.LeadVipBean;
import com.galtenor.kxqp.gs.bean.UserLocationRequestUrlInfo;
import com.galtenor.kxqp.gs.storage.GameDao;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.LeadVipStateHolder;
import com.galtenor.kxqp.gs.helper.NativeAppJaccardUploadHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.ui.accreceive.FreeAccRepository;
import com.galtenor.kxqp.gs.ui.add.GameImportStarter;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;
import com.galtenor.kxqp.gs.ui.update.UpdateManager;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.FileWriteUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LegacyStub;
import com.galtenor.kxqp.gs.util.LogCaptureUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ApkNoteReader;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.IoUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.util.ObbSavePositionControlHelper;
import com.galtenor.user.account.binding.DebugLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle observer whose annotated methods are called by the owner it is registered with;
 * initWork must run before cancelWork, since cancelWork ends the thread that initWork's posted
 * steps run on.
 */
public class InitObserver implements LifecycleObserver {
    private static final String TAG = "InitObserver";

    /**
     * Holds the application context rather than the one passed in, so queued tasks that outlive a
     * screen do not keep that screen alive.
     */
    private Context appContext;
    /**
     * Bound to the looper of the single HandlerThread started in the constructor; every post
     * through it runs serially on that thread in posting order.
     */
    private Handler workHandler;

    /**
     * Starts the worker thread right away, so tasks can be posted as soon as the object exists,
     * even before ON_CREATE arrives.
     */
    public InitObserver(Context appContext) {

        this.appContext = appContext.getApplicationContext();
        // Background priority keeps this thread below the UI thread when the scheduler picks what
        // to run during start-up.
        HandlerThread handlerThread = new HandlerThread("InitObserver", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Called on the lifecycle owner's thread; only the attribute init and the statistics build
     * below run inline, and nearly everything else is queued, so this method returns quickly.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void initWork() {
        LogUtil2.d(TAG, String.format("InitObserver/initWork:thread(%s)", Thread.currentThread().getName()));
        // Runs synchronously, before any task is posted, so the game attributes are ready for
        // every step queued after it.
        GameAttributesHelper.getInstance().initAttrs2(appContext, true);
        // The virtual SD cleanup and the API level check share one task, so the cleanup finishes
        // before the level check starts.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                PlatSdk.removeAllVirtualSdDir(appContext.getApplicationContext());
                PlatSdk.checkApiLevelChanged(appContext);
            }
        });
        StatisticsBuilder.getInstance().builder().setDescription("initWork")
            .setPriKey1(148000).setPriKey2(12).setIntKey0().build(appContext);
        initLogUpload();
        initGlide();

        // The posting order from here on sets the run order on the worker thread, because each
        // helper only posts a Runnable to the same handler.
        loadNativeWhiteAppInfo(appContext.getApplicationContext());
        logStartPageNav(appContext.getApplicationContext());
        uploadNativeAppList(appContext.getApplicationContext());
        loadSetupRecommendApps(appContext.getApplicationContext());

        reinstallInfiniteFlight(appContext);
        fetchRemoteUpdateList();
        // Passes a fresh Intent, so inside handleOauthIntent every extra read back is absent and
        // judge takes its default of 1.
        handleOauthIntent(appContext, new Intent());
        loadExtraGameInfo(appContext);
        handleInitialGame(appContext);
        importLocalGames(appContext);
        initAccountSync(appContext);
        // Type 1 selects the branch in startGameAccount that starts the VM and polls for accounts.
        startGameAccount(appContext, 1);
        registerUploadAlarm(appContext);
        refreshLeadVip(appContext);
        refreshGoogleAccountUi(appContext);
        loadUnprestartGameList(appContext);

        removeMissingApps();

        reportShareBooster(appContext);
        reportSharePkgData(appContext);

        fetchRealNameSwitch(appContext);
        fetchAntiAddictionSwitch(appContext);

        // fetchBeCoupons reads SP_GOOGLE_ACCOUNT_ENTRANCE on this thread, while
        // refreshGoogleAccountUi, posted above, writes it later on the worker thread, so the read
        // may still see the value stored on an earlier launch.
        fetchBeCoupons(appContext);
        checkUserLocationByIp(appContext);

        refreshAppRepository();
        // Built here but posted only after the two helpers below, so it reads the app list after
        // the migrations queued by refreshAppRepository have run.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<GaltenorAppInfo> allApps = AppRepository.getInstance(appContext).getAllApps();
                startDelayService(allApps);
            }
        };

        loadNativeAppInfo(appContext.getApplicationContext());
        //更新vivo更新渠道信息，上传服务器
        uploadVivoUpdateInfo(appContext.getApplicationContext());
        workHandler.post(runnable);

        checkServerCacheConfig(appContext.getApplicationContext());
        //禁止社区类快应用独立启动,
        forbidSocialExternalStart(appContext.getApplicationContext());
        checkHuaweiSpecialApp(appContext);
        // Posted near the end of the queue, so this statistics event is sent only after every
        // worker task posted before it has finished.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StatisticsBuilder.getInstance().builder().setDescription("广告相关-最后一个交互")
                        .setPriKey1(148000).setPriKey2(7).setIntKey0()
                        .buildImmediate(appContext.getApplicationContext());
            }
        });
        // Queued last, so the special-device fetch runs after all other worker tasks.
        initApiConfig();
    }

    /**
     * 拉取服务端配置
     */
    public static void syncVersionConfig(final Context context) {
        // Does nothing unless the ad configuration is enabled; when it is, all pulls run in
        // sequence on one IO pool task.
        if (!AbTestConfig.isAdConfigDisabled()) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    VersionManager.getInstance().pullAdConfigFromServer(context.getApplicationContext());
                    VersionManager.getInstance().pullAdAppIdConfig(context.getApplicationContext());
                    VersionManager.getInstance().pullAdFrequencyConfig(context.getApplicationContext());
                    VersionManager.getInstance().pullAutoPubCnt(context.getApplicationContext());
                    VersionManager.getInstance().pullSaveMediaConfig(context.getApplicationContext());
                    // checkAbConfig takes a Runnable and returns a flag; when the flag is true,
                    // the delete-button config is also pulled directly on this thread.
                    boolean abConfig = BiManager.checkAbConfig(new Runnable() {
                        @Override
                        public void run() {
                            VersionManager.getInstance().pullAdDelBtnConfig(context.getApplicationContext());
                        }
                    });
                    LogUtil2.d(TAG, "run: abConfig=" + abConfig);
                    if (abConfig) {
                        VersionManager.getInstance().pullAdDelBtnConfig(context.getApplicationContext());
                    }
                    //初始化操作完成后拉取一次location
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            AdControlManager.INSTANCE.updateLocation(context.getApplicationContext());
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the default request parameters on the worker thread and uses them to fetch the
     * special-device list for OBB save locations.
     */
    private void initApiConfig() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final RequestParams requestParams = RequestParams.createDefault(appContext);
                ObbSavePositionControlHelper.fetchSpecialDevicesFromServer(appContext, requestParams);
            }
        });
    }

    /**
     * Decides on the worker thread whether log capture stays active: an expired window or disabled
     * capture closes the log and clears old files, while a live window sets debug logging, shows a
     * tappable notification and arms the auto-close timer.
     */
    private void initLogUpload() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper spHelper = SharedPrefsHelper.open(appContext, "extractInfo");
                boolean logEnable = LogCaptureUtil.Companion.getInstance().isLogEnabled(appContext);
                long logEnableTime;
                if (logEnable) {
                    // A missing key gives 0, so with capture enabled but no stored start time the
                    // elapsed time is huge and the window counts as expired.
                    logEnableTime = spHelper.getLong("sp_key_log_enable_time", 0L);
                    // The window is 300*60*1000/10 = 1,800,000 ms, which is 30 minutes; Math.abs
                    // also treats a start time in the future (clock moved back) as elapsed time.
                    boolean valid = Math.abs(System.currentTimeMillis() - logEnableTime) <= (300 * 60 * 1000 / 10);
                    if (!valid) {
                        // Removing the key before closing means the next launch without a new
                        // start time takes the expired path again.
                        spHelper.remove("sp_key_log_enable_time");
                        LogCaptureUtil.Companion.getInstance().closeAndShareLog(appContext);
                        cleanExpiredLogFiles();
                        return;
                    }
                } else {
                    cleanExpiredLogFiles();
                    return;
                }

                // The debug flag comes from its own preference, so log capture can be on while
                // verbose logging stays off.
                LogUtil2.isDebug = spHelper.getBoolean("sp_extractInfo_log_debug_enable", false);
                ToastUtil.showToast(appContext, "已开启日志", Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                // Targets the activity by class name through a ComponentName, and page 7 with the
                // upload title tells it which screen to show.
                intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.gs.ui.CommonActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", 7);
                intent.putExtra("title", appContext.getString(R.string.upload_log));
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across launches
                // and refreshes its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                String title = "日志收集";
                String text = "日志收集中...点击完成日志收集";
                NotificationHelper.createNotification(appContext, null, title, text, pendingIntent, 3, 233, true, true);
                // Remaining time is 30 minutes minus the time already elapsed; for example,
                // capture enabled 10 minutes ago closes automatically in 1,200,000 ms, which is 20
                // minutes.
                LogCaptureUtil.Companion.getInstance().setAutoCloseTimer(true, 300 * 60 * 1000 / 10 - Math.abs(System.currentTimeMillis() - logEnableTime));
            }
        });
    }

    /**
     * 清除过期日志
     */
    private void cleanExpiredLogFiles() {
        // Only the directory of the log file path is used; every file in that directory is
        // checked, not just the current log.
        String logFilePath = LogCaptureUtil.Companion.getInstance().buildLogFilePath(appContext);
        File logfile = new File(logFilePath);
        File parentFile = logfile.getParentFile();
        if (parentFile == null) {
            return;
        }

        File[] files = parentFile.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read, and both
        // cases end the method.
        if (files == null || files.length <= 0) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        for (File file : files) {
            long lastModified = file.lastModified();
            // Deletes files last modified more than 86,400,000 ms (24 hours) ago; a failed delete
            // is ignored and the loop continues.
            if (lastModified + 24 * 60 * 60 * 1000 < currentTimeMillis) {
                file.delete();
            }
        }
    }

    /**
     * Removes a repository entry only when three things hold: its APK path is empty or missing on
     * disk, the package counts as isMain8, and the package is not installed on the device.
     */
    private void removeMissingApps() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<GaltenorAppInfo> allApps = AppRepository.getInstance(appContext).getAllApps();
                if (ListUtil.isEmpty(allApps)) {
                    return;
                }
                for (GaltenorAppInfo app: allApps) {
                    String path = app.getPath();
                    final String appPackageName = app.getAppPackageName();
                    boolean fileExists = false;
                    boolean pathIsEmpty = TextUtils.isEmpty(path);
                    // An empty path leaves fileExists false, so such an entry is treated the same
                    // as one whose file is gone.
                    if (!pathIsEmpty) {
                        File file = new File(path);
                        fileExists = file.exists();
                    }

                    if (!fileExists) {
                        if (GameTypeHelper.getInstance().isMain8(appPackageName)) {
                            boolean installed = GSUtil.isPackageInstalled(appContext, appPackageName);
                            if (!installed) {
                                AppRepository.getInstance(appContext).removeApp(appPackageName);
                            }
                        }
                    }
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Joins the package names with ';' and no trailing separator; for example a, b, c becomes
     * "a;b;c". An empty or null list starts nothing.
     */
    private void startDelayService(List<GaltenorAppInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        StringBuilder pkgNames = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            pkgNames.append(list.get(i).getAppPackageName());
            if (i != list.size() - 1) {
                pkgNames.append(";");
            }
        }

        ProxyDelayService.startGameDelayConfig(appContext, pkgNames.toString());
    }

    /**
     * The two migrations run in this order within one task, so the area data is moved only after
     * the extras are already in the database.
     */
    private void refreshAppRepository() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                AppRepository.getInstance(appContext).migrateAppExtraToDb();
                AppRepository.getInstance(appContext).migrateAppAreaToAppExtra();
            }
        });
    }

    /**
     * ImageLoader.with is first called off the main thread, so any one-time setup it does on first
     * use does not block the UI.
     */
    private void initGlide() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/initGlide:thread(%s)", Thread.currentThread().getName()));
                ImageLoader.with(appContext);
            }
        };

        workHandler.post(runnable);
    }

    /**
     * Looper.quit ends the loop without running messages still queued, so start-up steps not yet
     * run are dropped, and later posts to workHandler are refused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void cancelWork() {
        LogUtil2.d(TAG, String.format("InitObserver/cancelWork:thread(%s)", Thread.currentThread().getName()));
        workHandler.getLooper().quit();
    }

    /**
     * Public so callers can queue a new update-list fetch; it still goes through the serial worker
     * queue.
     */
    public void fetchRemoteUpdateList() {
        Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/getRemoteUpdateList:thread(%s)", Thread.currentThread().getName()));
                UpdateManager.getInstance(appContext).fetchRemoteUpdateList(appContext);
            }
        };
        workHandler.post(searchRunnable);
    }

    /**
     * Turns the intent's extras into a parameter map for GSUtil.getOauthId. That call runs inside
     * the log statement, so it happens on every run, and a login event is recorded only when judge
     * is 3 with both id and account present.
     */
    private void handleOauthIntent(Context context, Intent intent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/getOauthId:thread(%s)", Thread.currentThread().getName()));

                // 1 is the default when the extra is missing, which keeps the login-recording
                // branch below from running.
                int judge = intent.getIntExtra("judge", 1);
                String idAuth = intent.getStringExtra("idAuth");
                String account = intent.getStringExtra("account");
                String rip = intent.getStringExtra("rip");
                String rport = intent.getStringExtra("rport");

                HashMap<String, String> map = new HashMap<>();
                // Empty or missing values become "" and others are trimmed, so the map always
                // holds both the id and account keys.
                map.put("id", TextUtils.isEmpty(idAuth) ? "" : idAuth.trim());
                map.put("account", TextUtils.isEmpty(account) ? "" : account.trim());
                // The relay address and port are added only as a pair; one without the other adds
                // neither.
                if (!TextUtils.isEmpty(rip) && !TextUtils.isEmpty(rport)) {
                    map.put("rip", rip);
                    map.put("rport", rport);
                }
                LogUtil2.d(TAG, "getOauthId judge: " + judge + " idAuth: " + idAuth + " account: " + account + " oauthId: " + GSUtil.getOauthId(context, judge, map));
                if (judge == 3) {
                    if (!TextUtils.isEmpty(idAuth) && !TextUtils.isEmpty(account)) {
                        StatisticsManager2.getInstance().recordOauthLogin(appContext.getApplicationContext());
                    }
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Pulls the common config at most once every two hours and spreads it over several stores: the
     * recommend list in GameDao, the no-prestart and inner-install package sets in their own
     * preferences, and an encrypted download address.
     */
    private void loadExtraGameInfo(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/initExtra:thread(%s)", Thread.currentThread().getName()));
                try {
                    SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_total_info");
                    long lastPullTime = sp.getLong("sp_pull_extra_gameinfo_time_out", 0L);
                    // 2*60*60*1000 = 7,200,000 ms; a pull stored 90 minutes ago is skipped, one
                    // stored 3 hours ago runs again, and 0 means never pulled.
                    if (lastPullTime == 0 || System.currentTimeMillis() - lastPullTime > 2 * 60 * 60 * 1000) {
                        String common_config = GSUtil.fetchCommonConfig(context);

                        // Each section has its own try block, so a parse failure in one section
                        // does not stop the others from updating.
                        try {
                            if (!TextUtils.isEmpty(common_config)) {
                                LogUtil2.d(TAG, "initExtra");
                                List<String> gameList = JsonUtil.parseRecommendNames(common_config);
                                // The stored list is replaced only when the new list is non-empty,
                                // so an empty server list keeps the previous recommends.
                                if (gameList.size() > 0) {
                                    GameDao dao = GameDao.getInstance(context);
                                    dao.clearRecommend();
                                    dao.saveRecommend(gameList);
                                }
                                // The timestamp is written only when the config text is non-empty
                                // and nothing above it in this block threw, so a failed pull is
                                // retried on the next launch.
                                sp.putLong3("sp_pull_extra_gameinfo_time_out", System.currentTimeMillis());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            List<String> listAndSave = JsonUtil.parsePrestartNames(context, common_config);
                            if (listAndSave.size() > 0) {
                                // Clearing before writing makes the server list replace the old
                                // set instead of merging with it; this runs before
                                // loadUnprestartGameList, whose asset seeding is then skipped
                                // because the file is no longer empty.
                                SharedPrefsHelper unpre = SharedPrefsHelper.open(context, "SP_UNPRESTART_GAME_LIST");
                                unpre.clear();
                                for (String pkg: listAndSave) {
                                    unpre.putBoolean2(pkg, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            List<String> allowPkg = JsonUtil.parseInnerInstallNames(context, common_config);
                            if (allowPkg.size() > 0) {
                                SharedPrefsHelper allowInnerInstall = SharedPrefsHelper.open(context, "SP_ALLOW_INNER_INSTALL");
                                allowInnerInstall.clear();
                                for (String pkg: allowPkg) {
                                    // Stored as true here, while the no-prestart set stores false,
                                    // so callers of these files presumably check presence or value
                                    // per file.
                                    allowInnerInstall.putBoolean2(pkg, true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String urlStr = JsonUtil.parseGpDownloadUrl(common_config, context);
                        if (!TextUtils.isEmpty(urlStr)) {
                            // Only the encrypted form of the URL is saved, so readers must decrypt
                            // with the matching AesUtil routine.
                            String finalUrl = AesUtil.encryptString(urlStr);
                            SharedPrefsHelper.open(context, "sp_gp_down_address").putString3("sp_gp_down_address", finalUrl);
                        }
                    }
                } catch (Exception e) {
                    // Any exception that reaches here, including one from the config fetch, is
                    // dropped without logging, and the timestamp stays unchanged.
                    e.getMessage();
                }
            }
        };

        workHandler.post(runnable);
    }

    /**
     * Reads a trailer appended to the app's own APK, extracts a sharelib id and, when the server
     * knows it, writes the shared game's icon to disk and broadcasts a download request. Returns
     * early when the sp_initial_game flag is already true.
     */
    public void handleInitialGame(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/initialGame:thread(%s)", Thread.currentThread().getName()));
                SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "sp_total_info");
                boolean hasInitialGame = spHelper.getBoolean("sp_initial_game", false);

                Log.d(TAG, "[initialGame:" + hasInitialGame);
                if (hasInitialGame) {
                    return;
                }
                try {
                    String apkPath = ApkImageHelper.getApkPath(context);
                    File mainApk = new File(apkPath);
                    // The trailer is read from the installed APK file found through
                    // ApkImageHelper, so an install built from a shared package carries its share
                    // data inside itself.
                    String trailerInfo = ApkUtil.readTrailer(mainApk);
                    Log.d(TAG, "initialGame: " + trailerInfo);
                    String sharelib = "";
                    if (TextUtils.isEmpty(trailerInfo)) {
                        String switcher = SharedPrefsHelper.open(context, "switcher").getString("switcher", "false");
                        if (switcher.contains("true")) {
                            String appId = "";
                            if (!TextUtils.isEmpty(appId)) {
                                sharelib = appId;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        // The result of TextJoiner.join is parsed as a JSON object; a failed parse
                        // throws into the outer catch, and the method stops.
                        String decrypt = TextJoiner.join(trailerInfo, "PLACEHOLDER_DECRYPT_KEY", "utf-8");
                        JSONObject jsonObject = new JSONObject(decrypt);
                        // optString returns "" for a missing key, which ends the method at the
                        // sharelib check below after any invite handling.
                        sharelib = jsonObject.optString("sharelib");
                        LogUtil2.d(TAG, "initialGame decrypt: " + decrypt + " | sharelib: " + sharelib);
                        DebugLog.logInfo(TAG, "decrypt : " + decrypt);
                        if ("invitePlayGame".equals(jsonObject.optString("cmd"))) {
                            //保存朋友ID
                            String quid = jsonObject.optString("uqid");
                            Log.d(TAG, "initialGame apk: save uqid" + quid);
                            // Saves the inviting user's id and posts a sticky event, so a
                            // subscriber that registers later still receives the game-start
                            // request.
                            SharedPrefsHelper friendPrefs = SharedPrefsHelper.open(appContext, "sp_config");
                            friendPrefs.putString3("friends_quid", quid);
                            RxBus.getInstance().postSticky(new ContainerFragment.GameStartEvent());
                        }
                    }
                    if (StringUtils.isEmpty(sharelib)) {
                        return;
                    }
                    String response = GSUtil.requestShareAppInfo(context, sharelib);
                    if (!TextUtils.isEmpty(response)) {
                        InitialGameBean initialGameBean = JsonUtil.parseInitialGameBean(response);
                        Log.d(TAG, "---- bean: " + initialGameBean);
                        // The icon is written to a path keyed by the package's md5 before the
                        // broadcast, so the receiver can load the image from the path in the image
                        // extra.
                        if (!initialGameBean.isNull()) {
                            Intent downAppIntent = new Intent();
                            String iconPath = PathUtil.getIconPath(context, initialGameBean.getMd5());
                            FileWriteUtil.writeFile(initialGameBean.getPic(), iconPath);
                            // The action string is prefixed with this app's package name, so only
                            // a receiver registered for that exact action gets the request.
                            downAppIntent.setAction(context.getPackageName() + ".download.app.from.shared.pkg");
                            downAppIntent.putExtra("pkg", initialGameBean.getLib());
                            downAppIntent.putExtra("image", iconPath);
                            downAppIntent.putExtra("name", initialGameBean.getAppTitle());
                            context.sendBroadcast(downAppIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Collects installed user apps whose game type is "5" and whose download status is 5, and
     * passes them as a ';'-separated list to GameImportStarter with mode 6.
     */
    private void importLocalGames(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/checkLocalImport:thread(%s)", Thread.currentThread().getName()));
                List<GaltenorAppInfo> userApps = GSUtil.getUserApps(context);
                if (ListUtil.isEmpty(userApps)) {
                    return;
                }
                ListIterator<GaltenorAppInfo> listIterator = userApps.listIterator();
                StringBuilder importList = new StringBuilder();
                while (listIterator.hasNext()) {
                    GaltenorAppInfo app = listIterator.next();
                    if (TextUtils.equals(app.getGameType(),  String.valueOf(5)) &&
                            app.getDownloadStatus() == 5) {
                        importList.append(app.getAppPackageName());
                        importList.append(";");
                    }
                }
                // Removes the trailing separator; for example "a;b;" becomes "a;b". With no
                // matches the builder is empty and index is -1.
                int index = importList.lastIndexOf(";");
                if (index != -1) {
                    importList.deleteCharAt(index);
                }
                String importString = importList.toString().trim();
                String[] split = importString.split(";");
                // An empty string still splits into one element, so the isEmpty test is what stops
                // the call when nothing matched.
                if (TextUtils.isEmpty(importString) || split.length <= 0) {
                    return;
                }
                GameImportStarter.startImport(context, importList.toString(), 6,null);
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Runs on the IO pool rather than the worker thread, so this refresh can overlap with the
     * queued steps.
     */
    public void initAccountSync(final Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                NativeAppRepository.getInstance(context).refresh(true);
            }
        });
    }

    /**
     * Runs on ThreadPool.ioAfterSerial rather than the worker thread. Once the
     * ".hide.register.google.account" flag is true, later runs only log the back count; otherwise
     * the flag is set when accounts are found (type 1) or always (other types), followed by a
     * broadcast.
     */
    private void startGameAccount(Context context, int type) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "sp_total_info");
                Boolean showGoogleAccountRegister = spHelper.getBoolean(".hide.register.google.account", false);
                if (showGoogleAccountRegister) {
                   int backCount = spHelper.getInt(".user.back.count", 0);
                   LogUtil2.d(TAG, "signAccountSuccess: " + backCount);
                } else {
                    boolean needRegisterGoogleAccount = false;
                    // The VM is started before polling, since the accounts are read through it; a
                    // running game means it is already up.
                    if (type == 1) {
                        if (!GameUtil.isGameRunning()) {
                            PlatSdk.getInstance().initVM((Application) context.getApplicationContext());
                        }
                        List allAccounts = null;
                        // Polls up to three times with a one-second sleep after each empty result,
                        // so finding nothing costs about 3 seconds on this thread.
                        for (int i = 0; i < 3; i++) {
                            allAccounts = GSUtil.getAllAccounts();
                            if (allAccounts != null && allAccounts.size() > 0) {
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        LogUtil2.d(TAG, "startAppGame allAccounts: " + allAccounts);
                        needRegisterGoogleAccount = allAccounts != null && allAccounts.size() > 0;
                    } else {
                        needRegisterGoogleAccount = true;
                    }
                    if (needRegisterGoogleAccount) {
                        // Setting the flag first means a later launch takes the early branch even
                        // if something below throws.
                        spHelper.putBoolean2(".hide.register.google.account", true);
                        LegacyStub.deprecatedNoop(false, 1, context);
                        boolean isSignAccount = spHelper.getBoolean("login.success.account", false);
                        if (isSignAccount) {
                            LegacyStub.deprecatedNoop(true, 2, context);
                        }
                        Intent intent = new Intent();
                        // The action is the package name plus VersionManager.codeA, the same
                        // action refreshGoogleAccountUi sends, so one receiver handles both.
                        intent.setAction(context.getPackageName() + VersionManager.codeA);
                        context.sendBroadcast(intent);
                    }
                }
            }
        };
        
        ThreadPool.ioAfterSerial(runnable);
    }

    /**
     * Schedules a one-shot alarm that starts SmtServService 60 seconds from now with the upload
     * action set on the intent.
     */
    private void registerUploadAlarm(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/registerAlarm:thread(%s)", Thread.currentThread().getName()));
                try {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent();
                    alarmIntent.setClass(context, SmtServService.class);
                    alarmIntent.setAction(appContext.getPackageName() + ".upload.target.game.lib");
                    // The fixed request code 10001001 makes each launch refer to the same
                    // PendingIntent slot, and FLAG_ONE_SHOT lets it fire only once.
                    PendingIntent uploadIntent = PendingIntent.getService(context, 10001001, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                    // RTC, unlike RTC_WAKEUP, does not wake a sleeping device, so the alarm may
                    // fire late, when the device next wakes.
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 60 * 1000, uploadIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        workHandler.post(runnable);
    }

    /**
     * Fetches whether the bought-account entrance may be shown, stores the answer under
     * SP_GOOGLE_ACCOUNT_ENTRANCE, tells the UI through three broadcasts, saves the account info
     * for coupons and records the answer as a BI user parameter.
     */
    private void refreshGoogleAccountUi(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/refreshGoogleAccUi:thread(%s)", Thread.currentThread().getName()));
                String response = GSUtil.fetchBoughtGoogleAccount(context);
                // Stays false when the response is empty, the JSON fails to parse or "show" is
                // missing, so the entrance is hidden unless the server allows it.
                boolean allowShow = false;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        allowShow = jsonObject.optBoolean("show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtil2.d(TAG, "run allowShow: " + allowShow);
                // Stored before the broadcasts are sent, so receivers that read this preference
                // see the new value.
                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("SP_GOOGLE_ACCOUNT_ENTRANCE", allowShow);
                String packageName = context.getPackageName();
                try {
                    Intent intent = new Intent();
                    intent.setAction(packageName + VersionManager.codeA);
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction(packageName + ".refresh.google.acc.sell.ui");
                    intent.putExtra("allowShow", allowShow);
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GGAccBean googleAccountBean = GSUtil.getGoogleAccountInfo(appContext, null);
                GSUtil.saveCouponsGoogleAccount(context, googleAccountBean);
                try {
                    Intent intent = new Intent();
                    intent.setAction(context.getPackageName() + ".ACTION.REFRESH.FUNCTION.SWITCH");
                    // Sent through the application context, though the other broadcasts here use
                    // the given context directly.
                    context.getApplicationContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil2.d(TAG, String.format("InitObserver/refreshGoogleAccUi:thread(%s), allowShow(%s)", Thread.currentThread().getName(), allowShow));
                // The stored parameter is the negation of allowShow: true gives "否" (no) and false
                // gives "是" (yes).
                BiManager.setUserPresetParam("is_restricted_user", allowShow ? "否" : "是");
            }
        };

        workHandler.post(runnable);
    }

    /**
     * Posts every known package name to the broadcast endpoint as a JSON array and, when data
     * comes back, stores it in LeadVipStateHolder and publishes it on the
     * ag_event_request_data_finish channel.
     */
    private void refreshLeadVip(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = new JSONArray();
                List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
                if (allApps != null) {
                    for (GaltenorAppInfo app: allApps) {
                        jsonArray.put(app.appPackageName);
                    }
                }
                ResponseCallExecutor executor = new ResponseCallExecutor<>(context);
                // Both timeouts are 15,000 ms, and the call runs synchronously below, so a slow
                // server can hold up the serial worker queue for a while.
                executor.setCall(ApiManager.getInstance().createCustomApi(context,
                        15000L, 15000L, "https://api.appservice.example/").getBroadcast(jsonArray.toString()));
                ResponseData<LeadVipBean> response = null;
                try {
                    // Any Throwable is caught, so network or parse errors leave response null and
                    // nothing is published.
                    response = executor.execute2();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                LogUtil2.d(TAG, "refreshLeadVip: response=" + response);

                if (response != null && response.data != null) {
                    LeadVipStateHolder.INSTANCE.setLeadVipBean(response.data);
                    // postValue hands the value to LiveData observers on the main thread, which
                    // allows the call from this worker thread.
                    LiveDataBus.get().with("ag_event_request_data_finish", LeadVipBean.class).postValue(response.data);
                }
            }
        };

        workHandler.post(runnable);
    }

    /**
     * Seeds the no-prestart set from the bundled asset "type1", one package per line stored as
     * false, but only while the preference file is empty, so a server list already written by
     * loadExtraGameInfo wins.
     */
    private void loadUnprestartGameList(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/initUnpreStartList:thread(%s)", Thread.currentThread().getName()));
                SharedPrefsHelper sp = SharedPrefsHelper.open(context, "SP_UNPRESTART_GAME_LIST");
                if (!sp.isEmpty()) {
                    return;
                }
                InputStream input = null;
                BufferedReader reader = null;
                try {
                    input = context.getAssets().open("type1");
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        LogUtil2.d(TAG, "run line: " + line);
                        if (!TextUtils.isEmpty(line)) {
                            // Blank lines are skipped and other lines are trimmed, so stray spaces
                            // in the asset do not create different keys.
                            sp.putBoolean2(line.trim(), false);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Both streams are closed quietly; the reader wraps the input stream, so
                    // closing either one releases the asset.
                    IoUtil.closeQuietly(input);
                    IoUtil.closeQuietly(reader);
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Reports a share-booster event once per install, only when a network is connected; without a
     * network the flag stays unset and the check repeats on the next launch.
     */
    private void reportShareBooster(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/reportShareBooster:thread(%s)", Thread.currentThread().getName()));
                SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                Boolean sReportShareBooster = sharedPrefsHelper.getBoolean("SP_HAVE_REPORT_SHARE_BOOSTER", false);
                if (!sReportShareBooster) {
                    if (NetworkStateUtils.isNetworkConnected(context)) {
                        // Moves to the IO pool for the APK-note reads and the network report, so
                        // the serial worker queue is not blocked.
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                String accaid = ApkNoteReader.getApkNote("accaid", context);
                                String fromRid = ApkNoteReader.getApkNote("rid", context);
                                LogUtil2.d(TAG, "reportShareBooster accaid: " + accaid + " | fromrid: " + fromRid);
                                if (!TextUtils.isEmpty(accaid)) {
                                    FreeAccRepository freeAccRepository = new FreeAccRepository(context);
                                    freeAccRepository.reportShareBooster(accaid, fromRid);
                                }
                                // Set after the attempt whether or not accaid was present or the
                                // report worked, so one connected launch ends further attempts.
                                sharedPrefsHelper.putBoolean2("SP_HAVE_REPORT_SHARE_BOOSTER", true);
                            }
                        });
                    }
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Adds source fields from the stored share info to the base API info and posts the result to
     * the sharedown endpoint; a reply with code 1 or 3 clears the stored package info.
     */
    private void reportSharePkgData(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/reportSharePkgData:thread(%s)", Thread.currentThread().getName()));
                JSONObject jsonObject = VipUtil.getApiInfo(context);
                SharedPrefsHelper samePrefsHelper = SharedPrefsHelper.open(context, "sharePackageInfo");
                String jsonInfo = samePrefsHelper.getString("sharedJsonInfo", "");
                LogUtil2.d("VipUtil", "reportSharePkgData read apk jsonInfo:" + jsonInfo);
                // Nothing is sent when no share info is stored.
                if (!StringUtils.isEmpty(jsonInfo)) {
                    String decrypt = VipUtil.decryptInfo(jsonInfo);
                    LogUtil2.d(TAG, "reportSharePkgData decrypt:" + decrypt);
                    try {
                        JSONObject decryptJo = new JSONObject(decrypt);
                        String newyearApkMark = decryptJo.optString("from_aid");
                        String fromChid = decryptJo.optString("from_chid");
                        String fromSubchid = decryptJo.optString("from_subchid");
                        String fromRid = decryptJo.optString("from_rid");
                        String fromVer = decryptJo.optString("ver");

                        // Without share_type the method returns before sending anything, and the
                        // stored info stays for the next launch.
                        if (!decryptJo.has("share_type")) {
                            return;
                        }
                        int shareType = decryptJo.optInt("share_type");

                        LogUtil2.d("VipUtil", "newyear_aid:" + newyearApkMark);
                        jsonObject.put("from_aid", newyearApkMark);
                        jsonObject.put("from_chid", fromChid);
                        jsonObject.put("from_subchid", fromSubchid);
                        jsonObject.put("from_rid", fromRid);
                        jsonObject.put("from_ver", fromVer);
                        jsonObject.put("share_type", shareType);
                    } catch (Exception e) {
                        LogUtil2.d(TAG, "ex:" + e.getMessage());
                        e.printStackTrace();
                    }

                    RepositoryExecutor executor = new RepositoryExecutor(context);
                    com.galtenor.kxqp.gs.appstore.model.ResponseData<Object> responseData = executor.execute(jsonObject.toString(),
                            "https://api.appservice.example/sharedown", new ResponseParser<Object>() {
                                @Override
                                public com.galtenor.kxqp.gs.appstore.model.ResponseData<Object> parse(String string) {
                                    com.galtenor.kxqp.gs.appstore.model.ResponseData<Object> data = null;
                                    try {
                                        Gson gson = new Gson();
                                        // Gson needs the TypeToken subclass to keep the generic
                                        // type; a parse failure returns null, so the stored info
                                        // is not cleared.
                                        data = gson.fromJson(string, new TypeToken<com.galtenor.kxqp.gs.appstore.model.ResponseData<Object>>(){}.getType());
                                    } catch (Exception e) {
                                    }
                                    return data;
                                }
                            });
                    // Only codes 1 and 3 clear the info, so any other reply leaves it to be sent
                    // again on a later launch.
                    if (responseData != null && (responseData.code == 1 || responseData.code == 3)) {
                        VipUtil.removePackageInfo2(context, 3);
                    }
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * 拉取实名认证开关信息
     */
    public void fetchRealNameSwitch(final Context context) {
        // On response code 0 with a data object, stores status == 1 under
        // sp_key_anti_addiction_system_switch in sp_config; a missing status counts as 0 and
        // stores false.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil2.d(TAG, String.format("InitObserver/getAntiAddictionSystemSwitchStatus:thread(%s)", Thread.currentThread().getName()));
                    String realNameShowStatusUrl = "https://api.appservice.example/user/verify-switch";
                    JSONObject jsonObject = VipUtil.getApiInfo(context);
                    String response = NetUtils.postPlain(realNameShowStatusUrl, jsonObject.toString());
                    LogUtil2.d(TAG, "getRealNameVerifyShowStatus:" + response);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        int code = jsonObject1.optInt("code");
                        if (code == 0) {
                            JSONObject dataJson = jsonObject1.optJSONObject("data");
                            if (dataJson != null) {
                                int status = dataJson.optInt("status", 0);
                                boolean switch_status = status == 1;
                                SharedPrefsHelper sp = SharedPrefsHelper.open(appContext, "sp_config");
                                sp.putBoolean2("sp_key_anti_addiction_system_switch", switch_status);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "run: Exception::" + e.toString());
                }
            }
        };
        // Queued before fetchAntiAddictionSwitch on the same serial thread, which writes the same
        // key, so when both succeed its value is the one left stored.
        workHandler.post(runnable);
    }

    /**
     * 拉取反沉迷开关信息
     */
    public void fetchAntiAddictionSwitch(final Context context) {
        // Stores the boolean data field under sp_key_anti_addiction_system_switch when the
        // response code is 0; optBoolean gives false if data is missing or not a boolean.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil2.d(TAG, String.format("InitObserver/getAntiAddictionSystemSwitchStatus:thread(%s)", Thread.currentThread().getName()));
                    String url = "https://api.appservice.example/user/antiaddic-switch";
                    JSONObject jo = VipUtil.getApiInfo(context);
                    String response = NetUtils.postPlain(url, jo.toString());
                    LogUtil2.d(TAG, "getAntiAddictionSystemSwitchStatus:" + response);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            boolean switch_status = jsonObject.optBoolean("data");
                            SharedPrefsHelper sp = SharedPrefsHelper.open(appContext, "sp_config");
                            sp.putBoolean2("sp_key_anti_addiction_system_switch", switch_status);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * 拉取BE系列优惠券信息
     */
    public void fetchBeCoupons(final Context context) {
        // Checked on the calling thread: a request is queued only for a user in one of the five
        // coupon groups who has not drawn yet and for whom the account entrance is not known to be
        // hidden.
        boolean sp_key_has_draw_be_coupons = SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test").getBoolean("sp_key_has_draw_be_coupons", false);
        boolean showGoogle = true;
        SharedPrefsHelper sp_total_info = SharedPrefsHelper.open(context, "sp_total_info");
        // With no stored entrance value, showGoogle stays true, so a first launch may request
        // before refreshGoogleAccountUi has stored an answer.
        if(sp_total_info.contains("SP_GOOGLE_ACCOUNT_ENTRANCE")) {
            showGoogle = sp_total_info.getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
            Log.d(TAG, "getBECoupons: showGoogle=" + showGoogle);
        }
        Log.d(TAG, "getBECoupons: hasDraw="+sp_key_has_draw_be_coupons+",canRequest="+showGoogle);
        boolean abTest = AbTestConfig.isBeCouponGroupA() || AbTestConfig.isBeCouponGroupB() ||
                AbTestConfig.isBeCouponGroupC() || AbTestConfig.isBeCouponGroupD() || AbTestConfig.isBeCouponGroupE();
        if(abTest && !sp_key_has_draw_be_coupons && showGoogle) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // execute().get() blocks the worker thread until the call completes.
                    Response<DrawCouponBean> response =  ApiManager2.create(ServerApi.class).getCouponActivityIssue("1").execute().get();
                    // Codes 1 and 4 both count as drawn; any other result stores false, so the
                    // draw is tried again on the next launch.
                    boolean drawResult = response!=null && (response.getCode() == 1 || response.getCode() == 4);
                    SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test").putBoolean2("sp_key_has_draw_be_coupons", drawResult);
                    // Coupons are added only when the draw counts and the response carries a
                    // coupon list.
                    if(drawResult && response.getData()!=null && response.getData().getUserCouponList()!=null) {
                        //领取成功，添加优惠券
                        CouponUtil.addCoupons(context, response.getData().getUserCouponList());
                    }
                    Log.d(TAG, "getBECoupons,response=" + response);
                }
            };
            workHandler.post(runnable);
        }
    }

    /**
     * 通过ip检测用户地区
     */
    public void checkUserLocationByIp(final Context context) {
        // Runs on the IO pool. It asks the server for a list of probe URLs and checks the returned
        // JSON field against an expected value; only a mismatch from the first probe that gives a
        // usable answer marks the user as outside the mainland.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Response<List<UserLocationRequestUrlInfo>> responseData =
                        ApiManager2.create(ServerApi.class).getUserLocations().execute().get();
                LogUtil2.d(TAG, "getUserLocByIP: responseData = " + responseData);
                List<UserLocationRequestUrlInfo> urls = new ArrayList<>();
                if (responseData != null && responseData.getCode() == 1 && responseData.getData() != null) {
                    LogUtil2.d(TAG, "getUserLocByIP: data = " + responseData.getData());
                    urls = responseData.getData();
                } else {
                    Log.e(TAG, "getUserLocByIP: invalid responseData = " + responseData);
                }
                // Defaults to true, so no probe list, failed probes or missing values leave the
                // stored flag at mainland.
                boolean inMainland = true;
                if (urls != null && urls.size() > 0) {
                    for (UserLocationRequestUrlInfo info: urls) {
                        LogUtil2.d(TAG, "getUserLocByIP: urlInfo = " + info);
                        if (info == null) {
                            continue;
                        }
                        String url = info.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        LogUtil2.d(TAG, "getUserLocByIP: url = " + url);
                        String response = NetUtils.postPlain(url, "");
                        LogUtil2.d(TAG, "getUserLocByIP: response = " + response);
                        if (TextUtils.isEmpty(response)) {
                            continue;
                        }
                        try {
                            JSONObject jo = new JSONObject(response);
                            // info.field names which key to read from the probe reply, and
                            // info.value holds the value expected for a mainland user.
                            String value = jo.optString(info.field);
                            // A probe with an empty actual or expected value is skipped, and the
                            // next URL is tried.
                            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(info.value)) {
                                continue;
                            }
                            if(!TextUtils.equals(value, info.value)) {
                                inMainland = false;
                            }
                            // The first probe with both values decides; later URLs are not tried
                            // whether it matched or not.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e(TAG, "getUserLocByIP: invalid urls = " + urls);
                }

                final SharedPrefsHelper sp_config = SharedPrefsHelper.open(context, "sp_config");
                // The stored value defaults to true, and the checks below write only when the
                // result differs from what is stored.
                boolean currentMainland = sp_config.getBoolean("sp_key_user_ip_in_mainland", true);
                LogUtil2.d(TAG, "getUserLocByIP: currentMainland = " + currentMainland + ", inMainland = " + inMainland);
                if (inMainland) {
                    if (!currentMainland) {
                        sp_config.putBoolean2("sp_key_user_ip_in_mainland", true);
                    }
                } else {
                    if (currentMainland) {
                        sp_config.putBoolean2("sp_key_user_ip_in_mainland", false);
                    }
                }
            }
        };
        ThreadPool.io(runnable);
    }

    /**
     * Scans native apps on the worker thread, after the tasks posted before it in initWork.
     */
    public void loadNativeAppInfo(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/getNativeAppInfo:thread(%s)", Thread.currentThread().getName()));
                GSUtil.scanNativeApps(context.getApplicationContext());
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Loads the white-list native app info on the worker thread; initWork posts it before any
     * other helper in its list.
     */
    public void loadNativeWhiteAppInfo(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/getNativeWhiteAppInfo:thread(%s)", Thread.currentThread().getName()));
                GSUtil.loadWhiteNativeInfos(context.getApplicationContext());
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Only reads the "nav" flag from the "hello" preferences and logs it; nothing else is changed.
     */
    public void logStartPageNav(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean mIsNav = SharedPrefsHelper.open(appContext, "hello")
                        .getBoolean("nav", false);
                Log.d(TAG, String.format("InitObserver/getStartPageNativeWhiteAppInfo:thread(%s)", Thread.currentThread().getName()) + "  mIsNav  " + mIsNav);
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Calls GSUtil.checkHuaweiSpecialApp only when DeviceBrand's manufacturer string exactly
     * equals the lowercase literal compared here.
     */
    public void checkHuaweiSpecialApp(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/checkNativeHuaWeiSpecialApp:thread(%s)", Thread.currentThread().getName()));
                String manufacturer = DeviceBrand.getManufacturer(context);
                LogUtil2.d(TAG, String.format("InitObserver/checkNativeHuaWeiSpecialApp:thread(%s) manufacturer(%s)", Thread.currentThread().getName(), manufacturer));
                if ("huawei".equals(manufacturer)) {
                    GSUtil.checkHuaweiSpecialApp(context.getApplicationContext());
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Installed recommend apps are removed only when VivoChannelHelper.isControl2 returns false.
     */
    public void loadSetupRecommendApps(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/getSetUpRecommendAppInfo:thread(%s)", Thread.currentThread().getName()));
                boolean useRecomStrategy = VivoChannelHelper.isControl2(appContext);
                if (!useRecomStrategy) {
                    GSUtil.removeInstalledRecommendApps(context.getApplicationContext());
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Delegates the first-update upload to VivoChannelHelper on the worker thread.
     */
    public void uploadVivoUpdateInfo(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/uploadFirstVIVOUpdateOfficial:thread(%s)", Thread.currentThread().getName()));
                VivoChannelHelper.uploadFirstUpdate(context.getApplicationContext());
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Asks VersionManager for the cache configuration on the worker thread, after the tasks queued
     * before it.
     */
    public void checkServerCacheConfig(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/checkServerCacheConfigForSystemUpdate:thread(%s)", Thread.currentThread().getName()));
                VersionManager.getInstance().queryCacheConfig(context);
            }
        };
        workHandler.post(runnable);
    }

    /**
     * Hops from the worker thread to the IO pool, so the upload does not hold up later steps in
     * the serial queue.
     */
    public void uploadNativeAppList(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, String.format("InitObserver/uploadNativeAppList:thread(%s)", Thread.currentThread().getName()));
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        NativeAppJaccardUploadHelper.getInstance().uploadNativeAppList(context);
                    }
                });
            }
        };
        workHandler.post(runnable);
    }

    public void forbidSocialExternalStart(Context context) {
        // This log line runs on the calling thread; only the GSUtil call is queued.
        LogUtil2.d(TAG, String.format("InitObserver/setForbidSocialSoftwareExternalStart:thread(%s)", Thread.currentThread().getName()));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GSUtil.forbidSocialAppExternalStart(context.getApplicationContext());
            }
        };

        workHandler.post(runnable);
    }

    /**
     * Runs once per install: if the package with the hard-coded name is in the repository and its
     * APK is installed, GSUtil reinstalls it, and the flag is then set whether or not a reinstall
     * happened.
     */
    public void reinstallInfiniteFlight(Context context) {
        LogUtil2.d(TAG, String.format("InitObserver/reinstallInfiniteflight:thread(%s)", Thread.currentThread().getName()));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_total_info");
                boolean reinstall = sp.getBoolean("sp_key_com_fds_infiniteflight_reinstall", false);
                LogUtil2.d(TAG, "InitObserver/reinstallInfiniteflight reinstall:" + reinstall);
                if (!reinstall) {
                    GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage("com.fds.infiniteflight");

                    if (appInfo != null && appInfo.isApkInstalled()) {
                        LogUtil2.d(TAG, "InitObserver/reinstallInfiniteflight gs reinstall:" + reinstall + " appinfo:" + appInfo);
                        GSUtil.reinstallInfiniteFlight(context.getApplicationContext(), appInfo);
                    }
                    // Set even when the app is absent, so a later install of that package is not
                    // reinstalled by this step.
                    sp.putBoolean2("sp_key_com_fds_infiniteflight_reinstall", true);
                }
            }
        };
        workHandler.post(runnable);
    }



}
