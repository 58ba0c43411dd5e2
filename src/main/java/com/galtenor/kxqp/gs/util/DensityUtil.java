package com.galtenor.kxqp.gs.util;

import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Converts between dp, sp and px with a context's display metrics, and reads screen sizes.
 */
public class DensityUtil {

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * metrics(context).density + 0.5f);
    }

    public static int dip2px(float dpValue) {
        return dip2px(null, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dp2px(float dpValue) {
        return dip2px(null, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dp(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int toPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / metrics(context).density + 0.5f);
    }

    public static int pxToDp(Context context, float pxValue) {
        return px2dip(context, pxValue);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * metrics(context).scaledDensity + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        return sp2px(context, spValue);
    }

    /**
     * The display's size in pixels, without system decorations.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getSize(point);
        } else {
            DisplayMetrics dm = metrics(context);
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Android 8.0 throws "Only fullscreen opaque activities can request orientation" for a
     * translucent activity with a fixed orientation; callers run this before super.onCreate on
     * API 26 to clear the requested orientation.
     */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean adapt(Activity activity) {
        return fixOrientation(activity);
    }

    public static boolean adaptDensity(Activity activity) {
        return fixOrientation(activity);
    }

    public static boolean adjustForOreo(Activity activity) {
        return fixOrientation(activity);
    }

    public static boolean applyApi26Workaround(Activity activity) {
        return fixOrientation(activity);
    }

    public static boolean applyOreoFix(Activity activity) {
        return fixOrientation(activity);
    }

    public static boolean applyOreoWorkaround(Activity activity) {
        return fixOrientation(activity);
    }

    public static boolean fixForOreo(Activity activity) {
        return fixOrientation(activity);
    }

    /**
     * A dp length in pixels, kept as a float.
     */
    public static float scale(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The drawable resource with the text drawn centred on it in white.
     */
    public static Bitmap createTextBitmap(Context context, int drawableRes, String text) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        if (source == null) {
            return null;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bitmap.getHeight() / 2f);
        float y = bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text == null ? "" : text, bitmap.getWidth() / 2f, y, paint);
        return bitmap;
    }
}
