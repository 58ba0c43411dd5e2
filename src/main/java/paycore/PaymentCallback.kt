package paycore

import com.galtenor.kxqp.gs.zhifu.PayErrorMessages
import com.galtenor.kxqp.task.store.StoreRepository

/**
 * The purchase callback of the VIP v2 pages on the build's pay layer (`PayErrorMessages` over
 * `AbstractPayCallback`): when the user comes back from the pay app, the order counts as paid only
 * if the pay server says so (`StoreRepository.queryOrder`, the query the VIP page's check makes).
 * A page whose `interceptResult` answers true checks the result itself, so no order is confirmed
 * here.
 */
abstract class PaymentCallback : PayErrorMessages() {

    open fun interceptResult(): Boolean = false

    override fun checkResult(): Boolean {
        if (interceptResult()) {
            return false
        }
        return StoreRepository.queryOrder(charge.chargeId)
    }
}
