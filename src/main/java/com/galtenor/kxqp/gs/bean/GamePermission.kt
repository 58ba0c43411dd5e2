/*
 * Gson-mapped rule for one package, carrying up to three type, param and button sets plus content
 * and display limits. Instance methods compare those limits with counts held in localAction and
 * test the first type string, while the companion helpers test any type value, including null.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName
import util.NetworkInfo2

data class GamePermission(
    @SerializedName("id")
    var id: Long,
    @SerializedName("packageName")
    var packageName: String,
    @SerializedName("param")
    var param: String,
    @SerializedName("param2")
    var param2: String,
    @SerializedName("param3")
    var param3: String,
    @SerializedName("type")
    var type: String,
    @SerializedName("type2")
    var type2: String,
    @SerializedName("type3")
    var type3: String,
    @SerializedName("button")
    var button: String,
    @SerializedName("button2")
    var button2: String,
    @SerializedName("button3")
    var button3: String,
    @SerializedName("content")
    var content: String,
    @SerializedName("showNumDay")
    var showNumDay: Int,
    @SerializedName("showNumAll")
    var showNumAll: Int,
    @SerializedName("noticeHide")
    var noticeHide: Int,
    var localAction: GameLocalAction,
    @SerializedName("opportunity")
    var opportunity: String,
    @SerializedName("googleLoginHide")
    var googleLoginHide: Int = 0
) {

    fun moreThanDaytime(): Boolean {
        // Elvis binds tighter than <=, so a missing entry under NetworkInfo2.currentKey() counts
        // as 0: showNumDay 0 then gives true, showNumDay 3 gives false.
        return showNumDay <= localAction.showDayMap[NetworkInfo2.currentKey()] ?: 0
    }

    fun moreThanMaxTime(): Boolean {
        // True once totalCount reaches showNumAll, e.g. limit 5 with a count of 5 or 6.
        return showNumAll <= localAction.totalCount
    }

    /**
     * 不在提醒
     */
    fun notShowMore(): Boolean {
        return localAction.notShowMore
    }

    /**
     * 是否显示说明
     */
    fun showNotice(): Boolean {
        return noticeHide == 0
    }

    /**
     * 类型是否为 nothing
     */
    fun typeNoting(): Boolean {
        // Only the first type field is tested; type2 and type3 are ignored here.
        return type == "nothing"
    }

    fun typeRequestPermission(): Boolean {
        return type == "permissions"
    }

    companion object {
        const val START_PAGE = "launch_page"
        const val GAME_BEFORE = "game_before"
        const val GAME_END = "game_end"

        /**
         * Companion checks take a nullable string so type2 or type3 can be passed too; null yields
         * false.
         */
        fun isLink(type: String?): Boolean {
            return type == "link"
        }

        fun isPermission(type: String?): Boolean {
            return type == "permissions"
        }

        fun isNothing(type: String?): Boolean {
            return type == "nothing"
        }

        /**
         * 判断游戏方是否登录谷歌账号
         */
        fun checkLoginGoogleAccount(googleLoginHide: Int): Boolean {
            return googleLoginHide == 1
        }
    }
}
