package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.gs.helper.VivoChannelHelper;

/**
 * Channel and clock checks before a link opens: the vivo store channel skips the clock check,
 * every other channel runs it against the server time.
 */
public class ChannelUtil {

    public static boolean isSpecialChannel(Context context) {
        return VivoChannelHelper.isVivoChannel();
    }

    public static boolean isGpChannel(Context context) {
        return isSpecialChannel(context);
    }

    public static boolean isChinaChannel(Context context) {
        return isSpecialChannel(context);
    }

    public static boolean isExcluded(Context context) {
        return isSpecialChannel(context);
    }

    public static long getServiceTime(Context context) {
        return TimeUtil.getServerTime(context);
    }

    public static boolean isTimeCorrect(Context context) {
        return TimeUtil.isTimeCorrect(context);
    }

    public static boolean isTimeValid(Context context) {
        return TimeUtil.isTimeCorrect(context);
    }
}
