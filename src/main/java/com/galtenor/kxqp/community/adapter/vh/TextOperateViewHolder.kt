/*
 * Shows one entry of the common operate dialog as a text row, taking both label and text color
 * from the bound operate item; items of other types leave the row unchanged.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View
import android.widget.TextView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog

class TextOperateViewHolder(itemView: View) : BaseMultiViewHolder(itemView) {
    private val nameView = itemView.findViewById<TextView>(R.id.tv_name)

    override fun bind(i: Int, item: AdapterItem?) {
        if (item is CommonOperateDialog.OperateItem) {
            nameView.setTextColor(item.textColor)
            nameView.text = item.title
        }
    }
}
