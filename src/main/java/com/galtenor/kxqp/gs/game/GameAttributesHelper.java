/*
 * Keeps an in-memory cache of per-package extra attributes (AppExtraBean) and pushes each
 * attribute into the virtual environment through GameLibManager, ProcessManager and related
 * helpers. At startup init2 loads the stored extras, and handleAppExtraBeans fills attrCache on
 * the serial IO queue before calling the per-attribute setters; each setter looks its package up
 * in attrCache and does nothing if it is missing, so the cache must be filled first. Fresh
 * attributes are fetched by initAttrs2, refreshGameAttributes and the checkGameAttrs methods: they
 * build a GameAttrsRequest, getGameAttributes2 calls the API and remaps the result, and a chain of
 * TypeHandlers applies it. It also decides whether an app depends on GMS, triggers language-pack
 * downloads and reinstalls apps installed below a minimum version. The one instance comes from
 * getInstance.
 */
package com.galtenor.kxqp.gs.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.gamelib.AppLifecycleProxy;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.game.handler.GameAttrsHandler;
import com.galtenor.kxqp.gs.game.handler.GameTypeHandler;
import com.galtenor.kxqp.gs.game.handler.GameTypeRefreshedHandler;
import com.galtenor.kxqp.gs.game.handler.ImportTypeHandler;
import com.galtenor.kxqp.gs.game.handler.TypeHandler;
import com.galtenor.kxqp.gs.game.handler.UnableNativeVpnTypeHandler;
import com.galtenor.kxqp.gs.game.handler.UninstallBKBranchNativeVpnHandler;
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeRepository;
import com.galtenor.kxqp.gs.gamelanguage.LanguageExchangeManager;
import com.galtenor.kxqp.gs.gamelanguage.ResponseRemoteAppLanguageInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.report.ReportQueue;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 游戏属性等获取管理器
 */
public class GameAttributesHelper{
    /**
     * Becomes true once getGameAttributes2 has finished a non-null request, whether or not data
     * came back; nothing here resets it.
     */
    private static boolean attrRequested;
    /** Package whose attributes must be requested again on its next launch; null when none. */
    private static volatile String needRequestPkg;

     /**
      * Private so that the only instance is the one InstanceHolder creates on the first
      * getInstance call.
      */
     private GameAttributesHelper() {
    }

    /**
     * Stores the value as given; passing null clears the pending package.
     */
    public static void setNeedRequestPkg(String pkg) {
        needRequestPkg = pkg;
    }

    public static String getNeedRequestPkg() {
        return needRequestPkg;
    }

    /**
     * Stays false until getGameAttributes2 has completed at least one request that was not null.
     */
    public static boolean isGameAttrRequested() {
        return attrRequested;
    }


    /**
     * Initializes GameTypeHelper first, then passes every stored extra to handleAppExtraBeans; the
     * real work is queued, so this returns before the cache is filled.
     */
    public void init2(final Context context) {
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/init() called with: " +
                "thread = 【" + Thread.currentThread() +
                "】, context = 【" + context + "】");

        GameTypeHelper.getInstance().init(context);
        List<AppExtraBean> beans = AppRepository.getInstance(context).getAllAppExtras();
        handleAppExtraBeans(beans, context);
    }

    /**
     * Loads each bean into attrCache and applies its settings, all inside one task on the serial
     * IO queue.
     */
    public void handleAppExtraBeans(List<AppExtraBean> beans, final Context context) {
        // A null or empty list returns at once and queues nothing.
        if(ListUtil.isEmpty(beans)) {
            return;
        }
        // One serial task keeps the cache writes and the setter calls in order with other
        // ioAfterSerial work. Each setter gets async false, so it runs inline in this task rather
        // than being queued again behind it.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                for (AppExtraBean bean : beans) {
                    // Beans without a package name cannot be keyed in the cache and are skipped.
                    if (bean == null || TextUtils.isEmpty(bean.getPackageName())) {
                        continue;
                    }
                    boolean isGoogle = PluginUtil.isGoogleCorePackage(bean.getPackageName());
                    boolean supportBranchProxy = true;
                    // Registered plugins are skipped unless they are Google core packages; browser
                    // packages are skipped in every case.
                    if (PluginUtil.isRegisteredPlugin(bean.getPackageName()) && !isGoogle) {
                        continue;
                    }
                    if(PluginUtil.isBrowserPackage(bean.getPackageName())) {
                        continue;
                    }
                    // The anti-addiction flag is carried over from the cached bean, so a value set
                    // through setAntiAddictionAccelerateValue survives a reload. Example: cached
                    // false, fresh bean true, stored bean ends up false; a package not yet cached
                    // gets true.
                    AppExtraBean oldBean = attrCache.get(bean.getPackageName());
                    if(oldBean != null) {
                        supportBranchProxy = oldBean.isAntiAddictionAccelerate();
                    }
                    bean.setAntiAddictionAccelerate(supportBranchProxy);
                    // Must come before the setters below, because each one reads attrCache and
                    // returns early when the package is absent.
                    attrCache.put(bean.getPackageName(), bean);
                    if (!isGoogle) {
                        setDbtHookOptionsMaybeAsync(bean.getPackageName(), false);//启动时设置dbt会行为
                        // With async false, ProcessManager.setProxyMode receives the bean's
                        // accelerate flag immediately on this thread.
                        setProcessAccelerate(bean.getPackageName(),bean.isAccelerate(),false);
                        setVmAndroidIdMaybeAsync(bean.getPackageName(), context.getApplicationContext(), false);
                        setVmImsiMaybeAsync(bean.getPackageName(), false);
                        setVmLocaleMaybeAsync(bean.getPackageName(), false);
                        applyGameServiceConfig(bean.getPackageName(), context.getApplicationContext(), false);
                        executeIsolatedPkgs2(bean.getPackageName(), context.getApplicationContext());
                        executeAutoLanguageSinicization2(context.getApplicationContext(), bean.getPackageName(), null, false);
                        setSandboxTypeMaybeAsync(bean.getPackageName(), context.getApplicationContext(), false);
                    } else {
                        setSandboxTypeMaybeAsync(bean.getPackageName(), context.getApplicationContext(), false);
                        GameTypeHelper.getInstance().transmitTypeToVmAsyncFlag(bean.getPackageName(), context, false);
                    }
                }
            }
        });
    }

    /**
     * With asyncFlag true the work is queued on the serial IO queue; with false it runs on the
     * calling thread. The locale variant below works the same way.
     */
    private void setVmImsiMaybeAsync(String pkgName, boolean asyncFlag) {
        if (asyncFlag) {
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    setVmImsi(pkgName);
                }
            });
        } else {
            setVmImsi(pkgName);
        }
    }

    private void setVmLocaleMaybeAsync(String pkgName, boolean asyncFlag) {
        if (asyncFlag) {
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    setVmLocale(pkgName);
                }
            });
        } else {
            setVmLocale(pkgName);
        }
    }

    /**
     * The work runs only when the bean is missing or its gameService value is 1, as the comment
     * below says. applyBeanConfig checks the cache again and returns when the bean is missing, so
     * in practice only gameService == 1 reaches VendorGameServiceHelper.
     */
    private void applyGameServiceConfig(String pkgName, Context context, boolean async) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        AppExtraBean bean = attrCache.get(pkgName);
        // 已缓存且游戏服务标记不为1时不处理
        if (!attrCache.containsKey(pkgName) || bean == null || bean.getGameService() == 1) {
            if (async) {
                ThreadPool.ioAfterSerial(new Runnable() {
                    @Override
                    public void run() {
                        applyBeanConfig(pkgName, context);
                    }
                });
            } else {
                applyBeanConfig(pkgName, context);
            }
        }
    }

    /**
     * Builds the isolated-package list for user 0 from the bean's isolatedPkgs. Each non-empty
     * entry gets the "__EXTERNAL__:" prefix, and five fixed external entries are added for
     * packages that are neither plugins nor assisted. GameLibManager is written only when the new
     * list differs from its current one.
     */
    private void executeIsolatedPkgs2(String pkgName, Context context) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        AppExtraBean bean = attrCache.get(pkgName);
        if (!attrCache.containsKey(pkgName) || bean == null) {
            return;
        }
        List<String> ips = bean.getIsolatedPkgs();
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/executeIsolatedPkgs() " +
                pkgName + ",ips = " + ips);
        // A null or empty list returns here and leaves whatever GameLibManager already holds
        // unchanged.
        if (ips == null || ips.size() <= 0) {
            return;
        }
        final int size = ips.size();
        // Counting the non-empty entries first lets the new array be sized exactly, without gaps.
        int nonEmptySize = 0;
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(ips.get(i))) {
                nonEmptySize++;
            }
        }
        if (nonEmptySize > 0) {
            int pluginIndex = PluginUtil.getPluginIndex(pkgName);
            // Only packages with no plugin index (-1) that are not assisted packages receive the
            // five fixed entries.
            boolean add = pluginIndex == -1 && !PluginUtil.isAssistedPackage(pkgName);
            String trackPkg = "__EXTERNAL__:";
            String[] defaultIps = new String[]{trackPkg + "com.twitter.android",
                    trackPkg + "com.facebook.katana", trackPkg + "com.facebook.lite",
                    trackPkg + "com.facebook.orca", trackPkg + "com.android.chrome",};
            // Example: ips ["a", "", "b"] gives nonEmptySize 2; when add is true it becomes 7,
            // with "__EXTERNAL__:a" and "__EXTERNAL__:b" at indexes 0 and 1 and the fixed entries
            // at indexes 2 to 6.
            if (add) {
                nonEmptySize = nonEmptySize + 5;
            }
            String[] newArr = new String[nonEmptySize];
            int newIndex = 0;
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(ips.get(i))) {
                    newArr[newIndex] = trackPkg + ips.get(i);
                    newIndex++;
                }
            }
            if (add) {
                for (int i = 0; i < 5; i++) {
                    if (!TextUtils.isEmpty(defaultIps[i])) {
                        // newIndex equals the count of prefixed entries here, so the fixed entries
                        // land right after them and, being non-empty, fill every remaining slot.
                        newArr[newIndex + i] = defaultIps[i];
                    }
                }
            }
            if (size > 0) {
                GameLibManager libManager = GameLibManager.getInstance();
                String[] currArr = libManager.getIsolatedPkgs(0, pkgName);

                int currArrLen = currArr != null ? currArr.length : 0;
                LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/executeIsolatedPkgs() currArr = " +
                        (currArr != null ? Arrays.toString(currArr) : "null") + ", newArr=" + Arrays.toString(newArr));
                boolean ret = false;
                int matchCount = 0;
                // Equal length plus every new entry found somewhere in the current array counts as
                // unchanged, whatever the order. Example: new [x, y] and current [y, x] give
                // matchCount 2, so nothing is written.
                if (nonEmptySize == currArrLen) {
                    for (int i = 0; i < nonEmptySize; i++) {
                        for (int j = 0; j < currArrLen; j++) {
                            if (TextUtils.equals(newArr[i], currArr[j])) {
                                matchCount++;
                                break;
                            }
                        }
                    }
                    if (matchCount != nonEmptySize) {
                        ret = true;
                    }
                } else {
                    ret = true;
                }
                LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/executeIsolatedPkgs() " +
                        "changed = " + ret + ", matchCount = " + matchCount);
                // Writing only on a change avoids resetting an identical list on every startup
                // pass.
                if (ret) {
                    libManager.setIsolatedPkgs(0, pkgName, newArr);
                }
            }
        }
    }

    /**
     * Chooses the language mode and whether to clear, then calls applyLanguageSinicization. On
     * each return path shown, cv is opened so a caller waiting on it is released; on the async
     * path this happens only after the work ends.
     */
    public void executeAutoLanguageSinicization2(final Context context,
            final String libName, final ConditionVariable cv, boolean async) {
        if (TextUtils.isEmpty(libName)) {
            if (cv != null) {
                cv.open();
            }
            return;
        }
        AppExtraBean bean = attrCache.get(libName);
        if (!attrCache.containsKey(libName) || bean == null) {
            if (cv != null) {
                cv.open();
            }
            return;
        }
        // Two hard-coded package names get extra handling that depends on files under their
        // external plugin directory.
        final boolean isFGO = TextUtils.equals(libName, "com.aniplex.fategrandorder") ||
                TextUtils.equals(libName, "com.aniplex.fategrandorder.en");
        boolean fgoSinicizeAutoSet = false;
        if (isFGO) {
            String srcDir = GamePluginUtils.getExternalPluginPath(context, 0, libName);
            String unityVer = srcDir + "/files/il2cpp/unity.ver";
            String globalMetadata = srcDir + "/files/il2cpp/Metadata/global-metadata.dat";
            // unity.ver存在而global-metadata未解压时，重置自动设置标记
            if (new File(unityVer).exists() && !new File(globalMetadata).exists()) {
                SharedPrefsHelper.open(context, "sp_total_info")
                        .putBoolean2("sp_key_pkg_language_has_auto_set_" + libName, false);
                // Forcing true makes autoSinicize 2. Because the stored flag was just reset to
                // false, applyLanguageSinicization then sees alreadyAutoSet false and needAutoSet
                // true, so the auto setting is done again.
                fgoSinicizeAutoSet = true;
                LogUtil2.e("GameAttributesHelper", "GameAttributesHelper/executeAutoLanguageSinicization() " +
                        "libName = " + libName + ", set isFGO = true");
            } else if (new File(unityVer).exists()) {
                // When both files exist the stored flag is reused. If it is true, the mode is 2
                // but applyLanguageSinicization then finds alreadyAutoSet true. If it is false,
                // the mode falls back to the bean's own value.
                fgoSinicizeAutoSet = SharedPrefsHelper.open(context, "sp_total_info")
                        .getBoolean("sp_key_pkg_language_has_auto_set_" + libName, false);
                LogUtil2.e("GameAttributesHelper", "GameAttributesHelper/executeAutoLanguageSinicization() " +
                        "libName = " + libName + ", alreadyAutoSet isFGO = " + fgoSinicizeAutoSet);
            }
        }
        // Value 2 asks for automatic setting; value 0 leads to the clearing check below. Other
        // values go on to applyLanguageSinicization with toClear false.
        int autoSinicize = fgoSinicizeAutoSet ? 2 : bean.getSupportChangeLanguage();
        boolean toClear = false;
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/executeAutoLanguageSinicization() " +
                "libName = " + libName + ", autoSinicize = " + autoSinicize);
        // In mode 0, pre-replace files are cleared at once. Work continues only when the stored
        // language package has languageType 1 and the package is not one of the two special names;
        // it then continues with toClear true.
        if (autoSinicize == 0) {
            HashMap<String, String> preReplaceFile = AppLifecycleProxy.getInstance()
                    .getPreReplaceFiles(0, libName);
            boolean hasPreReplaceFile = preReplaceFile != null && preReplaceFile.size() > 0;
            if (hasPreReplaceFile) {
                AppLifecycleProxy.getInstance().setPreReplaceFiles(0, libName, null);
            }
            LanguagePackageInfo languagePackageInfo = null;
            try {
                languagePackageInfo = AppRepository.getInstance(context)
                        .getLanguagePackageInfo(libName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed repository lookup is caught above and leaves languagePackageInfo null,
            // which makes hasLanHide false and ends the call here.
            boolean hasLanHide = languagePackageInfo != null
                    && languagePackageInfo.languageType
                    == 1 && !TextUtils.equals(libName, "com.aniplex.fategrandorder")
                    && !TextUtils.equals(libName, "com.aniplex.fategrandorder.en");
            toClear = hasLanHide;
            if (!hasLanHide) {
                if (cv != null) {
                    cv.open();
                }
                return;
            }
        }
        // Final copies are needed because the anonymous Runnable can capture only effectively
        // final locals. This path uses ThreadPool.io, not the serial queue used elsewhere.
        if (async) {
            int finalAutoSinicize = autoSinicize;
            boolean finalToClear = toClear;
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    applyLanguageSinicization(context, libName, finalAutoSinicize, finalToClear);
                    if (cv != null) {
                        cv.open();
                    }
                }
            });
        } else {
            applyLanguageSinicization(context, libName, autoSinicize, toClear);
            if (cv != null) {
                cv.open();
            }
        }
    }

    /**
     * With toClear true the stored state is not read and the clear request is sent directly.
     * Otherwise a request is sent when auto setting is still needed or the app counts as hidden.
     */
    public void applyLanguageSinicization(Context context, String libName,
            int autoSinicize, boolean toClear) {
        boolean alreadyAutoSet = false;
        boolean hasPreReplaceFile = false;
        boolean needAutoSet = false;
        boolean isHiddenApp = false;
        if (!toClear) {
            alreadyAutoSet = SharedPrefsHelper.open(context,
                    "sp_total_info")
                    .getBoolean("sp_key_pkg_language_has_auto_set_" + libName, false);

            // One hard-coded package is retried while LanguageChangeRepository reports at most one
            // previous change. Example: times 0 or 1 resets alreadyAutoSet to false; times 2 keeps
            // it true.
            if (alreadyAutoSet && TextUtils.equals(libName, "com.ea.gp.apexlegendsmobilefps")) {
                int times = LanguageChangeRepository.getInstance(context).getTimes(libName);
                if (times <= 1) {
                    LogUtil2.d("GameAttributesHelper", "apex need retry change language " + times);
                    alreadyAutoSet = false;
                }
                LogUtil2.d("GameAttributesHelper", "apex times " + times);
            }
            HashMap<String, String> preReplaceFile = AppLifecycleProxy.getInstance()
                    .getPreReplaceFiles(0, libName);
            hasPreReplaceFile = preReplaceFile != null && preReplaceFile.size() > 0;
            needAutoSet = autoSinicize == 2 && !alreadyAutoSet;
            // Having pre-replace files counts as hidden by itself; without them, a stored language
            // package with languageType 1 decides.
            if (!hasPreReplaceFile) {
                AppRepository repository = AppRepository.getInstance(context);
                LanguagePackageInfo languagePackageInfo = repository.getLanguagePackageInfo(
                        libName);
                isHiddenApp = languagePackageInfo != null &&
                        languagePackageInfo.languageType
                                == 1;
            } else {
                isHiddenApp = true;
            }
        }
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/executeAutoLanguageSinicization() " +
                "libName = " + libName + ", alreadyAutoSet = " + alreadyAutoSet +
                ", alreadySet = " + isHiddenApp + ", needAutoSet = " + needAutoSet +
                ", toClear = " + toClear);
        if (toClear || needAutoSet || isHiddenApp) {
            ResponseData<ResponseRemoteAppLanguageInfo> languageInfo;
            // The clear path passes true as the first argument. The other path passes false and
            // uses !needAutoSet as the third. Example: an app that is hidden but already auto-set
            // sends (false, libName, true).
            if (toClear) {
                languageInfo = LanguageChangeRepository.getInstance(context.getApplicationContext())
                        .getLanguageInfo(true, libName, false);
            } else {
                languageInfo = LanguageChangeRepository.getInstance(context.getApplicationContext())
                        .getLanguageInfo(toClear, libName, !needAutoSet);
            }
            // A download starts only when data is present and code is 1. A null response or null
            // data is ignored without a log; other codes are logged as failures.
            if (languageInfo != null && languageInfo.data != null) {
                if (languageInfo.code == 1) {
                    LanguageExchangeManager.getInstance(context.getApplicationContext())
                            .downloadLanguage(languageInfo.data);
                } else {
                    Log.e("GameAttributesHelper", "GameAttributesHelper/executeAutoLanguageSinicization() " +
                            "failed get info libName = " + libName);
                }
            }
        }
    }

    /**
     * 对列表中未注册为插件的包临时关闭代理
     */
    public void handleGameAttrsTemp2(List<String> pkgs) {
        // Each package is queued as a separate serial IO task, so the method returns before any
        // proxy is actually disabled. Null and empty entries are skipped.
        if(ListUtil.isEmpty(pkgs)) return;
        for (String pkgName : pkgs) {
            if (!TextUtils.isEmpty(pkgName)) {
                if(PluginUtil.isRegisteredPlugin(pkgName)) {
                    continue;
                }
                LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/handleGameAttrsTemp() db has pkg" + pkgName);
                disableProxyTemporary(pkgName);
            }
        }
    }

    /**
     * Empty names return without queuing anything; otherwise the ProcessManager call runs later on
     * the serial IO queue.
     */
    public void disableProxyTemporary(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/disableProxyTemporary pkg" + pkgName);
                ProcessManager.getInstance().disableProxyTemporarily(pkgName);
            }
        });
    }

    /**
     * Same dispatch rule as the other MaybeAsync helpers: async queues on the serial IO queue,
     * otherwise the call runs on the caller's thread.
     */
    public void setProcessAccelerate(String pkgName, boolean accelerate, boolean async) {
        if(TextUtils.isEmpty(pkgName)) return;
        if (async) {
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    ProcessManager.getInstance().setProxyMode(pkgName, accelerate);
                }
            });
        } else {
            ProcessManager.getInstance().setProxyMode(pkgName, accelerate);
        }
    }

    /**
     * 初始化必要的游戏属性信息
     */
    public void initAttrs2(final Context context, boolean force) {
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/initAttrs() called with: " +
                "thread = 【" + Thread.currentThread() +
                "】, context = 【" + context +
                "】, force = 【" + force + "】");
        // The throttle timestamp is read from prefs; nothing in this class writes it. With force
        // true, a timestamp more than 3 seconds old is treated as 0. Example: stored 10 s ago plus
        // force gives a fetch; stored 2 s ago, or 30 minutes ago without force, skips it as inside
        // the one-hour window.
        long timeOut = SharedPrefsHelper.open(context, "sp_total_info")
                .getLong("sp_game_type_time_out", 0L);
        if (force) {
            if (Math.abs(System.currentTimeMillis() - timeOut) > 3000) {
                timeOut = 0;
            }
        }
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/initAttrs() : force = 【" +
                force + "】, timeout = 【" + timeOut + "】");
        // An empty branch means no fetch and no init2 within the window.
        if (timeOut != 0 && Math.abs(System.currentTimeMillis() - timeOut) <= 60 * 60 * 1000) {
            //间隔1小时内不重复获取
        } else {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // Runs on ThreadPool.io. The response passes through GameAttrsHandler first
                    // and then GameTypeRefreshedHandler, with the native VPN handlers attached to
                    // the latter.
                    List<GaltenorAppInfo> apps = AppRepository.getInstance(context).getAllApps();
                    if(!ListUtil.isEmpty(apps)) {
                        GameAttrsRequest attrRequest
                                = GameAttrsRequest.Factory.create(context, apps);//传入游戏列表
                        GameAttrsResponse response = GameAttributesHelper.getInstance().getGameAttributes2(context, attrRequest);
                        TypeHandler gameAttrsHandler = new GameAttrsHandler(context);
                        GameTypeRefreshedHandler gameTypeRefreshedHandler = new GameTypeRefreshedHandler(context);
                        gameTypeRefreshedHandler.setNextHandler(new UninstallBKBranchNativeVpnHandler(context));
                        gameTypeRefreshedHandler.setNextHandler(new UnableNativeVpnTypeHandler(context));
                        gameAttrsHandler.setNextHandler(gameTypeRefreshedHandler);
                        gameAttrsHandler.handle2(attrRequest, response);
                    }

                    // Runs even when the repository has no apps. It reloads attrCache from the
                    // stored extras after the handlers have run, then queues the reinstall check.
                    init2(context);
                    checkReInstallApp(context);
                }
            });
        }
    }

    /**
     * 安装时版本低于最低适配版本的应用重新安装
     * @param context
     */
    public void checkReInstallApp(final Context context) {
        // Runs on the serial IO queue, so it follows any handleAppExtraBeans task queued before
        // it.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                int vc = GameUtil.getApkVersionCode(context);
                int finishInstallVc = SharedPrefsHelper.open(context, "sp_config")
                        .getInt("sp_key_finish_install_app", 0);
                LogUtil2.d("GameAttributesHelperexecuteReinstall", "checkReInstallApp: Vc " + vc + " lastReinstall   " + finishInstallVc);
                // The host APK version code recorded after a successful reinstall pass makes the
                // whole check a no-op until the host version changes.
                if (finishInstallVc == vc) {
                    return;
                }

                PackageInfo nativePackageInfo = null;
                try {
                    nativePackageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(context.getPackageName(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without the host's own package info the check stops, and no version is recorded.
                if(nativePackageInfo == null) {
                    return;
                }

                List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
                Iterator<GaltenorAppInfo> iterator = allApps.iterator();
                while (iterator.hasNext()) {
                    GaltenorAppInfo next = iterator.next();
                    // Registered plugins and web packages are removed so that only ordinary
                    // installed apps are checked.
                    if (PluginUtil.isRegisteredPlugin(next.appPackageName) || PluginUtil.isWebPackage(next.appPackageName)) {
                        iterator.remove();
                    }
                }

                List<GaltenorAppInfo> reInstallApps = new ArrayList<>();
                for (int i = 0; i < allApps.size(); i++) {
                    GaltenorAppInfo appInfo = allApps.get(i);
                    AppExtraBean extraInfo = AppRepository.getInstance(context).getAppExtra(appInfo.appPackageName);
                    if (extraInfo != null) {
                        int minVersion = extraInfo.getFitMinVc();
                        int installVersion = appInfo.getWhenInstalledOpVc();
                        LogUtil2.d("GameAttributesHelperexecuteReinstall", "checkReInstallApp: " + appInfo.getAppName() + " fitminVc " + extraInfo.getFitMinVc() + "  WhenInstalledOpVc  "  + installVersion);
                        // A minimum of 0 means no requirement. Example: fitMinVc 120 with
                        // WhenInstalledOpVc 110 queues a reinstall; 120 or higher does not.
                        if(minVersion == 0) {
                            continue;
                        }
                        if (installVersion < minVersion) {
                            reInstallApps.add(appInfo);
                        }
                    }
                }
                boolean hasInstall = false;
                for (int i = 0; i < reInstallApps.size(); i++) {
                    GaltenorAppInfo appInfo = reInstallApps.get(i);
                    Log.d("GameAttributesHelperexecuteReinstall", "run: path " + appInfo.path);
                    String path = appInfo.path;
                    if (StringUtils.isEmpty(path)) {
                        continue;
                    }
                    String apkFolder = "";
                    // For a split APK the stored path is a folder: it becomes apkFolder, and its
                    // base.apk is passed as the path.
                    boolean isSplited = PathUtil.isSplitApkPath(context, path);
                    if (isSplited) {
                        apkFolder = path;
                        path = path + File.separator + "base.apk";
                    }

                    // A path containing the host package name counts as an app copied into the
                    // host's storage. For other apps the system's current sourceDir replaces the
                    // stored path.
                    boolean isVmApp = path.contains(context.getPackageName());

                    if (!isVmApp) {
                        PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(appInfo.getAppPackageName(), 0);
                        if (packageInfo != null && packageInfo.applicationInfo != null) {
                            path = packageInfo.applicationInfo.sourceDir;
                        }
                    }
                    // For one hard-coded package, entries in the APK's directory whose path
                    // contains ".dex2oat" or ends in "/oat" are deleted before reinstalling.
                    if(TextUtils.equals(appInfo.getAppPackageName(), "com.hidea.cat")) {
                        File file1 = new File(path).getParentFile();
                        if (file1 != null) {
                            File[] files = file1.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    String absolutePath = file.getAbsolutePath();
                                    if(absolutePath == null) {
                                        continue;
                                    }
                                    if(absolutePath.toLowerCase().contains(".dex2oat") || absolutePath.toLowerCase().endsWith("/oat") ) {
                                        FileUtil.deleteFile(absolutePath);
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                    // A resultCode above 0 counts as success. The app record then takes the
                    // current host version code, so the next host version compares against it.
                    if (PlatSdk.getInstance().install6(context, apkFolder, path, isVmApp, 0, false).resultCode > 0) {
                        hasInstall = true;
                        appInfo.whenInstalledOpVc = vc;
                        AppRepository.getInstance(context).updateApp(appInfo);
                        LogUtil2.d("GameAttributesHelperexecuteReinstall", "checkReInstallApp: reInstall " + appInfo.getAppName() + " SUCCESS ");
                        continue;
                    } else {
                        LogUtil2.d("GameAttributesHelperexecuteReinstall", "checkReInstallApp: reInstall " + appInfo.getAppName() + " FAILED ");
                    }
                }
                // The version is stored only when at least one reinstall succeeded. If nothing
                // needed reinstalling, or every attempt failed, the full scan runs again on the
                // next call.
                if (hasInstall) {
                    //重新安装过应用，记录一下版本
                    LogUtil2.d("GameAttributesHelperexecuteReinstall", "checkReInstallApp: end install reset vc " + vc);
                    SharedPrefsHelper.open(context, "sp_config")
                            .putInt2("sp_key_finish_install_app", vc);
                }
            }
        });
    }

    /**
     * Returns null when the package has no cached bean.
     */
    public String getIncompatibleList(String pn) {
        AppExtraBean extraBean = attrCache.get(pn);
        if(extraBean==null) {
            return null;
        }
        return extraBean.getIncompatibleList();
    }

    /**
     * 设置dbt hook
     */
    public synchronized void setDbtHookOptionsMaybeAsync(String pn, boolean isAsync) {
        if (isAsync) {
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    setDbtHookOptions(pn);
                }
            });
        } else {
            setDbtHookOptions(pn);
        }
    }

    /**
     * Parses the bean's virtualOrder into name/int pairs, copies the non-null ones into a Bundle
     * for user 0, and calls GameLibManager only if at least one pair was copied. An empty
     * virtualOrder or empty parse result leaves the existing options untouched.
     */
    public synchronized void setDbtHookOptions(String pn) {
        LogUtil2.d("GameAttributesHelper", "setDbtHookOptions enter pkg: " + pn);
        if (TextUtils.isEmpty(pn)) {
            return;
        }
        AppExtraBean extraBean = attrCache.get(pn);
        if (!attrCache.containsKey(pn) || extraBean == null) {
            return;
        }
        String virtualOrder = extraBean.getVirtualOrder();
        if(StringUtils.isEmpty(virtualOrder)) {
            return;
        }
        Map<String, Integer> dbtHooks2 = JsonUtil.parseVirtualOrder(virtualOrder);
        if(dbtHooks2 == null || dbtHooks2.size() <= 0) {
            return;
        }
        GameLibManager libManager = GameLibManager.getInstance();
        Bundle options = new Bundle();
        boolean valid = false;
        for (Map.Entry<String, Integer> entry : dbtHooks2.entrySet()) {
            Integer value = entry.getValue();
            String key = entry.getKey();
            LogUtil2.d("GameAttributesHelper", "setDbtHookOptions pkg: " + pn + " key:" + key + " value:" + value);
            if (value != null && key != null) {
                options.putInt(key, value);
                valid = true;
                LogUtil2.d("GameAttributesHelper", "setDbtHookOptions 1 pkg: " + pn + " key:" + key + " value:" + value);
            }
        }
        if (valid) {
            int ret = libManager.setDbtHookOptions(0, pn, options);
            LogUtil2.d("GameAttributesHelper", "setDbtHookOptions pkg: " + pn + " result:" + ret);
        }
    }

    public synchronized void setVmAndroidIdMaybeAsync(String pn, Context context, boolean isAsync) {
        if (isAsync) {
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    setVmAndroidId(pn, context);
                }
            });
        } else {
            setVmAndroidId(pn, context);
        }
    }

    /**
     * The synchronized wrapper returns as soon as it has queued the task; the queued
     * setSandboxType takes the instance lock again when it runs.
     */
    public synchronized void setSandboxTypeMaybeAsync(String pn, Context context, boolean isAsync) {
        if (isAsync) {
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    setSandboxType(pn, context);
                }
            });
        } else {
            setSandboxType(pn, context);
        }
    }

    /**
     * Type 1 copies the host's Android ID into the VM record when the two differ. Any other type
     * clears a stored value, except for one hard-coded package whose value is always kept.
     */
    public synchronized void setVmAndroidId(String pn, Context context) {
        LogUtil2.d("GameAttributesHelper", "setVmAndroidId enter pkg: " + pn);
        if (TextUtils.isEmpty(pn)) {
            return;
        }
        AppExtraBean extraBean = attrCache.get(pn);
        if (!attrCache.containsKey(pn) || extraBean == null) {
            return;
        }
        int virtualAndroidIdType = extraBean.getVmAndroidId();

        GameLibManager libManager = GameLibManager.getInstance();
        String virtualAndroidIdDb = libManager.getVirtualAndroidId(0, pn);
        GameUtil instance = GameUtil.getIntance();
        String androidId = instance.getAndroidId(context);
        LogUtil2.d("GameAttributesHelper", "setVmAndroidId pkg: " + pn +
                " virtualAndroidIdType:" + virtualAndroidIdType +
                " virtualAndroidIdDb:" + virtualAndroidIdDb +
                " androidId:" + androidId);
        if (virtualAndroidIdType == 1) {
            if (!TextUtils.equals(androidId, virtualAndroidIdDb)) {
                libManager.setVirtualAndroidId(0, pn, androidId);
                LogUtil2.d("GameAttributesHelper", "setVmAndroidId set pkg: " + pn +
                        " virtualAndroidIdType:" + virtualAndroidIdType +
                        " virtualAndroidIdDb:" + virtualAndroidIdDb +
                        " androidId:" + androidId);
            }
        } else {
            // 该包不清除已设置的androidId
            if(TextUtils.equals(pn, "com.proximabeta.mf.uamo")) {
                return;
            }
            if (!TextUtils.isEmpty(virtualAndroidIdDb)) {
                libManager.setVirtualAndroidId(0, pn, null);
                LogUtil2.d("GameAttributesHelper", "setVmAndroidId clear pkg: " + pn +
                        " virtualAndroidIdType:" + virtualAndroidIdType +
                        " virtualAndroidIdDb:" + virtualAndroidIdDb +
                        " androidId:" + androidId);
            }
        }
    }

    /**
     * A non-empty bean locale is written for user 0. An empty one clears a locale that is already
     * set, so a change on the server side also removes old overrides.
     */
    public synchronized void setVmLocale(String pn) {
        LogUtil2.d("GameAttributesHelper", "setVmLocale enter pkg: " + pn);
        if (TextUtils.isEmpty(pn)) {
            return;
        }
        AppExtraBean extraBean = attrCache.get(pn);
        if (!attrCache.containsKey(pn) || extraBean == null) {
            return;
        }
        String locale = extraBean.getLocale();
        if(!TextUtils.isEmpty(locale)) {
            LogUtil2.d("GameAttributesHelper", "setVmLocale enter pkg: " + pn + " locale = " + locale);
            GameLibManager.getInstance().setLocale(0, pn, locale);
        } else {
            GameLibManager libManager = GameLibManager.getInstance();
            String currentLocale2 = libManager.getLocale(0, pn);
            if(!TextUtils.isEmpty(currentLocale2)) {
                LogUtil2.d("GameAttributesHelper", "setVmLocale to clear pkg: " + pn + " currentLocale = " + currentLocale2);
                libManager.setLocale(0, pn, null);
            }
        }
    }

    /**
     * Same rule as the locale: a non-empty IMSI is written, and an empty one clears any stored
     * value.
     */
    public synchronized void setVmImsi(String pn) {
        LogUtil2.d("GameAttributesHelper", "setVmImsi enter pkg: " + pn);
        if (TextUtils.isEmpty(pn)) {
            return;
        }
        AppExtraBean extraBean = attrCache.get(pn);
        if (!attrCache.containsKey(pn) || extraBean == null) {
            return;
        }
        String imsi = extraBean.getImsi();
        if(!TextUtils.isEmpty(imsi)) {
            LogUtil2.d("GameAttributesHelper", "setVmImsi enter pkg: " + pn + " imsi = " + imsi);
            GameLibManager.getInstance().setImsi(0, pn, imsi);
        } else {
            GameLibManager libManager = GameLibManager.getInstance();
            String currentImsi = libManager.getImsi(0, pn);
            if(!TextUtils.isEmpty(currentImsi)) {
                LogUtil2.d("GameAttributesHelper", "setVmImsi to clear pkg: " + pn + " currentImsi = " + currentImsi);
                libManager.setImsi(0, pn, null);
            }
        }
    }

    /**
     * Hands the whole cached bean to VendorGameServiceHelper with false as the last argument;
     * uncached packages do nothing.
     */
    public synchronized void applyBeanConfig(String pn, Context context) {
        if (TextUtils.isEmpty(pn)) {
            return;
        }
        AppExtraBean extraBean = attrCache.get(pn);
        if (!attrCache.containsKey(pn) || extraBean == null) {
            return;
        }
        VendorGameServiceHelper.applyGameService(context, extraBean, false);
    }

    /**
     * One hard-coded package always gets the value 1. A negative value from GameLibManager skips
     * the update. Otherwise a write happens only on a difference, e.g. current 0 and desired 1
     * gives setSandboxType(0, pn, 1).
     */
    public synchronized void setSandboxType(String pn, Context context) {
        if (TextUtils.isEmpty(pn)) {
            return;
        }
        AppExtraBean extraBean = attrCache.get(pn);
        if (!attrCache.containsKey(pn) || extraBean == null) {
            return;
        }
        int nativeValue = extraBean.getSandboxType();

        GameLibManager libManager = GameLibManager.getInstance();
        int sandboxType = libManager.getSandboxType(0, pn);
        if (TextUtils.equals(pn, "kr.co.dalcomsoft.superstar.a")) {
            nativeValue = 1;
        }
        LogUtil2.d("GameAttributesHelper", "setSandboxType  pkg: " + pn + " type:" + sandboxType + ", nType = " + nativeValue);
        if(sandboxType < 0) {
            return;
        }
        if (sandboxType != nativeValue) {
            int ret = libManager.setSandboxType(0, pn, nativeValue);
            LogUtil2.d("GameAttributesHelper", "setSandboxType  pkg: " + pn + " ret:" + ret);
        }
    }

    /**
     * 是否游戏依赖gms，非游戏默认依赖
     */
    public static boolean isDependOnGms(Context context, String packageName, String localPath, boolean tip) {
        // Checked in this order: missing arguments give true; an APK that does not require GMS
        // gives false; then the server value decides, with 2 giving false (and a permission grant
        // when tip is set and a game is running), 1 giving true, and anything else or no bean
        // giving false.
        if (TextUtils.isEmpty(packageName) || context == null || TextUtils.isEmpty(localPath)) {
            //非游戏，默认依赖的
            return true;
        }

        boolean appInfoMetaByApk = GameUtil.getIntance().isGmsRequiredByApk(localPath, context);
        Log.d("GameAttributesHelper", "isDependOnGmsOpt: appInfoMetaByApk" + ":" + appInfoMetaByApk);
        if(!appInfoMetaByApk) {
            return false;
        }

        AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context,
                packageName, 0);
        Log.d("GameAttributesHelper", "isDependOnGms: " + appExtraBean);
        if (appExtraBean != null) {
            if (appExtraBean.getGms() == 2) {
                if (tip && GameUtil.isGameRunning()) {
                    PlatSdk.getInstance().grantGmsPermission(context, packageName, 0);
                }
                return false;
            }
            return appExtraBean.getGms() == 1;
        }
        return false;
    }

    /**
     * 判断应用是否依赖gms
     * @param context
     * @param appInfo
     * @return
     */
    public static boolean isDependOnGmsForApp(Context context, GaltenorAppInfo appInfo) {
        // A null appInfo gives false before any path check; otherwise tip is always false, so no
        // permission grant happens from here.
        if (appInfo == null) {
            return false;
        }
        String localPath = appInfo.getPath();
        return isDependOnGmsOpt(context, appInfo.getAppPackageName(), localPath, false);
    }

    /**
     * 是否游戏依赖gms，优先使用服务端扩展属性，没有属性时从本地apk获取
     */
    public static boolean isDependOnGmsOpt(Context context, String packageName, String localPath, boolean tip) {
        // When the config puts the APK check first, isDependOnGms decides. Otherwise a nonzero
        // server value decides first: 2 gives false, 1 gives true, other nonzero values false. A
        // value of 0 or no bean falls back to reading the APK.
        if (AppConfig.isApkGmsCheckFirst(context)) {
            return isDependOnGms(context, packageName, localPath, tip);
        }
        if (TextUtils.isEmpty(packageName) || context == null || TextUtils.isEmpty(localPath)) {
            //非游戏，默认依赖的
            return true;
        }

        AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context,
                packageName, 0);
        if (appExtraBean != null && appExtraBean.getGms() != 0) {
            if (appExtraBean.getGms() == 2) {
                if (tip && GameUtil.isGameRunning()) {
                    PlatSdk.getInstance().grantGmsPermission(context, packageName, 0);
                }
                return false;
            }
            return appExtraBean.getGms() == 1;
        }
        return GameUtil.getIntance().isGmsRequiredByApk(localPath, context);
    }

    /**
     * 获取游戏属性
     */
    public GameAttrsResponse getGameAttributes2(Context context, GameAttrsRequest attrRequest) {
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/getGameAttributes() called with: " +
                "thread = 【" + Thread.currentThread() +
                "】, context = 【" + context +
                "】, request = 【" + attrRequest + "】");
        // A null request returns an empty response with no network call and leaves attrRequested
        // false.
        if (attrRequest.isNull()) {
            return new GameAttrsResponse();
        }

        ResponseCallExecutor<GameAttrsResponse> callExecutor = new ResponseCallExecutor<>(context);
        // Imported requests use an API built with two 3000 ms timeouts; the others use the
        // authenticated JSON API.
        if (attrRequest.imported()) {
            callExecutor.setCall(ApiManager.getInstance().createApiWithTimeouts(context,
                    3 * 1000, 3 * 1000).getGameAttrs(attrRequest));
        } else {
            callExecutor.setCall(ApiManager.getInstance().createAuthJsonApi(context).getGameAttrs(attrRequest));
        }
        ResponseData<GameAttrsResponse> responseData = callExecutor.execute2();
        // Server data is remapped with the request's id-to-package map; a missing body gives an
        // empty response rather than null.
        GameAttrsResponse response = responseData.data != null
                ? rebuildResponse(responseData.data, attrRequest.getPkgsIdMap())
                : new GameAttrsResponse();
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/getGameAttributes() " +
                "mAttrRequested = 【" + attrRequested +
                "】, request = 【" + attrRequest + "】");
        // Set after every executed call, including ones that returned no data.
        attrRequested = true;

        ReportQueue.flushPendingReport();
        return response;
    }

    /**
     * Runs the request and the handler chain on the calling thread for a single app; returns null
     * when appInfo is null.
     */
    public GameAttrsResponse refreshGameAttributes
            (Context context, GaltenorAppInfo appInfo) {
        LogUtil2.i("GameAttributesHelper", "refreshGameAttributes/getGameAttributes() called with: " +
                "thread = 【" + Thread.currentThread() +
                "】, context = 【" + context +
                "】, appInfo = 【" + appInfo + "】");
        if(appInfo == null) {
            return null;
        }
        List<GaltenorAppInfo> request = new ArrayList<>();
        request.add(appInfo);
        GameAttrsRequest attrRequest
                = GameAttrsRequest.Factory.create(context, request);
        GameAttrsResponse response = GameAttributesHelper.getInstance().getGameAttributes2(context, attrRequest);
        TypeHandler gameAttrsHandler = new GameAttrsHandler(context);

        GameTypeRefreshedHandler gameTypeRefreshedHandler = new GameTypeRefreshedHandler(context);
        gameTypeRefreshedHandler.setNextHandler(new UninstallBKBranchNativeVpnHandler(context));
        gameTypeRefreshedHandler.setNextHandler(new UnableNativeVpnTypeHandler(context));
        gameAttrsHandler.setNextHandler(gameTypeRefreshedHandler);
        gameAttrsHandler.handle2(attrRequest, response);
        return response;
    }

    /**
     * An empty id map gives an empty response and drops the server data, since entries could not
     * be matched back to packages.
     */
    public GameAttrsResponse rebuildResponse(GameAttrsResponse response, Map<Integer, String> pkgsIdMap) {
        if(ListUtil.isEmpty(pkgsIdMap)) {
            return new GameAttrsResponse();
        }
        return response.rebuildData(pkgsIdMap);
    }

    /**
     * 检测包名对应的游戏信息
     *
     * @param context
     * @param packageName
     */
    public void checkGameAttrs2(final Context context, final String packageName) {
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/checkGameAttrs() called with: " +
                "thread = 【" + Thread.currentThread() +
                "】, context = 【" + context +
                "】, packageName = 【" + packageName + "】");
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Registered plugins are skipped unless they are Google core packages, matching the filter
        // in handleAppExtraBeans.
        if (PluginUtil.isRegisteredPlugin(packageName) && !PluginUtil.isGoogleCorePackage(packageName)) {
            return;
        }
        // Only packages known to AppRepository are checked; an unknown package returns silently.
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
        if(appInfo == null) {
            return;
        }
        checkGameAttrsList(context, Collections.singletonList(appInfo));
    }


    /**
     * Performs the network call on the calling thread and then applies the result.
     */
    public void checkGameAttrsRequest(final Context context,
                                      GameAttrsRequest attrRequest) {
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/checkGameAttrs() called with: " +
                "thread = 【" + Thread.currentThread() +
                "】, context = 【" + context +
                "】, request = 【" + attrRequest + "】");

        if (attrRequest.isNull()) {
            return;
        }

        GameAttrsResponse response = GameAttributesHelper.getInstance().getGameAttributes2(context, attrRequest);
        applyGameAttrsResponse(context, attrRequest, response);
    }

    public void applyGameAttrsResponse(final Context context,
                                       GameAttrsRequest attrRequest, GameAttrsResponse response) {
        // GameTypeHandler is chained only for requests that ask for a type check. Afterwards every
        // package with an app info is passed to RequestBean.checkAppFromServer.
        TypeHandler gameAttrsHandler = new GameAttrsHandler(context);
        if (attrRequest.checkType()) {
            gameAttrsHandler.setNextHandler(new GameTypeHandler(context));
        }
        gameAttrsHandler.handle2(attrRequest, response);
        List<GaltenorAppInfo> appInfoList = new ArrayList<>();
        List<GameAttrsRequest.PackageInfo> packageInfos = attrRequest.getPackageInfos();

        for (GameAttrsRequest.PackageInfo packageInfo : packageInfos) {
            if (packageInfo.getAppInfo() == null) {
                continue;
            }
            appInfoList.add(packageInfo.getAppInfo());
        }
        RequestBean.checkAppFromServer(context, appInfoList);
    }

    public void applyGameAttrsResponseWithFlag(final Context context, GameAttrsRequest attrRequest, GameAttrsResponse response, boolean withFlag) {
        // Differs from applyGameAttrsResponse by chaining ImportTypeHandler and by passing
        // withFlag on to RequestBean.checkAppFrom.
        TypeHandler gameAttrsHandler = new GameAttrsHandler(context);
        if (attrRequest.checkType()) {
            gameAttrsHandler.setNextHandler(new ImportTypeHandler(context));
        }
        gameAttrsHandler.handle2(attrRequest, response);
        List<GaltenorAppInfo> appInfoList = new ArrayList<>();
        List<GameAttrsRequest.PackageInfo> packageInfos = attrRequest.getPackageInfos();

        for (GameAttrsRequest.PackageInfo packageInfo : packageInfos) {
            if (packageInfo.getAppInfo() == null) {
                continue;
            }
            appInfoList.add(packageInfo.getAppInfo());
        }
        RequestBean.checkAppFrom(context, appInfoList, withFlag);
    }



    /**
     * 根据应用信息集合对游戏属性进行检测。
     *
     * @param context
     * @param appInfoList
     */
    public void checkGameAttrsList(final Context context,
                                   final List<GaltenorAppInfo> appInfoList) {
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/checkGameAttrs() called with: " +
                "thread = 【" + Thread.currentThread() +
                "】, context = 【" + context +
                "】, appInfoList = 【" + appInfoList + "】");
        // Without a network connection the method returns before a request is built, so nothing is
        // fetched or applied.
        boolean networkConnected = GameUtil.getIntance().isNetworkConnected(context);
        if (!networkConnected) {
            return;
        }

        if (ListUtil.isEmpty(appInfoList)) {
            return;
        }
        GameAttrsRequest attrRequest
                = GameAttrsRequest.Factory.create(context, appInfoList);

        checkGameAttrsRequest(context, attrRequest);

    }

    /**
     * 当前游戏应用是否加速
     */
    public boolean isAccelerate2(Context context, String libName) {
        LogUtil2.i("GameAttributesHelper", "GameAttributesHelper/isAccelerate() " +
                "called with: thread = 【" + Thread.currentThread() +
                "】, context = 【" + context +
                "】, pkgName = 【" + libName + "】");
        // Assisted packages count as accelerated before the empty-name and cache checks. Other
        // packages need a cached bean with both the accelerate flag and the anti-addiction flag
        // set.
        if (PluginUtil.isAssistedPackage(libName)) {
            return true;
        }
        if (StringUtils.isEmpty(libName)) {
            return false;
        }
        AppExtraBean beanData = attrCache.get(libName);
        if(beanData == null) {
            return false;
        }
        Log.d("GameAttributesHelper", "isAntiAddictionAccelerate:" + beanData.isAntiAddictionAccelerate());
        return beanData.isAccelerate() && beanData.isAntiAddictionAccelerate();
    }

    /**
     * Written from the serial IO task and read from callers on other threads, hence a concurrent
     * map keyed by package name. ConcurrentHashMap throws NullPointerException for a null key, so
     * lookups that skip the empty-name check fail on null.
     */
    private Map<String, AppExtraBean> attrCache = new ConcurrentHashMap<>();

    public AppExtraBean getAppExtraBeanFromCache(String pkg) {
        return attrCache.get(pkg);
    }

    /**
     * 设置缓存中的防沉迷加速值
     */
    public void setAntiAddictionAccelerateValue(String pkg, boolean antiAddictionAccelerate) {
        // Changes the cached bean in place; a package not in the cache is ignored.
        // handleAppExtraBeans carries this value into the next reload.
        AppExtraBean beanData = attrCache.get(pkg);
        if(beanData != null) {
            beanData.setAntiAddictionAccelerate(antiAddictionAccelerate);
        }
    }

    /**
     * 获取当前游戏应用的防沉迷设置
     *
     * @return 是否加速
     */
    public boolean isAntiAddictionAccelerateFromUtil(String pkgName) {
        // Reads GameTypeHelper's native game type instead of attrCache, so it can disagree with
        // isAntiAddictionAccelerate.
        return GameTypeHelper.getOrCreateNativeGameType(pkgName).isAntiAddictionAccelerate();
    }

    /**
     * An empty cache answers true for every package. Once anything is cached, only cached packages
     * with the flag set answer true, e.g. an uncached package then gets false.
     */
    public boolean isAntiAddictionAccelerate(String pkgName) {
        //缓存为空时默认走加速
        if(attrCache != null && attrCache.size() > 0) {
            AppExtraBean appExtrasBean = attrCache.get(pkgName);
            if(appExtrasBean == null || !appExtrasBean.isAntiAddictionAccelerate()) {
                return false;
            }
        }
        return true;
    }
    /**
     * The holder class is initialized only on the first call, and the JVM's class initialization
     * makes the instance creation happen once.
     */
    public static GameAttributesHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static native String b();

    public native void b(String str);

    public static native boolean a();

    public static native void g(String str);

    /** Another name callers use for checkGameAttrsList (AppUpdateChecker). */
    public void updateGameAttributes(Context context, List<GaltenorAppInfo> appInfoList) {
        checkGameAttrsList(context, appInfoList);
    }

    /** The game runs on the optimal node: no city of its own is chosen in AccNodeStore. */
    public boolean isOptimalNodeEnabled(Context context, String pkg) {
        return AccNodeStore.instance.isPkgUnset(pkg);
    }

    static class InstanceHolder {
        private static final GameAttributesHelper INSTANCE =
                new GameAttributesHelper();
    }

}
