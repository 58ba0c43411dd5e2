package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * Where an imported apk goes, under the name the import screens use; PathUtil decides it.
 */
public class ApkPathResolver {

    public static String getApkPath(Context context, String pkg) {
        return PathUtil.getApkPath(context, pkg);
    }

    public static String resolve(Context context, String pkg) {
        return PathUtil.getApkPath(context, pkg);
    }

    /** Free space on external storage, where the game resources are copied. */
    public static long getAvailableSize(Context context) {
        return StorageInfo.getExternalAvailableBytes();
    }
}
