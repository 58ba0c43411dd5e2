/*
 * Stand-in for the UnionPay UMS SDK (com.chinaums.pppay), which no registry serves. Payment is not
 * available here: every pay request is answered "not paid".
 */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
