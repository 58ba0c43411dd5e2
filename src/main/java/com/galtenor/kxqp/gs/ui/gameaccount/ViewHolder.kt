/*
 * Holds one region row, showing its name with a selected and enabled look, and passes a tap on
 * only when the bean has inventory. The tap handler reads the bean and position saved by the
 * latest bind.
 */
package com.galtenor.kxqp.gs.ui.gameaccount

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean

class ViewHolder(itemView: View,private val onclick: (RiotAccountPriceBean?, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
     private val titleView: TextView = itemView.findViewById(R.id.op_category_tag_title)
    private var bean: RiotAccountPriceBean?=null
    private var position:Int=0
    init {
        itemView.setOnClickListener {
            // Before the first bind the bean is null, so a tap does nothing.
            if (bean?.haInventory() == true) {
                onclick.invoke(bean,position)
            }
        }
    }

    fun bind(regionBean: RiotAccountPriceBean,position:Int) {
        this.bean=regionBean
        this.position=position
        titleView.text = regionBean.showName
        titleView.isSelected = regionBean.isSelected
        // The disabled look follows the same inventory check that blocks the tap.
        titleView.isEnabled = regionBean.haInventory()
    }
}
