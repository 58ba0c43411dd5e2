/*
 * Decides, for one package, whether its icon-driven install goes through a local apk install or
 * through the download path, and returns that decision together with the flags used to reach it.
 * The static check reads ten flags from GameTypeHelper, one from NativeVpnHelper and one from
 * GSUtil, copies them into a new result, and turns on isInstallNative when any qualifying flag is
 * set. The bk-branch flags can switch that back off through PluginUtil and SplitInstallManager
 * checks. When no flag qualifies, the stored app record from AppRepository decides instead,
 * through its market_install_local value. Each call builds its own result, and callers only read
 * the public fields.
 */
package com.galtenor.kxqp.bean;

import android.content.Context;

import com.galtenor.kxqp.gs.helper.ImportHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

/**
 * 图标 安装结果
 */
public class ShortCutCheckInstallResult {

    /**
     * 走下载逻辑
     */
    public int type = 0;

    /**
     * 走安装逻辑（下载完成，弹安装框），不创建图标（无图标安装）
     */
    public int no_shortcut_type = 0;

    /**
     * 是否安装本地的apk
     */
    public boolean isInstallNative;

    /**
     * 本地apk是否 安装vip
     */
    public boolean need_install_native_vpn_native;
    /**
     * 分仓属性是bk，本地使用替换包
     */
    public boolean need_install_bk_branch_native;
    /**
     * 是否 安装vip
     */
    public boolean need_install_native_vpn;
    /**
     * 分仓属性是bk完包，走下载逻辑
     */
    public boolean need_install_bk_branch;
    /**
     * 是否需要安装到8192（应用商店）状态，且显示图标
     */
    public boolean need_install_market;
    /**
     * 本地apk是否安装到8192（应用商店）状态，且显示图标
     */
    public boolean need_install_market_native;

    /**
     * 是否需要安装到16384（应用商店）状态，但不显示图标,下载且安装成功就删除apk
     */
    public boolean need_install_market_no_shortcut;
    /**
     * 本地apk是否需要安装到16384（应用商店）状态
     */
    public boolean need_install_market_native_no_shortcut;

    /**
     * 推荐应用
     */
    public boolean need_install_recommend;
    /**
     * 本地apk推荐应用
     */
    public boolean need_install_recommend_native;


    /**
     * GSUtil.isPackageExcluded 为真时需要下载完整包走本地安装，安装完成显示图标，下载失败/取消不显示图标
     */
    public boolean need_install_native_vpn_or_unable_started;


    /**
     * Log tag for the debug lines written during the check.
     */
    private static final String TAG = "ShortCutCheckInstallResult";

    /**
     * nativeVersion is only used by the bk-branch export check further down.
     */
    public static ShortCutCheckInstallResult checkShortCutCheckInstallResult(Context context, String pkg, String nativeVersion, int configVersion, boolean isNativeAvaliable) {
        ShortCutCheckInstallResult shortCutCheckInstallResult = new ShortCutCheckInstallResult();
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        boolean isCopyPathImport= ImportHelper.getInstance().isCopyPathImport(pkg);
        // A package counts as imported when no native copy is available or when it came in through
        // a copy-path import; for example, isNativeAvaliable=true together with a copy-path import
        // still gives isImport=true.
        boolean isImport = !isNativeAvaliable;
        isImport = isImport || isCopyPathImport;
        // The *_native flags describe the native apk and only count in the decision below when
        // isImport is true, while the plain flags count on their own.
        shortCutCheckInstallResult.need_install_native_vpn_native = gameTypeHelper.isNativeVipFlag128(pkg, context);
        shortCutCheckInstallResult.need_install_bk_branch_native = gameTypeHelper.isNativeMainType7(pkg, context);
        shortCutCheckInstallResult.need_install_native_vpn = gameTypeHelper.isVipFlag128(pkg, context);
        shortCutCheckInstallResult.need_install_bk_branch = gameTypeHelper.isMainType7(pkg, context);
        shortCutCheckInstallResult.need_install_market = gameTypeHelper.isFlag8192(pkg);
        shortCutCheckInstallResult.need_install_market_native = gameTypeHelper.isNativeFlag8192(pkg);
        // The two 16384 flags are stored and logged here but take no part in the decision below.
        shortCutCheckInstallResult.need_install_market_no_shortcut = gameTypeHelper.isFlag16384(pkg);
        shortCutCheckInstallResult.need_install_market_native_no_shortcut = gameTypeHelper.isNativeFlag16384(pkg);
        shortCutCheckInstallResult.need_install_recommend = gameTypeHelper.isFlag262144(pkg);
        shortCutCheckInstallResult.need_install_recommend_native = gameTypeHelper.isNativeFlag262144(pkg);
        // A native-VPN package or an excluded package is enough by itself to force the
        // local-install branch, whatever the import state.
        boolean needInstallNative = NativeVpnHelper.isNativeVpnPackage(pkg);
        shortCutCheckInstallResult.need_install_native_vpn_or_unable_started = GSUtil.isPackageExcluded(context ,pkg);
        LogUtil.d(TAG, "install: pkg:" + pkg + " isImport:" + !isNativeAvaliable + " isCopyPathImport:"+ isCopyPathImport);

        LogUtil.d(TAG, "checkShortCutCheckInstallResult install: pkg:" + pkg + " need_install_native_vpn:" + shortCutCheckInstallResult.need_install_native_vpn + " need_install_bk_branch:" + shortCutCheckInstallResult.need_install_bk_branch);
        LogUtil.d(TAG, "checkShortCutCheckInstallResult install: pkg:" + pkg + " need_install_native_vpn_native:" + shortCutCheckInstallResult.need_install_native_vpn_native
                + " need_install_market_native:" + shortCutCheckInstallResult.need_install_market_native);
        LogUtil.d(TAG, "checkShortCutCheckInstallResult install: pkg:" + pkg + " need_install_market:" + shortCutCheckInstallResult.need_install_market
                + " need_install_market_native:" + shortCutCheckInstallResult.need_install_market_native);
        LogUtil.d(TAG, "checkShortCutCheckInstallResult install: pkg:"
                + pkg + " need_install_market_no_shortcut:" + shortCutCheckInstallResult.need_install_market_no_shortcut + " need_install_market_native_no_shortcut:" + shortCutCheckInstallResult.need_install_market_native_no_shortcut);
        LogUtil.d(TAG, "checkShortCutCheckInstallResult install: pkg:"
                + pkg + " need_install_native_vpn_or_unable_started:" + shortCutCheckInstallResult.need_install_native_vpn_or_unable_started);

        // Any plain flag, the native-VPN package test or the exclusion test is enough; a native
        // flag also needs isImport. Example: need_install_market_native=true with
        // isNativeAvaliable=true and no copy-path import gives false here unless another term
        // holds.
        if (shortCutCheckInstallResult.need_install_native_vpn
                || (shortCutCheckInstallResult.need_install_native_vpn_native && isImport)

                || shortCutCheckInstallResult.need_install_bk_branch
                || (shortCutCheckInstallResult.need_install_bk_branch_native && isImport)

                || shortCutCheckInstallResult.need_install_market
                || (shortCutCheckInstallResult.need_install_market_native && isImport)
                || shortCutCheckInstallResult.need_install_recommend
                || (shortCutCheckInstallResult.need_install_recommend_native && isImport)
                || needInstallNative
                || shortCutCheckInstallResult.need_install_native_vpn_or_unable_started) {
            LogUtil.d(TAG, "checkShortCutCheckInstallResult install: shortcut pkg:" + pkg);
            // Set first so that the bk-branch check below can still clear it.
            shortCutCheckInstallResult.isInstallNative = true;
            if (shortCutCheckInstallResult.need_install_native_vpn
                    || shortCutCheckInstallResult.need_install_native_vpn_native
            ) {
            }

            if (shortCutCheckInstallResult.need_install_bk_branch
                    || shortCutCheckInstallResult.need_install_bk_branch_native) {
                // A bk-branch package installs locally only when Google core packages are enabled
                // and nativeVersion passes isPathExportable; if either check fails,
                // isInstallNative is cleared. Both bk flags are tested here, so a set bk_native
                // flag can clear it even when this branch was entered through another flag without
                // import.
                if(!PluginUtil.isGoogleCorePackagesEnabled(context) || !SplitInstallManager.isPathExportable(nativeVersion)){
                   shortCutCheckInstallResult.isInstallNative = false;
              }
            }

            if (shortCutCheckInstallResult.need_install_market
                    || shortCutCheckInstallResult.need_install_market_native) {
            }

            if (shortCutCheckInstallResult.need_install_recommend
                    || shortCutCheckInstallResult.need_install_recommend_native) {
            }


            // type stays 0 on both paths; only isInstallNative and no_shortcut_type tell them
            // apart.
            shortCutCheckInstallResult.type = 0;
            LogUtil.d(TAG, "shortCutCheckInstallResult:" + shortCutCheckInstallResult);
        } else {//走下载逻辑
            //数据库中存的本地安装需要安装到无快捷
            GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
            // No flag matched, so the stored record decides: a missing record leaves
            // isInstallNative false and no_shortcut_type 0, which is the download path.
            if (galtenorAppInfo != null) {
                // A stored value of 1 turns on a local install with no_shortcut_type 1; any other
                // value keeps the download defaults.
                if (galtenorAppInfo.market_install_local == 1) {
                    shortCutCheckInstallResult.isInstallNative = true;
                    shortCutCheckInstallResult.no_shortcut_type = 1;
                }
            }
        }

        return shortCutCheckInstallResult;
    }

    @Override
    public String toString() {
        // Feeds the debug log in the check; need_install_native_vpn_or_unable_started is not part
        // of this text and is logged on its own line.
        return "ShortCutCheckInstallResult{" +
                "type=" + type +
                ", no_shortcut_type=" + no_shortcut_type +
                ", isInstallNative=" + isInstallNative +
                ", need_install_native_vpn_native=" + need_install_native_vpn_native +
                ", need_install_bk_branch_native=" + need_install_bk_branch_native +
                ", need_install_native_vpn=" + need_install_native_vpn +
                ", need_install_bk_branch=" + need_install_bk_branch +
                ", need_install_market=" + need_install_market +
                ", need_install_market_native=" + need_install_market_native +
                ", need_install_market_no_shortcut=" + need_install_market_no_shortcut +
                ", need_install_market_native_no_shortcut=" + need_install_market_native_no_shortcut +
                ", need_install_recommend=" + need_install_recommend +
                ", need_install_recommend_native=" + need_install_recommend_native +
                '}';
    }

}
