/*
 * Starts a payment for the app with package com.eg.android.AlipayGphone. fetchCharge first checks
 * that the app is installed, then gets an SdkCharge from chargeProvider. startPay copies
 * appPayRequest into a c object with b set to "04" and posts it to the main thread.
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

object UnionAlipayPayment : PayChannel<IRequest, Charge> {

    override fun createCharge(request: IRequest): Charge? {
        return fetchCharge(request)
    }

    override fun bindCharge(request: IRequest, charge: Charge) {
        startPay(request, charge as SdkCharge)
    }

    /**
     * A missing app is reported as onError(-3) with the not_install_ali text, and null is
     * returned. A null chargeProvider also gives null, but with no callback.
     */
    fun fetchCharge(request: IRequest): SdkCharge? {
        if (!PaymentManager.isAppInstalled(
                request.context,
                "com.eg.android.AlipayGphone"
            )
        ) {
            request.callback.onError(
                -3,
                request.context.getString(R.string.not_install_ali)
            )
            return null
        }
        return PaymentManager.chargeProvider?.createPayer(request)
    }

    fun startPay(request: IRequest, unpaid: SdkCharge) {
        val order = c()
        order.b = "04"
        order.a = unpaid.appPayRequest
        // post returns at once, so startPay ends before the posted block runs, and nothing here
        // calls request.callback.
        Handler(Looper.getMainLooper()).post {
            b.a(request.context).a(order)
        }
    }
}
