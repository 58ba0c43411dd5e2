package com.galtenor.kxqp.swipe.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

/**
 * Looks up the swipe launcher's resources by name and prepares its icons.
 */
public class ResourceHelper {

    public static String getString(Context context, String name) {
        return ResourceUtil2.getString(context, name);
    }

    public static int getId(Context context, String name) {
        return ResourceUtil2.getId(context, name);
    }

    public static int getIdOfDrawable(Context context, String name) {
        return ResourceUtil2.getIdOfDrawable(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return ResourceUtil2.getDrawableId(context, name);
    }

    public static Drawable getDrawable(Context context, String name) {
        return ResourceUtil2.getDrawable(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return ResourceUtil2.getLayoutId(context, name);
    }

    /** The named layout, inflated. */
    public static View getLayout(Context context, String name) {
        return ResourceUtil2.getLayout(context, name);
    }

    public static int getIdOfStyle(Context context, String name) {
        return ResourceUtil2.getIdOfStyle(context, name);
    }

    public static int getStatusBarHeight(Context context) {
        return ResourceUtil2.getStatusBarHeight(context);
    }

    public static Typeface getTypeface(Context context) {
        return SwipeResourceUtil.getTypeface(context);
    }

    /** The named animation, loaded; null when it is not defined. */
    public static Animation getAnim(Context context, String name) {
        int id = ResourceUtil2.getAnimId(context, name);
        return id == 0 ? null : AnimationUtils.loadAnimation(context, id);
    }

    /** The named dimension in pixels, 0 when it is not defined. */
    public static int dimToPx(Context context, String name) {
        return ResourceUtil2.getDimen(context, name);
    }

    public static int getcolor(Context context, String name) {
        return ResourceUtil2.getColor(context, name);
    }

    public static int getIdOfLayout(Context context, String name) {
        return ResourceUtil2.getLayoutId(context, name);
    }

    public static Typeface getTitleTypeface(Context context) {
        return getTypeface(context);
    }

    /** The status bar covers a display cutout, so its height is the notch height. */
    public static int getNotchStatusHeight(Context context) {
        return getStatusBarHeight(context);
    }

    public static Bitmap getBitmap(Context context, String name) {
        return getBitmap(context, getDrawableId(context, name));
    }

    public static Bitmap getBitmap(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = context.getResources().getDrawable(resId);
        return drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /** The launcher icon of an installed package, or null when it is not installed. */
    public static Drawable getDrawableByPkg(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bitmap scalBitmap(Context context, Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scalBitmap(Context context, Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return scalBitmap(context, ((BitmapDrawable) drawable).getBitmap(), width, height);
        }
        return drawableToBitmap(drawable, width, height);
    }

    public static Bitmap rotateBitmap(Context context, Bitmap bitmap, float degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A copy of the bitmap with its corners rounded by the given radii. */
    public static Bitmap drawableToRoundBitmap(Bitmap bitmap, float radiusX, float radiusY) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radiusX, radiusY, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** Angle in degrees of the point seen from the origin, counter-clockwise from the x axis. */
    public static float getAngleByPoint(Point point) {
        return (float) Math.toDegrees(Math.atan2(point.y, point.x));
    }

    /** Angle in degrees of the point seen from center. */
    public static float getAngleByPoint(Point point, Point center) {
        return (float) Math.toDegrees(Math.atan2(point.y - center.y, point.x - center.x));
    }

    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        int w = width > 0 ? width : 1;
        int h = height > 0 ? height : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
