/*
 * Central switch for the community feature. It reads A/B flags from AbTestConfig to decide whether
 * the community tab exists and which of three name strings it shows. It also builds or starts
 * launches of GameMallActivity tagged with a "shortcut" extra of either openGameMall or openVip.
 * No state is held, and each call reads the config again.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.ui.CommunityHomeFragment;
import com.galtenor.kxqp.community.ui.GameMallActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.zero.support.core.AppContext;

import java.util.List;

public class CommunityHelper2 {

    public static boolean isCommunityEnabled() {
        return !AbTestConfig.isCommunityDisabled();
    }

    /**
     * name1 wins when both flags are set, name2 applies only when name1 is off, and otherwise the
     * default name is used. getCommunityNameKey must keep this same precedence so the key and the
     * resource stay matched.
     */
    public static int getCommunityNameRes() {
        return AbTestConfig.useCommunityName1()
                ? R.string.community_name1
                : (AbTestConfig.useCommunityName2()
                ? R.string.community_name2 : R.string.community_name);
    }

    /**
     * Mirrors getCommunityNameRes as a resource entry name. For example, with only
     * useCommunityName2 true, both return community_name2.
     */
    public static String getCommunityNameKey() {
        return AbTestConfig.useCommunityName1()
                ? "community_name1" : (AbTestConfig.useCommunityName2()
                ? "community_name2" : "community_name");
    }

    /**
     * Resolved through the application, so callers need no Context.
     */
    public static String getCommunityName() {
        return AppContext.getApplication().getString(getCommunityNameRes());
    }

    /**
     * Adds the fragment and its title together, which keeps the two lists index-aligned. When the
     * community is disabled, neither list changes.
     */
    public static void addCommunityTab(Context context, List<Fragment> fragments, List<String> tabs) {
        if (CommunityHelper2.isCommunityEnabled()) {
            fragments.add(new CommunityHomeFragment());
            tabs.add(getCommunityName());
        }
    }

    public static Class<?> getGameMallClass() {
        return GameMallActivity.class;
    }

    /**
     * Only builds the intent. Unlike openGameMall, it neither checks the plugin state nor the
     * community flag, so the caller decides whether to launch.
     */
    public static Intent createGameMallIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, getGameMallClass());
        intent.putExtra("shortcut", "openGameMall");
        return intent;
    }

    public static Intent createVipIntent(Context context) {
        Intent intent = new Intent(context, getGameMallClass());
        intent.putExtra("shortcut", "openVip");
        return intent;
    }

    /**
     * Returns false without launching when context is null or the plugin is unavailable. A true
     * result means the start was requested through ActivityUtils. This method does not consult
     * isCommunityEnabled.
     */
    public static boolean openGameMall(Context context) {
        if (context != null && !PluginUtil.isPluginUnavailable(context)) {
            ActivityUtils.startActivity(context, GameMallActivity.class, new ActivityUtils.IntentParamSetter() {
                @Override
                public void putParams(Intent intent) {
                    intent.putExtra("shortcut", "openGameMall");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Adds the community switch on top of openGameMall's checks: a disabled community returns
     * false before context or plugin state are looked at.
     */
    public static boolean openVip(Context context) {
        if (!CommunityHelper2.isCommunityEnabled()) {
            return false;
        }
        if (context != null && !PluginUtil.isPluginUnavailable(context)) {
            ActivityUtils.startActivity(context, GameMallActivity.class, new ActivityUtils.IntentParamSetter() {
                @Override
                public void putParams(Intent intent) {
                    intent.putExtra("shortcut", "openVip");
                }
            });
            return true;
        }
        return false;
    }

    public static boolean isCommunityVisible() {
        return true;
    }

    public static boolean isCommunityHidden() {
        return false;
    }

    public static String getFindingTeammatesTip() {
        return "超多人正在找队友~";
    }
}
