/*
 * Binds pay channels into single-choice rows that show an icon, a name and corner-mark text. Each
 * row's radio button is set from the item's checked state, so rebinding after a selection moves
 * the check.
 */
package com.galtenor.kxqp.gs.diamond.recharge

import android.content.Context
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonSingleCheckedBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.diamond.bean.PayWayItem

class PayWayAdapter(context: Context, data: List<PayWayItem>) :
    CommonSingleCheckedBaseAdapter<PayWayItem>(context, data, false) {

    override fun getItemLayoutId(): Int = R.layout.item_diamond_pay_way

    override fun convert(holder: ViewHolder, data: PayWayItem, position: Int) {
        super.convert(holder, data, position)

        // The icon is used as a drawable resource id; fetchPayWays keeps only items whose icon is
        // positive.
        holder.findView<ImageView>(R.id.pay_way_icon).setImageResource(data.icon)
        holder.findView<TextView>(R.id.pay_way_name).text = data.name
        holder.findView<TextView>(R.id.pay_info).text = data.cornerMark
        holder.findView<RadioButton>(R.id.pay_way_radio).isChecked = data.isChecked()
    }
}
