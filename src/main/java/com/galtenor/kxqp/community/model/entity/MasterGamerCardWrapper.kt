/*
 * Gson-mapped holder for the game_gods list of player cards. Each card compares itself to another
 * card by four display strings and by its properties' displayed values, not by gameId, pkgName or
 * isAddCard. Its hash uses only nickName, so cards that are equal always hash alike. toString
 * dumps the card as JSON through the shared Gson instance.
 */
package com.galtenor.kxqp.community.model.entity

import android.text.TextUtils
import com.galtenor.kxqp.community.model.entity.MasterGamerCardWrapper.MasterGamerCard
import com.google.gson.annotations.SerializedName
import com.zero.support.core.api.ApiManager2

data class MasterGamerCardWrapper(
    @SerializedName("game_gods")
    val cards: List<MasterGamerCard>?,
) {

    /**
     * gameId is the only constructor field. The explicit equals and hashCode replace the
     * data-class versions, so gameId plays no part in equality.
     */
    data class MasterGamerCard(@SerializedName("game_id") var gameId: Int) {
        @SerializedName("package_name")
        var pkgName: String? = null

        @SerializedName("nickname")
        var nickName: String? = null

        @SerializedName("game_icon")
        var iconUrl: String? = null
        var screenshot: String? = null
        var status: String? = null
        var isAddCard = false
        var properties: List<Property>? = null

        override fun toString(): String {
            return ApiManager2.getGson().toJson(this)
        }

        override fun equals(other: Any?): Boolean {
            if (other !is MasterGamerCard) {
                return false
            }
            if (
                !TextUtils.equals(nickName, other.nickName)
                || !TextUtils.equals(status, other.status)
                || !TextUtils.equals(screenshot, other.screenshot)
                || !TextUtils.equals(iconUrl, other.iconUrl)
            ) {
                return false
            }
            // A later property with the same key overwrites an earlier one.
            val map = linkedMapOf<String, String>()
            properties?.forEach {
                // The displayed value wins when present. For example, value "5" with showValue ""
                // is stored as "5", while showValue "Gold" is stored as "Gold".
                map[it.key] = if (TextUtils.isEmpty(it.showValue)) it.value else it.showValue
            }
            if (!map.isNullOrEmpty()) {
                // Every property of other must match the entry for its key here. A null or empty
                // list on other means not equal.
                other.properties?.forEach {
                    val value = if (TextUtils.isEmpty(it.showValue)) it.value else it.showValue
                    if (!TextUtils.equals(value, map[it.key])) {
                        return false
                    }
                } ?: return false
                // This is reached only after every one of other's properties matched its key in
                // the map.
                return !other.properties.isNullOrEmpty()
            } else {
                // This card has no properties, so it equals other only when other's list is
                // non-null and empty. Two cards whose lists are both null are unequal.
                other.properties?.let {
                    return it.isEmpty()
                }
                return false
            }
        }

        override fun hashCode(): Int {
            // Only nickName feeds the hash, and equals also requires matching nickName, so the two
            // stay consistent.
            return nickName?.hashCode() ?: 0
        }

        data class Property(
            val key: String,
            val value: String,
            @SerializedName("show_value")
            val showValue: String,
        )
    }
}
