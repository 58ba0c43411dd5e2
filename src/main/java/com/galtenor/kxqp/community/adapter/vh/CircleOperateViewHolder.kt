/*
 * Shows one CommonOperateDialog.OperateItem as an icon and a coloured title. Items of any other
 * type leave the views unchanged, and the holder sets up no click handling of its own.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog

/**
 * 操作适配器的 ViewHolder
 */
class CircleOperateViewHolder(itemView: View) : BaseMultiViewHolder(itemView) {

  private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
  private val nameView: TextView = itemView.findViewById(R.id.tv_name)

  override fun bind(position: Int, item: AdapterItem?) {
    if (item is CommonOperateDialog.OperateItem) {
      // extraValue is used directly as a drawable resource id. textColor is passed as a colour
      // value, not a resource id.
      iconView.setImageResource(item.extraValue)
      nameView.setTextColor(item.textColor)
      nameView.text = item.title
    }
  }
}
