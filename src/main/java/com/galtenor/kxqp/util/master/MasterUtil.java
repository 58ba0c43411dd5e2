package com.galtenor.kxqp.util.master;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The main (master) app's package: an assistant build names it in its "assistant.masterpkg"
 * meta-data (as AssistantAppManager reads it); the main app is its own master.
 */
public class MasterUtil {

    public static String getMainPackage(Context context) {
        String own = context.getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(own, PackageManager.GET_META_DATA);
            String master = info.metaData == null ? null : info.metaData.getString("assistant.masterpkg");
            if (!TextUtils.isEmpty(master)) {
                return master;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return own;
    }
}
