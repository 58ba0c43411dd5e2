/*
 * Groups two single-choice adapters for the VIP purchase dialog, one for VIP plans and one for
 * payment channels. Both extend CommonSingleCheckedBaseAdapter and call its convert first. Each
 * then fills the row from its bean and copies the bean's checked state onto the row's view.
 */
package com.galtenor.kxqp.gs.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.RadioButton
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonSingleCheckedBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter
import com.galtenor.kxqp.gs.ui.pay.VipCardView
import com.galtenor.kxqp.gs.zhifu.PaymentChannel

class BuyVipDialogAdapter {
    class VipListAdapter(val context: Context, data: MutableList<VipGoodsBean>)
        : CommonSingleCheckedBaseAdapter<VipGoodsBean>(context, data, false) {
        override fun getItemLayoutId(): Int {
            return R.layout.item_buy_vip_dialog_vip
        }

        override fun convert(holder: ViewHolder, data: VipGoodsBean, position: Int) {
            super.convert(holder, data, position)
            holder.setText(R.id.vip_card_title, data.title)
            // The price line comes from the pay_nav_month_price string formatted with unit_price;
            // findNumberRange then locates the number inside it.
            val text = "${context.getString(R.string.pay_nav_month_price, data.unit_price)}"
            val ranges = DiamondTextFormatter.findNumberRange(text)
            val spanText = SpannableString(text)
            if (!ranges.isEmpty()) {
                // The number part is drawn at twice the normal size and in bold. ranges.first and
                // ranges.last serve as the span start and its exclusive end. With no number found,
                // the text stays plain.
                spanText.setSpan(RelativeSizeSpan(2f), ranges.first, ranges.last, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                spanText.setSpan(StyleSpan(Typeface.BOLD), ranges.first, ranges.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.setSpannedText(R.id.vip_card_price, spanText)
            // Checked state is pushed only when the row's root view is a VipCardView; any other
            // root shows no selection.
            holder.getItemView().let {
                if (it is VipCardView) {
                    it.setChecked(data.isChecked())
                }
            }
        }
    }

    class PayWayListAdapter(context: Context, data: MutableList<PaymentChannel>)
        : CommonSingleCheckedBaseAdapter<PaymentChannel>(context, data, false) {
        override fun getItemLayoutId(): Int {
            return R.layout.item_buy_vip_dialog_pay_way
        }

        override fun convert(holder: ViewHolder, data: PaymentChannel, position: Int) {
            super.convert(holder, data, position)
            var defaultIcon = 0
            // typeId 1, 2 and 3 choose the Alipay, WeChat Pay and friend-pay selectors; any other
            // value leaves defaultIcon at 0.
            when (data.typeId) {
                1 -> {
                    defaultIcon = R.drawable.selector_alipay_v2
                }
                2 -> {
                    defaultIcon = R.drawable.selector_wechat_pay_v2
                }
                3 -> {
                    defaultIcon = R.drawable.selector_friend_pay_v2
                }
            }
            // For an unknown typeId, both the icon and the checked-state update are skipped, so
            // the RadioButton is left as it was.
            if (defaultIcon != 0) {
                val payIconView = holder.findView<RadioButton>(R.id.vip_card_pay_icon)
                payIconView.setBackgroundResource(defaultIcon)
                payIconView.isChecked = data.isChecked()
            }
        }
    }
}
