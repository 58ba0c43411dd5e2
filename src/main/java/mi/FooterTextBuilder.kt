package mi

import android.content.Context
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.CouponHandler
import com.mibelor.ggspace.main.R

/**
 * The coupon line of the purchase footer (the rule ExportPurchaseVipViewModel's hint follows):
 * no usable coupon gives null (the footer shows "none usable"); a coupon that applies to the
 * package shows its description; otherwise the number of coupons waiting to be used.
 */
object FooterTextBuilder {
    @JvmStatic
    fun build(context: Context?, usableCount: Int, rule: CouponHandler?, goods: VipGoodsBean?): String? {
        if (usableCount <= 0 || context == null) {
            return null
        }
        if (rule != null && goods != null && rule.isApplicableVip(goods)) {
            return rule.coupon.desc
        }
        return String.format(context.getString(R.string.vouchers_wait_for_using), usableCount.toString())
    }
}
