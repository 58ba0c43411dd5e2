/*
 * Routes payment requests and WeChat SDK results. pay looks up a channel for the request's channel
 * key and hands the request to it. handleResult maps WeChat responses back onto the PayCallback
 * objects in pendingPayments, which is keyed by prepay id or out-trade number. chargeProvider must
 * be set before pay, and the channel providers also read it to build charges.
 */
package com.mibelor.payment

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import com.mibelor.payment.h5.H5Channel
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayResp
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * 支付中心
 */
object PaymentManager {

    //订单
    @JvmField
    val pendingPayments = ConcurrentHashMap<String, PayCallback>()

    //订单数据提供方
    @JvmField
    internal var chargeProvider: PayChannelFactory? = null

    /**
     * 发起支付
     * @param request Request
     * @param coroutineContext CoroutineContext
     */
    @JvmStatic
    suspend fun pay(request: IRequest, coroutineContext: CoroutineContext) {
        // The lookup, the processing and any onError call all run in the caller-supplied context.
        withContext(coroutineContext) {
            // With no provider set, nothing is processed and the request's callback is never
            // invoked; only a log line records it.
            if (chargeProvider == null) {
                Log.e("ZMPayment", "pay: chargeProvider is null")
                return@withContext
            }
            // A null lookup means the channel key is unknown, and that is reported as onError code
            // 5.
            val createCharge = PayChannelRegistry.findChannel(request.channel)
            if (createCharge == null) {
                request.callback.onError(5, "不支持的支付方式，请联系客服")
                return@withContext
            }
            // An Exception thrown by the channel is logged and turned into onError code 3, so pay
            // does not rethrow it.
            try {
                createCharge.process(request)
            } catch (e: Exception) {
                Log.e("ZMPayment", "pay: $e")
                e.printStackTrace()
                request.callback.onError(3, "支付异常，请重试")
            }
        }
    }

    /**
     * 微信支付回调
     */
    @JvmStatic
    fun handleResult(resp: BaseResp) {
        Log.e("ZMPayment", "handleResult: ${resp.errCode}-${resp.type}")
        // 5: 微信支付
        if (resp.type == 5) {
            // If resp is not a PayResp, prepayId is null and all pending orders are swept instead.
            val payResp = resp as? PayResp
            val prepayId = payResp?.prepayId
            if (prepayId.isNullOrBlank()) {
                checkPayResults()
            } else {
                // A prepay id with no registered callback is ignored, and any errCode other than
                // cancel or OK becomes onError(3).
                pendingPayments[prepayId]?.let {
                    when (resp.errCode) {
                        BaseResp.ErrCode.ERR_USER_CANCEL -> it.onCancel()
                        BaseResp.ErrCode.ERR_OK -> it.onSuccess()
                        else -> it.onError(3)
                    }
                }
            }
        // 19: 拉起小程序
        } else if (resp.type == 19) {
            val extMsg = (resp as WXLaunchMiniProgram.Resp).extMsg
            Log.e("ZMPayment", "handleResult: $extMsg")
            // A null or empty extMsg ends handling without any callback.
            if (!TextUtils.isEmpty(extMsg)) {
                try {
                    if (TextUtils.equals(extMsg, "wechat")) {
                        checkPayResults()
                        return
                    }
                    val json = JSONObject(extMsg)
                    // Messages without a true selfMiniApp flag are dropped, and a missing flag
                    // counts as false.
                    if (!json.optBoolean("selfMiniApp")) {
                        return
                    }
                    val payResult = json.optInt("payResult", -1)
                    // outTradeNo is read as an int, so a missing or non-numeric value becomes the
                    // key "0".
                    val outTradeNo = json.optInt("outTradeNo").toString()
                    Log.e("ZMPayment", "handleResult: $payResult-$outTradeNo")
                    // Example: {"selfMiniApp":true,"payResult":1,"outTradeNo":123} looks up "123"
                    // and calls onSuccess. A missing payResult (-1) calls onError(-1).
                    pendingPayments[outTradeNo]?.let {
                        when (payResult) {
                            0 -> it.onCancel()
                            1 -> it.onSuccess()
                            else -> it.onError(payResult)
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed JSON only prints the stack trace, and no callback is invoked.
                    e.printStackTrace()
                }
            }
        }
    }

    @JvmStatic
    fun initSdk(context: Context) {
        H5Channel.resetFriendPayFlag(context)
    }

    @JvmStatic
    private fun checkPayResults() {
        val each = pendingPayments.iterator()
        while (each.hasNext()) {
            val entry = each.next()
            val charge = entry.value
            Log.e("ZMPayment", "checkPayResult: $charge-${charge.isPaying()}")
            // Entries still reporting isPaying are removed from the map. Every other entry gets
            // confirm() and stays registered.
            if (charge.isPaying()) {
                each.remove()
                continue
            }
            charge.confirm()
        }
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            // A missing package makes getPackageInfo throw NameNotFoundException, which maps to
            // false.
            context.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
