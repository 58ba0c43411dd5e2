/*
 * Keeps the user's coupons as one JSON list in the "sp_config" preferences under
 * "sp_key_voucher_info", next to a separately kept usable count, and turns those coupons into
 * prices, hints and purchase routes. Most read helpers parse the list with Gson on each call and
 * filter it by applicable goods and by endTime, held in seconds, against TimeUtil's current time
 * in milliseconds. addCoupons, removeUsedCoupon and saveVouchers rewrite the whole list and adjust
 * the count. handlerFor maps a coupon's useType to a CouponHandler, and the price helpers pass its
 * applyDiscount result through StringUtils.round. dispatchPurchase and showPurchaseDialog open the
 * matching purchase page, and the dialog signals a window shadow by local broadcast.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.community.helper.ClipboardHelper;
import com.galtenor.kxqp.gs.abhelper.AbTestCouponHelper;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.CouponHandler;
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.DiscountCoupon;
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.FullMoneyCoupon;
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.TrialVoucherStyle;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.GsonHolder;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * All members are static and the class has no fields; the only state it touches is what it reads
 * from and writes to the preferences.
 */
public class CouponUtil {
    /**
     * Builds a new handler on each call: useType 1 gives FullMoneyCoupon, 2 gives DiscountCoupon
     * and 3 gives TrialVoucherStyle. Any other value gives null, which each caller shown checks
     * before use; the adapter then shows such a coupon with a disabled button.
     */
    @Nullable
    public static CouponHandler handlerFor(@NonNull CouponBean info) {
        switch (info.useType) {
            case 1: return new FullMoneyCoupon(info);
            case 2: return new DiscountCoupon(info);
            case 3: return new TrialVoucherStyle(info);
        }
        return null;
    }

    /**
     * Routes a coupon's applicableGoods to its purchase path: "all" lets the user pick in a popup,
     * "vip" goes through purchaseVip, and the two account values open BuyGameAccountActivity with
     * 1 for riotAccount and 0 for googleAccount, the same values the popup passes. Any other value
     * does nothing. A null value throws NullPointerException, because a switch on a String calls
     * hashCode on it.
     */
    public static void dispatchPurchase(String applicableGoods, Activity activity, CouponBean bean) {
        switch (applicableGoods) {
            case "all":
                showPurchaseDialog(activity, bean);
                break;
            case "vip":
                purchaseVip(activity, bean);
                break;
            case "riotAccount":
                BuyGameAccountActivity.startPageWithCoupon(activity, 1, bean);
                break;
            case "googleAccount":
                BuyGameAccountActivity.startPageWithCoupon(activity, 0, bean);
                break;
        }
    }

    /**
     * 上一级页面是 GameMallVipActivity 时, 把优惠券通过 setResult 回传并关闭当前页面;
     * 否则启动 vip 购买页.
     *
     * @param activity 用于获取callingActivity
     * @param bean 要应用的折扣券信息
     */
    private static void purchaseVip(Activity activity, CouponBean bean) {
        ComponentName callingActivity = activity.getCallingActivity();
        if (callingActivity != null) {
            String className = callingActivity.getClassName();
            // The match is on the fully qualified class name string. getCallingActivity is null
            // when this page was opened with plain startActivity, so only a start for result from
            // GameMallVipActivity takes the result path.
            if (TextUtils.equals(className, "com.galtenor.kxqp.gs.ui.GameMallVipActivity")) {
                Intent intent = new Intent();
                // Uses the same "couponBean" key that getSelectedCouponId, showVoucherHint and
                // computeDiscountedAmount read from a Bundle.
                intent.putExtra("couponBean",  bean);
                activity.setResult(Activity.RESULT_OK, intent);
                // setResult has to come before finish for the calling page to receive the coupon.
                activity.finish();
                return;
            }
        }
        GameMallVipActivity.startWithCoupon(activity, 0, bean);
    }

    /**
     * Expects milliseconds, so callers holding seconds multiply by 1000 first, as the adapter does
     * with endTime. The result uses the default locale and time zone in yyyy-MM-dd form. Building
     * a new formatter on each call means no SimpleDateFormat instance, a class that is not
     * thread-safe, is ever shared.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long timestamp) {
        String patten = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(patten, Locale.getDefault());
        return format.format(new Date(timestamp));
    }

    @SuppressLint("InflateParams")
    public static void showPurchaseDialog(Activity activity, CouponBean bean) {
        // Returns without showing anything when there is no live activity, so a popup is never
        // attached to a screen that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final PopupWindow popupWindow = new PopupWindow(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent because the PopupWindow supplies its own window; width and
        // height are set on the popup instead.
        View rootView = inflater.inflate(R.layout.coupons_select_layout, null);
        popupWindow.setContentView(rootView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background together with focusable and outside-touchable lets a tap outside the popup,
        // or back, close it. Closing it runs the dismiss listener below.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setAnimationStyle(ResourceUtil2.getStyleId(activity, "IosDialog"));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // Each option starts its page first and then dismisses, and dismissing sends the
        // hide-shadow broadcast.
        rootView.findViewById(R.id.purchase_vip_tv).setOnClickListener(v -> {
            Tracker.onClick(v);
            purchaseVip(activity, bean);
            popupWindow.dismiss();
        });
        rootView.findViewById(R.id.purchase_google_account_tv).setOnClickListener(v -> {
            Tracker.onClick(v);
            BuyGameAccountActivity.startPageWithCoupon(activity, 0, bean);
            popupWindow.dismiss();
        });
        rootView.findViewById(R.id.purchase_riot_account_tv).setOnClickListener(v -> {
            Tracker.onClick(v);
            BuyGameAccountActivity.startPageWithCoupon(activity, 1, bean);
            popupWindow.dismiss();
        });
        // Anchored to the activity's content view at the bottom, centred horizontally, with no
        // offset.
        popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // MyVoucherActivity listens for this action and for the hide action through
        // LocalBroadcastManager to toggle its shadow view. On a screen without such a receiver,
        // both broadcasts have no effect.
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // Set after showing. Every way of closing the popup, including the three option clicks,
        // goes through this listener, so the shadow is hidden once per popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });
    }

    /**
     * Returns the whole stored list without filtering. It returns null when the key is missing or
     * empty, which getGivenVipCoupon and getUsableVouchers(Set) check for.
     */
    public static List<CouponBean> getVoucherList(Context context) {
        String voucherString = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_voucher_info", null);
        LogUtil2.d("CouponUtil", "getVoucherList: voucherString:" + voucherString);
        if (TextUtils.isEmpty(voucherString)) {
            return null;
        }

        Type listType = new TypeToken<ArrayList<CouponBean>>() {
        }.getType();
        // Gson builds a fresh ArrayList from the TypeToken on each call, so callers can change the
        // result without touching storage until they write it back.
        List<CouponBean> beans = GsonHolder.getGson().fromJson(voucherString, listType);
        return beans;
    }

    /**
     * Returns null when nothing is stored, but an empty list when every stored coupon is filtered
     * out; callers must handle both.
     */
    public static List<CouponBean> getUsableVouchers(Context context, String goods) {
        List<CouponBean> availableVouchers = new ArrayList<>();
        String voucherString = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_voucher_info", null);
        LogUtil2.d("CouponUtil", "getVoucherList: voucherString:" + voucherString);
        if (TextUtils.isEmpty(voucherString)) {
            return null;
        }

        Type listType = new TypeToken<ArrayList<CouponBean>>() {
        }.getType();
        List<CouponBean> beans = GsonHolder.getGson().fromJson(voucherString, listType);
        for (CouponBean bean : beans) {
            // Only coupons for "all" or for exactly this goods value pass; a coupon for another
            // goods type is skipped before its time is checked.
            if (!TextUtils.equals(bean.applicableGoods, "all")
                    && !TextUtils.equals(bean.applicableGoods, goods)) {
                continue;
            }
            // endTime is in seconds and the clock in milliseconds. For example, endTime 2000
            // becomes 2000000, so the coupon counts only while the current time is below 2000000.
            // At exactly that time it is already left out.
            if (TimeUtil.getCurrentTimeMillis(context) < bean.endTime * 1000L) {
                availableVouchers.add(bean);
            }
        }

        // For googleAccount, filterByKwaiDiscount runs only when the user is in none of the groups
        // A to E; for other goods values it never runs.
        if (TextUtils.equals("googleAccount", goods)
                && !AbTestConfig.isGoogleAccountGroupA()
                && !AbTestConfig.isGoogleAccountGroupB()
                && !AbTestConfig.isGoogleAccountGroupC()
                && !AbTestConfig.isGoogleAccountGroupD()
                && !AbTestConfig.isGoogleAccountGroupE()) {
            filterByKwaiDiscount(context, availableVouchers);
        }

        return availableVouchers;
    }

    /**
     * Like getUsableVouchers, for coupons whose applicable goods is one of the given types (the
     * type set may hold "all" itself). Null when nothing is stored.
     */
    public static List<CouponBean> getUsableVouchers(Context context, Set<String> goodsTypes) {
        List<CouponBean> stored = getVoucherList(context);
        if (stored == null) {
            return null;
        }
        List<CouponBean> usable = new ArrayList<>();
        for (CouponBean bean : stored) {
            // A null goodsTypes keeps nothing, so the result is then an empty list rather than
            // null. Unlike the String overload, filterByKwaiDiscount is never applied here.
            if (goodsTypes != null && goodsTypes.contains(bean.applicableGoods)
                    && TimeUtil.getCurrentTimeMillis(context) < bean.endTime * 1000L) {
                usable.add(bean);
            }
        }
        return usable;
    }

    /**
     * The member page offers a coupon in its dialog (EZCouponDialog) once: not after
     * markDialogShown(id), and not for an expired coupon.
     */
    public static boolean canShowDialog(CouponBean bean) {
        if (bean == null || bean.isExpire()) {
            return false;
        }
        Set<String> shown = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                .getStringSet("sp_key_ez_coupon_dialog_shown", null);
        // A missing set means no dialog has been recorded yet, so any coupon that is not expired
        // may be shown.
        return shown == null || !shown.contains(bean.id);
    }

    public static void markDialogShown(String couponId) {
        if (TextUtils.isEmpty(couponId)) {
            return;
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config");
        // Adds the id to a new copy of the stored set, not to the set that was read, and writes
        // the whole set back. Ids only accumulate here, and adding an id that is already present
        // leaves the set unchanged.
        Set<String> shown = new HashSet<>(sp.getStringSet("sp_key_ez_coupon_dialog_shown", new HashSet<String>()));
        shown.add(couponId);
        sp.putStringSet2("sp_key_ez_coupon_dialog_shown", shown);
    }

    /**
     * Filters like getUsableVouchers(String) with one extra rule for full-money coupons, but
     * returns an empty list, never null, when nothing is stored. minPrice is read on every call,
     * even when the list turns out to be empty.
     */
    public static List<CouponBean> getAvailableVouchers(Context context, String goods) {
        List<CouponBean> availableVouchers = new ArrayList<>();
        String voucherString = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_voucher_info", null);
        double minPrice = AbTestCouponHelper.INSTANCE.getGoogleAccountPrice(context);
        LogUtil2.d("CouponUtil", "getVoucherList: voucherString:" + voucherString);
        if (TextUtils.isEmpty(voucherString)) {
            return availableVouchers;
        }

        Type listType = new TypeToken<ArrayList<CouponBean>>() {
        }.getType();
        List<CouponBean> beans = GsonHolder.getGson().fromJson(voucherString, listType);
        for (CouponBean bean : beans) {
            if (!TextUtils.equals(bean.applicableGoods, "all")
                    && !TextUtils.equals(bean.applicableGoods, goods)) {
                continue;
            }
            if (TimeUtil.getCurrentTimeMillis(context) < bean.endTime * 1000L) {
                // 处理满减券, 需要大于活动价格才可参与活动
                if (bean.useType == 1 && bean.fullMoney > minPrice) {
                    // Only useType 1 is affected: with minPrice 30, a coupon with fullMoney 50 is
                    // skipped and one with fullMoney 30 is kept, because the test is strictly
                    // greater. Other use types ignore minPrice.
                    continue;
                }
                availableVouchers.add(bean);
            }
        }

        if (TextUtils.equals("googleAccount", goods)
                && !AbTestConfig.isGoogleAccountGroupA()
                && !AbTestConfig.isGoogleAccountGroupB()
                && !AbTestConfig.isGoogleAccountGroupC()
                && !AbTestConfig.isGoogleAccountGroupD()
                && !AbTestConfig.isGoogleAccountGroupE()) {
            // Runs under the same rule as in getUsableVouchers(String): only for googleAccount and
            // only outside groups A to E.
            filterByKwaiDiscount(context, availableVouchers);
        }

        return availableVouchers;
    }

    /**
     * Returns the first coupon in stored order for which isGivenVipCoupon is true and isExpire is
     * false. It returns null when none matches or nothing is stored. Expiry here comes from
     * isExpire, not from the endTime comparison that the list filters use.
     */
    public static CouponBean getGivenVipCoupon(Context context) {
        List<CouponBean> availableVouchers = getVoucherList(context);
        if (availableVouchers == null || availableVouchers.size() == 0) {
            return null;
        }

        CouponBean couponBean = null;
        for (int i = 0; i < availableVouchers.size(); i++) {
            if (!availableVouchers.get(i).isGivenVipCoupon()) {
                continue;
            }
            if (!availableVouchers.get(i).isExpire()) {
                couponBean = availableVouchers.get(i);
                break;
            }
        }
        return couponBean;
    }


    /**
     * A list of exactly one coupon returns that coupon's id, even when the bundle carries a
     * different coupon. Otherwise the id of the bundle's "couponBean" is used. A null list always
     * gives "", as does a list of any other size when the bundle has no coupon.
     */
    public static String getSelectedCouponId(List<CouponBean> couponBeanList, Bundle bundle) {
        if (couponBeanList != null) {
            if (couponBeanList.size() == 1) {
                return couponBeanList.get(0).id;
            } else {
                if (bundle != null) {
                    CouponBean couponBean = bundle.getParcelable("couponBean");
                    if (couponBean != null) {
                        return couponBean.id;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Both branches come down to one rule. Show amount_not_enough when a coupon is in play,
     * meaning the bundle carries "couponBean" or the list holds exactly one coupon, and
     * activityPrice equals price exactly as doubles. For example, two listed coupons with no
     * bundle coupon give no toast even when the prices are equal.
     */
    public static void showAmountNotEnough(Context context, List<CouponBean> couponBeanList, double activityPrice, double price, Bundle bundle) {
        if (bundle != null) {
            CouponBean couponBean = bundle.getParcelable("couponBean");
            if (couponBean != null || (couponBeanList != null && couponBeanList.size() == 1)) {
                if (activityPrice == price) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.amount_not_enough));
                }
            }
        } else {
            if (couponBeanList != null && couponBeanList.size() == 1) {
                if (activityPrice == price) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.amount_not_enough));
                }
            }
        }
    }

    /**
     * One coupon shows its desc, and several show their count through
     * you_have_vouchers_wait_for_using. A bundle coupon then replaces either text, so three
     * coupons plus a bundle coupon show the bundle coupon's desc. An empty or null list hides the
     * view even when the bundle carries a coupon.
     */
    public static void showVoucherHint(Context context, TextView textView, List<CouponBean> couponBeanList, Bundle bundle) {
        if (couponBeanList != null && couponBeanList.size() > 0) {
            textView.setVisibility(View.VISIBLE);
            if (couponBeanList.size() == 1) {
                textView.setText(String.format("优惠券: %s", couponBeanList.get(0).desc));
            } else {
                textView.setText(String.format(context.getString(R.string.you_have_vouchers_wait_for_using), couponBeanList.size() + ""));
            }
            if (bundle != null) {
                CouponBean couponBean = bundle.getParcelable("couponBean");
                if (couponBean != null) {
                    textView.setText(String.format("优惠券: %s", couponBean.desc));
                }
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Tries the bundle coupon first, then the only coupon of a one-element list, and otherwise
     * returns basePrice as passed in, without rounding. A bundle coupon whose useType has no
     * handler falls through to the list check. The order here is bundle first, whereas
     * getSelectedCouponId checks the one-element list first.
     */
    public static double computeDiscountedAmount(Bundle bundle, double basePrice, List<CouponBean> couponBeanList) {
        if (bundle != null) {
            CouponBean couponBean = bundle.getParcelable("couponBean");
            if (couponBean != null) {
                CouponHandler handler = handlerFor(couponBean);
                if (handler != null) {
                    return StringUtils.round(handler.applyDiscount(basePrice), 2);
                }
            }
        }

        if (couponBeanList != null && couponBeanList.size() == 1) {
            CouponHandler handler = handlerFor(couponBeanList.get(0));
            if (handler != null) {
                return StringUtils.round(handler.applyDiscount(basePrice), 2);
            }
        }

        return basePrice;
    }

    /**
     * When isOnlyTrialVoucher is true, a TrialVoucherStyle handler is skipped and basePrice comes
     * back unchanged; other handlers apply either way. For example, a useType 3 coupon returns
     * basePrice with the flag true and the rounded discounted price with the flag false. A null
     * coupon or an unknown useType also returns basePrice.
     */
    public static double applyCoupon(double basePrice, CouponBean couponBean, boolean isOnlyTrialVoucher) {
        if (couponBean != null) {
            CouponHandler handler = handlerFor(couponBean);
            if (handler != null) {
                if (!isOnlyTrialVoucher || !(handler instanceof TrialVoucherStyle)) {
                    return StringUtils.round(handler.applyDiscount(basePrice), 2);
                }
            }
        }
        return basePrice;
    }

    /**
     * Overwrites the whole stored list. The usable count is set to couponsCount as given, not to
     * coupons.size(), so the two stored values agree only when the caller passes a matching count.
     */
    public static void saveVouchers(Context context, List<CouponBean> coupons, int couponsCount) {
        SharedPrefsHelper.open(context, "sp_config").putString3("sp_key_voucher_info", GsonHolder.getGson().toJson(coupons));
        SharedPrefsHelper.open(context, "sp_config").putInt2("sp_key_voucher_info_usable_count", couponsCount);
    }

    /**
     * Reads a long from "sp_key_kwai_activity_discount", where -1 is the default for a missing key
     * and means no filtering.
     */
    private static void filterByKwaiDiscount(Context context, List<CouponBean> availableVouchers) {
        long kwaiDiscount = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_kwai_activity_discount", -1L);
        // Filters only when the value shifted right by 60 bits equals 3; for any other value the
        // list is left as it is.
        if (kwaiDiscount != -1L && (kwaiDiscount >> 60) == 3L) {
            // Removes googleAccount and "all" coupons in place through the iterator. Removing them
            // inside a for-each loop would throw ConcurrentModificationException.
            for (Iterator<CouponBean> iterator = availableVouchers.iterator(); iterator.hasNext(); ) {
                CouponBean bean = iterator.next();
                if (TextUtils.equals(bean.applicableGoods, "googleAccount")
                        || TextUtils.equals(bean.applicableGoods, "all")) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Merges by id. Incoming coupons whose id is already stored are skipped, new ones are appended
     * after the stored list in incoming order, and the usable count grows by the number appended.
     * For example, stored ids a and b with incoming b and c append only c and raise the count by
     * 1. A null or empty incoming list writes nothing.
     */
    public static void addCoupons(Context context, List<CouponBean> coupons) {
        if (coupons == null || coupons.size() == 0) return;
        String json = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_voucher_info", null);
        List<CouponBean> localList = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            Type listType = new TypeToken<ArrayList<CouponBean>>() {
            }.getType();
            List<CouponBean> beans = GsonHolder.getGson().fromJson(json, listType);
            if (beans != null && beans.size() > 0) {
                localList.addAll(beans);
            }
        }
        HashSet<String> localIds = new HashSet<>();
        for (CouponBean bean : localList) localIds.add(bean.id);
        List<CouponBean> needAddList = new ArrayList<>();
        for (CouponBean bean : coupons) {
            if (!localIds.contains(bean.id)) {
                needAddList.add(bean);
                Log.d("CouponUtil", String.format("addCoupon:couponBean(id=%s,name=%s)", bean.id, bean.title));
            } else {
                Log.d("CouponUtil", String.format("addCoupon:couponBean(id=%s,name=%s) already exist local", bean.id, bean.title));
            }
        }
        localList.addAll(needAddList);
        SharedPrefsHelper.open(context, "sp_config").putString3("sp_key_voucher_info", GsonHolder.getGson().toJson(localList));
        int couponCount = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_voucher_info_usable_count", 0);
        // The increment is added to the count stored before this call, not to a count recomputed
        // from the list.
        SharedPrefsHelper.open(context, "sp_config").putInt2("sp_key_voucher_info_usable_count", couponCount + needAddList.size());
    }

    /**
     * Does nothing for an empty couponId or when nothing is stored. Otherwise it removes only the
     * first coupon with that id and stops looking.
     */
    public static void removeUsedCoupon(Context context, String couponId) {
        if (TextUtils.isEmpty(couponId)) {
            return;
        }
        String voucherString = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_voucher_info", null);
        if (TextUtils.isEmpty(voucherString)) {
            return;
        }
        Type listType = new TypeToken<ArrayList<CouponBean>>() {
        }.getType();
        List<CouponBean> beans = GsonHolder.getGson().fromJson(voucherString, listType);
        for (Iterator<CouponBean> iterator = beans.iterator(); iterator.hasNext(); ) {
            CouponBean couponBean = iterator.next();
            LogUtil2.d("CouponUtil", "removeUsedCoupon: couponBean:" + couponBean);
            // 移除使用过的优惠券
            if (TextUtils.equals(couponBean.id, couponId)) {
                iterator.remove();
                //优惠券的数量
                int couponCount = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_voucher_info_usable_count", 0);
                // The count is lowered only while it is above zero, so it never goes negative even
                // when it had drifted from the list size.
                if (couponCount > 0) {
                    couponCount--;

                    SharedPrefsHelper.open(context, "sp_config").putInt2("sp_key_voucher_info_usable_count", couponCount);
                }
                break;
            }
        }
        // The list is written back even when no id matched; its content is then unchanged.
        SharedPrefsHelper.open(context, "sp_config").putString3("sp_key_voucher_info", GsonHolder.getGson().toJson(beans));
    }

    /**
     * Copies a coupon text (e.g. a message from the VIP page) to the clipboard, silently.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardHelper.copyText("coupon", text, null);
    }
}
