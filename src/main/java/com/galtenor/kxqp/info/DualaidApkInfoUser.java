package com.galtenor.kxqp.info;

import android.content.Context;
import android.util.Log;

import com.android.app.util.apkinfo.BaseApkInfoUser;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class DualaidApkInfoUser extends BaseApkInfoUser {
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
}
