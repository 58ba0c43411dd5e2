/*
 * Gson-mapped favorite (collect) state for one item. The collectStatus and collectNum keys fill
 * favoriteStatus and favoriteNum, while id, index and toast keep their own names.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

class FavoriteStatus {
    @JvmField
    @SerializedName("collectStatus")
    var favoriteStatus: Int = 0
    @JvmField
    @SerializedName("collectNum")
    var favoriteNum: Int = 0
    @JvmField
    var id: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var toast: PlanetExpToast? = null

    /**
     * 是否收藏
     */
    fun isFavorite() = favoriteStatus == FAVORITE_STATUS_SELECTED

    /**
     * Status values compare against favoriteStatus, and operate values are separate request codes,
     * so 1 means selected or favorite depending on use.
     */
    companion object {
        /**
         *  未收藏
         */
        const val FAVORITE_STATUS_NONE = 0

        /**
         *  状态为1-当前用户已收藏
         */
        const val FAVORITE_STATUS_SELECTED = 1

        /**
         * 操作类型-1：收藏
         */
        const val OPERATE_FAVORITE = 1

        /**
         * 操作类型-2：取消收藏
         */
        const val OPERATE_FAVORITE_CANCEL = 2
        const val TYPE_ARTICLE = 1
    }
}
