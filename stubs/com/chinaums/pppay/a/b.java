/*
 * Stand-in for the UnionPay UMS SDK (com.chinaums.pppay), which no registry serves. Payment is not
 * available here: every pay request is answered "not paid".
 */
package com.chinaums.pppay.a;

import android.content.Context;

/**
 * Starts UnionPay requests. A request is never paid here: the listener set last is told the
 * request failed.
 */
public class b {
    /** The failure code reported for every request. */
    public static final String CODE_NOT_PAID = "2000";

    private static final b INSTANCE = new b();
    private a listener;

    public static b a(Context context) {
        return INSTANCE;
    }

    /** Sets the result listener; null removes it. */
    public void a(a listener) {
        this.listener = listener;
    }

    /** Starts a pay request, which is answered "not paid". */
    public void a(c request) {
        if (listener != null) {
            listener.a(CODE_NOT_PAID, "UnionPay is not available");
        }
    }
}
