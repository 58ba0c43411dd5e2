package com.galtenor.kxqp.info;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class DualaidApkInfoUser extends GameUtilBuild {
    private static final String TAG = "DualaidApkInfoUser";
    /**
     * Reads "statistics_version" from the "hello" preferences. Returns 0 when nothing has been
     * stored there.
     */
    public static int getFisrtApkVersion(Context context) {
        int version = SharedPrefsHelper.getInstance(context, "hello").getInt("statistics_version", 0);
        Log.d(TAG, "getFisrtApkVersion: " + version);
        return version;
    }

    /** Version code of this app. */
    public static int getApkVersion(Context context) {
        return getApkVersion(context, context.getPackageName());
    }

    /** Version name of this app. */
    public static String getApkVersionName(Context context) {
        return getApkVersionName(context, context.getPackageName());
    }

    public static String getPlatformType(Context context) {
        return getPlatformType();
    }
}
