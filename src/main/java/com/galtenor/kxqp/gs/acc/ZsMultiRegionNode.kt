/*
 * Gson-mapped pairing of a region name with its ZsNode list, exposed read-only through getters.
 */
package com.galtenor.kxqp.gs.acc

import com.google.gson.annotations.SerializedName

data class ZsMultiRegionNode(
    @SerializedName("region") private var region: String,
    @SerializedName("nodeList") private var nodeList: List<ZsNode>
) {
    fun getNodeList(): List<ZsNode> = nodeList
    fun getRegion(): String = region
}
