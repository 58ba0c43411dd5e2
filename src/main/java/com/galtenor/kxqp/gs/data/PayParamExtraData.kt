/*
 * Payment extra data; equals, hashCode and copy use only source, because the other fields are
 * declared in the body.
 */
package com.galtenor.kxqp.gs.data

data class PayParamExtraData(val source: String) {

    var discount: Float = 0f
    var productId: String = "" //商品id
    var orderId: String = "" //订单id
}
