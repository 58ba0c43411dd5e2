package com.galtenor.kxqp.gs.out.vip

import com.galtenor.kxqp.gs.zhifu.PaymentChannel

/**
 * A pay channel offered in the in-game VIP dialog, and whether it is the selected one. goods is
 * what the row shows (type and name); info is what the payment request is built from.
 */
class PayMethod(channel: PaymentChannel) {
    var selected: Boolean = false
    val goods = Goods(channel.typeId, channel.payShowName)
    val info = Info(channel.paySceneId, channel.payTypeId, channel.typeId)

    class Goods(val type: Int, val name: String)

    class Info(val channel: Int, val payType: Int, val payMethod: Int)
}
