/*
 * Hosts the VIP auto-renewal management page as a pull-to-refresh list of cards driven by a
 * ContainerEngine. onViewCreated sets up the engine, the loading dialog, the refresh listener and
 * the card types, then creates VipAutoRenewModel with this fragment. Data is loaded through the
 * model on every resume and on each pull, and refreshPage hands the page JSON to the engine.
 * cancelAutoRenew calls the server and, on success, switches the content card to its not-auto
 * state in place.
 */
package com.galtenor.kxqp.gs.ui.autorenew.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galtenor.kxqp.api.ServerApi
import card.VipAutoRenewContentCard
import card.VipAutoRenewHeaderCard
import com.alibaba.fastjson.JSONObject
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.task.store.common.LazyLoadFragment
import com.galtenor.kxqp.gs.ui.pay.member.card.BenefitCard
import com.galtenor.kxqp.gs.ui.container.ContainerEngine
import com.galtenor.kxqp.gs.dialog.LoadingDialog2
import model.VipAutoRenewModel
import com.zero.support.core.api.ApiManager2

class VipAutoRenewManagerFragment: LazyLoadFragment() {
    lateinit var loadingHelper: LoadingDialog2
    lateinit var mEngine: ContainerEngine
    lateinit var model: VipAutoRenewModel

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.rank_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mEngine = ContainerEngine(this)
        // The layout's root view must be a PullRefreshLayout, or this cast throws.
        mEngine.setRefreshLayout(view as PullRefreshLayout)
        loadingHelper = LoadingDialog2(view.context)
        setEvent()
        registerCards()
        // Created last; the pull listener above only reads model when a pull happens, and by then
        // it is set.
        model = VipAutoRenewModel(this)
    }

    fun setEvent() {
        mEngine.getRefreshLayout()?.apply {
            setOnPullRefreshListener {
                model.loadData(context)
            }
        }
    }

    fun registerCards() {
        // 注册卡片实现
        mEngine.registerCard("member-header", VipAutoRenewHeaderCard::class.java)
        // updateCard in cancelAutoRenew addresses the content card by this same name.
        mEngine.registerCard("vip_auto_renew_content_card", VipAutoRenewContentCard::class.java)
        mEngine.registerCard("member-benefit", BenefitCard::class.java)
    }

    /**
     * 刷新页面
     */
    fun refreshPage(pageData: JSONObject) {
        // Stops the pull-to-refresh header before the new data is applied.
        mEngine.getRefreshLayout().animateHeaderReset()
        // 设置会员页面数据
        mEngine.setData(pageData)
    }

    /**
     * 关闭会员自动续费cancelAutoRenew
     */
    fun cancelAutoRenew() {
        loadingHelper.showLoading(getString(R.string.canceling), false)
        val service = ApiManager2.create(ServerApi::class.java)
        // Observed with the fragment as lifecycle owner, so the result is only delivered while the
        // fragment is active.
        service.cancelAutoRenew().asLiveData().observe(this) {
            loadingHelper.dismissLoading()
            "cancelAutoRenew: response=$it,code=${it.code()}"
            // Code 1 is success, and codes 3 to 5 show the server's own message. Any other code
            // shows the generic failure text with the code appended; for example, code 7 gives the
            // failure text followed by (7).
            when(it.code()) {
                1 -> {
                    ToastUtil.showToast(requireContext().applicationContext, getString(R.string.cancel_success))
                    val params = JSONObject().apply {
                        put("isAuto", 0)
                    }
                    mEngine.updateCard("vip_auto_renew_content_card", params)
                }
                3, 4, 5 -> {
                    ToastUtil.showToast(requireContext().applicationContext, it.message())
                }
                else -> {
                    ToastUtil.showToast(requireContext().applicationContext, getString(R.string.cancel_failed) + "(${it.code()})")
                }
            }
        }
    }

    // The page loads on every resume (below), not through the lazy first-visible load.
    override fun loadData(): Boolean = false

    override fun onResume() {
        super.onResume()
        model.loadData(requireContext())
    }

    companion object
}
