/*
 * Shows VIP goods and payment channels in two 2-column grids and starts a payment for the pair the
 * user picks. Each list is fetched on an IO thread and then applied on the main thread, where the
 * first entry is checked by default. The pay button checks both selections, then builds a
 * PaymentRequest whose callback records the charged amount, uploads a pay record and, on success,
 * extends VIP time and closes the dialog. The callback and onResume both read the dialog's
 * rebuyState and purchased fields. The listener gets each selection change and lifecycle event.
 */
package com.galtenor.kxqp.gs.dialog

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods
import com.mibelor.ggspace.main.R
import com.mibelor.payment.PaymentRequest
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.gs.adapter.BuyVipDialogAdapter
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonSingleCheckedBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.bean.GoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.pay.VipGoodsRepository
import com.galtenor.kxqp.gs.ui.pay.member.PayChannelList2
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.gs.zhifu.DelayQueryManager
import com.galtenor.kxqp.gs.zhifu.PayChannelNames
import com.galtenor.kxqp.gs.zhifu.PayErrorMessages
import com.galtenor.kxqp.gs.zhifu.PayPresenter
import com.galtenor.kxqp.gs.zhifu.PaymentChannel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.zero.support.recycler.divider.GridItemDecoration

class BuyVipDialog : ContainerDialog() {
    private lateinit var vipList : RecyclerView
    private lateinit var payWayList : RecyclerView
    private lateinit var vipAdapter : BuyVipDialogAdapter.VipListAdapter
    private lateinit var payWayAdapter : BuyVipDialogAdapter.PayWayListAdapter
    private lateinit var vipRepository : VipGoodsRepository

    /**
     * Stays -1 until the pay button copies the chosen goods' isRebuy into it. Later it is compared
     * with CHANNEL_ID (1) to mark a purchase as a rebuy.
     */
    private var rebuyState = -1
    /**
     * Only onPaid sets this to true. onResume reads it to tell a completed purchase apart from a
     * return without one.
     */
    private var purchased = false
    private var listener: BuyVipListener? = null
    /**
     * Called once a payment succeeds, and cleared in onDestroyView.
     */
    private var payResultCallback: PayPresenter.PayResultListener? = null

    companion object {
        private const val TAG = "BuyVipDialog"
        /**
         * Used in several places: as the code passed when fetching goods and channels, as
         * goodsType, as the argument to onResumeWithoutPurchase, and as the isRebuy value that
         * counts as a rebuy.
         */
        private const val CHANNEL_ID = 1

        // 后台IO线程获取VIP列表数据
        private fun fetchVipList(dialog: BuyVipDialog) {
            // Runs synchronously on the IO thread. The repository is asked for goods under code 1
            // and the "upgradeGame" scene.
            var code = CHANNEL_ID
            val response = dialog.vipRepository.fetchGoods(code, "upgradeGame")
            LogUtil2.d(
                TAG,
                "${TAG}/getVipListData,response:$response"
            )
            // A response code of -1 shows a network-retry toast and leaves the grid empty. Any
            // other code, even one with null data, is passed to the main thread.
            if (response.code == -1) {
                ToastUtil.show(dialog.context, dialog.context?.getString(R.string.check_newrotk_and_retry))
            } else {
                ThreadPool.mainThread { applyVipList(response, dialog) }
            }
        }

        // 主线程更新VIP列表数据
        private fun applyVipList(
            response: ResponseData<*>,
            dialog: BuyVipDialog,
        ) {
            // Both a null wrapper and a null list end in the error log below. An empty list is
            // still set, which clears the grid.
            if ((response.data as VipGoodsBeanWrapper?)?.list != null) {
                // The first item is checked before it reaches the adapter, so getCheckedItem
                // returns it even if the user taps nothing.
                if ((response.data as VipGoodsBeanWrapper).list.isNotEmpty()) {
                    (response.data as VipGoodsBeanWrapper).list[0].check(true)
                }
                dialog.vipAdapter.setNewData((response.data as VipGoodsBeanWrapper).list)
                // The listener is registered only after the data is set, so the default check on
                // item 0 is not forwarded through it here.
                dialog.vipAdapter
                    .setItemCheckListener(object : CommonSingleCheckedBaseAdapter.ItemCheckListener<VipGoodsBean> {
                        override fun onItemChecked(holder: ViewHolder, bean: VipGoodsBean, position: Int) {
                            // Reads dialog.listener at click time, so after onDestroyView clears
                            // it, selections are no longer forwarded.
                            dialog.listener?.onVipSelected(bean)
                        }
                    })
            } else {
                Log.e("BuyVipDialog", "BuyVipDialog/getVipListData:data = ${response.data}")
            }
        }

        // 后台IO线程获取支付方式列表
        private fun fetchPayWayList(dialog: BuyVipDialog) {
            // The channel lookup runs on the IO thread, and only the UI update is posted back to
            // the main thread.
            val payList = PayChannelList2.getChannels(dialog.requireContext(), CHANNEL_ID)
            ThreadPool.mainThread { applyPayWayList(payList, dialog) }
        }

        // 主线程更新支付方式列表
        private fun applyPayWayList(
            payList: List<PaymentChannel>,
            dialog: BuyVipDialog,
        ) {
            // With no channels nothing is checked, so the pay button stops at the select-pay-way
            // toast.
            if (payList.isNotEmpty()) {
                payList[0].check(true)
            }
            dialog.payWayAdapter.setNewData(payList.toMutableList())
            dialog.payWayAdapter.setItemCheckListener(object : CommonSingleCheckedBaseAdapter.ItemCheckListener<PaymentChannel> {
                override fun onItemChecked(holder: ViewHolder, data: PaymentChannel, position: Int) {
                    dialog.listener?.onPayWaySelected(data)
                }
            })
        }

        // 支付按钮点击逻辑处理
        private fun onPayButtonClick(dialog: BuyVipDialog, fragment: DialogFragment) {
            // The goods are checked first, then the channel, then verification. Each failure shows
            // a toast or opens login and returns before any payment starts.
            val vipSelected = dialog.vipAdapter.getCheckedItem()
            val payWaySelected = dialog.payWayAdapter.getCheckedItem()
            if (vipSelected == null) {
                ToastUtil.show(dialog.requireContext(), dialog.requireContext().getString(R.string.select_goods_notice))
                return
            }
            if (payWaySelected == null) {
                ToastUtil.show(dialog.requireContext(), dialog.requireContext().getString(R.string.select_pay_way_notice))
                return
            }
            // A channel whose typeId is 3 needs a real-name-verified user. Without verification
            // the login route is opened and no payment starts.
            if (payWaySelected.typeId == 3 && !UserInfoHelper.getInstance()
                    .isRealNameVerified(dialog.requireContext())
            ) {
                RouterServices.accountRouter.invokeLogin(dialog.requireContext())
                return
            }
            // Kept on the dialog because the payment callbacks read it after this method has
            // returned.
            dialog.rebuyState = vipSelected.isRebuy
            // Copies the channel's payTypeId and CHANNEL_ID onto the goods bean, which becomes the
            // request's goods.
            vipSelected.payMethod = payWaySelected.payTypeId
            vipSelected.goodsType = CHANNEL_ID
            // This is only a starting value from the list price. onChargeReady replaces it with the
            // amount actually charged.
            vipSelected.actualPrice = vipSelected.price.toFloat()
            // The listener receives the title only after the payment request has been handed off.
            dialog.startPayment(payWaySelected, vipSelected)
            dialog.listener?.onPurchaseTitle(vipSelected.title)
        }

    }

    /**
     * onShow comes from show, onResumeWithoutPurchase from onResume, the two selection calls from
     * the grids' check listeners, and onPurchaseTitle from the pay button.
     */
    interface BuyVipListener {
        fun onShow()
        fun onResumeWithoutPurchase(type : Int)
        fun onVipSelected(bean : VipGoodsBean?)
        fun onPayWaySelected(channel: PaymentChannel?)
        fun onPurchaseTitle( title: String)
    }

    fun getListener(): BuyVipListener? = listener

    fun setListener(listener: BuyVipListener?) {
        this.listener = listener
    }

    fun setPayResultCallback(callback: PayPresenter.PayResultListener?) {
        payResultCallback = callback
    }

    fun getPayResultCallback(): PayPresenter.PayResultListener? = payResultCallback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reset on every view creation so state from an earlier showing of the same instance does
        // not carry over.
        rebuyState = -1
        purchased = false
        vipRepository = VipGoodsRepository.getInstance(context)
        // Both adapters start empty. They must exist before the loads below, because the apply
        // methods write into them.
        vipAdapter = BuyVipDialogAdapter.VipListAdapter(requireContext(), mutableListOf())
        payWayAdapter = BuyVipDialogAdapter.PayWayListAdapter(requireContext(), mutableListOf())
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_buy_vip, null)
        vipList = view.findViewById(R.id.vip_list)
        vipList.setLayoutManager(GridLayoutManager(requireContext(), 2))
        vipList.addItemDecoration(GridItemDecoration(requireContext(), 2, 10F,false))
        vipList.setAdapter(vipAdapter)
        payWayList = view.findViewById(R.id.pay_way_list)
        payWayList.setLayoutManager(GridLayoutManager(requireContext(), 2))
        payWayList.addItemDecoration(GridItemDecoration(requireContext(), 2, 10F,false))
        payWayList.setAdapter(payWayAdapter)
        // params is assigned before super.onCreateView is called. The builder carries the inflated
        // grids as the custom view and wires the right button to onPayButtonClick.
        params = ContainerDialog.Builder()
            .setTitle(requireContext().getString(R.string.vip_rights))
            .setCustomView(view)
            .setContentTopMargin(0)
            .setButtonTopMargin(0)
            .setRightText(requireContext().getString(R.string.sure_to_buy))
            .setRightClickListener{ fragment -> onPayButtonClick(this, fragment) }
            .params
        val newView = super.onCreateView(inflater, container, savedInstanceState)
        // Both loads run concurrently on IO threads, and each fills its own grid independently
        // when it finishes.
        loadVipList()
        loadPayWayList()
        return newView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing these means later results or selections skip the listener and result calls,
        // since every use goes through ?.
        payResultCallback = null
        listener = null
    }

    private fun loadVipList() {
        ThreadPool.io { fetchVipList(this) }
    }

    private fun loadPayWayList() {
        ThreadPool.io { fetchPayWayList(this) }
    }

    override fun onResume() {
        super.onResume()
        // If the user is already VIP when the dialog resumes and no purchase finished here, the
        // dialog closes and reports CHANNEL_ID to the listener.
        if (UserInfoHelper.getInstance().isVip(context)){
            if (!purchased) {
                dismissAllowingStateLoss()
                listener?.onResumeWithoutPurchase(CHANNEL_ID)
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Fires after the fragment transaction has been requested, not after the view exists.
        listener?.onShow()
    }

    private fun startPayment(method: PaymentChannel, bean : GoodsBean) {
        // The request is bound to the view lifecycle. paySceneId becomes the channel, payTypeId
        // the pay type, and typeId the pay method.
        PaymentRequest.Builder()
            .setContext(requireActivity())
            .setLifecycle(viewLifecycleOwner.lifecycle)
            .setChannel(method.paySceneId)
            .setPayType(method.payTypeId)
            .setPayMethod(method.typeId)
            .setGoods(bean)
            .setCallback(object : PayErrorMessages() {
                override fun onChargeReady() {
                    charge.let { chargeInfo ->
                        val chargeId = chargeInfo.chargeId ?: return
                        val req = request
                        val payType = req.payType
                        // The tip is 是 only when rebuyState equals 1. It is 否 for -1, 0 or any
                        // other value.
                        val tip = if (rebuyState == CHANNEL_ID) "是" else "否"
                        val goods = req.goods
                        if (goods is GoodsBean) {
                            // Replaces the list-price value set by the pay button with the amount
                            // actually charged.
                            goods.actualPrice = chargeInfo.amount
                        }
                        PayPresenter.uploadPayRecord(
                            req.context,
                            chargeId,
                            payType, "",
                            "会员权益弹窗_确认支付按钮",
                            tip
                        )
                    }
                }

                override fun onPaid() {
                    super.onPaid()
                    // Set first, so a later onResume does not treat this visit as closing without
                    // a purchase.
                    purchased = true
                    DelayQueryManager.updateVipOrderState(PayResultCode.SUCCESS)
                    val context = request.context
                    // The Activity is captured now and used on the IO thread for the VIP extension
                    // and the statistics.
                    ThreadPool.io { extendVipTime(this, context) }
                    dismissAllowingStateLoss()
                    ToastUtil.show(context, context.getString(R.string.pay_success))
                    payResultCallback?.onResult(context, null)
                }

                // 后台任务执行VIP时间延长和统计上报
                private fun extendVipTime(callback: PayErrorMessages, context: Activity) {
                    // Refreshes the goods grid through another IO task. It runs even if the goods
                    // cast below fails.
                    loadVipList()
                    val bean = request.goods
                    // Only VipGoodsBean goods get their time extended and payment statistics
                    // recorded.
                    val goods = bean as? VipGoodsBean ?: return
                    VipUtil.extendVipTime(
                        context,
                        goods.unit,
                        goods.length,
                        goods.title
                    )
                    // Increments the pay count and stores the current time as the last payment
                    // time.
                    BiUploadHelper.getInstance().incrementPayCount(context)
                    BiUploadHelper.getInstance().setLastPayTime(context, System.currentTimeMillis())
                    // This adds the amount charged as set in onChargeReady, not the list price, when
                    // onChargeReady managed to update it.
                    BiUploadHelper.getInstance().addPayMoney(context, goods.actualPrice)
                }


                override fun onCancelled() {
                    // Records the cancel state, then reports it with actualPrice. That is the list
                    // price unless onChargeReady ran first.
                    DelayQueryManager.updateVipOrderState(PayResultCode.CANCEL)
                    val bean = request.goods
                    val goods = bean as? VipGoodsBean ?: return
                    reportPurchase(goods, PayResultCode.CANCEL, request.payMethod, goods.actualPrice, rebuyState)
                }

                // Payment results are not re-checked for this dialog.
                override fun checkResult(): Boolean = false
                override fun onFail(code: Int, message: String?) {
                    // A failure only updates the order state. No purchase report is sent here.
                    DelayQueryManager.updateVipOrderState(PayResultCode.FAILED)
                }
            }).toPay()
    }

    /**
     * Builds one purchase event from the goods and the outcome. A status other than the four
     * handled leaves is_succeed and failure_reason unset.
     */
    private fun reportPurchase(bean : VipGoodsBean, status: Int, method : Int, price : Float, rebuyState : Int) {
        BiEventPurchaseGoods().apply {
            account_num = "1"
            vip_package_price = bean.price
            goods_type = "会员"
            vip_package_type = bean.title
            when (status) {
                PayResultCode.SUCCESS -> {
                    is_succeed = "成功"
                }
                PayResultCode.CANCEL -> {
                    is_succeed = "失败"
                    failure_reason = "取消"
                }
                PayResultCode.FAILED -> {
                    is_succeed = "失败"
                    // The failure reason ends with the goods' SDK result code, so the text reads
                    // 接口错误-错误码 followed by that code.
                    val reason = "-错误码${bean.sdkPayResultCodeForBi}"
                    failure_reason = "接口错误$reason"
                }
                PayResultCode.OUT_OF_STOCK -> {
                    is_succeed = "失败"
                    failure_reason = "没有库存"
                }
            }
            // Same rule as in onChargeReady: only a rebuyState of 1 reports 是.
            is_rebuy = if (rebuyState == CHANNEL_ID) "是" else "否"
            payment_method = PayChannelNames.getChannelName(method)
            // The Float is turned into text as written, so 30f becomes "30.0".
            account_price = "$price"
            purchase_entrance = "会员购买页_开通按钮"
        }.also {
            BiUploadHelper.getInstance().reportPurchaseGoods(it)
        }
    }
}
