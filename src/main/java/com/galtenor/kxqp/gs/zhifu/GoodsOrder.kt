/*
 * In-memory record of one purchase order used for delayed payment checks, holding its goods type,
 * server order id, state and creation time. isActive and isPaying together decide whether
 * DelayQueryManager still returns it.
 */
package com.galtenor.kxqp.gs.zhifu

/**
 * Describe : 内购商品支付订单（保存）
 */
class GoodsOrder(
    val goodsType: Int = -1,
    private val couponId: String = "",
    private val payWayFormServer: Int = -1,
    val orderId: String = "",
    val outTransNo: String = "",
    var state: PayState = PayState.IDLE,//订单状态
    private var payTime: Long = 0,
    private var maxDelayQueryTime: Int = 2 //最大延时查询次数
) {

    private val effectTime: Int = 5 * 60 * 1000 //订单存在时间
    private var delayQueryTime: Int = 0 //已经查询的次数
    private var queryAction: Runnable? = null

    /**
     * 订单是否有效（存活时间内）
     */
    val isActive: Boolean
        get() {
            // An order created without a payTime keeps 0 and is never active.
            if (payTime == 0L) {
                return false
            }
            // effectTime is 300000 ms, so an order stamped at time T stays active until just
            // before T plus five minutes.
            return System.currentTimeMillis() - payTime < effectTime
        }

    /**
     * 是否拥有延时查询次数
     */
    fun hasDelayQueryTime(): Boolean {
        // With the default of 2, two calls to decrementDelayQueryTime make this false.
        return maxDelayQueryTime > 0
    }

    /**
     * 延时查询还能查询次数-1
     */
    fun decrementDelayQueryTime() {
        maxDelayQueryTime -= 1
    }

    /**
     * 订单是否待支付
     */
    val isPaying: Boolean
        get() {
            return state == PayState.PAY_ING
        }

    override fun toString(): String {
        return "GoodsOrder(goodsType=$goodsType, couponId='$couponId', payWayFormServer=$payWayFormServer, orderId='$orderId', outTransNo='$outTransNo', state=$state, payTime=$payTime, maxDelayQueryTime=$maxDelayQueryTime, queryAction=$queryAction, delayQueryTime=$delayQueryTime, effectTime=$effectTime, isActive=$isActive, hasDelayQueryTime=${hasDelayQueryTime()})"
    }
}
