/*
 * Shows the all-platform VIP purchase page: two package lists (pro and regular) in separate
 * adapters, a benefit comparison table, and a shared purchase footer that shows price and coupon
 * text. VipPlatformViewModel holds the goods lists, the single selected goods, the coupon and the
 * benefits; the observers in observeViewModels turn each change into adapter and footer updates.
 * Selecting goods in one list clears the other, so at most one package is highlighted. A purchase
 * goes from onPayChannelSelected through an anti-addiction check and a confirm dialog into
 * startPayment, whose PaymentRequest callback reports each outcome to BI. After a successful
 * payment it extends VIP time on the io pool and may ask for the CDK dialog. pendingLogin and
 * couponShown carry state between these steps, and createView must initialise the ViewModels
 * before the views, adapters and observers.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.bytedancebi.bean.BiEventPageOpen
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods
import com.mibelor.ggspace.main.R
import com.mibelor.payment.IRequest
import com.mibelor.payment.PaymentRequest
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.gs.ab.ABHDHelper
import com.galtenor.kxqp.gs.exchange.VipCouponHelper
import com.galtenor.kxqp.gs.bean.GoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.container.refresh.SimplePullRefreshLayout
import com.galtenor.kxqp.gs.ui.pay.member.PaymentChannelViewModel
import com.galtenor.kxqp.gs.ui.pay.member.RefreshListener
import com.galtenor.kxqp.gs.ui.pay.member.dialog.EZCouponDialog
import com.galtenor.kxqp.gs.ui.view.VipMemberPurchaseFooter
import com.galtenor.kxqp.gs.util.GSUtil as AccountUtils
import com.galtenor.kxqp.gs.util.UserInfoHelper as ConfigManager
import com.galtenor.kxqp.gs.util.DialogHelper
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil
import com.galtenor.kxqp.gs.zhifu.PaymentChannel
import com.galtenor.kxqp.task.store.common.LazyLoadFragment
import com.google.android.flexbox.FlexboxLayoutManager
import com.galtenor.kxqp.gs.dialog.LoadingDialog as LoadingHelper
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode
import com.galtenor.kxqp.gs.ui.pay.PayModels.Label as RefreshEvent
import com.galtenor.kxqp.gs.ui.pay.member.VipMemberContract
import purchase.PurchaseHost as VipPageCallback
import com.galtenor.kxqp.gs.ui.pay.member.card.HeaderCard as VipHeaderPresenter
import kl.PurchaseGuard
import com.galtenor.game.collection.bus.EventBus2
import mi.FooterTextBuilder
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil as CouponUtils
import com.galtenor.kxqp.util.RealNameGuard as LoginChecker
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.helper.VipManager as PurchaseNotifier
import com.galtenor.kxqp.gs.util.NetworkHelper as NetworkUtils
import com.zero.support.core.AppContext
import paycore.PaymentCallback as PaymentCallbackBase
import com.galtenor.kxqp.gs.zhifu.PayErrorMessages
import com.galtenor.kxqp.gs.zhifu.PayChannelNames as PaymentMethodMapper
import com.galtenor.kxqp.gs.zhifu.PayPresenter as PaymentTracker
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.galtenor.kxqp.task.store.StoreRepository as PayChecker

/**
 * All-platform VIP package page.
 */
class VipPlatformFragment : LazyLoadFragment(), VipPageCallback, VipMemberContract.PageHost, OnItemSelectedListener {

    companion object {
        private val TAG = "VipPlatformFragment"

        fun getTag(): String = TAG

        /**
         * header and footer are set on the fields directly, not put in the arguments Bundle, so
         * only an instance built here has them. Every footer use in this class goes through ?., so
         * a missing footer skips footer updates rather than failing.
         */
        fun newInstance(
            args: Bundle?,
            header: VipHeaderPresenter?,
            footer: VipMemberPurchaseFooter<VipPlatformFragment>
        ): VipPlatformFragment {
            return VipPlatformFragment().apply {
                arguments = args
                this.header = header
                this.footer = footer
            }
        }
    }

    // Payment channel ViewModel - manages payment channel selection
    private lateinit var paymentChannelViewModel: PaymentChannelViewModel
    // Loading helper using lazy delegate
    private val loadingHelper by lazy { LoadingHelper(context) }

    // ── View & ViewModel references ──
    private lateinit var rootView: View
    /**
     * Created first in createView; every other method here reads it, so none of them may run
     * before createView.
     */
    private lateinit var viewModel: VipPlatformViewModel

    // ── RecyclerView references ──
    private lateinit var rvProVipPackages: RecyclerView
    private lateinit var rvVipPackages: RecyclerView
    /**
     * Emptied and refilled by showBenefits each time the privileges LiveData emits.
     */
    private lateinit var llBenefitsContainer: LinearLayout
    /**
     * Visible only while VipCouponHelper.isEnabled() is true, checked once in initViews.
     */
    private lateinit var tvVipCorner: TextView

    // ── Refresh layout ──
    private lateinit var simplePullRefresh: SimplePullRefreshLayout

    // ── Adapters ──
    private lateinit var proAdapter: VipPlatformPackageAdapter
    /**
     * proAdapter and vipAdapter are kept mutually exclusive: setSelectedGoods and the
     * selected-goods observer clear one whenever the other gets a selection.
     */
    private lateinit var vipAdapter: VipPlatformPackageAdapter

    // ── Footer and header ──
    private var header: VipHeaderPresenter? = null
    /**
     * updateFooterPrice calls setHost(this) on it, which is what lets the footer's isHost(this)
     * check in refreshAllGoods pass for this page.
     */
    private var footer: VipMemberPurchaseFooter<VipPlatformFragment>? = null

    // ── Login / refresh state ──
    private var pendingLogin = false
    /**
     * pendingLogin becomes true when payment stops to open login (a type-3 channel while logged
     * out, or error code 15) and is reset at the start of each onPayChannelSelected.
     * pendingRefresh is only reset, in onDestroyView. The footer's own pendingLogin, read in
     * refreshAllGoods, is a separate flag.
     */
    private var pendingRefresh = false

    // ── Coupon dialog ──
    private var couponDialog: EZCouponDialog? = null
    /**
     * Set to true after the dialogCoupon observer calls showCouponDialog, whether or not a dialog
     * actually appeared. While true it blocks both further dialogs and the coupon check in
     * requestGoods, until onDestroyView resets it.
     */
    private var couponShown = false

    // ── Refresh listener ──
    private var refreshListener: RefreshListener? = null

    /**
     * Singleton callback handed to PurchaseGuard.requestCdkDialog; when invoked it posts an event
     * string on EventBus2.
     */
    private object TrackBuyVipAction : () -> Unit {
        override fun invoke() {
            EventBus2.getInstance().post("action_acc_game_after_buy_vip")
        }
    }

    /**
     * With no goods selected it shows a toast and stops. Otherwise it clears pendingLogin, uploads
     * the income step, and routes the confirm dialog through the anti-addiction check. Confirming
     * dismisses the dialog and calls startPayment with the chosen channel.
     */
    override fun onPayChannelSelected(channel: PaymentChannel) {
        // Validate goods
        if (viewModel.getSelectedGoodsLiveData().value == null) {
            ToastUtil.show(context, "请选择会员套餐~")
            return
        }
        pendingLogin = false
        // Report payment button click - user may still fail to pay
        VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT)

        val loginAction = Runnable {
            DialogHelper.showPayConfirmDialog(activity, { dialog ->
                dialog?.dismiss()
                // The selection is read again when the user confirms, not taken from the check
                // above, so a change made while the dialog is open is what gets paid for.
                startPayment(channel, viewModel.getSelectedGoodsLiveData().value!!)
            }, null, mPageDes.firstPage)
        }

        // The confirm dialog is only reachable through this call, which is handed loginAction to
        // run.
        LoginChecker.checkAntiAddiction(activity, loginAction, true, "会员购买页", null)
    }

    override fun refreshHeader() {}

    override fun loadData(): Boolean = false

    /**
     * viewModel is lateinit, so this must not be called before createView.
     */
    fun selectedGoodsOrNull(): VipGoodsBean? {
        return viewModel.getSelectedGoods()
    }

    // ═══════════════════════════════════════════════════════════
    // Lifecycle
    // ═══════════════════════════════════════════════════════════

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The order below matters. loadCouponFromArguments calls viewModel.selectCoupon,
        // initAdapters attaches to the RecyclerViews found in initViews, and the observers call
        // into both adapters.
        rootView = inflater.inflate(R.layout.vip_member_package_platform_fragment, container, false)

        // Init ViewModel
        viewModel = ViewModelProvider(this).get(VipPlatformViewModel::class.java)
        // Init PaymentChannelViewModel to manage payment channel selection state
        paymentChannelViewModel = ViewModelProviders.of(this).get(PaymentChannelViewModel::class.java)

        loadCouponFromArguments()
        initViews()
        initAdapters()
        observeViewModels()
        return rootView
    }

    /**
     * The loading dialog opened here is dismissed by the wrapper observer when goods data arrives,
     * not when the channel list arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Show loading dialog
        loadingHelper.showWithMessage(context?.getString(R.string.loading))
        // Query payment channels
        paymentChannelViewModel.loadChannels(17)
    }

    /**
     * Returns the string resource with the given name, or the name itself if there is none.
     */
    private fun getStringByName(name: String): String {
        // getIdentifier returns 0 when no string resource has that name, so the name is returned
        // as it is. Any exception during the lookup also falls back to the name. For example, a
        // name with no matching resource is shown verbatim in the benefit row.
        return try {
            val resId = resources.getIdentifier(name, "string", context?.packageName)
            if (resId != 0) getString(resId) else name
        } catch (e: Exception) {
            name
        }
    }

    /**
     * Runs on every visibility change. requestGoods only starts the coupon check; it does not load
     * goods. The page-open event is reported each time the page becomes visible.
     */
    override fun onVisible() {
        super.onVisible()
        requestGoods()
        reportPageOpen()
        footer?.setPageInfo("会员购买页", "")
        // Payment channels are queried in onViewCreated
    }

    /**
     * Acts only for type 2 and only once viewModel exists. Passing the current selection back
     * through setSelectedGoods re-applies it to both adapters; with no selection it goes down the
     * clear path instead. Channels, the coupon check and the page-open report are then repeated.
     */
    fun onPageSelected(type: Int) {
        if (this::viewModel.isInitialized && type == 2) {
            val goods = viewModel.getSelectedGoods()
            setSelectedGoods(goods, goods != null, goods?.memberType ?: "")
            paymentChannelViewModel.loadChannels(17)
            requestGoods()
            reportPageOpen()
            footer?.setPageInfo("会员购买页", "")
        }
    }

    /**
     * Only request code 100 is handled, and it is treated as a coupon pick; all other codes go
     * only to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            onCouponResult(resultCode, data)
        }
    }

    /**
     * Resetting couponShown lets the coupon dialog appear again on the next view. The refresh
     * listener's actions are unregistered here because it was created in initViews for this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        proAdapter.release()
        vipAdapter.release()
        if (this::simplePullRefresh.isInitialized) {
            simplePullRefresh.finishRefresh()
        }
        couponShown = false
        pendingRefresh = false
        dismissCouponDialog()
        refreshListener?.unregisterActions()
    }

    /**
     * Acts only when the footer is hosted by this page, the footer reports a pending login, and
     * the fragment is attached. It then runs viewModel.checkCouponThenPay and afterwards triggers
     * the footer's purchase click.
     */
    override fun refreshAllGoods() {
        if (footer?.isHost(this) == true && footer?.pendingLogin == true && this.activity != null) {
             viewModel.checkCouponThenPay(this.activity!!) {
                footer?.onPurchaseClick()
             }
        }
    }

    /**
     * A pro goods clears the regular adapter and a regular goods clears the pro adapter; goods of
     * neither kind clear neither. memberType is not read here. Unselecting clears the ViewModel
     * selection, and the selected-goods observer then clears both adapters.
     */
    override fun setSelectedGoods(bean: VipGoodsBean?, selected: Boolean, memberType: String) {
        if (selected) {
            if (bean != null && bean.isAllPlatFormProVip()) {
                vipAdapter.clearSelection()
            } else if (bean != null && bean.isAllPlatFormVip()) {
                proAdapter.clearSelection()
            }
            viewModel.selectGoods(bean)
        } else {
            viewModel.clearSelectedGoods()
        }
    }

    // ═══════════════════════════════════════════════════════════
    // ViewModel observation
    // ═══════════════════════════════════════════════════════════

    private fun observeViewModels() {
        // Goods list update
        viewModel.wrapper.observe(viewLifecycleOwner, Observer { wrapper ->
            wrapper?.let {
                // Each goods is tagged with its list's memberType before binding; applyPackages
                // later passes this value to setSelectedGoods.
                it.list?.forEach { item -> item.memberType = "member-package_platform" }
                it.proList?.forEach { item -> item.memberType = "platform_pro_plus" }
                applyPackages(it)
            }
            // Dismissed on every emission, including a null wrapper, so a failed or empty load
            // does not leave the loading dialog open.
            loadingHelper.dismiss()
        })

        // Error handling
        viewModel.error.observe(viewLifecycleOwner, Observer { error ->
            error?.let { AppLogger.e(TAG, "Error: $it") }
            // Errors are only logged; collapsing the pull-to-refresh view stops a running refresh
            // animation.
            if (this::simplePullRefresh.isInitialized) {
                simplePullRefresh.animateCollapse()
            }
        })

        // Selected goods change -> update UI
        viewModel.getSelectedGoodsLiveData().observe(viewLifecycleOwner, Observer { goods ->
            if (goods != null) {
                // Mirrors setSelectedGoods on the adapter side. Goods that are neither regular nor
                // pro leave both adapters as they were, but the footer and prices are still
                // refreshed below.
                if (goods.isAllPlatFormVip()) {
                    vipAdapter.selectGoods(goods)
                    proAdapter.clearSelection()
                } else if (goods.isAllPlatFormProVip()) {
                    proAdapter.selectGoods(goods)
                    vipAdapter.clearSelection()
                }
            } else {
                vipAdapter.clearSelection()
                proAdapter.clearSelection()
            }
            refreshSelection(goods)
            updateAdapterSelection(goods)
        })

        // Benefit comparison
        viewModel.privileges.observe(viewLifecycleOwner, Observer { benefits ->
            benefits?.let { showBenefits(it) }
        })

        // Coupon info change -> refresh footer and adapter prices
        viewModel.coupon.observe(viewLifecycleOwner, Observer {
            // After a coupon change the footer is re-rendered only when goods are selected, but
            // both adapters always get the new coupon, even with a null selection.
            val currentGoods = viewModel.getSelectedGoods()
            currentGoods?.let { refreshSelection(it) }
            updateAdapterSelection(currentGoods)
        })

        // Payment channels update
        paymentChannelViewModel.getChannels().observe(viewLifecycleOwner, Observer { channels ->
            footer?.setPaymentChannels(channels)
        })

        // Coupon dialog
        viewModel.dialogCoupon.observe(viewLifecycleOwner, Observer { coupon ->
            if (coupon != null && !couponShown) {
                // Only the first non-null coupon opens the dialog; later emissions are ignored
                // while couponShown stays true.
                showCouponDialog(coupon)
                couponShown = true
            }
        })
    }

    // ═══════════════════════════════════════════════════════════
    // UI initialization
    // ═══════════════════════════════════════════════════════════

    private fun initViews() {
        simplePullRefresh = rootView.findViewById(R.id.simple_pull_refresh)
        rvProVipPackages = rootView.findViewById(R.id.rv_pro_vip_packages)
        rvVipPackages = rootView.findViewById(R.id.rv_vip_packages)
        llBenefitsContainer = rootView.findViewById(R.id.ll_benefits_container)
        tvVipCorner = rootView.findViewById(R.id.tv_vip_corner)

        // Evaluated once per view creation; the badge does not follow later changes of
        // VipCouponHelper.isEnabled().
        if (VipCouponHelper.isEnabled()) {
            tvVipCorner.visibility = View.VISIBLE
        } else {
            tvVipCorner.visibility = View.GONE
        }

        // Pulling to refresh reloads goods and channels. The spinner is stopped by the error
        // observer or in onDestroyView.
        simplePullRefresh.setOnPullRefreshListener {
            reloadGoods()
        }
        // Kept in a field so onDestroyView can unregister its actions.
        refreshListener = RefreshListener(this, context)

        // Set progress bar color
        simplePullRefresh.setLoadingColor(Color.parseColor("#999999"))
    }

    private fun initAdapters() {
        // Both adapters are built identically; the fragment is passed in two roles, as
        // VipPlatformPackageAdapter's constructor defines, and it implements
        // OnItemSelectedListener.
        proAdapter = VipPlatformPackageAdapter(this, "", this)
        rvProVipPackages.adapter = proAdapter

        vipAdapter = VipPlatformPackageAdapter(this, "", this)
        rvVipPackages.adapter = vipAdapter
    }

    // ═══════════════════════════════════════════════════════════
    // Coupon helpers
    // ═══════════════════════════════════════════════════════════

    private fun loadCouponFromArguments() {
        // A missing Bundle, a missing "couponBean" entry, or a coupon that is neither all-platform
        // nor all-platform-pro type leaves the ViewModel untouched. The return inside let leaves
        // the whole function.
        arguments?.let {
            val bean = it.getParcelable<CouponBean>("couponBean")
            if (bean == null) return
            if (bean.isAllPlatformProTypeCoupon() || bean.isAllPlatformTypeCoupon()) {
                 viewModel.selectCoupon(bean)
            }
        }
    }

    /**
     * Shows the coupon dialog when the coupon is currently valid and not used yet.
     */
    fun showCouponDialog(coupon: CouponBean?) {
        // now is in seconds and both ends of the window are inclusive. With startTime 1000 and
        // endTime 2000, now 2000 shows the dialog and now 2001 does not. With no network nothing
        // happens at all.
        val now = System.currentTimeMillis() / 1000
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return
        } else {
            // Time check
            if (coupon != null && now >= coupon.startTime && now <= coupon.endTime && !coupon.alreadyUsed()) {
                try {
                    dismissCouponDialog()
                    // Any earlier dialog is dismissed first. Confirming in the new one stores the
                    // coupon in the ViewModel, which triggers the coupon observer and refreshes
                    // the prices.
                    val dialog = EZCouponDialog.create(coupon) {
                        viewModel.selectCoupon(coupon)
                    }
                    couponDialog = dialog
                    if (!dialog.isVisible()) {
                        // The tag must match the one dismissCouponDialog searches for.
                        dialog.showWithTag("dialog_platform_vip")
                        // The coupon id is recorded as shown before the BI dialog-show event is
                        // sent.
                        CouponUtils.markDialogShown(coupon.id)
                        // Track dialog popup
                        val dialogShow = BiEventDialogShow()
                        dialogShow.current_page = "会员购买页"
                        dialogShow.dialog_name = "会员页面_优惠券弹窗"
                        dialogShow.dialog_type = "弹窗"
                        dialogShow.coupon_item_name = coupon.desc
                        BiUploadHelper.getInstance().trackDialogShow(dialogShow)
                    }
                } catch (e: Exception) {
                    // Failures while building or showing the dialog are logged and swallowed, so
                    // the page continues without it.
                    AppLogger.e(TAG, "showEzCouponDialog error: ${e.message}")
                }
            }
        }
    }

    /**
     * Acts only while the dialog is attached to a FragmentManager; otherwise the reference is
     * kept. Besides dismissing, it synchronously removes any EZCouponDialog still registered under
     * the tag, then drops the reference.
     */
    private fun dismissCouponDialog() {
        couponDialog?.let {
            if (it.fragmentManager != null) {
                it.dismissAllowingStateLoss()
                val fm = it.fragmentManager
                val fragment = fm?.findFragmentByTag("dialog_platform_vip")
                if (fragment != null && fragment is EZCouponDialog) {
                    val manager = fragment.fragmentManager
                    if (manager != null) {
                        manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
                    }
                }
                couponDialog = null
            }
        }
    }

    /**
     * Handle coupon selection result from onActivityResult.
     */
    private fun onCouponResult(resultCode: Int, data: Intent?) {
        // requestCode already verified in onActivityResult caller
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The extra may be absent, in which case null is passed to selectCoupon unchanged.
            val coupon = data.getParcelableExtra<CouponBean>("couponBean")
            // Notify ViewModel
            viewModel.selectCoupon(coupon)
        }
    }

    // ═══════════════════════════════════════════════════════════
    // Network requests / business logic
    // ═══════════════════════════════════════════════════════════

    /**
     * Reloads goods and payment channels.
     */
    private fun reloadGoods() {
        // The only place in this class that calls loadVipData; it is reached from the
        // pull-to-refresh listener.
        viewModel.loadVipData()
        paymentChannelViewModel.loadChannels(17)
    }

    private fun requestGoods() {
        // Skipped once a coupon dialog has been handled for this view.
        if (!couponShown) {
            viewModel.checkCouponAsync(requireContext())
        }
    }

    /**
     * Starts the payment flow for the selected goods.
     */
    private fun startPayment(selectedChannel: PaymentChannel, selectedVipGoods: VipGoodsBean) {
        // The goods are changed before the login check, so the pay method and goods type 1 stay
        // set even when the flow stops for login.
        selectedVipGoods.setPayMethod(selectedChannel.payTypeId)
        selectedVipGoods.setGoodsType(1)

        // Channel type 3 requires a logged-in user
        if (selectedChannel.typeId == 3 && !ConfigManager.getInstance().isLogin(context)) {
            pendingLogin = true
            RouterServices.accountRouter.invokeLogin(context)
            return
        }

        // Captured once. It is sent as the order id here and, on success, handed to
        // CouponUtils.removeUsedCoupon.
        val couponId = viewModel.couponId

        PaymentRequest.Builder()
            .setContext(requireActivity())
            .setLifecycle(lifecycle)
            .setChannel(selectedChannel.paySceneId)
            .setPayType(selectedChannel.payTypeId)
            .setPayMethod(selectedChannel.typeId)
            .setGoods(selectedVipGoods)
            .setOrderId(couponId)
            .setCallback(object : PaymentCallbackBase() {
                // queryOrder runs on whatever thread calls checkResult, while the loading show and
                // hide are posted to the main thread around it. With no charge the result is false
                // without any query.
                override fun checkResult(): Boolean {
                    var isPay = false
                    charge?.let {
                        ThreadPool.mainThread { showLoadingOnMain(request, this@VipPlatformFragment) }
                        isPay = PayChecker.queryOrder(it.chargeId)
                        ThreadPool.mainThread { hideLoadingOnMain(this@VipPlatformFragment) }
                        AppLogger.d(TAG, "onCheckPayResult succeed : $isPay")
                    }
                    return isPay
                }

                // Shows a toast with the mapped error message. Error code 15 opens login and sets
                // pendingLogin. The code is stored in sdkPayResultCodeForBi, which
                // reportPurchaseResult puts into failure_reason. Nothing happens if the request or
                // its context is null.
                override fun onFail(errorCode: Int, errorMsg: String?) {
                    request?.let {
                        val ctx = it.context ?: return
                        AppLogger.d(TAG, "onPayError code : $errorCode error : $errorMsg")
                        val msg: String? = PayErrorMessages.getErrorMessage(ctx, errorMsg)
                        ToastUtil.show(ctx, msg, null, 3)
                        if (errorCode == 15) {
                            RouterServices.accountRouter.invokeLogin(ctx)
                            pendingLogin = true
                        }
                        val extra = it.goods
                        if (extra is VipGoodsBean) {
                            val payType = it.payMethod
                            extra.sdkPayResultCodeForBi = errorCode
                            reportPurchaseResult(extra, "", PayResultCode.ERROR, payType, it.orderId)
                        }
                    }
                }

                // Shows the cancel toast and reports a CANCEL result for VIP goods, using the
                // request's pay method and order id.
                override fun onCancelled() {
                    request?.let {
                        val ctx = it.context ?: return
                        AppLogger.d(TAG, "onPayCancel")
                        val msg = ResourceUtil2.getString(ctx, "goods_pay_cancel")
                        ToastUtil.show(ctx, msg, null, 1)
                        val extra = it.goods
                        if (extra is VipGoodsBean) {
                            val payType = it.payMethod
                            reportPurchaseResult(extra, "", PayResultCode.CANCEL, payType, it.orderId)
                        }
                    }
                }

                // Runs only with a charge that has a chargeId. The charged amount overwrites the
                // goods' actualPrice, which reportPurchaseResult later sends as account_price. It
                // then uploads the pay record and the purchase-start BI event.
                override fun onChargeReady() {
                    charge?.let { result ->
                        val tradeNo = result.chargeId ?: return@let
                        request?.let {
                            val payType = it.payType
                            val rebuyTag = if (selectedVipGoods.isRebuy == 1) "是" else "否"
                            val extra = it.goods
                            if (extra is GoodsBean) {
                                extra.actualPrice = result.amount
                            }
                            PaymentTracker.uploadPayRecordForGame(
                                it.context, tradeNo, payType, "会员购买页",
                                "全平台-VIP_立即支付按钮", rebuyTag, ""
                            )
                            // 页面埋点：购买商品
                            val bi = BiEventPurchaseGoods()
                            bi.current_page = "会员购买页"
                            bi.purchase_entrance = "全平台-VIP_立即支付按钮"
                            bi.game_packagename = ""
                            bi.set__items("game", "")
                            BiUploadHelper.getInstance().trackPurchaseStart(bi)
                            AppLogger.d(TAG, "onPayStart tradeNo : $tradeNo payType : $payType")
                        }
                    }
                }

                // Order on success: toast; stop here if the goods are not VipGoodsBean; remove and
                // clear the coupon; re-select the bought goods; report SUCCESS; run
                // completePurchase on the io pool; then request the CDK dialog on the current
                // thread.
                override fun onPaid() {
                    super.onPaid()
                    request?.let {
                        val ctx = it.context ?: return
                        val msg = ResourceUtil2.getString(ctx, "goods_pay_success")
                        ToastUtil.show(ctx, msg, null, 1)
                        val extra = it.goods
                        val vip = extra as? VipGoodsBean ?: return@let
                        val payType = it.payMethod
                        AppLogger.d(TAG, "onPaySuccess vip : $vip  thread = ${Thread.currentThread().name}")
                        // Mark coupon as used
                        CouponUtils.removeUsedCoupon(ctx, couponId)
                        // Clear coupon in ViewModel
                        viewModel.clearCoupon()
                        // Select the purchased goods
                        viewModel.selectGoods(vip)
                        reportPurchaseResult(vip, "", PayResultCode.SUCCESS, payType, it.orderId)
                        ThreadPool.io { completePurchase(ctx, vip, this@VipPlatformFragment) }
                        // Show CDK dialog after payment
                        showCdkDialog(selectedVipGoods)
                    }
                }
            })
            .toPay()
    }

    /**
     * Does nothing once the fragment is detached. It uploads the income, records the AB purchase
     * and refreshes the VIP state. The CDK dialog is requested only when the saved-picture
     * preference is false and isSyFriendsEnabled returns false.
     */
    fun showCdkDialog(vipGoodsBean: VipGoodsBean) {
        if (context == null) {
            return
        }
        VipIncomeUploadUtil.uploadPayForVip(context, vipGoodsBean.price)
        ABHDHelper.recordVipPurchase(vipGoodsBean)
        PurchaseNotifier.getInstance(context).refreshVip()
        val hasSavedPicture = SharedPrefsHelper.getInstance(context, "sp_config")
            .getBoolean("sp_key_has_save_picture_from_vip_access_dialog", false)
        AppLogger.d(TAG, TAG + " requestCdkDialog  " + hasSavedPicture + " return ")
        val alreadyShown = AccountUtils.isSyFriendsEnabled(context)
        if (!hasSavedPicture && !alreadyShown) {
            PurchaseGuard.requestCdkDialog(this, "vipbought", "会员购买页", TrackBuyVipAction)
        } else {
            AppLogger.d(TAG, TAG + " requestCdkDialog  hasAlreadyShow ")
        }
    }

    /**
     * deductibleBond receives the request's order id, which startPayment sets to couponId.
     */
    fun reportPurchaseResult(
        vip: VipGoodsBean,
        gamePackageName: String?,
        result: Int,
        payMethod: Int,
        deductibleBond: String?
    ) {
        val goods = BiEventPurchaseGoods()
        goods.account_num = "1"
        goods.vip_package_price = vip.price
        goods.goods_type = if (vip.isAllPlatFormProVip()) "全平台pro+会员" else "全平台会员"
        goods.vip_package_type = vip.title
        goods.game_packagename = gamePackageName
        // Only vip_type 40, 60 and 100 get a label, with a pro or regular variant for each; any
        // other value leaves order_type empty.
        goods.order_type = when (vip.vip_type) {
            40 -> if (vip.isAllPlatFormProVip()) "全平台pro+月" else "全平台VIP-月卡"
            60 -> if (vip.isAllPlatFormProVip()) "全平台pro+季" else "全平台VIP-季卡"
            100 -> if (vip.isAllPlatFormProVip()) "全平台pro+年" else "全平台VIP-年卡"
            else -> ""
        }
        goods.set__items("game", gamePackageName)
        // A result code outside these four leaves is_succeed unset. For ERROR with
        // sdkPayResultCodeForBi 15, failure_reason ends in "15".
        if (result == PayResultCode.SUCCESS) {
            goods.is_succeed = "成功"
        } else if (result == PayResultCode.CANCEL) {
            goods.is_succeed = "失败"
            goods.failure_reason = "取消"
        } else if (result == PayResultCode.ERROR) {
            goods.is_succeed = "失败"
            goods.failure_reason = "接口错误-错误码" + vip.sdkPayResultCodeForBi
        } else if (result == PayResultCode.OUT_OF_STOCK) {
            goods.is_succeed = "失败"
            goods.failure_reason = "没有库存"
        }
        goods.is_rebuy = if (vip.isRebuy == 1) "是" else "否"
        goods.payment_method = PaymentMethodMapper.getChannelName(payMethod)
        // actualPrice is whatever onChargeReady last wrote, or the goods' own value if no charge
        // was made.
        goods.account_price = vip.actualPrice.toString()
        goods.purchase_entrance = "全平台-VIP_立即支付按钮"
        goods.deductible_bond = deductibleBond
        goods.current_page = "会员购买页"
        BiUploadHelper.getInstance().trackPurchaseResult(goods)
    }

    // ═══════════════════════════════════════════════════════════
    // Package display logic
    // ═══════════════════════════════════════════════════════════

    /**
     * Binds goods lists to the adapters and selects the first pro goods if no coupon is set.
     */
    private fun applyPackages(wrapper: VipGoodsBeanWrapper) {
        // Null lists are treated as empty, so both adapters are always given data.
        val proItems = toItems(wrapper.proList ?: emptyList())
        val vipItems = toItems(wrapper.list ?: emptyList())

        // Setup layout manager based on goods count
        setupLayoutManager(proItems, rvProVipPackages)
        setupLayoutManager(vipItems, rvVipPackages)

        proAdapter.updateData(proItems)
        vipAdapter.updateData(vipItems)

        // Coupon took precedence - do not auto select default
        if (viewModel.couponValue != null) {
            viewModel.selectCoupon(viewModel.couponValue)
            return
        }

        // Auto select default goods
        if (proItems.isNotEmpty()) {
            val defaultItem = proItems[0]
            defaultItem.selected = true
            viewModel.selectGoods(defaultItem.goods)
            proAdapter.notifyItemChanged(0)
            setSelectedGoods(defaultItem.goods, true, defaultItem.goods.memberType)
        }
    }

    /**
     * Convert raw goods into mutable items with selection state.
     */
    private fun toItems(goods: List<VipGoodsBean>): List<VipGoodsItem> {
        // Each goods starts unselected; applyPackages marks the default afterwards.
        return goods.map { VipGoodsItem(it, false) }
    }

    /**
     * Switch layout manager based on item count.
     * - 3 items: FlexboxLayoutManager
     * - Others: horizontal LinearLayoutManager
     */
    private fun setupLayoutManager(items: List<VipGoodsItem>?, recyclerView: RecyclerView) {
        // Exactly three items use the flexbox layout. Any other count, including zero or null,
        // gets a horizontal linear layout.
        if (items != null && items.size == 3) {
            val flexboxLayoutManager = FlexboxLayoutManager(context)
            flexboxLayoutManager.flexDirection = 0
            flexboxLayoutManager.justifyContent = 3
            recyclerView.layoutManager = flexboxLayoutManager
        } else {
            // Use horizontal LinearLayoutManager for other cases
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerView.layoutManager = linearLayoutManager
        }
    }

    /**
     * Posted to the main thread from checkResult; it takes its string from the request's context
     * and does nothing if that context is null.
     */
    private fun showLoadingOnMain(request: IRequest?, fragment: VipPlatformFragment) {
        request?.let {
            val ctx = it.context
            if (ctx != null) {
                fragment.loadingHelper.showWithMessage(ctx.getString(R.string.loading))
            }
        }
    }

    private fun hideLoadingOnMain(fragment: VipPlatformFragment) {
        fragment.loadingHelper.dismiss()
    }

    /**
     * Runs on the io pool after a successful payment. It extends VIP time by the goods' unit and
     * length, posts the accelerate-UI refresh event, and updates pay count, last pay time and pay
     * total. The header is refreshed only when the parent fragment implements PageHost.
     */
    private fun completePurchase(context: Activity, vip: VipGoodsBean, fragment: VipPlatformFragment) {
        VipUtil.extendVipTime(context, vip.unit, vip.length, vip.title)
        EventBus2.getInstance().post(RefreshEvent("refresh_accelerate_ui"))
        BiUploadHelper.getInstance().incrementPayCount(context)
        BiUploadHelper.getInstance().setLastPayTime(context, System.currentTimeMillis())
        BiUploadHelper.getInstance().addPayMoney(context, vip.actualPrice)
        val parent = fragment.parentFragment
        // The header card is refreshed only when this page sits inside a member page host (the VIP group page).
        if (parent is VipMemberContract.PageHost) {
            parent.refreshHeader()
        }
    }

    /**
     * Update footer display for selected goods.
     */
    private fun refreshSelection(goods: VipGoodsBean?) {
        // Both footer parts are re-rendered together whenever the selection or the coupon changes.
        updateFooterText(goods)
        updateFooterPrice(goods)
    }

    /**
     * Render benefit comparison table.
     */
    private fun showBenefits(items: List<VipPlatformViewModel.BenefitItem>) {
        // The table is rebuilt from scratch for each list. A row's name uses displayName when it
        // is non-empty; otherwise nameResId is looked up as a string resource name.
        llBenefitsContainer.removeAllViews()
        for (item in items) {
            val row = LayoutInflater.from(context).inflate(
                R.layout.vip_benefit_comparison_item, llBenefitsContainer, false
            )
            val tvBenefitName = row.findViewById<TextView>(R.id.tv_benefit_name)
            val ivProCheck = row.findViewById<ImageView>(R.id.iv_pro_check)
            val tvProSupport = row.findViewById<TextView>(R.id.tv_pro_support)
            val ivVipCheck = row.findViewById<ImageView>(R.id.iv_vip_check)
            val tvVipSupport = row.findViewById<TextView>(R.id.tv_vip_support)

            tvBenefitName.text = if (item.displayName.isNotEmpty()) item.displayName else getStringByName(item.nameResId)

            // A supported benefit shows the check icon; an unsupported one hides it and shows the
            // not_have text instead. The same rule is applied to the regular column below.
            if (item.proSupport) {
                ivProCheck.visibility = View.VISIBLE
                tvProSupport.visibility = View.GONE
            } else {
                ivProCheck.visibility = View.GONE
                tvProSupport.visibility = View.VISIBLE
                tvProSupport.text = tvProSupport.resources.getString(R.string.not_have)
            }

            if (item.vipSupport) {
                ivVipCheck.visibility = View.VISIBLE
                tvVipSupport.visibility = View.GONE
            } else {
                ivVipCheck.visibility = View.GONE
                tvVipSupport.visibility = View.VISIBLE
                tvVipSupport.text = getResources().getString(R.string.not_have)
            }

            llBenefitsContainer.addView(row)
        }
    }

    /**
     * Update footer description text according to coupon state.
     */
    private fun updateFooterText(goods: VipGoodsBean?) {
        // Vouchers are counted for type "20" with pro goods, "17" with regular goods, or "all"
        // with none or other goods. A null voucher list counts as 0, and the current coupon's rule
        // is passed along with the count.
        val coupon = viewModel.couponValue
        val rule = if (coupon != null) CouponUtils.handlerFor(coupon) else null
        val goodsType = if (goods != null && goods.isAllPlatFormProVip()) {
            "20"
        } else if (goods != null && goods.isAllPlatFormVip()) {
            "17"
        } else {
            "all"
        }
        val usableCoupons = CouponUtils.getUsableVouchers(AppContext.getContext(), goodsType)
        val text = FooterTextBuilder.build(context, usableCoupons?.size ?: 0, rule, goods)
        footer?.updateCouponText(text)
    }

    /**
     * Update adapter selections after coupon or goods change.
     */
    private fun updateAdapterSelection(selected: VipGoodsBean?) {
        // Both adapters get the same selection and coupon, so each can redraw its own highlight
        // and prices.
        val coupon = viewModel.couponValue
        proAdapter.updateGoods(selected, coupon)
        vipAdapter.updateGoods(selected, coupon)
    }

    /**
     * Update footer price display.
     */
    private fun updateFooterPrice(goods: VipGoodsBean?) {
        // Claims the footer for this page first. The "price" key gets viewModel.calculatePrice and
        // "originPrice" gets the goods' own price. A non-positive or unparsable value becomes "".
        // For example, a price of "30" with a calculated 25 gives price "25.00" and originPrice
        // "30.00".
        footer?.setHost(this)
        footer?.let { currentFooter ->
            val priceJson = com.alibaba.fastjson.JSONObject()
            var priceValue = 0f
            var originValue = 0f
            goods?.let { currentGoods ->
                priceJson.put("isAdVip", currentGoods.isAdVip)
                priceValue = try {
                    currentGoods.getPrice()?.toFloat() ?: 0f
                } catch (e: Exception) {
                    0f
                }
                originValue = viewModel.calculatePrice(currentGoods)
            }
            if (originValue > 0f) {
                priceJson.put("price", String.format("%.2f", originValue))
            } else {
                priceJson.put("price", "")
            }
            if (priceValue > 0f) {
                priceJson.put("originPrice", String.format("%.2f", priceValue))
            } else {
                priceJson.put("originPrice", "")
            }
            currentFooter.bindPriceData(priceJson)
        }
        // The theme changes only while the coupon helper is enabled and goods are selected; any
        // goods that are not regular all-platform VIP get applyTheme(true).
        if (VipCouponHelper.isEnabled()) {
            if (goods == null) return
            val styleType = if (!goods.isAllPlatFormVip()) 1 else 0
            footer?.applyTheme(styleType == 1)
        }
    }

    // Report page open (全平台-VIP)
    private fun reportPageOpen() {
        // Reports the page-open event under its own page name, separate from the footer's page
        // info.
        val bi = BiEventPageOpen()
        bi.current_page = "全平台-VIP"
        BiUploadHelper.getInstance().trackPageOpen(bi)
    }
}
