/*
 * Pays through the WeChat open SDK. createCharge checks that WeChat is installed and gets a
 * WechatCharge via createStrategy, then bindCharge copies that charge's fields into a PayReq that
 * is sent on the main thread.
 */
package com.mibelor.payment.wechat

import android.os.Handler
import android.os.Looper
import com.mibelor.payment.Charge
import com.mibelor.payment.IRequest
import com.mibelor.payment.PayChannel
import com.mibelor.payment.PaymentManager
import com.mibelor.payment.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WechatPayment : PayChannel<IRequest, Charge> {

    override fun createCharge(request: IRequest): Charge? {
        return fetchCharge(request)
    }

    override fun bindCharge(request: IRequest, charge: Charge) {
        startPay(request, charge as WechatCharge)
    }

    /**
     * A missing app triggers onError(-3) with the not_install_wechat text and a null result. A
     * null chargeProvider returns null silently.
     */
    fun fetchCharge(request: IRequest): WechatCharge? {
        if (!PaymentManager.isAppInstalled(
                request.context,
                "com.tencent.mm"
            )
        ) {
            request.callback.onError(
                -3,
                request.context.getString(R.string.not_install_wechat)
            )
            return null
        }
        return PaymentManager.chargeProvider?.createStrategy(request)
    }

    fun startPay(request: IRequest, unpaid: WechatCharge) {
        //切到主线程调用微信 SDK
        Handler(Looper.getMainLooper()).post {
            // A new API object is created and registered with the charge's appId on every payment,
            // before the request is sent.
            val api: IWXAPI = WXAPIFactory.createWXAPI(request.context, unpaid.appId)
            api.registerApp(unpaid.appId)
            val req = PayReq()
            req.appId = unpaid.appId
            req.partnerId = unpaid.partnerId
            req.prepayId = unpaid.prepayId
            req.packageValue = unpaid.packageValue
            req.nonceStr = unpaid.nonceStr
            req.timeStamp = unpaid.timeStamp
            req.sign = unpaid.sign
            req.extData = unpaid.extData
            // sendReq runs inside the posted block, after startPay has returned, and nothing here
            // reports to request.callback.
            api.sendReq(req)
        }
    }

}
