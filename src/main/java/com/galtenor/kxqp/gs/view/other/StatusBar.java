/*
 * A view whose height is forced to the system status bar height, read from the platform
 * "status_bar_height" dimension. The height is read only on KitKat and later; otherwise the view
 * measures normally. Static helpers expose the same lookup, one of them caching the result for the
 * process.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.galtenor.kxqp.gs.util.LogUtil2;

// Takes the height of the system status bar (KitKat and later)
public class StatusBar extends View {
    /**
     * -1 means not looked up. A lookup that finds no resource stores 0. Both values leave the
     * height spec unchanged in onMeasure.
     */
    private int statusBarHeight = -1;

    public StatusBar(Context context) {
        super(context);
        initStatusBarHeight(context);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStatusBarHeight(context);
    }

    public StatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStatusBarHeight(context);
    }

    private void initStatusBarHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = getStatusBarHeight(context);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a positive height is forced as an EXACTLY spec; the width spec passes through
        // untouched.
        heightMeasureSpec = statusBarHeight > 0 ? MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The platform resource id is 0 when the dimension does not exist, and then the result
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shared across all callers. Once set, even to 0, it is never looked up again, because only -1
     * triggers a lookup.
     */
    public static int cachedStatusBarHeight = -1;
    public static int getStatusBarHeightCache(Context context) {
        if (cachedStatusBarHeight == -1) {
            int result = 0;
            int resourceId = context.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
            cachedStatusBarHeight = result;
        }
        // Logs on every call, cached or not.
        LogUtil2.d("StatusBar" , " getStatusBarHeightCache status_bar_height:" + cachedStatusBarHeight);
        return cachedStatusBarHeight;
    }
}
