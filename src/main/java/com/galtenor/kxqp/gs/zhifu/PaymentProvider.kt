/*
 * Acts as the payment library's channel factory. Each create method asks PaymentSource for a
 * server-built charge and turns its JSON data into the charge type that channel needs. A response
 * code of 1 means success; any other code goes to the request's callback through onError, and null
 * is returned. The diamond route instead spends diamonds locally through DiamondManager.
 */
package com.galtenor.kxqp.gs.zhifu

import android.content.Context
import com.mibelor.payment.IRequest
import com.mibelor.payment.PayChannelFactory
import com.mibelor.payment.PaymentManager
import com.mibelor.payment.a.AppletCharge
import com.mibelor.payment.b.DiamondResult
import com.mibelor.payment.h5.H5Charge
import com.mibelor.payment.h5.UserInfoProviderHolder
import com.mibelor.payment.sdk.SdkCharge
import com.mibelor.payment.wechat.WechatCharge
import com.galtenor.kxqp.gs.diamond.DiamondManager
import com.galtenor.kxqp.util.GsonHolder
import kotlin.jvm.JvmStatic

/**
 * Describe : 支付请求实现
 */
object PaymentProvider : PayChannelFactory {

    /**
     * Registration runs in the object initializer, so the factory and the H5 user info provider
     * are installed only once PaymentProvider is first accessed.
     */
    init {
        PaymentManager.chargeProvider = this
        UserInfoProviderHolder.setProvider(PayJsDataProvider)
    }

    /**
     * 支付渠道
     */
    @JvmStatic
    fun fetchChannels(context: Context, goodsType: Int): List<PaymentChannel>? {
        // A null data payload yields null rather than an empty list.
        val listResult = PaymentSource.fetchPayList(context, goodsType).data
        return listResult?.list
    }

    override fun createPayer(request: IRequest): SdkCharge? {
        val responseData = PaymentSource.fetchSdkCharge(request)
        if (responseData.code == 1) {
            return GsonHolder.getGson().fromJson(responseData.data, SdkCharge::class.java)
        }
        request.callback.onError(responseData.code, responseData.msg)
        return null
    }

    override fun createStrategy(request: IRequest): WechatCharge? {
        val responseData = PaymentSource.fetchSdkCharge(request)
        var wechatCharge: WechatCharge? = null
        if (responseData.code == 1) {
            val sdkCharge = GsonHolder.getGson().fromJson(responseData.data, SdkCharge::class.java)
            // If the SDK payload parses to null, null is returned without calling onError.
            if (sdkCharge != null) {
                wechatCharge = GsonHolder.getGson().fromJson(sdkCharge.appPayRequest, WechatCharge::class.java)
                // The WeChat request is parsed from the nested appPayRequest string, then given
                // the outer trade number and the amount.
                wechatCharge.outTradeNo = sdkCharge.outTradeNo
                wechatCharge.actualPrice = sdkCharge.amount
            }
            return wechatCharge
        }
        request.callback.onError(responseData.code, responseData.msg)
        return null
    }

    override fun createBankPayer(request: IRequest): AppletCharge? {
        val responseData = PaymentSource.fetchAppletCharge(request)
        if (responseData.code == 1) {
            return GsonHolder.getGson().fromJson(responseData.data, AppletCharge::class.java)
        }
        request.callback.onError(responseData.code, responseData.msg)
        return null
    }

    override fun createH5Payer(request: IRequest): H5Charge? {
        val responseData = PaymentSource.fetchH5Charge(request)
        if (responseData.code == 1) {
            return GsonHolder.getGson().fromJson(responseData.data, H5Charge::class.java)
        }
        request.callback.onError(responseData.code, responseData.msg)
        return null
    }

    override fun createQuickPayer(request: IRequest): DiamondResult {
        val goods = request.goods
        val result = DiamondManager.getInstance().consumeDiamonds(request.context, goods.id, goods.type, goods.count)
        // A null resultCode becomes 0, while null diamond amounts stay null after conversion to
        // Float.
        return DiamondResult(
            result.resultCode ?: 0,
            result.goodsUsedDiamond?.toFloat(),
            result.diffDiamond?.toFloat()
        )
    }
}
