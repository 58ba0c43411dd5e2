/*
 * Maps a payment channel id to a display label: getChannelName returns fixed labels for ids 1, 2
 * and 3 and a fallback label for any other id, such as 0 or 7.
 */
package com.galtenor.kxqp.gs.zhifu

import android.util.SparseArray
import kotlin.jvm.JvmStatic

/**
 * Describe :
1:支付宝
2:微信
3:云闪付-微信
4:云闪付-支付宝
5：微信小程序支付
6：H5支付
7：钻石支付
 */
object PayChannelNames {
    private val names: SparseArray<String> = SparseArray()

    init {
        names.put(1, "支付宝")
        names.put(2, "微信")
        names.put(3, "云闪付-微信")
        names.put(4, "云闪付-支付宝")
        names.put(5, "微信小程序支付")
        names.put(6, "H5支付")
        names.put(7, "钻石支付")
    }

    @JvmStatic
    fun getChannelName(channelId: Int): String {
        return when (channelId) {
            1 -> "支付宝"
            2 -> "微信"
            3 -> "好友代付"
            else -> "未知"
        }
    }
}
