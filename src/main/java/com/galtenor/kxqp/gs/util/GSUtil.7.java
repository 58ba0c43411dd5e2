package com.galtenor.kxqp.gs.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;
import com.galtenor.kxqp.bean.DeleteAppInfo;
import com.galtenor.kxqp.bean.VMExternalArrayResult;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.WhiteNativeInfo;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.add.InstallLocalActivity;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InstallActivity;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSUtil {

    /**
     * 按服务器返回的应用列表同步本地的推荐应用与删除记录
     */
    private static void syncAppRecords(final Context context, final List<AppInfo> list) {
        // The first pass marks deleted-app records whose package is also an enabled import white
        // game as recommended. It runs only when both lists are non-empty, and it runs before the
        // pruning below.
        final List<AppNativeImportWhiteGame> appNativeImportWhiteGames = AppRepository.getInstance(context).getEnabledImportWhiteGames();
        final List<DeleteAppInfo> deleteAppInfos = AppRepository.getInstance(context).getDeletedApps();
        if (deleteAppInfos != null && deleteAppInfos.size() > 0 && appNativeImportWhiteGames != null && appNativeImportWhiteGames.size() > 0) {
            Map<String, DeleteAppInfo> map = new HashMap<>();
            for (DeleteAppInfo info : deleteAppInfos) {
                // If two deleted records share a package name, only the last one is marked and
                // saved.
                map.put(info.packageName, info);
            }
            for (AppNativeImportWhiteGame game : appNativeImportWhiteGames) {
                if (map.containsKey(game.packageName)) {
                    DeleteAppInfo info = map.get(game.packageName);
                    if (info != null) {
                        info.isRecommendApp = true;
                        AppRepository.getInstance(context).saveDeletedApp(info);
                    }
                }
            }
        }

        // 移除不在服务器列表中的记录
        final List<DeleteAppInfo> deleteAppInfos2 = AppRepository.getInstance(context).getDeletedAppsFiltered();
        // A null or empty server list clears every filtered deleted record and every enabled
        // import white game read at the top.
        if (list == null || list.size() == 0) {
            if (deleteAppInfos2 != null && deleteAppInfos2.size() > 0) {
                for (DeleteAppInfo info : deleteAppInfos2) {
                    AppRepository.getInstance(context).removeDeletedApp(info.packageName);
                }
            }
            if (appNativeImportWhiteGames != null && appNativeImportWhiteGames.size() > 0) {
                for (AppNativeImportWhiteGame game : appNativeImportWhiteGames) {
                    AppRepository.getInstance(context).removeImportWhiteGame(game.packageName);
                }
            }
        } else {
            // Only membership is checked, so duplicate package names from the server are harmless;
            // the last one wins.
            Map<String, AppInfo> map = new HashMap<>();
            for (AppInfo info : list) {
                map.put(info.packageName, info);
            }

            if (deleteAppInfos2 != null && deleteAppInfos2.size() > 0) {
                for (DeleteAppInfo info : deleteAppInfos2) {
                    if (!map.containsKey(info.packageName)) {
                        AppRepository.getInstance(context).removeDeletedApp(info.packageName);
                    }
                }
            }
            if (appNativeImportWhiteGames != null && appNativeImportWhiteGames.size() > 0) {
                for (AppNativeImportWhiteGame game : appNativeImportWhiteGames) {
                    if (!map.containsKey(game.packageName)) {
                        AppRepository.getInstance(context).removeImportWhiteGame(game.packageName);
                    }
                }
            }
        }
    }

    /**
     * Builds a white-game record from a server entry. is_White is always 1 and isRecommendApp is
     * always true, whatever the input holds.
     */
    public static AppNativeImportWhiteGame toNativeImportWhiteGame(AppInfo appInfo) {
        AppNativeImportWhiteGame game = new AppNativeImportWhiteGame();
        game.packageName = appInfo.packageName;
        game.app_Name = appInfo.name;
        game.is_White = 1;
        game.icon_Path = appInfo.icon;
        game.apkFrom = appInfo.apkFrom;
        game.buttonStatus = appInfo.buttonStatus;
        game.buttonText = appInfo.buttonText;
        if (!TextUtils.isEmpty(appInfo.lowgms)) {
            game.lowgms = Integer.parseInt(appInfo.lowgms);
        }
        if (!TextUtils.isEmpty(appInfo.size)) {
            // A size that is not a valid long is logged and leaves size at its default.
            try{game.size = Long.parseLong(appInfo.size);} catch (Exception e) {
                LogUtil.d("GSUtil", "NumberFormatException:"+e.getMessage());
            }
        }
        game.isRecommendApp = true;
        game.market_install_local = appInfo.market_install_local;
        game.isShow = appInfo.isShow;
        // Price defaults to 0, so a missing or unparsable price counts as free. Example: "0.00"
        // parses to 0 and is free; "1.99" is not.
        float price = 0;
        try {
            if (!TextUtils.isEmpty(appInfo.price)) {
                price = Float.parseFloat(appInfo.price);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        game.free = price == 0 ? true : false;
        game.hasThirdDomin = appInfo.hasThirdDomin;
        game.downloadButtonVisible = appInfo.downloadButtonVisible;
        game.subscribe = appInfo.subscribe;
        game.datafinder_game_id = appInfo.datafinder_game_id;
        game.appUpdateTime = appInfo.appUpdateTime;
        game.serverVc = appInfo.apk_update_version;
        game.maxShowTimes = appInfo.maxShowTimes;
        game.seat = appInfo.seat;
        // ykyRecommendInfo is set only when present; otherwise the record's default is kept.
        if(appInfo.ykyRecommendInfo!=null){
            game.setYkyRecommendInfo(AppRepository.copyParcelable(appInfo.ykyRecommendInfo));
        }
		game.siyuInfo=appInfo.siyuInfo;
        return game;
    }

    /**
     * 判断应用是否处于前台：反射调用 KXQPApplication 的方法
     */
    public static boolean isAppVisible() {
        // Gives true only when the running Application's class is exactly KXQPApplication (a
        // subclass does not match) and the reflected call returns a Boolean. Any failure,
        // including the NullPointerException from getCurrentApplication, gives false.
        Application application = null;
        try {
            application = getCurrentApplication();
            Class<?> aClass = Class.forName("com.galtenor.kxqp.KXQPApplication");

            LogUtil.d("GSUtil", String.format("BaseDialogFragment/getFragmentManagerByReflect:thread(%s)  application = %s", Thread.currentThread(), application.getClass().getSimpleName()));
            if (application.getClass() == aClass) {
                LogUtil.d("GSUtil", "isAppVisible isVisible 0");
                Method isApplicationInForeground = aClass.getDeclaredMethod("isApplicationInForeground");
                Object invoke = isApplicationInForeground.invoke(application);
                LogUtil.d("GSUtil", "isAppVisible isVisible 0");
                if(invoke instanceof Boolean) {
                    LogUtil.d("GSUtil", "isAppVisible isVisible:"+invoke);
                    return (boolean)invoke;
                }
            }
        } catch (Exception e) {
            LogUtil.d("GSUtil", "isAppVisible exception");
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取当前进程应用实例：反射方案才取
     */
    public static Application getCurrentApplication() {
        // This reads the current Application through the hidden ActivityThread class by
        // reflection. It never returns null: it throws NullPointerException when no application is
        // attached yet or reflection fails, so callers must catch it.
        try {
            Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Object app2 = activityThreadClass.getMethod("getApplication").invoke(activityThread);
            if (app2 == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app2;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }


    public static void startInstallLocalActivity(final Context context, final String pkg) {
        LogUtil.d("GSUtil", "startInstallLocalActivity: pkg = " + pkg);
        // Runs on the IO pool because it queries the repository and the server synchronously. The
        // activity is then started from that background thread with the given context.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("GSUtil", "startInstallLocalActivity:1 pkg = " + pkg);
                GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                boolean isNativeVpnPackage = NativeVpnHelper.isNativeVpnPackage(pkg);
                // Only packages unknown to the repository, with no plugin index, and not native
                // VPN packages are considered.
                if (galtenorAppInfo == null && PluginUtil.getPluginIndex(pkg) == -1 && !isNativeVpnPackage) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        // A null result means the package is not installed on the host, and
                        // nothing happens.
                        PackageInfo info = PackageManagerHelper.getInstance(context).getNativePackageInfo(pkg, 0);
                        if (info != null) {
                            LogUtil.d("GSUtil", "startInstallLocalActivity:pkgInfo != null pkg" + pkg);
                            CharSequence name = info.applicationInfo.loadLabel(pm);
                            // 判断是否在白名单中，是则跳转
                            List<String> pkgList = new ArrayList<>();
                            pkgList.add(pkg);
                            ResponseData<List<WhiteNativeInfo>> responseData = getWhiteNativeInfoFromServer(context, pkgList);
                            // Exactly one entry must come back and it must name the requested
                            // package. Any other count or a different name shows nothing.
                            if (responseData.code == 0 && responseData.data.size() == 1) {
                                WhiteNativeInfo whiteNativeInfo = responseData.data.get(0);
                                LogUtil.d("GSUtil", "startInstallLocalActivity whiteNativeInfo:" + whiteNativeInfo);
                                if (whiteNativeInfo != null && TextUtils.equals(pkg, whiteNativeInfo.getPkgName())) {
                                    InstallLocalActivity.startSelf(context, name.toString(), pkg);
                                }
                            }
                        } else {
                            LogUtil.d("GSUtil", "startInstallLocalActivity:1 pkgInfo == null " + pkg);
                        }
                    } catch (Exception e) {
                        LogUtil.d("GSUtil", "startInstallLocalActivity:Exception pkg:" + pkg);
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 判断是否需要显示后台弹悬浮窗权限
     */
    public static boolean needsBackgroundViewPermission(Context context) {
        // The manufacturer is matched case-insensitively against the two listed names. For those
        // devices this returns true until the stored switch becomes true; for all others it is
        // always false.
        String manufacturer = Build.MANUFACTURER;
        if (!StringUtils.isEmpty(manufacturer)) {
            manufacturer = manufacturer.toLowerCase();
            if (manufacturer.equals("vivo") || manufacturer.equals("xiaomi")) {
                boolean backgroundFlowPermission = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("key_background_show_view_permission_switch", false);
                return !backgroundFlowPermission;
            }
        }
        return false;
    }

    /**
     * Each package is disabled only if the repository knows it; unknown ones are skipped without
     * error.
     */
    public static void disableGpAndGpGame(Context context) {
        LogUtil.d("GSUtil", "disableGpAndGpGame: enter");
        GaltenorAppInfo galtenorAppInfo_GP = AppRepository.getInstance(context).getAppByPackage("com.android.vending");
        GaltenorAppInfo galtenorAppInfo_GP_GAME = AppRepository.getInstance(context).getAppByPackage("com.google.android.play.games");
        if (galtenorAppInfo_GP != null) {
            LogUtil.d("GSUtil", "disableGpAndGpGame: galtenorAppInfo_GP:" + galtenorAppInfo_GP);
            ProcessManager.getInstance().disableApp(galtenorAppInfo_GP.getAppPackageName());
        }
        if (galtenorAppInfo_GP_GAME != null) {
            LogUtil.d("GSUtil", "disableGpAndGpGame: galtenorAppInfo_GP_GAME:" + galtenorAppInfo_GP_GAME);
            ProcessManager.getInstance().disableApp(galtenorAppInfo_GP_GAME.getAppPackageName());
        }
    }

    /**
     * Each package is enabled only if the repository knows it.
     */
    public static void enableGpAndGpGame(Context context) {
        LogUtil.d("GSUtil", "enableGpAndGpGame: enter");
        GaltenorAppInfo galtenorAppInfo_GP = AppRepository.getInstance(context).getAppByPackage("com.android.vending");
        GaltenorAppInfo galtenorAppInfo_GP_GAME = AppRepository.getInstance(context).getAppByPackage("com.google.android.play.games");
        if (galtenorAppInfo_GP != null) {
            LogUtil.d("GSUtil", "enableGpAndGpGame: galtenorAppInfo_GP:" + galtenorAppInfo_GP);
            ProcessManager.getInstance().enableApp(context, galtenorAppInfo_GP.getAppPackageName());
        }
        if (galtenorAppInfo_GP_GAME != null) {
            LogUtil.d("GSUtil", "enableGpAndGpGame: galtenorAppInfo_GP_GAME:" + galtenorAppInfo_GP_GAME);
            ProcessManager.getInstance().enableApp(context, galtenorAppInfo_GP_GAME.getAppPackageName());
        }
    }

    /**
     * Each package is killed only when the repository knows it, it is running, and either force is
     * set or the requested mode differs from the current one. The current mode is "not disabled".
     * Example: speed=true on a disabled package gives isSpeed=false, a mismatch, so it is killed.
     * speed=true on an enabled one is left alone unless force is set.
     */
    public static void killGpAndGpGame(Context context, boolean force, boolean speed) {
        try {
            LogUtil.d("GSUtil", "killGpAndGpGame:enter" + " force:" + force + " speed:" + speed);
            GaltenorAppInfo gpAppInfo = AppRepository.getInstance(context).getAppByPackage("com.android.vending");
            GaltenorAppInfo gpAppGameInfo = AppRepository.getInstance(context).getAppByPackage("com.google.android.play.games");
            GameLibManager gameLibManager = GameLibManager.getInstance();
            boolean gp_run = PlatSdk.getInstance().isAppRunning("com.android.vending");
            boolean isSpeedGP = !ProcessManager.getInstance().isAppDisabled("com.android.vending");
            LogUtil.d("GSUtil", "killGpAndGpGame: gp_run:" + gp_run + " isSpeedGP:" + isSpeedGP + " speed:" + speed);
            if (gpAppInfo != null && gp_run) {
                if (speed != isSpeedGP || force) {
                    LogUtil.d("GSUtil", "killGpAndGpGame: 1 gp_run:" + gp_run + " isSpeedGP:" + isSpeedGP + " speed:" + speed);
                    gameLibManager.killApp(0, "com.android.vending");
                }
            }


            boolean pg_run = PlatSdk.getInstance().isAppRunning("com.google.android.play.games");
            boolean isSpeedPG = !ProcessManager.getInstance().isAppDisabled("com.google.android.play.games");
            LogUtil.d("GSUtil", "killGpAndGpGame: pg_run:" + pg_run + " isSpeedPG:" + isSpeedPG + " speed:" + speed);
            if (gpAppGameInfo != null && pg_run) {
                if (speed != isSpeedPG || force) {
                    LogUtil.d("GSUtil", "killGpAndGpGame: 1 pg_run:" + pg_run + " isSpeedPG:" + isSpeedPG + " speed:" + speed);
                    gameLibManager.killApp(0, "com.google.android.play.games");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("GSUtil", "killGpAndGpGame:" + e.toString());
        }
    }

    /**
     * Kills only when the repository knows the package and it is running, in user 0. Failures are
     * logged and dropped.
     */
    public static void killGp(Context context) {
        try {
            LogUtil.d("GSUtil", "killGp:enter ");
            GaltenorAppInfo gpAppInfo = AppRepository.getInstance(context).getAppByPackage("com.android.vending");
            GameLibManager gameLibManager = GameLibManager.getInstance();
            boolean gp_run = PlatSdk.getInstance().isAppRunning("com.android.vending");
            LogUtil.d("GSUtil", "killGp: gp_run:" + gp_run);
            if (gpAppInfo != null && gp_run) {
                LogUtil.d("GSUtil", "killGp: 1 gp_run:" + gp_run);
                gameLibManager.killApp(0, "com.android.vending");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("GSUtil", "killGp:" + e.toString());
        }
    }

    /**
     * Order matters: killGpAndGpGame decides "speed" by whether each package is currently
     * disabled. Killing before enableGpAndGpGame means a running instance that is still disabled
     * counts as mismatched and is killed. If the two calls were swapped, nothing would be killed
     * here.
     */
    public static void notSpeedToSpeedKillGpAndPlayGame(Context context) {
        LogUtil.d("GSUtil", String.format("GSUtil/notSpeedToSppedKillGpAndPlayGame:thread(%s)", Thread.currentThread().getName()));
        PluginUtil.setPluginAutoIntercept(context,true);
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean("gp_and_gpgame_due_disconnection", false);
        killGpAndGpGame(context, false, true);
        enableGpAndGpGame(context);
    }

    public static void whenSpeedStartGpOrPG(Context context, String pkg) {
        LogUtil.d("GSUtil", "whenSpeedStartGpOrPG enter");
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean("gp_and_gpgame_due_disconnection", true);
        PluginUtil.setPluginAutoIntercept(context,false);
        LogUtil.d("GSUtil", "whenSpeedStartGpOrPG startAppGame " + " pkg: " + pkg + " disconnect:" + SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false));
        // With force=true both running packages are killed whatever their state, and only then
        // disabled. The flag set above records that this path did the disabling;
        // whenSpeedStartAppActionGpOrPG reads it.
        killGpAndGpGame(context, true, false);
        disableGpAndGpGame(context);
    }

    public static void whenSpeedStartAppActionGpOrPG(Context context, String pkg) {
        LogUtil.d("GSUtil", "whenSpeedStartAppActionGpOrPG enter");
        PluginUtil.setPluginAutoIntercept(context,true);
        boolean gp_and_play_game_due_dis = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("gp_and_gpgame_due_disconnection", false);
        boolean vpn_switch = SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").getBoolean("sp_common_disposable_key_global_has_vpn_proxy", false);
        LogUtil.d("GSUtil", "whenSpeedStartAppActionGpOrPG startAppGame " + " other pkg: " + pkg + " gp_and_play_game_due_dis:" + gp_and_play_game_due_dis + " vpn_switch:" + vpn_switch);
        // Auto-connect is turned on and a kill is attempted only when no global VPN proxy is set
        // and the last disable came from whenSpeedStartGpOrPG. Enabling always runs, and the flag
        // is cleared last so the next call starts fresh.
        if (!vpn_switch && gp_and_play_game_due_dis) {
            SharedPrefsHelper.open(context, "sp_proxy_delay_config").putBoolean("auto_connect_optimal_proxy_v2", true);
        }
        if (!vpn_switch && gp_and_play_game_due_dis) {
            killGpAndGpGame(context.getApplicationContext(), false, true);
        }
        enableGpAndGpGame(context.getApplicationContext());
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean("gp_and_gpgame_due_disconnection", false);

    }

    public static Intent getInstallActivityIntent(String pkg) {
        return InstallActivity.createIntent(pkg);
    }


    /**
     * Builds a one-package signature map and requests attributes for that package. The combined
     * result is handed to JsonUtil.parseGameTypeNativeInstall together with the map.
     */
    public static void reportGameAttributes(Context context, String pkg) {
        LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType enter 0");
        JSONArray pkgInfo = new JSONArray();
        String apkInstalledPath = GameUtil.getIntance().getInstalledApkPathCompat(context, pkg);
        Map<String, String> signProcessMap = new HashMap<>();
        try {
            JSONObject object = new JSONObject();
            String sign = PluginUtil.computeSignString(context, apkInstalledPath, pkg);
            // The signature string is hashed to hex before being stored. If any step throws,
            // signProcessMap and pkgInfo stay empty, but the attribute request still goes ahead.
            sign = StringUtils.digestHex(sign);
            object.put("lib", pkg);
            object.put("sign", sign);
            signProcessMap.put(pkg, sign);
            LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType pkg:" + pkg + " object:" + object.toString());
            pkgInfo.put(object);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType error pkg:" + pkg);
        }
        LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType pkgInfo:" + pkgInfo.toString());
        String result = null;
        GaltenorAppInfo galtenorAppInfo = null;
        // An empty pkg skips the repository lookup, so the request is built from an empty list.
        if(!TextUtils.isEmpty(pkg)) {
            galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        }
        List<GaltenorAppInfo> list = new ArrayList<>();
        if (galtenorAppInfo != null) {
            list.add(galtenorAppInfo);
        }
        GameAttrsRequest request = GameAttrsRequest.Factory.create(context, list);
        GameAttrsResponse response = GameAttributesHelper.getInstance().getGameAttributes2(context, request);
        List<GameAttrsResponse.PkgsBean> pkgs = response.getPkgs();
        JSONObject object = new JSONObject();
        GameAttrsResponse.PkgsBean bean = null;
        // Only the first returned bean is used; any further ones are ignored.
        if (pkgs.size() > 0) {
            bean = pkgs.get(0);
        }
        if (bean != null) {
            LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType pkg:" + pkg + ", pkgBean=" + bean.toString());
            try {
                object.put("gametype", bean.getGametype());
                object.put("attr", bean.getAttr());
                object.put("attr2", bean.getAttr2());
                object.put("vmType", bean.getVmType());
                object.put("vmType", bean.getIncompatible());
                object.put("isremind", bean.getIsremind());
                object.put("virtualOrder", bean.getVirtualOrder());
                object.put("is_guide_otherpkg", bean.getIs_guide_otherpkg());
                if(!TextUtils.isEmpty(bean.getRecheck())){
                    object.put("recheck", bean.getRecheck());
                }
                JSONObject jsonObject_data = new JSONObject();
                // Resulting shape: {"game":{"<pkg>":{"gametype":...,"attr":...}}}.
                jsonObject_data.put(pkg, object);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("game", jsonObject_data);
                result = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        List<String> pkgList = new ArrayList<>();
        pkgList.add(pkg);
        LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType pkg:" + pkg + ",result:" + result);
        // Nothing is parsed when no bean came back or building the JSON failed.
        if (!TextUtils.isEmpty(result)) {
            JsonUtil.parseGameTypeNativeInstall(result, pkgList, context, signProcessMap);
        } else {
            LogUtil.d("GSUtil", " getNativeUnableAndInstallNativeVpnApkGameType result is null pkgInfo:" + pkgInfo.toString());
        }

    }

    /**
     * Any failure, such as no activity handling the URI, is logged and dropped; the caller gets no
     * signal.
     */
    public static void openUrlInBrowser(Context context, String url) {
        try {
            LogUtil.d("GSUtil", "sendBrowser url:" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.d("GSUtil", "sendBrowser error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 设置社交软件不能外部启动外部程序
     * @param context
     */
    public static void forbidSocialAppExternalStart(final Context context) {
        // Runs serially on the IO pool. Each installed app gets the five "__EXTERNAL__:" entries
        // merged into its forbidden list. Any of the five packages not found in the virtual-space
        // list is then stopped if package info exists for it.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                // 尚未在虚拟空间中出现的社交应用
                Map<String, String> forbidPkgMap = new HashMap<>();
                forbidPkgMap.put("com.android.chrome", "com.android.chrome");
                forbidPkgMap.put("com.facebook.katana", "com.facebook.katana");
                forbidPkgMap.put("com.facebook.lite", "com.facebook.lite");
                forbidPkgMap.put("com.facebook.orca", "com.facebook.orca");
                forbidPkgMap.put("com.twitter.android", "com.twitter.android");
                GameLibManager gameLibManager = GameLibManager.getInstance();
                List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
                String[] forbidExternal = null;
                // With no apps, forbidExternal stays null, no rules are written, and all five
                // packages go on to the stop check.
                if (allApps != null && allApps.size() > 0) {
                    forbidExternal = new String[5];
                    // These five must match the keys of forbidPkgMap above. Each is the
                    // "__EXTERNAL__:" prefix followed by a package name.
                    forbidExternal[0] = "__EXTERNAL__:com.twitter.android";
                    forbidExternal[1] = "__EXTERNAL__:com.facebook.katana";
                    forbidExternal[2] = "__EXTERNAL__:com.facebook.lite";
                    forbidExternal[3] = "__EXTERNAL__:com.facebook.orca";
                    forbidExternal[4] = "__EXTERNAL__:com.android.chrome";
                    for (GaltenorAppInfo galtenorAppInfo : allApps) {
                        String packageName = galtenorAppInfo.getAppPackageName();
                        boolean nativeVpnPackage = NativeVpnHelper.isNativeVpnPackage(packageName);
                        // Only installed apps that are not native VPN packages, plugins or
                        // assisted packages get the rule.
                        if (galtenorAppInfo.isApkInstalled()
                                && !nativeVpnPackage && PluginUtil.getPluginIndex(packageName) == -1
                                && !PluginUtil.isAssistedPackage(packageName)) {
                            LogUtil.d("GSUtil", "setForbidSocialSoftwareExternalStart set forbid pkg:" + packageName);
                            setForbidExternalStart(gameLibManager, packageName, forbidExternal, true, "GSUtil");
                        }
                        // Removal happens for every app in the list, installed or not, so such
                        // packages are never stopped below.
                        if (forbidPkgMap.containsKey(packageName)) {
                            forbidPkgMap.remove(packageName);
                        }
                    }
                }
                for (Map.Entry<String, String> stringStringEntry : forbidPkgMap.entrySet()) {
                    LogUtil.d("GSUtil", "setForbidSocialSoftwareExternalStart pkg" + stringStringEntry.getKey());
                    // User 0; the stop runs only when package info is found.
                    PackageInfo gInfo = gameLibManager.getPackageInfo(0, stringStringEntry.getKey(), 0);
                    LogUtil.d("GSUtil", "setForbidSocialSoftwareExternalStart pkg" + stringStringEntry.getKey() + " info:" + gInfo);
                    if (gInfo != null) {
                        PlatSdk.getInstance().stopApp(context, stringStringEntry.getKey(), 0);
                    }
                }
            }
        });
    }

    /**
     * isAdd chooses compareStringArrays, otherwise diffStringArrays. The list is written back only
     * when the result reports a change, after passing through removeChromePackage.
     */
    public static void setForbidExternalStart(GameLibManager gameLibManager, String
            gameApkSrc, String[] forbidExternal, boolean isAdd, String logTag) {
        LogUtil.d(logTag, "setForbidExternalStart pkg" + gameApkSrc + " isAdd:" + isAdd);

        String[] externalSet = gameLibManager.getForbiddenExternalStarts(0, gameApkSrc);
        VMExternalArrayResult vmExternalArray;
        if (isAdd) {
            vmExternalArray = compareStringArrays(externalSet, forbidExternal);
        } else {
            vmExternalArray = diffStringArrays(externalSet, forbidExternal);
        }
        if (vmExternalArray.toChange) {
            LogUtil.d(logTag, "setForbidExternalStart pkg" + gameApkSrc + " forbidPkgExternalSet:" + Arrays.toString(vmExternalArray.newArray) + " isAdd:" + isAdd);
            String[] strings = removeChromePackage(gameApkSrc, vmExternalArray.newArray, logTag);
            gameLibManager.setForbiddenExternalStarts(0, gameApkSrc, strings);
        }
    }



}
