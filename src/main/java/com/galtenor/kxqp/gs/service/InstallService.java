/*
 * Handles package install and uninstall requests passed as intent extras, but only when
 * AddGameUtil reports an add-game file. Updates and confirmed removals go through a main-thread
 * Handler with three message codes. Code 0 makes sure the game environment is initialized and then
 * starts the work or re-posts it; code 1 starts an uninstall and code 2 an install, and each falls
 * back to code 0 while the environment is not running. All other requests go to AddGameThread,
 * which adds the package to the saved add-game list. Each worker thread ends by stopping the
 * service.
 */
package com.galtenor.kxqp.gs.service;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.util.HashMap;
import java.util.List;

public class InstallService extends Service {
    private Context appContext;

    /**
     * Both retry budgets are shared by every request for the service's lifetime. Each fallback
     * from code 1 or 2 to code 0 uses one, and once a budget reaches zero the message is dropped
     * silently.
     */
    private int uninstallRetries = 3;
    private int installRetries = 3;

    /**
     * Created without a Looper argument, the Handler binds to the thread that builds the service,
     * so handleMessage runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // arg1 selects the operation: 0 means install and 1 means uninstall.
                    int action = msg.arg1;
                    if (!GameUtil.isGameRunning()) {
                        //游戏不再运行，启动游戏环境
                        GameLibManager gameLibManager = GameLibManager.getInstance();
                        // The cast relies on appContext, set in onCreate from
                        // getApplicationContext, being the Application instance.
                        gameLibManager.init((Application) appContext, (Application) appContext);
                        gameLibManager.registerLifecycle((Application) appContext);
                        GameUtil.setGameRunning(true);
                        // After a fresh init the request is re-posted 1000 ms later as message 2
                        // or 1. That message's arg1 carries the action.
                        if (action == 0) {
                            //install
                            Message uninstallMsg = handler.obtainMessage(2);
                            // arg1 is left at the cleared default of 0 from obtainMessage, which
                            // matches the install action if code 2 falls back to code 0.
                            uninstallMsg.obj = msg.obj;
                            handler.sendMessageDelayed(uninstallMsg, 1000);
                        } else if (action == 1) {
                            //uninstall
                            Message uninstallMsg = handler.obtainMessage(1);
                            uninstallMsg.obj = msg.obj;
                            uninstallMsg.arg1 = 1;
                            handler.sendMessageDelayed(uninstallMsg, 1000);
                        }
                    } else {
                        // When the environment is already running, the work starts at once on a
                        // new thread with no delay.
                        if (action == 0) {
                            String currentPackageName = (String) msg.obj;
                            new InstallThread(currentPackageName).start();
                        } else if (action == 1) {
                            String currentPackageName = (String) msg.obj;
                            new UninstallThread(currentPackageName).start();
                        }
                    }
                    break;
                case 1:
                    if (!GameUtil.isGameRunning()) {
                        //游戏环境未运行，重新初始化后再处理
                        if (uninstallRetries > 0) {
                            // Re-sending as code 0 with the same package and action triggers a new
                            // initialization. Starting from 3, uninstall requests can take this
                            // path three times in total before later ones are ignored.
                            Message uninstallMsg = handler.obtainMessage(0);
                            uninstallMsg.obj = msg.obj;
                            uninstallMsg.arg1 = msg.arg1;
                            handler.sendMessage(uninstallMsg);
                            uninstallRetries--;
                        }
                    } else {
                        String currentPackageName = (String) msg.obj;
                        new UninstallThread(currentPackageName).start();
                    }
                    break;
                case 2:
                    if (!GameUtil.isGameRunning()) {
                        //游戏环境未运行，重新初始化后再处理
                        if (installRetries > 0) {
                            Message uninstallMsg = handler.obtainMessage(0);
                            uninstallMsg.obj = msg.obj;
                            uninstallMsg.arg1 = msg.arg1;
                            handler.sendMessage(uninstallMsg);
                            installRetries--;
                        }
                    } else {
                        String currentPackageName = (String) msg.obj;
                        new InstallThread(currentPackageName).start();
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, or a missing add-game file means
        // nothing is done; START_STICKY is returned in every case.
        if (AddGameUtil.hasAddGameFile(appContext) && intent != null) {
            String installPkg = intent.getStringExtra("installpkg");
            String uninstallPkg = intent.getStringExtra("uninstallpkg");
            boolean isUpdate = intent.getBooleanExtra("update", false);
            boolean isUninstalled = intent.getBooleanExtra("uninstalled", false);
            Log.i("InstallService", "onStartCommand------uninstallpkg: " + uninstallPkg + "------installpkg: " + installPkg);

            // installpkg takes priority, and uninstallpkg is read only when installpkg is empty or
            // absent.
            if (!TextUtils.isEmpty(installPkg)) {
                // An update goes through the Handler as code 2 with action 0, so the environment
                // is checked before InstallThread runs; a plain install only adds the package to
                // the add-game list.
                if (isUpdate) {
                    Message msg = handler.obtainMessage(2);
                    msg.obj = installPkg;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                } else {
                    new AddGameThread(installPkg).start();
                }
            } else if (!TextUtils.isEmpty(uninstallPkg)) {
                // Only with the uninstalled flag does a removal reach UninstallThread through code
                // 1; without it the package name is passed to AddGameThread.
                if (isUninstalled) {
                    Message msg = handler.obtainMessage(1);
                    msg.obj = uninstallPkg;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                } else {
                    new AddGameThread(uninstallPkg).start();
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Runs off the main thread. It may notify the UI, builds the app cache from the installed
     * split APK path and updates records when that succeeds, then broadcasts completion and stops
     * the service.
     */
    class InstallThread extends Thread {
        private String packageName;

        InstallThread(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            // type is used only in the log line further down.
            int type = gameTypeHelper.getMainType(packageName);
            String gameInstallType = AddGameUtil.getGameType(appContext, packageName);
            // A grouped main-type package with add-game type "1" triggers the libname broadcast
            // and opens MainActivity; FLAG_ACTIVITY_NEW_TASK is needed because the start comes
            // from a Service context.
            if (gameTypeHelper.isMainTypeInGroup(packageName) && TextUtils.equals("1", gameInstallType)) {
                Intent intent = new Intent(appContext.getPackageName() + ".import.libname");
                intent.putExtra("importLib", packageName);
                appContext.sendBroadcast(intent);

                Intent intent2 = new Intent();
                intent2.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.gs.main.MainActivity"));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent2);
            }

            String apkPath = GameUtil.getIntance().getInstalledSplitApkPath(packageName);
            Log.d("InstallService", "run start: " + System.currentTimeMillis());
            // With no split APK path, the thread sends the completion broadcast and stops the
            // service without caching.
            if (TextUtils.isEmpty(apkPath)) {
                Intent doneIntent = new Intent(appContext.getPackageName() + VersionManager.ACTION_SUFFIX);
                doneIntent.putExtra("importLib", packageName);
                appContext.sendBroadcast(doneIntent);
                stopSelf();
                return;
            }
            // Done before makeAppCacheCompat, so the local package entry and position flag are
            // written whatever the cache call later returns.
            if (!GamePluginUtils.isConfigEnabled(appContext) && PlatSdkHelper.is64Bit(appContext, apkPath)) {
                VersionManager.getInstance().setContext(appContext);
                VersionManager.getInstance().addLocalPkgDefault(packageName, 0);
                GaltenorAppInfo app = InitialData.getInstance(appContext).findAppInfo(-1, 0, packageName);
                if (app != null) {
                    AppExtraBean appExtra = GamePluginUtils.getAppExtraBean(appContext,
                            app.getAppPackageName(), app.getUid());
                    appExtra.setPositionFlag(262144);
                    GamePluginUtils.saveAppExtraBean(appContext, appExtra);
                }
            }

            // Only a true result from makeAppCacheCompat updates the records below; the completion
            // broadcast and stopSelf follow in both cases.
            boolean is64Bit = PlatSdk.getInstance().makeAppCacheCompat(appContext, apkPath, 0);
            Log.d("InstallService", "run end: " + System.currentTimeMillis());
            Log.d("InstallService", " ret: " + is64Bit);

            if (is64Bit) {
                VersionManager.getInstance().setContext(appContext);
                VersionManager.getInstance().addLocalPkgDefault(packageName, 0);

                String gameType = AddGameUtil.getGameType(appContext, packageName);
                LogUtil2.d("InstallService", " type: " + type + " gameInstallType: " + gameType);
                // gameType is read again here instead of reusing gameInstallType from the start of
                // run; grouped packages of type "5" are converted by transformMainType.
                if (gameTypeHelper.isMainTypeInGroup(packageName)) {
                    if (TextUtils.equals("5", gameType)) {
                        gameTypeHelper.transformMainType(packageName, appContext);
                    }
                }

                GaltenorAppInfo appById = AppRepository.getInstance(appContext).getAppByPackage(packageName);
                // Stored apps of game type 5 get their path replaced with the split APK path that
                // was just cached.
                if (appById != null && TextUtils.equals(String.valueOf(5), appById.getGameType())) {
                    LogUtil2.d("InstallService", " update apkpath: " + apkPath);
                    appById.setPath(apkPath);
                    AppRepository.getInstance(appContext).updateApp(appById);
                }
            }
            Intent intent = new Intent(appContext.getPackageName() + VersionManager.ACTION_SUFFIX);
            intent.putExtra("importLib", packageName);
            appContext.sendBroadcast(intent);

            // The no-argument stopSelf ends the service whichever start request began this thread.
            stopSelf();
        }
    }

    /**
     * Removes the package from the VersionManager list, reports the removal with code 5, resets
     * its app state, broadcasts completion and stops the service.
     */
    class UninstallThread extends Thread {
        private String packageName;

        UninstallThread(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            VersionManager.getInstance().setContext(appContext);
            VersionManager.getInstance().removeFromAppList(packageName);
            GSUtil.reportAppRemoved(appContext.getApplicationContext(), packageName, 5);
            PlatSdk.getInstance().resetAppState(appContext, packageName, 0);
            // Unlike the install broadcasts, this one carries no importLib extra.
            Intent intent = new Intent(appContext.getPackageName() + VersionManager.ACTION_SUFFIX);
            appContext.sendBroadcast(intent);
            stopSelf();
        }
    }

    class AddGameThread extends Thread {
        private String packageName;

        AddGameThread(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            final PackageManager pm = appContext.getPackageManager();
            try {
                // The package's position in the top-app index map becomes its order, and 10000 is
                // used when it has no entry.
                HashMap<String, Integer> allApps = VersionManager.getTopAppIndexMap(appContext);
                // This throws NameNotFoundException when the package is not installed, for example
                // on the uninstall path. The exception is caught below, and finally still stops
                // the service.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                AddGameBean addGameBean = AddGameUtil.buildAddGameBean(applicationInfo, appContext);
                Integer order = allApps.get(packageName);
                addGameBean.order = order != null ? order : 10000;
                LogUtil2.d("InstallService", "addGameBean: " + addGameBean);

                boolean show = true;
                List<AddGameBean> beanList = AddGameUtil.loadAddGameList(appContext);
                // Matching is by package name; if an entry already exists, nothing is saved, not
                // even the icon.
                for (AddGameBean bean : beanList) {
                    if (TextUtils.equals(bean.packageName, addGameBean.packageName)) {
                        show = false;
                    }
                }
                if (show) {
                    beanList.add(addGameBean);
                    // The list is sorted, the icon stored and native game types checked before the
                    // list is saved, so the saved list is already complete.
                    GSUtil.sortGamesByOrder(beanList);
                    AddGameUtil.saveAppIcon(appContext, pm, applicationInfo, addGameBean.iconPath);
                    GameTypeHelper.getInstance().checkNativeGameType(appContext.getApplicationContext(), beanList);
                    AddGameUtil.saveAddGameList(appContext, beanList);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } finally {
                stopSelf();
            }
        }
    }
}
