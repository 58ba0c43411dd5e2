package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.api.ApiService;
import com.galtenor.kxqp.apkparser.ApkParser;
import com.galtenor.kxqp.apkparser.bean.ApkMeta;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Introduction：GSsdk服务辅助类
 */
public class GSUtil {
    private static final String TAG = "GSUtil";

    private static Handler mainHandler;

    /**
     * Holds the package recorded by checkBackgroudGame as the foreground game, and may be null.
     * getForgroundGame returns it as it stands.
     */
    private static String cachedStatus;

    /**
     * 判断两个分包的pubg版本
     *
     * @param context
     * @param info
     * @return
     */
    public static boolean isInvalidImportSplitPubg(Context context,
            GaltenorAppInfo info) {
        boolean invalid = false;
        if (context == null || info == null) {
            return false;
        }

        // Only the five listed packages are inspected. Every other package returns false before
        // any file access.
        if (!TextUtils.equals(info.getAppPackageName(), "com.pubg.newstate")
                && !TextUtils.equals(info.getAppPackageName(), "com.square_enix.android_googleplay.ff7fsww")
                && !TextUtils.equals(info.getAppPackageName(), "com.square_enix.android_googleplay.ff7fsjp")
                && !TextUtils.equals(info.getAppPackageName(), "com.arm.game.alphaace")
                && !TextUtils.equals(info.getAppPackageName(), "com.dreamotion.ronin")) {
            return false;
        }

        LogUtil2.d(TAG, String.format("isInvalidImportSplitPubg:thread(%s), appInfo(%s)",
                Thread.currentThread().getName(), info));

        String path = info.getPath();
        String pkg = info.getAppPackageName();
        LogUtil2.d(TAG, "isInvalidImportSplitPubg: path = " + path);

        try {
            if (!TextUtils.isEmpty(path) && !path.contains(context.getPackageName())) {
                ApplicationInfo nativeInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(pkg, 0);
                boolean validSplit = false;
                String baseApkPath = null;

                if (null != nativeInfo) {
                    baseApkPath = nativeInfo.sourceDir;
                    validSplit = nativeInfo.splitSourceDirs != null && nativeInfo.splitSourceDirs.length > 0;
                }
                LogUtil2.d(TAG, "isInvalidImportSplitPubg:path = " + path + ", validSplit = " + validSplit + ", invalid = " + invalid);
                if (!validSplit && !TextUtils.isEmpty(baseApkPath)) {
                    try {
                        ApkParser apkParser = new ApkParser(new File(baseApkPath));
                        ApkMeta apkMeta = apkParser.getApkMeta();
                        LogUtil2.d(TAG, "isInvalidImportSplitPubg base isSplitRequired:" + (null != apkMeta ? apkMeta.isSplitRequired() : "null") + ", baseApkPath = " + baseApkPath);
                        if (apkMeta.isSplitRequired()) {
                            // 需要分包的apk，只有lib目录下存在文件时才有效
                            invalid = true;
                            String nativeLibDir = nativeInfo.nativeLibraryDir;
                            LogUtil2.d(TAG, "isInvalidImportSplitPubg:path = " + path + ", nativeLibDir = " + nativeLibDir);
                            if (!TextUtils.isEmpty(nativeLibDir)) {
                                File nativeLibDirFile = new File(nativeLibDir);
                                File[] files = nativeLibDirFile.listFiles();
                                if (null != files && files.length > 0) {
                                    for (File file : files) {
                                        if (null == file || !file.exists() || !file.isFile()) {
                                            continue;
                                        }
                                        // One regular file is enough to treat the native libraries
                                        // as present.
                                        invalid = false;
                                        break;
                                    }
                                } else {
                                    LogUtil2.d(TAG, "isInvalidImportSplitPubg:no native lib path = " + path + ", validSplit = " + validSplit + ", invalid = " + invalid);
                                }
                            }
                        }
                        apkParser.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        Log.d(TAG, "isInvalidImportSplitPubg:final path = " + path + ", invalid = " + invalid);

        return invalid;
    }

    /**
    * Introduction:校验分包
    */
    public static boolean isInvalidSplitApk(Context context, GaltenorAppInfo info) {
        boolean invalid = false;
        if (context == null || info == null) {
            return invalid;
        }

        SwitchConfig switchConfig = SwitchConfig.getInstance(context);
        // With the switch off, every app is reported as valid without reading the APK.
        if (!switchConfig.isGpPgDisplayEnabled()) {
            return false;
        }

        LogUtil2.d(TAG, String.format("isInvalidSplitApk:thread(%s), appInfo(%s)",
            Thread.currentThread().getName(), info));

        String path = info.getPath();
        String pkg = info.getAppPackageName();
        LogUtil2.d(TAG, "isInvalidSplitApk: path = " + path);
        try {
            // A path containing this app's own package name lies in its own storage, so it returns
            // false without any check.
            if (!TextUtils.isEmpty(path) && !path.contains(context.getPackageName())) { //本应用内的路径不需要判断
                ApplicationInfo nativeInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(pkg, 0);
                boolean validSplit = false;
                String baseApkPath = null;

                if (null != nativeInfo) {
                    baseApkPath = nativeInfo.sourceDir;
                    validSplit = nativeInfo.splitSourceDirs != null && nativeInfo.splitSourceDirs.length > 0;
                }
                LogUtil2.d(TAG, "isInvalidSplitApk:path = " + path + ", splitApk = " + validSplit + ", baseApkPath = "+ baseApkPath);
                // Only a base APK with no split directories is inspected. An installed split set,
                // or a missing native ApplicationInfo, leaves the result false.
                if (!validSplit) {
                    if (!TextUtils.isEmpty(baseApkPath)) { //apk没有分包，校验apk是否需要native库，若是则是无效apk
                        try {
                            ApkParser apkParser = new ApkParser(new File(baseApkPath));
                            ApkMeta appMeta = apkParser.getApkMeta();
                            LogUtil2.d(TAG, "isInvalidSplitApk base isSplitRequired:" + (null != appMeta ? appMeta.isSplitRequired() : "null")
                                    + ", baseApkPath = "+ baseApkPath);
                            // When the manifest requires splits, the result becomes true and is
                            // cleared only if the native library directory holds at least one
                            // regular file. Subdirectories and null entries do not count.
                            if (appMeta.isSplitRequired()) {
                                // 需要分包的apk，只有lib目录下存在文件时才有效
                                invalid = true;
                                String nativeLibDir = nativeInfo.nativeLibraryDir;
                                LogUtil2.d(TAG, "isInvalidSplitApk:path = " + path + ", nativeLibDir = " + nativeLibDir);
                                if (!TextUtils.isEmpty(nativeLibDir)) {
                                    File nativeLibDirFile = new File(nativeLibDir);
                                    File[] files = nativeLibDirFile.listFiles();
                                    if (null != files && files.length > 0) {
                                        for (File file : files) {
                                            if (null == file || !file.exists() || !file.isFile()) {
                                                continue;
                                            }
                                            invalid = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            apkParser.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil2.d(TAG, "isInvalidSplitApk:path = " + path + ", baseApkPath = " + baseApkPath + ", invalid = " + invalid);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        LogUtil2.d(TAG, "isInvalidSplitApk:final path = " + path + ", invalid = " + invalid);
        return invalid;
    }

    /**
     * 检测要进程的已安装应用是否是云游戏后台模式，一旦拉起就终结进程
     *
     * @param context
     * @param pkg
     * @param onProcessCreated 是否在进程初始化的时候调用
     */
    public static void checkBackgroudGame(final Context context, String pkg, boolean onProcessCreated) {
        LogUtil2.d(TAG, "checkBackgroudGame:pkg = " + pkg + ",onProcessCreated=" + onProcessCreated + ",mCurrentForgroundGamePkg=" + cachedStatus);
        // A call with onProcessCreated true only reads cachedStatus and never changes it, and it
        // returns early when no foreground game is recorded or when the starting package is that
        // game. Any other call first records pkg as the foreground game, even an empty one, and
        // then runs the sweep for it.
        if (onProcessCreated) {
            if (TextUtils.isEmpty(cachedStatus)) {
                return;
            } else if (TextUtils.equals(cachedStatus, pkg)) {
                return;
            }
        } else {
            cachedStatus = pkg;
        }
        if (context == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(cachedStatus)) {
                Map<String, GameType> gameTypeMap = GameTypeHelper.getGameTypesCopy();
                LogUtil2.d(TAG, "checkBackgroudGame:pkgToCheck = " + cachedStatus + ", gameTypeMap size = " + gameTypeMap.size());
                GameType currentGt = gameTypeMap.get(cachedStatus);
                int currentMainExt = 0;
                if (currentGt != null && currentGt.getExt() != null) {
                    currentMainExt = currentGt.getExt();
                }
                // The sweep runs only when bit 0x200000 is set in the foreground game's ext. A
                // game with no GameType entry, or with a null ext, counts as 0 and skips the
                // sweep.
                boolean check = (currentMainExt & 0x200000)
                    == 0x200000;
                LogUtil2.d(TAG, "checkBackgroudGame:pkg = " + cachedStatus + ", check = " + check + ", currentGt = " + currentGt);
                if (check) {
                    List<GaltenorAppInfo> apps = AppRepository.getInstance(context).getAllApps();
                    for (final GaltenorAppInfo appInfo : apps) {
                        if (!TextUtils.equals(cachedStatus, appInfo.getAppPackageName())
                            && !PluginUtil.isRegisteredPlugin(appInfo.getAppPackageName())
                            && !PluginUtil.isPreinstalledPackage(appInfo.getAppPackageName())
                            && !PluginUtil.isWebPackage(appInfo.getAppPackageName())) { //注册插件和预装不需要拦截
                            GameType gt = gameTypeMap.get(appInfo.getAppPackageName());
                            int ext = 0;
                            if (gt != null && gt.getExt() != null) {
                                ext = gt.getExt();
                            }
                            boolean background = (ext & 0x400000)
                                == 0x400000;
                            GameAttributesHelper.getInstance().isAccelerate2(context, appInfo.getAppPackageName());
                            // An app is left running only if it has a GameType with a nonzero main
                            // or ext and also has bit 0x400000 set in ext. Every other app that is
                            // not the foreground game, a registered plugin, a preinstalled package
                            // or a web package gets setAppProcess(..., 0).
                            boolean cloudGame = gt != null &&
                                ((gt.getMain() != null && gt.getMain() != 0) || (gt.getExt() != null && gt.getExt() != 0))
                                && background; //带类型且为背景模式的游戏不需要关闭
                            if (!cloudGame) {
                                LogUtil2.d(TAG, "checkBackgroudGame:stop pkg = " + appInfo.getAppPackageName()
                                    + ", gt = " + gt);
                                if (onProcessCreated) {
                                    // The handler thread is created on first need and kept in the
                                    // static field. Later delayed stops reuse its looper, and the
                                    // thread is never quit here.
                                    if (mainHandler == null) {
                                        HandlerThread ht = new HandlerThread("checkBackgroudGames");
                                        ht.start();
                                        mainHandler = new Handler(ht.getLooper());
                                    }
                                    // During process creation the stop waits 5000 ms on the
                                    // background thread. A call from outside process creation
                                    // stops the app at once, on the caller's thread.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlatSdk.getInstance().setAppProcess(context, appInfo.getAppPackageName(), 0);
                                        }
                                    }, 5000);
                                } else {
                                    PlatSdk.getInstance().setAppProcess(context, appInfo.getAppPackageName(), 0);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断某个游戏包名是否是在前台进行的正在运行的游戏
     *
     * @param context
     * @param pkg
     * @return
     */
    public static boolean isGameRunningForground(Context context, String pkg) {
        boolean stop = false;
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        String forgroundPkg = getForgroundGame();
        if (TextUtils.equals(pkg, forgroundPkg)) {
            String topActivity = GameUtil.getTopActivityClassName(context);
            LogUtil2.d(TAG, "isGameRunningForground:stop pkg = " + pkg + ", topActivity = " + topActivity);
            if (!TextUtils.isEmpty(topActivity)) {
                String gameplugin = "com.galtenor.kxqp.platform.proxy.gameplugin";
                // True only when pkg is the recorded foreground game and the top activity is a
                // gameplugin proxy class (substring match) or exactly SwitchProxyActivity.
                if (topActivity.contains(gameplugin)
                    || TextUtils.equals(topActivity, "com.galtenor.kxqp.gs.out.SwitchProxyActivity")) {
                    stop = true;
                }
            }
        }
        LogUtil2.d(TAG, "isGameRunningForground:stop pkg = " + pkg + ", running = " + stop + ", getForgroundGame = " + getForgroundGame());
        return stop;
    }

    public static String getForgroundGame() {
        return cachedStatus;
    }

    /**
     * 判断apex日志是否存在重大问题，存在则删除日志
     * @param context
     * @param launchPkg
     */
    public static void checkApexCrashLog(Context context, String launchPkg) {
        if (context == null) {
            return;
        }
        //只针对apex
        if (!TextUtils.equals(launchPkg, "com.ea.gp.apexlegendsmobilefps")) {
            return;
        }
        BufferedReader bufferedReader = null;
        String logFilePath = "";
        boolean foundError = false;
        try {
            // The log lives under the parent of the files dir, for example
            // <dataDir>/gameplugins/<launchPkg>/files/UE4Game/AClient/AClient/Saved/Logs/AClient.log.
            logFilePath = context.getFilesDir().getParent() + File.separator
                    + "gameplugins" + File.separator + launchPkg
                    + File.separator + "files/UE4Game/AClient/AClient/Saved/Logs/AClient.log";
            LogUtil2.d(TAG, "checkApexCrashLog:path = " + logFilePath);
            File logFile = new File(logFilePath);
            // Only logs under 1 MiB (1,048,576 bytes) are scanned. A larger log is never read and
            // never deleted.
            if (logFile.exists() && logFile.length() < 1024 * 1024) { //只读取小于1M的日志
                LogUtil2.d(TAG, "checkApexCrashLog:file exists");
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // The scan stops at the first matching line, and that match alone causes the
                    // whole log to be deleted.
                    if (line.contains("Error: RestoreGLProgramFromBinary : Failed to restore GL program from binary data")) {
                        LogUtil2.d(TAG, "checkApexCrashLog:found");
                        foundError = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil2.d(TAG, "checkApexCrashLog:found = " + foundError);
        if (foundError) {
            try {
                // Deletion failures are swallowed, so a log that cannot be removed is simply
                // checked again next time.
                FileUtil.deleteFile(logFilePath);
            } catch (Exception e) {
            }
        }
    }

    public static String formatResponseMessage(Context context, ResponseData2 data) {
        String msg;
        if (data != null) {
            // Code 0 yields a fixed English "Success" and -1 uses the network error format. Any
            // other code goes into the server format as "code-msg", for example code 500 with msg
            // "busy" giving "500-busy", or "500-null" when msg is null. A null data returns
            // without using context.
            if (data.code == 0) {
                msg = "Success";
            } else if (data.code == -1) {
                msg = TextUtils.isEmpty(data.msg) ? "Unknown" : data.msg;
                msg = String.format(context.getString(R.string.network_error_msg), msg);
            } else {
                msg = String.format(context.getString(R.string.server_error_msg), data.code + "-" + data.msg);
            }
        } else {
            msg = "Unknown Error";
        }
        return msg;
    }

    /**
     * 保存是否有导入游戏
     * @param context
     */
    public static boolean saveHasImportGame(Context context){
        // The result is recomputed and written to the store that getHasImportGame reads.
        boolean hasImportGame = GSUtil.checkHasImportGame(context);
        SharedPrefsHelper spf = SharedPrefsHelper.open(context, "sp_cache_app_status");
        spf.putBoolean2("hasImportGame", hasImportGame);
        return hasImportGame;
    }

    /**
     * 判断用户是否导入成功游戏
     * @param context
     * @return
     */
    public static boolean checkHasImportGame(Context context) {
        boolean hasGame = false;
        SharedPrefsHelper spf = SharedPrefsHelper.open(context, "sp_cache_app_status");
        int status = spf.getInt("sp_key_status", 0);
        Log.d("GSUtil", "GSUtils/hasImportGame，status=" + status);
        // A positive stored status is enough. Otherwise an upgraded install counts as having a
        // game, then any app with downloadSource "guideImport" does.
        if (status > 0){
            hasGame = true;
        } else {
          int firstApkVersion = DualaidApkInfoUser.getFisrtApkVersion(context);
          int apkVersionCode =  DualaidApkInfoUser.getApkVersion(context);
          // An upgrade means a first version was recorded and differs from the current one, for
          // example first 100 and current 105. A stored first version of 0 never counts.
          boolean upGradeVersion = (firstApkVersion != 0 && firstApkVersion != apkVersionCode);
          if (upGradeVersion){
              Log.d("GSUtil", "GSUtils/hasImportGame，upGradeVersion= true");
              return true;
          }
            List<GaltenorAppInfo> listInfo = AppRepository.getInstance(context).getAllApps();
            if (null != listInfo && listInfo.size() > 0) {
                for (GaltenorAppInfo info : listInfo) {
                    if (!StringUtils.isEmpty(info.downloadSource) && info.downloadSource.equals("guideImport")) {
                        hasGame = true;
                        break;
                    }
                }
            }
        }
        return hasGame;
    }

    /**
     * 获取当前是否已经导入游戏
     *
     * @return
     */
    public static boolean getHasImportGame(Context context) {
        SharedPrefsHelper spf = SharedPrefsHelper.open(context, "sp_cache_app_status");
        // Reads only the value saved by saveHasImportGame, and is false if it was never saved.
        return spf.getBoolean("hasImportGame", false);
    }

    public static ReginBean getSwitchBean(Context context,String gamePkg){
        // When offline the method shows a toast and returns null without any request.
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            ToastUtil3.show(context, context.getResources().getString(R.string.net_not_connect));
            return null;
        }

        SharedPrefsHelper spUtils = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
        String regionId = "";
        String serverIpAndPort = spUtils.getString("sp_key_config_vpn_ip_and_port", "");
        String switchCityId = getSwitchCityId(context, gamePkg);
        int isVip = 0;
        JSONArray ipAndPorts = getUploadIpArray(context, gamePkg);
        // With no upload IPs, the single stored ip:port is sent as the only entry.
        if (ipAndPorts.length() == 0) {
            ipAndPorts.put(serverIpAndPort);
        }
        Log.d("GSUtil", "SWITCH_IP getSwitchBean: cityId  " + switchCityId);
        if (AbTestConfig.isNewGameAccEnabled()) {
            // Without a selected city, region stays empty and vip stays 0.
            if (AccNodeStore.getSelectedCity(gamePkg) != null) {
                regionId = AccNodeStore.getSelectedCity(gamePkg).getRegion();
                isVip = AccNodeStore.getSelectedCity(gamePkg).isVipType() ? 1 : 0;
            }
        } else {
            // The city id has the form region_vip, so "12_1" gives region "12" and vip 1. A
            // missing or non-numeric vip part is caught and leaves vip at 0.
            String[] switchCityIdArr = switchCityId.split("_");
            regionId = switchCityIdArr[0];
            try {
                isVip = Integer.valueOf(switchCityIdArr[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(serverIpAndPort) && serverIpAndPort.contains(":")) {
                serverIpAndPort = serverIpAndPort.replace(":", "_");
            }
        }
        Response<ReginBean> regionRsp;
        Log.e(TAG, "SWITCH_IP NEW_GAME_ACC before refresh  run: region  "
                + regionId + "  vip  " + isVip + " arr " + ipAndPorts + "   gamePkg " + gamePkg);
        if (AbTestConfig.isNewGameAccEnabled()) {
            regionRsp = ApiManager2.create(ApiService.class)
                    .refreshGameNodes(gamePkg, regionId, isVip, ipAndPorts)
                    .await().getValue();
            // A null or unsuccessful response returns null and stores nothing.
            if (regionRsp == null || !regionRsp.isSuccess()) {
                return null;
            }
            ReginBean reginBean = regionRsp.getData();
            ReginBean.ReginBeanBox serverBox = reginBean.buildRefreshIpBeanFromReginBean(gamePkg, reginBean);
            // An empty gamePkg is stored under the NOT_SELLECT_PACKAGE marker, not an empty key.
            if (StringUtils.isEmpty(gamePkg)) {
                serverBox.pkg = ReginBean.ReginBeanBox.NOT_SELLECT_PACKAGE;
            }
            if (serverBox.reginBean != null) {
                // This path keeps only the region id, while the other path keeps the full city id
                // such as "12_1".
                serverBox.reginBean.id = regionId;//存储选择的体验节点id备用
                // An empty pwd falls back to up on both the stored box and the returned bean, so
                // callers see the same value.
                if (StringUtils.isEmpty(serverBox.reginBean.pwd)) {
                    serverBox.reginBean.pwd = serverBox.reginBean.up;
                    reginBean.pwd = reginBean.up;
                }
            }
            Log.d(TAG, "SWITCH_IP: serverBox  " + serverBox.toString());
            // The box is saved before the bean is returned, so stored and returned nodes match.
            GSUtil.saveOrUpdateRegionBox(context, serverBox);
            Log.e(TAG, "SWITCH_IP: NEW_GAME_ACC  refresh get serverIp   " + serverBox.reginBean.ip + "_" + serverBox.reginBean.port);
            return reginBean;
        } else {
            Observable<Response<ReginBean>> regionObservable = ApiManager2.create(ApiService.class)
                    .refreshDownloads(gamePkg, regionId, isVip, ipAndPorts);
            if (!regionObservable.await().getValue().isSuccess()) {
                return null;
            }
            regionRsp = regionObservable.await().getValue();
            ReginBean reginBean = regionRsp.getData();
            ReginBean.ReginBeanBox serverBox = reginBean.buildRefreshIpBeanFromReginBean(gamePkg, reginBean);
            if (StringUtils.isEmpty(gamePkg)) {
                serverBox.pkg = ReginBean.ReginBeanBox.NOT_SELLECT_PACKAGE;
            }
            if (serverBox.reginBean != null) {
                serverBox.reginBean.id = getSwitchCityId(context, gamePkg);//存储选择的体验节点id备用
                if (StringUtils.isEmpty(serverBox.reginBean.pwd)) {
                    serverBox.reginBean.pwd = serverBox.reginBean.up;
                    reginBean.pwd = reginBean.up;
                }
            }
            Log.d(TAG, "SWITCH_IP: serverBox  " + serverBox.toString());
            GSUtil.saveOrUpdateRegionBox(context, serverBox);
            Log.d(TAG, "SWITCH_IP: get serverIp   " + serverBox.reginBean.ip + "_" + serverBox.reginBean.port);
            return reginBean;
        }
    }

}
