/*
 * Decides whether the app may run on this device's architecture, using a state saved in the
 * name_arch_compat preferences. The state is -1 when unset, 1 when written on a 32-bit device and
 * 2 when written on a 64-bit one. On 64-bit only state 2 allows work, unless permitStrategy lets
 * the call through, in which case the main process records state 2. On 32-bit an unset state
 * becomes 1, and state 2 blocks work.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.mibelor.androidtool.GlobalUtil;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.List;

public class ArchCompatUtils {

    public static boolean checkArchCompat(Context context) {
        boolean canWork = false;
        SharedPreferences sp = context.getSharedPreferences("name_arch_compat", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        if (ArchCompatManager.getInstance(context).is64Bit()) {
            int archState = sp.getInt("key_arch_state", -1);
            Log.d("ArchCompatUtils", String.format("ArchCompatUtils/displaySplashGameAds64:thread(%s) archState(%s)", Thread.currentThread().getName(), archState));
            // On 64-bit, an unset state (-1), state 1 and any value other than 2 all start as
            // false.
            if (archState == -1) {
                canWork = false;
            } else if (archState == 1) {
                canWork = false;
            } else if (archState == 2) {
                canWork = true;
            }

            //state not match
            if (!canWork) {
                if (permitStrategy(context)) {
                    canWork = true;
                    // Only the main process writes the state, so other processes get true for this
                    // call but run permitStrategy again on later calls until state 2 is saved.
                    if (GlobalUtil.isMainProcess(context)) {
                        spEdit.putInt("key_arch_state", 2)//设置支持
                                .putInt("key_arch_update_state", 1)
                                .putInt("key_arch_update_google_app_state", 1)//更新
                                .apply();
                    }
                }
            }
        } else {
            int archState = sp.getInt("key_arch_state", -1);
            Log.d("ArchCompatUtils", String.format("ArchCompatUtils/displaySplashGameAds32:thread(%s) archState(%s)", Thread.currentThread().getName(), archState));
            if (archState == -1) {
                canWork = true;
                // The first 32-bit run records 1, so a later 64-bit check that reads this state
                // passes only through permitStrategy.
                spEdit.putInt("key_arch_state", 1).apply();//初始支持状态
            } else if (archState == 1) {
                canWork = true;
            } else if (archState == 2) {
                // A stored state of 2 blocks work on 32-bit, and unknown values also leave canWork
                // false.
                canWork = false;
            }
        }

        Log.d("ArchCompatUtils", String.format("ArchCompatUtils/checkArchCompat:thread(%s) canWork(%s)", Thread.currentThread().getName(), canWork));
        return canWork;
    }

    private static boolean permitStrategy(Context context) {
        Log.d("ArchCompatUtils", String.format("ArchCompatUtils/permitStrategy:thread(%s)", Thread.currentThread().getName()));
        // The model check runs first, so on either listed model the app list query in hasGame is
        // skipped.
        return is360n7device() || !hasGame(context);
    }

    private static boolean is360n7device() {
        return Build.MODEL.contains("1803-A01") || Build.MODEL.contains("1807-A01");
    }

    // 存在任一非内置应用即视为有游戏
    public static boolean hasGame(Context context) {
        // Returns at the first package that is not internal; an empty list gives false.
        List<GaltenorAppInfo> appInfoList = AppRepository.getInstance(context).getAllApps();
        for (GaltenorAppInfo appInfo : appInfoList) {
            boolean isInternalApp = PluginUtil.isInternalApp(appInfo.getAppPackageName());
            Log.d("ArchCompatUtils", String.format("MainActivity/hasGame:thread(%s) pkg(%s) isInternalApp(%s)", Thread.currentThread().getName(), appInfo.getAppPackageName(), isInternalApp));
            if (!isInternalApp) {
                return true;
            }
        }
        return false;
    }

}
