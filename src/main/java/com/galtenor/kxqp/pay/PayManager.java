package com.galtenor.kxqp.pay;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the third-party payment that a game in the virtual space asks for through
 * GameJNI.requestPay (ShortCutActivity, message 19). Payment is not available in this build: no
 * order is placed and nothing is paid.
 */
public class PayManager {

    public static void handleThirdPartyPay(Map data) {
        Log.w("PayManager", "third-party payment not available, order "
                + (data == null ? null : data.get("order")) + " not placed");
    }
}
