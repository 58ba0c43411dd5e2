/*
 * Mirrors system package changes into the app's own install environment by starting InstallService
 * with extras that name the package. When a package is added, it triggers SplitInstallManager and
 * handles the replacement package from GamePluginUtils specially: counters are reset and an add
 * action is broadcast. It then starts InstallService as a fresh install or an update, chosen
 * through AddGameUtil and GameTypeHelper, deletes installed files and refreshes
 * NativeAppRepository. A removed package starts InstallService for uninstall unless it is being
 * replaced. The "pre_add_game_uninstalled" action and data clearing are handled as well. Added and
 * removed events do their work on the IO thread pool; the other two actions run on the broadcast
 * thread.
 */
package com.galtenor.kxqp.gs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.service.InstallService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.util.master.GamePluginUtils;

/**
 * 接收应用安装、卸载广播并通知安装服务
 */
public class InstallGameBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("InstallGame", "onReceive: -------------action: " + intent.getAction());
        // Actions are compared in order, and an unknown action falls through with no effect.
        if (StringUtils.isEmpty(intent.getAction())) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // The package name is the data URI's scheme-specific part, so
                    // "package:com.example.game" gives "com.example.game". With no data there is
                    // nothing to do.
                    if (intent.getData() == null) {
                        return;
                    }
                    String packageName = intent.getData().getSchemeSpecificPart();
                    SplitInstallManager.triggerSplitInstall(context, packageName);
                    Log.d("InstallGame", "onReceive:------packageName: " + packageName);
                    GameTypeHelper helper = GameTypeHelper.getInstance();
                    boolean isAssistance = TextUtils.equals(packageName, GamePluginUtils.getReplacementPackageName(context));

                    if (isAssistance) {
                        GamePluginUtils.resetCounters();
                    }

                    // Counters reset on every install of the replacement package, but the add
                    // broadcast goes out only when its config is enabled.
                    if (isAssistance && GamePluginUtils.isConfigEnabled(context)) {
                        Intent intent = new Intent(context.getPackageName() + ".action.add.assistance");
                        context.sendBroadcast(intent);
                    }


                    // A fresh install runs when isNotInstalledLocally holds. Otherwise an update
                    // runs when the package is marked installed locally or is a main type in its
                    // group; if neither holds, no service is started.
                    if (isNotInstalledLocally(context, packageName)) {
                        Log.d("InstallGame", "onReceive: -----ADDED------本环境未安装------packageName: " + packageName);
                        Intent installIntent = new Intent(context, InstallService.class);
                        installIntent.putExtra("installpkg", packageName);
                        // startService can throw, for example when background service starts are
                        // not allowed. The failure is logged, and the cleanup and refresh below
                        // still run.
                        try {
                            context.startService(installIntent);
                        } catch (Exception e) {
                            Log.e("InstallGame", "onReceive: start install service failed, packageName: " + packageName, e);
                        }
                    } else if (isInstalledLocally(context, packageName) || helper.isMainTypeInGroup(packageName)) {
                        Log.d("InstallGame", "onReceive: -----ADDED-------本环境已安装,覆盖安装-----packageName: " + packageName);
                        Intent updateIntent = new Intent(context, InstallService.class);
                        updateIntent.putExtra("installpkg", packageName);
                        updateIntent.putExtra("update", true);
                        try {
                            context.startService(updateIntent);
                        } catch (Exception e) {
                            Log.e("InstallGame", "onReceive: start update service failed, packageName: " + packageName, e);
                        }
                    }
                    // Runs for every added package, whether or not a service was started.
                    GSUtil.deleteInstalledFiles(context, packageName);

                    // 刷新数据
                    NativeAppRepository.getInstance(context.getApplicationContext()).refresh(false);
                }
            });
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    if (intent.getData() == null) {
                        return;
                    }
                    String packageName = intent.getData().getSchemeSpecificPart();
                    boolean assistance = TextUtils.equals(GamePluginUtils.getReplacementPackageName(context), packageName);
                    if (assistance) {
                        GamePluginUtils.resetCounters();
                        Intent intent = new Intent(context.getPackageName() + ".action.remove.assistance");
                        context.sendBroadcast(intent);
                    }
                    // This sits outside the if block, so intent here is the received broadcast,
                    // not the local one built above.
                    boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    Log.d("InstallGame", "--------replaceing: " + replacing + "-------packageName: " + packageName);
                    // An update sends REMOVED with EXTRA_REPLACING true before ADDED; skipping it
                    // here leaves the update to the ADDED branch.
                    if (!replacing) {
                        // Uninstalling a package installed locally also sets "uninstalled"; the
                        // other branch sends only the package name.
                        if (isInstalledLocally(context, packageName)) {
                            Log.d("InstallGame", "onReceive: -----REMOVED-----本环境已安装,卸载----packageName: " + packageName);
                            Intent uninstallIntent = new Intent(context, InstallService.class);
                            uninstallIntent.putExtra("uninstallpkg", packageName);
                            uninstallIntent.putExtra("uninstalled", true);
                            try {
                                context.startService(uninstallIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (isNotInstalledLocally(context, packageName)) {
                            Log.d("InstallGame", "onReceive: -----REMOVED-----本环境未安装----packageName: " + packageName);
                            Intent uninstallIntent = new Intent(context, InstallService.class);
                            uninstallIntent.putExtra("uninstallpkg", packageName);
                            try {
                                context.startService(uninstallIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Refreshes only for real removals, not for replacements.
                        NativeAppRepository.getInstance(context.getApplicationContext()).refresh(false);
                    }
                }
            });
        } else if (intent.getAction().equals("pre_add_game_uninstalled")) { //预安装游戏卸载
            // Runs on the receiver thread. Uninstall is requested only when GSUtil reports the
            // package as installed.
            String pkg = intent.getStringExtra("pkg");
            Log.d("InstallGame", "onReceive: ---------pkg: " + pkg);
            boolean nativeInstall = GSUtil.isPackageInstalled(context, pkg);
            Log.d("InstallGame", "onReceive: ------pkg: " + pkg + "------nativeInstall: " + nativeInstall);
            if (!nativeInstall) {
                return;
            }

            Intent uninstallIntent = new Intent(context, InstallService.class);
            uninstallIntent.putExtra("uninstallpkg", pkg);

            try {
                context.startService(uninstallIntent);
            } catch (Exception e) {
                Log.e("InstallGame", "onReceive: start uninstall service failed, pkg: " + pkg, e);
            }
        } else if (TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, intent.getAction())) {
            // Data clearing only sends the remove broadcast for the replacement package; unlike
            // removal, it does not reset counters.
            if (intent.getData() == null) {
                return;
            }
            String packageName = intent.getData().getSchemeSpecificPart();
            boolean assistance = TextUtils.equals(GamePluginUtils.getReplacementPackageName(context), packageName);
            if (assistance) {
                Intent intentSend = new Intent(context.getPackageName() + ".action.remove.assistance");
                context.sendBroadcast(intentSend);
            }
        }

    }

    /**
     * 本环境没有APK且有好的未安装数据
     *
     * @param context
     * @param packageName
     * @return
     */
    private boolean isNotInstalledLocally(Context context, String packageName) {
        // True when hasGmsMetaData finds data for the package and AddGameUtil has no app info for
        // it. Both checks run even when the first is false.
        boolean hasGoodData = GameUtil.getIntance().hasGmsMetaData(packageName, context);
        boolean isAddGame = !AddGameUtil.hasAppInfo(context, packageName);
        return isAddGame && hasGoodData;
    }

    /**
     * 本环境已安装
     * @param context
     * @param pkg
     * @return
     */
    private boolean isInstalledLocally(Context context, String pkg) {
        // Installed locally means AddGameUtil reports game type "5"; any other value, including
        // null, gives false.
        String type = AddGameUtil.getGameType(context, pkg);
        LogUtil2.d("InstallGame", "environmentInstalled type: " + type);
        return "5".equals(type);
    }
}
