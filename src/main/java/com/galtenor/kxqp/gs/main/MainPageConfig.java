package com.galtenor.kxqp.gs.main;

import androidx.annotation.Nullable;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;

/**
 * The pages of the main screen that other screens send the user to, by tab position. The
 * positions come from MainTabNavigator, which holds the tabs that are shown; the launch (game)
 * page is the home tab.
 */
public class MainPageConfig {

    public static int getLaunchTabIndex() {
        return MainTabNavigator.getMainTabIndex();
    }

    public static int getGameTabIndex() {
        return MainTabNavigator.getMainTabIndex();
    }

    public static int getDefaultPage() {
        return MainTabNavigator.getMainTabIndex();
    }

    public static int getPageIndex() {
        return MainTabNavigator.getMainTabIndex();
    }

    public static int getJumpAction() {
        return MainTabNavigator.getMainTabIndex();
    }

    public static int getPrimaryPage() {
        return MainTabNavigator.getMainTabIndex();
    }

    public static int getSecondaryPage() {
        return MainTabNavigator.getStoreTabIndex();
    }

    public static int getStoreTabIndex() {
        return MainTabNavigator.getStoreTabIndex();
    }

    public static int getRankTabIndex() {
        return MainTabNavigator.getRankingTabIndex();
    }

    /** The community tab, where a shared post shows. */
    public static int getShareIndex() {
        return MainTabNavigator.getCommunityTabIndex();
    }

    public static int getActionJump() {
        return MainTabNavigator.getMainTabIndex();
    }

    public static int getMainTabAction() {
        return MainTabNavigator.getMainTabIndex();
    }

    public static int getMainTabSecondAction() {
        return MainTabNavigator.getStoreTabIndex();
    }

    /** The tab shown now. */
    public static int getTabIndex() {
        return MainTabNavigator.getCurrentTabIndex();
    }

    @Nullable
    public static GoogleAccountViewWrapper.ActivityResultHost getMineFragment() {
        return MainTabNavigator.getMineFragment();
    }
}
