/*
 * Looks up this app's resources by name rather than by generated constants, through
 * Resources.getIdentifier with the context's package name, and logs each name it cannot find.
 * Layout, view-id and drawable ids are memoized in three concurrent maps keyed by the context's
 * toString plus the name, so each Context instance keeps its own entries. A second part sets a
 * Resources object's font scale and, above API 23, may lower its density to the default display's
 * initial density, which is read by reflection and cached. Most remaining public methods are
 * alternate names that forward to these lookups.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceUtil2 {

    /**
     * Misses are stored too, as 0, in this map and idCache, so a missing layout or view id is not
     * searched again for that context.
     */
    private static Map<String,Integer> layoutCache = new ConcurrentHashMap<>();
    /**
     * Unlike the other two maps, only found ids are stored here, so a missing drawable is looked
     * up, and logged, on every call.
     */
    private static Map<String,Integer> drawableCache = new ConcurrentHashMap<>();
    private static Map<String,Integer> idCache = new ConcurrentHashMap<>();

    public static int getColorValue(Context context, String name) {
        return getColor(context, name);
    }

    public static View inflateLayout(Context context, String name) {
        int resId = getLayoutId(context, name);
        if (resId == 0) {
            return null;
        }
        // Inflating with a null parent means layout params on the layout's root are not applied.
        return LayoutInflater.from(context).inflate(resId, null);
    }

    public static int getLayoutId(Context context, String name) {
        // The key joins Context.toString and the name with no separator, so another Context
        // instance gets a separate entry.
        String key = context.toString() + name;
        Integer ret = layoutCache.get(key);
        if(ret == null){
            ret = getIdentifier(context, "layout", name);
            layoutCache.put(key,ret);
        }
        return ret;
    }

    public static int getViewId(Context context, String name) {
        String key = context.toString() + name;
        Integer ret = idCache.get(key);
        if(ret == null){
            ret = getIdentifier(context, "id", name);
            idCache.put(key,ret);
        }
        return ret;
    }

    /**
     * Uncached: each call resolves the name again, and null means no string of that name.
     */
    public static String getString(Context context, String name) {
        int resId = getIdentifier(context, "string", name);
        if (resId == 0) {
            return null;
        }
        return context.getResources().getString(resId);
    }

    public static String[] getStringArray(Context context, String name) {
        int resId = getIdentifier(context, "array", name);
        if (resId == 0) {
            return null;
        }
        return context.getResources().getStringArray(resId);
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, "string", name);
    }

    public static int getAnimatorId(Context context, String name) {
        return getIdentifier(context, "animator", name);
    }

    public static int getAnimId(Context context, String name) {
        int result = getIdentifier(context, "anim", name);
        // A missing animation gives -1, unlike the other lookups here, which give 0.
        if(result == 0){
            result = -1;
        }
        return result;
    }

    public static int getDrawableId(Context context, String name){
        String key = context.toString() + name;
        Integer ret = drawableCache.get(key);
        if(ret == null){
            ret = getIdentifier(context, "drawable", name);
            if(ret != 0){
                drawableCache.put(key,ret);
            }
        }
        return ret;
    }

    public static Drawable getDrawable(Context context, String name) {
        int drawableId = getDrawableId(context, name);
        if (drawableId == 0) {
            return null;
        }
        // The drawable is loaded without a theme, so theme attributes inside it are not resolved.
        return context.getResources().getDrawable(drawableId);
    }

    public static int getColor(Context context, String name) {
        int colorId = getIdentifier(context, "color", name);

        if (colorId == 0) {
            // 0 for a missing name is also the value of transparent black, so the two cannot be
            // told apart.
            return 0;
        }
        return context.getResources().getColor(colorId);
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, "style", name);
    }

    private static int getIdentifier(Context context, String defType, String name) {
        int result = context.getResources().getIdentifier(name, defType, context.getPackageName());
        if (result == 0) {
            Log.e("ResourceUtil2", "failed in getIdentifier defType :  " + defType + " name : " + name);
        }
        return result;
    }

    public static int getAttrId(Context context, String name) {
        return getIdentifier(context, "attr", name);
    }

    public static int getStyleResId(Context context, String handler) {
        return getIdentifier(context, "style", handler);
    }


    private static Resources getResources(Context context, Resources resources, float fontScale) {
        applyFontScale(context, resources, fontScale);
        return resources;
    }

    public static Resources getDefaultScaledResources(Context context, Resources originDisplayResources) {
        // Applies font scale 1.0, plus applyFontScale's density rule, to the Resources passed in,
        // and returns that same object. wrapResources, wrap and getFixedScaleResources all forward
        // here.
        return getResources(context, originDisplayResources, 1.0f);
    }

    /**
     * -1 means not yet read or the read failed; a failure leaves -1, so the reflection runs again
     * on the next call.
     */
    private static int cachedDensityDpi = -1;
    public static void applyFontScale(Context context, Resources resources, float fontScale) {
        Configuration configuration = resources.getConfiguration();
        int targetDensityDpi = readDisplayDensity();
        // Nothing is updated when the font scale already matches and the density equals the
        // initial one. Density is only lowered, above API 23, when the initial density is known
        // and smaller: current 480 with initial 440 becomes 440, while 400 with initial 440 stays
        // 400.
        if (configuration.fontScale != fontScale || configuration.densityDpi != targetDensityDpi) {
            if (configuration.fontScale != fontScale) {
                configuration.fontScale = fontScale;
            }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && targetDensityDpi > 0 && targetDensityDpi < configuration.densityDpi){
                configuration.densityDpi = targetDensityDpi;
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * 通过反射读取默认屏幕的初始密度，结果会缓存
     */
    private static int readDisplayDensity() {
        if (cachedDensityDpi != -1){
            return cachedDensityDpi;
        }
        try {
            Class mWindowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerService = mWindowManagerGlobalClass.getMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            // getWindowManagerService is static, so the class object passed as receiver is
            // ignored.
            Object mWindowManagerService = getWindowManagerService.invoke(mWindowManagerGlobalClass);
            Method getInitialDisplayDensity = mWindowManagerService.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensity.setAccessible(true);
            cachedDensityDpi = (Integer) getInitialDisplayDensity.invoke(mWindowManagerService, Display.DEFAULT_DISPLAY);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cachedDensityDpi;
    }

    // Other names the callers use for the lookups above.

    public static int getId(Context context, String name) {
        return getViewId(context, name);
    }

    public static int getIdByName(Context context, String name) {
        return getViewId(context, name);
    }

    /**
     * A view id of that name, else a layout, an animation or a drawable of that name: the callers
     * pass all four kinds by name alone.
     */
    public static int getResId(Context context, String name) {
        // Tries view id, layout and anim directly through Resources, without cache or log, then
        // falls back to the cached drawable lookup. The first non-zero id wins, so a name shared
        // by two kinds resolves to the earlier kind.
        for (String type : new String[]{"id", "layout", "anim"}) {
            int id = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return getDrawableId(context, name);
    }

    // The callers (SwipeResourceUtil) pass layout names; other names fall back to ids and drawables.
    public static int getResourceId(Context context, String name) {
        // Layout is tried first through the cached lookup, which logs a miss. After that, getResId
        // checks layout a second time before ids, animations and drawables.
        int layout = getLayoutId(context, name);
        return layout != 0 ? layout : getResId(context, name);
    }

    /**
     * Like getAnimId, this and the next two aliases return -1, not 0, when the animation is
     * missing.
     */
    public static int getAnim(Context context, String name) {
        return getAnimId(context, name);
    }

    public static int getAnimByName(Context context, String name) {
        return getAnimId(context, name);
    }

    public static int getAnimResId(Context context, String name) {
        return getAnimId(context, name);
    }

    /**
     * Resolves a style, as do the six aliases below; each returns 0 when missing.
     */
    public static int getAnimStyleId(Context context, String name) {
        return getStyleId(context, name);
    }

    public static int getStyle(Context context, String name) {
        return getStyleId(context, name);
    }

    public static int getStyleByName(Context context, String name) {
        return getStyleId(context, name);
    }

    public static int getIdOfStyle(Context context, String name) {
        return getStyleId(context, name);
    }

    public static int getTheme(Context context, String name) {
        return getStyleId(context, name);
    }

    public static int getThemeId(Context context, String name) {
        return getStyleId(context, name);
    }

    public static int getThemeResId(Context context, String name) {
        return getStyleId(context, name);
    }

    /**
     * Returns the resource id, whereas getColor, getColorByName and getTextColor return the
     * resolved color value.
     */
    public static int getColorId(Context context, String name) {
        return getIdentifier(context, "color", name);
    }

    public static int getIdOfColor(Context context, String name) {
        return getColorId(context, name);
    }

    public static int getColorByName(Context context, String name) {
        return getColor(context, name);
    }

    public static int getTextColor(Context context, String name) {
        return getColor(context, name);
    }

    public static int getDimen(Context context, String name) {
        int resId = getIdentifier(context, "dimen", name);
        // Converted to whole pixels by getDimensionPixelSize; 0 when the dimen is missing.
        return resId == 0 ? 0 : context.getResources().getDimensionPixelSize(resId);
    }

    public static int getDimension(Context context, String name) {
        return getDimen(context, name);
    }

    public static int getDrawableIdByName(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getDrawableResId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getIdOfDrawable(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getBackgroundId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getSelectorId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static Drawable loadDrawable(Context context, String name) {
        return getDrawable(context, name);
    }

    public static int getLayoutIdByName(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getLayoutResId(Context context, String name) {
        return getLayoutId(context, name);
    }

    /**
     * These six aliases inflate with no parent and return null for a missing layout, as
     * inflateLayout does.
     */
    public static View getLayout(Context context, String name) {
        return inflateLayout(context, name);
    }

    public static View getLayoutByName(Context context, String name) {
        return inflateLayout(context, name);
    }

    public static View getLayoutView(Context context, String name) {
        return inflateLayout(context, name);
    }

    public static View inflate(Context context, String name) {
        return inflateLayout(context, name);
    }

    public static View inflateView(Context context, String name) {
        return inflateLayout(context, name);
    }

    public static View inflateLayoutByName(Context context, String name) {
        return inflateLayout(context, name);
    }

    /**
     * These five aliases share getString's rule: null when the string is missing.
     */
    public static String getStringByName(Context context, String name) {
        return getString(context, name);
    }

    public static String getStringRes(Context context, String name) {
        return getString(context, name);
    }

    public static String getResString(Context context, String name) {
        return getString(context, name);
    }

    public static String getText(Context context, String name) {
        return getString(context, name);
    }

    public static String getNamedString(Context context, String name) {
        return getString(context, name);
    }

    /**
     * The string resource of that name, or the name itself when there is none.
     */
    public static String resolveString(Context context, String name) {
        String value = getString(context, name);
        // Falls back to the name itself, so a missing string shows as its own name.
        return value == null ? name : value;
    }

    public static void setText(Context context, android.widget.TextView textView, String name) {
        if (textView != null) {
            // A missing string sets null text on the view; a null view is skipped.
            textView.setText(getString(context, name));
        }
    }

    public static void setTextByKey(Context context, android.widget.TextView textView, String name) {
        setText(context, textView, name);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusBarHeight(context);
    }

    public static void applyScale(Context context, Resources resources, float fontScale) {
        applyFontScale(context, resources, fontScale);
    }

    /**
     * The activity's resources with the font scale fixed at 1.
     */
    public static Resources wrapResources(Context context, Resources resources) {
        return getDefaultScaledResources(context, resources);
    }

    public static Resources wrap(Context context, Resources resources) {
        return getDefaultScaledResources(context, resources);
    }

    public static Resources getFixedScaleResources(Context context, Resources resources) {
        return getDefaultScaledResources(context, resources);
    }
}
