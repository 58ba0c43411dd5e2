package com.galtenor.user.account.binding;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The app's shown name, and the device memory line sent with account requests.
 */
public class AppNameUtil {

    /**
     * The application label; "" without a context.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * The name of the app that hosts this one; the app's own label here, so callers that get ""
     * fall back to app_name.
     */
    public static String getAgentAppName(Context context) {
        return getAppName(context);
    }

    /**
     * The first line of /proc/meminfo (total memory), or "" when it can't be read.
     */
    public static String getMemInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            return line == null ? "" : line.replaceAll("\\s+", " ").trim();
        } catch (IOException e) {
            return "";
        }
    }
}
