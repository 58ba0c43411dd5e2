/*
 * Takes download requests that arrive as Intents, moves the work off the main thread, and turns
 * each request into DownBean lists that end in DownManager.checkDownloads. handleDownloadApp
 * follows one of two paths: by appId, when the yalp config is on and the intent has a nonzero
 * appId, or else by package name, which checks whether the download is allowed, reuses or persists
 * a repository record and builds a bean with size 0. prepareTouristPlayApp then splits the beans:
 * yalp beans go straight to the manager, size-0 beans are filled in from a server query, and obb
 * lists are resolved per package before one last checkDownloads call. The singleton's one piece of
 * shared state, pendingPackageName, is written by a LiveDataBus observer and by forced requests,
 * and lets that package skip the already-downloaded gate.
 */
package com.galtenor.kxqp.gs.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.DownloadBeanUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.util.DownBeanFactory;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.PopupHelper;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHelper {

    /**
     * Package last named by the home update event or by a forced request. It is only ever
     * overwritten, never cleared, so it keeps matching that package until another one arrives.
     */
    private String pendingPackageName;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that creation happen once even when several threads call at the same time.
     */
    private static class InstanceHolder{
        private static final DownloadHelper INSTANCE = new DownloadHelper();
    }

    public static DownloadHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * LiveData.observeForever must be called on the main thread. The registration therefore runs
     * inline when the singleton is first created there, and is posted to the main thread
     * otherwise.
     */
    private DownloadHelper() {
        if (isMainThread()) {
            observeHomeUpdateEvent();
        } else {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    observeHomeUpdateEvent();
                }
            });
        }
    }

    /**
     * True only when the calling thread is the main Looper's thread.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * The observer is added with observeForever and never removed. Because this object is a
     * process-wide singleton, every later value of this event replaces pendingPackageName for the
     * rest of the process.
     */
    private void observeHomeUpdateEvent() {
        LiveDataBus.get().with("event_home_update_app_when_start", String.class).observeForever(new Observer<String>() {
            @Override
            public void onChanged(String packageName) {
                pendingPackageName = packageName;
            }
        });
    }

    /**
     * handleDownloadApp does database and network work. A call from the main thread is therefore
     * posted to the io pool, while a call from any other thread runs inline and blocks that caller
     * until it finishes.
     */
    public void download(final Context context, final Intent intent, final String action, final String host,
                         final String key, final String page) {
        if (isMainThread()) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    handleDownloadApp(context, intent, action, host, key, page);
                }
            });
        } else {
            handleDownloadApp(context, intent, action, host, key, page);
        }
    }

    /**
     * Reads the request from the Intent's extras and sends it down either the appId path or the
     * package path. Both paths end in prepareTouristPlayApp, except where an early return stops
     * the request.
     */
    private void handleDownloadApp(final Context context, Intent data, String action,
                                   final String host, final String key, final String page) {
        Log.e("DownloadHelper", "CHECK_DOWNLOAD handleDownloadApp: " + key);
        LogUtil2.d("DownloadHelper", String.format("MainFragment/handleDownloadApp:thread(%s)",
                Thread.currentThread().getName()));
        // With no network the request ends here with a toast, before any extra is read, so nothing
        // is persisted or queued.
        if (!GameUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, "" + SwipeResourceUtil.getString(context,
                    "network_unavailable"), Toast.LENGTH_SHORT);
            return;
        }
        // The popup check runs as a separate io task and does not wait for anything. The download
        // handling below carries on at once, whatever the popup outcome.
        if (!AbTestConfig.isDownloadPopupOff() && !AbTestConfig.isDownloadPopupHidden() && GSUtil.hasLaunchedGame(context)) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // Everything in the task, including the network call and the reflection, sits
                    // inside a catch of Throwable, so any failure just means no dialog is shown.
                    try {
                        if (GSUtil.isSyFriendsEnabled(context)) {
                            return;
                        }
                        if (AbTestConfig.isLuckyDrawJumpOff()) {
                            return;
                        }
                        // execute() blocks, which is acceptable here because this code runs on an
                        // io pool thread.
                        ServerApi service = ApiManager2.create(ServerApi.class);
                        Response response = (Response) service
                                .checkGroupCode(ShowLuckyDrawBean.getRequestBody("download_waiting", key))
                                .execute().result();
                        Log.d("DownloadHelper", "run: jump to sy,response=" + response);
                        if (response != null && response.data() != null) {
                            if (((ShowLuckyDrawBean) response.data()).isShow()
                                    && ((ShowLuckyDrawBean) response.data()).getMiniProgramConfig() != null) {
                                WXconfig config = ((ShowLuckyDrawBean) response.data()).getMiniProgramConfig();
                                // The top activity is fetched by reflection, and only when the
                                // running Application's class is exactly the named class. A
                                // subclass fails the == check and no dialog is shown.
                                Class<?> classInstance = Class.forName("com.galtenor.kxqp.KXQPApplication");
                                Application application = AppContext.getApplication();
                                if (application.getClass() == classInstance) {
                                    Method methodInstance = classInstance.getDeclaredMethod("getTopActivity");
                                    Object object = methodInstance.invoke(application);
                                    // The dialog needs a FragmentManager, so any other kind of top
                                    // activity, or null, skips it.
                                    if (object instanceof FragmentActivity) {
                                        FragmentManager fm =
                                                ((FragmentActivity) object).
                                                        getSupportFragmentManager();
                                        PopupHelper.PopupInfo popupInfo = new PopupHelper.PopupInfo();
                                        popupInfo.currentPage = page;
                                        popupInfo.dialogType = key;
                                        DialogUtil.showMiniProgramDialog(context, fm, config, host, popupInfo);
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {

                    }
                }
            });

        }

        // appId defaults to 0, and 0 means absent. needUpdate defaults to false, so the stored
        // path is kept unless the sender asks for an update.
        int appId = data.getIntExtra("appId", 0);
        boolean needUpdate = data.getBooleanExtra("is_action_update_key", false);

        // 第一种处理逻辑：根据 appid 下载
        if (AppConfig.isYalpEnabled(context) && appId != 0) {
            // Reached only when yalp is enabled and appId is nonzero. A nonzero appId with yalp
            // off still goes to the package path below.
            Log.e("DownloadHelper", "handleDownloadApp update appId:" + appId);
            // The local yalp table is looked up by its appId column. With no row the request is
            // only logged, and nothing is downloaded.
            YAppInfo yApp = DownloadDbQuery.getInstance().query(context, "appId", appId + "");
            Log.e("DownloadHelper", "CHECK_DOWNLOAD handleDownloadApp: " + appId + " yApp "+yApp);
            if (yApp != null) {
                GaltenorAppInfo appInfo = InitialData.getInstance(context).findAppInfo(-1, 0, yApp.pkgName);
                Map<String, String> params = new HashMap<>();
                params.put("appId", yApp.appId + "");
                final DownBean downBean = DownBeanFactory.create(yApp, context);
                Log.e("DownloadHelper", "CHECK_DOWNLOAD handleDownloadApp update downBean: "+downBean);
                params.put("", downBean.yalp_type + "");
                if (downBean.yalp_type == 3) {
                    params.put("", ("has"));
                }
                // The appId, yalp_type and yalpDelta from the InitialData record are copied into
                // the repository record. The read, change and write happen inside one transaction,
                // so no other write can land between the read and the update.
                AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                        galtenorAppInfo.appId = appInfo.appId;
                        galtenorAppInfo.yalp_type = appInfo.yalp_type;
                        galtenorAppInfo.yalpDelta = appInfo.yalpDelta;
                        AppRepository.getInstance(context).updateApp(galtenorAppInfo);
                    }
                });
                // The broadcast action is this app's package name plus the refresh suffix, which
                // lets listeners refresh their app lists after the record changes.
                Intent intent = new Intent(context.getPackageName() + VersionManager.appRefreshAction);
                context.sendBroadcast(intent);
                ArrayList<DownBean> downLoadList = new ArrayList<>();
                downLoadList.add(downBean);
                Log.e("DownloadHelper", "CHECK_DOWNLOAD  prepareTouristPlayApp001");
                // An empty obb map is passed, so only this one bean is processed.
                DownloadHelper.prepareTouristPlayApp(context, downLoadList, new HashMap<String, List<DownBean>>());
            } else {
                Log.e("DownloadHelper", "CHECK_DOWNLOAD handleDownloadApp: 1return");
            }
        }
        // 第二种处理逻辑： 根据 pkg 下载
        else {
            // All extras are optional. Strings default to null and the numbers to 0 or -1, and
            // these defaults flow unchanged into BiAppUploadInfo and persistDownloadInfo.
            String pkg = data.getStringExtra("pkg");
            String image = data.getStringExtra("image");
            String name = data.getStringExtra("name");
            String from = data.getStringExtra("from");

            boolean force = data.getBooleanExtra("force", false);

            int specialFrom = data.getIntExtra("specialFrom", 0);

            int localInstall = data.getIntExtra("market_install_local", 0);
            int apkFrom = data.getIntExtra("apkfrom", -1);
            String appUpdateTime = data.getStringExtra("appUpdateTime");
            int serverVc = data.getIntExtra("serverVc", 0);

            String fromPage = data.getStringExtra("fromPage");
            String fromPageArea = data.getStringExtra("fromPageArea");
            int fromPageAreaPosition = data.getIntExtra(
                    "fromPageAreaPosition", -1);
            String fromPageAreaPlacement = data.getStringExtra("fromPageAreaPlacement");
            String datafinder_game_id = data.getStringExtra("datafinder_game_id");
            String gameStatusText = data.getStringExtra("buttonText");
            int gameStatus = data.getIntExtra("buttonStatus", 0);
            String buttonUrl = data.getStringExtra("webUrl");

            LogUtil2.d("DownloadHelper", "handleDownloadApp fromPage:" + fromPage + " fromPageArea:" + fromPageArea
                    + " fromPageAreaPosition:" + fromPageAreaPosition + " datafinder_game_id:" + datafinder_game_id
                    + " serverVc:" + serverVc + " appUpdateTime:" + appUpdateTime);

            LogUtil2.d("DownloadHelper", "specialFrom:" + specialFrom + " pkg:" + pkg);

            int maxShowTimes = data.getIntExtra("maxShowTimes", -1);
            // A forced request records its package as pending. This makes isPendingPackage true
            // below, so the request passes the already-downloaded gate even when the legality
            // check fails.
            if (force) pendingPackageName = pkg;
            Log.e("DownloadHelper", "handleDownloadApp: 2 ");
            if (StringUtils.isEmpty(pkg)) {
                Log.e("DownloadHelper", "CHECK_DOWNLOAD error: mPresenter is null or pkgName is null:" + pkg + ":::");
                return;
            }
            Log.e("DownloadHelper", "CHECK_DOWNLOAD aaaaaa" + pendingPackageName + "\t" + pkg + "\t" + force);
            // The package is trimmed before the repository lookup, so surrounding whitespace in
            // the extra does not cause a missed match.
            pkg = pkg.trim();
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
            //检查下载是否合法
            boolean notInDatabaseOrDownload = checkPlayDownloadLegal(context, pkg, appInfo);
            boolean isPendingPackage = TextUtils.equals(pendingPackageName, pkg);
            boolean fromDefaultGame = TextUtils.equals(from, "defaultGame");
            Log.e("DownloadHelper", String.format(
                    "MainFragment/handleDownloadApp:CHECK_DOWNLOAD thread(%s) notInDatabaseOrDownload(%s) needUpdate(%s) fromDefaultGame(%s)",
                    Thread.currentThread().getName(), notInDatabaseOrDownload, isPendingPackage, fromDefaultGame));
            //非法 条件1（不在数据库） 条件2（不在后台下载) 条件3（从默认游戏来） (不属于这三者中的一个 条件不满足) 都不满足
            if (!notInDatabaseOrDownload && !isPendingPackage && !fromDefaultGame) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context,
                        "tourist_play_already_down") + ":" + name, Toast.LENGTH_SHORT);
                boolean include = GSUtil.showOrHideGame(context, pkg, true);
                if (include) {
                    LogUtil2.d("DownloadHelper", String.format("MainFragment/handleDownloadApp:" +
                            "thread(%s)", Thread.currentThread().getName()));
                }
                Log.e("DownloadHelper", "handleDownloadApp: CHECK_DOWNLOAD include " + include + " function return  ");
                return;
            }

            List<DownBean> downLoadList = new ArrayList<>();
            // Known package: the stored path is reused unless needUpdate is set, and no new record
            // is written. Type 3 is passed through as given.
            if (isInDatabase(context, pkg)) {
                DownBean downBean = createDownBean(context, name, pkg, 3, from, needUpdate,
                        appInfo != null ? appInfo.getPath() : "", specialFrom);
                // Only a path that does not contain this app's package name is replaced with
                // PathUtil's apk path. A null path is left as it is.
                if (downBean.filePath != null && !downBean.filePath.contains(context.getPackageName())) {
                    downBean.filePath = PathUtil.getApkPath(context, pkg);
                }
                // For a known package only serverVc and appUpdateTime are attached. The
                // page-attribution fields are filled only when the record is first created, in the
                // else branch below.
                BiAppUploadInfo biAppUploadInfo = new BiAppUploadInfo();
                biAppUploadInfo.serverVc = serverVc;
                biAppUploadInfo.appUpdateTime = appUpdateTime;
                downBean.mBiAppUploadInfo = biAppUploadInfo;
                downLoadList.add(downBean);
            } else {
                // New package: the full attribution info is built first, because
                // persistDownloadInfo stores it with the new record. The returned record's path
                // becomes the bean's path unless needUpdate makes createDownBean use PathUtil
                // instead.
                BiAppUploadInfo biAppUploadInfo = new BiAppUploadInfo();
                biAppUploadInfo.serverVc = serverVc;
                biAppUploadInfo.appUpdateTime = appUpdateTime;
                biAppUploadInfo.fromPage = fromPage;
                biAppUploadInfo.fromPageArea = fromPageArea;
                biAppUploadInfo.fromPageAreaPosition = fromPageAreaPosition;
                biAppUploadInfo.fromPageAreaPlacement = fromPageAreaPlacement;
                biAppUploadInfo.__items = datafinder_game_id;
                //持久化到数据库，并创建DownBean
                DownBean downBean = createDownBean(context, name, pkg, 3, from, needUpdate,
                        AppController.persistDownloadInfo(context, image, pkg, name,
                                from, 7, 2, specialFrom,
                                localInstall, apkFrom, 1, 0,
                                biAppUploadInfo, maxShowTimes, gameStatusText,
                                buttonUrl, gameStatus).getPath(), specialFrom);
                downBean.mBiAppUploadInfo = biAppUploadInfo;
                downLoadList.add(downBean);
            }
            Log.e("DownloadHelper", "CHECK_DOWNLOAD  prepareTouristPlayApp002");
            // Beans built here have size 0, so prepareTouristPlayApp treats them as needing server
            // download details.
            DownloadHelper.prepareTouristPlayApp(context, downLoadList, new HashMap<String, List<DownBean>>());
            //如果是分享的游戏 标记为已下载
            if (TextUtils.equals(action, key+".download.app.from.shared.pkg")){
                SharedPrefsHelper.open(context, "sharePackageInfo")
                        .putBoolean("markShareAppAlreadyDownload",true);
            }
            Log.e("DownloadHelper", "handleDownloadApp: 2");
        }

    }

    /**
     * 准备下载
     *
     * @param appInfo 游戏信息
     */
    public static void prepareDownload(final Context context, final GaltenorAppInfo appInfo) {
        // The same thread switch as download(): a call from the main thread is posted to the io
        // pool, and any other thread runs the work inline.
        if (isMainThread()) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    sendToDownloadManager(context, appInfo);
                }
            });
        } else {
            sendToDownloadManager(context, appInfo);
        }
    }

    /**
     * A null manager is skipped, and the call quietly does nothing.
     */
    private static void sendToDownloadManager(Context context, GaltenorAppInfo appInfo) {
        DownManager downManager = DownManager.getInstance(context);
        if (downManager != null) {
            downManager.changeDownloadStatus(appInfo);
        }
    }

    /**
     * Sorts beans into what can be queued right away and what needs server data first, then hands
     * everything to DownManager. It removes items from the caller's list as it goes. obbMap is
     * read on every call that gets past the first check, so callers pass an empty map, never null.
     */
    public static void prepareTouristPlayApp(final Context context,final List<DownBean> downbeanList,final HashMap<String, List<DownBean>> obbMap) {
        // Example: an empty list with an empty map returns here. An empty list with obb entries
        // carries on, and only the obb stage does any work.
        if (downbeanList == null || (downbeanList.size() == 0 && obbMap.size() == 0)) {
            return;
        }
        DownManager downManager = DownManager.getInstance(context);
        List<DownBean> downLoadList;
        List<DownBean> touristList;
        if (AppConfig.isYalpEnabled(context)) {
            List<DownBean> yAppList = new ArrayList<>();
            Iterator<DownBean> iterator = downbeanList.iterator();
            while (iterator.hasNext()) {
                DownBean downBean = iterator.next();
                // A yalp bean with size 0 lacks download details. It is rebuilt from the local
                // yalp record as a full apk bean or a delta bean, and the original is removed from
                // the caller's list. With no record the bean stays in the list and goes down the
                // tourist path below.
                if (downBean.yalp_type > 0 && downBean.size == 0) {
                    Log.e("DownloadHelper", " CHECK_DOWNLOAD yalp DownBean0: " + downBean);
                    //3增量 4全量
                    //通过appid拿到数据库的bean
                    YAppInfo ybean = DownloadDbQuery.getInstance().query(context, "appId", String.valueOf(downBean.appId));
                    if (ybean != null) {
                        Log.e("DownloadHelper", "CHECK_DOWNLOAD yalp DownBean1: " + downBean);
                        if (downBean.yalp_type == 4) {
                            Log.d("DownloadHelper", "APK yalp DownBean: " + downBean);
                            yAppList.add(DownBeanFactory.createApkBean(ybean, context));
                        } else if (downBean.yalp_type == 3) {
                            Log.d("DownloadHelper", "DELTA yalp DownBean: " + downBean);
                            yAppList.add(DownBeanFactory.createDeltaBean(ybean, context));
                        }
                        //从原列表移除
                        iterator.remove();
                    }
                } else if (downBean.yalp_type > 0 && downBean.size > 0) {
                    Log.e("DownloadHelper", "CHECK_DOWNLOAD yalp DownBean2: " + downBean);
                    yAppList.add(downBean);
                    //从原列表移除
                    iterator.remove();
                }
            }
            if (yAppList.size() > 0) {
                for (DownBean downBean : yAppList) {
                    LogUtil2.d("DownloadHelper", "yalp prepareTouristPlayApp downBean: " + downBean);
                }
                // Paths are updated before the yalp batch is queued, and this batch is sent on its
                // own checkDownloads call, separate from the final one.
                DownloadBeanUtil.updateDownloadPaths(context, yAppList);
                for (DownBean downBean : yAppList) {
                    Log.e("DownloadHelper", "CHECK_DOWNLOAD yalp inflate prepareTouristPlayApp downBean: " + downBean);
                }
                Log.e("DownloadHelper", "CHECK_DOWNLOAD prepareTouristPlayApp downLoadList02");
                downManager.checkDownloads(yAppList);//开始下载
            }
            // When every bean was a yalp bean and there are no obb entries, the method stops here,
            // so no second, empty checkDownloads call is made.
            if (downbeanList.isEmpty() && obbMap.isEmpty()) {
                Log.e("DownloadHelper", "CHECK_DOWNLOAD return yalp prepareTouristPlayApp or obbMap is null ");
                return;
            }
        }
        downLoadList = new ArrayList<>();   //用来收集下面处理之后可以直接丢给downmanager的downbeans
        touristList = new ArrayList<>(); //选出需要旅游服务器下载的beans
        // Paths for the remaining beans are updated before each one is sorted, so the path check
        // in the else branch sees the updated values.
        DownloadBeanUtil.updateDownloadPaths(context, downbeanList);

        JSONArray jsonArr = new JSONArray();
        String gameInfoAppkey = "";
        for (DownBean downBean : downbeanList) {
            // A size of 0 with a package name marks a bean that needs server details. A JSON entry
            // is built for it, and the package is appended with a "||" separator: packages a and b
            // give "a||b||".
            if (downBean.size == 0 && !StringUtils.isEmpty(downBean.packageName)) {
                JSONObject jsonObj = new JSONObject();
                GaltenorAppInfo app = InitialData.getInstance(context).findAppInfo(-1, 0, downBean.packageName);
                // Any exception while building the entry, such as a null app, is caught. The JSON
                // entry is then skipped, but the package still joins the key string and
                // touristList.
                try {
                    jsonObj.put("pkg", app.getAppPackageName());
                    jsonObj.put("", app.getVersionCode());
                    AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, app.getAppPackageName(), app.getUid());
                    int cpu = appExtraBean.getCpu();
                    // A cpu value of -1 is sent as 0, and any other value is sent as it is.
                    jsonObj.put("cpu", cpu == -1 ? 0 : cpu);
                    jsonObj.put("pos", appExtraBean.getInstallPosition());
                    jsonArr.put(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gameInfoAppkey += downBean.packageName + "||";
                touristList.add(downBean);
            } else {
                // Beans that already have a size, or that have no package, are queued directly.
                // For a known package, a path that does not contain this app's package name is
                // replaced with the standard apk path.
                if (isInDatabase(context, downBean.packageName) && downBean.filePath != null && !downBean.filePath.contains(context.getPackageName())) {
                    downBean.filePath = PathUtil.getApkPath(context, downBean.packageName);
                }
                downLoadList.add(downBean);
            }
        }
        // The server lookup runs only with a network connection. Without one, the tourist beans
        // never reach downLoadList and are dropped by the clear below.
        if (!StringUtils.isEmpty(gameInfoAppkey) && context != null && NetworkStateUtils.isNetworkConnected(context)) {
            // Drops the trailing two-character separator: "a||b||" becomes "a||b".
            gameInfoAppkey = gameInfoAppkey.substring(0, gameInfoAppkey.length() - 2).trim();
            AppDownLoadInfoBean appDownLoadInfoBean = new AppDownLoadInfoBean();
            //通过包名批量拿到 download信息
            String touristPlayAppInfo;
            // The split flag chooses both the fetch call and, below, the parser.
            // appDownLoadInfoBean is passed into the split fetch, and its isAssistance value is
            // later copied onto the parsed bean.
            if (SplitApkHelper.isSplitEnabled) {
                //分体架构
                touristPlayAppInfo = GSUtil.fetchTouristPlayAppInfoDownload(context, gameInfoAppkey, jsonArr, false, appDownLoadInfoBean, true);
            } else {
                touristPlayAppInfo = GSUtil.fetchTouristPlayAppInfo(context, gameInfoAppkey, jsonArr);
            }
            Log.e("DownloadHelper", String.format(
                    "HomePresenter/prepareTouristPlayApp:CHECK_DOWNLOAD thread(%s) touristPlayAppInfo(%s)",
                    Thread.currentThread().getName(), touristPlayAppInfo));
            try {
                //服务器返回下载列表信息
                if (SplitApkHelper.isSplitEnabled) {
                    // With split enabled, the parsed result is stored in the download info table.
                    // A null result is skipped without an error.
                    AppDownLoadInfoBean appDownLoadInfoBean1 = JsonUtil.parseDownloadAppInfo(touristPlayAppInfo, touristList, context);
                    if (appDownLoadInfoBean1 != null) {
                        appDownLoadInfoBean1.isAssistance = appDownLoadInfoBean.isAssistance;
                        AppDownLoadInfoDbUtil.getInstance().insertItem(context, appDownLoadInfoBean1);
                    }
                } else {
                    JsonUtil.fillDownBeans(touristPlayAppInfo, touristList);
                }
            } catch (Exception ex) {
                Log.e("DownloadHelper", "prepareTouristPlayApp/ex:" + ex);
                //获取失败提示
                Log.e("DownloadHelper", "prepareTouristPlayApp/ CHECK_DOWNLOAD Exception packageName" + gameInfoAppkey);
                // pkgName holds the joined string, such as "a||b", not one package.
                final String pkgName = gameInfoAppkey.trim();
                ex.printStackTrace();
                notifyDownloadFailure(context, pkgName);
                return;
            }
            //移除已下载完成的包，并更新应用信息
            List<GaltenorAppInfo> userApps = GSUtil.getUserApps(context);
            Iterator<DownBean> downIteator = touristList.iterator();
            while (downIteator.hasNext()) {
                DownBean down = downIteator.next();
                for (final GaltenorAppInfo info : userApps) {

                    if (info.getAppPackageName().equals(down.packageName) && info.getDownloadStatus() == 1 &&
                            !down.packageName.equals("com.open.netacc")) {
                        downIteator.remove();
                    }
                }

                // Stamps the record with server version, update time and download time, and queues
                // the download-begin report with an empty fromPage.
                updateAppInfo(context, down.packageName, down.mBiAppUploadInfo, "");
            }

            downLoadList.addAll(touristList); //服务端返回的下载列表
        }
        // touristList is cleared so it can be reused to gather obb beans.
        touristList.clear();

        if (obbMap.size() > 0 && context != null && NetworkStateUtils.isNetworkConnected(context)) {
            //通过包名拿到相应的obbdownlist
            long version = 0;   //此处需要下载的版本
            boolean getDownBean = false;
            for (String pkg : obbMap.keySet()) {
                List<DownBean> dbbeanList = obbMap.get(pkg);
                if (dbbeanList == null || dbbeanList.size() == 0) {
                    continue;
                }
                DownloadBeanUtil.updateDownloadPaths(context, dbbeanList);
                for (DownBean db : dbbeanList) {
                    version = db.versionCode;
                    if (db.size == 0 || TextUtils.isEmpty(db.downloadUrl) || TextUtils.isEmpty(db.filePath)) {
                        //详细信息不完整 需要通过pkg  version这类信息去打听
                        getDownBean = true;
                        break;
                    }
                }
                //通过包名版本号等打听到服务器有相应的obb游戏
                if (getDownBean) {
                    // When the server returns obb info that parses into new beans, those beans
                    // replace the caller's list for this package. In every other case the caller's
                    // own list is used.
                    String obbInfo = GSUtil.getObbInfo(context, pkg, version);
                    Log.e("DownloadHelper", "prepareTouristPlayApp libName: CHECK_DOWNLOAD" + pkg + " versionCode: " + " obbInfo: " + obbInfo);
                    if (!TextUtils.isEmpty(obbInfo)) {
                        //解析obbInfo
                        ArrayList<DownBean> obbList = new ArrayList<>();
                        boolean newDBbean = JsonUtil.parseObbDownBeans(context, obbInfo, obbList);
                        LogUtil2.d("DownloadHelper", "prepareTouristPlayApp needDownloadObb: " + newDBbean);
                        if (newDBbean) {
                            touristList.addAll(obbList);
                            continue;
                        }
                    }
                }
                touristList.addAll(dbbeanList);
            }
            if (touristList.size() > 0) downLoadList.addAll(touristList);
        }
        touristList.clear();


        //将处理完成downbean的给downmanager处理下载
        for (DownBean downBean : downLoadList) {
            Log.e("DownloadHelper", "prepareTouristPlayApp downBean:CHECK_DOWNLOAD " + downBean);
        }
        Log.e("DownloadHelper", "CHECK_DOWNLOAD prepareTouristPlayApp downLoadList03");
        downManager.checkDownloads(downLoadList);//开始下载
    }

    /**
     * Updates serverVc only when it is positive and appUpdateTime only when it is non-empty, but
     * always sets lastDownloadTime. A missing record is skipped. The download-begin report is
     * queued after the transaction call and reads the record again, so it sees the updated values.
     */
    private static void updateAppInfo(final Context context, final String pkgName, final BiAppUploadInfo biAppUploadInfo, final String fromPage) {
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkgName);
                if (appInfo != null) {
                    if (biAppUploadInfo != null && biAppUploadInfo.serverVc > 0) {
                        appInfo.serverVc = biAppUploadInfo.serverVc;
                    }
                    if (biAppUploadInfo != null && !TextUtils.isEmpty(biAppUploadInfo.appUpdateTime)) {
                        appInfo.appUpdateTime = biAppUploadInfo.appUpdateTime;
                    }
                    appInfo.lastDownloadTime = System.currentTimeMillis();
                    LogUtil2.d("DownloadHelper", "prepareTouristPlayApp updateAppInfo appInfo: " + appInfo);
                    AppRepository.getInstance(context).updateApp(appInfo);
                }
            }
        });
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(pkgName);
                if (info != null) {
                    BiUploadHelper.getInstance().reportAppDownloadBegin(info, fromPage);
                }
            }
        });
    }

    /**
     * Returns false for an empty package. Otherwise the download is allowed when the package is
     * not queued, and a null manager counts as not queued. For a known app, an update must also
     * exist and the package must not be an assisted one. Example: known, not queued, no update
     * gives false. With appInfo null, only the queue check applies.
     */
    public static boolean checkPlayDownloadLegal(Context context, String pkgName, GaltenorAppInfo appInfo) {
        if (StringUtils.isEmpty(pkgName)) {
            return false;
        }
        //判断是否已经在下载队列
        DownManager downloadManager = DownManager.getInstance(context);
        LogUtil2.d("DownloadHelper", "checkPlayDownloadLegal downloadManager: " + downloadManager);
        boolean isLegal = downloadManager != null ? !downloadManager.isInQueue(pkgName) : true;
        LogUtil2.d("DownloadHelper", "checkPlayDownloadLegal isLegal1: " + isLegal);
        if (appInfo != null) {
            //无更新则不下载
            boolean update = AppUpdateChecker.checkApkUpdate(context, pkgName).update;
            if (!update) {
                LogUtil2.d("DownloadHelper", "checkPlayDownloadLegal isLegal2: " + pkgName);
            }
            isLegal = update && isLegal;
            if (isLegal) {
                isLegal = !PluginUtil.isAssistedPackage(pkgName);
            }
        }
        return isLegal;
    }

    /**
     * Short form: needUpdate is true, so the path always comes from PathUtil. The source is empty
     * and the special source is 0.
     */
    public static DownBean createDownBean(Context context, String name, String pkg, int type) {
        return createDownBean(context, name, pkg, type, "", true, "", 0);
    }

    /**
     * The third parameter fills both name and packageName, and appName fills the display name. The
     * URL and md5 are left empty and size is 0, which marks the bean for the server fill in
     * prepareTouristPlayApp.
     */
    public static DownBean createDownBean(Context context, String appName, String name, int type, String downloadSource,
                                          boolean needUpdate, String filePath, int download_special_source) {
        DownBean downBean = new DownBean();
        downBean.appName = appName;
        downBean.downloadUrl = "";//需要适应这种情况下的自动填充
        downBean.name = name;
        downBean.packageName = name;
        downBean.index = 0;
        downBean.type = type;
        if (needUpdate) {
            downBean.filePath = PathUtil.getApkPath(context, name);
        } else {
            downBean.filePath = filePath;
        }
        downBean.size = 0;
        downBean.md5 = ""; //需要返回实际的信息
        downBean.threadNum = 1;
        downBean.downloadSource = downloadSource;
        downBean.startPos = new long[]{0};
        // Uses one segment starting at 0. With size 0 this gives endPos {-1}, so the range holds
        // no bytes until real details are filled in.
        downBean.endPos = new long[]{downBean.size - 1};
        downBean.download_special_source = download_special_source;
        return downBean;
    }

    /**
     * Any record for the package counts as present, whatever its download status.
     */
    private static boolean isInDatabase(Context context, String pkgName) {
        return AppRepository.getInstance(context).getAppByPackage(pkgName) != null ;
    }

    /**
     * The refresh broadcast carries an extra keyed by the package string and set to true. For a
     * batch failure that key is the joined "a||b" form. A failure toast is also shown.
     */
    private static void notifyDownloadFailure(Context context, String pkgName){
        Intent intent = new Intent(context.getPackageName() + VersionManager.appRefreshAction);
        intent.putExtra("" + pkgName, true);
        context.sendBroadcast(intent);
        ToastUtil.show(context, ResourceUtil2.getString(context, "app_store_failure"));
    }
}
