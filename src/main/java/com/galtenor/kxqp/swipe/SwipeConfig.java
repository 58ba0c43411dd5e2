package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.SparseArray;

/**
 * Shared state of the swipe launcher: the page shown, the swipe side and coverage read from the
 * settings file that SwipeServicer reads too ("extractInfo"), and the delete mode that the ACTION_SHOW / ACTION_CLOSE broadcasts
 * switch on and off.
 */
public class SwipeConfig {
    /** Broadcast that puts the icons into delete mode. */
    public static final String ACTION_SHOW = "com.galtenor.kxqp.swipe.action.SHOW_DELETE";
    /** Broadcast that leaves delete mode. */
    public static final String ACTION_CLOSE = "com.galtenor.kxqp.swipe.action.CLOSE_DELETE";

    /** 0 shows the games page, 1 the apps page. */
    public static int page;
    /** Side the panel opens from, stored as "swipe_direction". */
    public static int swipeDirection;
    /** Screen area that starts a swipe, stored as "Coverage". */
    public static int coverage;
    /** True while the icons are in delete mode. */
    public static boolean shown;
    /** The last delete-mode broadcast received, ACTION_SHOW or ACTION_CLOSE. */
    public static String state = ACTION_CLOSE;
    /** The close button draws an add icon instead of the close icon. */
    public static boolean showAddIcon;
    /** True while the panel animation runs. */
    public static boolean animating;
    /** Rotation mode of the function ring; 1 keeps the second side. */
    public static int mode;
    /** Start points of the recent-app icons by position, for the open animation; null when none. */
    public static SparseArray<Point> animCache;

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("extractInfo",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }

    /**
     * Leaves delete mode when it is on. Returns true when it was on, so a tap that only ended
     * delete mode does nothing else.
     */
    public static boolean checkState(Context context) {
        if (!shown) {
            return false;
        }
        Intent close = new Intent(ACTION_CLOSE);
        close.setPackage(context.getPackageName());
        context.sendBroadcast(close);
        return true;
    }

    /** A tap on the close button first ends delete mode; true when that is all it did. */
    public static boolean handleCloseTap(Context context) {
        return checkState(context);
    }

    /** Swiping the rings is off while in delete mode or while the panel animates. */
    public static boolean isSwipeDisabled(Context context) {
        return shown || animating;
    }

    /** The function ring reacts to taps when not in delete mode. */
    public static boolean isFeatureEnabled(Context context) {
        return !shown;
    }

    /** Opens this app's main screen from the panel. */
    public static void launchMain(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
