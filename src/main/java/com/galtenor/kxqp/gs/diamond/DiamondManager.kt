/*
 * Loads the user's diamond account, the diamond pack list and the payment methods in coroutines
 * and publishes each result through LiveData. It also spends diamonds on goods and reads a display
 * switch cached in shared preferences. Launch-based methods return their LiveData at once and post
 * into it later, so callers observe rather than read a return value. Only instances built with a
 * coroutine name have a scope. The getInstance singleton and any instance after release have none,
 * so their launch calls do nothing. consumeDiamonds runs its request on the caller's thread
 * instead of in the scope.
 */
package com.galtenor.kxqp.gs.diamond

import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.callback2.UiHost
import com.galtenor.kxqp.gs.data.PayParamExtraData
import com.galtenor.kxqp.gs.diamond.bean.Diamond
import com.galtenor.kxqp.gs.diamond.bean.DiamondConsume
import com.galtenor.kxqp.gs.diamond.bean.DiamondSwitch
import com.galtenor.kxqp.gs.diamond.bean.DiamondWrapper
import com.galtenor.kxqp.gs.diamond.bean.MyDiamondAccount
import com.galtenor.kxqp.gs.diamond.bean.PayWayItem
import com.galtenor.kxqp.gs.diamond.recharge.DiamondChargeFragment
import com.galtenor.kxqp.gs.diamond.recharge.DiamondRechargeActivity
import com.galtenor.kxqp.gs.diamond.recharge.DiamondRechargeManager
import com.galtenor.kxqp.gs.diamond.recharge.PayResult
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.gs.zhifu.DelayQueryManager
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ParametersUtil
import com.galtenor.kxqp.util.ToastUtil
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DiamondManager private constructor() {
    /**
     * Null for the private-constructor instance and after release; every scope?.launch below is
     * skipped while it is null.
     */
    private var scope: CoroutineScope? = null
    private val recharge = DiamondRechargeManager()
    /**
     * Memoized by getDiamondSwitch after the first successful parse and never cleared, so later
     * preference changes are not seen by this instance.
     */
    private var diamondSwitch: DiamondSwitch? = null
    private var account: MyDiamondAccount? = null

    constructor(coroutineName: String) : this() {
        scope = CoroutineScope(Dispatchers.IO + CoroutineName(coroutineName))
    }

    /**
     * Cancels the running loads first, then drops the scope so later calls cannot launch, then
     * releases the recharge manager; any exception along the way is swallowed.
     */
    fun release() {
        try {
            Log.d("DiamondManager", "DiamondManager/release: $scope")
            scope?.cancel()
            scope = null
            recharge.release()
        } catch (e: Exception) {
            //ignore
        }
    }

    /**
     * The A/B flag wins outright. Otherwise diamonds show only when the cached switch has showType
     * 2, and a missing or unparsable switch counts as 0, which means hidden.
     */
    fun isDiamondShown(): Boolean {
        if (AbTestConfig.isDiamondEnabled()) {
            return true
        }
        return (getDiamondSwitch(AppContext.currentApplication())?.showType ?: 0) == 2
    }

    /**
     * The LiveData is shared through DiamondLiveDataHolder. A failed fetch posts null and replaces
     * any account shown before.
     */
    fun getAccountLive(): LiveData<MyDiamondAccount?> {
        scope?.launch {
            val account = fetchAccount()
            DiamondLiveDataHolder.accountLiveData.postValue(account)
        }
        return DiamondLiveDataHolder.accountLiveData
    }

    /**
     * Does nothing unless a pending diamond order exists. An unpaid order that still has delayed
     * queries left waits 4 seconds once. The account refresh is then launched regardless of the
     * paid result.
     */
    fun checkOrderStatus(view: DiamondChargeFragment) {
        scope?.launch {
            val order = DelayQueryManager.findDiamondOrder()
            Log.d("DiamondManager", "queryOrderStatus: $order")
            if (order == null)return@launch
            withContext(Dispatchers.Main) { view.showLoading() }
            val hasDelayQueryTime = order.hasDelayQueryTime()
            var paid = DelayQueryManager.checkOrderPaid(order)
            // order not confirmed yet: wait once before refreshing the account
            if (!paid && hasDelayQueryTime) {
                try {
                    kotlinx.coroutines.delay(4000)
                    // Uses up one delayed-query allowance only after the wait has run.
                    order.decrementDelayQueryTime()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Starts a separate coroutine, so hideLoading runs without waiting for the account to
            // arrive.
            getAccountLive()
            withContext(Dispatchers.Main) { view.hideLoading() }
        }
    }

    fun loadDiamonds(needDiamonds: Int): LiveData<DiamondWrapper?> {
        scope?.launch {
            val wrapper = recharge.fetchDiamondList()
            val diamondList = wrapper?.list
            if (null != diamondList) {
                // preselect the smallest pack that covers the needed amount
                if (needDiamonds > 0) {
                    var minIndex = -1
                    var exactIndex = -1
                    var minNumber = Int.MAX_VALUE
                    diamondList.forEachIndexed { index, it ->
                        if (it.isChecked())exactIndex = index
                        if (it.num >= needDiamonds && (it.num - needDiamonds) < minNumber) {
                            minIndex = index
                            minNumber = it.num - needDiamonds
                        }
                    }
                    if (exactIndex >= 0) {
                        diamondList[exactIndex].check(false)
                    }
                    if (minIndex >= 0) {
                        diamondList[minIndex].apply {
                            checkedBySys = true
                            check(true)
                        }
                    }
                }
            }
            recharge.diamondListLiveData.postValue(wrapper)
        }
        return recharge.diamondListLiveData
    }

    fun loadPayWays(context: Context, from: Int): MutableLiveData<List<PayWayItem>?> {
        scope?.launch {
            val wrapper = recharge.fetchPayWays(context, from)
            recharge.payWayListLiveData.postValue(wrapper)
        }
        return recharge.payWayListLiveData
    }

    fun purchaseDiamond(
        context: Context, diamond: Diamond, payType: PayWayItem,
        view: UiHost.UiView, extraData: PayParamExtraData
    ): MutableLiveData<PayResult?> {
        // Returns the recharge manager's payResultLiveData right away while pay runs in the scope.
        scope?.launch {
            val manager = recharge
            manager.pay(context, diamond, payType, view, extraData)
        }
        return recharge.payResultLiveData
    }

    fun showRechargeHint(
        context: Context,
        fm: FragmentManager,
        from: Int,
        stillNeedDiamonds: Int
    ) {
        // Shows the shortage toast, then opens the recharge screen with the shortfall and the
        // caller's source code.
        ToastUtil.showToast(context.applicationContext, R.string.diamond_not_enough)
        DiamondRechargeActivity.start(context, stillNeedDiamonds, from)
    }

    /**
     * Caches the account only on a successful response; a null or failed response returns null and
     * leaves the previous cached account untouched.
     */
    private fun fetchAccount(): MyDiamondAccount? {
        val service = ApiManager2.create(DiamondServices::class.java)
        val call = service.userDiamondInfo
        val response = call.execute().get()
        return if (null != response && response.isSuccess()) {
            account = response.getData()
            account
        } else {
            null
        }
    }

    /**
     * The result always carries a code. The server code is copied onto the returned data, a
     * response without data yields a bare DiamondConsume holding that code, and a null response
     * yields code 11.
     */
    fun consumeDiamonds(
        context: Context,
        goodsId: String, type: Int, total: Int
    ): DiamondConsume {
        val isAct = ParametersUtil.getActivityDiscountValue(context)
        val service = ApiManager2.create(DiamondServices::class.java)
        val call = service.buyGoodsUseDiamonds(goodsId, type, total, isAct)
        val response = call.execute().get()
        LogUtil.d("DiamondManager", "consumeDiamonds: response = $response ")
        return if (null != response) {
            if (null != response.getData()) {
                response.getData()!!.apply { resultCode = response.getCode() }
            } else {
                DiamondConsume(response.getCode())
            }
        } else {
            DiamondConsume(11)
        }
    }

    /**
     * An empty preference or a JSON parse error returns null without caching, so the preference is
     * read again on the next call. Missing keys fall back to optInt's 0 and optString's empty
     * value.
     */
    fun getDiamondSwitch(context: Context): DiamondSwitch? {
        if (null != diamondSwitch)return diamondSwitch
        val configs = SharedPrefsHelper.open(context, "sp_diamond")
        val json = configs.getString("sp_diamond_key_switch", "")
        if (!StringUtils.isEmpty(json)) {
            try {
                val jsObj = JSONObject(json)
                val showType = jsObj.optInt("showType")
                val showItemUrl = jsObj.optString("showItemUrl")
                diamondSwitch = DiamondSwitch(showType).apply {
                    this.showItemUrl = showItemUrl
                }
                return diamondSwitch
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    companion object {

        /**
         * Kotlin initializes the holder object on first access, so the scope-less singleton is
         * created lazily, once.
         */
        private object SingletonHolder {
            val instance = DiamondManager()
        }

        @JvmStatic
        fun getInstance(): DiamondManager {
            return SingletonHolder.instance
        }

        @JvmStatic
        fun getNamedInstance(coroutineName: String): DiamondManager {
            return DiamondManager(coroutineName)
        }
    }
}
