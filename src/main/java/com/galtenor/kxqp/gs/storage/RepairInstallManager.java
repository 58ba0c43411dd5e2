/*
 * Keeps pending repair-install entries in the private preferences file "repairinstall", under a
 * key of the same name, as one comma-joined string with a leading comma. Each entry is a record
 * whose fields are separated by &, and an entry matches a package when any of its fields equals
 * the package name. addForInstall adds an entry. delForInstall removes the matching entries and
 * returns the fourth field of the last match read as a boolean. isRepairInstalled looks for a
 * match without changing anything.
 */
package com.galtenor.kxqp.gs.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.HashSet;

public class RepairInstallManager {

    public static boolean addForInstall(Context mContext, String apkInfo) {
        LogUtil2.i("GSInstallManager", "addForInstall: ---------------------apkInfo: " + apkInfo);
        SharedPreferences preferences = mContext.getSharedPreferences("repairinstall", Context.MODE_PRIVATE);
        String string = preferences.getString("repairinstall", "");
        LogUtil2.i("GSInstallManager", "addForInstall: ----------------string： " + string);
        // The empty segment produced by the leading comma is dropped. The HashSet removes
        // duplicate entries but does not keep their order, so the list is written back in hash
        // order.
        String[] split = string.split(",");
        HashSet<String> hashSet = new HashSet<>();
        for (String s : split) {
            if (!TextUtils.isEmpty(s)) {
                hashSet.add(s);
            }
        }
        hashSet.add(apkInfo);
        StringBuilder stringBuilder = new StringBuilder("");
        for (String sa : hashSet) {
            stringBuilder.append(",");
            stringBuilder.append(sa);
        }
        // commit writes synchronously and returns whether the write succeeded, which becomes this
        // method's result.
        return preferences.edit().putString("repairinstall", stringBuilder.toString()).commit();
    }

    public static boolean delForInstall(Context mContext, String packageName) {
        LogUtil2.i("GSInstallManager", "delForInstall: -----------------packageName: " + packageName);
        SharedPreferences preferences = mContext.getSharedPreferences("repairinstall", Context.MODE_PRIVATE);
        String string = preferences.getString("repairinstall", "");
        String[] split = string.split(",");
        StringBuilder stringBuilder = new StringBuilder("");
        String item = null;
        boolean saveInGameSpace = false;
        for (String info : split) {
            LogUtil2.i("GSInstallManager", "delForInstall: -----------info: " + info);
            // Keeps every non-empty entry with no &-separated field equal to packageName. The rest
            // are dropped on save.
            if (!TextUtils.isEmpty(info) && !hasPackageField(info, packageName)) {
                stringBuilder.append(",");
                stringBuilder.append(info);
            }
            if (hasPackageField(info, packageName)) {
                item = info;
            }
        }
        // The remaining entries are saved before the flag is parsed; when nothing matches, the
        // list is written back unchanged apart from dropped empty segments.
        preferences.edit().putString("repairinstall", stringBuilder.toString()).commit();
        if (!TextUtils.isEmpty(item)) {
            // 条目各段以&分隔，第4段为布尔标志
            saveInGameSpace = Boolean.valueOf(item.split("&")[3]);
        }
        return saveInGameSpace;
    }

    /**
     * Exact, case-sensitive match against any field of the entry, not only the field where the
     * package name sits.
     */
    private static boolean hasPackageField(String info, String packageName) {
        for (String part : info.split("&")) {
            if (part.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Whether an entry for the package waits in the repair-install list (addForInstall). */
    public static boolean isRepairInstalled(Context mContext, String packageName) {
        SharedPreferences preferences = mContext.getSharedPreferences("repairinstall", Context.MODE_PRIVATE);
        for (String info : preferences.getString("repairinstall", "").split(",")) {
            if (!TextUtils.isEmpty(info) && hasPackageField(info, packageName)) {
                return true;
            }
        }
        return false;
    }
}
