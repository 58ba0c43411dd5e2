/*
 * Holds process-wide SDK state in one singleton: the application, app key and channel, the current
 * user, the chosen engine classes, and lazily built helpers for HTTP, package info and JSON-file
 * preferences. init must run before getInstance, getApplication or the static user accessors,
 * because they read the static instance without a null check. The constructor installs
 * ExceptionMapper and fixes the .lysdk base directory under which getAppConfig and getConfig build
 * file paths. The getters for the user, HTTP client, package info and configs are synchronized on
 * the instance, so each lazy field is created at most once.
 */
package com.mibelor.lysdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;

import com.android.app.network.request.HttpClient;
import com.mibelor.lysdk.app.base.SingleLiveEvent;
import com.mibelor.lysdk.engine.Engine;
import com.mibelor.lysdk.network.LocalPreferences;
import com.mibelor.lysdk.network.ReportUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;

import java.io.ByteArrayInputStream;
import java.io.File;

public class LYSdk {
    private Application application;
    /**
     * Set only by init and null until then.
     */
    private static LYSdk instance;
    private String appId;
    private LYUser user;
    private String channel;
    /**
     * Placed in the parent of getFilesDir, beside the files directory and not inside it.
     */
    private File baseDir;
    private File indulgenceDir;
    private PackageInfo packageInfo;
    private LocalPreferences appConfig;
    private HttpClient httpClient;
    private Class<? extends Engine<?>> loginEngine;
    private Class<? extends Engine<?>> defaultEngine;
    /**
     * Single-shot live data for user changes, written only through postUser.
     */
    private SingleLiveEvent<LYUser> userLiveData = new SingleLiveEvent<>();

    public LYSdk(Application application, String appKey, String channel, Runnable successAction) {
        this.application = application;
        ExceptionMapper.install();
        this.appId = appKey;
        this.channel = channel;
        baseDir = new File(application.getFilesDir().getParentFile(), ".lysdk");
        indulgenceDir = new File(baseDir, "indulgence");
        // successAction runs on AsyncTask's shared pool, so the constructor returns before it
        // finishes. A null action makes the task do nothing.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (successAction != null) {
                    successAction.run();
                }
            }
        });
    }

    public static void init(Application application, String appKey, String channel, Runnable success) {
        // Later calls are ignored, even with different arguments.
        if (instance == null) {
            instance = new LYSdk(application, appKey, channel, success);
        }
    }

    public static String getAppFlavor() {
        return ServerUrls.payHost;
    }

    public void postUser(LYUser user) {
        // With no active observer the user is dropped, not queued, so a later observer never sees
        // it. The user field is not touched here; only setUser changes it.
        if (!userLiveData.hasActiveObservers()) {
            return;
        }
        this.userLiveData.postValue(user);
    }

    public static Application getApplication() {
        return instance.application;
    }

    public static LYSdk getInstance() {
        return instance;
    }

    public static LYUser getCurrentUser() {
        return LYSdk.getInstance().getUser();
    }

    public static SingleLiveEvent<LYUser> getCurrentUserLiveData() {
        return LYSdk.getInstance().getUserLiveData();
    }

    public synchronized LYUser getUser() {
        return user;
    }

    public synchronized void setUser(LYUser user) {
        this.user = user;
    }

    public void setLoginEngine(Class<? extends Engine<?>> loginEngine) {
        this.loginEngine = loginEngine;
    }

    public void setDefaultEngine(Class<? extends Engine<?>> defaultEngine) {
        this.defaultEngine = defaultEngine;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppKey() {
        return appId;
    }

    /**
     * Built on first request with default builder settings and reused afterwards.
     */
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new HttpClient.Builder()
                    .build();
        }
        return httpClient;
    }

    private SingleLiveEvent<LYUser> getUserLiveData() {
        return userLiveData;
    }

    public String getSignatureHash() {
        PackageInfo packageInfo = getPackageInfo();
        String hash = computeSignatureHash(packageInfo);
        // Falls back to the literal "default" when no signature string could be read.
        if (hash == null) {
            hash = "default";
        }
        return hash;
    }

    private String computeSignatureHash(PackageInfo packageInfo) {
        String sig = null;
        try {
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null) {
                return null;
            }
            // Only the first signature is used. An empty array or a null packageInfo throws here,
            // the catch logs it, and sig stays null.
            sig = signatures[0].toCharsString();
            // Cut to its first 128 characters before hashing, so signatures sharing that prefix
            // give the same hash.
            if (sig != null && sig.length() > 128) {
                sig = sig.substring(0, 128);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sig == null) {
            return null;
        }
        // The bytes of the cut string, in the platform default charset, go to
        // ReportUtil.computeMd5 as a stream.
        return ReportUtil.computeMd5(new ByteArrayInputStream(sig.getBytes()));
    }

    public long getVersionCode() {
        // From API 28 the long version code is used, which also includes the major version.
        if (Build.VERSION.SDK_INT >= 28) {
            return getPackageInfo().getLongVersionCode();
        }
        return getPackageInfo().versionCode;
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public synchronized PackageInfo getPackageInfo() {
        if (packageInfo == null) {
            try {
                // On API 28 and up, signing certificates are requested as well, while
                // GET_SIGNATURES keeps the signatures field filled for computeSignatureHash.
                int flag = PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA;
                if (Build.VERSION.SDK_INT >= 28) {
                    flag |= PackageManager.GET_SIGNING_CERTIFICATES;
                }
                packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), flag);
            } catch (PackageManager.NameNotFoundException e) {
                // packageInfo stays null here, so the next call tries the lookup again.
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * Cached, so every caller, including each LYUser, shares one app.json preferences object.
     */
    public synchronized LocalPreferences getAppConfig() {
        if (appConfig == null) {
            File app = new File(baseDir, "app.json");
            appConfig = new LocalPreferences(app);
        }
        return appConfig;
    }

    /**
     * Unlike getAppConfig, this builds a new instance on each call. Example: name "u1" and key "k"
     * give .lysdk/indulgence/u1/k.json.
     */
    public synchronized LocalPreferences getConfig(String name, String key) {
        LocalPreferences sp;
        File dir = new File(indulgenceDir, name);
        File app = new File(dir, key + ".json");
        sp = new LocalPreferences(app);
        return sp;
    }

    /**
     * A fixed SDK version number, separate from the app's own version code.
     */
    public static long getSdkCode() {
        return 2L;
    }
}
