/*
 * Stand-in for the UnionPay UMS SDK (com.chinaums.pppay), which no registry serves. Payment is not
 * available here: every pay request is answered "not paid".
 */
package com.chinaums.pppay.a;

/** Receives the result of a UnionPay request: the result code and its message. */
public interface a {
    void a(String code, String message);
}
