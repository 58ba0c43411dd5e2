/*
 * Gson-mapped game function entry with id, package names, icon, title, url and speed nodes.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

data class GameFunction(
    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("pkgname")
    var pkgName: List<String>? = null,

    @SerializedName("icon")
    var icon: String? = null,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("url")
    var url: String? = null,

    @SerializedName("speedNode")
    var speedNodes: List<ReginBean> = ArrayList()
) {
    /**
     * True only when at least one speed node is present; the empty default gives false.
     */
    fun isAccUrl(): Boolean {
        return speedNodes.isNotEmpty()
    }
}
