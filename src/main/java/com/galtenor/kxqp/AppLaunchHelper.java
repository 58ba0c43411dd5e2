package com.galtenor.kxqp;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.swipe.SwipeView;

/**
 * The swipe launcher's launch state: whether its loading screen (swipe/LoadActivity) skips the
 * install step and starts the app at once.
 */
public class AppLaunchHelper {
    /** Set while an app is started without installing it first; LoadActivity then only starts it. */
    public static boolean skipInstall;

    /**
     * The folder screen (swipe/FoldActivity) that pkg's launch opened (extra from=1) is closing.
     * When nothing was started from it the swipe view comes back, as after any other folder close;
     * when an app was started the swipe view is hidden, as the swipe panel does after a start.
     */
    public static void onFolderClosed(Context context, String pkg, boolean started) {
        Log.d("AppLaunchHelper", "folder closed for " + pkg + ", started " + started);
        if (started) {
            SwipeView.hideSwipe(false);
        } else {
            SwipeView.setSwipeView(true);
        }
    }
}
