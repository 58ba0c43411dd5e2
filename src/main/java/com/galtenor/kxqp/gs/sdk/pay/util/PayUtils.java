package com.galtenor.kxqp.gs.sdk.pay.util;

/**
 * Packs what a payment is for into one int flag that travels with the order through PayClient
 * and the pay callbacks.
 * <p>
 * Layout: dimension 0 (goods kind) in bits 24..30, dimension 1 (count or amount) in bits 16..23,
 * dimension 2 (goods type or goods id) in bits 0..15.
 */
public class PayUtils {

    /** VIP by month. */
    public static final int TYPE_MONTHLY = 1;
    /** VIP by quarter. */
    public static final int TYPE_QUARTERLY = 2;
    /** VIP for a number of days. */
    public static final int TYPE_PERIOD_DAY = 3;
    /** Daily goods (google card). */
    public static final int TYPE_DAILY = 4;
    /** Flow (traffic) package; dimension 1 holds the amount. */
    public static final int TYPE_FLOW = 5;
    /** Goods bought by month. */
    public static final int TYPE_GOODS_MONTH = 6;
    /** Goods bought by day. */
    public static final int TYPE_GOODS_DAY = 7;
    /** Game account. */
    public static final int TYPE_GAME_ACCOUNT = 8;
    /** Combined goods (account with VIP). */
    public static final int TYPE_COMBINE_GOODS = 9;
    /** Diamonds; dimension 2 holds the diamond package id. */
    public static final int TYPE_DIAMOND = 10;
    /** Goods whose page only refreshes after paying. */
    public static final int TYPE_REFRESH_VIEW = 11;
    /** Day beans. */
    public static final int TYPE_GOODS_DAY_BEAN = 12;

    private static final int[] SHIFTS = {24, 16, 0};
    private static final int[] MASKS = {0x7F, 0xFF, 0xFFFF};

    /**
     * dimensions: kind, count, goods type (missing ones count as 0).
     */
    public static int makeFlag(int[] dimensions) {
        int flag = 0;
        for (int i = 0; i < SHIFTS.length && i < dimensions.length; i++) {
            flag |= (dimensions[i] & MASKS[i]) << SHIFTS[i];
        }
        return flag;
    }

    public static int getDimension(int flag, int index) {
        if (index < 0 || index >= SHIFTS.length) {
            return 0;
        }
        return (flag >>> SHIFTS[index]) & MASKS[index];
    }

    /**
     * fields: goods id, kind. Gives the flag of that kind with the id in dimension 2.
     */
    public static int buildPayCode(int[] fields) {
        int id = fields.length > 0 ? fields[0] : 0;
        int kind = fields.length > 1 ? fields[1] : 0;
        return makeFlag(new int[]{kind, 1, id});
    }

    public static int decodeField(int code, int index) {
        return getDimension(code, index);
    }

    private static int kind(int flag) {
        return getDimension(flag, 0);
    }

    public static boolean isMonthlyType(int flag) {
        return kind(flag) == TYPE_MONTHLY;
    }

    public static boolean isQuarterlyType(int flag) {
        return kind(flag) == TYPE_QUARTERLY;
    }

    public static boolean isPeriodDayType(int flag) {
        return kind(flag) == TYPE_PERIOD_DAY;
    }

    public static boolean isFlowPayType(int flag) {
        return kind(flag) == TYPE_FLOW;
    }

    /**
     * VIP purchases: by month, quarter, days or flow.
     */
    public static boolean isMonthType(int flag) {
        return isMonthlyType(flag) || isQuarterlyType(flag) || isPeriodDayType(flag) || isFlowPayType(flag);
    }

    public static boolean isDalyType(int flag) {
        return kind(flag) == TYPE_DAILY;
    }

    public static boolean isGoodsMonthType(int flag) {
        return kind(flag) == TYPE_GOODS_MONTH;
    }

    public static boolean isGoodsDaytype(int flag) {
        return kind(flag) == TYPE_GOODS_DAY;
    }

    public static boolean isGoodsDaybean(int flag) {
        return kind(flag) == TYPE_GOODS_DAY_BEAN;
    }

    public static boolean isGameAccountType(int flag) {
        return kind(flag) == TYPE_GAME_ACCOUNT;
    }

    public static boolean isCombineGoodsType(int flag) {
        return kind(flag) == TYPE_COMBINE_GOODS;
    }

    public static boolean isDiamondPayType(int flag) {
        return kind(flag) == TYPE_DIAMOND;
    }

    public static boolean isRefreshViewType(int flag) {
        return kind(flag) == TYPE_REFRESH_VIEW;
    }

    public static int getFlowAmount(int flag) {
        return getDimension(flag, 1);
    }
}
