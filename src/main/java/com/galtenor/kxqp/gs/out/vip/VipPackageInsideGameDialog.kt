/*
 * Shows an in-game VIP purchase dialog. VIP packages and payment channels load in parallel on an
 * IO coroutine scope, the user picks one of each, and the pay button starts a PaymentRequest.
 * Clicking a package rewrites the pay button text with the current price and a struck-through
 * original price, and fills the discount badge. The payment callback uploads a pay record once the
 * charge is ready, reports BI purchase events on success, cancel or failure, and then brings the
 * host task back to the front. A login broadcast receiver lives from onCreate to onDestroy, and
 * onResume closes the dialog once the user is a VIP.
 */
package com.galtenor.kxqp.gs.out.vip

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods
import com.mibelor.ggspace.main.R
import com.mibelor.glide.DimensionUtils
import com.mibelor.payment.Goods
import com.mibelor.payment.PaymentRequest
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.gs.bean.GoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.dialog.BaseDialogFragment
import com.galtenor.kxqp.gs.dialog.LoadingController
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.helper.PackageChecker
import com.galtenor.kxqp.gs.out.PluginDialogActivity
import com.galtenor.kxqp.gs.out.vip.adapter.PayMethodAdapter
import com.galtenor.kxqp.gs.out.vip.adapter.VipPackageAdapter
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.pay.member.card.FooterCard
import com.galtenor.kxqp.gs.ui.pay.member.model.section.PackageSection
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.mibelor.payment.AbstractPayCallback
import com.galtenor.kxqp.gs.zhifu.PayChannelNames
import com.galtenor.kxqp.gs.zhifu.PayPresenter
import com.galtenor.kxqp.gs.zhifu.PaymentProvider
import com.galtenor.kxqp.task.store.StoreRepository
import com.galtenor.kxqp.util.ToastUtil
import com.zero.support.recycler.divider.GridItemDecoration

import io.github.prototypez.service.account.request.LoginRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.max

/**
 * The game package name from newInstance is copied into both adapters and into every BI event and
 * pay record, so it ties all reporting to the game the dialog was opened over.
 */
class VipPackageInsideGameDialog : BaseDialogFragment(), View.OnClickListener {
    private lateinit var rootView: View
    private val logTag: String = "VipPackInsideGame"
    /**
     * Owns both loading coroutines started in setupViews; its own Job means cancelling it in
     * onDestroy stops only this dialog's work.
     */
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Invoked from onDismiss after the base class has handled the dismissal; when null, dismissal
     * does nothing extra.
     */
    private var dismissListener: (() -> Unit)? = null

    /**
     * All view fields resolve lazily from rootView, so they may only be touched after
     * onViewCreated assigns it; earlier access throws because rootView is lateinit. Each lookup
     * runs once and is then cached.
     */
    private val closBtn: View by lazy { rootView.findViewById(R.id.btn_close) }
    private val vipList: RecyclerView by lazy { rootView.findViewById(R.id.vip_list) }
    private val payMethodList: RecyclerView by lazy { rootView.findViewById(R.id.pay_method_list) }
    private val payBtn: TextView by lazy { rootView.findViewById(R.id.pay_btn) }
    private val payBtnBadge: TextView by lazy { rootView.findViewById(R.id.pay_btn_badge) }
    private val agreeVipProtocolCheckBox by lazy { rootView.findViewById<CheckBox>(R.id.check_agree_vip_protocol) }
    private val vipProtocol: TextView by lazy { rootView.findViewById(R.id.vip_protocol) }
    private val vipPackageLoading: View by lazy { rootView.findViewById(R.id.vip_package_loading) }

    /**
     * Package clicks call back into onVipPackageClicked to refresh the pay button, while the
     * adapter keeps the current selection that startPayment reads.
     */
    private val vipPackageAdapter = VipPackageAdapter(::onVipPackageClicked)
    private val payMethodAdapter = PayMethodAdapter()
    /**
     * Created in setupViews and used only to build the package JSON there.
     */
    private var packageSection: PackageSection? = null
    private var gamePackage: String = ""

    /**
     * Starts at -1 and becomes 1 only after a VIP payment succeeds in this dialog instance; every
     * pay record and BI event reports rebuy as yes only while it is 1.
     */
    private var rebuyFlag: Int = -1
    /**
     * Created on first use inside checkResult, so a context must still be attached at that moment.
     */
    private val loadingDialog by lazy { LoadingController(requireContext()) }

    companion object {
        @JvmStatic
        fun newInstance(gamePkg: String): VipPackageInsideGameDialog {
            return VipPackageInsideGameDialog().apply {
                arguments = Bundle().apply {
                    putString("gamePkg", gamePkg)
                }
            }
        }
    }

    fun setOnDismissListener(onDismissListener: () -> Unit) {
        this.dismissListener = onDismissListener
    }

    /**
     * Calls super first so the base dialog finishes dismissing before the listener runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the receiver covers the whole fragment
        // lifetime rather than only the time the view exists.
        registerLoginReceiver()
    }

    private fun registerLoginReceiver() {
        val intentFilter = IntentFilter().apply {
            // Both actions are built from this app's package name; onReceive compares against the
            // exact same two strings, so any change must be made in both places.
            addAction("${requireContext().packageName}.user_login_in")
            addAction("${requireContext().packageName}ACTIVITY_LOGIN_BACK")
        }
        activity?.registerReceiver(loginReceiver, intentFilter)
    }

    private val loginReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val action = intent?.action
            // Any other action is ignored. On a match, PluginDialogActivity is started with
            // SINGLE_TOP, so an instance already on top receives the intent instead of a second
            // copy being created.
            if (TextUtils.equals("${requireContext().packageName}.user_login_in", action)
                || TextUtils.equals("${requireContext().packageName}ACTIVITY_LOGIN_BACK", action)
            ) {
                val intent = Intent(this@VipPackageInsideGameDialog.context, PluginDialogActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_package_inside_game
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // A missing argument becomes an empty string rather than null, so the adapters and BI
        // fields always get a non-null value.
        gamePackage = arguments?.getString("gamePkg") ?: ""
        vipPackageAdapter.gamePackageName = gamePackage
        payMethodAdapter.gamePackageName = gamePackage
        // Must run after rootView and gamePackage are set, because it touches the lazy views and
        // copies gamePackage into the BI events.
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, for example when returning from login or payment; a user who is
        // already a VIP is not shown the purchase dialog.
        if (UserInfoHelper.getInstance().isVip(context)) {
            dialog?.dismiss()
        }
    }

    private fun setupViews() {
        packageSection = PackageSection("")
        // 会员套餐列表
        vipList.layoutManager = GridLayoutManager(requireContext(), 3)
        vipList.addItemDecoration(
            GridItemDecoration(
                3,
                DimensionUtils.dpToPx(10f),
                false
            )
        )
        vipList.adapter = vipPackageAdapter
        payMethodList.adapter = payMethodAdapter
        vipProtocol.setOnClickListener(this)
        closBtn.setOnClickListener(this)
        payBtn.setOnClickListener(this)
        // The two inner launches run concurrently as children of ioScope. Each does its loading on
        // IO and switches to Main only to touch views, and either may finish first.
        ioScope.launch {
            //获取会员套餐
            launch {
                // If packageSection is null the build is skipped and json is null, which leaves
                // the package grid empty.
                val json = packageSection?.build(requireContext())
                withContext(Dispatchers.Main) {
                    // The spinner hides even when the result is null or cannot be parsed, so a
                    // failure shows an empty grid instead of endless loading.
                    vipPackageLoading.visibility = View.INVISIBLE
                    val itemsResult = json?.get("items")
                    // A missing items key or a non-list value yields null, and nothing is set on
                    // the adapter.
                    val result = itemsResult as? List<JSONObject>
                    result?.let {
                        it
                    }?.filter {
                        // Only package types 40, 60 and 100 are kept. For example, types [30, 40,
                        // 100] leave the 40 and 100 entries.
                        val type = it.getIntValue("type")
                        type == 40 || type == 60 || type == 100
                    }?.map {
                        //默认选中 type 为 100 的套餐
                        it["selected"] = it?.getIntValue("type") == 100
                        it
                    }?.let {
                        // Each kept JSONObject is mutated in place to carry a selected flag that
                        // is true only for type 100, so that package starts selected; if no entry
                        // has type 100, none is flagged.
                        vipPackageAdapter.setItems(it)
                    }
                }
            }
            //获取支付方式
            launch {
                val context = requireContext()
                // Requests channels with argument 1. A null or empty result is logged and this
                // coroutine ends without touching the pay method list.
                val payList = PaymentProvider.fetchChannels(context, 1)
                if (payList.isNullOrEmpty()) {
                    Log.e("BuyVipDialog", "VipPackageInsideGameActivity/getPayList: parse json error,payList=${payList}")
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    // Only channels with typeId 1 or 2 are kept, and the typeId 2 entry starts
                    // selected, so it is the default when both are present.
                    payList.filter {
                        it.typeId == 1
                                || it.typeId == 2
                    }.map {
                        val wx = it.typeId == 2
                        PayMethod(it).apply {
                            selected = wx
                        }
                    }.let {
                        // The span count equals the number of kept channels so they all sit in one
                        // row. max keeps it at least 1 because GridLayoutManager rejects a span
                        // count below 1, which would otherwise happen when no channel passes the
                        // filter.
                        payMethodList.layoutManager = GridLayoutManager(requireContext(), max(1, it.size))
                        payMethodAdapter.setPayMethods(it)
                    }
                }
            }
        }

        // Reports every check and uncheck of the protocol box as a BI click; the box's state
        // itself is read later by startPayment as its first gate.
        agreeVipProtocolCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            BiUploadHelper.getInstance().reportClick(BiEventClick().apply {
                this.dialog_name = "游戏内_卡顿会员弹窗"
                this.current_page = "游戏内"
            }.apply {
                // The pair holds button_name first and button_function second, chosen by the new
                // checked state.
                val pair = if (isChecked) {
                    Pair("游戏内_卡顿会员弹窗_同意会员服务协议", "同意会员服务协议")
                } else {
                    Pair("游戏内_卡顿会员弹窗_取消同意会员服务协议", "取消同意会员服务协议")
                }
                this.button_name = pair.first
                this.button_function = pair.second
                this.game_name = gamePackage
                this.set__items("game", gamePackage)
            })
        }

        // BI,dialog show
        BiUploadHelper.getInstance().reportDialogShowEvent(BiEventDialogShow().apply {
            // The show event is sent once per setupViews call, that is, each time the dialog's
            // view is created, not when the data finishes loading.
            this.dialog_name = "游戏内_卡顿会员弹窗"
            this.dialog_type = "弹窗"
            this.current_page = "游戏内"
            this.game_packagename = gamePackage
            this.set__items("game", gamePackage)
        })
    }

    /**
     * Pins the dialog window to the top of the screen, 320dp wide and shifted 25dp down.
     */
    override fun adjustLayoutParams(attributes: WindowManager.LayoutParams): WindowManager.LayoutParams {
        attributes.gravity = Gravity.TOP
        attributes.width = DimensionUtils.dpToPx(320)
        attributes.y = DimensionUtils.dpToPx(25)
        return attributes
    }

    /**
     * Builds pay button text of the form price, original price, then the open label. Worked
     * example: price 30 and original 45 give priceStr '￥30 ￥45' of length 7. lastIndexOf,
     * searching back from index 7, finds the second ￥ at index 4, so every span covers indices 4
     * to 7, which is '￥45'. If the JSON holds no VipGoodsBean, the button and badge stay
     * unchanged.
     */
    private fun onVipPackageClicked(jsonObject: JSONObject) {
        val price = jsonObject.getString("price")
        val vipGoods = jsonObject.get("vipGoodsBean") as? VipGoodsBean
        if (vipGoods != null) {
            val originPrice = vipGoods.original
            val priceStr = "￥$price" + " ￥$originPrice"
            val fullStr = "$priceStr" + "  " + getString(R.string.open)
            val spannableString = SpannableStringBuilder(fullStr)
            // 原价部分显示为浅色、缩小并加删除线
            val indexPrice = fullStr.lastIndexOf("￥", priceStr.length)
            // The translucent colour, 0.8 size, normal weight and strikethrough all cover the same
            // range, so only the original price looks de-emphasised.
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#995B3009")),
                indexPrice,
                priceStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                RelativeSizeSpan(0.8f),
                indexPrice,
                priceStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.NORMAL),
                indexPrice,
                priceStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StrikethroughSpan(),
                indexPrice,
                priceStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            payBtn.text = spannableString
            // The badge shows original minus price as a float followed by the yuan suffix; 45 and
            // 30 give '15.0元'. Both strings must parse as numbers, or toFloat throws.
            payBtnBadge.text = getString(
                R.string.buy_page_trans_total_discount_diamond,
                "${ (originPrice.toFloat() - price.toFloat()).toString()}元"
            ) }
    }

    /**
     * Three gates run in order, and each shows a toast and returns: protocol not accepted, no
     * package selected, no pay method selected. Only when all three pass is the click reported and
     * the payment built from the chosen channel's channel, payType and payMethod.
     */
    private fun startPayment() {
        if (!agreeVipProtocolCheckBox.isChecked) {
            ToastUtil.showToast(requireContext(), getString(R.string.please_check_protocol_vip))
            return
        }
        val selectedGoods = vipPackageAdapter.getSelectedGoods()
        if (selectedGoods == null) {
            ToastUtil.showToast(requireContext(), getString(R.string.select_goods_notice))
            return
        }
        val selectedPayMethod = payMethodAdapter.getSelectedMethod()
        if (selectedPayMethod == null) {
            ToastUtil.showToast(requireContext(), getString(R.string.select_pay_way_notice))
            return
        }

        // BI,点击开通会员按钮时上报
        BiUploadHelper.getInstance().reportClick(BiEventClick().apply {
            // Sent before payment starts, so it counts attempts rather than completed purchases;
            // the price goes out both as package price and as account price for a quantity of 1.
            this.dialog_name = "游戏内_卡顿会员弹窗"
            this.current_page = "游戏内"
        }.apply {
            this.button_name = "游戏内_卡顿会员弹窗_开通按钮"
            this.button_function = "购买会员"
            this.game_packagename = gamePackage
            this.set__items("game", gamePackage)
            this.goods_tyoe = "会员"
            this.vip_package_type = selectedGoods.title
            this.vip_package_price = selectedGoods.price
            this.account_num = "1"
            this.account_price = selectedGoods.price
        })

        val info = selectedPayMethod.info
        PaymentRequest.Builder()
            .setContext(requireActivity())
            .setLifecycle(lifecycle)
            .setChannel(info.channel)
            .setPayType(info.payType)
            .setPayMethod(info.payMethod)
            .setGoods(selectedGoods)
            .setCallback(object : AbstractPayCallback() {

                // Returns early without recording anything if either charge or request is missing.
                // Otherwise it uploads the order id and pay type with a rebuy label: yes only for
                // VipGoodsBean goods after an earlier success in this dialog, no for other
                // VipGoodsBean purchases, and empty for any other goods type.
                override fun onChargeReady() {
                    val charge = charge ?: return
                    val request = this.request ?: return

                    //上传支付记录
                    val orderId = charge.chargeId
                    val payType = request.payType
                    var requestGoods: Goods? = request.goods
                    val rebuy = when (requestGoods) {
                        is VipGoodsBean -> {
                            if (rebuyFlag == 1) "是" else "否"
                        }
                        else -> ""
                    }

                    // For GoodsBean goods the actual price is overwritten with the charged amount;
                    // the later callbacks read actualPrice from request.goods for their BI events.
                    if (requestGoods is GoodsBean) {
                        requestGoods.actualPrice = charge.amount
                    }
                    PayPresenter.uploadPayRecordForGame(requireContext(), orderId, payType, "游戏内", "会员:游戏内_卡顿会员弹窗_开通按钮", rebuy, gamePackage)
                }

                // On success, VIP goods trigger a purchase BI event, a background VIP time
                // extension and a dismissal; other goods get only the toast and finishPay.
                override fun onPaid() {
                    ToastUtil.showToast(requireContext(), getString(R.string.pay_success))

                    val extra = request?.goods
                    val payMethod = request?.payMethod ?: -1
                    Log.d(logTag, "onPaySuccess: payMethod=$payMethod")
                    when (extra) {
                        is VipGoodsBean -> {
                            // BI 购买商品事件，购买支付成功时上报
                            BiUploadHelper.getInstance().reportPurchaseGoods(BiEventPurchaseGoods().apply {
                                this.purchase_entrance = "会员:游戏内_卡顿会员弹窗_开通按钮"
                                this.current_page = "游戏内"
                                this.game_packagename = gamePackage
                                this.set__items("game", gamePackage)
                                this.goods_type = "会员"
                                this.is_succeed = "是"
                                this.payment_method = PayChannelNames.getChannelName(payMethod)
                                this.account_num = "1"
                                this.vip_package_price = extra.getPrice()
                                this.vip_package_type = extra.title
                                this.is_rebuy = if (rebuyFlag == 1) "是" else "否"
                                this.account_price = extra.actualPrice.toString()
                            })
                            //存储会员购买信息
                            val appContext = requireContext().applicationContext
                            ThreadPool.io { VipUtil.extendVipTime(appContext, extra.unit, extra.length, extra.title) }
                            // Marks any later purchase from this same instance as a rebuy.
                            rebuyFlag = 1

                            dismissAllowingStateLoss()
                        }
                        else -> {}
                    }
                    finishPay()
                }

                // A cancel is reported as a failed purchase with the reason cancel; unlike onFail,
                // it never triggers a login.
                override fun onCancelled() {
                    ToastUtil.showToast(requireContext(), getString(R.string.pay_cancel))
                    val extra = request?.goods
                    val payMethod = request?.payMethod ?: -1
                    Log.d(logTag, "onPayCancel: payMethod=$payMethod,extra=${extra}")
                    when (extra) {
                        is VipGoodsBean -> {
                            // BI 购买支付失败事件
                            BiUploadHelper.getInstance().reportPurchaseGoods(BiEventPurchaseGoods().apply {
                                this.purchase_entrance = "会员:游戏内_卡顿会员弹窗_开通按钮"
                                this.current_page = "游戏内"
                                this.game_packagename = gamePackage
                                this.set__items("game", gamePackage)
                                this.goods_type = "会员"
                                this.is_succeed = "失败"
                                this.failure_reason = "取消"
                                this.payment_method = PayChannelNames.getChannelName(payMethod)
                                this.account_num = "1"
                                this.vip_package_price = extra.getPrice()
                                this.vip_package_type = extra.title
                                this.is_rebuy = if (rebuyFlag == 1) "是" else "否"
                                this.account_price = extra.actualPrice.toString()
                            })
                        }
                        else -> {}
                    }
                    finishPay()
                }

                // Every failure shows the same toast. Code 15 also opens login and sets the
                // pending-login flag on PayPresenter, and VIP goods then get a BI failure event.
                override fun onFail(code: Int, error: String?) {
                    val extra = request?.goods
                    val payMethod = request?.payMethod ?: -1
                    Log.e(logTag, "onPayError: code=${code},error=${error},payMethod=$payMethod")
                    ToastUtil.showToast(requireContext(), getString(R.string.goods_pay_fail))
                    when (code) {
                        15 -> {
                            // 重新登录
                            (RouterServices.accountRouter).invokeLogin(requireContext())
                            PayPresenter.setLoginPending(true)
                        }
                    }
                    when (extra) {
                        is VipGoodsBean -> {
                            // BI 购买支付失败事件
                            BiUploadHelper.getInstance().reportPurchaseGoods(BiEventPurchaseGoods().apply {
                                this.purchase_entrance = "会员:游戏内_卡顿会员弹窗_开通按钮"
                                this.current_page = "游戏内"
                                this.game_packagename = gamePackage
                                this.set__items("game", gamePackage)
                                this.goods_type = "会员"
                                this.is_succeed = "失败"
                                // The code in failure_reason is read from the goods object, not
                                // from the code parameter of this callback.
                                this.failure_reason = "接口错误-错误码${extra.sdkPayResultCodeForBi}"
                                this.payment_method = PayChannelNames.getChannelName(payMethod)
                                this.account_num = "1"
                                this.vip_package_price = extra.getPrice()
                                this.vip_package_type = extra.title
                                this.is_rebuy = if (rebuyFlag == 1) "是" else "否"
                                this.account_price = extra.actualPrice.toString()
                            })
                        }
                        else -> {}
                    }
                    finishPay()
                }

                // Returns false when there is no charge. Otherwise it posts the loading UI to the
                // main thread, queries the order by charge id, posts the loading dismissal, and
                // returns the query result.
                override fun checkResult(): Boolean {
                    val charge = charge ?: return false
                    ThreadPool.mainThread {
                        loadingDialog.showToast(getString(R.string.loading))
                    }
                    val result = StoreRepository.queryOrder(charge.chargeId)
                    ThreadPool.mainThread {
                        loadingDialog.onSuccess()
                    }
                    return result
                }

                // 支付结束后把当前任务切回前台
                fun finishPay() {
                    Log.d(logTag, "onPayFinish: ")
                    val am = activity?.getSystemService(Context.ACTIVITY_SERVICE)
                            as? ActivityManager
                    if (am != null) {
                        val taskId = activity?.taskId ?: -1
                        Log.d(logTag, "onPayFinish: taskId=$taskId")
                        if (taskId != -1) {
                            am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME)
                        }
                    }
                }
            })
            .toPay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling ioScope stops any loading coroutine still running, and the unregister call
        // pairs with the registration in onCreate.
        ioScope.cancel()
        activity?.unregisterReceiver(loginReceiver)
    }

    /**
     * Compares against the ids of the three clickable views; a null view gives a null id and
     * matches none of them.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            vipProtocol.id -> {
                WebNoVideoActivity.startActivity(requireContext(), FooterCard.agreementUrl)
            }
            closBtn.id -> {
                // BI,点击关闭按钮时上报
                BiUploadHelper.getInstance().reportClick(BiEventClick().apply {
                    this.current_page = "游戏内"
                    this.dialog_name = "游戏内_卡顿会员弹窗"
                }.apply {
                    this.button_name = "游戏内_卡顿会员弹窗_弹窗关闭"
                    this.button_function = "关闭弹窗"
                    this.game_packagename = gamePackage
                    this.set__items("game", gamePackage)
                })
                // dismissAllowingStateLoss does not throw if the host state is already saved.
                dismissAllowingStateLoss()
            }
            payBtn.id -> {
                // On the main version a logged-out user is sent to login instead of paying, and
                // the login receiver and onResume handle the return. Otherwise the click goes
                // straight to startPayment, which runs its own checks.
                if (PackageChecker.getInstance().isMainVersion() && !UserPreferenceHelper.isLoggedIn()) {
                    val loginRequest = LoginRequest.Builder(context).build()
                    (RouterServices.accountRouter).invokeLogin(loginRequest)
                } else {
                    startPayment()
                }
            }
        }
    }
}
