/*
 * Reads the current process name from /proc and compares it with the package name to tell whether
 * code runs in the app's main process.
 */
package com.mibelor.androidtool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class GlobalUtil {
    /**
     * 返回当前进程的名字
     */
    public static String getProcessName() {
        // The name is read once and cached. A failed read caches nothing, so the next call tries
        // again.
        if (null == sProcessName) {
            try {
                File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
                BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
                // trim removes the trailing NUL byte that cmdline ends the name with.
                String processName = mBufferedReader.readLine().trim();
                mBufferedReader.close();
                sProcessName = processName;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return sProcessName;
    }

    public static boolean isMainProcess(Context cxt) {
        String processName = getProcessName();
        // If the name could not be read, processName is null and equalsIgnoreCase returns false.
        return cxt.getPackageName().equalsIgnoreCase(processName);
    }

    private static String sProcessName;
}
