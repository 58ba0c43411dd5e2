package com.galtenor.kxqp.community.widgets.banner.helper;

public class MathUtils2 {

    /**
     * 取模运算
     *
     * @param n   被除数
     * @param mod 模
     * @return n为非负且mod为正时返回n%mod，否则返回n
     */
    public static int mod(int n, int mod) {
        // Only a non-negative n with a positive mod is reduced. For example, mod(7, 5) is 2, while
        // mod(-1, 5) stays -1 and mod(7, 0) stays 7.
        return (n >= 0 && mod > 0) ? n % mod : n;
    }
}
