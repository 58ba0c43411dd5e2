/*
 * Decides whether the Google account coupon entrance is shown, builds its price and label texts,
 * reports coupon availability to BI, and queues a coupon dialog for an activity.
 * shouldShowCouponView controls the display. It keeps a first-show time in seconds and a JSON
 * snapshot of the shown vouchers in the "sp_google_coupon_be_bf_test" preferences. Once a day has
 * passed, it compares that snapshot with the current vouchers through removeMatchingCoupons and
 * isSameCoupon. The label text depends on the A/B coupon group and on findCheapestCoupon, which
 * prices each available voucher against the stored account price from getGoogleAccountPrice.
 */
package com.galtenor.kxqp.gs.abhelper

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.manager.BiManager
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.gs.bean.CheckCouponCondition
import com.galtenor.kxqp.gs.bean.TextConfig
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.DiscountCoupon
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.FullMoneyCoupon
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.TrialVoucherStyle
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.zero.support.core.api.ApiManager2
import kotlin.math.abs

object AbTestCouponHelper {

    private const val SP_SHOW_COUPON_TIME = "sp_key_launch_page_coupon_show_time"
    private const val SP_LAUNCH_PAGE_COUPONS = "sp_key_launch_page_coupons"

    /**
     * Returns true only when the entrance flag is set, the user is in one of groups A to D, and
     * vouchers exist. Inside the one-day window it keeps returning true and rewrites the snapshot
     * on every call.
     */
    @JvmStatic
    fun shouldShowCouponView(context: Context): Boolean {
        val googleAccountEntranceEnable = SharedPrefsHelper.open(context, "sp_total_info")
            .getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
        Log.d("AbTestCouponHelper", "shouldShowCouponView: $googleAccountEntranceEnable")
        if (!googleAccountEntranceEnable) {
            return false
        }
        val vouchers = CouponUtil.getAvailableVouchers(context, "googleAccount")
        val lastShowTime = SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test")
            .getLong(SP_SHOW_COUPON_TIME, 0)
        val currentTime = System.currentTimeMillis()/1000
        val isInTest = AbTestConfig.isCouponTestGroupA() || AbTestConfig.isCouponTestGroupB() ||
                AbTestConfig.isCouponTestGroupC() || AbTestConfig.isCouponTestGroupD()
        if (!isInTest) {
            return false
        }
        if (vouchers.isEmpty()) {
            return false
        }
        // A zero time means nothing has been shown yet, so the current time is recorded and the
        // code falls through to save the snapshot and return true. A gap under 86400 seconds also
        // falls through. Because of abs, a clock set backwards by a day also counts as elapsed.
        if (lastShowTime == 0L) {
            SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test")
                .putLong(SP_SHOW_COUPON_TIME, currentTime)
        } else if (abs(currentTime - lastShowTime) >= 86400) {
            // 距上次展示已超过一天（秒）
            val cacheJson = SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test")
                .getString(SP_LAUNCH_PAGE_COUPONS, "")
            // With no snapshot, an expired window simply closes. Otherwise new vouchers restart
            // the window. For example, snapshot [X] against current [X, Y] leaves [Y], so the time
            // is reset to zero and the recursive call takes the zero branch and returns true.
            if (!TextUtils.isEmpty(cacheJson)) {
                val cacheCoupons = ApiManager2.getGson().fromJson<ArrayList<CouponBean>>(cacheJson, CouponListType().type)
                // toMutableList passes a new list, so the removals never touch the list returned
                // by CouponUtil.
                val notCacheCoupons = removeMatchingCoupons(cacheCoupons, vouchers.toMutableList())
                if (notCacheCoupons.isEmpty()) {
                    return false
                } else {
                    //重置缓存，重新走一遍展示逻辑
                    SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test")
                        .putLong(SP_SHOW_COUPON_TIME, 0)
                    return shouldShowCouponView(context)
                }
            } else {
                return false
            }
        }
        val cacheValue = ApiManager2.getGson().toJson(vouchers)
        SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test")
            .putString(SP_LAUNCH_PAGE_COUPONS, cacheValue)
        return true
    }

    /**
     * Matches are removed in pairs, one cached coupon per voucher, so duplicates cancel only
     * pairwise: two equal current vouchers against one cached copy leave one. It returns the
     * vouchers list with only the unmatched vouchers left, and couponBeans is emptied of its
     * matched entries.
     */
    private fun removeMatchingCoupons(
        couponBeans: MutableList<CouponBean>,
        vouchers: MutableList<CouponBean>
    ): List<CouponBean> {

        // 创建一个迭代器来遍历 vouchers 列表
        val voucherIterator = vouchers.listIterator()

        while (voucherIterator.hasNext()) {
            val voucher = voucherIterator.next()

            // 遍历 couponBeans 列表
            val couponIterator = couponBeans.iterator()
            while (couponIterator.hasNext()) {
                val coupon = couponIterator.next()

                // 比较 coupon 和 voucher 是否相等
                if (isSameCoupon(coupon, voucher)) {
                    // 如果找到了匹配项，同时从两个列表中删除
                    couponIterator.remove()
                    voucherIterator.remove() // 通过迭代器安全删除 vouchers 中的当前项
                    break // 在找到匹配项后退出内层循环
                }
            }
        }
        return vouchers
    }

    /**
     * Fields outside these twelve are ignored when deciding whether a snapshot entry matches a
     * current voucher.
     */
    private fun isSameCoupon(couponBean1: CouponBean, couponBean2: CouponBean): Boolean {
        // 逐个比较两个 CouponBean 的字段
        return couponBean1.actType == couponBean2.actType &&
                couponBean1.applicableGoods == couponBean2.applicableGoods &&
                couponBean1.applicableVipType == couponBean2.applicableVipType &&
                couponBean1.discount == couponBean2.discount &&
                couponBean1.endTime == couponBean2.endTime &&
                couponBean1.fullMoney == couponBean2.fullMoney &&
                couponBean1.id == couponBean2.id &&
                couponBean1.probationDay == couponBean2.probationDay &&
                couponBean1.reduceMoney == couponBean2.reduceMoney &&
                couponBean1.startTime == couponBean2.startTime &&
                couponBean1.title == couponBean2.title &&
                couponBean1.useType == couponBean2.useType
    }

    /**
     * A null coupon gives the gray placeholder. A full-money coupon counts only when its threshold
     * is at most the price. For example, fullMoney 50 against price 30 skips that branch and,
     * unless a later type check matches, ends with the gray placeholder.
     */
    fun buildCouponText(context: Context, googleAccountPrice: Double, coupon: CouponBean?): TextConfig {
        if (coupon == null) {
            return TextConfig("暂无可用", ContextCompat.getColor(context, R.color.gray_999999))
        }
        val color = Color.parseColor("#ffff3500")
        val couponHandler = CouponUtil.handlerFor(coupon)
        return if (couponHandler is FullMoneyCoupon && coupon.fullMoney <= googleAccountPrice) {
            //满减券
            TextConfig("-￥${coupon.reduceMoney}", color)
        } else if (couponHandler is DiscountCoupon) {
            //折扣券
            TextConfig("${coupon.discount}折", color)
        } else if (couponHandler is TrialVoucherStyle) {
            //试用券
            TextConfig("试用券", color)
        } else {
            TextConfig("暂无可用", ContextCompat.getColor(context, R.color.gray_999999))
        }
    }

    fun findCheapestCoupon(context: Context, googleAccountPrice: Double): CouponBean? {
        val vouchers = CouponUtil.getAvailableVouchers(context, "googleAccount")
        if (vouchers == null || vouchers.size <= 0) {
            return null
        }
        var cheapestCoupon: CouponBean? = null
        // Because the search starts from the undiscounted price, a voucher is picked only when
        // applyCoupon returns a strictly lower price, and ties keep the earlier voucher. For
        // example, price 30 with results 30, 25, 25 picks the second voucher. If no voucher lowers
        // the price, the result is null.
        var lowestFinalPrice = googleAccountPrice
        for (voucher in vouchers) {
            val finalPrice = CouponUtil.applyCoupon(googleAccountPrice, voucher, true)
            if (finalPrice < lowestFinalPrice) {
                cheapestCoupon = voucher
                lowestFinalPrice = finalPrice
            }
        }
        return cheapestCoupon
    }

    /**
     * Groups A, C and D get the generic label. Group B gets the new-user label when the version
     * check passes, and otherwise a label built from the cheapest voucher. The result is null when
     * no group matches, when no voucher lowers the price, or when the cheapest full-money
     * voucher's threshold is above the price.
     */
    @JvmStatic
    fun getCouponLabel(context: Context): TextConfig? {
        // The price is read before the group checks, so it is parsed even for groups that never
        // use it.
        val googleAccountPrice = getGoogleAccountPrice(context)
        val color = ContextCompat.getColor(context, R.color.white)
        if ((AbTestConfig.isCouponTestGroupA() || AbTestConfig.isCouponTestGroupC() || AbTestConfig.isCouponTestGroupD())
            && !AbTestConfig.isCouponTestGroupB()) {
            return TextConfig("优惠券", color)
        } else if (AbTestConfig.isCouponTestGroupB()) {
            if (GSUtil.isVersionMatchStatistics(context)) {
                return TextConfig("新用户优惠", color)
            } else {
                val chipestCoupon = findCheapestCoupon(context, googleAccountPrice)
                if (chipestCoupon != null) {
                    val couponHandler = CouponUtil.handlerFor(chipestCoupon)
                    when (couponHandler) {
                        is TrialVoucherStyle -> {
                            return TextConfig("优惠券", color)
                        }
                        is FullMoneyCoupon -> {
                            if (chipestCoupon.fullMoney <= googleAccountPrice) {
                                return TextConfig("立减${chipestCoupon.reduceMoney}元",color)
                            }
                        }
                        is DiscountCoupon -> return TextConfig("${chipestCoupon.discount}折", color)
                    }
                }
            }
        }
        return null
    }

    fun getGoogleAccountPrice(context: Context): Double {
        val priceStr = SharedPrefsHelper.open(context, "sp_total_info")
            .getString("sp_key_google_account_price_str", "0")
        return priceStr.toDouble()
    }

    /**
     * Only vouchers valid now feed the BI preset parameters: times are compared in Unix seconds,
     * with the start strictly before now and the end inclusive. Each list parameter is a
     * comma-joined string in filter order. A null voucher list returns before any parameter is
     * set.
     */
    @JvmStatic
    fun reportCouponBi(context: Context) {
        val couponList = CouponUtil.getVoucherList(context) ?: return
        val currentTime = System.currentTimeMillis()/1000
        val availableCoupons = couponList.filter { it.startTime < currentTime && it.endTime >= currentTime }
        BiManager.setPublicPresetParam("is_coupon_available", if(availableCoupons.isEmpty()) "否" else "是")
        BiManager.setPublicPresetParam("applicable_goods_type", availableCoupons.joinToString(",") { it.applicableGoods })
        BiManager.setPublicPresetParam("coupon_num", availableCoupons.size)
        BiManager.setPublicPresetParam("coupon_name", availableCoupons.joinToString(",") { it.title })
        BiManager.setPublicPresetParam("coupon_value", availableCoupons.map { CouponUtil.handlerFor(it) }.joinToString(",") { it.label })
    }

    /**
     * A null coupon is logged and dropped. Otherwise the observer defers the dialog to ON_RESUME.
     * If the activity is already resumed, the lifecycle registry replays events up to the current
     * state on addObserver, so the dialog shows at once.
     */
    fun showDrawCouponDialog(activity: FragmentActivity, startPkgs: ArrayList<CheckCouponCondition.StartPkg>?, liveFirstCoupon: CouponBean?) {
        if (liveFirstCoupon == null) {
            Log.e("AbTestCouponHelper", "showDrawCouponDialog: coupon is null")
            return
        }
        activity.lifecycle.addObserver(CouponDialogObserver(liveFirstCoupon, startPkgs, activity))
    }
}
