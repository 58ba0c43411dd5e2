/*
 * Holds the numeric codes and string key names shared by the payment code. The fields are public
 * static but not final, so they are not compile-time constants and any code can reassign them.
 * Several groups reuse values: the Ali pay-way and pay-method entries are both 1, and the two
 * status groups overlap, so a status int alone does not show which group it belongs to.
 */
package com.galtenor.kxqp.gs.zhifu;

public class PayConstants {

    public static int PAY_WAY_ALI = 1;
    public static int PAY_WAY_WECHAT = 2;
    public static int PAY_WAY_YL = 3;
    public static int PAY_WAY_NONE = -1;

    public static int PAY_METHOD_ALI = 1;

    /**
     * Compared both against goodsId in queryGoogleAccount and against accountAction in
     * onPaySuccess.
     */
    public static int ACCOUNT_ACTION_NEED_PULL = 1;

    public static String KEY_ACTION_TYPE = "key_action_type";
    public static String KEY_PAY_ACTION = "key_pay_action";
    public static String KEY_PAY_CODE = "key_pay_code";
    public static String KEY_PAY_GOODS_TYPE = "key_pay_goods_type";
    public static String PAY_RESPONSE = "pay_response";
    public static String DATA = "data";
    public static String CODE = "code";
    public static String MESSAGE = "message";
    public static String KEY_PAY_CHANNEL = "key_pay_channel";
    public static String KEY_PAY_WAY = "key_pay_way";
    public static String KEY_PAY_METHOD = "key_pay_method";
    public static String KEY_PAY_GOODS_NUM = "key_pay_goods_num";
    public static String KEY_PAY_GOODS_ENTRANCE = "key_pay_goods_entrance";
    public static String KEY_GOOGLE_ACCOUNT_COUPON_ACTION = "key_google_account_coupon_action";
    public static String KEY_GOOGLE_ACCOUNT_COUPON_ID = "key_google_account_coupon_id";
    public static String KEY_PAY_FAIL_REASON = "key_pay_fail_reason";

    public static int PAY_STATUS_SUCCESS = 1;
    public static int PAY_STATUS_FAILURE = 2;
    public static int PAY_STATUS_UNKNOWN = -1;

    /**
     * Same values as PAY_STATUS_SUCCESS and PAY_STATUS_FAILURE, 1 and 2.
     */
    public static int PAY_STATUS_PENDING = 1;
    public static int PAY_STATUS_CANCEL = 2;

    public static int ACCOUNT_TYPE_GOOGLE = 1;

    /**
     * queryGoogleAccount rejects any goodsType other than this value.
     */
    public static int ACTION_BUY_GOODS = 2;
    public static int ACTION_RESTORE = 3;

    public static int GOODS_TYPE_NONE = -1;
    public static int GOODS_TYPE_DEFAULT = 1;
}
