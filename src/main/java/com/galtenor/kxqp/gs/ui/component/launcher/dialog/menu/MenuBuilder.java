/*
 * Builds the data for one app's long-press menu: it reads a JSON menu definition from assets,
 * parses it into a MenuBean, prunes the items for that app, adds an optional header and passes the
 * result to a MenuCallback. loadMenu drives the flow, calling applyFilters and then buildHeader.
 * Any exception along the way is swallowed, so the callback still fires, possibly with null or
 * with a bean whose items are filtered but whose header is unset. allowMovePosition is instance
 * state: setAllowMovePosition changes it, every later load reads it, and loading never resets it.
 * Tag strings in the JSON must equal the literals checked here, or filtering skips those items.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.GamesCommunityHelper;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean.MenuBean;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean.MenuHeaderBean;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean.MenuItemBean;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.Iterator;
import java.util.List;

/**
 * 数据组装
 */
public class MenuBuilder{

    /**
     * Used for reading assets, switch and A/B config lookups, package info and the app repository.
     */
    private Context context;
    /**
     * Starts true. When false, every movePosition item is dropped before the other filters run,
     * and the setting carries over to every later loadMenu on this instance.
     */
    private boolean allowMovePosition = true;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    /**
     * Delivers the result synchronously on the calling thread. A null callback makes the call
     * return at once without reading the asset.
     */
    public void loadMenu(GaltenorAppInfo appInfo, MenuCallback menuCallback) {
        if (menuCallback == null) {
            return;
        }
        MenuBean menuBean = null;
        try {
            //assets/config/game_app_menu_config.json
            String content = AssetJsonReader.readAssetText(context, "config/game_app_menu_config.json");
            // Empty asset text leaves menuBean null, and the callback then receives null.
            if(!StringUtils.isEmpty(content)) {
                menuBean = JSON.parseObject(content, MenuBean.class);
            }

            if(menuBean != null) {
                // The header is built from appInfo alone and does not depend on which items
                // survive filtering.
                applyFilters(menuBean, appInfo);
                menuBean.header = buildHeader(appInfo);
            }

        } catch (Exception e) {
        }
        // Runs after the try block whether or not it failed, so the caller must handle a null
        // bean.
        menuCallback.onMenuLoaded(menuBean);
    }

    /**
     * Returns null, which hides the header, when the switch config is off, when the package's main
     * type is type 8, when isAttributeEnabled is false, or when no version string is found. For
     * example, a versionName of "1.2" gives the header version "V1.2".
     */
    private MenuHeaderBean buildHeader(GaltenorAppInfo appInfo) {
        SwitchConfig switchConfig = SwitchConfig.getInstance(context);
        if(!switchConfig.isSwitcherEnabled()) {
            return null;
        }
        MenuHeaderBean menuHeader = null;
        String packageName = appInfo.appPackageName;
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        boolean notVMT8 = !gameTypeHelper.isMainType8(gameTypeHelper.getMainType(packageName));
        // Despite its name, this holds isAttributeEnabled as is, and the header needs it to be
        // true.
        boolean notVMTReceiver = gameTypeHelper.isAttributeEnabled(context, packageName);
        if(notVMT8 && notVMTReceiver) {
            String version = appInfo.getVersionName();
            if(StringUtils.isEmpty(version)) {//没有版本号时从系统包信息读取
                try {
                    // Lookup failures are swallowed, which leaves version empty, so no header is
                    // built.
                    PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
                    if(packageInfo != null) {
                        version = packageInfo.versionName;
                    }
                } catch (Exception e) {
                }
            }
            if(!StringUtils.isEmpty(version)) {
                menuHeader = new MenuHeaderBean();
                menuHeader.title = appInfo.appName;
                menuHeader.icon = appInfo.getAppIconPath();
                menuHeader.version = String.format("V%s", version);
            }
        }
        return menuHeader;
    }

    /**
     * Has two branches. Supported icon types reduce the menu to remove only (type 2) or to remove
     * plus movePosition (the other supported types). Any other type keeps the asset items but
     * drops each listed tag whose rule fails. In both cases the last remaining item is then
     * flagged to hide its divider.
     */
    private void applyFilters(MenuBean menuBean, GaltenorAppInfo appInfo) {
        if (menuBean == null || appInfo == null) return;

        List<MenuItemBean> items = menuBean.items;
        if (ListUtil.isEmpty(items)) return;

        // Runs before the icon-type branch, so a supported non-shell type with moving disallowed
        // ends up with remove alone.
        if (!allowMovePosition) {
            // 不允许移动位置，则从menuBean中移除移动位置的item
            removeMovePositionItems(items);
        }

        Iterator<MenuItemBean> it = items.iterator();
        int gameType = appInfo.virtual_DisPlay_Icon_Type;
        if (isSupportedIconType(gameType)) {
            // Type 2 keeps only the remove item. The other supported types also keep movePosition.
            boolean isShell = (gameType == 2);
            while (it.hasNext()) {
                MenuItemBean item = it.next();
                String tag = item.tag;
                if (isShell) {
                    // 仅保留：删除
                    if (!"remove".equals(tag)) {
                        // Removing through the iterator lets items be dropped while they are being
                        // walked.
                        it.remove();
                    }
                } else {
                    // 保留：删除,移动位置
                    if (!"movePosition".equals(tag) && !"remove".equals(tag)) {
                        it.remove();
                    }
                }
            }
        } else {
            // 局部删除
            String[] tagListToValidate = {
                    "localization", "copyInstall", "exportApp", "createShortCut",
                    "pipMode", "reInstall", "share", "complain", "community",
                    "clear_op_data", "displayEnhance"
            };
            // Each listed tag is checked once. Tags not in the array, such as remove and
            // movePosition, are never removed in this branch.
            for (String tag : tagListToValidate) {
                boolean shouldKeep;
                switch (tag) {
                    case "localization":
                        shouldKeep = isLocalizationAllowed(appInfo);
                        break;
                    case "copyInstall":
                        shouldKeep = isCopyInstallAllowed(appInfo);
                        break;
                    case "exportApp":
                        shouldKeep = true;
                        break;
                    case "reInstall":
                        shouldKeep = isReinstallAllowed(appInfo);
                        break;
                    case "createShortCut":
                        shouldKeep = isShortcutAllowed(appInfo);
                        break;
                    case "pipMode":
                        shouldKeep = isPipModeAllowed(appInfo);
                        break;
                    case "share":
                        shouldKeep = isShareAllowed(appInfo);
                        break;
                    case "complain":
                        shouldKeep = isComplainAllowed(appInfo);
                        break;
                    case "community":
                        shouldKeep = isCommunityAllowed(appInfo);
                        break;
                    case "clear_op_data":
                        //AB实验组且启动过游戏时显示
                        shouldKeep = (AbTestConfig.isClearOpDataGroupA() || AbTestConfig.isClearOpDataGroupB()) &&
                                GSUtil.hasLaunchedGame(context);
                        break;
                    case "displayEnhance":
                        //AB实验组、安卓6.0及以上且启动过游戏时显示
                        shouldKeep = AbTestConfig.isDisplayEnhanceEnabled() &&
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                                GSUtil.hasLaunchedGame(context);
                        break;
                    default:
                        shouldKeep = true; // 默认保留
                        break;
                }
                if (!shouldKeep) {
                    // Takes a fresh iterator each time. removeByTag drops only the first item
                    // carrying the tag, so a later duplicate of that tag stays.
                    removeByTag(items.iterator(), tag);
                }
            }
            //以下内置包的删除项改为隐藏
            if (isProtectedPackage(appInfo)) {
                // For the built-in packages, the first remove item is relabelled as hide, but its
                // tag stays "remove", so a tap still dispatches to removal.
                for (MenuItemBean item : items) {
                    if ("remove".equals(item.tag)) {
                        // icon and title hold resource names, not ids. They are resolved to
                        // drawable and string ids when the item is bound.
                        item.icon = "ic_pop_hide";
                        item.title = "hide";
                        break;
                    }
                }
            }
        }

        // 设置最后一项为隐藏底部分割线
        int size = items.size();
        // Only the item that ends up last after filtering gets hideBottomLine set. Values already
        // set from the JSON on other items are left as they are.
        if (size > 0) {
            items.get(size - 1).hideBottomLine = true;
        }
    }

    /**
     * Removes at most one item, the first whose tag equals the given tag. The caller must pass a
     * new iterator over the live list.
     */
    private void removeByTag(Iterator<MenuItemBean> it, String tag) {
        while (it.hasNext()) {
            MenuItemBean item = it.next();
            if (tag.equals(item.tag)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Walks backwards so removals do not shift the indexes still to be visited, and it removes
     * every movePosition item.
     */
    private void removeMovePositionItems(List<MenuItemBean> items) {
        if (items == null) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            MenuItemBean item = items.get(i);
            // TextUtils.equals tolerates an item with a null tag.
            if (TextUtils.equals(item.tag, "movePosition")) {
                items.remove(item);
            }
        }
    }

    /**
     * Has a side effect: when the app's communityId is zero or less, the looked-up id is written
     * back onto appInfo, so a positive id skips the lookup next time.
     */
    private boolean isCommunityAllowed(GaltenorAppInfo currentApp) {
        if (currentApp.communityId <= 0) {
            currentApp.communityId = GamesCommunityHelper.getCommunityId(currentApp.appPackageName);
        }
        return currentApp.communityId > 0 && CommunityHelper2.isCommunityEnabled();
    }

    /**
     * A togp of 1 hides both complain and share. Any other value keeps them.
     */
    private boolean isComplainAllowed(GaltenorAppInfo currentApp) {
        //togp = 1 时不显示投诉
        return currentApp.getTogp() != 1;
    }

    private boolean isShareAllowed(GaltenorAppInfo currentApp) {
        //togp = 1 时不显示分享
        return currentApp.getTogp() != 1;
    }

    /**
     * Hidden for registered plugins and for web packages.
     */
    private boolean isReinstallAllowed(GaltenorAppInfo currentApp) {
        String packageName = currentApp.appPackageName;
        return !PluginUtil.isRegisteredPlugin(packageName) && !PluginUtil.isWebPackage(packageName);
    }

    private boolean isPipModeAllowed(GaltenorAppInfo currentApp) {
        String pkg = currentApp.appPackageName;
        boolean isHDR = false;
        // Reads the ext bitmask, treating a null value as 0. With ext 0x8000001, masking with
        // 0x8000000 leaves 0x8000000, so pip is refused without consulting PipModeHelper.
        GameType gameType = (GameType) GameTypeHelper.getGameTypesCopy().get(pkg);
        if (gameType != null) {
            Integer t = gameType.getExt();
            int type = t == null ? 0 : t;
            isHDR = (type & 0x8000000) == 0x8000000;
        }
        if (isHDR) {
            // 扩展标志位 0x8000000 置位时不支持小窗模式
            return false;
        } else {
            return PipModeHelper.isPipAvailable(context, pkg);
        }
    }

    /**
     * The shortcut item is hidden when isMain8 is true for the package.
     */
    private boolean isShortcutAllowed(GaltenorAppInfo currentApp) {
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        return !gameTypeHelper.isMain8(currentApp.appPackageName);
    }

    /**
     * Exact package-name matches. applyFilters relabels the remove item of these packages as hide.
     */
    private boolean isProtectedPackage(GaltenorAppInfo appInfo){
        String pkg = appInfo.appPackageName;
        return TextUtils.equals(pkg, "com.google.android.play.games") ||
                TextUtils.equals(pkg, "com.exce.wv") ||
                TextUtils.equals(pkg, "com.mibelor.android.vending") ||
                TextUtils.equals(pkg, "com.mibelor.gspace.vip") ||
                TextUtils.equals(pkg, "com.mibelor.gspace.google.account") ||
                TextUtils.equals(pkg, "com.mibelor.gspace.google.free.account") ||
                TextUtils.equals(pkg, "com.mibelor.gspace.google.add.account") ||
                TextUtils.equals(pkg, "com.mibelor.gspace.google.card");
    }

    /**
     * Needs an extra record for the package, the installed state on both that record and appInfo,
     * and a supportChangeLanguage value of at least 1.
     */
    private boolean isLocalizationAllowed(GaltenorAppInfo appInfo){
        AppExtraBean appExtra = AppRepository.getInstance(context).getAppExtra(appInfo.appPackageName);
        return appExtra != null && appExtra.isInstallState() && appInfo.isInstalled()
                && appExtra.getSupportChangeLanguage() >= 1;
    }

    /**
     * Needs game type string "5" and an installed app, and none of the helper checks may be true.
     */
    private boolean isCopyInstallAllowed(GaltenorAppInfo appInfo){
        String pkg = appInfo.appPackageName;
        GameTypeHelper helper = GameTypeHelper.getInstance();
        return TextUtils.equals(appInfo.getGameType(), String.valueOf(5))
                && appInfo.isInstalled() && !helper.isMainType7(pkg, context) &&
                !helper.isOriginMainInGroup(pkg) && !helper.isVipFlag128(pkg, context) &&
                !helper.isFlag8192(pkg) && !helper.isNativeFlag16384(pkg);
    }

    /**
     * Receives the built bean, or null when the asset is empty or parsing failed.
     */
    public interface MenuCallback{
        void onMenuLoaded(MenuBean menuBean);
    }

    /**
     * Takes effect on the next loadMenu and stays until it is set again.
     */
    public void setAllowMovePosition(boolean allowMovePosition) {
        this.allowMovePosition = allowMovePosition;
    }

    /**
     * Static so that callers can test an icon type without a builder. applyFilters treats type 2
     * differently from the other types in this set.
     */
    public static boolean isSupportedIconType(int type){
        return (type == 10 || type == 11 || type == 12 || type == 13) || (type == 7) || (type == 1)
                || (type == 2) || (type == 4) || (type == 5) || (type == 17);
    }
}
