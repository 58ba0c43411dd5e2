/*
 * Keeps a process-wide cache of PackageInfo records keyed by package name. The cache is filled
 * either from the full installed-package list or lazily by single lookups through the system
 * PackageManager. preLoadPackage chooses the mode: with imported games it reads the whole list
 * through refreshPackageInfoList; otherwise it caches only this app and its assistant package and
 * sets unRealLoaded, after which most lookups answer from the cache alone. The getNative* methods
 * differ in when a cache miss triggers a live lookup, and the ForceCache variants also record
 * misses in emptyPackageInfoSet. The singleton holds the Context, while the static map, set and
 * flags are shared by all callers.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.log.AppLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PackageManagerHelper {
    private static final String TAG = "PackageManagerHelper";
    /** 32位进程 */
    public static final int PROCESS_TYPE_32 = 0;
    /** 64位进程 */
    public static final int PROCESS_TYPE_64 = 1;
    //存储Native包的PackageInfo
    private static final Map<String, PackageInfo> nativePackageInfoMap = new ConcurrentHashMap<>();
    //存储查询不到PackageInfo的包名，用于判断是否为无效包名
    private static final Set<String> emptyPackageInfoSet = Collections.synchronizedSet(new HashSet<String>());
    //已经通过refreshPackageInfoList加载过列表
    private static volatile boolean isLoaded = false;
    //未读取完整应用列表时为true，此时多数查询不会实时读取
    private static volatile boolean unRealLoaded = false;
    private Context mContext;
    //需要实时查询的包
    private static Set<String> sReadNativePackage = new HashSet<>();
    static {
        // While unRealLoaded is true, getNativePackageInfo still looks up the packages in this set
        // live on a cache miss.
        sReadNativePackage.add("com.tencent.mm");
        sReadNativePackage.add("com.tencent.mobileqq");
        sReadNativePackage.add("com.tencent.tim");
        sReadNativePackage.add("com.tencent.qqlite");
        sReadNativePackage.add("com.sina.weibo");
        sReadNativePackage.add("com.ss.android.ugc.aweme");
    }

    /**
     * Prefers the application Context so the singleton does not keep a shorter-lived context. It
     * falls back to the given context when getApplicationContext returns null.
     */
    private PackageManagerHelper(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            mContext = applicationContext;
        } else {
            mContext = context;
        }
    }

    private static volatile PackageManagerHelper sInstance;

    /**
     * Double-checked locking on the volatile sInstance. Once the instance exists, the Context
     * passed on later calls is ignored.
     */
    public static PackageManagerHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PackageManagerHelper.class) {
                if (sInstance == null) {
                    sInstance = new PackageManagerHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Delegates directly to preLoadPackage, so it blocks on the same instance lock.
     */
    public void preLoadPackageSyn(boolean hasImportGame) {
        preLoadPackage(hasImportGame);
    }

    public synchronized void preLoadPackage(boolean hasImportGame) {
        Log.d(TAG, "preLoadPackage,hasImportGame=" + hasImportGame);
        if (hasImportGame) {
            AppLogger.d(TAG, "readapp list ");
            try {
                // A failed full-list read is only logged and the cache keeps its old entries, yet
                // unRealLoaded is still set to false below.
                List<PackageInfo> total = mContext.getPackageManager().getInstalledPackages(8392);
                refreshPackageInfoList(total);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //只缓存本包和assistant包
            try {
                // Entries that are already cached are not queried again, so a repeated call with
                // false costs at most two lookups.
                if (nativePackageInfoMap.get(mContext.getPackageName()) == null) {
                    PackageInfo packageInfo = getPackageInfoImpl(mContext.getPackageName());
                    if (packageInfo != null) {
                        nativePackageInfoMap.put(packageInfo.packageName, packageInfo);
                    }
                }
                // getAssistantPackageName also fixes the process bitness on its first use.
                String assistantPackageName = getAssistantPackageName();
                if (nativePackageInfoMap.get(assistantPackageName) == null) {
                    PackageInfo packageInfo = getPackageInfoImpl(assistantPackageName);
                    if (packageInfo != null) {
                        nativePackageInfoMap.put(packageInfo.packageName, packageInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogger.d(TAG, "not readapp");
        }
        // Set after the load whether or not the reads succeeded. False enables live lookups on
        // cache misses; true restricts them.
        unRealLoaded = !hasImportGame;
    }

    /**
     * Returns the shared map itself, not a copy, so callers see later updates and any change they
     * make alters the cache.
     */
    public Map<String, PackageInfo> getCachedInstallPackageInfoMap() {
        return nativePackageInfoMap;
    }

    public void refreshPackageInfoList(List<PackageInfo> total) {
        if (total == null) {
            total = new ArrayList<>();
        }
        int size = total.size();
        // A null or empty list leaves the cache as it is and skips the callback, but the list is
        // still marked as loaded at the end.
        if (size > 0) {
            // The callback receives the raw list before the cache is rebuilt from it.
            if (mPackageInfoCallback != null) {
                mPackageInfoCallback.onPackageInfoLoaded(total);
            }
            // A full list supersedes the misses recorded so far.
            emptyPackageInfoSet.clear();
            Set<String> names = new HashSet<>();
            for (int i = 0; i < size; i++) {
                names.add(total.get(i).packageName);
                nativePackageInfoMap.put(total.get(i).packageName, total.get(i));
            }
            // Drops cached packages absent from the new list, including entries added earlier by
            // single lookups such as the assistant. For lists over 300 the check below adds the
            // assistant back.
            nativePackageInfoMap.keySet().retainAll(names);
        }
        //列表数量足够多时才补查assistant包
        if (size > 300) {
            // Example: with 250 packages the assistant is not checked again and stays absent if
            // retainAll dropped it. With 301 packages it is fetched directly when missing.
            String assistantPackageName = getAssistantPackageName();
            if (nativePackageInfoMap.get(assistantPackageName) == null) {
                final PackageInfo retryInfo = getPackageInfoImpl(assistantPackageName);
                Log.e(TAG, "refreshPackageInfoList assistant : " + assistantPackageName + " retry info : " + retryInfo);
                if (retryInfo != null) {
                    nativePackageInfoMap.put(retryInfo.packageName, retryInfo);
                }
            } else {
                Log.e(TAG, "preLoadPackage hasImportGame found assistant " + assistantPackageName);
            }
        }
        // Set even for an empty list. Outside unReal mode this stops
        // getNativePackageInfoForceCache from doing live lookups.
        isLoaded = true;
    }

    /**
     * A single live lookup: any exception, including a package that is not installed, yields null.
     */
    public PackageInfo getPackageInfoImpl(String name) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(name, 8392);
        } catch (Exception e) {
        }
        return packageInfo;
    }

    /**
     * uid is not used. A miss triggers a live lookup only outside unReal mode, and a result that
     * is found is cached under the requested name.
     */
    public ApplicationInfo getNativeApplicationInfo(String name, int uid) {
        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = nativePackageInfoMap.get(name);
        if (packageInfo != null) {
            applicationInfo = packageInfo.applicationInfo;
        } else if (!unRealLoaded) {
            packageInfo = getPackageInfoImpl(name);
            if (packageInfo != null) {
                applicationInfo = packageInfo.applicationInfo;
                nativePackageInfoMap.put(name, packageInfo);
            }
        }
        return applicationInfo;
    }

    /**
     * Always queries the system, bypassing the cache, and overwrites the cached entry on success.
     * A failed lookup keeps the old entry instead of removing it.
     */
    public ApplicationInfo refreshNativePackageInfo(String name, int uid) {
        ApplicationInfo applicationInfo = null;
        if (TextUtils.isEmpty(name)) {
            return applicationInfo;
        }
        try {
            PackageInfo packageInfo = getPackageInfoImpl(name);
            Log.d(TAG, "PackageManagerHelper/refreshNativePackageInfo,pkg = "+name+",packageInfo=" + packageInfo);
            if (packageInfo != null) {
                applicationInfo = packageInfo.applicationInfo;
                nativePackageInfoMap.put(name, packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }

    //unReal阶段只实时查询sReadNativePackage中的包
    public PackageInfo getNativePackageInfo(String name, int uid) {
        // Example: in unReal mode an uncached name from sReadNativePackage is looked up live,
        // while any other uncached name returns null without a query.
        PackageInfo packageInfo = nativePackageInfoMap.get(name);
        if (packageInfo != null) {
            return packageInfo;
        } else if (!unRealLoaded || sReadNativePackage.contains(name)) {
            PackageInfo r = getPackageInfoImpl(name);
            if (r != null) {
                packageInfo = r;
                nativePackageInfoMap.put(packageInfo.packageName, packageInfo);
            }
        }
        return packageInfo;
    }

    /**
     * Works like getNativePackageInfo without the sReadNativePackage exception, so in unReal mode
     * a miss returns null.
     */
    public PackageInfo getNativeInfoPackageInfoDuringInit(String name, int uid) {
        PackageInfo packageInfo = nativePackageInfoMap.get(name);
        if (packageInfo != null) {
            return packageInfo;
        } else if (!unRealLoaded) {
            PackageInfo r = getPackageInfoImpl(name);
            if (r != null) {
                packageInfo = r;
                nativePackageInfoMap.put(packageInfo.packageName, packageInfo);
            }
        }
        return packageInfo;
    }

    //查询不到的包名记入emptyPackageInfoSet，避免重复查询
    public PackageInfo getNativePackageInfoForceCache(String name, int uid) {
        PackageInfo packageInfo = nativePackageInfoMap.get(name);
        if (packageInfo != null) {
            return packageInfo;
        } else if (!unRealLoaded) {
            // After refreshPackageInfoList has run, the cache is treated as complete and a miss
            // returns null without a query. In unReal mode this branch is skipped and a miss also
            // returns null.
            if (isLoaded) {
                return null;
            }
            if (emptyPackageInfoSet.contains(name)) {
                return null;
            }
            PackageInfo r = getPackageInfoImpl(name);
            if (r != null) {
                packageInfo = r;
                nativePackageInfoMap.put(packageInfo.packageName, packageInfo);
            } else {
                emptyPackageInfoSet.add(name);
            }
        }
        return packageInfo;
    }

    /**
     * Counts cached packages whose ApplicationInfo lacks FLAG_SYSTEM, so the result reflects the
     * cache, not the device. If an entry throws inside the loop, the count reached so far is
     * returned.
     */
    public int getUserAppCount() {
        int count = 0;
        Map<String, PackageInfo> map=nativePackageInfoMap;
        if (map == null||map.size()==0) {
            return count;
        }
        try {
            for (Map.Entry<String, PackageInfo> entry : nativePackageInfoMap.entrySet()) {
                ApplicationInfo applicationInfo = entry.getValue().applicationInfo;
                boolean system = (ApplicationInfo.FLAG_SYSTEM & applicationInfo.flags) != 0;
                if (!system) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Follows getNativePackageInfoForceCache's rules, including the recording of misses.
     */
    public ApplicationInfo getNativeApplicationInfoForceCache(String name, int uid) {
        PackageInfo packageInfo = getNativePackageInfoForceCache(name, uid);
        if (packageInfo != null) {
            return packageInfo.applicationInfo;
        }
        return null;
    }

    //直接读取系统中的app信息并更新缓存
    public PackageInfo forceReadNativeAppInfo(String pkg) {
        Log.d(TAG, "forceReadNativeAppInfo: pkg="+ pkg);
        PackageInfo packageInfo = getPackageInfoImpl(pkg);
        if (packageInfo != null) {
            nativePackageInfoMap.put(packageInfo.packageName, packageInfo);
        }
        return packageInfo;
    }

    /**
     * Only the cached entry is removed; a name already in emptyPackageInfoSet stays there.
     */
    public void removeNativePackageInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            nativePackageInfoMap.remove(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PackageInfoCallback mPackageInfoCallback;
    /**
     * -1 means not yet computed. is64Bit fills it lazily and it is never reset.
     */
    private int mProcessType = -1;

    public void setPackageInfoCallback(PackageInfoCallback callback) {
        mPackageInfoCallback = callback;
    }

    public interface PackageInfoCallback {
        void onPackageInfoLoaded(List<PackageInfo> list);
    }

    /**
     * 获取当前进程类型
     */
    private int getProcessTypeInternal() {
        // On API 23 and higher Process.is64Bit answers directly. On API 21–22 the path the class
        // loader reports for the art library is checked for lib64; a null path stays 32-bit, and a
        // reflection failure falls back to is64bitCPU. Below API 21 the result is always 32-bit.
        int type = PROCESS_TYPE_32;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            type = Process.is64Bit() ? PROCESS_TYPE_64 : PROCESS_TYPE_32;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ClassLoader cLoader = mContext.getClassLoader();
            try {
                Method m = ClassLoader.class.getDeclaredMethod("findLibrary",String.class);
                Object n = m.invoke(cLoader, "art");
                if (n != null) {
                    String s = (String) n;
                    type = s.contains("lib64") ? PROCESS_TYPE_64 : PROCESS_TYPE_32;
                }
            } catch (Exception e) {
                type = is64bitCPU() ? PROCESS_TYPE_64 : PROCESS_TYPE_32;
            }
        }
        return type;
    }

    /**
     * Only a primary ABI containing arm64 counts as 64-bit; any other ABI name gives false.
     */
    private boolean is64bitCPU() {
        boolean bRet;
        String abi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] supportedAbis = Build.SUPPORTED_ABIS;
            abi = supportedAbis.length > 0?supportedAbis[0]:null;
        } else {
            abi = Build.CPU_ABI;
        }
        if (abi != null && abi.contains("arm64")) {
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }

    /**
     * 判断当前进程是不是64位的
     */
    private boolean is64Bit() {
        if (mProcessType == -1) {
            mProcessType = getProcessTypeInternal();
        }
        return mProcessType == PROCESS_TYPE_64;
    }

    /**
     * 获取对应位数的辅助APP包名
     */
    public String getAssistantPackageName() {
        // The assistant has the opposite bitness: a 64-bit process with package p gets p.b32, and
        // a 32-bit one gets p.b64.
        String packageName = mContext.getPackageName();
        if(is64Bit()) {
            return packageName + ".b32";
        } else {
            return packageName + ".b64";
        }
    }
    /**
     * A cache hit answers true without a query. A miss always falls back to a live lookup
     * regardless of unRealLoaded, and that result is not cached.
     */
    public boolean isAppInstalled(String packageName) {
        boolean appInstalled = false;
        Object info = nativePackageInfoMap.get(packageName);
        if (info != null) {
            appInstalled = true;
            return appInstalled;
        }
        appInstalled = getPackageInfoImpl(packageName) != null ? true : false;
        return appInstalled;
    }
}
