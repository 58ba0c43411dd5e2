package com.galtenor.kxqp.pay.pay;

import android.content.Context;

import com.galtenor.kxqp.pay.ali.AliPayUtil;

/**
 * The old login screen's hook into the pay module: the pay state kept for the account that was
 * signed in before belongs to that account, so it is dropped when another one logs in.
 */
public class PayHelper {

    public static void onUserLogin(Context context) {
        AliPayUtil.clearPayInfo(context);
    }
}
