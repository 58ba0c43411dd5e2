package com.galtenor.kxqp.gs.util;

/** The account requests' text cipher: the app's AES helper. */
public class AccountUtil2 {

    public static String encrypt(String text) {
        return AesUtil.encryptString(text);
    }

    public static String decrypt(String text) {
        return AesUtil.decryptString(text);
    }

    /** A voucher was tapped: the user's voucher list opens. */
    public static void handleVoucherClick(android.content.Context context) {
        com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity.start(context);
    }
}
