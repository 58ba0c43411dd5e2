/*
 * Holds the permission-dialog entries fetched at requestTime and decides which one, if any, to
 * show before a game is opened. needShowPermissionDialogGameBefore picks the entry for a package
 * and runs it through a Google-account check, the button check in permissionIntercept and the
 * GamePermission limit checks. It returns null whenever any of these rules the dialog out, and
 * expire tells a caller when the list is over an hour old.
 */
package com.galtenor.kxqp.gs.bean

import android.text.TextUtils
import com.zero.support.core.AppContext
import com.galtenor.kxqp.gs.util.AccountUtils
import com.galtenor.kxqp.gs.util.ListUtil
import permission.PermissionUtil

data class GamePermissionDialogBean(var requestTime: Long,
    var list: List<GamePermission>) {

    // 所有按钮都是权限类型且对应权限均已授予时返回 true
    private fun permissionIntercept(dialogInfo: GamePermission): Boolean {
        // avaliable1 stays true only while every permission-type button's param names a permission
        // that is granted. avaliable2 turns false once any non-empty button is not a permission
        // type. If all three buttons are empty, both stay true and the dialog is skipped.
        var avaliable1 = true
        var avaliable2 = true

        if (!TextUtils.isEmpty(dialogInfo.button)) {
            if (!GamePermission.isPermission(dialogInfo.type)) {
                avaliable1 = true
                avaliable2 = false
            } else if (!TextUtils.isEmpty(dialogInfo.param) && dialogInfo.param.contains("permission") && PermissionUtil.hasPermission(AppContext.getContext(), dialogInfo.param)) {
                avaliable1 = true
                avaliable2 = true
            } else {
                avaliable1 = false
                avaliable2 = true
            }
        }
        if (!TextUtils.isEmpty(dialogInfo.button2)) {
            if (!GamePermission.isPermission(dialogInfo.type2)) {
                avaliable2 = false
            } else if (avaliable1 && !TextUtils.isEmpty(dialogInfo.param2) && dialogInfo.param2.contains("permission") && PermissionUtil.hasPermission(AppContext.getContext(), dialogInfo.param2)) {

            } else {
                avaliable1 = false
            }
        }
        if (!TextUtils.isEmpty(dialogInfo.button3)) {
            if (!GamePermission.isPermission(dialogInfo.type3)) {
                avaliable2 = false
            } else if (avaliable1 && !TextUtils.isEmpty(dialogInfo.param3) && dialogInfo.param3.contains("permission") && PermissionUtil.hasPermission(AppContext.getContext(), dialogInfo.param3)) {
            } else {
                avaliable1 = false
            }
        }
        return avaliable2 && avaliable1
    }

    fun expire(): Boolean {
        // Example: with requestTime 0, a current time of 3,600,001 gives true, while exactly
        // 3,600,000 ms gives false.
        return System.currentTimeMillis() - requestTime > 60 * 60 * 1000
    }

    /**
     * 获取点击游戏之前需要展示的权限弹窗
     */
    fun needShowPermissionDialogGameBefore(pkg: String): GamePermission? {
        if (list.isEmpty()) {
            return null
        }
        // Only the first entry matching pkg is checked, because every path inside a match returns
        // or breaks, so later duplicates are never reached.
        for (gamePermission in list) {
            if (TextUtils.equals(gamePermission.packageName, pkg)) {
                if (GamePermission.checkLoginGoogleAccount(gamePermission.googleLoginHide)) {
                    if (!ListUtil.isEmpty(AccountUtils.getAccounts())) {
                        return null
                    }
                }
                //不让弹窗拦截
                if (permissionIntercept(gamePermission)) {
                    return null
                }
                //最大次数，间隔日期，是否展示更多检查
                if (gamePermission.moreThanMaxTime() || gamePermission.notShowMore() ||
                    gamePermission.moreThanDaytime()
                ) {
                    break
                }
                return gamePermission
            }
        }
        return null
    }
}
