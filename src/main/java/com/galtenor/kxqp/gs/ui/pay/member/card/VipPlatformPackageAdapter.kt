/*
 * Binds VIP package cards in a list. Each row shows a title, price, period unit and total, plus
 * either a struck-through original price or a live countdown, styled gold or default with an
 * optional colored mark. When the coupon helper is enabled, rows recompute prices against the
 * goods and coupon last passed to updateGoods. Tapping a card toggles selection through the base
 * adapter, then reports a click event and tells the listener. Countdowns share one Timer with one
 * task per vip_type; each posts a per-second tick to the main thread, writes the remaining seconds
 * back into the data and refreshes the row by payload, so stopCountdown or release must cancel
 * them.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.android.app.util.log.AppLogger
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.exchange.VipCouponHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.pay.member.card.base.BaseVipGoodsAdapter
import com.galtenor.kxqp.gs.util.PriceUtils
import com.zero.support.core.AppContext
import com.mibelor.tracker.ViewTracker
import graphics.ColorUtils
import graphics.ShapeFactory
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class VipPlatformPackageAdapter(
    private val fragment: Fragment,
    private val memberType: String,
    private val onItemSelectedListener: OnItemSelectedListener?
) :
    BaseVipGoodsAdapter(), View.OnClickListener {

    /**
     * Running countdown tasks keyed by vip_type, so at most one task runs per type; a second item
     * with the same vip_type starts none of its own.
     */
    private val timerTasks: MutableMap<Int, TimerTask> = HashMap()
    /**
     * Created lazily by startCountdown and dropped once no task remains, because a cancelled Timer
     * cannot schedule again.
     */
    private var timer: Timer? = null

    /**
     * Goods and coupon from updateGoods; only the row whose goods id matches selectedGoods gets
     * the coupon-adjusted price.
     */
    private var selectedGoods:VipGoodsBean?=null
    private var selectedCoupon:CouponBean?=null

    companion object {
        private const val TAG = "VipPlatformPackageAdapter"

        /**
         * The label is picked first by vip_type, then by flag in priority order. For example,
         * vip_type 100 with both isAllPlatFormVip and isAdVip set gets the all-platform annual
         * label. Any other vip_type leaves the label empty and unprefixed, but the event is still
         * reported. A null bean reports nothing.
         */
        fun trackPackageClick(selected: Boolean, bean: VipGoodsBean?) {
            bean ?: return
            val event = BiEventClick()
            event.current_page = "会员购买页"
            // Records whether this click turned the package on or off, not whether the system
            // preselected it.
            event.is_sys_set = if (selected) "是" else "否"
            event.button_name = when (bean.vip_type) {
                10 -> {
                    if (bean.isAllPlatFormVip) "购买会员套餐_点选全平台单日卡"
                    else if (bean.isAllPlatFormProVip) "购买会员套餐_点选全平台pro+单日卡"
                    else "购买会员套餐_点选单日卡"
                }

                40 -> {
                    if (bean.isAllPlatFormVip) "购买会员套餐_点选全平台月卡"
                    else if (bean.isAllPlatFormProVip) "购买会员套餐_点选全平台pro+月卡"
                    else "购买会员套餐_点选月卡"
                }

                60 -> {
                    if (bean.isAllPlatFormVip) "购买会员套餐_点选全平台季卡"
                    else if (bean.isAllPlatFormProVip) "购买会员套餐_点选全平台pro+季卡"
                    else "购买会员套餐_点选季卡"
                }

                80 -> {
                    if (bean.isAllPlatFormVip) "购买会员套餐_点选全平台半年卡"
                    else if (bean.isAllPlatFormProVip) "购买会员套餐_点选全平台pro+半年卡"
                    else "购买会员套餐_点选半年卡"
                }

                100 -> {
                    if (bean.isAllPlatFormVip) "购买会员套餐_点选全平台年卡"
                    else if (bean.isAdVip) "购买会员套餐_点选去广告年卡"
                    else if (bean.isAllPlatFormProVip) "购买会员套餐_点选全平台pro+年卡"
                    else "购买会员套餐_点选年卡"
                }

                else -> {
                    ""
                }
            }
            // Only a non-empty label gets the page name and "_" prefix, so unknown types never
            // send a bare "page_" name.
            if (!TextUtils.isEmpty(event.button_name)) {
                event.button_name = event.current_page + "_" + event.button_name
            }
            event.button_function = "选择会员套餐"
            BiUploadHelper.getInstance().reportClick(event)
        }
    }

    override fun getLayoutResId(): Int = R.layout.vip_member_package_item_v2

    /**
     * The item is bound first, and only then wired for clicks and exposure, which read the same
     * content root view.
     */
    override fun bindItemView(itemView: View, item: VipGoodsItem, itemPosition: Int) {
        bindItem(itemView, item, itemPosition)
        bindContentClick(itemView, item)
        trackExposure(itemView, item)
    }

    /**
     * Partial refresh path. The position is checked again because data can shrink between notify
     * and bind. Payloads other than the two below are ignored.
     */
    override fun bindPayload(itemView: View, position: Int, payload: String) {
        if (position >= getData().size) {
            return
        }
        val item = getData()[position]
        when (payload) {
            "selected" -> {
                updateSelectedState(itemView, item.selected)
            }

            "payload_countdownTime" -> {
                updateCountdownText(itemView, item)
            }
        }
    }

    override fun onClick(v: View?) {
        // The analytics click hook runs for every view before the id filter, so it also sees
        // clicks this adapter does not handle.
        Tracker.onClick(v)
        when (v?.id) {
            R.id.vip_member_package_content_root -> {
                handleItemClick(v)
            }
        }
    }

    private fun bindContentClick(itemView: View, item: VipGoodsItem) {
        val content = itemView.findViewById<View>(R.id.vip_member_package_content_root)
        content.tag = item
        content.setOnClickListener(this)
    }

    private fun handleItemClick(v: View) {
        // The item comes from the tag set in bindContentClick; a view without it is ignored.
        val item = v.tag as? VipGoodsItem ?: return
        val selectedGoods = item.goods
        // The new state is computed before toggling, since toggleSelection changes item.selected.
        val selected = !item.selected
        // A null id is passed as an empty string. If the base adapter rejects the toggle, no click
        // event is sent and the listener is not called.
        if (!toggleSelection(item.id ?: "")) {
            return
        }
        trackPackageClick(selected, selectedGoods)
        onItemSelectedListener?.setSelectedGoods(selectedGoods, selected, memberType)
        AppLogger.d(TAG, "handlePackageItemClick: selected=$selected, memberType=$memberType")
    }

    /**
     * Builds the exposure label with the same vip_type table as trackPackageClick. Its pro branch
     * checks isMobilePro rather than isAllPlatFormProVip, and the label is not prefixed with the
     * page name.
     */
    private fun trackExposure(itemView: View,item: VipGoodsItem){
        val imageView = itemView.findViewById<View>(R.id.vip_member_package_content_root)
        val goods = item.goods
        val p = when (goods.vip_type) {
            10 -> {
                if (goods.isAllPlatFormVip) "购买会员套餐_点选全平台单日卡"
                else if (goods.isMobilePro) "购买会员套餐_点选移动端pro+单日卡"
                else "购买会员套餐_点选单日卡"
            }
            40 -> {
                if (goods.isAllPlatFormVip) "购买会员套餐_点选全平台月卡"
                else if (goods.isMobilePro) "购买会员套餐_点选移动端pro+月卡"
                else "购买会员套餐_点选月卡"
            }
            60 -> {
                if (goods.isAllPlatFormVip) "购买会员套餐_点选全平台季卡"
                else if (goods.isMobilePro) "购买会员套餐_点选移动端pro+季卡"
                else "购买会员套餐_点选季卡"
            }
            80 -> {
                if (goods.isAllPlatFormVip) "购买会员套餐_点选全平台半年卡"
                else if (goods.isMobilePro) "购买会员套餐_点选移动端pro+半年卡"
                else "购买会员套餐_点选半年卡"
            }
            100 -> {
                if (goods.isAllPlatFormVip) "购买会员套餐_点选全平台年卡"
                else if (goods.isAdVip) "购买会员套餐_点选去广告年卡"
                else if (goods.isMobilePro) "购买会员套餐_点选移动端pro+年卡"
                else "购买会员套餐_点选年卡"
            }
            else -> ""
        }
        ViewTracker.trackParams(imageView) {
            it.btnName(p)
            it.btnFunc("选择会员套餐")
        }
        ViewTracker.observeDefault(imageView)
    }

    private fun bindItem(
        itemView: View,
        item: VipGoodsItem,
        itemPosition: Int
    ) {
        val vipPackageContentRoot = itemView.findViewById<View>(R.id.vip_member_package_content_root)
        val priceDateDescView = itemView.findViewById<TextView>(R.id.vip_member_package_title)
        val priceUnitView = itemView.findViewById<TextView>(R.id.vip_member_package_price_unit)
        val priceView = itemView.findViewById<TextView>(R.id.vip_member_package_price)
        val dateUnitView = itemView.findViewById<TextView>(R.id.vip_member_package_date_unit)
        val priceDescView = itemView.findViewById<TextView>(R.id.vip_member_package_price_desc)
        val totalPriceView = itemView.findViewById<TextView>(R.id.vip_member_package_total_price)
        val originPriceView = itemView.findViewById<TextView>(R.id.vip_member_package_origin_price)
        val countdownView = itemView.findViewById<View>(R.id.vip_countdown)
        val discountTextView = itemView.findViewById<TextView>(R.id.vip_member_package_discount_mark_v2)
        val discountMarkTextView = itemView.findViewById<TextView>(R.id.vip_member_package_discount_mark)
        // The second mark view is always hidden; only the discount mark carries text.
        discountMarkTextView.visibility = View.GONE
        // Defaults (main mark background, white text) are set first, so a color string that is
        // missing or invalid falls back to them.
        var itemMark: Drawable? = ContextCompat.getDrawable(itemView.context, R.drawable.vip_member_package_mark_main_bg)
        discountTextView.setTextColor(AppContext.getContext().resources.getColor(R.color.white))
        if (item.markTextColor.isNotEmpty() && ColorUtils.isValidColor(item.markTextColor)) {
            discountTextView.setTextColor(Color.parseColor(item.markTextColor))
        }
        if (item.markBgColor.isNotEmpty() && ColorUtils.isValidColor(item.markBgColor)) {
            // Custom mark shape with 9-unit corners on two opposite corners and the others square.
            itemMark = ShapeFactory.create(itemView.context)
                .setCorners(9f, 0f, 9f,0f)
                .setColor(Color.parseColor(item.markBgColor))
                .build()
        }

        // The gold style replaces the mark background even when a custom markBgColor was applied
        // above.
        if (item.isGold) {  //金色
            vipPackageContentRoot.background = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.vip_member_package_gold_bg)
            priceUnitView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            priceDescView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            totalPriceView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            priceView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            dateUnitView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            itemMark = ContextCompat.getDrawable(itemView.context, R.drawable.vip_member_package_mark_gold_bg)
            countdownView.background = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.bg_vip_downcount_selector_gold)
        }
        discountTextView.background = itemMark
        priceDateDescView.text = item.title
        priceUnitView.text = item.priceUnit
        // If the coupon calculation returns an empty first value, the plain item price is shown
        // instead.
        if (VipCouponHelper.isEnabled()) {
            val isSelected = item.goods.id == selectedGoods?.id
            val priceResult = VipCouponHelper.calcCouponPrice(item.goods, isSelected, selectedCoupon)
            if (priceResult.first.isNotEmpty()) {
                priceView.text = priceResult.first
            } else {
                priceView.text = item.price
            }
        } else {
            priceView.text = item.price
        }
        bindMarkText(discountTextView, item)
        bindPriceViews(dateUnitView, priceDescView, totalPriceView, originPriceView, countdownView, item, itemPosition)
        // A long price unit shrinks the price to 14sp so both fit in the card.
        if (PriceUtils.isLongText(item.priceUnit))
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        vipPackageContentRoot.isSelected = item.selected
    }

    private fun bindMarkText(markTitleView: TextView, item: VipGoodsItem) {
        val markTitle = item.markTitle
        markTitleView.visibility = if (markTitle.isEmpty()) View.GONE else View.VISIBLE
        markTitleView.text = markTitle
    }

    private fun bindPriceViews(
        dateUnitView: TextView,
        priceDescView: TextView,
        totalPriceView: TextView,
        originPriceView: TextView,
        countdownView: View,
        item: VipGoodsItem,
        itemPosition: Int,
    ) {
        // With the coupon helper on, the second value of the coupon result is formatted as the
        // total; an empty one falls back to item.totalPrice.
        dateUnitView.visibility = View.VISIBLE
        dateUnitView.text = item.dateUnit
        priceDescView.visibility = View.GONE
        totalPriceView.visibility = View.VISIBLE
        if (VipCouponHelper.isEnabled()){
            val isSelected = item.goods.id == selectedGoods?.id
            val priceResult = VipCouponHelper.calcCouponPrice(item.goods, isSelected, selectedCoupon)
            val totalPrice = priceResult.first
            val totalOriginPrice = priceResult.second
            if (totalOriginPrice.isNotEmpty()) {
                totalPriceView.text = item.formatTotalPrice(totalOriginPrice)
            } else {
                totalPriceView.text = item.totalPrice
            }
        }else{
            totalPriceView.text = item.totalPrice
        }
        if (item.hasCountdown) {
            // INVISIBLE rather than GONE keeps the original-price slot's space, so the layout does
            // not shift between countdown and non-countdown rows.
            originPriceView.visibility = View.INVISIBLE
            countdownView.visibility = View.VISIBLE
            countdownView.isSelected = item.selected
            startCountdown(item, itemPosition)
        } else {
            countdownView.visibility = View.GONE
            originPriceView.visibility = View.INVISIBLE
            if (item.hasOriginPrice) {
                originPriceView.setTextColor(Color.parseColor("#ff999999"))
                originPriceView.paintFlags = originPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                originPriceView.text = item.originPrice
            }
            // Rows without a countdown cancel any task for their vip_type, which also shuts the
            // Timer down when it was the last one.
            stopCountdown(item.goods.vip_type)
        }

    }

    /**
     * The task captures the bind-time position and seconds. It starts at delay 0, so the first
     * tick happens immediately: 10 seconds shows 9 at once, then counts down by one each second.
     */
    private fun startCountdown(item: VipGoodsItem, itemPosition: Int) {
        val vipType = item.goods.vip_type
        if (timerTasks[vipType] == null) {
            val task = CountdownTask(item, itemPosition, this)
            (timer ?: Timer().also { timer = it }).schedule(task, 0, 1000)
            timerTasks[vipType] = task
        }
    }

    fun stopCountdown(vipType: Int) {
        // Cancelling removes only this type's task. The Timer itself is cancelled and nulled once
        // the map is empty, so the next startCountdown builds a new one.
        timerTasks[vipType]?.run {
            cancel()
            timerTasks.remove(vipType)
        }
        if (timerTasks.isEmpty()) {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * Text is only written while seconds remain; at zero the full rebind from CountdownTask
     * handles the row.
     */
    private fun updateCountdownText(itemView: View, item: VipGoodsItem) {
        val countdownTextView = itemView.findViewById<TextView>(R.id.countdown_txt) ?: return
        if (item.remainingSeconds > 0) {
            countdownTextView.text = item.countdownText
        }
    }

    // Ticks once per second on the main thread and refreshes the item's countdown
    private class CountdownTask(
        item: VipGoodsItem,
        private val itemPosition: Int,
        private val adapter: VipPlatformPackageAdapter
    ) : TimerTask() {
        var remainingSeconds = item.remainingSeconds
        var position = itemPosition

        /**
         * Runs on the Timer thread but does all work inside the main-thread post, so the decrement
         * and data write never race with binding. With 2 seconds left, ticks give 1 (payload
         * refresh) and then 0 (full notifyItemChanged rebind).
         */
        override fun run() {
            ThreadPool.mainThread {
                remainingSeconds--
                if (position in 0..<adapter.getData().size) {
                    adapter.getData()[position].remainingSeconds = remainingSeconds
                    AppLogger.d(TAG, "timer time : $remainingSeconds")
                    if (remainingSeconds > 0) {
                        adapter.notifyItemChanged(itemPosition, "payload_countdownTime")
                    } else {
                        adapter.notifyItemChanged(itemPosition)
                    }
                }
            }
        }
    }

    /**
     * When the coupon helper is disabled, the call is ignored and the stored goods and coupon keep
     * their old values.
     */
    fun updateGoods(goods: VipGoodsBean?, coupon: CouponBean?) {
        if (VipCouponHelper.isEnabled()){
            selectedGoods=goods
            selectedCoupon=coupon
            // Every row is rebound because the price for both the newly and the previously
            // selected goods changes.
            notifyDataSetChanged()
        }
    }

    /**
     * A null argument clears all selection; otherwise the base adapter selects by id, with a null
     * id becoming an empty string.
     */
    fun selectGoods(goods: VipGoodsBean?) {
        if (goods == null) {
            clearSelection()
        } else {
            selectById(goods.id ?: "")
        }
    }

    private fun updateSelectedState(itemView: View, selected: Boolean) {
        val content = itemView.findViewById<View>(R.id.vip_member_package_content_root)
        content.isSelected = selected
        val countdownView = itemView.findViewById<View>(R.id.vip_countdown)
        // The countdown and check views are null-safe because not every row layout needs to
        // contain them.
        countdownView?.isSelected = selected
        val iconImageView = itemView.findViewById<View>(R.id.v_check)
        iconImageView?.isSelected = selected
    }

    /**
     * Cancelling the Timer drops every scheduled task at once, so the map is simply cleared rather
     * than cancelled entry by entry.
     */
    fun release() {
        try {
            timer?.cancel()
            timer = null
            timerTasks.clear()
        } catch (exception: Exception) {
            AppLogger.e(TAG, "release error: ${exception.message}")
        }
    }

}
