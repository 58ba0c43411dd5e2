package model

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.gs.bean.VipAutoRenewInfo
import com.galtenor.kxqp.gs.ui.autorenew.vip.VipAutoRenewManagerFragment
import com.galtenor.kxqp.gs.ui.pay.member.model.section.BenefitCardSection
import com.galtenor.kxqp.gs.ui.pay.member.model.section.HeaderSection
import com.zero.support.core.api.ApiManager2
import com.zero.support.core.task.Response

/**
 * Loads the auto-renew management page: the member header and the benefit list as the VIP page
 * builds them, with the user's auto-renew contract between them.
 */
class VipAutoRenewModel(private val fragment: VipAutoRenewManagerFragment) {

    fun loadData(context: Context) {
        val service = ApiManager2.create(ServerApi::class.java)
        service.getVipAutoRenewInfo().asLiveData().observe(fragment) { response ->
            // A reply that lands after the page's view is gone is dropped.
            if (fragment.view == null) return@observe
            fragment.refreshPage(buildPage(context, response))
        }
    }

    /**
     * A failed request still builds the page; its content card says the contract could not be
     * loaded and offers no cancel.
     */
    fun buildPage(context: Context, response: Response<VipAutoRenewInfo>?): JSONObject {
        val items = ArrayList<JSONObject>()
        HeaderSection().build(context)?.let { items.add(it) }
        items.add(buildContent(if (response != null && response.isSuccess) response.data else null))
        BenefitCardSection().build(context)?.let { items.add(it) }
        val page = JSONObject()
        page["items"] = items
        return page
    }

    private fun buildContent(info: VipAutoRenewInfo?): JSONObject {
        val content = JSONObject()
        content["type"] = CONTENT_CARD
        content["id"] = CONTENT_CARD
        content["loadFailed"] = info == null
        content["isAuto"] = info?.isAuto ?: 0
        content["title"] = info?.title
        content["price"] = info?.price
        content["nextPayDate"] = info?.nextPayDate
        return content
    }

    companion object {
        const val CONTENT_CARD = "vip_auto_renew_content_card"
    }
}
