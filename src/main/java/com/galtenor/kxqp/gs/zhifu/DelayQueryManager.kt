/*
 * Keeps a process-wide stack of recent goods orders so that payment results can be recorded and
 * checked later. Callers push orders with saveOrder or savePayingOrder. Payment result callbacks
 * then mark the newest VIP-page or diamond order through updateVipOrderState or
 * updateDiamondOrderState. checkOrderPaid asks the server whether an order with an id has been
 * paid. Lookups walk from the newest entry and return an order only while it is within its
 * five-minute window and in PAY_ING. Nothing in this object removes an order from the stack.
 */
package com.galtenor.kxqp.gs.zhifu

import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.gs.bean.PayResultInfo
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode
import com.zero.support.core.api.ApiManager2
import com.zero.support.core.task.Response
import java.util.Stack

object DelayQueryManager {
    /**
     * 兼容延时查询支付接口
     */
    private val pendingOrders: Stack<GoodsOrder> = Stack<GoodsOrder>()
    private val TAG: String = "DelayQueryBuyGoods"

    /**
     * 保存订单以便于延时查询
     */
    fun saveOrder(
        goodsType: Int,
        couponId: String,
        payWayFormServer: Int,
        orderId: String,
        state: PayState
    ) {
        val createTime = System.currentTimeMillis()
        val buyGoodsOrder = GoodsOrder(goodsType, couponId, payWayFormServer, orderId, state = state, payTime = createTime)
        Log.i(TAG, "QUERY_ORDER saveOrder ==>  $buyGoodsOrder")
        pendingOrders.add(buyGoodsOrder)
    }

    /**
     * 保存没有订单号的支付中订单
     */
    fun savePayingOrder(
        goodsType: Int,
        couponId: String,
        payWayFormServer: Int
    ) {
        val createTime = System.currentTimeMillis()
        // The empty orderId makes checkOrderPaid return false for this order without any server
        // call, but the find and update methods can still match it.
        val buyGoodsOrder = GoodsOrder(goodsType, couponId, payWayFormServer, "", state = PayState.PAY_ING, payTime = createTime)
        Log.i(TAG, "QUERY_ORDER saveOrder ==>  $buyGoodsOrder")
        pendingOrders.add(buyGoodsOrder)
    }

    /**
     * 查询订单支付状态
     */
    fun checkOrderPaid(order: GoodsOrder): Boolean {
        if (TextUtils.isEmpty(order.orderId)) {
            return false
        }
        try {
            // A non-numeric orderId throws NumberFormatException, which the catch below turns into
            // false.
            val orderId = Integer.parseInt(order.orderId)
            val response: Response<PayResultInfo?>? = ApiManager2.create(ServerApi::class.java).getPayInfo(
                orderId, order.outTransNo
            ).execute().getResult()
            Log.i(TAG, "QUERY_ORDER querOrder ====> response $response")
            // Only paySuccess equal to 1 counts as paid. A null response or null data falls
            // through to false, and an unpaid result leaves the order state unchanged.
            if (response != null && response.data() != null) {
                val paySuccess = response.data()!!.paySuccess == 1
                if (paySuccess) {
                    order.state = PayState.SUCCESS
                }
                return paySuccess
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        return false
    }

    /**
     * 更新Vip页的支付状态
     */
    fun updateVipOrderState(resultCode: Int) {
        val goodsOrder = findActiveOrder()
        Log.d(TAG, "QUERY_ORDER updateVipPageOrderState   goodsOrder  $goodsOrder result  $resultCode")
        if (goodsOrder != null) {
            if (goodsOrder.state == PayState.SUCCESS) {
                return
            }
            // Every result code other than PayResultCode.SUCCESS maps to CANCEL_OR_FAIL, and an
            // order already marked SUCCESS is never downgraded.
            goodsOrder.state = if (resultCode == PayResultCode.SUCCESS) {
                PayState.SUCCESS
            } else {
                PayState.CANCEL_OR_FAIL
            }
        }
    }

    /**
     * 更新钻石订单的支付状态
     */
    fun updateDiamondOrderState(resultCode: Int) {
        val goodsOrder = findDiamondOrder()
        Log.d(TAG, "QUERY_ORDER receiveResultDiamondOrderState   goodsOrder  $goodsOrder result  $resultCode")
        if (goodsOrder != null) {
            if (goodsOrder.state == PayState.SUCCESS) {
                return
            }
            // Same mapping as updateVipOrderState, applied to the newest diamond order.
            goodsOrder.state = if (resultCode == PayResultCode.SUCCESS) {
                PayState.SUCCESS
            } else {
                PayState.CANCEL_OR_FAIL
            }
        }
    }

    fun findActiveOrder(): GoodsOrder? {
        if (pendingOrders.isEmpty()) {
            return null
        }
        // Only the newest VIP-type order counts, because the loop returns at the first match from
        // the top, so an older paying order behind a newer finished one yields null. For example,
        // an order pushed at time 0 is returned at four minutes while PAY_ING, but not at six
        // minutes.
        for (i in pendingOrders.size - 1 downTo 0) {
            val order = pendingOrders[i]
            if (isPendingOrder(order)) {
                return if (order.isActive && order.isPaying) order else null
            }
        }
        return null
    }

    /**
     * 找到目前待支付的钻石订单
     */
    fun findDiamondOrder(): GoodsOrder? {
        if (pendingOrders.isEmpty()) {
            return null
        }
        for (i in pendingOrders.size - 1 downTo 0) {
            val order = pendingOrders[i]
            // goods type of diamond orders
            if (order.goodsType == 13) {
                return if (order.isActive && order.isPaying) order else null
            }
        }
        return null
    }

    /**
     * True for goods types 1, 10 and 11, whatever the order's state; findActiveOrder uses it to
     * pick the order it inspects.
     */
    fun isPendingOrder(goodsOrder: GoodsOrder): Boolean {
        // goods types of VIP page orders
        return goodsOrder.goodsType == 1 || goodsOrder.goodsType == 10 || goodsOrder.goodsType == 11
    }
}
