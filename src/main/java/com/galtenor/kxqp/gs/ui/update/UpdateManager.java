/*
 * Keeps one process-wide list of LocalAppInfo update records and broadcasts it to UpdateCallback
 * listeners. Records of type 1 come from remote ranking items and records of type 2 from the local
 * app repository. The list is saved as JSON in SharedPreferences and loaded back on the IO pool
 * when the singleton is built. The merge methods append records for unseen packages or newer
 * versions, and markPrompted flips prompted flags; both save and notify only when something
 * changed. The instance monitor guards updateList in the synchronized methods, while the lock
 * field guards the listener list. A twin prefs key holds a copy of the saved JSON so that
 * syncPromptedTwin and hasUnpromptedChanges can tell whether it changed since the last sync.
 */
package com.galtenor.kxqp.gs.ui.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.ui.update.local.LocalAppRepository;
import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static UpdateManager instance;
    /**
     * The application context, since getInstance is the only caller of the private constructor.
     */
    private Context context;
    /**
     * Records are only appended in this class, never removed, so one package can have several
     * records.
     */
    private List<LocalAppInfo> updateList = new ArrayList<>();
    private List<UpdateCallback> listeners = new ArrayList<>();
    /**
     * Guards listeners only; updateList is guarded by the instance monitor instead.
     */
    private Object lock = new Object();
    private UpdateManager(Context context) {
        this.context = context;
        // The load is asynchronous, so code that runs soon after getInstance may see an empty list
        // until it completes.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                loadCachedUpdates(context);
            }
        });
    }

    private synchronized void loadCachedUpdates(Context context) {
        List<LocalAppInfo> updateApps = loadUpdateList(context);
        // loadUpdateList returns null when nothing has been saved, and that case is skipped here.
        if (!ListUtil.isEmpty(updateApps)) {
            updateList.addAll(updateApps);
        }
    }
    public void addListener(UpdateCallback callback) {
        // Null and already-registered callbacks are ignored, so a listener is never added twice.
        if (listeners.contains(callback) || callback == null) return;
        synchronized (lock) {
            listeners.add(callback);
            // Calling this under lock is allowed because lock is reentrant; every listener, not
            // only the new one, receives the current list.
            notifyListeners();
        }
    }

    public void removeListener(UpdateCallback callback) {
        synchronized (lock) {
            listeners.remove(callback);
        }
    }

    public boolean hasUnpromptedChanges(Context context) {
        SharedPreferences sp = context.getSharedPreferences("name_app_list_needed_update", Context.MODE_PRIVATE);
        String tmp = sp.getString("cache_key_app_need_update_for_prompted_twin", "");
        String current = sp.getString("cache_key_app_need_update_for_prompted", "");
        // Both reads default to the same value, so when neither key is set the result is false.
        return !TextUtils.equals(tmp, current);
    }

    private boolean isNewerVersionOf(LocalAppInfo base, LocalAppInfo comparator) {
        // The same object, or two nulls, counts as not newer; exactly one null counts as newer.
        if (base == comparator) return false;
        if (base == null || comparator == null) return true;
        // Example: base version 3 and comparator version 5 with the same package and different md5
        // give true. Equal versions, or equal md5 values, give false.
        return base.versionCode < comparator.versionCode
                && TextUtils.equals(base.packageName, comparator.packageName)
                && !TextUtils.equals(base.md5, comparator.md5);
    }

    public synchronized void markPrompted(Context context, int updateType) {
        // With an empty list nothing is saved or notified.
        if (ListUtil.isEmpty(updateList)) return;
        boolean modified = false;
        for (LocalAppInfo localAppInfo : updateList) {
            if (localAppInfo.updateType == updateType && !localAppInfo.prompted) {
                localAppInfo.prompted = true;
                modified = true;
            }
        }
        // Saving and notifying happen only when a flag actually flipped, so repeated calls with
        // the same type stay silent.
        if (modified) {
            saveUpdateList(context);
            notifyListeners();
        }
    }

    /**
     * 将已提示的更新列表同步到孪生缓存，两者不同时通知监听者
     */
    public void syncPromptedTwin(Context context) {
        SharedPreferences sp = context.getSharedPreferences("name_app_list_needed_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor outerEditor = sp.edit();
        // Both values are read before the write below, so the comparison sees the twin as it was
        // before this sync.
        String tmpValue = sp.getString("cache_key_app_need_update_for_prompted_twin", "");
        String currValue = sp.getString("cache_key_app_need_update_for_prompted", "");
        String readyValue = sp.getString("cache_key_app_need_update_for_prompted", "");
        SharedPreferences.Editor editor = outerEditor.putString("cache_key_app_need_update_for_prompted_twin", readyValue);
        // apply updates the in-memory prefs at once and writes to disk in the background.
        editor.apply();
        if (!TextUtils.equals(tmpValue, currValue)) {
            notifyListeners();
        }
    }

    /**
     * Reads updateList, so it must run while the instance monitor is held; each caller in this
     * class is synchronized.
     */
    private void saveUpdateList(Context context) {
        JSONArray appList = new JSONArray();
        for (LocalAppInfo localAppInfo : updateList) {
            // Null records are skipped. If a put fails, the partially filled object is still
            // appended.
            if (localAppInfo == null) {
                continue;
            }
            JSONObject appJson = new JSONObject();
            try {
                appJson.put("packageName", localAppInfo.packageName);
                appJson.put("md5", localAppInfo.md5);
                appJson.put("versionCode", localAppInfo.versionCode);
                appJson.put("updateType", localAppInfo.updateType);
                appJson.put("prompted", localAppInfo.prompted);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appList.put(appJson);
        }
        SharedPreferences sp = context.getSharedPreferences("name_app_list_needed_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cache_key_app_need_update_for_prompted", appList.toString());
        editor.apply();
    }

    private List<LocalAppInfo> loadUpdateList(Context context) {
        SharedPreferences sp = context.getSharedPreferences("name_app_list_needed_update", Context.MODE_PRIVATE);
        String appListJson = sp.getString("cache_key_app_need_update_for_prompted", "");
        // A missing or empty key gives null. A parse failure partway through returns the records
        // read before it, which may be an empty list.
        if (TextUtils.isEmpty(appListJson)) {
            return null;
        }
        final List<LocalAppInfo> appList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(appListJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                LocalAppInfo appInfo = new LocalAppInfo();
                appInfo.md5 = jsonObject.optString("md5");
                appInfo.packageName = jsonObject.optString("packageName");
                appInfo.prompted = jsonObject.optBoolean("prompted");
                appInfo.versionCode = jsonObject.optInt("versionCode");
                appInfo.updateType = jsonObject.optInt("updateType");
                appList.add(appInfo);
            }
        } catch (Exception e) {
            LogUtil2.e("UpdateManager", "ex:" + e.getMessage());
        }
        return appList;
    }

    public synchronized void mergeRemoteUpdates(Context context, JSONArray items) {
        // Remote items become type-1 records carrying only package and version, with no md5.
        List<GaltenorAppInfo> remoteItems = RankingItem.pareseRankingItems(context, items, true);
        List<LocalAppInfo> final_result = new ArrayList<>();
        if (!ListUtil.isEmpty(remoteItems)) {
            for (int i = 0; i < remoteItems.size(); i++) {
                GaltenorAppInfo galtenorAppInfo = remoteItems.get(i);
                LocalAppInfo toCompare = toLocalAppInfo(galtenorAppInfo, 1);
                if (ListUtil.isEmpty(updateList)) {
                    final_result.add(toCompare);
                } else {
                    LocalAppInfo base = null;
                    // The loop does not break, so when a package has several records the last one
                    // becomes base.
                    for (int j = 0; j < updateList.size(); j++) {
                        LocalAppInfo u = updateList.get(j);
                        boolean samePackage = TextUtils.equals(u.packageName, toCompare.packageName);
                        if (samePackage) {
                            base = u;
                        }
                    }
                    if (base != null) {
                        // Example: stored version 3 and remote version 5 with differing md5 add a
                        // new record; remote version 3 adds nothing.
                        boolean newVersion = isNewerVersionOf(base, toCompare);
                        if (newVersion) {
                            final_result.add(toCompare);
                        }
                    } else {
                        final_result.add(toCompare);
                    }
                }
            }
        }
        // The older record stays alongside the new one, so updateList grows with each newer
        // version.
        if (!ListUtil.isEmpty(final_result)) {
            updateList.addAll(final_result);
            saveUpdateList(context);
            notifyListeners();
        }
    }

    /**
     * 合并本地检测到的更新列表
     */
    public void fetchRemoteUpdateList(Context context) {
        // The scan and its network queries run outside the lock; only the merge holds it.
        mergeLocalUpdates(context, LocalAppRepository.getInstance(context).getAppList());
    }

    private synchronized void mergeLocalUpdates(Context context, List<LocalAppInfo> localAppInfos) {
        LogUtil2.d("UpdateManager", "getRemoteUpdateList/updateApps1: " + localAppInfos);
        List<LocalAppInfo> final_result = new ArrayList<>();
        if (!ListUtil.isEmpty(localAppInfos)) {
            for (int i = 0; i < localAppInfos.size(); i++) {
                LocalAppInfo toCompare = localAppInfos.get(i);
                // This overwrites updateType on the caller's own objects, which are then stored in
                // updateList as they are.
                toCompare.updateType = 2;
                if (ListUtil.isEmpty(updateList)) {
                    final_result.add(toCompare);
                } else {
                    // As in the remote merge, the last matching record is the one compared.
                    LocalAppInfo base = null;
                    for (int j = 0; j < updateList.size(); j++) {
                        LocalAppInfo u = updateList.get(j);
                        boolean samePackage = TextUtils.equals(u.packageName, toCompare.packageName);
                        if (samePackage) {
                            base = u;
                        }
                    }
                    if (base != null) {
                        boolean newVersion = isNewerVersionOf(base, toCompare);
                        if (newVersion) {
                            final_result.add(toCompare);
                        }
                    } else {
                        final_result.add(toCompare);
                    }
                }
            }
        }
        LogUtil2.d("UpdateManager", "getRemoteUpdateList/updateApps2: " + final_result);
        if (!ListUtil.isEmpty(final_result)) {
            updateList.addAll(final_result);
            saveUpdateList(context);
            notifyListeners();
        }
    }

    /**
     * md5 and prompted are left at their defaults, so the record starts unprompted.
     */
    public LocalAppInfo toLocalAppInfo(GaltenorAppInfo appInfo, int updateType) {
        LocalAppInfo localAppInfo = new LocalAppInfo();
        localAppInfo.packageName = appInfo.getAppPackageName();
        localAppInfo.updateType = updateType;
        localAppInfo.versionCode = appInfo.getVersionCode();
        return localAppInfo;
    }

    public void notifyListeners() {
        List<UpdateCallback> snapshot;
        synchronized (lock) {
            // Copying under the lock lets listeners add or remove themselves during dispatch
            // without touching the list being iterated. Each listener is still handed the live
            // updateList, not a copy.
            snapshot = new ArrayList<>(listeners);
        }
        for (UpdateCallback listener : snapshot) {
            listener.update(updateList);
        }
    }

    public static UpdateManager getInstance(Context context) {
        // The first check skips locking once the instance exists; the second prevents two threads
        // from both constructing it.
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    // The application context is stored, so the singleton does not keep a
                    // reference to the activity that asked for it.
                    instance = new UpdateManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
