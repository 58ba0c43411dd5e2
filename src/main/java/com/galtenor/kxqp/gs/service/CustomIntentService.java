package com.galtenor.kxqp.gs.service;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventAbObtain;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.background_resident.BackgroundResidentHelper;
import com.galtenor.kxqp.bean.CheckAppDownloadStateResult;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListPresenter;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.data.AppInstallManager;
import com.galtenor.kxqp.data.PendingToggleSet;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.InstallResultcallBack;
import com.galtenor.kxqp.gs.bean.ObbNativeInfo;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.util.DownBeanFactory;
import com.galtenor.kxqp.gs.download.info.ShaChecker;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.DownService;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.multi.down.model.PatchDownBean;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.conncode.CnCodeBean;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.ApiParamBuilder;
import com.galtenor.kxqp.gs.util.ApkInstallUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.GooglePlayProxyHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.LogcatHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ObbSavePositionControlHelper;
import com.galtenor.kxqp.util.AppInfoUtil;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.galtenor.kxqp.util.split.SplitDownloadRefresher;
import com.galtenor.kxqp.util.split.SplitDownloader;
import com.galtenor.kxqp.util.split.bean.SplitDownloadParams;
import com.galtenor.kxqp.util.split.bean.SplitDownloadState;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>自定义后台服务</p>
 */
public class CustomIntentService extends IntentService {

    /**
     * Static flag shared by every instance of this service in the process and visible to other
     * classes. migrateGame sets it to true when ArchCompatManager reports that the compat
     * environment is not primary, which means the migration install was put off. It sets it back
     * to false on the paths where a migration is dropped or the game is already in the list.
     */
    public static boolean waitForEnvironment;
    /**
     * 延迟结束进程的handler
     */
    final Handler handler = new Handler() {
        // A Handler built with no Looper binds to the thread that constructs it, and Android
        // creates services on the main thread, so the kill below runs there rather than on the
        // IntentService worker. Only message code 2 is acted on. It ends the whole process by
        // killing its own pid, so any work still running in the ThreadPool executors is lost.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /**
     * The name passed to super becomes the name of the IntentService worker thread that runs
     * onHandleIntent.
     */
    public CustomIntentService() {
        super("CustomIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, an empty action or a missing application context returns before the
        // dispatch and before the signature check at the end, so these calls can never schedule a
        // kill.
        if (intent == null) {
            Log.e("CustomIntentService", "Fatal Exception onHandleIntent intent is null");
            return;
        }
        String action = intent.getAction();
        Context context = getApplicationContext();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (context == null) {
            return;
        }
        LogUtil2.d("CustomIntentService", "onHandleIntent action: " + action);
        // Actions are compared with the app's own package name plus a fixed suffix, so the same
        // code answers under whatever package the app is built as. Two actions,
        // jump-to-game-detail and split-apk export, are fixed strings instead, and
        // REPORT_INNER_GOOGLE_ACCOUNT_LOGIN is appended with no dot. Only the first branch that
        // matches runs.
        final String pkg = context.getPackageName();
        if (TextUtils.equals(action, pkg + ".refresh.proxy.config")) {
            refreshProxyConfig(intent, context);
        } else if (TextUtils.equals(action, pkg + ".pre.get.share.info")) {
            String shareLibName = intent.getStringExtra("shareLibName");

            preGetShareInfo(context, shareLibName);
        } else if (TextUtils.equals(action, pkg + ".download.check.check.obb")) {
            // The OBB check does network queries, database reads and MD5 hashing of large files,
            // so it runs on the IO pool. onHandleIntent returns right away, and the next queued
            // intent can start while the check is still running.
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    checkObbDownLoad(context, intent);
                }
            });

        } else if (TextUtils.equals(action, pkg + ".download.check.check.split")) {
            LogUtil2.d("CustomIntentService","CHECK_SPLIT_FILE: ");
            // Unlike the OBB check, the split check runs directly on the IntentService worker, so
            // later intents wait until SplitDownloader.checkSplitDownload returns.
            checkSplitFile(context, intent);
        } else if (TextUtils.equals(action, pkg + ".refresh.obb.download.state")) {
            refreshObbDownloadState(context, intent);
        } else if (TextUtils.equals(action, pkg + ".refresh.split.download.state")) {
            refreshSplitDownloadState(context, intent);
        } else if (TextUtils.equals(action, pkg + ".delete.cache.native.app.info")) {
            removeAddGame(intent, context);
        } else if (TextUtils.equals(action, pkg + ".report.downloadermanager.state")) {
            reportDownloaderManagerState(context, intent);
        } else if (TextUtils.equals(action, pkg + ".migrate.apk")) {
            migrateApk(context, intent);
        } else if (TextUtils.equals(action, pkg + ".install.migrate.apk")) {
            // Migration copies a whole APK and starts an install, so it is moved off the worker in
            // the same way as the OBB check.
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    migrateGame(context);
                }
            });
        } else if (TextUtils.equals(action, pkg + ".report.google.play.install.game.info")) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    reportGameInfo(context, intent);
                }
            });
        } else if (TextUtils.equals(action, pkg + ".google.account.add.success")) {
            // Passing 0 as accountState skips the account-loading wait in
            // handleGoogleAccountSuccess and goes straight to the proxy and broadcast steps.
            handleGoogleAccountSuccess(context, 0);
        } else if (TextUtils.equals(action, pkg + ".check.game.icon.dismiss")) {
            checkGameIcon(context, intent);
        } else if (TextUtils.equals(action, pkg + ".get.oauth.id")) {
            // The "judge" extra, default 1, picks the branch. 6 only records the given account for
            // statistics. Any other value goes to the server request in getOauthId, which reads
            // judge again on its own.
            int judge = intent.getIntExtra("judge", 1);
            if (judge == 6) {
                recordAccount(intent);
            } else {
                getOauthId(context, intent);
            }
        } else if (TextUtils.equals(action, pkg + ".report.error.log")) {
            reportErrorLog(context, intent);
        } else if (TextUtils.equals(action, pkg + ".mock.progress")) {
            // mock.progress drives a simulated progress bar by rescheduling itself through
            // AlarmManager. Each round reads the bundle that the previous round scheduled, so the
            // progress value travels inside the alarm's intent rather than in a field.
            Bundle args = intent.getBundleExtra("bundle");
            if (args != null) {
                String packageName = args.getString("pkg");
                long currentPos = args.getLong("currnetPos");
                // Each round adds 2 to the progress, so starting from 0 it takes 50 rounds to
                // reach 100.
                currentPos = currentPos + 2;

                GaltenorAppInfo appInfo = InitialData.getInstance(context).findAppInfo(-1, 0, packageName);
                // The simulation goes on only while the app's download status is 11. Once the
                // status changes, no broadcast is sent and no new alarm is set, and that ends the
                // loop.
                if (appInfo != null && appInfo.getDownloadStatus() == 11) {
                    // Clamped at 100: a stored 99 becomes 101 and then 100. That 100 is broadcast,
                    // and no alarm is set afterwards because 100 is not below 100.
                    currentPos = currentPos >= 100 ? 100 : currentPos;
                    Log.d("CustomIntentService", "onHandleIntent: " + currentPos + "\t" + args.getString(""));
                    int index = args.getInt("index");
                    int type = args.getInt("type");
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    // size is always 100, so receivers of download.notify.progress can read
                    // currnetPos as a percentage.
                    bundle.putLong("size", 100);
                    bundle.putString("pkg", packageName);
                    bundle.putInt("type", type);
                    bundle.putLong("currnetPos", currentPos);
                    Intent downloadIntent = new Intent(context.getPackageName() + ".download.notify.progress");
                    downloadIntent.putExtra("bundle", bundle);
                    context.sendBroadcast(downloadIntent);
                    bundle.putString("", getClass().getSimpleName());

                    if (currentPos < 100) {
                        Intent checkIntent = new Intent(context.getPackageName() + ".mock.progress");
                        checkIntent.setComponent(new ComponentName(context.getPackageName(), CustomIntentService.class.getName()));
                        checkIntent.putExtra("bundle", bundle);
                        // Request code 0 with FLAG_UPDATE_CURRENT makes every round refer to the
                        // same PendingIntent. The cancel therefore removes any alarm still pending
                        // from an earlier or parallel round, at most one alarm exists, and its
                        // extras are replaced by this round's bundle.
                        PendingIntent service = PendingIntent.getService(context, 0,
                                checkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        mgr.cancel(service);
                        // The delay is 1000 ms while progress is below 80 and 2000 ms from 80
                        // upward, so a step from 78 to 80 schedules the next round 2 s later. RTC,
                        // unlike RTC_WAKEUP, does not wake a sleeping device; the alarm fires when
                        // the device next wakes.
                        long mTriggerAtTime
                                = (currentPos < 80) ? 1000 : 2000;
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + mTriggerAtTime, service);
                    }
                }
            }
        } else if (TextUtils.equals(action, pkg + ".start.register.proxy")) {
            switchRegisterProxy(context, intent);
        } else if (TextUtils.equals(action, pkg + ".add.google.account")) {
            addGoogleAccount(context);
        } else if (TextUtils.equals(action, pkg + ".query.account.decode.price")) {
            queryAccountDecodePrice(context, intent);
        } else if (TextUtils.equals(action, pkg + "REPORT_INNER_GOOGLE_ACCOUNT_LOGIN")) {
            reportInnerGoogleAccountLogin(context, intent);
        } else if (TextUtils.equals(action, pkg + ".query.if.jump.to.gp")) {
            queryIfNeedJumpToGp(context, intent);
        } else if (TextUtils.equals(action, "com.mibelor.gspace.jump.to.google.game.detail")) {
            jumpToGoogleGameDetail(context, intent);
        } else if (TextUtils.equals(action, pkg + ".show.sms.permission.dialog")) {
            String pkgName = intent.getStringExtra("pkg");
            boolean isLaunched = intent.getBooleanExtra("isGranted", true);
            Log.d("CustomIntentService", "onHandleIntent:aaa " + pkgName);
            // The SMS permission result is passed on only for this app's own package or the
            // replacement package name given by GamePluginUtils; requests for any other package
            // are ignored. The "isGranted" extra, default true, is handed over as isLaunched.
            if (TextUtils.equals(pkgName, context.getPackageName()) ||
                    TextUtils.equals(pkgName, GamePluginUtils.getReplacementPackageName(context))) {
                BackgroundResidentHelper.handleSmsPermission(context, isLaunched, pkgName);
            }
        } else if (TextUtils.equals(action, "com.mibelor.gspace.export.split.apk.and.install.action")) {
            sendInstallSplitApk(context, intent);
        } else if (TextUtils.equals(action, pkg + ".repair.app.crack.file.not.exist")) {
            LogUtil2.d("CustomIntentService","onHandleIntent REPAIR_APP_CRACK_FILE_NOT_EXIST pkg:"+pkg);
            repairCrackFileNotExistApp(context, intent);
        } else if (TextUtils.equals(action, pkg + ".report.ab.obtain")) {
            reportAbObtain(context, intent);
        }

        //校验签名及Application类名，不一致时延迟结束进程
        try {
            // The signing signature and the class and superclass names of the application context
            // are each passed through xorEncodeBase64 and compared with expected encodings. A
            // mismatch in the class, in the superclass, or a signature equal to neither of the two
            // accepted forms schedules the kill. Any exception in this block is swallowed, so an
            // error while computing the values never triggers a kill.
            String s = GameUtil.getIntance().getSignature(context);
            Context con = getApplicationContext();
            String pN = con.getClass().getName();
            String supN = con.getClass().getSuperclass().getName();
            String en = xorEncodeBase64(s, "");
            String expClassName = xorEncodeBase64(pN, "");
            String expSuperClassName = xorEncodeBase64(supN, "");
            // Two accepted signature encodings let either signature pass. The embedded line breaks
            // match the 76-character wrapping and trailing newline that Base64 flag 0 (DEFAULT)
            // adds to its output.
            String exxSig = "" + '\n' + "" + '\n' + "" + '\n';
            String exxSigNew = "" + '\n' + "" + '\n' + "" + '\n';
            String ecn = "" + '\n';
            String esn = "" + '\n';

            if (!TextUtils.equals(expClassName, ecn)
                    || !TextUtils.equals(expSuperClassName, esn)
                    || !(TextUtils.equals(en, exxSigNew) || TextUtils.equals(en, exxSig))) {
                // nextInt(200) returns 0 to 199, so the kill comes 50 to 249 ms later.
                // removeMessages first keeps at most one kill pending, and a later failing intent
                // moves it to that intent's new delay.
                int delay = new Random().nextInt(200) + 50;//50 - 50+200
                if (handler != null) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, delay);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 上报ab信息
     *
     * @param context
     * @param intent
     */
    public void reportAbObtain(final Context context, Intent intent) {
        // Only a non-empty ab_obtain string is wrapped in a BiEventAbObtain and uploaded. An empty
        // or missing extra does nothing.
        String ab_info = intent.getStringExtra("ab_obtain");
        if (!TextUtils.isEmpty(ab_info)){
            BiEventAbObtain biEventAbObtain = new BiEventAbObtain();
            biEventAbObtain.setAb_info(ab_info);
            BiEventUploader.getInstance().uploadAbObtainBiEvent(biEventAbObtain);
        }
    }

    /**
     * 修复apk.crack
     * @param context
     * @param intent
     */
    public void repairCrackFileNotExistApp(final Context context, Intent intent) {
        // An empty package name ends the repair at once. The file scan and the install request run
        // on the IO pool, so this returns to onHandleIntent immediately.
        final String pkg = intent.getStringExtra("pkg");
        if (StringUtils.isEmpty(pkg)){
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil2.d("CustomIntentService","CustomIntentService/repairCrackFileNotExistApp enter");
                GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                if (appInfo != null){
                    LogUtil2.d("CustomIntentService","CustomIntentService/repairCrackFileNotExistApp appInfo:"+appInfo);
                    // Scans the app's APK folder. apkCount counts each file ending in .apk, and
                    // isBaseExit records whether any file name ends in base.apk. A folder that
                    // does not exist leaves both at their start values, so nothing is reinstalled.
                    String path = PathUtil.getApkPathParent(context, appInfo);
                    LogUtil2.d("CustomIntentService","CustomIntentService/repairCrackFileNotExistApp path:"+path);
                    boolean  isBaseExit = false;
                    int  apkCount = 0;

                    File futureDir = new File(path);
                    if (futureDir.exists()){
                        //获取文件夹下所有文件
                        File[] files = futureDir.listFiles();
                        for (File file2 : files) {
                            String name = file2.getName();
                            if (name.endsWith(".apk")){
                                apkCount++;
                            }
                            if (name.endsWith("base.apk")){
                                isBaseExit = true;
                            }
                        }
                    }
                    //保证文件夹下存在base.apk
                    if (isBaseExit && apkCount >= 1) {
                        LogUtil2.d("CustomIntentService","CustomIntentService/repairCrackFileNotExistApp 1 path:"+path);
                        // Before installing again, the app's cache is cleared and its state set to
                        // 1. A local broadcast then sends state 1 with index -1 and errorCount 0,
                        // so download list observers refresh the entry before the install starts.
                        VersionManager.clearAppCache(context, appInfo);
                        VersionManager.updateAppState(context, appInfo, 1);
                        Intent installIntent = new Intent();
                        installIntent.setAction(context.getPackageName() + ".download.notify.state");
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", -1);
                        bundle.putInt("state", 1);
                        bundle.putInt("errorCount", 0);
                        bundle.putString("pkg", appInfo.getAppPackageName());
                        installIntent.putExtra("bundle", bundle);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(installIntent);

                        Intent serverIntent = new Intent("com.galtenor.kxqp.action.installDownApps");
                        serverIntent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
                        Bundle data = new Bundle();
                        data.putString("pkg", appInfo.getAppPackageName());
                        // With a single APK the install gets the base.apk file path. With several
                        // it gets the folder, so SmtServService receives the whole split set.
                        if (apkCount == 1){
                            LogUtil2.d("CustomIntentService","CustomIntentService/repairCrackFileNotExistApp 2 path:"+path);
                            data.putString("apkPath", path + File.separator + "base.apk");
                        }else {
                            LogUtil2.d("CustomIntentService","CustomIntentService/repairCrackFileNotExistApp 3 path:"+path);
                            data.putString("apkPath", path);
                        }



                        try {
                            // installType comes from the numeric game type. A non-numeric type
                            // ends the run here without starting the install service, after the
                            // state has already been set to 1 and broadcast.
                            int typeD = Integer.parseInt(appInfo.getGameType());
                            data.putInt("installType", typeD);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            LogUtil2.e("CustomIntentService","CustomIntentService/repairCrackFileNotExistApp NumberFormatException :"+e.toString());
                            return;
                        }
                        // sourceType 0 marks this as a repair install; migrateGame sends 101 for
                        // its own installs through the same SmtServService action.
                        data.putInt("sourceType", 0);
                        serverIntent.putExtra("bundle", data);
                        try {
                            context.startService(serverIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil2.e("CustomIntentService","CustomIntentService/repairCrackFileNotExistApp run server:"+e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送安装split.apk
     * @param context
     * @param intent
     */
    private void sendInstallSplitApk(Context context,Intent intent){
        LogUtil2.d("CustomIntentService","sendInstallSplitApk enter:");
        // Handles a PackageInstaller session status callback. A missing status extra yields -999,
        // which falls into the default branch and is treated as a failure.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);
        String appName = null;
        String pkg = null;
        String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        pkg = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        LogUtil2.d("CustomIntentService","sendInstallSplitApk status:"+status+" pkg:"+pkg + ", msg = " + msg);
        switch (status) {
            // While the system waits for the user, the confirmation intent from EXTRA_INTENT is
            // passed on by local broadcast under "comfirIntent", with action package name +
            // "SPLIT_REQUEST_RECEIVER_CALLBACK" (no dot). The SplitInstallManager entry is kept
            // because the session has not finished yet.
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                LogUtil2.d("CustomIntentService","sendInstallSplitApk Requesting user confirmation for installation");
                Intent confirmationIntent =
                        (Intent)(intent.getParcelableExtra(Intent.EXTRA_INTENT));
                if (context!=null){
                    Intent splitIntent = new Intent();
                    splitIntent.setAction(context.getPackageName()+"SPLIT_REQUEST_RECEIVER_CALLBACK");
                    Bundle bundle = new Bundle();
                    bundle.putString("pkg", pkg);
                    bundle.putParcelable("comfirIntent", confirmationIntent);
                    bundle.putInt("status", status);
                    splitIntent.putExtra("bundle", bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(splitIntent);
                }
                break;
            case PackageInstaller.STATUS_SUCCESS:
                // On success, only a package registered in SplitInstallManager produces a
                // broadcast. Its entry is removed first, so a repeated callback for the same
                // package finds nothing and sends nothing. An empty stored app name also sends
                // nothing and leaves the install state as it is.
                SplitInstallManager manager1 = SplitInstallManager.getInstance();
                if(pkg != null){
                    if(manager1.containsSplit(pkg)){
                        appName = manager1.getSplit(pkg);
                        manager1.removeSplit(pkg);
                        LogUtil2.d("CustomIntentService","sendInstallSplitApk Installation succeed size:"+manager1.splitCount());
                        if (!StringUtils.isEmpty(appName)){//不为空才发送
                            Log.d("CustomIntentService","sendInstallSplitApk Installation succeed appName:"+appName);
                            Intent successIntent = new Intent();
                            successIntent.setAction(context.getPackageName()+"SPLIT_REQUEST_RECEIVER_CALLBACK");
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("pkg", pkg);
                            bundle1.putString("appName", appName);
                            bundle1.putInt("status", status);
                            successIntent.putExtra("bundle", bundle1);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(successIntent);
                            ApkInstallUtil.clearInstallState(pkg);
                            // The LiveData event carries the package name so observers of
                            // event_split_apk_importing can end their import display, whether the
                            // install succeeded or failed.
                            LiveDataBus.get().with("event_split_apk_importing").postValue(pkg);
                        }
                    }

                }
                LogUtil2.d("CustomIntentService","sendInstallSplitApk Installation succeed");
                break;
            default:
                // Every other status, including user abort, conflict and the -999 default, takes
                // the failure path. It uses the same registry lookup and removal, and it also sets
                // sp_key_close_miui_notice to true in sp_total_info before the failure broadcast
                // goes out.
                SplitInstallManager manager = SplitInstallManager.getInstance();
                if(pkg != null){
                    if(manager.containsSplit(pkg)){
                        appName = manager.getSplit(pkg);
                        manager.removeSplit(pkg);
                        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                        sharedPrefsHelper.putBoolean2("sp_key_close_miui_notice",true);
                        LogUtil2.d("CustomIntentService","sendInstallSplitApk Installation failure size:"+manager.splitCount());
                        if (!StringUtils.isEmpty(appName)){//不为空才发送
                            Log.d("CustomIntentService","sendInstallSplitApk Installation failure appName:"+appName);
                            Intent failIntent = new Intent();
                            failIntent.setAction(context.getPackageName()+"SPLIT_REQUEST_RECEIVER_CALLBACK");
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("pkg", pkg);
                            bundle2.putString("appName", appName);
                            bundle2.putInt("status", status);
                            failIntent.putExtra("bundle", bundle2);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(failIntent);
                            ApkInstallUtil.clearInstallState(pkg);
                            LiveDataBus.get().with("event_split_apk_importing").postValue(pkg);
                        }

                    }

                }
                LogUtil2.d("CustomIntentService","sendInstallSplitApk Installation failed");
                break;
        }
    }

    /**
     * 记录账号
     *
     * @param intent
     */
    private void recordAccount(Intent intent) {
        // The account is recorded only when the extra is non-empty; the statistics call uses the
        // application context rather than a passed one.
        String account = intent.getStringExtra("account");
        if (!TextUtils.isEmpty(account)) {
            StatisticsManager2.getInstance().recordGoogleAccount(getApplicationContext(), account);
        }
    }

    private void jumpToGoogleGameDetail(Context context, Intent intent) {
        try {
            String pkgName = intent.getStringExtra("pkgName");
            String reginId = intent.getStringExtra("reginId");
            Log.d("CustomIntentService", "jumpToGoogleGameDetail: pkgName " + pkgName + " reginId: " + reginId);

            // A non-empty "reginId" extra (spelled that way) takes priority; otherwise the current
            // region from GSUtil is used. The presenter is built with a null view only to reach
            // startGooglePlay, and any exception is printed and swallowed.
            String regionId = GSUtil.getCurrentRegionId(context);
            RankingListPresenter presenter = new RankingListPresenter(null, context);
            presenter.startGooglePlay(context, pkgName, TextUtils.isEmpty(reginId) ? regionId : reginId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryIfNeedJumpToGp(Context context, Intent intent) {
        // The reply broadcast in finally is sent whenever the try block is entered, even when the
        // lookup or the query throws. In that case it carries the empty result together with the
        // original data bundle and package, so the requester always gets an answer.
        Bundle data = intent.getBundleExtra("data");
        String pkg = data.getString("pkg");
        String result = "";
        Log.d("CustomIntentService", "queryIfNeedJumpToGp data: " + data + " pkg: " + pkg);
        try {
            GaltenorAppInfo appInfo = GSUtil.getAppInfo(pkg, context);
            JSONArray npkgList = new JSONArray();
            try {
                JSONObject object = new JSONObject();
                object.put("pkg", pkg);
                object.put("", appInfo == null ? 0 : appInfo.getVersionCode());
                // A cpu value of -1 is sent as 0. When the app is not in the list, both its
                // version code and the uid used for the extra-info lookup fall back to 0.
                int cpu = GamePluginUtils.getAppExtraBean(context, pkg, appInfo == null ? 0 : appInfo.getUid()).getCpu();
                object.put("cpu", cpu == -1 ? 0 : cpu);
                npkgList.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The single-entry array describes the installed version and cpu of this package, so
            // the server answer refers to the copy the user has now.
            result = GSUtil.queryAppDownloadInfo(context, pkg, npkgList, false, new AppDownLoadInfoBean(), false);
            LogUtil2.d("CustomIntentService", "queryIfNeedJumpToGp 1: " + result);
        }                 catch (Exception e) {
            e.printStackTrace();
        } finally {
            Intent intent2 = new Intent("com.mibelor.android.vending.handle.tourist.download");
            intent2.putExtra("result", result);
            intent2.putExtra("data", data);
            intent2.putExtra("pkg", pkg);
            context.sendBroadcast(intent2);
        }
    }

    /**
     * 切换注册代理
     */
    private void switchRegisterProxy(final Context context, final Intent intent) {
        Log.d("CustomIntentService", "switchRegisterProxy1");
        // ioAfterSerial moves the proxy switch off the IntentService worker. The WebView cache is
        // deleted first, and the VM is initialised only when no game is running, because a running
        // game means it is already up.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                if (context == null || intent == null) {
                    return;
                }
                deleteWebViewCache(context);

                if (!GameUtil.isGameRunning()) {
                    PlatSdk.getInstance().initVM((Application) context.getApplicationContext());
                }
                int connect = intent.getIntExtra("connect", 1);
                Log.d("CustomIntentService", "switchRegisterProxy2: " + connect);
                // connect 1 (the default) refreshes the register proxy config through
                // ProxyConfigHelper with the force flag set, then turns GameUtil debug mode on.
                if (connect == 1) {
                    String config = "";
                    Log.d("CustomIntentService", "switchRegisterProxy3 no string");
                    ProxyConfigHelper configHelper = ProxyConfigHelper.getInstance(context);
                    configHelper.refreshRegisterConfig(context, config, true);
                    GameUtil.setDebugMode(true);
                    Log.d("CustomIntentService", "switchRegisterProxy3 ready ");
                }else if (connect == 2) {
                    ProcessManager processManager = ProcessManager.getInstance();
                    int pid = processManager.findPid(context, "11082");
                    LogUtil2.d("CustomIntentService", "switchRegisterProxy4 " + pid);
                    if (pid != -1) {
                        processManager.killProcess(pid);
                    }
                    if (GameUtil.isGameRunning()) {
                        GameLibManager libManager = GameLibManager.getInstance();
                        try {
                            libManager.updateState(0, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("CustomIntentService", "CustomIntentService/switchRegisterProxy run:" + e.toString());
                        }
                    }
                    GameUtil.setDebugMode(false);
                }else if (connect == 3) {
                    // connect 3 turns debug mode off, refreshes the register config, turns it back
                    // on, then launches the app returned by GSUtil.getAppInfo with a login bundle
                    // of type 1. If no such app exists, nothing is launched.
                    GameUtil.setDebugMode(false);
                    String config = "";
                    Log.d("CustomIntentService", "switchRegisterProxy no string");
                    Log.d("CustomIntentService", "switchRegisterProxy config: " + config);
                    ProxyConfigHelper configHelper = ProxyConfigHelper.getInstance(context);
                    configHelper.refreshRegisterConfig(context, config, true);
                    GameUtil.setDebugMode(true);
                    Log.d("CustomIntentService", "switchRegisterProxy3 ready ");
                    GaltenorAppInfo intoGoogleAppInfo = GSUtil.getAppInfo("", context);
                    if (intoGoogleAppInfo != null) {
                        PlatSdk platSdk = PlatSdk.getInstance();
                        Bundle bundle = platSdk.buildLoginBundle(1, context);
                        platSdk.startAppNew(context, intoGoogleAppInfo.getPath(), intoGoogleAppInfo.getAppPackageName(), intoGoogleAppInfo.getUid(), bundle);
                    }
                }else if (connect == 4) {
                    // connect 4 lowers the retry count for one proxy endpoint, and only when the
                    // port is positive and the address non-empty. Any connect value other than 1
                    // to 4 does nothing.
                    String ip = intent.getStringExtra("");
                    int port = intent.getIntExtra("port", 0);
                    LogUtil2.d("CustomIntentService", "switchRegisterProxy ip: " + ip + " port: " + port);
                    if (port > 0 && !TextUtils.isEmpty(ip)) {
                        ProxyConfigHelper.subTryCount(ip, port);
                    }
                }
            }
        });
    }

    /**
     * 上报日志
     *
     * @param context
     * @param intent
     */
    private void reportErrorLog(Context context, Intent intent) {
        // The log upload is best effort; failures are printed and never reach onHandleIntent.
        try {
            LogcatHelper.getInstance(context).uploadLog(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request parameters from the trimmed extras, turning missing values into empty
     * strings. The oauth id and rport entries are added only when both are present. The server
     * response is only logged.
     */
    private void getOauthId(Context context, Intent intent) {
        int judge = intent.getIntExtra("judge", 1);
        String idAuth = intent.getStringExtra("idAuth");
        String account = intent.getStringExtra("account");
        String oauthId = intent.getStringExtra("");
        String rport = intent.getStringExtra("rport");
        HashMap<String, String> param = new HashMap<>();
        param.put("", TextUtils.isEmpty(idAuth) ? "" : idAuth.trim());
        param.put("account", TextUtils.isEmpty(account) ? "" : account.trim());
        if (!TextUtils.isEmpty(oauthId) && !TextUtils.isEmpty(rport)) {
            param.put("", oauthId);
            param.put("rport", rport);
        }
        String response = GSUtil.getOauthId(context, judge, param);
        LogUtil2.d("CustomIntentService", "getOauthId judge: " + judge + " idAuth: " + idAuth + " account: " + account + " oauthId: " + response);
        // Only judge 3 with both idAuth and account present is counted as an OAuth login in the
        // statistics.
        if (judge == 3 && !TextUtils.isEmpty(idAuth) && !TextUtils.isEmpty(account)) {
            StatisticsManager2.getInstance().recordOauthLogin(getApplicationContext());
        }
    }

    /**
     * Each key byte is XORed into every byte of the text in turn, so the result equals XORing each
     * text byte with the XOR of all key bytes; key bytes 0x01 and 0x03, for example, act as a
     * single 0x02. The bytes are then Base64 encoded with flag 0 (DEFAULT), which wraps lines and
     * adds a trailing newline. Any exception, a null input among them, returns null.
     */
    private String xorEncodeBase64(String origi, String key) {
        try {
            byte[] keys = key.getBytes("utf-8");
            byte[] ori = origi.getBytes("utf-8");
            for (byte b : keys) {
                for (int i = 0; i < ori.length; i++) {
                    ori[i] = (byte) (b ^ ori[i]);
                }
            }
            return Base64.encodeToString(ori, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void handleGoogleAccountSuccess(final Context context, int accountState) {
        // The serial pool handles successive account-success events one after another. The
        // ".hide.register.google.account" flag makes the work one-shot: once it is true, later
        // calls only log the back count and return.
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_total_info");
                boolean containGoogle = sp.getBoolean(".hide.register.google.account", false);
                if (containGoogle) {
                    LogUtil2.d("CustomIntentService", "signAccountSuccess: " + sp.getInt(".user.back.count", 0));
                    return;
                }

                boolean needResume = false;
                if (accountState == 1) {
                    //确保所有账号已经成功加载
                    if (!GameUtil.isGameRunning()) {
                        PlatSdk.getInstance().initVM((Application) context.getApplicationContext());
                    }
                    List<AccountItem> list = null;
                    // Up to 3 attempts to read accounts, sleeping 1000 ms after each empty result,
                    // so the wait is at most about 3 s. needResume becomes true only if accounts
                    // appear in time; otherwise nothing changes and a later event can try again.
                    int loopCount = 3;
                    long sleepTime = 1000;
                    while (loopCount > 0) {
                        list = GSUtil.getAllAccounts();
                        if (list != null && list.size() > 0) {
                            break;
                        } else {
                            loopCount--;
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    LogUtil2.d("CustomIntentService", "startAppGame allAccounts: " + list);
                    if (list != null && list.size() > 0) {
                        needResume = true;
                    }
                } else {
                    needResume = true;
                }
                if (needResume) {
                    // The flag is saved before the proxy calls so that a later event returns
                    // early. handleGooglePlayProxy is called with false for mode 1, and with true
                    // for mode 2 only when login.success.account is set. The codeA broadcast then
                    // goes out to any app receiver, not just local ones.
                    sp.putBoolean2(".hide.register.google.account", true);
                    GooglePlayProxyHelper.handleGooglePlayProxy(false, 1, context);
                    if (sp.getBoolean("login.success.account", false)) {
                        GooglePlayProxyHelper.handleGooglePlayProxy(true, 2, context);
                    }

                    Intent intent = new Intent();
                    intent.setAction(context.getPackageName() + VersionManager.codeA);
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Builds one JSON report holding apkver, pkgname, first (default 2) and, when found, main,
     * patch and multi objects, and posts it through GSUtil.reportGameInfo. Both an APK path and a
     * package name are required, and any exception ends the report silently.
     */
    private void reportGameInfo(Context context, Intent intent) {
        try {
            //上报游戏信息
            JSONObject requestJson = new JSONObject();
            String apkPath = intent.getStringExtra("apkPath");
            String libName = intent.getStringExtra("libName");
            int first = intent.getIntExtra("first", 2);
            LogUtil2.d("CustomIntentService", "reportGPGameInfo apkPath: " + apkPath + " libName: " + libName);
            if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(libName)) {
                return;
            }
            // The OBB file names below are built from this version code. If the version cannot be
            // read, the resulting exception is caught by the outer catch and nothing is reported.
            VersionBean versionBean = GSUtil.getApkVersion(context, apkPath);
            LogUtil2.d("CustomIntentService", "reportGPGameInfo versionBean: " + versionBean);
            try {
                requestJson.put("apkver", versionBean.getVersioncode());
                requestJson.put("pkgname", libName);
                requestJson.put("first", first);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String obbPath = PathUtil.getObbPath(context, libName);
            // The expected OBB path comes from the APK's version code. If that path is not a
            // regular file, a pattern search in the same folder picks a file named with any
            // version number, so a leftover OBB from another version is still reported.
            String main = obbPath
                    + "/main." + versionBean.getVersioncode() + "." + libName + "";
            String patch = obbPath
                    + "/patch." + versionBean.getVersioncode() + "." + libName + "";
            File mainFile = new File(main);
            if (!mainFile.exists() || !mainFile.isFile()) {
                File mainNew = FileUtil.findFileByPattern(mainFile.getParentFile(), Pattern.compile("^main.[0-9]*." + libName + ""));
                if (mainNew != null) {
                    main = mainNew.getAbsolutePath();
                    LogUtil2.d("CustomIntentService", "reportGPGameInfo main: " + main);
                }
            }
            mainFile = new File(main);
            LogUtil2.d("CustomIntentService", "reportGPGameInfo exists: " + mainFile.exists());
            if (!TextUtils.isEmpty(main) && mainFile.exists()) {
                String mainMd5 = FileUtil.getFileMd5(main);
                JSONObject mainJson = new JSONObject();
                try {
                    mainJson.put("", mainMd5);
                    mainJson.put("size", mainFile.length());
                    String tempName = mainFile.getName();
                    // The version is cut from the file name. For "main.123.com.game" with libName
                    // "com.game", lastIndexOf gives 9, so substring(5, 8) is "123". "time" is the
                    // modification time in seconds.
                    String mainVer = tempName.substring(5, tempName.lastIndexOf(libName) - 1);
                    Log.d("CustomIntentService", "reportGPGameInfo: " + mainVer);
                    mainJson.put("", mainVer);
                    mainJson.put("time", mainFile.lastModified() / 1000);
                    requestJson.put("main", mainJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            File patchFile = new File(patch);
            if (!patchFile.exists() || !patchFile.isFile()) {
                File patchNew = FileUtil.findFileByPattern(patchFile.getParentFile(), Pattern.compile("^patch.[0-9]*." + libName + ""));
                if (patchNew != null) {
                    patch = patchNew.getAbsolutePath();
                }
            }
            patchFile = new File(patch);
            if (!TextUtils.isEmpty(patch) && patchFile.exists()) {
                String patchMd5 = FileUtil.getFileMd5(patch);
                JSONObject patchJson = new JSONObject();
                try {
                    patchJson.put("", patchMd5);
                    patchJson.put("size", patchFile.length());
                    String tempName = patchFile.getName();
                    // Same parsing with the six-character "patch." prefix: for
                    // "patch.45.com.game", lastIndexOf gives 9, so substring(6, 8) is "45".
                    String patchVer = tempName.substring(6, tempName.lastIndexOf(libName) - 1);
                    Log.d("CustomIntentService", "reportGPGameInfo: " + patchVer);
                    patchJson.put("", patchVer);
                    patchJson.put("time", patchFile.lastModified() / 1000);
                    requestJson.put("patch", patchJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The split file list is added only when SplitApkHelper.isSdkSupported is true and
            // apkPath is a folder. Hidden files and anything that is not a regular file are
            // skipped.
            if (SplitApkHelper.isSdkSupported && !StringUtils.isEmpty(apkPath)) {
                File localFileDir = new File(apkPath);
                if (localFileDir.exists() && localFileDir.isDirectory()) {
                    File[] files = localFileDir.listFiles();
                    try {

                        JSONArray array = new JSONArray();
                        for (File file : files) {
                            if (file.exists() && file.isFile() && !file.isHidden()) {
                                String fileName = file.getName();
                                int start = fileName.lastIndexOf("config.");
                                int end = fileName.lastIndexOf(".apk");

                                // Split names are cut down to their config part, so
                                // "split_config.arm64_v8a.apk" becomes "config.arm64_v8a". .flock
                                // and .dex files are left out, and any other file, such as
                                // "base.apk", is listed with its full name.
                                if (start >= 0 && end > 0 && end > start) {
                                    array.put(fileName.substring(start, end));
                                } else if (fileName.toLowerCase().endsWith(".flock") || fileName.toLowerCase().endsWith(".dex")) {
                                    continue;
                                } else {
                                    array.put(fileName);
                                }
                            }
                        }
                        requestJson.put("multi", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            String request = requestJson.toString();
            //提交数据
            GSUtil.reportGameInfo(context, request);
            LogUtil2.d("CustomIntentService", "reportGPGameInfo: " + request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void migrateGame(Context context) {
        // Reads the migration record that migrateApk saved through FileUtil.recordMigrate. A null
        // record means nothing is pending, and waitForEnvironment keeps its value.
        Bundle args = FileUtil.getMigrateInfo();
        LogUtil2.d("CustomIntentService", "migrateGame migratePkgInfo: " + args + " waitForEnvironment: " + waitForEnvironment);
        if (args == null) {
            return;
        }
        // If the compat environment is not primary, the migration is put off and the temporary
        // files are kept, so a later install.migrate.apk request can finish it.
        if (!ArchCompatManager.getInstance(context).isCompatPrimary()) {
            waitForEnvironment = true;
            return;
        }
        String pkg = args.getString("pkg");
        LogUtil2.d("CustomIntentService", "migrateGame pkg: " + pkg);
        if (TextUtils.isEmpty(pkg)) {
            waitForEnvironment = false;
            return;
        }
        GaltenorAppInfo appInfo = GSUtil.getAppInfo(pkg, context);
        LogUtil2.d("CustomIntentService", "migrateGame info: " + appInfo);
        // A package already in the app list needs no install, so only the temporary APK and data
        // files are removed.
        if (appInfo != null) {//已经在列表中
            clearMigrateTemp(pkg);
            waitForEnvironment = false;
            return;
        }
        int cpu = args.getInt("cpu");
        String currPkg = getPackageName();
        LogUtil2.d("CustomIntentService", "migrateGame cpu: " + cpu + " pkg: " + pkg + " packageName: " + currPkg);
        if (cpu == 0 && !currPkg.endsWith("") || cpu == 1 && currPkg.endsWith("")) {
            waitForEnvironment = false;
            return;
        }
        // Only cpu values 0, 1 and 2 are accepted; anything else ends the migration.
        if (cpu > 2 || cpu < 0) {
            waitForEnvironment = false;
            return;
        }
        String tempApkPath = PathUtil.getMigrateTempApkPath(pkg);
        // The temporary APK written by migrateApk has to exist; without it there is nothing to
        // install.
        if (TextUtils.isEmpty(tempApkPath) || !new File(tempApkPath).exists()) {
            waitForEnvironment = false;
            return;
        }
        // The "show" broadcast goes out before the copy so the UI can show migration progress
        // while the APK is copied to its final path and given permissions. The install request
        // then goes to SmtServService with installType 1 and sourceType 101.
        Intent intent = new Intent(context.getPackageName() + ".add.game.migrate");
        intent.putExtra("show", true);
        context.sendBroadcast(intent);
        String path = PathUtil.getApkPath(context, pkg);
        FileUtil.copyFile(tempApkPath, path);
        FileUtil.setPermissions(path);
        Bundle installBundle = new Bundle();
        installBundle.putString("pkg", pkg);
        installBundle.putString("apkPath", path);
        installBundle.putInt("installType", 1);
        installBundle.putInt("sourceType", 101);
        Intent installIntent = new Intent("com.galtenor.kxqp.action.installDownApps");
        installIntent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
        installIntent.putExtra("bundle", installBundle);
        try {
            context.startService(installIntent);
        } catch (Exception e) {
        }
        // Queues an OBB check for the migrated package, using the version read from the copied
        // APK. It arrives through this service's onHandleIntent, which passes it to the IO pool.
        // Both startService failures are swallowed.
        VersionBean bean = GSUtil.getApkVersion(context, path);
        Intent checkIntent = new Intent();
        checkIntent.putExtra("version", bean.getVersioncode());
        checkIntent.putExtra("libName", pkg);
        checkIntent.setAction(context.getPackageName() + ".download.check.check.obb");
        checkIntent.setComponent(new ComponentName(context.getPackageName(), CustomIntentService.class.getName()));
        try {
            context.startService(checkIntent);
        } catch (Exception e) {
        }
        // The temporary files are deleted only after both the install and the OBB check requests
        // have been sent.
        clearMigrateTemp(pkg);
    }

    private void clearMigrateTemp(String pkg) {
        String tempDataPath = PathUtil.getMigrateTempDataPath();
        String tempApkPath = PathUtil.getMigrateTempApkPath(pkg);
        FileUtil.deleteFile(tempDataPath);
        FileUtil.deleteFile(tempApkPath);
    }

    /**
     * Checks that both extras are non-empty, that the path is a regular file, and that the archive
     * parses with a package name equal to pkg; any failure returns silently. A passing APK is
     * copied to the temporary migration path and its package and cpu (default 0) are recorded for
     * migrateGame to pick up.
     */
    private void migrateApk(Context context, Intent intent) {
        Log.d("CustomIntentService", "migrateApk start ");

        String pkg = intent.getStringExtra("pkg");
        String path = intent.getStringExtra("path");
        int cpu = intent.getIntExtra("cpu", 0);
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(path)) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return;
        }
        PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (archiveInfo == null || !TextUtils.equals(archiveInfo.packageName, pkg)) {
            return;
        }
        String tempApkPath = PathUtil.getMigrateTempApkPath(pkg);
        FileUtil.copyFile(path, tempApkPath);
        FileUtil.setPermissions(tempApkPath);
        FileUtil.recordMigrate(pkg, cpu);
        Log.d("CustomIntentService", "migrateApk end ");
    }

    private void reportDownloaderManagerState(Context context, Intent intent) {
        String devices = intent.getStringExtra("devices");
        String url = intent.getStringExtra("url");
        LogUtil2.d("CustomIntentService", "reportDownloaderManagerState: " + devices + "\n url: " + url);
        // The report carries the URL, the device string and client 1. It is sent only when a
        // network is connected, and the device string is saved only after a non-empty response, so
        // a failed report keeps the earlier value.
        JSONObject in = new JSONObject();
        try {
            in.put("url", url);
            in.put("devices", devices);
            in.put("client", 1);
            if (NetworkStateUtils.isNetworkConnected(context)) {
                String response = GSUtil.reportDownloaderManagerInfo(context, in.toString());
                if (!StringUtils.isEmpty(response)) {
                    SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_total_info");
                    helper.putString3(".downloader.manager.info", devices);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除已添加的游戏
     *
     * @param intent
     * @param context
     */
    private void removeAddGame(Intent intent, Context context) {
        // The extra may hold several package names separated by ";". "a.b;c.d", for example,
        // removes both entries and deletes their icon files. The list is written back even when
        // nothing matched.
        String pkg = intent.getStringExtra("pkg");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        String[] split = pkg.split(";");
        List<AddGameBean> addGameList = AddGameUtil.loadAddGameList(context);
        ListIterator<AddGameBean> it = addGameList.listIterator();
        String pkgName = null;
        while (it.hasNext()) {
            AddGameBean bean = it.next();
            for (String s : split) {
                if (TextUtils.equals(bean.packageName, s)) {
                    if (TextUtils.isEmpty(pkgName)) {
                        pkgName = s;
                    }
                    AddGameUtil.deleteFile(bean.iconPath);
                    it.remove();
                }
            }
        }
        AddGameUtil.saveAddGameList(context, addGameList);
    }

    /**
     * 刷新obb下载状态
     *
     * @param context
     * @param intent
     */
    private void refreshObbDownloadState(Context context, Intent intent) {
        // Reads the finished-download bundle "obbDownState". A package that is not in the app list
        // ends the call with no change.
        Bundle downBundle = intent.getBundleExtra("obbDownState");
        String libName = downBundle.getString("libName");
        String mainObb = downBundle.getString("main");
        String patchObb = downBundle.getString("patch");
        long mainVersionCode = downBundle.getLong("version");
        long patchVersionCode = downBundle.getLong("");
        int appId = downBundle.getInt("appId");
        GaltenorAppInfo appInfo = GSUtil.getAppInfo(libName, context);
        if (appInfo == null) {
            return;
        }
        LogUtil2.d("CustomIntentService", "refreshObbDownloadState libName: " + libName + " patch: " + patchObb + " main: " + mainObb + " appId:" + appId);
        JSONObject sendObject = new JSONObject();
        boolean updateObb = false;
        // Only one OBB kind is handled per call: when a main name is present, the patch name in
        // the same bundle is ignored. The matching name and version are updated on the in-memory
        // app info, the version cast to int, and updateObb records that an OBB changed.
        if (!TextUtils.isEmpty(mainObb)) {
            appInfo.setMainObb("");
            appInfo.mainObbVer = (int) patchVersionCode;
            try {
                sendObject.put("", appInfo.getMainObb());
                sendObject.put("", appInfo.mainObbVer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateObb = true;
        } else if (!TextUtils.isEmpty(patchObb)) {
            appInfo.setPatchObb("");
            appInfo.patchObbVer = (int) patchVersionCode;
            try {
                sendObject.put("patchObb", appInfo.getPatchObb());
                sendObject.put("", appInfo.patchObbVer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateObb = true;
        }
        // When loseObb() reports nothing missing, the download counts as finished: status 1 and
        // progress 0. The update is reported to the server only when this call changed an OBB and
        // appId is non-zero. When OBBs are not kept on system storage, a flag is set on
        // GameLibManager for the package, and a failure there is swallowed.
        if (!appInfo.loseObb()) {//不缺失obb为下载完毕
            appInfo.setDownloadStatus(1);
            appInfo.setDownloadProgress(0);
            try {
                sendObject.put("dproress", appInfo.getDownloadProgress());
                sendObject.put("dstatus", appInfo.getDownloadStatus());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (updateObb && appId != 0) {
                LogUtil2.d("CustomIntentService", "refreshObbDownloadState report update info libName: " + libName + " patch: " + patchObb + " main: " + mainObb + " appId:" + appId);
                SmtServService.reportAppUpdate(appInfo.getPath(), appInfo.getAppPackageName(), context, true);


            }

            try {
                if (!ObbSavePositionControlHelper.useSystemStorage()) {
                    LogUtil2.i("CustomIntentService", "refreshObbDownloadState pkg = " + libName + " flag:8796094070784");
                    GameLibManager.getInstance().updateFlags(0, libName, 8796094070784L, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Game type "8" is resolved here. If the installed split APK path equals the app's path
        // the type becomes "5", otherwise "1", so type "8" is not stored again.
        boolean isSplit = TextUtils.equals(appInfo.getGameType(), "8");
        if (isSplit) {
            GameUtil gameUtil = GameUtil.getIntance();
            gameUtil.initContext(context);
            String installPath = gameUtil.getInstalledSplitApkPath(libName);
            if(TextUtils.equals(installPath,appInfo.getPath())){
                appInfo.setGameType("5");
            }else{
                appInfo.setGameType("1");
            }
            try {
                sendObject.put("gtype", appInfo.getGameType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // getLastDownloadSatte runs before the transaction and may upload a download-finished
        // event. The transaction re-reads the row by package and copies only OBB names, versions,
        // status, progress, type and times, so other fields written in parallel are kept.
        CheckAppDownloadStateResult checkAppDownloadStateResult = getLastDownloadSatte(appInfo);
        final GaltenorAppInfo finalAppInfo = appInfo;
        final CheckAppDownloadStateResult finalCheckAppDownloadStateResult = checkAppDownloadStateResult;
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(libName);
                galtenorAppInfo.setMainObb(finalAppInfo.getMainObb());
                galtenorAppInfo.mainObbVer = finalAppInfo.mainObbVer;
                galtenorAppInfo.setPatchObb(finalAppInfo.getPatchObb());
                galtenorAppInfo.patchObbVer = finalAppInfo.patchObbVer;
                galtenorAppInfo.setDownloadStatus(finalAppInfo.getDownloadStatus());
                galtenorAppInfo.setDownloadProgress(finalAppInfo.getDownloadProgress());
                galtenorAppInfo.setGameType(finalAppInfo.getGameType());
                galtenorAppInfo.lastDownloadTime = finalCheckAppDownloadStateResult.lastDownloadTime;
                if (finalCheckAppDownloadStateResult.downloadOver) {
                    galtenorAppInfo.lastPauseTime = 0;
                }
                if (finalCheckAppDownloadStateResult.downloadOver) {
                    galtenorAppInfo.downloadSubStatus = 0;
                }
                Log.d("CustomIntentService", String.format("CustomIntentService/refreshObbDownloadState run:thread(%s) mainObbVer(%s)", Thread.currentThread().getName(), galtenorAppInfo.mainObbVer));
                AppRepository.getInstance(context).updateApp(galtenorAppInfo);
            }
        });
        // After the database write, a completed app may be installed outside the virtual space,
        // its OBB info is registered when appId is non-zero, and AppInstallManager is told it is
        // installed when its APK is present.
        if (!appInfo.loseObb()) {
            antPluginInstallOut(context, appInfo.getAppPackageName());
        }
        LogUtil2.d("CustomIntentService","refreshObbDownloadState add onn info 0: "+" loseObb:"+appInfo.loseObb()+" appId:"+appId);
        if (!appInfo.loseObb() && appId != 0) {
            Log.e("CustomIntentService","refreshObbDownloadState: add onn info" + appInfo);
            AppUpdateChecker.addYalpObbInfo(context, appInfo.appId);
        }

        if (appInfo.haveApkInstalled()) {
            AppInstallManager.getInstance(context).onInstalled(context, appInfo, "");
        } else {
            Log.e("CustomIntentService", "refreshObbDownloadState: " + appInfo);
        }
    }

    /**
     * fgo类型的游戏在外部安装apk
     *
     * @param context
     * @param pkg
     */
    private void antPluginInstallOut(final Context context, String pkg) {
        // Only packages that GameTypeHelper marks as fgo type, whose stored game type is "1" and
        // that are installed in the app list, go on. Apps installed from the local market
        // (market_install_local 1) are skipped, and so are split APK paths when split installs are
        // not supported.
        Log.d("CustomIntentService", String.format("AntPluginInstallOut:thread(%s) pkg(%s) ", Thread.currentThread().getName(), pkg));
        boolean isFgoType = GameTypeHelper.getInstance().isFgoType(pkg);
        LogUtil2.d("CustomIntentService", "AntPluginInstallOut isFgoType:" + isFgoType + " pkg:" + pkg);
        if (isFgoType) {
            final GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
            LogUtil2.d("CustomIntentService", "AntPluginInstallOut appInfo:" + appInfo);
            if (appInfo != null && TextUtils.equals(appInfo.getGameType(), "1")
                    && appInfo.isInstalled()) {
                if (appInfo.market_install_local == 1) {
                    return;
                }
                if (PathUtil.isSplitApkPath(context, appInfo.path) && SplitInstallManager.supportsSplitInstall() == false) {
                    return;
                }
                boolean setFail = false;
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(appInfo.getAppPackageName(), 0);
                    if (packageInfo == null) {
                        LogUtil2.d("CustomIntentService", "AntPluginInstallOut enter packageInfo == null");
                        setFail = true;
                    } else {
                        int versionCodeNative = packageInfo.versionCode;
                        int versionCode = appInfo.getVersionCode();
                        LogUtil2.d("CustomIntentService", "AntPluginInstallOut versionCodeNative:" + versionCodeNative + " versionCode:" + versionCode);
                        // The APK is installed on the device when no device copy exists or the
                        // device version is not newer. A device version of 10 against a stored 12
                        // installs; 13 against 12 does not. Any error while reading the package
                        // info also counts as needing an install.
                        setFail = versionCodeNative <= versionCode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.d("CustomIntentService", "AntPluginInstallOut fail");
                    setFail = true;
                }
                if (setFail) {
                    // markAdded returns false when the package is already marked, so a second
                    // request for the same package returns here instead of starting another
                    // install. The install state is updated only when the callback reports
                    // success.
                    if (!PendingToggleSet.getInstance().markAdded(appInfo.getAppPackageName())) {
                        return;
                    }
                    ApkInstallUtil.installApp(context,
                            appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getAppName(), new InstallResultcallBack() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        GameTypeHelper.getInstance().updateInstallState(context, appInfo.getAppPackageName(), appInfo.getPath(), false);
                                    }
                                }
                            });
                }
            }
        }
    }

    private void refreshSplitDownloadState(Context context, Intent intent){
        // Copies the "splitDownState" extras into a SplitDownloadState and leaves all the state
        // work to SplitDownloadRefresher.
        Bundle downBundle = intent.getBundleExtra("splitDownState");
        int appId = downBundle.getInt("appId");
        String libName = downBundle.getString("libName");
        String split_path = downBundle.getString("filePath");
        String split_name = downBundle.getString("split_name");
        long version = downBundle.getLong("version");
        int splitDownloadState = downBundle.getInt("downloadState");
        SplitDownloadRefresher.refreshSplitDownloadState(context,new SplitDownloadState(appId,libName,split_path,split_name,version,splitDownloadState));
    }

    /**
     * 检测obb的下载
     *
     * @param context
     * @param intent
     */
    private void checkObbDownLoad(final Context context, Intent intent) {
        // ignoreFile skips the checks against files already on disk, updateSource and
        // downloadForUpdate are passed on to the state and time updates, and a non-zero appId
        // chooses the local download database instead of a server query.
        long version = intent.getLongExtra("version", 0L);
        final String libName = intent.getStringExtra("libName");
        boolean ignoreFile = intent.getBooleanExtra("ignoreFile", false);
        boolean updateSource = intent.getBooleanExtra("updateSource", false);
        boolean downloadForUpdate = intent.getBooleanExtra("downloadForUpdate",false);
        int appId = intent.getIntExtra("appId", 0);
        String from = intent.getStringExtra("from");
        // The package is marked as being checked for the whole run. It is unmarked only after
        // downloadObb has handed the beans to DownManager.
        DownService.addCheckingPkg(context, libName);
        AppRepository.getInstance(context.getApplicationContext()).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfo = AppRepository.getInstance(context.getApplicationContext()).getAppByPackage(libName);
                if (appInfo != null){
                    // Status 13 with process progress 0 is stored while the check runs, so the
                    // list can show a checking state before any download starts.
                    appInfo.downloadStatus = 13;
                    appInfo.setProcessProgress(0);
                    AppRepository.getInstance(context.getApplicationContext()).updateApp(appInfo);
                }

            }
        });
        // With an appId, OBB info comes from the local download database and the expected versions
        // from ApiParamBuilder for this APK version.
        if (appId != 0) {
            LogUtil2.d("CustomIntentService","yalp checkObbDownLoad: ");
            List<DownBean> downBeans = new ArrayList<>();
            int mainObbVer = 0;
            int patchObbVer = 0;
            JSONObject obbInfo = ApiParamBuilder.getObbVersionInfo(context, libName, version);
            YAppInfo yAppInfo = DownloadDbQuery.getInstance().queryAppInfo(context, "appId",String.valueOf(appId));
            mainObbVer = obbInfo.optInt("main");
            patchObbVer = obbInfo.optInt("patch");
            DownBean mainObb = null;
            if (yAppInfo != null && !yAppInfo.noMainObb()) {
                // An OBB is queued only when the local version is at least the expected one: local
                // 5 against expected 4 is queued, local 3 against expected 4 is skipped.
                if (yAppInfo.mainObbInfo.versionCode >= mainObbVer) {//if不存在或低于服务器，则跳过
                    mainObb = DownBeanFactory.createDownBean(yAppInfo,true,context);
                    if (mainObb != null) {
                        downBeans.add(mainObb);
                    }
                }
            }
            DownBean patchObb = null;
            if (yAppInfo != null && !yAppInfo.noPatchObb()) {
                if (yAppInfo.patchObbInfo.versionCode >= patchObbVer) {//if不存在或低于服务器，则跳过
                    patchObb = DownBeanFactory.createDownBean(yAppInfo,false,context);
                    if (patchObb != null) {
                        downBeans.add(patchObb);
                    }
                }
            }

            // Saved progress is restored from DownloadDatabase under the bean's name, so a partial
            // download continues where it stopped.
            for (DownBean downBean : downBeans) {
                String downBeanJson = DownloadDatabase.getInstance(context).query(downBean.name);
                if (!StringUtils.isEmpty(downBeanJson)) {
                    JsonUtil.restoreDownBean(downBeanJson, downBean);
                }
                LogUtil2.d("CustomIntentService", "yalp downloadObb downBean: " + downBean);
            }

            // Unless ignoreFile is set, an OBB whose file already has the exact expected size and
            // passes the ShaChecker check is dropped from the queue.
            if (downBeans.size() > 0 && !ignoreFile) {
                ListIterator<DownBean> iterator = downBeans.listIterator();
                while (iterator.hasNext()) {
                    DownBean next = iterator.next();
                    String filePath = next.filePath;
                    File file = new File(filePath);
                    if (file.exists() && file.length() == next.size) {
                        if (ShaChecker.isDownloadValid(next)) {
                            Log.d("", "yalp obb exist already downBean:" + next);
                            iterator.remove();
                        }
                    }
                }
            }

            // The map keys are "0" to "n-1" in list order; downloadObb reads them back by index in
            // the same order.
            Map<String, DownBean> map = new HashMap<>();
            for (int i = 0; i < downBeans.size(); i++) {
                DownBean downBean = downBeans.get(i);
                map.put("" + i, downBean);
            }
            // An empty queue marks the download complete and registers the OBB info; otherwise the
            // app is marked as waiting for its OBBs. downloadObb is called in both cases and does
            // nothing for an empty map.
            if (downBeans.size() <= 0) {
                refreshByObb(context, libName, false, downBeans, updateSource, downloadForUpdate, from);
                if (appId != 0) {
                    Log.e("CustomIntentService", "checkObbDownLoad: add onn pkg:" + libName);
                    AppUpdateChecker.addYalpObbInfo(context, appId);
                }
            } else {
                refreshByObb(context, libName, true, downBeans, updateSource, downloadForUpdate, from);
            }
            downloadObb(context, map, updateSource, libName);
        } else {
            //通过native获取要下载的obb
            ObbNativeInfo info = GSUtil.getObbNativeInfo(context, libName, version);
            String response = GSUtil.queryObbInfo(context, libName, version, info.mJSONObject_obbinfo);
            LogUtil2.d("CustomIntentService", "checkObbDownLoad: " + response);
            List<DownBean> beans = new ArrayList<>();
            boolean addBean = false;
            if (!TextUtils.isEmpty(response)) {
                addBean = JsonUtil.parseObbDownBeans(context, response, beans);
                LogUtil2.d("CustomIntentService", "downloadObb size: " + beans.size());
                for (DownBean downBean : beans) {
                    DownloadDatabase database  = DownloadDatabase.getInstance(context);
                    String downBeanJson = database.query(downBean.name);
                    if (!StringUtils.isEmpty(downBeanJson)){
                        JsonUtil.restoreDownBean(downBeanJson, downBean);
                    }
                    // A patch sub-download attached to a bean gets its own saved progress back in
                    // the same way.
                    PatchDownBean patchDownBean = downBean.patchDownBean;
                    if (patchDownBean != null){
                        String patchDownBeanJson = database.query(patchDownBean.name);
                        if (!StringUtils.isEmpty(patchDownBeanJson)){
                            JsonUtil.restorePatchDownBean(patchDownBeanJson, patchDownBean);
                        }
                    }
                    LogUtil2.d("CustomIntentService", "downloadObb downBean: " + downBean);

                }

                // For each bean, a matching OBB of another version is renamed into place and the
                // stored version updated. Otherwise an existing file with the expected MD5 is
                // dropped from the queue, and an existing file with a different MD5 stays and is
                // downloaded again. When the file is missing but a patch file exists, that file's
                // MD5 is computed and saved if none was stored, so later checks can reuse it.
                if (addBean && !ignoreFile) {
                    ListIterator<DownBean> iterator = beans.listIterator();
                    while (iterator.hasNext()) {
                        DownBean next = iterator.next();
                        String filePath = next.filePath;
                        File file = new File(filePath);
                        if (isOtherObbSame(info, next, iterator)) {
                            //校验其他版本的obb操作
                            LogUtil2.d("CustomIntentService", "checkObbDownLoad exist same md5 and other versionCode downBean: " + next);
                            GSUtil.updateObbVersion(context.getApplicationContext(), next.packageName, version);

                        } else if (file.exists()) {
                            if (TextUtils.equals(FileUtil.getFileMd5(filePath), next.md5)) {
                                Log.d("", "obb exist already");
                                iterator.remove();
                            }
                        } else if (next.patchDownBean != null) {//patch
                            String filePath1 = next.patchDownBean.filePath;
                            File patchFile = new File(""+filePath1);
                            if (patchFile.exists()){
                                String patchMd5 = GamePluginUtils.getObbMd5(context, libName, next.patchDownBean.filePath);
                                if (TextUtils.isEmpty(patchMd5)) {
                                    String md5 = FileUtil.getFileMd5(next.patchDownBean.filePath);
                                    File patchFile1 = new File(next.patchDownBean.filePath);
                                    GamePluginUtils.saveObbInfo(context, patchFile1, libName, 0, md5, null);
                                }
                            }

                        }
                    }
                }
            }
            Map<String, DownBean> map = new HashMap<>();
            int preDonwloadSize = 0;
            if (beans.size() > 0) {
                preDonwloadSize = beans.size();
                for (int i = 0; i < beans.size(); i++) {
                    DownBean bean = beans.get(i);
                    map.put("" + i, bean);
                }
            }
            // Nothing left to download marks the app complete and may install it outside the
            // virtual space; otherwise it is marked as waiting for its OBBs.
            if (preDonwloadSize <= 0){
                refreshByObb(context, libName, false, beans, updateSource, downloadForUpdate, from);
                antPluginInstallOut(context, libName);
            }else {
                refreshByObb(context, libName, true, beans, updateSource, downloadForUpdate, from);
            }
            downloadObb(context, map, updateSource, libName);

        }
        DownService.removeCheckingPkg(context, libName);
    }

    /**
     * 下载obb
     *
     * @param context
     * @param downLoadList
     */
    private void downloadObb(final Context context, Map<String, DownBean> downLoadList, boolean updateSource, String libName) {
        // Rebuilds an ordered list from the index-keyed map. A missing key is skipped, and errors
        // are printed rather than passed up.
        Log.e("CustomIntentService", String.format("CustomIntentService/downloadObb:thread(%s) ", Thread.currentThread().getName()));
        try {
            List<DownBean> downLoadList07 = new ArrayList<>();
            int index = 0;
            while (index < downLoadList.size()) {
                DownBean bean = downLoadList.get("" + index);
                if (bean != null) {
                    downLoadList07.add(bean);
                }
                index++;
            }
            Log.e("CustomIntentService", "" + downLoadList07.size());
            if (downLoadList07.size() > 0) {

                // The download start time and BI event are recorded only when at least one OBB
                // will really be queued. The source tag is sent empty from here.
                updateDownloadAppTime(context, libName, updateSource, "");
                Log.e("CustomIntentService","CHECK_DOWNLOAD downloadObb downLoadList07");
                DownManager manager = DownManager.getInstance(context);
                manager.checkDownloads(downLoadList07);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDownloadAppTime(final Context context, final String libName, boolean updateSource, String from) {
        // runInTransaction returns after the write, so the IO task below reads a row that already
        // holds the new time and downloadForUpdate value.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(libName);
                if (appInfo != null) {
                    appInfo.lastDownloadTime = System.currentTimeMillis();
                    appInfo.downloadForUpdate = updateSource;
                    LogUtil2.d("CustomIntentService", "updateDownloadAppTime appInfo: " + appInfo);
                    AppRepository.getInstance(context).updateApp(appInfo);
                }

            }
        });
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The BI download-start upload runs on the IO pool so the caller is not blocked by
                // the network request.
                GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(libName);
                if (appInfo != null) {
                    BiUploadHelper.getInstance().uploadDownloadStart(appInfo, from);
                }
            }
        });
    }

    /**
     * 校验并排除已经存在同样md5的obb文件
     *
     * @param nativeInfo 存在的Obb信息
     * @param next       当前的downBean
     * @param iterator   迭代器
     * @return
     */
    private boolean isOtherObbSame(ObbNativeInfo nativeInfo, DownBean next, ListIterator<DownBean> iterator) {
        // Detects an OBB that is already on disk under another version number but has the same
        // content. When the server asks for main.101 with MD5 X and the disk holds main.100 with
        // MD5 X, the old file is renamed to the new path and the bean removed, so nothing is
        // downloaded. Both the stored file path and MD5 must be non-empty, and the version must
        // differ. Main and patch are checked the same way, chosen by the bean name prefix.
        if (nativeInfo.mJSONObject_obbinfo != null && next.name.startsWith("main")) {
            String main_md5 = nativeInfo.main_md5;
            String main_file = nativeInfo.main_file;
            int main_ver = nativeInfo.main_ver;
            if (!StringUtils.isEmpty(main_file) && !StringUtils.isEmpty(main_md5)
                    && next.md5.equals(main_md5) && main_ver != next.versionCode) {
                File file = new File(main_file);
                if (file.exists()) {
                    LogUtil2.d("CustomIntentService", "checkNativeOtherObbMd5IsSame main filepath:" + main_file + " main new filepath:"
                            + next.filePath + "" + main_ver + " new main_ver:" + next.versionCode);

                    boolean result = file.renameTo(new File(next.filePath));
                    // The bean is removed through the caller's iterator, which is why the iterator
                    // is passed in; removing it from the list directly would break the caller's
                    // loop.
                    iterator.remove();
                    return true;

                }
            }
        } else if (nativeInfo.mJSONObject_obbinfo != null && next.name.startsWith("patch")) {
            String patch_md5 = nativeInfo.patch_md5;
            String patch_file = nativeInfo.patch_file;
            int patch_ver = nativeInfo.patch_ver;
            if (!StringUtils.isEmpty(patch_file) && !StringUtils.isEmpty(patch_md5)
                    && next.md5.equals(patch_md5) && patch_ver != next.versionCode) {
                File file = new File(patch_file);
                if (file.exists()) {
                    LogUtil2.d("CustomIntentService", "checkNativeOtherObbMd5IsSame patch filepath:" + patch_file + " patch new filepath:"
                            + next.filePath + " patch_ver:" + patch_ver + " new patch_ver:" + next.versionCode);

                    boolean result = file.renameTo(new File(next.filePath));
                    iterator.remove();
                    return true;

                }
            }
        }
        return false;
    }

    /**
     * Copies the extras (version, package, ignoreFile, appId, file path) into SplitDownloadParams;
     * all the checking happens in SplitDownloader.
     */
    private void checkSplitFile(final Context context, Intent intent){
        long version = intent.getLongExtra("version", 0L);
        String libName = intent.getStringExtra("libName");
        boolean ignoreFile = intent.getBooleanExtra("ignoreFile", false);
        int appId = intent.getIntExtra("appId", 0);
        String filePath = intent.getStringExtra("filePath");
        SplitDownloader.checkSplitDownload(context,new SplitDownloadParams(version,libName,ignoreFile,appId,filePath));
    }

    /**
     * 跟新状态
     *
     * @param hasObb
     * @param downLoadList
     */
    private void refreshByObb(Context context, String pkg, boolean hasObb, List<DownBean> downLoadList,
                              boolean updateSource, boolean downloadForUpdate, String from) {
        // hasObb false means nothing to download: progress 100 and status 1. An app whose APK is
        // present is then reported as installed, and otherwise a local state broadcast (state 1,
        // index -1) refreshes its entry. hasObb true means downloads are pending: progress 0,
        // status 2 and a global codeA broadcast. An app missing from the list is only logged.
        GaltenorAppInfo appInfo = GSUtil.getAppInfo(pkg, context);
        if (appInfo != null) {
            if (!hasObb) {
                refreshGaltenorAppInfo(context, 100, downLoadList, appInfo, updateSource, downloadForUpdate, from);
                if (appInfo.haveApkInstalled()) {
                    AppInstallManager.getInstance(context).onInstalled(context, appInfo, "");
                } else {
                    Intent intent = new Intent();
                    intent.setAction(context.getPackageName() + ".download.notify.state");
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", -1);
                    bundle.putInt("state", 1);
                    bundle.putInt("errorCount", 0);
                    bundle.putString("pkg", pkg);
                    intent.putExtra("bundle", bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    LogUtil2.d("CustomIntentService", "bundle " + bundle);
                }
            } else {
                refreshGaltenorAppInfo(context, 0, downLoadList, appInfo, updateSource, downloadForUpdate, from);

                Intent intent = new Intent();
                intent.setAction(context.getPackageName() + VersionManager.codeA);
                context.sendBroadcast(intent);
            }
        } else {
            Log.e("CustomIntentService", "refreshByObb: appInfo is null ");
        }
    }

    /**
     * 设置状态
     *
     * @param progress
     * @param downLoadList
     * @param appInfo
     */
    private void refreshGaltenorAppInfo(final Context context,
                                           int progress,
                                           List<DownBean> downLoadList,
                                           final GaltenorAppInfo appInfo,
                                           boolean updateSource, boolean downloadForUpdate, String from) {
        // VersionManager is initialised first so its singleton has a context before the state is
        // written.
        VersionManager.getInstance().init(context);
        if (appInfo != null) {
            final int progressD = progress;
            appInfo.setDownloadProgress(progressD);

            // A non-empty queue stores the OBB names and status 2. An empty one stores status 1
            // and turns a sub-status of 2 back to 0.
            if (downLoadList.size() > 0) {
                setObbNames(appInfo, downLoadList);
                appInfo.setDownloadStatus(2);
            } else {
                appInfo.setDownloadStatus(1);
                if (appInfo.downloadSubStatus == 2) {
                    appInfo.downloadSubStatus = 0;
                }
            }
            JSONObject sendObject = new JSONObject();
            try {
                sendObject.put("", appInfo.getMainObb());
                sendObject.put("patchObb", appInfo.getPatchObb());
                sendObject.put("dproress", progressD);
                sendObject.put("dstatus", appInfo.getDownloadStatus());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The new values are copied into finals for the transaction, which re-reads the row by
            // package and writes only OBB names, progress, status, sub-status and times.
            final String mainObb = appInfo.getMainObb();
            final String patchObb = appInfo.getPatchObb();
            final int downloadStatus = appInfo.getDownloadStatus();
            final int downloadSubStatus = appInfo.downloadSubStatus;
            final CheckAppDownloadStateResult checkAppDownloadStateResult = getLastDownloadTime(appInfo,updateSource,downloadForUpdate,from);
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(appInfo.appPackageName);
                    galtenorAppInfo.mainObb = mainObb;
                    galtenorAppInfo.patchObb = patchObb;
                    galtenorAppInfo.downloadProress = progressD;
                    galtenorAppInfo.downloadStatus = downloadStatus;
                    galtenorAppInfo.downloadSubStatus = downloadSubStatus;
                    galtenorAppInfo.lastDownloadTime = checkAppDownloadStateResult.lastDownloadTime;
                    if (checkAppDownloadStateResult.downloadOver){
                        galtenorAppInfo.lastPauseTime = 0;
                    }
                    if (checkAppDownloadStateResult.downloadOver){
                        appInfo.downloadSubStatus = 0;
                    }
                    Log.d("CustomIntentService", String.format("DownManager/onObbChanged runInTransaction run:thread(%s) mainObb(%s) progress(%s) state(%s)",
                            Thread.currentThread().getName(), galtenorAppInfo.mainObb, galtenorAppInfo.downloadProress, galtenorAppInfo.downloadStatus));
                    AppRepository.getInstance(context).updateApp(galtenorAppInfo);
                }
            });

            LogUtil2.d("CustomIntentService",
                    "refreshGaltenorAppInfo appInfo: " + appInfo
                            + "\t" + InitialData.getInstance(context).findAppInfo(-1, 0, appInfo.getAppPackageName()));
        }
    }

    /**
     * 获取最后的下载时间。
     *
     * @param appInfo
     * @return
     */
    private CheckAppDownloadStateResult getLastDownloadTime(GaltenorAppInfo appInfo,boolean updateObb, boolean downloadForUpdate, String from) {
        // Three cases: with updateObb set and a main or patch value still present, the time
        // becomes now; with both empty it becomes 0 and the download counts as over; otherwise the
        // stored time is kept. For example, updateObb false with a main name present keeps the old
        // time and downloadOver stays false.
        LogUtil2.d("CustomIntentService", "getLastDownloadTime appInfo: " + appInfo + " updateObb:" + updateObb + " downloadForUpdate:" + downloadForUpdate);
        CheckAppDownloadStateResult checkAppDownloadStateResult = new CheckAppDownloadStateResult();
        long lastTime = appInfo.lastDownloadTime;
        boolean downloadOver = false;
        if (updateObb && (!TextUtils.isEmpty(appInfo.getMainObb()) || !TextUtils.isEmpty(appInfo.getPatch()))){
            lastTime = System.currentTimeMillis();
        }else if (TextUtils.isEmpty(appInfo.getMainObb()) && TextUtils.isEmpty(appInfo.getPatch())){
            lastTime = 0;
            downloadOver = true;
        }
        checkAppDownloadStateResult.lastDownloadTime = lastTime;
        checkAppDownloadStateResult.downloadOver = downloadOver;
        LogUtil2.d("CustomIntentService", "getLastDownloadTime appInfo: " + appInfo + " updateObb:" + updateObb + " downloadForUpdate:" + downloadForUpdate + " checkAppDownloadStateResult:" + checkAppDownloadStateResult);
        return checkAppDownloadStateResult;
    }

    /**
     * 获取最后的下载状态
     *
     * @param appInfo
     * @return
     */
    private CheckAppDownloadStateResult getLastDownloadSatte(GaltenorAppInfo appInfo) {
        // When both the main OBB and getPatch() are empty, the download is over. A
        // download-finished BI event is uploaded if a start time above 0 was recorded, and the
        // returned time is 0, so a second call finds 0 and uploads nothing. Otherwise the stored
        // time is returned unchanged.
        LogUtil2.d("CustomIntentService", "getLastDownloadSatte appInfo: " + appInfo);
        CheckAppDownloadStateResult checkAppDownloadStateResult = new CheckAppDownloadStateResult();
        long lastTime = appInfo.lastDownloadTime;
        boolean downloadOver = false;
        if (TextUtils.isEmpty(appInfo.getMainObb()) && TextUtils.isEmpty(appInfo.getPatch())) {
            if (lastTime > 0) {
                BiUploadHelper.getInstance().uploadDownloadFinish(appInfo, true, null, false, lastTime, "");
            }
            downloadOver = true;
            lastTime = 0;
        }
        checkAppDownloadStateResult.lastDownloadTime = lastTime;
        checkAppDownloadStateResult.downloadOver = downloadOver;
        LogUtil2.d("CustomIntentService", "getLastDownloadSatte appInfo: " + appInfo + " checkAppDownloadStateResult:" + checkAppDownloadStateResult);
        return checkAppDownloadStateResult;
    }

    /**
     * 设置obb名字
     *
     * @param appInfo
     */
    private void setObbNames(GaltenorAppInfo appInfo, List<DownBean> downBeans) {
        // Decides main or patch from the bean name and its version. With versionCode 7,
        // "main.7.com.game.obb" sets the main name and "patch.7.com.game.obb" the patch name. A
        // name matching neither leaves both as they were, and a later bean of the same kind
        // overwrites an earlier one.
        for (DownBean downBean : downBeans) {
            String name = downBean.name;
            long version = downBean.versionCode;
            if (name.contains("main." + version)) {
                appInfo.setMainObb(name);
            } else if (name.contains("patch." + version)) {
                appInfo.setPatchObb(name);
            }
        }
    }

    private void preGetShareInfo(final Context context, final String libName) {
        // Runs on the serial IO pool. A true flag is saved under the package name in sp_share_info
        // only when the share info is non-empty and parses into a non-empty bean, and a failed
        // fetch leaves any earlier flag in place.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                String shareInfo = GSUtil.getShareInfo(libName, context);
                LogUtil2.d("CustomIntentService", "preGetShareInfo: " + shareInfo);
                if (!TextUtils.isEmpty(shareInfo) && !JsonUtil.parseShareGameBean(shareInfo).beanIsNull()) {
                    SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_share_info");
                    helper.putBoolean2(libName, true);
                }
            }
        });
    }


    /**
     * "checkdata" is a JSON array of objects with "icon" and "apk" paths. An icon is rebuilt from
     * its APK only when the icon file is missing and an APK path is given, and the codeA broadcast
     * goes out only if at least one icon was rebuilt.
     */
    private void checkGameIcon(Context context, Intent intent) {
        Log.d("CustomIntentService", "checkGameIcon2: ");
        String checkData = intent.getStringExtra("checkdata");
        boolean changeIcon = false;
        if (!TextUtils.isEmpty(checkData)) {
            try {
                JSONArray array = new JSONArray(checkData);
                for (int i = 0, count = array.length(); i < count; i++) {
                    JSONObject object = (JSONObject) array.optJSONObject(i);
                    String iconPath = object.optString("icon");
                    if (!TextUtils.isEmpty(iconPath) && !new File(iconPath).exists()) {
                        String apkPath = object.optString("apk");
                        if (!TextUtils.isEmpty(apkPath)) {
                            AppInfoUtil.saveApkIcon(context, apkPath, iconPath);
                            LogUtil2.d("CustomIntentService", "checkGameIcon: " + apkPath);
                            changeIcon = true;
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (changeIcon) {
            Intent intent1 = new Intent();
            intent1.setAction(context.getPackageName() + VersionManager.codeA);
            context.sendBroadcast(intent1);
        }
    }

    private void refreshProxyConfig(Intent intent, final Context context) {
        // When the A/B config enables the accelerated Play proxy, that path replaces the whole
        // region refresh below, and no refresh.proxy.net broadcast is sent from here.
        if (AbTestConfig.useAccGpProxy()) {
            ProxyConfigHelper.accGpProxy(context, false, false);
        } else {
            GSUtil.prepareProxyRefresh();
            // intent2 is the result broadcast. Its "state" extra is 0 for failure, -2 for the VIP
            // block, or the state returned by ProxyConfigHelper.
            final Intent intent2 = new Intent(context.getPackageName() + ".refresh.proxy.net");
            boolean connectivityInfo = intent.getBooleanExtra("auto", false);
            boolean remainOldProxy = intent.getBooleanExtra("key_switch_last_really_area", false);
            intent2.putExtra("auto", connectivityInfo);
            LogUtil2.d("CustomIntentService", "refreshProxyConfig: switchAppArea = " + remainOldProxy);
            // In accelerate mode 1 a non-VIP user gets state -2 at once, with no config fetch and
            // no minimum delay.
            if (GSUtil.getAccelerateMode(context) == 1 && !UserInfoHelper.getInstance().isVip(context)) {
                intent2.putExtra("state", -2);
                context.sendBroadcast(intent2);
                return;
            }
            if (GSUtil.isDisconnected(context)) {
                SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_total_info");
                helper.remove("sp_disconnectioin");
            }
            String cityConfig;
            int state;
            BiUploadHelper biUploadHelper;
            String regionConfig = null;
            long start = System.currentTimeMillis();

            // The city config comes from the sp_city_config cache when present, otherwise from the
            // network, and it is saved again after every successful read.
            SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_city_config");
            cityConfig = helper.getString("sp_city_config", "");
            try {
                if (TextUtils.isEmpty(cityConfig)) {
                    cityConfig = GSUtil.getCityConfig(context);
                }
                if (TextUtils.isEmpty(cityConfig)) {
                    intent2.putExtra("state", 0);
                } else {
                    helper.putString3("sp_city_config", cityConfig);
                    List<CityBean> cityBeans = JsonUtil.parseCityBeans(cityConfig, true);
                    if (cityBeans.size() > 0) {
                        // Every city is requested with VIP type 1; regionIds holds the city ids in
                        // the same order as vipTypes.
                        int[] vipTypes = new int[cityBeans.size()];
                        String[] regionIds = new String[cityBeans.size()];
                        for (int i = 0; i < cityBeans.size(); i++) {
                            vipTypes[i] = 1;
                            CityBean cityBean = cityBeans.get(i);
                            regionIds[i] = cityBean.getId();
                        }
                        regionConfig = GSUtil.getRegionConfig(vipTypes, regionIds, context);
                        if (!TextUtils.isEmpty(regionConfig)) {
                            long startTime = System.currentTimeMillis();
                            SharedPrefsHelper spVpnRegionHelper = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
                            String connectInfo = spVpnRegionHelper.getString("sp_key_config_vpn_ip_and_port", "");
                            boolean forground = GSUtil.isAppForeground(context, GSUtil.getCurrentPackage());
                            LogUtil2.d("CustomIntentService", "refreshProxyConfig: forground = " + forground);
                            // remainOldProxy chooses refreshConfigNetChange, told whether the app
                            // is in the background, instead of a plain refreshConfig. Each attempt
                            // uploads a start event and then a result event with the elapsed
                            // milliseconds. A null response gives state 0.
                            if (remainOldProxy) {
                                biUploadHelper = BiUploadHelper.getInstance();
                                biUploadHelper.uploadSwitchProxy(context, connectivityInfo ? "" : "", "",
                                        null, null, 0, null, null,
                                        null, null, null);
                                InterceptorChain.Response2 response = ProxyConfigHelper.refreshConfigNetChange(context, regionConfig, !forground);
                                if (response != null) {
                                    state = response.getState();
                                    long timeDiff = System.currentTimeMillis() - startTime;
                                    SwitchProxyInfo info = ProxyConfigHelper.getSwitchProxyInfo(response.getGameConfigBean(), null, response.getState());
                                    biUploadHelper.uploadSwitchProxy(context, connectivityInfo ? "" : "", "",
                                            info.isSucceed, info.failureReason, (int) timeDiff,
                                            info.nodeId, info.nodeArea, info.nodeType, info.pkg, connectInfo);
                                } else {
                                    state = 0;
                                }
                            }
                            else {
                                long startTime3 = System.currentTimeMillis();
                                biUploadHelper = BiUploadHelper.getInstance();
                                biUploadHelper.uploadSwitchProxy(context, connectivityInfo ? "" : "", "",
                                        null, null, 0, null, null,
                                        null, null, null);
                                InterceptorChain.Response2 response = ProxyConfigHelper.refreshConfig(context, regionConfig, false);
                                if (response != null) {
                                    state = response.getState();
                                    long timeDiff = System.currentTimeMillis() - startTime3;
                                    SwitchProxyInfo info = ProxyConfigHelper.getSwitchProxyInfo(response.getGameConfigBean(), null, response.getState());
                                    biUploadHelper.uploadSwitchProxy(context, connectivityInfo ? "" : "", "",
                                            info.isSucceed, info.failureReason, (int) timeDiff,
                                            info.nodeId, info.nodeArea, info.nodeType, info.pkg, connectInfo);
                                } else {
                                    state = 0;
                                }
                            }

                            LogUtil2.d("CustomIntentService", "refreshProxyConfig: " + state);
                            // State 0 means the new config failed. The last config saved in
                            // sp_config (or regionConfig when none is saved) is decrypted and
                            // tried again. If that also fails and a current city id exists, the
                            // proxy is switched straight to that city and the city's region info
                            // saved.
                            if (state == 0) {
                                SharedPrefsHelper spConfigHelper = SharedPrefsHelper.open(context, "sp_config");
                                String config = spConfigHelper.getString("sp_config", regionConfig);
                                config = AesUtil.decryptStringWithKey(config, "");
                                LogUtil2.d("CustomIntentService", "decryptFromBase64: " + config);
                                long startTime1 = System.currentTimeMillis();
                                biUploadHelper.uploadSwitchProxy(context, "", "",
                                        null, null, 0, null, null,
                                        null, null, null);
                                InterceptorChain.Response2 response1 = ProxyConfigHelper.refreshConfig(context, config, false);
                                if (response1 != null) {
                                    state = response1.getState();
                                    long timeDiff = System.currentTimeMillis() - startTime1;
                                    SwitchProxyInfo info = ProxyConfigHelper.getSwitchProxyInfo(response1.getGameConfigBean(), null, response1.getState());
                                    biUploadHelper.uploadSwitchProxy(context, "", "",
                                            info.isSucceed, info.failureReason, (int) timeDiff,
                                            info.nodeId, info.nodeArea, info.nodeType, info.pkg, connectInfo);
                                }
                                if (state == 0) {
                                    String cityId = GSUtil.getCurrentCityId(context);
                                    if (!TextUtils.isEmpty(cityId)) {
                                        long startTime2 = System.currentTimeMillis();
                                        biUploadHelper.uploadSwitchProxy(context, "", "",
                                                null, null, 0, null, null,
                                                null, null, null);
                                        state = ProxyConfigHelper.switchProxy(context, cityId, false);
                                        CityBean cityBean = GSUtil.getCityBean(context, cityId);
                                        if (cityBean != null) {
                                            long timeDiff = System.currentTimeMillis() - startTime2;
                                            SwitchProxyInfo info = ProxyConfigHelper.getSwitchProxyInfo(cityBean, null, response1.getState());
                                            biUploadHelper.uploadSwitchProxy(context, "", "",
                                                    info.isSucceed, info.failureReason, (int) timeDiff,
                                                    info.nodeId, info.nodeArea, info.nodeType, info.pkg, connectInfo);
                                        }
                                        GSUtil.saveRegionInfo(context, GSUtil.getRegionInfo(context, cityId));
                                    }
                                }
                            } else {
                                // A non-zero state means the new region config worked, so it is
                                // saved encrypted as the fallback for the next failure.
                                SharedPrefsHelper spConfigHelper = SharedPrefsHelper.open(context, "sp_config");
                                spConfigHelper.putString3("sp_config", AesUtil.encryptString(regionConfig));
                            }
                            intent2.putExtra("state", state);
                        } else {
                            intent2.putExtra("state", 0);
                        }
                    } else {
                        intent2.putExtra("state", 0);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The result broadcast goes out no earlier than 1 s after start: a run of 300 ms
                // waits another 700 ms on the main thread, while a run of 1500 ms sends at once.
                // Because this is in finally it is also sent after an exception, possibly without
                // a "state" extra.
                final long end = System.currentTimeMillis();
                if (end - start < 1000) {
                    ThreadPool.mainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            context.sendBroadcast(intent2);
                        }
                    }, start + 1000 - end);
                } else {
                    context.sendBroadcast(intent2);
                }
            }
        }

    }

    /**
     * 添加google账号。
     */
    public void addGoogleAccount(Context context) {
        // The special proxy is restored and the cached WebView data deleted before the account
        // flow starts, so sign-in does not reuse old WebView data.
        GoogleAccountHelper.resumeSpecialProxy(context);

        deleteWebViewCache(context);
        Log.d("CustomIntentService", "addGoogleAccount");
        // ACTION_ADD_ACCOUNT limited to the "com.google" type is wrapped in the app's own
        // ChooseTypeAndAccountActivity for user 0. FLAG_ACTIVITY_NEW_TASK is needed because the
        // activity is started from a service context.
        Intent addAccountIntent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        addAccountIntent.putExtra("allowableAccountTypes", new String[]{"com.google"});
        Intent wrap = new Intent();
        wrap.setClassName(context.getPackageName(), "com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity");
        wrap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wrap.putExtra("extra.target.userid", 0);
        wrap.putExtra("extra.target.intent", addAccountIntent);
        context.startActivity(wrap);
        BiUploadHelper.getInstance().uploadEvent(null, null, null, "调用登录google帐号api", null);
    }

    private void deleteWebViewCache(Context context) {
        try {
            // Deletes the app_webview folder under the data path of the com.exce.wv plugin if it
            // exists. Errors are printed and do not stop the caller.
            String webviewPath = PathUtil.getDataPkgPath(context) +
                    "gameplugins/com.exce.wv/app_webview";
            boolean exist = new File(webviewPath).exists();
            Log.d("CustomIntentService", "addGoogleAccount exists: " + exist);
            if (exist) {
                FileUtil.deleteFile(webviewPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询账号解密价格
     *
     * @param context
     * @param intent
     */
    private void queryAccountDecodePrice(Context context, Intent intent) {
        try {
            // The price query and the decode-price query sit in separate try blocks, so a failure
            // in one still lets the other add its extra. The broadcast is sent with whatever
            // extras were gathered.
            Intent accountIntent = new Intent("com.exce.wvRECEVIE_GOOGLE_ACCOUNT_DECODE_MONEY");

            try {
                GGAccBean ggAccBean = GSUtil.getGoogleAccountInfo(context, null);
                if (ggAccBean != null) {
                    // The account price is cached in sp_total_info only when it is above 0; a zero
                    // price is still sent in the broadcast.
                    if (ggAccBean.getMoney() > 0) {
                        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_total_info");
                        sp.putString3("GOOGLE_ACCOUNT_VALUE",
                                String.valueOf(ggAccBean.getMoney()));
                    }
                    LogUtil2.d("CustomIntentService", "" + ggAccBean);
                    accountIntent.putExtra("account_price", String.valueOf(ggAccBean.getMoney()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String cnCodeInfo = GSUtil.getCnCodeInfo(1, context);
                if (!TextUtils.isEmpty(cnCodeInfo)) {
                    // The code info is decrypted and parsed into a CnCodeBean, and its price is
                    // added only when the parsed data is not null.
                    String decrypt = VipUtil.decryptInfo(cnCodeInfo);
                    LogUtil2.d("CustomIntentService", "decrypt decrpty:" + decrypt);
                    if (!TextUtils.isEmpty(decrypt)) {
                        ResponseData<CnCodeBean> result = CnCodeBean.parse(decrypt);
                        if (result != null && result.data != null) {
                            accountIntent.putExtra("decode_price", String.valueOf(result.data.getPrice()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            context.sendBroadcast(accountIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报本地登录的google账号
     *
     * @param context
     * @param intent
     */
    private void reportInnerGoogleAccountLogin(Context context, Intent intent) {
        try {
            List<String> localAccounts = new ArrayList<>();

            // Only accounts of type "com.google" are collected by name, and the report with type 6
            // is sent only when at least one was found. Any exception is printed and swallowed.
            List<AccountItem> allAccounts = GSUtil.getAllAccounts();
            for (int i = 0, count = allAccounts.size(); i < count; i++) {
                AccountItem item = allAccounts.get(i);
                Account account = item.account;
                if (account != null && TextUtils.equals("com.google", account.type)) {
                    localAccounts.add(account.name);
                }
            }
            LogUtil2.d("CustomIntentService", "reportInnerGoogleAccountLogin list: " + localAccounts);
            if (localAccounts.size() > 0) {
                GSUtil.reportGoogleAccounts(context, 6, localAccounts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
