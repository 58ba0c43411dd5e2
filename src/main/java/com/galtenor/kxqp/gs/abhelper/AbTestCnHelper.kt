/*
 * Answers A/B-test questions about special packages and a plugin: whether a package is in the
 * special set, whether the plugin must be installed, and which run type a special package gets.
 * Each answer reads AbTestConfig switches, shared preferences or GameType bit fields on every
 * call, and the object keeps no state apart from its fixed package set.
 */
package com.galtenor.kxqp.gs.abhelper

import android.content.Context
import android.util.Log
import com.mibelor.ab_builder.config.AbTestConfig
import com.galtenor.kxqp.gs.game.GameType
import com.galtenor.kxqp.gs.util.GameTypeHelper
import com.galtenor.kxqp.gs.util.PackageManagerHelper
import com.galtenor.kxqp.gs.util.SharedPrefsHelper

/**
 * AB 测试相关的特殊包与插件判断
 */
object AbTestCnHelper {
    private const val TAG = "AbTestCNHelper"

    /**
     * Fixed set of package names that count as special; every special-package check looks it up.
     */
    private val specialPkgs = linkedSetOf<String>().apply {
        add("")
    }


    /**
     * 是否是分区黑名单包,
     */
    fun isSpecialPkg(pkg: String): Boolean {
        return specialPkgs.contains(pkg)
    }

    /**
     * 包名是否开放
     */
    fun isSpecialPkgEnabled(pkg: String) = (isPluginSwitchOn() || isDc2Enabled()) && isSpecialPkg(pkg)

    /**
     * 是否要安装插件
     * @return true -> 需要安装插件
     */
    fun shouldInstallPlugin(context: Context): Boolean {
        // Checks run in order, and the first one that matches skips the install: the switch is on,
        // the user removed the plugin by hand, or DC2 is on and the checked package is installed.
        if (isPluginSwitchOn()) {
            return false
        }

        //用户手动卸载了插件
        val handUninstall = SharedPrefsHelper.open(context, "sp_config")
            .getBoolean("sp_key_uninstall_plugin_hand", false)
        if (handUninstall) {
            return false
        }

        Log.d(
            TAG,
            "installPlugin:isDC2=${isDc2Enabled()}, PUBG install=${isPkgInstalled(context, "")}"
        )
        //dc2 开关控制,dc2 已安装
        if (isDc2Enabled() && isPkgInstalled(context, "")) {
            return false
        }
        return true
    }

    fun isPkgInstalled(context: Context, packageName: String): Boolean {
        return PackageManagerHelper.getInstance(context).isAppInstalled(packageName)
    }

    fun isPluginSwitchOn() = AbTestConfig.isPluginSwitchOn()

    fun isDc2Enabled() = AbTestConfig.isDc2Enabled()

    /**
     * 是否有预加缓存
     */
    fun hasDisposableCache(context: Context): Boolean {
        val disposableCacheMap = SharedPrefsHelper.open(context,
            ".sp.common.disposable.flag.info")?.all
        // Only the key's presence counts; its stored value is not read, and a missing map gives
        // false.
        return disposableCacheMap?.containsKey("sp_common_disposable_cache_prepare_environment_result") == true
    }

    /**
     * 变更 特殊包-运行类型
     *
     * @param pkg 包名
     */
    fun changeSpecialPkgRunType(context: Context, pkg: String): Boolean {
        // Non-special packages leave the stored run type untouched.
        if (!specialPkgs.contains(pkg)) {
            Log.d(TAG, "changeSpecialPkgRunType:pkg=$pkg is not special")
            return false
        }
        val gameType = GameTypeHelper.getOrCreateGameType(pkg) ?: return false
        val sp = SharedPrefsHelper.open(context, "sp_config")
        val pkgKey = String.format("sp_key_special_pkg_run_type_%s", pkg)
        // Bit 0x80 of ext picks run type 1, otherwise 2. Example: ext 0x81 stores 1, ext 0x01
        // stores 2, under a key ending in the package name.
        if ((gameType.ext and 0x80) == 0x80) {
            //黑名单类型值 (1、2)
            sp.putInt2(pkgKey, 1)
        } else {
            sp.putInt2(pkgKey, 2)
        }
        return true
    }

    /**
     * 黑名单的包名类型限制
     */
    @JvmOverloads
    fun isRunTypeAllowed(gameType: GameType?, default: Boolean = true): Boolean {
        // Without a game type the caller's default decides, which is true unless given.
        if (gameType == null) {
            return default
        }
        val ext = gameType.ext ?: 0
        val mainType = gameType.main ?: 0
        val isMainType7 = mainType and 7 == 7
        val isExt64 = ext and 0x80 == 0x80
        // Allowed only when ext bit 0x80 is clear, main bit 8 is clear and the low three main bits
        // are not all set. Example: main 5 with ext 0 passes, while main 7 or main 12 fails.
        val result = !isExt64 && mainType and 8 != 8
                && !isMainType7
        Log.d(TAG, "${gameType.packageName}" +
                "${result}${ext},mainType=${mainType},default=${default}")
        return result
    }
}
