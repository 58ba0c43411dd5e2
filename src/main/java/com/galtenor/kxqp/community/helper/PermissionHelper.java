package com.galtenor.kxqp.community.helper;

import android.content.Context;

/**
 * The login gate of user actions: an action goes on only for a logged-in (real-name verified)
 * user, see UserPreferenceHelper.
 */
public class PermissionHelper {

    public static boolean isLoggedIn() {
        return UserPreferenceHelper.isLoggedIn();
    }

    /** Whether the login that a waiting action asked for has been given. */
    public static boolean isGranted() {
        return isLoggedIn();
    }

    /** True when logged in; otherwise the login page opens and false comes back. */
    public static boolean check(Context context) {
        return UserPreferenceHelper.ensureLoggedIn(context);
    }
}
