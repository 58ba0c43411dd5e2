package purchase

import com.galtenor.kxqp.gs.zhifu.PaymentChannel

/**
 * A page that hosts the VIP purchase footer (`VipMemberPurchaseFooter`): the footer hands it the
 * payment channel the user picked once its own checks (channel, agreement, login) have passed, and
 * the page starts the payment of its selected goods.
 */
interface PurchaseHost {
    fun onPayChannelSelected(channel: PaymentChannel)
}
