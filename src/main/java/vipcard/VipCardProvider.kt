package vipcard

import android.content.Context
import benefit.VipBenefitItem
import com.alibaba.fastjson.JSONObject
import com.galtenor.kxqp.gs.ui.pay.member.model.section.BenefitCardSection
import com.galtenor.kxqp.gs.util.ResourceUtil2

/**
 * The VIP benefit rows of a purchase dialog: the benefit list of the VIP page's benefit card
 * (`BenefitCardSection`, read from the app's assets), each row's title and icon named by resource.
 */
object VipCardProvider {

    @JvmStatic
    fun getCards(context: Context): List<VipBenefitItem?> {
        val items = BenefitCardSection().build(context)?.getJSONArray("items") ?: return emptyList()
        return items.filterIsInstance<JSONObject>().map {
            VipBenefitItem(
                ResourceUtil2.getStringByName(context, it.getString("title")),
                ResourceUtil2.getDrawableId(context, it.getString("icon"))
            )
        }
    }
}
