/*
 * Assembles the member page as fastjson objects from section providers, running each load on the
 * model's own background thread and handing results to a Callback on the main thread only while
 * the context's activity is still valid. A full load builds the package, benefit, translation and
 * sale-service sections in that order and drops any that return null. It then derives page
 * properties from them: header, rebuy flag, voucher count, selected VIP goods, translation wrapper
 * and price footer. Partial reloads fetch sections by id through getSection and patch voucher text
 * and selection flags into them. The header, package, translation and price sections are fields,
 * so the state they hold carries over between loads: goods cache, coupon filter, goods kind and
 * price.
 */
package com.galtenor.kxqp.gs.ui.pay.member.model;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBeanWrapper;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.CouponHandler;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.pay.member.model.section.BenefitCardSection;
import com.galtenor.kxqp.gs.ui.pay.member.model.section.HeaderSection;
import com.galtenor.kxqp.gs.ui.pay.member.model.section.PackageSection;
import com.galtenor.kxqp.gs.ui.pay.member.model.section.PriceSection;
import com.galtenor.kxqp.gs.ui.pay.member.model.section.SaleServiceSection;
import com.galtenor.kxqp.gs.ui.pay.member.model.section.TranslationPackageCard;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 会员页面的数据模型，负责加载会员页面各区块的数据，以及相关字段的额外处理逻辑。
 */
public class VipMemberModel {

    /**
     * Builds one section as a JSON object. A null result makes loadMemberInfo and loadSections
     * leave the section out, while loadSection passes the null on to onSectionLoaded.
     */
    public interface SectionProvider {
        JSONObject build(Context context);
    }

    /**
     * Every method runs on the main thread and only when ActivityUtils.isActivityValid accepts the
     * context given to the load.
     */
    public interface Callback {
        void onPageLoaded(JSONObject modelPage);
        void onVouchersLoaded(List<CouponBean> list);
        void onSectionsLoaded(List<JSONObject> list);
        void onSectionLoaded(JSONObject modelSection);
    }

    /**
     * Posts to a single HandlerThread, so queued loads run one at a time in posting order and
     * never build the shared sections concurrently.
     */
    private final Handler handler;
    private String type;
    /**
     * Goes into the page properties through buildPage, or is built alone by getSection for
     * "member-header"; it is never in the items list of a full load.
     */
    private HeaderSection header = new HeaderSection();
    /**
     * Reused for the footer: buildPage sets its price from the selected VIP goods just before
     * building it.
     */
    private PriceSection priceSection = new PriceSection();
    /**
     * Keeps goods kind, coupon filter and cached goods between builds, so a later reload of
     * "member-package" reuses them.
     */
    private final PackageSection packageSection;
    private final TranslationPackageCard translationSection;
    /**
     * The member goods the page has selected (set by TransFragment); a reload of the member-package
     * section alone keeps it selected. Null keeps the section's own default.
     */
    private VipGoodsBean selectedVipGoods;

    /**
     * The type is passed as the channel of the package and translation sections; the background
     * thread starts here and runs until quit.
     */
    public VipMemberModel(String type) {
        this.type = type;
        packageSection = new PackageSection(type);
        translationSection = new TranslationPackageCard(type);

        HandlerThread thread = new HandlerThread("VipMemberModel", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The packages the member-package section lists (PackageSection.GOODS_*): those of one tab of
     * the VIP group page, or every one.
     */
    public void setGoodsKind(int goodsKind) {
        packageSection.setGoodsKind(goodsKind);
    }

    /**
     * Drops loads not yet started, then stops the looper. A load already running still finishes,
     * but later posts never run, so this must be the last call on the model.
     */
    public void quit() {
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    /**
     * Without a network connection the callback still receives a page, but an empty one with
     * neither items nor property.
     */
    public void loadMemberInfo(Context context, CouponHandler couponHandler, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject modelPage = new JSONObject();
                List<JSONObject> list = new ArrayList<>();
                if (NetworkStateUtils.isNetworkConnected(context)) {
                    // Also clears the package section's goods cache, so this build fetches goods
                    // again and can preselect the first goods the coupon fits; the filter is
                    // consumed by this one build.
                    packageSection.setVoucherFilter(couponHandler);
                    List<SectionProvider> providers = new ArrayList<>();
                    providers.add(packageSection);
                    providers.add(new BenefitCardSection());
                    providers.add(translationSection);
                    providers.add(new SaleServiceSection());
                    // This order becomes the order of the page items.
                    for (SectionProvider p : providers) {
                        JSONObject jo = p.build(context);
                        if (jo != null) {
                            // 会员套餐加载<packageSection>时已经赋值 voucherCount
                            list.add(jo);
                        }
                    }
                    modelPage.put("items", list);
                    // Runs after the items are put, and removes the translation wrapper from that
                    // section object, which is the same object stored under items.
                    modelPage.put("property", buildPage(context, list));
                }
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityValid(context)) {
                            callback.onPageLoaded(modelPage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one section synchronously on the calling thread; an unknown id or a null context
     * gives null. Header, package and translation reuse the model's instances and their state,
     * while sale-service is new on each call.
     */
    public JSONObject getSection(Context context, String sectionId) {
        SectionProvider section = null;
        switch (sectionId) {
            case "member-header":
                section = header;
                break;
            case "member-package":
                section = packageSection;
                break;
            case "translation-package":
                section = translationSection;
                break;
            case "sale-service":
                section = new SaleServiceSection();
                break;
        }
        return section == null || context == null ? null : section.build(context);
    }

    /**
     * goodsMap maps a section type to the goods to mark selected in that section; ids that build
     * nothing are skipped, and the rest keep the order of sectionIds.
     */
    public void loadSections(final Context context, final List<String> sectionIds, final Map<String, GoodsBean> goodsMap, final CouponHandler couponHandler, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> list = new ArrayList<>();
                for (String sectionId : sectionIds) {
                    JSONObject section = getSection(context, sectionId);
                    //section 可能不存在
                    if (section == null) {
                        continue;
                    }
                    // Voucher text comes first, then selection; a non-empty goodsMap overrides the
                    // selection PackageSection chose itself.
                    applyVoucherInfo(context, section, couponHandler);
                    markSelected(section, goodsMap);
                    list.add(section);
                }

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityValid(context)) {
                            callback.onSectionsLoaded(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * The package section dropped its coupon filter after its last build and keeps its cached
     * goods. A rebuild here therefore preselects no goods by coupon and does not fetch again. The
     * goods set through setSelectedVipGoods, when not null, is marked selected instead of the
     * section's default.
     */
    public void loadSection(final Context context, final String sectionId, final Callback callback) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                JSONObject section = getSection(context, sectionId);
                if (section != null && selectedVipGoods != null && "member-package".equals(sectionId)) {
                    markSelected(section, Collections.<String, GoodsBean>singletonMap(sectionId, selectedVipGoods));
                }

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityValid(context)) {
                            callback.onSectionLoaded(section);
                        }
                    }
                });
            }
        });
    }

    /**
     * Refreshes the stored voucher info first, so the usable list read next reflects it.
     */
    public void loadVouchers(final Context context, final String type, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GSUtil.fetchVoucherInfo(context);//更新优惠券信息
                final List<CouponBean> list = CouponUtil.getUsableVouchers(context, type);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityValid(context)) {
                            callback.onVouchersLoaded(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Changes only member-package sections that have items and a VIP goods the coupon fits; their
     * voucherInfo is then replaced. A missing voucherCount reads as 0, which sets voucherInfo to
     * null.
     */
    private void applyVoucherInfo(Context context, JSONObject json, CouponHandler couponHandler) {
        if (couponHandler == null) {
            return;
        }
        String sectionId = json.getString("type");
        if (!"member-package".equals(sectionId)) {
            return;
        }
        List<JSONObject> items = (List<JSONObject>) json.get("items");
        if (items == null) {
            return;
        }
        //找到优惠券适用的套餐
        int vipGoodsIndex = findVipGoodsIndex(couponHandler, items);
        if (vipGoodsIndex == -1) {
            return;
        }
        // The first fitting goods is used: with items A, B, C and a coupon fitting B and C, B's
        // goods.
        Object object = items.get(vipGoodsIndex).get("vipGoodsBean");
        if (!(object instanceof VipGoodsBean)) {
            return;
        }
        VipGoodsBean vipGoodsBean = (VipGoodsBean) object;
        //优惠券的个数
        int voucherCount = json.getIntValue("voucherCount");
        JSONObject voucherInfo = PackageSection.buildVoucherInfo(context, voucherCount, couponHandler, vipGoodsBean);
        json.putAll(voucherInfo);
    }

    /**
     * Read when a posted loadSection task runs, not when it is posted.
     */
    public void setSelectedVipGoods(VipGoodsBean vipGoods) {
        this.selectedVipGoods = vipGoods;
    }

    /**
     * Like loadVouchers, for the coupons whose applicable goods is one of the given types
     * ("all", "vip", "10" translation, "14" member with translation, ...).
     */
    public void loadVouchers(final Context context, final Set<String> types, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GSUtil.fetchVoucherInfo(context);
                final List<CouponBean> list = CouponUtil.getUsableVouchers(context, types);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityValid(context)) {
                            callback.onVouchersLoaded(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * The gifted coupon (the one EZCouponDialog offers) when it applies to one of the types and
     * has not expired, else null.
     */
    public CouponBean getEzCoupon(Context context, Set<String> types) {
        CouponBean given = CouponUtil.getGivenVipCoupon(context);
        // A null gift, null types, or an applicableGoods outside the types all give null.
        if (given == null || types == null || !types.contains(given.applicableGoods)) {
            return null;
        }
        return given;
    }

    /**
     * The first usable coupon of the given types, in stored order, or null.
     */
    public CouponBean getAvailableCoupon(Context context, Set<String> types) {
        List<CouponBean> list = CouponUtil.getUsableVouchers(context, types);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Index of the first item whose goods (under goodsKey) the coupon applies to, or -1: a
     * VipGoodsBean as in findVipGoodsIndex, a PageTransGoodsBean through isApplicableGoods.
     */
    public static int findCouponMatchIndex(CouponHandler couponHandler, List<JSONObject> items, String goodsKey) {
        // An item can match by either check; items holding neither bean type under goodsKey are
        // passed over.
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i).get(goodsKey);
            if (object instanceof VipGoodsBean && couponHandler.isApplicableVip((VipGoodsBean) object)) {
                return i;
            }
            if (object instanceof PageTransGoodsBean && couponHandler.isApplicableGoods((PageTransGoodsBean) object)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks only under "vipGoodsBean"; used by applyVoucherInfo.
     */
    public static int findVipGoodsIndex(CouponHandler couponHandler, List<JSONObject> items) {
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i).get("vipGoodsBean");
            if (!(object instanceof VipGoodsBean)) {
                continue;
            }
            VipGoodsBean vipGoodsBean = (VipGoodsBean) object;
            if (couponHandler.isApplicableVip(vipGoodsBean)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With no map or no items nothing changes. If the map has no goods for this section's type,
     * every item is deselected; otherwise only items whose id equals that goods' id are selected.
     */
    private void markSelected(JSONObject json, Map<String, GoodsBean> goodsMap) {
        if (goodsMap == null || goodsMap.isEmpty()) {
            return;
        }
        List<JSONObject> items = (List<JSONObject>) json.get("items");
        if (items == null) {
            return;
        }
        //按type取出已选商品，再按id标记选中项
        GoodsBean goodsBean = goodsMap.get(json.getString("type"));
        if (goodsBean == null) {
            for (JSONObject item : items) {
                item.put("selected", false);
            }
            return;
        }

        String key = goodsBean.getId();
        for (JSONObject item : items) {
            item.put("selected", key.equals(item.getString("id")));
        }
    }

    /**
     * With no member-package section, isRebuy stays -1, voucherCount stays 0 and no footer is
     * built.
     */
    private JSONObject buildPage(Context context, List<JSONObject> sections) {
        JSONObject page = new JSONObject();
        page.put("header", header.build(context));
        VipGoodsBean vipGoodsBean = null;
        PageTransGoodsBeanWrapper transGoodsBeanWrapper = null;
        int isRebuy = -1;
        int voucherCount = 0;
        for (JSONObject section : sections) {
            String id = section.getString("type");
            switch (id) {
                case "member-package":
                    //获取vip相关属性
                    isRebuy = getRebuy(section);
                    voucherCount = getVoucherCount(section);
                    // Null when no item is flagged selected, for instance when PackageSection left
                    // every item unchecked.
                    vipGoodsBean = getSelectedVipGoods(section);
                    break;
                case "translation-package":
                    //从section中取出并移除transGoodsBeanWrapper
                    transGoodsBeanWrapper = takeTransWrapper(section);
                    break;
            }
        }
        page.put("isRebuy", isRebuy);
        page.put("voucherCount", voucherCount);
        page.put("vipGoodsBean", vipGoodsBean);
        page.put("transGoodsBeanWrapper", transGoodsBeanWrapper);
        // No selected VIP goods means no price footer.
        if (vipGoodsBean == null) {
            return page;
        }
        priceSection.setPrice(vipGoodsBean.getPrice());
        page.put("footer", priceSection.build(context));
        return page;
    }

    private int getRebuy(JSONObject section) {
        return section.getIntValue("isRebuy");
    }

    private int getVoucherCount(JSONObject section) {
        return section.getIntValue("voucherCount");
    }

    /**
     * Returns the "vipGoodsBean" of the first item flagged selected, or null.
     */
    public static VipGoodsBean getSelectedVipGoods(JSONObject section) {
        List<JSONObject> items = (List<JSONObject>) section.get("items");
        if (items == null) return null;
        for (JSONObject item : items) {
            if (item.getBooleanValue("selected")) {
                return (VipGoodsBean) item.get("vipGoodsBean");
            }
        }

        return null;
    }

    private PageTransGoodsBeanWrapper takeTransWrapper(JSONObject section) {
        return (PageTransGoodsBeanWrapper) section.remove("transGoodsBeanWrapper");
    }
}
