/*
 * Runs four independent checks on the running app and its process, looking for marker strings or a
 * replaced component factory, and isPatched combines them. Three checks read from the Context: the
 * class loader chain, the package info and the application meta-data. The fourth scans the process
 * memory map file. None of them shares state, and each returns false instead of throwing when its
 * lookup fails.
 */
package com.galtenor.kxqp.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class DetectUtils {
    private static final String TAG = DetectUtils.class.getSimpleName();

    public static boolean isPatched(Context context) {
        // Short-circuit OR: it returns at the first check that matches, so the file scan in
        // hasInjectedLibraryInMaps runs only when all three Context checks return false.
        return hasLspatchClassLoader(context) || hasCustomComponentFactory(context) || hasLspatchMetaData(context) || hasInjectedLibraryInMaps();
    }

    public static boolean hasLspatchClassLoader(Context context) {
        try {
            ClassLoader loader = context.getClassLoader();
            // Walks from the context's loader up through getParent until the root's null parent,
            // matching the case-sensitive text "lspatch" in each loader's toString.
            while (loader != null) {
                if (loader.toString().contains("lspatch")) {
                    return true;
                }
                loader = loader.getParent();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean hasCustomComponentFactory(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appComponentFactory = null;
            // appComponentFactory exists only from API 28, so on older devices the value stays
            // null and the result is false.
            if (Build.VERSION.SDK_INT >= 28) {
                appComponentFactory = packageInfo.applicationInfo.appComponentFactory;
            }
            // Any declared factory other than the AndroidX default counts, so a factory named
            // com.example.Factory yields true, while no declared factory gives null and therefore
            // false.
            return appComponentFactory != null && !TextUtils.equals(appComponentFactory, "androidx.core.app.CoreComponentFactory");
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean hasLspatchMetaData(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, which throws here and is caught as
            // false; a missing or non-string "lspatch" value also gives false.
            return !TextUtils.isEmpty(packageInfo.applicationInfo.metaData.getString("lspatch"));
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean hasInjectedLibraryInMaps() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/maps"));
            String line;
            // Each line of the maps file is matched case-sensitively; the return inside the try
            // still passes through finally, so the reader is closed on a match too.
            while ((line = reader.readLine()) != null) {
                if (line.contains("lspatch")
                        || line.contains("libSignatureKiller.so")
                        || line.contains("libArmEpic.so")
                        || line.contains("libEpic.so")
                        || line.contains("Arm_Epic")
                )
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

}
