package com.galtenor.kxqp.background_resident.phone;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.util.Locale;

/**
 * Names the permission guides work with: this app's label, and the phone model in the lower-case
 * form that DeviceProfile keys its profiles by ("oppo r9", "vivo x6a", ...).
 */
public class AppLabelHelper {

    /** The phone model, trimmed and in lower case. */
    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL.trim().toLowerCase(Locale.ROOT);
    }

    /** Key of this phone's DeviceProfile. */
    public static String getProfileKey(Context context) {
        return getModel();
    }

    /** This app's label as the launcher shows it; the package name when it has none. */
    public static String getLabel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    public static String getAppName(Context context) {
        return getLabel(context);
    }
}
