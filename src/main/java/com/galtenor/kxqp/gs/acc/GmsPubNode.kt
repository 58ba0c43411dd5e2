/*
 * Gson-mapped record of public login, download and UDP nodes, each nullable and with no default
 * value.
 */
package com.galtenor.kxqp.gs.acc

import com.galtenor.kxqp.gs.bean.ReginBean
import com.google.gson.annotations.SerializedName

data class GmsPubNode(
    @SerializedName("gmsLoginNodePub")
    val gmsLoginNodePub: ReginBean?,
    @SerializedName("gmsDownNodePub")
    val gmsDownNodePub: ReginBean?,
    @SerializedName("gmsUdpNodePub")
    val gmsUdpNodePub: ReginBean?,
)
