/*
 * Holds one payment event for observers. The pay method and result are fixed at construction, and
 * the order details are set afterwards.
 */
package com.galtenor.kxqp.gs.diamond.recharge

import com.galtenor.kxqp.gs.data.PayParamExtraData

class PayResult(
    val payMethod: Int,
    val payResult: Int,
) {
    // "唯一订单号"
    var orderId: String? = null
    var quantity: Int = 0
    var money: Float = 0F
    var extraData: PayParamExtraData? = null

    /**
     * 0: 支付结果回调  1: 支付状态回调
     */
    var status: Int = 0

    /**
     * Equality and hash use only payMethod and payResult, so results for different orders with the
     * same pair compare equal; PayResult(1, -1) hashes to 31 × 1 − 1 = 30.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayResult) return false
        if (payMethod != other.payMethod) return false
        if (payResult != other.payResult) return false
        return true
    }

    override fun hashCode(): Int {
        var result = payMethod
        result = 31 * result + payResult
        return result
    }

    override fun toString(): String {
        return "PayResult(payMethod=$payMethod, payResult=$payResult)"
    }

    companion object
}
