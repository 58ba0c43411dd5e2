/*
 * Gson-mapped price list whose findFirstRiotAccountPriceBean copies the parent's type and
 * inventory into every config and marks the first config that has inventory as selected.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

data class AllRiotAccountPriceBean(
    @SerializedName("totalInventory")
    var totalInventory: Int,
    @SerializedName("isReBuy")
    var isReBuy: Int,
    @SerializedName("type")
    var type: Int,
    @SerializedName("configs")
    var configs: List<RiotAccountPriceBean>,
) {
    fun findFirstRiotAccountPriceBean(): RiotAccountPriceBean {
        var trueBean: RiotAccountPriceBean? = null
        configs?.forEach {
            it.setType(type)
            it.totalInventory = totalInventory.toString()
            // Once a bean with inventory is found this check stays false, so only the first match
            // is selected; if none has inventory, a blank RiotAccountPriceBean is returned.
            if (trueBean?.haInventory() != true && it.haInventory()) {
                it.isSelected = true
                trueBean = it
            }
        }
        return trueBean ?: RiotAccountPriceBean()
    }

}
