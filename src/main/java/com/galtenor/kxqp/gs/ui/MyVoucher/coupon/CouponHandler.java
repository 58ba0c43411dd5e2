/*
 * Base for coupon kinds: subclasses compute the amount to pay and build the labels. This class
 * decides from the coupon's applicableGoods and applicableVipType fields whether the coupon fits
 * the selected member and translation goods, and it records use. matches is the entry check, and
 * it tests the "14" and "10" goods codes before the member-type test.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher.coupon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.util.StringUtils;

public abstract class CouponHandler {
    /**
     * Shared with subclasses, which read its amounts directly. Only matches, appliesToPageTrans,
     * appliesToTotal, isAllVipTypes and useCoupon guard against null.
     */
    protected CouponBean coupon;
    /**
     * Set once useCoupon has sent the coupon to a purchase.
     */
    private boolean used;

    public CouponHandler(CouponBean coupon) {
        this.coupon = coupon;
    }

    public CouponBean getCoupon() {
        return coupon;
    }
    
    public abstract double applyDiscount(double originalAmount);

    public abstract String getUnitLabel(Context context);

    public abstract String getLabel();

    public boolean isApplicableVip(VipGoodsBean vipGoodsBean) {
        // The member type is compared as text, so it must equal one comma-separated entry exactly:
        // "1,3" accepts type 3, but "1, 3" would not, because " 3" keeps its space.
        String vipType = String.valueOf(vipGoodsBean.vip_type);

        // An empty type list makes the coupon valid for every member type.
        if (StringUtils.isEmpty(coupon.applicableVipType)) {
            return true;
        }
        String[] vipTypeSplits = coupon.applicableVipType.split(",");
        if (vipTypeSplits != null) {
            for (String type : vipTypeSplits) {
                if (vipType.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isApplicableGoods(PageTransGoodsBean pageTransGoodsBean) {
        String applicableGoods = coupon.applicableGoods;
        boolean isApplicatable = false;
        // Only the literal goods code "all" qualifies here; matches handles "10" and "14" before
        // it reaches this check.
        if ("all".equals(applicableGoods)) {
            isApplicatable = true;
        }
        return isApplicatable;
    }

    /**
     * Whether the coupon fits the selection: member goods it applies to, or translation goods.
     * A "10" coupon is for the translation package alone, a "14" one for the two together.
     */
    public boolean matches(VipGoodsBean vipGoodsBean, PageTransGoodsBean pageTransGoodsBean) {
        if (coupon == null) return false;
        // Checked first so that a combined coupon never matches member goods alone, even when its
        // type list would accept them.
        if (appliesToTotal()) {
            return vipGoodsBean != null && pageTransGoodsBean != null;
        }
        if (appliesToPageTrans()) {
            return pageTransGoodsBean != null;
        }
        // Example: goods code "all" with only translation goods selected matches through the
        // second test, even when the member type list would reject the member goods.
        return (vipGoodsBean != null && isApplicableVip(vipGoodsBean))
                || (pageTransGoodsBean != null && isApplicableGoods(pageTransGoodsBean));
    }

    /** A translation-package coupon ("10"): it discounts the translation price. */
    public boolean appliesToPageTrans() {
        return coupon != null && "10".equals(coupon.applicableGoods);
    }

    /** A member-with-translation coupon ("14"): it discounts the total. */
    public boolean appliesToTotal() {
        return coupon != null && "14".equals(coupon.applicableGoods);
    }

    public boolean isAllVipTypes() {
        if (coupon == null) return false;
        return StringUtils.isEmpty(coupon.applicableVipType);
    }

    public boolean isUsed() {
        return used;
    }

    public void useCoupon(Activity activity) {
        // With no coupon or an empty goods code nothing happens, and isUsed stays false.
        if (coupon != null) {
            String applicableGoods = coupon.applicableGoods;
            if (!TextUtils.isEmpty(applicableGoods)) {
                // Set before the purchase is dispatched, so the coupon reads as used even if the
                // purchase is never completed.
                used = true;
                CouponUtil.dispatchPurchase(applicableGoods, activity, coupon);

                // 上报埋点
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "优惠券列表页";
                biEventClick.button_name = "优惠券去使用按钮";
                BiUploadHelper.getInstance().reportClick(biEventClick);
            }
        }
    }
}
