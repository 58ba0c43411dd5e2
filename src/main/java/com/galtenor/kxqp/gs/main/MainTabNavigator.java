/*
 * Holds static navigation state for the main screen's tabs: the tab list given to setTabs, the
 * fragments list, and the current and last tab indices. Tab ids resolve to positions in the tab
 * list, while fragment lookups search the fragments list by type. Both lists must be assigned
 * before their lookups return anything but -1 or null. A jump to a tab is an Intent that carries
 * the tab position in a bundle, and it is either handed to a running MainActivity or used to start
 * one.
 */
package com.galtenor.kxqp.gs.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.imp.RankingGroupFragment;
import com.galtenor.kxqp.community.ui.CommunityHomeFragment;
import com.galtenor.kxqp.gs.newappstore.ui.DomesticAndOverseasStoreFragment;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.mine.v3.MineFragment3;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.view.other.MyTabLayout;
import com.galtenor.kxqp.gs.view.other.MyTabLayout.TabItem;

import java.util.List;

public class MainTabNavigator {

    /**
     * Fragment type for the "my" tab, shared by the index lookup, getMineFragment and
     * resolveTabClass.
     */
    private static Class mineClass = MineFragment3.class;
    /**
     * Assigned from outside; type lookups return the first fragment that is an instance of the
     * class, subclasses included.
     */
    public static List<Fragment> fragments;
    private static List<MyTabLayout.TabItem> tabs;
    public static int currentTabIndex;
    public static int lastTabIndex;

    public static int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public static void setCurrentTabIndex(int index) {
        currentTabIndex = index;
    }

    public static int getLastTabIndex() {
        return lastTabIndex;
    }

    /**
     * Each of these index getters searches fragments, not the tab list, and gives -1 when
     * fragments is null or holds no instance of the type.
     */
    public static int getRankingTabIndex() {
        return indexOfFragment(RankingGroupFragment.class);
    }

    public static int getMineTabIndex() {
        return indexOfFragment(mineClass);
    }

    public static int getStoreTabIndex() {
        return indexOfFragment(DomesticAndOverseasStoreFragment.class);
    }

    public static int getInvalidTabIndex() {
        return -1;
    }

    public static int getMainTabIndex() {
        return indexOfFragment(MainFragment.class);
    }

    public static int getCommunityTabIndex() {
        return indexOfFragment(CommunityHomeFragment.class);
    }

    @Nullable
    public static GoogleAccountViewWrapper.ActivityResultHost getMineFragment() {
        // Null when no mine fragment exists or when it does not implement ActivityResultHost.
        Fragment fragment = getExistingFragment(mineClass);
        if (fragment instanceof GoogleAccountViewWrapper.ActivityResultHost) {
            return (GoogleAccountViewWrapper.ActivityResultHost) fragment;
        }
        return null;
    }

    @Nullable
    public static MainFragment getMainFragment() {
        // The cast holds because indexOfFragment only matches instances of MainFragment.
        return (MainFragment) getExistingFragment(MainFragment.class);
    }

    public static void setTabs(List<MyTabLayout.TabItem> allTabs) {
        tabs = allTabs;
    }

    /**
     * Both shortcuts do nothing when the id is not in the current tab list.
     */
    public static void openLaunchPage(Context context) {
        startMainActivityWithTab(context, "launch", null, null);
    }

    public static void openCommunityPage(Context context) {
        startMainActivityWithTab(context, "community", null, null);
    }

    public static void navigateToTab(Context context, String tabKey, @Nullable String secondId) {
        navigateToTabInActivity(context, tabKey, secondId, null);
    }

    public static void navigateToTabInActivity(Context context, String tabKey, @Nullable String secondId,
            @Nullable String thirdId) {
        // Acts only when context is a MainActivity; for any other context or an unknown tab id the
        // call silently does nothing.
        if (!(context instanceof MainActivity)) {
            return;
        }
        Intent intent = buildTabIntent(tabKey, secondId, thirdId);
        if (intent == null) {
            return;
        }
        MainActivity host = (MainActivity) context;
        host.forwardIntentToContainer(intent);
    }

    public static void startMainActivityWithTab(Context context, String tabKey, @Nullable String secondId,
            @Nullable String thirdId) {
        Intent intent = buildTabIntent(tabKey, secondId, thirdId);
        if (intent == null) {
            return;
        }
        // The intent names MainActivity in the caller's own package.
        intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context; setFlags replaces any flags already on the intent.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent buildTabIntent(String tabKey, @Nullable String secondId, @Nullable String thirdId) {
        // The position comes from the list passed to setTabs, so with tabs [launch, rank,
        // community, my] the key "community" yields action_jump 2; empty ids are left out, and the
        // whole bundle is stored under notifi_action.
        int index = indexOfTabKey(tabKey);
        if (index < 0) {
            return null;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("action_jump", index);
        if (!TextUtils.isEmpty(secondId)) {
            bundle.putString("secondId", secondId);
        }
        if (!TextUtils.isEmpty(thirdId)) {
            bundle.putString("thirdId", thirdId);
        }
        intent.putExtra("notifi_action", bundle);
        return intent;
    }

    /**
     * Counts items whose visible flag is set; 0 when no tab list is set.
     */
    public static int countVisibleTabs() {
        int count = 0;
        if (ListUtil.isEmpty(tabs)) {
            return count;
        }
        for (MyTabLayout.TabItem item : tabs) {
            count += item.visible ? 1 : 0;
        }
        return count;
    }

    public static String getVipText(Context context) {
        return context.getString(R.string.vip_text);
    }

    /**
     * Matches tabKey against each item's title, not its tabId, and returns the visible flag of the
     * first match; false when nothing matches or no list is set.
     */
    public static boolean isTabEnabled(String tabKey) {
        if (ListUtil.isEmpty(tabs)) {
            return false;
        }
        for (MyTabLayout.TabItem item : tabs) {
            if (TextUtils.equals(item.title, tabKey)) {
                return item.visible;
            }
        }
        return false;
    }

    /**
     * An empty or unknown key gives null.
     */
    public static Fragment getFragmentForTab(String tabKey) {
        Class cls = resolveTabClass(tabKey);
        if (cls == null) {
            return null;
        }
        return getOrCreateFragment(cls);
    }

    /**
     * Reuses a fragment already in fragments; otherwise it creates one through the no-argument
     * constructor and returns null if that fails or the class is not a Fragment. A new fragment is
     * not added to fragments, so a second call creates another one.
     */
    public static Fragment getOrCreateFragment(Class<?> cls) {
        Fragment fragment = getExistingFragment(cls);
        if (fragment != null) {
            return fragment;
        }
        Object newInstance = null;
        try {
            newInstance = cls.newInstance();
        } catch (Exception e) {
            //ignore
        }
        if (newInstance instanceof Fragment) {
            return (Fragment) newInstance;
        }
        return null;
    }

    private static int indexOfFragment(Class cls) {
        if (fragments == null || cls == null) {
            return -1;
        }
        int size = fragments.size();
        for (int i = 0; i < size; i++) {
            Fragment fragment = fragments.get(i);
            if (cls.isInstance(fragment)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null for an index outside the list or a null entry.
     */
    public static String getTabKeyAt(int index) {
        if (tabs == null || index < 0 || index >= tabs.size()) {
            return null;
        }
        TabItem tabItem = tabs.get(index);
        if (tabItem == null) {
            return null;
        }
        return tabItem.tabId;
    }

    /**
     * Position of the first item whose tabId equals tabKey, or -1.
     */
    public static int indexOfTabKey(String tabKey) {
        if (tabs == null || TextUtils.isEmpty(tabKey)) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tabItem = tabs.get(i);
            if(tabKey.equals(tabItem.tabId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Accepts the same ids as the tab config; any other key gives null.
     */
    private static Class resolveTabClass(String tabKey) {
        if (TextUtils.isEmpty(tabKey)) {
            return null;
        }
        switch (tabKey) {
            case "appStore":
                return DomesticAndOverseasStoreFragment.class;
            case "rank":
                return RankingGroupFragment.class;
            case "launch":
                return MainFragment.class;
            case "community":
                return CommunityHomeFragment.class;
            case "my":
                return mineClass;
            default:
                return null;
        }
    }

    private static Fragment getExistingFragment(Class cls) {
        int index = indexOfFragment(cls);
        // indexOfFragment gives -1 whenever fragments is null, so fragments is non-null by the
        // time it is read below.
        if (index == -1) {
            return null;
        }
        return fragments.get(index);
    }
}
