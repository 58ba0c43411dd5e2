/*
 * Gson-mapped holder for two nullable ZsNode lists, read from the keys gmsLoginNodePub and
 * gmsDownNodePub.
 */
package com.galtenor.kxqp.gs.acc

import com.google.gson.annotations.SerializedName

data class ZsGmsPubNode(
    @SerializedName("gmsLoginNodePub") private var gmsLoginNodePub: List<ZsNode>?,
    @SerializedName("gmsDownNodePub") private var gmsDownNodePub: List<ZsNode>?
)
