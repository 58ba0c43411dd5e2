package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Description: status bar helper: transparent (drawn-under) status bar, dark or light status bar
 * icons, and status bar padding. "Dark"/"light mode" styles put dark icons on a light bar; the
 * header, video and colored styles put light icons over a picture or color.
 */
public class StatusBarHelper {

    // ---- core ----

    /** Draws the window under a transparent status bar; dark icons when darkIcons is set. */
    public static void setTransparent(Window window, boolean darkIcons) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(flags);
        setDarkIcons(window, darkIcons);
    }

    /** Dark status bar icons (for light bars) or light icons; from Android M on. */
    public static void setDarkIcons(Window window, boolean dark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static Window windowOf(Context context) {
        Activity activity = ActivityUtils.toActivity(context);
        return activity == null ? null : activity.getWindow();
    }

    private static Window windowOf(Activity activity) {
        return activity == null ? null : activity.getWindow();
    }

    // ---- transparent bar, dark icons (default page style) ----

    public static void apply(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void apply(Window window) {
        setTransparent(window, true);
    }

    public static void applyStatusBar(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void applyStatusBar(Window window) {
        setTransparent(window, true);
    }

    public static void applyStatusBar(Context context) {
        setTransparent(windowOf(context), true);
    }

    /** Colors the status bar and the navigation bar; light icons on a dark or transparent bar. */
    public static void applyStatusBar(Activity activity, int statusBarColor, int navigationBarColor) {
        Window window = windowOf(activity);
        if (window == null) {
            return;
        }
        setTransparent(window, false);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }

    public static void setup(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void setup(Context context) {
        setTransparent(windowOf(context), true);
    }

    public static void setupStatusBar(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void setupStatusBar(Window window) {
        setTransparent(window, true);
    }

    public static void setupWindow(Window window) {
        setTransparent(window, true);
    }

    public static void adjustWindow(Window window) {
        setTransparent(window, true);
    }

    public static void applyToWindow(Window window) {
        setTransparent(window, true);
    }

    public static void setWindowStyle(Window window) {
        setTransparent(window, true);
    }

    public static void setTransparentStatusBar(Window window) {
        setTransparent(window, true);
    }

    public static void applyTransparentStatusBar(Window window) {
        setTransparent(window, true);
    }

    public static void setTransparent(Window window) {
        setTransparent(window, true);
    }

    public static void setTransparent(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void setTransparent(Context context) {
        setTransparent(windowOf(context), true);
    }

    public static void applyTransparent(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void makeTransparent(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void setStatusBarTransparent(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void setTranslucent(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void applyTranslucent(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void applyImmersive(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void applyImmersive(Window window) {
        setTransparent(window, true);
    }

    public static void applyImmersiveStatusBar(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void setImmersive(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void init(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void initStatusBar(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void setStatusBar(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void applyWindowStyle(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void applyStatusBarStyle(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void applyNavigationBar(Activity activity) {
        Window window = windowOf(activity);
        if (window != null) {
            window.setNavigationBarColor(Color.WHITE);
        }
    }

    // ---- dark icons (light bar) ----

    public static void applyDarkFont(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void applyDarkText(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void initStatusBarText(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void applyTextStyle(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void applyLightMode(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void setLightMode(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void setLightStatusBar(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void setStatusBarLightMode(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void setDarkIcons(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void setDarkMode(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void useDarkIcons(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void applyDefaultStyle(Activity activity) {
        setTransparent(windowOf(activity), true);
    }

    public static void applyCollapsedStyle(Activity activity) {
        setDarkIcons(windowOf(activity), true);
    }

    public static void applyDarkStatusBar(Context context) {
        setDarkIcons(windowOf(context), true);
    }

    public static void applyToolbarStyle(Context context) {
        setDarkIcons(windowOf(context), true);
    }

    public static void applyDefault(Context context) {
        setDarkIcons(windowOf(context), true);
    }

    public static void restoreStatusBar(Context context) {
        setDarkIcons(windowOf(context), true);
    }

    public static void update(Context context) {
        setDarkIcons(windowOf(context), true);
    }

    // ---- light icons (over a picture, video or color) ----

    public static void useLightIcons(Activity activity) {
        setDarkIcons(windowOf(activity), false);
    }

    public static void applyVideoStyle(Activity activity) {
        setTransparent(windowOf(activity), false);
    }

    public static void applyExpandedStyle(Activity activity) {
        setDarkIcons(windowOf(activity), false);
    }

    public static void applyLightStatusBar(Context context) {
        setDarkIcons(windowOf(context), false);
    }

    public static void applyHeaderStyle(Context context) {
        setDarkIcons(windowOf(context), false);
    }

    public static void applyColored(Context context) {
        setDarkIcons(windowOf(context), false);
    }

    // ---- layout ----

    /** Pads the content view by the status bar height, so it starts below the transparent bar. */
    public static void setStatusBarPadding(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content == null ? null : content.getChildAt(0);
        if (root != null) {
            root.setPadding(root.getPaddingLeft(), getStatusBarHeight(activity),
                    root.getPaddingRight(), root.getPaddingBottom());
        }
    }

    public static void setLayoutBelowStatusBar(Activity activity) {
        setStatusBarPadding(activity);
    }
}
