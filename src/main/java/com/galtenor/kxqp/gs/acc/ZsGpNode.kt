/*
 * Gson-mapped pairing of a nullable CityBean country with its ZsNode list, read from the keys
 * country and nodeList and exposed only through getters.
 */
package com.galtenor.kxqp.gs.acc

import com.galtenor.kxqp.gs.bean.CityBean
import com.google.gson.annotations.SerializedName

data class ZsGpNode(
    @SerializedName("country") private var country: CityBean?,
    @SerializedName("nodeList") private var nodeList: List<ZsNode>
) {
    fun getCountry(): CityBean? = country
    fun getNodeList(): List<ZsNode> = nodeList
}
