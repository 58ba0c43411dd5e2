package com.galtenor.kxqp.gs.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the apps installed on the device itself (outside the virtual space), for the plug-in
 * side's request for the app list (OuterDateProvider "readAppList").
 */
public class InstalledAppLoader {
    private static volatile InstalledAppLoader instance;

    private InstalledAppLoader() {
    }

    public static InstalledAppLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (InstalledAppLoader.class) {
                if (instance == null) {
                    instance = new InstalledAppLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The installed apps; with userAppsOnly, the system's own apps are left out.
     */
    public List<ApplicationInfo> loadApplications(Context context, boolean userAppsOnly) {
        ArrayList<ApplicationInfo> result = new ArrayList<>();
        List<ApplicationInfo> installed;
        try {
            installed = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        if (installed == null) {
            return result;
        }
        for (ApplicationInfo info : installed) {
            if (userAppsOnly && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            result.add(info);
        }
        return result;
    }
}
