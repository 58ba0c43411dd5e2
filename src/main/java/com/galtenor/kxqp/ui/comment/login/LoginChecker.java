package com.galtenor.kxqp.ui.comment.login;

import android.content.Context;

import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * Runs a comment action only for a signed-in user; otherwise opens the sign-in screen and drops
 * the action (the user repeats it after signing in).
 */
public class LoginChecker {

    public static boolean runAfterLogin(Context context, Runnable action) {
        if (UserInfoHelper.getInstance().isLogin(context)) {
            if (action != null) {
                action.run();
            }
            return true;
        }
        if (RouterServices.accountRouter != null) {
            RouterServices.accountRouter.invokeLogin(context);
        }
        return false;
    }
}
