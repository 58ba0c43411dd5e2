/*
 * A full-screen dialog that sells VIP packages: it shows benefits, packages, a price footer and
 * payment channels, and starts a payment for the chosen package. onCreate creates both view models
 * and starts loading. onCreateDialog builds the dialog once and then subscribes observers that
 * push LiveData into the views. Picking a package makes the channel view model reload channels. A
 * channel tap goes from onPayChannelSelected through the anti-addiction check and a confirmation
 * dialog to startPayment, whose PurchaseCallback shows toasts, reports BI events and dismisses the
 * dialog on success. pendingLogin is shared by startPayment, PurchaseCallback.onFail and onResume,
 * so a purchase can resume after a login round trip.
 */
package com.galtenor.kxqp.gs.ui.pay.member

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.DialogExportPurchaseVipBinding
import com.mibelor.payment.PaymentRequest
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.DisplayUtils as DisplayHelper
import com.galtenor.kxqp.community.helper.LoadingStateHelper as LoadStateHelper
import com.galtenor.kxqp.community.helper.PermissionHelper
import com.galtenor.kxqp.gs.bean.GoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.pay.member.adapter.VipBenefitAdapter
import com.galtenor.kxqp.gs.ui.pay.member.adapter.VipPackageAdapter
import com.galtenor.kxqp.gs.ui.pay.member.card.base.ItemSpaceDecoration
import com.galtenor.kxqp.gs.ui.pay.member.vm.ExportPurchaseVipViewModel
import com.galtenor.kxqp.gs.util.UserInfoHelper as AccountHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.gs.util.DialogHelper
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil
import com.galtenor.kxqp.gs.zhifu.PaymentChannel
import com.galtenor.kxqp.util.RealNameGuard as LoginChecker
import benefit.VipBenefitItem as BenefitItem
import vipinfo.PriceInfo as FooterGoods
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper as WindowHelper
import com.galtenor.kxqp.gs.helper.BiUploadHelper as Analytics
import com.galtenor.kxqp.community.listerner.ResultListener
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.gs.dialog.LoadingDialog
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode as PurchaseStatus
import com.galtenor.kxqp.gs.zhifu.PayChannelNames as PaymentMethods
import com.galtenor.kxqp.gs.zhifu.PayErrorMessages
import com.galtenor.kxqp.gs.zhifu.PayPresenter as PaymentTracker
import paycore.PaymentCallback
import purchase.PurchaseHost
import com.mibelor.tracker.ViewTracker as TrackHelper
import com.mibelor.tracker.Trackable as TrackParamsProvider

/**
 * 导出应用付费弹窗
 */
class ExportPurchaseVipDialog : DialogFragment(), View.OnClickListener, PurchaseHost, TrackParamsProvider {

    /**
     * The binding is inflated from the fragment's context, so it is first touched only after the
     * fragment is attached. NONE mode assumes every access happens on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DialogExportPurchaseVipBinding.inflate(LayoutInflater.from(context))
    }

    /** 标记是否需要在登录后继续支付 */
    var pendingLogin: Boolean = false

    /**
     * Holds the dialog across calls, so onCreateDialog builds the window and runs initView only
     * the first time for this fragment instance.
     */
    private var dialog: Dialog? = null

    /**
     * The getter casts the adapter on every access. It only works after initView has installed a
     * VipBenefitAdapter; before that the adapter is null and the cast throws.
     */
    private val benefitAdapter: VipBenefitAdapter
        get() = binding.rvVipBenefit.adapter as VipBenefitAdapter

    /**
     * Like benefitAdapter, this relies on initView having set a VipPackageAdapter on rvGoods.
     */
    private val packageAdapter: VipPackageAdapter
        get() = binding.rvGoods.adapter as VipPackageAdapter

    /**
     * Receives true from onResume once the user is found to be VIP, right after the dialog
     * dismisses itself.
     */
    @JvmField
    var resultListener: ResultListener? = null

    /** 会员套餐数据 */
    lateinit var viewModel: ExportPurchaseVipViewModel private set

    /** 支付渠道数据 */
    lateinit var paymentChannelViewModel: PaymentChannelViewModel private set


    /**
     * 会员权益 liveData 监听
     */
    private val benefitsObserver = Observer<List<BenefitItem?>> { items ->
        benefitAdapter.setData(items)
    }

    /**
     * 渠道列表 liveData 监听
     */
    private val channelsObserver = Observer<List<PaymentChannel>> { channels ->
        // 1. 添加支付渠道信息
        binding.vVipPurchaseFooter.setPaymentChannels(channels)
    }

    /**
     * 当前选中会员 liveData 监听
     */
    private val selectedGoodsObserver = Observer<VipGoodsBean?> { goods ->
        // 1. 发起支付渠道请求
        sendGoodsToChannel(goods)
    }

    /**
     * 价格详情 liveData 监听
     */
    private val footerGoodsObserver = Observer<FooterGoods> { footerGoods ->
        // 1. 更新价格数据
        updateFooterGoods(footerGoods)
    }


    /**
     * 消息提示 liveData 监听
     */
    private val messageObserver = Observer<String?> {
        // 1. 显示消息
        showMessage(it)
    }

    /**
     * 加载状态监听
     */
    private val loadStateObserver = Observer<Int> {
        // 1. 更新 VIP 套餐列表加载状态
        updateLoadState(it)
    }

    /**
     * 套餐列表监听
     */
    private val packagesObserver = Observer<VipGoodsBeanWrapper> {
        // 1. 更新 VIP 套餐列表数据
        updatePackages(it)
    }


    /**
     * 更新 VIP 套餐列表数据
     */
    private fun updatePackages(wrapper: VipGoodsBeanWrapper?) {
        // A null wrapper or a null list counts as zero packages.
        val size = wrapper?.list?.size ?: 0
        // 1. 获取 VIP 套餐列表当前的布局管理器
        val layoutManager = binding.rvGoods.layoutManager
        // Exactly three packages fill a three-column grid. Any other count, such as 2 or 4,
        // scrolls horizontally. The manager is replaced only when its type is wrong, so repeated
        // submissions keep the current one.
        if (size == 3) {
            // 1.1 3 个套餐使用网格方式展示
            if (layoutManager !is GridLayoutManager) {
                binding.rvGoods.layoutManager = GridLayoutManager(context, 3)
            }
        } else if (layoutManager is GridLayoutManager) {
            // 1.2 其他数量的套餐使用「水平滚动」方式展示
            binding.rvGoods.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        // 2. 更新 VIP 套餐列表 Adapter
        packageAdapter.submitList(wrapper?.list)
    }

    /**
     * 触发渠道更新
     */
    private fun sendGoodsToChannel(goods: VipGoodsBean?) {
        // The package may be null, for example when nothing is selected; it is passed through
        // unchanged.
        paymentChannelViewModel.loadPaymentChannels(goods)
    }

    /**
     * 更新价格信息
     */
    private fun updateFooterGoods(footerGoods: FooterGoods) {
        binding.vVipPurchaseFooter.setGoods(footerGoods)
    }


    /**
     * 更新 VIP 套餐列表加载状态
     */
    private fun updateLoadState(state: Int) {
        // This requires the package list's adapter to be a LoadingStateAdapter, so the loading,
        // error and retry state is drawn by the same adapter that holds the packages.
        val adapter = binding.rvGoods.adapter as LoadingStateAdapter<*>
        LoadStateHelper.updateAdapterState(adapter, state)
    }

    /**
     * 显示消息
     */
    private fun showMessage(msg: String?) {
        // Hint messages from the view model appear in the footer's coupon text area.
        binding.vVipPurchaseFooter.updateCouponText(msg)
    }

    /**
     * 确认支付
     */
    private fun confirmAndPay(channel: PaymentChannel, goods: VipGoodsBean) {
        // The confirm action dismisses the confirmation dialog before payment starts. The second
        // callback is null, so the cancel path only closes that dialog.
        DialogHelper.showPayBeforeDialog(activity, {
            it?.dismiss()
            startPayment(channel, goods)
        }, null, PAGE_LAUNCHER)
    }

    /**
     * 重新拉取数据
     */
    private fun retryLoad() {
        // Triggered by the package adapter's retry listener and reloads everything the view model
        // serves, not just the package list.
        viewModel.loadAll()
    }

    /**
     * 底部没有剩余空间时，为底部栏增加内边距
     */
    private fun adjustFooterPadding() {
        // The visible display frame's bottom edge goes to the navigation bar height helper. When
        // no bar height is reported and the fragment is still added, the footer gets 16dp of
        // bottom padding and keeps its other paddings.
        val r = Rect()
        binding.root.getWindowVisibleDisplayFrame(r)
        if (DisplayHelper.getNavigationBarHeight(binding.root.context, r.bottom) <= 0 && isAdded) {
            binding.vVipPurchaseFooter.setPadding(binding.vVipPurchaseFooter.paddingStart,
                    binding.vVipPurchaseFooter.paddingTop, binding.vVipPurchaseFooter.paddingEnd,
                    DisplayHelper.dpToPx(16F))
        }
    }

    /**
     * 开始支付
     */
    private fun startPayment(channel: PaymentChannel, goods: VipGoodsBean) {
        // 1、先根据选中的渠道，填充支付信息
        goods.setPayMethod(channel.payTypeId)
        // Every purchase made from this dialog is tagged with goods type 1, whatever package is
        // selected.
        goods.setGoodsType(1)
        // 2、根据选择的支付类型，分发不同支付逻辑
        if (channel.typeId == 3 && !AccountHelper.getInstance().isLogin(context)) { // 该支付类型需要登录且未登录
            pendingLogin = true // 设置标记，登录返回后在 onResume 中继续支付
            RouterServices.accountRouter.invokeLogin(context)
            // Returning here leaves the payment for onResume. Otherwise the request below carries
            // the selected coupon id in the order-id slot and a PurchaseCallback that holds this
            // dialog.
            return
        }
        // 3. 构建支付请求
        PaymentRequest.Builder()
                .setContext(requireActivity())
                .setLifecycle(lifecycle)
                .setChannel(channel.paySceneId)
                .setPayType(channel.payTypeId)
                .setPayMethod(channel.typeId)
                .setGoods(goods)
                .setOrderId(viewModel.getSelectedCouponId())
                .setCallback(PurchaseCallback(goods, this))
                .toPay()
    }


    /**
     * 点击支付渠道
     */
    override fun onPayChannelSelected(channel: PaymentChannel) {
        // 1. 拿到选中的会员套餐
        val vip = viewModel.getSelectedVip().value as VipGoodsBean?
        if (vip == null) {
            // Nothing is charged without a selected package; the user only sees a toast.
            ToastUtil.show(context, "请选择会员套餐~")
            return
        }
        // A fresh channel tap clears any login-resume flag left over from an earlier attempt.
        pendingLogin = false

        // 2. 是否允许客户端直接购买会员
        //客户端是否支持直接充值会员，1=不支持
        if (TextUtils.equals(vip.purchase_disable, "1")) {
            // When the package has purchase_disable set to "1", the flow only shows the loading
            // dialog and never starts a payment.
            showLoadingDialog()
            return
        }
        // 3. 会员购买入口，埋点上报
        VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT)

        // 4. 校验登录后确认支付
        LoginChecker.checkAntiAddiction(activity, Runnable { confirmAndPay(channel, vip) }, true, PAGE_LAUNCHER, null)
    }

    /**
     * The fixed tag means every instance shown through this method uses the same fragment tag.
     */
    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, "ExportPurchaseVip")
    }

    /**
     * Created on first need and reused, so repeated taps never stack loading dialogs.
     */
    private var loadingDialog: LoadingDialog? = null

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        // Only shows when not already visible; a null dialog also passes the != true check, but
        // the safe call then does nothing.
        if (loadingDialog?.isShowing != true) {
            loadingDialog?.show()
        }
    }

    /**
     * Needs viewModel from onCreate, because the package adapter is built with it. It runs only
     * from the first onCreateDialog call.
     */
    fun initView() {
        TrackHelper.setParamsProvider(binding.root, this)
        // Giving the content its own click listener makes it consume taps, so only taps on the
        // surrounding root reach the dismiss branch in onClick.
        binding.vContent.setOnClickListener(this)
        binding.root.setOnClickListener(this)
        binding.vClose.setOnClickListener(this)
        binding.tvMoreVip.setOnClickListener(this)
        binding.rvVipBenefit.apply {
            adapter = VipBenefitAdapter()
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(ItemSpaceDecoration(DisplayHelper.dpToPx(12F)))
        }
        binding.rvGoods.apply {
            // Only the benefits list gets a layout manager here; the package list's manager is
            // picked in updatePackages from the package count.
            adapter = VipPackageAdapter(viewModel).apply {
                setRetryListener { retryLoad() }
            }
            addItemDecoration(ItemSpaceDecoration(DisplayHelper.dpToPx(12F)))
        }
        // The footer gets this dialog as its PurchaseHost.
        binding.vVipPurchaseFooter.setHost(this)
        // Posted so the footer padding is measured against a laid-out window instead of during
        // setup.
        binding.vVipPurchaseFooter.post { adjustFooterPadding() }
    }


    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.d("ExportPurchaseVip", "onActivityResult requestCode : $requestCode resultCode : $resultCode")
        when {
            // Only request code 100 with RESULT_OK and data counts as a coupon pick; the parcel
            // under "couponBean" goes to the view model. Other results are only logged.
            resultCode == Activity.RESULT_OK && data != null && requestCode == 100 -> {
                viewModel.onCouponSelected(data.getParcelableExtra<CouponBean>("couponBean"))
            }
        }
    }

    override fun onClick(view: View) {
        Tracker.onClick(view)
        // The click is tracked before the fast-click guard, so repeated taps are still recorded
        // but not acted on.
        if (ClickGuard.isFastClick(view)) {
            return
        }
        when (view) {
            binding.vClose -> {
                dismissAllowingStateLoss()
                TrackHelper.trackClick(view, "关闭按钮")
            }
            binding.root -> {
                dismissAllowingStateLoss()
                TrackHelper.trackClick(view, "空白区域")
            }
            binding.tvMoreVip -> {
                VipUtil.openGameMallVip(context)
                TrackHelper.trackClick(view, "更多", "进入会员购买页")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to this fragment and survive configuration changes. Loading
        // starts before any observer exists, and LiveData hands the latest value to each observer
        // once it becomes active.
        viewModel = ViewModelProviders.of(this).get(ExportPurchaseVipViewModel::class.java)
        paymentChannelViewModel = ViewModelProviders.of(this).get(PaymentChannelViewModel::class.java)
        viewModel.loadAll()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The window is built once, but the observers below are added on every call and removed in
        // onDestroyView.
        if (dialog == null) {
            dialog = Dialog(requireContext(), R.style.dialog_fullscreen).apply {
                WindowHelper.setupWindow(window)
                setContentView(binding.root)
                initView()
                window?.apply {
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    setWindowAnimations(R.style.pop_window_translate_animation)
                }
            }
        }
        // The fragment is the lifecycle owner, so updates arrive only while it is started. Adding
        // the same observer again with the same owner is accepted by LiveData.
        viewModel.getCards().observe(this, benefitsObserver)
        viewModel.getSelectedVip().observe(this, selectedGoodsObserver)
        viewModel.getPriceInfo().observe(this, footerGoodsObserver)
        viewModel.getHint().observe(this, messageObserver)
        viewModel.getLoadState().observe(this, loadStateObserver)
        viewModel.getData().observe(this, packagesObserver)
        paymentChannelViewModel.getChannels().observe(this, channelsObserver)
        TrackHelper.observeDefault(binding.root)
        // Non-null here because the branch above assigns it whenever it was null.
        return dialog!!
    }


    /**
     * Detaches the same observer instances that onCreateDialog registered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.getCards().removeObserver(benefitsObserver)
        viewModel.getSelectedVip().removeObserver(selectedGoodsObserver)
        viewModel.getPriceInfo().removeObserver(footerGoodsObserver)
        viewModel.getHint().removeObserver(messageObserver)
        viewModel.getLoadState().removeObserver(loadStateObserver)
        viewModel.getData().removeObserver(packagesObserver)
        paymentChannelViewModel.getChannels().removeObserver(channelsObserver)
    }

    override fun onResume() {
        super.onResume()
        // Any return to the foreground, for example after paying or logging in, dismisses the
        // dialog and reports success once the account is VIP.
        if (AccountHelper.getInstance().isVip(context)) {
            dismissAllowingStateLoss()
            resultListener?.onResult(true)
        } else if (pendingLogin) {
            // The flag is cleared before retrying, so one login round trip triggers at most one
            // automatic purchase click, and only when PermissionHelper reports permission granted.
            pendingLogin = false
            if (PermissionHelper.isGranted()) {
                binding.vVipPurchaseFooter.onPurchaseClick()
            }
        }
    }

    /**
     * The names are joined from the constants; for example, the dialog name is PAGE_LAUNCHER,
     * PAGE_VALUE and DIALOG_NAME joined by underscores.
     */
    override fun trackParams(params: TrackParams) {
        params.pageName(PAGE_LAUNCHER)
        params.area("${PAGE_VALUE}_${DIALOG_NAME}")
        params.dialogName("${PAGE_LAUNCHER}_${PAGE_VALUE}_${DIALOG_NAME}")
        params.dialogType(AREA_TYPE)
    }


    /**
     * Holds the tracking names shared by the dialog and its callback, plus the BI report and the
     * factory.
     */
    companion object PurchaseLauncher {

        const val PAGE_LAUNCHER = "启动页"

        const val PAGE_VALUE = "长按游戏"

        const val DIALOG_NAME = "导出应用付费弹窗"

        const val AREA_TYPE = "弹窗"


        /**
         * 支付结果
         */
        private const val IS_LIKE_SUCCESS = "成功"

        private const val IS_LIKE_FAIL = "失败"

        private const val FAIL_REASON4 = "取消"

        private const val FAIL_REASON = "接口错误-错误码"

        private const val FAIL_REASON5 = "没有库存"

        private const val RBECHARGE = "是"

        private const val RBECHARGE_N = "否"

        /**
         * 上报长按游戏页 vip 套餐购买结果
         */
        @JvmStatic
        fun reportPurchase(vip: VipGoodsBean, status: Int, payMethod: Int, couponId: String?) {
            //bi埋点
            val biEventPurchaseGoods = BiEventPurchaseGoods()
            // The event gets fixed account, type and entrance fields, then the outcome. Cancel,
            // fail and no-stock all mark failure with different reasons. A fail with
            // sdkPayResultCodeForBi 15 becomes FAIL_REASON followed by "15". Any other status
            // leaves the success fields unset.
            biEventPurchaseGoods.account_num = "1"
            biEventPurchaseGoods.vip_package_price = vip.getPrice()
            biEventPurchaseGoods.goods_type = "会员"
            biEventPurchaseGoods.vip_package_type = vip.title
            when (status) {
                PurchaseStatus.SUCCESS -> {
                    biEventPurchaseGoods.is_succeed = IS_LIKE_SUCCESS
                }
                PurchaseStatus.CANCEL -> {
                    biEventPurchaseGoods.is_succeed = IS_LIKE_FAIL
                    biEventPurchaseGoods.failure_reason = FAIL_REASON4
                }
                PurchaseStatus.FAIL -> {
                    biEventPurchaseGoods.is_succeed = IS_LIKE_FAIL
                    biEventPurchaseGoods.failure_reason = FAIL_REASON + vip.sdkPayResultCodeForBi
                }
                PurchaseStatus.NO_STOCK -> {
                    biEventPurchaseGoods.is_succeed = IS_LIKE_FAIL
                    biEventPurchaseGoods.failure_reason = FAIL_REASON5
                }
            }
            // Only isRebuy equal to 1 counts as a repurchase; every other value maps to
            // RBECHARGE_N.
            biEventPurchaseGoods.is_rebuy = if (vip.isRebuy == 1) RBECHARGE else RBECHARGE_N
            biEventPurchaseGoods.payment_method = PaymentMethods.getChannelName(payMethod)
            biEventPurchaseGoods.account_price = vip.actualPrice.toString()
            biEventPurchaseGoods.purchase_entrance = "启动页_长按游戏_导出应用付费弹窗_立即支付按钮"
            // The coupon id passed as couponId is reported as the deductible field.
            biEventPurchaseGoods.deductible_bond = couponId
            Analytics.getInstance().reportPurchaseGoods(biEventPurchaseGoods)
        }

        /**
         * 创建弹框
         */
        @JvmStatic
        fun newInstance(): ExportPurchaseVipDialog {
            // Returns a new instance with no arguments; resultListener must be set by the caller.
            return ExportPurchaseVipDialog()
        }
    }


    /**
     * Reads the request, charge and goods from the PaymentCallback base. It keeps the dialog so it
     * can set pendingLogin, reach the view model and dismiss.
     */
    class PurchaseCallback(private val vip: VipGoodsBean, private val dialog: ExportPurchaseVipDialog) : PaymentCallback() {

        /**
         * Returning false lets the overridden result methods below handle every outcome.
         */
        override fun interceptResult(): Boolean {
            return false
        }

        /**
         * The toast always shows. The cancel report is sent only when the goods are VipGoodsBean
         * and a pay method is present.
         */
        override fun onCancelled() {
            request?.context?.let {
                ToastUtil.show(it, ResourceUtil2.getString(it, "goods_pay_cancel"), null, 1)
                val goods = request?.goods ?: return
                if (goods !is VipGoodsBean) return
                val payMethod = request?.payMethod ?: return
                reportPurchase(goods, PurchaseStatus.CANCEL, payMethod, request?.orderId)
            }
        }

        override fun onFail(srcCode: Int, errorMsg: String?) {
            request?.context?.let {
                ToastUtil.show(it, PayErrorMessages.getErrorMessage(it, errorMsg), null, 3)
                // Fail code 15 opens login and sets pendingLogin, so the dialog's onResume can
                // retry the purchase.
                if (srcCode == 15) {
                    RouterServices.accountRouter.invokeLogin(it)
                    dialog.pendingLogin = true
                }
                val goods = request?.goods ?: return
                if (goods !is VipGoodsBean) return
                // A missing pay method is reported as -1 rather than skipping the report, unlike
                // onCancelled.
                val payMethod = request?.payMethod ?: -1
                // Saved on the goods so reportPurchase can append the code to the failure reason.
                goods.sdkPayResultCodeForBi = srcCode
                reportPurchase(goods, PurchaseStatus.FAIL, payMethod, request?.orderId)
            }
        }

        override fun onChargeReady() {
            // 1. 基础数据判空
            val pBean = charge
            // The charge id becomes the order number in the pay record upload.
            val orderNo = pBean.chargeId
            //bi埋点
            val payType: Int = request?.payType ?: return
            // The same rule as reportPurchase: only isRebuy 1 yields "是".
            val rBetRecharge = if (vip.isRebuy == 1) "是" else "否"
            (request?.goods as? GoodsBean)?.actualPrice = pBean.amount
            PaymentTracker.uploadPayRecord(request?.context, orderNo, payType, PAGE_LAUNCHER, "${PAGE_LAUNCHER}_${PAGE_VALUE}_${DIALOG_NAME}_立即支付按钮", rBetRecharge)
        }

        override fun onPaid() {
            super.onPaid()
            request?.context?.let {
                ToastUtil.show(it, ResourceUtil2.getString(it, "goods_pay_success"), null, 1)

                val goods = request?.goods ?: return
                if (goods !is VipGoodsBean) return

                val payMethod = request?.payMethod ?: -1
                // Passes the request's order-id slot, which startPayment fills with the selected
                // coupon id.
                dialog.viewModel.onPaySuccess(request?.orderId)
                reportPurchase(goods, PurchaseStatus.SUCCESS, payMethod, request?.orderId)

                // 记录购买会员成功
                ThreadPool.io {
                    // Runs on an IO thread with the request context, so the VIP time and pay
                    // statistics update off the main thread.
                    recordPurchaseSuccess(it, goods)
                }

                // Dismisses after the reports are queued; onResume's VIP check may also dismiss
                // and notify the listener.
                dialog.dismissAllowingStateLoss()
            }
        }

        companion object {

            /**
             * Extends VIP time by the package's unit and length, then bumps the pay count, stamps
             * the current time and adds the goods' actual price to the paid total.
             */
            fun recordPurchaseSuccess(context: Activity, goods: VipGoodsBean) {
                VipUtil.extendVipTime(context, goods.unit, goods.length, goods.title)
                Analytics.getInstance().incrementPayCount(context)
                Analytics.getInstance().setLastPayTime(context, System.currentTimeMillis())
                Analytics.getInstance().addPayMoney(context, goods.actualPrice)
            }
        }
    }

}
