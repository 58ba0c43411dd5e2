package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.ui.EncourageActivity;

/**
 * Asks the user to rate the app: opens the rating screen (EncourageActivity, the list of app
 * markets). A prompt the app makes on its own comes at most once per visit and not at all after
 * the user turned it off; a request from the user always opens the screen.
 */
public class AppRater {
    private static boolean prompted;

    /** A new visit begins: the app may prompt again. */
    public static void refresh() {
        prompted = false;
    }

    public static void setEnabled(Context context, boolean enabled) {
        SwipeConfig.getPrefs(context).edit().putBoolean("rate_enabled", enabled).apply();
    }

    /** auto: the app prompts on its own rather than on the user's request. */
    public static void showRateDialog(Context context, boolean auto) {
        if (auto) {
            if (prompted || !SwipeConfig.getPrefs(context).getBoolean("rate_enabled", true)) {
                return;
            }
            prompted = true;
        }
        Intent intent = new Intent(context, EncourageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
