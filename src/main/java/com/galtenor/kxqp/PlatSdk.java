/*
 * Drives the games hosted in the virtual space through the GameLibManager singleton: installing
 * APKs, launching them, stopping and clearing them, and tidying their files. Installs go through
 * an ordered interceptor chain that yields a Response2, and then InstallResult handles the
 * outcome. Launches check the APK path, then do the slow work on the serial IO queue: they wait on
 * a per-package latch, start the activity and react to its result code, which can trigger a
 * reinstall and a second start. A list of "name_user" strings in runningProcesses records recent
 * starts, and trimProcesses reads it when memory is low. initVM must run once per process before
 * the service calls are used, and it is guarded by GameUtil's running flag.
 */
package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.app.config.PackageNameConfig;
import com.galtenor.kxqp.background_resident.BackgroundResidentHelper;
import com.galtenor.kxqp.data.ProxyResumeHelper;
import com.galtenor.kxqp.gamelib.AppLifecycleProxy;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeRepository;
import com.galtenor.kxqp.gs.gamelanguage.LanguageExchangeManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.launch.LatchCache;
import com.galtenor.kxqp.gs.multi.down.store.FreeInstallInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.DisplayEnhanceConfig;
import com.galtenor.kxqp.gs.ui.medal.helper.TaskHelper;
import com.galtenor.kxqp.gs.util.AppEnvInit;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.LogcatHelper;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.install.InstallResult;
import com.galtenor.kxqp.interceptor.ApkPathInterceptor;
import com.galtenor.kxqp.interceptor.ConnectionInterceptor;
import com.galtenor.kxqp.interceptor.CoreInstallInterceptor;
import com.galtenor.kxqp.interceptor.FakeDeviceInterceptor;
import com.galtenor.kxqp.interceptor.Interceptor2;
import com.galtenor.kxqp.interceptor.InterceptorChain;
import com.galtenor.kxqp.interceptor.NewParamsInterceptor;
import com.galtenor.kxqp.interceptor.PackagePluginInterceptor;
import com.galtenor.kxqp.interceptor.ParamsInterceptor;
import com.galtenor.kxqp.interceptor.Request2;
import com.galtenor.kxqp.interceptor.Response2;
import com.galtenor.kxqp.interceptor.VirtualStorageInterceptor;
import com.galtenor.kxqp.interceptor.WChatInterceptor;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.galtenor.kxqp.utils.LBPackageDexOptimizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that startApp and startAppNew pass to bindService as the connection. Its callbacks are
 * empty, so readiness is always asked from the service itself.
 */
public class PlatSdk implements ServiceConnection {
    /**
     * Cached highest clone user number, where -1 means not yet loaded; both getUserMax and
     * queryMaxUser assign it.
     */
    public static int userMax = -1;
    /**
     * Static context read by getPackageInfo(String, int), which the reinstall branch of
     * startAppNew calls.
     */
    private static Context appContext = null;
    /**
     * Created lazily by the first getInstance call.
     */
    private static PlatSdk instance;
    private static String TAG = "PlatSdk";
    private final String[] gmsPackages = new String[]{"com.google.android.gms", "com.google.android.play.games", "com.android.vending"};
    private GameLibManager serviceManager;
    /**
     * Recently started processes, each stored as "processName_user" (for example "com.x.y_0");
     * updateProcessList keeps it and isProcessSlotTaken reads it.
     */
    private ArrayList<String> runningProcesses = new ArrayList();
    /**
     * Used once initVM has run, to report that initialization completed.
     */
    private PlatSdkHelper proxyHelper = new PlatSdkHelper();

    public static PlatSdk getInstance() {
        if(instance == null) {
            instance = new PlatSdk();
        }
        return instance;
    }

    private PlatSdk() {
    }

    /**
     * Resolves the user maximum in order: the static cache, then the "platform" preferences file,
     * then a directory scan through queryMaxUser. Mode 4 (multi-process) is used on API 11 and
     * above, and 0 below that. Once userMax is non-negative, later calls return it without reading
     * preferences.
     */
    public static int getUserMax(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11?0:4);
        if(userMax < 0) {
            userMax = sp.getInt("user_max", -1);
            if(userMax < 0) {
                userMax = queryMaxUser(ctx);
                sp.edit().putInt("user_max", userMax);
            }
        }

        Log.d(TAG, "current = " + userMax);
        return userMax;
    }

    /**
     * Scans the config folder under the resource root for files whose path contains "app_list" and
     * keeps the largest number found after it. For ".../app_list3.json" the tail is "3.json",
     * which gives 3. The result is 0 when the folder is missing or nothing matches, and it is also
     * stored in userMax.
     */
    public static int queryMaxUser(Context ctx) {
        int max = 0;
        File dir = new File(VersionManager.getInstance().buildResRootPath(ctx) + "game_res" + File.separator + "" + File.separator + "config");
        if(dir.exists()) {
            File[] files = dir.listFiles();
            if(files != null) {
                int count = files.length;

                for(int index = 0; index < count; ++index) {
                    File file = files[index];
                    String path = file.getAbsolutePath();
                    if(path != null) {
                        int startIndex = path.lastIndexOf("app_list");
                        // Requires at least two characters after "app_list", so a bare
                        // ".../app_list" or "app_list5" is skipped.
                        if(startIndex > 0 && startIndex < path.length() - "app_list".length() - 1) {
                            startIndex += "app_list".length();
                            String value = extractDigits(path.substring(startIndex, path.length()));

                            try {
                                // A tail with no digits, such as ".json", gives an empty string;
                                // parseInt then throws, and the exception is ignored, so that file
                                // adds nothing.
                                int number = Integer.parseInt(value);
                                if(number > max) {
                                    max = number;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }

        Log.d(TAG, "max:" + max);
        return userMax = max;
    }

    /**
     * Strips every non-digit from the text, so all digits join up: "3_v2.json" becomes "32". It
     * returns "0" only when the regex work throws.
     */
    private static String extractDigits(String content) {
        try {
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(content);
            return matcher.replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public boolean isProcessRunning(String pkg) {
        return this.isProcessRunning(pkg, 0);
    }

    /**
     * True only when some running process in the given user's space has a processName exactly
     * equal to pkg, so a sub-process such as "pkg:remote" does not count. A null pkg, a null
     * process list or any exception gives false.
     */
    public boolean isProcessRunning(String pkg, int user) {
        if(pkg == null) {
            return false;
        } else {
            boolean isRunning = false;

            try {
                List<ActivityManager.RunningAppProcessInfo> processes = GameLibManager.getInstance().getRunningProcesses(user);
                if(processes != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

                    while(iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo info = iterator.next();
                        LogUtil2.debug(TAG, "processName:" + info.processName);
                        if(info != null && pkg.equals(info.processName)) {
                            isRunning = true;
                            break;
                        }
                    }
                }
                return isRunning;
            } catch (Exception e) {
                return isRunning;
            }
        }
    }

    /**
     * Checks up to 100 running tasks from the proxied activity manager and returns true when a
     * task's base activity belongs to pkgName. An empty or null list gives false.
     */
    public static boolean isPackageInTask(String pkgName) {
        List<ActivityManager.RunningTaskInfo> taskList = AppLifecycleProxy.getActivityManager().getRunningTasks(0, 100);
        if(taskList != null && taskList.size() != 0) {
            int i = 0;

            for(int N = taskList.size(); i < N; ++i) {
                ActivityManager.RunningTaskInfo rt = taskList.get(i);
                if(TextUtils.equals(rt.baseActivity.getPackageName(), pkgName)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public boolean startApp(Context ctx, String path, String pkg) {
        return this.startApp(ctx, path, pkg, 0);
    }

    /**
     * Launches the package's launcher activity at once on the calling thread. It requires a
     * non-empty, existing APK path and a non-null context, and returns false otherwise. When the
     * service is not ready it asks for a bind but goes on without waiting for it.
     */
    public boolean startApp(Context ctx, String apkpath, String pkg, int user) {
        if(apkpath != null && apkpath.length() != 0 && ctx != null && PlatSdkHelper.isPathExists(ctx, apkpath)) {
            try {
                GameLibManager service = this.getAppService(ctx);
                if(!service.isServiceReady()) {
                    Log.d(TAG, "start service not ready");
                    service.bindService(getInstance());
                }

                // With no package name, the name is parsed from the APK and must already be
                // installed in that user's space, or the launch is refused.
                if(pkg == null || pkg.length() == 0) {
                    pkg = this.getPackageNameFromApk(ctx, apkpath);
                    PackageInfo pi = service.queryPackageInfo(user, pkg, 0);
                    if(pi == null) {
                        Log.d(TAG, "startAppNew pkg not installed " + pkg);
                        return false;
                    }
                }

                // Trimming must run before updateProcessList records this package, so the package
                // being started is judged against the older list.
                this.trimProcesses(ctx, pkg, user);
                this.updateProcessList(pkg, 0, user);
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setPackage(pkg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.launchActivity(user, pkg, 0, intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean startAppDelayed(Context context, String apkPath, String pkg) {
        return startAppDelayed(context, apkPath, pkg, 0);
    }

    /**
     * Returns startAppNew's answer, so true only means the launch was queued.
     */
    public boolean startAppDelayed(Context context, String apkPath, String pkg, int userId) {
        return this.startAppNew(context, apkPath, pkg, userId, null);
    }

    /**
     * Checks the path synchronously and returns false on failure, sending a start event coded "0:"
     * when the app is known to AppRepository. Otherwise it queues the launch on the serial IO pool
     * and returns true at once. Later failures are reported as events rather than through the
     * return value: "1:" not installed, "2:<result>" start failed, "3:<result>" retry failed,
     * "4:<message>" queuing threw.
     */
    public boolean startAppNew(final Context context, final String gamePath, final String pkgName, final int userId, final Bundle extraBundle) {
        Log.d(TAG, String.format("PlatSdk/startAppNew:thread(%s)", Thread.currentThread().getName()));

        if (gamePath == null || gamePath.length() == 0 || context == null || !PlatSdkHelper.isPathExists(context, gamePath)) {
            AppRepository appRepo = AppRepository.getInstance(context);
            final GaltenorAppInfo appInfo = appRepo.getAppByPackage(pkgName);
            if (appInfo != null) {
                String errorMsg = context == null ? ("0:" + "null context") : ("0:" + gamePath);
                BiUploadHelper.getInstance().sendAppStartEvent(context, null, "", errorMsg, 2,
                        appInfo, false, null, -1);
            }
            return false;
        } else {
            Log.d(TAG, "startApp " + gamePath + "" + userId);
            // Started before queuing, so it runs even if the queued launch later fails.
            BackgroundResidentHelper.startResident(pkgName, context);

            try {
                ThreadPool.ioAfterSerial(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GameLibManager service = PlatSdk.this.getAppService(context);
                            // The worker runs off the caller's thread, so it can block here and
                            // again in waitForProxySetting without freezing the UI.
                            service.ensureServiceReady();
                            if (!service.isServiceReady()) {
                                Log.d(TAG, "start service not ready");
                                service.bindService(PlatSdk.getInstance());
                            }

                            String pkg = pkgName;
                            if (pkgName == null || pkgName.length() == 0) {
                                pkg = PlatSdk.this.getPackageNameFromApk(context, gamePath);
                                PackageInfo pi = service.queryPackageInfo(userId, pkg, 0);
                                if(pi == null) {
                                    Log.d(TAG, "startAppNew pkg not installed " + pkg);
                                    AppRepository appRepo = AppRepository.getInstance(context);
                                    final GaltenorAppInfo appInfo = appRepo.getAppByPackage(pkgName);
                                    if(appInfo != null) {
                                        BiUploadHelper.getInstance().sendAppStartEvent(context, null, "", "1:Game Not Installed", 2, appInfo, true, null, -1);
                                    }
                                    return;
                                }
                            }

                            // The region, the starting mark and the launch flags are set before
                            // the activity starts, so the game sees them on its first run.
                            GSUtil.saveDefaultRegion(context, pkg);
                            GSUtil.markGameStarting(context, pkg, false);
                            service.setAppLaunchFlags(userId, pkg, 536870912L, false);
                            // For this single package, app flag 1 is forced for user 0 and written
                            // only when it differs.
                            if(TextUtils.equals(pkg, "com.blizzard.wtcg.hearthstone") && service.getAppFlag(0, pkg) != 1) {
                                service.setAppFlag(0, pkg, 1);
                            }

                            SharedPreferences sp = context.getSharedPreferences("gameInfo", 0);
                            // Records the last launched APK path in the "gameInfo" preferences.
                            sp.edit().putString("currentGamePath", gamePath).apply();
                            PlatSdk.this.trimProcesses(context, pkg, userId);
                            PlatSdk.this.updateProcessList(pkg, 0, userId);
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.setPackage(pkg);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The extra bundle is passed on for every package but the one named
                            // here.
                            if(extraBundle != null && !TextUtils.equals("com.dts.freefireth", pkgName)) {
                                intent.putExtra("extraBundle", extraBundle);
                            }

                            // True when the library for this package is not loaded yet in user 0;
                            // waitForProxySetting then also runs the proxy connection check.
                            boolean needClean = !service.isLibLoaded(0, pkg);

                            // Blocks for at most 20 seconds until the package's latch is released,
                            // so that the proxy setup finishes before the game starts.
                            PlatSdk.this.waitForProxySetting(context, pkg, needClean);
                            ProxyResumeHelper.getInstance().setLastStartAppTime(System.currentTimeMillis());
                            Log.e(TAG, "startAppNew :gameLib = " + pkg + "\uff0ccacc:" + needClean + " thread:" + Thread.currentThread());

                            DisplayEnhanceConfig enhanceConfig = new DisplayEnhanceConfig(context, pkg);
                            enhanceConfig.openIfCan(userId);

                            // Result 0 is success. -100 starts the reinstall-and-retry branch
                            // below. 2 is neither counted nor reported. Any other value is
                            // reported as "2:<result>".
                            int startResult = service.startActivity(userId, intent);
                            Log.d(TAG, String.format("PlatSdk/startAppNew run:thread(%s) startResult(%s),pkg(%s)", Thread.currentThread().getName(), startResult, pkg));

                            if (startResult == 0) {
                                // For this one package, the language change counter is raised at
                                // most to 2: 0 becomes 1, 1 becomes 2, and 2 stays 2.
                                if (TextUtils.equals(pkgName, "com.ea.gp.apexlegendsmobilefps")) {
                                    LanguageChangeRepository repo = LanguageChangeRepository.getInstance(context.getApplicationContext());
                                    int limit = 2;
                                    if (repo.getTimes(pkgName) < limit) {
                                        repo.setTimes(pkgName, (repo.getTimes(pkgName) + 1));
                                    }
                                }
                                PipModeHelper.enterPipModeIfCan(context, userId, pkg);
                                // Ordinary games only (not registered plugins or web packages):
                                // the calendar and coupon flags are set true only on the first
                                // start (count 0), and then the count goes up by one.
                                if (!PluginUtil.isRegisteredPlugin(pkg) && !PluginUtil.isWebPackage(pkg)) {
                                    int startCounts = SharedPrefsHelper.open(context, "sp_start_count").getInt(pkg, 0);
                                    SharedPrefsHelper.open(context, "sp_check_in_calender").putBoolean2("sp_key_calender_show", startCounts == 0);
                                    SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test").putBoolean2("sp_key_bf_start_new_app", startCounts == 0);
                                    SharedPrefsHelper.open(context, "sp_start_count").putInt2(pkg, startCounts + 1);
                                }
                            } else if (startResult != 2 && startResult != -100) {
                                AppRepository appRepo = AppRepository.getInstance(context);
                                final GaltenorAppInfo appInfo = appRepo.getAppByPackage(pkgName);
                                if(appInfo != null) {
                                    String errorMsg = "2:" + startResult;
                                    BiUploadHelper.getInstance().sendAppStartEvent(context, null, "", errorMsg, 2, appInfo, false, null, -1);
                                }
                            }

                            // The package was not available in the space: the APK is checked, a
                            // toast is shown, the app is reinstalled with makeAppCache, and a
                            // second start is tried.
                            if(startResult == -100) {
                                if (!TextUtils.isEmpty(gamePath)) {
                                    ApkUtil.checkApk(context, new File(gamePath));
                                }

                                ToastUtil.showToast(context, context.getString(R.string.launch_app_fail_and_reinstall), 0);
                                GaltenorAppInfo appInfo = InitialData.getInstance(context).findAppInfo(-1, userId, pkg);
                                // The app counts as a game only when InitialData finds it and its
                                // game type is "1"; this value is passed as makeAppCache's third
                                // argument.
                                boolean isGame = appInfo != null && TextUtils.equals(appInfo.getGameType(), "1");
                                Log.e(TAG, "startAppNew START_PKG_NOT_AVAILABLE appInfo : " + appInfo);

                                // The state is set to not installed before the reinstall and set
                                // back from makeAppCache's result after it, so the UI does not
                                // show a half-installed app as ready.
                                MainHelper.setNotInstalledState(context, pkg);
                                boolean specialBehaviorInstall = PlatSdk.this.makeAppCache(context, gamePath, isGame, userId);
                                MainHelper.setInstalledState(context, pkg, isGame, specialBehaviorInstall);

                                PackageInfo pi = PlatSdk.this.getPackageInfo(gamePath, userId);
                                if(pi != null && appInfo != null) {
                                    GamePluginUtils.updateInstallPath(appContext, appInfo);
                                    final JSONObject jsonObject = new JSONObject();

                                    try {
                                        jsonObject.put("savepath", appInfo.getPath());
                                        // Copies the refreshed install path into the stored app
                                        // row inside a database transaction.
                                        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                                            @Override
                                            public void run() {
                                                GaltenorAppInfo dbApp = AppRepository.getInstance(context).getAppByPackage(pkgName);
                                                dbApp.path = appInfo.path;
                                                AppRepository.getInstance(context).updateApp(dbApp);
                                            }
                                        });
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // One retry only. The event message carries the first result, so a
                                // failed retry reports "3:-100".
                                if(service.startActivity(userId, intent) != 0) {
                                    AppRepository appRepo = AppRepository.getInstance(context);
                                    final GaltenorAppInfo retryAppInfo = appRepo.getAppByPackage(pkgName);
                                    if(retryAppInfo != null) {
                                        String errorMsg = "3:" + startResult;
                                        BiUploadHelper.getInstance().sendAppStartEvent(context, null, "", errorMsg, 2, retryAppInfo, false, null, -1);
                                    }
                                }

                                PipModeHelper.enterPipModeIfCan(context, userId, pkg);
                            }

                            // Builds the key "pkg/versionName" from the host-installed copy, for
                            // example "com.x.y/1.2". It is just pkg when there is no native copy,
                            // and null if the lookup throws.
                            String key;
                            try {
                                PackageManagerHelper pm = PackageManagerHelper.getInstance(context);
                                PackageInfo nativeInfo = pm.getNativePackageInfo(pkg, 0);
                                key = pkg + (nativeInfo != null?"/" + nativeInfo.versionName:"");
                            } catch (Exception ex) {
                                key = null;
                            }

                            PlatSdk.this.getActivityKey(context, gamePath);
                            // A stored source of 1 for the key acts once: it is reset to 0 and
                            // onDefaultChange is skipped for this launch. Any other value, or no
                            // key, calls onDefaultChange with the key or the package name.
                            SharedPreferences sp1 = context.getSharedPreferences("platform_apps", Build.VERSION.SDK_INT < 11?0:4);
                            int source = -1;
                            if(key != null) {
                                source = sp1.getInt(key, -1);
                                if(source == 1) {
                                    sp1.edit().putInt(key, 0).commit();
                                }
                            }

                            if(source != 1) {
                                VersionManager.getInstance().onDefaultChange(key != null ? key : pkg, VersionManager.CONFIG_TYPE_ONE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

                AppRepository appRepo = AppRepository.getInstance(context);
                final GaltenorAppInfo appInfo = appRepo.getAppByPackage(pkgName);
                if (appInfo != null) {
                    String errorMsg = "4:" + e.getMessage();
                    BiUploadHelper.getInstance().sendAppStartEvent(context, null, "", errorMsg, 2, appInfo, false, null, -1);
                }
                return false;
            }

            return true;
        }
    }

    /**
     * Returns at once when LatchCache has no latch for the package. Otherwise it waits up to 20
     * seconds and then continues whether or not the latch was released, because the await result
     * is ignored. If interrupted, it skips the proxy check.
     */
    private void waitForProxySetting(Context context, String packageName, boolean specialFlag) {
        LatchCache latchCache = LatchCache.getInstance(context);
        CountDownLatch latch = latchCache.getLatch(packageName);
        if (latch == null) {
            return;
        }
        try {
            Log.d(TAG, String.format("PlatSdk/waitForSpecialProxySetting:thread(%s) packageName(%s) waiting...",
                    Thread.currentThread().getName(), packageName));
            latch.await(20L, TimeUnit.SECONDS);
            Log.d(TAG, String.format("PlatSdk/waitForSpecialProxySetting:thread(%s) packageName(%s) finish",
                    Thread.currentThread().getName(), packageName));
            // The proxy connection check runs only on a first start (the caller's needClean) and
            // for ordinary packages, not registered plugins or web packages.
            if (specialFlag && !TextUtils.isEmpty(packageName)) {
                if (!PluginUtil.isRegisteredPlugin(packageName) && !PluginUtil.isWebPackage(packageName)) {
                    ProcessManager.canConnectProxy(context, packageName);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean isFacebookPair(String pkg1, String pkg2) {
        // True when both names are non-null and both start with the fixed prefix tested here;
        // trimProcesses leaves such pairs alone.
        return pkg1 != null && pkg2 != null && pkg1.startsWith("com.facebook") && pkg2.startsWith("com.facebook");
    }

    /**
     * True when processName is not pkg itself and runningProcesses has an entry with the same name
     * for the same user. For example, list ["com.a_0"], processName "com.a", pkg "com.b", user 0
     * gives true. An empty list also gives true, so every candidate then qualifies. Null arguments
     * give false.
     */
    private boolean isProcessSlotTaken(String processName, String pkg, int user) {
        if(processName != null && pkg != null) {
            int size = this.runningProcesses.size();

            for(int i = 0; i < size; ++i) {
                String conflictName = this.runningProcesses.get(i);
                int index = -1;
                int index1 = -1;
                if(conflictName != null) {
                    index1 = conflictName.lastIndexOf("_");
                }

                if(index1 > 0 && index1 < conflictName.length() - 1) {
                    try {
                        // Only the one character after the last underscore is read as the user, so
                        // "com.a_3" gives name "com.a" and user 3. A name without an underscore
                        // keeps user -1 and matches no real user.
                        index = Integer.parseInt(conflictName.substring(index1 + 1, index1 + 2));
                        conflictName = conflictName.substring(0, index1);
                    } catch (Exception ignored) {
                    }
                }

                if(!processName.equals(pkg) && processName.equals(conflictName) && user == index) {
                    return true;
                }
            }

            if(size == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Type 0 removes the first entry for the same name and user and then appends "name_user", so
     * that pair appears once, at the end. Type 1 only removes it. Any other type does nothing.
     * processName must not be null.
     */
    private void updateProcessList(String processName, int type, int user) {
        int i;
        String conflictName;
        if(type == 0) {
            for(i = 0; i < this.runningProcesses.size(); ++i) {
                conflictName = this.runningProcesses.get(i);
                int index2 = -1;
                int index1 = -1;
                if(conflictName != null) {
                    index1 = conflictName.lastIndexOf("_");
                }

                if(index1 > 0 && index1 < conflictName.length() - 1) {
                    try {
                        index2 = Integer.parseInt(conflictName.substring(index1 + 1, index1 + 2));
                        conflictName = conflictName.substring(0, index1);
                    } catch (Exception ignored) {
                    }
                }

                if(processName.equals(conflictName) && index2 == user) {
                    this.runningProcesses.remove(i);
                    break;
                }
            }

            this.runningProcesses.add(processName + "_" + user);
        } else if(type == 1) {
            for(i = 0; i < this.runningProcesses.size(); ++i) {
                conflictName = this.runningProcesses.get(i);
                int index2 = -1;
                int index1 = -1;
                if(conflictName != null) {
                    index1 = conflictName.lastIndexOf("_");
                }

                if(index1 > 0 && index1 < conflictName.length() - 1) {
                    try {
                        index2 = Integer.parseInt(conflictName.substring(index1 + 1, index1 + 2));
                        conflictName = conflictName.substring(0, index1);
                    } catch (Exception ignored) {
                    }
                }

                if(processName.equals(conflictName) && index2 == user) {
                    this.runningProcesses.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * Runs only under memory pressure: free memory must be at most 15% of total on API 16 and
     * above, or at most 209715200 bytes (200 MiB) on older versions. With 4 GiB total the limit is
     * about 614 MiB. Then it goes through users 0 to getUserMax inclusive and calls setProcessName
     * on each listed process that qualifies, then drops it from runningProcesses.
     */
    private void trimProcesses(Context ctx, String pkg, int user) {
        try {
            ActivityManager am = (ActivityManager)ctx.getSystemService("activity");
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            float min;
            if(Build.VERSION.SDK_INT >= 16) {
                long availMem = info.availMem;
                long totalMem = info.totalMem;
                min = (float)info.totalMem * 0.15F;
            } else {
                min = 209715200L;
            }

            if(info.availMem > min) {
                return;
            }

            int max = getUserMax(ctx);

            for(int userIndex = 0; userIndex < max + 1; ++userIndex) {
                List<ActivityManager.RunningAppProcessInfo> processes = this.getAppService(ctx).getRunningProcesses(userIndex);
                if(processes != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

                    while(iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                        String processName = processInfo != null?processInfo.processName:null;
                        // Cuts a ":suffix" so that sub-processes are compared by their package
                        // name.
                        int index = processName != null?processName.lastIndexOf(":"):-1;
                        if(index > 0) {
                            processName = processName.substring(0, index);
                        }

                        // Skips the package being launched for its own user and any pair that
                        // isFacebookPair accepts.
                        if(processName != null && (!processName.equals(pkg) || user != userIndex) && this.isProcessSlotTaken(processName, pkg, userIndex) && !this.isFacebookPair(processName, pkg)) {
                            Log.d(TAG, "" + processName);
                            this.getAppService(ctx).setProcessName(userIndex, processName);
                            this.updateProcessList(processName, 1, userIndex);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Does nothing for a null context or package; service errors are only printed.
     */
    public void setProcessName(Context ctx, String pkg, int user) {
        if(ctx != null && pkg != null) {
            try {
                this.getAppService(ctx).setProcessName(user, pkg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void resetAppState(Context ctx, String pkg, int user) {
        this.updateAppState(ctx, pkg, user, 0);
    }

    /**
     * The service takes the arguments in the order state, package, user. A null package is
     * ignored.
     */
    public void updateAppState(Context ctx, String pkg, int user, int state) {
        if(pkg == null) return;
        try {
            this.getAppService(ctx).setAppState(state, pkg, user);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clearApp(Context ctx, String pkg, int user) {
        if(pkg == null) return;
        try {
            Log.d(TAG, "clearApp: 1");
            // Clears the package's data inside the given user's space; external folders are left
            // to removeVirtualSdDirForPkg.
            this.getAppService(ctx).clearAppData(user, pkg);
            Log.d(TAG, "clearApp: 2");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Stops the game's processes in the space and drops it from the running list. */
    public void stopApp(Context ctx, String pkg, int user) {
        if(pkg == null) return;
        try {
            this.getAppService(ctx).killApp(user, pkg);
            // Dropping the entry keeps trimProcesses from weighing a process that was already
            // stopped.
            this.updateProcessList(pkg, 1, user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops the package and removes it from that user's space; true when it was removed. */
    public boolean uninstallApp(Context ctx, String pkg, int flags, int user) {
        if(pkg == null) return false;
        // The package is stopped before it is uninstalled; a result of 0 from the service means it
        // was removed.
        this.stopApp(ctx, pkg, user);
        return this.getAppService(ctx).uninstallApp(user, pkg, flags) == 0;
    }

    /** Sets the game's process state; state 0 stops it (a game left in the background). */
    public void setAppProcess(Context ctx, String pkg, int state) {
        if(state == 0) {
            this.stopApp(ctx, pkg, 0);
        } else {
            this.updateAppState(ctx, pkg, 0, state);
        }
    }

    /** Removes everything the game stored in the space: its app data and its virtual sd folder. */
    public static void deleteGameData(Context ctx, String pkg) {
        // Acts on user 0 only; other clone spaces keep their data.
        getInstance().clearApp(ctx, pkg, 0);
        removeVirtualSdDirForPkg(ctx, pkg);
    }

    /** Hands the settings kept for the package on to the game in the space. */
    public void applyAppConfig(Context ctx, String pkg, int user) {
        if(pkg == null) return;
        try {
            this.getAppService(ctx).updateGame(user, pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Starts the installed package's process in the space ahead of use; false when it isn't started. */
    public boolean prestartApp(Context ctx, String pkg, String path, int user) {
        // Returns false for a null context or empty package, and when the package is not installed
        // in that user's space. Otherwise true only when startService returns 0.
        if(ctx == null || TextUtils.isEmpty(pkg)) return false;
        GameLibManager service = this.getAppService(ctx);
        if(service.queryPackageInfo(user, pkg, 0) == null) {
            Log.d(TAG, "prestartApp pkg not installed " + pkg);
            return false;
        }
        int result = service.startService(user, pkg, 0);
        Log.d(TAG, "prestartApp " + pkg + " (" + path + ") result=" + result);
        return result == 0;
    }

    /** Tells the space that the WebView package was installed, so its games use it. */
    public void onWebViewInstalled(Context ctx, String pkg, int user) {
        try {
            this.getAppService(ctx).notifyStateChanged(user, pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The number of clone spaces besides the main one (the highest user id in use). */
    public static int getCloneCount(Context ctx) {
        return getUserMax(ctx);
    }

    /**
     * Forwards its second argument as the APK path to startAppDelayed with no package name, so
     * startAppNew parses the package from that path.
     */
    public boolean startAppWithIntent(Context ctx, String pkg, Intent intent) {
        return this.startAppDelayed(ctx, pkg, (String)null);
    }

    public boolean startAppSimple(Context ctx, String pkg) {
        return this.startAppWithIntent(ctx, pkg, (Intent)null);
    }

    /**
     * Installs the APK at path for user 0 through makeAppCache; nothing is launched.
     */
    public boolean startAppQuick(Context ctx, String path) {
        return this.makeAppCache(ctx, path, false);
    }

    /**
     * Uses user 0.
     */
    public boolean makeAppCache(Context ctx, String path, boolean wx_status) {
        return this.makeAppCache(ctx, path, wx_status, 0);
    }

    /** Installs the game APK at the path into the space ahead of its start, for the main user. */
    public boolean preloadPlugin(Context ctx, String path) {
        return this.makeAppCache(ctx, path, false);
    }

    /**
     * Goes through installAndCache without the install-WChat option.
     */
    public boolean makeAppCache(Context context, String apkPath, boolean forWechat, int userId) {
        String thread = TAG;
        LogUtil2.debug(thread, String.format("PlatSdk/makeAppCacheNew:thread(%s) 4 params", Thread.currentThread().getName()));
        return installAndCache(context, apkPath, forWechat, userId, false);
    }

    public boolean makeAppCacheCompat(Context context, String apkPath, int userId) {
        return installAndCache(context, apkPath, false, userId, false);
    }

    /**
     * Despite its name, pkgName holds an APK path. It installs synchronously through install3 with
     * position -1, then queues a game-attribute check on the IO pool. Returns true when the result
     * code is above 0.
     */
    public boolean installAndCache(final Context context, final String pkgName, boolean wx_status, int user, boolean installWchat) {
        Log.d(TAG, String.format("PlatSdk/makeAppCacheNew:thread(%s) 6 params", Thread.currentThread().getName()));
        Response2 response2 = install3(context, pkgName, wx_status, user, installWchat, -1);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String gamePackage = getPackageNameFromApk(context, pkgName);
                GameAttributesHelper.getInstance().checkGameAttrs2(context, gamePackage);
            }
        });
        return response2.resultCode > 0;
    }

    /**
     * Runs the request through the interceptors in this order, starting at index 0. Each one can
     * change the request or answer for the rest, so the core install stays last. Result 1 marks
     * task 2 finished, and InstallResult handles every result that returns from the chain.
     */
    public Response2 install2(Request2 request) {
        Log.d(TAG, "PlatSdk/install() called with: " + "thread = \u3010" + Thread.currentThread() + "\u3011, " + "request = \u3010" + request + "");
        List<Interceptor2> chainList = new ArrayList<>();
        chainList.add(new ApkPathInterceptor());
        chainList.add(new ConnectionInterceptor(this));
        chainList.add(new ParamsInterceptor());
        chainList.add(new FakeDeviceInterceptor());
        chainList.add(new VirtualStorageInterceptor());
        chainList.add(new WChatInterceptor());
        chainList.add(new PackagePluginInterceptor());
        chainList.add(new CoreInstallInterceptor());
        // The default answer is -1. When the chain throws, this default is both reported to
        // reportAppInstallStuck and returned.
        Response2 response2 = new Response2(-1, request);
        try {
            InterceptorChain chain = new InterceptorChain(chainList, request, 0);
            response2 = chain.proceed(request);
            if (response2.resultCode == 1) {
                TaskHelper.setTaskFinished(request.getContext(), 2, true);
            }
            new InstallResult(request.getContext()).handle(response2.packageName, response2.apkPath, response2.resultCode);
        } catch (Exception e) {
            Log.e(TAG, "install: ex = [ " + e + "]");
            GSUtil.reportAppInstallStuck(request.getContext(), request.getPackageName(), request.getApkPath(), response2.resultCode,
                    GSUtil.getStackTraceString(e), 4);
            e.printStackTrace();
        }
        Log.d(TAG, String.format("PlatSdk/install:thread(%s) result(%s)", Thread.currentThread().getName(), response2.resultCode));
        return response2;
    }

    /**
     * Builds the request from an APK path, with the package name parsed from that APK.
     */
    public Response2 install3(Context context, String pkgName, boolean wx_status, int user, boolean installWchat, int position) {
        Log.d(TAG, "PlatSdk/install() called with: " + "thread = \u3010" + Thread.currentThread() + "\u3011, " + "context = \u3010" + context + "\u3011, " + "apkPath = \u3010" + pkgName + "\u3011, " + "standby = \u3010" + wx_status + "" + user + "\u3011, " + "install = \u3010" + installWchat + "\u3011, " + "position = \u3010" + position + "");
        Request2 request = new Request2.RequestBuilder2()
                .setContext(context)
                .setPackageName(getPackageNameFromApk(context, pkgName))
                .setApkPath(pkgName)
                .setUid(user)
                .setStandby(wx_status)
                .setInstallWChat(installWchat)
                .setPosition(position)
                .build();
        return install2(request);
    }

    public Response2 install6(Context context, String apkPathParent, String apkPath, boolean wx_status, int user, boolean installWchat) {
        return install5(context, apkPathParent, apkPath, wx_status, user, installWchat, -1);
    }

    public Response2 install5(Context context, String apkPathParent, String apkPath, boolean wx_status, int user, boolean installWchat, int slot) {
        return install4(context, apkPathParent, apkPath, wx_status, user, installWchat, slot, 0);
    }

    /**
     * Like install2, but with NewParamsInterceptor in place of ParamsInterceptor, a parent path
     * and a flag; it does not mark the task finished. On failure it reports the parent path, or
     * the APK path when the parent is empty.
     */
    public Response2 install4(Context context, String apkPathParent, String apkPath, boolean wx_status, int user, boolean installWchat, int slot, int flag) {
        Log.d(TAG, String.format("PlatSdk/install:thread(%s) apkPathParent(%s) apkPath(%s) standby(%s) position(%s)", Thread.currentThread().getName(), apkPathParent, apkPath, wx_status, slot));
        List<Interceptor2> interceptorList = new ArrayList<>();
        interceptorList.add(new ApkPathInterceptor());
        interceptorList.add(new ConnectionInterceptor(this));
        interceptorList.add(new NewParamsInterceptor());
        interceptorList.add(new FakeDeviceInterceptor());
        interceptorList.add(new VirtualStorageInterceptor());
        interceptorList.add(new WChatInterceptor());
        interceptorList.add(new PackagePluginInterceptor());
        interceptorList.add(new CoreInstallInterceptor());
        Request2 request = new Request2.RequestBuilder2()
                .setContext(context)
                .setPackageName(getPackageNameFromApk(context, apkPath))
                .setApkPath(apkPath)
                .setApkParentPath(apkPathParent)
                .setUid(user)
                .setStandby(wx_status)
                .setInstallWChat(installWchat)
                .setPosition(slot)
                .setFlag(flag)
                .build();
        Response2 response2 = new Response2(-1, request);
        try {
            InterceptorChain chain = new InterceptorChain(interceptorList, request, 0);
            response2 = chain.proceed(request);
            new InstallResult(context).handle(response2.packageName, response2.apkPath, response2.resultCode);
            Log.d(TAG, String.format("PlatSdk/install:thread(%s) result(%s)", Thread.currentThread().getName(), response2.resultCode));
        } catch (Exception e) {
            Log.e(TAG, "PlatSdk/install:" + e.toString());
            GSUtil.reportAppInstallStuck(context, request.getPackageName(), TextUtils.isEmpty(apkPathParent) ? apkPath : apkPathParent, response2.resultCode,
                    GSUtil.getStackTraceString(e), 4);
            e.printStackTrace();
        }
        return response2;
    }

    /**
     * Returns startAppQuick's result, which means installing the APK for user 0.
     */
    public boolean checkAppInstallCompat(Context context, String apkPath) {
        return this.startAppQuick(context, apkPath);
    }

    /**
     * Parses the package name from an APK path. A split or directory path is first mapped to its
     * base APK. It returns null for an empty or missing path, for a null context or when parsing
     * fails.
     */
    public String getPackageNameFromApk(Context context, final String apkPath) {
        PackageInfo pkgInfo = null;
        if (apkPath == null || apkPath.length() == 0 ||
                !PlatSdkHelper.isPathExists(context, apkPath) || context == null) {
            Log.d(TAG, String.format("PlatSdk/getPackageNameFromApk:thread(%s) context(%s) apkPath(%s)",
                    Thread.currentThread().getName(), context, apkPath));
            return null;
        }
        String realApkPath = apkPath;
        LogUtil2.debug(TAG, "getPackageNameFromApk before apkPath:" + realApkPath);
        boolean isSplitApk = PathUtil.isSplitApkPath(context, realApkPath);
        // With flag K set, a split path is taken as a folder holding "base.apk"; any other
        // directory is resolved by PathUtil.getBaseApkPath.
        if ((AppConfig.isFlagK(context) && isSplitApk) || PlatSdkHelper.isDirectory(context, apkPath)) {
            if (AppConfig.isFlagK(context) && isSplitApk) {
                realApkPath = realApkPath + File.separator + "base.apk";
            } else {
                realApkPath = PathUtil.getBaseApkPath(context, realApkPath);
            }
            LogUtil2.debug(TAG, "getPackageNameFromApk after apkPath:" + realApkPath);
        }
        context.getPackageManager();
        try {
            pkgInfo = GSUtil.getPackageInfoFromApk(context, realApkPath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "PlatSdk/getPackageNameFromApk:" + e.toString());
        }
        String packageName = null;
        if (pkgInfo != null) {
            LogUtil2.debug(TAG, "getPackageNameFromApk :pkgInfo != null: pkg:" + packageName);
            ApplicationInfo ai = pkgInfo.applicationInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && ai != null) {
                // Points the parsed ApplicationInfo at the archive itself, as is usual for info
                // read from an uninstalled APK.
                ai.sourceDir = realApkPath;
                ai.publicSourceDir = realApkPath;
            }
            if (ai != null) {
                packageName = ai.packageName;
            }
        }
        Log.d(TAG, String.format("PlatSdk/getPackageNameFromApk:thread(%s) pkgName(%s) pkgInfo(%s)",
                Thread.currentThread().getName(), packageName, pkgInfo));
        return packageName;
    }

    /**
     * Builds "package/applicationClass/firstActivity/versionName", for example
     * "com.x/com.x.App/com.x.Main/1.0". Missing parts appear as "null". Returns null when the path
     * is not valid or parsing fails.
     */
    private String getActivityKey(Context ctx, String path) {
        if(path != null && path.length() != 0 && PlatSdkHelper.isPathExists(ctx, path) && ctx != null) {
            ctx.getPackageManager();
            Object pkgInfo = null;

            try {
                pkgInfo = GSUtil.getPackageInfoFromApk(ctx, path);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(pkgInfo != null) {
                ApplicationInfo appInfo = ((PackageInfo)pkgInfo).applicationInfo;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && appInfo != null) {
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                }

                if(appInfo != null) {
                    String activityName = null;
                    ActivityInfo[] acs = ((PackageInfo)pkgInfo).activities;
                    if(acs != null && acs.length > 0 && acs[0] != null) {
                        activityName = acs[0].name;
                    }

                    return appInfo.packageName + "/" + appInfo.className + "/" + activityName + "/" + ((PackageInfo)pkgInfo).versionName;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Deletes children depth-first and then the folder itself, ignoring each delete result. When
     * listing fails, only the folder itself is tried, and it stays if it is not empty.
     */
    private static void deleteRecursive(File root) {
        if(root.isFile()) {
            root.delete();
        } else {
            File[] files = root.listFiles();
            if(files != null) {
                for(File file : files) {
                    deleteRecursive(file);
                }
            }

            root.delete();
        }

    }

    /**
     * Caches the GameLibManager singleton on first use.
     */
    private GameLibManager getAppService(Context ctx) {
        if(this.serviceManager == null) {
            this.serviceManager = GameLibManager.getInstance();
        }

        return this.serviceManager;
    }

    /**
     * The second argument is passed to queryPackageInfo as the package name. This overload uses
     * the static appContext.
     */
    public PackageInfo getPackageInfo(String apkPath, int userId) {
        GameLibManager mService = this.getAppService(appContext);
        return mService.queryPackageInfo(userId, apkPath, 0);
    }

    public PackageInfo getPackageInfo(Context context, String apkPath, int userId) {
        GameLibManager mService = this.getAppService(context);
        return mService.queryPackageInfo(userId, apkPath, 0);
    }

    /**
     * Double-checked start: GameUtil's running flag is tested before and inside the class lock, so
     * the library is set up once per process. Order matters: init and register come first, then
     * the flag is set, then the environment, plugins and stale folders are handled, and dex
     * optimization is queued.
     */
    public void initVM(final Application application) {
        Log.d(TAG, String.format("PlatSdk/initVM:thread(%s) classloader(%s)", Thread.currentThread().getName(), this.getClass().getClassLoader()));
        if(!GameUtil.isGameRunning()) {
            synchronized(PlatSdk.class) {
                if(!GameUtil.isGameRunning()) {
                    GameLibManager libManager = GameLibManager.getInstance();
                    libManager.init(application, application);
                    libManager.register(application);
                    GameUtil.setGameRunning(true);
                    Log.d(TAG, "plat initVM: " + android.os.Process.myPid());
                    AppEnvInit.initEnv(application);
                    this.registerPlugins(application);
                    this.clearStaleDirs(application);

                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            PlatSdk.this.optimizeDexFiles(application);
                        }
                    });
                }
            }

            // Outside the lock, so every caller that found the flag unset at the first check
            // reports completion, including one that lost the race.
            proxyHelper.checkAndNotifyInitCompleted(application.getApplicationContext());
        }
    }

    /**
     * Looks in the parent folder of the path PathUtil gives for "test" and recursively deletes
     * each entry derived from the listing when it exists.
     */
    private void clearStaleDirs(Application application) {
        String testPath = PathUtil.getCurrentApkParentPath(application, "test");
        File root = new File(testPath).getParentFile();
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                File tmp = new File(file, "");
                if (tmp.exists()) {
                    try {
                        Log.d(TAG, "" + tmp.getCanonicalPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    FileUtil.deleteRecursively(tmp);
                }
            }
        }
    }

    /**
     * Goes through the user's package names, skips nulls, and installs the package plugin for user
     * 0 for those that pass the check below.
     */
    private void registerPlugins(Application application) {
        List<String> pkgs = GSUtil.getUserPackageNames(application);
        if (pkgs != null) {
            GameLibManager pluginManager = GameLibManager.getInstance();
            for (String pkg : pkgs) {
                if (pkg == null) {
                    continue;
                }
                if (pkg.equals("") || pkg.startsWith("") || pkg.equals("")) {
                    pluginManager.installPlugin(0, pkg, "com.galtenor.packageplugin", 0);
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder binder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
    }

    /**
     * Acts only in the main process, whose command line equals the package name. When logging is
     * enabled in the "extractInfo" preferences, it sets the debug flag, prepares the log folder,
     * and starts logcat capture or shows a toast when that fails.
     */
    public void initProcess(Application application) {
        String currentProcessName = GameUtil.getIntance().getProcessCmdline(application);
        if (TextUtils.equals(currentProcessName, application.getPackageName())) {
            // run in main process
            SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(application, "extractInfo");
            boolean logOpen = prefsHelper.getBoolean("sp_extractInfo_log_enable", false);
            if (logOpen) {
                boolean isDebug = prefsHelper.getBoolean("sp_extractInfo_log_debug_enable", false);
                LogUtil2.isDebug = isDebug;
                LogcatHelper logcat = LogcatHelper.getInstance(application);
                boolean mkdirResult = logcat.prepareFilesLogDir(application);
                Log.d(TAG, "initProcess: mkdirResult=" + mkdirResult);
                if (mkdirResult) {
                    logcat.startDebug();
                } else {
                    ToastUtil.show(application, application.getString(R.string.log_open_failed));
                }
            }
            // Runs whether or not logging is enabled, so the assistant log is switched to match
            // the preference.
            applyLogSetting(logOpen, application);
        }
    }

    /**
     * The assistant log switch is done on the IO pool.
     */
    private void applyLogSetting(final boolean open, final Context context) {
        ThreadPool.io(new Runnable() {

            @Override
            public void run() {
                PlatSdkHelper.openAssistantLog(context, open);
            }
        });
    }

    /**
     * Despite its name, it removes what the package left behind. gamePath holds a package name
     * here and is used as the key for each cleanup: the app list, stored versions, app state for
     * user 0, the APK, free-install records, the "<pkg>.allow.open" key, type, language and the
     * VPN flag.
     */
    public void onPackageInstalled(String appPkg, String gamePath, Context context) {
        if (GameTypeHelper.getInstance().isLowGms(gamePath, context)) {
            PlatSdkHelperOfLowGms.unInstall(context, appPkg, gamePath);
        }

        checkObbFiles(context, gamePath, GSUtil.getVersionBean(context, appPkg).getVersioncode());

        VersionManager instance = VersionManager.getInstance();
        instance.setContext(context);
        instance.removeFromAppList(gamePath);
        SharedPrefsHelper.open(context, "sp_flow_plugin_version").remove(gamePath);
        getInstance().resetAppState(context, gamePath, 0);
        PathUtil.deleteApk(context, gamePath, appPkg);
        FreeInstallInfo.uninstallIfRecorded(context, gamePath, "");

        String key = gamePath + ".allow.open";
        SharedPrefsHelper.open(context, "sp_total_info").remove(key);
        GameTypeHelper.getInstance().removeMainType(gamePath, context);
        LanguageExchangeManager.getInstance(context.getApplicationContext()).removeLanguage(gamePath);
        GSUtil.setNativeVpnUnableStarted(context, gamePath, false);
    }

    /**
     * Looks for the main and patch OBB files named from the version code and the package. When
     * either exists, the files are kept if the host has that package at the same version code, or
     * if a package in PackageNameConfig answers "have" true through its content provider.
     * Otherwise both are deleted.
     */
    public static void checkObbFiles(Context context, String gamePath, long versionCode) {
        String obbPath = PathUtil.getObbPath(context, gamePath);
        String mainObb = obbPath + "/main." + versionCode + "." + gamePath + "";
        String patchObb = obbPath + "/patch." + versionCode + "." + gamePath + "";
        Log.d(TAG, mainObb + " patchObb: " + patchObb);
        if (new File(mainObb).exists() || new File(patchObb).exists()) {
            boolean result = false;
            try {
                context.getPackageManager();
                PackageManagerHelper helper = PackageManagerHelper.getInstance(context);
                PackageInfo packageInfo = helper.getNativePackageInfo(gamePath, 0);
                if (packageInfo != null && packageInfo.versionCode == versionCode) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] vestLibs = PackageNameConfig.packageNames;
            if (!result && vestLibs != null && vestLibs.length > 0) {
                final Bundle callBundle = new Bundle();
                callBundle.putString("libName", gamePath);
                callBundle.putLong("", versionCode);
                for (String vestLib : vestLibs) {
                    Log.d(TAG, "handleUnInstall vestLib: " + vestLib);
                    ContentResolver contentResolver = context.getContentResolver();
                    Bundle callResult = null;
                    try {
                        // Each listed package is asked through the authority
                        // "<package>:OuterDateProvider" with method "queryLib". A failed call
                        // leaves callResult null, and the next package is tried.
                        callResult = contentResolver.call(new Uri.Builder().scheme("content")
                                .authority(vestLib + ":OuterDateProvider").build(), "queryLib", null, callBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "handleUnInstall: " + callResult);
                    if (callResult != null) {
                        if (callResult.getBoolean("have", false)) {
                            result = callResult.getBoolean("have", false);
                            break;
                        }
                    }
                }
            }
            if (!result) {
                FileUtil.deleteFile(mainObb);
                FileUtil.deleteFile(patchObb);
            }
        }
    }

    /**
     * Does nothing until initVM has marked the virtual environment as running.
     */
    public void cleanProcess(int userId) {
        if(GameUtil.isGameRunning()) {
            GameLibManager libManager = GameLibManager.getInstance();
            libManager.cleanProcess(userId);
        }

    }

    public void cleanupAfterInit(Context context) {
    }

    /**
     * Always sets libName to the host package. A positive account adds accountAffinity. Account 1
     * also adds the login id, the display style, any non-empty price values and the register
     * address, and writes the register file. Every known account is added under "accounts" when
     * there is at least one.
     */
    public Bundle buildLoginBundle(int account, Context context) {
        Bundle result = new Bundle();
        result.putString("libName", context.getPackageName());
        if (account > 0) {
            result.putInt("accountAffinity", account);
            if (account == 1) {
                String idAuth = SharedPrefsHelper.open(context, "sp_total_info").getString("idAuth", "");
                String realIdAuth = TextJoiner.join(idAuth, "", "utf-8");
                result.putString("oauthId", realIdAuth);
                int style = PluginUtil.getGoogleAccountDisplayStyle(context);
                result.putInt("abtest", style);
                String price = SharedPrefsHelper.open(context, "sp_total_info").getString("GOOGLE_ACCOUNT_VALUE", "");
                if (!StringUtils.isEmpty(price)) {
                    result.putString("account_price", price);
                }
                String decodePrice = SharedPrefsHelper.open(context, "sp_total_info").getString("GOOGLE_DECODE_VALUE", "");
                if (!StringUtils.isEmpty(decodePrice)) {
                    result.putString("decode_price", decodePrice);
                }

                ProxyConfigHelper.putRegisterIpPort(result);
                writeRegisterInfo(context, result);
            }
        }
        List<AccountItem> allAccounts = GSUtil.getAllAccounts();
        if (allAccounts != null && allAccounts.size() > 0) {
            ArrayList accounts = new ArrayList<>();
            for (AccountItem item : allAccounts) {
                accounts.add(item.account);
            }
            result.putParcelableArrayList("accounts", accounts);
        }
        return result;
    }

    private static final String KEY_REG_PKG = "";
    private static final String KEY_REG_IP = "";
    private static final String KEY_REG_PORT = "";

    /**
     * Writes only when the package is non-empty and the ip, port and accountAffinity are all
     * positive. The four values go as JSON into the file "datav4", XOR-encoded.
     */
    private void writeRegisterInfo(Context context, Bundle option) {
        String pkg = option.getString(KEY_REG_PKG);
        int ip = option.getInt(KEY_REG_IP);
        int port = option.getInt(KEY_REG_PORT);
        int abInt = option.getInt("accountAffinity");
        if (!TextUtils.isEmpty(pkg) && ip > 0 && port > 0 && abInt > 0) {
            Log.d(TAG, "writeRegisterInfo accountAffinity: " + abInt);
            JSONObject object = new JSONObject();
            try {
                object.put(KEY_REG_PKG, pkg);
                object.put(KEY_REG_IP, ip);
                object.put(KEY_REG_PORT, port);
                object.put("accountAffinity", abInt);
                writeExtraData(context, "", 0,
                        object.toString(), "datav4", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void grantGmsPermission(Context context, String packageName, int userId) {
        // Calls setForbidExternalStart with true for packageName and the services package.
        GSUtil.setForbidExternalStart(GameLibManager.getInstance(), packageName, new String[]{"com.google.android.gms"}, true, TAG);
    }

    /**
     * Returns early when user 0 has no libraries for the package. Any other package gets
     * setForbidExternalStart false for the services package. The store package itself is forbidden
     * with "__ALL_EXTERNAL__" and true.
     */
    public void revokeGmsPermission(Context context, String packageName, int userId) {
        GameLibManager service = GameLibManager.getInstance();
        String[] externalLibs = service.getAppLibs(0, packageName);
        if (externalLibs == null || externalLibs.length <= 0) {
            return;
        }
        if (!TextUtils.equals(packageName, "com.android.vending")) {
            GSUtil.setForbidExternalStart(service, packageName, new String[]{"com.google.android.gms"}, false, TAG);
        } else {
            GSUtil.setForbidExternalStart(service, packageName, new String[]{"__ALL_EXTERNAL__"}, true, TAG);
        }
    }

    /**
     * Creates the shared folder on external storage when needed and writes extraData into fileName
     * there. When needXor is true, the text goes through StringUtils.xorChars first.
     */
    public void writeExtraData(Context context, String gameName, int type, String extraData, String fileName, boolean needXor) {
        final String gameDataDir = Environment.getExternalStorageDirectory().getPath() + "/.com.mibelor.gspace/";
        if (!new File(gameDataDir).exists()) {
            new File(gameDataDir).mkdirs();
        }
        LogUtil2.debug(TAG, "writeExtraDataToGameDataPath gameDataDir: " + gameDataDir + " extraData: " + extraData);
        if (!TextUtils.isEmpty(gameDataDir)) {
            File file = new File(gameDataDir + "/" + fileName);
            if (needXor) {
                String xored = StringUtils.xorChars(extraData);
                Log.d(TAG, "writeExtraDataToGameDataPath extraData: " + extraData + "");
                FileUtil.writeString(file, xored);
            } else {
                FileUtil.writeString(file, extraData);
            }
        }
    }

    public boolean isPackageEnabled(GameLibManager mService, int userId, String pkg) {
        int flag = mService.getProcessFlags(userId, pkg);
        // Bit 0 of the process flags marks the package disabled: flags 3 gives false, and flags 2
        // gives true.
        return (flag & 1) == 0;
    }

    public boolean isAdbDebugEnabled(Context context) {
        String method = "" + "" + "";
        String decode = "";
        // Reads a secure-settings integer with default 0 and returns true when it is positive.
        int value = Settings.Secure.getInt(context.getContentResolver(), method + decode, 0);
        Log.d(TAG, "CHECKADBDEBUG " + value);
        return value > 0;
    }

    /** Number of extra user slots of the virtual space; slot 0, the main one, is not counted. */
    public static int getUserCount(Context context) {
        // Math.max keeps an empty id list at 0 instead of -1; three ids give 2.
        return Math.max(0, GameLibManager.getInstance().getUserIds().size() - 1);
    }

    /**
     * Tries three ways to open developer settings in turn: the standard action, then the settings
     * component, then the older action string. Only the last failure is printed.
     */
    public static void openDevSettings(final Context context) {
        try {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e1) {
            try {
                final ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                final Intent intent = new Intent();
                intent.setComponent(cn);
                intent.setAction("android.intent.action.View");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                try {
                    final Intent intent = new Intent(
                            "com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the package installed in that user's space has the same uid as the host app. A
     * missing package or any exception gives false.
     */
    public boolean isSameUid(int userId, String pkg, Context context) {
        try {
            GameLibManager gameLibManager = GameLibManager.getInstance();
            PackageInfo packageInfo = gameLibManager.queryPackageInfo(userId, pkg, 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                int uid = packageInfo.applicationInfo.uid;

                PackageManagerHelper helper = PackageManagerHelper.getInstance(context);
                int uid1 = helper.getNativeApplicationInfo(context.getPackageName(), 0).uid;
                LogUtil2.debug(TAG, "" + uid + " uid1: " + uid1);
                return uid == uid1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes only the "cache" and "code_cache" folders under the given data folder, and only when
     * each is a directory.
     */
    public static void clearAppCache(String appDataDir) {
        File file = new File(appDataDir + File.separator + "cache");
        if (file.exists() && file.isDirectory()) {
            deleteRecursive(file);
        }
        file = new File(appDataDir + File.separator + "code_cache");
        if (file.exists() && file.isDirectory()) {
            deleteRecursive(file);
        }
    }

    /**
     * On the first run it only stores the API level and, when cache clearing is configured (value
     * 1), marks the one-time clear as done. Later it clears every game's caches under
     * "gameplugins" when clearing is configured and either the clear was never done or the API
     * level changed. For example, saved 30 and now 31 with value 1 clears and stores 31; with
     * value 0 nothing runs and the saved level stays.
     */
    public static void checkApiLevelChanged(Context context) {
        int savedApiLevel = SharedPrefsHelper.open(context, "global_config").getInt("phone_api_level", 0);
        int newApiLevel = Build.VERSION.SDK_INT;
        Boolean onlyOne = SharedPrefsHelper.open(context, "global_config").getBoolean("only_one_for_delete_cache_dir", false);
        int configValue = SharedPrefsHelper.open(context, "global_config").getInt("app_cache_config_value", 0);
        boolean clearCache = configValue == 1;
        if (savedApiLevel == 0) {
            SharedPrefsHelper.open(context, "global_config").putInt2("phone_api_level", newApiLevel);
            if (clearCache) {
                SharedPrefsHelper.open(context, "global_config").putBoolean2("only_one_for_delete_cache_dir", true);
            }
            return;
        }
        LogUtil2.debug(TAG, "checkApiLevelChangedAndRemoveCache " + savedApiLevel + "," + newApiLevel + "," + onlyOne + "," + clearCache);
        if (clearCache && (!onlyOne || (savedApiLevel != 0 && savedApiLevel != newApiLevel))) {
            String path = context.getApplicationInfo().dataDir + File.separator + "gameplugins" + File.separator;
            File dataDir = new File(path);
            String appPath;
            if (dataDir.exists() && dataDir.isDirectory()) {
                File[] files = dataDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file != null) {
                            appPath = file.getAbsolutePath();
                            clearAppCache(appPath);
                        }
                    }
                }
            }
            SharedPrefsHelper.open(context, "global_config").putInt2("phone_api_level", newApiLevel);
            SharedPrefsHelper.open(context, "global_config").putBoolean2("only_one_for_delete_cache_dir", true);

        }
    }

    public static void removeAllVirtualSdDir(Context context) {
        LogUtil2.debug(TAG, "removeAllVirtualSdDir context = " + context);
        if (context == null) {
            return;
        }
        try {
            int deleted = SharedPrefsHelper.open(context, "global_config").getInt("master_app_virtual_sd_dir_deleted", -1);
            LogUtil2.debug(TAG, "removeAllVirtualSdDir deleted = " + deleted);
            // Goes on only when the flag is exactly 0; the default -1 and the done value 1 both
            // return.
            if (deleted != 0) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    LogUtil2.debug(TAG, "removeAllVirtualSdDir no storage permission");
                    return;
                }
            }
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName() + File.separator + "0";
            final File dirFile = new File(path);
            if (dirFile.exists() && dirFile.isDirectory()) {
                // 放入异步线程中进行耗时操作
                ThreadPool.io(new Runnable() {

                    @Override
                    public void run() {

                        deleteRecursive(dirFile);
                    }
                });

            }
            // Set right after the delete is queued, and also when the folder is absent, so the
            // cleanup is tried once even if the background delete fails.
            SharedPrefsHelper.open(context, "global_config").putInt2("master_app_virtual_sd_dir_deleted", 1);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Deletes "<external>/<host package>/0/Android/data/<pkg>" synchronously on the caller's
     * thread. A null context or empty package does nothing.
     */
    public static void removeVirtualSdDirForPkg(final Context context, final String pkg) {
        LogUtil2.debug(TAG, "removeVirtualSdDirForPkg context " + context + ", pkg= "+ pkg);
        if (context == null || StringUtils.isEmpty(pkg)){
            return;
        }

        try {
            String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName()
                    + File.separator + "0" + "/Android/data/" + pkg ;
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()){
                LogUtil2.debug(TAG, "removeVirtualSdDirForPkg  to delete pkg = " + pkg + ", path = " + dir.getAbsoluteFile());
                deleteRecursive(dir);
            }

            LogUtil2.debug(TAG, "removeVirtualSdDirForPkg  remove pkg = " + pkg + ", path = " + dir.getAbsoluteFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only for this one package: when the flag file's first line is "1", it writes "0" to a ".tmp"
     * file, then deletes the original and renames the temp file into its place. Any other value,
     * or no file, leaves it alone.
     */
    public void checkPubgVulkanFile(Context context, String packageName) {
        if (context != null && TextUtils.equals(packageName, "com.pubg.newstate")) {
            InputStreamReader inputReader;
            try {
                String appName = context.getPackageName();
                String externalPath;
                if (Environment.getExternalStorageState().equals("mounted")) {
                    externalPath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + appName + "/gameplugins/" + packageName + "/files/IsEnableVulkanBYUser.txt";
                    File inFile = new File(externalPath);
                    if (inFile.exists()) {
                        Log.e(TAG, "checkPUBGVulkanFile exist " + externalPath);
                        inputReader = new InputStreamReader(new FileInputStream(inFile), "UTF-8");
                        BufferedReader bufReader = new BufferedReader(inputReader);
                        String value = bufReader.readLine();
                        inputReader.close();
                        Log.e(TAG, "checkPUBGVulkanFile value = " + value);
                        if (TextUtils.equals(value, "1")) {
                            String tmpPath = externalPath + ".tmp";
                            File tmpFile = new File(tmpPath);
                            OutputStream o = new FileOutputStream(tmpFile);
                            o.write("0".getBytes());
                            o.flush();
                            o.close();

                            inFile.delete();
                            tmpFile.renameTo(inFile);
                            Log.e(TAG, "checkPUBGVulkanFile value end");
                        }
                    } else {
                        Log.e(TAG, "checkPUBGVulkanFile not exist " + externalPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only on Android 10 and above with target 10 or above, in the main process. It optimizes
     * the jars under the data folder's "platformcache".
     */
    private void optimizeDexFiles(Application application) {
        ApplicationInfo applicationInfo = application.getApplicationInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.Q) {
            String currentProcessName = Application.getProcessName();
            String packageName = applicationInfo.packageName;
            if (TextUtils.equals(currentProcessName, packageName)) {
                // 当前是主进程
                String gameDirPath = application.getApplicationInfo().dataDir + File.separator + "platformcache";
                String oatDirPath = application.getApplicationInfo().dataDir + File.separator +
                        "";
                new File(gameDirPath);
                optimizeDexFiles(application, gameDirPath, oatDirPath);
            }
        }

    }

    /**
     * Walks the folder. Each ".jar" except "plugin.jar" files is optimized into oatDirPath.
     * Subfolders not starting with "lib" are walked with oatDirPath extended by their name, so
     * "platformcache/com.x/base.jar" goes to "<oat>/com.x".
     */
    private void optimizeDexFiles(Application application, String gameDirPath, String oatDirPath) {
        ApplicationInfo applicationInfo = application.getApplicationInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.Q) {
            String currentProcessName = Application.getProcessName();
            String packageName = applicationInfo.packageName;
            if (TextUtils.equals(currentProcessName, packageName)) {
                // 当前是主进程
                File gameDir = new File(gameDirPath);
                if (gameDir.exists() && gameDir.isDirectory()) {
                    File[] pkgFiles = gameDir.listFiles();
                    if (pkgFiles != null && pkgFiles.length > 0) {
                        for (File subFile : pkgFiles) {
                            if (subFile != null && subFile.exists()) {

                                if (subFile.isFile()) {
                                    String pkgName = subFile.getName();
                                    if (pkgName.endsWith(".jar") && !pkgName.endsWith("plugin.jar")) {
                                        LBPackageDexOptimizer.getInstance(application).optimize(null, subFile.getAbsolutePath(), oatDirPath, null, null, null);
                                    }
                                } else if (subFile.isDirectory()) {
                                    String pkgName = subFile.getName();
                                    if (!pkgName.startsWith("lib")) {
                                        optimizeDexFiles(application, subFile.getAbsolutePath(), oatDirPath + File.separator + pkgName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
