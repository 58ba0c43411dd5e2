/*
 * Runs a diamond top-up screen: it shows the account balance, a grid of diamond packages and a
 * list of pay ways, then starts a purchase with the package and pay way the user checked. Each
 * loader asks DiamondManager for observable data and fills its views from an Observer; the
 * selectedPayWay LiveData passes the chosen pay type on to the package adapter. The pay button
 * reads the checked items from both adapters and observes the purchase result with
 * rechargeObserver, which uploads a BI event. On success that observer lowers stillNeedCount and
 * reloads the balance and packages. diamondManager is only assigned in onViewCreated, so every
 * other use depends on that call having run first.
 */
package com.galtenor.kxqp.gs.diamond.recharge

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.bytedancebi.bean.BiEventPurchaseDiamond
import com.mibelor.bytedancebi.helper.BiUploadHelper
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonSingleCheckedBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.callback2.UiHost
import com.galtenor.kxqp.gs.data.PayParamExtraData
import com.galtenor.kxqp.gs.dialog.LoadingDialog
import com.galtenor.kxqp.gs.diamond.DiamondManager
import com.galtenor.kxqp.gs.diamond.DiamondLiveDataHolder
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter
import com.galtenor.kxqp.gs.diamond.bean.Diamond
import com.galtenor.kxqp.gs.diamond.bean.DiamondWrapper
import com.galtenor.kxqp.gs.diamond.bean.MyDiamondAccount
import com.galtenor.kxqp.gs.diamond.bean.PayWayItem
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.StatisticsManager2
import com.galtenor.kxqp.util.ToastUtil
import com.quick.sdk.passport.account.PhoneBindManager
import com.google.gson.Gson
import com.zero.support.recycler.divider.GridItemDecoration
import io.github.prototypez.service.account.request.LoginRequest
import kotlin.jvm.JvmStatic
import kotlin.math.max

class DiamondChargeFragment : Fragment(), UiHost.UiView {

    private val TAG = "DiamondChargeFragment"
    /**
     * Time of the last accepted pay click, from SystemClock.elapsedRealtime; the pay button's
     * double-click guard compares against it.
     */
    private var lastClickTime = 0L
    companion object {
        const val ARG_STILL_NEED_COUNT = "arg_still_need_count"
        const val ARG_SOURCE_TYPE = "arg_source_type"

        /**
         * Packs the remaining diamonds needed and the entry source into the arguments Bundle,
         * which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(stillNeedCount: Int, sourceType: Int) =
            DiamondChargeFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_STILL_NEED_COUNT, stillNeedCount)
                    putInt(ARG_SOURCE_TYPE, sourceType)
                }
            }
    }
    /**
     * Holds the pay way the user or the list last picked; its observer in loadDiamondList forwards
     * the pay type to the package adapter.
     */
    private val selectedPayWay = MutableLiveData<PayWayItem>()

    private var stillNeedCount: Int = 0
    private var sourceType: Int = 0
    /**
     * Each of these getters calls findViewById on the current view every time it is read. Before
     * onCreateView and after onDestroyView they return null, so the ?. calls on them do nothing.
     */
    private val balanceText get() = view?.findViewById<TextView>(R.id.diamond_balance)
    private val balanceLoading get() = view?.findViewById<View>(R.id.balance_loading)
    private val stillNeedText get() = view?.findViewById<TextView>(R.id.diamond_still_need)
    private val bestRecommend get() = view?.findViewById<View>(R.id.diamond_best_recommend)
    private val diamondList get() = view?.findViewById<RecyclerView>(R.id.diamond_list)
    private val diamondListLoading get() = view?.findViewById<View>(R.id.diamond_list_loading)
    private val payWayList get() = view?.findViewById<RecyclerView>(R.id.pay_way_list)
    private val payWayLoading get() = view?.findViewById<View>(R.id.pay_way_loading)
    private val payButton get() = view?.findViewById<TextView>(R.id.btn_pay)
    private val introductionContent get() = view?.findViewById<TextView>(R.id.introduction_content)

    private var loadingDialog: LoadingDialog? = null

    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onResume reads it
     * through checkOrderStatus.
     */
    private lateinit var diamondManager: DiamondManager
    /**
     * Built once per view in loadDiamondList and cleared in onDestroyView, so a recreated view
     * gets a fresh adapter for its new RecyclerView.
     */
    private var diamondListAdapter: DiamondListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no arguments are set, both fields keep 0, and a count of 0 hides the still-need
        // text.
        arguments?.let {
            stillNeedCount = it.getInt(ARG_STILL_NEED_COUNT)
            sourceType = it.getInt(ARG_SOURCE_TYPE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_diamond_charg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        diamondManager = DiamondManager.getNamedInstance(TAG)
        loadBalance(view.context)
        loadDiamondList(view.context)
        loadPayWayList(view.context)

        // The observer is tied to the fragment's own lifecycle rather than to the view. Any new
        // flag value reloads the balance and the package list.
        DiamondLiveDataHolder.flagLiveData.observe(this) {
            loadBalance(context)
            loadDiamondList(context)
        }
        showStillNeedCount(view.context, stillNeedCount)

        // Not logged in opens the login route. Otherwise the click must pass a time guard and have
        // a checked pay way and a checked package before the purchase starts.
        payButton?.setOnClickListener {
            if (!UserInfoHelper.getInstance().isLogin(activity)) {
                val loginRequest = LoginRequest.Builder(activity).build()
                RouterServices.accountRouter.invokeLogin(loginRequest)
            } else {
                Log.d(TAG, "clickTime: ${SystemClock.elapsedRealtime() - lastClickTime}")
                // Ignore repeated clicks within 500 ms
                if (Math.abs(SystemClock.elapsedRealtime() - lastClickTime) <= 500) {
                    ToastUtil.showToast(context, getString(R.string.do_not_click_continuous))
                    return@setOnClickListener
                }
                lastClickTime = SystemClock.elapsedRealtime()

                trackClick("", "")

                // The pay-way adapter is only attached by payWayObserver once a non-empty list
                // arrives, so before that the button reports an error.
                if (payWayList?.adapter == null) {
                    ToastUtil.showToast(context?.applicationContext, getString(R.string.local_wrong))
                    return@setOnClickListener
                }
                val payWayAdapter = payWayList?.adapter as PayWayAdapter
                val currentPayWayItem =
                    payWayAdapter.getCheckedItem() ?: run {
                        ToastUtil.showToast(context?.applicationContext, getString(R.string.select_pay_way_notice))
                        return@setOnClickListener
                    }

                if (diamondList?.adapter == null) {
                    logError("mDiamondList?.adapter == null")
                    ToastUtil.showToast(context?.applicationContext, getString(R.string.local_wrong))
                    return@setOnClickListener
                }
                val diamondAdapter = diamondList?.adapter as DiamondListAdapter
                val currentDiamond = diamondAdapter.getCheckedItem() ?: run {
                    ToastUtil.showToast(context?.applicationContext, getString(R.string.recharge_diamond_notice))
                    return@setOnClickListener
                }
                // The checked package's yuan price goes in as discount and its id as productId.
                val extraData = PayParamExtraData("")
                extraData.discount = currentDiamond.moneyYuan
                extraData.productId = currentDiamond.id
                // Each accepted click observes a newly returned result with rechargeObserver,
                // bound to the fragment lifecycle.
                diamondManager.purchaseDiamond(context!!, currentDiamond, currentPayWayItem, this, extraData).observe(this, rechargeObserver)
            }
        }
    }

    override fun updateView() {
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
        // Runs on every resume, for example when returning from an external payment screen.
        diamondManager.checkOrderStatus(this)
    }

    /**
     * Stores the count so later purchases subtract from it. A count of 0 or less hides both the
     * text and the best-recommend marker. Otherwise the formatted text gets colour and bold spans
     * over the range that DiamondTextFormatter.findNumberRange returns.
     */
    private fun showStillNeedCount(context: Context?, count: Int) {
        if (context == null) return
        this.stillNeedCount = count
        if (count <= 0) {
            stillNeedText?.visibility = View.GONE
            bestRecommend?.visibility = View.GONE
        } else {
            stillNeedText?.visibility = View.VISIBLE
            bestRecommend?.visibility = View.VISIBLE
            val diamondAccountBalance = getString(R.string.diamond_still_need)
            val text = String.format(diamondAccountBalance, count)
            val sp = SpannableString(text)
            val bean = DiamondTextFormatter.findNumberRange(text)
            if (!bean.isEmpty()) {
                sp.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.new_main_color)),
                    bean.first, bean.last, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                sp.setSpan(StyleSpan(Typeface.BOLD), bean.first, bean.last, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            stillNeedText?.text = sp
        }
    }

    /**
     * Builds a purchase BI event from the result, uploads it whatever the outcome, and on success
     * also updates the screen. A null result is ignored and nothing is uploaded.
     */
    private val rechargeObserver = Observer<PayResult?> {
        if (it == null) return@Observer
        val diamond = BiEventPurchaseDiamond()
        diamond.current_page = ""
        // The package is found by comparing the result's orderId with each package id. Free
        // diamonds come from aliSet when payMethod is 1 and from wxSet for any other method. A
        // missing package gives 0 for every count.
        val allData = (diamondList?.adapter as DiamondListAdapter).allData
        if (allData != null && !StringUtils.isEmpty(it.orderId)) {
            val selectedDiamond = allData.find { item ->
                it.orderId == item.id
            }
            diamond.diam_package_type = String.format("", selectedDiamond?.num ?: 0)
            diamond.diam_package_price = (selectedDiamond?.moneyYuan ?: 0).toString()
            diamond.diam_buy_cnt = (selectedDiamond?.num ?: 0).toString()
            diamond.diam_free_cnt = (if (it.payMethod == 1) selectedDiamond?.aliSet?.giveNum ?: 0 else selectedDiamond?.wxSet?.giveNum ?: 0).toString()
        }
        diamond.account_num = it.quantity.toString()
        diamond.account_price = it.money.toString()
        diamond.payment_method = ""
        diamond.is_daimlow_skip = ""
        diamond.purchase_entrance = ""
        // Only status 1 reaches the payResult switch; any other status also calls
        // StatisticsManager2.onPayFailed.
        if (it.status == 1) {
            when (it.payResult) {
                PayResultCode.SUCCESS -> {
                    diamond.is_succeed = ""

                    // Example: stillNeedCount 100, a matched package of 60 and aliSet.giveNum 10
                    // with payMethod 1 gives 70, so 30 is shown. A package of 120 gives max(0,
                    // -20) = 0, which hides the text. Pay methods other than 1, 2 and 6 add no
                    // bonus. After onDestroyView the adapter is null and this step is skipped.
                    diamondListAdapter?.allData?.let { list ->
                        for (itemData in list) {
                            if (itemData.id == it.orderId) {
                                var diamondNum = itemData.num
                                when (it.payMethod) {
                                    1 -> {
                                        diamondNum += itemData.aliSet?.giveNum ?: 0
                                    }

                                    2, 6 -> {
                                        diamondNum += itemData.wxSet?.giveNum ?: 0
                                    }
                                }
                                showStillNeedCount(context, max(0, stillNeedCount - diamondNum))
                                break
                            }
                        }
                    }

                    // Refreshes the balance and packages, and then offers phone binding.
                    loadBalance(context)
                    loadDiamondList(context)

                    showBindPhoneDialog()
                }

                PayResultCode.CANCELED -> {
                    diamond.failure_reason = ""
                    diamond.is_succeed = ""
                }

                else -> {
                    diamond.failure_reason = ""
                    diamond.is_succeed = ""
                }
            }
        } else {
            diamond.is_succeed = ""
            StatisticsManager2.getInstance().onPayFailed()
        }
        BiUploadHelper.getInstance().uploadEvent("purchase_diamond", BiUploadHelper.getInstance().toJson(Gson().toJson(diamond)))
    }

    /**
     * Does nothing when the phone is already bound. Otherwise it shows a dialog whose listener,
     * set through setOnCancelListener, records a click, opens login and dismisses the dialog, and
     * it uploads a dialog-show event right after show.
     */
    private fun showBindPhoneDialog() {
        val isBound = PhoneBindManager.getInstance().isPhoneBound(context)
        if (!isBound) {
            ContainerDialog.Builder()
                .setTitle(getString(R.string.user_bound_phone_num))
                .setMessage(getString(R.string.buy_diamond_success_bind_phone))
                .setRightText(getString(R.string.login_now))
                .setLeftButtonMarginEnd(0f)
                .setCanceledOnTouchOutside(true)
                .setOnCancelListener {
                    trackClick("充值成功时_绑定手机号码提示窗_立即登录", "", dialogName = "充值成功时_绑定手机号码提示弹窗")
                    RouterServices.accountRouter.invokeLogin(context)
                    it.dismiss()
                }
                .build()
                .show(childFragmentManager, "bindPhoneDialiog")

            val showEvent = BiEventDialogShow()
            showEvent.current_page = ""
            showEvent.is_daimlow_skip = if (stillNeedCount > 0) "" else ""
            showEvent.dialog_name = "充值成功时_绑定手机号码提示弹窗"
            showEvent.dialog_type = ""
            BiUploadHelper.getInstance().uploadDialogShowEvent(showEvent)
        }
    }

    /**
     * A null account shows a network toast and formats the balance as 0. In both cases the number
     * range is drawn twice as large and bold, the text is shown, and the spinner is hidden.
     */
    private val accountObserver = Observer<MyDiamondAccount?> {
        val text: String
        if (it != null) {
            val diamondAccountBalance = getString(R.string.diamond_account_balance)
            text = String.format(diamondAccountBalance, it.diamondRemainder)
        } else {
            ToastUtil.showToast(context, getString(R.string.network_error))
            val diamondAccountBalance = getString(R.string.diamond_account_balance)
            text = String.format(diamondAccountBalance, 0)
        }

        val sp = SpannableString(text)
        val bean = DiamondTextFormatter.findNumberRange(text)
        if (!bean.isEmpty()) {
            sp.setSpan(RelativeSizeSpan(2f), bean.first, bean.last, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            sp.setSpan(StyleSpan(Typeface.BOLD), bean.first, bean.last, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        }
        balanceText?.visibility = View.VISIBLE
        balanceText?.text = sp
        balanceLoading?.visibility = View.INVISIBLE

    }

    /**
     * Hides the old balance behind the spinner until accountObserver runs. Observation is bound to
     * the view lifecycle, so it stops when the view is destroyed.
     */
    private fun loadBalance(context: Context?) {
        if (context != null) {
            balanceText?.visibility = View.INVISIBLE
            balanceLoading?.visibility = View.VISIBLE
            diamondManager.getAccountLive().observe(viewLifecycleOwner, accountObserver)
        } else logError("getDiamondBalance/context = null")
    }

    /**
     * A missing wrapper or list only shows a retry toast, but the spinner is still hidden and the
     * list shown. A blank explanation hides the introduction text.
     */
    private val diamondObserver = Observer<DiamondWrapper?> {
        diamondListLoading?.visibility = View.INVISIBLE
        diamondList?.visibility = View.VISIBLE
        if (it?.list != null) {
            diamondListAdapter?.setNewData(it.list?.toMutableList())
            logDebug("getDiamondData/explain = ${it.explain}")
            if (!StringUtils.isEmpty(it.explain)) introductionContent?.setText(it.explain?.replace("", "\n"))
            else introductionContent?.visibility = View.INVISIBLE
        } else {
            ToastUtil.showToast(context, getString(R.string.network_error_retry))
        }
    }

    private fun loadDiamondList(context: Context?) {
        if (context != null) {
            // Registers the pay-type forwarder once per view lifecycle. Once the view is destroyed
            // the observer is removed, so the check lets it be registered again for the new view.
            if (!selectedPayWay.hasObservers()) {
                selectedPayWay.observe(viewLifecycleOwner, Observer<PayWayItem> {
                    diamondListAdapter?.setPayType(it.type)
                })
            }
            // Adapter, four-column grid and 12dp spacing are set up only once, so repeated reloads
            // only swap data through diamondObserver.
            if (diamondListAdapter == null) {
                diamondListAdapter = DiamondListAdapter(context, listOf())
                diamondList?.layoutManager = GridLayoutManager(context, 4)
                diamondList?.adapter = diamondListAdapter
                diamondList?.addItemDecoration(GridItemDecoration(4, DensityUtil.dip2px(context, 12f), false))
                // A user tap clears checkedBySys before checking, so the tracked click counts as a
                // user choice, not a system one.
                diamondListAdapter?.setOnItemClickListener { _, diamond: Diamond, position ->
                    diamond.checkedBySys = false
                    diamondListAdapter?.setCheckedPosition(position)
                }
                diamondListAdapter?.setItemCheckListener(object : CommonSingleCheckedBaseAdapter.ItemCheckListener<Diamond> {
                    // Remembers the last checked package id, so re-checking the same package, for
                    // example after a reload, neither tracks a click again nor rewrites the pay
                    // button.
                    var selectId: String = ""

                    override fun onItemChecked(holder: ViewHolder, data: Diamond, position: Int) {
                        if (data.id != selectId) {
                            trackClick(String.format("", data.num), "", data.checkedBySys)
                            updatePayButtonText(data)
                            selectId = data.id
                        }
                    }
                })
            }
            // Shows the spinner until diamondObserver runs. loadDiamonds receives stillNeedCount,
            // which may have been lowered by a successful purchase.
            diamondListLoading?.visibility = View.VISIBLE
            diamondList?.visibility = View.INVISIBLE
            diamondManager.loadDiamonds(stillNeedCount).observe(viewLifecycleOwner, diamondObserver)
        } else logError("getDiamondList/context = null")
    }

    /**
     * Captures the context so the adapter can be built with it. A null list is ignored and leaves
     * the spinner visible. An empty list hides the spinner and shows a retry toast.
     */
    private fun payWayObserver(context: Context) = Observer<List<PayWayItem>?> {
        if (it == null) return@Observer
        payWayLoading?.visibility = View.INVISIBLE
        payWayList?.visibility = View.VISIBLE
        if (!it.isEmpty()) {
            // Only the first item that reports itself checked is posted. postValue delivers it to
            // the selectedPayWay observer later, on the main thread.
            for (item in it) {
                if (item.isChecked()) {
                    selectedPayWay.postValue(item)
                    break
                }
            }
            val adapter = PayWayAdapter(context, it)
            // A tap marks the choice as the user's, moves the check and publishes the pay way, so
            // the package adapter follows the new pay type.
            adapter.setOnItemClickListener { _, payItem: PayWayItem, position ->
                payItem.checkedBySys = false
                adapter.setCheckedPosition(position)
                selectedPayWay.postValue(payItem)
            }
            adapter.setItemCheckListener(object : CommonSingleCheckedBaseAdapter.ItemCheckListener<PayWayItem> {
                override fun onItemChecked(holder: ViewHolder, data: PayWayItem, position: Int) {
                    trackClick(String.format("", data.name), "选择支付方式", data.checkedBySys)
                }
            })
            payWayList?.layoutManager = LinearLayoutManager(context)
            payWayList?.adapter = adapter
        } else {
            ToastUtil.showToast(context, getString(R.string.network_error_retry))
        }
    }

    private fun loadPayWayList(context: Context?) {
        if (context != null) {
            payWayLoading?.visibility = View.VISIBLE
            // The list is GONE, not INVISIBLE, while loading, so it takes no space until
            // payWayObserver shows it.
            payWayList?.visibility = View.GONE
            diamondManager.loadPayWays(context, sourceType).observe(viewLifecycleOwner, payWayObserver(context))
        } else logError("getPayWayList/context = null")
    }

    /**
     * The button text joins the fixed pay label with the price label, formatted with the package's
     * yuan amount.
     */
    private fun updatePayButtonText(chooseDiamond: Diamond) {
        payButton?.text =
            context?.getString(R.string.diamond_charge_and_pay) + context?.getString(R.string.diamond_charge_and_pay_money,  chooseDiamond.moneyYuan)
    }

    private fun logDebug(msg: String) {
        LogUtil.d(TAG, msg)
    }

    private fun logError(msg: String) {
        LogUtil.e(TAG, msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the manager together with the view; onViewCreated fetches a new one if the view
        // is built again.
        diamondManager.release()
        diamondListAdapter = null
    }

    /**
     * When isSys is null, is_sys_set stays unset. is_daimlow_skip depends on whether diamonds are
     * still needed, and dialogName is only set for dialog clicks.
     */
    private fun trackClick(buttonName: String, buttonFunction: String, isSys: Boolean? = null, dialogName: String? = null) {
        val trackEvent = BiEventClick()
        trackEvent.current_page = ""
        trackEvent.button_name = buttonName
        trackEvent.button_function = buttonFunction
        if (isSys != null) trackEvent.is_sys_set = if (isSys) "" else ""
        trackEvent.dialog_name = dialogName
        trackEvent.is_daimlow_skip = if (stillNeedCount > 0) "" else ""
        BiUploadHelper.getInstance().uploadClickEvent(trackEvent)
    }

    fun showLoading() {
        showProgress(getString(R.string.loading))
    }

    fun hideLoading() {
        showProgress(null)
    }

    /**
     * The block runs through ThreadPool.mainThread. The dialog is created on first use and kept.
     * Null or empty content dismisses it, and any other text shows it with that message.
     */
    override fun showProgress(content: String?) {
        ThreadPool.mainThread {
            if (loadingDialog == null) loadingDialog = LoadingDialog(context)
            if (StringUtils.isEmpty(content)) loadingDialog!!.dismiss()
            else loadingDialog!!.showWithMessage(content)
        }
    }

    /**
     * Returns a new Handler on the main looper at each call.
     */
    override fun getHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }

    /**
     * The Tracker calls before the super calls appear in each of these lifecycle overrides, so the
     * analytics library sees the same page events as the fragment.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }

}
