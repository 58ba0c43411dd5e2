/*
 * Shows a horizontal list of VIP packages inside a host screen, lets the user pick one, pays
 * through a footer view, and reports BI events at each step. ExportPurchaseVipViewModel loads the
 * goods, the selection, price info, hint text and load state; the fragment observes these and
 * forwards them to the adapter and the footer. Selecting a package also makes
 * PaymentChannelViewModel load that package's channels. The footer gets this fragment as its host,
 * and a chosen channel reaches onPayChannelSelected. After the anti-addiction check,
 * payWithChannel builds a PaymentRequest whose nested PaymentCallback drives the loading dialog,
 * reports, list refresh and post-purchase flow. The flags waitingLogin and refreshPending are set
 * on the payment path and consumed in onResume.
 */
package com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ViewVipPurchaseBinding
import com.mibelor.payment.PaymentRequest
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.helper.PermissionHelper
import com.galtenor.kxqp.gs.ab.ABHDHelper
import com.galtenor.kxqp.gs.ab.ABPromotionHelper
import com.galtenor.kxqp.gs.bean.GoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.pay.member.PaymentChannelViewModel
import com.galtenor.kxqp.gs.ui.pay.member.adapter.VipPackageAdapter
import com.galtenor.kxqp.gs.ui.pay.member.card.base.ItemSpaceDecoration
import com.galtenor.kxqp.gs.ui.pay.member.vm.ExportPurchaseVipViewModel
import com.galtenor.kxqp.gs.ui.view.VipMemberPurchaseFooter
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.util.ToastUtil as StyledToast
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil
import com.galtenor.kxqp.gs.zhifu.PaymentChannel
import appversion.VersionUtils
import com.galtenor.kxqp.gs.helper.BiUploadHelper as BiTracker
import com.galtenor.kxqp.gs.helper.BiUploadHelper as BiEventManager
import com.galtenor.kxqp.gs.helper.VipManager as VipPurchaseNotifier
import com.galtenor.kxqp.bitmap.ui.RxBus as AppEventBus
import com.galtenor.kxqp.community.listerner.ResultListener as ResultCallback
import com.galtenor.kxqp.publicnumber.WeixinJumper as CdkDialogHelper
import com.galtenor.kxqp.gs.ui.pay.PayModels.Label as ActionEvent
import vipinfo.PriceInfo as GoodsInfo
import com.galtenor.kxqp.gs.dialog.LoadingDialog
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.gs.router.service.RouterServices
import paycore.PaymentCallback as BasePayCallback
import com.galtenor.kxqp.gs.zhifu.PayChannelNames as PayMethods
import com.galtenor.kxqp.gs.zhifu.PayErrorMessages
import com.galtenor.kxqp.gs.zhifu.PayPresenter as PayReporter
import com.galtenor.kxqp.task.store.StoreRepository as PayResultChecker
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode as PayStatus
import com.galtenor.kxqp.util.PopupHelper
import com.galtenor.kxqp.util.RealNameGuard as PopupGate
import purchase.PurchaseHost

/**
 * Implements PurchaseHost so the footer can hand a chosen payment channel back here. It handles
 * clicks on the open-VIP button and the pull-down arrow itself.
 */
class PurchaseVipFragment : Fragment(), PurchaseHost, View.OnClickListener {

    companion object {
        /**
         * 创建 PurchaseVipFragment 实例。
         *
         * @param page 当前页面，用于 BI 埋点
         * @param pkg 当前游戏包名，用于 BI 埋点
         */
        @JvmStatic
        fun newInstance(page: String, pkg: String): PurchaseVipFragment {
            // readArguments reads these values back in onCreate under the same keys "current_page"
            // and "pkg", so a key renamed here must be renamed there too.
            return PurchaseVipFragment().apply {
                arguments = Bundle().apply {
                    putString("current_page", page)
                    putString("pkg", pkg)
                }
            }
        }

        /**
         * 上报 vip 购买事件
         * @param vip 商品信息
         * @param game_packagename 游戏包名
         * @param payStatus 支付状态
         * @param payMethod 支付方式
         * @param deductible_bond 抵扣信息
         */
        @JvmStatic
        fun reportPurchase(
            vip: VipGoodsBean,
            game_packagename: String?,
            payStatus: Int,
            payMethod: Int,
            deductible_bond: String?
        ) {
            // Builds one purchase event per call, always with account_num "1". Only the four
            // listed statuses set is_succeed; any other status leaves is_succeed and
            // failure_reason unset.
            val biData = BiEventPurchaseGoods()
            biData.account_num = "1"
            biData.vip_package_price = vip.getPrice()
            biData.goods_type = "会员"
            biData.vip_package_type = vip.title
            biData.game_packagename = game_packagename
            biData.set__items("game", game_packagename)
            if (payStatus == PayStatus.SUCCESS) {
                biData.is_succeed = "成功"
            } else if (payStatus == PayStatus.CANCEL) {
                biData.is_succeed = "失败"
                biData.failure_reason = "取消"
            } else if (payStatus == PayStatus.ERROR) {
                biData.is_succeed = "失败"
                // onFail stores the SDK code on the bean just before calling this method. For
                // example, code 7 produces the reason "接口错误-错误码7".
                biData.failure_reason = "接口错误-错误码" + vip.sdkPayResultCodeForBi
            } else if (payStatus == PayStatus.NO_STOCK) {
                biData.is_succeed = "失败"
                biData.failure_reason = "没有库存"
            }

            // Only isRebuy == 1 is reported as a rebuy; every other value reports "否".
            biData.is_rebuy = if (vip.isRebuy == 1) "是" else "否"
            biData.payment_method = PayMethods.getChannelName(payMethod)
            // onChargeReady may already have overwritten actualPrice with the charged amount when
            // the request's goods are this same bean, so this can report the charged price rather
            // than the listed one.
            biData.account_price = vip.actualPrice.toString()
            biData.purchase_entrance = "加速引导页_开通会员按钮底部"
            biData.deductible_bond = deductible_bond

            BiEventManager.getInstance().reportPurchaseGoods(biData)
        }
    }

    /**
     * Observers are held in fields so the same instances can be passed to removeObserver in
     * onDestroyView.
     */
    private val loadStateObserver: Observer<Int> = Observer { onLoadStateChanged(it) }
    private val goodsWrapperObserver: Observer<VipGoodsBeanWrapper?> =
        Observer { onGoodsListChanged(it) }
    private val vipPackageObserver: Observer<VipGoodsBean?> = Observer { onVipGoodsSelected(it) }
    private val goodsInfoObserver: Observer<GoodsInfo> = Observer { onGoodsInfoChanged(it) }
    private val couponCodeObserver: Observer<String?> = Observer { onCouponChanged(it) }
    private val paymentChannelObserver: Observer<List<PaymentChannel>?> =
        Observer { onPaymentChannelsChanged(it) }

    /**
     * Created on first use with requireContext(), so the first access must happen while the
     * fragment is attached. PaymentCallback.checkResult reaches it through the fragment.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(requireContext()) }
    /**
     * Assigned in onCreate. Both view models are read by observers and payment callbacks, so any
     * access before onCreate throws.
     */
    private lateinit var viewModel: ExportPurchaseVipViewModel

    private lateinit var paymentChannelViewModel: PaymentChannelViewModel

    /**
     * Looked up in the host activity, not in this fragment's layout. It stays null when the
     * activity has no nested_scroll_view, and every scroll call is then skipped through ?.
     */
    private var scrollView: NestedScrollView? = null

    private var currentPage: String? = null
    private var gamePackage: String? = null

    /**
     * 购买vip支付结果的回调
     * */
    @JvmField
    var resultCallback: ResultCallback? = null

    //用户需要去登陆
    private var waitingLogin: Boolean = false

    //支付发起后回到页面时是否需要刷新列表
    private var refreshPending: Boolean = false
    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter below throws
     * outside that window.
     */
    private var _binding: ViewVipPurchaseBinding? = null

    private val binding get() = _binding!!

    /**
     * Refreshed after a successful payment in PaymentCallback.onPaid. It is never assigned here.
     */
    var accelerateUi: ABHUVideoUiForAccelerate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to this fragment. Loading starts in onCreate, before any
        // view exists; observers attached later in onViewCreated receive the latest value.
        viewModel = ViewModelProviders.of(this).get(ExportPurchaseVipViewModel::class.java)
        paymentChannelViewModel =
            ViewModelProviders.of(this).get(PaymentChannelViewModel::class.java)
        viewModel.setPageFrom("")
        viewModel.loadAll()
        readArguments()
    }

    private fun readArguments() {
        arguments?.let { args ->
            currentPage = args.getString("current_page")
            gamePackage = args.getString("pkg")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = ViewVipPurchaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first. The observers cast the RecyclerView adapter to
        // VipPackageAdapter and LoadingStateAdapter, so the adapter must already be set when
        // LiveData delivers its first value.
        initView()
        observeViewModels()
    }

    private fun initView() {
        binding.rvVipPackage.apply {
            // The adapter takes the view model, and its retry action reloads every list through
            // loadAll.
            val adapter = VipPackageAdapter(viewModel)
            adapter.setRetryListener { retryLoad() }
            adapter.setHorizontal(true)
            this.adapter = adapter
            addItemDecoration(ItemSpaceDecoration(DensityUtil.dp2px(6f)))
        }
        binding.ivPullDown.visibility = View.VISIBLE
        (binding.ivPullDown.drawable as? AnimationDrawable)?.start()
        scrollView = activity?.findViewById(R.id.nested_scroll_view)
        binding.ivPullDown.setOnClickListener(this)
        binding.openVipButton.setOnClickListener(this)
        binding.purchaseFooter.setHost(this)
        // Hides the arrow once the host can no longer scroll down (canScrollVertically(1) is
        // false). A null view is treated the same as reaching the bottom.
        scrollView?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                view: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (!(view?.canScrollVertically(1) ?: false)) {
                    binding.ivPullDown.visibility = View.GONE
                }
            }
        })
        // A null page or package is passed to the footer as an empty string.
        binding.purchaseFooter.setPageInfo(currentPage ?: "", gamePackage ?: "")
        // Both callbacks post "clear_auto_play" on the event bus. Opening the voucher panel also
        // reloads goods and coupons through loadAll.
        binding.purchaseFooter.onCouponClickListener = object : VipMemberPurchaseFooter.CouponClickListener {
            override fun onVoucherOpen() {
                AppEventBus.getInstance().post("clear_auto_play")
                viewModel.loadAll()
            }

            override fun onPurchaseStart() {
                AppEventBus.getInstance().post("clear_auto_play")
            }
        }
        binding.purchaseFooter.applyGoldButton()
    }

    private fun observeViewModels() {
        // Registered with viewLifecycleOwner, so each recreated view registers again and dispatch
        // stops when the view is destroyed.
        viewModel.getSelectedVip().observe(viewLifecycleOwner, vipPackageObserver)
        viewModel.getPriceInfo().observe(viewLifecycleOwner, goodsInfoObserver)
        viewModel.getHint().observe(viewLifecycleOwner, couponCodeObserver)
        viewModel.getLoadState().observe(viewLifecycleOwner, loadStateObserver)
        viewModel.getData().observe(viewLifecycleOwner, goodsWrapperObserver)
        paymentChannelViewModel.getChannels().observe(viewLifecycleOwner, paymentChannelObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this line the binding getter throws. The observers are removed explicitly here as
        // well as being bound to viewLifecycleOwner.
        _binding = null
        viewModel.getSelectedVip().removeObserver(vipPackageObserver)
        viewModel.getPriceInfo().removeObserver(goodsInfoObserver)
        viewModel.getHint().removeObserver(couponCodeObserver)
        viewModel.getLoadState().removeObserver(loadStateObserver)
        viewModel.getData().removeObserver(goodsWrapperObserver)
        paymentChannelViewModel.getChannels().removeObserver(paymentChannelObserver)
    }

    override fun onClick(v: View?) {
        // The open button is the only path with a fast-click guard. It hides the arrow and scrolls
        // the host to y = 2000 px, then reports the click with its own button name.
        if (v == binding.openVipButton) {
            if (ClickGuard.isFastClick(v)) {
                return
            }
            binding.ivPullDown.visibility = View.GONE
            scrollView?.smoothScrollTo(0, 2000)

            val biClickData = BiEventClick().apply {
                current_page = "加速引导页"
                button_name = "加速引导页_开通会员按钮右边"
                button_function = "下拉页面"
                game_packagename = this@PurchaseVipFragment.gamePackage
                set__items("game", this@PurchaseVipFragment.gamePackage)
            }
            BiTracker.getInstance().reportClick(biClickData)
        } else if (v == binding.ivPullDown) {
            binding.ivPullDown.visibility = View.GONE
            scrollView?.smoothScrollTo(0, 2000)

            val biClickData = BiEventClick().apply {
                current_page = "加速引导页"
                button_name = "加速引导页_下拉按钮"
                button_function = "下拉页面"
                game_packagename = this@PurchaseVipFragment.gamePackage
                set__items("game", this@PurchaseVipFragment.gamePackage)
            }
            BiTracker.getInstance().reportClick(biClickData)
        }
    }

    private fun onLoadStateChanged(state: Int) {
        // Relies on initView having set an adapter that is a LoadingStateAdapter; otherwise the
        // cast throws.
        LoadingStateHelper.updateAdapterState(binding.rvVipPackage.adapter as LoadingStateAdapter<*>, state)
    }

    /**
     * A null or empty list returns early and leaves the adapter showing whatever it had. The loop
     * looks only at items whose unit is "day".
     */
    private fun onGoodsListChanged(wrapper: VipGoodsBeanWrapper?) {
        val shouldHideSingleDay = shouldHideSingleDay()
        val list = wrapper?.list
        if (list.isNullOrEmpty()) {
            return
        }
        var selectedIndex = -1
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (!TextUtils.equals(item.unit, "day")) {
                continue
            }
            // Removes the item in place from the wrapper's own list through the iterator, so the
            // view model's list changes too. The list must therefore be mutable.
            if (shouldHideSingleDay) {
                iterator.remove()
                continue
            }
            // Stops at the first checked day item. Example: [month, day(checked), year] with
            // hiding off gives selectedIndex 1. With hiding on, the day item is removed, the list
            // becomes [month, year] and selectedIndex stays -1, so no scroll happens.
            if (item.isChecked()) {
                // indexOf runs on the list after any removals so far, so the index matches the
                // list submitted below.
                selectedIndex = list.indexOf(item)
                break
            }
        }

        // The layout manager is replaced on every emission and is always horizontal.
        binding.rvVipPackage.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val adapter = binding.rvVipPackage.adapter as VipPackageAdapter
        adapter.submitList(list)
        if (selectedIndex != -1) {
            binding.rvVipPackage.scrollToPosition(selectedIndex)
        }
    }

    /**
     * A null selection is ignored. Otherwise the description is updated, channels are loaded for
     * this package, and the choice is reported.
     */
    private fun onVipGoodsSelected(vip: VipGoodsBean?) {
        if (vip == null) {
            return
        }
        updateDescView(vip)
        paymentChannelViewModel.loadPaymentChannels(vip)
        val biData = BiEventClick().apply {
            current_page = this@PurchaseVipFragment.currentPage
            // vip_type picks the label suffix, and unlisted types report an empty button_name. For
            // type 100 with isAdVip(), the name becomes "加速引导页_年卡_去广告年卡".
            button_name = when (vip.vip_type) {
                10 -> "加速引导页" + "_单日卡"
                40 -> "加速引导页" + "_月卡"
                60 -> "加速引导页" + "_季卡"
                80 -> "加速引导页" + "_半年卡"
                100 -> {
                    var buttonName = "加速引导页" + "_年卡"
                    if (vip.isAdVip()) {
                        buttonName += "_去广告年卡"
                    }
                    buttonName
                }

                else -> ""
            }
            button_function = "选择会员套餐"
            game_packagename = this@PurchaseVipFragment.gamePackage
            set__items("game", game_packagename)
        }
        BiTracker.getInstance().reportClick(biData)
    }

    /**
     * 根据所选套餐展示描述文字及其图标、文字颜色
     */
    private fun updateDescView(vip: VipGoodsBean?) {
        if (vip == null) {
            return
        }
        val goodsDesc = vip.goods_desc
        val adVip = vip.isAdVip()
        val descView: TextView = binding.vipMemberPackageDesc
        if (!TextUtils.isEmpty(goodsDesc)) {
            // The all-platform check comes first, so an all-platform package that is also an ad
            // VIP gets the gold colours. Icon and text colours differ only in the all-platform
            // case.
            val iconColorRes = if (vip.isAllPlatFormVip()) R.color.cor_F0BC70 else if (adVip) R.color.cor_FF5600 else R.color.new_main_color
            val textColorRes = if (vip.isAllPlatFormVip()) R.color.cor_7F5415 else if (adVip) R.color.cor_FF5600 else R.color.new_main_color
            val iconColor = ContextCompat.getColor(requireContext(), iconColorRes)
            val textColor = ContextCompat.getColor(requireContext(), textColorRes)
            val tintList = ColorStateList.valueOf(iconColor)
            // API 23+ tints through compoundDrawableTintList. Older versions mutate each non-null
            // compound drawable before tinting so that drawable state shared with other views is
            // not tinted.
            if (Build.VERSION.SDK_INT >= 23) {
                descView.compoundDrawableTintList = tintList
            } else {
                for (drawable in descView.compoundDrawables) {
                    if (drawable != null) {
                        DrawableCompat.setTintList(drawable.mutate(), tintList)
                    }
                }
            }
            descView.text = goodsDesc
            descView.setTextColor(textColor)
            descView.visibility = View.VISIBLE
        } else {
            // A null or empty goods_desc hides the description.
            descView.visibility = View.GONE
        }
    }

    private fun onGoodsInfoChanged(goodsInfo: GoodsInfo) {
        binding.purchaseFooter.setGoods(goodsInfo)
    }

    private fun onCouponChanged(couponCode: String?) {
        binding.purchaseFooter.updateCouponText(couponCode)
    }

    private fun onPaymentChannelsChanged(paymentChannels: List<PaymentChannel>?) {
        binding.purchaseFooter.setPaymentChannels(paymentChannels)
    }

    override fun onResume() {
        super.onResume()
        // An existing VIP reports success to resultCallback and returns at once, which skips the
        // pending-login and refresh steps below.
        if (UserInfoHelper.getInstance().isVip(context)) {
            this.resultCallback?.onResult(true)
            return
        }

        //如果是需要登录用户点击支付的，登录结束后回到这一步
        if (waitingLogin) {
            // Cleared first, so the resumed purchase runs at most once per login trip. It is
            // re-triggered only when PermissionHelper.isGranted() returns true.
            waitingLogin = false
            if (PermissionHelper.isGranted()) {
                binding.purchaseFooter.onPurchaseClick()
            }
        }

        //发起过支付的情况，刷新列表
        if (refreshPending) {
            // Reloads 100 ms later on the main thread. refreshPending stays true until
            // refreshAfterPay runs.
            ThreadPool.mainThreadDelayed(this::refreshAfterPay, 100L)
        }
    }

    /**
     * 发起支付后刷新商品列表
     * */
    private fun refreshAfterPay() {
        viewModel.loadAll()
        // Cleared only after the reload has been requested.
        refreshPending = false
    }


    override fun onPayChannelSelected(channel: PaymentChannel) {
        // The selected package comes from the view model, not from the footer. With no selection,
        // the user sees a toast and no payment starts.
        val vip: VipGoodsBean? = viewModel.getSelectedVip().value
        if (vip == null) {
            ToastUtil.showToast(context, "请选择会员套餐~")
            return
        }
        waitingLogin = false
        VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.OPEN_VIP_DIRECT)
        // payWithChannel is handed to the anti-addiction check as the action to run, and this
        // method starts no payment itself.
        PopupGate.checkAntiAddiction(
            activity,
            { this.payWithChannel(channel, vip) },
            true,
            "加速引导页",
            null
        )
    }

    private fun payWithChannel(channel: PaymentChannel, vipGoodsBean: VipGoodsBean) {
        // Pay method and goods type 1 are written onto the bean before the login check, so they
        // are already set when the login path returns early.
        vipGoodsBean.setPayMethod(channel.payTypeId)
        vipGoodsBean.setGoodsType(1)
        // Channel typeId 3 requires a logged-in user. Otherwise waitingLogin is set and login
        // opens; onResume later repeats the footer's purchase click.
        if (channel.typeId == 3 && !UserInfoHelper.getInstance().isLogin(context)) {
            //用户需要登录，后续回到页面的时候点击下单
            waitingLogin = true
            RouterServices.accountRouter.invokeLogin(context)
            return
        }

        // The request is tied to this fragment's lifecycle. The selected coupon id goes in as the
        // order id, and the callbacks read it back as request.orderId to report it as
        // deductible_bond and to pass it to onPaySuccess.
        PaymentRequest.Builder()
            .setContext(requireActivity())
            .setLifecycle(lifecycle)
            .setChannel(channel.paySceneId)
            .setPayType(channel.payTypeId)
            .setPayMethod(channel.typeId)
            .setGoods(vipGoodsBean)
            .setOrderId(viewModel.getSelectedCouponId())
            .setCallback(PaymentCallback(vipGoodsBean, this))
            .toPay()
    }

    private fun retryLoad() {
        viewModel.loadAll()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.d("PurchaseVipFragment", "onActivityResult requestCode : $requestCode resultCode : $resultCode")
        // Only RESULT_OK with non-null data and request code 100 is handled. The "couponBean"
        // extra is passed on even when it is missing, as null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 100) {
                var couponBean = data.getParcelableExtra<CouponBean>("couponBean")
                viewModel.onCouponSelected(couponBean)
            }
        }
    }

    private fun shouldHideSingleDay(): Boolean {
        val times = SharedPrefsHelper
            .getInstance(context, "sp_config")
            .getInt("sp_key_leave_vip_page_count", 0)

        // Defaults to true, so without the AB test the single-day card is hidden only when this
        // preference was stored as false.
        val show =  SharedPrefsHelper
            .getInstance(context, "sp_config")
            .getBoolean("sp_key_show_single_day_vip", true)

        if (ABHDHelper.isAbEnabled()) {
            // Either a shown session or a forced flag keeps the single-day card visible under both
            // AB types.
            val needExtra = ABHDHelper.sessionShown || ABHDHelper.isSingleDayForced()
            // AB type one hides the card whenever neither override applies.
            if (ABHDHelper.isAbTypeOne() && !needExtra) {
                return true
            }
            val showCount = SharedPrefsHelper
                .getInstance(context, "sp_config")
                .getInt(ABHDHelper.KEY_SHOW_COUNT, 0)
            // AB type two hides the card while the stored show count is below 3. A count of 2
            // hides it; a count of 3 shows it.
            if (ABHDHelper.isAbTypeTwo() && showCount < 3 && !needExtra) {
                return true
            }
        } else if (!show) {
            return true  // 不展示单日卡
        }
        return false
    }

    private fun recordVipPurchase(context: Context, vipGoodsBean: VipGoodsBean) {
        // Updates pay count, last pay time and paid amount. It is called only on the promotion
        // branch of requestCdkDialog.
        BiEventManager.getInstance().incrementPayCount(context)
        BiEventManager.getInstance().setLastPayTime(context, System.currentTimeMillis())
        BiEventManager.getInstance().addPayMoney(context, vipGoodsBean.actualPrice)
    }

    //点击支付结果
    private class PaymentCallback(
        private val vip: VipGoodsBean,
        private val fragment: PurchaseVipFragment
    ) : BasePayCallback() {
        /**
         * Shows the loading dialog on the main thread, then waits for queryOrder on chargeId and
         * returns its answer. The dialog is dismissed afterwards whatever the answer.
         */
        override fun checkResult(): Boolean {
            var paySucceed = false
            charge.run {
                ThreadPool.mainThread { fragment.loadingDialog.showWithMessage(fragment.getString(R.string.loading)) }
                paySucceed = PayResultChecker.queryOrder(chargeId)
                ThreadPool.mainThread { fragment.loadingDialog.dismiss() }
                LogUtil.d(
                    "PurchaseVipFragment",
                    "onCheckPayResult succeed : $paySucceed"
                )
            }
            return paySucceed
        }

        override fun onCancelled() {
            // Without a request context it returns before the toast and the report.
            val activity = request?.context ?: return
            LogUtil.d("PurchaseVipFragment", "onPayCancel")
            val text = ResourceUtil2.getString(activity, "goods_pay_cancel")
            StyledToast.show(
                activity, text, null, 1
            )
            val goods = request?.goods
            // Only VIP goods are reported. The request's orderId, which holds the coupon id, goes
            // out as deductible_bond.
            if (goods is VipGoodsBean) {
                request?.let {
                    reportPurchase(
                        goods,
                        fragment.gamePackage,
                        PayStatus.CANCEL,
                        it.payMethod,
                        it.orderId
                    )
                }
            }
        }

        override fun onFail(code: Int, error: String?) {
            val activity = request?.context ?: return
            LogUtil.d(
                "PurchaseVipFragment",
                "onPayError code : $code error : $error"
            )
            val text = PayErrorMessages.getErrorMessage(activity, error)
            StyledToast.show(
                activity, text, null, 3
            )
            // Code 15 opens login and sets waitingLogin, so the next onResume repeats the footer's
            // purchase click.
            if (code == 15) {
                RouterServices.accountRouter.invokeLogin(activity)
                //调起登录页面之后，下次有结果会调用onResume方法，拿到登录结果，需要重新发起请求
                fragment.waitingLogin = true
            }
            val goods = request?.goods
            if (goods is VipGoodsBean) {
                // Defaults to -1 when the request is missing. The SDK code is stored on the bean
                // for reportPurchase to put into the failure reason.
                val payMethod = request?.payMethod ?: -1
                goods.sdkPayResultCodeForBi = code
                reportPurchase(
                    goods,
                    fragment.gamePackage,
                    PayStatus.ERROR,
                    payMethod,
                    request?.orderId
                )
            }
        }

        override fun onChargeReady() {
            val tradeNo: String = charge.chargeId
            val payType: Int = request.payType
            val isRebuy = if (vip.isRebuy == 1) "是" else "否"
            val goods = request?.goods
            if (goods is GoodsBean) {
                // Overwrites the goods' actualPrice with the charged amount. Later reports and
                // pay-money counters therefore use the charged value.
                goods.actualPrice = charge.amount
            }
            // Makes the next onResume reload the list. onPaid clears it again after a success.
            fragment.refreshPending = true
            PayReporter.uploadPayRecordForGame(
                request?.context,
                tradeNo,
                payType,
                "加速引导页",
                "加速引导页_开通会员按钮底部",
                isRebuy,
                fragment.gamePackage
            )
            val purchaseBiEvent=BiEventPurchaseGoods()
            purchaseBiEvent.current_page="加速引导页"
            purchaseBiEvent.purchase_entrance="加速引导页_开通会员按钮底部"
            purchaseBiEvent.game_packagename=fragment.gamePackage
            purchaseBiEvent.set__items("game", fragment.gamePackage)
            BiTracker.getInstance().trackPurchaseStart(purchaseBiEvent)
            LogUtil.d(
                "PurchaseVipFragment",
                "onPayStart tradeNo : $tradeNo payType : $payType"
            )
        }

        override fun onPaid() {
            // super.onPaid runs first. Without a request context everything below is skipped,
            // including resultCallback.
            super.onPaid()
            val activity = request?.context ?: return
            val text: String? = ResourceUtil2.getString(activity, "goods_pay_success")
            StyledToast.show(
                activity, text, null, 1
            )
            val goods = request?.goods
            if (goods is VipGoodsBean) {
                val payMethod: Int = request?.payMethod ?: -1
                LogUtil.d(
                    "PurchaseVipFragment",
                    "onPaySuccess vip : $goods  thread = " + Thread.currentThread().name
                )

                //支付成功，刷新界面数据
                fragment.viewModel.onPaySuccess(request?.orderId)
                fragment.refreshPending = false
                reportPurchase(
                    goods,
                    fragment.gamePackage,
                    PayStatus.SUCCESS,
                    payMethod,
                    request?.orderId
                )
                ThreadPool.io(Runnable { applyVipPurchase(activity, goods) })
                fragment.requestCdkDialog(vip)
                fragment.accelerateUi?.refreshData()
                fragment.resultCallback?.onResult(true)
            }
        }


        /**
         * Runs on an IO thread. It extends VIP time by the package's unit and length, then asks
         * the accelerate UI to refresh through the bus.
         */
        private fun applyVipPurchase(context: Activity, goods: VipGoodsBean) {
            VipUtil.extendVipTime(context, goods.unit, goods.length, goods.title)
            AppEventBus.getInstance().post(ActionEvent("refresh_accelerate_ui"))
            BiEventManager.getInstance().incrementPayCount(context)
            BiEventManager.getInstance().setLastPayTime(context, System.currentTimeMillis())
            BiEventManager.getInstance().addPayMoney(context, goods.actualPrice)
        }

    }

    /**
     * 购买成功后的后续处理：上报收入，并按条件弹出活动弹窗或 cdk 弹框
     */
    fun requestCdkDialog(vipGoodsBean: VipGoodsBean) {
        // Returns when the fragment is detached. Otherwise it uploads income, records the purchase
        // for the AB helper and refreshes VIP state before choosing which follow-up to show.
        context ?: return

        VipIncomeUploadUtil.uploadPayForVip(context, vipGoodsBean.getPrice())
        ABHDHelper.recordVipPurchase(vipGoodsBean)
        VipPurchaseNotifier.getInstance(context).refreshVip()

        // When the promotion helper returns true, only the local pay counters are recorded and the
        // CDK flow is skipped. A host that is not a FragmentActivity is passed as null.
        if (activity != null && ABPromotionHelper.showAfterPurchase(
                if (activity is FragmentActivity) activity else null,
                vipGoodsBean
            )
        ) {
            LogUtil.d("PurchaseVipFragment", "ABHRHelper requestCdkDialog return ")
            recordVipPurchase(activity!!, vipGoodsBean)
            return
        }

        val hasIconConfig =
            SharedPrefsHelper.getInstance(context, "sp_config")
                .getBoolean("sp_key_has_save_picture_from_vip_access_dialog", false)
        LogUtil.d("PurchaseVipFragment", "ABHRHelper requestCdkDialog  $hasIconConfig return ")

        val alreadyShowCdkDialogBefore1 = GSUtil.isSyFriendsEnabled(context)

        // The CDK config is fetched only when both preference checks are false. Otherwise the
        // purchase is recorded through VersionUtils and "action_acc_game_after_buy_vip" is posted.
        if (!hasIconConfig && !alreadyShowCdkDialogBefore1) {
            // 在主线程时切到 io 线程拉取配置
            val runnable = Runnable { openCdkDialog(this) }
            // On the main thread the fetch moves to an IO thread. Off the main thread it runs
            // inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ThreadPool.io(runnable)
            } else {
                runnable.run()
            }
        } else {
            LogUtil.d("PurchaseVipFragment", "ABHRHelper requestCdkDialog  hasAlreadyShow $gamePackage")
            VersionUtils.onVipBought(gamePackage)
            AppEventBus.getInstance().post("action_acc_game_after_buy_vip")
        }
    }

    /**
     * 尝试拉取cdk激活码弹框
     */
    private fun openCdkDialog(fragment: PurchaseVipFragment) {
        // 获取vip开通后的配置
        val xconfig = GSUtil.getWxConfig(fragment.context, "vipbought")

        // A missing config or a detached fragment falls back to the same VersionUtils call and bus
        // post as the else branch of requestCdkDialog.
        if (xconfig != null && fragment.context != null) {
            val config = PopupHelper.PopupInfo()
            config.currentPage = "VIP购买页"
            CdkDialogHelper.showAdThenLaunch(fragment.context, fragment.childFragmentManager, xconfig, config)
        } else {
            LogUtil.d("PurchaseVipFragment", "ABHRHelper requestCdkDialog  hasAlreadyShow2 ${fragment.gamePackage}")
            VersionUtils.onVipBought(fragment.gamePackage)
            AppEventBus.getInstance().post("action_acc_game_after_buy_vip")
        }
    }
}
