/*
 * Shows a bottom popup where the user picks a payment channel for a purchase of VIP and
 * page-translation goods, with a total price and an optional discount line. The constructor
 * inflates the layout, sizes the window, wires the channel list and builds a joined label of
 * channel names. Callers then fill in prices through showBestRecommend, which adds an optional
 * bundle checkbox, or through bindGoods, which lists items with coupon prices, and open the popup
 * with showAt. Each price change goes through updateTotalPrice, which keeps the shown figure and
 * totalPriceText in step. onItemClick passes the chosen channel, the checkbox state and that text
 * to the PayWayListener.
 */
package com.galtenor.kxqp.gs.ui.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.rich.RichTextUtil
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.bean.GoodsDetails
import com.galtenor.kxqp.gs.bean.PageTransGoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.diamond.DiamondManager
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.CouponHandler
import com.galtenor.kxqp.gs.ui.pay.member.PayWayAdapter
import com.galtenor.kxqp.gs.util.ListUtil
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.gs.zhifu.PaymentChannel

/**
 * Registers itself as the ListView's item-click listener, so taps on a payment row arrive in
 * onItemClick; channels feeds both the adapter and the payMethods label.
 */
class PageTransPaywayPopupWindow(activity: Activity, private val channels: List<PaymentChannel>) : PopupWindow(activity), AdapterView.OnItemClickListener {
    /**
     * Created in initViews; onItemClick reads its items rather than channels when resolving a
     * tapped position.
     */
    private var payWayAdapter: PayWayAdapter? = null
    private val context: Context
    private var listener: PayWayListener? = null
    /**
     * Names of the supported channels joined by updatePayMethods; getPayMethods exposes it.
     */
    private var payMethods = ""


    /**
     * The lateinit views are assigned in initViews, which init runs before any public method can
     * be called.
     */
    private lateinit var totalPriceTv: TextView

    private lateinit var totalPriceUnitTv: TextView

    private lateinit var totalDiscountPriceTv: TextView

    private lateinit var goodsDetail: View
    private lateinit var goodsDetailsList: RecyclerView
    /**
     * Created on the first bindGoods call and refilled with setNewData on later calls.
     */
    private var goodsDetailsAdapter: GoodsDetailsAdapter? = null
    /**
     * Stays null until showBestRecommend runs with hide false, so onItemClick reports the bundle
     * as not selected before then.
     */
    private var buyMonthVipCheckBox: CheckBox? = null
    /**
     * Always two-decimal text, even in diamond mode, and stays empty until a price is set; this is
     * the string handed to the listener.
     */
    private var totalPriceText: String? = ""
    fun getPayMethods(): String {
        return payMethods
    }

    init {
        // Must be assigned before initViews, because PayWayAdapter and the getString calls read
        // context.
        this.context = activity
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(R.layout.page_trans_dialog_pay_way, null)
        // Spans the full display width, while the height wraps the content.
        width = activity.windowManager.defaultDisplay.width
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        animationStyle = ResourceUtil2.getStyleId(context, "IosDialog")
        isFocusable = true
        isOutsideTouchable = true
        update()

        initViews()
        updatePayMethods()
    }

    private fun initViews() {
        totalPriceTv = contentView.findViewById(R.id.total_price_value)
        totalPriceUnitTv = contentView.findViewById(R.id.total_price)
        // In diamond mode, removes the ¥ sign from the unit label's layout text so that only the
        // diamond count remains.
        if (DiamondManager.getInstance().isDiamondShown()) {
            var text = totalPriceUnitTv.text.toString()
            text = text.replace("¥", "")
            totalPriceUnitTv.text = text
        }
        totalDiscountPriceTv = contentView.findViewById(R.id.total_discount)
        goodsDetail = contentView.findViewById(R.id.goods_detail)
        goodsDetailsList = contentView.findViewById(R.id.goods_detail_list)
        val payModes = contentView.findViewById<ListView>(R.id.listView)
        payWayAdapter = PayWayAdapter(context, channels)
        payModes.onItemClickListener = this
        payModes.adapter = payWayAdapter

        contentView.findViewById<View>(R.id.btn_cancel).setOnClickListener { v: View? -> dismiss() }
    }

    /**
     * Rebuilds the label from scratch and skips unknown typeIds; for example, channels with
     * typeIds 2, 5, 1 give the label for 2, then the label for 1.
     */
    private fun updatePayMethods() {
        payMethods = ""
        for (channel in channels) {
            when (channel.typeId) {
                1 -> {
                    appendPayMethod("支付宝支付")
                }
                2 -> {
                    appendPayMethod("微信支付")
                }
                3 -> {
                    appendPayMethod("他人代付")
                }
                else -> {
                }
            }
        }
    }

    /**
     * With hide false, shows the recommend message and wires the bundle checkbox: checked shows
     * totalPrice as the total, unchecked shows monthPackagePrice. With hide true, the total is
     * monthPackageDiscount and the recommend box and discount line are hidden.
     */
    fun showBestRecommend(
        monthPackagePrice: Float,
        monthPackageDiscount: Float,
        vipPrice: Float,
        vipDiscount: Float,
        totalPrice: Float,
        msg: String?,
        hide: Boolean
    ) {
        if (context == null) return

        val recommendBox: View = contentView.findViewById<View>(R.id.recommend_container)
        if (!hide) {
            // Each discount is the saving, price minus discounted price; for example, 30 and 25
            // give 5.
            val discount = monthPackagePrice - monthPackageDiscount
            val discount30Vip = vipPrice - vipDiscount
            // Placeholders in msg are replaced case-insensitively. Currency mode writes two
            // decimals; diamond mode writes diamond counts and also removes 元.
            if (!StringUtils.isEmpty(msg)) {
                val msgWithParams: String? = if (!DiamondManager.getInstance().isDiamondShown()) {
                    val formatMonthPackagePrice: String = String.format("%.2f", monthPackagePrice)
                    val withMonthPackagePrice = msg!!.replace("{price}", formatMonthPackagePrice, true)

                    val formatDiscount: String = String.format("%.2f", discount)
                    val withMonthPackageDiscount =
                        withMonthPackagePrice.replace("{subtract_price}", formatDiscount, true)


                    val formatVipPrice: String = String.format("%.2f", vipPrice)
                    val withVipPrice = withMonthPackageDiscount.replace("{with_vip_original_price}", formatVipPrice, true)

                    val formatDiscount30Vip: String = String.format("%.2f", discount30Vip)
                    val msgUntransformed = withVipPrice.replace("{with_vip_dis_price}", formatDiscount30Vip, true)
                    msgUntransformed
                } else {
                    // toInt truncates before formatting, so 12.9 becomes 12 diamonds.
                    val formatMonthPackagePrice: String = DiamondTextFormatter.formatDiamondCount(monthPackagePrice.toInt()).toString()
                    val withMonthPackagePrice = msg!!.replace("{price}", formatMonthPackagePrice, true)

                    val formatDiscount: String = DiamondTextFormatter.formatDiamondCount(discount.toInt()).toString()
                    val withMonthPackageDiscount =
                        withMonthPackagePrice.replace("{subtract_price}", formatDiscount, true)


                    val formatVipPrice: String = DiamondTextFormatter.formatDiamondCount(vipPrice.toInt()).toString()
                    val withVipPrice = withMonthPackageDiscount.replace("{with_vip_original_price}", formatVipPrice, true)

                    val formatDiscount30Vip: String = DiamondTextFormatter.formatDiamondCount(discount30Vip.toInt()).toString()
                    val msgUntransformed = withVipPrice.replace("{with_vip_dis_price}", formatDiscount30Vip, true)
                        .replace("元", "", true)

                    msgUntransformed
                }



                Log.d("showBestRecommend", "showBestRecommend,msg=$msgWithParams")
                val msgView = recommendBox.findViewById<TextView>(R.id.package_content)
                msgView.text = RichTextUtil.parse(msgWithParams, 63)
                recommendBox.visibility = View.VISIBLE
            } else {
                recommendBox.visibility = View.GONE
            }

            // Each call replaces the checkbox listener, so toggles use the prices from the latest
            // call.
            val buyCheckBox = contentView.findViewById<CheckBox>(R.id.select_buy_month_vip)
            this.buyMonthVipCheckBox = buyCheckBox
            //购买折扣包监听
            buyCheckBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // This runs on every change of the checked state, whether from a tap or from
                    // code.
                    if (isChecked) {
                        updateTotalPrice(totalPrice)
                        // Both savings are added; for example, 5 + 3 shows 8. A total of zero or
                        // less hides the line with INVISIBLE, which keeps its layout space.
                        val totalDiscount = discount + discount30Vip
                        if (totalDiscount > 0) {
                            totalDiscountPriceTv.visibility = View.VISIBLE

                            if (!DiamondManager.getInstance().isDiamondShown()) {
                                val discountFmt: String = context.getString(R.string.buy_page_trans_total_discount)
                                totalDiscountPriceTv.text = String.format(discountFmt, totalDiscount)
                            } else {
                                val discountFmt: String = context.getString(R.string.buy_page_trans_total_discount_diamond)
                                totalDiscountPriceTv.text = String.format(
                                    discountFmt,
                                    DiamondTextFormatter.formatDiamondCount(totalDiscount.toInt())
                                )
                            }
                        } else {
                            totalDiscountPriceTv.visibility = View.INVISIBLE
                        }
                    } else {
                        // Unchecking returns to the month package price alone.
                        updateTotalPrice(monthPackagePrice)
                        totalDiscountPriceTv.visibility = View.INVISIBLE
                    }

                    // A click event is reported for both checking and unchecking, with the button
                    // name chosen by isChecked.
                    val event = BiEventClick().apply {
                        dialog_name = "会员购买页_选择支付方式弹窗"
                        button_name = if (isChecked) "会员购买页_选择支付方式弹窗_最优汉译套餐选择按钮" else "会员购买页_选择支付方式弹窗_最优汉译套餐取消按钮"
                        button_function = if (isChecked) "选择最优汉译套餐" else "取消选择最优汉译套餐"

                    }
                    BiUploadHelper.getInstance().reportClick(event)
                }
            })
            // Starts from the unchecked figures without reading the checkbox's current state.
            updateTotalPrice(monthPackagePrice)
            totalDiscountPriceTv.visibility = View.INVISIBLE
        } else {
            recommendBox.visibility = View.GONE
            totalDiscountPriceTv.visibility = View.INVISIBLE
            updateTotalPrice(monthPackageDiscount)
        }
    }

    /**
     * Hides the recommend box and lists two rows, VIP and translation. Each row is
     * coupon-discounted when the handler accepts that item, and the total is the sum of the rows.
     * For example, VIP 30 reduced to 25 by a coupon plus translation 10 gives a total of 35.00.
     */
    fun bindGoods(vipGoods: VipGoodsBean, translationGoodsBean: PageTransGoodsBean, couponHandler: CouponHandler?) {
        contentView.findViewById<View>(R.id.recommend_container).visibility = View.GONE

        val newGoodsDetails: MutableList<GoodsDetails> = ArrayList()


        val vipPriceFloat = vipGoods.price.toFloat()
        // The translation row is priced from vip_price, while the discount line below uses price.
        val translationPrice = translationGoodsBean.vip_price

        if (couponHandler != null && couponHandler.isApplicableVip(vipGoods)) {
            newGoodsDetails.add(GoodsDetails("VIP:" + vipGoods.title, couponHandler.applyDiscount(vipPriceFloat.toDouble()).toFloat()))
        } else {
            newGoodsDetails.add(GoodsDetails("VIP:" + vipGoods.title, vipPriceFloat))
        }


        val translationName = "汉译套餐"
        if (couponHandler != null && couponHandler.isApplicableGoods(translationGoodsBean)) {
            newGoodsDetails.add(
                GoodsDetails(
                    "即时翻译:" + (translationGoodsBean.title ?: translationName),
                    couponHandler.applyDiscount(translationPrice.toDouble()).toFloat()
                )
            )
        } else {
            newGoodsDetails.add(GoodsDetails("即时翻译:" + (translationGoodsBean.title ?: translationName), translationPrice))
        }

        // The first call also reveals the goods-detail section and sets up the RecyclerView's
        // layout manager.
        if (goodsDetailsAdapter == null) {
            goodsDetail.visibility = View.VISIBLE
            goodsDetailsList.layoutManager = LinearLayoutManager(context)
            goodsDetailsAdapter = GoodsDetailsAdapter(context, newGoodsDetails)
            goodsDetailsList.adapter = goodsDetailsAdapter
        } else {
            goodsDetailsAdapter!!.setNewData(newGoodsDetails)
        }


        totalDiscountPriceTv.visibility = View.VISIBLE
        // The discount line shows vipGoods.price plus translationGoodsBean.price, formatted with
        // the currency string even in diamond mode.
        val totalDiscount: Float = (vipGoods.price.toFloat() + translationGoodsBean.price)
        val discountFmt: String = context.getString(R.string.buy_page_trans_total_discount)
        totalDiscountPriceTv.text = String.format(discountFmt, totalDiscount)
        // The rows are summed as a Double and narrowed back to Float for display.
        var totalPrice = 0.0
        for (goods in newGoodsDetails) {
            totalPrice += (goods.price)
        }
        updateTotalPrice(totalPrice.toFloat())
    }

    /**
     * Diamond mode truncates the total to an int count, while totalPriceText always keeps two
     * decimals of the same value.
     */
    private fun updateTotalPrice(totalPrice: Float) {
        totalPriceTv.text = if (!DiamondManager.getInstance().isDiamondShown()) String.format("%.2f", totalPrice) else
            (DiamondTextFormatter.formatDiamondCount(totalPrice.toInt()))
        totalPriceText = String.format("%.2f", totalPrice)
    }

    fun showAt(anchor: View?) {
        // Opens only while the host activity is not finishing, anchored at the bottom center.
        if (context != null && (context !is Activity || !(context as Activity).isFinishing)) {
            this.showAtLocation(anchor, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            showShadow()
        }
    }

    private fun showShadow() {
        // Local broadcasts ask the host to show a shadow on open and hide it on dismiss; the
        // dismiss listener is set again on each show.
        val intent = Intent("action.show.window.shadow")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        setOnDismissListener {
            val intent = Intent("action.hide.window.shadow")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    fun setListener(listener: PayWayListener?) {
        this.listener = listener
    }

    /**
     * The 、 separator goes only between entries, so the first name is added with no prefix.
     */
    fun appendPayMethod(payMethod: String) {
        if (!StringUtils.isEmpty(payMethods)) {
            payMethods = payMethods + "、"
        }
        payMethods = payMethods + payMethod
    }

    /**
     * Does nothing when there is no listener or adapter, the list is empty, or the position is out
     * of range. After the callback, only typeId 3 leaves the popup open; all other channels
     * dismiss it.
     */
    override fun onItemClick(av: AdapterView<*>?, v: View, position: Int, id: Long) {
        Tracker.onItemClick(av, v, position, id)
        if (listener == null || payWayAdapter == null) return
        val payChannelList = payWayAdapter!!.items
        if (ListUtil.isEmpty(payChannelList)) return
        if (position >= payChannelList.size) return
        // totalPriceText is never null here: it starts as "" and is only assigned String.format
        // results.
        listener!!.onPayWaySelected(v, payWayAdapter!!.items[position], buyMonthVipCheckBox?.isChecked ?: false, totalPriceText!!)
        if (payChannelList[position]!!.typeId != 3) {
            dismiss()
        }
    }

    interface PayWayListener {
        fun onPayWaySelected(view: View, channel: PaymentChannel, isMonthVipSelected: Boolean, totalPrice: String)
    }

    /**
     * Binds each GoodsDetails row to a title and a price; the price always uses the ￥ sign with
     * two decimals, in either display mode.
     */
    class GoodsDetailsAdapter(
        context: Context,
        data: MutableList<GoodsDetails>
    ) : CommonBaseAdapter<GoodsDetails>(context, data, false) {
        override fun getItemLayoutId(): Int {
            return R.layout.item_dialog_pay_way_goods_detail
        }

        /**
         * A null holder skips binding; a null item shows no title.
         */
        protected fun bindGoodsDetail(helper: ViewHolder?, item: GoodsDetails?, position: Int) {
            if (helper != null) {
                helper.setText(R.id.title, item?.name)
            }
            if (helper != null) {
                helper.setText(R.id.price, String.format("￥%.2f", item?.price))
            }
        }

        override fun convert(helper: ViewHolder?, item: GoodsDetails?, position: Int) {
            this.bindGoodsDetail(helper, item, position)
        }
    }

    companion object {
        private val selectionCache: MutableMap<Int, Boolean> = HashMap<Int, Boolean>()
    }
}
