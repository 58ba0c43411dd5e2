/*
 * Lists region price beans and marks which one is selected. When a row is tapped, its holder calls
 * onAClick, which sets the selected flag on the beans whose name is the same instance as the
 * tapped one, redraws every row and then notifies the listener.
 */
package com.galtenor.kxqp.gs.ui.gameaccount

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean

class RiotAccountRegionAdapter(
    private var regions: List<RiotAccountPriceBean>?,
    private val listener: RegionClickListener
) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.riot_account_region, parent, false)
        return ViewHolder(view, ::onAClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val regionItem = regions?.get(position)
        regionItem?.let { holder.bind(it, position) }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder never reaches a null list.
        return regions?.size ?: 0
    }

    fun onAClick(regionBean: RiotAccountPriceBean?, position: Int) {
        if (regionBean != null) {
            // Names are compared by reference
            regions?.takeIf { it.isNotEmpty() }?.forEach {
                it.isSelected = it.showName === regionBean.showName
            }
        }
        // Every row is redrawn because any bean's selected flag may have changed.
        notifyDataSetChanged()
        // The listener is called even when the bean is null.
        listener.onRegionSelected(regionBean, position)
    }
}
