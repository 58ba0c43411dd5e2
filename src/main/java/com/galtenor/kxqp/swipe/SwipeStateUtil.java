package com.galtenor.kxqp.swipe;

import android.content.Context;

/**
 * Switches of the swipe launcher kept in the swipe preferences: the swipe state (0 = off) and the
 * block state (-1 = not blocked). The launcher starts only when it is on and not blocked.
 */
public class SwipeStateUtil {
    public static int getSwipeState(Context context) {
        return context == null ? 0 : SwipeConfig.getPrefs(context).getInt("swipe_state", 0);
    }

    public static int getBlockState(Context context) {
        return context == null ? -1 : SwipeConfig.getPrefs(context).getInt("swipe_block_state", -1);
    }
}
