/*
 * Shows the bottom purchase bar of a VIP payment page and turns a tap on its buy button into a
 * payment request on the host fragment. The bar holds the price button text, a discount label, a
 * coupon row, a protocol checkbox and three pay-type radio buttons. Callers push data in through
 * bindPriceData, mergeTagData, setGoods, setPaymentChannels and updateCouponText. The last price
 * JSON is kept in the view tag so later merges can rebuild the text. setHost must be called before
 * coupon or purchase taps can reach any goods, and resumeAfterLogin continues a purchase that
 * stopped for login.
 */
package com.galtenor.kxqp.gs.ui.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.VipMemberViewPurchaseFooterBinding
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.PermissionHelper
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity
import com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo.PurchaseVipFragment
import com.galtenor.kxqp.gs.ui.pay.member.ExportPurchaseVipDialog
import com.galtenor.kxqp.gs.ui.pay.member.TransFragment
import com.galtenor.kxqp.gs.ui.pay.member.VipMemberFragment
import com.galtenor.kxqp.gs.ui.pay.member.card.FooterCard
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper as VipStateManager
import com.galtenor.kxqp.gs.zhifu.PaymentChannel
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.mibelor.tracker.ViewTracker as ExposureTracker
import com.galtenor.kxqp.gs.diamond.DiamondManager
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter
import io.github.prototypez.service.account.request.LoginRequest
import purchase.PurchaseHost
import mb.ThemeProvider
import vipinfo.PriceInfo as GoodsInfo
import config.VipStatus
import com.galtenor.kxqp.gs.helper.VivoChannelHelper
import com.galtenor.kxqp.gs.helper.BiReportHelper as BiEventManager

/**
 * T must be both a Fragment and a PurchaseHost, so the host can both start the voucher activity
 * for a result and receive the chosen payment channel.
 */
class VipMemberPurchaseFooter<T> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), View.OnClickListener where T : Fragment, T : PurchaseHost {

    /**
     * Inflating with this as the parent attaches the layout directly under the ConstraintLayout.
     */
    private val binding = VipMemberViewPurchaseFooterBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Stays null until setHost is called; while it is null, openVoucherPage returns early and a
     * purchase never reaches onPayChannelSelected.
     */
    private var host: T? = null

    /**
     * Set only when a purchase stops for the all-platform login; resumeAfterLogin reads it to
     * decide whether to retry.
     */
    var pendingLogin: Boolean = false
        private set

    private var page: String? = null
    private var gamePackage: String? = null
    var onCouponClickListener: CouponClickListener? = null

    /**
     * The colours are created lazily without locking, so they must only be read from the UI
     * thread, as the view code here is.
     */
    private val tcNoCoupon by lazy(LazyThreadSafetyMode.NONE) { Color.parseColor("#999999") }
    private val tcHasCoupon by lazy(LazyThreadSafetyMode.NONE) { Color.parseColor("#FF5600") }

    init {
        // The method reference is installed here, and syncPayTypeSelection later swaps in
        // checkedChangeListener, which forwards to the same method.
        binding.rgPayType.setOnCheckedChangeListener(::onPayTypeChecked)
        binding.tvCoupon.setOnClickListener(this)
        binding.tvPurchase.setOnClickListener(this)
        binding.llCoupon.setOnClickListener(this)
        binding.tvAgreement.setOnClickListener(this)
        binding.tvAutoRenew.setOnClickListener(this)

        ExposureTracker.trackParams(binding.tvPurchase) {
            it.btnName("立即支付按钮")
            it.btnFunc("立即支付")
        }
        ExposureTracker.observeDefault(binding.tvPurchase)
        ExposureTracker.trackParams(binding.rbPayType2) {
            it.btnName("微信支付按钮")
            it.btnFunc("微信支付")
        }
        ExposureTracker.observeDefault(binding.rbPayType2)
        ExposureTracker.trackParams(binding.rbPayType1) {
            it.btnName("支付宝支付按钮")
            it.btnFunc("支付宝支付")
        }
        ExposureTracker.observeDefault(binding.rbPayType1)
        ExposureTracker.trackParams(binding.rbPayType3) {
            it.btnName("好友代付按钮")
            it.btnFunc("好友代付")
        }
        ExposureTracker.observeDefault(binding.rbPayType3)
        ExposureTracker.trackParams(binding.llCoupon) {
            it.btnName("同意会员服务协议按钮")
            it.btnFunc("同意会员服务协议")
        }
        ExposureTracker.observeDefault(binding.llCoupon)
    }

    /**
     * Holds the last pay-type button id the user chose, or -1 before any choice;
     * syncPayTypeSelection prefers it when it restores the selection.
     */
    private var checkedPayId = -1

    /**
     * 合并实例数据
     */
    fun mergeTagData(data: JSONObject?) {
        // Merging only works after bindPriceData has stored a JSONObject in the tag; with no tag,
        // or a tag of another type, the new data is dropped.
        data ?: return
        val original = tag as? JSONObject ?: return
        // Copies the new keys into the existing tag object in place, so keys missing from data
        // keep their old values; for example, merging only price keeps originPrice and autoRenew.
        original.putAll(data)
        bindPriceData(original)
    }

    fun setPageInfo(page: String, gamePackage: String) {
        this.page = page
        this.gamePackage = gamePackage
    }

    /**
     * An empty or null price resets the button to the plain buy label and hides the discount,
     * while the auto-renew link follows autoRenew in every case.
     */
    fun updatePriceViews(price: String?, originPrice: String?, autoRenew: Boolean) {
        if (price.isNullOrEmpty()) {
            binding.tvDiscount.visibility = View.GONE
            binding.tvPurchase.setText(R.string.sure_to_buy)
        } else {
            val hidden = DiamondManager.getInstance().isDiamondShown()
            // Picks one of three button templates: the export dialog host wins first, then the
            // new-style VIP flag, then the default template.
            var priceTips = if (host is ExportPurchaseVipDialog) {
                context.getString(R.string.open_vip_v5)
            } else if (VipStatus.isNewStyle()) {
                context.getString(R.string.open_vip_v4)
            } else {
                context.getString(R.string.open_vip_v2)
            }
            if (hidden) {
                // When the diamond display is on, the currency character is removed from the
                // template and the price is shown through the diamond formatter instead of as
                // trimmed money.
                priceTips = priceTips.replace("元", "")
            }
            val filledTips = StringUtils.fill(priceTips, if (hidden) {
                val p = DiamondTextFormatter.formatDiamondText(price)
                arrayOf(p.toString())
            } else {
                arrayOf(StringUtils.trimZero(price))
            })
            // The filled template is parsed as HTML, so the string resources may carry markup for
            // the price.
            binding.tvPurchase.text = Html.fromHtml(filledTips)
            val disCountRate = StringUtils.discount(originPrice, price)
            // "0.00" from StringUtils.discount means no discount, so the label is hidden.
            if (disCountRate != "0.00") {
                val rateText = String.format(
                    context.resources.getString(R.string.limit_time_discount),
                    disCountRate
                )
                binding.tvDiscount.text = rateText
                binding.tvDiscount.visibility = View.VISIBLE
            } else {
                binding.tvDiscount.visibility = View.GONE
            }
        }

        if (autoRenew) {
            binding.tvAutoRenew.visibility = View.VISIBLE
        } else {
            binding.tvAutoRenew.visibility = View.GONE
        }
    }

    fun applyGoldButton() {
        binding.tvPurchase.setTextColor(Color.parseColor("#72451D"))
        binding.tvPurchase.background = null
        binding.tvPurchase.background = resources.getDrawable(R.drawable.bg_corner24_gold_solid)
    }

    fun reportPurchaseClick() {
        // Nothing is reported until setPageInfo has supplied a page.
        val id = page ?: return
        BiEventManager.getInstance().reportClick(BiEventClick().apply {
            current_page = id
            game_name = gamePackage
            // game_name has just been set from gamePackage, so the item entry carries the same
            // package.
            set__items("game", game_name)
            button_function = "购买会员"
            button_name = "加速引导页_开通会员按钮底部"
        })
    }

    private val checkedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId -> onPayTypeChecked(group, checkedId) }

    /**
     * Null data clears the price views as if no price were given, and it also replaces the tag
     * with null, which makes later mergeTagData calls no-ops.
     */
    fun bindPriceData(data: JSONObject?) {
        updatePriceViews(data?.getString("price"), data?.getString("originPrice"),
            data?.getBooleanValue("autoRenew") ?: false)
        tag = data
    }

    fun applyTheme(isGold: Boolean) {
        val theme = ThemeProvider.themeFor(isGold)
        binding.tvPurchase.setTextColor(theme.buttonTextColor())
        binding.tvPurchase.background = theme.buttonBackground()
        binding.tvAgreement.setTextColor(theme.secondaryTextColor())
        binding.tvAutoRenew.setTextColor(theme.secondaryTextColor())
        binding.cbProtocol.background = theme.checkBackground()
    }

    /**
     * An empty coupon text shows the grey 'none usable' state with one arrow icon; any other text
     * is shown in orange with a different end icon.
     */
    fun updateCouponText(couponText: String?) {
        if (couponText.isNullOrEmpty()) {
            binding.tvCoupon.setTextColor(tcNoCoupon)
            binding.tvCoupon.setEndDrawable(R.drawable.ic_choose_proxy_arrow)
            binding.tvCoupon.setText(R.string.no_can_use)
        } else {
            binding.tvCoupon.setTextColor(tcHasCoupon)
            binding.tvCoupon.setEndDrawable(R.drawable.ic_cd1_back)
            binding.tvCoupon.text = couponText
        }
    }

    fun onPurchaseClick() {
        // Clears any earlier paused login so that only the all-platform branch below can set it
        // again.
        pendingLogin = false
        val byPassView: View? = when {
            binding.rbPayType2.isChecked -> binding.rbPayType2
            binding.rbPayType1.isChecked -> binding.rbPayType1
            binding.rbPayType3.isChecked -> binding.rbPayType3
            else -> null
        }
        // The listener and the click report run before any check, so they fire even when the tap
        // is then rejected.
        onCouponClickListener?.onPurchaseStart()
        reportPurchaseClick()
        // A channel counts only if the checked button is visible and carries a PaymentChannel tag
        // from setPaymentChannels; a stale tag on a hidden button is ignored.
        val channel = byPassView?.takeIf { it.isVisible }?.tag as? PaymentChannel
        if (channel == null) {
            ToastUtil.showToast(context, context.getString(R.string.select_pay_way_notice))
            return
        }

        // Only a VipMemberFragment host supplies goods and an auto-renew state; any other host
        // goes through the checks with no goods and auto-renew off.
        val (vipGoodsBean, isAutoRenew) = when (val host = host) {
            is VipMemberFragment -> {
                host.vipGoods to host.isAutoRenewOpened
            }
            else -> {
                null to false
            }
        }

        // 是全平台会员，未登录
        if (vipGoodsBean?.isAllPlatFormVip == true && !PermissionHelper.isLoggedIn()) {
            RouterServices.accountRouter.invokeLogin(LoginRequest.Builder(context).build().also {
                // The flag is set while the request is built, before invokeLogin runs, so it is
                // already true when the login flow starts.
                pendingLogin = true
            })
            return
        }

        // 打开了自动续费
        if (vipGoodsBean != null && isAutoRenew) {
            ToastUtil.showToast(context, context.getString(R.string.auto_renew_vip_repel_other_vip))
            return
        }

        // 支付协议未选中时提示
        if (!binding.cbProtocol.isChecked) {
            ToastUtil.showToast(context, context.getString(if (vipGoodsBean?.isAutoRenew == true) {
                R.string.please_check_protocol_vip_and_auto_renew
            } else {
                R.string.please_check_protocol_vip
            }))
            return
        }
        // 需要登录且未登录时先登录
        if (VivoChannelHelper.isVivoChannel() && !VipStateManager.getInstance().isLogin(context)) {
            val loginRequest = LoginRequest.Builder(context).build()
            RouterServices.accountRouter.invokeLogin(loginRequest)
            return
        }
        // Reached only after every check has passed; the tap is tracked only on this path.
        host?.onPayChannelSelected(channel)
        ExposureTracker.trackClick(binding.tvPurchase)
    }

    /**
     * 更新文案
     */
    fun setGoods(goods: GoodsInfo) {
        updatePriceViews(goods.price, goods.originPrice, goods.autoRenew)
    }

    /**
     * 设置适配的 fragment
     */
    fun setHost(host: T) {
        this.host = host
    }

    /** Whether [fragment] is the page the footer currently buys for. */
    fun isHost(fragment: Any?): Boolean = fragment != null && host === fragment

    /**
     * 登录成功后恢复操作
     */
    fun resumeAfterLogin() {
        if (!pendingLogin) {
            return
        }
        // If the user is still logged out, pendingLogin stays true and a later call can try again.
        if (PermissionHelper.isLoggedIn()) {
            pendingLogin = false
            onPurchaseClick()
        }
    }

    /**
     * 根据可用的支付渠道显示支付方式
     */
    fun setPaymentChannels(channels: List<PaymentChannel>?) {
        // Maps payTypeId 1, 2 and 3 to buttons one, two and three; other ids are ignored, and for
        // a duplicate id the last channel's tag wins.
        var hasWechat = false
        var hasAlipay = false
        var hasDaiFu = false
        channels?.forEach { channel ->
            when (channel.payTypeId) {
                1 -> binding.rbPayType1.also {
                    it.tag = channel
                    hasAlipay = true
                }
                2 -> binding.rbPayType2.also {
                    it.tag = channel
                    hasWechat = true
                }
                3 -> binding.rbPayType3.also {
                    it.tag = channel
                    hasDaiFu = true
                }
            }
        }
        // A null or empty list hides all three buttons, and the selection sync then finds no
        // visible button to check.
        binding.rbPayType2.visibility = if (hasWechat) View.VISIBLE else View.GONE
        binding.rbPayType1.visibility = if (hasAlipay) View.VISIBLE else View.GONE
        binding.rbPayType3.visibility = if (hasDaiFu) View.VISIBLE else View.GONE
        syncPayTypeSelection()
    }

    /**
     * Keeps the current check when it is on a visible button and is either the preferred button or
     * the preferred one is hidden. Otherwise it checks the preferred button (the last user choice,
     * or button two by default) if that is visible, or else the first visible button in layout
     * order. Example: no earlier choice and button two hidden gives button one, if it comes first.
     */
    fun syncPayTypeSelection() {
        // 之前的选择，默认选择微信
        val prevChecked = when {
            checkedPayId > 0 -> checkedPayId
            else -> binding.rbPayType2.id
        }
        val current = binding.rgPayType.checkedRadioButtonId
        val keepOldChecked = current > 0 && findViewById<RadioButton>(current).visibility != View.GONE &&
                (current == prevChecked ||
                        !findViewById<RadioButton>(prevChecked).isVisible)
        if (!keepOldChecked) {
            // The listener is removed while checking in code, so these programmatic checks neither
            // track a click nor overwrite checkedPayId.
            binding.rgPayType.setOnCheckedChangeListener(null)
            if (prevChecked > 0 && findViewById<RadioButton>(prevChecked).isVisible) {
                binding.rgPayType.check(prevChecked)
            } else {
                binding.rgPayType.children.filterIsInstance<RadioButton>()
                    .find { it.isVisible }?.let {
                        binding.rgPayType.check(it.id)
                    }
            }
            binding.rgPayType.setOnCheckedChangeListener(checkedChangeListener)
        }
    }

    override fun onClick(v: View) {
        // The tracker sees every click, but the fast-click guard then drops repeated taps before
        // any action runs.
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            binding.tvCoupon -> openVoucherPage(v)
            binding.tvPurchase -> onPurchaseClick()
            binding.llCoupon -> {
                ExposureTracker.trackClick(v)
                // Tapping this row toggles the protocol checkbox that onPurchaseClick requires.
                binding.cbProtocol.toggle()
            }
            binding.tvAgreement -> WebNoVideoActivity.startActivity(v.context, FooterCard.agreementUrl)
            binding.tvAutoRenew -> WebNoVideoActivity.startActivity(v.context, "https://h5.vendor.example/autorenewal/index.html")
        }
    }

    fun openVoucherPage(view: View) {
        val host = host ?: return
        onCouponClickListener?.onVoucherOpen()
        // Chooses the voucher filter code from the host type and its goods; for example, a
        // TransFragment with both page goods and VIP goods gives "14", and one with neither gives
        // null.
        val goodsFilter = when (host) {
            is VipMemberFragment -> {
                host.vipGoods?.let { vipGoods ->
                    when {
                        vipGoods.isAllPlatFormVip -> "17"
                        vipGoods.isAdVip -> "16"
                        else -> "vip"
                    }
                }
            }
            is TransFragment -> {
                val transBean = host.pageTransGoods
                val vipGoods = host.vipGoods
                when {
                    // 同时有页面商品和 VIP 商品
                    transBean != null && vipGoods != null -> "14"
                    // 只有页面商品
                    transBean != null -> "10"
                    // 只有 VIP 商品
                    vipGoods != null -> when {
                        vipGoods.isAllPlatFormVip -> "17"
                        vipGoods.isAdVip -> "16"
                        else -> "vip"
                    }
                    else -> null
                }
            }
            is PurchaseVipFragment -> "vip"
            else -> null
        }
        val intent = Intent(view.context, MyVoucherActivity::class.java).apply {
            // A null or empty filter adds no extra, so the voucher page gets no filter.
            if (!TextUtils.isEmpty(goodsFilter)) {
                putExtra("goodsFilter", goodsFilter)
            }
        }
        // The activity is started from the host fragment, so the result for request code 100 comes
        // back to that fragment and not to this view.
        host.startActivityForResult(intent, 100)
        ExposureTracker.trackClick(
            view,
            if (host is VipMemberFragment) "会员购买页面优惠券按钮" else "优惠券按钮"
        )
    }

    /**
     * Whether the chosen coupon may take money off this purchase; when it may not, the coupon row
     * (which opens the voucher page) is disabled.
     */
    fun setCouponDiscountEnabled(enabled: Boolean) {
        binding.tvCoupon.isEnabled = enabled
    }

    private fun onPayTypeChecked(group: RadioGroup, checkedId: Int) {
        // Tracks a click on the newly checked button and remembers its id for later selection
        // syncs.
        group.findViewById<View>(checkedId).let(ExposureTracker::trackClick)
        checkedPayId = checkedId
    }

    interface CouponClickListener {
        /**
         * 打开代金券页面
         */
        fun onVoucherOpen()

        /**
         * 购买点击开始
         */
        fun onPurchaseStart()
    }
}
