package com.galtenor.kxqp.avds;

import android.content.Context;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * Resource ids by name for the ad views, and the no-ad button's settings of the current ad config.
 */
public class ObtainData {
    private static volatile int noAdStyle;
    private static volatile int noAdBtnInsertPosType;

    public static int idOfId(String name, Context context) {
        return ResourceUtil2.getViewId(context, name);
    }

    public static int idOfLayout(String name, Context context) {
        return ResourceUtil2.getLayoutId(context, name);
    }

    public static int idOfString(String name, Context context) {
        return ResourceUtil2.getStringId(context, name);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getNoAdStyle() {
        return noAdStyle;
    }

    public static void setNoAdStyle(int style) {
        noAdStyle = style;
    }

    public static int getNoAdBtnInsertPosType() {
        return noAdBtnInsertPosType;
    }

    public static void setNoAdBtnInsertPosType(int type) {
        noAdBtnInsertPosType = type;
    }
}
