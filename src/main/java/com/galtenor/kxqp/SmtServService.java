/*
 * Runs a long-lived Android service that turns action intents into background work: onStartCommand
 * matches each action against a chain of strings and handles it inline, posts it to a private
 * HandlerThread served by MessageHandler, or queues it on ThreadPool. A java.util.Timer runs
 * EmptyTimerTask every 60 s to scan running games, and on its first run and every tenth one after
 * that it also starts SmtCntService and reports activity. onCreate must run first, since it
 * creates workHandler, appContext and the timer, and it binds SmtCntService 3 s later. State is
 * shared through static fields and SharedPreferences files such as "UPLOADTIME" and
 * "sp_app_launch_time". onDestroy restarts SmtCntService unless a stop was requested.
 */
package com.galtenor.kxqp;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.SPushMustDataImp;
import com.android.spush.SPushService;
import com.android.spush.control.PushInfoUser;
import com.android.spush.control.PushUser;
import com.android.spush.handle.notification.NotificationFactory;
import com.android.staticslio.global.manager.StatisticsManagerHelper;
import com.mibelor.bytedancebi.bean.BiEventSwitchFrontAndBack;
import com.mibelor.bytedancebi.bean.BiEventVmCrash;
import com.mibelor.bytedancebi.bean.BiEventVmDetection;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.background_resident.BackgroundResidentHelper;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.community.helper.DeviceIdHelper;
import com.galtenor.kxqp.community.helper.GameEndDialogHelper;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.acl.ProxyPluginManager;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.bean.InstallInfo;
import com.galtenor.kxqp.gs.bean.ProxyPluginLibInfo;
import com.galtenor.kxqp.gs.content.CircleMsgRepository;
import com.galtenor.kxqp.gs.content.GameConfigLoader;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.download.GoogleAppInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.launch.function.PluginStateFunction;
import com.galtenor.kxqp.gs.main.PLTObserver;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.AfterGameDialogHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.PlayGameTaskHelper;
import com.galtenor.kxqp.gs.util.ApiParamBuilder;
import com.galtenor.kxqp.gs.util.FileUploadManager;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.StyleCodeUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.install.InstallClient;
import com.galtenor.kxqp.interceptor.Response2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.sdk.UploadstaticData;
import com.galtenor.kxqp.swipe.DisplayStyleConfig;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ToutiaoUploader;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.google.gson.Gson;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随系统打开，负责与主进程通信，公共动作，如升级
 */
public class SmtServService extends Service {

    private static final String TAG = "SmtServService";

    private static String cachedAction;
    /**
     * Display style code shared by the whole process; -1 means unknown. onCreate fills it from
     * DisplayStyleConfig. The upload action overwrites it with the "defDisplayStyle" extra, which
     * gives -1 when that extra is absent. The init action sets it only while it is still -1, and
     * reportUserActive and MSG_UPDATE_TIME reload it when they find -1. The MSG_CHECK_LOST_APP
     * case skips its provider update while the value is -1.
     */
    private static int displayStyle = -1;

    /**
     * Set to the service itself in onCreate. Every worker, timer and pool task reads it, so none
     * of them may run before onCreate.
     */
    private Context appContext;
    /**
     * Handler bound to the "SmtSerServiceWorker" background looper created in onCreate. Delayed
     * reports and the bind to SmtCntService queue here, so they run one at a time in send order.
     * onDestroy clears its queue and quits the looper.
     */
    private MessageHandler workHandler;
    /**
     * Counts calls to scheduleRetry over the service's lifetime. It is only ever incremented, so
     * once six attempts have been made, a later upload action gets a single try with no retries.
     */
    private int retryCount;
    VersionManager versionManager = null;
    /**
     * Main-thread handler. Case 3 posts the usage dialog through it, so the dialog is built and
     * shown on the main thread rather than on the worker thread.
     */
    private Handler mainHandler;
    private static boolean pluginFlag;
    int pendingId = -1;
    Map<String, Boolean> pkgStates = new HashMap<>();
    private static boolean debugLog;
    /**
     * Binder proxy to SmtCntService. It is set in onServiceConnected and cleared on disconnect or
     * unbind. Being static, it outlives a single service instance, and unbindCntService treats a
     * non-null value as the sign that a bind is live.
     */
    private static ISmtCntComp cntComp;
    /**
     * Created once by bindCntService and reused by later binds. unbindCntService nulls it after
     * unbinding, so the next bind creates a new connection.
     */
    private static ServiceConnection cntConnection;

    public static int appMode = 2;

    /**
     * Copied from the "stop" extra of every non-null start intent and reset to false on a null
     * one. onDestroy restarts SmtCntService only while it is false.
     */
    private boolean stopRequested = false;

    public static boolean autoUpdateEnabled = true;
    public static boolean notifyEnabled = true;

    /**
     * Holds "srv_time", the wall-clock time when the current emptyTimer was created.
     * onStartCommand compares it with the present time to detect a clock set backwards.
     */
    private static SharedPreferences srvTimePrefs;

    /**
     * Drives EmptyTimerTask. Whenever the clock goes back or two runs come less than 1 s apart, it
     * is replaced rather than rescheduled; onDestroy cancels it.
     */
    private Timer emptyTimer;

    /**
     * Wall-clock time of the last full EmptyTimerTask run. A run within 1 s of it is treated as a
     * catch-up burst and rebuilds the timer. It is zeroed on rebuild so that the new timer's first
     * run is not taken for a duplicate.
     */
    private static long lastEmptyTaskTime;

    /**
     * Single cached dialog. A button click dismisses it and clears this field, so the next request
     * builds a fresh dialog with new texts.
     */
    private AlertDialog usageDialog = null;

    //Google服务补齐编译状态
    private boolean checkingGoogleService = false;

    /**
     * Import progress marker: onCreate sets 0, and the addApps action sets 1 before it starts an
     * import.
     */
    public static int importState = -1;
    /** The apps the running import has handled, and how many it has (swipe/AddAnimeActivity waits for them to meet). */
    public static int processedCount;
    public static int totalCount;

    /**
     * Message for the upload action. It sends the one-time first-activation report and then one
     * upload per comma-separated package.
     */
    private static final int MSG_UPDATE_TIME = 4;

    public static boolean shouldRetry;


    /**
     * Codes for messages on workHandler. MessageHandler.handleMessage has a case for each of these
     * constants.
     */
    private static final int MSG_RECOM_APP_INIT = 5;
    private static final int MSG_RECOM_APP_SELECTED = 6;
    private static final int MSG_UPDATE_REFFERER = 7;
    private static final int MSG_BIND_CNT = 8;
    private static final int MSS_COMMON_CHOICE_JUMP = 9;
    private static final int MSS_COMMON_CHOICE_CLICK = 10;
    private static final int MSS_COMMON_FAST_JUMP = 11;

    // appsflyer 事件数据
    private static final int MSS_COMMON_AF_FB = 12;
    private static final int MSS_COMMON_AF_ADWORDS = 13;
    private static final int MSS_COMMON_AF_TWITTER = 14;
    private static final int MSS_COMMON_AF_OTHER_INSTALL = 15;
    //头条上报
    private static final int MSG_REPORT_TOUTIAO = 24;
    //游戏扫描
    private static final int MSG_GAME_SCAN = 25;

    private static long[] uploadIntervals = new long[]{0, 0, 0, 0};
    /**
     * Time of the first space.stat event, cached from "FIRST_STAT_TIME" in the "UPLOADTIME" prefs;
     * 0 means none has been recorded yet.
     */
    private static long firstStatTime;

    public static boolean isForeground;
    public static long lastCheckTime;

    /**
     * Push client created in the constructor, so it already exists when onCreate, onStartCommand
     * and onDestroy forward lifecycle calls and intents to it.
     */
    PushUser pushUser;

    public SmtServService() {
        pushUser = new PushInfoUser();
    }

    /**
     * Sets up the shared state in an order the rest of the class relies on. First come the
     * "srvtime" prefs, the platform observer and the assistant-app check. Then come the worker
     * thread and handlers, appContext and displayStyle, the delayed bind, the timer and finally
     * the push client. The push ENABLE flag is read from prefs before pushUser.onCreate, so
     * onStartCommand sees the stored choice.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, String.format("SmtServService/onCreate:thread(%s)", Thread.currentThread().getName()));
        // Uses the application-level context from ActivityUtils for the prefs. If this static
        // reference is ever null, onStartCommand reopens the same file through the service.
        srvTimePrefs = ActivityUtils.getAppContext(this).getSharedPreferences("srvtime", Context.MODE_PRIVATE);

        PLTObserver plt = new PLTObserver(this);
        plt.initPLT();
        AssistantAppManager.getInstance(this).checkAssistantAppStateAsync();

        // Background-priority thread whose looper backs workHandler. It lives until onDestroy
        // quits the looper.
        HandlerThread ht = new HandlerThread("SmtSerServiceWorker", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();

        workHandler = new MessageHandler(ht.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        // Resets the import marker for this service instance; the addApps action later moves it to
        // 1.
        importState = 0;
        appContext = this;

        displayStyle = DisplayStyleConfig.getDisplayStyle(SmtServService.this);

        // 延迟绑定 SmtCntService
        workHandler.removeMessages(MSG_BIND_CNT);
        // The bind runs 3000 ms later on the worker thread, through MSG_BIND_CNT, which calls
        // bindCntService.
        workHandler.sendEmptyMessageDelayed(MSG_BIND_CNT, 3000);

        GameUtil.getIntance().initContext(appContext);

        if (debugLog) {
            Log.d(TAG, "onCreate, emptyTimer = " + emptyTimer);
        }
        // The timer is created once per instance. srv_time is written first so that onStartCommand
        // has a baseline to compare against. scheduleAtFixedRate gives a first run after 3000 ms
        // and then one every 60000 ms, timed by the wall clock that java.util.Timer uses.
        if (emptyTimer == null) {
            long now = System.currentTimeMillis();
            srvTimePrefs.edit().putLong("srv_time", now).apply();
            // Any Throwable from creating the timer is printed and swallowed, so emptyTimer may
            // stay null. The clock check in onStartCommand rebuilds only a timer that exists.
            try {
                emptyTimer = new Timer();
                emptyTimer.scheduleAtFixedRate(new EmptyTimerTask(), 3000, 60000);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        //先拿到push是否打开的开关
        SharedPrefsHelper spCustomization = SharedPrefsHelper.open(appContext, "sp_customization");
        // Defaults to true when the key is absent. The flag is static on SPushService, so every
        // later onStartCommand reads this value before it starts or hands intents to push.
        SPushService.ENABLE = spCustomization.getBoolean("push", true);

        pushUser.onCreate(appContext, new SPushMustDataImp(appContext));
        pushUser.setHandle(new NotificationFactory().createHandler(appContext));
    }

    /**
     * Tears down in this order: it drops any foreground notification, stops push and cancels the
     * timer. Then it restarts SmtCntService unless a stop was requested, and finally clears and
     * quits the worker looper. Messages still queued on workHandler are discarded, not delivered;
     * this includes delayed reports set up to 30 s ahead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        pushUser.onDestroy();
        if (emptyTimer != null) {
            emptyTimer.cancel();
            emptyTimer = null;
        }

        // When the service is destroyed without the last start intent carrying stop=true, an
        // explicit start of SmtCntService is tried. A start that the platform refuses throws, and
        // the exception is ignored.
        if (!stopRequested) {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
            intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtCntService"));
            try {
                startService(intent);
            } catch (Exception e) {

            }
        }

        // Removing all callbacks first drops the delayed messages. After quit, later sends to
        // workHandler from pool threads are refused by the dead looper instead of running.
        workHandler.removeCallbacksAndMessages(null);
        workHandler.getLooper().quit();

        if (debugLog) Log.d(TAG, "onDestroy, mServSvcHelper = " + servHelper);
    }

    /**
     * One binder instance, shared by every client.
     */
    private final IBinder servHelper = new ServServiceHelper();

    /**
     * Server side of ISmtServComp, whose empty() does nothing. A client that binds gets a live
     * binder into this process, but no work is done through it.
     */
    public static class ServServiceHelper extends ISmtServComp.Stub {
        @Override
        public void empty() {
        }
    }


    /**
     * Returns the same binder for every intent, so repeated binds share one object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (debugLog) Log.d(TAG, "onBind intent = " + intent + ", mServSvcHelper = " + servHelper);
        return servHelper;
    }

    /**
     * super returns false, so the system will not call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (debugLog) Log.d(TAG, "onUnbind intent = " + intent + ", mServSvcHelper = " + servHelper);
        return super.onUnbind(intent);
    }


    /**
     * Central dispatcher. Every call first forwards the intent to push when push is enabled,
     * repairs the timer after a backwards clock change and makes sure versionManager exists. For a
     * non-null intent it then matches the action against a chain of strings. Branches that return
     * START_STICKY early skip the shared push handling at the end; the others fall through to it
     * and return super's value. A null intent only clears stopRequested; the system delivers one
     * when it restarts a sticky service.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // action stays null for a null intent. Each branch below compares it in a null-safe way,
        // either with a null check first or through TextUtils.equals or a literal's equals.
        final String action = (intent == null) ? null : intent.getAction();

        // Push receives every start, including null intents, before anything else in this method.
        if (SPushService.ENABLE) {
            pushUser.start(intent, 0);
        }
        // Reopens the prefs through the service when the static reference is null, so the clock
        // check below never reads a null prefs object.
        if (srvTimePrefs == null) {
            srvTimePrefs = getSharedPreferences("srvtime", MODE_PRIVATE);
        }

        long oldMillis = srvTimePrefs.getLong("srv_time", 0);
        // A stored start time more than 5 s ahead of now means the wall clock was set back.
        // java.util.Timer schedules by wall-clock time, so the old timer is replaced. Example:
        // srv_time is 10:00:00 and now is 09:59:00, which is 60 s ahead, so the timer is rebuilt.
        // srv_time is rewritten after a rebuild, and nothing happens when no timer exists.
        if (oldMillis > System.currentTimeMillis() + 5000) {
            if (emptyTimer != null) {
                emptyTimer.cancel();
                emptyTimer = null;
                try {
                    emptyTimer = new Timer();
                    emptyTimer.scheduleAtFixedRate(new EmptyTimerTask(), 3000, 60000);
                } catch (Throwable throwable) {
                }
                srvTimePrefs.edit().putLong("srv_time", System.currentTimeMillis()).apply();
            }
        }
        // versionManager is fetched on the first start and given appContext once; later starts
        // reuse it.
        if (versionManager == null) {
            versionManager = VersionManager.getInstance();
            versionManager.setContext(appContext);
        }
        if (debugLog) Log.d(TAG, "onStartCommand action = " + action);
        if (intent != null) {
            // stopRequested is overwritten by every non-null intent. On stop, the bind to
            // SmtCntService is released and the service stops itself. START_NOT_STICKY keeps the
            // system from recreating it. onDestroy then sees the flag and does not restart
            // SmtCntService.
            stopRequested = intent.getBooleanExtra("stop", false);
            if (stopRequested) {
                unbindCntService();
                if (debugLog)
                    Log.d(TAG, "onStartCommand stop startId = " + startId);
                stopService(new Intent(this, SmtServService.class));
                return START_NOT_STICKY;
            }
            //上传的action
            String uploadAction = "com.galtenor.kxqp.action." + "upload";
            // Readiness start. The work runs on the worker thread and acts only when the "src"
            // extra is 1. From API 24 the foreground step depends on the
            // ".foreground.service.switcher" pref in "sp_total_info", default false; below API 24
            // it always runs. A notification is built, or a bare one if building fails, and given
            // minimum priority. It is passed to startForeground, and stopForeground(true) follows
            // at once. Example: on API 23, foreground is true with id 20732; on API 26 with the
            // pref set, id 1 << 28 is used.
            if (action != null && action.equals("com.galtenor.kxqp.action.srvready")) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (intent.getIntExtra("src", 0) == 1) {
                            boolean foreground = true;
                            final boolean keepalive = Build.VERSION.SDK_INT >= 24;
                            // keepalive doubles as the API 24 check. It chooses both whether the
                            // pref is read and whether the resource-based notification path is
                            // tried.
                            if (keepalive) {
                                // 选择开始开启后台才开启后台服务
                                SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(appContext, "sp_total_info");
                                String s = ".foreground.service.switcher";
                                foreground = sharedPreferences.getBoolean(s, false);
                            }
                            Notification notification = null;
                            try {
                                if (keepalive) {
                                    // getIdentifier returns 0 for a missing resource. Both strings
                                    // must exist for the titled notification; otherwise a plain
                                    // icon-only notification is built.
                                    int resId = appContext.getResources().getIdentifier("note_background_running", "string", appContext.getPackageName());
                                    int resIdAppName = appContext.getResources().getIdentifier("app_running", "string", appContext.getPackageName());
                                    if (resId != 0 && resIdAppName != 0) {
                                        LogUtil.d(TAG, "onCreate :startnotify 1");
                                        // The title is the "app_running" template formatted with
                                        // the "app_name" string; the content text is
                                        // "note_background_running".
                                        String appRunningContent = String.format(ResourceUtil2.getString(appContext, "app_running"),
                                                getString(appContext.getResources().getIdentifier("app_name", "string",
                                                        appContext.getPackageName())));
                                        String runningContent = ResourceUtil2.getString(appContext, "note_background_running");

                                        notification = new NotificationHelper.NotificationBuilder()
                                                .setIconName("icon")
                                                .setTitle(appRunningContent)
                                                .setContent(runningContent)
                                                .setOngoing(false)
                                                .build(appContext);
                                    } else {
                                        LogUtil.d(TAG, "onCreate :startnotify 2");
                                        notification = new Notification.Builder(appContext)
                                                .setSmallIcon(appContext.getResources()
                                                        .getIdentifier("icon", "drawable", appContext.getPackageName()))
                                                .build();
                                    }
                                } else {
                                    LogUtil.d(TAG, "onCreate :startnotify 3");
                                    notification = new Notification.Builder(appContext)
                                            .setSmallIcon(appContext.getResources()
                                                    .getIdentifier("icon", "drawable", appContext.getPackageName()))
                                            .build();
                                }
                            } catch (NoSuchMethodError noSuchMethodError) {
                                Log.d(TAG, "Notification.Builder NoSuchMethodError");
                            } catch (Exception notificationException) {
                                Log.d(TAG, "Notification.Builder Exception");
                            }
                            try {
                                // Falls back to an empty Notification, so startForeground never
                                // receives null from this path.
                                if (notification == null) {
                                    notification = new Notification();
                                }
                                // The priority field is set only from API 16 on.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    notification.priority = Notification.PRIORITY_MIN;
                                }

                                if (foreground) {
                                    LogUtil.d(TAG, "onCreate :startnotify 4");
                                    // (1 << 28), which is 268435456, is used when keepalive is
                                    // true; 20732 is used otherwise.
                                    int notifyId = keepalive ? (1 << 28) : 20732;
                                    startForeground(notifyId, notification);
                                }
                            } catch (Exception e) {

                            }

                            // stopForeground(true) runs right after startForeground in the same
                            // task. It leaves the foreground state and removes the notification.
                            // It runs even if startForeground threw, because that exception is
                            // caught above.
                            if (foreground) {
                                LogUtil.d(TAG, "onCreate :startnotify 5");
                                stopForeground(true);
                            }
                        }
                    }
                });
                // Returns before the common push handling at the end of the method.
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.smtsrv")) {
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.addApps")) {
                ThreadPool.serial(new Runnable() {
                    @Override
                    public void run() {
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                importState = 1;
                                final ImportParams params = intent.getParcelableExtra("importParams");
                                InstallClient.create(appContext).addApps(params);
                                Message msg = new Message();
                                msg.what = 6;
                                msg.obj = params.getPkgs();
                                workHandler.sendMessageDelayed(msg, 30000);
                            }
                        });

                    }
                });
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.installDownApps")) {
                ThreadPool.serial(new Runnable() {
                    @Override
                    public void run() {
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                InstallClient.create(appContext).addDownApp(intent);
                            }
                        });
                    }
                });
                return START_STICKY;
            } else if ("com.galtenor.kxqp.action.import.single.apk".equals(action)) {
                ThreadPool.serial(new Runnable() {
                    @Override
                    public void run() {
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                InstallClient.create(appContext).addApp(intent);
                            }
                        });
                    }
                });
            } else if (action != null && TextUtils.equals(action, "com.galtenor.kxqp.action.update.flow.plugin")) {
                checkUpdatePlugin();
            } else if (action != null && action.equals(uploadAction)) {
                String apkPkg = intent.getStringExtra("comApkNames");
                Message pubmsg = new Message();
                displayStyle = intent.getIntExtra("defDisplayStyle", -1);
                pubmsg.what = MSG_UPDATE_TIME;
                pubmsg.obj = apkPkg;
                workHandler.sendMessageDelayed(pubmsg, 0);

                Message latermsg = new Message();
                latermsg.what = MSG_REPORT_TOUTIAO;
                workHandler.sendMessage(latermsg);
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.recom_app_add")) {
                workHandler.sendEmptyMessageDelayed(MSG_RECOM_APP_INIT, 3000);
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.referrer")) {
                String referrer = intent.getStringExtra("referrer");
                Message referrerMsg = new Message();
                referrerMsg.what = MSG_UPDATE_REFFERER;
                referrerMsg.obj = referrer;
                workHandler.sendMessageDelayed(referrerMsg, 30000);
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.app_select")) {
                String packageName = intent.getStringExtra("app_select");
                Message selectedMsg = new Message();
                selectedMsg.obj = packageName;
                selectedMsg.what = MSG_RECOM_APP_SELECTED;
                workHandler.sendMessageDelayed(selectedMsg, 0);
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.init")) {
                if (displayStyle == -1) {
                    displayStyle = intent.getIntExtra("defDisplayStyle", -1);
                }
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.t490")) {

                if (intent.getBooleanExtra("guide_page", false)) {
                    Message selectedMsg = new Message();
                    selectedMsg.what = MSS_COMMON_FAST_JUMP;
                    workHandler.sendMessageDelayed(selectedMsg, 30000);
                    return START_STICKY;
                } else if (intent.getBooleanExtra("PermSetting", false)) {
                    Message selectedMsg = new Message();
                    selectedMsg.what = MSS_COMMON_CHOICE_JUMP;
                    workHandler.sendMessageDelayed(selectedMsg, 15000);
                    return START_STICKY;
                } else if (intent.getBooleanExtra("first_enable", false)) {
                    Message selectedMsg = new Message();
                    selectedMsg.what = MSS_COMMON_CHOICE_CLICK;
                    workHandler.sendMessageDelayed(selectedMsg, 15000);
                    return START_STICKY;
                }
            } else if (action != null && action.equals("com.galtenor.kxqp.action.appsflyer")) {
                if (intent.getBooleanExtra("is_fb", false)) {
                    String staticData = intent.getStringExtra("Fb_staticData");
                    if (staticData != null) {
                        Message selectedMsg = new Message();
                        selectedMsg.obj = staticData;
                        selectedMsg.what = MSS_COMMON_AF_FB;
                        workHandler.sendMessageDelayed(selectedMsg, 20000);
                        return START_STICKY;
                    }
                } else if (intent.getBooleanExtra("is_adwords", false)) {
                    String staticData = intent.getStringExtra("Adwords_staticData");
                    String agency = intent.getStringExtra("agency");
                    Bundle bundle = new Bundle();
                    bundle.putString("adwords_staticData", staticData);
                    bundle.putString("agency", agency);
                    if (staticData != null && agency != null) {
                        Message selectedMsg = new Message();
                        selectedMsg.setData(bundle);
                        selectedMsg.what = MSS_COMMON_AF_ADWORDS;
                        workHandler.sendMessageDelayed(selectedMsg, 20000);
                        return START_STICKY;
                    }
                } else if (intent.getBooleanExtra("is_twitter", false)) {
                    String staticData = intent.getStringExtra("Twitter_staticData");
                    String agency = intent.getStringExtra("agency");
                    Bundle bundle = new Bundle();
                    bundle.putString("twitter_staticData", staticData);
                    bundle.putString("agency", agency);
                    if (staticData != null) {
                        Message selectedMsg = new Message();
                        selectedMsg.setData(bundle);
                        selectedMsg.what = MSS_COMMON_AF_TWITTER;
                        workHandler.sendMessageDelayed(selectedMsg, 20000);
                        return START_STICKY;
                    }
                } else if (intent.getBooleanExtra("is_otherInstall", false)) {
                    String staticData = intent.getStringExtra("OtherInstall_staticData");
                    String agency = intent.getStringExtra("agency");
                    Bundle bundle = new Bundle();
                    bundle.putString("OtherInstall_staticData", staticData);
                    bundle.putString("agency", agency);
                    if (staticData != null) {
                        Message selectedMsg = new Message();
                        selectedMsg.setData(bundle);
                        selectedMsg.what = MSS_COMMON_AF_OTHER_INSTALL;
                        workHandler.sendMessageDelayed(selectedMsg, 20000);
                        return START_STICKY;
                    }
                }
            } else if (action != null && action.equals("com.galtenor.kxqp.action.time")) {
                String gamePkg = intent.getStringExtra("pkg");
                long time = intent.getLongExtra("time", 0);
                if (debugLog) {
                    Log.d(TAG, "onStartCommand ACTION_PLAY_TIME = " + startId
                            + ",pkg = " + gamePkg + ", time = " + time);
                }
                if (gamePkg != null && time > 0) {
                    int gameTime = (int) (time / 1000);

                    if (gameTime == 0) {
                        gameTime = 1;
                    }

                    if ("com.android.vending".equals(gamePkg)) {
                        boolean firstHeartBeatTimeReceived = SharedPrefsHelper.open(appContext, "sp_total_info")
                                .getBoolean("first_gp_stay_time_received", false);
                        // The flag is written only once; later reports find it true and leave it
                        // alone.
                        if (!firstHeartBeatTimeReceived) {
                            SharedPrefsHelper.open(appContext, "sp_total_info")
                                    .putBoolean2("first_gp_stay_time_received", true);
                        }
                    } else {
                        //游戏时长记录
                        PlayGameTaskHelper.recordGamePlay(appContext, gamePkg, gameTime);
                        //游戏设备号上传
                        DeviceIdHelper.uploadDeviceId(appContext, gamePkg);
                        DeviceIdHelper.uploadDeviceIdWithTime(appContext, gamePkg, gameTime);
                    }
                    Log.d("getVip", "游戏游玩时间  " + time + "   pkg  " + gamePkg);

                }

                // Removing first collapses a burst of play-time reports into a single scan, 1000
                // ms after the last one.
                workHandler.removeMessages(MSG_GAME_SCAN);
                workHandler.sendEmptyMessageDelayed(MSG_GAME_SCAN, 1000);
            } else if ("com.galtenor.kxqp.action.not_check_comment_invitation".equals(action)) {
                AfterGameDialogHelper.cancelCommentInvitation(SmtServService.this);
                GameEndDialogHelper.INSTANCE.setDialogEnabled(false);
            } else if (action != null && action.equals("com.galtenor.kxqp.action.launcher")) {
                workHandler.sendEmptyMessageDelayed(18, 0);
            } else if (action != null && action.equals("com.galtenor.kxqp.action.navback")) {
                workHandler.sendEmptyMessageDelayed(19, 0);
            } else if (action != null && action.equals("com.galtenor.kxqp.action.explore")) {
                workHandler.sendEmptyMessageDelayed(20, 0);
            } else if (action != null && action.equals("com.galtenor.kxqp.action.gp")) {
                long googleFirstStartTime = SharedPrefsHelper.open(appContext, "sp_google_pre_start")
                        .getLong("gp_first_start_time", 0L);
                if (googleFirstStartTime != 0) {
                    long timeDiff = Math.abs(System.currentTimeMillis() - googleFirstStartTime) / 1000;
                }
            } else if (action != null && action.equals("com.galtenor.kxqp.action.space.stat")) {
              workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message message = workHandler.obtainMessage(MSG_CHECK_LOST_APP);

                        //传递两个参数
                        int type = intent.getIntExtra("type", -1);
                        int pk2 = intent.getIntExtra("pk2", -1);
                        String sk1 = intent.getStringExtra("sk1");

                        message.arg1 = type;
                        message.arg2 = pk2;
                        message.obj = sk1;

                        long currentTime = System.currentTimeMillis();
                        int index = 0;
                        switch (type) {
                            case 67:
                                index = 1;
                                break;
                            case 68:
                                index = 2;
                                break;
                            case 52:
                            case 53:
                            case 54:
                            case 77:
                                index = 3;
                                break;
                        }

                        SharedPreferences sp = appContext.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE);
                        // The time of the first event is cached in the static field and persisted
                        // under "FIRST_STAT_TIME". Once the field is non-zero, this process does
                        // not read it from prefs again.
                        if(firstStatTime == 0){
                            firstStatTime = sp.getLong("FIRST_STAT_TIME", 0);
                        }

                        if (firstStatTime == 0) {//第一次上传时间
                            firstStatTime = currentTime;
                            sp.edit().putLong("FIRST_STAT_TIME", firstStatTime).apply();

                            for (int i = 0; i < uploadIntervals.length - 1; i++) {
                                uploadIntervals[i] = firstStatTime + 20000;//首次上传延后20秒
                            }
                        } else{
                            int delay = 4000;
                            if (uploadIntervals[index] > 0
                                    && System.currentTimeMillis() - uploadIntervals[index] > 4000) {
                                delay = 100;
                            } else if(uploadIntervals[index] > System.currentTimeMillis()){
                                delay = (int) (uploadIntervals[index] - System.currentTimeMillis() + 4000);
                            }
                            uploadIntervals[index] = System.currentTimeMillis() + delay;
                        }

                        workHandler.sendMessageDelayed(message, 0);
                    }
                });

            } else if (action != null && action.equals("com.galtenor.kxqp.action.check.lost")) {
                checkLostApp(intent.getBooleanExtra("immediate", false));
            } else if (TextUtils.equals(action, ".aciont.stop.foreground.notification")) {
                Log.d(TAG, "fore stop......");
                boolean isOpenNotification = intent.getBooleanExtra("open", false);
                if (GameUtil.isGameRunning()){
                    PlatSdk.getInstance().cleanProcess(isOpenNotification ?1:0);
                }
                if (!isOpenNotification){
                    stopForeground(true);
                }
            } else if (TextUtils.equals(action, getPackageName() + ".install.native.plugin")) {
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        broadcastPluginInfo(getApplicationContext());
                        Log.d(TAG, "onHandleIntent time-D: " + (System.currentTimeMillis() - start));
                    }
                });
            } else if (TextUtils.equals(action, getPackageName() + ".check.black.list.game")) {
                checkBlackListGames(getApplicationContext());
            } else if (TextUtils.equals(action, getPackageName() + ".upload.target.game.lib")) {
                uploadGameLib(getApplicationContext());
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.app_use_time")) {
                long activityTime = intent.getLongExtra("activityTime", 0L);
                if (activityTime > 0L) {
                    StatisticsManager2.getInstance().reportAppUseTime(appContext, activityTime);
                }
            }
            else if (TextUtils.equals(".action_app_use_time_statistics", action)) {
                final long activityTime = intent.getLongExtra("time", -1L);
                final String pkg = intent.getStringExtra("pkg");
                StatisticsManager2.getInstance().reportGameUseTime(appContext, pkg, activityTime);

                //增加埋点
                BiUploadHelper.getInstance().reportAppUseTime(appContext, pkg, activityTime);
                if (!StringUtils.isEmpty(pkg) && !PipModeHelper.canEnterPipMode(appContext, pkg)) {
                    BiEventSwitchFrontAndBack swf = new BiEventSwitchFrontAndBack();
                    swf.open_type = "完整包";
                    swf.game_packagename = pkg;
                    GaltenorAppInfo app = AppRepository.getInstance(appContext).getAppByPackage(pkg);
                    if (app != null) {
                        swf.set__items("game", app.appPackageName);
                    }
                    swf.switch_result = "后台(无游戏小窗)";
                    swf.is_small_window_exist = "不存在";
                    BiUploadHelper.getInstance().reportSwitchFrontAndBack(swf);

                    // One key per package, e.g. "sp_key_game_played_time_com.x".
                    String key = String.format("sp_key_game_played_time_%s", pkg);
                    int time = SharedPrefsHelper.open(appContext, "sp_config").getInt(key, 0);
                    time += activityTime;
                    SharedPrefsHelper.open(appContext, "sp_config").putInt2(key, time);
                    if (!PrefsHelper.getInstance().isV001User(appContext)) {
                        time = SharedPrefsHelper.open(appContext, "sp_config").getInt("sp_key_game_played_time_since_ag", 0);
                        time += activityTime;
                        SharedPrefsHelper.open(appContext, "sp_config").putInt2("sp_key_game_played_time_since_ag", time);
                    }
                }
            } else if (TextUtils.equals(".action_app_resume", action)) {
                String pkg = intent.getStringExtra("pkg");
                GameEndDialogHelper.INSTANCE.setCurrentPkg(pkg);
            } else if (TextUtils.equals("com.galtenor.kxqp.action.gp.login.ui", action)) {
                StatisticsManager2.getInstance().reportGpLoginUi(appContext);
            } else if (TextUtils.equals(action, getPackageName() + ".action.check_google_service_compile_state")) { //检测google服务是否需要补齐位编译状态
                checkGoogleServiceCompileState(appContext.getApplicationContext());
            } else if (TextUtils.equals(action, getPackageName() + ".action.check_app_forground")) {
                Log.d(TAG, "ACTION_CHECK_APP_FORGROUND");
                workHandler.removeMessages(MSG_GAME_SCAN);
                workHandler.sendEmptyMessageDelayed(MSG_GAME_SCAN, 1000);
            } else if (TextUtils.equals(getPackageName() + ".action.upload_bi", action)) {// 上报崩溃、检测结果
                String json = intent.getStringExtra("event");
                int type = intent.getIntExtra("type", -1);
                String gamePackageName = intent.getStringExtra("pkg");
                try {
                    Log.d(TAG, "SmtServService/action_upload_bi,json=" + json + ",type=" + type);
                    if (type == 1) {  // 游戏崩溃
                        BiEventVmCrash event = new Gson().fromJson(json, BiEventVmCrash.class);
                        if (event != null) {
                            String packageName = event.game_packagename;
                            // Node choice for proxied games: the last node bound to the package
                            // first, then the configured VPN address, and no node if both are
                            // empty. Games without a proxy get "0:0".
                            if (GameTypeHelper.getInstance().usesProxy(appContext, packageName)) {
                                String node = null;
                                if (!TextUtils.isEmpty(packageName)) {
                                    SharedPrefsHelper sp = SharedPrefsHelper.open(appContext, "last_app_bind_proxy");
                                    node = sp.getString(packageName, "");
                                }
                                if (TextUtils.isEmpty(node)) {
                                    SharedPrefsHelper regionSp = SharedPrefsHelper.open(appContext, "sp_config_vpn_regin_id");
                                    node = regionSp.getString("sp_key_config_vpn_ip_and_port", "");
                                }
                                if (!TextUtils.isEmpty(node)){
                                    event.set__items("node", node);
                                }
                            } else {
                                event.set__items("node", "0:0");
                            }

                            // gp_IP comes from the "<package>_gp" entry in the same
                            // "last_app_bind_proxy" file, and is empty when the entry is absent.
                            SharedPrefsHelper sp = SharedPrefsHelper.open(appContext, "last_app_bind_proxy");
                            event.gp_IP = sp.getString(packageName + "_gp", "");

                            // The playing duration depends on how fresh the last timer scan is. If
                            // that scan is more than 120 s old, the interval it stored is used,
                            // looked up by the intent's "pkg" extra. Otherwise the duration is the
                            // time since the launch recorded for the event's package, which is 0
                            // when no launch is recorded. Example: a launch 90 s ago and a scan 30
                            // s ago give 90000 ms, sent as "90".
                            SharedPrefsHelper spReport = SharedPrefsHelper.open(appContext, "sp_app_running_scan");
                            long scanTime = spReport.getLong("sp_app_running_scan_key_time", 0L);

                            long now = System.currentTimeMillis();
                            long playing = 0L;
                            if (Math.abs(now - scanTime) > 120000) {
                                spReport = SharedPrefsHelper.open(appContext, "sp_game_running_time_interval");
                                playing = spReport.getLong(gamePackageName, 0L);
                            } else {
                                SharedPrefsHelper startTimeSp = SharedPrefsHelper.open(appContext, "sp_app_launch_time");
                                long startTime = startTimeSp.getLong(packageName, System.currentTimeMillis());
                                playing = Math.abs(System.currentTimeMillis() - startTime);
                            }
                            event.playing_duration = String.valueOf(playing / 1000);

                            BiUploadHelper.getInstance().uploadCrashEvent(event);
                            // The crash is also counted by the statistics manager under the
                            // event's package name.
                            StatisticsManager2.getInstance().reportGameCrash(event.game_packagename);
                        }
                    } else if (type == 2 || type == 3) { // 检测结果
                        BiEventVmDetection event = new Gson().fromJson(json, BiEventVmDetection.class);
                        if (event != null) {
                            if (type == 2) {
                                BiUploadHelper.getInstance().uploadDetectionEvent(event);
                            } else {
                                BiUploadHelper.getInstance().uploadDetectionEnd(event);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.update.proxy.plugin")) {
                checkUpdateProxyPlugin();
            }

            // Reached only by branches without an early return. The action is copied into a final
            // local so that the IO task can pass it to pushUser.handle.
            if (SPushService.ENABLE) {
                final String pushAction = action;
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        if (pushUser.handle(intent, pushAction)) {
                            Log.d(TAG, "onStartCommand: push");
                        }
                    }
                });
            }
            if (debugLog) Log.d(TAG, "onStartCommand startId = " + startId
                    + ",intent = " + intent + ", mServSvcHelper = " + servHelper);


            // Service.onStartCommand normally returns START_STICKY, so these intents get the same
            // restart behaviour as the early-returning branches.
            return super.onStartCommand(intent, flags, startId);
        }
        // A null intent comes from the system restarting this sticky service. Clearing the flag
        // lets a later onDestroy restart SmtCntService again.
        stopRequested = false;
        return START_STICKY;

    }

    /**
     * Runs on the worker thread and calls the uploader synchronously. On failure it retries every
     * 500 ms while retryCount is at most 5, so a fresh counter allows six attempts. Counts 1 to 5
     * schedule a retry; a failure at count 6 or later removes any pending MSG_REPORT_TOUTIAO
     * instead. Success ends the chain without touching the queue.
     */
    private void scheduleRetry() {
        boolean succ = ToutiaoUploader.getInstance().uploadActiveApp(appContext.getApplicationContext());
        retryCount++;
        // 最多5次
        if (!succ && retryCount <= 5) {
            Message msg = new Message();
            msg.what = MSG_REPORT_TOUTIAO;
            workHandler.sendMessageDelayed(msg, 500);
        } else if (!succ) {
            workHandler.removeMessages(MSG_REPORT_TOUTIAO);
        }
    }

    /**
     * Returns at once without Wi-Fi. Otherwise a single IO task uploads the game library and then
     * the APKs, in that order.
     */
    private void uploadGameLib(final Context context) {
        if (!NetworkStateUtils.isWifiConnected(context)) {
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                FileUploadManager instance = FileUploadManager.getInstance();
                instance.upload(context);
                instance.uploadApk(context);
            }
        });
    }

    /**
     * Scans the user apps on the IO pool. For each package on the black list, the platform SDK is
     * told it was installed from its APK path, and its removal is reported with 19 as the last
     * argument. Each app has its own try block, so a failure skips only that app; a null or empty
     * list does nothing.
     */
    private void checkBlackListGames(final Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    List<GaltenorAppInfo> apps = GSUtil.getUserApps(context);
                    if (apps != null && apps.size() > 0) {
                        GameTypeHelper helper = GameTypeHelper.getInstance();
                        PlatSdk platSdk = PlatSdk.getInstance();
                        for (int i = 0; i < apps.size(); i++) {
                            try {
                                GaltenorAppInfo info = apps.get(i);
                                if (info != null) {
                                    String pkg = info.getAppPackageName();
                                    boolean inBlackList = helper.isInBlackList(pkg, context);
                                    if (inBlackList) {
                                        String path = PathUtil.getApkPath(context, pkg);
                                        platSdk.onPackageInstalled(path, pkg, context);
                                        GSUtil.reportAppRemoved(context.getApplicationContext(),
                                                pkg, 19);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a fresh plugin snapshot and broadcasts it as "<package>.down.plugin.info". Nothing is
     * sent unless the installed-flags array has exactly 11 entries. Each of the 11 indices gets a
     * GoogleAppInfo with its InstallInfo and a wait status: 1 for packages that are not local
     * plugins, 0 for local ones. scanPluginInstallState then fills waitList and the two counters
     * sent as installedNum and downloadNum. netUsable and nodownload are always sent as true.
     */
    private void broadcastPluginInfo(Context context) {
        PluginUtil.refreshPluginState(context, true);
        Boolean[] flags = PluginUtil.getPluginInstalledFlags(context);
        if (flags != null && flags.length == 11) {
            ArrayList waitList = new ArrayList<>();
            ArrayList beanList = new ArrayList<>();
            int[] number = new int[2];
            int[] statusArray = new int[11];

            //判断状态
            for (int i = 0; i < 11; i++) {
                String pkg = PluginUtil.getPluginPackage(i);
                GoogleAppInfo bean = new GoogleAppInfo(pkg, i);
                bean.installInfo = new InstallInfo(pkg, i);
                beanList.add(bean);
                if (!PluginUtil.isLocalPluginPackage(pkg)) {
                    statusArray[i] = 1;
                } else {
                    statusArray[i] = 0;
                }
                Log.d(TAG, "Wait state: " + statusArray[i] + " pkg: " + PluginUtil.getPluginPackage(i));
            }

            PluginUtil.scanPluginInstallState(context, beanList, waitList, statusArray, number);

            LogUtil.d(TAG, "number[0]: " + number[0] + " number[1]: " + number[1]);
            LogUtil.d(TAG, "waitList: " + waitList);
            LogUtil.d(TAG, "beanList: " + beanList);

            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".down.plugin.info");
            intent.putParcelableArrayListExtra("pluginBeanList", beanList);
            intent.putParcelableArrayListExtra("waitList", waitList);
            intent.putExtra("installedNum", number[0]);
            intent.putExtra("downloadNum", number[1]);
            intent.putExtra("netUsable", true);
            intent.putExtra("nodownload", true);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Redoes the install of Google service plugins flagged for a speed-profile compile. It returns
     * at once while the environment is being prepared or while another check is running. The guard
     * is set on the calling thread before the task is queued, so a second request in between is
     * dropped. The guard is cleared when the task finishes and on its early returns.
     */
    private void checkGoogleServiceCompileState(final Context context) {
        boolean preparing = GSUtil.isPrepareEnvironmentResult(context, false);

        LogUtil.d(TAG, "checkGoogleServiceCompileState preparing = " + preparing + ", mCheckingGoogleService = " + checkingGoogleService);

        if (preparing) {
            Log.d(TAG, "checkGoogleServiceCompileState preparing");
            return;
        }
        if (checkingGoogleService) {
            Log.d(TAG, "checkGoogleServiceCompileState checking");
            return;
        }

        checkingGoogleService = true;
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                // Walks all 11 plugin indices. It acts only on a package that has a database
                // record, a true "sp_key_google_service_pkg_compile_speedprofile_<pkg>" flag in
                // "extractInfo", and a path containing "GOOGLE_MARKET".
                for (int i = 0; i < 11; i++) {
                    String pkg = PluginUtil.getPluginPackage(i);
                    if (TextUtils.isEmpty(pkg)) {
                        continue;
                    }
                    GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                    if (context == null) {
                        Log.e(TAG, "checkGoogleServiceCompileState context null appInfo = " + appInfo);
                        checkingGoogleService = false;
                        return;
                    }
                    if (appInfo != null) {
                        String path = appInfo.getPath();
                        String key = "sp_key_google_service_pkg_compile_speedprofile_" + pkg;
                        boolean compileSpeeded = SharedPrefsHelper.open(context, "extractInfo").getBoolean(key, false);
                        if (compileSpeeded) {
                            LogUtil.d(TAG, "checkGoogleServiceCompileState compileSpeeded = " + compileSpeeded
                                    + ", pkg = " + pkg + ", path = " + path);
                            // The target path flips the "-1"/"-2" suffix after the package name:
                            // ".../com.x-1/base.apk" becomes ".../com.x-2/base.apk", and the
                            // reverse. Without either suffix, PathUtil supplies an alternate
                            // location; if the source is a file, its name with the leading
                            // separator, such as "/base.apk", is appended.
                            if (path != null && path.contains("GOOGLE_MARKET")) {
                                String nPath;
                                if (path.contains(pkg + "-1")) {
                                    nPath = path.replace(pkg + "-1", pkg + "-2");
                                } else if (path.contains(pkg + "-2")) {
                                    nPath = path.replace(pkg + "-2", pkg + "-1");
                                } else {
                                    nPath = PathUtil.getAlternateApkPath(appContext, pkg, path);
                                    if (PlatSdkHelper.isFile(context, path)) {
                                        int index = path.lastIndexOf(File.separator);
                                        if (index >= 0) {
                                            nPath += path.substring(index);
                                        } else {
                                            nPath += File.separator + path;
                                        }
                                    }
                                }

                                // copyFailed starts false, and only a failed or mismatching copy
                                // sets it. The install steps below run only while it stays false.
                                boolean copyFailed = false;
                                // Directory case: the target is deleted and recreated, and every
                                // top-level .apk is copied and checked by comparing MD5 digests,
                                // stopping at the first mismatch. Entries that are not APK files
                                // are logged and skipped.
                                boolean dir = PlatSdkHelper.isDirectory(context, path);
                                if (dir) {
                                    PlatSdkHelper.deleteFile(context, nPath);

                                    LogUtil.d(TAG, "checkGoogleServiceCompileState compileSpeeded pkg = " + pkg
                                            + ", dir path = " + path + ", nPath = " + nPath);

                                    new File(nPath).mkdirs();

                                    if (new File(path).exists()) {
                                        File[] files = new File(path).listFiles();
                                        if (files == null || files.length <= 0) {
                                            Log.e(TAG, "checkGoogleServiceCompileState compileSpeeded dir empty pkg = " +
                                                    pkg + ", dir path not exists = " + path);
                                        } else {
                                            for (int j = 0; j < files.length; j++) {
                                                File file = files[j];
                                                if (file.isFile() && file.getAbsolutePath().endsWith(".apk")) {
                                                    //拷贝apk文件
                                                    FileUtil.copyFile(file.getAbsolutePath(), nPath + File.separator + file.getName());
                                                    String md5Origin = FileUtil.getMd5(file.getAbsolutePath());
                                                    String md5 = FileUtil.getMd5(nPath + File.separator + file.getName());

                                                    if (!TextUtils.equals(md5Origin, md5)) {
                                                        copyFailed = true;
                                                        Log.e(TAG, "checkGoogleServiceCompileState compileSpeeded dir md5 mismatch pkg = " +
                                                                pkg + ", new apk file md5Origin = " + md5Origin + ", md5 = " + md5);
                                                        Log.e(TAG, "checkGoogleServiceCompileState compileSpeeded dir md5 mismatch pkg = " +
                                                                pkg + ", origin apk file path = " + path + ", nPath = " + nPath + File.separator + file.getName());
                                                        break;
                                                    }
                                                } else {
                                                    LogUtil.d(TAG, "checkGoogleServiceCompileState compileSpeeded dir pkg = " + pkg
                                                            + ", not apk file path = " + file.getAbsolutePath());
                                                }
                                            }
                                        }
                                    } else if (PlatSdkHelper.isPathInAssistant(context, path)
                                            && PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {

                                        JSONArray resultJsonArray = PlatSdkHelper.listFilesFromAssistant(context, path);
                                        LogUtil.d(TAG, "checkGoogleServiceCompileState isInAssistance pkg:" + pkg + " path:" + path);
                                        LogUtil.d(TAG, "checkGoogleServiceCompileState isInAssistance resultJsonArray:" + resultJsonArray);

                                        if (resultJsonArray != null) {
                                            for (int j = 0; j < resultJsonArray.length(); j++) {
                                                JSONObject obj = resultJsonArray.optJSONObject(j);
                                                String filePath = obj.optString("file_path");
                                                int type = obj.optInt("file_type");
                                                if (type == 1) { //仅针对apk文件做拷贝
                                                    if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".apk")) {
                                                        String newPath = nPath + filePath.substring(filePath.lastIndexOf(File.separator));
                                                        boolean copySuccess = PlatSdkHelper.copyFileInnerAssistant(context, filePath, newPath);
                                                        if (!copySuccess) {
                                                            copyFailed = true;
                                                            Log.e(TAG, "checkGoogleServiceCompileState dir copy in assistant failed pkg:" + copySuccess + " path:" + path);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Single-file case: the target is deleted, then the file is
                                    // copied and checked by MD5. When the file does not exist
                                    // here, it is copied inside the assistant under the same
                                    // conditions as the directory case.
                                    PlatSdkHelper.deleteFile(context, nPath);

                                    if (new File(path).exists()) {
                                        //拷贝apk文件
                                        FileUtil.copyFile(path, nPath);
                                        String md5Origin = FileUtil.getMd5(path);
                                        String md5 = FileUtil.getMd5(nPath);

                                        if (!TextUtils.equals(md5Origin, md5)) {
                                            copyFailed = true;
                                            Log.e(TAG, "checkGoogleServiceCompileState compileSpeeded md5 mismatch pkg = " +
                                                    pkg + ", new apk file md5Origin = " + md5Origin + ", md5 = " + md5);
                                            Log.e(TAG, "checkGoogleServiceCompileState compileSpeeded file md5 mismatch pkg = " +
                                                    pkg + ", origin apk file path = " + path + ", nPath = " + nPath);
                                        }
                                    } else if (PlatSdkHelper.isPathInAssistant(context, path)
                                            && PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
                                        boolean copySuccess = PlatSdkHelper.copyFileInnerAssistant(context, path, nPath);
                                        if (!copySuccess) {
                                            copyFailed = true;
                                            Log.e(TAG, "checkGoogleServiceCompileState copy in assistant failed pkg = " +
                                                    pkg + ", success = " + copySuccess + ", origin apk file path = " + path + ", nPath = " + nPath);
                                        }
                                    }
                                }

                                // Step 2 of the three-step install runs install4 on the new path
                                // with 1048576 as the last argument and reports "2/3:<pkg>" before
                                // and after. appVersionCode is -1 on the secondary compat
                                // architecture and 0 otherwise.
                                if (!copyFailed) {
                                    LogUtil.d(TAG, "checkGoogleServiceCompileState compileSpeeded = " + compileSpeeded
                                            + ", pkg = " + pkg + ", path = " + path + ", nPath = " + nPath);
                                    String biCode = "2/3:" + pkg;
                                    int appVersionCode = ArchCompatManager.getInstance(appContext).isCompatSecondary() ? -1 : 0;

                                    BiUploadHelper.getInstance().reportInstallStep(appContext, false, false, null, "三步安装", biCode, 0L);
                                    Response2 result = PlatSdk.getInstance().install4(appContext, null, nPath,
                                            true, 0, false, appVersionCode, 1048576);

                                    int resultCode = result.resultCode;

                                    if (context == null) {
                                        LogUtil.d(TAG, "checkGoogleServiceCompileState context null after result = " + resultCode);
                                        checkingGoogleService = false;
                                        return;
                                    }

                                    // A positive result code means success. Step 3 runs only when
                                    // the package is not in front. It counts as in front only when
                                    // it is the foreground package and the top activity name also
                                    // contains the game-plugin proxy name.
                                    if (resultCode > 0) {
                                        LogUtil.d(TAG, "checkGoogleServiceCompileState success result = " + resultCode + ", pkg = " + pkg + ", nPath = " + nPath);

                                        BiUploadHelper.getInstance().reportInstallStep(appContext, true, false, null, "三步安装", biCode, result.timeDuration);

                                        //需要判断该应用是不是在前台
                                        String forgroundApp = GSUtil.getForegroundPackage();
                                        boolean forground = TextUtils.equals(forgroundApp, pkg);
                                        LogUtil.d(TAG, "checkGoogleServiceCompileState forground = " + forground + ", forgroundApp = " + forgroundApp + ", pkg = " + pkg + ", getTopActivity = " + GameUtil.getTopActivity(context));

                                        if (forground) {
                                            String topActivity = GameUtil.getTopActivity(context);
                                            if (!(!TextUtils.isEmpty(topActivity) && topActivity.contains("com.galtenor.kxqp.platform.proxy.gameplugin"))) {
                                                forground = false;
                                            }
                                        }
                                        LogUtil.d(TAG, "checkGoogleServiceCompileState final forground = " + forground + ", forgroundApp = " + forgroundApp + ", pkg = " + pkg);

                                        if (!forground) {  //不在前台才可以进行后台安装
                                            BiUploadHelper.getInstance().reportInstallStep(appContext, false, false, null, "三步安装", "3/3:" + pkg, 0L);
                                            // Step 3 repeats install4 with 0 as the last argument
                                            // and reports "3/3:<pkg>". On success, the record's
                                            // path moves to nPath if it changed, and the compile
                                            // flag is removed so the package is not handled again.
                                            // Failures are reported with "code:path" as the error
                                            // text.
                                            Response2 result3 = PlatSdk.getInstance().install4(appContext, null, nPath, true, 0, false, appVersionCode, 0);
                                            if (result3.resultCode > 0) {
                                                LogUtil.d(TAG, "checkGoogleServiceCompileState second success pkg = " + pkg);
                                                BiUploadHelper.getInstance().reportInstallStep(appContext, true, false, null, "三步安装", "3/3:" + pkg, result3.timeDuration);
                                                //修改记录到数据库
                                                if (!TextUtils.equals(appInfo.getPath(), nPath)) {
                                                    appInfo.setPath(nPath);
                                                    AppRepository.getInstance(appContext).updateApp(appInfo);
                                                }

                                                SharedPrefsHelper.open(appContext, "extractInfo").remove(key);
                                                // The old copy is then deleted: the directory
                                                // itself, or for a single file its whole parent, so
                                                // ".../com.x-1/base.apk" removes ".../com.x-1".
                                                if (new File(path).isDirectory()) {
                                                    FileUtil.deleteDir(path);
                                                } else {
                                                    FileUtil.deleteDir(new File(path).getParentFile().getAbsolutePath());
                                                }
                                            } else {
                                                Log.e(TAG, "checkGoogleServiceCompileState second error result = " + result3.resultCode + ", pkg = " + pkg);
                                                BiUploadHelper.getInstance().reportInstallStep(appContext, true, true, String.valueOf(result3.resultCode) + ":" + nPath, "三步安装", "3/3:" + pkg, result3.timeDuration);
                                            }
                                        } else {
                                            Log.d(TAG, "checkGoogleServiceCompileState forground pkg = " + pkg);
                                        }
                                    } else {
                                        Log.e(TAG, "checkGoogleServiceCompileState error result = " + resultCode + ", pkg = " + pkg);
                                        BiUploadHelper.getInstance().reportInstallStep(appContext, true, true, String.valueOf(resultCode) + ":" + nPath, "三步安装", "2/3:" + pkg, result.timeDuration);
                                    }
                                }
                            }
                        }
                    }
                }
                // Clears the re-entry guard after all 11 indices have been walked.
                checkingGoogleService = false;
            }
        });
    }

    /**
     * Code of the message built by the space.stat branch; its handler writes ab_test into the
     * settings provider. checkLostApp does not send it.
     */
    private static final int MSG_CHECK_LOST_APP = 21;
    /**
     * 120000 ms, that is two minutes: checkLostApp leaves a downloaded file alone until the file
     * is older than this.
     */
    private static final int VALID_NETWORK_INTERVAL = 120000;

    /**
     * Runs through ThreadPool.ioAfterSerial. First, records of type "7" with download status 1
     * that are missing from MainHelper.installedApps and whose file exists are sent back to this
     * service as installDownApps. That happens when deleteAll is set or the file is over 2 minutes
     * old, and those records are dropped from the list. Next, qualifying unavailable packages are
     * re-imported in one batch. Last, the lib flag is cleared for each remaining record. Any
     * exception ends the whole check and is only logged.
     */
    private void checkLostApp(final boolean deleteAll) {
        LogUtil.d(TAG, String.format("SmtServService/checkLostApp:thread(%s)", Thread.currentThread().getName()));
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    GameLibManager gameLibManager = GameLibManager.getInstance();
                    List<String> unavailbleList = gameLibManager.getUnavailablePackages(0);
                    List<GaltenorAppInfo> dlist = AppRepository.getInstance(appContext).getAllApps();
                    Log.d(TAG, "SmtServService/checkLostApp:dlist size:" + dlist.size());
                    StringBuilder unavailblePackages = new StringBuilder();
                    int unavailbleListSize = unavailbleList.size();
                    Log.d(TAG, "SmtServService/checkLostApp:unavailblePackages size:" + unavailbleListSize);
                    for (Iterator<GaltenorAppInfo> iterator = dlist.iterator(); iterator.hasNext(); ) {
                        GaltenorAppInfo info = iterator.next();
                        Log.d(TAG, String.format("SmtServService/checkLostApp run:thread(%s) pkg(%s) getGameType(%s) getDownloadStatus(%s)",
                                Thread.currentThread().getName(),
                                info.getAppPackageName(),
                                info.getGameType(),
                                info.getDownloadStatus()));
                        if ("7".equals(info.getGameType())
                                && info.getDownloadStatus() == 1 &&
                                MainHelper.installedApps.containsKey(info.getAppPackageName()) == false) {
                            File f = new File("" + info.getPath());

                            //delete all时候全部清除，否则仅仅清除丢失超过两分钟的文件
                            if (f.exists()) {
                                // Example: a file last modified 3 minutes ago is reinstalled now,
                                // while one modified 1 minute ago waits for a later check unless
                                // deleteAll is true.
                                if (deleteAll || (System.currentTimeMillis() - f.lastModified() > VALID_NETWORK_INTERVAL)) {
                                    Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
                                    intent.setComponent(new ComponentName(appContext, SmtServService.class));
                                    Bundle bundle = new Bundle();
                                    bundle.putString("pkg", info.getAppPackageName());
                                    bundle.putString("apkPath", info.getPath());
                                    bundle.putInt("installType", 1);
                                    intent.putExtra("bundle", bundle);
                                    try {
                                        appContext.startService(intent);
                                    } catch (Exception e) {
                                        Log.e(TAG, "SmtServService/checkLostApp run:" + e.toString());
                                    }
                                    // Removing the record here keeps it out of the lib-flag loop
                                    // at the end.
                                    iterator.remove();
                                }
                            }
                        }
                    }

                    // An unavailable package is collected for re-import when it is not
                    // VIP-flagged, its record is type "5", the assistant has lost the file or is
                    // itself missing, and GSUtil allows a reimport. Names are joined with ';', so
                    // a and b both chosen from [a, b] give "a;b".
                    GameTypeHelper helper = GameTypeHelper.getInstance();
                    for (int i = 0; i < unavailbleListSize; i++) {
                        String pkg = unavailbleList.get(i);
                        Log.d(TAG, String.format("SmtServService/checkLostApp run:thread(%s) pkg(%s)",
                                Thread.currentThread().getName(), pkg));
                        if (helper.isVipFlag128(pkg, appContext)) {
                            continue;
                        }

                        boolean safetyNet = false;
                        // Only the first record with a matching package is examined, because the
                        // loop breaks on the first match.
                        for (GaltenorAppInfo appInfo: dlist) {
                            if (pkg.equals(appInfo.getAppPackageName())) {
                                if ("5".equals(appInfo.getGameType())
                                        && (!PlatSdkHelper.isFileExistsInAssistant(appContext, appInfo.getPath())
                                        || PlatSdkHelper.isAssistantMissing(appContext))) {
                                    safetyNet = true;
                                }
                                break;
                            }
                        }
                        if (safetyNet && GSUtil.canReimport(appContext, pkg)) {
                            if (i == unavailbleListSize - 1) {
                                unavailblePackages.append(pkg);
                            } else {
                                unavailblePackages.append(pkg);
                                unavailblePackages.append(";");
                            }
                            Log.e(TAG, "unavailble Packages:" + pkg);
                        }
                    }
                    // addApps is called even when no package qualified, with auto-import and app
                    // start both turned off.
                    ImportParams importParams = new ImportParams();
                    importParams.setPkgs(unavailblePackages.toString());
                    importParams.setAutoImport(false);
                    importParams.setStartApp(false);
                    InstallClient.create(appContext).addApps(importParams);


                    // Clears lib flag 536870912 for each record still in dlist, using the record's
                    // uid and package.
                    for (GaltenorAppInfo info : dlist) {
                        String pkg = info.getAppPackageName();
                        gameLibManager.setLibFlag(info.getUid(), pkg, 536870912L, false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "SmtServService/checkLostApp run:" + e.toString());
                }
            }
        });
    }

    /**
     * Runs through ThreadPool.ioAfterSerial. If no game is running, the VM is initialised and the
     * check is repeated; only when it reports a running game are the local plugins refreshed and
     * the server asked for a newer one. A plugin is skipped when its stored version is at least
     * the bundled version fVJVr and its lib info exists, or when it is due for removal. Otherwise
     * it is installed, and a positive result stores fVJVr as its version. Example: with fVJVr 12,
     * stored 10 installs, stored 12 with empty lib info reinstalls, and stored 12 with lib info
     * skips.
     */
    private void checkUpdatePlugin() {
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = appContext.getSharedPreferences("feature_all", Context.MODE_PRIVATE);
                String playerPath = sp.getString("current_plugin_path", null);
                Log.e(TAG, "checkUpdatePlugin " + playerPath);

                if (!GameUtil.isGameRunning()) {
                    PlatSdk.getInstance().initVM((Application) appContext.getApplicationContext());
                }

                if (GameUtil.isGameRunning()) {
                    GameLibManager gameLibManager = GameLibManager.getInstance();
                    //首先更新本地的插件
                    int fVJVr = InitialData.getInstance(appContext).getCompVersion("plugin");
                    Log.e(TAG, "checkUpdatePlugin fVJVr: " + fVJVr);
                    SharedPrefsHelper spPlugin = SharedPrefsHelper.open(appContext, "sp_flow_plugin_version");
                    for (String pluginName : GSUtil.getPluginLibNames(appContext)) {
                        int version = spPlugin.getInt(pluginName, -1);
                        boolean libMissing = false;
                        // Lib info is looked up only when the stored version is positive and
                        // already current; for other versions libMissing stays false and the
                        // version test alone decides.
                        if (version > 0 && version >= fVJVr) {
                            //判断是否有文件、flag
                            Map<?, ?> map = GameLibManager.getInstance().getLibInfo(0, pluginName);
                            if (map == null || map.size() == 0) {
                                libMissing = true;
                                Log.e(TAG, "checkPlugin libName = " + pluginName + ", empty map = " + map);
                            }
                        }
                        if (version >= fVJVr && !libMissing
                                || PluginStateFunction.needRemovePlugin(appContext, pluginName)) {
                            continue;
                        }
                        int plugRet = gameLibManager.installPlugin(0, pluginName, PlatSdkHelper.getPluginPath(appContext, pluginName, playerPath), 2);
                        Log.e(TAG, "checkUpdatePlugin install:plugRet = " + plugRet + ", libName = " + pluginName);
                        if (plugRet > 0) {
                            //安装成功
                            spPlugin.putInt2(pluginName, fVJVr);
                        }

                    }

                    //访问服务器更新插件
                    RepositoryExecutor executor = new RepositoryExecutor(appContext);
                    // The request body is the VIP API info. The parser returns null for bad JSON
                    // or an empty data array. Otherwise it returns one single-threaded, type-8
                    // DownBean per entry, saved at the plugin path for its name, with a range from
                    // 0 to size - 1, e.g. 999 for 1000.
                    ResponseData responseData = executor.execute(VipUtil.getApiInfo(appContext).toString(), "https://api.plugins.example/pluginconfig/pluginconfig",
                            new ResponseParser<List<DownBean>>() {
                                @Override
                                public ResponseData<List<DownBean>> parse(String content) {
                                    try {
                                        JSONObject json = new JSONObject(content);
                                        Log.e(TAG, "checkUpdatePlugin/response: " + content);
                                        int code = json.optInt("code");
                                        JSONArray array = json.optJSONArray("data");
                                        if (array != null && array.length() > 0) {
                                            List<DownBean> beanList = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject obj = array.optJSONObject(i);
                                                DownBean bean = new DownBean();
                                                bean.name = obj.optString("name");
                                                bean.md5 = obj.optString("md5");
                                                bean.versionCode = obj.optInt("versionCode");
                                                bean.size = obj.optInt("size");
                                                bean.downloadUrl = obj.optString("url");
                                                bean.packageName = obj.optString("packageName");
                                                bean.threadNum = 1;
                                                bean.type = 8;
                                                bean.filePath = PathUtil.getPluginPath(appContext, bean.name);
                                                bean.startPos = new long[]{0};
                                                bean.endPos = new long[]{bean.size - 1};
                                                beanList.add(bean);
                                            }
                                            ResponseData<List<DownBean>> data = new ResponseData<>();
                                            data.code = code;
                                            data.data = beanList;
                                            return data;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            });
                    Log.e(TAG, "CHECK_DOWNLOAD checkUpdatePlugin/responseData: " + responseData);
                    // Only code 1 with a non-empty list is used. The bean with the highest
                    // versionCode strictly above fVJVr is downloaded. With fVJVr 12 and server
                    // versions 11, 14 and 13, version 14 is chosen; if none exceeds 12, nothing
                    // happens.
                    if (responseData != null && responseData.code == 1 && !ListUtil.isEmpty((Collection) responseData.data)) {
                        DownBean result = null;
                        //寻找版本最高的插件进行更新
                        long versionCode = fVJVr;
                        for (Iterator iterator = ((List) responseData.data).listIterator(); iterator.hasNext(); ) {
                            DownBean bean = (DownBean) iterator.next();
                            if (bean.versionCode > versionCode) {
                                versionCode = bean.versionCode;
                                result = bean;
                            }
                        }
                        if (result != null) {
                            //开始下载
                            Log.d(TAG, "checkUpdatePlugin/start downLoad: " + result);
                            Log.e(TAG, "checkUpdatePlugin CHECK_DOWNLOAD  downLoad02");
                            DownManager.getInstance(appContext).startDownload(result);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs through ThreadPool.ioAfterSerial. The ABI sent with the stored version is x86 first,
     * then arm64, then arm32. A reply with code 1 and data counts as an update when its version is
     * higher and it has a URL, a positive size and an MD5. Its info JSON is saved at once, before
     * the MD5 check. If the file at the plugin path already has that MD5, nothing is downloaded;
     * otherwise every file in the plugin's directory is deleted and a single-range download to
     * that path starts. Example: stored 3 and server 4 proceed.
     */
    private void checkUpdateProxyPlugin() {
        LogUtil.d(TAG, "checkUpdateProxyPlugin");

        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper sp = SharedPrefsHelper.open(appContext, "feature_all");
                String currentInfo = sp.getString("proxy_plugin_lib_current_info", "");
                int currentVersion = sp.getInt("proxy_plugin_version", 0);

                String abi;
                if (ApiParamBuilder.isX86Device(appContext)) {
                    abi = "x86";
                } else if (ArchCompatManager.getInstance(appContext).is64Bit()) {
                    abi = "arm64";
                } else {
                    abi = "arm32";
                }
                LogUtil.d(TAG, "checkUpdateProxyPlugin currentVersion: " + currentVersion + ", abi = " + abi);
                // execute() makes the request synchronously on the pool thread, and its result is
                // cast to Response.
                Response response = (Response) ApiManager2.create(ServerApi.class).getProxySoFile("v2ray-plugin", currentVersion, abi).execute().getResult();
                //版本更新
                LogUtil.d(TAG, "checkUpdateProxyPlugin responseData: " + response);
                if (response != null && response.getCode() == 1 && response.getData() != null) {
                    ProxyPluginLibInfo pluginInfo = (ProxyPluginLibInfo) response.getData();
                    LogUtil.d(TAG, "checkUpdateProxyPlugin pluginInfo: " + pluginInfo);
                    String infoString = new Gson().toJson(pluginInfo);
                    if (pluginInfo.getVersion() > currentVersion &&
                            !TextUtils.isEmpty(pluginInfo.getUrl()) && pluginInfo.getSize() > 0
                            && !TextUtils.isEmpty(pluginInfo.getMD5())) { //有更新
                        sp.putString3("proxy_plugin_lib_current_info", infoString);

                        String path = ProxyPluginManager.getPluginPath(appContext);
                        if (new File(path).exists()) { //文件存在
                            String md5 = FileUtil.getMd5(path);
                            if (TextUtils.equals(md5, pluginInfo.getMD5())) {
                                Log.d(TAG, "checkUpdateProxyPlugin md5 is same, no need to update " + md5);
                                return;
                            }
                        }

                        //开始下载
                        LogUtil.d(TAG, "checkUpdateProxyPlugin/start downLoad: " + pluginInfo);
                        DownBean bean = new DownBean();
                        bean.name = "v2ray-plugin";
                        bean.packageName = "v2ray-plugin";
                        bean.md5 = pluginInfo.getMD5();
                        bean.versionCode = pluginInfo.getVersion();
                        bean.size = pluginInfo.getSize();
                        bean.downloadUrl = pluginInfo.getUrl();
                        bean.threadNum = 1;
                        bean.type = 8;
                        File f = new File(path).getParentFile();
                        if (f != null && f.exists()) {
                            File[] files = f.listFiles();
                            if (files != null) {
                                for (File oldFile: files) {
                                    LogUtil.d(TAG, "checkUpdateProxyPlugin/before downLoad delete f: " + oldFile.getAbsolutePath());
                                    oldFile.delete();
                                }
                            }
                        }
                        bean.filePath = path;
                        bean.startPos = new long[]{0};
                        bean.endPos = new long[]{bean.size - 1};
                        DownManager.getInstance(appContext).startDownload(bean);
                    } else {
                        LogUtil.d(TAG, "checkUpdateProxyPlugin no update info pluginInfo = " + pluginInfo);
                    }
                } else {
                    Log.e(TAG, "checkUpdateProxyPlugin failed responseData = " + response);
                }
            }
        });
    }


    /**
     * Starts CustomIntentService with the APK path, the lib name, and "first" sent as 1 for true
     * and 2 for false. Being static, it can be used by any caller with a Context; a start that the
     * platform refuses throws, and the exception is ignored.
     */
    public static void reportAppUpdate(String apkPath, String libName, Context context, boolean first) {
        Intent intent = new Intent();
        String pkg = context.getPackageName();
        intent.setComponent(new ComponentName(pkg,
                "com.galtenor.kxqp.gs.service.CustomIntentService"));
        intent.setAction(pkg + ".report.google.play.install.game.info");
        intent.putExtra("apkPath", apkPath);
        intent.putExtra("libName", libName);
        intent.putExtra("first", first ? 1 : 2);
        try {
            context.startService(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Binds SmtCntService through the application context with BIND_AUTO_CREATE, so the target is
     * created if it is not running. The static connection is created once. onServiceConnected
     * stores the proxy in cntComp, and onServiceDisconnected clears it. Binding exceptions are
     * ignored.
     */
    private void bindCntService() {
        if (cntConnection == null) {
            cntConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    cntComp = ISmtCntComp.Stub.asInterface(service);
                    if (debugLog)
                        Log.d(TAG, "onServiceConnected: mIcsc = " + cntComp);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (debugLog)
                        Log.d(TAG, "onServiceDisconnected: mIcsc = " + cntComp);
                    cntComp = null;
                    if (debugLog)
                        Log.d(TAG, "onServiceDisconnected: bgRunning = true,mIssc = " + cntComp);

                    Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
                    intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtCntService"));
                }
            };
        }
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
            intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtCntService"));
            getApplicationContext().bindService(intent, cntConnection, Service.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    /**
     * Unbinds only while a proxy is held, so before the connection completes or after a disconnect
     * nothing is unbound. Both statics are cleared, so the next bindCntService creates a new
     * connection.
     */
    private void unbindCntService() {
        if (cntConnection != null && cntComp != null) {
            getApplicationContext().unbindService(cntConnection);
            cntConnection = null;
            cntComp = null;
        }
    }

    /**
     * 显示授权对话框
     * @param title
     * @param message
     * @param positiveButton
     * @param negativeButton
     */

    private void showUsageDialog(String title, String message, String positiveButton, String negativeButton) {

        // Must be called on the main thread; case 3 posts it there. The dialog is built once with
        // the "theme_dialog_no_title" style, and a null argument leaves out the title, the message
        // or a button. The positive button opens the usage-access settings screen in a new task.
        // Both buttons dismiss the dialog and clear the cache.
        if (usageDialog == null) {
            int id = appContext.getResources().getIdentifier
                    ("theme_dialog_no_title", "style", appContext.getPackageName());
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext, id);
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            if (positiveButton != null) {
                builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                        dialog.dismiss();
                        usageDialog = null;
                    }
                });
            }
            if (negativeButton != null) {
                builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        usageDialog = null;
                    }
                });
            }
            usageDialog = builder.create();
        }
        // Showing is skipped while the dialog is already visible, so repeated requests do not
        // stack.
        if (!usageDialog.isShowing() && appContext != null) {
            usageDialog.show();
        }

    }

    private void startPackageUpdateService() {
        LogUtil.d(TAG, "startPackageUpdateService");
        LogUtil.e(TAG,"startPackageUpdateService disable prestart");
    }

    /**
     * Called from the tenth-run block of EmptyTimerTask to start SmtCntService explicitly with the
     * cntsrv action. A start that the platform refuses throws, and the exception is ignored.
     */
    private void startCntService() {
        LogUtil.d(TAG, "startCNTService");

        Intent intent = new Intent("com.galtenor.kxqp.action.cntsrv");
        ComponentName componentName = new ComponentName(appContext.getPackageName(),
                "com.galtenor.kxqp.SmtCntService");
        intent.setComponent(componentName);
        try {
            appContext.startService(intent);
        } catch (Exception e) {

        }
    }

    /**
     * 28,800,000 ms, that is 8 hours: the minimum spacing of activity reports in reportUserActive.
     */
    private static final int UPDATA_TIME = 28800000;

    /**
     * Called from the tenth-run block of EmptyTimerTask. It reports when at least 8 hours separate
     * now and the stored UPDATA_TIME in either direction, so a clock set back also triggers a
     * report. The first-report flag passed is !FIRST_SENT, and while FIRST_SENT is false
     * reportFirstActive is sent too; only MSG_UPDATE_TIME sets FIRST_SENT. Example: with the last
     * report at 10:00, now 17:59 skips, and 18:00 reports and stores 18:00. commit writes
     * synchronously on the timer thread.
     */
    private void reportUserActive() {
        LogUtil.d(TAG, "reportUserActive");
        long curtime = System.currentTimeMillis();
        long latest = appContext.getSharedPreferences
                ("UPLOADTIME", Context.MODE_PRIVATE).getLong("UPDATA_TIME", 0);
        if (debugLog) Log.d(TAG, "time diff: " + (curtime - latest));
        if (Math.abs(curtime - latest) >= UPDATA_TIME) {
            if (debugLog) Log.d(TAG, "EmptyTask running.");
            boolean send = appContext.getSharedPreferences
                    ("UPLOADTIME", Context.MODE_PRIVATE).getBoolean("FIRST_SENT", false);
            if (displayStyle == -1) {
                displayStyle = DisplayStyleConfig.getDisplayStyle(appContext);
            }

            String type = StyleCodeUtil.formatStyleCodeWithSuffix(displayStyle, true);
            Log.d(TAG, "type: " + type);
            StatisticsManagerHelper.getInstance(appContext, "com.android.staticslio.StatisticsManager")
                    .reportActive("105", "200", 19,
                            false, type, !send);
            if (!send) {
                StatisticsManager2.getInstance().reportFirstActive(appContext);
            }
            appContext.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE).
                    edit().putLong("UPDATA_TIME", curtime).commit();
        }
    }

    /**
     * Reporting comes before storing the new scan time, because reportGameRunTimeStatistics reads
     * the previous scan time to judge the gap. The time is stored even when no game is running, so
     * the next gap is measured from this tick.
     */
    private void runGameScanTask() {
        if (debugLog) Log.d(TAG, "GameScanTask run...");

        reportGameRunTimeStatistics();

        //记录当前处理时间
        SharedPrefsHelper.open(appContext, "sp_app_running_scan").putLong3("sp_app_running_scan_key_time", System.currentTimeMillis());
    }

    /**
     * Does nothing unless a game is running. Each Long entry of "sp_app_launch_time" holds a
     * package's launch time. If that process is still alive, the time since launch is stored in
     * "sp_game_running_time_interval" and its scene id is collected. If not, a {pkg, start, end}
     * record is added and the entry is later removed from both files. Entries that are not Long
     * are removed as well. Closed records go out in one batch, and scene ids trigger one config
     * request.
     */
    private void reportGameRunTimeStatistics() {
        LogUtil.d(TAG, "reportGameRunTimeStatistics");
        if (!GameUtil.isGameRunning()) {
            LogUtil.d(TAG, "reportGameRunTimeStatistics, pt loaded false");
            return;
        }

        SharedPrefsHelper report = SharedPrefsHelper.open(appContext, "sp_app_running_scan");
        long scanTime = report.getLong("sp_app_running_scan_key_time", 0L);

        long now = System.currentTimeMillis();

        boolean lastTimeValid = false;
        if(Math.abs(System.currentTimeMillis() - scanTime) > 120000L){ //如果检测点的时间差距较大，说明中间的与过活动或者处于锁屏状态，则本次使用上次时间点
            LogUtil.d(TAG, "reportGameRunTimeStatistics: use time " + scanTime);
            // With no earlier scan, the stored time is 0, which also counts as a gap of more than
            // 120 s.
            now = scanTime;
            lastTimeValid = true;
        }

        // getAll returns each stored value with its own type; only Long values are treated as
        // launch times below.
        Map<String, ?> launchTimeMap = SharedPrefsHelper.open(appContext, "sp_app_launch_time").getAll();
        if (launchTimeMap == null) {
            return;
        }
        LogUtil.d(TAG, "reportGameRunTimeStatistics: map size " + launchTimeMap.size());

        //过滤出已经关闭的游戏和无效数据
        Set<String> closedKeySet = new HashSet<>();
        Set<String> invalidKeySet = new HashSet<>();
        JSONArray array = new JSONArray();
        JSONArray sceneIdListArray = new JSONArray();

        for (Map.Entry<String, ?> entry : launchTimeMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof Long) {
                // A game counts as running only when both the platform SDK and the system report
                // its process alive.
                if (PlatSdk.getInstance().isProcessRunning(key) && GSUtil.isAppProcessAlive(appContext, key)) { //在运行中
                    if (lastTimeValid) {
                        long lastTimeInterval = SharedPrefsHelper.open(appContext, "sp_game_running_time_interval").getLong(key, 0L);
                        LogUtil.d(TAG, "reportGameRunTimeStatistics, accumulated interval:" + lastTimeInterval + "," + key);
                    }
                    try {
                        long launchTime = (long) value;
                        long delta = Math.abs(System.currentTimeMillis() - launchTime);
                        LogUtil.d(TAG, "reportGameRunTimeStatistics, new interval:" + delta + "," + key);
                        SharedPrefsHelper.open(appContext, "sp_game_running_time_interval").putLong3(key, delta);
                    } catch (Exception e) {
                        Log.e(TAG, "reportGameRunTimeStatistics, launchTime exception:" + e.getMessage());
                    }

                    // Only positive scene ids are collected for the config request.
                    int sceneId = CircleMsgRepository.getAppIdByPkg(key);
                    if (sceneId > 0) {
                        sceneIdListArray.put(sceneId);
                    }
                } else {
                    LogUtil.d(TAG, "reportGameRunTimeStatistics, not running:" + key);
                    closedKeySet.add(key);

                    //统计数据
                    JSONObject json = new JSONObject();
                    try {
                        // The launch time is handed to the game-end dialog helper before the
                        // record is built.
                        GameEndDialogHelper.setLaunchTime(key, (long)value);
                        json.put("pkg", key);
                        json.put("start", value);
                        json.put("end", now);

                        long timeInterval = SharedPrefsHelper.open(appContext, "sp_game_running_time_interval").getLong(key, 0L);
                        LogUtil.d(TAG, "reportGameRunTimeStatistics, not running:" + key + ", timeInterval = " + timeInterval);
                        if (!lastTimeValid) {
                            timeInterval = Math.abs(System.currentTimeMillis() - (long) value);
                        }
                        LogUtil.d(TAG, "reportGameRunTimeStatistics, not running:" + key + ", final timeInterval = " + timeInterval);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(json);
                }
            } else {
                invalidKeySet.add(key);
            }
        }

        if (sceneIdListArray.length() > 0) {
            GameConfigLoader.getInstance(appContext).requestGameConfigs(sceneIdListArray.toString());
        }

        LogUtil.d(TAG, "reportClosedGamesStatistics: report count " + array.length());
        // Every game closed since the last scan goes into one statistics record, serialized as a
        // JSON array under the first string key.
        if (array.length() > 0) {
            //上报时间统计
            StatisticsBuilder.getInstance().builder()
                    .setDescription("游戏启动和退出时间点")
                    .setPriKey1(125000)
                    .setStringKey1(array.toString())
                    .buildImmediate(appContext);
        }

        // Closed and invalid packages are removed from both files after the loop over the snapshot
        // has finished.
        for (String closedKey : closedKeySet) {
            //移除已关闭游戏的数据
            SharedPrefsHelper.open(appContext, "sp_app_launch_time").remove(closedKey);
            SharedPrefsHelper.open(appContext, "sp_game_running_time_interval").remove(closedKey);

            LogUtil.d(TAG, "reportClosedGamesStatistics: closed game " + closedKey);
        }

        for(String invalidKey : invalidKeySet){
            //移除无法处理的数据
            SharedPrefsHelper.open(appContext, "sp_app_launch_time").remove(invalidKey);
            SharedPrefsHelper.open(appContext, "sp_game_running_time_interval").remove(invalidKey);
            LogUtil.d(TAG, "reportClosedGamesStatistics: invalid game " + invalidKey);
        }
    }

    //空任务
    class EmptyTimerTask extends TimerTask{
        /**
         * Starts at 999 so the first run already reaches 10 and does the heavy block, 3 s after
         * scheduling. The count then resets to 0, and runs 1 to 9 skip the block until the tenth.
         * With a 60 s period, that is the first tick and then every 10 minutes.
         */
        private int runCount = 999;

        /**
         * Runs on the Timer's own thread, not on the worker looper. scheduleAtFixedRate fires
         * missed runs back to back after a stall. So a run less than 1 s after the previous one
         * does no work: it cancels this timer and schedules a new one 3 s out. lastEmptyTaskTime
         * is zeroed so that the new timer's first run is not taken for another duplicate.
         */
        @Override
        public void run() {

            if (debugLog) Log.d(TAG, "EmptyTask run...");

            if (emptyTimer != null
                    && Math.abs(System.currentTimeMillis() - lastEmptyTaskTime) < 1000) {
                lastEmptyTaskTime = 0L;
                emptyTimer.cancel();
                emptyTimer = null;
                try {
                    emptyTimer = new Timer();
                    emptyTimer.scheduleAtFixedRate(new EmptyTimerTask(), 3000, 60000);
                } catch (Throwable throwable) {
                }
                return;
            }

            runCount++;
            // 10 min报告一次
            if (runCount >= 10) {
                // The resident check, the SmtCntService start and the activity report all follow
                // the ten-run cadence.
                BackgroundResidentHelper.checkResident(appContext);
                startPackageUpdateService();
                startCntService();
                reportUserActive();
            }
            // The game scan runs on every normal tick, between the periodic block and the counter
            // reset.
            runGameScanTask();
            if (runCount >= 10) {
                runCount = 0;
            }

            // The completion time feeds the duplicate check. The follow-up MSG_GAME_SCAN replaces
            // any pending one and runs 5 s later on the worker.
            lastEmptyTaskTime = System.currentTimeMillis();
            workHandler.removeMessages(MSG_GAME_SCAN);
            workHandler.sendEmptyMessageDelayed(MSG_GAME_SCAN, 5000);
        }
    }

    /**
     * Filters a package-to-update map in place against the local app list, and clears the whole
     * map when that list is null. RequestBean first drops entries that are not downloaded. A local
     * app that is a plugin, or has a game type other than 1, 5 or 7 and loseObb() false, loses its
     * entry. Others lose it if installed externally with the config disabled, or externally with
     * it enabled but no installed APK. They also lose it if listed in MainHelper.installedApps, a
     * native-VPN app, or at download status 2. Entries for packages absent from the local list are
     * not touched by the loop.
     */
    public static void clearUpdateMap(Context context, Map<String,YAppInfo> map){
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        GSUtil.removeMarketLocalApps(appInfos);
        if (appInfos != null) {
            RequestBean.removeNotDownloaded(map, appInfos);
            GameTypeHelper helper = GameTypeHelper.getInstance();
            GameAttributesHelper.getInstance().init2(context);
            for (GaltenorAppInfo info : appInfos) {
                // The three flags are computed for every app before any removal decision is made.
                boolean isVip = helper.isVipFlag128(info.getAppPackageName(), context);
                boolean nativeVPN = NativeVpnHelper.isNativeVpnApp(info.getAppPackageName());
                boolean containPlugin = PluginUtil.getPluginIndex(info.getAppPackageName())!=-1;
                boolean supportApkDownload = "1".equals(info.getGameType())
                        || "5".equals(info.getGameType())
                        || "7".equals(info.getGameType());

                if (!containPlugin && (supportApkDownload || info.loseObb())) {
                    LogUtil.d(TAG, "clearUpdateMap: " + info);
                    if(GamePluginUtils.isInstallPositionExternal(context,info.getAppPackageName(),info.getUid()) && !GamePluginUtils.isConfigEnabled(context)){
                        map.remove(info.getAppPackageName());
                        continue;
                    }
                    if(!isVip && (GamePluginUtils.isInstallPositionExternal(context, info.getAppPackageName(), info.getUid()) && !GamePluginUtils.isConfigEnabled(context))){
                        map.remove(info.getAppPackageName());
                        continue;
                    }
                    if(GamePluginUtils.isInstallPositionExternal(context,info.getAppPackageName(),info.getUid())&&
                            GamePluginUtils.isConfigEnabled(context)&&!info.haveApkInstalled()){
                        map.remove(info.getAppPackageName());
                        continue;
                    }
                    if (MainHelper.installedApps.containsKey(info.getAppPackageName())) {
                        LogUtil.d(TAG, "clearUpdateMap: b64 contain" + info);
                        map.remove(info.getAppPackageName());
                        continue;
                    }
                    if(nativeVPN){
                        map.remove(info.getAppPackageName());
                        continue;
                    }
                    if(info.getDownloadStatus()==2){
                        ProxyDelayService.logLong(TAG,"clearUpdateMap: onging remove pkg:"+info.getAppPackageName());
                        map.remove(info.getAppPackageName());
                        continue;
                    }
                    //如果本地版本较高
                    YAppInfo yAppInfo = map.get(info.getAppPackageName());
                    // The update is kept only when the remote version is newer and the remote
                    // oldVersionCode equals the local version. Example: local 100, remote 105/100
                    // → kept; remote 105/99 → removed.
                    if((yAppInfo!=null&&yAppInfo.versionCode<=info.getVersionCode())||(yAppInfo!=null&&yAppInfo.oldVersionCode!=info.getVersionCode())){
                        ProxyDelayService.logLong(TAG, "clearUpdateMap: vercode to low || old versioncode!=remove app:" + yAppInfo);
                        map.remove(info.getAppPackageName());
                    }
                } else {
                    map.remove(info.getAppPackageName());
                }
            }
        } else {
            // Without a local list, no update is kept.
            map.clear();
        }
    }

    /**
     * Handles every message on the "SmtSerServiceWorker" thread, one at a time. Case 3 passes its
     * dialog to the main thread, and MSG_GAME_SCAN hands its work to the IO pool.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (debugLog) Log.d(TAG, "handleMessage: msg = " + msg);
            switch (msg.what) {
                // Kills this process outright; pending messages, the timer and the bindings all
                // end with it.
                case 1: {
                    // 结束当前进程
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
                // Each MSG_REPORT_TOUTIAO is one upload attempt; scheduleRetry decides whether
                // another one follows.
                case MSG_REPORT_TOUTIAO: {
                    scheduleRetry();
                }
                break;
                // Acts only for type 2 with a known displayStyle; other types, and -1, return
                // silently. It writes ab_test and this package into the app's own settings content
                // provider with no selection, then logs the number of updated rows.
                case MSG_CHECK_LOST_APP: {
                    //传递两个参数
                    int type = msg.arg1;
                    int pk2 = msg.arg2;
                    String sk1 = (String)msg.obj;

                    if (debugLog) Log.d(TAG, "onStartCommand2 type: " + type + " pk2: " + pk2 + " sk1: " + sk1);

                    //只有类型匹配的上报数据
                    if (type <= 0) {
                        return;
                    }
                    if(type != 2) {
                        return;
                    }
                    if (SmtServService.displayStyle == -1) {
                        return;
                    }

                    ContentValues values = new ContentValues();
                    values.put("ab_test", Integer.valueOf(displayStyle));
                    values.put("pkg", getPackageName());
                    int result = getContentResolver().update(
                            Uri.parse("content://" + getPackageName() + ":SettingsProvider/gsettings/settings"),
                            values, null, null);
                    Log.v(TAG, "update extralPackage: " + result);
                }
                break;
                // Strings are resolved on the worker thread, with the app name formatted into
                // "usage_pemission_grant"; only showing the dialog is posted to the main thread.
                case 3: {
                    // 显示使用情况访问权限授权对话框
                    String packageName = appContext.getPackageName();
                    int grantId = appContext.getResources()
                            .getIdentifier("usage_pemission_grant", "string", packageName);
                    int appNameId = appContext.getResources()
                            .getIdentifier("app_name", "string", packageName);
                    String appName = appContext.getString(appNameId);
                    final String message = appContext.getResources().getString(grantId, appName);
                    int positiveId = appContext.getResources()
                            .getIdentifier("grant", "string", packageName);
                    final String positiveButton = appContext.getResources().getString(positiveId);
                    int negativeId = appContext.getResources()
                            .getIdentifier("exit_dialog_no", "string", packageName);
                    final String negativeButton = appContext.getResources().getString(negativeId);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUsageDialog(null, message, positiveButton, negativeButton);
                        }
                    });
                }
                break;
                // The first-activation report is sent once, guarded by FIRST_SENT. UPDATA_TIME
                // keeps any existing value and is seeded with now only when absent, so the 8-hour
                // clock in reportUserActive starts at first activation. Both writes use commit,
                // which blocks the worker until they are saved. Then each package in the
                // comma-separated obj gets its own "recom_app_f000" upload, so "a,b" gives two; a
                // null obj skips this step.
                case MSG_UPDATE_TIME: {
                    SharedPreferences sp = appContext.getSharedPreferences
                            ("UPLOADTIME", Context.MODE_PRIVATE);
                    boolean send = sp.getBoolean("FIRST_SENT", false);
                    if (!send) {
                        if (displayStyle == -1) {
                            displayStyle = DisplayStyleConfig.getDisplayStyle(appContext);
                        }
                        //发送基本功能统计数据
                        String type = StyleCodeUtil.formatStyleCodeWithSuffix(displayStyle, true);
                        Log.d(TAG, "type: " + type);
                        StatisticsManagerHelper.getInstance(appContext, "com.android.staticslio.StatisticsManager")
                                .reportActive("105", "200", 19,
                                        false, type, true);
                        StatisticsManager2.getInstance().reportFirstActive(appContext);
                        long updatetime = System.currentTimeMillis();
                        updatetime = sp.getLong("UPDATA_TIME", updatetime);
                        sp.edit().putLong("UPDATA_TIME", updatetime).commit();
                        sp.edit().putBoolean("FIRST_SENT", true).commit();

                    }
                    Log.e(TAG, "in_recomapp");
                    String apkPkg = (String) msg.obj;
                    if (apkPkg != null) {
                        String pkgs[] = apkPkg.split(",");
                        for (int i = 0; i < pkgs.length; i++) {
                            UploadstaticData.uploadDataForBase(appContext, "460", pkgs[i], "recom_app_f000", "1");
                        }
                    }
                }
                break;
                // One recommended-apps init upload, sent 3 s after the recom_app_add intent.
                case MSG_RECOM_APP_INIT: {
                    UploadstaticData.uploadDataForBase(appContext, "460", "recom_app_add", "1");
                }
                break;
                // obj is a ';'-separated list from app_select or addApps, so "a;b" gives two
                // uploads. Unlike MSG_UPDATE_TIME, the separator here is ';'.
                case MSG_RECOM_APP_SELECTED: {
                    String apkPkg = (String) msg.obj;
                    String pkgs[] = apkPkg.split(";");
                    for (int i = 0; i < pkgs.length; i++) {
                        UploadstaticData.uploadDataForBase(appContext, "460", pkgs[i], "recom_app_selected", "1");
                    }
                }
                break;
                // The referrer string from the intent is uploaded as it is.
                case MSG_UPDATE_REFFERER: {
                    Date date = new Date();
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                    Settings.System.getString(appContext.getContentResolver(), "android_id");
                    String referrer = (String) msg.obj;
                    UploadstaticData.uploadDataForBase(appContext, "483", referrer, "k001", "1");
                }
                break;
                case MSS_COMMON_CHOICE_JUMP: { //权限设置点击定制化数据
                    UploadstaticData.uploadDataForBase(appContext, "490", "permi_page", "1");
                }
                break;
                case MSS_COMMON_CHOICE_CLICK: { //一键启动坑位点击定制化数据
                    UploadstaticData.uploadDataForBase(appContext, "490", "choice_page", "1");
                }
                break;
                case MSS_COMMON_FAST_JUMP: { //二级页引导用户点击定制化数据
                    UploadstaticData.uploadDataForBase(appContext, "490", "guide_page", "1");
                }
                break;
                case MSS_COMMON_AF_FB: { //appsflyer Fb广告系列监测数据上报
                    String fb_staticData = (String) msg.obj;
                    UploadstaticData.uploadDataForBase(appContext, "483", fb_staticData, "k001", "1");
                }
                break;
                case MSS_COMMON_AF_ADWORDS: { //appsflyer Adwords广告组监测数据上报
                    Bundle bundle = msg.getData();
                    String adwords_staticData = bundle.getString("adwords_staticData");
                    String agency = bundle.getString("agency");
                    UploadstaticData.uploadDataForBase(appContext, "483", adwords_staticData, "k001", "1", agency);
                }
                break;
                case MSS_COMMON_AF_TWITTER: { //appsflyer Twitter广告组监测数据上报
                    Bundle bundle = msg.getData();
                    String twitter_staticData = bundle.getString("twitter_staticData");
                    String agency = bundle.getString("agency");
                    UploadstaticData.uploadDataForBase(appContext, "483", twitter_staticData, "k001", "1", agency);
                }
                break;
                case MSS_COMMON_AF_OTHER_INSTALL: { //appsflyer 其他广告组监测数据上报
                    Bundle bundle = msg.getData();
                    String otherInstall_staticData = bundle.getString("OtherInstall_staticData");
                    String agency = bundle.getString("agency");
                    UploadstaticData.uploadDataForBase(appContext, "483", otherInstall_staticData, "k001", "1", agency);
                }
                break;
                // Runs bindCntService, 3 s after onCreate queued this message.
                case MSG_BIND_CNT: {
                    bindCntService();
                }
                break;
                // The work moves to the IO pool. It looks for the first non-plugin app whose
                // process is running and which depends on Google services. The four core packages
                // are checked only when three things hold: no such app is running, the first user
                // action was within 24 hours, and the top activity is empty or belongs to neither
                // this app nor the game-plugin proxy. Example: a first action 5 h ago with another
                // app in front triggers the checks; 30 h ago does not.
                case MSG_GAME_SCAN: {
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            List<GaltenorAppInfo> appInfoList = AppRepository.getInstance(appContext).getAllApps();
                            boolean hasCompatbleGame = false;
                            String packageName = "None";
                            if (appInfoList != null && !appInfoList.isEmpty()) {
                                for (GaltenorAppInfo appInfo : appInfoList) {
                                    if (!PluginUtil.isCorePlugin(appInfo.appPackageName)
                                            && !PluginUtil.isExtraPlugin(appInfo.appPackageName) && PlatSdk.getInstance()
                                            .isProcessRunning(appInfo.appPackageName) && GameAttributesHelper.isDependOnGmsForApp(appContext, appInfo)) {
                                        hasCompatbleGame = true;
                                        packageName = appInfo.appPackageName;
                                        break;
                                    }
                                }
                            }
                            String currentActivity = GameUtil.getTopActivity(appContext);
                            // Reads "key_first_action_time" from "hello", using MODE_MULTI_PROCESS
                            // on API 11 and above so a value written by another process is
                            // reloaded. A missing value reads as -1.
                            long firstTime = appContext.getSharedPreferences("hello", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getLong("key_first_action_time", -1);
                            LogUtil.d(TAG, "MSG_CHECK_APP_FORGROUND: topActivity = " + currentActivity + ", user active time = " + Math.abs(System.currentTimeMillis() - firstTime) + ", firstLaunchTime = " + firstTime + ",PkgDependOnGms=" + packageName);
                            // 24 * 60 * 60 * 1000L is 86400000 ms. Math.abs lets a first-action
                            // time in the future within that window count too, and firstTime must
                            // be positive.
                            boolean needDownload = firstTime > 0 && Math.abs(System.currentTimeMillis() - firstTime) < 24 * 60 * 60 * 1000L;
                            if (needDownload && !hasCompatbleGame && (TextUtils.isEmpty(currentActivity)
                                    || !(currentActivity.startsWith("com.galtenor.kxqp.")
                                    || currentActivity.contains("com.galtenor.kxqp.platform.proxy.gameplugin")))) {
                                try {
                                    //把google的几个必需的核心包发起检测
                                    GameLibManager gameLibManager = GameLibManager.getInstance();
                                    // Each call checks one core package in space 0; an exception
                                    // from any of them silently skips the rest.
                                    gameLibManager.checkLib(0, "com.mibelor.safetynet");
                                    gameLibManager.checkLib(0, "com.google.android.gms");
                                    gameLibManager.checkLib(0, "com.google.android.gsf");
                                    gameLibManager.checkLib(0, "com.android.vending");
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
                break;
            }
        }
    }
}
