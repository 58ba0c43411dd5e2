/*
 * Mirrors the Alipay variant in the same package, but checks for the com.tencent.mm app and sets b
 * to "01". fetchCharge gates on that app before asking chargeProvider for an SdkCharge, and
 * startPay posts the filled c object to the main thread.
 */
package com.mibelor.payment.unionpay

import android.os.Handler
import android.os.Looper
import com.chinaums.pppay.a.b
import com.chinaums.pppay.a.c
import com.mibelor.payment.Charge
import com.mibelor.payment.IRequest
import com.mibelor.payment.PayChannel
import com.mibelor.payment.PaymentManager
import com.mibelor.payment.R
import com.mibelor.payment.sdk.SdkCharge

object UnionWechatPayment : PayChannel<IRequest, Charge> {

    override fun createCharge(request: IRequest): Charge? {
        return fetchCharge(request)
    }

    override fun bindCharge(request: IRequest, charge: Charge) {
        startPay(request, charge as SdkCharge)
    }

    /**
     * When com.tencent.mm is absent, it calls onError(-3) with the not_install_wechat text and
     * returns null. With no chargeProvider, it returns null without any callback.
     */
    fun fetchCharge(request: IRequest): SdkCharge? {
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
        return PaymentManager.chargeProvider?.createPayer(request)
    }

    fun startPay(request: IRequest, unpaid: SdkCharge) {
        val order = c()
        order.b = "01"
        order.a = unpaid.appPayRequest
        // The posted block runs later on the main looper, so startPay returns first and reports no
        // result to request.callback.
        Handler(Looper.getMainLooper()).post {
            b.a(request.context).a(order)
        }
    }
}
