/*
 * Builds the member-package section: VIP goods with price texts, a voucher summary, rebuy and tip
 * fields, and which goods starts selected. Goods come from VipGoodsRepository and stay cached
 * until setVoucherFilter clears the cache; setGoodsKind narrows them to one tab's packages. A
 * coupon filter set before build preselects the first goods it fits and is discarded after that
 * build. The static helpers build voucher text and decide whether a coupon may discount a chosen
 * purchase.
 */
package com.galtenor.kxqp.gs.ui.pay.member.model.section;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.gs.bean.CombineGoodsBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.CouponHandler;
import com.galtenor.kxqp.gs.ui.pay.VipGoodsRepository;
import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载会员价格套餐数据
 */
public class PackageSection implements VipMemberModel.SectionProvider {
    /**
     * Compared with "plugin-boll" to decide whether an active member gets no default selection.
     */
    private String channel;
    /**
     * Goods from the last successful fetch; null makes the next build fetch.
     */
    private VipGoodsBeanWrapper goodsWrapper;
    /**
     * The coupon used to preselect goods; cleared by the build that reads it.
     */
    private CouponHandler voucherFilter;
    /**
     * The packages listed: every one of the goods list (GOODS_ALL, the page on its own), or those
     * of one tab of the VIP group page.
     */
    private int goodsKind = GOODS_ALL;

    public static final int GOODS_ALL = -1;
    /** The mobile VIP packages: those of the goods list that are not mobile PRO+. */
    public static final int GOODS_MOBILE = 0;
    /** The mobile PRO+ packages of the goods list (VipGoodsBean.mobilePro). */
    public static final int GOODS_MOBILE_PRO = 1;
    /** The all-platform PRO+ packages (VipGoodsBeanWrapper.proList). */
    public static final int GOODS_PLATFORM_PRO = 2;

    public PackageSection(String channel) {
        this.channel = channel;
    }

    public void setVoucherFilter(CouponHandler voucherFilter) {
        this.voucherFilter = voucherFilter;
        // Clearing the cache makes the next build fetch fresh goods to match against the new
        // coupon.
        this.goodsWrapper = null;
    }

    public void setGoodsKind(int goodsKind) {
        this.goodsKind = goodsKind;
    }

    /**
     * GOODS_ALL returns the wrapper's list itself; other kinds build a new list. GOODS_MOBILE and
     * GOODS_MOBILE_PRO split wrapper.list by isMobilePro: GOODS_MOBILE keeps the beans where it is
     * false, GOODS_MOBILE_PRO those where it is true.
     */
    private List<VipGoodsBean> goodsOfKind(VipGoodsBeanWrapper wrapper) {
        if (goodsKind == GOODS_ALL) {
            return wrapper.list;
        }
        List<VipGoodsBean> goods = new ArrayList<>();
        if (goodsKind == GOODS_PLATFORM_PRO) {
            if (wrapper.proList != null) {
                for (VipGoodsBean bean : wrapper.proList) {
                    // As the all-platform page tags its PRO+ list.
                    bean.memberType = "platform_pro_plus";
                    goods.add(bean);
                }
            }
            return goods;
        }
        for (VipGoodsBean bean : wrapper.list) {
            if (bean.isMobilePro() == (goodsKind == GOODS_MOBILE_PRO)) {
                goods.add(bean);
            }
        }
        return goods;
    }

    @Override
    public JSONObject build(Context context) {
        JSONObject json = new JSONObject();
        json.put("type", "member-package");
        json.put("id", "member-package");

        // 获取当前优惠券的信息
        putVoucherInfo(context, json);

        // Selecting the first goods by default is on, except for AS1 in the "plugin-boll" channel,
        // where it is on only for users who are not VIP.
        boolean uncheckFirst = true;
        if (AbTestConfig.isVipAs1() && "plugin-boll".equals(channel)) {
            //该渠道下已开通会员时，不默认勾选首个套餐
            uncheckFirst = !UserInfoHelper.getInstance().isVip(context);
        }
        // Taken and cleared before building, so a later build without a new setVoucherFilter
        // preselects nothing by coupon.
        CouponHandler couponHandler = voucherFilter;
        //只用一次
        this.voucherFilter = null;
        // Runs after putVoucherInfo because it reads voucherInfo. No goods gives null, and the
        // caller leaves the section out.
        List<JSONObject> items = buildGoodsItems(context, json, couponHandler, uncheckFirst);
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        json.put("items", items);
        if (AbTestConfig.isVipAs1()) {
            json.put("title", context.getString(R.string.gp_vip_meal_as1));
        }
        return json;
    }

    /**
     * With no usable "vip" coupons neither key is set, so later reads of voucherCount give 0.
     */
    private void putVoucherInfo(Context context, JSONObject json) {
        List<CouponBean> list = CouponUtil.getUsableVouchers(context, "vip");
        if (ListUtil.isEmpty(list)) {
            return;
        }
        int size = list.size();
        String voucherInfo = String.format(context.getString(R.string.you_have_vouchers_wait_for_using), "" + size);
        json.put("voucherInfo", voucherInfo);
        json.put("voucherCount", list.size());
    }

    /**
     * 获取所有的goods保存为items
     *
     * @param context
     * @param json
     * @return 返回goodItems
     */
    private List<JSONObject> buildGoodsItems(Context context, JSONObject json, CouponHandler couponHandler, boolean uncheckFirst) {
        // A failed fetch leaves the cache null, so the next build tries again.
        if (goodsWrapper == null) {
            ResponseData responseData = VipGoodsRepository.getInstance(context).fetchGoods();
            if (responseData == null
                    || responseData.data == null
                    || ((VipGoodsBeanWrapper) responseData.data).list == null) {
                return null;
            }
            goodsWrapper = (VipGoodsBeanWrapper) responseData.data;
        }

        VipGoodsBeanWrapper wrapper = goodsWrapper;
        //已经有voucher info不显示活动图标
        json.put("showDiscountImage", StringUtils.isEmpty(json.getString("voucherInfo")) && wrapper.showLimitTime());
        json.put("isRebuy", wrapper.isRebuy);
        String buyVipTip = getBuyVipTip();
        json.put("buyVipDes", buyVipTip);

        List<JSONObject> list = new ArrayList<>();
        boolean openDiamond = DiamondManager.getInstance().isDiamondShown();
        // Diamond mode switches the total-price format and renders each price through
        // DiamondTextFormatter instead of yuan text.
        String totalFormat = context.getString(openDiamond ? R.string.vip_total_price_dx1 : R.string.vip_total_price);
        int selectedIndex = -1;
        List<VipGoodsBean> goods = goodsOfKind(wrapper);
        for (VipGoodsBean vipGoodsBean : goods) {
            String price = vipGoodsBean.getPrice();
            String unitPrice = vipGoodsBean.getUnit_price();
            Object unitPriceText = unitPrice;

            // A one-element argument array for the total-price format.
            String[] array = openDiamond ? new String[]{DiamondTextFormatter.INSTANCE.formatDiamondText(price).toString()}
                    : new String[]{StringUtils.trimZeros(String.valueOf(price))};
            if (openDiamond) {
                unitPriceText = DiamondTextFormatter.INSTANCE.formatDiamondText(unitPrice, true);
            }
            Object original = openDiamond ? DiamondTextFormatter.INSTANCE.formatDiamondText(vipGoodsBean.getOriginal()) : vipGoodsBean.getOriginal() + "元";
            String priceSuffix = openDiamond ? "" : "¥";
            JSONObject item = new JSONObject();
            item.put("type", vipGoodsBean.vip_type);
            item.put("title", vipGoodsBean.title);
            item.put("unitPrice", unitPriceText);
            item.put("dateUnit", vipGoodsBean.unit_flag);
            item.put("priceUnit", priceSuffix);
            item.put("totalPrice", StringUtils.format2(totalFormat, array));
            item.put("originPrice", "原价" + original);
            item.put("priceDesc", vipGoodsBean.internal_desc);
            if (!StringUtils.isEmpty(vipGoodsBean.corner_mark)) {
                item.put("cornerMark", vipGoodsBean.corner_mark);
            }
            // For AS1 users who are not VIP, goods with vip_type 100 also get a countdown and a
            // discount line.
            if (AbTestConfig.isVipAs1() && vipGoodsBean.vip_type == 100 && !UserInfoHelper.getInstance().isVip(context)) {
                long timeout = 30 * 60 * 1000;
                // In seconds, like the stored countdown start.
                long current = TimeUtil.getCurrentTimeMillis(context) / 1000;
                long openTime = SharedPrefsHelper.open(context, "sp_config").getLong("sp_vip_countdown_time", 0L);

                long expireTime = 24 * 60 * 60 * 30L;
                // expireTime is 2,592,000 s, which is 30 days; a start that far in the future is
                // also reset.
                if (openTime == 0L || Math.abs(current - openTime) > expireTime) {
                    // 首次或超过30天，重新记录倒计时起点
                    SharedPrefsHelper.open(context, "sp_config").putLong("sp_vip_countdown_time", current);
                    openTime = current;
                }
                timeout /= 1000;

                long spend = current - openTime;
                // Remaining time is 1800 s minus the time since the start, clamped to 0..1800. A
                // start 600 s ago gives 1200, one two hours ago gives 0, and one 100 s in the
                // future gives 1800.
                long itemTime = timeout - spend;
                int aimTime = (int) itemTime;
                //1800
                aimTime = Math.max(aimTime, 0);
                aimTime = Math.min(aimTime, 30 * 60);
                String totalPriceAs1 = context.getString(R.string.have_discount_5_dx1);
                // If either price fails to parse, the item gets no totalPriceAs1 but still gets
                // countdownTime.
                try {
                    float originPrice = Float.parseFloat(vipGoodsBean.getOriginal());
                    float aimPrice = Float.parseFloat(vipGoodsBean.getPrice());
                    // For example, original 30 and price 25.5 give 4.5, passed as 4 to
                    // formatDiamondCount or shown as ￥4.5.
                    float discount = originPrice - aimPrice;
                    // DiamondTextFormatter.formatDiamondCount(int)入参为int 因此先舍小数位
                    if (openDiamond) {
                        String diamondPrice = DiamondTextFormatter.INSTANCE.formatDiamondCount((int) discount).toString();
                        totalPriceAs1 = String.format(totalPriceAs1, diamondPrice);
                    } else {
                        totalPriceAs1 = String.format(totalPriceAs1, "￥" + discount);
                    }
                    item.put("totalPriceAs1", totalPriceAs1);
                } catch (Exception e) {
                }
                item.put("countdownTime", aimTime);
            }

            item.put("price", vipGoodsBean.getPrice());
            item.put("id", vipGoodsBean.getId());
            item.put("goodsDesc", vipGoodsBean.goods_desc);
            // The bean stays in the item so VipMemberModel can match coupons against it and read
            // back the selected goods.
            item.put("vipGoodsBean", vipGoodsBean);

            // Picks the first goods an unused coupon fits; its index in goods equals its index in
            // list, since each goods adds one item.
            if (couponHandler != null && !couponHandler.isUsed() && couponHandler.isApplicableVip(vipGoodsBean) && selectedIndex == -1) {
                selectedIndex = goods.indexOf(vipGoodsBean);
            }
            list.add(item);
        }

        int size = list.size();
        if (size <= 0) return null;
        // Falls back to the first goods unless AS1 asks to leave every item unchecked: with AS1,
        // uncheckFirst false and no coupon match, nothing is selected.
        if (selectedIndex == -1 && (!AbTestConfig.isVipAs1() || uncheckFirst)) {
            selectedIndex = 0;
        }
        for (int i = 0; i < size; i++) {
            JSONObject item = list.get(i);
            item.put("selected", i == selectedIndex);
        }
        return list;
    }

    /**
     * The first enabled variant from V1 to V4 wins, and none gives an empty string; the text comes
     * from the application context.
     */
    public String getBuyVipTip() {
        if (AbTestConfig.isBuyVipTipV1()) {
            return AppContext.getApplication().getString(R.string.buy_vip_tip_v1);
        } else if (AbTestConfig.isBuyVipTipV2()) {
            return AppContext.getApplication().getString(R.string.buy_vip_tip_v2);
        } else if (AbTestConfig.isBuyVipTipV3()) {
            return AppContext.getApplication().getString(R.string.buy_vip_tip_v3);
        } else if (AbTestConfig.isBuyVipTipV4()) {
            return AppContext.getApplication().getString(R.string.buy_vip_tip_v4);
        } else {
            return "";
        }
    }

    /**
     * Whether the coupon row can discount this purchase: some usable coupon exists and the chosen
     * one, if any, fits the selected goods.
     */
    public static boolean isCouponDiscountAllowed(int voucherCount, CouponHandler couponHandler, CombineGoodsBean goods) {
        // A count of 0 gives false. A count of 2 with no chosen coupon or no goods gives true;
        // otherwise the coupon must match the goods' VIP or translation bean.
        if (voucherCount <= 0) {
            return false;
        }
        return couponHandler == null || goods == null
                || couponHandler.matches(goods.getVipGoodsBean(), goods.getPageTransGoodsBean());
    }

    /**
     * Returns only a voucherInfo key, which VipMemberModel merges with putAll. It is null when the
     * count is 0 or less, clearing earlier text; it is the coupon's desc when the coupon fits the
     * goods; otherwise it is the waiting-vouchers text with the count.
     */
    public static JSONObject buildVoucherInfo(Context context, int voucherCount, CouponHandler couponHandler, VipGoodsBean vipGoodsBean) {
        JSONObject json = new JSONObject();
        if (voucherCount <= 0) {
            json.put("voucherInfo", null);
            return json;
        }
        String voucherInfo;
        boolean sure = couponHandler != null && vipGoodsBean != null && couponHandler.isApplicableVip(vipGoodsBean);
        if (sure) {
            //使用优惠后的文字显示
            voucherInfo = String.format("优惠券: %s", couponHandler.getCoupon().desc);
            int actType = couponHandler.getCoupon().actType;
        } else {
            voucherInfo = String.format(context.getString(R.string.you_have_vouchers_wait_for_using), "" + voucherCount);
        }
        json.put("voucherInfo", voucherInfo);
        return json;
    }

}
