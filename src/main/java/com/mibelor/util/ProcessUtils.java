/*
 * Finds the name of the current process and caches it in a static field. getProcessName tries
 * three lookups in order and stops at the first non-empty result: Application.getProcessName on P
 * and later, then ActivityThread.currentProcessName by reflection, then /proc/<pid>/cmdline.
 * isMainProcess compares that name with the package name.
 */
package com.mibelor.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

public class ProcessUtils {

    /**
     * Stays null until a lookup returns non-null. A null result is not cached, so later calls
     * retry all three ways, while an empty string result is kept.
     */
    private static String processName;

    public static String getProcessName() {
        if (processName != null) return processName;
        String tempProcessName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Any exception here is swallowed, so the reflection and /proc fallbacks still
                // run.
                tempProcessName = Application.getProcessName();
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(tempProcessName)) {
            tempProcessName = getProcessName2();
            if (TextUtils.isEmpty(tempProcessName)) {
                tempProcessName = getProcessName3();
            }
        }
        processName = tempProcessName;
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName();
        // equalsIgnoreCase returns false for null, so if every lookup fails this reports that the
        // process is not the main one.
        return context.getPackageName().equalsIgnoreCase(processName);
    }

    private static String getProcessName2() {
        String processName = null;
        try {
            // Passing false loads ActivityThread without running its static initializers.
            // currentProcessName is static, so invoke gets a null receiver.
            Class<?> classz = Class.forName("android.app.ActivityThread",false, Application.class.getClassLoader());
            Method method = classz.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object object = method.invoke(null);
            if (object instanceof String) {
                processName = (String) object;
            }
        } catch (Throwable thr) {
            Log.d("GlobalUtil", "getProcessName2 failed : "+ thr.getMessage());
        }
        return processName;
    }

    private static String getProcessName3() {
        String processName = null;
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // cmdline holds NUL-separated arguments with no newline, and trim strips the trailing
            // NULs because they are below space. An empty file makes readLine return null, and the
            // resulting exception is caught, so the method returns null.
            processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
        } catch (Throwable throwable) {
            Log.d("GlobalUtil", "getProcessName3 failed : "+ throwable.getMessage());
        }
        return processName;
    }

}
