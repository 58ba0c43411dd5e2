/*
 * Gson-mapped collect status and package-name string; isCollection counts only status 1 as
 * collected, so 0 or any other value means not collected.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

/**
 * @Dec 游戏收藏结果
 */
data class GameCollectionResult(
    /**
     * 0-未收藏，1-已收藏
     */
    @SerializedName("status")
    val status: Int = 0,

    /**
     * 游戏包名列表
     */
    @SerializedName("pkgList")
    val gamePkgNames: String?
) {
    companion object {
        @JvmStatic
        fun isCollection(status: Int): Boolean {
            return status == 1
        }
    }
}
