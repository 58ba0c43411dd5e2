package com.galtenor.kxqp.gs.ui.pay.member.theme;

import android.graphics.drawable.Drawable;

/**
 * The colours a VIP skin gives the group page's tab strip (VipThemeManager holds the active one).
 * Each getter that takes the page's own values returns them where the skin sets none.
 */
public interface VipThemeStyle {

    Drawable getFirstTabBackground();

    Drawable getOtherTabBackground();

    int getTabBackgroundColor(int defaultColor, int position);

    int[] getStartColors(int[] defaultColors, int position);

    int[] getEndColors(int[] defaultColors, int position);

    int getTabLayoutBackgroundColor();

    int getCursorColor();
}
