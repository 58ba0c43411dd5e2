/*
 * Loads diamond packages and pay channels from the server and starts diamond payments. The pay
 * client's callbacks are turned into PayResult values posted to payResultLiveData. A single
 * PayClient is created lazily by whichever of fetchPayWays or pay runs first, and it is kept until
 * release clears its view reference and drops it; a later call then builds a new one. Each pay
 * call re-attaches the view and this manager as callback before starting, and callbacks whose
 * trade number is not a diamond pay type are ignored.
 */
package com.galtenor.kxqp.gs.diamond.recharge

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.bean.PayChannelItem
import com.galtenor.kxqp.gs.bean.PayChannelList
import com.galtenor.kxqp.gs.callback2.UiHost
import com.galtenor.kxqp.gs.data.PayClient
import com.galtenor.kxqp.gs.data.PayParamExtraData
import com.galtenor.kxqp.gs.data.ProxyMetrics
import com.galtenor.kxqp.gs.diamond.DiamondServices
import com.galtenor.kxqp.gs.diamond.bean.Diamond
import com.galtenor.kxqp.gs.diamond.bean.DiamondWrapper
import com.galtenor.kxqp.gs.diamond.bean.PayWayItem
import com.galtenor.kxqp.gs.sdk.pay.util.PayUtils
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.zhifu.DelayQueryManager
import com.zero.support.core.api.ApiManager2
import com.zero.support.core.task.Response

class DiamondRechargeManager: PayClient.PayCallback {

    val diamondListLiveData = MutableLiveData<DiamondWrapper>()
    val payWayListLiveData = MutableLiveData<List<PayWayItem>?>()
    val payResultLiveData = MutableLiveData<PayResult?>()

    /**
     * Volatile so that creation in fetchPayWays or pay, and clearing in release, are seen across
     * threads.
     */
    @Volatile
    private var channelClient: PayClient? = null

    suspend fun fetchDiamondList(): DiamondWrapper? {
        val response: Response<DiamondWrapper?>? =
            ApiManager2.create(DiamondServices::class.java).diamondConfigList.request()
                .execute()
        // A null or failed response is logged and turned into null, so callers get no list rather
        // than an error.
        return if (response?.isSuccess == true) {
            response.data
        } else {
            logError("getDiamondList/response = $response")
            null
        }
    }

    suspend fun fetchPayWays(context: Context, userId: Int): List<PayWayItem> {
        val payTypes = mutableListOf<PayWayItem>()
        if (null == channelClient) {
            channelClient = PayClient(context, 9)
        }
        val response = channelClient?.queryPayChannels("13", userId.toString())
        // Only a response with code 1 and a non-null pay list is read; anything else is logged,
        // and the empty list is returned rather than null.
        if (null != response && response.code == 1
            && (response.data as PayChannelList?)?.payList != null
        ) {
            for (payChannelItem in (response.data as PayChannelList).payList) {
                val item = toPayWayItem(payChannelItem)
                // Channels that could not be converted, or whose icon is not positive, are
                // dropped.
                item?.takeIf { it.icon > 0 }?.let { payTypes.add(it) }
            }
        } else {
            logError("getPayWay/response = $response")
        }
        return payTypes
    }

    fun pay(context: Context, diamond: Diamond, payType: PayWayItem, view: UiHost.UiView, extraData: PayParamExtraData) {
        if (null == channelClient) {
            channelClient = PayClient(context, 9)
        }
        channelClient?.setReferent(view)
        channelClient?.setPayCallback(this)
        // A diamond id that is not numeric becomes 0, both in the trade number built from the id
        // and 10 and in the startPay call.
        val outerTradeNo = PayUtils.buildPayCode(
            intArrayOf(
                try {
                    diamond.id.toInt()
                } catch (e: Exception) {
                    0
                },
                10
            )
        )
        channelClient?.startPay(outerTradeNo, payType.type, try { diamond.id.toInt() } catch (e: Exception) { 0 }, 13, "", extraData)
    }

    /**
     * Any exception while building the item, such as a channel id that is not a number, yields
     * null, which fetchPayWays skips.
     */
    private fun toPayWayItem(item: PayChannelItem): PayWayItem? {
        try {
            return PayWayItem(item.id.toInt(), item.name).apply {
                if (type == 1) {
                    icon = R.drawable.ic_alipay
                } else if ((type == 2) || (type == 3) || (type == 6) || (type == 11) || (type == 12)) {
                    icon = R.drawable.ic_wechat_pay
                }
                check(item.isDefault == 1)
                checkedBySys = isChecked()
                cornerMark = item.cornerMark
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun logError(msg: String) {
        LogUtil2.e("DiamondRechargeManager", msg)
    }

    override fun onPayStarted(payType: Int, outerTradeNo: Int, param: PayParamExtraData?) {
        if (PayUtils.isDiamondPayType(outerTradeNo)) {
            val s = PayUtils.decodeField(outerTradeNo, 2)
            // Start events carry -1 as the result and status 0, and take the money from the extra
            // data's discount, or 0 when it is absent.
            val value = PayResult(payType, -1).apply {
                orderId = s.toString()
                quantity = 1
                money = param?.discount?:0F
                status = 0
                extraData = param
            }
            payResultLiveData.postValue(value)
        }
    }

    override fun onPayFinished(
        uc: Int,
        payStatus: Int,
        payResult: Int,
        outerTradeNo: Int,
        proxyMetrics: ProxyMetrics?
    ) {
        if (PayUtils.isDiamondPayType(outerTradeNo)) {
            // The order state is updated with uc before the finished result is posted; that result
            // carries uc as its result and status 1.
            DelayQueryManager.updateDiamondOrderState(uc)
            val s = PayUtils.decodeField(outerTradeNo, 2)
            val value = PayResult(payStatus, uc).apply {
                orderId = s.toString()
                quantity = proxyMetrics?.retryTimes?:0
                money = proxyMetrics?.speedScore?:0F
                status = 1
            }
            payResultLiveData.postValue(value)
        }
    }

    /**
     * Returns early when no client exists, so calling it twice has no further effect.
     */
    fun release() {
        if (null == channelClient) return
        channelClient?.clearReferent()
        channelClient = null
    }

    companion object
}
