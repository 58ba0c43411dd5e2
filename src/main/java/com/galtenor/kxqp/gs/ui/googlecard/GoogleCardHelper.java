package com.galtenor.kxqp.gs.ui.googlecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.user.account.ActivityLogin;

/**
 * Entry into the Google account pages: they need a signed-in user, and the "src" extra tells the
 * page where to start (102 purchase, 101 account list).
 */
public class GoogleCardHelper {

    /**
     * True when the user is signed in; otherwise opens the sign-in page and gives false.
     */
    public static boolean checkGoogleCard(Context context) {
        if (UserPreferenceHelper.isLoggedIn()) {
            return true;
        }
        ActivityLogin.startLogin(context);
        return false;
    }

    public static void startActivity(Context context, Class<?> page, int src) {
        if (!checkGoogleCard(context)) {
            return;
        }
        Intent intent = new Intent(context, page);
        intent.putExtra("src", src);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, Class<?> page, int src) {
        startActivity(context, page, src);
    }

    /**
     * Opens the page for a result when started from an activity; the request code is src.
     */
    public static void startForResult(Context context, Class<?> page, int src) {
        if (!(context instanceof Activity)) {
            startActivity(context, page, src);
            return;
        }
        if (!checkGoogleCard(context)) {
            return;
        }
        Intent intent = new Intent(context, page);
        intent.putExtra("src", src);
        ((Activity) context).startActivityForResult(intent, src);
    }
}
