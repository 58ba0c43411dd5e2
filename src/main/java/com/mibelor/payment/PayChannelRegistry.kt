package com.mibelor.payment

import com.mibelor.payment.a.AppletPayProvider
import com.mibelor.payment.b.DiamondPayProvider
import com.mibelor.payment.h5.H5Channel
import com.mibelor.payment.alipay.AlipayPayment
import com.mibelor.payment.unionpay.UnionAlipayPayment
import com.mibelor.payment.unionpay.UnionWechatPayment
import com.mibelor.payment.wechat.WechatPayment

/**
 * Maps the numbers found in IRequest.channel to PayChannel objects, preloaded with seven channels
 * numbered 1 to 7.
 */
object PayChannelRegistry {
    private val channels = HashMap<Int, PayChannel<IRequest, Charge>>()

    init {
        registerChannel(1, AlipayPayment)
        registerChannel(2, WechatPayment)
        registerChannel(3, UnionWechatPayment)
        registerChannel(4, UnionAlipayPayment)
        registerChannel(5, AppletPayProvider)
        registerChannel(6, H5Channel)
        registerChannel(7, DiamondPayProvider)
    }

    fun registerChannel(channel: Int, pay: PayChannel<*, *>) {
        // Registering a number that is already present replaces the earlier channel for that
        // number.
        channels[channel] = pay as PayChannel<IRequest, Charge>
    }

    /**
     * Returns null for any number never registered, for example 0 or 8.
     */
    fun findChannel(channel: Int): PayChannel<IRequest, Charge>? {
        return channels[channel]
    }
}
