/*
 * Holds the state of the all-platform membership page: the package list, a fixed benefit table,
 * the selected package and the coupon applied to it. Construction fills the benefit table and
 * starts the package load. Blocking work runs on ThreadPool.io and results are posted back through
 * ThreadPool.mainThread, because LiveData.setValue must run on the main thread. Selection and
 * coupon are kept in step: selecting a package may swap the coupon, selecting a coupon picks the
 * first package it fits, and calculatePrice reads both. Coupon fetching feeds the dialogCoupon
 * prompt and the refresh done before payment.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.gs.bean.DrawCouponBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.GSUtil as AccountUtils
import com.galtenor.kxqp.gs.appstore.model.ResponseData as Response
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2 as ServiceFactory
import com.galtenor.kxqp.gs.ui.pay.VipGoodsRepository as VipRepository
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil as CouponUtils
import com.galtenor.kxqp.api.ServerApi as VipService

/**
 * 全平台VIP商品数据ViewModel
 * 负责处理VIP商品列表、组合商品列表和优惠券
 */
class VipPlatformViewModel : ViewModel() {

    /**
     * VIP权益项数据类
     * @param nameResId 权益名称资源键名
     * @param displayName 权益显示名称（预设为空）
     * @param proSupport PRO是否支持
     * @param vipSupport VIP是否支持
     */
    data class BenefitItem(
        val nameResId: String,
        val displayName: String,
        val proSupport: Boolean,
        val vipSupport: Boolean
    )

    // VIP商品列表数据
    private val _wrapper = MutableLiveData<VipGoodsBeanWrapper?>()
    /**
     * Set only after a load succeeds, and only after markFirstPage has tagged every bean, so
     * observers never see untagged goods.
     */
    val wrapper: LiveData<VipGoodsBeanWrapper?> = _wrapper

    // 加载状态
    private val _loading = MutableLiveData<Boolean>()
    private val loading: LiveData<Boolean> = _loading

    // 错误信息
    private val _error = MutableLiveData<String?>()
    /**
     * Cleared to null at the start of each load, then set to the server message, a fallback text,
     * or the exception text.
     */
    val error: LiveData<String?> = _error

    // 选中的商品（VIP或PRO，两者互斥）
    private val _selectedGoods = MutableLiveData<VipGoodsBean?>()
    /**
     * Read through getSelectedGoods and getSelectedGoodsLiveData; written by selectGoods,
     * selectGoodsForCoupon and clearSelectedGoods.
     */
    private val selectedGoods: LiveData<VipGoodsBean?> = _selectedGoods

    // VIP权益列表
    private val _privileges = MutableLiveData<List<BenefitItem>>()
    val privileges: LiveData<List<BenefitItem>> = _privileges

    // 当前优惠券
    private val _coupon = MutableLiveData<CouponBean?>()
    val coupon: LiveData<CouponBean?> = _coupon

    /**
     * Falls back to empty text when there is no coupon or the coupon has a null id.
     */
    val couponId: String
        get() = _coupon.value?.id ?: ""

    val couponValue: CouponBean?
        get() = _coupon.value

    /**
     * 获取选中的商品
     */
    fun getSelectedGoods(): VipGoodsBean? {
        return _selectedGoods.value
    }

    /**
     * 获取选中的商品LiveData
     */
    fun getSelectedGoodsLiveData(): LiveData<VipGoodsBean?> {
        return selectedGoods
    }

    // 弹窗显示的优惠券
    private val _dialogCoupon = MutableLiveData<CouponBean?>()
    val dialogCoupon: LiveData<CouponBean?> = _dialogCoupon

    /**
     * 初始化VIP权益列表
     */
    fun initPrivileges() {
        // Keys are resource key names and displayName is left empty. All 15 items are
        // PRO-supported, and only the three items rapid delivery, dual channel and multi region
        // are not VIP-supported.
        val list: List<BenefitItem> = listOf(
            BenefitItem("vip_privilege_8", "", true, true),
            BenefitItem("vip_privilege_rapid_delivery", "", true, false),
            BenefitItem("vip_privilege_dual_channel", "", true, false),
            BenefitItem("vip_privilege_multi_region", "", true, false),
            BenefitItem("fast_download", "", true, true),
            BenefitItem("vip_privilege_as1", "", true, true),
            BenefitItem("game_fast_update_v2", "", true, true),
            BenefitItem("vip_privilege_no_ad", "", true, true),
            BenefitItem("vip_equity_3", "", true, true),
            BenefitItem("vip_equity_4", "", true, true),
            BenefitItem("switch_run_position", "", true, true),
            BenefitItem("vip_privilege_as3", "", true, true),
            BenefitItem("display_enhancement", "", true, true),
            BenefitItem("vip_privilege_acc", "", true, true),
            BenefitItem("vip_privilege_customer_service", "", true, true)
        )
        _privileges.setValue(list)
    }

    /**
     * The benefit list is published before the load starts; loadVipData sets loading on the
     * constructing thread and queues only the fetch.
     */
    init {
        initPrivileges()
        loadVipData()
    }

    /**
     * 标记商品的来源页面
     */
    fun markFirstPage(wrapper: VipGoodsBeanWrapper?) {
        // Mutates the beans in place; a missing wrapper or missing list is skipped without error.
        if (wrapper == null) return
        val vipList = wrapper.list
        val proList = wrapper.proList

        // 标记VIP商品的来源页面
        if (vipList != null) {
            for (goods in vipList) {
                goods.firstPage = "全平台-VIP"
            }
        }

        // 标记PRO商品的来源页面
        if (proList != null) {
            for (goods in proList) {
                goods.firstPage = "全平台-VIP"
            }
        }
    }

    /**
     * 加载VIP数据
     */
    fun loadVipData() {
        // The earlier error is cleared before the fetch, so a failure from a previous attempt does
        // not outlive a retry.
        _loading.setValue(true)
        _error.setValue(null)

        ThreadPool.io(Runnable {
            try {
                // fetchGoods blocks, which is why it runs inside the IO task.
                val response: Response<*>? = VipRepository.getInstance(AppContext.getContext())
                    .fetchGoods()

                ThreadPool.mainThread(Runnable {
                    _loading.setValue(false)
                    // Success needs code 0 and non-null data; anything else, including a null
                    // response, goes to the error branch.
                    if (response != null && response.code == 0 && response.data != null) {
                        val wrapper = response.data as VipGoodsBeanWrapper
                        markFirstPage(wrapper)
                        _wrapper.setValue(wrapper)
                    } else {
                        // A null response, or a failed one with a null msg, falls back to the
                        // fixed message.
                        val errorMsg = response?.msg ?: "获取数据失败"
                        _error.setValue(errorMsg)
                    }
                })
            } catch (e: Exception) {
                // An exception thrown by fetchGoods lands here; loading is still reset on the main
                // thread, so the spinner does not stay on.
                AppLogger.e("MemberPackagePlatformViewModel", "fetchPlatformVipData error: " + e.message)
                ThreadPool.mainThread(Runnable {
                    _loading.setValue(false)
                    _error.setValue("网络请求失败: " + e.message)
                })
            }
        })
    }

    /**
     * 选择商品，同时更新优惠券状态
     */
    fun selectGoods(goods: VipGoodsBean?) {
        // The selection is published before the coupon is re-evaluated for it.
        _selectedGoods.setValue(goods)
        updateCouponForGoods(goods)
    }

    /**
     * 更新优惠券适用性
     */
    fun updateCouponForGoods(goods: VipGoodsBean?) {
        // With no coupon, createVirtualCoupon picks the first usable stored one, which may be
        // null. An existing coupon is replaced only when its handler exists and rejects the goods;
        // with no handler it stays. Example: a "17" coupon stays while moving between VIP packages
        // it accepts, but choosing a PRO package it rejects swaps in the first usable "20"
        // voucher.
        if (_coupon.value == null) {
            // 当前没有优惠券，创建虚拟优惠券
            _coupon.setValue(createVirtualCoupon(goods))
        } else {
            // 有现有优惠券，检查是否适用于新商品
            val currentCoupon = _coupon.value
            val applicable = CouponUtils.handlerFor(currentCoupon)
            if (applicable != null && !applicable.isApplicableVip(goods)) {
                // 优惠券不适用于新商品，切换到虚拟优惠券
                _coupon.setValue(createVirtualCoupon(goods))
            }
            // 如果适用，保持当前优惠券
        }
    }

    /**
     * 选择适用特定优惠券的商品
     */
    fun selectGoodsForCoupon(couponData: CouponBean?) {
        if (couponData == null) return

        // "17" searches the VIP list and "20" the PRO list; any other type changes nothing. Before
        // the wrapper loads, both lists are empty and the selection stays as it was. This writes
        // _selectedGoods directly instead of calling selectGoods, so the chosen coupon is not
        // re-checked and swapped out.
        if (couponData.applicableGoods == "17") {
            // VIP优惠券，选择第一个可用的VIP商品
            val vipGoodsList = _wrapper.value?.list ?: emptyList<VipGoodsBean>()

            // Picks the first package in list order that the coupon's handler accepts; if none
            // matches, the previous selection is kept.
            for (goods in vipGoodsList) {
                if (CouponUtils.handlerFor(couponData)
                    ?.isApplicableVip(goods) == true
                ) {
                    _selectedGoods.setValue(goods)
                    break
                }
            }
        } else if (couponData.applicableGoods == "20") {
            // PRO优惠券，选择第一个可用的PRO商品
            val proGoodsList = _wrapper.value?.proList ?: emptyList<VipGoodsBean>()

            for (goods in proGoodsList) {
                if (CouponUtils.handlerFor(couponData)
                    ?.isApplicableVip(goods) == true
                ) {
                    _selectedGoods.setValue(goods)
                    break
                }
            }
        }
    }

    /**
     * 设置当前优惠券，并选择适用该优惠券的商品
     */
    fun selectCoupon(couponData: CouponBean?) {
        // The coupon is stored before the package search, so it stays set even when no package
        // matches. A null coupon clears it and leaves the selection alone.
        _coupon.setValue(couponData)
        if (couponData != null) {
            selectGoodsForCoupon(couponData)
        }
    }

    /**
     * 清除优惠券
     */
    fun clearCoupon() {
        // The selection is not re-evaluated here; the next selectGoods call will pick a stored
        // voucher again.
        _coupon.setValue(null)
    }

    /**
     * 清除选中的商品
     */
    fun clearSelectedGoods() {
        _selectedGoods.setValue(null)
    }

    /**
     * 计算商品：优惠后的价格
     * @param vipBean 要计算的商品，可以是VIP商品或PRO组合商品
     */
    fun calculatePrice(vipBean: VipGoodsBean?): Float {
        // The price string is parsed as Float; a null or unparsable price leaves 0.
        if (vipBean == null) return 0f

        var finalPrice = 0f

        try {
            // 从VipBean获取价格
            val priceStr = vipBean.price
            if (priceStr != null) {
                finalPrice = priceStr.toFloat()
            }
        } catch (e: Exception) {
            // 价格解析失败时使用0
        }

        // 应用优惠券价格计算
        val currentCoupon = _coupon.value
        // Uses the current coupon for any bean passed in, not only the selected one. Example:
        // price "30" with an applicable coupon whose applyDiscount(30.0) returns 25.0 gives 25f.
        // If the coupon rejects the bean, the result is 30f.
        if (currentCoupon != null) {
            val applicable = CouponUtils.handlerFor(currentCoupon)
            if (applicable != null) {
                // 验证优惠券是否适用于该商品
                if (applicable.isApplicableVip(vipBean)) {
                    val priceStr = vipBean.price
                    val price = priceStr?.toDoubleOrNull()
                    if (price != null) {
                        finalPrice = applicable.applyDiscount(price.toDouble()).toFloat()
                    }
                }
            }
        }

        return finalPrice
    }

    /**
     * 检查优惠券然后支付
     * 网络获取优惠券后，在主线程重置优惠券并回调支付
     * @param context Context
     * @param payCallback 支付回调
     */
    fun checkCouponThenPay(context: Context, payCallback: () -> Unit) {
        val couponTypeSet = setOf("20", "17")

        // Here the network fetch runs before fetchVoucherInfo, the reverse of checkCouponAsync.
        // The returned coupon is ignored; only the coupons that fetchEzCoupon stores matter.
        ThreadPool.io(Runnable {
            try {
                // 1. 网络获取优惠券
                fetchEzCoupon(context, couponTypeSet, "9")

                // 2. 清除已处理的优惠券
                AccountUtils.fetchVoucherInfo(context)
            } catch (e: Exception) {
                AppLogger.e(
                    "MemberPackagePlatformViewModel",
                    "checkCouponDialog error: " + e.message
                )
            } finally {
                // Runs whether the fetch succeeded or threw, so payCallback is invoked once in
                // either case. Clearing the coupon first makes selectGoods take the no-coupon
                // branch, which re-picks the first usable stored voucher for the current package,
                // including any just stored.
                ThreadPool.mainThread(Runnable {
                    this@VipPlatformViewModel._coupon.setValue(null)
                    this@VipPlatformViewModel.selectGoods(this@VipPlatformViewModel._selectedGoods.getValue())
                    payCallback.invoke()
                })
            }
        })
    }

    /**
     * 异步获取弹窗优惠券，获取到有效优惠券时通知显示弹窗
     */
    fun checkCouponAsync(context: Context) {
        // 弹窗优惠券类型：PRO(20)和VIP(17)
        val couponTypeSet =
            setOf("20", "17")

        // Steps run in this order: fetchVoucherInfo, the network coupon, then the stored fallback
        // when the network gives none or an expired one. dialogCoupon is posted only when
        // canShowDialog accepts the coupon; otherwise, or on an exception, it is left unchanged.
        ThreadPool.io(Runnable {
            try {
                // 1. 清除已处理的优惠券
                AccountUtils.fetchVoucherInfo(context)

                // 2. 网络获取优惠券
                var couponData = fetchEzCoupon(context, couponTypeSet, "9")

                // 3. 如果网络获取不到或已过期，尝试获取本地的弹窗优惠券
                if (couponData == null || couponData.isExpire()) {
                    couponData = getNextDialogCoupon(context, couponTypeSet)
                }

                AppLogger.d(
                    "MemberPackagePlatformViewModel",
                    "checkCouponDialog: getEzCoupon " + couponData
                )

                // 4. 如果获取到有效优惠券，显示弹窗
                if (couponData != null && CouponUtils.canShowDialog(couponData)) {
                    val finalCouponData: CouponBean? = couponData
                    ThreadPool.mainThread(Runnable {
                        _dialogCoupon.setValue(finalCouponData)
                    })
                }
            } catch (e: Exception) {
                AppLogger.e(
                    "MemberPackagePlatformViewModel",
                    "checkCouponDialog error: " + e.message
                )
            }
        })
    }

    /**
     * 网络获取优惠券
     */
    fun fetchEzCoupon(
        context: Context, couponTypeSet: Set<String>, actType: String
    ): CouponBean? {
        try {
            // execute().get() blocks, so this must run off the main thread; both callers here run
            // it inside ThreadPool.io.
            val response = ServiceFactory.create(VipService::class.java)
                .getCouponActivityIssue(actType)
                .execute().get()
            AppLogger.d("MemberPackagePlatformViewModel", "getEzCoupon: response=" + response)
            AppLogger.d(
                "MemberPackagePlatformViewModel",
                "getEzCoupon: couponTypeSet=" + couponTypeSet
            )
            var ezCouponList: List<CouponBean>? = null
            // A response with code 4 is handled the same as a successful one, provided data is
            // present.
            if (response != null && (response.isSuccess() || response.code() == 4) && response.data()  != null) {
                ezCouponList = (response.data() as DrawCouponBean).userCouponList
            }
            // A null or empty list returns null and stores nothing.
            if (ezCouponList != null && !ezCouponList.isEmpty()) {
                AppLogger.d(
                    "MemberPackagePlatformViewModel",
                    "getEzCoupon: ezCouponList size=" + ezCouponList.size
                )
                // 筛选出弹窗优惠券
                var result: CouponBean? = null
                // The result is the first given-VIP coupon whose type is in the set, and expiry is
                // not checked here, which is why checkCouponAsync checks isExpire. The whole list
                // is stored even when nothing matches.
                for (couponBean in ezCouponList) {
                    if (couponBean.isGivenVipCoupon() && couponTypeSet.contains(couponBean.applicableGoods)) {
                        result = couponBean
                        break
                    }
                }
                // 保存优惠券
                CouponUtils.addCoupons(
                    context, ezCouponList
                )
                return result
            }
        } catch (e: Exception) {
            // An error returns null, the same as "no coupon", so callers cannot tell the two
            // apart.
            AppLogger.e("MemberPackagePlatformViewModel", "getEzCoupon error: " + e.message)
        }
        return null
    }

    /**
     * 从本地获取可用的弹窗优惠券
     */
    fun getNextDialogCoupon(context: Context, couponTypeSet: Set<String>): CouponBean? {
        // Calls fetchVoucherInfo again, so on the fallback path of checkCouponAsync it runs twice.
        // Unlike the network path, this filter also rejects expired coupons.
        var result: CouponBean? = null
        try {
            // 1. 清除已处理的优惠券
            AccountUtils.fetchVoucherInfo(context)

            // 2. 获取本地优惠券列表
            val couponList: List<CouponBean>? =
                CouponUtils.getVoucherList(context)

            if (couponList != null && !couponList.isEmpty()) {
                for (couponBean in couponList) {
                    // 本地获取的券可能过期了，要判断一下过期时间
                    if (couponBean.isGivenVipCoupon()
                        && couponTypeSet.contains(couponBean.applicableGoods)
                        && !couponBean.isExpire()
                    ) {
                        result = couponBean
                        break
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.e(
                "MemberPackagePlatformViewModel",
                "getNextDialogCoupon error: " + e.message
            )
        }
        AppLogger.d("MemberPackagePlatformViewModel", "getNextDialogCoupon: result=" + result)
        return result
    }

    /**
     * The coupon a package gets when none is chosen: the first usable stored coupon of the
     * package's kind ("17" all-platform VIP, "20" all-platform PRO) that applies to it, else none.
     */
    private fun createVirtualCoupon(goods: VipGoodsBean?): CouponBean? {
        if (goods == null) return null
        // Any goods not flagged as all-platform PRO are treated as VIP type "17".
        val type = if (goods.isAllPlatFormProVip()) "20" else "17"
        // A null voucher list gives no coupon; otherwise the first voucher whose handler accepts
        // the goods is returned, or null if none does.
        val usable = CouponUtils.getUsableVouchers(AppContext.getContext(), setOf(type)) ?: return null
        return usable.firstOrNull { CouponUtils.handlerFor(it)?.isApplicableVip(goods) == true }
    }

    companion object {
    }

}
