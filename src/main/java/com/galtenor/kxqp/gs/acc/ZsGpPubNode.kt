/*
 * Gson-mapped holder for two nullable ZsNode lists, the login and download public nodes. Both are
 * read-only through getters, and either may be null.
 */
package com.galtenor.kxqp.gs.acc

import com.google.gson.annotations.SerializedName

data class ZsGpPubNode(
    @SerializedName("gpLoginNodePub") private var gpLoginNodePub: List<ZsNode>?,
    @SerializedName("gpDownNodePub") private var gpDownNodePub: List<ZsNode>?
) {
    fun getGpDownNodePub(): List<ZsNode>? = gpDownNodePub
    fun getGpLoginNodePub(): List<ZsNode>? = gpLoginNodePub
}
