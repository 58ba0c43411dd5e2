/*
 * Binds the VIP package cards of a member purchase page. Each item is a JSONObject whose fields
 * choose gold or default styling, auto-renew or fixed-term pricing, and an optional per-item
 * countdown. All countdowns share one lazily created Timer. Each CountdownTask lowers the item's
 * countdownTime on the main thread and asks for a partial rebind through the payload_countdownTime
 * path. At zero it asks for a full rebind, which cancels the task and drops the Timer once no task
 * remains. Clicking a card toggles single selection through selectById, reports a BI event and
 * tells the parent VipMemberFragment which goods were chosen.
 */
package com.galtenor.kxqp.gs.ui.pay.member.adapter

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity
import com.galtenor.kxqp.gs.ui.pay.member.VipMemberFragment
import com.galtenor.kxqp.gs.ui.pay.member.card.MemberCardType
import com.galtenor.kxqp.gs.ui.pay.member.card.base.BaseMemberAdapter
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.gs.util.TimeUtil
import com.zero.support.core.AppContext
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import config.VipStatus
import com.galtenor.kxqp.util.LogUtil
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class MemberPackageWrapVpItemAdapter(val fragment: Fragment?) : BaseMemberAdapter(), View.OnClickListener {

    /**
     * One Timer is shared by all countdown rows. It is null whenever no task is running, so a new
     * one gets created, because a cancelled java.util.Timer cannot schedule again.
     */
    private var timer: Timer? = null
    /**
     * Running tasks are keyed by the item's countdownId, not by its position, so rebinding the
     * same item never schedules a second task.
     */
    private val countdownTasks: MutableMap<Int, TimerTask> = HashMap()

    /**
     * Ticks on the Timer thread but hands every update to the main thread, because items and the
     * notify calls must only be touched there.
     */
    class CountdownTask(var remainingSeconds: Int, private val adapterPosition: Int, private val adapter: MemberPackageWrapVpItemAdapter) : TimerTask() {

        // This is a copy of the construction position. It guards the items lookup, while the
        // notify calls go to adapterPosition.
        var position = adapterPosition

        // The lowered value is written back into the item, so bindPartial and bindItem read it
        // from data. While time remains, only the timer text is refreshed. At zero, a full
        // notifyItemChanged sends bindItem into its no-countdown branch, which cancels this task.
        // Example: a value of 3 ticks to 2 and then 1 as payloads, and 0 triggers the full rebind.
        // If position is no longer inside items, a tick only lowers the counter.
        private fun updateCountdown(adapter: MemberPackageWrapVpItemAdapter, i: Int) {
            remainingSeconds -= 1
            if (position in 0 until adapter.items.size) {
                adapter.items[position]["countdownTime"] = remainingSeconds
                LogUtil.d(TAG, "timer time : $remainingSeconds")
                if (remainingSeconds > 0) {
                    adapter.notifyItemChanged(i, "payload_countdownTime")
                } else {
                    adapter.notifyItemChanged(i)
                }
            }
        }

        override fun run() {
            ThreadPool.mainThread {
                updateCountdown(adapter, adapterPosition)
            }
        }
    }

    override fun getLayoutId() = R.layout.vip_member_package_item
    /**
     * Matches on the id field and returns -1 when no item carries the goods' id.
     */
    fun findGoodsPosition(goods: VipGoodsBean): Int {
        return items.indexOfFirst { it.getString("id") == goods.id }
    }

    fun isMemberTypeMatch(goodsBean: JSONObject): Boolean {
        return goodsBean.getString("memberType") == MemberCardType.goldType
    }

    /**
     * Stops every scheduled countdown at once. Any exception from cancel is ignored.
     */
    fun cancelTimer() {
        try {
            timer?.cancel()
        } catch (e: Exception) {
        }
    }

    override fun bindItem(itemView: View, data: JSONObject, i: Int) {
        val contentRoot = itemView.findViewById<View>(R.id.vip_member_package_content_root)
        val titleView = itemView.findViewById<TextView>(R.id.vip_member_package_title)
        val priceUnitView = itemView.findViewById<TextView>(R.id.vip_member_package_price_unit)
        val priceView = itemView.findViewById<TextView>(R.id.vip_member_package_price)
        val dateUnitView = itemView.findViewById<TextView>(R.id.vip_member_package_date_unit)
        val priceDescView = itemView.findViewById<TextView>(R.id.vip_member_package_price_desc)
        val totalPriceView = itemView.findViewById<TextView>(R.id.vip_member_package_total_price)
        val originPriceView = itemView.findViewById<TextView>(R.id.vip_member_package_origin_price)
        val discountMarkView = itemView.findViewById<TextView>(R.id.vip_member_package_discount_mark)
        val countdownView = itemView.findViewById<View>(R.id.vip_countdown)
        val discountMarkV2View = itemView.findViewById<TextView>(R.id.vip_member_package_discount_mark_v2)
        // This is the default corner-mark background, replaced below for gold cards. Non-gold
        // cards otherwise keep the layout's own colours.
        var markDrawable: Drawable? = ContextCompat.getDrawable(itemView.context, R.drawable.vip_member_package_mark_main_bg)
        val isGoldMember = isMemberTypeMatch(data)
        if (isGoldMember) {
            contentRoot.background = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.vip_member_package_gold_bg)
            priceUnitView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            priceDescView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            totalPriceView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            priceView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            dateUnitView.setTextColor(AppContext.getContext().resources.getColor(R.color.cor_7F5415))
            markDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.vip_member_package_mark_gold_bg)
            countdownView.background = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.bg_vip_downcount_selector_gold)
        }
        // The first discount mark is always hidden. Only the v2 mark is shown, and only when
        // cornerMark is non-empty.
        discountMarkView.visibility = View.GONE
        discountMarkV2View.background = markDrawable

        val countdownId = data.getIntValue("countdownId")
        val title = data.getString("title")
        val price = data.getString("unitPrice")
        val priceUnit = data.getString("priceUnit")
        val dateUnit = data.getString("dateUnit")
        val internalDesc = data.getString("internalDesc")
        val autoRenew = data.getBoolean("autoRenew")
        val totalPrice = data.getString("totalPrice")
        val totalPriceAs1 = data.getString("totalPriceAs1")
        val originPrice = data.getString("originPrice")
        val cornerMark = data.getString("cornerMark")
        val selected = data.getBooleanValue("selected")
        val countdownTime = data.getIntValue("countdownTime")

        discountMarkV2View.visibility = if (cornerMark.isNullOrEmpty()) View.GONE else View.VISIBLE
        discountMarkV2View.text = cornerMark ?: ""
        titleView.text = title
        priceUnitView.text = priceUnit
        priceView.text = price

        // Auto-renew cards show only internalDesc under the price, with no period suffix, total,
        // original price or countdown.
        if (autoRenew) {
            dateUnitView.visibility = View.GONE
            priceDescView.visibility = View.VISIBLE
            totalPriceView.visibility = View.GONE
            originPriceView.visibility = View.INVISIBLE
            countdownView.visibility = View.GONE
            priceDescView.text = internalDesc
        } else {
            dateUnitView.visibility = View.VISIBLE
            // An empty or null dateUnit is set as it is. Otherwise it gets a leading slash, so
            // "month" becomes "/month".
            dateUnitView.text = if (TextUtils.isEmpty(dateUnit)) {
                dateUnit
            } else {
                String.format("/%s", dateUnit)
            }
            priceDescView.visibility = View.GONE
            totalPriceView.visibility = View.VISIBLE
            totalPriceView.text = totalPrice
            val layoutParams = (totalPriceView.layoutParams as ViewGroup.MarginLayoutParams)
            layoutParams.bottomMargin = 0
            totalPriceView.layoutParams = layoutParams

            // An active countdown replaces the total with totalPriceAs1 and hides the original
            // price.
            if (countdownTime > 0) {
                originPriceView.visibility = View.GONE
                countdownView.visibility = View.VISIBLE
                countdownView.isSelected = selected
                totalPriceView.text = totalPriceAs1
                // A rebind while this item's task is running leaves the task alone, and the task
                // keeps the position it captured.
                if (countdownTasks[countdownId] == null) {
                    val countdownTask = CountdownTask(countdownTime, i, this)
                    if (timer == null) {
                        timer = Timer()
                    }
                    // A delay of 0 runs the first tick at once, so a stored 90 already reads 89
                    // shortly after binding. The 1000 ms period gives one tick per second.
                    timer?.schedule(countdownTask, 0, 1000)
                    countdownTasks[countdownId] = countdownTask
                }
            } else {
                // With no time left, the grey struck-through original price is shown and this
                // item's task is stopped if one exists. The final full rebind from CountdownTask
                // also ends up here.
                countdownView.visibility = View.GONE
                originPriceView.visibility = View.VISIBLE
                originPriceView.setTextColor(Color.parseColor("#ff999999"))
                originPriceView.paintFlags = originPriceView.paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
                originPriceView.text = originPrice
                totalPriceView.text = totalPrice
                countdownTasks[countdownId]?.apply {
                    this.cancel()
                    countdownTasks.remove(countdownId)
                }
                // Once no tasks remain, the Timer thread is cancelled and the field is cleared, so
                // the next countdown starts a new Timer.
                if (countdownTasks.isEmpty()) {
                    timer?.apply {
                        this.cancel()
                        timer = null
                    }
                }
            }
        }

        // Without a price unit, the price text is set to 14sp.
        if (StringUtils.isEmpty(priceUnit)) {
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        contentRoot.isSelected = selected
        // The item's JSONObject travels on the view's tag. onContentClick reads it back to find
        // the goods id.
        contentRoot.tag = data
        contentRoot.setOnClickListener(this)

        val goods = data.getObject("vipGoodsBean", VipGoodsBean::class.java)
        // The tracking label comes from vip_type 10, 40, 60, 80 or 100. It is refined by the
        // all-platform flag and, for type 100, by the ad flag. Any other type gives an empty
        // label.
        if ((VipStatus.isTrackEnabled() || VipStatus.isExtraTrackEnabled()) && goods != null) {
            val reportContent = when (goods.vip_type) {
                10 -> {
                    if (goods.isAllPlatFormVip()) "购买会员套餐_点选全平台单日卡"
                    else "购买会员套餐_点选单日卡"
                }
                40 -> {
                    if (goods.isAllPlatFormVip()) "购买会员套餐_点选全平台月卡"
                    else "购买会员套餐_点选月卡"
                }
                60 -> {
                    if (goods.isAllPlatFormVip()) "购买会员套餐_点选全平台季卡"
                    else "购买会员套餐_点选季卡"
                }
                80 -> {
                    if (goods.isAllPlatFormVip()) "购买会员套餐_点选全平台半年卡"
                    else "购买会员套餐_点选半年卡"
                }
                100 -> {
                    if (goods.isAllPlatFormVip()) "购买会员套餐_点选全平台年卡"
                    else if (goods.isAdVip()) "购买会员套餐_点选去广告年卡"
                    else "购买会员套餐_点选年卡"
                }
                else -> ""
            }
            BiUploadHelper.setClickTrack(contentRoot, reportContent, "选择会员套餐", "会员购买页")
        }
    }

    /**
     * Handles two payloads: "selected", sent by selectById, and payload_countdownTime, sent by
     * CountdownTask. Any other payload, or a null view or payload, does nothing.
     */
    override fun bindPartial(view: View?, i: Int, payload: String?) {
        if (view == null || payload == null) return
        val data = items[i]
        if (payload == "selected") {
            val selected = data.getBooleanValue(payload)
            val contentRoot = view.findViewById<View>(R.id.vip_member_package_content_root)
            contentRoot.isSelected = selected
            val countdownView = view.findViewById<View?>(R.id.vip_countdown)
            // The countdown and check views are looked up as nullable and skipped when not found.
            countdownView?.isSelected = selected
            val checkView = view.findViewById<View?>(R.id.v_check)
            checkView?.isSelected = selected
        } else if (payload == "payload_countdownTime") {
            val countdownTime = data["countdownTime"]
            if (countdownTime is Int && countdownTime > 0) {
                // The seconds are split into minutes and seconds before padding, so 125 becomes 2
                // and 5. A value that is not an Int, or is not above 0, is only logged.
                val time = "${TimeUtil.padTwoDigits((countdownTime / 60).toLong())}:${TimeUtil.padTwoDigits((countdownTime % 60).toLong())}"
                val countdownTxtTv = view.findViewById<TextView?>(R.id.countdown_txt)
                countdownTxtTv?.text = view.context.getString(R.string.limite_time, time)
            } else {
                LogUtil.d(TAG, "payload time : $countdownTime")
            }
        }
    }

    /**
     * Toggles the item whose id matches and clears selected on every other item. With unique ids
     * at most one item stays selected, and clicking the selected one deselects it. Returns false
     * only for a null or empty id. An id that matches nothing still clears all selections and
     * returns true.
     */
    override fun selectById(itemId: String?): Boolean {
        if (itemId.isNullOrEmpty()) return false
        for (index in 0 until items.size) {
            val data = items[index]
            if (itemId == data.getString("id")) {
                data["selected"] = !data.getBooleanValue("selected")
                notifyItemChanged(index, "selected")
            } else if (data.getBooleanValue("selected")) {
                data["selected"] = false
                notifyItemChanged(index, "selected")
            }
        }
        return true
    }

    override fun onClick(view: View?) {
        // The view is asserted non-null, then the click is dispatched on the clicked view's id.
        when (view!!.id) {
            R.id.vip_member_package_content_root -> onContentClick(view)
            R.id.vip_member_package_voucher_info -> onVoucherClick(view)
        }
    }

    fun onContentClick(view: View) {
        // A click on an already selected card is ignored unless VipStatus.canReselect() allows it,
        // in which case selectById toggles it off.
        if (view.isSelected && !VipStatus.canReselect()) return
        val goodsBean = view.tag as? JSONObject ?: return
        val targetId = goodsBean.getString("id")
        if (!selectById(targetId)) return
        // Only items that carry a vipGoodsBean are reported and forwarded. The last argument is
        // the opposite of the selected state the view showed when clicked. Nothing is forwarded
        // when the fragment's parent is not a VipMemberFragment.
        goodsBean.getObject("vipGoodsBean", VipGoodsBean::class.java)?.also { goods ->
            reportPurchaseClick(true, goods)
            (fragment?.parentFragment as? VipMemberFragment)?.onGoodsSelected(
                getMemberType(goodsBean),
                goodsBean.getString("price"),
                goods,
                !view.isSelected
            )
        }
    }

    fun onVoucherClick(view: View) {
        // Does nothing when the fragment is null or has no activity. The voucher screen is started
        // through the fragment with request code 100, so the result comes back to that fragment.
        val activity = fragment?.activity ?: return
        val intent = Intent(activity, MyVoucherActivity::class.java)
        fragment.startActivityForResult(intent, 100)
        val reportEvent = BiEventClick()
        reportEvent.current_page = "VIP购买页"
        reportEvent.button_name = "会员购买页面优惠券按钮"
        BiUploadHelper.getInstance().reportClick(reportEvent)
    }

    /**
     * Returns an empty string when memberType is absent.
     */
    fun getMemberType(goodsBean: JSONObject): String {
        return goodsBean.getString("memberType") ?: ""
    }

    companion object {
        val TAG = "MemberPackageWrapVpItemAdapter"

        /**
         * Builds and sends a click event for the chosen package, and a null bean sends nothing.
         * is_sys_set records isSysSet as a yes/no string. A non-empty label is prefixed with the
         * page name and an underscore, while an unknown vip_type leaves button_name empty.
         */
        fun reportPurchaseClick(isSysSet: Boolean, bean: VipGoodsBean?) {
            bean ?: return
            val reportEvent = BiEventClick()
            reportEvent.current_page = "会员购买页"
            reportEvent.is_sys_set = if (isSysSet) "是" else "否"
            val reportContent = when (bean.vip_type) {
                10 -> {
                    if (bean.isAllPlatFormVip()) "购买会员套餐_点选全平台单日卡"
                    else "购买会员套餐_点选单日卡"
                }
                40 -> {
                    if (bean.isAllPlatFormVip()) "购买会员套餐_点选全平台月卡"
                    else "购买会员套餐_点选月卡"
                }
                60 -> {
                    if (bean.isAllPlatFormVip()) "购买会员套餐_点选全平台季卡"
                    else "购买会员套餐_点选季卡"
                }
                80 -> {
                    if (bean.isAllPlatFormVip()) "购买会员套餐_点选全平台半年卡"
                    else "购买会员套餐_点选半年卡"
                }
                100 -> {
                    if (bean.isAllPlatFormVip()) "购买会员套餐_点选全平台年卡"
                    else if (bean.isAdVip()) "购买会员套餐_点选去广告年卡"
                    else "购买会员套餐_点选年卡"
                }
                else -> ""
            }
            reportEvent.button_name = reportContent
            if (!TextUtils.isEmpty(reportEvent.button_name)) {
                reportEvent.button_name = reportEvent.current_page + "_" + reportEvent.button_name
            }
            reportEvent.button_function = "选择会员套餐"
            BiUploadHelper.getInstance().reportClick(reportEvent)
        }
    }
}
