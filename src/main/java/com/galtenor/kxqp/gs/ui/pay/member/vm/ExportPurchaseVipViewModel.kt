/*
 * Holds the state of a VIP purchase page: the goods list loaded through LoadStateViewModel's
 * requestData, the benefit cards, the usable coupons, the chosen goods and coupon, the shown price
 * and a coupon hint. Goods are fetched for the entrance in pageFrom, so setPageFrom must come
 * before loadAll. Choosing goods (selectVip) or a coupon (onCouponSelected) rewrites the list's
 * check flags, posts the choice and recomputes prices through updatePriceInfo, which also
 * refreshes the hint. Updates go through postValue, so callers pass values along instead of
 * reading them back.
 */
package com.galtenor.kxqp.gs.ui.pay.member.vm

import android.annotation.SuppressLint
import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper
import com.galtenor.kxqp.gs.util.GSUtil

import benefit.VipBenefitItem as BenefitItem
import vipinfo.PriceInfo

import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil as CouponManager

import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.CouponHandler as CouponType

import vipcard.VipCardProvider

import vipselect.PackageChecker

import com.galtenor.kxqp.repository.AppRepository as AppInstallQuery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.galtenor.kxqp.gs.ui.pay.VipGoodsRepository as TaskClient

/**
 * 会员、优惠券购买
 *
 *
 */
class ExportPurchaseVipViewModel(
    application: Application
) : LoadStateViewModel<VipGoodsBeanWrapper>(application),
    PackageChecker {
    /**
     * Set by updatePriceInfo to the id of the coupon that applies to the chosen goods. It is null
     * when no coupon applies or the goods auto-renew. It is a plain field, read at once, not
     * through LiveData.
     */
    private var selectedCouponId: String? = null
    /** The entrance the goods are asked for (the server's entrance_flag). */
    private var pageFrom = "exportGame"
    private val cards: MutableLiveData<List<BenefitItem?>> = MutableLiveData()
    private val selectedVip: MutableLiveData<VipGoodsBean?> = MutableLiveData()
    private val selectedVoucher: MutableLiveData<CouponType?> = MutableLiveData()
    private val coupons: MutableLiveData<List<CouponBean>?> = MutableLiveData()
    private val priceInfo: MutableLiveData<PriceInfo> = MutableLiveData()
    private val hint: MutableLiveData<String?> = MutableLiveData() //提示信息
    fun getSelectedVip(): LiveData<VipGoodsBean?> {
        return selectedVip
    }

    fun getHint(): LiveData<String?> {
        return hint
    }

    fun getPriceInfo(): LiveData<PriceInfo> {
        return priceInfo
    }

    fun getSelectedCouponId(): String? {
        return selectedCouponId
    }

    fun getCards(): LiveData<List<BenefitItem?>> {
        return cards
    }

    fun setPageFrom(from: String) {
        pageFrom = from
    }

    /**
     * Goods, cards and coupons load independently, so their results can arrive in any order.
     */
    fun loadAll() {
        loadData()
        loadCards()
        loadCoupons()
    }

    override fun requestData(): ResponseData<VipGoodsBeanWrapper>? {
        val response = TaskClient.getInstance(getApplication())
            .fetchGoods(1, pageFrom) ?: return null

        val responseData = ResponseData<VipGoodsBeanWrapper>()
        // A server code of 0 becomes 1 and any other code becomes 0. A null response returns null.
        responseData.code = if (response.code == 0) 1 else 0
        val content = response.data as VipGoodsBeanWrapper?
        selectDefaultVip(content)
        responseData.data = content
        responseData.msg = response.msg
        return responseData
    }

    /**
     * 选择一个价位，当列表包含已经选择的则优先保持选择项，否则如果列表有数据，则选择第一个，
     * 无列表数据则不选择，注意该方法直接在当前线程修改列表数据
     *
     * @param content 列表
     */
    fun selectDefaultVip(content: VipGoodsBeanWrapper?) {
        val list = content?.list
        if (list.isNullOrEmpty()) {
            postSelectedVip(null, selectedVoucher.value)
            return
        }
        // If the new list holds an item of the same type as the earlier choice, that item is
        // checked and the method returns without posting. selectedVip and priceInfo then keep
        // their earlier values.
        val currentVip = selectedVip.value
        if (currentVip != null) {
            //list中有currentVip的同类型，则就使用该类型选中
            for (item in list!!) {
                if (item!!.areItemsTheSame(currentVip)) {
                    item.check(true)
                    return
                }
            }
        }
        //反之则选择第一个
        val first = list!![0]
        first.check(true)
        postSelectedVip(first, selectedVoucher.value)
    }

    /**
     * 重新选择一个会员
     */
    override fun selectVip(vip: VipGoodsBean) {
        // Tapping an already checked item clears the selection. Tapping any other item checks
        // every item areItemsTheSame with it and unchecks the rest. Items whose flag is set are
        // replaced by cloneParcelable results, while the others are reused. The wrapper gets a new
        // list before it is posted. Does nothing before goods have loaded.
        val wrapper = data.value ?: return
        val selectedVipBean = if (vip.isChecked()) null else vip
        val newList = mutableListOf<VipGoodsBean>()
        wrapper.list?.forEach {
            if (selectedVipBean == null) {
                if (it.isChecked()) {
                    val newCheck = AppInstallQuery.cloneParcelable(it) as VipGoodsBean
                    newCheck.check(false)
                    newList.add(newCheck)
                } else {
                    newList.add(it)
                }
                return@forEach
            }
            if (!it.areItemsTheSame(selectedVipBean)) {
                if (it.isChecked()) {
                    val newCheck = AppInstallQuery.cloneParcelable(it) as VipGoodsBean
                    newCheck.check(false)
                    newList.add(newCheck)
                } else {
                    newList.add(it)
                }
                return@forEach
            }
            val newCheck = AppInstallQuery.cloneParcelable(it) as VipGoodsBean
            newCheck.check(true) //只有同类型的选中
            newList.add(newCheck)
        }
        wrapper.list = newList
        data.postValue(wrapper)
        postSelectedVip(selectedVipBean, selectedVoucher.value)
    }

    /**
     * Recomputes the price with the coupon passed in, because a value posted to selectedVoucher
     * may still be pending.
     */
    fun postSelectedVip(vip: VipGoodsBean?, coupon: CouponType?) {
        selectedVip.postValue(vip)
        updatePriceInfo(vip, coupon)
    }

    /**
     * 根据选择情况重新更新金额
     */
    @SuppressLint("DefaultLocale")
    fun updatePriceInfo(vip: VipGoodsBean?, coupon: CouponType?) {
        // Reuses the last PriceInfo, or an empty new one, and sets its fields before posting it
        // again.
        var priceInfo = this.priceInfo.value
        if (priceInfo == null) {
            priceInfo = PriceInfo("", "")
        }
        var totalPrice = 0f //原价
        var thenDiscount = false
        var countPrice = 0f //实际付
        if (vip != null) {
            val goodsPrice = vip.price //商品价格
            totalPrice = goodsPrice.toFloatOrNull() ?: totalPrice
            thenDiscount = vip.isAutoRenew
            priceInfo.setAutoRenew(thenDiscount)
            // Auto-renew goods ignore any coupon. The pay price is periodicalFirstPrice, or the
            // full price if that does not parse. Price "30" with first period "15" gives actual
            // "15.00" and original "30.00".
            if (thenDiscount) { //自动续费
                selectedCouponId = null
                val price = vip.periodicalFirstPrice
                countPrice = price.toFloatOrNull() ?: totalPrice
                updateHint(coupons.value?.size ?: 0, null, vip)
            } else if (coupon != null && coupon.isApplicableVip(vip)) {
                selectedCouponId = coupon.getCoupon().id
                countPrice = coupon.applyDiscount(vip.price?.toDouble()!!).toFloat()
                updateHint(coupons.value?.size ?: 0, coupon, vip)
            } else {
                selectedCouponId = null
                updateHint(coupons.value?.size ?: 0, null, vip)
                countPrice = totalPrice
                totalPrice = 0f
            }
        }
        // Zero or negative values, including those from a null vip or an unparsable price, become
        // empty strings. Other values get two decimals.
        priceInfo.setActualPrice(if (countPrice > 0) String.format("%.2f", countPrice) else "")
        priceInfo.setOriginalPrice(if (totalPrice > 0) String.format("%.2f", totalPrice) else "")
        this.priceInfo.postValue(priceInfo)
    }

    /**
     * A null coupon, or one without a handler, counts as deselection and acts only if a coupon was
     * selected. Choosing the current coupon again does nothing. An applicable coupon keeps the
     * current goods. Otherwise the first applicable goods item is checked and chosen, and nothing
     * changes if none applies. With no goods loaded, the coupon is kept without goods.
     */
    fun onCouponSelected(couponInfo: CouponBean?) {
        val coupons = coupons.value
        val couponCount = coupons?.size ?: 0
        val selectedCoupon = if (couponInfo == null) null else
            CouponManager.handlerFor(couponInfo)
        if (selectedCoupon == null) { //取消勾选了
            if (this.selectedVoucher.value != null) {
                this.selectedVoucher.postValue(null)
                updatePriceInfo(selectedVip.value, null)
                updateHint(couponCount, null, selectedVip.value)
            }
            return
        }
        if (couponInfo?.id == this.selectedVoucher.value?.getCoupon()?.id) {
            return
        }
        val currentSelected = selectedVip.value
        if (currentSelected != null && selectedCoupon.isApplicableVip(currentSelected)) {
            this.selectedVoucher.postValue(selectedCoupon)
            updatePriceInfo(currentSelected, selectedCoupon)
            updateHint(couponCount, selectedCoupon, currentSelected)
            return
        }


        //在当前列表里重新选择一个价位
        val wrapper = data.value
        if (wrapper?.list.isNullOrEmpty()) {
            this.selectedVoucher.postValue(selectedCoupon)
            updateHint(couponCount, selectedCoupon, null)
            //无可用的会员，不需要选择
            return
        }
        val currentWrapper = data.value ?: return
        var hasMatchedVip = false
        val newList = mutableListOf<VipGoodsBean>()
        var matchedVip: VipGoodsBean? = null
        currentWrapper.list?.forEach {
            // Only the first applicable item is cloned and checked. Later items are added
            // unchanged.
            if (!hasMatchedVip && selectedCoupon.isApplicableVip(it)) {
                hasMatchedVip = true
                matchedVip = AppInstallQuery.cloneParcelable(it) as VipGoodsBean
                matchedVip!!.check(true)
                newList.add(matchedVip!!)
                return@forEach
            }
            newList.add(it)
        }
        if (hasMatchedVip) {
            currentWrapper.list = newList
            data.postValue(currentWrapper)
            selectedVoucher.postValue(selectedCoupon)
            postSelectedVip(matchedVip, selectedCoupon)
            updateHint(couponCount, selectedCoupon, matchedVip)
        }
    }

    /**
     * With no usable coupons the hint is cleared. A selected coupon that applies to the selected
     * goods shows its desc. Otherwise the vouchers_wait_for_using template is filled with the
     * count, for example "3".
     */
    private fun updateHint(
        coupons: Int, selectedVoucher: CouponType?, selectedVip: VipGoodsBean?
    ) {
        if (coupons <= 0) {
            hint.postValue(null)
        } else if (selectedVoucher != null && selectedVip != null && selectedVoucher.isApplicableVip(
                selectedVip
            )
        ) {
            val type = selectedVoucher.getCoupon()
            hint.postValue(type.desc)
        } else {
            val template = getApplication<Application>().getString(R.string.vouchers_wait_for_using)
            val textSpan = String.format(template, coupons.toString())
            hint.postValue(textSpan)
        }
    }

    /**
     * A paid order used its coupon: the coupon leaves the local list and the list is read again.
     */
    fun onPaySuccess(couponId: String?) {
        // A null or empty id skips the local removal, but the coupon list is still reloaded.
        if (!couponId.isNullOrEmpty()) {
            CouponManager.removeUsedCoupon(getApplication(), couponId)
        }
        loadCoupons()
    }

    fun copyText(
        code: String?
    ) {
        if (code.isNullOrEmpty()) {
            return
        }
        CouponManager.copyToClipboard(
            getApplication(), code
        )
    }


    fun loadCards() {
        // Reads the benefit cards on the IO dispatcher and posts them.
        viewModelScope.launch(Dispatchers.IO) {
            val context = getApplication<Application>()
            val list = VipCardProvider.getCards(context)
            cards.postValue(list)
        }
    }

    fun loadCoupons() {
        viewModelScope.launch(Dispatchers.IO) {
            val context = getApplication<Application>()
            // Refreshes the voucher data before the usable "vip" coupons are read.
            GSUtil.fetchVoucherInfo(context)
            //更新优惠券列表
            val list = CouponManager.getUsableVouchers(context, "vip")
            coupons.postValue(list)
            //更新提示信息
            val count = list?.size ?: 0
            updateHint(count, this@ExportPurchaseVipViewModel.selectedVoucher.value,
                this@ExportPurchaseVipViewModel.selectedVip.value)
        }
    }
}
