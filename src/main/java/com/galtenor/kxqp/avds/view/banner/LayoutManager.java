/*
 * Builds layout resource names from a prefix: the small type adds a suffix, and the default type
 * or any unknown type returns the prefix unchanged.
 */
package com.galtenor.kxqp.avds.view.banner;

import android.util.Log;

public class LayoutManager {

    private static final String TAG = "LayoutManager";

    public static final int LAYOUT_TYPE_DEFAULT = 0;
    public static final int LAYOUT_TYPE_SMALL = 1;

    public static String getLayoutName(String layoutPrefix) {
        return getLayoutName(LAYOUT_TYPE_DEFAULT, layoutPrefix);
    }

    /**
     * For example, prefix "banner" with type 1 gives "banner_small", while type 0 or 7 gives
     * "banner".
     */
    public static String getLayoutName(int type, String layoutPrefix) {
        String layoutName = layoutPrefix;
        switch (type) {
            case LAYOUT_TYPE_SMALL:
                layoutName += "_small";
                break;
            case LAYOUT_TYPE_DEFAULT:
            default:
                break;
        }
        Log.d(TAG, "getLayoutName: " + layoutName + ", " + type);
        return layoutName;
    }
}
