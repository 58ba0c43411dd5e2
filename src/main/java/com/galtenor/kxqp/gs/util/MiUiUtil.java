/*
 * Detects MIUI by running the shell getprop command for the MIUI version-name property.
 */
package com.galtenor.kxqp.gs.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MiUiUtil {
    public static boolean isMiui() {
        // TextUtils.isEmpty treats both null and "" as empty, so a failed read or empty output
        // means not MIUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Returns the first line of output, or null if exec throws IOException or nothing is printed;
     * the process is not waited for.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("MiUiUtil", "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("MiUiUtil", "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }
}
