/*
 * Carries one app entry that a DeviceProfile returns for a type id: package and activity names,
 * which DeviceProfile.isActivityExists resolves through the PackageManager, plus a hint resource
 * name, a default hint and an optional key.
 */
package com.galtenor.kxqp.background_resident.phone;

import android.content.Context;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public class AppInfo2 {
    String packageName;
    String activityName;
    String hint;
    String defaultHint;
    String keyOfNoProp;
    public AppInfo2(String packageName, String activityName, String hint, String defaultHint) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.hint = hint;
        this.defaultHint = defaultHint;
    }

    public AppInfo2(String packageName, String activityName, String hint,
                    String defaultHint, String keyOfNoProp) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.hint = hint;
        this.defaultHint = defaultHint;
        this.keyOfNoProp = keyOfNoProp;
    }


    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    /**
     * Resolves the stored hint as a string resource name through SwipeResourceUtil on every call,
     * using the given context.
     */
    public String getHint(Context context) {
        return SwipeResourceUtil.getString(context, hint);
    }

    /**
     * Includes defaultHint, which has no getter of its own.
     */
    @Override
    public String toString() {
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", activityName='" + activityName + '\'' +
                ", hint='" + hint + '\'' +
                ", defaultHint='" + defaultHint + '\'' +
                ", keyOfNoProp='" + keyOfNoProp + '\'' +
                '}';
    }

    /**
     * Stays null when the four-argument constructor built the object.
     */
    public String getKeyOfNoProp() {
        return keyOfNoProp;
    }
}
