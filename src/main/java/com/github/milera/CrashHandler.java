/*
 * Handles uncaught exceptions for the whole process. On a crash it records which game package was
 * running, broadcasts the failure, hands the exception and diagnostics to a service, then kills
 * the process. init must run first, because it stores the previous default handler and the
 * application context that uncaughtException reads. A static flag lets only the first crash in a
 * process do this work. buildExtraInfo packs thread dumps, loaded-jar info, A/B output and a
 * one-time database dump into a JSON string for the service intent.
 */
package com.github.milera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.util.DynamicLoadJarUtils;
import com.mibelor.util.ProcessUtils;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.exception.ContextRecycledException;
import com.galtenor.kxqp.gs.main.AdInitTask;
import com.galtenor.kxqp.gs.ui.home.helper.ThreadDumper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * <p/>
 * 捕获未处理的异常，记录崩溃信息并通知服务上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The single instance is created eagerly when the class loads.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    private static final String TAG = "CrashHandler";

    private Context appContext = null;

    /**
     * The flag is set on the first handled crash and is never cleared in this code.
     */
    private static boolean handlingCrash;

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 单例
     */
    private CrashHandler() {
        Log.d(TAG, "CrashHandler");
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The previous default is read before this handler replaces it. Storing the application
     * context keeps it valid after the component passed in is gone.
     */
    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        appContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // 忽略ContextRecycledException
        if(ex instanceof ContextRecycledException){
            // A ContextRecycledException is dropped without logging, reporting or killing the
            // process.
            return;
        }

        // A second crash, for example from another thread while the first is still reporting,
        // returns here at once.
        if (handlingCrash) {
            Log.d(TAG, "uncaughtException already handled");
            return;
        } else {
            handlingCrash = true;
        }
        try {
            Log.e(TAG, "uncaughtException(): ex = " + (ex == null ? "null" : ex.toString()));
            if (ex != null) ex.printStackTrace();
            // Below API 11 this uses MODE_PRIVATE. From API 11 on, MODE_MULTI_PROCESS makes values
            // written by other processes be re-read.
            int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            // The path must be read here, because the next line removes it.
            String filename = appContext.getSharedPreferences("gameInfo", mode).getString("currentGamePath", null);
            appContext.getSharedPreferences("gameInfo", mode).edit().remove("currentGameId").remove("currentGamePath").remove("currentGameProcess").commit();
            SharedPreferences crashSP = appContext.getSharedPreferences("platform_apps", mode);
            SharedPreferences.Editor crashSPEditor = crashSP.edit();
            PackageManager pm = appContext.getPackageManager();
            String pkg = "";
            String apkInfo = null;
            // Package info is resolved only for a non-empty path that exists on disk; otherwise
            // apkInfo stays null and pkg stays "".
            if (filename != null && filename.length() > 0 && new File(filename).exists()) {
                PackageInfo pi = null;
                try {
                    pi = pm.getPackageArchiveInfo(filename, PackageManager.GET_ACTIVITIES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pi != null) {
                    ApplicationInfo appInfo = pi.applicationInfo;
                    if (appInfo != null) {
                        appInfo.sourceDir = filename;
                        appInfo.publicSourceDir = filename;
                    }
                    if (appInfo != null) {
                        // apkInfo takes the form "package/versionName", such as
                        // "com.example.game/1.2".
                        apkInfo = appInfo.packageName + "/" + pi.versionName;
                        pkg = appInfo.packageName;
                    }
                }
            }
            Log.e(TAG, "uncaughtException(): apkInfo = " + apkInfo + ", pkg = " + pkg);
            if (apkInfo != null) {
                // The crashed app is marked in platform_apps and its crash count goes up by one; a
                // stored 2 becomes 3.
                crashSPEditor.putInt(apkInfo, 1);
                crashSPEditor.commit();
                SharedPreferences crashcount_sp = appContext.getSharedPreferences("platform_apps_count", mode);
                int count = crashcount_sp.getInt(apkInfo, 0);
                crashcount_sp.edit().putInt(apkInfo, ++count).commit();
            }
            // The app-state broadcast carries state 2 and error 1. Of the two broadcasts, only
            // notifyIntent is limited to this package.
            Intent intent = new Intent(appContext.getPackageName() + ".action.appstate");
            intent.putExtra("apk", filename);
            intent.putExtra("state", 2);
            intent.putExtra("error", 1);
            appContext.sendBroadcast(intent);
            Intent notifyIntent = new Intent(appContext.getPackageName() + ".action.notifystatus");
            notifyIntent.putExtra("appInfo", apkInfo != null ? apkInfo : pkg);
            notifyIntent.putExtra("state", 1);
            notifyIntent.setPackage(appContext.getPackageName());
            appContext.sendBroadcast(notifyIntent);
            Intent serviceIntent = new Intent(appContext.getPackageName() + ".action.appcrash");
            serviceIntent.setComponent(new ComponentName(appContext.getPackageName(), "com.android.ggapsvc.LBService"));
            // "com.example.game/1.2" becomes "com.example.game_1.2". Without apkInfo, a non-empty
            // pkg is used, and otherwise the literal "null".
            String pkgName = apkInfo != null ? apkInfo.replaceAll("/", "_") : (pkg != null && pkg.length() > 0 ? pkg : "null");
            serviceIntent.putExtra("pkg", pkgName);
            serviceIntent.putExtra("srcPkg", appContext.getPackageName());
            serviceIntent.putExtra("processName", ProcessUtils.getProcessName() + "_" + Thread.currentThread().getName());
            serviceIntent.putExtra("exception", ex);
            serviceIntent.putExtra("extraInfo", buildExtraInfo(ex));
            appContext.startService(serviceIntent);
            // At most five crashes are recorded. For stored values 0 to 4 the counter goes up and
            // the current component version is saved under the new index, so the second crash
            // writes sp_key_client_crash_index_2.
            int score = SharedPrefsHelper.open(appContext, "sp_config").getInt("sp_key_client_crash_flag", 0);
            if (score < 5) {
                SharedPrefsHelper.open(appContext, "sp_config").putIntCommit("sp_key_client_crash_flag", ++score);
                SharedPrefsHelper.open(appContext, "sp_config").putStringCommit(String.format("sp_key_client_crash_index_%d", score), GameUtil.getIntance().getCurrentCompVersion(appContext));
            }
            // The process ends here whether or not a default handler was saved, and the saved
            // handler is not invoked.
            if (defaultHandler != null) {
                Process.killProcess(Process.myPid());
            } else {
                Process.killProcess(Process.myPid());
                System.exit(0);
            }

        } catch (Exception e) {
            // A failure while reporting still ends the process.
            Log.d(TAG, "e=" + e);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        ex.printStackTrace();
    }


    /**
     * If any of the four getters throws, all puts are skipped, pid included. The second block then
     * ensures the result is never "{}" by adding descInfo "extraInfoEmpty".
     */
    private String buildExtraInfo(Throwable ex) {
        JSONObject description = new JSONObject();
        try {
            String jarInfo = getLoadedJarInfo(ex);
            String threadInfo = ThreadDumper.dumpThreads();
            String biOutInfo = AbTestConfig.getAbOutInfo();
            String dbDumpInfo = getDbDumpInfo();
            int pid = Process.myPid();
            description.put("pid", String.valueOf(pid));
            if (!TextUtils.isEmpty(threadInfo)) {
                description.put("threadInfo", threadInfo);
            }
            if (!TextUtils.isEmpty(jarInfo)) {
                description.put("loadedJarInfo", jarInfo);
            }
            if(!TextUtils.isEmpty(biOutInfo)){
                description.put("biABOutInfo",biOutInfo);
            }
            if (!TextUtils.isEmpty(dbDumpInfo)) {
                description.put("dbDumpInfo",dbDumpInfo);
            }
        } catch (Exception e) {
            //ignore
        }
        //避免其他异常导致extra 空字符
        try {
            if(description.length() <=0){
                description.put("descInfo","extraInfoEmpty");
            }
        }catch (Exception e){
            //ignore
        }
        return description.toString();
    }

    /**
     * 获取jar包加载信息
     *
     * @param ex 错误信息
     * @return jar包加载信息，没有则返回null
     */
    private String getLoadedJarInfo(Throwable ex) {
        // The jar dump is returned only when the message is non-empty and AdInitTask.getPlatId
        // finds an id other than -1.
        String message = ex.getMessage();
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        int platId = AdInitTask.getPlatId(message);
        if (platId == -1) {
            return null;
        }
        return DynamicLoadJarUtils.dumpJarInfo();
    }

    /**
     * 取出db dump 信息，取出后从sp中清除
     *
     * @return db表格的相关dump信息
     */
    private String getDbDumpInfo() {
        // The dump is read once and then removed, so a later crash does not send it again; it
        // returns null when nothing is stored.
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(appContext, "hello");
        String dbDump = sharedPrefsHelper.getString("dbDumpInfo", (String) null);
        if (!TextUtils.isEmpty(dbDump)) {
            sharedPrefsHelper.remove("dbDumpInfo");
        }
        return dbDump;
    }

}
