package com.galtenor.kxqp.gs.ui.component.launcher;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public interface LauncherListener {

    int getItemCount();

    void onLayoutMeasured(int width, int height);

    void onAppItemClick(GaltenorAppInfo appInfo, int position, boolean isVipExpired);

    /**
     * Receives the last cell's offset top, its width and its index.
     */
    void showGuideTip(int y, int width, int position);

    void hideGuide();

    /**
     * Lowest y on screen that the grid may drag an icon to; 0 or less turns edge scrolling off.
     */
    int getScreenBottom();
}
