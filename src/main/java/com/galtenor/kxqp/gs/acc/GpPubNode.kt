/*
 * Gson model for the public GP login and download nodes; either node may be null.
 */
package com.galtenor.kxqp.gs.acc

import com.galtenor.kxqp.gs.bean.ReginBean
import com.google.gson.annotations.SerializedName

data class GpPubNode(
    @SerializedName("gpLoginNodePub") val gpLoginNodePub: ReginBean?,
    @SerializedName("gpDownNodePub") val gpDownNodePub: ReginBean?,
) {
    override fun toString(): String {
        return "$gpLoginNodePub, gpDownNodePub=$gpDownNodePub)"
    }
}
