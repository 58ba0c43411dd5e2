/*
 * Holds one order's id, text and status, plus two flags that start true. clear() puts every field
 * back to its initial value so the same instance can be reused, and toPay() checks whether the
 * order is ready for payment.
 */
package com.galtenor.kxqp.gs.bean;

import android.text.TextUtils;

public class AccountOrderInfo {
    /**
     * Accepted codes for status; clear() restores UNIFY_ODER_DEFAULT (0).
     */
    public static final int UNIFY_ODER_DEFAULT = 0;
    public static final int UNIFY_ODER_DOING = 1;
    public static final int UNIFY_ODER_FAIL = 2;
    public static final int UNIFY_ODER_PREPRA = 3;
    public long oderId;
    public String oderInfo;
    public int status;
    public boolean showToast = true;
    public boolean uploadServer = true;

    public AccountOrderInfo() {
    }

    public void clear() {
        oderId = 0;
        oderInfo = null;
        status = UNIFY_ODER_DEFAULT;
        showToast = true;
        uploadServer = true;
    }

    /**
     * Returns true only when oderInfo is neither null nor "" and status is UNIFY_ODER_DOING. For
     * example, status 1 with oderInfo "" gives false, and status 3 gives false whatever the text.
     */
    public boolean toPay() {
        if (!TextUtils.isEmpty(oderInfo) && status == UNIFY_ODER_DOING) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "AccountOrderInfo{" +
                "oderId=" + oderId +
                ", oderInfo='" + oderInfo + '\'' +
                ", status=" + status +
                ", showToast=" + showToast +
                ", uploadServer=" + uploadServer +
                '}';
    }
}
