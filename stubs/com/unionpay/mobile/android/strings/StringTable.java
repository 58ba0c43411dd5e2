// Stand-in for the UnionPay SDK's text table (com.unionpay.mobile.android.strings), which no registry serves.
package com.unionpay.mobile.android.strings;

public final class StringTable {
    public static final StringTable instance = new StringTable();

    /** The name of the apply action, also the statistics event of an apply. */
    public final String applyText = "apply";

    private StringTable() {
    }
}
