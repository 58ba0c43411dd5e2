/*
 * Drives a separate host app, whose fixed package getLowGmsPackage returns, to install, uninstall,
 * list and launch games. Control reaches that app through a content provider it publishes:
 * checkConnect calls its "method.connect" to get a PingComp binder and caches it in the static
 * pingComp field, which the other remote calls then use. waitConnect polls checkConnect before
 * install, uninstall, copy and environment checks, so callers need no separate connect step.
 * Package files reach the host through the same provider's copypackage call, while game start,
 * environment repair and the download screen go through explicit intents to the host's
 * HandleActivity. Successful installs are recorded in each game's AppExtraBean with position flag
 * 1, which installPendingApps and syncInstalledData use to reconcile local records with the host.
 */
package com.galtenor.kxqp.low;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.util.ZipUtils;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppInfoUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 与外部 LowGms 宿主应用通信，负责游戏的安装、卸载及启动
 */
public class PlatSdkHelperOfLowGms {

    /**
     * Binder proxy to the host, shared by all methods; null until checkConnect succeeds and
     * replaced when pingBinder reports it dead. Callers dereference it after waitConnect inside
     * try blocks, so a connect that never came up ends in the catch block and the method's default
     * result.
     */
    public static PingComp pingComp;
    /**
     * While true, launchHandleActivity opens nothing.
     */
    public static boolean handleShown = false;

    /**
     * Returns the host's install code, or -111 when the host app is not installed. A local package
     * outside the host's own directory is first made readable and copied into the host, and the
     * copied path replaces installedPath from then on. A positive result sets the game's
     * AppExtraBean to position flag 1 with the host path and refreshes the matching app record's
     * install path; any other result is reported as a stuck install. packagePath is used as the
     * package name throughout.
     */
    public static int installToLowGms(final Context context, String installedPath,
                                      int vuid, String packagePath, GameLibManager mGameLibManager, int platformVuid,
                                      boolean isExistLocalPkg, int apkPathMD5) {
        int result = -111;
        boolean isOk = isLowGmsAvailable(context);
        final String lowGmsPackage = getLowGmsPackage(context);
        if (isOk) {
            // Opens the host's environment screen if the check fails; the install goes on whatever
            // the returned flag is.
            checkEnvironment(context, lowGmsPackage);
            String lowInstalledPath = installedPath;
            Log.d("PlatSdkHelperOfLowGms", "installTogms: " + isExistLocalPkg);
            // A path already containing the host package name counts as inside the host, so no
            // copy is done. If the copy fails, lowInstalledPath becomes null and is passed on as
            // it is.
            if (isExistLocalPkg &&  !installedPath.contains(lowGmsPackage + "")) {
                File file = new File(installedPath);
                PlatSdkHelper.setCanReadOfFile(file);
                lowInstalledPath = copyPackageToLowGms(context, vuid, packagePath, file);
            }
            result = installInLowGms(context, packagePath, lowInstalledPath, lowGmsPackage, isExistLocalPkg);
            if (result > 0) {
                AppExtraBean extraBean = GamePluginUtils.getAppExtraBean(context, packagePath, vuid);
                extraBean.setPositionFlag(1);
                extraBean.setInstallPath(lowInstalledPath);
                GamePluginUtils.saveAppExtraBean(context, extraBean);
                GaltenorAppInfo platAppInfo = InitialData.getInstance(context).findAppInfo(-1, 0, packagePath);
                if (platAppInfo != null) {
                    GamePluginUtils.updateInstallPath(context, platAppInfo);
                }
            }else{
                // The original installedPath, not the copied one, is reported together with the
                // failing code.
                GSUtil.reportAppInstallStuck(context,packagePath,installedPath,result,
                        null, 5);
            }
        }

        Log.d("PlatSdkHelperOfLowGms", "installTogms: " + result);
        return result;
    }

    /**
     * Polls checkConnect at most four times with three 200 ms sleeps between them, so a caller
     * blocks for about 600 ms plus the connect calls in the worst case. It does not tell the
     * caller whether the connection came up and logs "connected" either way; callers must cope
     * with a null or dead pingComp. Being synchronized on the class, like checkConnect, concurrent
     * callers connect one at a time.
     */
    private synchronized static void waitConnect(Context context) {
        int time = 0;
        final int maxTime = 3;
        while (!checkConnect(context) && time < maxTime) {
            Log.d("PlatSdkHelperOfLowGms", " wait connect");
            time++;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("PlatSdkHelperOfLowGms", "waitConnect: connected");
    }

    /**
     * Returns the host's install code, or 0 when the remote call throws, including when pingComp
     * is still null after waitConnect.
     */
    private static int installInLowGms(Context context, String packageName, String installedPath, final String lowGmsPackage, boolean isExistLocalPkg) {
        int result = 0;
        waitConnect(context);
        try {
            result = pingComp.install(isExistLocalPkg, packageName, installedPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on a new thread because waitConnect may sleep; the caller gets no result and failures
     * are only logged.
     */
    public static void unInstall(final Context context, final String packageName, final String installPath) {
        Log.d("PlatSdkHelperOfLowGms", "unInstall: " + installPath);
        new Thread() {
            @Override
            public void run() {
                waitConnect(context);
                try {
                    Log.d("PlatSdkHelperOfLowGms", "unInstall: start " + installPath);
                    // Reads the shared field once so the call uses one proxy even if another
                    // thread reconnects meanwhile.
                    PingComp p = pingComp;
                    p.unInstall(packageName, installPath);
                    Log.d("PlatSdkHelperOfLowGms", "unInstall: end " + installPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Routes on launchGameIfInstalled's code: -2 (no install in the host) leads to a reinstall or
     * the store flow, 0 (host app missing) shows the exit dialog, and 1 (launch started) goes on
     * to an update check.
     */
    public static void startGame(Context context, GaltenorAppInfo appInfo) {
        if (appInfo != null) {
            int results = launchGameIfInstalled(context, appInfo.getAppPackageName());

            if (results == -2) {//游戏不存在
                // Appending "" turns a null path into the string "null", so File is never built
                // from null.
                String path = appInfo.getPath() + "";
                boolean isExist = PlatSdkHelper.existApk(context, new File(path));
                // With no local APK and game type "5", the game goes to the store flow; any other
                // case reinstalls through storeAndInstallApp.
                if(!isExist && TextUtils.equals(appInfo.getGameType(), "5") ){
                    GooglePlayInterceptor.startGooglePlayGame(context,appInfo.getAppPackageName(),
                            GSUtil.getCurrentRegionId(context),false);//停靠到googleplay模式里
                }else {
                    storeAndInstallApp(context, appInfo);
                }
            } else if (results == 0) {
                UpdateAssistanceHelper.showExitDialog(context, 0, new UpdateAssistanceHelper(context, false));
            } else {
                //更新
                UpdateAssistanceHelper updateAssistanceHelper = new UpdateAssistanceHelper(context);
                updateAssistanceHelper.checkUpdate();
            }
        } else {
            Log.e("PlatSdkHelperOfLowGms", "startGame: appInfo==null");
        }
    }

    /**
     * Returns 1 when a launch was started, -2 when the host gives no existing install path, and 0
     * when the host app is not installed. The launch runs on a new thread because checkEnvironment
     * may block in waitConnect, so 1 does not mean the activity opened; launch errors are only
     * logged.
     */
    public static int launchGameIfInstalled(final Context context, final String packageName) {
        int result = 1;
        boolean isOk = isLowGmsAvailable(context);
        if (isOk) {
            String path = getInstalledPath(context, packageName);
            // The host's path must also exist as seen from this process; null, empty or missing
            // counts as not installed.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            checkEnvironment(context, getLowGmsPackage(context));
                            Intent intent = new Intent();
                            String lowGmsPackage = getLowGmsPackage(context);
                            // Explicit component plus a host-scoped action tells HandleActivity to
                            // start the game named in the extra.
                            intent.setComponent(new ComponentName(lowGmsPackage, "com.galtenor.kxqp.low.ui.HandleActivity"));
                            intent.setAction(lowGmsPackage + ".action.start.game");
                            intent.putExtra("extra.fp.arg.packagename", packageName);
                            context.startActivity(intent);
                            Log.d("PlatSdkHelperOfLowGms", "startGame: " + packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("PlatSdkHelperOfLowGms", "startGame: error " + packageName);
                        }
                    }
                };
                new Thread(runnable).start();
            } else {
                Log.d("PlatSdkHelperOfLowGms", "startGame: no exist " + packageName);
                result = -2;
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Makes one checkConnect attempt, without waitConnect's retries; returns null when not
     * connected or on any remote error.
     */
    public static String getInstalledPath(final Context context, final String packageName) {
        String installedPath = null;
        try {
            if (checkConnect(context)) {
                installedPath = pingComp.installedPath(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installedPath;
    }

    /**
     * The authority is the host package, a colon, then a fixed provider class path. On API 16 and
     * above an unstable client is used so a crash of the host process does not take this process
     * down. Returns null when no such provider is published; callers release the client.
     */
    private static ContentProviderClient acquireFileProviderClient(Context context, String lowGmsPackage) {

        String authorities = lowGmsPackage + ":com.galtenor.kxqp.low.provider.FileContentProvider";
        ContentProviderClient providerClient;
        if (Build.VERSION.SDK_INT >= 16) {
            providerClient = context.getContentResolver().acquireUnstableContentProviderClient(authorities);
        } else {
            providerClient = context.getContentResolver().acquireContentProviderClient(authorities);
        }
        return providerClient;
    }

    private static void closeFileDescriptor(ParcelFileDescriptor fd) {
        if (fd != null) {
            try {
                fd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands a package to the host through the provider's copypackage call and returns the path the
     * host copied it to, or null on any failure. A single file is sent as a read-only descriptor
     * plus its MD5; a directory is zipped to an external plugin path and only that zip path is
     * sent. A throwing first call is retried once with a fresh client, and the descriptor is
     * closed on each exit path once opened.
     */
    private static String copyPackageToLowGms(Context context, int vuid, String packageName, File installPath) {
        final String lowGmsPackage = getLowGmsPackage(context);
        waitConnect(context);
        ContentProviderClient client = acquireFileProviderClient(context, lowGmsPackage);
        if (client == null) {
            Log.e("PlatSdkHelperOfLowGms", "copyPackageToLowGms Assistant file provider isn't defined or published !");
            return null;
        }

        Bundle inputArgs = new Bundle();
        Bundle results = null;

        ParcelFileDescriptor fileDescriptor = null;

        try {
            // If installPath is neither file nor directory, only vuid and package name are sent
            // and the host's reply decides the result.
            if (installPath.isFile()) {
                fileDescriptor = ParcelFileDescriptor.open(installPath, ParcelFileDescriptor.MODE_READ_ONLY);
                String fdMD5 = GamePluginUtils.getFileMd5(installPath.getAbsolutePath());
                inputArgs.putString("extra.fp.arg.fd.md5", fdMD5);
                inputArgs.putParcelable("extra.fp.arg.fd", fileDescriptor);
            } else if (installPath.isDirectory()) {
                String zipPluginPath = GamePluginUtils.getExternalPluginPath(context,vuid,packageName);
                String pluginZipFilePath = zipPluginPath + ".apks.zip";
                // Only the path string goes to the host, so the host reads the zip itself from
                // that location.
                ZipUtils.zipWithDefaultLevel(installPath.getAbsolutePath(), pluginZipFilePath);
                inputArgs.putString("extra.fp.arg.fd.apk.zip", pluginZipFilePath);
                inputArgs.putBoolean("extra.fp.arg.fd.is.dir", true);
            }

            inputArgs.putInt("extra.fp.arg.vuid", vuid);
            inputArgs.putString("extra.fp.arg.packagename", packageName);

        } catch (Exception e) {
            Log.e("PlatSdkHelperOfLowGms", "IO error", e);
            closeFileDescriptor(fileDescriptor);
            return null;
        }


        try {
            Log.d("PlatSdkHelperOfLowGms", "copyPackageToLowGms: s " + packageName);
            // The first client is released in both the success and the failure path before any
            // retry.
            results = client.call("method.fp.copypackage", null, inputArgs);
            client.release();
            Log.d("PlatSdkHelperOfLowGms", "copyPackageToLowGms: " + results);
        } catch (Exception e) {
            Log.d("PlatSdkHelperOfLowGms", "copyPackageToLowGms: again " + e);
            client.release();
            // Retry with a newly acquired client, since the first call's failure may have left
            // that client unusable.
            ContentProviderClient retryClient = acquireFileProviderClient(context, lowGmsPackage);
            if (retryClient == null) {
                Log.e("PlatSdkHelperOfLowGms", "copyPackageToLowGms Assistant file provider isn't defined or published !");
                closeFileDescriptor(fileDescriptor);
                return null;
            }

            try {
                results = retryClient.call("method.fp.copypackage", null, inputArgs);
            } catch (Exception e1) {
                Log.e("PlatSdkHelperOfLowGms", "call", e1);
            } finally {
                retryClient.release();
            }

        }
        // The descriptor stays open until after the call so the host can read from it during
        // copypackage.
        closeFileDescriptor(fileDescriptor);

        String copyToPath = null;
        if (results != null) {
            copyToPath = results.getString("extra.fp.result.packagepath");
        }

        // The returned path counts only if this process can read it or it is a directory;
        // otherwise the copy is treated as failed.
        if (copyToPath != null && (new File(copyToPath).canRead() || new File(copyToPath).isDirectory())) {
            return copyToPath;
        } else {
            Log.e("PlatSdkHelperOfLowGms", String.format("copy file (%s ==> %s) failed or permission error!", installPath, copyToPath));
        }
        return null;
    }

    /**
     * Asks GSUtil whether the fixed host package is installed.
     */
    public static boolean isLowGmsAvailable(Context context) {
        return GSUtil.isPackageInstalledForceCache(context, getLowGmsPackage(context));
    }

    /**
     * Returns true only when the host app is installed and the cached proxy answers pingBinder. A
     * missing or dead proxy is replaced from the "ping" binder in the reply to the provider's
     * method.connect, with one retry on a new client; if no provider can be acquired,
     * HandleActivity is opened instead and this attempt returns false. Whenever pingComp is
     * non-null it pushes current state to the host: this app's package as master, the ProxyConfig
     * targets when set, and the pre-start id.
     */
    public synchronized static boolean checkConnect(Context context) {
        boolean isOk = false;
        if (isLowGmsAvailable(context)) {
            String lowGmsPackage = getLowGmsPackage(context);
            boolean needConnect = pingComp == null || !pingComp.asBinder().pingBinder();
            if (needConnect) {
                ContentProviderClient connectClient = null;
                connectClient = acquireFileProviderClient(context, lowGmsPackage);
                if (connectClient == null) {
                    launchHandleActivity(context, lowGmsPackage);
                }

                if (connectClient != null) {
                    try {
                        Bundle bundle = connectClient.call("method.connect", null, null);
                        // A null reply bundle throws here and so also leads to the retry below.
                        IBinder binder = bundle.getBinder("ping");
                        pingComp = PingComp.Stub.asInterface(binder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Bundle bundle = null;
                        IBinder binder = null;
                        connectClient.release();

                        //尝试重新绑定
                        connectClient = acquireFileProviderClient(context, lowGmsPackage);
                        try {
                            bundle = connectClient.call("method.connect", null, null);
                            binder = bundle.getBinder("ping");
                            pingComp = PingComp.Stub.asInterface(binder);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Releases whichever client is current; after a failed first call the first
                    // client was already released above.
                    if (connectClient != null) {
                        connectClient.release();
                    }
                }
            }
            if (pingComp != null) {
                // Checks liveness again, so a stale proxy left by a failed reconnect gives false.
                isOk = pingComp.asBinder().pingBinder();
                try {
                    pingComp.setMaster(context.getPackageName());
                    if (ProxyConfig.loadTarget != null) {
                        setLoadTarget(ProxyConfig.loadTarget, ProxyConfig.targetEnabled);
                    }
                    if (ProxyConfig.ployTarget != null) {
                        setPloyTarget(ProxyConfig.ployTarget, ProxyConfig.targetEnabled);
                    }
                    // Sent on every call, including when preStartId is still 0; both targets share
                    // the one targetEnabled flag.
                    preStartGms(ProxyConfig.preStartId);
                } catch (Exception e) {
                    Log.e("PlatSdkHelperOfLowGms", "checkConnect: " + e);
                }
            }

        }
        return isOk;
    }

    /**
     * For each local app that GameTypeHelper marks as a host game but whose extra data lacks
     * position flag 1, a fresh install is started. Does nothing when the host app is missing.
     */
    public static void installPendingApps(Context context) {
        if (isLowGmsAvailable(context)) {
            List<GaltenorAppInfo> list = InitialData.getInstance(context).getAppInfos();
            Iterator<GaltenorAppInfo> iterator = list.iterator();
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            while (iterator.hasNext()) {
                GaltenorAppInfo info = iterator.next();
                boolean isLow2 = gameTypeHelper.isLowGms(info.getAppPackageName(), context);
                if (isLow2) {
                    AppExtraBean extraBean = GamePluginUtils.getAppExtraBean(context, info.getAppPackageName(),
                            info.getUid());
                    if (extraBean.getPositionFlag() != 1) {
                        storeAndInstallApp(context, info);
                    }
                }
            }
        }

    }

    /**
     * Switches the app's game type to "7", broadcasts a local reset of its download state, then
     * asks this app's own service to install from the app's stored path. The installType sent is
     * the game type read before the switch. A null or non-numeric old type throws
     * NumberFormatException after the switch and the reset broadcast, so no install is started.
     */
    private static void storeAndInstallApp(Context context, GaltenorAppInfo appInfo) {
        try {
            Log.d("PlatSdkHelperOfLowGms", "resStore: " + appInfo);
            String gameType = appInfo.getGameType();

            VersionManager.getInstance();
            VersionManager.updateGameType(context, appInfo, "7");

            //重置下载状态
            Intent resetIntent = new Intent();
            resetIntent.setAction(context.getPackageName() + ".download.notify.state");
            Bundle resetBundle = new Bundle();
            resetBundle.putInt("index", -1);
            resetBundle.putInt("state", 1);
            resetBundle.putInt("errorCount", 0);
            resetBundle.putString("pkg", appInfo.getAppPackageName());
            resetIntent.putExtra("bundle", resetBundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(resetIntent);

            //开始安装
            Intent intentInstall = new Intent("com.galtenor.kxqp.action.installDownApps");
            intentInstall.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            Bundle bundleInstall = new Bundle();
            bundleInstall.putString("pkg", appInfo.getAppPackageName());
            bundleInstall.putString("apkPath", appInfo.getPath());
            bundleInstall.putInt("installType", Integer.parseInt(gameType));
            bundleInstall.putInt("sourceType", 0);
            intentInstall.putExtra("bundle", bundleInstall);
            context.startService(intentInstall);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the host's HandleActivity with no action unless handleShown is set; start failures are
     * only logged.
     */
    private static void launchHandleActivity(Context context, String lowGmsPackage) {
        if (!handleShown) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(lowGmsPackage, "com.galtenor.kxqp.low.ui.HandleActivity"));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Waits for a connection, asks the host whether its environment is ready, and when it is not,
     * or the call fails for lack of a proxy, opens HandleActivity with the environment action.
     * Returns the host's answer, false on any error.
     */
    private static boolean checkEnvironment(Context context, String lowGmsPackage) {
        waitConnect(context);
        boolean isOk = false;
        try {
            isOk = pingComp.checkEnvironmentState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isOk) {
            try {
                Intent intent = new Intent();
                intent.setAction(lowGmsPackage + ".action.environment");
                intent.setComponent(new ComponentName(lowGmsPackage, "com.galtenor.kxqp.low.ui.HandleActivity"));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isOk;
    }


    /**
     * Forwards only to a live proxy; otherwise this argument is dropped, and the next checkConnect
     * sends ProxyConfig.loadTarget, not this value.
     */
    public static void setLoadTarget(String loadTarget, boolean targetEnabled) {
        if (pingComp != null && pingComp.asBinder().pingBinder()) {
            try {
                LogUtil2.d("PlatSdkHelperOfLowGms", String.format("setRegins %s\t%s", loadTarget, targetEnabled));
                pingComp.switchLoadTarget(loadTarget, targetEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as setLoadTarget, for the ploy target.
     */
    public static void setPloyTarget(String ployTarget, boolean targetEnabled) {
        if (pingComp != null && pingComp.asBinder().pingBinder()) {
            try {
                LogUtil2.d("PlatSdkHelperOfLowGms", String.format("setRegins %s\t%s", ployTarget, targetEnabled));
                pingComp.switchPloyTarget(ployTarget, targetEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the pre-start id only to a live proxy; otherwise it is dropped.
     */
    public static void preStartGms(int preStartId) {
        if (pingComp != null && pingComp.asBinder().pingBinder()) {
            try {
                LogUtil2.d("PlatSdkHelperOfLowGms", String.format("setRegins %s", preStartId));
                pingComp.preStartGms(preStartId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 once the host's download screen for the package is started, -2 when the
     * environment check fails or the start throws, and -3 when the host app is not installed. A
     * failed environment check has already opened the host's environment screen.
     */
    public static int startGooglePlayDetail(Context context, String packageName) {
        if (isLowGmsAvailable(context)) {
            String lowGmsPackage = getLowGmsPackage(context);
            boolean isOk = checkEnvironment(context, lowGmsPackage);
            if (isOk) {
                try {
                    Intent intent = new Intent();
                    String lowPkg = getLowGmsPackage(context);
                    intent.setComponent(new ComponentName(lowPkg, "com.galtenor.kxqp.low.ui.HandleActivity"));
                    intent.setAction(lowPkg + ".action.download.game");
                    intent.putExtra("extra.fp.arg.packagename", packageName);
                    context.startActivity(intent);
                    Log.d("PlatSdkHelperOfLowGms", "startGooglePlayDetail: ");
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("PlatSdkHelperOfLowGms", "startGooglePlayDetail: " + isOk);
            return -2;
        } else {
            return -3;
        }
    }


    /**
     * Splits the host's reply on semicolons, for example "a;b;" gives {a, b}; returns an empty set
     * when not connected, on an empty reply or on error. waitConnect does the retries, and the
     * extra checkConnect gives the result used here.
     */
    public static Set<String> getInstalledPackages(final Context context) {
        Set<String> results = new HashSet<>();
        waitConnect(context);
        if (checkConnect(context)) {
            try {
                String pkgs = pingComp.installedPkgs();
                if (!TextUtils.isEmpty(pkgs)) {
                    String[] spitStrs = pkgs.split(";");
                    results.addAll(Arrays.asList(spitStrs));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Imports games the host has but this app does not: plugin packages and packages already
     * installed locally are dropped, each remaining one whose host path contains the host package
     * is built into an app record and added to the version config, and its extra data is marked as
     * a host game. A broadcast with the version manager's action suffix goes out only if at least
     * one record was added.
     */
    public static void syncInstalledData(Context context) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        Set<String> pkgs = getInstalledPackages(context);
        for (Iterator<String> iterator = pkgs.iterator(); iterator.hasNext(); ) {
            String pkg = iterator.next();
            int index = PluginUtil.getPluginIndex(pkg);
            // A package with a plugin index other than -1 is dropped; removal goes through the
            // iterator, which a for-each loop over the set would not allow.
            if (index != -1) {
                iterator.remove();
            }
        }
        boolean insertSuccess = false;
        if (!pkgs.isEmpty()) {
            List<GaltenorAppInfo> list = InitialData.getInstance(context).getAppInfos();
            //剔除已安装的游戏
            for (GaltenorAppInfo appInfo : list) {
                String pkg = appInfo.getAppPackageName();
                // Removing from pkgs here is allowed because the loop iterates the app list, not
                // the set.
                if (pkgs.contains(pkg) && appInfo.haveApkInstalled()) {
                    pkgs.remove(pkg);
                }
            }
            if (!pkgs.isEmpty()) {
                for (String pkg : pkgs) {
                    String path = getInstalledPath(context, pkg);
                    LogUtil2.d("PlatSdkHelperOfLowGms", "asysData: " + path + "\t" + pkg);
                    // Packages the host reports with a path outside the host package are skipped.
                    if (!TextUtils.isEmpty(path) && path.contains(getLowGmsPackage(context))) {
                        versionManager.addPkgToCfg(AppInfoUtil.buildAppInfo(context,
                                AppInfoUtil.convertGameBean(GSUtil.buildGameFromApkPath(context, pkg, path, versionManager))), 0, false);
                        Log.d("PlatSdkHelperOfLowGms", "asysData: " + path);
                        insertSuccess = true;

                        // Extra data is looked up with vuid 0.
                        AppExtraBean extraBean = GamePluginUtils.getAppExtraBean(context, pkg, 0);
                        // Only records not yet marked as host games are changed; saveAppExtra runs
                        // only when updateLowGms reports success, while position flag 1 is saved
                        // in both cases.
                        if (!extraBean.isLowGms()) {
                            boolean updateSuccess = extraBean.updateLowGms(1);
                            if (updateSuccess) {
                                AppRepository.getInstance(context).saveAppExtra(extraBean);
                            }
                            extraBean.setPositionFlag(1);
                            GamePluginUtils.saveAppExtraBean(context, extraBean);
                        }
                    }
                }
            }

            if (insertSuccess) {
                String action = context.getPackageName() + VersionManager.ACTION_SUFFIX;
                Intent intent = new Intent(action);
                context.sendBroadcast(intent);
            }
        }

    }

    /**
     * Returns the same fixed package name whatever the context.
     */
    public static String getLowGmsPackage(Context context) {
        return "com.mibelor.dgspace";
    }

}
