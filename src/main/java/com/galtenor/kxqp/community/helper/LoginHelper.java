package com.galtenor.kxqp.community.helper;

import android.content.Context;

import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.zero.support.core.AppContext;

/**
 * Login checks for community actions: whether a user is signed in, and starting the login screen.
 */
public class LoginHelper {

    public static boolean isLogin() {
        return UserInfoHelper.getInstance().isLogin(AppContext.getApplication());
    }

    public static void login(Context context) {
        RouterServices.accountRouter.invokeLogin(context);
    }

    /** Returns true when signed in; otherwise opens the login screen and returns false. */
    public static boolean ensureLoggedIn(Context context) {
        if (UserInfoHelper.getInstance().isLogin(context)) {
            return true;
        }
        login(context);
        return false;
    }
}
