/*
 * Binds diamond packages into list rows. Each row enlarges the number inside its amount text,
 * shows a bonus-count label chosen by the current pay type, and checks its card when the item is
 * checked. The pay type lives in the adapter and is changed through setPayType, which rebinds
 * every row. Binding also writes back onto each Diamond whether that type is Alipay, so items
 * reflect the last pay type they were bound under.
 */
package com.galtenor.kxqp.gs.diamond.recharge

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonSingleCheckedBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter
import com.galtenor.kxqp.gs.diamond.bean.Diamond
import com.galtenor.kxqp.gs.ui.pay.VipCardView

class DiamondListAdapter(context: Context, data: List<Diamond>) :
    CommonSingleCheckedBaseAdapter<Diamond>(context, data, false) {

    override fun getItemLayoutId(): Int = R.layout.item_diamond

    private var payType = 0

    override fun convert(holder: ViewHolder, data: Diamond, position: Int) {
        super.convert(holder, data, position)

        val content = mContext.getString(R.string.diamond_unit, data.num)

        val diamondView = holder.findView<TextView>(R.id.diamond_content)
        val spannable = SpannableString(content)
        // The size span is applied only when findNumberRange returns a non-empty range; otherwise
        // the text is shown unscaled.
        DiamondTextFormatter.findNumberRange(content).takeIf { !it.isEmpty() }?.let {
            spannable.setSpan(
                RelativeSizeSpan(1.8f),
                it.first,
                it.last,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        diamondView.text = spannable
        // Types 1 and 4 read the bonus from aliSet, and types 2, 3, 11 and 12 read it from wxSet;
        // any other type hides the label. A missing set or a giveNum of zero or less also hides
        // it.
        when (payType) {
            1, 4 -> {
                if (data.aliSet != null
                    && (data.aliSet?.giveNum ?: 0) > 0
                ) {
                    holder.findView<TextView>(R.id.diamond_send).visibility = View.VISIBLE
                    holder.findView<TextView>(R.id.diamond_send).text =
                        mContext.getString(R.string.diamond_send_count, data.aliSet!!.giveNum)
                } else {
                    // INVISIBLE rather than GONE keeps the label's space, so rows with and without
                    // a bonus keep the same layout.
                    holder.findView<TextView>(R.id.diamond_send).visibility = View.INVISIBLE
                }
            }
            2, 3, 11, 12 -> {
                if (data.wxSet != null
                    && (data.wxSet?.giveNum ?: 0) > 0
                ) {
                    holder.findView<TextView>(R.id.diamond_send).visibility = View.VISIBLE
                    holder.findView<TextView>(R.id.diamond_send).text =
                        mContext.getString(R.string.diamond_send_count, data.wxSet!!.giveNum)
                } else {
                    holder.findView<TextView>(R.id.diamond_send).visibility = View.INVISIBLE
                }
            }
            else -> {
                holder.findView<TextView>(R.id.diamond_send).visibility = View.INVISIBLE
            }
        }

        data.currentPayMethodIsAlipay = payType == 1 || payType == 4
        holder.findView<TextView>(R.id.cost_money).text =
            mContext.getString(R.string.money_unit, data.moneyYuan)
        //选中状态
        holder.findView<VipCardView>(R.id.item).isChecked = data.isChecked()
    }

    fun setPayType(payType: Int) {
        this.payType = payType
        this.notifyDataSetChanged()
    }
}
