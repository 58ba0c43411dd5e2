/*
 * Keeps a rollback record for each game package in the extractInfo preferences. The record has two
 * parts: a Gson-serialized GaltenorAppInfo of the version to return to, and an entry in one JSON
 * map from package to RollBackInfo, which holds a status (0 none, 1 running, 2 pending) and saved
 * download state. startRollBack cancels downloads, marks packages pending, and then does one of
 * three things: cancels the installed update, resets the repository's download state, or drops the
 * record. cancelUpdate works in the background, either re-importing the package through a service
 * or writing the cached info back, and the clear paths set the status to 0.
 */
package com.galtenor.kxqp.gs.helper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.repository.InfoRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回滚管理类
 */
public class RollBackManager extends RollBackStore {


    private Application app;
    private AppRepository appRepository;
    private InfoRepository infoRepository;
    /**
     * Store for both the cached app info of each package and the rollback status map.
     */
    private SharedPrefsHelper prefs;
    /**
     * Initialized with the field, before the constructor body runs; startRollBack uses it to
     * cancel the package's downloads.
     */
    DownManager downloadManager = DownManager.getInstance(AppContext.getApplication());
    private Gson gson;


    public static class InstanceHolder {
        public static final RollBackManager INSTANCE = new RollBackManager();
    }

    public static RollBackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RollBackManager() {
        app = AppContext.getApplication();
        appRepository = AppRepository.getInstance(app);
        infoRepository = InfoRepository.getInstance(app);
        prefs = SharedPrefsHelper.open(app, "extractInfo");
        gson = new Gson();
    }

    /**
     * 回退
     *
     * @param packageName 当前游戏应用的包名
     */
    public void startRollBack(String packageName) {
        downloadManager.cancelPackageDownloads(packageName);
        rollBackApps(packageName);
    }

    /**
     * 回滚并重置缓存数据和状态
     */
    @Override
    protected void rollBackApps(String... packageName) {
        // A null array is ignored; packages without a cached version are skipped before anything
        // is marked.
        if (packageName == null) {
            return;
        }

        for (String pkg : packageName) {
            GaltenorAppInfo info = getAppInfo(pkg);
            if (info == null) {
                continue;
            }
            markRollBackPending(packageName);
            // Three cases. If the installed version is newer than the cached one, its update is
            // cancelled. If the game library lists the package, its download state is reset.
            // Anything else just has its record dropped.
            if (hasNewerVersion(pkg)) {
                cancelUpdate(pkg);
            } else if (isDownloadable(pkg)) {
                //重置下载状态
                GaltenorAppInfo current = appRepository.getAppByPackage(pkg);
                // With no repository record there is nothing to reset, so the rollback record is
                // dropped instead.
                if (current == null) {
                    removeRollBack(pkg);
                    continue;
                }
                // The download state is saved before it is overwritten, so the map keeps the
                // status and progress from before the reset.
                saveAppInfo(pkg, current);
                current.downloadStatus = 19;
                current.downloadProress = 0;
                appRepository.updateApp(current);
                Intent intent = new Intent("SPACEUPDATEFRAGMENT_ACTION_REFRESH_UPDATE_APP_LIST");
                app.sendBroadcast(intent);
            } else {
                //清理回滚表的数据
                removeRollBack(pkg);
            }
        }
    }

    /**
     * 取出回滚版本信息
     *
     * @param packageName 游戏的包名
     */
    @Override
    GaltenorAppInfo getAppInfo(String packageName) {
        // Gson form of the version to return to, stored per package; an empty or missing value
        // gives null.
        String appInfoStr = prefs.getString("PREFIX_UPDATE_PACKAGE" + packageName, "");
        if (!StringUtils.isEmpty(appInfoStr)) {
            Type type = new TypeToken<GaltenorAppInfo>() {
            }.getType();
            return gson.fromJson(appInfoStr, type);
        }
        return null;
    }

    /**
     * 取消更新
     */
    public void cancelUpdate(String packageName) {
        // The restore work is queued on the computation pool, while the install notification is
        // cancelled right away.
        cancelUpdateInBackground(packageName);
        NotificationHelper.getInstance().cancelInstallNotificationByPackage(app, packageName);
    }

    /**
     * 移除回滚
     */
    public void removeRollBack(String packageName) {
        // Writes the cached version back into the repository and sets the package's status to 0; a
        // cached version must exist.
        GaltenorAppInfo info = getAppInfo(packageName);
        appRepository.updateApp(info);
        clearRollBack(new String[]{info.appPackageName});
    }

    /**
     * 是否可下载
     */
    private boolean isDownloadable(String packageName) {
        // Downloadable here means the game library lists the package.
        return GameLibManager.getInstance().contains(packageName);
    }

    private void cancelUpdateInBackground(String packageName) {
        ThreadPool.computation(new Runnable() {
            @Override
            public void run() {
                // Reads the cache on the worker thread; a path without the GOOGLE_MARKET marker is
                // re-imported through createCancelUpdateTask.
                GaltenorAppInfo local = getAppInfo(packageName);
                String path = local.path;
                if (!path.contains("GOOGLE_MARKET")) {
                    createCancelUpdateTask(packageName).run();
                } else {
                    //google play
                    int status = GameLibManager.getInstance().checkPackage(0, path, 65538);
                    // Either way the status ends at 0; the cached version is also written back to
                    // the repository only when checkPackage returns 0.
                    if (status == 0) {
                        appRepository.updateApp(local);
                        clearRollBack(new String[]{local.appPackageName});
                    } else {
                        clearRollBack(new String[]{local.appPackageName});
                    }
                }
            }
        });
    }

    /**
     * Builds a task without running it. The task sets the package's import status, registers the
     * package with VersionManager, and asks SmtServService to add it without launching it.
     */
    private Runnable createCancelUpdateTask(String packageName) {
        return new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append(packageName);
                AppRepository.getInstance(app).updateImportWhiteGameStatus(packageName, 8);
                VersionManager.getInstance().addLocalPkg(packageName,
                        0, 9);
                LogUtil2.d("BeHappy", "CancelUpdateManager action add app" + builder);
                Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
                intent.setComponent(new ComponentName(app.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                ImportParams params = new ImportParams();
                params.setPkgs(builder.toString());
                params.setStartApp(false);
                params.setPosition(14);
                intent.putExtra("importParams", params);
                app.startService(intent);
            }
        };
    }

    /**
     * 是否有新版本
     */
    public boolean hasNewerVersion(String packageName) {
        // True only when both records exist and the installed version code is strictly greater,
        // for example 120 over a cached 110; equal codes give false.
        GaltenorAppInfo current = AppRepository.getInstance(app).getAppByPackage(packageName);
        GaltenorAppInfo cached = getAppInfo(packageName);
        return current != null && cached != null && current.getVersionCode() > cached.getVersionCode();
    }

    /**
     * 取回滚状态
     *
     * @param packageName 游戏包名
     * @return 回滚状态
     */
    public int getRollBackStatus(String packageName) {
        RollBackInfo rollBackInfo = getRollBackMap().get(packageName);
        // A package with no map entry reads as 0, the same as a cleared one.
        return rollBackInfo != null ? rollBackInfo.rollBackStatus : 0;
    }

    /**
     * 回滚等待中（状态2）
     */
    public boolean isRollBackPending(String packageName) {
        return getRollBackStatus(packageName) == 2;
    }

    /**
     * 回滚运行中（状态1）
     */
    public boolean isRollBackRunning(String packageName) {
        return getRollBackStatus(packageName) == 1;
    }

    /**
     * 解析存储的需要更新的软件信息
     */
    public GaltenorAppInfo parseNewVersion(String packageName) {
        GaltenorAppInfo cached = getAppInfo(packageName);
        // The stored newVersionInfo JSON is parsed against the initial app list; no cache, an
        // empty string or malformed JSON gives null.
        String json = cached != null ? cached.newVersionInfo : "";
        ArrayList<GaltenorAppInfo> dataList = InitialData.getInstance(app).getAppInfos();
        GaltenorAppInfo info = null;
        try {
            if (!StringUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                info = RankingItem.pareseInfo(app, jsonObject, dataList, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 安装后处理回滚逻辑
     */
    public boolean handleRollBackAfterInstall(String packageName, int installResult) {
        Log.d("BeHappy", "handleRollBackAfterInstallVm installResult = " + installResult);
        // Both branches act alike: whatever the install result, a pending rollback has its update
        // cancelled and true is returned; otherwise false is returned.
        if (installResult > 0) {
            if (isRollBackPending(packageName)) {
                cancelUpdate(packageName);
                return true;
            }
        } else {
            if (isRollBackPending(packageName)) {
                cancelUpdate(packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * 导入后处理回滚逻辑
     */
    public void handleRollBackByImport(String packageName, int installResult) {
        Log.d("BeHappy", "handleRollBackByImport installResult = " + installResult);
        // The status is cleared whatever the result; a toast reports failure only for results of 0
        // or less.
        NotificationHelper.getInstance().cancelInstallNotificationByPackage(app, packageName);
        //清理数据
        this.clearRollBack(packageName);

        if (installResult <= 0) {
            ToastUtil.showToast(app, app.getString(R.string.state_faile));
        }
    }

    /**
     * 对等待中的回滚取消更新
     */
    public void restorePending(Context context) {
        // Re-issues cancelUpdate for every pending entry, using the package name stored in the
        // entry.
        HashMap<String, RollBackInfo> rollBackMap = getRollBackMap();
        if (rollBackMap != null && rollBackMap.size() != 0) {
            for (Map.Entry<String, RollBackInfo> entry : rollBackMap.entrySet()) {
                RollBackInfo info = entry.getValue();
                String packageName = info.packageName;
                if (info.rollBackStatus == 2) {
                    cancelUpdate(packageName);
                }
            }
        }
    }

    //region 缓存回滚版本数据
    /**
     * 设置回滚状态为等待
     *
     * @param packageNames 缓存版本的包名
     */
    public synchronized void markRollBackPending(String... packageNames) {
        // Synchronized with saveAppInfo and clearRollBack, so their read-modify-write cycles on
        // the stored map do not interleave; an empty array returns without writing.
        if (packageNames.length == 0) {
            return;
        }
        HashMap<String, RollBackInfo> map = getRollBackMap();
        for (String packageName : packageNames) {
            RollBackInfo info = map.get(packageName);
            if (info == null) {
                info = new RollBackInfo();
                info.packageName = packageName;
            }
            info.rollBackStatus = 2;
            map.put(packageName, info);
        }
        saveRollBackMap(map);
    }

    /**
     * 同步SP中的数据
     *
     * @param localBean   本地跟进软件状态更新的升级信息
     */
    @Override
    synchronized void saveAppInfo(String packageName, GaltenorAppInfo localBean) {
        // Only download status and progress are copied; the rollback status already in the entry
        // is kept.
        HashMap<String, RollBackInfo> map = getRollBackMap();
        RollBackInfo info = map.get(packageName);
        if (info == null) {
            info = new RollBackInfo();
        }
        info.packageName = packageName;
        info.downloadStatus = localBean.downloadStatus;
        info.downloadProgress = localBean.downloadProress;
        saveRollBackMap(map);
    }

    /**
     * 获取所有回滚版本与状态信息
     */
    @Override
    HashMap<String, RollBackInfo> getRollBackMap() {
        // Each call parses a fresh map, so changes made to it persist only through
        // saveRollBackMap; a missing value or a null parse gives an empty map.
        HashMap<String, RollBackInfo> rollBackInfoMap = new HashMap<>();
        String json = prefs.getString("sp_key_roll_back_map", "");
        if (!StringUtils.isEmpty(json)) {
            Type type = new TypeToken<HashMap<String, RollBackInfo>>() {
            }.getType();
            HashMap<String, RollBackInfo> map = gson.fromJson(json, type);
            if (null != map) {
                rollBackInfoMap = map;
            }
        }
        return rollBackInfoMap;
    }

    @Override
    void saveRollBackMap(HashMap<String, RollBackInfo> rollBackInfoMap) {
        // Replaces the whole stored map with this one.
        String json = gson.toJson(rollBackInfoMap);
        prefs.putString3("sp_key_roll_back_map", json);
    }

    /**
     * Entry of the map that is serialized with Gson under sp_key_roll_back_map.
     */
    class RollBackInfo {
        /**
         * 包名
         */
        public String packageName;
        /**
         * 回滚状态
         */
        public int rollBackStatus = 0; //0未回滚
        /**
         * 软件状态更新信息
         */
        public int downloadStatus;
        /**
         * 软件进度更新
         */
        public int downloadProgress;
    }

    /**
     * Entries are set to status 0 rather than removed, and missing ones are created, so this
     * method never shrinks the map.
     */
    public synchronized void clearRollBack(String... packageName) {
        if (packageName.length == 0) {
            return;
        }
        HashMap<String, RollBackInfo> map = getRollBackMap();
        for (String pkg : packageName) {
            RollBackInfo info = map.get(pkg);
            if (info == null) {
                info = new RollBackInfo();
                info.packageName = pkg;
            }
            info.rollBackStatus = 0;
            map.put(pkg, info);
        }
        saveRollBackMap(map);
    }
    //endregion

}
