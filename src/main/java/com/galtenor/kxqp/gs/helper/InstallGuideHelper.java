/*
 * Decides, once a package's game type is known, whether to greet a newly installed game. When the
 * main type is unavailable, it sets a per-package launch-tips flag in a preferences file. It then
 * posts a task that shows a short toast, sends a local install-complete broadcast and notifies
 * observers. A lock-guarded pending set keeps a package from being handled twice at once, and
 * observers are told that set's size. hideRedPointIfNeeded reads and resets the flag written here.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.launch.function.DownloadGoogleArFunction;
import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.HashSet;
import java.util.Set;

public class InstallGuideHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile InstallGuideHelper instance;
    private Set<UpdateCallback> observers = new HashSet<>();
    /**
     * Packages whose check has started and not yet finished; its size is what observers receive.
     */
    private Set<String> pendingPackages = new HashSet<>();
    private Object lock = new Object();

    private final MainThreadExecutor executor = new MainThreadExecutor();
    private InstallGuideHelper() {
    }

    public static InstallGuideHelper getInstance() {
        if (instance == null) {
            synchronized (InstallGuideHelper.class) {
                if (instance == null) {
                    instance = new InstallGuideHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 检查游戏类型并决定是否显示安装引导
     */
    public void checkGameInstallGuide(Context context, String packageName) {
        // Packages whose game type has no main part return here, before logging or any pending
        // bookkeeping.
        if (GameTypeHelper.getOrCreateGameType(packageName).getMain() == null) {
            return;
        }
        LogUtil2.d("InstallGuideHelper", String.format("onCheckGameTypeCompleted thread(%s) packageName(%s)",
                Thread.currentThread().getName(), packageName));
        if (packageName == null || "".equals(packageName)) {
            return;
        }
        synchronized (lock) {
            // add returns false when the package is already pending, so a repeat call made before
            // the first call's task has run returns here.
            if (!pendingPackages.add(packageName)) {
                return;
            }
        }
        // Every way out from here that posts no task takes the package out of pending again, so a
        // later call for it is checked afresh.
        GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(packageName);
        if (info == null) {
            synchronized (lock) {
                pendingPackages.remove(packageName);
            }
            return;
        }
        // 检查主空间类型是否可用
        if (!GameTypeHelper.getInstance().isMainTypeAvailable(packageName, context)) {
            // An install source of 8 ends the check with no flag, toast or broadcast.
            if (info.getInstallFrom() == 8) {
                synchronized (lock) {
                    pendingPackages.remove(packageName);
                }
                return;
            }
            // For package a.b the key is sp_common_disposable_key_game_a.b_launch_tips, and
            // hideRedPointIfNeeded builds the same key. The flag is written before the app name is
            // checked, so an empty name still leaves it set.
            String flag = String.format("sp_common_disposable_key_game_%s_launch_tips", packageName);
            SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info")
                    .putBoolean2(flag, true);
            String appName = info.getAppName();

            final String finalAppName;
            if (TextUtils.isEmpty(appName)) {
                synchronized (lock) {
                    pendingPackages.remove(packageName);
                }
                return;
            }
            // Long names are cut to six chars plus an ellipsis, e.g. Galaxy Raiders becomes
            // Galaxy....
            if (appName.length() > 6) {
                appName = appName.substring(0, 6) + "...";
            }
            finalAppName = appName;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Web packages get no toast but still get the broadcast and the observer
                    // update.
                    if (!PluginUtil.isWebPackage(packageName)) {
                        String content = String.format(ResourceUtil2.getString(context, "toast_installed_guide"), finalAppName);
                        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent(context.getPackageName() + ".action.install.game.complete");
                    intent.putExtra("pkgName", packageName);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // Observers run before the removal below, so the size they receive still
                    // counts this package.
                    notifyObservers();
                    synchronized (lock) {
                        pendingPackages.remove(packageName);
                    }
                }
            });
            // For one fixed package on Android 12 (API S) or later, a download also starts, on the
            // calling thread and without waiting for the posted task.
            if ("com.uken.pool".equals(packageName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Log.d("InstallGuideHelper", "onCheckGameTypeCompleted: download google Ar");
                DownloadGoogleArFunction.downloadAr(context);
            }
        } else {
            synchronized (lock) {
                pendingPackages.remove(packageName);
            }
        }
    }

    /**
     * 隐藏游戏的红点提示
     */
    public void hideRedPointIfNeeded(Context context, String packageName) {
        // The broadcast is sent only when the flag was true, and the flag is then set to false
        // either way, so a second call sends nothing.
        String flag = String.format("sp_common_disposable_key_game_%s_launch_tips", packageName);
        SharedPrefsHelper preUtils = SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info");
        boolean isShowInfo = preUtils.getBoolean(flag, false);
        if (isShowInfo) {
            Intent intent = new Intent(context.getPackageName()
                    + ".action_hide_red_point_in_main_tab");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        preUtils.putBoolean2(flag, false);
    }

    /**
     * Empties the pending set and reports its new size; a task still queued notifies again when it
     * runs.
     */
    public void clearPending() {
        pendingPackages.clear();
        notifyObservers();
    }

    /**
     * Null is ignored, and since observers is a HashSet, adding the same callback twice keeps one
     * entry.
     */
    public void addObserver(UpdateCallback callback) {
        if (callback == null) {
            return;
        }
       observers.add(callback);
    }

    public void removeObserver(UpdateCallback callback) {
        if (callback == null) {
            return;
        }
        observers.remove(callback);
    }

    /**
     * Each observer gets the pending count at call time, in HashSet iteration order.
     */
    public void notifyObservers() {
        for(UpdateCallback callback: observers) {
            callback.update(pendingPackages.size());
        }
    }
}
