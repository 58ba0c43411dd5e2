/*
 * Builds the list of payment channels for a membership plan. It asks PaymentProvider for channels;
 * if none come back, it falls back to up to three locally built channels chosen by planType and
 * configType. Otherwise it sets the display name and icon of each fetched channel by typeId, and
 * removes typeId 2 entries when configType is "1". The create* factories supply the fallback
 * entries.
 */
package com.galtenor.kxqp.gs.ui.pay.member

import android.content.Context
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.zhifu.PaymentChannel
import com.galtenor.kxqp.gs.zhifu.PaymentProvider

object PayChannelList2 {
    @JvmStatic
    @JvmOverloads
    fun getChannels(context: Context, planType: Int, configType: String? = null): List<PaymentChannel> {
        // A null result from the provider is handled like an empty one; copying into a mutable
        // list lets the code below add or remove entries.
        val list = PaymentProvider.fetchChannels(context, planType)?.toMutableList() ?: mutableListOf()
        if (list.isEmpty()) {
            list.add(createAlipayChannel())
            // Example: planType 1 with configType "1" yields only the Alipay channel, while
            // planType 2 with configType null yields all three.
            if (configType != "1") list.add(createWeixinChannel())
            if (planType != 1) {
                list.add(createFriendsChannel())
            }
        } else {
            // Fetched channels whose typeId is not 1, 2 or 3 keep their own name and icon.
            list.forEach {
                when (it.typeId) {
                    1 -> it.run {
                        payShowName = ""
                        iconRes = R.drawable.new_alipay
                    }
                    2 -> it.run {
                        payShowName = ""
                        iconRes = R.drawable.new_wei_xin_pay
                    }
                    3 -> it.run {
                        payShowName = ""
                        iconRes = R.drawable.friends_pay
                    }
                }
            }
            //configType 为 1 时过滤掉微信
            if (configType == "1") {
                // Entries are removed through the iterator so the list can shrink while it is
                // walked; calling remove on the list inside a for-each would throw
                // ConcurrentModificationException.
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().typeId == 2) {
                        iterator.remove()
                    }
                }
            }
        }
        return list
    }

    @JvmStatic
    fun createAlipayChannel(): PaymentChannel {
        return PaymentChannel(
                1, 1, 1,
                "", R.drawable.new_alipay
        )
    }

    @JvmStatic
    fun createWeixinChannel(): PaymentChannel {
        return PaymentChannel(
                2, 2, 2,
                "", R.drawable.new_wei_xin_pay
        )
    }

    @JvmStatic
    fun createFriendsChannel(): PaymentChannel {
        return PaymentChannel(
                6, 9, 3,
                "", R.drawable.friends_pay
        )
    }
}
