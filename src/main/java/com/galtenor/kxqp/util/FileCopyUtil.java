package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The start's file step (MainActivity.initAfterSplash, off the main thread). On the first start of
 * each app version the top list that VersionManager.getTopApps reads from the files folder is
 * copied there from the assets of the same name (when the app ships one), and the game attributes
 * are due again for this run (shouldRequest, read by CheckAppAttrsFunction).
 */
public class FileCopyUtil {

    private static final String KEY_COPIED_VERSION = "sp_key_files_copied_version";

    private static volatile boolean newVersion;

    public static void copyFiles(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("FileCopyUtil", "copyFiles: " + e);
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config");
        if (sp.getInt(KEY_COPIED_VERSION, -1) == version) {
            return;
        }
        String name = context.getPackageName() + "_top_list";
        try (InputStream in = context.getAssets().open(name)) {
            FileUtil.copyFile(in, new File(context.getFilesDir(), name).getAbsolutePath());
        } catch (IOException e) {
            // No bundled top list: getTopApps keeps its default list.
        }
        sp.putInt(KEY_COPIED_VERSION, version);
        newVersion = true;
    }

    /** Whether this run is the first start of a new app version (set by copyFiles). */
    public static boolean shouldRequest() {
        return newVersion;
    }
}
