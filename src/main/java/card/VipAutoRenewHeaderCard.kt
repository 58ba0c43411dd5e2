package card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galtenor.kxqp.gs.ui.pay.member.card.HeaderCard
import com.mibelor.ggspace.main.R

/**
 * The member header of the auto-renew management page: the VIP page's header card, made by the
 * card engine through this no-argument class (login from this page is an ordinary one). As a row
 * of the engine's list its view is inflated unattached; the VIP page attaches it to its own header.
 */
class VipAutoRenewHeaderCard : HeaderCard("") {

    override fun createView(parent: ViewGroup?, layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.vip_member_fragment_member_info, parent, false)
    }
}
