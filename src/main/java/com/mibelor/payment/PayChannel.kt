/*
 * Drives one payment for any channel. process creates the charge and hands it to the callback. It
 * then binds it and registers the callback in PaymentManager.pendingPayments under the charge's
 * key. Finally it starts observing the request's lifecycle. If createCharge returns null, only
 * attachRequest has happened, and no hook or lifecycle observation follows.
 */
package com.mibelor.payment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.mibelor.payment.wechat.WechatCharge

interface PayChannel<R : IRequest, C : Charge> {
    fun createCharge(request: R): C?
    fun bindCharge(request: R, charge: C)

    suspend fun process(request: R) {
        val callback = request.callback
        callback.attachRequest(request)
        val charge = createCharge(request)
        if (charge != null) {
            callback.attachCharge(charge)
            bindCharge(request, charge)
            if (charge is WechatCharge) {
                //优先以prepayId作为key，为空时使用charge id
                if (!charge.prepayId.isNullOrBlank())
                    PaymentManager.pendingPayments[charge.prepayId!!] = callback
                else
                    PaymentManager.pendingPayments[charge.chargeId] = callback
            } else {
                PaymentManager.pendingPayments[charge.chargeId] = callback
            }
            // Lifecycle observers must be added on the main thread, so this switches there from
            // whatever dispatcher process runs on.
            withContext(Dispatchers.Main) {
                request.lifecycle.addObserver(request)
            }
        }
    }
}
