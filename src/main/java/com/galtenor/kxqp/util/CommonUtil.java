/*
 * Small view helpers: dp-to-pixel conversion, TypedArray attribute reads that fall back to a
 * default when no array was obtained, and a relative timestamp formatter.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    public static  int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    public static int getIntAttr(TypedArray typedArray, int id, int defaultValue) {
        // A null array, when no attributes were supplied, yields the caller's default instead of
        // throwing.
        if (typedArray == null) {
            return defaultValue;
        }

        return typedArray.getInt(id, defaultValue);
    }

    public static int getColorAttr(TypedArray typedArray, int id, int defaultValue) {
        if (typedArray == null) {
            return defaultValue;
        }

        return typedArray.getColor(id, defaultValue);
    }

    public static float getDimensionAttr(TypedArray typedArray, int id, float defaultValue) {
        if (typedArray == null) {
            return defaultValue;
        }

        return typedArray.getDimension(id, defaultValue);
    }

    public static Drawable getDrawableAttr(TypedArray typedArray, int id) {
        if (typedArray == null) {
            return null;
        }

        return typedArray.getDrawable(id);
    }

    /**
     * 格式化时间
     *
     * <1天 显示HH:mm
     * <=7天 显示1天前，2天前，3天前
     * >7天 显示yyyy-MM-dd
     * */
    public static String formatTime(long time) {
        Calendar cc = Calendar.getInstance();
        cc.setTimeInMillis(time);
        // Moves the calendar back to midnight of the day of time, so days are counted by calendar
        // day rather than by 24-hour spans.
        cc.set(Calendar.HOUR_OF_DAY, 0);
        cc.set(Calendar.MINUTE, 0);
        cc.set(Calendar.SECOND, 0);
        long startTime = cc.getTimeInMillis();

        long offTime = Calendar.getInstance().getTimeInMillis() - startTime;
        //天数
        int offDay = (int)(offTime / (24 * 60 * 60 * 1000));

        // For example, a time of yesterday 23:00 read at 10:00 today is 34 hours after yesterday's
        // midnight, so offDay is 1 and the result is "1天前". A time earlier today, or in the
        // future, gives 0 or less and shows HH:mm.
        if (offDay <= 0) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        } else if (offDay <= 7) {
            return String.format("%s天前", offDay);
        } else {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
        }
    }
}
