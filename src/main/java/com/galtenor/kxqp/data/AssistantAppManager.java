/*
 * Tracks whether a companion assistant package is usable. It must name this app's package in its
 * "assistant.masterpkg" meta-data, its signature string must equal this app's, and its versionCode
 * must be at least 383. Checks run serially on a background HandlerThread, posted by
 * checkAssistantAppStateAsync or by onPackageAdded for the assistant's package. onPackageRemoved
 * clears the state on the calling thread. A read-write lock guards assistantReady and
 * expectedSign, so isAssistantReady can be called from any thread. The assistant package name is
 * resolved once in the constructor, and the instance is a lazily created singleton.
 */
package com.galtenor.kxqp.data;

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
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 辅助应用的维护类：辅助应用的状态，包名，版本，apk签名等
 */
public class AssistantAppManager {
    private String assistantPackageName;
    private String expectedSign;
    private String masterPackage;
    private int assistantVersionCode;
    private boolean assistantReady;

    /**
     * The minimum versionCode the assistant must have to count as ready.
     */
    private final int minVersionCode ;
    private ReadWriteLock rwLock;
    private Lock readLock, writeLock;
    /**
     * Zero until the first check; afterwards it holds the time of the last fresh lookup, which
     * decides between a fresh and a cached lookup.
     */
    private long lastCheckTime;

    private Handler workerHandler;
    private Context context;

    // 单例模式
    private static volatile AssistantAppManager instance;
    private AssistantAppManager(Context context) {
        minVersionCode = 383;
        expectedSign = null;
        masterPackage = null;
        assistantVersionCode = 0;
        rwLock = new ReentrantReadWriteLock();
        readLock = this.rwLock.readLock();
        writeLock = this.rwLock.writeLock();
        assistantPackageName = "";
        assistantReady = false;
        this.context = context;
        // Every posted check runs one at a time on this thread.
        HandlerThread handlerThread = new HandlerThread("AssistantAppManagerWorker", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.workerHandler = new Handler(handlerThread.getLooper());
        //获取辅助应用的包名，一次就好
        if(TextUtils.isEmpty(assistantPackageName)) {
            assistantPackageName = ArchCompatManager.getInstance(context).getProcessPackageName();
        }
    }

    public static AssistantAppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AssistantAppManager.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    // Falls back to the given context when getApplicationContext returns null.
                    if(appContext == null) {
                        appContext = context;
                    }
                    instance = new AssistantAppManager(appContext);
                }
            }
        }
        return instance;
    }
    //辅助应用的安装监听
    public void onPackageAdded(String packageName) {
        LogUtil2.d("AssistantAppManager", String.format("AssistantAppManager/onPackageAdded:" +
                "thread(%s) packageName(%s)", Thread.currentThread().getName(), packageName));
        if (!this.assistantPackageName.equals(packageName)) {
            return;
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passing true lets a failed lookup fall back to refreshNativePackageInfo for the
                // newly added package.
                checkAssistantAppState(true);
            }
        });
    }
    //辅助应用的卸载监听
    public void onPackageRemoved(String packageName) {
        LogUtil2.d("AssistantAppManager", String.format("AssistantAppManager/onPackageRemoved:" +
                "thread(%s) packageName(%s)", Thread.currentThread().getName(), packageName));
        if (!this.assistantPackageName.equals(packageName)) {
            return;
        }
        // The state is cleared under the write lock; PlatSdkHelper is updated after the lock is
        // released.
        this.writeLock.lock();
        try {
            this.assistantReady = false;
            this.expectedSign = null;
        } finally {
            this.writeLock.unlock();
        }
        PlatSdkHelper.setAssistantAvailable(false);
    }

    public void checkAssistantAppStateAsync() {
        LogUtil2.d("AssistantAppManager", String.format("AssistantAppManager/checkAssistantAppStateAsync:" +
                "thread(%s)", Thread.currentThread().getName()));
        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                checkAssistantAppState(false);
            }
        });
    }

    public boolean isAssistantReady() {
        this.readLock.lock();
        try {
            return this.assistantReady;
        } finally {
            this.readLock.unlock();
        }
    }

    // 在工作线程中调用，会读取包信息
    private void checkAssistantAppState(boolean changedPackage) {
        LogUtil2.d("AssistantAppManager", String.format("AssistantAppManager/checkAssistantAppState:" +
                "thread(%s),newAdd(%s)", Thread.currentThread().getName(), changedPackage));
        // The whole check holds the write lock, so isAssistantReady blocks until the check
        // finishes.
        this.writeLock.lock();
        try {
            boolean assistantReady = false;
            String assistancePkg = getAssistantPackageName(this.context);
            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo appInfo = null;
                // A fresh lookup happens only when the last fresh lookup was more than 5000 ms
                // ago. The first check and later ones within the window use the cache. Because the
                // cached path records the time only on the first check, the window is measured
                // from the last fresh lookup; for example, checks at t and t+6000 give cache, then
                // fresh.
                if(this.lastCheckTime>0 && Math.abs(System.currentTimeMillis()- this.lastCheckTime)>5000){
                    appInfo = PackageManagerHelper.getInstance(this.context).getNativeApplicationInfo(assistancePkg,PackageManager.GET_META_DATA);
                    this.lastCheckTime=System.currentTimeMillis();
                }else {
                    // 距上次检查不超过5秒时使用缓存
                    appInfo = PackageManagerHelper.getInstance(this.context).getNativeApplicationInfoForceCache(assistancePkg,PackageManager.GET_META_DATA);
                    if(this.lastCheckTime==0){
                        this.lastCheckTime=System.currentTimeMillis();
                    }
                }
                if(appInfo==null && changedPackage){
                    appInfo = PackageManagerHelper.getInstance(this.context).refreshNativePackageInfo(assistancePkg, 0);
                }
                if(appInfo!=null && appInfo.metaData==null) {
                    // When the info has no meta-data, it is read again directly with
                    // GET_META_DATA.
                    appInfo = pm.getApplicationInfo(assistancePkg, PackageManager.GET_META_DATA);
                }
                // If appInfo is still null, this dereference throws, and the catch below resets
                // the master package and the version, so the assistant is not ready.
                this.masterPackage = appInfo.metaData.getString("assistant.masterpkg");
                PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(assistancePkg, 0);
                this.assistantVersionCode = packageInfo.versionCode;
                Log.d("AssistantAppManager", String.format("AssistantAppManager/checkAssistantAppState:" +
                                "thread(%s) assistance's masterpkg(%s) assistant app versionCode(%s)",
                        Thread.currentThread().getName(), this.masterPackage, this.assistantVersionCode));
            } catch (Exception e) {
                Log.e("AssistantAppManager", "AssistantAppManager/checkAssistantAppState: not exist " + e.toString());
                this.masterPackage = null;
                this.assistantVersionCode = 0;
            }
            LogUtil2.d("AssistantAppManager", String.format("AssistantAppManager/checkAssistantAppState:" +
                            "thread(%s) this package(%s) sAssistanceMasterpkg(%s)",
                    Thread.currentThread().getName(), this.context.getPackageName(), this.masterPackage));

            // The assistant can only be ready when its declared master package is this app's own
            // package.
            if (TextUtils.equals(this.context.getPackageName(), this.masterPackage)) {

                // The assistant's signature is read once and reused until the package is removed
                // or a check finds a different master, which clears it.
                if(TextUtils.isEmpty(this.expectedSign)) {
                    this.expectedSign = GamePluginUtils.getSignatureString(this.context, assistancePkg);
                }
                String selfSignature = GamePluginUtils.getSelfSignature(this.context);
                boolean isSameSign = TextUtils.equals(selfSignature, this.expectedSign);
                LogUtil2.d("AssistantAppManager", String.format("AssistantAppManager/checkAssistantAppState:" +
                                "thread(%s) isSameSign(%s)",
                        Thread.currentThread().getName(), isSameSign));
                if (!isSameSign) {
                    // The toast is shown on every check whose signature does not match.
                    ToastUtil.showToast(this.context, this.context.getString(R.string.assistant_app_sign_wrong), Toast.LENGTH_SHORT);
                }

                // For example, versionCode 382 with a matching signature is still not ready.
                assistantReady = (this.assistantVersionCode >= this.minVersionCode) && isSameSign;
            } else {
                // Clearing the cached signature means a later matching master triggers a fresh
                // read.
                this.expectedSign = null;
                assistantReady = false;
            }
            Log.d("AssistantAppManager", String.format("AssistantAppManager/checkAssistantAppState:" +
                    "thread(%s) assistancePkg(%s)  result(%s)", Thread.currentThread().getName(), assistancePkg, assistantReady));
            this.assistantReady = assistantReady;
        } finally {
            this.writeLock.unlock();
        }
    }

    /**
     * The context argument is ignored; the name resolved in the constructor is returned.
     */
    public String getAssistantPackageName(Context context) {
        return this.assistantPackageName;
    }

    public static void launchAssistantApp(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, "com.galtenor.kxqp.ui.ProgressActivity"));
        // NEW_TASK is needed to start an activity from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            Log.d("AssistantAppManager", String.format("ResultHandler/launchAssistantApp:thread(%s)", Thread.currentThread().getName()));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AssistantAppManager", "ResultHandler/launchAssistantApp:" + e.toString());
        }
    }
}
