package com.galtenor.kxqp.process;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.gamelib.AppLifecycleProxy;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ProcessInitializer;

import java.io.File;
import java.io.IOException;

/**
 * Work the process handlers share. A process mark is a flag file that other processes can see,
 * set while the process that owns it runs.
 */
public class ProcessUtil {
    private static final String TAG = "ProcessUtil";
    private static final String MARK_DIR = "process_mark";

    private static File markFile(Context context, int mark) {
        return new File(new File(context.getFilesDir(), MARK_DIR), "mark_" + mark);
    }

    public static void markProcess(Context context, int mark, boolean set) {
        File file = markFile(context, mark);
        try {
            if (set) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                file.delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "markProcess " + mark + ": " + e);
        }
    }

    public static boolean isProcessMarked(Context context, int mark) {
        return markFile(context, mark).exists();
    }

    /**
     * Sets or clears the given mark for the calling process; the main process sets it.
     */
    public static void initProcess(Context context, int mark, boolean isMain) {
        markProcess(context, mark, isMain);
    }

    /**
     * Background part of a process start: prepares the app's data folders and records whether
     * that worked, for ProcessInitializer.getPrepareResult.
     */
    public static void initAsync(Context context) {
        boolean prepared = prepareDir(context.getFilesDir()) & prepareDir(context.getCacheDir());
        ProcessInitializer.setPrepareResult(prepared);
    }

    private static boolean prepareDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static void onMainCreate(final Context context) {
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                initAsync(context);
            }
        });
    }

    public static void afterMainCreate(Application application) {
        Log.d(TAG, "afterMainCreate: " + application.getPackageName());
    }

    public static void initThirdSdk(Application application) {
        Log.d(TAG, "initThirdSdk: " + application.getPackageName());
    }

    /**
     * The arch check is needed only where the device runs both 32- and 64-bit code.
     */
    public static boolean shouldSkipArchCheck(Context context) {
        return Build.SUPPORTED_32_BIT_ABIS.length == 0 || Build.SUPPORTED_64_BIT_ABIS.length == 0;
    }

    /**
     * Clears the marks of processes that no longer run; called from the main process.
     */
    public static void checkProcess(Context context) {
        if (!isProcessMarked(context, 2)) {
            markProcess(context, 1, false);
        }
    }

    public static Application getApplicationProxyInstance() {
        return AppLifecycleProxy.getInstance().getApplicationProxy();
    }
}
