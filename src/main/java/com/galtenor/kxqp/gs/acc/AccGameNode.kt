package com.galtenor.kxqp.gs.acc

import com.galtenor.kxqp.gs.bean.ReginBean
import com.google.gson.annotations.SerializedName

data class AccGameNode(
    @SerializedName("gameNode")
    val gameNode: ReginBean?,
    @SerializedName("loginNode")
    val loginNode: ReginBean?,
    @SerializedName("downNode")
    val downNode: ReginBean?,
    @SerializedName("gpNodeList")
    val gpNodeList: MutableList<GpNode>?,
    @SerializedName("publicGpAclNode")
    val publicGpAclNode: GpPubNode?
) {
    val label: String = ""

    /** The region of the game node, e.g. "cn" for a mainland node; null without a game node. */
    fun getProxyArea(): String? = gameNode?.region
}
