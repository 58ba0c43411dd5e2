package com.galtenor.kxqp.info;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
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

    /** The main version in use as a number, 0 when none is saved. */
    public static int getMainVersion(Context context) {
        GameUtil.getIntance().initContext(context);
        return GameUtil.getIntance().getMainVersionOrDefault();
    }

    /** The component version in use, as the version manager saved it. */
    public static String getCurrentCompVersion(Context context) {
        return GameUtil.getIntance().getCurrentCompVersion(context);
    }

    public static String getPlatformType(Context context) {
        return getPlatformType();
    }
}
