/*
 * Keeps a saved order of app package names and applies it to lists of installed apps. orderApps
 * gets the cached order, loading app_order.json from the app's files directory on first use. It
 * arranges the given apps by that order and then by seat. It rewrites the file when the stored
 * order is empty or its size differs from the result. The packageNameList field is the shared
 * in-memory copy: each write path replaces it and then writes the whole list as JSON. A read-write
 * lock guards that field and the file, and write paths nest because the write lock is reentrant.
 */
package com.galtenor.kxqp.gs.content;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.IoUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AppOrderRepository {
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * object visible to threads that skip the synchronized block.
     */
    private static volatile AppOrderRepository instance;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();
    /**
     * Application context when one is available; only used here to find the files directory.
     */
    private Context context;
    private AppRepository repository;
    /**
     * Cached package order, null until first loaded. The same list object is returned by
     * readAppOrderInFile and changed in place by addApp and removeApp.
     */
    private List<String> packageNameList;
    private List<String> pendingNames = new ArrayList<>();
    private Gson gson;

    /**
     * Lazily creates one Gson; both callers reach it while holding the write lock.
     */
    private Gson getGson() {
        if(gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static AppOrderRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (AppOrderRepository.class) {
                if (instance == null) {
                    // The singleton keeps the application context rather than the component that
                    // first asked for it, falling back to the passed context when none is
                    // returned.
                    Context appContext = context.getApplicationContext();
                    if (appContext == null) {
                        appContext = context;
                    }
                    instance = new AppOrderRepository(appContext);
                }
            }
        }

        return instance;
    }

    private AppOrderRepository(Context context) {
        this.context = context;
        repository = AppRepository.getInstance(context);
    }

    /**
     * Returns the apps in saved order, or the input list itself when no order is stored. Example:
     * stored order [a, b] and apps c, b, a give a, b, c before the seat sort; 2 stored names
     * against 3 results, so the file is rewritten from the result.
     */
    public List<GaltenorAppInfo> orderApps(List<GaltenorAppInfo> allApps) {
        LogUtil2.d("AppOrderRepository", String.format("AppOrderRepository/orderApps:thread(%s) apps(%s)", Thread.currentThread().getName(), allApps.size()));
        // Called before taking the read lock, because a load needs the write lock and a thread
        // holding the read lock cannot acquire it.
        List<String> packageOrder = readAppOrderInFile();

        List<GaltenorAppInfo> apps = null;
        readLock.lock();
        try {
            apps = sortAppsByOrder(allApps, packageOrder);
        } finally {
            readLock.unlock();
        }
        if (ListUtil.isEmpty(packageOrder) || packageOrder.size() != apps.size()) {//配置文件中没有数据或者数量不对，就重新保存顺序
            // The read lock is already released here, since saving takes the write lock and a held
            // read lock cannot be upgraded.
            saveAppListOrderInFile(apps);
        }

        return apps;
    }

    /**
     * Three passes: names from packageOrder that match an app (first occurrence only), then any
     * app not yet placed, in input order, then a sort by seat. Collections.sort is stable, so apps
     * with equal seat keep that order. Example: order [b, x, a] and apps a, b, c all with seat 0
     * give b, a, c; x is dropped because no app has that name.
     */
    private List<GaltenorAppInfo> sortAppsByOrder(List<GaltenorAppInfo> allApps, List<String> packageOrder) {
        LogUtil2.i("AppOrderRepository", "AppOrderRepository/getOrderApps() called with: thread = 【" + Thread.currentThread() + "】, packageNameOrders = 【" + packageOrder + "】");
        ArrayList<GaltenorAppInfo> packets = new ArrayList<>();
        if (!ListUtil.isEmpty(packageOrder)) {
            Map<String, GaltenorAppInfo> apkMap = new HashMap<>();
            for (GaltenorAppInfo packet : allApps) {
                // Apps sharing a package name overwrite each other here, so only the last one is
                // placed by name.
                apkMap.put(packet.getAppPackageName(), packet);
            }
            HashSet<String> distinct = new HashSet<>();
            for (String pkn : packageOrder) {
                //去重
                if (distinct.contains(pkn)) {
                    continue;
                }
                GaltenorAppInfo kxqpPack = apkMap.get(pkn);
                if (kxqpPack != null) {
                    packets.add(kxqpPack);
                    // A name counts as seen only once it matched an app.
                    distinct.add(pkn);
                }
            }
            //是否存在没有排序的app
            for (GaltenorAppInfo pack : allApps) {
                // contains compares with GaltenorAppInfo.equals; appended apps keep their relative
                // position from allApps.
                if (!packets.contains(pack)) {
                    packets.add(pack);
                }
            }

            //按图标位置排序
            Collections.sort(packets, new Comparator<GaltenorAppInfo>() {
                @Override
                public int compare(GaltenorAppInfo o1, GaltenorAppInfo o2) {
                    return compareSeat(o1, o2);
                }

                public int compareSeat(GaltenorAppInfo o1, GaltenorAppInfo o2) {
                    // Ascending seat: negative when o1 has the lower seat.
                    return o1.seat - o2.seat;
                }
            });
            return packets;
        } else {
            // The caller's list object comes back unchanged; seats are not applied in this branch.
            return allApps;
        }
    }

    /**
     * Replaces the cache with the given list object before writing, so the in-memory order holds
     * even if the write below fails. FileOutputStream truncates, so any earlier content is
     * overwritten.
     */
    public void saveAppOrderInFile(List<String> apps) {
        writeLock.lock();
        try {
            packageNameList = apps;
            String appOrderString = getGson().toJson(apps, List.class).toString();
            LogUtil2.d("AppOrderRepository", String.format("AppOrderRepository/saveAppOrderInFile:thread(%s) appOrderString(%s)", Thread.currentThread().getName(), appOrderString));

            File file = new File(context.getFilesDir(), "app_order.json");
            OutputStreamWriter osw = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(appOrderString);
                bw.flush();
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("AppOrderRepository", "AppOrderRepository/saveAppOrderInFile:" + e.toString());
            } finally {
                // Runs on both paths, so the stream is closed when writing throws before
                // bw.close().
                IoUtil.close(osw);
            }
        } finally {
            writeLock.unlock();
        }

    }

    /**
     * Returns the cached order, loading it once. The read lock covers the fast path; on a miss it
     * is released, the write lock is taken, and the null check repeats in case another thread
     * loaded the list meanwhile. A missing file or content Gson cannot parse leaves an empty list
     * cached, so the file is not read again until a save replaces the cache.
     */
    public List<String> readAppOrderInFile() {
        readLock.lock();
        try {
            if (packageNameList != null) {
                return packageNameList;
            }
        } finally {
            readLock.unlock();
        }
        if (packageNameList == null) {
            writeLock.lock();
            try {
                if (packageNameList == null) {
                    StringBuilder sb = new StringBuilder();
                    List<String> list = new ArrayList<>();

                    File file = new File(context.getFilesDir(), "app_order.json");
                    if (file.exists()) {
                        InputStreamReader isr = null;
                        try {
                            isr = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"));
                            BufferedReader br = new BufferedReader(isr);
                            String str;
                            while ((str = br.readLine()) != null) {
                                // Lines are joined without separators, which JSON does not need.
                                sb.append(str);
                            }
                            // With List.class Gson returns a list of the JSON values, so strings
                            // written by saveAppOrderInFile come back as strings; empty content
                            // yields null, handled below.
                            list = getGson().fromJson(sb.toString(), List.class);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (isr != null) {
                                try {
                                    isr.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    packageNameList = list;
                }
            } finally {
                writeLock.unlock();
            }
        }
        LogUtil2.d("AppOrderRepository", String.format("AppOrderRepository/readAppOrderInFile:thread(%s) mPackageNameList(%s)", Thread.currentThread().getName(), packageNameList != null ? packageNameList.size() : -1));
        return packageNameList;
    }

    /**
     * Appends pkn at the end of the order and saves, only when it is not already listed.
     */
    public void addApp(String pkn) {
        List<String> apps = readAppOrderInFile();
        if (!apps.contains(pkn)) {
            writeLock.lock();
            try {
                apps.add(pkn);
                packageNameList = apps;
                // Takes the write lock a second time; this works because the lock is reentrant for
                // the thread already holding it.
                saveAppOrderInFile(apps);
            } finally {
                writeLock.unlock();
            }
        }
    }

    /**
     * Removes only the first occurrence of pkn and rewrites the file even when the name was
     * absent.
     */
    public void removeApp(String pkn) {
        LogUtil2.d("AppOrderRepository", String.format("AppOrderRepository/removeApp:thread(%s)", Thread.currentThread().getName()));
        List<String> apps = readAppOrderInFile();
        writeLock.lock();
        try {
            apps.remove(pkn);
            packageNameList = apps;
            saveAppOrderInFile(apps);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Rebuilds the order from the apps' package names, keeping each name's first occurrence, and
     * saves it.
     */
    public void saveAppListOrderInFile(List<GaltenorAppInfo> allApps) {
        LogUtil2.d("AppOrderRepository", String.format("AppOrderRepository/saveAppListOrderInFile:thread(%s)", Thread.currentThread().getName()));
        writeLock.lock();
        try {
            // Cleared first; saveAppOrderInFile then sets the cache to the rebuilt list.
            packageNameList = null;
            List<String> appOrders = new ArrayList<>();
            HashSet<String> distinct = new HashSet<>();
            LogUtil2.d("AppOrderRepository", String.format("AppOrderRepository/saveAppListOrderInFile:thread(%s) allApps(%s)", Thread.currentThread().getName(), allApps.size()));
            for (GaltenorAppInfo appInfo : allApps) {
                if (!distinct.contains(appInfo.appPackageName)) {
                    distinct.add(appInfo.appPackageName);
                    appOrders.add(appInfo.getAppPackageName());
                }
            }
            saveAppOrderInFile(appOrders);
        } finally {
            writeLock.unlock();
        }

    }
}
