package com.galtenor.user.account.util;

import android.content.Context;

import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;

/**
 * Network helpers of the account module.
 */
public class NetworkUtil {

    public static boolean isAvailable(Context context) {
        return context != null && NetworkStateUtils.isNetworkConnected(context);
    }

    /**
     * Decrypts an encrypted (Base64, AES) server reply.
     */
    public static String decrypt(String encrypted) {
        return AesUtil.decryptString(encrypted);
    }
}
