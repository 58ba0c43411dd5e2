/*
 * Gson model for a package's node response: the chosen country, the main node, and separate GP
 * login and download nodes, plus two integer ignore flags.
 */
package com.galtenor.kxqp.gs.acc

import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.bean.ReginBean
import com.google.gson.annotations.SerializedName

data class GpNode(
    @SerializedName("country") val country: CityBean?,
    @SerializedName("node") val node: ReginBean?,
    @SerializedName("gpLoginNode") val gpLoginNode: ReginBean?,
    @SerializedName("gpDownNode") val gpDownNode: ReginBean?,
    @SerializedName("ignorePublicGpLogin") val ignorePublicGpLogin: Int,
    @SerializedName("ignorePublicGpDown") val ignorePublicGpDown: Int,
) {
    /**
     * Prints every field, including the nested beans' own toString output.
     */
    override fun toString(): String {
        return "GpNode(country=$country, node=$node, gpLoginNode=$gpLoginNode, gpDownNode=$gpDownNode," +
                " ignorePublicGpLogin=$ignorePublicGpLogin, ignorePublicGpDown=$ignorePublicGpDown)"
    }
}
