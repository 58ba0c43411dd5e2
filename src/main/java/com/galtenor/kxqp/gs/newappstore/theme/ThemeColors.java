package com.galtenor.kxqp.gs.newappstore.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 新商店主题色：主题开启时界面用主题色和 *_new_store 资源，关闭时用默认的绿色
 */
public class ThemeColors {
    private static final int GREEN = Color.parseColor("#0F9D58");
    private static final int NIGHT_TEXT = Color.parseColor("#E6FFFFFF");

    /** 新商店主题是否开启；当前版本未开启 */
    private static boolean newStoreTheme = false;

    public static int themeColor = GREEN;
    public static int mainColor = GREEN;
    public static int primaryColor = GREEN;
    public static int primary = GREEN;
    public static int accentColor = GREEN;
    public static int textColor = GREEN;
    public static int newStoreTextColor = GREEN;
    public static int customTextColor = GREEN;
    public static int commitTextColor = GREEN;
    public static int statusBarColor = GREEN;
    public static int topBarColor = GREEN;
    public static int defaultTint = GREEN;
    public static int nightColor = NIGHT_TEXT;
    public static final int NIGHT = NIGHT_TEXT;
    public static final int TEXT_COLOR = NIGHT_TEXT;
    public static int[] colors = {GREEN};
    public static int[] schemeColors = colors;
    public static final int THEME_COLOR = GREEN;
    public static int backgroundColor = GREEN;
    public static int domesticAndOverseaTheme = GREEN;
    /** 对话框按钮用的主题色 */
    public static int dialogStyle = GREEN;
    public static final int SCHEME = GREEN;
    public static String message = "";
    public static String highlight = "";
    public static String themeMessage = "";

    public static boolean isNewStoreTheme(Context context) {
        return newStoreTheme;
    }

    public static boolean isNewTheme(Context context) { return isNewStoreTheme(context); }
    public static boolean isNewThemeEnabled(Context context) { return isNewStoreTheme(context); }
    public static boolean isNewStore(Context context) { return isNewStoreTheme(context); }
    public static boolean isNewStoreEnabled(Context context) { return isNewStoreTheme(context); }
    public static boolean isNewStoreStyle(Context context) { return isNewStoreTheme(context); }
    public static boolean isNewStyle(Context context) { return isNewStoreTheme(context); }
    public static boolean isThemeEnabled(Context context) { return isNewStoreTheme(context); }
    public static boolean isThemeColorEnabled(Context context) { return isNewStoreTheme(context); }
    public static boolean isThemeApplied(Context context) { return isNewStoreTheme(context); }
    public static boolean isThemed(Context context) { return isNewStoreTheme(context); }
    public static boolean isEnabled(Context context) { return isNewStoreTheme(context); }
    public static boolean isCustomTheme(Context context) { return isNewStoreTheme(context); }
    public static boolean hasCustomTheme(Context context) { return isNewStoreTheme(context); }
    public static boolean hasThemeColor(Context context) { return isNewStoreTheme(context); }
    public static boolean hasPrimaryColor(Context context) { return isNewStoreTheme(context); }
    public static boolean isGreenTheme(Context context) { return isNewStoreTheme(context); }
    public static boolean needReplaceColor(Context context) { return isNewStoreTheme(context); }
    public static boolean isStyleEnabled(Context context) { return isNewStoreTheme(context); }
    public static boolean isNewStoreSkin(Context context) { return isNewStoreTheme(context); }
    public static boolean useThemeColor(Context context) { return isNewStoreTheme(context); }
    public static boolean isSchemeEnabled(Context context) { return isNewStoreTheme(context); }
    public static boolean shouldApplyThemeColor(Context context) { return isNewStoreTheme(context); }
    public static boolean isNewSetColor(Context context) { return isNewStoreTheme(context); }

    public static boolean hasMessage(Context context) {
        return isNewStoreTheme(context) && message != null && !message.isEmpty();
    }

    /** 系统是否处于夜间模式 */
    public static boolean isNightMode(Context context) {
        if (context == null) {
            return false;
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDarkMode(Context context) { return isNightMode(context); }
    public static boolean isDarkTheme(Context context) { return isNightMode(context); }
    public static boolean isNightTheme(Context context) { return isNightMode(context); }

    public static int getThemeColor() { return themeColor; }
    public static int getPrimaryColor() { return primaryColor; }
    public static int[] getColors() { return colors; }
    public static int[] getSchemeColors() { return colors; }
    public static int[] getThemeColors() { return colors; }
    public static int[] refreshColors() { return colors; }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null && drawable != null) {
            view.setBackground(drawable);
        }
    }

    public static void applyBackground(View view, Drawable drawable) { setBackground(view, drawable); }
    public static void applyButtonBackground(View view, Drawable drawable) { setBackground(view, drawable); }
    public static void applyNewStoreBackground(View view, Drawable drawable) { setBackground(view, drawable); }
    public static void setButtonBackground(View view, Drawable drawable) { setBackground(view, drawable); }
    public static void setThemeBackground(View view, Drawable drawable) { setBackground(view, drawable); }
    public static void applyButtonStyle(View view, Drawable drawable) { setBackground(view, drawable); }

    /** 图片换成主题色着色的 drawable */
    public static void applyImage(ImageView imageView, Drawable drawable) {
        if (imageView != null && drawable != null) {
            imageView.setImageDrawable(drawable);
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void applyBackground(View view, int drawableId) {
        if (view != null && drawableId != 0) {
            view.setBackgroundResource(drawableId);
        }
    }

    public static void applyStyle(View view, int drawableId) { applyBackground(view, drawableId); }

    /** 按钮左侧图标 */
    public static void applyDrawable(TextView button, Drawable icon) {
        if (button != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    /** 图片着主题色 */
    public static void setTint(ImageView imageView, int drawableId) {
        if (imageView != null && drawableId != 0) {
            imageView.setImageResource(drawableId);
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
