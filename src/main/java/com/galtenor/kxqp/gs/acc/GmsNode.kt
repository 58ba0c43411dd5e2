/*
 * Gson-mapped record pairing a country with a general node and separate login, download and UDP
 * nodes, each with an integer ignore-public flag.
 */
package com.galtenor.kxqp.gs.acc

import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.bean.ReginBean
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON leave nodes null and flags 0.
 */
data class GmsNode(
    @SerializedName("country")
    val country: CityBean? = null,
    @SerializedName("node")
    val node: ReginBean? = null,
    @SerializedName("gmsLoginNode")
    val gmsLoginNode: ReginBean? = null,
    @SerializedName("gmsDownNode")
    val gmsDownNode: ReginBean? = null,
    @SerializedName("gmsUdpNode")
    val gmsUdpNode: ReginBean? = null,
    @SerializedName("ignorePublicGmsLogin")
    val ignorePublicGmsLogin: Int = 0,
    @SerializedName("ignorePublicGmsDown")
    val ignorePublicGmsDown: Int = 0,
    @SerializedName("ignorePublicGmsUdp")
    val ignorePublicGmsUdp: Int = 0,
)
