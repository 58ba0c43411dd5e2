package com.galtenor.kxqp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.security.MessageDigest;

/**
 * The build's own view of versions, channels and processes, used by the update and statistics
 * code that runs before the rest is set up. Reads the same stores as {@link GameUtil}.
 */
public class GameUtilBuild {
    private static GameUtilBuild sInstance;

    public static synchronized GameUtilBuild getIntance() {
        if (sInstance == null) {
            sInstance = new GameUtilBuild();
        }
        return sInstance;
    }

    /** Binds the helpers to the context and checks the game library before screens ask for it. */
    public static void loadCacheStatus(Context context) {
        GameUtil.getIntance().initContext(context);
        GameUtil.checkGameLib();
    }

    public static int getMainChId(Context context) {
        return GameUtil.getMainChannelId(context);
    }

    public static int getSubChId(Context context) {
        return GameUtil.getSubChannelId(context);
    }

    public static int getApkMainCh(Context context) {
        return GameUtil.getApkMainChannelDefault(context);
    }

    public static int getApkSubCh(Context context) {
        return GameUtil.getApkSubChannelDefault(context);
    }

    private static PackageInfo packageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Version code of an installed package, 0 when not installed. */
    public static int getApkVersion(Context context, String pkg) {
        PackageInfo info = packageInfo(context, pkg);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context, String pkg) {
        PackageInfo info = packageInfo(context, pkg);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getOTAVersion(Context context) {
        return GameUtil.getOtaVersion(context);
    }

    public static String getCurrentMainVersion(Context context) {
        GameUtil.getIntance().initContext(context);
        return GameUtil.getIntance().getCurrentMainVersion();
    }

    public static int getCompVersion(Context context) {
        return GameUtil.getIntance().getCompVersion(context);
    }

    public static String getPlatformType() {
        return GameUtil.getIntance().getPlatformType(null);
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean checkWifiState(Context context) {
        return GameUtil.getIntance().checkSpeedMode(null, context);
    }

    /** The A/B test group the server gave this device ("" before it answered). */
    public static String getGroup(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS).getString("abTestGroup", "");
    }

    public static void saveVersionToFileByKey(Context context, String key, String value) {
        GameUtil.saveVersionToFile(context, key, value);
    }

    /** A value saved under the key in the version file; null when none. */
    public String getInfoFromFile(Context context, String key) {
        return GameUtil.readVersionFile(context, key);
    }

    /** MD5 (lower-case hex) of the text; device ids are stored and compared in this form. */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The system installer's intent for the APK at the path. */
    public static Intent getInstallIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        Context context = GameUtil.getIntance().getContext();
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24 && context != null) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    public boolean isTop(Context context) {
        return TextUtils.equals(GameUtil.getTopPackage(context), context.getPackageName());
    }

    /** Pid of the app's main process, 0 when it doesn't run. */
    public int mainRunningPid(Context context) {
        return Math.max(0, GameUtil.getProcessPid(context, context.getPackageName()));
    }

    /** Pid of the app's ":remote" process, 0 when it doesn't run. */
    public int remoteRunningPid(Context context) {
        return Math.max(0, GameUtil.getProcessPid(context, context.getPackageName() + ":remote"));
    }

    public boolean hasExternalStorage() {
        return GameUtil.getIntance().isExternalStorageMounted();
    }

    public String getSignature(Context context) {
        return GameUtil.getIntance().getSignature(context);
    }

    public String computeFileMd5(String path) {
        return GameUtil.getIntance().computeFileMd5(path);
    }
}
