/*
 * Keeps a process-wide cache of per-package game type records (main, ext, crack, transmitvm and
 * related fields), loads it from the app database, writes it back as Gson JSON, and turns its bit
 * fields into platform settings. init fills the cache from stored app extras and fills a separate
 * in-memory map from the native-type table, then posts a pass that pushes each cached package's
 * GMS, proxy, landscape and VM flags to PlatSdk and GameLibManager. Readers go through
 * getOrCreateGameType, which inserts an empty record for an unknown package, so callers holding a
 * package name always get a record back. Bulk passes iterate cloned snapshots from
 * getGameTypesCopy. A wait-for-import list is kept in JSON storage and mirrored in a static list,
 * and server recheck data is matched against files of an apk to decide between repair, no action
 * or a forbid code.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.AppNativeGametype;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.dialog.LegalAlertDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.game.IntegerTypeAdapter;
import com.galtenor.kxqp.gs.game.handler.GameAttrsHandler;
import com.galtenor.kxqp.gs.game.handler.GameTypeHandler;
import com.galtenor.kxqp.gs.game.handler.NativeGameTypeHandler;
import com.galtenor.kxqp.gs.game.handler.TypeHandler;
import com.galtenor.kxqp.gs.helper.InnerLoginHelper;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.data.AppInstallManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ObbSavePositionControlHelper;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.user.account.binding.DebugLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton through a lazy holder, but every map and list is static, so the instance methods and
 * the static helpers all read and write the same shared state.
 */
public class GameTypeHelper {

    private static final String TAG = "GameTypeHelper";

    /**
     * Keyed by package name. The values are mutated in place by setters, so the concurrent map
     * guards only inserts and lookups, not the fields of a record. ConcurrentHashMap rejects null
     * keys, so a null package name passed to a lookup throws NullPointerException.
     */
    private static Map<String, GameType> gameTypes = new ConcurrentHashMap<>();
    /**
     * Kept only in memory: it is filled at init from the native-type table and by
     * applyNativeGameTypes, and nothing in this class writes it back to the database.
     */
    private static Map<String, GameType> nativeGameTypes = new ConcurrentHashMap<>();
    /**
     * In-memory mirror of the package names in the JSON wait-for-import storage; it is rewritten
     * only inside synchronized instance methods.
     */
    private static List<String> waitForImportPkgs = new ArrayList<>();
    private static boolean initialized = false;

    /**
     * Private, so getInstance and its holder are the only way to an instance.
     */
    private GameTypeHelper() {

    }

    public static GameTypeHelper getInstance() {
        // The holder class is initialised by the JVM on first access, which makes creation lazy
        // and thread safe without explicit locking.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        private static final GameTypeHelper INSTANCE = new GameTypeHelper();
    }

    /**
     * 初始化, 缓存游戏类型并异步执行所有游戏类型
     */
    public synchronized void init(Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/init() called with: thread = [" + Thread.currentThread()
                + "], context = [" + context + "]");

        // Order matters: executeGameType iterates the cache filled by the line above. Native
        // types are kept only in memory.
        cacheGameTypeToMap(context);
        cacheNativeGameTypeToMap(context);
        // Returns at once after posting; the per-package work runs later on the
        // ThreadPool.ioAfterSerial worker, after init has released the instance lock.
        executeGameType(context);
    }

    /**
     * 异步循环执行所有游戏类型
     *
     * @param context 上下文
     */
    private void executeGameType(Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/executeGameType() called with: thread = [" + Thread.currentThread()
                + "], context = [" + context + "]");
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                // Only the keys of this snapshot are used; the calls below look each package up
                // again in the live map, so they see the current record, not the clone.
                Map<String, GameType> gameTypes = getGameTypesCopy();
                for (String pkg : gameTypes.keySet()) {
                    // With the flag false both calls run inline on this worker, so for each
                    // package its options are applied before its VM flags are sent.
                    applyPkgOptionsSync(pkg, context, false);
                    transmitTypeToVmAsyncFlag(pkg, context, false);
                }
            }
        });
    }

    /**
     * 缓存数据库中的游戏类型
     *
     * @param context 上下文
     */
    public void cacheGameTypeToMap(Context context) {
        LogUtil2.d(TAG, String.format("GameTypeHelper/cacheGameTypeToMap:thread(%s)"
                , Thread.currentThread().getName()));
        // Each stored extra carries its game type as a JSON string; rows without one are skipped
        // below.
        List<AppExtraBean> appExtraBeanList = AppRepository.getInstance(context).getAllAppExtras();
        // A null or empty result leaves the cache untouched and triggers no save.
        if (ListUtil.isEmpty(appExtraBeanList)) {
            return;
        }

        // Built with the same Integer adapter as saveGameType, so the fields read here are parsed
        // the same way they were written.
        Gson gson = new GsonBuilder().registerTypeAdapter(Integer.class,
                new IntegerTypeAdapter(null)).create();
        // Collected first so the cache update and the database save in addGameTypes happen once
        // for the whole batch instead of once per row.
        Set<GameType> gameTypeList = new HashSet<>();
        for (AppExtraBean appExtraBean : appExtraBeanList) {
            if (appExtraBean == null || TextUtils.isEmpty(appExtraBean.getGameType())) {
                continue;
            }
            try {
                // A malformed row throws, is logged and skipped, so one bad JSON string does not
                // stop the rest; a row holding the JSON literal null makes fromJson return null
                // and the next line throws, which is caught the same way.
                GameType gameType = gson.fromJson(appExtraBean.getGameType(),
                        new TypeToken<GameType>() {
                        }.getType());
                // The package name is taken from the database row, not from the JSON, so the cache
                // key always matches the row that will be rewritten.
                gameType.setPackageName(appExtraBean.getPackageName());
                gameTypeList.add(gameType);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.e(TAG, "cacheGameTypeToMap/ex:" + e);
            }
        }
        // addGameTypes both caches and saves, so at start-up every row just read is serialised and
        // written back once.
        addGameTypes(context, gameTypeList);
    }

    /**
     * 缓存数据库中的原生游戏类型
     *
     * @param context 上下文
     */
    public void cacheNativeGameTypeToMap(Context context) {
        // Native types come from their own table, separate from the app extras used by
        // cacheGameTypeToMap.
        List<AppNativeGametype> appNativeGametypes = AppRepository.getInstance(context).getNativeGametypes();
        if (ListUtil.isEmpty(appNativeGametypes)) {
            return;
        }
        Set<GameType> gameTypes = new HashSet<>();
        for (AppNativeGametype appNativeGametype : appNativeGametypes) {
            LogUtil2.e(TAG, "cacheNativeGameTypeToMap appNativeGametype:" + appNativeGametype);
            if (appNativeGametype == null) {
                continue;
            }
            // Fields are copied one by one: gameType becomes main, attr becomes ext and accelerate
            // is kept; crack and transmitvm stay unset on native records.
            GameType gameType = new GameType(appNativeGametype.packageName);
            gameType.setMain(appNativeGametype.gameType);
            gameType.setExt(appNativeGametype.attr);
            gameType.setPackageName(appNativeGametype.packageName);
            gameType.setAccelerate(appNativeGametype.accelerate);
            gameTypes.add(gameType);
        }
        // Goes only into the in-memory native map; there is no save step for native types.
        applyNativeGameTypes(context, gameTypes);
    }

    /**
     * 主类型是否为可用类型, 包名为空时返回 true
     */
    public boolean hasValidMainType(String pkg) {
        // An empty name counts as valid here (true), while most other checks in this class return
        // false for it.
        if (TextUtils.isEmpty(pkg)) {
            return true;
        }
        // An unknown package gets an empty record whose main is null, so the result below is false
        // for it.
        GameType gameType = getOrCreateGameType(pkg);
        Integer type = gameType.getMain();
        // Examples: main 3 gives true, main 7 or 16 gives false, main 0 gives false, a missing
        // main gives false.
        return type != null && isValidMainType(type);
    }


    /**
     * @Description: 主类型是否未设置或为默认值 6
     */
    public boolean isMainTypeDefault(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return true;
        }
        GameType gameType = getOrCreateGameType(pkg);
        Integer type = gameType.getMain();
        // Null and 6 are treated alike, matching the fallback getMainType returns.
        return type == null || type == 6;
    }

    /**
     * @Description: 获取主类型, 默认值6
     */
    public int getMainType(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            // 6 is the fallback for an empty name and for a missing main; isMainTypeDefault treats
            // the same value as default.
            return 6;
        }
        GameType gameType = getOrCreateGameType(pkg);
        Integer type = gameType.getMain();
        return type == null ? 6 : type;
    }

    /**
     * @Description: crack 类型是否为 153
     */
    public boolean isCracked(String pkg) {
        // There is no empty-name guard here; a null name makes the map lookup throw
        // NullPointerException, and an empty name creates a record keyed by the empty string.
        GameType gameType = getOrCreateGameType(pkg);
        Integer type = gameType.getCrack();
        // Only the exact value 153 counts; any other crack value, or none, gives false.
        return type != null && type == 153;
    }

    /**
     * Each value is cloned so a caller can iterate without seeing later setter changes on the live
     * records; an entry whose clone throws CloneNotSupportedException is left out of the copy
     * rather than failing the whole call.
     */
    public static Map<String, GameType> getGameTypesCopy() {
        Map<String, GameType> copy = new HashMap<>();
        for (Map.Entry<String, GameType> entry : gameTypes.entrySet()) {
            try {
                GameType clone = (GameType) entry.getValue().clone();
                copy.put(entry.getKey(), clone);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return copy;
    }

    /**
     * Same cloning snapshot as getGameTypesCopy, taken over the native map.
     */
    public static Map<String, GameType> getNativeGameTypesCopy() {
        Map<String, GameType> copy = new HashMap<>();
        for (Map.Entry<String, GameType> entry : nativeGameTypes.entrySet()) {
            try {
                GameType clone = (GameType) entry.getValue().clone();
                copy.put(entry.getKey(), clone);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return copy;
    }

    public boolean hasExt(String pkg) {
        // Any non-null ext counts, including 0; the lookup inserts an empty record for an unknown
        // package.
        Integer ext = getOrCreateGameType(pkg).getExt();
        return ext != null;
    }

    /**
     * @param pkg
     * @return
     * @desc 展示启动按钮
     */
    public boolean isLaunchable(Context context, String pkg) {
        // Both parts must hold: a valid main type from hasValidMainType, and the package must not
        // be one LegalAlertDialog exempts.
        return hasValidMainType(pkg) && !LegalAlertDialog.isExemptPackage(pkg);
    }

    /**
     * @param pkg
     * @return
     * @desc 是否开启网络加速
     */
    public boolean isAttributeEnabled(Context context, String pkg) {
        // Decided wholly by GameAttributesHelper; the cached GameType record is not read here.
        return GameAttributesHelper.getInstance().isAccelerate2(context, pkg);
    }

    public boolean isNetworkProxyEnabled(String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        // Tests bit 17 of ext: ext 0x20010 gives true, ext 0x10 gives false, a missing ext gives
        // false.
        return ext != null && (ext & 0x20000) == 0x20000;
    }

    /**
     * 更新游戏类型字段
     *
     * @param context 上下文
     * @param pkg     包名
     * @param action  动作(main, ext, crack)
     * @param value   需要更新的值
     */
    public void updateTypeField(Context context, String pkg, String action, Integer value) {
        GameType gameType;
        // A switch on a null String throws NullPointerException, and an unknown action throws
        // IllegalArgumentException; in both cases nothing has been changed or saved.
        switch (action) {
            case "main":
                gameType = getOrCreateGameType(pkg);
                // The live cached record is changed in place; a null value clears the field.
                gameType.setMain(value);
                break;
            case "ext":
                gameType = getOrCreateGameType(pkg);
                gameType.setExt(value);
                break;
            case "crack":
                gameType = getOrCreateGameType(pkg);
                gameType.setCrack(value);
                break;
            default:
                throw new IllegalArgumentException("Unsupported type name");
        }
        // Each single-field change saves every cached record, not only this package's, through
        // saveAllGameTypes and its transaction.
        saveAllGameTypes(context);
    }

    /**
     * @Description: 持久化 gameType 到数据库
     */
    public synchronized void saveGameType(Context context, GameType gameType) {
        LogUtil2.i(TAG, "GameTypeHelper/updateGameTypeToDb() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, context = 【" + context
                + "】, gameType = 【" + gameType + "】");
        // A null record is ignored without any database write.
        if (gameType == null) {
            return;
        }
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Integer.class,
                    new IntegerTypeAdapter(null)).create();
            // Serialised with the same Integer adapter that cacheGameTypeToMap uses to read these
            // strings back.
            String gameTypeJson = gson.toJson(gameType);
            Log.d(TAG, "updateGameTypeToDb gameTypeJson: " + gameTypeJson);

            // The row is keyed by the record's own package name; an exception here is logged and
            // swallowed, so inside saveAllGameTypes one failed record does not stop the others.
            AppRepository.getInstance(context).setAppGameType(gameType.getPackageName(), gameTypeJson);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.e(TAG, "updateGameTypeToDb/ex:" + e);
        }
    }

    /**
     * @Description: 持久化 gameTypeMap 到数据库
     */
    public synchronized void saveAllGameTypes(Context context) {
        // The snapshot is taken before the transaction so that puts from other threads during the
        // write loop cannot disturb its iteration.
        Map<String, GameType> gameTypeMap = getGameTypesCopy();
        LogUtil2.i(TAG, "GameTypeHelper/updateGameTypeToDb() called with: thread = ["
                + Thread.currentThread() + "], context = [" + context + "],gameTypeMap = [" + gameTypeMap + "]");
        // An empty cache writes nothing and opens no transaction.
        if (ListUtil.isEmpty(gameTypeMap)) {
            return;
        }
        // All per-package writes run in one database transaction, so they are committed together.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (GameType gameType : gameTypeMap.values()) {
                    saveGameType(context, gameType);
                }
            }
        });
    }

    /**
     * 更新类型Map, 例如, key=main, map[pkg1,1], map[pkg2,2]...
     *
     * @param map     需要更新的Map
     * @param context
     * @param key     例如, main, ext...
     */
    public synchronized void updateTypeByKeyWithMap(Map<String, Integer> map, Context context, String key) {
        LogUtil2.i(TAG, "GameTypeHelper/updateGameTypeByKeyWithMap() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, map = 【" + map
                + "】, context = 【" + context
                + "】, key = 【" + key
                + "】");
        if (ListUtil.isEmpty(map)) {
            return;
        }
        // Every entry goes through updateTypeField, which saves the whole cache each time; with 3
        // entries and 10 cached types that is 30 row writes inside this one transaction.
        final Set<String> keys = map.keySet();
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (String libName : keys) {
                    // The key must be one of main, ext or crack; any other key throws
                    // IllegalArgumentException on the first entry, from inside the transaction.
                    updateTypeField(context, libName, key, map.get(libName));
                }
            }
        });
    }

    /**
     * @Description: 清除主类型
     */
    public synchronized void removeMainType(String pkg, Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/removeMainType() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, pkgName = 【" + pkg
                + "】, context = 【" + context
                + "】");
        if (TextUtils.isEmpty(pkg)) return;
        GameType gameType = getOrCreateGameType(pkg);
        // Writes only when there is a value to clear, and then saves just this one record with
        // saveGameType rather than the whole cache.
        if (gameType.getMain() != null) {
            LogUtil2.d(TAG, String.format("GameTypeHelper/remove:thread(%s) pkgName(%s)"
                    , Thread.currentThread().getName(), pkg));
            gameType.setMain(null);
            saveGameType(context, gameType);
        }
    }

    /**
     * @Description: 主类型只保留低4位
     */
    public synchronized void transformMainType(String pkg, Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/transformMainTypeValue() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, pkgName = 【" + pkg
                + "】, context = 【" + context
                + "】");

        if (TextUtils.isEmpty(pkg)) return;
        GameType gameType = getOrCreateGameType(pkg);
        Integer type = gameType.getMain();
        if (type != null) {
            // Keeps the low four bits: main 0x13 (19) becomes 3, main 0x25 becomes 5, and main
            // 0x10 gives 0, which the else branch clears to null. Both branches save the whole
            // cache through updateTypeField.
            int newType = type & 0x0f;
            if (newType > 0) {
                updateTypeField(context, pkg, "main", newType);
            } else {
                //低4位为0时置空
                updateTypeField(context, pkg, "main", null);
            }
        }
    }

    /**
     * @Description: main类型是否属于 0x10 组
     */
    public boolean isMainTypeInGroup(String pkg) {
        if (TextUtils.isEmpty(pkg)) return false;
        Integer main = getOrCreateGameType(pkg).getMain();
        // isGroup16 tests bits 4 to 7 for the value 1: main 0x13 is in the group, 0x23 and 0x03
        // are not, and a missing main is not.
        return isGroup16(main);
    }

    public GameTypeHelper handleMainTypeAsync(Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/handleMainType() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, context = 【" + context
                + "】");

        // Posted to ThreadPool.ioAfterSerial and returns this at once, so callers can chain the
        // other handle methods.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                Map<String, GameType> gameTypes = getGameTypesCopy();
                Iterator<Map.Entry<String, GameType>> iterator = gameTypes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, GameType> entry = iterator.next();
                    // Null records and Google core packages are skipped; of the rest, only
                    // packages with a main type are handled.
                    if (entry.getValue() == null
                            || PluginUtil.isGoogleCorePackage(entry.getKey())) {
                        continue;
                    }

                    if (entry.getValue().getMain() != null) {
                        // handleMainTypeForPkg may reinstall the game and then applies its options
                        // inline on this worker.
                        handleMainTypeForPkg(entry.getKey(), context);
                    }
                }
            }
        });
        return this;
    }

    /**
     * @Description: 同步处理导入游戏的主类型
     */
    public GameTypeHelper handleMainTypeForImport(Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/handleMainTypeForImport() called with " +
                "thread = 【" + Thread.currentThread()
                + "】, context = 【" + context
                + "】");
        // Runs on the caller's thread over a cloned snapshot; unlike handleMainTypeAsync, Google
        // core packages are not skipped here, and the options of each package are queued
        // asynchronously by handleMainTypeForImportPkg.
        for (Map.Entry<String, GameType> entry : getGameTypesCopy().entrySet()) {
            if (entry.getValue() == null || entry.getValue().getMain() == null) {
                continue;
            }
            handleMainTypeForImportPkg(entry.getKey(), context);
        }
        return this;
    }

    public GameTypeHelper onCheckGameTypeFinish(Context context, GameAttrsRequest request, Set<GameType> gameTypeList) {
        LogUtil2.i(TAG, "GameTypeHelper/onCheckGameTypeFinish() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, context = 【" + context
                + "】, request = 【" + request
                + "】, gameTypeList = 【" + gameTypeList + "】");
        // A null or empty request ends the call with no broadcast.
        if (GameBeanUtil.isNullBean(request)) {
            return this;
        }

        if (!ListUtil.isEmpty(gameTypeList)) {
            for (GameType gameType : gameTypeList) {
                if (gameType == null) {
                    continue;
                }
            }
        }

        // Only requests marked imported lead to the broadcast.
        if (request.imported()) {
            // The action is the host package name plus a fixed suffix, sent through
            // context.sendBroadcast, not the local broadcast manager used elsewhere in this class.
            Intent intent = new Intent(context.getPackageName() + ".action.check.type.finished");
            // Joins the request's package names with semicolons and no trailing separator: a, b, c
            // become "a;b;c"; an empty list gives an empty extra.
            StringBuilder sb = new StringBuilder();
            if (request != null && !ListUtil.isEmpty(request.getPackageInfos())) {
                for (int i = 0; i < request.getPackageInfos().size(); i++) {
                    sb.append(request.getPackageInfos().get(i).getPkgName());
                    if (i != request.getPackageInfos().size() - 1) {
                        sb.append(";");
                    }
                }
            }
            intent.putExtra("pkgs", sb.toString());
            context.sendBroadcast(intent);
        }
        return this;
    }


    /**
     * @Description: 异步更新扩展类型
     */
    public GameTypeHelper handleExtType(Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/handleExtType() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, context = 【" + context
                + "】");
        // Packages whose ext is null are skipped entirely here, so forbidGms does not run for them
        // in this pass.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                Map<String, GameType> gameTypes = getGameTypesCopy();
                Iterator<Map.Entry<String, GameType>> iterator = gameTypes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, GameType> entry = iterator.next();
                    if (entry.getValue() == null) {
                        continue;
                    }
                    // applyPkgOptionsSync runs inline on this worker, so each package's options
                    // are set before the next one starts.
                    if (entry.getValue().getExt() != null) {
                        applyPkgOptionsSync(entry.getKey(), context, false);
                    }
                }
            }
        });
        return this;
    }

    /**
     * @Description: 异步发送VM类型
     */
    public GameTypeHelper handleTransmitVmType(Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/handleTransmitVmType() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, context = 【" + context
                + "】");
        // Only packages with transmitvm set are visited; transmitTypeToVm itself would also send a
        // default flag to the others, which this pass does not reach.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                Map<String, GameType> gameTypes = getGameTypesCopy();
                Iterator<Map.Entry<String, GameType>> iterator = gameTypes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, GameType> entry = iterator.next();
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (entry.getValue().getTransmitvm() != null) {
                        transmitTypeToVmAsyncFlag(entry.getKey(), context, false);
                    }
                }
            }
        });
        return this;
    }

    /**
     * @Description: 重置VM类型
     */
    public GameTypeHelper handleClearVmType(Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/handleClearVmType() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, context = 【" + context
                + "】");
        // Clears VM flags on the worker for every package that has transmitvm set, inline through
        // clearVmFlagAsync with its flag false.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                Map<String, GameType> gameTypes = getGameTypesCopy();
                Iterator<Map.Entry<String, GameType>> iterator = gameTypes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, GameType> entry = iterator.next();
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (entry.getValue().getTransmitvm() != null) {
                        clearVmFlagAsync(entry.getKey(), false);
                    }
                }
            }
        });
        return this;
    }

    /**
     * 重置游戏类型字段
     *
     * @param context
     * @param gameTypes 新的游戏类型
     */
    public synchronized GameTypeHelper refreshGameTypes(Context context, Set<GameType> gameTypes) {
        LogUtil2.i(TAG, "GameTypeHelper/refreshGameTypes() called with: " +
                "thread = [" + Thread.currentThread()
                + "], context = [" + context
                + "], gameTypes = [" + gameTypes + "]");
        // A null set leaves the cache as it is. An empty set clears the cache, but addGameTypes
        // saves nothing for it, so the database rows stay until the next save.
        if (gameTypes != null) {
            GameTypeHelper.gameTypes.clear();
            // Records absent from the new set drop out of memory, but their database rows stay,
            // since saving only writes records still in the cache; those rows come back at the
            // next init.
            addGameTypes(context, gameTypes);
        }
        return this;
    }

    public GameTypeHelper applyGameTypes(Context context, Set<GameType> gameTypes) {
        // Merges into the cache without clearing it, unlike refreshGameTypes.
        return addGameTypes(context, gameTypes);
    }

    /**
     * 添加游戏类型并持久化
     *
     * @param context   上下文
     * @param gameTypes 需要添加的游戏类型
     */
    public GameTypeHelper addGameTypes(Context context, Set<GameType> gameTypes) {
        LogUtil2.i(TAG, "GameTypeHelper/addGameTypes() called with: " +
                "thread = [" + Thread.currentThread()
                + "], context = [" + context
                + "], gameTypes = [" + gameTypes + "]");
        // Set when any added package is enabled for the special-package A/B test; it triggers one
        // local broadcast after the save.
        boolean hasPkgNeedHandle = false;
        if (!ListUtil.isEmpty(gameTypes)) {
            for (GameType gameType : gameTypes) {
                // Null records and records without a package name are skipped because they cannot
                // be keyed.
                if (gameType == null) {
                    continue;
                }
                String pkg = gameType.getPackageName();
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                // Replaces any existing record for the package as a whole; fields that the new
                // record lacks are not kept from the old one.
                GameTypeHelper.gameTypes.put(pkg, gameType);
                if (AbTestCnHelper.INSTANCE.isSpecialPkgEnabled(pkg)) {
                    hasPkgNeedHandle = true;
                }
            }
            // Runs once per non-empty set, even if every element was skipped, and writes the whole
            // cache, not only the added records.
            saveAllGameTypes(context);
        }

        if (hasPkgNeedHandle) {
            // One local broadcast per call, with no extras, however many matching packages were
            // added.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_special_pkg_apply_game_type"));
        }
        return this;
    }

    /**
     * @Description: 增加原生apk游戏类型
     */
    public GameTypeHelper applyNativeGameTypes(Context context, Set<GameType> gameTypes) {
        LogUtil2.i(TAG, "GameTypeHelper/applyNativeGameTypes() called with: " +
                "thread = [" + Thread.currentThread()
                + "], context = [" + context
                + "], gameTypes = [" + gameTypes + "]");
        if (!ListUtil.isEmpty(gameTypes)) {
            for (GameType gameType : gameTypes) {
                // No null check: a null element, or one with a null package name, throws
                // NullPointerException from the concurrent map; an existing native record for the
                // package is replaced.
                nativeGameTypes.put(gameType.getPackageName(), gameType);
            }
        }
        return this;
    }


    /**
     * @Description: 主类型为2时清理游戏数据
     */
    public synchronized void applyMainTypeTwo(String pkg, Context context) {
        GameType gameType = getOrCreateGameType(pkg);
        Integer mainType = gameType.getMain();
        // Only exactly 2 clears the package's data; a missing main or any other value leaves it
        // alone.
        if (mainType != null && mainType == 2) {
            GSUtil.clearPackageData(pkg);
        }
    }

    /**
     * 是否 为可用 1/3/4 类型
     */
    public boolean isMainTypeAvailable(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        GameType gameType = getOrCreateGameType(pkg);
        Integer type = gameType.getMain();
        // An unknown package has no main, so it is never counted as available.
        if (type == null) {
            return false;
        }
        return isMainType134(type, context);
    }

    /**
     * 是否 online 类型为3 且主类型不可用
     *
     * @param pkg
     * @param context
     * @return
     */
    public boolean isGooglePlayConfirmed(String pkg, Context context) {
        LogUtil2.i(TAG, "GameTypeHelper/isGooglePlayConfirmed() called with: " +
                "thread = [" + Thread.currentThread()
                + "], libName = [" + pkg
                + "], context = [" + context + "]");
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        GameType gameType = getOrCreateGameType(pkg);
        Integer online = gameType.getOnline();
        // Needs online equal to 3 and no valid main: online 3 with main null gives true, online 3
        // with main 4 gives false, online 2 gives false.
        return online != null && online == 3 && !hasValidMainType(pkg);
    }

    /**
     * 为指定包名设置选项 (gms限制, 网络代理, 强制横屏)
     *
     * @param pkg
     * @param context
     */

    public void applyPkgOptions(String pkg, Context context) {
        // The asynchronous form: the option work is posted to ThreadPool.ioAfterSerial.
        applyPkgOptionsSync(pkg, context, true);
    }

    public void applyPkgOptionsSync(String pkg, Context context, boolean isAsyn) {
        // Evaluated on the caller's thread before any posting, and captured by the runnable.
        final boolean isCore = PluginUtil.isGoogleCorePackage(pkg);
        if (isAsyn) {
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    // Order is GMS first, then proxy, then landscape; Google core packages only
                    // get the proxy option.
                    if (!isCore) {
                        forbidGms(pkg, context);
                    }
                    setNetProxyConfigOption(pkg, context);
                    if (!isCore) {
                        capForceLandscape(pkg, context);
                    }
                }
            });
        } else {
            if (!isCore) {
                forbidGms(pkg, context);
            }
            setNetProxyConfigOption(pkg, context);
            if (!isCore) {
                capForceLandscape(pkg, context);
            }
        }
    }


    /**
     * @Description: 向ko传递类型
     */
    public void transmitTypeToVmAsync(String pkg, Context context) {
        // The asynchronous form of transmitTypeToVmAsyncFlag.
        transmitTypeToVmAsyncFlag(pkg, context, true);
    }

    public void transmitTypeToVmAsyncFlag(String pkg, Context context, boolean isAsyn) {
        if (isAsyn) {
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    transmitTypeToVm(pkg, context);
                }
            });
        } else {
            transmitTypeToVm(pkg, context);
        }
    }

    /**
     * @Description: vm重置标记
     */
    public void clearVmFlagAsync(String pkg, boolean isAsyn) {
        // With the flag true the clear is posted to ThreadPool.ioAfterSerial; with false it runs
        // on the calling thread.
        if (isAsyn) {
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    clearVmFlag(pkg);
                }
            });
        } else {
            clearVmFlag(pkg);
        }
    }

    /**
     * @Description: 向ko传递类型
     */
    public synchronized void transmitTypeToVm(String pkg, Context context) {
        LogUtil2.d(TAG, "transmitTypeToVm enter " + pkg);
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        final GameType gameType = getOrCreateGameType(pkg);
        Integer ext = gameType.getExt();
        // Records whether the package's own transmitvm flag was sent; when it stays false, the
        // fallback branch below may send a default flag instead.
        boolean vmTransmit = false;
        if (ext != null) {
            // Bit 0x1000 of ext gates the use of transmitvm: ext 0x1000 with transmitvm 5 sends 5
            // (plus the bits added below), while ext 0 with transmitvm 5 falls through to the
            // default branch.
            int flag = ext & 0x1000;
            Long transmitVm = gameType.getTransmitvm();
            if (transmitVm != null && flag == 0x1000 &&
                    transmitVm != null && transmitVm > 0) {
                LogUtil2.d(TAG, "transmitTypeToVm libName:" + pkg + "  type_vm:" + transmitVm);
                // When the native OBB directory is not enabled the fixed constant is ORed in; the
                // number in the log text is the decimal form of 0x80000100000L.
                if (!ObbSavePositionControlHelper.isNativeObbDirEnabled()) {
                    transmitVm = transmitVm | 0x80000100000L;
                    Log.d(TAG, "transmitTypeToVm add vir type_vm :" + transmitVm + "】, pkg = 【" + pkg
                            + "】 flag:8796094070784");
                }
                vmTransmit = true;
                GameLibManager gameLibManager = GameLibManager.getInstance();
                //pubg
                if (TextUtils.equals(pkg, "com.pubg.newstate")) {
                    ApplicationInfo appInfo = gameLibManager.getApplicationInfo(0, pkg, 0);
                    //当是native 包，增加 标记
                    if (appInfo != null
                            && !TextUtils.isEmpty(appInfo.sourceDir)
                            && context != null
                            && appInfo.sourceDir.contains(context.getPackageName())) {
                        transmitVm = transmitVm | 0x8000000000000L;
                    }
                }
                //彩虹六号 vivo 机型
                if (TextUtils.equals(pkg, "com.ubisoft.rainbowsixmobile.r6.fps.pvp.shooter")) {
                    // For this other named package, the same bit is added only when Build.BRAND
                    // equals a fixed brand, ignoring case.
                    if ("vivo".equalsIgnoreCase(Build.BRAND)) {
                        transmitVm = transmitVm | 0x8000000000000L;
                    }
                }
                //apex 的该标记在后面单独传递
                if ((transmitVm & 0x8000000000000L) == 0x8000000000000L
                        && (TextUtils.equals(pkg, "com.ea.gp.apexlegendsmobilefps")
                        || TextUtils.equals(pkg, "com.levelinfinite.apexlegendsmobile")
                        || TextUtils.equals(pkg, "com.tw.fivexgames.apexlegendsmobile"))) {
                    transmitVm = transmitVm & ~0x8000000000000L;
                }
                // The combined flag is sent with the last argument false, while the separate bit
                // at the end goes out with true.
                gameLibManager.setVmFlag(0, pkg, transmitVm, false);
            }
        }
        // Reached when ext is null, bit 0x1000 is clear, or transmitvm is missing or not positive.
        if (!vmTransmit) {//不匹配指定元素的包名
            // With the native OBB directory enabled, nothing is sent for such a package in this
            // branch.
            if (!ObbSavePositionControlHelper.isNativeObbDirEnabled()) {
                //默认添加 虚mo1
                long commonVmFlag = 0x80000100000L;
                LogUtil2.d(TAG, "transmitTypeToVm not vmTransmit add vir type_vm :" + commonVmFlag + "】, pkg = 【" + pkg
                        + "】 flag:8796094070784");
                GameLibManager gameLibManager = GameLibManager.getInstance();
                //pubg
                if (TextUtils.equals(pkg, "com.pubg.newstate")) {
                    ApplicationInfo appInfo = gameLibManager.getApplicationInfo(0, pkg, 0);
                    //当是native 包，增加 标记
                    if (appInfo != null
                            && !TextUtils.isEmpty(appInfo.sourceDir)
                            && context != null
                            && appInfo.sourceDir.contains(context.getPackageName())) {
                        commonVmFlag = commonVmFlag | 0x8000000000000L;
                    }
                }
                if ((commonVmFlag & 0x8000000000000L) == 0x8000000000000L
                        && (TextUtils.equals(pkg, "com.ea.gp.apexlegendsmobilefps")
                        || TextUtils.equals(pkg, "com.levelinfinite.apexlegendsmobile")
                        || TextUtils.equals(pkg, "com.tw.fivexgames.apexlegendsmobile"))) {
                    commonVmFlag = commonVmFlag & ~0x8000000000000L;
                }
                gameLibManager.setVmFlag(0, pkg, commonVmFlag, false);
            }
        }
        //apex 单独传递标记
        boolean typeVMTransmiApex = false;
        // The three listed packages get the bit sent every call, whatever their ext, transmitvm or
        // OBB setting.
        if (TextUtils.equals(pkg, "com.ea.gp.apexlegendsmobilefps")
                || TextUtils.equals(pkg, "com.levelinfinite.apexlegendsmobile")
                || TextUtils.equals(pkg, "com.tw.fivexgames.apexlegendsmobile")) {
            typeVMTransmiApex = true;
        }
        long apexVmFlag = 0;
        if (typeVMTransmiApex) {
            apexVmFlag = 0x8000000000000L;
        }
        // apexVmFlag is either 0 or a positive single bit, so this test is true exactly for the
        // three listed packages.
        if (apexVmFlag > 0) {
            GameLibManager.getInstance().setVmFlag(0, pkg, apexVmFlag, true);
        }
    }
    /**
     * @Description: vm重置标记
     */
    public synchronized void clearVmFlag(String pkg) {
        LogUtil2.d(TAG, "clearVmFlag enter " + pkg);
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        final GameType gameType = getOrCreateGameType(pkg);
        Integer ext = gameType.getExt();
        long vmClearFlag;
        final long transmitVmOther;
        if (ext != null) {
            // Bit 0x400 of ext is the same bit capForceLandscape uses to send 0x100000000L, so
            // that value is taken into account when computing what to clear.
            int flag = ext & 0x400;
            if (flag == 0x400) {
                transmitVmOther = 0x100000000L;
            } else {
                transmitVmOther = 0;
            }
        } else {
            transmitVmOther = 0;
        }
        Long transmitVm = gameType.getTransmitvm();
        Long vmFlagCanCheck = gameType.getVmFlagCanCheck();
        if (vmFlagCanCheck != null && vmFlagCanCheck > 0) {
            if (transmitVm != null && transmitVm > 0) {
                transmitVm = transmitVm | transmitVmOther;
                // Computed by subtraction, not masking: vmFlagCanCheck 0x1F with transmitvm 0x05
                // and bit 0x400 clear gives 0x1A; with bit 0x400 set, vmFlagCanCheck 0x10000000F
                // and transmitvm 0x05 give 0xA.
                vmClearFlag = vmFlagCanCheck - transmitVm;
            } else {
                vmClearFlag = vmFlagCanCheck - transmitVmOther;
            }
        } else {
            // -1 marks that there is nothing to check; ORing the bit below into -1 still gives -1,
            // so even the three listed packages send nothing when vmFlagCanCheck is missing.
            vmClearFlag = -1;
        }
        LogUtil2.d(TAG, "clearVmFlag libName:" + pkg
                + "  vmClearFlag:" + vmClearFlag
                + "  transmitVmOther:" + transmitVmOther
                + " transmitVm:" + transmitVm
                + " vmFlagCanCheck:" + vmFlagCanCheck);
        //apex 清除标记
        boolean typeVMClearApex = false;
        if (TextUtils.equals(pkg, "com.ea.gp.apexlegendsmobilefps")
                || TextUtils.equals(pkg, "com.levelinfinite.apexlegendsmobile")
                || TextUtils.equals(pkg, "com.tw.fivexgames.apexlegendsmobile")) {
            typeVMClearApex = true;
        }
        if (typeVMClearApex) {
            vmClearFlag = vmClearFlag | 0x8000000000000L;
        }
        // Only positive results are sent; zero or negative results, for example when transmitvm
        // exceeds vmFlagCanCheck, skip the call.
        if (vmClearFlag > 0) {
            GameLibManager.getInstance().setVmFlag(0, pkg, vmClearFlag, true);
        }
    }

    /**
     * @Description: 是否阻止google服务-游戏数据
     */
    public boolean isGmsForbidden(String pkg, Context context) {
        if (StringUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        // Tests bit 0 of ext; an unknown package has no ext and gives false.
        return ext != null && (ext & 1) == 1;
    }

    /**
     * @Description: 阻止google服务-游戏数据
     */
    public synchronized void forbidGms(String pkg, Context context) {
        LogUtil2.d(TAG, "forbidenGms: " + pkg);
        if (StringUtils.isEmpty(pkg)) {
            return;
        }

        //返回是否开启限制, true为限制
        if (isGmsForbidden(pkg, context)) {
            // Bit 0 set leads to grantGmsPermission and a clear or missing bit leads to
            // revokeGmsPermission, so every package with no record takes the revoke path.
            PlatSdk.getInstance().grantGmsPermission(context, pkg, 0);
        } else {
            PlatSdk.getInstance().revokeGmsPermission(context, pkg, 0);
        }
    }

    /**
     * @Description: 设置网络代理配置选项
     */
    public synchronized void setNetProxyConfigOption(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        final GameType gameType = getOrCreateGameType(pkg);
        Integer ext = gameType.getExt();
        // With no ext nothing is computed or sent, so any option stored earlier for the package
        // stays as it was.
        if (ext == null) {
            return;
        }

        // Built up from ext bits: ext 0x10 and 0x800 together (0x810) give 0x1 | 0x20000 =
        // 0x20001, before the DNS and host-list bits are added.
        int proxyConfigOption = 0;
        //ext 0x10 -> 0x1
        boolean fgoProxyTypeOption = (ext & (1 << 4)) == (1 << 4);
        if (fgoProxyTypeOption) {
            proxyConfigOption = proxyConfigOption | 0x1;
            LogUtil2.d(TAG, "fgoProxyTypeOption " + pkg);
        }
        //ext 0x200 -> 0x10000
        boolean fgoConfigOption16 = (ext & (1 << 9)) == (1 << 9);
        if (fgoConfigOption16) {
            proxyConfigOption = proxyConfigOption | 0x10000;
            LogUtil2.d(TAG, "fgoConfigOption16 " + pkg);
        }
        //ext 0x800 -> 0x20000
        boolean forbinSSLDomain = (ext & (1 << 11)) == (1 << 11);
        if (forbinSSLDomain) {
            proxyConfigOption = proxyConfigOption | 0x20000;
            LogUtil2.d(TAG, "forbinSSLDomain " + pkg);
        }
        //ext 第28位 -> 0x20000
        boolean agsConfig = (ext & (1 << 28)) == (1 << 28);
        // Bit 28 and bit 11 of ext both map to 0x20000, so either one alone sets it.
        if (agsConfig) {
            proxyConfigOption = proxyConfigOption | 0x20000;
        }
        //ext 第29位 -> 0x400000
        boolean applyMemOptimize = (ext & (1 << 29)) == (1 << 29);
        if (applyMemOptimize) {
            proxyConfigOption = proxyConfigOption | 0x400000;
        }
        //dns 配置 0x200000 (dnsType 为1时再加 0x80000), gg 列表配置 0x100000
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(pkg);
        // A non-empty per-package DNS preference sets 0x200000 on its own and skips the stored
        // network configuration, so 0x80000 cannot be added in that case.
        String handset_dns = SharedPrefsHelper.open(context, "sp_hand_set_dns").getString(pkg, "");
        if (!TextUtils.isEmpty(handset_dns)) {
            proxyConfigOption = proxyConfigOption | 0x200000;
        } else if (appExtraBean != null
                && appExtraBean.getNetworkCfg() != null
                && appExtraBean.getNetworkCfg().getDnsCfg() != null) {
            //handset配置使用自定义dns
            int dnsType = appExtraBean.getNetworkCfg()
                    .getDnsCfg()
                    .getDnsType();
            // dnsType 1 gives 0x200000 | 0x80000 = 0x280000, dnsType 2 gives 0x200000, and any
            // other value adds nothing.
            if (dnsType == 1 || dnsType == 2) {
                proxyConfigOption = proxyConfigOption | 0x200000;
                if (dnsType == 1) {
                    proxyConfigOption = proxyConfigOption | 0x80000;
                }
            }
        }
        //判断handset是否配置了gg列表
        boolean hasGgPatternBeanList = appExtraBean != null
                && appExtraBean.getNetworkCfg() != null
                && appExtraBean.getNetworkCfg().getHostCfg() != null
                && appExtraBean.getNetworkCfg().getHostCfg().size() > 0;
        if (hasGgPatternBeanList) {
            proxyConfigOption = proxyConfigOption | 0x100000;
        }
        GameLibManager gameLibManager = GameLibManager.getInstance();
        int proxyConfigOptionSave = gameLibManager.getProxyConfigOption(0, pkg);
        LogUtil2.d(TAG, "setNetProxyConfigOption pkg: " + pkg + " proxyConfigOptionSave:" + proxyConfigOptionSave + " proxyConfigOption:"
                + proxyConfigOption);
        // Written only when the computed value differs from the stored one, which avoids a
        // redundant write on every pass.
        if (proxyConfigOptionSave != proxyConfigOption) {
            LogUtil2.d(TAG, "setNetProxyConfigOption pkg: " + pkg + " proxyConfigOption:"
                    + proxyConfigOption);
            gameLibManager.setProxyConfigOption(0, pkg, proxyConfigOption);
        }
    }

    /**
     * @Description: 是否强制横屏
     */
    public synchronized void capForceLandscape(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        final GameType gameType = getOrCreateGameType(pkg);
        Integer ext = gameType.getExt();
        if (ext != null) {
            int force_portrait = ext & 0x400;
            // Bit 0x400 sends 0x100000000L with the last argument false; when the bit is clear
            // nothing is sent, so a flag set earlier is not withdrawn here.
            if (force_portrait == 0x400) {
                final long commonVmFlag = 0x100000000L;
                GameLibManager.getInstance().setVmFlag(0, pkg, commonVmFlag, false);
                LogUtil2.d(TAG, "capForceLandscape " + pkg);
            }
        }
    }

    public static GameType getOrCreateGameType(String pkg) {
        // Fast path without locking; on a miss the lookup is repeated under the class lock so two
        // threads cannot insert different records for the same package. That lock is the class
        // object, not the instance used by the synchronized instance methods.
        GameType gameType = gameTypes.get(pkg);
        if (gameType == null) {
            synchronized (GameTypeHelper.class) {
                gameType = gameTypes.get(pkg);
                if (gameType == null) {
                    gameType = new GameType(pkg);
                    // The empty record stays in the cache and is written by the next
                    // saveAllGameTypes, so even a plain query can lead to a new database row.
                    gameTypes.put(pkg, gameType);
                }
            }
        }
        return gameType;
    }

    public static GameType getGameType(String pkg) {
        // Same as getOrCreateGameType, including the insertion of an empty record.
        return getOrCreateGameType(pkg);
    }

    /** Whether the server's type for the package has arrived (its main type is set). */
    public boolean hasGameType(String pkg) {
        return !TextUtils.isEmpty(pkg) && getOrCreateGameType(pkg).getMain() != null;
    }

    public static GameType getOrCreateNativeGameType(String pkg) {
        // Check then put, without a lock; an unknown package gets an empty record whose fields are
        // null, so the flag checks below give false for it.
        GameType gameType = nativeGameTypes.get(pkg);
        if (gameType == null) {
            gameType = new GameType(pkg);
            nativeGameTypes.put(pkg, gameType);
        }
        return gameType;
    }

    /**
     * 原生游戏类型是否开启加速
     *
     * @param pkg
     * @return
     */
    public static boolean isAccelerate(String pkg) {
        // The first query for an unknown package inserts an empty record and returns false; later
        // calls return that record's accelerate flag.
        GameType nativeGameType = nativeGameTypes.get(pkg);
        if (nativeGameType == null) {
            nativeGameType = new GameType(pkg);
            nativeGameTypes.put(pkg, nativeGameType);
        } else {
            return nativeGameType.isAccelerate();
        }
        return false;
    }

    public boolean isFlag4(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        return ext != null && (ext & 4) == 4;
    }

    public boolean isFlag8Enabled(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        // Needs bit 3 of ext and adb debugging on; with the bit clear the debug setting is not
        // queried.
        if (ext != null && (ext & 8) == 8) {
            return PlatSdk.getInstance().isAdbDebugEnabled(context);
        }
        return false;
    }

    public boolean isFlag64(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        if (ext == null) {
            return false;
        }
        return (ext & 0x40) == 0x40;
    }

    public boolean isFlag32Enabled(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        // Needs bit 5 of ext, the same uid as reported by PlatSdk, and the package not installed
        // natively; all three must hold.
        return ext != null && (ext & 0x20) == 0x20
                && PlatSdk.getInstance().isSameUid(0, pkg, context)
                && !GSUtil.isPackageInstalled(context, pkg);
    }

    public boolean isVipFlag128(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        // The exportable check runs first, so a non-exportable package returns false without a
        // cache lookup.
        if (!SplitInstallManager.isExportable(context, pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        return ext != null && (ext & 0x80) == 0x80;
    }

    public boolean isNativeVipFlag128(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (!SplitInstallManager.isExportable(context, pkg)) {
            return false;
        }
        // Same test as isVipFlag128 but on the native map.
        Integer ext = getOrCreateNativeGameType(pkg).getExt();
        return ext != null && (ext & 0x80) == 0x80;
    }

    /**
     * 判断是否是低版本gms包名
     *
     * @param pkg
     * @param context
     * @return
     */
    public boolean isLowGms(String pkg, Context context) {
        // A package with a plugin index other than -1 is never treated as low GMS.
        if (TextUtils.isEmpty(pkg) ||
                PluginUtil.getPluginIndex(pkg) != -1) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        // Ext bit 8 answers true at once; otherwise the stored extra bean for the package decides.
        if (ext != null && (ext & 0x100) == 0x100) {
            return true;
        }
        return GamePluginUtils.getAppExtraBean(context, pkg, 0).isLowGms();
    }

    /**
     * @Description: 判断是否原生安装
     * 条件: (ext 含 0x80 或 主类型=7 或 内部登录 或 排除包名) 并且 原生未安装或原生版本较低
     */
    public boolean isInstallNative(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (!SplitInstallManager.isExportable(context, pkg)) {
            return false;
        }
        GameType gameType = getOrCreateGameType(pkg);
        Integer ext = gameType.getExt();
        Integer main = gameType.getMain();

        boolean isFlag128 = ext != null && (ext & 0x80) == 0x80;
        boolean isType7 = main != null && main == 7;
        boolean login = InnerLoginHelper.shouldShowInnerLogin(context.getApplicationContext(), pkg);
        boolean inExcludePackage = GSUtil.isPackageExcluded(context, pkg);
        // At least one of the four conditions must hold; for example main 7 alone is enough to go
        // on to the install check.
        if (!isFlag128 && !isType7 && !login && !inExcludePackage) {
            return false;
        }

        // result means installed natively; the method returns its negation, so true means a native
        // install is still needed.
        boolean result = GSUtil.isPackageInstalled(context, pkg);
        //原生安装的版本号低于插件版本号时视为未安装
        if (result) {
            GaltenorAppInfo appInfo = InitialData.getInstance(context)
                    .findAppInfo(-1, 0, pkg);
            // Integer.MAX_VALUE is the fallback when no app info is found.
            int localApkVc = appInfo != null ? appInfo.getVersionCode() : Integer.MAX_VALUE;
            int nativeApkVc = localApkVc;
            // If the lookup throws, for example because the package is not present natively or
            // appInfo is null, nativeApkVc keeps localApkVc and the check below leaves result
            // unchanged.
            try {
                nativeApkVc = PackageManagerHelper.getInstance(context)
                        .getNativePackageInfo(appInfo.getAppPackageName(), 0).versionCode;
            } catch (Exception e) {
            }
            // Example: plugin version 120 and native version 100 set result to false, so the
            // method returns true.
            if (appInfo != null && nativeApkVc < appInfo.getVersionCode()) {
                Log.d(TAG, "isInstallNative: " + nativeApkVc + "\t" + appInfo.getVersionCode());
                result = false;
            }
        }
        return !result;
    }

    /**
     * 主类型是否为7
     *
     * @param libName
     * @param context
     * @return
     */
    public boolean isMainType7(String libName, Context context) {
        if (TextUtils.isEmpty(libName)) {
            return false;
        }
        Integer mainType = getOrCreateGameType(libName).getMain();
        return mainType != null && mainType == 7;
    }

    /**
     * 判断原生游戏类型是否是7
     *
     * @param libName
     * @param context
     * @return
     */
    public boolean isNativeMainType7(String libName, Context context) {
        if (TextUtils.isEmpty(libName)) {
            return false;
        }
        Integer mainType = getOrCreateNativeGameType(libName).getMain();
        return mainType != null && mainType == 7;
    }

    /**
     * @des 判断是否需要禁止使用谷歌支持
     */
    public boolean isAllowOpen(String pkg, Context context) {
        // The flag lives under the package name plus ".allow.open" in the sp_total_info
        // preferences and defaults to false; setAllowOpen writes the same key.
        String allowOpenGoogleKey = pkg + ".allow.open";
        return SharedPrefsHelper.open(context, "sp_total_info")
                .getBoolean(allowOpenGoogleKey, false);
    }

    /**
     * @des 保存禁止使用谷歌支持标识
     */
    public void setAllowOpen(String pkg, Context context, boolean flag) {
        String allowOpenGoogleKey = pkg + ".allow.open";
        SharedPrefsHelper.open(context, "sp_total_info")
                .putBoolean2(allowOpenGoogleKey, flag);
    }


    /**
     * @desc  更新等待导入的pkg
     */
    public synchronized void refreshWaitForImportPkg(Context context, String pkg, String path, boolean removeOrAdd) {
        Log.d(TAG, "refreshWaitForImportPkg pkg: " + pkg + " removeOrAdd:" + removeOrAdd);
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Loaded from JSON storage on every call as a map from package name to version code.
        Map<String, Integer> pkgsWaitForImport = JsonUtil.loadWaitForImportPkgs(context);
        for (String key : pkgsWaitForImport.keySet()) {
            Log.d(TAG, "11refreshWaitForImportPkg key: " + key
                    + " value: " + pkgsWaitForImport.get(key));
        }

        // true removes the package, false adds it.
        if (removeOrAdd) {
            //如果列表中还没有这个包名, 则忽略
            if (!pkgsWaitForImport.containsKey(pkg)) return;
            pkgsWaitForImport.remove(pkg);
            // On removal the main type is cut to its low four bits, which also saves the whole
            // cache.
            transformMainType(pkg, context);
        } else {
            //如果列表中已经存在这个包名, 则忽略
            if (pkgsWaitForImport.containsKey(pkg)) return;
            // The version code is read from the apk at path; zero or less means it could not be
            // read, and the call ends with nothing saved.
            int vcFromApk = GSUtil.getVersionCode(context, path);
            if (vcFromApk <= 0) return;
            pkgsWaitForImport.put(pkg, vcFromApk);
        }

        // Only reached when the map changed; the early returns above skip both the save and the
        // in-memory refresh.
        JsonUtil.saveWaitForImportPkgs(pkgsWaitForImport, context);

        Set<String> keySet = pkgsWaitForImport.keySet();
        // The static list is replaced with the stored keys.
        waitForImportPkgs.clear();
        waitForImportPkgs.addAll(keySet);
    }

    /**
     * @desc 获取待导入pkg的列表
     */
    public synchronized List<String> getWaitForImportPkgs(Context context) {
        // Read from storage, not from the in-memory list.
        Map<String, Integer> pkgsWaitForImport = JsonUtil.loadWaitForImportPkgs(context);
        List<String> res = new ArrayList<>();
        Log.d(TAG, "getWaitForImportPkgs size: " + pkgsWaitForImport.size());
        if (pkgsWaitForImport.size() == 0) {
            return res;
        }
        boolean complete = true;
        Set<String> pkgs = pkgsWaitForImport.keySet();
        for (String pkg : pkgs) {
            // An empty apk path means the package is not yet available as an apk here.
            String apkPath = GameUtil.getIntance().getApkPath(pkg);
            LogUtil2.d(TAG, "getWaitForImportPkgs apkPath: " + apkPath);
            if (!TextUtils.isEmpty(apkPath)) {
                VersionBean versionBean = GSUtil.getVersionBean(context, apkPath);
                // Example: stored version 100 and apk version 100 add the package; apk version 99,
                // or an unreadable version of 0, does not.
                long realVersionCode = versionBean.getVersioncode();
                Integer vcFromJson = pkgsWaitForImport.get(pkg);
                Log.d(TAG, "getWaitForImportPkgs integer: " + vcFromJson
                        + " versionBean: " + versionBean);
                //当前版本号大于等于缓存的版本号时才加入到等待队列
                if (realVersionCode > 0 && realVersionCode >= vcFromJson) {
                    res.add(pkg);
                }
            } else {
                // With no apk, an existing install session for the package marks the whole check
                // incomplete.
                PackageInstaller.SessionInfo sessionInfo = ApkInstallUtil.getInstallSession(context, pkg);
                if (sessionInfo != null) {
                    LogUtil2.d(TAG, "getWaitForImportPkgs getProgress: " + sessionInfo.getProgress()
                            + " isActive: " + sessionInfo.isActive() + ", pkg = " + pkg);
                    complete = false;
                }
            }
        }

        // The static list is replaced only when no install session is pending, but the result list
        // is returned in both cases.
        if (complete) {
            waitForImportPkgs.clear();
            waitForImportPkgs.addAll(res);
        }

        return res;
    }

    public void pullGameType(Context context, GameAttrsRequest request) {
        LogUtil2.i(TAG, "pullGameType() called with: thread = 【" + Thread.currentThread()
                + "】, context = 【" + context
                + "】, request = 【" + request + "】");
        if (request == null) return;
        try {
            // Fetched through GameAttributesHelper on the caller's thread.
            GameAttrsResponse response = GameAttributesHelper.getInstance().getGameAttributes2(context, request);
            // The response goes through GameAttrsHandler first, then on to GameTypeHandler.
            TypeHandler typeHandler = new GameAttrsHandler(context);
            typeHandler.setNextHandler(new GameTypeHandler(context));
            typeHandler.handle2(request, response);

            StringBuilder sb = new StringBuilder();
            if (!ListUtil.isEmpty(request.getPackageInfos())) {
                for (int i = 0; i < request.getPackageInfos().size(); i++) {
                    sb.append(request.getPackageInfos().get(i).getPkgName());
                    if (i != request.getPackageInfos().size() - 1) {
                        sb.append(";");
                    }
                }
            }

            // Receives the same semicolon-joined list as onCheckGameTypeFinish builds; it is not
            // started when anything above throws.
            ProxyDelayService.startGameDelayConfig(context, sb.toString());
        } catch (Exception e) {
            Log.e(TAG, "recheckGameType: ", e);
        }
    }

    public void onCheckAppCompleted(Context context, String pkg, int state, String apkPath) {
        LogUtil2.d(TAG, String.format("GameTypeHelper/onCheckAppCompleted:thread(%s)", Thread.currentThread().getName()));
        // state and apkPath are passed as the second and third lookup arguments, and the found
        // info goes to AppInstallManager with the package name.
        GaltenorAppInfo info = InitialData.getInstance(context).findAppInfo(-1, state, apkPath);
        AppInstallManager.getInstance(context).onInstalled(context, info, pkg);
    }

    public void checkNativeGameType(Context context, List<AddGameBean> addGameBeanList) {
        LogUtil2.i(TAG, "GameTypeHelper/checkNativeGameType() called with: " +
                "thread = 【" + Thread.currentThread()
                + "】, context = 【" + context
                + "】, addGameBeanList = 【" + addGameBeanList + "】");
        // A null context or an empty list ends the call before any work is posted.
        if (context == null || ListUtil.isEmpty(addGameBeanList)) {
            return;
        }
        DebugLog.logDebug(TAG, "checkNativeGameType/checkNativeGameType  " + addGameBeanList.size());

        // Uses ThreadPool.io, not the ioAfterSerial queue used by the other background passes.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                DebugLog.logInfo(TAG, "checkNativeGameType/checkNativeGameType thread ");
                GameAttrsRequest.Builder builder = new GameAttrsRequest.Builder();
                Map<Integer, String> pkgsIdMap = new HashMap<>();

                // Ids start at 1; pkgsIdMap records which package each id belongs to and is put
                // into the request.
                int index = 1;
                for (AddGameBean bean : addGameBeanList) {
                    String path = GameUtil.getIntance().getNativeApkPath(context,
                            bean.packageName);
                    GameAttrsRequest.PackageInfo packageInfo = new GameAttrsRequest.PackageInfo();

                    packageInfo.setPath(path);
                    packageInfo.setAppname(bean.appName);
                    packageInfo.setVc(bean.versionCode);
                    packageInfo.setPkgName(bean.packageName);
                    packageInfo.setSign(NativeAppRepository.getInstance(context).getAppValue(bean.packageName, path));
                    builder.addPackageInfo(packageInfo);
                    packageInfo.setPkgId(index);
                    pkgsIdMap.put(index, bean.packageName);
                    index++;
                }

                DebugLog.logInfo(TAG, "checkNativeGameType/addGameBeanList size " + addGameBeanList.size());

                builder.pkgsIdMap(pkgsIdMap);
                // Marked imported, the flag that onCheckGameTypeFinish tests before broadcasting.
                GameAttrsRequest request = builder.imported(true).build();
                GameAttrsResponse response = GameAttributesHelper.getInstance().getGameAttributes2(context, request);
                // The response goes to NativeGameTypeHandler on this worker.
                new NativeGameTypeHandler(context).handle2(request, response);
            }
        });
    }


    @Deprecated
    public static void addGmsState(Context context, List<AppInfo> appInfos) {
        if (appInfos == null || appInfos.size() <= 0) {
            return;
        }
        SharedPrefsHelper gmsDependentSharedPrefs = SharedPrefsHelper.open(context, "sp_game_gms_dependent");
        for (int i = 0; i < appInfos.size(); i++) {
            AppInfo appInfo = appInfos.get(i);
            if (appInfo != null) {
                String pkg = appInfo.packageName;
                String gms = appInfo.gms;
                // Entries whose package or gms value is empty or only whitespace are skipped;
                // trimmed values are stored.
                if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(gms)
                        || TextUtils.isEmpty(pkg.trim()) || TextUtils.isEmpty(gms.trim())) {
                    continue;
                }
                Log.d(TAG, String.format("GameTypeHelper/addGmsState:package (%s) gms(%s)", pkg, gms));
                gmsDependentSharedPrefs.putString3(pkg.trim(), gms.trim());
            }
        }
    }

    /**
     * 检查libName游戏id是否复检过
     * @param libName
     * @param jsonObject
     * @param context
     * @return
     */
    public static int recheckGameType(String libName, JSONObject jsonObject, Context context
            , GameAttrsRequest request) {
        Log.d(TAG, "recheckGameType libName: " + libName + " recheck: " + jsonObject);
        // Returns -1 when there is nothing to act on, 0 after a repair, or the server's forbid
        // value.
        if (TextUtils.isEmpty(libName) || jsonObject == null) {
            return -1;
        }
        try {
            JSONArray array = jsonObject.optJSONArray("file");
            // A missing num reads as 0, so the file check is skipped and the call returns -1.
            int num = jsonObject.optInt("num");
            LogUtil2.d(TAG, "recheckGameType file: " + array + " num: " + num);
            if (array != null && num > 0) {
                GaltenorAppInfo info = GSUtil.getAppInfo(libName, context);
                LogUtil2.d(TAG, "recheckGameType info: " + info);
                String apkPath = null;
                // The installed app record's path is preferred; otherwise GameUtil supplies one.
                if (info != null) {
                    apkPath = info.getPath();
                } else {
                    apkPath = GameUtil.getIntance().getApkPath(libName);
                }
                Log.d(TAG, "recheckGameType apkPath: " + apkPath);
                if (TextUtils.isEmpty(apkPath)) {
                    return -1;
                }
                int length = array.length();
                List<String> pathList = new ArrayList();
                for (int i = 0; i < length; i++) {
                    String path = array.optString(i);
                    pathList.add(path);
                }
                LogUtil2.d(TAG, "recheckGameType pathList: " + pathList);
                // The result array is read at index 0 and index 1 only.
                boolean [] matchFileNum = FileUtil.matchFiles(pathList
                        , apkPath, num);
                Log.d(TAG, "recheckGameType matchFileNum: " + matchFileNum);
                // Index 0 true gives -1; index 0 false with index 1 true starts a repair, reports
                // code 1 and returns 0; both false report code 2 and return forbid, which is 0
                // when the key is absent.
                if (matchFileNum[0]) {
                    return -1;
                } else if (!matchFileNum[0] && matchFileNum[1]) {
                    LogUtil2.d(TAG, "recheckGameType file exist");
                    //需要把游戏重新拷贝
                    repairAppCrackNotFileExist(context, libName);
                    GSUtil.reportAppRemoveRecheck(context.getApplicationContext(), libName, request, jsonObject, 1);
                    return 0;
                } else {
                    GSUtil.reportAppRemoveRecheck(context.getApplicationContext(), libName, request, jsonObject, 2);
                    return jsonObject.optInt("forbid");
                }
            }
        } catch (Exception e) {
            // Any exception, including from the file match or the report, gives -1.
            e.printStackTrace();
            return -1;
        }
        return  -1;
    }

    /**
     * 检查libName游戏id是否复检过
     * @param libName
     * @param jsonObject
     * @param context
     * @return
     */
    public static int recheckNativeGameType(String libName, JSONObject jsonObject, Context context) {
        Log.d(TAG, "recheckNativeGameType libName: " + libName + " recheck: " + jsonObject);
        if (TextUtils.isEmpty(libName) || jsonObject == null) {
            return -1;
        }
        try {
            JSONArray array = jsonObject.optJSONArray("file");
            int num = jsonObject.optInt("num");
            LogUtil2.d(TAG, "recheckNativeGameType file: " + array + " num: " + num + " pkg:" + libName);
            if (array != null && num > 0) {
                String apkPath = null;
                // Several split paths give the parent directory of the first one; a single path is
                // used as is.
                String[] pathSplit = GameUtil.getIntance().getApkSplitPaths(libName);
                if (pathSplit != null && pathSplit.length > 0) {
                    for (String s : pathSplit) {
                        LogUtil2.d(TAG, " getNativeAppinfos split path:" + s);
                    }
                    if (pathSplit.length > 1) {
                        apkPath = new File(pathSplit[0]).getParent();
                    } else {
                        apkPath = new File(pathSplit[0]).getAbsolutePath();
                    }
                }
                LogUtil2.d(TAG, " apkPath: " + apkPath + " pkg:" + libName);
                if (TextUtils.isEmpty(apkPath)) {
                    return -1;
                }
                int length = array.length();
                List<String> pathList = new ArrayList();
                for (int i = 0; i < length; i++) {
                    String path = array.optString(i);
                    pathList.add(path);
                }
                LogUtil2.d(TAG, "recheckNativeGameType pathList: " + pathList + " pkg:" + libName);
                boolean [] matchFileNum = FileUtil.matchFiles(pathList
                        , apkPath, num);
                Log.d(TAG, "recheckNativeGameType matchFileNum: " + matchFileNum + " pkg:" + libName);
                // Same result codes as recheckGameType, but with no repair and no report.
                if (matchFileNum[0]) {
                    return -1;
                } else if (!matchFileNum[0] && matchFileNum[1]) {
                    LogUtil2.d(TAG, "recheckNativeGameType file exist");
                    return 0;
                } else {
                    return jsonObject.optInt("forbid");
                }
            }
        } catch (Exception e) {
            LogUtil2.d(TAG, "recheckNativeGameType error");
            e.printStackTrace();
            return -1;
        }
        return  -1;
    }

    /**
     * 已经被删除的游戏，需要修复成不被删除的游戏
     * @param pkg
     */
    public static void repairAppCrackNotFileExist(Context context, String pkg) {
        LogUtil2.d(TAG, "GameTypeHelper/repairAppCrackNotFileExist enter");

        // Targets a fixed service class inside this app, with an action built from the host
        // package name and the package passed as an extra.
        Intent intentService = new Intent();
        intentService.setComponent(new ComponentName(context.getPackageName(),
                "com.galtenor.kxqp.gs.service.CustomIntentService"));
        intentService.setAction(context.getPackageName() + ".repair.app.crack.file.not.exist");
        intentService.putExtra("pkg", pkg);
        try {
            // startService can throw, for example when a background start is refused; the error is
            // logged and not rethrown.
            context.startService(intentService);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d(TAG, "GameTypeHelper/repairAppCrackNotFileExist run server :" + e.toString());
        }
    }

    private void handleMainTypeForPkg(String pkg, Context context) {
        try {
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            // Only main types 1, 3 and 4 lead to the reinstall attempt.
            if (gameTypeHelper.isMainTypeAvailable(pkg, context)) {
                try {
                    //尝试重装二级游戏
                    GaltenorAppInfo update = AppRepository.getInstance(context).getAppByPackage(pkg);
                    if (update != null) {
                        String apkPath = update.getPath();
                        boolean mainTypeAvailable = gameTypeHelper.isMainTypeAvailable(pkg, context);
                        boolean isReinstall = false;
                        if (mainTypeAvailable) {
                            // Installs again from the stored path through PlatSdk and reports code
                            // 16 for the package.
                            PlatSdk.getInstance().onPackageInstalled(apkPath, pkg, context);
                            GSUtil.reportAppRemoved(context.getApplicationContext(), pkg,16);
                            isReinstall = true;
                        }else{
                            File file = new File(apkPath);
                            if(file.exists()){
                                PlatSdk.getInstance().onPackageInstalled(apkPath, pkg, context);
                                GSUtil.reportAppRemoved(context.getApplicationContext(), pkg,16);
                                isReinstall = true;
                            }
                        }
                        // 重新安装后在服务进程中通知
                        if(isReinstall
                                && context instanceof SmtServService) {
                            // The action string carries no package prefix and is sent through the
                            // local broadcast manager.
                            Intent i = new Intent(".action.imported.danger.app.dialog");
                            i.putExtra("pkgName",pkg);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //设置特定游戏选项
            gameTypeHelper.applyPkgOptionsSync(pkg, context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMainTypeForImportPkg(String pkg, Context context) {
        try {
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            if (gameTypeHelper.isMainTypeAvailable(pkg, context)) {
                try {
                    //尝试重装二级游戏
                    GaltenorAppInfo update = AppRepository.getInstance(context).getAppByPackage(pkg);
                    if (update != null) {
                        String apkPath = update.getPath();
                        boolean mainTypeAvailable = gameTypeHelper.isMainTypeAvailable(pkg, context);
                        boolean isReinstall = false;
                        if (mainTypeAvailable) {
                            PlatSdk.getInstance().onPackageInstalled(apkPath, pkg, context);
                            GSUtil.reportAppRemoved(context.getApplicationContext(), pkg,16);
                            isReinstall = true;
                        }else{
                            File file = new File(apkPath);
                            if(file.exists()){
                                PlatSdk.getInstance().onPackageInstalled(apkPath, pkg, context);
                                GSUtil.reportAppRemoved(context.getApplicationContext(), pkg,16);
                                isReinstall = true;
                            }
                        }
                        // 重新安装后在服务进程中通知
                        if(isReinstall
                                && context instanceof SmtServService) {
                            Intent i = new Intent(".action.imported.danger.app.dialog");
                            i.putExtra("pkgName",pkg);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //设置特定游戏选项
            gameTypeHelper.applyPkgOptions(pkg, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取 tips 允许标识
     *
     * @param pkg
     * @return
     */
    public boolean isTipsAllowed(String pkg, Context context) {
        // Key is the package name plus ".tips.allow.open"; setTipsAllowed writes the same key.
        String allowOpenGoogleKey = pkg + ".tips.allow.open";
        return SharedPrefsHelper.open(context, "sp_total_info")
                .getBoolean(allowOpenGoogleKey, false);
    }

    /**
     * 读取启动页 tips 允许标识
     *
     * @param pkg
     * @return
     */
    public boolean isStartPageTipsAllowed(String pkg, Context context) {
        // The key has no dot before "start": package "a.b" gives "a.bstart.page.tips.allow.open";
        // setStartPageTipsAllowed builds it the same way, so the two stay in step.
        String allowOpenGoogleKey = pkg + "start.page.tips.allow.open";
        return SharedPrefsHelper.open(context, "sp_total_info")
                .getBoolean(allowOpenGoogleKey, false);
    }

    public void setTipsAllowed(String pkg, Context context, boolean flag) {
        String allowOpenGoogleKey = pkg + ".tips.allow.open";
        SharedPrefsHelper.open(context, "sp_total_info")
                .putBoolean2(allowOpenGoogleKey, flag);
    }

    public void setStartPageTipsAllowed(String pkg, Context context, boolean flag) {
        String allowOpenGoogleKey = pkg + "start.page.tips.allow.open";
        SharedPrefsHelper.open(context, "sp_total_info")
                .putBoolean2(allowOpenGoogleKey, flag);
    }

    /**
     * 是否命中bit13， 0x2000
     * @param pkg
     * @return
     */
    public boolean isFlag8192(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        // Bit 13 of ext; a missing ext gives false.
        return ext != null && (ext & 0x2000) == 0x2000;
    }

    /**
     * 原生游戏类型是否命中bit13， 0x2000
     * @param pkg
     * @return
     */
    public boolean isNativeFlag8192(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateNativeGameType(pkg).getExt();
        return ext != null && (ext & 0x2000) == 0x2000;
    }

    /**
     * 是否命中bit14， 0x4000
     * @param pkg
     * @return
     */
    public boolean isFlag16384(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        return ext != null && (ext & 0x4000) == 0x4000;
    }

    /**
     * 是否命中bit18， 0x40000
     *
     * @param pkg
     * @return
     */
    public boolean isFlag262144(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateGameType(pkg).getExt();
        return ext != null && (ext & 0x40000) == 0x40000;
    }

    /**
     * 原生游戏类型是否命中bit18， 0x40000
     *
     * @param pkg
     * @return
     */
    public boolean isNativeFlag262144(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateNativeGameType(pkg).getExt();
        return ext != null && (ext & 0x40000) == 0x40000;
    }

    /**
     * 原生游戏类型是否命中bit14， 0x4000
     * @param pkg
     * @return
     */
    public boolean isNativeFlag16384(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Integer ext = getOrCreateNativeGameType(pkg).getExt();
        return ext != null && (ext & 0x4000) == 0x4000;
    }

    /**
     * @des 获取特殊处理包名列表 (主类型为7 或 ext 等于 0x80)
     */
    public synchronized List<String> getSpecialPkgs() {
        List<String> specialPkgList = new ArrayList<>();
        // Iterates a cloned snapshot, so the live cache can change meanwhile.
        Map<String, GameType> gameTypeMap = GameTypeHelper.getGameTypesCopy();
        for (Map.Entry<String, GameType> entry : gameTypeMap.entrySet()) {
            GameType gameType = entry.getValue();
            if(gameType != null) {
                Integer mainType = gameType.getMain();
                Integer extType = gameType.getExt();
                if (mainType != null && mainType == 7) {
                    specialPkgList.add(entry.getKey());
                }
                // ext must equal exactly 0x80, not merely contain it: ext 0x81 is not listed,
                // unlike in isVipFlag128. A package with main 7 and ext 0x80 is added twice.
                if (extType != null && extType == 0x80) {
                    specialPkgList.add(entry.getKey());
                }
            }
        }
        return specialPkgList;
    }

    /**
     * 原始主类型是否属于 0x10 组
     *
     * @param pkg
     * @return
     */
    public boolean isOriginMainInGroup(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        // Reads the origin main field, not the current main, so it can differ from
        // isMainTypeInGroup after the main has been changed.
        Integer originMainTypeValue = getOrCreateGameType(pkg).getOriginMain();
        return isGroup16(originMainTypeValue);
    }

    /**
     * 类型是否属于 0x10 组
     *
     * @param type
     * @return
     */
    public boolean isGroup16(Integer type) {
        // Masks bits 4 to 7 and compares with 16: 0x13 gives true, 0x23 and 0x03 give false, null
        // gives false.
        return (type != null) && ((type & 0x00f0) == 16);
    }

    /**
     * 主类型是否为8
     */
    public boolean isMain8(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        Integer mainType = getOrCreateGameType(pkg).getMain();
        return isMain8Value(mainType);
    }

    /**
     * 类型是否为8
     */
    public boolean isMain8Value(Integer type) {
        return type != null && type == 8;
    }

    /**
     * @Description: 是否需要特殊处理
     */
    public boolean needsSpecialHandling(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        GameType gameType = getOrCreateGameType(pkg);
        Integer mainType = gameType.getMain();
        Integer extType = gameType.getExt();

        boolean isMain8 = mainType != null && mainType == 8;
        boolean isFlag32 = extType != null
                && (extType & 0x20) == 0x20;
        boolean isFlag128 = extType != null
                && (extType & 0x80) == 0x80;
        boolean isType7 = mainType != null && mainType == 7;
        boolean inApplication = InnerLoginHelper.shouldShowInnerLogin(context.getApplicationContext(), pkg);
        boolean isFlag8192 = extType != null
                && (extType & 0x2000) == 0x2000;
        boolean isFlag262144 = extType != null
                && (extType & 0x40000) == 0x40000;

        // Any one of the seven conditions is enough.
        return isMain8 || isFlag32 || inApplication || isFlag128 || isType7 || isFlag8192
                || isFlag262144;
    }

    /**
     * @Description: 是否vm需要处理的游戏
     */
    public boolean needsVmHandling(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        GameType gameType = getOrCreateGameType(pkg);
        Integer mainType = gameType.getMain();
        boolean isType7 = mainType != null && mainType == 7;
        // Returns early for main 7, and for ext bit 7 below, before the inner login check is made.
        if (isType7) return true;

        Integer extType = gameType.getExt();
        boolean isFlag128 = extType != null
                && (extType & 0x80) == 0x80;
        if (isFlag128) return true;

        return InnerLoginHelper.shouldShowInnerLogin(context.getApplicationContext(), pkg);
    }

    /**
     * 是否是可用的 游戏类型
     */
    public boolean isValidMainType(int type) {
        // Examples: 1 to 6 and 9 to 15 are valid, as is anything from 17 up; 0, negatives, 7, 8
        // and 16 are not.
        return type >= 1
                && type != 7
                && type != 8
                && type != 16;
    }

    /**
     * 是否是 1/3/4 类型
     */
    public boolean isMainType134(int type, Context context) {
        return type == 3
                || type == 4
                || type == 1;
    }

    /**
     * 主类型是否是 0/2/5/6
     */
    public boolean isMainType0256(int type) {
        return type == 0
                || type == 2
                || type == 5
                || type == 6;
    }

    public boolean isMain2(int type) {
        return type == 2;
    }

    public boolean isMain14(int type) {
        return type == 1 || type == 4;
    }

    // ---- Other names the callers use ----

    public boolean isMainType8(int type) {
        // The int is boxed before isMain8Value compares it with 8.
        return isMain8Value(type);
    }

    public boolean isSupportedType(int type) {
        return isValidMainType(type);
    }

    public boolean usesProxy(Context context, String pkg) {
        return isNetworkProxyEnabled(pkg);
    }

    /** Fate/Grand Order (both editions), which needs its own launch handling. */
    public boolean isFgo(String pkg) {
        return TextUtils.equals(pkg, "com.aniplex.fategrandorder")
                || TextUtils.equals(pkg, "com.aniplex.fategrandorder.en");
    }

    public boolean isFgoType(String pkg) {
        return isFgo(pkg);
    }

    /** Stores the "no longer" choice of the accelerate tip dialog for the package. */
    public void setAccelerateTipDisabled(String pkg, Context context, boolean disabled) {
        // Written under the package name plus ".accelerate.tip.disabled" in sp_total_info;
        // isTypeIgnored reads the same key.
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean2(pkg + ".accelerate.tip.disabled", disabled);
    }

    /** The accelerate tip was turned off for the package, so its launch goes on without it. */
    public boolean isTypeIgnored(String pkg, Context context) {
        // Defaults to false when the choice was never stored.
        return SharedPrefsHelper.open(context, "sp_total_info").getBoolean(pkg + ".accelerate.tip.disabled", false);
    }

    public static Map<String, GameType> getGameTypeMap() {
        // Returns a cloned snapshot, not the live map.
        return getGameTypesCopy();
    }

    public boolean needGpConfirm(String pkg, Context context) {
        return isGooglePlayConfirmed(pkg, context);
    }

    /** LegalAlertDialog stores the user's consent with setAllowOpen. */
    public boolean isLegalAllowed(String pkg, Context context) {
        return isAllowOpen(pkg, context);
    }

    public boolean is64bitApp(String pkg, Context context) {
        return isFlag64(pkg, context);
    }

    /** A native install of the package succeeded: it waits for import (LaunchViewModel does the same). */
    public void onNativeInstalled(Context context, String pkg, String path, boolean removeOrAdd) {
        refreshWaitForImportPkg(context, pkg, path, removeOrAdd);
    }

    public void updateInstallState(Context context, String pkg, String path, boolean removeOrAdd) {
        refreshWaitForImportPkg(context, pkg, path, removeOrAdd);
    }

    /**
     * GameTypeFunction's in_cmu check: it opens the launch dialog of type 64, the dialog the
     * ext bit 0x40 stands for (isFlag64).
     */
    public boolean isInCmuApp(String pkg, Context context) {
        return isFlag64(pkg, context);
    }

    /** A start from a shortcut counts in the started-apps table, as AccelerateActivity's start does. */
    public void recordOpen(String pkg, Context context) {
        GSUtil.recordStartedGame(context, pkg);
    }

    /** GameTypeFunction's usb-debug check: ext bit 0x8 with adb debugging on (isFlag8Enabled). */
    public boolean isUsbDebugType(String pkg, Context context) {
        return isFlag8Enabled(pkg, context);
    }

    /** The main-type step of the import chain (ImportTypeHandler). */
    public GameTypeHelper handleImportMainType(Context context) {
        return handleMainTypeForImport(context);
    }

    /** A main type that gets the legal alert before start, as GameTypeFunction decides it. */
    public boolean isRestricted(int type) {
        // Same test as isValidMainType: type 3 gives true, type 7 gives false.
        return isValidMainType(type);
    }

    /** Main type 7 or ext 0x80 (getSpecialPkgs). */
    public boolean isSpecialGame(String pkg, Context context) {
        // Builds the full special list from a fresh snapshot on each call, then searches it.
        return getSpecialPkgs().contains(pkg);
    }

    /** Main type 2, the black-list type of LegalAlertDialog. */
    public boolean isInBlackList(String pkg, Context context) {
        // An unknown package falls back to main 6, so the answer is false for it.
        return isMain2(getMainType(pkg));
    }

    /** A native game that is accelerated outside the space (its native type's accelerate flag). */
    public boolean isLocalGame(String pkg) {
        return isAccelerate(pkg);
    }

    /** Whether the game is accelerated; LaunchViewModel.switchProxyV2 makes the same test. */
    public boolean shouldUpdateRecent(Context context, String pkg) {
        return isAttributeEnabled(context, pkg);
    }

    /** The server lists a newer apk of the game that the user has not ignored (AppUpdateChecker). */
    public boolean hasUpdate(String pkg, Context context) {
        return com.galtenor.kxqp.bitmap.update.AppUpdateChecker.isApkUpdateNeeded(context, pkg);
    }

    /** A game run natively on the device with acceleration (AccelerateGuideHelper), as isLocalGame. */
    public boolean isMainLandNative(String pkg) {
        return isLocalGame(pkg);
    }

    /** A main type that needs the legal alert first, so no proxy is switched for it (as isRestricted). */
    public boolean illegalType(int type) {
        return isRestricted(type);
    }

    /** The same test on the game's stored main type. */
    public boolean illegalTypeTip(Context context, String pkg) {
        // An unknown package falls back to main 6, which is valid, so the answer is true for it.
        return isRestricted(getMainType(pkg));
    }

    /** Whether the game is accelerated, by its attributes (the instance form some interceptors call). */
    public boolean isAccelerate(Context context, String pkg) {
        return isAttributeEnabled(context, pkg);
    }
}
