/*
 * Tracks whether the companion assistant package is installed and acceptable. It must name this
 * app as its master package in its meta-data, carry the same signature as this app, and have a
 * versionCode of at least ASSISTANCE_MINVER. Checks run on a dedicated background HandlerThread,
 * either on request or when that package is added, while removal clears the flag at once on the
 * caller's thread. A read-write lock guards the result, so isAssistantAppInstalled can be read
 * from any thread while a check writes it. launchAssistantApp starts a fixed activity class inside
 * the given package.
 */
package com.galtenor.kxqp.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ToastOnMain;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * describe 对副本辅助程序的管理类
 */
public class AssistantAppManager {
    private static final String TAG = "AssistantAppManager";
    /**
     * Lowest versionCode the assistant may have for checkAssistantAppState to report it as
     * installed.
     */
    private final int ASSISTANCE_MINVER = 383;
    private volatile static AssistantAppManager sInstance;

    private Context mContext;
    private Handler mWorkHandler;

    /**
     * The signature, master package and versionCode fields are written only inside
     * checkAssistantAppState, while it holds the write lock.
     */
    private String sAssistanceSign = null;                        //副本辅助软件的签名
    private String sAssistanceMasterpkg = null;         //母包包名
    private int    sVersionCode                   = 0;                //辅助软件的versionCode
    /**
     * The write lock covers a whole check, so readers of isAssistantAppInstalled wait and never
     * see a value mid-update.
     */
    private ReadWriteLock mReadWriteLock                 = new ReentrantReadWriteLock();
    private Lock          mReadLock                      = mReadWriteLock.readLock();
    private Lock          mWriteLock                     = mReadWriteLock.writeLock();
    /**
     * Filled in by the constructor; the package events below react only to this exact name.
     */
    private String mAssistantPackageName   = "";                    //辅助软件的包名
    private boolean isAssistantAppInstalled = false;                 //辅助软件是否安装

    private AssistantAppManager(Context context) {
        mContext = context;
        // One looper thread runs every posted check in order, so two checks never overlap and the
        // package manager calls stay off the caller's thread.
        HandlerThread workThread = new HandlerThread("AssistantAppManagerWorker", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        mWorkHandler = new Handler(workThread.getLooper());
        // Always true here because the field starts as "", so the name always comes from
        // ArchCompatManager's process package name.
        if (TextUtils.isEmpty(mAssistantPackageName)) {
            mAssistantPackageName = ArchCompatManager.getInstance(context).getProcessPackageName();
        }
    }

    public static AssistantAppManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AssistantAppManager.class) {
                if (sInstance == null) {
                    Context applicationContext = context.getApplicationContext();
                    // Falls back to the given context when getApplicationContext returns null.
                    sInstance = new AssistantAppManager(applicationContext != null ? applicationContext : context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 当有新的应用安装后，通知AssistantAppManager检查是否有辅助软件被安装
     */
    public void onPackageAdded(String packageName) {
        LogUtil.d(TAG, String.format("AssistantAppManager/onPackageAdded:thread(%s) packageName(%s)",
                Thread.currentThread().getName(), packageName));
        // A match only queues a check on the worker thread, so the stored result changes later,
        // not before this returns.
        if (mAssistantPackageName.equals(packageName)) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkAssistantAppState();
                }
            });
        }
    }

    /**
     * 当有新的应用卸载后，通知AssistantAppManager检查是否有辅助软件被卸载
     */
    public void onPackageRemoved(String packageName) {
        LogUtil.d(TAG, String.format("AssistantAppManager/onPackageRemoved:thread(%s) packageName(%s)",
                Thread.currentThread().getName(), packageName));
        // Removal needs no package manager lookup, so the flag is cleared right away under the
        // write lock and PlatSdkHelper is told the assistant is unavailable.
        if (mAssistantPackageName.equals(packageName)) {
            mWriteLock.lock();
            try {
                isAssistantAppInstalled = false;
            } finally {
                mWriteLock.unlock();
            }
            PlatSdkHelper.setAssistantAvailable(false);
        }
    }


    /**
     * 检查副本辅助程序是否安装
     */
    public void checkAssistantAppStateAsync() {
        LogUtil.d(TAG, String.format("AssistantAppManager/checkAssistantAppStateAsync:thread(%s)",
                Thread.currentThread().getName()));
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                checkAssistantAppState();
            }
        });
    }

    /**
     * 获取副本辅助程序的安装状态
     *
     * @return boolean 辅助程序的安装状态，true表示已安装，false表示未安装。
     */
    public boolean isAssistantAppInstalled() {
        // The read lock lets many readers in together but waits while a check holds the write
        // lock.
        mReadLock.lock();
        try {
            return isAssistantAppInstalled;
        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * 检查辅助程序是否安装，且母包、签名和版本都符合要求
     */
    private void checkAssistantAppState() {
        LogUtil.d(TAG, String.format("AssistantAppManager/checkAssistantAppState:thread(%s)",
                Thread.currentThread().getName()));
        mWriteLock.lock();
        try {
            //辅助程序是否安装，用来启动副本程序
            String assistancePkg = getAssistancePkg(mContext);
            try {
                PackageManager pm = mContext.getPackageManager();
                // Any failure lands in the catch below, including a package that is not found or
                // missing meta-data (a null metaData throws on getString). The catch clears the
                // master package and versionCode, so the checks that follow fail.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(assistancePkg, PackageManager.GET_META_DATA);
                sAssistanceMasterpkg = applicationInfo.metaData.getString("assistant.masterpkg");
                PackageInfo packageInfo = pm.getPackageInfo(assistancePkg, 0);
                sVersionCode = packageInfo.versionCode;
                Log.d(TAG, String.format("AssistantAppManager/checkAssistantAppState:thread(%s) assistance's masterpkg(%s) assistant app versionCode(%s)",
                        Thread.currentThread().getName(), sAssistanceMasterpkg, sVersionCode));
            } catch (Exception e) {
                Log.e(TAG, "AssistantAppManager/checkAssistantAppState: not exist " + e.toString());
                sAssistanceMasterpkg = null;
                sVersionCode = 0;
            }

            boolean result = false;
            LogUtil.d(TAG, String.format("AssistantAppManager/checkAssistantAppState:thread(%s) this package(%s) sAssistanceMasterpkg(%s)",
                    Thread.currentThread().getName(), mContext.getPackageName(), sAssistanceMasterpkg));
            // The assistant must name this app's own package as its master; otherwise result stays
            // false and the stored signature is cleared.
            if (TextUtils.equals(mContext.getPackageName(), sAssistanceMasterpkg)) {
                sAssistanceSign = GamePluginUtils.getSignatureString(mContext, assistancePkg);
                boolean isSameSign = TextUtils.equals(GamePluginUtils.getSelfSignature(mContext), sAssistanceSign);
                LogUtil.d(TAG, String.format("AssistantAppManager/checkAssistantAppState:thread(%s) isSameSign(%s)",
                        Thread.currentThread().getName(), isSameSign));
                if (!isSameSign) {
                    // A signature mismatch is shown to the user through ToastOnMain, since this
                    // code runs on the worker thread.
                    ToastOnMain.makeText(mContext, mContext.getString(R.string.assistant_app_sign_wrong), Toast.LENGTH_SHORT);
                }
                // Example: versionCode 383 with a matching signature passes; 382 fails even with
                // the same signature.
                result = (sVersionCode >= ASSISTANCE_MINVER && isSameSign);
            } else {
                //辅助程序非当前包名，签名值置空
                sAssistanceSign = null;
            }
            Log.d(TAG, String.format("AssistantAppManager/checkAssistantAppState:thread(%s) assistancePkg(%s)  result(%s)",
                    Thread.currentThread().getName(), assistancePkg, result));
            isAssistantAppInstalled = result;
        } finally {
            mWriteLock.unlock();
        }
    }

    /**
     * The context argument is not used; the name fixed at construction is returned.
     */
    public String getAssistancePkg(Context context) {
        return mAssistantPackageName;
    }


    /**
     *  启动副本辅助程序
     */
    public static void launchAssistantApp(Context context, String assistancePkg) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a non-Activity context,
        // such as an application context.
        intent.setComponent(new ComponentName(assistancePkg, "com.galtenor.kxqp.ui.ProgressActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Failures to start, such as a missing activity, are logged and swallowed, so callers get
        // no signal.
        try {
            context.startActivity(intent);
            Log.d(TAG, String.format("ResultHandler/launchAssistantApp:thread(%s)",
                    Thread.currentThread().getName()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "ResultHandler/launchAssistantApp:" + e.toString());
        }
    }
}
