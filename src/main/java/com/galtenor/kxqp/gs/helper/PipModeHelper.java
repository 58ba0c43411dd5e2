/*
 * Decides whether a game may open in a picture-in-picture window and starts it through
 * GameLibManager's pip engine. A game qualifies only when the device supports the feature (API 26
 * or later plus the system feature), the game's GameType ext value lacks bit 0x8000000, and the
 * user's per-game status in the "sp_pip_mode_setting" preferences equals 1; canEnterPipMode
 * combines these checks. enterPipModeIfCan first restarts the engine if it already runs the same
 * package, then opens the window. The permission helpers check the system picture-in-picture
 * app-op for this app, or for the assistant package when the game is installed externally, and
 * open the system settings page when it is not allowed.
 */
package com.galtenor.kxqp.gs.helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.NativeAppInfo;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * pip 就是游戏可在小窗口内打开
 */
public class PipModeHelper {
    private static Set<String> pipPackages = new HashSet<>();

    /**
     * Caches the hasSystemFeature answer for the life of the process; it stays null until the
     * first query on API 26 or later.
     */
    private static Boolean pipFeatureSupported = null;

    /**
     * 判断 game 是否支持小窗口进入
     * */
    public static boolean isGamePipSupported(String gamePkg) {
        GameType gameType = GameTypeHelper.getGameTypesCopy().get(gamePkg);
        // A missing game type or ext reads as 0, so unknown packages count as supported; e.g. ext
        // 0x8000001 has the bit set and gives false, while ext 0 gives true.
        int extCode = gameType == null || gameType.getExt() == null ? 0 : gameType.getExt();
        Log.d("PipModeHelper", "isGameCanUsePipMode: pkg=" + gamePkg + ",ext = " + extCode);
        return !((extCode & 0x8000000) == 0x8000000);
    }

    /**
     * 判断手机是否支持小窗口
     * */
    public static boolean isDevicePipSupported(Context context) {
        boolean isPipMode = true;
        try {
            // 先判断Android系统，如果是安卓8或以上
            if (Build.VERSION.SDK_INT >= 26) {
                if (pipFeatureSupported == null) {
                    pipFeatureSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
                }
                isPipMode = pipFeatureSupported;
                Log.d("PipModeHelper", "isMobileCanUsePipMode: sHasFeature = " + pipFeatureSupported);
            } else {
                // Below API 26 it returns false without querying or caching the feature.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the check reports the device as unsupported.
            isPipMode = false;
        }
        return isPipMode;
    }

    /**
     * 判断用户是否允许使用小窗口
     * */
    public static boolean isUserPipModeOpen(Context context, String gamePkg) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_pip_mode_setting");
        // The key is built per package, e.g. "com.x" becomes "sp_key_pip_mode_status_com.x"; the
        // default is 0, so only a stored 1 enables the mode.
        int status = sp.getInt(String.format("sp_key_pip_mode_status_%s", gamePkg), 0);
        Log.d("PipModeHelper", "isUserPipModeOpen: status = " + status);
        return status == 1;
    }

    public static int getLastPipStatus(Context context) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_pip_mode_setting");
        // Kept under its own key, separate from the per-game statuses, with a default of 0.
        return sp.getInt("sp_key_pip_mode_last_status", 0);
    }

    public static void setLastPipStatus(Context context, int status) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_pip_mode_setting");
        sp.putInt2("sp_key_pip_mode_last_status", status);
    }

    public static void setPipModeStatus(Context context, String gamePkg, int status, boolean shouldJump) {
        // An empty package skips both the stored write and the permission request.
        if (TextUtils.isEmpty(gamePkg)) {
            return;
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_pip_mode_setting");
        sp.putInt2(String.format("sp_key_pip_mode_status_%s", gamePkg), status);
        if (shouldJump) {
            // When shouldJump is set, the settings page opens only if the app-op is not already
            // allowed.
            requestPipPermission(context, gamePkg);
        }
    }

    /**
     * 能否进入游戏内置小窗口
     * */
    public static boolean canEnterPipMode(Context context, String gamePkg) {
        return isPipAvailable(context, gamePkg) && isUserPipModeOpen(context, gamePkg);
    }

    /**
     * 游戏使用小窗口绘制的前提
     * */
    public static boolean isPipAvailable(Context context, String gamePkg) {
        return isDevicePipSupported(context) && isGamePipSupported(gamePkg);
    }

    /**
     * 判断系统是否允许小窗口
     * @param gamePkg 游戏包名
     * */
    public static boolean hasPipPermission(Context context, String gamePkg) throws Exception {
        // Defaults to this app's own package and uid.
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        String pkg = context.getPackageName();
        int uid = context.getApplicationInfo().uid;
        if (!TextUtils.isEmpty(gamePkg)) {
            // For an externally installed game the app-op is checked against the assistant
            // package, using its uid from NativeAppRepository, else from PackageManagerHelper,
            // else 0 when neither knows it.
            if (GamePluginUtils.isInstallPositionExternal(context, gamePkg, 0)) {
                pkg = PlatSdkHelper.getAssistantPackage(context);
                NativeAppInfo nativeAppInfo = NativeAppRepository.getInstance(context).getNativeAppInfo(pkg);
                if (nativeAppInfo != null) {
                    uid = nativeAppInfo.getUid();
                } else {
                    ApplicationInfo applicationInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(pkg, 0);
                    uid = applicationInfo != null ? applicationInfo.uid : 0;
                }
            }
        }
        boolean allow;
        // checkOpNoThrow is deprecated from API 29, where unsafeCheckOpNoThrow does the same
        // check; only MODE_ALLOWED counts as permitted, so MODE_DEFAULT or MODE_IGNORED give
        // false.
        if (Build.VERSION.SDK_INT >= 29) {
            allow = appOpsManager.unsafeCheckOpNoThrow("android:picture_in_picture", uid, pkg) == AppOpsManager.MODE_ALLOWED;
        } else {
            allow = appOpsManager.checkOpNoThrow("android:picture_in_picture", uid, pkg) == AppOpsManager.MODE_ALLOWED;
        }
        return allow;
    }

    /**
     * Chooses the package the same way as hasPipPermission and opens its system picture-in-picture
     * settings through a "package:" URI; a missing settings activity throws, which
     * requestPipPermission catches.
     */
    public static void openPipSettings(Context context, String gamePkg) throws Exception {
        String pkg = context.getPackageName();
        if (!TextUtils.isEmpty(gamePkg) && GamePluginUtils.isInstallPositionExternal(context, gamePkg, 0)) {
            pkg = PlatSdkHelper.getAssistantPackage(context);
        }
        context.startActivity(new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse("package:" + pkg)));
    }

    public static void requestPipPermission(Context context, String gamePkg) {
        try {
            // Below API 26 nothing happens, and exceptions from the check or the launch are only
            // printed.
            if (Build.VERSION.SDK_INT >= 26&& !hasPipPermission(context, gamePkg)) {
                openPipSettings(context, gamePkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void killOldPipPackageIfNeeded(String newPipPackage) {
        Bundle bundle = GameLibManager.getInstance().getPipExtras();
        // Null extras mean the engine is running nothing.
        if (bundle == null) {
            return;
        }
        String oldPipPackage = bundle.getString("PUB_EXTRA_PACKAGE_NAME");
        int oldPipVUid = bundle.getInt("PUB_EXTRA_VUID", -1);
        Log.d("PipModeHelper", "PlatSdk/killOldPipPackageIfNeeded,oldPipPackage=" + oldPipPackage);
        // Only a running copy of the same package is killed, and the engine is restarted with null
        // extras; a different package is left running.
        if (TextUtils.equals(oldPipPackage, newPipPackage)) {
            // 如果 PipEngine 中跑的包已经存在则需要杀掉
            GameLibManager.getInstance().killPipPackage(oldPipVUid, oldPipPackage);
            GameLibManager.getInstance().startPipEngine((Bundle) null);
        }
    }

    /**
     * Opens a fixed 1440 by 720 window and returns the engine's result, which enterPipModeIfCan
     * treats as success only when it is 1.
     */
    public static int openPipWindow(int vUid, String gamePkg) {
        Bundle extra = new Bundle();
        extra.putInt("PUB_EXTRA_VUID", vUid);
        extra.putString("PUB_EXTRA_PACKAGE_NAME", gamePkg);
        extra.putInt("PUB_EXTRA_WINDOW_WIDTH", 1440);
        extra.putInt("PUB_EXTRA_WINDOW_HEIGHT", 720);
        return GameLibManager.getInstance().startPipEngine(extra);
    }

    public static boolean enterPipModeIfCan(Context context, int vUid, String gamePkg) {
        // The kill runs before the checks, so a running copy of the game is stopped even when the
        // mode is then refused.
        killOldPipPackageIfNeeded(gamePkg);
        Log.d("PipModeHelper", "enterPipModeIfCan/isCT1(" + false + "),isCT2(" + true + ")");
        if (canEnterPipMode(context, gamePkg)) {
            int result = openPipWindow(vUid, gamePkg);
            Log.d("PipModeHelper", "enterPipModeIfCan: open result = " + result);
            return result == 1;
        } else {
            // The failure branch only reads the stored status so it can be logged.
            SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_pip_mode_setting");
            int state = sp.getInt(String.format("sp_key_pip_mode_status_%s", gamePkg), 0);
            Log.d("PipModeHelper", String.format("PipModeHelper/enterPipModeIfCan," +
                    "can not enter pip mode,state(%s),isCT1(%s),gameCanUse(%s)", state, false, isGamePipSupported(gamePkg)));
            return false;
        }
    }
}
