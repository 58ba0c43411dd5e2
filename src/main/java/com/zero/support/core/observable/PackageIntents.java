package com.zero.support.core.observable;

import android.content.Intent;

/**
 * Reads the system's package broadcasts: a first install or an update of a package.
 */
public class PackageIntents {

    /** A package installed for the first time (an update's ADDED carries EXTRA_REPLACING). */
    public static boolean isPackageAdded(Intent intent) {
        return intent != null && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
    }

    public static boolean isPackageReplaced(Intent intent) {
        return intent != null && Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction());
    }
}
