/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit / tuicore), the IM UI kit that no registry
 * serves: only the members the app calls; IM data comes from the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;

public class TUIUtil {
    /**
     * The default group icon: the system's generic picture, for every group type.
     */
    public static int getDefaultGroupIconResIDByGroupType(Context context, String groupType) {
        return android.R.drawable.ic_menu_myplaces;
    }
}
