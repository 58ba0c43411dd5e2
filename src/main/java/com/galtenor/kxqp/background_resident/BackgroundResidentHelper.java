package com.galtenor.kxqp.background_resident;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtenor.kxqp.background_resident.phone.DeviceProfile;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the list of games started in the virtual space that should stay resident in the
 * background, checks it every ten minutes (SmtServService) and hands the SMS permission result of
 * a started game to SmsPermissionUtil.
 */
public class BackgroundResidentHelper {
    private static final String TAG = "BackgroundResident";
    private static final String PREFS = "background_resident";
    private static final String KEY_PACKAGES = "resident_packages";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Remembers a game that is being started.
     */
    public static synchronized void startResident(String pkgName, Context context) {
        if (pkgName == null || context == null) {
            return;
        }
        Set<String> packages = new HashSet<>(prefs(context).getStringSet(KEY_PACKAGES, new HashSet<String>()));
        if (packages.add(pkgName)) {
            prefs(context).edit().putStringSet(KEY_PACKAGES, packages).apply();
        }
    }

    /**
     * Drops the remembered games that are no longer in the app list and stores the device model
     * when the phone has a background management app.
     */
    public static synchronized void checkResident(Context context) {
        if (context == null) {
            return;
        }
        Set<String> packages = new HashSet<>(prefs(context).getStringSet(KEY_PACKAGES, new HashSet<String>()));
        Set<String> kept = new HashSet<>();
        for (String pkg : packages) {
            if (AppRepository.getInstance(context).getAppByPackage(pkg) != null) {
                kept.add(pkg);
            }
        }
        if (kept.size() != packages.size()) {
            prefs(context).edit().putStringSet(KEY_PACKAGES, kept).apply();
        }
        boolean managed = DeviceProfile.isAppInManufacturer(context);
        Log.d(TAG, "checkResident: " + kept + " managed=" + managed);
    }

    public static boolean handleSmsPermission(Context context, boolean isGranted, String pkgName) {
        return SmsPermissionUtil.showPermissionPrompt(context, isGranted, pkgName);
    }
}
