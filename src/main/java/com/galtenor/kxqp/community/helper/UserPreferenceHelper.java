/*
 * Static helpers for the current user's login check, user id and SharedPreferences files.
 * isLoggedIn and ensureLoggedIn both rely on UserInfoHelper's real-name check. getUserId reads a
 * decrypted int from the "USERINFO" file. getUserPreferences opens a per-user file when the user
 * is logged in with a positive id, and a shared file otherwise.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.zero.support.core.AppContext;

public class UserPreferenceHelper {

    public static boolean isLoggedIn(){
        Application application = AppContext.getApplication();
        if (application != null) {
            return UserInfoHelper.getInstance().isRealNameVerified(application);
        }
        return false;
    }

    /**
     * Returns true only when the user is already verified. Otherwise it starts login through the
     * account router and returns false, so callers should stop here.
     */
    public static boolean ensureLoggedIn(Context context) {
        if (context == null) {
            return false;
        }
        if (UserInfoHelper.getInstance().isRealNameVerified(context)){
            return true;
        }
        RouterServices.accountRouter.invokeLogin(ActivityUtils.toActivityOrContext(context));
        return false;
    }

    /**
     * 当前登录用户是否不同
     */
    public static boolean isDifferentUser(Context context, int userId) {
        // A null context counts as a different user.
        if (context == null) {
            return true;
        }
        int currentUserId = getUserId(context);
        return userId != currentUserId;
    }

    public static int getUserId(Context context){
        SharedPreferences sharedPreferences = getPreferences(context, "USERINFO");
        return UserInfoHelper.getInstance().getDecryptedInt(sharedPreferences, "USER_ID");
    }


    public static SharedPreferences getPreferences(Context context, String name) {
        return getPreferences(context, name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context, String name, int mode) {
        // The application context is used, so the preferences returned are not tied to an
        // activity.
        Context applicationContext = ActivityUtils.getAppContext(context);
        return applicationContext.getSharedPreferences(name, mode);
    }

    public static SharedPreferences getUserPreferences(Context context, String name) {
        return getUserPreferences(context, name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPreferences(Context context, String name, int mode) {
        // With name "draft" and user 42, the file is "draft_42". When not logged in, or when the
        // id is 0 or less, the unsuffixed "draft" file is used.
        if (isLoggedIn()) {
            int userId = getUserId(context);
            if (userId > 0) {
                return ActivityUtils.getAppContext(context).getSharedPreferences(name + "_" + userId, mode);
            }
        }
        return ActivityUtils.getAppContext(context).getSharedPreferences(name, mode);
    }
}
