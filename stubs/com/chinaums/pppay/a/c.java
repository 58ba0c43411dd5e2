/*
 * Stand-in for the UnionPay UMS SDK (com.chinaums.pppay), which no registry serves. Payment is not
 * available here: every pay request is answered "not paid".
 */
package com.chinaums.pppay.a;

/** A UnionPay request: the pay data (a) and the pay channel (b). */
public class c {
    public String a;
    public String b;
}
