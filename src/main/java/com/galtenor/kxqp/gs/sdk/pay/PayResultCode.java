package com.galtenor.kxqp.gs.sdk.pay;

/**
 * Result codes of a payment, as the pay callbacks deliver them. Success, error and cancel follow
 * the WeChat pay SDK's errCode (0, -1, -2), which the WeChat bridge hands on unchanged; several
 * names stand for the same result.
 */
public class PayResultCode {
    public static final int SUCCESS = 0;
    public static final int RESULT_SUCCESS = SUCCESS;

    public static final int ERROR = -1;
    public static final int FAILED = ERROR;
    public static final int FAIL = ERROR;
    public static final int FAILURE = ERROR;
    public static final int RESULT_ERROR = ERROR;

    public static final int CANCEL = -2;
    public static final int CANCELED = CANCEL;
    public static final int RESULT_CANCEL = CANCEL;

    /** The goods sold out before the order was paid. */
    public static final int SOLD_OUT = -3;
    public static final int NO_STOCK = SOLD_OUT;
    public static final int OUT_OF_STOCK = SOLD_OUT;
    public static final int RESULT_OUT_OF_STOCK = SOLD_OUT;

    /** Not enough diamonds (balance) for the order. */
    public static final int DIAMOND_NOT_ENOUGH = -4;
    public static final int NOT_ENOUGH_BALANCE = DIAMOND_NOT_ENOUGH;
    public static final int DIFF_DIAMOND = DIAMOND_NOT_ENOUGH;

    /** The payment is not confirmed yet; its order is queried later. */
    public static final int PENDING = 1;
    public static final int PAY_LATER = PENDING;
}
