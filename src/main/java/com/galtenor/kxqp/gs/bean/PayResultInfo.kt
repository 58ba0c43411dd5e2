/*
 * Gson maps the JSON names paysuccess, paymoney and paytime onto these properties. The generated
 * equals compares paySuccess only, since it is the one constructor property.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

data class PayResultInfo(
    @SerializedName(value = "paysuccess")
    val paySuccess: Int
) {
    @SerializedName(value = "paymoney")
    var payMoney: Int = 0
    @SerializedName(value = "paytime")
    var payTime: Long = 0L

    override fun toString(): String {
        return "PayResultInfo{" +
                "paySuccess=" + paySuccess +
                ", payTime=" + payTime +
                ", payMoney=" + payMoney +
                "}"
    }
}
