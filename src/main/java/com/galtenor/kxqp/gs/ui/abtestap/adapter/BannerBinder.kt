/*
 * Binds the banner row of a list: bind pulls the banner bean out of a MixAppBean, collapses the
 * whole row when there is nothing to show, and otherwise gives the row side and bottom margins,
 * fills in a default corner radius, and hands the tracking info, the disposable container and the
 * bean to the BannerCard. The binder keeps only the fragment and data from its latest bind.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.PageDes
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import com.galtenor.kxqp.gs.ui.component.banner.BannerCard
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.ListUtil
import io.reactivex.disposables.CompositeDisposable

//banner
class BannerBinder : ItemBinder, View.OnClickListener {
    /**
     * Overwritten on every bind, so it holds the fragment of the last row bound, not one per row.
     */
    private var fragment: Fragment? = null
    private var data: MixAppBean? = null

    override fun bind(fragment: Fragment?,
        data: MixAppBean?,
        holder: ViewHolder,
        position: Int,
        viewType: Int,
        isVisible: Boolean,
        tracker: ViewTrackerRxBus?,
        disposable: CompositeDisposable?
    ) {
        this.fragment = fragment
        this.data = data
        val card = holder.findView(R.id.op_banner_card) as BannerCard
        if (data != null) {
            val bean = data.bannerBean
            val items = bean?.items
            // An empty item list collapses the row and returns before the card gets tracking info
            // or data.
            if (ListUtil.isEmpty(items)) {
                applyBannerLayout(false, holder.itemView)
                return
            }
            applyBannerLayout(true, holder.itemView)
            // A radius of 0 counts as unset and is replaced with 14 passed through
            // DensityUtil.dpToPx. The bean itself is changed, so a later bind of the same bean
            // skips this step.
            if (bean != null && bean.radius == 0f) {
                bean.radius = DensityUtil.dpToPx(
                    fragment?.context,
                    14f
                ).toFloat()
            }
            card.setTrackingInfo(
                fragment,
                PageDes("启动页", "启动页_banner"),
                isVisible,
                tracker
            )
            card.setDisposable(disposable)
            if (bean != null) {
                card.setData(bean)
                card.setVisibility(android.view.View.VISIBLE)
            }
        } else {
            applyBannerLayout(false, holder.itemView)
        }
    }

    fun applyBannerLayout(needShow: Boolean, bannerView: View) {
        // Fresh params on every call, so margins from an earlier visible bind do not stay on a
        // recycled row that is now hidden.
        val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (needShow) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.leftMargin = DensityUtil.dpToPx(bannerView.context, 12f)
            lp.rightMargin = DensityUtil.dpToPx(bannerView.context, 12f)
            lp.bottomMargin = DensityUtil.dpToPx(bannerView.context, 16f)
            bannerView.visibility = View.VISIBLE
        } else {
            // Zero size together with GONE keeps a hidden banner from taking any space in the
            // list.
            lp.height = 0
            lp.width = 0
            bannerView.visibility = View.GONE
        }
        bannerView.layoutParams = lp
        bannerView.requestLayout()
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
    }
}
